/*
 * Orders File objects by last-modified time, oldest first; LAST_MODIFIED_REVERSE wraps the same
 * comparison to give newest first.
 */
package com.syvinor.nurseryrhymespro.coloringbook.utility;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;

public class FileLastModifiedComparator implements Comparator,
		Serializable {

	private static final Comparator LAST_MODIFIED_COMPARATOR = new FileLastModifiedComparator();
	public static final Comparator LAST_MODIFIED_REVERSE = Collections.reverseOrder(
			LAST_MODIFIED_COMPARATOR);

	@Override
	public int compare(Object obj1, Object obj2) {
		// Compares the long difference by sign instead of casting it to int, which could overflow
		// and flip the order.
		long result = ((File) obj1).lastModified()
				- ((File) obj2).lastModified();
		if (result < 0) {
			return -1;
		} else if (result > 0) {
			return 1;
		} else {
			return 0;
		}
	}
}
