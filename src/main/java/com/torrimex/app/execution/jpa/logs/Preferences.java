/*
 * JPA entity holding the application's preferences, a flat set of flags and integers that the
 * migration copies one for one from the old file's preferences. JPA lifecycle callbacks of this
 * entity go to Session.PreferencesListener, registered through @EntityListeners. Nothing here
 * checks ranges or relations between the values.
 */
package com.torrimex.app.execution.jpa.logs;

import com.torrimex.ui.session.Session;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

/**
 * The application's preferences.
 */
@Entity(name = "log_preferences")
@EntityListeners(Session.PreferencesListener.class)
public class Preferences {

	@Id
	@GeneratedValue
	private long id;

	/**
	 * Until set, every flag is false and every integer 0, as on a new entity the migration has not
	 * filled.
	 */
	private boolean autoConnectRuntimes;
	private boolean checkConnectionsOnConfiguration;
	private boolean displayBuildUnderPackage;
	private boolean hideSessionsActions;
	/** Minutes; 0 keeps the server's default. */
	private int HTTPSessionTimeout;
	/**
	 * Named exactly as the old model's attribute and accessor. By JPA's default mapping the field
	 * name is also the column name, so renaming it changes the stored schema.
	 */
	private int runtimeAutoConnnectRetryInterval;
	private boolean sessionRefreshEnabledByDefault;
	/**
	 * Copied unchanged from the old file; zero or negative values are stored as they are.
	 */
	private int sessionRefreshFrequency;
	private boolean analyzeAfterBuild;

	public boolean isAutoConnectRuntimes() {
		return autoConnectRuntimes;
	}

	public void setAutoConnectRuntimes(boolean autoConnectRuntimes) {
		this.autoConnectRuntimes = autoConnectRuntimes;
	}

	public boolean isCheckConnectionsOnConfiguration() {
		return checkConnectionsOnConfiguration;
	}

	public void setCheckConnectionsOnConfiguration(boolean checkConnectionsOnConfiguration) {
		this.checkConnectionsOnConfiguration = checkConnectionsOnConfiguration;
	}

	public boolean isDisplayBuildUnderPackage() {
		return displayBuildUnderPackage;
	}

	public void setDisplayBuildUnderPackage(boolean displayBuildUnderPackage) {
		this.displayBuildUnderPackage = displayBuildUnderPackage;
	}

	public boolean isHideSessionsActions() {
		return hideSessionsActions;
	}

	public void setHideSessionsActions(boolean hideSessionsActions) {
		this.hideSessionsActions = hideSessionsActions;
	}

	public int getHTTPSessionTimeout() {
		return HTTPSessionTimeout;
	}

	public void setHTTPSessionTimeout(int HTTPSessionTimeout) {
		this.HTTPSessionTimeout = HTTPSessionTimeout;
	}

	public int getRuntimeAutoConnnectRetryInterval() {
		return runtimeAutoConnnectRetryInterval;
	}

	public void setRuntimeAutoConnnectRetryInterval(int runtimeAutoConnnectRetryInterval) {
		this.runtimeAutoConnnectRetryInterval = runtimeAutoConnnectRetryInterval;
	}

	public boolean isSessionRefreshEnabledByDefault() {
		return sessionRefreshEnabledByDefault;
	}

	public void setSessionRefreshEnabledByDefault(boolean sessionRefreshEnabledByDefault) {
		this.sessionRefreshEnabledByDefault = sessionRefreshEnabledByDefault;
	}

	public int getSessionRefreshFrequency() {
		return sessionRefreshFrequency;
	}

	public void setSessionRefreshFrequency(int sessionRefreshFrequency) {
		this.sessionRefreshFrequency = sessionRefreshFrequency;
	}

	public boolean isAnalyzeAfterBuild() {
		return analyzeAfterBuild;
	}

	public void setAnalyzeAfterBuild(boolean analyzeAfterBuild) {
		this.analyzeAfterBuild = analyzeAfterBuild;
	}
}
