package com.torrimex.ui.session;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.jpa.logs.Preferences;
import com.torrimex.app.execution.logs.Log;
import com.torrimex.ui.analytics.application.preferences.PreferenceMigrationPage;
import com.zenriza.engine.log.EngineSessionManager;
import com.zenriza.engine.log.ILog;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PostUpdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.SingletonUtil;
import org.eclipse.rap.rwt.internal.service.ContextProvider;

/**
 * The state of one UI session: its user, its HTTP session time-out and the listeners of its parts.
 */
@SuppressWarnings("restriction")
public class Session {

	/**
	 * Told when the session's profile, and so its logs, changed.
	 */
	public interface ProfilListener {
		void handleProfilChanged(List<Log> logs, List<com.torrimex.app.execution.logs.Runtime> oldRuntimes,
				List<com.torrimex.app.execution.logs.Runtime> newRuntimes, Log selectedLog);
	}

	/**
	 * Told when the HTTP session time-out preference (minutes) changed.
	 */
	public interface TimeOutListener {
		void handleTimeOutChanged(int newTimeOut);
	}

	/**
	 * Registered on the stored preferences: tells the current UI session of a new time-out.
	 */
	public static class PreferencesListener {
		/**
		 * JPA can run this outside a UI request. getInstance needs a UI session context, so only
		 * the session of the current request is told.
		 */
		@PostUpdate
		public void preferencesUpdated(Preferences preferences) {
			if (ContextProvider.hasContext()) {
				getInstance().setHttpSessionTimeOut(preferences.getHTTPSessionTimeout());
			}
		}
	}

	/**
	 * Copy-on-write lets a listener remove itself while listeners are being told.
	 */
	private final List<ProfilListener> profilListeners = new CopyOnWriteArrayList<>();
	private final List<TimeOutListener> timeOutListeners = new CopyOnWriteArrayList<>();
	/**
	 * Null until first read, so "not read yet" stays distinct from a stored 0.
	 */
	private Integer httpSessionTimeOut;
	private final EngineSessionManager engine = new EngineSessionManager();
	private List<Log> logs;

	public static Session getInstance() {
		// There is one instance per UI session, made on first call. It needs a UI session context.
		return SingletonUtil.getSessionInstance(Session.class);
	}

	/**
	 * @return the user of the HTTP request, or the user running the server when none signed in
	 */
	public String getUserName() {
		// Outside a request there is no HTTP request to ask.
		String user = ContextProvider.hasContext() ? RWT.getRequest().getRemoteUser() : null;
		return user != null ? user : System.getProperty("user.name"); //$NON-NLS-1$
	}

	public void addProfilListener(ProfilListener listener) {
		profilListeners.add(listener);
	}

	public void removeProfilListener(ProfilListener listener) {
		profilListeners.remove(listener);
	}

	public void addTimeOutListener(TimeOutListener listener) {
		timeOutListeners.add(listener);
	}

	public void removeTimeOutListener(TimeOutListener listener) {
		timeOutListeners.remove(listener);
	}

	public boolean isHttpSessionTimeOutSet() {
		// Zero or a negative value counts as no time-out.
		return getHttpSessionTimeOut() > 0;
	}

	/**
	 * @return the stored HTTP session time-out, in minutes
	 */
	public int getHttpSessionTimeOut() {
		if (httpSessionTimeOut == null) {
			// refreshActivities always sets the field here, since setHttpSessionTimeOut assigns
			// whenever it is still null.
			refreshActivities();
		}
		return httpSessionTimeOut;
	}

	private void setHttpSessionTimeOut(int minutes) {
		// Listeners are told only of a real change, or of the first value read.
		if (httpSessionTimeOut == null || httpSessionTimeOut != minutes) {
			httpSessionTimeOut = minutes;
			for (TimeOutListener listener : timeOutListeners) {
				listener.handleTimeOutChanged(minutes);
			}
		}
	}

	/**
	 * Reads the session's settings again from the stored preferences.
	 */
	public void refreshActivities() {
		// The entity manager is closed once the preference is read.
		try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
			Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
			setHttpSessionTimeOut(app.getPreferences().getHTTPSessionTimeout());
		}
	}

	/**
	 * @return the session's logs: the stored runtimes and log databases
	 */
	@SuppressWarnings("unchecked")
	public List<Log> getSelectedLogs() {
		if (logs == null) {
			try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
				// Runtimes come first, then log databases. The list is cached until logFileChanged
				// clears it.
				List<Log> stored = new ArrayList<>(mgr.createQuery("SELECT e FROM logs_Runtime e").getResultList()); //$NON-NLS-1$
				stored.addAll(mgr.createQuery("SELECT e FROM log_rdbms e").getResultList()); //$NON-NLS-1$
				logs = stored;
			}
		}
		return logs;
	}

	/**
	 * @return the engine's connection status of each of the session's logs
	 */
	public Collection<ILog> getSelectedProfilsStatut() {
		return engine.getStatus(getSelectedLogs());
	}

	public void addLogListener(EngineSessionManager.LogListener listener) {
		engine.addLogListener(listener);
	}

	public void removeLogListener(EngineSessionManager.LogListener listener) {
		engine.removeLogListener(listener);
	}

	/**
	 * Reloads the session's logs after the stored ones changed and tells the profile listeners.
	 */
	public void logFileChanged() {
		// The old runtimes are taken before the cache is dropped. If nothing was cached yet, this
		// first loads it, so old and new can match.
		List<com.torrimex.app.execution.logs.Runtime> oldRuntimes = runtimes(getSelectedLogs());
		logs = null;
		List<Log> newLogs = getSelectedLogs();
		for (ProfilListener listener : profilListeners) {
			// No log is passed as selected.
			listener.handleProfilChanged(newLogs, oldRuntimes, runtimes(newLogs), null);
		}
	}

	private static List<com.torrimex.app.execution.logs.Runtime> runtimes(List<Log> logs) {
		List<com.torrimex.app.execution.logs.Runtime> runtimes = new ArrayList<>();
		for (Log log : logs) {
			if (log instanceof com.torrimex.app.execution.logs.Runtime) {
				runtimes.add((com.torrimex.app.execution.logs.Runtime) log);
			}
		}
		return runtimes;
	}

	/**
	 * Releases what the session holds when its UI session ends.
	 */
	public void cleanSession() {
		// Afterwards, profile and time-out changes reach none of the former listeners.
		profilListeners.clear();
		timeOutListeners.clear();
	}
}
