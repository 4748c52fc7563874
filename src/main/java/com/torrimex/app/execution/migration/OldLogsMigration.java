/*
 * Copies the old EMF logs file into the JPA store in one transaction. Entries whose name is
 * already stored are skipped, so a second run adds only what is new. loadEMFLogs registers the old
 * package and reads the file. logsMigration then walks runtimes, log databases, profiles,
 * preferences and statistics, building entities with the convert methods and init. Profiles come
 * after runtimes and log databases because findLogs looks up each used log by its XMI id in the
 * shared log table.
 */
package com.torrimex.app.execution.migration;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.jpa.logs.LogsModelPackage;
import com.torrimex.app.execution.jpa.logs.ProfileLog;
import com.torrimex.app.execution.old.logs.AllRdbms;
import com.torrimex.app.execution.old.logs.AllRuntimes;
import com.torrimex.app.execution.old.logs.Log;
import com.torrimex.app.execution.old.logs.Logs;
import com.torrimex.app.execution.old.logs.LogsOldPackage;
import com.torrimex.app.execution.old.logs.Preferences;
import com.torrimex.app.execution.old.logs.Profile;
import com.torrimex.app.execution.old.logs.Rdbms;
import com.torrimex.app.execution.old.logs.Runtime;
import com.torrimex.app.execution.old.logs.Statistic;
import com.torrimex.app.execution.old.logs.util.LogsOldResourceFactoryImpl;
import com.torrimex.ui.analytics.application.preferences.PreferenceMigrationPage;
import com.torrimex.ui.resource.ResourcePluginTorrimex;
import com.torrimex.ui.session.Session;

import jakarta.persistence.EntityManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.eclipse.rap.rwt.internal.service.ContextProvider;

/**
 * Migration of the old logs file (torrimex.logs of the home folder) into the JPA store. Stored logs
 * keep the name and the XMI id they had in the file, as resourceName and resourceId.
 */
@SuppressWarnings("restriction")
public final class OldLogsMigration {

	/**
	 * Its .logs extension is what selects the resource factory registered in loadEMFLogs.
	 */
	private static final String LOGS_FILE = "torrimex.logs"; //$NON-NLS-1$

	private OldLogsMigration() {
	}

	/**
	 * @return the root of the old logs file
	 * @throws RuntimeException when the file is missing or cannot be read
	 */
	public static Logs loadEMFLogs() {
		ResourceSet resourceSet = new ResourceSetImpl();
		// The mapping applies only to this resource set, so the file is parsed with the old
		// model's factory.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("logs", new LogsOldResourceFactoryImpl()); //$NON-NLS-1$
		// Lets the namespace URI in the file resolve to LogsOldPackage and its typed classes.
		resourceSet.getPackageRegistry().put(LogsOldPackage.eNS_URI, LogsOldPackage.eINSTANCE);
		Resource resource = resourceSet.getResource(URI.createFileURI(ResourcePluginTorrimex.getDefault().getTorrimexPath(LOGS_FILE)), true);
		// The first content object is taken as the root; an empty resource makes get(0) throw
		// IndexOutOfBoundsException.
		return (Logs) resource.getContents().get(0);
	}

	public static com.torrimex.app.execution.jpa.logs.Rdbms convertEmfRdbms(Application app, Rdbms rdbms, XMLResource resource) {
		// init sets id, name, application and creation time; only the fields of the subtype are
		// set here, and the entity is returned unpersisted.
		com.torrimex.app.execution.jpa.logs.Rdbms jpaRdbms = init(new com.torrimex.app.execution.jpa.logs.Rdbms(), app, rdbms, resource);
		jpaRdbms.setUrl(rdbms.getUrl());
		jpaRdbms.setUserName(rdbms.getUserName());
		jpaRdbms.setPassword(rdbms.getPassword());
		return jpaRdbms;
	}

	public static com.torrimex.app.execution.jpa.logs.Runtime convertEmfRuntime(Application app, Runtime runtime, XMLResource resource) {
		com.torrimex.app.execution.jpa.logs.Runtime jpaRuntime = init(new com.torrimex.app.execution.jpa.logs.Runtime(), app, runtime, resource);
		jpaRuntime.setHost(runtime.getHost());
		jpaRuntime.setPort(runtime.getPort());
		return jpaRuntime;
	}

