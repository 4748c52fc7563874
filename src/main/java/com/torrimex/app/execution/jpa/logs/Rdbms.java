/*
 * Stored log database, a Log subclass in the shared log table. It holds the connection URL and
 * credentials copied from the old file and serves them through the logs Rdbms interface.
 */
package com.torrimex.app.execution.jpa.logs;

import jakarta.persistence.Entity;

/**
 * A stored log database, reached by its JDBC URL.
 */
@Entity(name = "log_rdbms")
public class Rdbms extends Log implements com.torrimex.app.execution.logs.Rdbms {

	private String url;
	private String userName;
	private String password;

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
