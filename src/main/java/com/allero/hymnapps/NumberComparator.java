package com.allero.hymnapps;

import android.util.Log;

import app.favorites.FavoriteSong;

import java.util.Comparator;

/** Sort by song number, numerically when both numbers parse as integers, otherwise as text.
 * 
 */
public class NumberComparator implements Comparator<FavoriteSong> {
 
	@Override
	public int compare(FavoriteSong spr1, FavoriteSong  spr2) 
    {
		// Compare song # values
		int v1 = spr1.artist.compareTo(spr2.artist); 
		
		try {
	    	int iv1 = Integer.parseInt(spr1.artist);
	    	int iv2 = Integer.parseInt(spr2.artist);
	    	// Compared as numbers "9" comes before "10". As text, the fallback when either fails
	    	// to parse, "10" comes before "9a".
	    	if( iv1 == iv2 ) return 0;
	    	else if( iv1 > iv2 ) return 1;
	    	else if( iv1 < iv2 ) return -1;
		} catch(NumberFormatException e) {
    		Log.d("PraiseItemNumComparator", "exception "+spr1.artist+" and "+spr2.artist, e);
		}
		return v1;
	}
}
