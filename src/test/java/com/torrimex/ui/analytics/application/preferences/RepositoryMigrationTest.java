/*
 * Before each test, copies the repository samples and the logs sample into a temporary home and
 * opens a store there. The tests cover loading a repository file, generating deployment schemes,
 * listing old confs and schemes on the migration pages, and the repository page's checks and
 * package data. Private members of the pages are reached through the call and field helpers, so a
 * member that is renamed or whose type changes fails at run time, not at compile time.
 */
package com.torrimex.ui.analytics.application.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrimex.app.execution.old.logs.Runtime;
import com.torrimex.app.repository.jpa.md.Attribute;
import com.torrimex.app.repository.jpa.md.Node;
import com.torrimex.app.repository.jpa.repo.DeliveryProject;
import com.torrimex.app.repository.jpa.repo.Source;
import com.torrimex.repository.DeploymentSpecpreset;
import com.torrimex.repository.DocumentRoot;
import com.torrimex.repository.MainDeliverable;
import com.torrimex.repository.Repository;
import com.torrimex.repository.Value;
import com.torrimex.ui.analytics.application.preferences.PreferenceMigrationScheme.OldDeploymentWrapper;
import com.zenriza.analytics.datasource.Activator;
import com.zenriza.analytics.datasource.TestStore;

