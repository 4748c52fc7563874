package com.torrimex.repository;

import com.torrimex.app.execution.old.logs.LogsOldPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * The repository model (the home folder's .repository files), built in code and registered under
 * {@link #eNS_URI}. A file's root element is {@code repository} in that namespace; ids are
 * attributes, references name the ids of the same file, and runtimes are references into the old
 * logs file (for instance {@code runtime="../torrimex.logs#rt1"}).
 */
public class RepositoryPackage extends EPackageImpl {

	public static final String eNS_URI = "http://www.torrimex.com/repository"; //$NON-NLS-1$

	private static final EClassifier STRING = EcorePackage.Literals.ESTRING;

	private static final EClassifier BOOLEAN = EcorePackage.Literals.EBOOLEAN;

	/** Made after the types above, which it uses. */
	public static final RepositoryPackage eINSTANCE = new RepositoryPackage();

	private RepositoryPackage() {
		// The factory must already exist, because objects of this package are created through it.
		super(eNS_URI, RepositoryFactory.eINSTANCE);
		setName("repository"); //$NON-NLS-1$
		setNsPrefix("repository"); //$NON-NLS-1$
		setNsURI(eNS_URI);
		// All EClasses are made before any feature, since references point at them, node even at
		// itself.
		EClass documentRoot = eClass(DocumentRoot.class);
		EClass repository = eClass(Repository.class);
		EClass node = eClass(Node.class);
		EClass attribute = eClass(Attribute.class);
		EClass conf = eClass(Conf.class);
		EClass value = eClass(Value.class);
		EClass folder = eClass(VirtualFolder.class);
		EClass process = eClass(Process.class);
		EClass pck = eClass(Package.class);
		EClass deliverable = eClass(MainDeliverable.class);
		EClass preset = eClass(DeploymentSpecpreset.class);
		// the runtimes that deliverables and presets name are those of the old logs file
		EClass runtime = LogsOldPackage.eINSTANCE.getRuntime();

		// The document root contains exactly one repository. As an element feature in eNS_URI, it
		// reads and writes the file's root element {@code repository}.
		EReference root = reference(documentRoot, "repository", repository, true, 1); //$NON-NLS-1$
		// Marks documentRoot as the holder of the root element in extended metadata.
		ExtendedMetaData.INSTANCE.setDocumentRoot(documentRoot);
		ExtendedMetaData.INSTANCE.setFeatureKind(root, ExtendedMetaData.ELEMENT_FEATURE);
		ExtendedMetaData.INSTANCE.setNamespace(root, eNS_URI);

		// An ID attribute lets references in the same file name repositories, nodes, confs,
		// folders, processes, packages and presets by their ids.
		id(repository, "id"); //$NON-NLS-1$
		reference(repository, "node", node, true, -1); //$NON-NLS-1$
		reference(repository, "conf", conf, true, -1); //$NON-NLS-1$
		reference(repository, "virtualFolder", folder, true, -1); //$NON-NLS-1$
		reference(repository, "process", process, true, -1); //$NON-NLS-1$
		reference(repository, "deploymentSpecpreset", preset, true, -1); //$NON-NLS-1$

		id(node, "id"); //$NON-NLS-1$
		attributes(node, STRING, "name", "code", "importPackageId"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		reference(node, "node", node, true, -1); //$NON-NLS-1$
		reference(node, "attribute", attribute, true, -1); //$NON-NLS-1$
		attributes(attribute, STRING, "xmlName", "type", "displayName"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// EBooleanObject, not EBoolean, so an absent unbounded stays null instead of false.
		attributes(attribute, EcorePackage.Literals.EBOOLEAN_OBJECT, "unbounded"); //$NON-NLS-1$

		// A conf's ID is its code, so deliverables and presets name confs by code.
		id(conf, "confCode"); //$NON-NLS-1$
		reference(conf, "value", value, true, -1); //$NON-NLS-1$
		// A value's id is a plain attribute, not an ID, so the same "nodeId/@xmlName" can occur in
		// several confs and packages of one file.
		attributes(value, STRING, "id", "value"); //$NON-NLS-1$ //$NON-NLS-2$

		id(folder, "id"); //$NON-NLS-1$
		attributes(folder, STRING, "name"); //$NON-NLS-1$
		// Folders contain folders, forming a tree whose top level sits in the repository.
		reference(folder, "virtualFolder", folder, true, -1); //$NON-NLS-1$

		id(process, "id"); //$NON-NLS-1$
		attributes(process, STRING, "name"); //$NON-NLS-1$
		// Non-containment with upper bound 1: the process names a folder held elsewhere.
		reference(process, "virtualFolderRef", folder, false, 1); //$NON-NLS-1$
		reference(process, "package", pck, true, -1); //$NON-NLS-1$
		// selectedPackage only names one of the packages contained just above.
		reference(process, "selectedPackage", pck, false, 1); //$NON-NLS-1$
		reference(process, "deliverable", deliverable, true, -1); //$NON-NLS-1$

		id(pck, "id"); //$NON-NLS-1$
		attributes(pck, STRING, "name", "exportConf"); //$NON-NLS-1$ //$NON-NLS-2$
		reference(pck, "value", value, true, -1); //$NON-NLS-1$

		attributes(deliverable, STRING, "name", "author"); //$NON-NLS-1$ //$NON-NLS-2$
		attributes(deliverable, BOOLEAN, "isWsdl"); //$NON-NLS-1$
		// Deliverables and presets only name confs and runtimes. Runtime references point into the
		// old logs file.
		reference(deliverable, "conf", conf, false, -1); //$NON-NLS-1$
		reference(deliverable, "runtime", runtime, false, -1); //$NON-NLS-1$
		reference(deliverable, "preset", preset, false, 1); //$NON-NLS-1$

		id(preset, "id"); //$NON-NLS-1$
		attributes(preset, STRING, "name", "author"); //$NON-NLS-1$ //$NON-NLS-2$
		attributes(preset, BOOLEAN, "isWsdl", "remoteAvailable"); //$NON-NLS-1$ //$NON-NLS-2$
		reference(preset, "conf", conf, false, -1); //$NON-NLS-1$
		reference(preset, "runtime", runtime, false, -1); //$NON-NLS-1$
	}

	/**
	 * Each EClass takes the simple class name, which RepositoryObject looks up. It is added to
	 * this package in call order.
	 */
	private EClass eClass(Class<?> instanceClass) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(instanceClass.getSimpleName());
		eClass.setInstanceClass(instanceClass);
		getEClassifiers().add(eClass);
		return eClass;
	}

	/**
	 * Adds the string attribute that identifies the class's objects within a file.
	 */
	private static void id(EClass eClass, String name) {
		// The attribute is added first and then marked as the ID, because setID needs the feature
		// to exist.
		attributes(eClass, STRING, name);
		((EAttribute) eClass.getEStructuralFeature(name)).setID(true);
	}

	private static void attributes(EClass eClass, EClassifier type, String... names) {
		for (String name : names) {
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			attribute.setName(name);
			attribute.setEType(type);
			eClass.getEStructuralFeatures().add(attribute);
		}
	}

	/**
	 * An upperBound of -1 means unbounded. With containment, the owner becomes the child's
	 * eContainer and is saved with it.
	 */
	private static EReference reference(EClass eClass, String name, EClass type, boolean containment, int upperBound) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(containment);
		reference.setUpperBound(upperBound);
		eClass.getEStructuralFeatures().add(reference);
		return reference;
	}
}
