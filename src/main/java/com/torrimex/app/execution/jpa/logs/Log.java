/*
 * Abstract JPA base of stored runtimes, log databases and profiles. Single-table inheritance puts
 * all of them in one table, so one query on log_Log can find any kind by resourceId. Each row
 * keeps the id and name its entry had in the old logs file, its creation time and its owning
 * application.
 */
package com.torrimex.app.execution.jpa.logs;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * A stored log of the application (runtime, log database or profile), known by the id and name it
 * had in the old logs file.
 */
@Entity(name = "log_Log")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class Log implements com.torrimex.app.execution.logs.Log {

	@Id
	@GeneratedValue
	private long db_Id;

	/**
	 * XMI id copied from the old file, and the key findLogs queries when it resolves a profile's
	 * logs; an old entry with no XMI id is stored with a null id.
	 */
	private String resourceId;
	private String resourceName;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createDateTime;

	/**
	 * Owning side of Application.profiles for Profile rows; the list there is filled from this
	 * field when read.
	 */
	@ManyToOne
	private Application application;

	@Override
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}

	public void setApplication(Application application) {
		this.application = application;
	}
}
