package com.allero.hymnapps.bible;

import java.util.HashMap;

public class BookInfo {
 public String name;
 public int order = -1; // for the bible order New Testament/ Old testament
 public int chapterCount;
 /**
  * Chapter number to verse count; null until the loader creates it.
  */
 public HashMap<Integer, Integer> verseCounts = null;
}
