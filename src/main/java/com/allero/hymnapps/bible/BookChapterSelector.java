/*
 * Shows two linked popup grids for picking a Bible passage. The first lists books, read from the
 * old and new testament asset files. The second lists the chapters of the chosen book, and tapping
 * a chapter launches a view intent with a reference such as "Genesis 3:1". loadOldTestament and
 * loadNewTestament must both run before showBookChapterChoice, which iterates both maps. The two
 * popups reach each other through their header labels and share the selectedBook and lastReference
 * fields. The context must be an Activity, because both popups cast it to size the window.
 */
package com.allero.hymnapps.bible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.download.AppUtils;

import com.allero.sladlfoi.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BookChapterSelector {
 private static String TAG = "BibleProcessor";
 Context context = null;
 /**
  * Maps book name to parsed info, one map per testament; each stays null until its load method
  * runs.
  */
 private HashMap<String, BookInfo> oldTestamentBooks = null;
 private HashMap<String, BookInfo> newTestamentBooks = null;
 private String lastReference = null;
 private int selectedIndex = -1;
 /**
  * Book whose chapters the chapter popup lists; set on a book tap, and set to the first sorted
  * book when the book popup opens with nothing chosen yet.
  */
 BookInfo selectedBook = null;
 
 private String oldTestamentFile = "old_testament.txt";
 private String newTestamentFile = "new_testament.txt";
 
 

 public BookChapterSelector(Context context)
 {
   this.context = context;
 }
 
 /**
  * Sends an ACTION_VIEW intent for the hbc URI with the passage in the "reference" extra, started
  * from this selector's context.
  */
 private void launchReference(String reference)
 {
   Uri uri =  Uri.parse("hbc://holybiblecompanion");
   
   Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
   intent.putExtra("reference", reference);
   intent.setData(uri);
   context.startActivity(intent);
 }
 
 /**
  * Opens the chapter popup for selBook, with one cell per chapter key in its verseCounts, three
  * per row. location and size are in dp; location is used only when there is no anchor view,
  * otherwise the popup sits just below the anchor.
  */
 private void showChapterChoice(final View ancView, final BookInfo selBook, Point location, Point size)
 {
	 Log.d(TAG, "showChapterChoice started");
  // Returns before any UI work, so a null book shows nothing.
  if (selBook == null)
  {
	  Log.d(TAG, "selBook cannot be null exiting.");
   return;
  }
  LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
  
  View popUpView = layoutInflater.inflate(R.layout.layout_book_chapter_selection, null,  
  false);
  
  GridView grdBooks = popUpView.findViewById(R.id.gridBooks);
  
  TextView txtBooksSel = popUpView.findViewById(R.id.txtBooksSel);
  TextView txtCancel = popUpView.findViewById(R.id.txtCancel);
  TextView txtSelect = popUpView.findViewById(R.id.txtSelect);
  TextView txtChapterSel = popUpView.findViewById(R.id.txtChapterSel);
  TextView txtVerseSel = popUpView.findViewById(R.id.txtVerseSel);
  
  // The verse and select labels are hidden, so this popup offers only the book label, chapters and
  // cancel.
  if (txtVerseSel != null)
  {
  	txtVerseSel.setVisibility(View.GONE);
  }
	
  if (txtSelect != null)
  {
  	txtSelect.setVisibility(View.GONE);
  }
  
  if (txtChapterSel != null)
  {
	  txtChapterSel.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
  }
  
  int windWidth =305;
  int windHeight =310;
  
  
  // Padding in dp added to both window dimensions. Large is tested before extra-large, so a screen
  // reporting both gets 100.
  int offSet = 15;
  if (AppUtils.isLargeScreen(context))
  {
	  offSet = 100;
  }
  else if (AppUtils.isXLargeScreen(context))
  {
	  offSet = 150;
  }
  
  Log.d(TAG, "offSet is: " + offSet);
  
  int[] position = new int[2];
  if (ancView != null)
  {   
	  ancView.getLocationOnScreen(position);
	  Log.d(TAG, "Got from view X: " + position[0]);
	  Log.d(TAG, "Got from view Y: " + position[1]);
  }
  else
  {
  // Without an anchor, the given dp location is converted to pixels, defaulting to (20, 75) dp.
  position[0] = AppUtils.dpToPx((Activity)context, location != null ? location.x : 20);
  position[1] = AppUtils.dpToPx((Activity)context, location != null ? location.y : 75);
  
  Log.d(TAG, "X: " + position[0]);
  Log.d(TAG, "Y: " + position[1] );
  }
  
  // Example: with no size on a normal screen, the window is 305 + 15 = 320 dp wide and 310 + 15 =
  // 325 dp high before conversion to pixels; a given size gets the same offset added.
  windWidth = AppUtils.dpToPx((Activity)context, size != null ? (size.x + offSet) : (305 + offSet));
  windHeight = AppUtils.dpToPx((Activity)context, size != null ? ( size.y + offSet) : (310 + offSet));
  

  final BookChapterSelector selector = this;
  final ChapterListAdapter adapter  = new ChapterListAdapter(context, selBook.verseCounts);
  grdBooks.setNumColumns(3);
  grdBooks.setAdapter(adapter);
  
  final PopupWindow popWindow = new PopupWindow(  
  popUpView,  
  windWidth,  
  windHeight,                 
  true 
  ); 
  popWindow.setFocusable(true);
  popWindow.setOutsideTouchable(true);
  popWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_background1));
  popWindow.setAnimationStyle(R.style.ZoomPopup);
  
  if (ancView != null)
  {
  	// Moves down by the anchor's height so the popup opens under the anchor instead of covering
  	// it.
  	popWindow.showAtLocation(popUpView, Gravity.TOP, position[0], position[1] + ancView.getHeight());
  }
  else
  {
  	popWindow.showAtLocation(popUpView, Gravity.TOP, position[0], position[1]);
  }
  
  if (txtBooksSel != null)
  {
	  txtBooksSel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	  // Dismisses this popup and reopens the book popup; location and size are not passed on, so
	  // it uses its defaults.
	  txtBooksSel.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (popWindow != null)
			{
				popWindow.dismiss();
				selector.showBookChapterChoice(ancView, null, null);
			}
		}});
  }
  
  if (txtCancel != null)
  {
	  txtCancel.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (popWindow != null)
			{
				popWindow.dismiss();
			}
		}});
  }
 
  if (txtSelect != null)
  {
	  txtSelect.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			popWindow.dismiss();
		}});
  }
  
  OnItemClickListener listHandler = new OnItemClickListener(){

   @Override
   public void onItemClick(AdapterView<?> parent, View view,
     int position, long id) {
    	
    // Positions past the chapter list yield -1 and are ignored. The reference uses the
    // selectedBook field, which both callers set to selBook first, and always points at verse 1,
    // e.g. book "John", chapter 3 gives "John 3:1".
    int chapterVal = adapter.getItem(position);
    if (chapterVal > -1)
    {
    	lastReference = selectedBook.name + " " + chapterVal + ":1";
    	launchReference(lastReference);
    }
    	
   }
   
  };
  
  grdBooks.setOnItemClickListener(listHandler);
 }
  
 /**
  * Returns the trimmed text as an int, or -1 when it is not a number; callers treat any negative
  * result as absent. A null argument throws NullPointerException, since only NumberFormatException
  * is caught.
  */
 public int parseIntOrMinusOne(String intVal)
 {
  int retVal = -1;
  try {
      retVal = Integer.parseInt(intVal.trim());
  } catch (NumberFormatException nfe) {
  }
  return retVal;
 }
 
 public void loadNewTestament()
 {
	 // Clearing instead of replacing keeps the same map object, and a reload drops earlier books
	 // before processSchemaFile refills it.
	 if (newTestamentBooks != null)
	 {
		 newTestamentBooks.clear();
	 }
	 else
	 {
		 newTestamentBooks =  new HashMap<String, BookInfo>();
	 }
	 processSchemaFile( newTestamentFile);
 }
 
 public void loadOldTestament()
 {
	 if (oldTestamentBooks != null)
	 {
		 oldTestamentBooks.clear();
	 }
	 else
	 {
		 oldTestamentBooks =  new HashMap<String, BookInfo>();
	 }
		 processSchemaFile(oldTestamentFile);
		 Log.d(TAG, "processOldTestament() after calling processSchemaFile : " + oldTestamentBooks.size());
	 
 }
 
 /**
  * Parses a "~"-separated asset file into the map picked by file name: the new testament map for
  * newTestamentFile and the old one for any other name, so that map must already exist. Field 0
  * holds the book name with an optional "=order", field 1 the chapter count, field 2 a chapter
  * number and field 3 its verse count, each taken after ':' by AppUtils.substringAfter. Any
  * exception, including one from a null map, is logged and swallowed, leaving whatever was already
  * read.
  */
 public void processSchemaFile(String fileName)
 {
  try {
   InputStream is = context.getAssets().open(fileName);
   if (is != null) {
    Log.d(TAG, " processSchemaFile() schema file opened. " + fileName );
    HashMap<String, BookInfo> books = null;
    if (fileName.equals(newTestamentFile))
    {
    	books = newTestamentBooks;
    }
    else
    {
    	books = oldTestamentBooks;
    }
    
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    String line = ""; 
    while ((line= reader.readLine()) != null)
    {          
     String[] els = line.split("~");
     
    // Lines with four or fewer fields are skipped.
    if (els.length > 3)
    {
    	String name = AppUtils.substringAfter(els[0], ":");
    	int order = -1;
    	
    	int orderCheckPos = name.indexOf("=");
    	
    	// Example: "Genesis=1" becomes name "Genesis" with order 1; without '=' the order stays
    	// -1.
    	if (orderCheckPos > -1)
    	{
    		String tmp = name.substring(0, orderCheckPos);
    		order = parseIntOrMinusOne(AppUtils.substringAfter(name, "="));
    		name = tmp;
    	}
    	name = name.trim();
    	
    	BookInfo book = null;
    	// Lines repeat once per chapter, so an existing book is reused; its order comes only from
    	// the line that created it.
    	if (books.containsKey(name))
    	{
    		book = books.get(name);
    	}
    	else
    	{
    		book = new BookInfo();
    		book.name = name;
    		
    		if (order > -1)
    		{
    			book.order = order;
    		}
    		
    		book.verseCounts = new HashMap<Integer, Integer>();
    		books.put(book.name, book);
    	}
    	
    	int chapterCount = parseIntOrMinusOne(AppUtils.substringAfter(els[1], ":"));
    	if (chapterCount > -1)
    	{
    		// Each later valid count overwrites the earlier one.
    		book.chapterCount = chapterCount;
    	}
    	
    	int chapterPart = parseIntOrMinusOne(AppUtils.substringAfter(els[2], ":"));
    	if (chapterPart > -1)
    	{
    		// An unparsable verse count is stored as -1; a repeated chapter number replaces its
    		// earlier entry.
    		int verseCount = parseIntOrMinusOne(AppUtils.substringAfter(els[3], ":"));
    		book.verseCounts.put(chapterPart, verseCount);
    	}
    	   	
    }
    }
    
    is.close();  
    reader.close();  
    Log.d(TAG, "map created : " + books);
    

   }
  } catch (Exception e) {
   Log.d(TAG, "processSchemaFile() failed " + e.toString());

  }
 }
 
 /**
  * Opens the book popup with every book from both testaments, sorted by order. It is placed like
  * the chapter popup, with a default size of 345 by 350 dp plus the screen offset. Both load
  * methods must have run and at least one book must exist, because it iterates both maps and may
  * read the first sorted book.
  */
 public void showBookChapterChoice(final View ancView, Point location, Point size)
 {
	Log.d(TAG, "showBookChapterChoice started");
  LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
  
  View popUpView = layoutInflater.inflate(R.layout.layout_book_chapter_selection, null,  
  false);
  
  GridView grdBooks = popUpView.findViewById(R.id.gridBooks);
  TextView txtChapterSel = popUpView.findViewById(R.id.txtChapterSel);
  TextView txtBooksSel = popUpView.findViewById(R.id.txtBooksSel);
  TextView txtVerseSel = popUpView.findViewById(R.id.txtVerseSel);
  TextView txtCancel = popUpView.findViewById(R.id.txtCancel);
  TextView txtSelect = popUpView.findViewById(R.id.txtSelect);
  
  if (txtVerseSel != null)
  {
  	txtVerseSel.setVisibility(View.GONE);
  }
	
  if (txtSelect != null)
  {
  	txtSelect.setVisibility(View.GONE);
  }
  
  if (txtBooksSel != null)
  {
	  txtBooksSel.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
  }
  
  if (txtChapterSel != null)
  {
	  txtChapterSel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
  }
  
  int windWidth =345;
  int windHeight =350;
  
  int offSet = 15;
  if (AppUtils.isLargeScreen(context))
  {
	  offSet = 100;
  }
  else if (AppUtils.isXLargeScreen(context))
  {
	  offSet = 150;
  }
  
 Log.d(TAG, "offSet is: " + offSet);

 int[] position = new int[2];
 
 if (ancView != null)
 {
  ancView.getLocationOnScreen(position);
  Log.d(TAG, "Got from view X: " + position[0]);
  Log.d(TAG, "Got from view Y: " + position[1]);
 }
 else
 {
 position[0] = AppUtils.dpToPx((Activity)context, location != null ? location.x : 20);
 position[1] = AppUtils.dpToPx((Activity)context, location != null ? location.y : 75);
 Log.d(TAG, "X: " + position[0]);
 Log.d(TAG, "Y: " + position[1] );
 }
 
  windWidth = AppUtils.dpToPx((Activity)context, size != null ? (size.x + offSet) : (345 + offSet));
  windHeight = AppUtils.dpToPx((Activity)context, size != null ? ( size.y + offSet) : (350 + offSet));
  List<BookInfo> books = new ArrayList<BookInfo>();
  
  Log.d(TAG, "show old testament books first.");
  for (String key : oldTestamentBooks.keySet())
  {
	  Log.d(TAG, "showBookChapterChoice Key: " + key);
	  books.add(oldTestamentBooks.get(key));
  }
  
  Log.d(TAG, "Show New testament next.");
  for (String key : newTestamentBooks.keySet())
  {
	  books.add(newTestamentBooks.get(key));
  }

  // HashMap iteration order is unspecified and the stable sort keys only on order, so books
  // sharing an order keep that arbitrary order. This includes unset -1 books, which sort first.
  Collections.sort(books, new BookOrderComparator());
  BookListAdapter adapter = new  BookListAdapter((ArrayList<BookInfo>)books, context);
  grdBooks.setAdapter(adapter);
  
  final PopupWindow popWindow = new PopupWindow(  
  popUpView,   
  windWidth,  
  windHeight,                 
  true 
  );  
  
  popWindow.setFocusable(true);
  popWindow.setOutsideTouchable(true);
  popWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_background1));
  
  if (ancView != null)
  {
  	popWindow.showAtLocation(popUpView, Gravity.TOP, position[0], position[1] + ancView.getHeight());
  }
  else
  {
  	popWindow.showAtLocation(popUpView, Gravity.TOP, position[0], position[1]);
  }
  
  
  if (txtCancel != null)
  {
	  txtCancel.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (popWindow != null)
			{
				popWindow.dismiss();
			}
		}});
  }
  
  // Points the chapter label at the first sorted book until the user picks one.
  if (selectedBook == null)
  {
	  selectedBook = books.get(0);
  }
  
  // Reads the saved "lastBookName" through AppUtils, passing the selected book's name as the
  // fallback argument.
  lastReference = AppUtils.getString(context, "lastBookName", selectedBook.name);
  
  if (txtChapterSel != null)
  {
	  // Opens the chapters of the current selectedBook without needing a new book tap.
	  txtChapterSel.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (popWindow != null)
			{
				popWindow.dismiss();
				Log.d(TAG, "showBookChapterChoice popWindow dismissed");
			}
			showChapterChoice(ancView, selectedBook, null, null);
		}});
  }
  
  
  OnItemClickListener listHandler = new OnItemClickListener(){

   @Override
   public void onItemClick(AdapterView<?> parent, View view,
     int position, long id) {
	   
    // This local shadows the field; it is copied into the field so the chapter label and the
    // chapter tap handler see the new choice.
    BookInfo selectedBook = (BookInfo)parent.getItemAtPosition(position);
    if (selectedBook != null)
    {
    		lastReference = selectedBook.name;
    		BookChapterSelector.this.selectedBook = selectedBook;
    		if (popWindow != null)
    		{
    			popWindow.dismiss();
    			Log.d(TAG, "showBookChapterChoice popWindow dismissed");
    		}
    		showChapterChoice(ancView, selectedBook, null, null);
    		// Saved after the chapter popup opens, for the next showBookChapterChoice to read.
    		AppUtils.saveString(context, "lastBookName", selectedBook.name);
    }
   }
  };
  
  grdBooks.setOnItemClickListener(listHandler);
 }
}
