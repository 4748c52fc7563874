/*
 * JPA entity joining the application's preferences, metadata, statistics and profiles. Preferences
 * and metadata follow every entity operation on the application through the cascade. Statistics
 * and profiles are inverse sides.
 */
package com.torrimex.app.execution.jpa.logs;

import com.torrimex.app.repository.jpa.md.Metadatas;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: its preferences and its metadata.
 */
@Entity(name = "application")
public class Application {

	@Id
	@GeneratedValue
	private long id;

	@OneToOne(cascade = CascadeType.ALL)
	private Preferences preferences;

	@OneToMany(cascade = CascadeType.ALL)
	private List<Metadatas> metadata = new ArrayList<>();

	/**
	 * Inverse side: the stored link is Statistic.application. Adding to this list alone writes
	 * nothing, so the migration sets both.
	 */
	@OneToMany(mappedBy = "application")
	private List<Statistic> statistic = new ArrayList<>();

	@OneToMany(mappedBy = "application")
	private List<Profile> profiles = new ArrayList<>();

	public Preferences getPreferences() {
		return preferences;
	}

	public void setPreferences(Preferences preferences) {
		this.preferences = preferences;
	}

	public List<Metadatas> getMetadata() {
		return metadata;
	}

	public List<Statistic> getStatistic() {
		return statistic;
	}

	public List<Profile> getProfiles() {
		return profiles;
	}
}
