package com.zenriza.analytics.datasource;

import com.torrimex.ui.resource.ResourcePluginTorrimex;

import java.nio.file.Path;
import java.util.Properties;

/**
 * Opens the application's JPA store outside OSGi, in an H2 database of a test's own home folder,
 * the way the datasource dialog's default choice does.
 */
public final class TestStore {

	public static void open(Path home) {
		// Set first so that opening the store already sees this test's home folder.
		System.setProperty(ResourcePluginTorrimex.HOME_PROPERTY, home.toString());
		Properties prop = new Properties();
		prop.put("javax.persistence.jdbc.driver", "org.h2.Driver");
		// H2 keeps its database files beside home/webapp, so each home folder gets its own store.
		prop.put("javax.persistence.jdbc.url", "jdbc:h2:file:" + home.resolve("webapp"));
		prop.put("javax.persistence.jdbc.user", "sa");
		prop.put("javax.persistence.jdbc.password", "");
		prop.put("dataStoreName", "AnalyticsLocalStore");
		Activator.getDefault().openStore(prop);
	}

	private TestStore() {
	}
}
