package com.torrimex.app.execution.jpa.logs;

/**
 * The JPA logs model: its factory of new entities.
 */
public class LogsModelPackage {

	/**
	 * A single shared instance. Its factory holds no state, and each create call returns a new
	 * entity that is not yet persisted.
	 */
	public static final LogsModelPackage INSTANCE = new LogsModelPackage();

	private final ModelFactory modelFactory = new ModelFactory();

	public ModelFactory getModelFactory() {
		return modelFactory;
	}

	/**
	 * Creates the entities of the logs model.
	 */
	public static class ModelFactory {

		public Statistic createStatistic() {
			return new Statistic();
		}

		public Profile createProfile() {
			return new Profile();
		}

		public ProfileLog createProfileLog() {
			return new ProfileLog();
		}
	}
}
