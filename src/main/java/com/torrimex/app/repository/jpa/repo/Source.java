package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.NamedResource;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

/**
 * The source of a package for a process: its attribute values and its data (deliveries and
 * documentation).
 */
@Entity(name = "repo_Source")
public class Source extends NamedResource {

	/**
	 * Owning side: a source belongs to one process. Packages and versions reach it through link
	 * rows.
	 */
	@ManyToOne
	private Process process;

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}
}
