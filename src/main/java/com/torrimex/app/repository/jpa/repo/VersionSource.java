/*
 * A link row joining one source to one version, with a generated key; Version.sources reads these
 * rows through the version field.
 */
package com.torrimex.app.repository.jpa.repo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * Links a source to a version.
 */
@Entity(name = "repo_VersionSource")
public class VersionSource {

	@Id
	@GeneratedValue
	private long db_Id;

	@ManyToOne
	private Source source;

	@ManyToOne
	private Version version;

	public void setSource(Source source) {
		this.source = source;
	}

	public void setVersion(Version version) {
		this.version = version;
	}
}