	/**
	 * Shared by the three converters. The creation time is the time of migration, not a value read
	 * from the file.
	 */
	private static <T extends com.torrimex.app.execution.jpa.logs.Log> T init(T jpaLog, Application app, Log log, XMLResource resource) {
		jpaLog.setResourceId(resource.getID(log));
		jpaLog.setResourceName(log.getName());
		jpaLog.setApplication(app);
		jpaLog.setCreateDateTime(new Date());
		return jpaLog;
	}

	/**
	 * Migrates the whole old logs file in one transaction: runtimes, log databases and profiles not
	 * yet stored under their name, the preferences, and the statistics not yet stored under their
	 * name. A profile is stored once every log it uses is stored; one whose logs cannot all be found
	 * is left out. The UI session, if any, is told that its logs changed.
	 */
	@SuppressWarnings("unchecked")
	public static void logsMigration() {
		Logs logs = loadEMFLogs();
		XMLResource resource = (XMLResource) logs.eResource();
		// Closed in finally; any exception before commit rolls back everything this call
		// persisted.
		EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager();
		try {
			mgr.getTransaction().begin();
			Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
			// Raw query, hence the unchecked suppression. Old runtimes whose name is listed here
			// are skipped.
			List<String> names = mgr.createQuery("SELECT e.resourceName FROM logs_Runtime e").getResultList(); //$NON-NLS-1$
			for (Runtime runtime : logs.getRuntime()) {
				if (!names.contains(runtime.getName())) {
					mgr.persist(convertEmfRuntime(app, runtime, resource));
				}
			}
			names = mgr.createQuery("SELECT e.resourceName FROM log_rdbms e").getResultList(); //$NON-NLS-1$
			for (Rdbms rdbms : logs.getRdbms()) {
				if (!names.contains(rdbms.getName())) {
					mgr.persist(convertEmfRdbms(app, rdbms, resource));
				}
			}
			// Profiles using profiles: each pass stores those whose logs are all stored by now.
			names = mgr.createQuery("SELECT e.resourceName FROM log_profile e").getResultList(); //$NON-NLS-1$
			// Profiles not yet stored under their name; each is removed once converted.
			List<Profile> pending = new ArrayList<>();
			for (Profile profile : logs.getProfiles()) {
				if (!names.contains(profile.getName())) {
					pending.add(profile);
				}
			}
			// Fixed-point loop. For example, if P2 uses P1 and comes first in the file, pass one
			// stores only P1, pass two stores P2, and pass three stores nothing and ends. This
			// relies on findLogs' query seeing entities persisted earlier in the same transaction.
			// Profiles still pending at the end, such as one using an absent log or one in a
			// cycle, are not stored.
			boolean stored = true;
			while (stored) {
				stored = false;
				// Iterates a copy because matched profiles are removed from pending inside the
				// loop.
				for (Profile profile : new ArrayList<>(pending)) {
					List<com.torrimex.app.execution.jpa.logs.Log> used = findLogs(mgr, profile, resource);
					if (used != null) {
						convertEmfProfile(mgr, app, profile, used, resource);
						pending.remove(profile);
						stored = true;
					}
				}
			}
			Preferences pref = logs.getPreferences();
			// With no preferences element in the file, the stored preferences are left as they
			// are.
			if (pref != null) {
				com.torrimex.app.execution.jpa.logs.Preferences newPref = app.getPreferences();
				newPref.setAutoConnectRuntimes(pref.isAutoConnectRuntimes());
				newPref.setCheckConnectionsOnConfiguration(pref.isCheckConnectionsOnConfiguration());
				newPref.setDisplayBuildUnderPackage(pref.isDisplayBuildUnderPackage());
				newPref.setHideSessionsActions(pref.isHideSessionsActions());
				newPref.setHTTPSessionTimeout(pref.getHTTPSessionTimeout());
				newPref.setRuntimeAutoConnnectRetryInterval(pref.getRuntimeAutoConnnectRetryInterval());
				newPref.setSessionRefreshEnabledByDefault(pref.isSessionRefreshEnabledByDefault());
				newPref.setSessionRefreshFrequency(pref.getSessionRefreshFrequency());
				newPref.setAnalyzeAfterBuild(pref.isAnalyzeAfterBuild());
			}
			names = mgr.createQuery("SELECT e.name FROM log_statistic e").getResultList(); //$NON-NLS-1$
			for (Statistic stat : logs.getStatistic()) {
				if (!names.contains(stat.getName())) {
					com.torrimex.app.execution.jpa.logs.Statistic jpaStat = LogsModelPackage.INSTANCE.getModelFactory().createStatistic();
					jpaStat.setCreateDateTime(new Date());
					jpaStat.setApplication(app);
					jpaStat.setLabel(stat.getLabel());
					jpaStat.setName(stat.getName());
					jpaStat.setDisable(stat.isDisable());
					jpaStat.setHidden(stat.isHidden());
					// Sets both sides, the list in memory and setApplication for the stored link.
					app.getStatistic().add(jpaStat);
					mgr.persist(jpaStat);
				}
			}
			mgr.getTransaction().commit();
		} finally {
			// Still active only when something threw before commit.
			if (mgr.getTransaction().isActive()) {
				mgr.getTransaction().rollback();
			}
			mgr.close();
		}
		// Runs only when the current thread has an RWT context, and never after an exception,
		// since finally rethrows it.
		if (ContextProvider.hasContext()) {
			Session.getInstance().logFileChanged();
		}
	}

