package com.torrimex.app.repository.jpa.md;

import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * A stored object of the metadata and repository models: its database id and who made it when.
 */
@MappedSuperclass
public abstract class StoredObject {

	/**
	 * As a mapped superclass, every subclass entity gets this generated key and both creation
	 * fields as columns of its own table.
	 */
	@Id
	@GeneratedValue
	private long db_Id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createDateTime;

	private String createUser;

	public long getDb_Id() {
		return db_Id;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
}
