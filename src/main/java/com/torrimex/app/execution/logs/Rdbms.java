package com.torrimex.app.execution.logs;

/**
 * A log database, reached by its JDBC URL.
 */
public interface Rdbms extends Log {

	String getUrl();

	String getUserName();

	String getPassword();
}
