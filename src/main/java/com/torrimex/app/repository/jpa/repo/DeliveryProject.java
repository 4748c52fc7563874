/*
 * Persists a named delivery project inside a repository; it reaches its builders and its
 * deployment links through the project field those entities set back to it.
 */
package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.NamedResource;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery project: builders (package managers) with their versions, deployed on its deployments.
 */
@Entity(name = "repo_DeliveryProject")
public class DeliveryProject extends NamedResource {

	@ManyToOne
	private Repository repository;

	/**
	 * Holds RepositoryDeployment link rows, not deployments, so one deployment may be linked to
	 * several projects.
	 */
	@OneToMany(mappedBy = "project")
	private List<RepositoryDeployment> deployments = new ArrayList<>();

	/**
	 * Inverse side of Builder.project: set that field for the link to be saved.
	 */
	@OneToMany(mappedBy = "project")
	private List<Builder> builders = new ArrayList<>();

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public List<RepositoryDeployment> getDeployments() {
		return deployments;
	}

	public List<Builder> getBuilders() {
		return builders;
	}
}
