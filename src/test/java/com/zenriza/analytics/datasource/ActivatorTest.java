/*
 * Checks start-up from a stored datasource.properties, first with a store that cannot load and
 * then with a local H2 one. It also runs the node image migration twice over a folder that grows
 * between runs.
 */
package com.zenriza.analytics.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrimex.ui.resource.ResourcePluginTorrimex;

import jakarta.persistence.EntityManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start-up: the stored datasource choice and the node images.
 */
class ActivatorTest {

	@TempDir
	Path home;

	@Test
	void storedDatasourceThatCannotLoadGivesItsCauseAndAGoodOneOpensTheStore() throws Exception {
		// The test's folder becomes the home where datasource.properties is written, so
		// loadDatasource finds the file and does not open the dialog.
		System.setProperty(ResourcePluginTorrimex.HOME_PROPERTY, home.toString());
		Path stored = home.resolve(Activator.DATASOURCE_FILE);
		// A JTA store naming jdbc/missing as its data source fails to load. loadDatasource then
		// returns true and keeps the cause, and since loaded stays false, the next call tries
		// again.
		Files.writeString(stored, "dataStoreName=AnalyticsJTAStore\njavax.persistence.jtaDataSource=jdbc/missing\n");
		assertTrue(Activator.getDefault().loadDatasource());
		assertNotNull(Activator.getDefault().getDataSourceException());

		// Opening the store renames the javax keys to jakarta ones. An empty store gets one
		// application with one metadata root, hence both counts of 1.
		Files.writeString(stored, "dataStoreName=AnalyticsLocalStore\njavax.persistence.jdbc.driver=org.h2.Driver\n"
				+ "javax.persistence.jdbc.url=jdbc:h2:file:" + home.resolve("webapp") + "\njavax.persistence.jdbc.user=sa\n");
		assertFalse(Activator.getDefault().loadDatasource());
		try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
			assertEquals(1L, mgr.createQuery("SELECT COUNT(e) FROM application e").getSingleResult());
			assertEquals(1L, mgr.createQuery("SELECT COUNT(e) FROM md_Metadatas e").getSingleResult());
		}
	}

	@Test
	void eachNodeTypeImageIsStoredOnce() throws Exception {
		TestStore.open(home);
		Path images = Files.createDirectories(home.resolve("repositories/resources/images"));
		// The first run stores Table and View. The second run finds them already known and adds
		// only Column, whose type is its file name without .gif.
		Files.write(images.resolve("Table.png"), new byte[] { 1 });
		Files.write(images.resolve("View.png"), new byte[] { 2 });
		Activator.getDefault().migrateRepositoryMdNodeImage(ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesResourcesImagesPath());
		Files.write(images.resolve("Column.gif"), new byte[] { 3 });
		Activator.getDefault().migrateRepositoryMdNodeImage(ResourcePluginTorrimex.getDefault().getTorrimexRepositoriesResourcesImagesPath());
		try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
			// Three images in all, with Column stored once, so neither run stored a type twice.
			assertEquals(3L, mgr.createQuery("SELECT COUNT(e) FROM md_NodeImage e").getSingleResult());
			assertEquals(1L, mgr.createQuery("SELECT COUNT(e) FROM md_NodeImage e WHERE e.defType = :type")
					.setParameter("type", "Column").getSingleResult());
		}
	}
}
