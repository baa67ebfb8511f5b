/*
 * Orders songs by title with String.compareTo, so the order is case-sensitive, by character code.
 */
package com.allero.hymnapps;

import app.favorites.FavoriteSong;

import java.util.Comparator;

/** Sort by title.
 * 
 */
public class TitleComparator implements Comparator<FavoriteSong> 
{ 
	@Override
	public int compare(FavoriteSong first, FavoriteSong second) 
    {
		return first.title.compareTo(second.title);
	}
}
