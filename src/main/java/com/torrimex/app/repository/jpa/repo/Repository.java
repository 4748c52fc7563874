/*
 * Persists the repository root that processes and packages belong to; its JPQL entity name is
 * plain repository, without the repo_ prefix the other entities use.
 */
package com.torrimex.app.repository.jpa.repo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's repository: the processes and packages that delivery projects build from.
 */
@Entity(name = "repository")
public class Repository {

	@Id
	@GeneratedValue
	private long db_Id;

	/**
	 * Inverse lists: Process.setRepository and Package.setRepository store the link, not these
	 * lists.
	 */
	@OneToMany(mappedBy = "repository")
	private List<Process> processes = new ArrayList<>();

	@OneToMany(mappedBy = "repository")
	private List<Package> packages = new ArrayList<>();

	public long getDb_Id() {
		return db_Id;
	}

	public List<Process> getProcesses() {
		return processes;
	}

	public List<Package> getPackages() {
		return packages;
	}
}
