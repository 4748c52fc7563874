package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

/**
 * An attribute of a metadata node, known by its XML name within the node.
 */
@Entity(name = "md_Attribute")
public class Attribute extends StoredObject {

	private String xmlName;

	/** The value type; "password" values are stored encrypted. */
	private String type;

	private String displayName;

	/**
	 * A Boolean, so it may be null as well as true or false.
	 */
	private Boolean unbounded;

	/**
	 * Owning side of the node's attribute list. Only this field is stored, so adding to the list
	 * alone does not link an attribute.
	 */
	@ManyToOne
	private Node parent;

	public String getXmlName() {
		return xmlName;
	}

	public void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setUnbounded(Boolean unbounded) {
		this.unbounded = unbounded;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}
}
