/*
 * Stand-in for EMF Texo's class of this name (Texo is served only for javax.persistence): keeps
 * the persistence unit and its options and hands on to EclipseLink, which creates the factory.
 */
package org.eclipse.emf.texo.server.store;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import java.util.Map;

import org.eclipse.persistence.jpa.PersistenceProvider;

public class EntityManagerProvider {

	private static final EntityManagerProvider INSTANCE = new EntityManagerProvider();

	private String persistenceUnitName;
	private Map<String, Object> persistenceOptions;
	private EntityManagerFactory entityManagerFactory;

	public static EntityManagerProvider getInstance() {
		return INSTANCE;
	}

	public void setPersistenceUnitName(String persistenceUnitName) {
		this.persistenceUnitName = persistenceUnitName;
	}

	/**
	 * New options take effect with a new factory.
	 */
	public synchronized void setPersistenceOptions(Map<String, Object> persistenceOptions) {
		this.persistenceOptions = persistenceOptions;
		if (entityManagerFactory != null) {
			entityManagerFactory.close();
			entityManagerFactory = null;
		}
	}

	/**
	 * Creates the factory on first use from the unit name and options set before.
	 */
	public synchronized EntityManagerFactory getEntityManagerFactory() {
		if (entityManagerFactory == null) {
			entityManagerFactory = new PersistenceProvider().createEntityManagerFactory(persistenceUnitName, persistenceOptions);
			if (entityManagerFactory == null) {
				throw new IllegalStateException("No persistence unit " + persistenceUnitName);
			}
		}
		return entityManagerFactory;
	}

	/**
	 * A new entity manager each call; the caller closes it.
	 */
	public EntityManager getEntityManager() {
		return getEntityManagerFactory().createEntityManager();
	}
}
