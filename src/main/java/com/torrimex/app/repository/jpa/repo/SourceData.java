package com.torrimex.app.repository.jpa.repo;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;

/**
 * Data of a source: a delivery or its documentation, compressed.
 */
@Entity(name = "repo_SourceData")
public class SourceData {

	@Id
	@GeneratedValue
	private long db_Id;

	/**
	 * Several data rows may share one source, such as a delivery and its documentation.
	 */
	@ManyToOne
	private Source source;

	/** DELIVERY or DOCUMENTATION. */
	private String dataType;

	/** How the data is compressed (GZIP). */
	private String delivCompression;

	@Lob
	private byte[] data;

	public void setSource(Source source) {
		this.source = source;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDelivCompression(String delivCompression) {
		this.delivCompression = delivCompression;
	}

	/**
	 * The bytes are stored as given. Nothing is compressed here; delivCompression only records how
	 * the data was compressed.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
}
