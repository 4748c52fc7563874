package com.torrimex.app.execution.old.logs;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the old logs model's objects: each one is an instance of the EClass of its Java class's
 * name in {@link LogsOldPackage}, its features held reflectively.
 */
public abstract class LogsOldObject extends DynamicEObjectImpl {

	protected LogsOldObject() {
		// The EClass is looked up by the Java class's simple name. A subclass with no EClass of
		// the same name in LogsOldPackage gets no class here.
		eSetClass((EClass) LogsOldPackage.eINSTANCE.getEClassifier(getClass().getSimpleName()));
	}

	protected Object get(String feature) {
		return eGet(eClass().getEStructuralFeature(feature));
	}

	protected boolean is(String feature) {
		// An unset boolean attribute reads as its default, false. The unboxing therefore only
		// fails if the feature does not exist.
		return (Boolean) get(feature);
	}

	protected int getInt(String feature) {
		return (Integer) get(feature);
	}

	@SuppressWarnings("unchecked")
	protected <T> EList<T> getList(String feature) {
		return (EList<T>) get(feature);
	}
}
