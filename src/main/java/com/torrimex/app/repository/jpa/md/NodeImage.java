/*
 * Persists the image bytes of one node type, keyed by its defType string, with a creation time and
 * the Metadatas root it belongs to; nodes refer to it through Node.setImage.
 */
package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * The image of a node type (its defType), stored once per type.
 */
@Entity(name = "md_NodeImage")
public class NodeImage {

	/**
	 * It has its own generated key because it does not extend StoredObject.
	 */
	@Id
	@GeneratedValue
	private long id;

	private String defType;

	/**
	 * Large object column, so the image bytes are not bound by an ordinary column length.
	 */
	@Lob
	private byte[] image;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createDateTime;

	@ManyToOne
	private Metadatas metadatas;

	public String getDefType() {
		return defType;
	}

	public void setDefType(String defType) {
		this.defType = defType;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}

	public void setMetadatas(Metadatas metadatas) {
		this.metadatas = metadatas;
	}
}
