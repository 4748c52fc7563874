package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

/**
 * The value a configuration gives an attribute.
 */
@Entity(name = "md_ConfAttribute")
public class ConfAttribute extends StoredObject {

	/** VALUE is a reserved word of SQL. */
	@Column(name = "ATTR_VALUE", length = 4000)
	private String value;

	@ManyToOne
	private Attribute attribute;

	@ManyToOne
	private Conf conf;

	/**
	 * The column is declared with length 4000, so longer values do not fit the schema.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public void setConf(Conf conf) {
		this.conf = conf;
	}
}
