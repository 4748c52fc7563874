/*
 * Join entity linking one stored profile to one stored log it uses. Both links are owned here, so
 * the migration persists one row per used log.
 */
package com.torrimex.app.execution.jpa.logs;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * A log that a profile uses.
 */
@Entity(name = "log_ProfileLog")
public class ProfileLog {

	@Id
	@GeneratedValue
	private long db_Id;

	@ManyToOne
	private Profile profile;

	@ManyToOne
	private Log log;

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
