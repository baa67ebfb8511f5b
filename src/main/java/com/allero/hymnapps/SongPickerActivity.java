/*
 * Shows a song list for one book and opens the viewer on the chosen song. The list comes from the
 * launching intent (a clicked item, serialized search results, or a ready list) or is loaded on a
 * worker thread from the encrypted favorites store, an assets folder or a remote SongLoader, and
 * the adapters are then posted back to the main thread through the shared handler. Searches run in
 * an AsyncTask that turns each match into a "~"-joined string, which parseItem turns back into a
 * FavoriteSong before it is opened. Music and sheet downloads pass licence checks first, and
 * pendingPurchase records which download to resume once a purchase succeeds.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allero.billing.Utils.BillingHelper;
import com.allero.billing.Utils.CatalogEntry;
import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.hymnapps.ads.AesCrypto;
import com.allero.hymnapps.ads.InAppProduct;
import com.allero.hymnapps.ads.SpecialSearchUtil;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import app.download.AppUtils;
import app.download.FileDownloader;
import app.download.StorageChecker;
import app.favorites.FavoriteSong;
import app.favorites.FavoriteSongStore;
import app.favorites.SongLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

/**
 * The fields below are shared between the main thread, the worker threads started by
 * loadSongsAsync and onCreate, and the search task.
 */
public class SongPickerActivity  extends AppCompatActivity {
	
	/**
	 * Shown after the active-book label in statusText; it is either the clicked item's title or a
	 * "found N titles" text built in onCreate.
	 */
	String headerTitle;
	TextView statusText;
	/**
	 * Copied from the clicked item's subtitle. "favorites" and "songs" select their own loaders,
	 * and a null value makes loadSongsAsync and onActivityResult return at once.
	 */
	String activeBook;
	/**
	 * The worker thread in loadSongsAsync assigns this list, and the runnables posted to the main
	 * thread, the click handlers and the search task read it.
	 */
	ArrayList<FavoriteSong> songList; 	
	String favoritesFileName, searchQuery = "";
	private ListView songListView;
	ImageButton sortNumButton, sortAlphaButton, backButton, downloadButton, sheetButton;
	AutoCompleteTextView lyricSearchView;	
	SongListAdapter songAdapter;
	Toast toast;

    /**
     * Created only in non-Amazon builds; it stays null otherwise and is still passed to the WpUtil
     * purchase calls.
     */
    BillingHelper billingHelper = null;
	// icon shown on each list item
	private Integer[] iconIds={
		      R.drawable.favoriteicon               
		};
	/**
	 * Appended to the selected item's subtitle before the server load, so the loader gets a path
	 * that ends in this file name.
	 */
	final String listFileName = "list.txt";
	/**
	 * The item that opened this activity; its title names the Firebase view action, and the sheet
	 * download reads its zone.
	 */
	FavoriteSong selectedItem=null;
	Activity context = null;
	/**
	 * Set by searchFor before the task runs so that onPreExecute can put the query into the
	 * progress message.
	 */
	String lastQuery=null;
		
	ProgressDialog searchDialog;
	private Uri dataUri=null, sharedUri=null;
	/**
	 * Created in onCreate on the main thread; worker threads post all view changes through it.
	 */
	android.os.Handler handler;
	/**
	 * Search text taken from the intent's "extra" value; it runs once after the list loads and is
	 * then cleared.
	 */
	String extraQuery=null;
	/**
	 * Built lazily on the first tap of the search button, with songList as it is at that moment.
	 */
	SpecialSearchUtil searchDialogUtil = null;
    private it.sephiroth.android.library.tooltip.b tooltip = it.sephiroth.android.library.tooltip.b.g;
    /**
     * Either "music" or "sheets"; it is set just before a purchase starts and read in
     * onPurchaseSucceeded to resume the matching download.
     */
    private String pendingPurchase = null;
    /**
     * Recomputed by updateDownloadButtons; it decides whether the imageButAbout button checks the
     * sheet licence or opens AboutActivity.
     */
    boolean hasSheets = false;
	
	/**
	 * Starts a Firebase view action titled with the selected song, or with the app name when there
	 * is none; onStop ends an action built the same way so the two match.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// default to the app name
		String name=this.getString(R.string.app_name);
		if (selectedItem==null || selectedItem.title==null) {
			// keep the app name
		} else
			name =  selectedItem.title;
	
		// Any failure from app indexing is ignored, so it never blocks the screen from starting.
		try {
			Action act = this.buildScreenEvent(name);
			FirebaseUserActions.getInstance().start(act);

		} catch (Exception e) {
		}
	}

	/**
	 * Ends the view action started in onStart, using the same title rule, before calling the
	 * superclass.
	 */
	@Override
	protected void onStop() {
		Log.d("debug", "onStop()");

        String name= this.getString(R.string.app_name);
        if (selectedItem==null || selectedItem.title==null) {
            // keep the app name
        } else
            name =  selectedItem.title;

		try {
			Action act = this.buildScreenEvent(name);
			FirebaseUserActions.getInstance().end(act);

		} catch (Exception e)
		{
		}
		
		super.onStop();
	}

	/**
	 * Builds the indexing action from the given title and the web URL string resource.
	 */
	public Action buildScreenEvent(String title){
		return Actions.newView(title, this.getString(R.string.Web_URL));	
	}
	
