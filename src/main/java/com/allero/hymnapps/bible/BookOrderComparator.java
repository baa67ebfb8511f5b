/*
 * Orders books ascending by their order field, so books with no order (-1) come first.
 */
package com.allero.hymnapps.bible;

import java.util.Comparator;

public class BookOrderComparator implements Comparator<BookInfo> {

	@Override
	public int compare(BookInfo first, BookInfo second) {
		if (first.order == second.order)
		{
			return 0;
		}
		else if (first.order > second.order)
		{
			return 1;
		}
		else if (first.order < second.order)
		{
			return -1;
		}

		return 0;
	}

	

}
