/*
 * Builds the repository model's objects for EMF. create makes an instance of the Java class that
 * an EClass names through its public no-argument constructor, and the RepositoryObject constructor
 * then binds the new object to its EClass by class name.
 */
package com.torrimex.repository;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the repository model's objects, each of the Java class its EClass names.
 */
public class RepositoryFactory extends EFactoryImpl {

	public static final RepositoryFactory eINSTANCE = new RepositoryFactory();

	@Override
	public EObject create(EClass eClass) {
		try {
			return (EObject) eClass.getInstanceClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// A class without a public no-argument constructor, or one whose constructor throws,
			// ends up here as an error that names the EClass.
			throw new IllegalArgumentException(eClass.getName(), e);
		}
	}

	public DeploymentSpecpreset createDeploymentSpecpreset() {
		return new DeploymentSpecpreset();
	}
}
