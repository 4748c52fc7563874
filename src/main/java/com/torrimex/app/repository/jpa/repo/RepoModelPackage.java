/*
 * Exposes one shared factory for the repository entities through the INSTANCE singleton; callers
 * build entities with it, then set their links and persist them themselves.
 */
package com.torrimex.app.repository.jpa.repo;

/**
 * The repository model: gives the factory of its entities.
 */
public class RepoModelPackage {

	/**
	 * Created at class load; the factory it holds has no fields, so every caller shares the same
	 * one.
	 */
	public static final RepoModelPackage INSTANCE = new RepoModelPackage();

	private final RepoModelFactory modelFactory = new RepoModelFactory();

	public RepoModelFactory getModelFactory() {
		return modelFactory;
	}

	/**
	 * Creates the repository entities.
	 */
	public static class RepoModelFactory {

		/**
		 * Each create method only calls the no-argument constructor: the entity comes back
		 * unlinked, with no id until persisted and no name or resource id set.
		 */
		public Deployment createDeployment() {
			return new Deployment();
		}

		public DeploymentConf createDeploymentConf() {
			return new DeploymentConf();
		}

		public DeploymentRuntime createDeploymentRuntime() {
			return new DeploymentRuntime();
		}

		public DeliveryProject createDeliveryProject() {
			return new DeliveryProject();
		}

		public RepositoryDeployment createRepositoryDeployment() {
			return new RepositoryDeployment();
		}

		public Builder createBuilder() {
			return new Builder();
		}

		public Version createVersion() {
			return new Version();
		}

		public ProjectDeployment createProjectDeployment() {
			return new ProjectDeployment();
		}

		public Process createProcess() {
			return new Process();
		}

		public Package createPackage() {
			return new Package();
		}

		public PackageSource createPackageSource() {
			return new PackageSource();
		}

		public VersionSource createVersionSource() {
			return new VersionSource();
		}

		public Source createSource() {
			return new Source();
		}

		public SourceAttribute createSourceAttribute() {
			return new SourceAttribute();
		}

		public SourceData createSourceData() {
			return new SourceData();
		}
	}
}