	/**
	 * findViewById returns null when the current layout has no view with this id, and the call is
	 * then skipped.
	 */
	void setGotoNumberVisibility(int visibility) {
		LinearLayout gotoNumLayout = findViewById(R.id.SongPickerLayoutGotoNumber);
		if (gotoNumLayout != null)
			gotoNumLayout.setVisibility(visibility);
	}
		
	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.mainsongpicker);
	    
	    // Must be created before loadSongsAsync runs, because its worker thread posts every UI
	    // update to this handler.
	    handler = new android.os.Handler();
	    context = this;
	    
	    // Billing is set up only outside Amazon builds; a failure is logged and billingHelper may
	    // stay null.
	    try {
			if (WpUtil.isAmazonApp==false)
				setupBilling();
		} catch (Exception e) {
			Log.d("SongPickerActivity", "Error setupInAppBilling() "+e.toString());
		}

        Intent callerIntent =  this.getIntent();

		// Three sources are checked in order: a clicked item, then a list of serialized search
		// results, then a ready song list under "songList".
		FavoriteSong clickItem = (FavoriteSong)callerIntent.getSerializableExtra("praiseitem");

	    if (callerIntent.hasExtra("extra")) {
			this.extraQuery = callerIntent.getStringExtra("extra");
			Log.d("SongPickerActivity", "Got Extra: " + extraQuery);
		}

		// The clicked item's subtitle becomes activeBook, which later picks the loader in
		// loadSongsAsync.
		if(clickItem!= null )	{
	    	selectedItem = clickItem;
	    	activeBook = clickItem.subtitle;
			headerTitle = clickItem.title;
	    } else if  (callerIntent.hasExtra("SearchResult")) {// handle if app opens via search query
	    	ArrayList<String> searchResult = callerIntent.getStringArrayListExtra("SearchResult");
	    	
	    	if (searchResult != null) {
	    		headerTitle = context.getText(R.string.found) + " " + searchResult.size() +" " + context.getText(R.string.titles);
	    	
	    		try { 
	    			// Each string is parsed by parseItem. A string that throws stops the loop, and
	    			// the songs parsed before it stay in the list.
	    			songList = new ArrayList<>();
		    		
		    		for (String songText: searchResult){
		    			FavoriteSong foundItem = parseItem(songText);
		    			this.songList.add(foundItem);
		    		}
		    		
		    		Log.d("onCreate-SongPicker", "list has now: " + songList.size());
	    		} catch(Exception e) {
	    			Log.d("SongPicker-OnCreate", "populating search result in list: " + e.toString());
	    		}
	    	}
	    		    	
		}  else {// handle a song list passed in
	    	// When the extras hold no "songList" key, songList stays null and onCreate falls
	    	// through to loadSongsAsync.
	    	Bundle extras = callerIntent.getExtras();
	    
	    	if (extras.containsKey("songList")) {
	    		songList = (ArrayList<FavoriteSong>)extras.get("songList");
	    		headerTitle = context.getText(R.string.found) + " " + songList.size() + " "  + context.getText(R.string.titles);
	    	} 	    			    	
	    }

		favoritesFileName = getResources().getString(R.string.favorityFile);

		lyricSearchView = findViewById(R.id.songPicker_autoCompleteTxt);
	    // Tapping a suggestion opens that song directly, without running a search.
	    lyricSearchView.setOnItemClickListener(lyricItemClickListener);

        ImageView searchButton = findViewById(R.id.imgSongPickerSearch);
        searchButton.setOnClickListener(
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Queries of two characters or fewer are rejected with a toast; for
							// example "ab" is refused and "abc" is searched.
							String query = lyricSearchView.getText().toString();

							if (query == null || query.length() <= 2) {
								Toast.makeText(context, context.getString(R.string.enterValidSearchTitle), Toast.LENGTH_SHORT).show();
							} else {
								searchFor(query);
							}

						} catch (Exception e) {
							Log.d("search excetion","Exception: " + e.toString());
						}

					}
				}
		);

	    this.setGotoNumberVisibility(View.GONE);

	    statusText = findViewById(R.id.txtStatus);
	    // Buttons are bound before any list load, so the runnable that loadSongsAsync posts finds
	    // downloadButton and sheetButton already set.
	    bindButtons();
	    
	    try {// do we have existing list already passed from earlier activity?
		 	// A list passed in is shown at once. The autocomplete adapter is attached unless the
		 	// disableAutoCompleSearch setting is true.
		 	if (songList != null && songList.size()> 0) {
    			statusText.setText(context.getText(R.string.activeBookTitle) + " " + this.headerTitle);
		 		songAdapter = new SongListAdapter(this, iconIds, songList);
		    	if (songListView == null)
		    		songListView = findViewById(R.id.listView1);
	    	
	    		songListView.setAdapter(songAdapter);
	    		songListView.setOnItemClickListener(songItemClickListener);

				if (AppUtils.getBoolean(this.context, "disableAutoCompleSearch", false)==false) {
					ArrayAdapter<FavoriteSong> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, songList);
					lyricSearchView.setAdapter(adapter);
				}
	    		
	    	} else {
	    		// no list passed in, load it in the background
	    		loadSongsAsync();	    		
	    	}
		 	   	    			 	
	    } catch (Exception e) {
	    	Log.d("called configureActivityAsync",e.toString());
	    }
			
		try {
			Log.d("SongPickerActivity", "Checking if External Storage available");

			// The storage check and the "music" folder creation run off the main thread, and the
			// result is only logged.
			Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String msg="External Storage is not available or is Read-Only";
                    if (AppUtils.isExternalStorageWritable(context))
                    {
                        AppUtils.createExternalFolder(context, "music");
                        msg="External Storage is available and writeable and folder created.";
                    }
                    Log.d("SongPickerActivity", msg);
                }
            });

			thread.start();

		} catch (Exception e) {
			Log.d("Calling AutoCheckUpdateRunnable",e.toString());
		}
					
		if (songList != null) {
			// A single-song list skips the list and opens the viewer. Lists under eight songs get
			// a random background, but only on a fresh start (no saved state) and only when the
			// resource flag reads "true"; for example, five songs on first creation get one and
			// are left alone after recreation.
			if (songList.size()==1) {// got only one song? skip the list
				openSong(songList.get(0));
			} else
				if (songList.size() < 8 && savedInstanceState == null) {
					String hasBG = this.getString(R.string.hasSongPickerBGImage);
					if (hasBG.equalsIgnoreCase("true")) {
						// try to set some funky background image?
						Log.d("onCreate", "savedInstanceState is null,setting new background");
						setRandomBackground();
					}
				}
		}		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("SongPicker"," on resume...");
		
		try {
			Log.d("SongPicker","Checking for external storage availability.");

			// The download button is only ever shown here when storage is writable and the list is
			// not empty; updateDownloadButtons may hide it again later.
			if (AppUtils.isExternalStorageWritable(this)) {					
					Log.d("SongPicker","External Storage is available...");
					if (downloadButton != null && songList != null  && songList.size()>0)
						downloadButton.setVisibility(View.VISIBLE);
				} else {
				downloadButton.setVisibility(View.GONE);
				Log.d("SongPicker","External Storage is NOT available");
				}
			
		} catch (Exception e) {
			Log.d("SongPicker", e.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override // onRestoreInstanceState()
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 
	     // Restore UI state from the savedInstanceState.
	     // This bundle has also been passed to onCreate.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override // onSaveInstanceState()
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("SongPicker", "on restart");		
	}

		
	@Override
	protected void onDestroy() 	{

		super.onDestroy();

		try {
			// The billing helper is released and cleared so that no later callback refers to a
			// destroyed activity.
			if (this.billingHelper != null) {
				this.billingHelper.dispose();
				this.billingHelper = null;
			}
		} catch (Exception e) {
			Log.d("SongPickerActivity", "onDestroy "+e.toString());
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);				
	}

	/*
	 * Fired when user clicks on a song item in the search suggestions
	 */
	private AdapterView.OnItemClickListener lyricItemClickListener = new AdapterView.OnItemClickListener() {	
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			  
			  
			  Log.d("onItemClick"," parent: "+parent.toString()+ " position: "+position);
			  
			  // get the clicked item from list
			  try {
			   // The suggestion adapter is built from songList, so each entry casts back to a
			   // FavoriteSong.
			   FavoriteSong item = (FavoriteSong)parent.getItemAtPosition(position);
			   Log.d("onItemClick","Item: "+item.title);
			   openSong(item);	   
			   
			  } catch(Exception e) {
				  Log.d("SongPickerActivity",e.toString());
			  }
		  }			
	};

	/*
	 * Fired when user clicks on a song item on the List View
	 */
	AdapterView.OnItemClickListener songItemClickListener = new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			  
			   // The item is read from the current adapter, so after a sort the tapped position
			   // matches the sorted order.
			   FavoriteSong item = (FavoriteSong)songListView.getAdapter().getItem(position);
			   
			   openSong(item);    
		  }			
	};
	
	/**
	 * Opens the viewer without extra text; any failure is logged and not shown to the user.
	 */
	private void openSong(FavoriteSong song) {
		try {			
			openSongWithExtra(song, null);
		} catch(Exception e ) {
			Log.d("activateSongReader","exception during attempt to activate: "+e.toString());
		}
	}
	
	/**
	 * Uses the index given by the caller instead of looking the song up in songList.
	 */
	private void openSongAt(FavoriteSong song, int songIndex){
		try {
			Intent intent = new Intent(this, SongViewerActivity.class);
			intent.putExtra("SongBook", song);
			intent.putExtra("activebook", activeBook);
			intent.putExtra("SongList", songList);
			intent.putExtra("SongIndex", songIndex);

			// Request code 0; whatever the viewer returns is handled in onActivityResult.
			startActivityForResult(intent, 0);	   
		} catch(Exception e ) {
			Log.d("activateSongReader","exception during attempt to activate: "+e.toString());
		}		
	}
	
	private void openSongWithExtra(FavoriteSong song, String extra) {
		try {			
			Intent intent = new Intent(this, SongViewerActivity.class);
			intent.putExtra("SongBook", song);
			intent.putExtra("activebook", activeBook);
			intent.putExtra("SongList", songList);
			// a song rebuilt from a search result is another object: found by its number, title and path
			int songIndex = (songList != null) ? songList.indexOf(song) : 0;
			for (int i = 0; songIndex < 0 && i < songList.size(); i++)
				if (songList.get(i).toString().equals(song.toString()) && Objects.equals(songList.get(i).subtitle, song.subtitle)) songIndex = i;
			intent.putExtra("SongIndex", songIndex);
			
			if (extra != null)
				intent.putExtra("extra", extra);
			startActivityForResult(intent, 0);	   
		} catch(Exception e ) {
			Log.d("activateSongReader","exception during attempt to activate: "+e.toString());
		}
	}
	
	
	/**
	 * Three gates run in order: the music licence, when the resource requires one, then internet
	 * access, then a confirmation dialog.
	 */
	private void downloadMusic() {
		// check for music license, if required on acquiring SKU for music download
		String mustBuyLicense = this.getString(R.string.mustBuyMusicLicense);
			// A licence is needed only when mustBuyMusicLicense reads "true" and neither the
			// validMusicLicense setting nor the MusicSubscription setting is true.
			if (mustBuyLicense.equalsIgnoreCase("true") && AppUtils.getBoolSetting(this, "validMusicLicense",false)==false && AppUtils.getBoolSetting(this, "MusicSubscription",false)==false) {
				AppUtils.showConfirmDialog(this.getString(R.string.BuyMusicForDownloadMsg), this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Recording "music" lets onPurchaseSucceeded start the download
								// once the purchase completes. Amazon builds go through
								// InAppBillingActivity instead.
								pendingPurchase = "music";
								if (WpUtil.isAmazonApp == true)
									SongPickerActivity.this.startMusicPurchase();
								else
									WpUtil.initiateMusicPurchase(context,	BillingHelper.MUSIC_SKU, billingHelper);
							}
						}
				);
				   						
				return; // return back and no more processing until user completes purchase
			}
			 
	    if (AppUtils.isInternetAvailable(context)==false) {
	    	AppUtils.showMessage(context.getString(R.string.noInternetDetectedMsg), context);
	    	return;
	    }
	    
		AppUtils.showConfirmDialog(context.getString(R.string.askDownloadMusic), context , new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				Log.d("SongPickerActivity","YES Selected to download Music");
				SongPickerActivity.this.downloadMusicFiles();
			}
		});				
	}
	
	
	/**
	 * Offers the sheet download only when a sheet SKU is configured, the device runs Android 9 or
	 * older, and the licence setting for that SKU is present; otherwise it shows a message or
	 * offers the purchase.
	 */
	private void checkSheetLicense() {
		Log.d("SongPickerActivity", "checkForSheetLicense() ");
	
		String skuSheet = context.getString(R.string.skuHymnBook);
		if (skuSheet.equalsIgnoreCase("none")) {
			Log.d("SongPickerActivity","Music Sheet SKU is NONE, so NO Prompt");
			return;
		}
			
		// Any API level above P (28) only gets a message and never reaches the download.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			AppUtils.showMessage(context.getString(R.string.MusicSheetDownloadNotOnYourDevice), context);
			return;
		}
		
		// The licence flag is stored under the SKU followed by "-license".
		boolean hasLicense = AppUtils.getBoolSetting(context, skuSheet+"-license", false);
		if (hasLicense) {
			Log.d("SongPickerActivity", "checkForSheetLicense() sheetlicense is found, initialing sheet download");
			this.downloadSheets();		
		} else {
			Log.d("SongPickerActivity", "checkForSheetLicense() sheetlicense is NOT found.");
			AppUtils.showConfirmDialog(this.getString(R.string.BuySheetForDownloadMsg), this, new DialogInterface.OnClickListener() {						
														@Override
														public void onClick(DialogInterface dialog, int which) {
															SongPickerActivity.this.purchaseSheet(skuSheet);
														}
													}
			);
		}		
	}
	
	/**
	 * Picks an external sheet folder when storage is writable and an app-private one otherwise,
	 * checks for space, then asks before downloading.
	 */
	private void downloadSheets () {
		final WpUtil wpUtil = new WpUtil(context, handler);
		StorageChecker sChecker = new StorageChecker(context, handler);
		
		boolean storageAvailable = false;
		File sdcard = null;
		
		if (AppUtils.isExternalStorageWritable(context)) {
			sdcard = AppUtils.getExternalFolder(context,"sheetFld");
			// 400L * 1024 * 1024 is 419,430,400 bytes (400 MiB); the L suffix keeps the product in
			// long arithmetic.
			storageAvailable = sChecker.hasExternalSpace(400L * 1024 * 1024);
		} else {
			sdcard = context.getDir("sheetFld", Context.MODE_PRIVATE);
			storageAvailable = sChecker.hasInternalSpace(400L * 1024 * 1024);
		}
	
		final File dir = sdcard;
		  
		Log.d("SongPickerActivity", "Creating folder: "+dir);	
		// The folder is created before the space result is checked, and the mkdir result is not
		// used.
		dir.mkdir();
				
		if (storageAvailable==false)
		{
			Log.d("SongPickerActivity", "checkAndDownloadSheets() Your device does Not have enough space for download existing");
			AppUtils.showMessage(context.getString(R.string.NotEnoughSpace), context);				
			return;
		}
					
		String msg = context.getString(R.string.StorageRequiredMsg);
		// The "###" placeholder in the message is replaced with the same 400 used for the space
		// check.
		msg = msg.replace("###",String.valueOf(400));
		AppUtils.showConfirmDialog(msg, context, new DialogInterface.OnClickListener() {														
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																			Log.d("SongPickerActivity","Yes to download Music Sheets selected");
																			ArrayList<FavoriteSong> list = new ArrayList<>();
																			
																			// When the selected item's zone is null or shorter
																			// than three characters, every song whose year ends
																			// in ".jpg" or ".png" is collected; otherwise only
																			// the selected item is passed.
																			if (selectedItem.zone==null || selectedItem.zone.length() <= 2) {
																				Log.d("SongPickerActivity","zipUrl is null, so let check each PraiseItem for jpg or png list size: "+songList.size());
																				for(FavoriteSong current : songList) {
																           			if (current.year != null && (current.year.endsWith(".jpg")||current.year.endsWith(".png")))
																           				list.add(current);
																           		}
																			}else {
																				list.add(selectedItem);
																			}
																			
																			Log.d("SongPickerActivity","Calling checkAndDownloadSheets() with " + list.size()+" items");
																			wpUtil.checkAndDownloadSheets(dir, list, true);
																		}
																	}				
		);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 		
		super.onActivityResult(requestCode, resultCode, data);
		 

		// Only the favorites book reacts to a result: it reloads when the returned action is "add"
		// or "remove", in any case.
		if (activeBook==null)
			return;

		try {
			if (activeBook.equalsIgnoreCase("favorites") && data != null) {
				String action = data.getAction();
				// reload the list if a favorite was added or removed
				if (action != null && (action.equalsIgnoreCase("add") || action.equalsIgnoreCase("remove"))) {
					try {
						this.loadSongsAsync();
					} catch (Exception e) {
						Log.d("onActivityResult",e.toString());
					}
				}
		 	}		 						
		} catch(Exception e) {
			Log.d("onActivityResult",e.toString());
		} 
	 }	
	
	
	/**
	 * Rebuilds a song from one serialized search string and opens it.
	 */
	private void openSerializedItem(String songText) {
		FavoriteSong foundItem = parseItem(songText);
		openSong(foundItem);
	}
	
	/**
	 * Segments are read by position: 0 subtitle, 1 title, 2 artist, 3 extra, 4 tag, 5 category,
	 * then optionally 6 listId, 7 audioFile and 8 listIndex. For example,
	 * "b~T~7~txt~x~C~L~s.mp3~3" gives listIndex 3.
	 */
	private FavoriteSong parseItem(String songText){
		FavoriteSong theItem = new FavoriteSong();
							
		// String.split drops trailing empty segments, and fewer than six segments make the reads
		// below throw ArrayIndexOutOfBoundsException.
		String[] segs = songText.split("~");

		theItem.subtitle = segs[0]; theItem.title = segs[1];theItem.artist = segs[2];theItem.extra = segs[3]; theItem.tag = segs[4];
		theItem.category = segs[5];
		
		if(segs.length > 6) {// optional fields present?			
			theItem.listId = segs[6];
		
			if (segs.length > 7) {
				theItem.audioFile = segs[7];

				if (segs.length > 8) { // is index included for selecting another song?
					try {
						// A non-numeric index is logged, and listIndex keeps the value
						// FavoriteSong starts with.
						theItem.listIndex = Integer.parseInt(segs[8]); // predefined listIndex
					} catch (Exception e) {
						Log.d("convertToPraiseItem",e.toString());
					}
				}
			}
		}

		return theItem;
	}
	
	private void searchFor(String query) {
		// Set before execute because onPreExecute runs first and puts this text into the dialog
		// message.
		lastQuery = query;		
		SearchSongTask searchTask = new SearchSongTask();
		searchTask.execute(query);
	}	
	
	// searches in song list
	private class SearchSongTask extends AsyncTask<String, Void, ArrayList<String>> {
				
		@Override
		protected ArrayList<String>  doInBackground(String... params)
		{
			// A null result makes onPostExecute show the not-found alert.
			if (songList == null || songList.size() < 1)
				return null;
			
			String query = params[0];				

			// Normalizes the query. For example, " a\n  b " is trimmed to "a\n  b", has its
			// newline removed to give "a  b", and then has the run of spaces collapsed to "a b".
			query = query.trim().replaceAll("\\n", "");
			query = query.replaceAll("\\r", "");
			query = query.replaceAll("\\s{2,}"," ");
			Log.d("SongPickerActivity","doInBackground searching: " + query);

			ArrayList<String> result = new ArrayList<>();
							
			for (FavoriteSong current: songList) {
				String allTxt = current.toString();							
				
				// Each song is matched on its toString text through AppUtils.matches.
				if (AppUtils.matches(allTxt,query)) {
					
					// Fields are joined in the order parseItem reads them; a null field is written
					// as the text "null". Optional parts are added only when set, and listIndex
					// only when it is positive.
					String found = current.subtitle +"~"+current.title+"~"+current.artist+"~"+current.extra+"~"+	current.tag+"~"+	current.category;
					
					if (current.listId != null)
						found += "~"+current.listId;
				
					if (current.audioFile != null)
						found += "~"+current.audioFile;
					
					if (current.listIndex > 0)
						found += "~"+current.listIndex;
					
					result.add(found);
				}
			}						
			
			// An empty match list becomes null so that onPostExecute has a single not-found case.
			if (result.size() < 1)
				result=null;
			
			return result;		
		}
					
		@Override
		protected void onPostExecute(ArrayList<String> resultList) {
			// The progress dialog opened in onPreExecute is closed before any result is shown.
			if (searchDialog != null) {
				searchDialog.cancel();
				searchDialog = null;
			}
				
			lastQuery=null;

			if (resultList!=null)
			{  
				// More than one match shows a chooser dialog; exactly one match opens that song
				// straight away.
				if (resultList.size() > 1) {			
					String[] resultArr = new String[resultList.size()];
					resultList.toArray(resultArr);			
					showSongChoices(resultArr, lastQuery);
					
				} else {					
					String raw = resultList.get(0);
					openSerializedItem(raw);
				}
			} else 
				AppUtils.showAlert(context.getString(R.string.notFound), context.getString(R.string.searchNotFound), context);	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When lastQuery is set it is appended after a space; otherwise the "your lyric"
			// string is appended with no space.
			searchDialog = ProgressDialog.show(context,
				context.getString(R.string.searchingDlgTitle), 
				context.getString(R.string.searchingDlgMsg)+
					((lastQuery != null) ? " "+lastQuery : context.getString(R.string.yourLyric))
			); 
		}	
	}
	
	/**
	 * Picks one drawable at random from the bgIntArray resource for the list layout; any failure
	 * is logged and the current background stays.
	 */
	private void setRandomBackground() {
		try {
			LinearLayout linearLayout = findViewById(R.id.LLayoutListView_main);
			if (linearLayout != null) {
				
				TypedArray imgs = getResources().obtainTypedArray(R.array.bgIntArray);
				int count  = imgs.length(), idx=0;
				
				Log.d("SongPickerActivity","setSpecialBackground() number of BG image found in array: "+count);
				
				Random rand = new Random();				
				// nextInt(count) returns 0 to count-1; for example, with 3 images idx is 0, 1 or
				// 2. An empty array throws, and the catch below logs it.
				idx = rand.nextInt(count); // pick between 0 to count-1
				
				Log.d("SongPickerActivity","setSpecialBackground() Random index: "+idx);
				
				if(idx < count) {					
					linearLayout.setBackgroundResource(imgs.getResourceId(idx, 0));
				}
				
			}
		} catch(Exception e) {
			Log.d("SongPickerActivity","setSpecialBackground() failed "+e.toString());
		}
	}
		
	/**
	 * Shows segment 1 (the title) of each serialized result; the tapped index leads back to the
	 * full string in resultArr, which is then opened.
	 */
	void showSongChoices(String[] resultArr, final String headerTitle) {	
		String[] titles = new String[resultArr.length];
		int i=0;
		for(String song: resultArr) {
			titles[i++] = song.split("~")[1];
		}
		
		 
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.found) +" "+resultArr.length+ " " + context.getString(R.string.wordSong))
				.setItems(titles, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position of  the selected item
							String songId = resultArr[which];
							openSerializedItem(songId);
							
						} // END of onClick()
					}) // END of setItem()
				.create();
					
			dialog.show();
		}

    @Override
    public void onBackPressed()
    {
		super.onBackPressed();
    }
		
	/**
	 * Sets the status text on the calling thread, then runs the loader on a new worker thread. The
	 * worker posts the adapter setup, button updates and any pending search or song to the main
	 * thread.
	 */
	void loadSongsAsync() {				
		if (activeBook==null)
			return;
			
		statusText.setText(" " + context.getString(R.string.activeBookTitle) + " "+ headerTitle);
		
		Runnable targetRunnable = new Runnable() {
			 @Override
				public void run() {
				   	// "favorites" reads the encrypted store and "songs" lists .xml assets. A
				   	// selected item whose extra is "folder" lists .txt assets from the activeBook
				   	// folder, and everything else goes to the remote SongLoader.
				   	if (activeBook.equalsIgnoreCase("favorites")==true)
			    	{
				    	loadFavorites();
			    	} 
			    	else if (activeBook.equalsIgnoreCase("songs")==true)
			    	{
			    		loadContemporarySongs();
			    	} else {
						String categoryType = null;
						if (selectedItem!=null)
			    			categoryType = selectedItem.extra;
			    		
						if (categoryType != null && categoryType.equalsIgnoreCase("folder")) {
			    		  Log.d("configureActivityAsync","Here to process folder based...");
			    		  loadSongsFromFolder(activeBook, ".txt", "Perfect mix","txt");
						} else
							loadSongsFromServer();
					}
			    	
			    	// A null list after loading leaves the screen as it was and only logs.
			    	if (songList != null)
		    		{
		    			if (lyricSearchView != null) {
		    			   handler.post(new Runnable() {
								@Override
								public void run() {
									ArrayAdapter<FavoriteSong> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, songList);
									
									if (AppUtils.getBoolean(context, "disableAutoCompleSearch", false)==false)
										lyricSearchView.setAdapter(adapter);
								}
							});
		    			}				
		    			
		    			// Read on the worker thread and captured for the posted runnable, which
		    			// decides whether to open a single song.
		    			final Bundle extras = context.getIntent().getExtras();
		    			
		    			handler.post(new Runnable() {		
									@Override
									public void run() {
										songAdapter = new SongListAdapter(context, iconIds, songList);			  
										if(songListView == null)
											songListView = findViewById(R.id.listView1);
					  
										songListView.setAdapter(songAdapter);
										songListView.setOnItemClickListener(songItemClickListener);

										try {
											// Runs on the main thread because it changes button
											// visibility. The tutorial starts only when some song
											// has audio.
											boolean hasMusic = updateDownloadButtons();
											// initialize and launch tutorial if needed
											if (hasMusic)
												maybeShowTutorial();

										} catch(Exception e) {
											Log.d("SongPickerActivity",e.toString());
										}						
			            	
										// searching the list for the provided query?
										if (extraQuery != null) {		            		    
											try {
												// Underscores become spaces; for example "holy_holy"
												// is searched as "holy holy". The value is then
												// cleared so that a later reload does not repeat the
												// search.
												String userQuery = extraQuery.replaceAll("_", " ");													
												Log.d("AppIndexing","Abut to call search with: "+userQuery);
												searchFor(userQuery);
												extraQuery = null;
											} catch (Exception e) {
												Log.d("SongPickerActivity", "searching for Extra failed "+e.toString());
											}
										} 
										else if (extras != null && extras.containsKey("song")) {// or opening single non-list item	
											Log.d("SongPickerActivity","Activating SongViewer from existing song...");
											FavoriteSong song = (FavoriteSong)extras.get("song");  
											openSongAt(song,0);
										}
									} 
				            });	
		    		} else {// list is null, nothing to show 		 
		    			Log.d("ListIsNull","List should not be null, post a msg");
		    		}    		    		    		
			}
		};
		
		Thread thread = new Thread(targetRunnable);
		thread.start();
	}	
	
	/**
	 * Lists the asset folder named by activeBook and makes one song per file. An empty folder
	 * leaves songList unchanged.
	 */
	void loadContemporarySongs()
 	{
    	try
    	{ 
    		String[] fileList;   	  
    		fileList = this.getAssets().list(activeBook);
    		if (fileList.length > 0) {
    			// for each item in file list build inventory object and add it to song list
    			songList = new ArrayList<>();
    			FavoriteSong song=null;
    			int count=0;    			
    			 	
    			for(String current: fileList) {				
    				song = new FavoriteSong();
    				song.subtitle = activeBook+"/"+current;
    				// The title is the file name up to its first ".xml"; for example "Grace.xml"
    				// gives "Grace".
    				song.title = current.substring(0, current.indexOf(".xml"));// need strip away the .xml extension
    				song.category = "Contemporary Songs"; // category
    				song.extra = "xml"; //song type
    				// artist holds the running file index as text: "0" for the first file, "1" for
    				// the next, and so on.
    				song.artist = Integer.toString(count);    				
    				songList.add(song);
    				count++;    							
    			}
    			
    			Log.d("initializeContemporarySongList","Song count: "+count);    			
    		}
    	
    	} catch (IOException e) {
    		e.printStackTrace();
    	}    	 
    }
	
	/**
	 * Loads favorites through FavoriteSongStore, which passes each line through the AES cipher
	 * below. A null input to either direction returns null.
	 */
	void loadFavorites() {
		final AesCrypto cipher = new AesCrypto("FAVORITES_CIPHER_KEY"); 
		
		FavoriteSongStore favesStore=new FavoriteSongStore(context, context.getString(R.string.favorityFile), new FavoriteSongStore.StringCipher() {
			
			@Override
			public String encrypt(String source) {
				if(source != null && cipher != null) {
					Log.d("SongPickerActivity","Encrypting fav line: "+source);
					// The line is trimmed and turned into bytes with the platform default charset
					// before encryption.
					return cipher.encrypt(source.trim().getBytes());
				}
				
				return null;
			}
			
			@Override
			public String decrypt(String source) {
				if(source != null && cipher != null) {						
					Log.d("SongPickerActivity","Decrypting fav line: "+ source);
					return cipher.decrypt(source);
				}
				
				return null;
			}
		});
		
		favesStore.load(); // read
		songList = favesStore.getFavorites();			
	}
	
	/**
	 * Configures the remote loader from stored settings and loads the list named by the selected
	 * item's subtitle. The secondary base matches the primary, and the PDF base falls back to the
	 * primary.
	 */
	void loadSongsFromServer() {
		SongLoader songLoader = new SongLoader(this);
		// set all remaining properties for songloader from settings file
		String primaryBase = AppUtils.getString(context, "PrimaryBaseUrl", "http://apps.hymnbooks.example"); // from app config
		songLoader.setPrimaryBaseUrl(primaryBase);
		songLoader.setSecondaryBaseUrl(primaryBase);

		String pdfBase = AppUtils.getString(context, "PDFBaseURL", primaryBase);
		songLoader.setPdfBaseUrl(pdfBase);

		// Appends "/list.txt" only once; for example "book1" becomes "book1/list.txt", and a
		// reload leaves it unchanged.
		if (selectedItem.subtitle.endsWith("/"+this.listFileName)==false)
			selectedItem.subtitle+="/"+this.listFileName;

		songList = songLoader.loadSongs(selectedItem);
		if (songList != null && songList.size() > 0) {

		}

    }
	
	/**
	 * Registers the purchase listener before startSetup so that no completed purchase is missed. A
	 * success resumes whichever download pendingPurchase names.
	 */
	private void setupBilling() {
		Log.d("SongPickerActivity", "setupInAppBilling() for music license.");
		
		if (billingHelper == null)
			billingHelper = new BillingHelper(this);
		
		billingHelper.setPurchaseListener(new BillingHelper.PurchaseListener2() {
						@Override
						public void onPurchaseSucceeded(CatalogEntry purchaseItem) {
							if (purchaseItem == null)
								return;
							
							// enable music
							if ( (purchaseItem.sku == BillingHelper.MUSIC_SKU) ||
								 (purchaseItem.sku == BillingHelper.MUSIC_SUBSCRIPTION_SKU) ) 
							{
								WpUtil.isMusicEnabled=true;
								Log.d("SongPickerActivity", "purchaseSucceeded Music License will be enabled: "+purchaseItem.sku);
								
								if (pendingPurchase != null && pendingPurchase.equalsIgnoreCase("music")) {
									pendingPurchase=null;
									downloadMusicFiles();
								}
							
							}else if (purchaseItem.sku.equalsIgnoreCase(context.getString(R.string.skuHymnBook))){// check for purchase of music sheets								
								if (pendingPurchase != null && pendingPurchase.equalsIgnoreCase("sheets") ) {
									downloadSheets();
									pendingPurchase=null;
								}
							}
						}
					
						@Override
						public void onPurchaseFailed(String purchaseKey, int errorCode) {							
						}
					}
		);

		billingHelper.startSetup();
		
	}
	
	/**
	 * Collects every audioFile longer than one character and downloads them into the "music"
	 * folder. When none are found it shows a toast and stops.
	 */
	private void downloadMusicFiles() {
		
		if (songList==null)
			return;
		
		ArrayList<String> musicUrlList = new ArrayList<>(songList.size());
		
		for(FavoriteSong current: songList) {
			if (current.audioFile != null && current.audioFile.length() > 1)
				musicUrlList.add(current.audioFile);
		}
		
		if (musicUrlList.size() < 1)
		{
			Toast.makeText(this, getString(R.string.nothingToDownloadMsg), Toast.LENGTH_SHORT).show();
			return;
		}
		
		FileDownloader downloader=new FileDownloader(this, "music", musicUrlList); 
		downloader.showProgress(true, context.getString(R.string.downloadingMusicMsg));
		downloader.setListener(new FileDownloader.DownloadListener() {
									@Override
									public void onSuccess(String message) {
										// Results are posted to the handler so that the toast and
										// the message dialog run on the main thread.
										handler.post(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(context, context.getString(R.string.musicFilesDownloadedSuccessfully), Toast.LENGTH_LONG).show();
														}
													});
									}
									
									@Override
									public void onError(String message, final String info) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												AppUtils.showMessage(context.getString(R.string.DownloadFailed)+"\n"+info,context);
											}
										});
									}
								});
		
		downloader.startDownload();		
	}

	
	/**
	 * Amazon builds only. InAppBillingActivity gets the product and is told to store
	 * validMusicLicense as true, the same setting that downloadMusic checks.
	 */
	private void startMusicPurchase() {
		if (WpUtil.isAmazonApp==true) {
				InAppProduct iap = new InAppProduct(getString(R.string.skuMusicId),
						R.string.payforMusicExplain,
						InAppProduct.ProductType.MANAGED);
		
				Intent intent = new Intent(context,InAppBillingActivity.class);
				intent.putExtra("Catalog", iap);
				intent.putExtra("settingKey", "validMusicLicense");
				intent.putExtra("settingValue", true);
				startActivity(intent);				
		}
	}
	
	/**
	 * Records "sheets" first so that the purchase callback knows to start the sheet download.
	 */
	private void purchaseSheet(String sku) {
		this.pendingPurchase="sheets";
		WpUtil.initiateFeaturePurchase(this, sku, billingHelper);
	}
	
	// shows the tutorial unless it was already completed
	private void showTutorial(boolean forceShow) {
		// The completion key "SongPickerActivity-tutorial" is the same one passed to
		// showTipSequence below.
		boolean completedTutorial = AppUtils.getBoolean(context,"SongPickerActivity"+"-"+"tutorial", false);
			if (forceShow==false && completedTutorial==true) {
				Log.d("SongPickerActivity","initiateTutorial() user completed tutorial do not show again.");
				return;
			}

		Thread tutorialThread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// The worker waits about one second before posting the tips to the main
					// thread.
					Thread.sleep(1001);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				handler.post(new Runnable() {					
							@Override
							public void run() {
								boolean hasMusic = updateDownloadButtons();
								
								// Maps each target view id to its tip text. The sheet and music
								// tips are added only when those features apply, and the search
								// tip is always added.
								HashMap<Integer, String> map = new HashMap<>();						
								if (hasSheets) map.put(new Integer(R.id.imageButAbout), context.getString(R.string.sheetDownloadMsg));
								if (hasMusic) map.put(new Integer(R.id.imgButExit), context.getString(R.string.musicDownloadTip));						
								map.put(new Integer(R.id.SongPicker_imgButSearch), context.getString(R.string.SearchTutorialMsg));
								
								Log.d("SongPickerActivity","Calling WpUtil.ShowTipTargetSequence(ctx,map)");
								try {
									WpUtil.showTipSequence(context, map, "SongPickerActivity"+"-"+"tutorial");
								} catch(Exception e) {
									Log.d("SongPickerActivity", "WpUtil.ShowTipTargetSequence(ctx,map) failed "+e.toString());
								}
							}
						}
				);																							
			}
		});
			
		tutorialThread.start();
		
	}
	
	/**
	 * Sorts the adapter's song list in place by title and refreshes the view. A null songList
	 * shows a toast instead.
	 */
	private void sortByAlpha() {
		if(songList==null){
			toast=Toast.makeText(this,context.getString(R.string.noItemInListToSortBy),Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		if(songAdapter != null && songAdapter.getSongs().size()>=1) {
 			try {			
 				Collections.sort(songAdapter.getSongs(), new TitleComparator());
 				songAdapter.notifyDataSetChanged(); // update the UI
 			}catch(Exception e){
 				Log.d("processSortByAlpha","Error is sorting",e);
 			}
		}
    }
	
	/**
	 * Same as sortByAlpha, but it sorts with NumberComparator.
	 */
	private void sortByNumber() {
		if(songList==null) {
			toast=(Toast.makeText(this,context.getString(R.string.noItemInListToSortBy),Toast.LENGTH_LONG));
			toast.show();
			return;
 		}
		
		if(songAdapter!= null && songAdapter.getSongs().size()>=1){
			try {		 
				Collections.sort(songAdapter.getSongs(), new NumberComparator());
				songAdapter.notifyDataSetChanged();
			}catch(Exception e){
				Log.d("processSortByNum", "Error is sorting",e);
			}
		}
	}
	
	/**
	 * One listener serves every toolbar button and dispatches on the view id. Failures from the
	 * music and about branches are collected in logError and logged once at the end.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String logError = null;			
			
			switch (view.getId()) { 			
				case R.id.ImgButSortAlpha:
					sortByAlpha();
					break;			
				case R.id.ImgButSortNum: // sort based on PraiseItem index values
					sortByNumber();
					break;				
				case R.id.ImgButBack:
					onBackPressed();
					break;
				case R.id.imgButExit: // download music
					try {
						Log.d("SongPickerActivity","imgButExit clicked, calling CheckForLicenseToDownload()");
						downloadMusic();
					} catch(Exception e) {
						logError = e.toString();
					}
					break;

				// This button serves as the sheet download when hasSheets is true and opens the
				// about screen otherwise.
				case R.id.imageButAbout:
					try {
						Log.d("SongPickerActivity", "imageButAbout is clicked...");
						if(hasSheets)
							checkSheetLicense();
						else {
							Intent actIntent = new Intent(context, AboutActivity.class);
							context.startActivity(actIntent);
						}
					} catch (Exception e) {
						logError = "Exception calling checkForSheetLicense() "+e.toString();
					}
					break;
					
				case R.id.SongPicker_imgButSearch: // using lyric search?
					// Created on the first tap with the list as it was then; later reloads do not
					// update it.
					if (searchDialogUtil== null) {
						searchDialogUtil = new SpecialSearchUtil(context);
						searchDialogUtil.setSongList(songList);
					}

					searchDialogUtil.showPopup(null, selectedItem, new Point(50,80), new Point(330,350));
					break;

					case R.id.imgDelete:
						TextView songPickerTXtSearch =  findViewById(R.id.songPicker_autoCompleteTxt);
						if (songPickerTXtSearch != null) {
							songPickerTXtSearch.setText("");						}

					break;
			} // end of switch

			if (logError != null)
				Log.d("SongPickerActivity",  logError);
		}// END of onClick	
	};

	/**
	 * The tutorial runs only for subscribers, and only once WpUtil reports that it is initialized.
	 */
	private void maybeShowTutorial() {
		boolean canLaunchTutorial =WpUtil.isSubscriber && WpUtil.isInitialized;
		
		if (canLaunchTutorial==true)
			this.showTutorial(false);		
	}

	/**
	 * Does nothing, and leaves hasSheets false, when there is no download button. Otherwise it
	 * scans the list and returns whether any song has audio.
	 */
	private boolean updateDownloadButtons() {
		boolean hasAudios=false;
		hasSheets=false;

		if (downloadButton != null) {
			if (songList != null  && songList.size()> 0) {
				//Check if at least one item has Music file
				for (FavoriteSong item: songList) {
					// Audio means an audioFile ending in ".mid" or ".mp3", in any letter case.
					if (item.audioFile != null && ((item.audioFile.toLowerCase().endsWith(".mid")==true)||(item.audioFile.toLowerCase().endsWith(".mp3")==true))) {
						hasAudios = true;
						break;
					}
					
				}

				// check if at least one item has a music sheet
				for (FavoriteSong item: songList) {
					// Sheets mean a pdfFile ending in ".pdf" or "jpg"; this check is
					// case-sensitive.
					if (item.pdfFile != null && (item.pdfFile.endsWith(".pdf")||(item.pdfFile.endsWith("jpg")==true))) {
						hasSheets = true;
						break;
					}
				}
			}

			// show download button for music
			if (hasAudios) {
				downloadButton.setVisibility(View.VISIBLE);				
			} else {
				downloadButton.setVisibility(View.GONE);				
			}
				  
			// When sheets exist, the sheet button gets the music-sheet image and is then set to
			// GONE.
			if (hasSheets)	{
				sheetButton.setImageResource(R.drawable.music_sheet);
				Log.d("SongPickerActivity", "Hiding button that was set to download MusicSheets");
				sheetButton.setVisibility(View.GONE);
			}						
		}
		
		return hasAudios;
	}
	
	/**
	 * Binds all toolbar buttons to buttonClickListener. Only the download button is null-checked;
	 * the others must exist in the layout.
	 */
	void bindButtons() {
	    sortNumButton = this.findViewById(R.id.ImgButSortNum);
		sortAlphaButton = this.findViewById(R.id.ImgButSortAlpha);
	  
	    sortAlphaButton.setOnClickListener(buttonClickListener);
	  	sortNumButton.setOnClickListener(buttonClickListener);
	    backButton = this.findViewById(R.id.ImgButBack);

	    backButton.setOnClickListener(buttonClickListener);
	    
	    sheetButton = this.findViewById(R.id.imageButAbout);
	    sheetButton.setOnClickListener(buttonClickListener);
	    
	    downloadButton = this.findViewById(R.id.imgButExit);
	    if (downloadButton != null)
	    	downloadButton.setOnClickListener(buttonClickListener);

			ImageButton searchBut = findViewById(R.id.SongPicker_imgButSearch);
			searchBut.setOnClickListener(buttonClickListener);

			ImageButton delBut = findViewById(R.id.imgDelete);
			delBut.setOnClickListener(buttonClickListener);
	}
	
	/**
	 * Lists an asset folder and builds one song per file, using fileExt to cut the title and the
	 * given category and type.
	 */
	void loadSongsFromFolder(String folderName, String fileExt, String category, String songType) {
		try {
			String[] fileList;

			fileList = this.getAssets().list(folderName);

			if (fileList.length > 0) {
				// for each item in file list build inventory object and add it to song list
				songList = new ArrayList<>();
				FavoriteSong song=null;
				int count=0;

				for(String currentFile: fileList) {

					// A file without fileExt makes substring throw, so it is skipped and count
					// does not advance. For example, with a.txt, readme and b.txt, a gets "0" and
					// b gets "1".
					try{
						song = new FavoriteSong();
						song.subtitle = folderName+"/"+currentFile;

						song.title = currentFile.substring(0, currentFile.indexOf(fileExt));// need strip away the .txt or .xml extension
						song.category = category; // category
						song.extra = songType; //song type (eg. txt)
						song.artist = Integer.toString(count);
						songList.add(song);
						count++;

					}catch (Exception e){
						Log.d("initializeSongFromFolder","Exception: "+e.toString());
						continue;
					}
				}

				Log.d("initializeSongFromFolder","Song count: "+count);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
