package com.torrimex.app.navigator.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrimex.app.navigator.Navigator;
import com.torrimex.app.navigator.NavigatorFolder;
import com.zenriza.analytics.datasource.Activator;
import com.zenriza.analytics.datasource.TestStore;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NavigatorUtilsTest {

	@TempDir
	Path home;

	/**
	 * The navigator made inside the caller's transaction (first conversion) is the one later
	 * managers get: one navigator, one public folder; the public nested path and a user's folder
	 * are made on the way, and the item keeps the file's content under its name without .criteria.
	 */
	@Test
	void convertsIntoNestedPublicAndPrivateFoldersOfOneNavigator() throws Exception {
		TestStore.open(home);
		File pub = write("a.criteria", "<criteria id=\"1\"/>");
		File priv = write("b.criteria", "<criteria id=\"2\"/>");
		try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
			mgr.getTransaction().begin();
			NavigatorUtils.convertCriteria(mgr, "public", "sales/q1/a.criteria", pub);
			NavigatorUtils.convertCriteria(mgr, "alice", "drafts/b.criteria", priv);
			mgr.getTransaction().commit();
		}
		try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
			Navigator nav = NavigatorUtils.getDefaultNavigator(mgr);
			assertEquals(1L, mgr.createQuery("SELECT COUNT(n) FROM nav_Navigator n").getSingleResult());
			assertEquals(2, nav.getFolders().size());
			NavigatorFolder q1 = child(child(top(nav, NavigatorUtils.NAVIGATOR_PUBLIC_FOLDER), "sales"), "q1");
			assertEquals("a", q1.getResources().get(0).getResourceName());
			assertEquals("b", child(top(nav, "alice"), "drafts").getResources().get(0).getResourceName());
			assertArrayEquals(Files.readAllBytes(pub.toPath()), (byte[]) mgr
					.createQuery("SELECT r.content FROM nav_NavigatorResourceItem r WHERE r.resourceName = :n")
					.setParameter("n", "a").getSingleResult());
		}
	}

	private File write(String name, String content) throws Exception {
		return Files.writeString(home.resolve(name), content, StandardCharsets.UTF_8).toFile();
	}

	private static NavigatorFolder top(Navigator nav, String name) {
		return nav.getFolders().stream().filter(f -> f.getResourceName().equals(name)).findFirst().orElseThrow();
	}

	private static NavigatorFolder child(NavigatorFolder folder, String name) {
		return folder.getFolders().stream().filter(f -> f.getResourceName().equals(name)).findFirst().orElseThrow();
	}
}
