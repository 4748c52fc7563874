package com.torrimex.app.execution.jpa.logs;

import jakarta.persistence.Entity;

/**
 * A stored runtime: an execution engine reached by host and port.
 */
@Entity(name = "logs_Runtime")
public class Runtime extends Log implements com.torrimex.app.execution.logs.Runtime {

	/**
	 * The entity name is "logs_Runtime", with an "s", unlike the other log entities. JPQL queries
	 * must spell it this way.
	 */
	private String host;
	/**
	 * 0 when never set.
	 */
	private int port;

	@Override
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
