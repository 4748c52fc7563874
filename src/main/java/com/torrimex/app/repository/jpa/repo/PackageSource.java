/*
 * A link row joining one source to one package; Package.sources reads these rows through the
 * package_ field.
 */
package com.torrimex.app.repository.jpa.repo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * Links a source to a package.
 */
@Entity(name = "repo_PackageSource")
public class PackageSource {

	@Id
	@GeneratedValue
	private long db_Id;

	@ManyToOne
	private Source source;

	/**
	 * The trailing underscore is there because package is a Java keyword; Package's mappedBy names
	 * this exact field.
	 */
	@ManyToOne
	private Package package_;

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public void setPackage_(Package package_) {
		this.package_ = package_;
	}
}
