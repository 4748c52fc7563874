/*
 * Builds a web-app home with five session report files and walks the migration page's tree down to
 * its file leaves. It converts those leaves the way the page's Apply does, twice, each time in its
 * own transaction. It then checks the page's reloaded keys and the navigator folders and items in
 * the store.
 */
package com.torrimex.ui.analytics.application.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrimex.app.navigator.Navigator;
import com.torrimex.app.navigator.NavigatorFolder;
import com.torrimex.app.navigator.utils.NavigatorUtils;
import com.torrimex.ui.analytics.application.preferences.PreferenceMigrationSessionReports.FileWrapper;
import com.torrimex.ui.analytics.application.preferences.PreferenceMigrationSessionReports.TreeContentProvider;
import com.zenriza.analytics.datasource.Activator;
import com.zenriza.analytics.datasource.TestStore;

import jakarta.persistence.EntityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferenceMigrationSessionReportsTest {

	@TempDir
	Path home;

	/**
	 * The page's tree of a web-app home, its leaves converted as Apply does (twice, as a second
	 * Apply with the boxes still checked would): every leaf's key is then among the converted
	 * resources the page reloads, and the second Apply added nothing. The public and private
	 * folders of the paths are made on the way in one navigator (a user's whose name begins like
	 * the public one's too), and each item keeps its file's content under its name without
	 * .criteria.
	 */
	@Test
	void appliedFilesAreConvertedOnceUnderThePageKeys() throws Exception {
		TestStore.open(home);
		// Two reports sit under the public navigator folder and three under
		// users/<name>/navigator, and publicist begins with the same letters as public. Each
		// file's content names its own path, so the byte comparison at the end can tell the files
		// apart.
		for (String path : List.of("navigator/top.criteria", "navigator/sales/q1/report.criteria",
				"users/alice/navigator/mine.criteria", "users/bob/navigator/sub/other.criteria",
				"users/publicist/navigator/news.criteria")) {
			Path file = home.resolve("webapp").resolve(path);
			Files.createDirectories(file.getParent());
			Files.writeString(file, "<criteria path=\"" + path + "\"/>");
		}
		PreferenceMigrationSessionReports page = new PreferenceMigrationSessionReports();
		// The private reload of existing resources is called through reflection once before
		// converting and once after, so existingResource is only read after the second call.
		Method reload = PreferenceMigrationSessionReports.class.getDeclaredMethod("initJpaNavigatorExistingResources");
		reload.setAccessible(true);
		reload.invoke(page);
		// TreeContentProvider is an inner class, so it can only be created from a page instance.
		TreeContentProvider provider = page.new TreeContentProvider();
		// getElements is then called with null, so the roots come from the input folder given
		// here.
		provider.inputChanged(null, null, home.resolve("webapp").toFile());
		List<FileWrapper> leaves = new ArrayList<>();
		collectLeaves(provider, provider.getElements(null), leaves);
		assertEquals(5, leaves.size());
		// Each pass runs in its own transaction, and the second pass converts the same five leaves
		// again.
		for (int apply = 0; apply < 2; apply++) {
			try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
				mgr.getTransaction().begin();
				for (FileWrapper leaf : leaves) {
					page.convert(mgr, leaf);
				}
				mgr.getTransaction().commit();
			}
		}
		reload.invoke(page);
		Field existing = PreferenceMigrationSessionReports.class.getDeclaredField("existingResource");
		existing.setAccessible(true);
		Method getKey = FileWrapper.class.getDeclaredMethod("getKey");
		getKey.setAccessible(true);
		for (FileWrapper leaf : leaves) {
			// The page keys end in .criteria while the stored resources do not, so the suffix is
			// dropped before the lookup; the key doubles as the failure message.
			String key = ((String) getKey.invoke(leaf)).replace(".criteria", "");
			assertTrue(((List<?>) existing.get(page)).contains(key), key);
		}
		try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
			// Five items after two passes over five files means the second pass added none.
			assertEquals(5L, mgr.createQuery("SELECT COUNT(r) FROM nav_NavigatorResourceItem r").getSingleResult());
			assertEquals(1L, mgr.createQuery("SELECT COUNT(n) FROM nav_Navigator n").getSingleResult());
			Navigator nav = NavigatorUtils.getDefaultNavigator(mgr);
			// There are four top folders, the public one, alice, bob and publicist, and each is
			// checked below.
			assertEquals(4, nav.getFolders().size());
			NavigatorFolder q1 = child(child(top(nav, NavigatorUtils.NAVIGATOR_PUBLIC_FOLDER), "sales"), "q1");
			assertEquals("report", q1.getResources().get(0).getResourceName());
			assertEquals("mine", top(nav, "alice").getResources().get(0).getResourceName());
			assertEquals("other", child(top(nav, "bob"), "sub").getResources().get(0).getResourceName());
			assertEquals("news", top(nav, "publicist").getResources().get(0).getResourceName());
			assertArrayEquals(Files.readAllBytes(home.resolve("webapp/navigator/sales/q1/report.criteria")), (byte[]) mgr
					.createQuery("SELECT r.content FROM nav_NavigatorResourceItem r WHERE r.resourceName = :n")
					.setParameter("n", "report").getSingleResult());
		}
	}

	/**
	 * orElseThrow fails the test when no folder of that name exists.
	 */
	private static NavigatorFolder top(Navigator nav, String name) {
		return nav.getFolders().stream().filter(f -> f.getResourceName().equals(name)).findFirst().orElseThrow();
	}

	private static NavigatorFolder child(NavigatorFolder folder, String name) {
		return folder.getFolders().stream().filter(f -> f.getResourceName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * File leaves are collected in the provider's order, and each folder is expanded through
	 * getChildren; every element is cast to FileWrapper.
	 */
	private static void collectLeaves(TreeContentProvider provider, Object[] elements, List<FileWrapper> leaves) {
		for (Object element : elements) {
			FileWrapper wrapper = (FileWrapper) element;
			if (wrapper.getFile().isFile()) {
				leaves.add(wrapper);
			} else {
				collectLeaves(provider, provider.getChildren(wrapper), leaves);
			}
		}
	}
}