	/**
	 * @return the stored logs that the profile uses (the "all" entries aside), or null when one of
	 *         them is not stored under its id
	 */
	private static List<com.torrimex.app.execution.jpa.logs.Log> findLogs(EntityManager mgr, Profile profile, XMLResource resource) {
		List<com.torrimex.app.execution.jpa.logs.Log> used = new ArrayList<>();
		for (Log log : profile.getLogs()) {
			// The all entries are not stored as logs; convertEmfProfile turns them into flags.
			if (!(log instanceof AllRuntimes || log instanceof AllRdbms)) {
				// Querying the base entity matches a runtime, log database or profile alike.
				List<?> found = mgr.createQuery("SELECT e FROM log_Log e WHERE e.resourceId = :resourceId") //$NON-NLS-1$
						.setParameter("resourceId", resource.getID(log)).getResultList(); //$NON-NLS-1$
				if (found.isEmpty()) {
					// One missing log leaves the whole profile for a later pass, even if the
					// others were found.
					return null;
				}
				used.add((com.torrimex.app.execution.jpa.logs.Log) found.get(0));
			}
		}
		return used;
	}

	private static void convertEmfProfile(EntityManager mgr, Application app, Profile profile, List<com.torrimex.app.execution.jpa.logs.Log> used,
			XMLResource resource) {
		// Persisted before its ProfileLog rows, so each row points to a managed profile.
		com.torrimex.app.execution.jpa.logs.Profile jpaProfile = init(LogsModelPackage.INSTANCE.getModelFactory().createProfile(), app, profile, resource);
		app.getProfiles().add(jpaProfile);
		mgr.persist(jpaProfile);
		for (Log log : profile.getLogs()) {
			// OR keeps a flag once set; for example, logs [R1, AllRuntimes] end with
			// includeAllRuntimes true and includeAllRdbms false. The flags change after persist
			// and are written at commit.
			jpaProfile.setIncludeAllRuntimes(jpaProfile.isIncludeAllRuntimes() || log instanceof AllRuntimes);
			jpaProfile.setIncludeAllRdbms(jpaProfile.isIncludeAllRdbms() || log instanceof AllRdbms);
		}
		for (com.torrimex.app.execution.jpa.logs.Log log : used) {
			// One join row per used log, in findLogs' order.
			ProfileLog profileLog = LogsModelPackage.INSTANCE.getModelFactory().createProfileLog();
			profileLog.setLog(log);
			profileLog.setProfile(jpaProfile);
			mgr.persist(profileLog);
			jpaProfile.getLogs().add(profileLog);
		}
	}
}
