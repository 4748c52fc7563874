/*
 * Builds the old logs metamodel in code when the class loads. Each Java class of the old model
 * gets one EClass, with attributes and references named after the strings the LogsOldObject
 * getters read. The factory creates each instance through its Java class's no-argument
 * constructor, so the EMF parser yields the typed classes. LogsOldObject's constructor looks up
 * its EClass through eINSTANCE, so old objects can only be made once this package exists.
 */
package com.torrimex.app.execution.old.logs;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The old logs model (the home folder's torrimex.logs), built in code: the logs with their
 * preferences, statistics, runtimes, log databases and profiles. Registered under {@link #eNS_URI}.
 */
public class LogsOldPackage extends EPackageImpl {

	public static final String eNS_URI = "http://www.torrimex.com/app/execution/logs"; //$NON-NLS-1$

	/**
	 * Built eagerly; used by LogsOldObject's constructor and registered by
	 * OldLogsMigration.loadEMFLogs.
	 */
	public static final LogsOldPackage eINSTANCE = new LogsOldPackage();

	private LogsOldPackage() {
		super(eNS_URI, new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				try {
					// A class without a public no-argument constructor, or an abstract one, fails
					// here and is reported as IllegalArgumentException carrying the EClass name.
					return (EObject) eClass.getInstanceClass().getConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(eClass.getName(), e);
				}
			}
		});
		setName("logs"); //$NON-NLS-1$
		setNsPrefix("logs"); //$NON-NLS-1$
		setNsURI(eNS_URI);
		// Order matters. Log must exist before the subclasses that name it as supertype. Runtime,
		// Rdbms and Profile must exist before the Logs references that look them up by name.
		EClass log = eClass(Log.class, null);
		log.setAbstract(true);
		attributes(log, EcorePackage.Literals.ESTRING, "name"); //$NON-NLS-1$
		attributes(eClass(Runtime.class, log), EcorePackage.Literals.ESTRING, "host"); //$NON-NLS-1$
		// getRuntime finds the EClass made on the line above by its simple name, so port is added
		// to Runtime.
		attributes(getRuntime(), EcorePackage.Literals.EINT, "port"); //$NON-NLS-1$
		attributes(eClass(Rdbms.class, log), EcorePackage.Literals.ESTRING, "url", "userName", "password"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Non-containment and unbounded: a profile refers to entries held elsewhere in the file,
		// including other profiles and the all entries, which gives findLogs the objects whose XMI
		// ids it looks up.
		reference(eClass(Profile.class, log), "logs", log, false, -1); //$NON-NLS-1$
		eClass(AllRuntimes.class, log);
		eClass(AllRdbms.class, log);
		EClass statistic = eClass(Statistic.class, null);
		attributes(statistic, EcorePackage.Literals.ESTRING, "name", "label"); //$NON-NLS-1$ //$NON-NLS-2$
		attributes(statistic, EcorePackage.Literals.EBOOLEAN, "disable", "hidden"); //$NON-NLS-1$ //$NON-NLS-2$
		EClass preferences = eClass(Preferences.class, null);
		attributes(preferences, EcorePackage.Literals.EBOOLEAN, "autoConnectRuntimes", "checkConnectionsOnConfiguration", //$NON-NLS-1$ //$NON-NLS-2$
				"displayBuildUnderPackage", "hideSessionsActions", "sessionRefreshEnabledByDefault", "analyzeAfterBuild"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		attributes(preferences, EcorePackage.Literals.EINT, "HTTPSessionTimeout", "runtimeAutoConnnectRetryInterval", //$NON-NLS-1$ //$NON-NLS-2$
				"sessionRefreshFrequency"); //$NON-NLS-1$
		EClass logs = eClass(Logs.class, null);
		// Upper bound 1 makes preferences a single value, which getPreferences casts; the
		// unbounded features below are lists that getList casts.
		reference(logs, "preferences", preferences, true, 1); //$NON-NLS-1$
		reference(logs, "statistic", statistic, true, -1); //$NON-NLS-1$
		reference(logs, "runtime", getRuntime(), true, -1); //$NON-NLS-1$
		reference(logs, "rdbms", getRdbms(), true, -1); //$NON-NLS-1$
		reference(logs, "profiles", getProfile(), true, -1); //$NON-NLS-1$
		reference(logs, "allRuntimes", getEClassifier("AllRuntimes"), true, 1); //$NON-NLS-1$ //$NON-NLS-2$
		reference(logs, "allRdbms", getEClassifier("AllRdbms"), true, 1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public EClass getRuntime() {
		return (EClass) getEClassifier("Runtime"); //$NON-NLS-1$
	}

	public EClass getRdbms() {
		return (EClass) getEClassifier("Rdbms"); //$NON-NLS-1$
	}

	public EClass getProfile() {
		return (EClass) getEClassifier("Profile"); //$NON-NLS-1$
	}

	private EClass eClass(Class<?> instanceClass, EClass superType) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		// The simple name is also what LogsOldObject uses to find its EClass, so both must match.
		eClass.setName(instanceClass.getSimpleName());
		eClass.setInstanceClass(instanceClass);
		if (superType != null) {
			eClass.getESuperTypes().add(superType);
		}
		getEClassifiers().add(eClass);
		return eClass;
	}

	/**
	 * One attribute per name, all of one type; each name must match the string a getter passes to
	 * get.
	 */
	private static void attributes(EClass eClass, EClassifier type, String... names) {
		for (String name : names) {
			EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
			attribute.setName(name);
			attribute.setEType(type);
			eClass.getEStructuralFeatures().add(attribute);
		}
	}

	private static void reference(EClass eClass, String name, EClassifier type, boolean containment, int upperBound) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(containment);
		// -1 is EMF's unbounded multiplicity.
		reference.setUpperBound(upperBound);
		eClass.getEStructuralFeatures().add(reference);
	}
}
