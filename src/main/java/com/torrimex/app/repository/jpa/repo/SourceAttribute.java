/*
 * Stores the value a source gives one metadata attribute, as a row pointing at both; it mirrors
 * ConfAttribute, which does the same for a conf, but has its own generated key.
 */
package com.torrimex.app.repository.jpa.repo;

import com.torrimex.app.repository.jpa.md.Attribute;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * The value a source gives a metadata attribute.
 */
@Entity(name = "repo_SourceAttribute")
public class SourceAttribute {

	@Id
	@GeneratedValue
	private long db_Id;

	@ManyToOne
	private Attribute attribute;

	/**
	 * Source keeps no list of these rows, so they are found from this side.
	 */
	@ManyToOne
	private Source source;

	/** VALUE is a reserved word of SQL. */
	@Column(name = "ATTR_VALUE", length = 4000)
	private String value;

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
