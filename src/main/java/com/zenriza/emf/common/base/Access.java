package com.zenriza.emf.common.base;

/**
 * The access of session reports: the public ones or a user's private ones.
 */
public enum Access {
	/**
	 * getName gives these lowercase texts; name() still gives the upper-case constant.
	 */
	PRIVATE("private"), //$NON-NLS-1$
	PUBLIC("public"); //$NON-NLS-1$

	private final String name;

	Access(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
