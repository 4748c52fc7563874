/*
 * Loads the old XMI logs sample into a store opened under a temporary home and checks how it is
 * converted. Loading with no logs file fails, and runtimes and log databases keep their XMI ids. A
 * full migration gives the same row counts when run twice. A store that cannot be reached leaves
 * the log databases page empty, and a runtime already stored under its name is skipped together
 * with the profiles that use it.
 */
package com.torrimex.app.execution.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrimex.app.execution.jpa.logs.Application;
import com.torrimex.app.execution.old.logs.Logs;
import com.torrimex.app.execution.old.logs.Profile;
import com.torrimex.ui.analytics.application.preferences.PreferenceMigrationPage;
import com.torrimex.ui.analytics.application.preferences.PreferenceMigrationRdbms;
import com.zenriza.analytics.datasource.TestStore;

import jakarta.persistence.EntityManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.texo.server.store.EntityManagerProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The old logs file (src/test/resources/logs/torrimex.logs) loaded and migrated into a fresh store.
 */
class OldLogsMigrationTest {

	/**
	 * JUnit gives each test a fresh folder, so files written by one test are never seen by
	 * another.
	 */
	@TempDir
	Path home;

	/**
	 * Fills the sample's two port placeholders and writes the result as torrimex.logs in the home
	 * folder before the store is opened; every test that calls loadEMFLogs or logsMigration needs
	 * this file to be there.
	 */
	private void openStoreWithLogsFile() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/logs/torrimex.logs")) {
			// @DOWN_PORT@ becomes 2, the port that the converted runtime rt-down is expected to
			// carry further down.
			String xmi = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@UP_PORT@", "1").replace("@DOWN_PORT@", "2");
			Files.writeString(home.resolve("torrimex.logs"), xmi);
		}
		TestStore.open(home);
	}

	/**
	 * A JPQL COUNT query returns a Long, so this cast only holds for count queries; any other
	 * query fails here with a ClassCastException.
	 */
	private static long count(EntityManager mgr, String jpql) {
		return (Long) mgr.createQuery(jpql).getSingleResult();
	}

	@Test
	void missingLogsFileFailsToLoad() {
		// The store is opened, but no torrimex.logs is written, so loading has no file to read and
		// must throw.
		TestStore.open(home);
		assertThrows(RuntimeException.class, OldLogsMigration::loadEMFLogs);
	}

	@Test
	void loadsFileWithItsIdsAndConvertsRuntimesAndLogDatabases() throws Exception {
		openStoreWithLogsFile();
		Logs logs = OldLogsMigration.loadEMFLogs();
		XMLResource resource = (XMLResource) logs.eResource();
		// Profile 1 holds four logs, the last of them without a name; the migration test below
		// expects only three of them to be linked.
		Profile everything = logs.getProfiles().get(1);
		assertEquals(Arrays.asList("Base", "Refusing runtime", "Missing log database", null),
				everything.getLogs().stream().map(log -> log.getName()).toList());
		assertEquals(45, logs.getPreferences().getHTTPSessionTimeout());
		try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
			Application app = PreferenceMigrationPage.getDefaultApplication(mgr);
			// The XMI resource is passed along so that the converted runtime keeps its XMI id:
			// runtime 1 comes back as rt-down, with port 2 from the placeholder.
			com.torrimex.app.execution.jpa.logs.Runtime runtime = OldLogsMigration.convertEmfRuntime(app, logs.getRuntime().get(1), resource);
			assertEquals(List.of("rt-down", "Refusing runtime", "localhost", 2),
					List.of(runtime.getResourceId(), runtime.getResourceName(), runtime.getHost(), runtime.getPort()));
			com.torrimex.app.execution.jpa.logs.Rdbms rdbms = OldLogsMigration.convertEmfRdbms(app, logs.getRdbms().get(0), resource);
			assertEquals(List.of("db-up", "Memory log database", "jdbc:h2:mem:logs", "sa"),
					List.of(rdbms.getResourceId(), rdbms.getResourceName(), rdbms.getUrl(), rdbms.getUserName()));
		}
	}

	@Test
	void logsMigrationFillsAFreshStoreAndASecondRunAddsNothing() throws Exception {
		openStoreWithLogsFile();
		// Both runs use the same store and every count is checked after each run, so equal numbers
		// after the second run show that nothing was added twice.
		for (int run = 0; run < 2; run++) {
			OldLogsMigration.logsMigration();
			try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
				assertEquals(2, count(mgr, "SELECT COUNT(e) FROM logs_Runtime e"));
				assertEquals(2, count(mgr, "SELECT COUNT(e) FROM log_rdbms e"));
				assertEquals(2, count(mgr, "SELECT COUNT(e) FROM log_profile e"));
				assertEquals(2, count(mgr, "SELECT COUNT(e) FROM log_statistic e"));
				// Four logs were read from the file's Everything profile, but only three links are
				// expected here, sorted by name.
				assertEquals(List.of("Base", "Missing log database", "Refusing runtime"), mgr.createQuery(
						"SELECT l.log.resourceName FROM log_ProfileLog l WHERE l.profile.resourceName = :name ORDER BY l.log.resourceName")
						.setParameter("name", "Everything").getResultList());
				// The query returns one Object[] row, which is turned into a list of its two
				// columns: all runtimes are included, but not all log databases.
				assertEquals(List.of(true, false),
						mgr.createQuery("SELECT e.includeAllRuntimes, e.includeAllRdbms FROM log_profile e WHERE e.resourceName = :name")
								.setParameter("name", "Everything").getResultList().stream().map(r -> List.of((Object[]) r)).findFirst().get());
				assertEquals(45, PreferenceMigrationPage.getDefaultApplication(mgr).getPreferences().getHTTPSessionTimeout());
				assertEquals(List.of("Errors"), mgr.createQuery("SELECT e.label FROM log_statistic e WHERE e.hidden = true").getResultList());
			}
		}
	}

	/**
	 * With the store out of reach, the log databases page still opens on the old entries, none of
	 * them counted as migrated.
	 */
	@Test
	void logDatabasesPageOpensWhenTheStoreCannotBeRead() throws Exception {
		openStoreWithLogsFile();
		// IFEXISTS=TRUE makes H2 refuse to open a database that does not exist, and nothing named
		// gone exists in the home folder, so every later store access fails.
		EntityManagerProvider.getInstance().setPersistenceOptions(
				Map.of("jakarta.persistence.jdbc.url", "jdbc:h2:file:" + home.resolve("gone") + ";IFEXISTS=TRUE"));
		PreferenceMigrationRdbms page = new PreferenceMigrationRdbms();
		page.init(null);
		// rdbmsNames is private and is read by reflection; an empty list means that no old entry
		// counts as migrated.
		Field names = PreferenceMigrationRdbms.class.getDeclaredField("rdbmsNames");
		names.setAccessible(true);
		assertEquals(List.of(), names.get(page));
	}

	@Test
	void aRuntimeStoredUnderItsNameIsSkippedAndTheProfilesUsingItAreLeftOut() throws Exception {
		openStoreWithLogsFile();
		Logs logs = OldLogsMigration.loadEMFLogs();
		try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
			mgr.getTransaction().begin();
			// Runtime 0 is converted and stored as if it came from another file: the name is the
			// same, but the id is changed, so only the name matches the file's runtime.
			com.torrimex.app.execution.jpa.logs.Runtime other = OldLogsMigration.convertEmfRuntime(PreferenceMigrationPage.getDefaultApplication(mgr),
					logs.getRuntime().get(0), (XMLResource) logs.eResource());
			other.setResourceId("another-file");
			mgr.persist(other);
			mgr.getTransaction().commit();
		}
		OldLogsMigration.logsMigration();
		try (EntityManager mgr = EntityManagerProvider.getInstance().getEntityManager()) {
			// The migration keeps the stored runtime and adds only rt-down, so there are still two
			// runtimes; with one runtime not migrated, no profile is written, while both log
			// databases are.
			assertEquals(List.of("another-file", "rt-down"), mgr.createQuery("SELECT e.resourceId FROM logs_Runtime e ORDER BY e.resourceId").getResultList());
			assertEquals(0, count(mgr, "SELECT COUNT(e) FROM log_profile e"));
			assertEquals(2, count(mgr, "SELECT COUNT(e) FROM log_rdbms e"));
		}
	}
}
