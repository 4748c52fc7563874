/*
 * Records which version of a builder is deployed on a deployment, as a row holding all three
 * references and a current flag.
 */
package com.torrimex.app.repository.jpa.repo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * The version of a builder deployed on a deployment; the current one is active.
 */
@Entity(name = "repo_ProjectDeployment")
public class ProjectDeployment {

	@Id
	@GeneratedValue
	private long db_Id;

	@ManyToOne
	private Builder builder;

	@ManyToOne
	private Deployment deployment;

	@ManyToOne
	private Version version;

	/**
	 * Several rows may share a builder and deployment; this flag, false by default, marks the one
	 * in use.
	 */
	private boolean current;

	public void setBuilder(Builder builder) {
		this.builder = builder;
	}

	public void setDeployment(Deployment deployment) {
		this.deployment = deployment;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
