/*
 * Stored profile, a Log subclass in the shared log table. It lists the logs it uses through
 * ProfileLog rows and keeps two flags that stand in for the old file's all-runtimes and
 * all-log-databases entries.
 */
package com.torrimex.app.execution.jpa.logs;

import jakarta.persistence.Entity;
import jakarta.persistence.OneToMany;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored profile: the logs it uses, and whether it takes every runtime or log database.
 */
@Entity(name = "log_profile")
public class Profile extends Log {

	private boolean includeAllRuntimes;
	private boolean includeAllRdbms;

	/**
	 * Inverse side: ProfileLog.profile is the stored link.
	 */
	@OneToMany(mappedBy = "profile")
	private List<ProfileLog> logs = new ArrayList<>();

	public boolean isIncludeAllRuntimes() {
		return includeAllRuntimes;
	}

	public void setIncludeAllRuntimes(boolean includeAllRuntimes) {
		this.includeAllRuntimes = includeAllRuntimes;
	}

	public boolean isIncludeAllRdbms() {
		return includeAllRdbms;
	}

	public void setIncludeAllRdbms(boolean includeAllRdbms) {
		this.includeAllRdbms = includeAllRdbms;
	}

	public List<ProfileLog> getLogs() {
		return logs;
	}
}
