/*
 * A link row joining one deployment to one delivery project, with a generated key;
 * DeliveryProject.deployments lists these rows through the project field, so a deployment may
 * appear under several projects.
 */
package com.torrimex.app.repository.jpa.repo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * Links a deployment to a delivery project.
 */
@Entity(name = "repo_RepositoryDeployment")
public class RepositoryDeployment {

	@Id
	@GeneratedValue
	private long db_Id;

	@ManyToOne
	private Deployment deployment;

	@ManyToOne
	private DeliveryProject project;

	public void setDeployment(Deployment deployment) {
		this.deployment = deployment;
	}

	public void setProject(DeliveryProject project) {
		this.project = project;
	}
}
