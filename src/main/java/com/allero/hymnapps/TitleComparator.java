package com.allero.hymnapps;

import app.favorites.FavoriteSong;

import java.util.Comparator;

/** Sort by title.
 * 
 */
public class TitleComparator implements Comparator<FavoriteSong> 
{ 
	@Override
	public int compare(FavoriteSong spr1, FavoriteSong  spr2) 
    {
		// Case-sensitive order, so uppercase titles come before lowercase ones.
		int v1 = spr1.title.compareTo(spr2.title); 
		return v1;
	}
}
