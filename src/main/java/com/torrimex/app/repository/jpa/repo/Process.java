package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.NamedResource;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

/**
 * A process of the repository; its resource id is the old repository's process id.
 */
@Entity(name = "repo_Process")
public class Process extends NamedResource {

	/**
	 * Owning side of the repository's process list; only this field is stored.
	 */
	@ManyToOne
	private Repository repository;

	public void setRepository(Repository repository) {
		this.repository = repository;
	}
}
