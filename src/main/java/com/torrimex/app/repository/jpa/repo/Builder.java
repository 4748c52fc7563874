/*
 * Persists a named builder owned by one delivery project; each of its versions points back to it
 * through Version.setBuilder.
 */
package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.NamedResource;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder (target package manager) of a delivery project, with its versions.
 */
@Entity(name = "repo_Builder")
public class Builder extends NamedResource {

	@ManyToOne
	private DeliveryProject project;

	/**
	 * Inverse side: the version's builder field holds the link, and Version.setBuilder does not
	 * add to this list.
	 */
	@OneToMany(mappedBy = "builder")
	private List<Version> versions = new ArrayList<>();

	public void setProject(DeliveryProject project) {
		this.project = project;
	}

	public List<Version> getVersions() {
		return versions;
	}
}
