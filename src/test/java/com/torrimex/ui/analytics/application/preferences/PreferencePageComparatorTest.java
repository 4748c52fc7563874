/*
 * Checks that PreferencePageComparator orders contributions that are not preference pages by their
 * priority.
 */
package com.torrimex.ui.analytics.application.preferences;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.model.IComparableContribution;
import org.junit.jupiter.api.Test;

class PreferencePageComparatorTest {

	/**
	 * Contributions that are not preference pages are ordered by their priority as a number.
	 */
	@Test
	void otherContributionsAreOrderedByPriority() {
		// 9 sorts before 10 when compared as numbers but not as strings, where "10" sorts before
		// "9".
		assertTrue(new PreferencePageComparator().compare(contribution(9), contribution(10)) < 0);
	}

	/**
	 * A minimal contribution with a fixed label and no adapters, so that only the priority can
	 * decide the order.
	 */
	private static IComparableContribution contribution(int priority) {
		return new IComparableContribution() {

			@Override
			public int getPriority() {
				return priority;
			}

			@Override
			public String getLabel() {
				return "page";
			}

			@Override
			public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
				return null;
			}
		};
	}
}
