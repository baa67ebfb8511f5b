package com.allero.hymnapps.bible;

import java.util.Comparator;

/**
 * Ascending by order. Equal orders, including unset -1, tie and keep their input order.
 */
public class BookOrderComparator implements Comparator<BookInfo> {

	@Override
	public int compare(BookInfo arg0, BookInfo arg1) {
		if (arg0.order == arg1.order)
		{
			return 0;
		}
		else if (arg0.order > arg1.order)
		{
			return 1;
		}
		else if (arg0.order < arg1.order)
		{
			return -1;
		}

		return 0;
	}

	

}
