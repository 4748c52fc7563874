package com.torrimex.repository;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the repository model's objects: each one is an instance of the EClass of its Java
 * class's name in {@link RepositoryPackage}, its features held reflectively.
 */
public abstract class RepositoryObject extends DynamicEObjectImpl {

	protected RepositoryObject() {
		// The EClass is looked up by simple class name, so each subclass must be named after its
		// EClass. The first object built also builds RepositoryPackage.
		eSetClass((EClass) RepositoryPackage.eINSTANCE.getEClassifier(getClass().getSimpleName()));
	}

	protected Object get(String feature) {
		// Features are looked up by name on every call.
		return eGet(eClass().getEStructuralFeature(feature));
	}

	protected void set(String feature, Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}

	@SuppressWarnings("unchecked")
	protected <T> EList<T> getList(String feature) {
		return (EList<T>) get(feature);
	}
}
