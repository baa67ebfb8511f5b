package com.allero.hymnapps;

import android.util.Log;

import app.favorites.FavoriteSong;

import java.util.Comparator;

/** Sort by song number, numerically when both numbers start with digits, otherwise as text.
 * 
 */
public class NumberComparator implements Comparator<FavoriteSong> {
 
	@Override
	public int compare(FavoriteSong first, FavoriteSong second) 
    {
		// Compare song # values
		int textOrder = first.artist.compareTo(second.artist); 
		
		try {
	    	// The leading digits are compared as numbers and what follows them as text, so "9"
	    	// comes before "9a" and both before "10". Text order is the fallback when either
	    	// has no leading digits.
	    	String n1 = first.artist.replaceFirst("(?s)\\D.*", "");
	    	String n2 = second.artist.replaceFirst("(?s)\\D.*", "");
	    	int iv1 = Integer.parseInt(n1);
	    	int iv2 = Integer.parseInt(n2);
	    	if( iv1 == iv2 ) return first.artist.substring(n1.length()).compareTo(second.artist.substring(n2.length()));
	    	else if( iv1 > iv2 ) return 1;
	    	else if( iv1 < iv2 ) return -1;
		} catch(NumberFormatException e) {
    		Log.d("PraiseItemNumComparator", "exception "+first.artist+" and "+second.artist, e);
		}
		return textOrder;
	}
}