import jakarta.persistence.EntityManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository files of src/test/resources/repository (with the logs sample's runtimes) under a
 * home folder of the test's own, read by the repository pages and written to a fresh store.
 */
class RepositoryMigrationTest {

	@TempDir
	Path home;

	/**
	 * Runs before each test: the logs file is written first, then every sample file is copied, and
	 * the store is opened last, over a home that already holds both.
	 */
	@BeforeEach
	void setUpHome() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/logs/torrimex.logs")) {
			// The regex replaces every @NAME_PORT@ placeholder with 1, so both ports get the same
			// value; these tests assert runtime names, not ports.
			Files.writeString(home.resolve("torrimex.logs"), new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("@\\w+_PORT@", "1"));
		}
		Path samples = Path.of(getClass().getResource("/repository").toURI());
		try (Stream<Path> files = Files.walk(samples)) {
			for (Path file : files.filter(Files::isRegularFile).toList()) {
				// The relative path keeps the sample's subfolders, such as packages/R1, which the
				// package test writes into.
				Path target = home.resolve("repositories").resolve(samples.relativize(file).toString());
				Files.createDirectories(target.getParent());
				Files.copy(file, target);
			}
		}
		TestStore.open(home);
	}

	/**
	 * Reads a copied file through the page's loader and returns the repository held in its first
	 * content object; a file whose first object is not a DocumentRoot fails the cast.
	 */
	private Repository load(String name) {
		DocumentRoot root = (DocumentRoot) RepositoryResourceLoader.loadRepositoryResource(home.resolve("repositories").resolve(name).toFile()).getContents().get(0);
		return root.getRepository();
	}

	/**
	 * Finds a method declared on the page's own class by its name and argument count only, not by
	 * its types, and never finds inherited methods. When two methods share both, whichever
	 * getDeclaredMethods lists first is called. Any exception thrown inside the method comes back
	 * wrapped in an InvocationTargetException.
	 */
	private static Object call(Object page, String name, Object... args) throws Exception {
		for (Method method : page.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(page, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Reads a field declared on the page's own class, whether private or not; inherited fields are
	 * not found.
	 */
	private static Object field(Object page, String name) throws Exception {
		Field field = page.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(page);
	}

	@Test
	void loadsRepositoryFileWithRuntimesOfTheLogsFile() {
		Repository repo = load("sample.repository");
		assertEquals("R1", repo.getId());
		assertEquals("Table", repo.getNode().get(0).getNode().get(0).getName());
		// Unbounded is a Boolean, so TRUE is compared as an object, not as a primitive.
		assertEquals(Boolean.TRUE, repo.getNode().get(0).getNode().get(0).getAttribute().get(0).getUnbounded());
		Value url = repo.getConf().get(1).getValue().get(0);
		assertEquals("n-db", url.getNodeId());
		assertEquals("url", url.getXmlName());
		com.torrimex.repository.Process customers = repo.getProcess().get(0);
		assertEquals("Loads", customers.getVirtualFolderRef().getParent().getName());
		assertEquals("pk1", customers.getSelectedPackage().getId());
		// The deliverable's runtime is the logs file's Local runtime, which shows that runtimes
		// are resolved across the two files.
		Runtime runtime = customers.getDeliverable().get(0).getRuntime().get(0);
		assertEquals("Local runtime", runtime.getName());
		assertEquals("PROD", repo.getDeploymentSpecpreset().get(0).getConf().get(0).getConfCode());
	}

	/**
	 * The presets made for the sample: like deliverables (also two WSDL ones) share one, the one
	 * matching the file's stored preset gets it, and every preset has its own id.
	 */
	@Test
	void generatedSchemesAreSharedAndReuseTheStoredPreset() {
		Repository repo = load("sample.repository");
		// The stored preset is taken before generation so the test can check that it is reused
		// rather than replaced.
		DeploymentSpecpreset stored = repo.getDeploymentSpecpreset().get(0);
		MigrationUtils.generateRepositoryScheme(repo);
		List<MainDeliverable> d = new ArrayList<>();
		// Collects the deliverables of all processes in process order; the indexes 0 to 4 below
		// depend on that order in the sample.
		repo.getProcess().forEach(process -> d.addAll(process.getDeliverable()));
		assertSame(d.get(0).getPreset(), d.get(1).getPreset());
		assertEquals("customers_daily_scheme", d.get(0).getPreset().getName());
		assertSame(d.get(2).getPreset(), d.get(3).getPreset());
		assertTrue(d.get(2).getPreset().isRemoteAvailable());
		assertSame(stored, d.get(4).getPreset());
		// Three presets: the stored one, one for deliverables 0 and 1, and one for deliverables 2
		// and 3. A HashSet of ids with size 3 means that no id repeats.
		assertEquals(3, repo.getDeploymentSpecpreset().size());
		assertEquals(3, new HashSet<>(repo.getDeploymentSpecpreset().stream().map(DeploymentSpecpreset::getId).toList()).size());
	}

	/**
	 * The metadata and scheme pages list the old confs and schemes of every repository file, the
	 * schemes with the names of their runtimes.
	 */
	@Test
	void pagesListConfsAndSchemesOfEveryFile() throws Exception {
		PreferenceMigrationMd md = new PreferenceMigrationMd();
		// The metadata page takes init(null), while the scheme page's init is called with no
		// argument through the helper.
		md.init(null);
		List<String> confs = new ArrayList<>();
		((List<?>) field(md, "repoConfs")).forEach(conf -> confs.add(conf.toString()));
		// Confs print as file/code and are sorted, so the check does not depend on the order in
		// which the files are read.
		confs.sort(null);
		assertEquals(List.of("sample.repository/DEV", "sample.repository/PROD", "second.repository/TEST"), confs);

		PreferenceMigrationScheme scheme = new PreferenceMigrationScheme();
		call(scheme, "init");
		List<String> schemes = new ArrayList<>();
		for (Object wrapper : (List<?>) field(scheme, "oldSchemes")) {
			OldDeploymentWrapper dep = (OldDeploymentWrapper) wrapper;
			// Each scheme prints as its name, its conf codes and its runtime names, for example
			// sample/production [PROD] [Local runtime].
			schemes.add(dep + " " + dep.getConfs() + " " + dep.getRuntimes());
		}
		assertTrue(schemes.contains("sample/production [PROD] [Local runtime]"), schemes.toString());
		assertTrue(schemes.contains("sample/api_v1_scheme [PROD] [Refusing runtime]"), schemes.toString());
		assertEquals(4, schemes.size(), schemes.toString());
	}

	/**
	 * The repository page's checks and package data: an existing delivery project name is known, a
	 * package whose attributes are not in the store is refused until they are (its value without a
	 * node id aside), a package zip gives one gzipped delivery and its html documentation, and a
	 * zip that cannot be read stops the migration.
	 */
	@Test
	void repositoryPageChecksNamesMetadataAndStoresPackageData() throws Exception {
		// The project is stored before the page is created, so that the page's init finds its
		// name.
		try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
			mgr.getTransaction().begin();
			DeliveryProject project = new DeliveryProject();
			project.setResourceName("Existing");
			mgr.persist(project);
			mgr.getTransaction().commit();
		}
		PreferenceMigrationRepo page = new PreferenceMigrationRepo();
		call(page, "init");
		assertEquals(List.of("Existing"), field(page, "repoNames"));
		// Two repository files are copied, sample and second, so the list holds two entries.
		assertEquals(2, ((List<?>) field(page, "repoList")).size());
		assertNotNull(field(page, "defaultRepositoryId"));

		Repository second = load("second.repository");
		try (EntityManager mgr = Activator.getDefault().createEntityManager()) {
			// true means the package is refused, because attribute path of node n-file is not in
			// the store yet; once both are persisted, the same check gives false.
			assertTrue((Boolean) call(page, "checkMigrationBefore", mgr, second));
			mgr.getTransaction().begin();
			Node node = new Node();
			node.setId("n-file");
			mgr.persist(node);
			Attribute path = new Attribute();
			path.setXmlName("path");
			path.setParent(node);
			mgr.persist(path);
			mgr.getTransaction().commit();
			assertFalse((Boolean) call(page, "checkMigrationBefore", mgr, second));

			mgr.getTransaction().begin();
			Source source = new Source();
			mgr.persist(source);
			// The broken case below writes its zip under packages/R1/p2 for the call made with R1
			// and p2, so the package data is looked up under repositories/packages by these ids.
			call(page, "setSourceData", source, "R1", "pk1", "p1", mgr);
			mgr.getTransaction().commit();
			// Sorting by type puts DELIVERY before DOCUMENTATION, so rows 0 and 1 are fixed.
			List<?> rows = mgr.createQuery("SELECT d.dataType, d.data FROM repo_SourceData d ORDER BY d.dataType").getResultList();
			assertEquals(2, rows.size());
			Object[] delivery = (Object[]) rows.get(0);
			assertEquals("DELIVERY", delivery[0]);
			// The delivery is stored gzipped, and once unzipped it is the package's deliv document
			// naming pk1.
			try (InputStream in = new GZIPInputStream(new ByteArrayInputStream((byte[]) delivery[1]))) {
				assertEquals("<deliv package=\"pk1\"/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			Object[] doc = (Object[]) rows.get(1);
			assertEquals("DOCUMENTATION", doc[0]);
			// The documentation is a zip holding only the html index entry, so the second
			// getNextEntry gives null.
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) doc[1]))) {
				assertEquals("doc/html/index.html", zip.getNextEntry().getName());
				assertEquals(null, zip.getNextEntry());
			}
			// Text that is not a zip is written into the p2 package folder of R1.
			Files.writeString(home.resolve("repositories/packages/R1/p2/broken.zip"), "not a zip");
			mgr.getTransaction().begin();
			// The reflective call wraps the thrown exception, and its cause must name the broken
			// file.
			InvocationTargetException broken = assertThrows(InvocationTargetException.class,
					() -> call(page, "setSourceData", source, "R1", "broken", "p2", mgr));
			assertTrue(broken.getCause().getMessage().contains("broken.zip"), broken.getCause().toString());
			// The transaction begun for the failed call is rolled back, so nothing from it is
			// committed.
			mgr.getTransaction().rollback();
		}
	}
}
