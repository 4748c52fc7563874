/*
 * A bare link row joining one conf to one deployment, with only a generated key besides; the
 * relation is saved from this row's two fields.
 */
package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.Conf;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * Links a conf to a deployment.
 */
@Entity(name = "repo_DeploymentConf")
public class DeploymentConf {

	@Id
	@GeneratedValue
	private long db_Id;

	@ManyToOne
	private Conf conf;

	@ManyToOne
	private Deployment deployment;

	public void setConf(Conf conf) {
		this.conf = conf;
	}

	public void setDeployment(Deployment deployment) {
		this.deployment = deployment;
	}
}
