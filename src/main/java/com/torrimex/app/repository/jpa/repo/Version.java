/*
 * Persists a named version of one builder; the sources it is built from are VersionSource link
 * rows, so one source can be part of several versions.
 */
package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.NamedResource;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A version of a builder: the sources it is built from.
 */
@Entity(name = "repo_Version")
public class Version extends NamedResource {

	@ManyToOne
	private Builder builder;

	/**
	 * Inverse side: VersionSource.setVersion stores each link.
	 */
	@OneToMany(mappedBy = "version")
	private List<VersionSource> sources = new ArrayList<>();

	public void setBuilder(Builder builder) {
		this.builder = builder;
	}

	public List<VersionSource> getSources() {
		return sources;
	}
}
