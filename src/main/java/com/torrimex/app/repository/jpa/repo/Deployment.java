/*
 * Persists a named deployment of an application; confs and runtimes attach to it through
 * DeploymentConf and DeploymentRuntime link rows, so one conf or runtime can serve several
 * deployments.
 */
package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.repository.jpa.md.NamedResource;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A deployment: the confs and runtimes that versions are deployed with.
 */
@Entity(name = "repo_Deployment")
public class Deployment extends NamedResource {

	@ManyToOne
	private Application application;

	/**
	 * Both lists are inverse sides: each link row's deployment field stores the relation, and
	 * adding here alone saves nothing.
	 */
	@OneToMany(mappedBy = "deployment")
	private List<DeploymentConf> configuration = new ArrayList<>();

	@OneToMany(mappedBy = "deployment")
	private List<DeploymentRuntime> runtimes = new ArrayList<>();

	public void setApplication(Application application) {
		this.application = application;
	}

	public List<DeploymentConf> getConfiguration() {
		return configuration;
	}

	public List<DeploymentRuntime> getRuntimes() {
		return runtimes;
	}
}
