package com.torrimex.app.repository.jpa.md;

/**
 * The metadata model: gives the factory of its entities.
 */
public class MdModelPackage {

	/**
	 * A single shared instance. Its factory only calls constructors, so every entity comes back
	 * new and unpersisted.
	 */
	public static final MdModelPackage INSTANCE = new MdModelPackage();

	private final MdModelFactory modelFactory = new MdModelFactory();

	public MdModelFactory getModelFactory() {
		return modelFactory;
	}

	/**
	 * Creates the metadata entities.
	 */
	public static class MdModelFactory {

		public Node createNode() {
			return new Node();
		}

		public Attribute createAttribute() {
			return new Attribute();
		}

		public Conf createConf() {
			return new Conf();
		}

		public ConfAttribute createConfAttribute() {
			return new ConfAttribute();
		}
	}
}
