/*
 * A link row joining one runtime to one deployment, with a generated key; the relation is saved
 * from its two fields.
 */
package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.execution.jpa.logs.Runtime;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * Links a runtime to a deployment.
 */
@Entity(name = "repo_DeploymentRuntime")
public class DeploymentRuntime {

	@Id
	@GeneratedValue
	private long db_Id;

	/**
	 * The imported logs Runtime, which shadows java.lang.Runtime in this file.
	 */
	@ManyToOne
	private Runtime runtime;

	@ManyToOne
	private Deployment deployment;

	public void setRuntime(Runtime runtime) {
		this.runtime = runtime;
	}

	public void setDeployment(Deployment deployment) {
		this.deployment = deployment;
	}
}
