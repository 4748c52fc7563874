package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.NamedResource;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A package of the repository with its sources; its resource id is the old package id.
 */
@Entity(name = "repo_Package")
public class Package extends NamedResource {

	/** The conf the package was exported with. */
	private String exportConf;

	/**
	 * exportConf is a plain string, not a reference to a Conf entity.
	 */
	@ManyToOne
	private Repository repository;

	/**
	 * mappedBy names the field package_, since package is a Java keyword.
	 */
	@OneToMany(mappedBy = "package_")
	private List<PackageSource> sources = new ArrayList<>();

	public void setExportConf(String exportConf) {
		this.exportConf = exportConf;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public List<PackageSource> getSources() {
		return sources;
	}
}
