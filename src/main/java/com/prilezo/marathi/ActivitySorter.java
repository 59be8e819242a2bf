package com.prilezo.marathi;

import java.util.List;

/**
 * Reorders the activities of an {@link ActivityChooserModel} by its history.
 */
public interface ActivitySorter {

	/**
	 * Sorts the activities in place.
	 * 
	 * @param activities The activities to sort.
	 * 
	 * @param historicalRecords The history, read only.
	 */
	public void sort(List activities,
			List historicalRecords);
}
