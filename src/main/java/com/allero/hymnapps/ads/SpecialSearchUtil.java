/*
 * Shows a song-search popup and runs its searches: showPopup inflates and places the window, then
 * setUpPopupViews wires the Enter key and Go button to performTitleSearch. A search scans the list
 * given by setSongList or, when that is null, every book in the map given by setBooksMap, and
 * hands any hits to SongPickerActivity for a result. A switch in the popup sets searchEntire,
 * which lets the song-list path also test each song's decrypted text. A list or map must be set
 * before a search, and messageView stays null until a popup has been shown.
 */
package com.allero.hymnapps.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.download.AppUtils;
import app.favorites.FavoriteSong;
import app.favorites.SongLoader;

import com.allero.hymnapps.SongPickerActivity;
import com.allero.sladlfoi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialSearchUtil {
    private final String logTag="SpecialSearchUtil";
    private Activity activity=null;
    /**
     * Set by showPopup only when a non-null song is passed, so an earlier selection survives later
     * calls; while it is null the popup label shows the global-search text.
     */
    FavoriteSong selectedSong=null;
    /**
     * When non-null, searches scan only this list and may also check song text; when null,
     * searches fall back to booksMap.
     */
    ArrayList<FavoriteSong> songList=null;
    /**
     * Replaced on each showPopup call; the cancel button dismisses whichever window is current.
     */
    PopupWindow popupWindow=null;
    /**
     * Bound in setUpPopupViews, so it is null until a popup is shown; performTitleSearch checks
     * for that before writing hints or errors.
     */
    TextView messageView=null;
    boolean searchEntire=false;  //false means search title fields only.

    /**
     * Created for each full-text search and read by the mapper at the moment SongLoader calls it,
     * so it must be set before the matching loop runs.
     */
    AesCrypto textCodec=null;
    ProgressDialog progressDialog=null;
    /**
     * Book name to its songs; searched only when songList is null.
     */
    HashMap<String, ArrayList<FavoriteSong>>booksMap=null;

    /**
     * Every view is looked up in popupView, so this must run after the layout is inflated, and the
     * listeners act on the current popup's views only.
     */
    private void setUpPopupViews(View popupView) {
        Button cancelButton = popupView.findViewById(R.id.butSearchCancel);
        final Button goButton = popupView.findViewById(R.id.butSearchGo);
        final EditText editText = popupView.findViewById(R.id.txtSearchEdit1);
        final TextView labelView=popupView.findViewById(R.id.txtSearchLabel);
        messageView=popupView.findViewById(R.id.txtSearchMsg);

        if (selectedSong==null && labelView!=null)
            labelView.setText(activity.getText(R.string.globalSearchLabel));


        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override   //triggered by enter key press in edit control.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event searches, so the matching key-up falls through to
                // false; returning true consumes Enter even for an empty term, which gets a prompt
                // instead.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    if (editText != null) {
                        Editable editable = editText.getText();
                        if (editable != null) {
                            String searchterm = editable.toString();
                            if (searchterm.length() > 0) {
                                try {
                                    // Go is disabled for the length of the search and re-enabled
                                    // in finally, so it comes back even if the search throws; the
                                    // exception is only logged.
                                    goButton.setEnabled(false);
                                    performTitleSearch(searchterm);
                                } catch (Exception ex) {
                                    Log.d(logTag, "performTitleSearch(...) failed " + ex.toString());
                                } finally {
                                    goButton.setEnabled(true);
                                }
                                return true;
                            }
                        }
                        // Reached for an empty term: no search runs and the user is prompted.
                        messageView.setText("Please enter the song number, a title or Part of a title to search");
                    }

                    return true;
                }
                return false;
            }
        });


        // Buttons are looked up by id; one that is not found just gets no listener.
        if (cancelButton!=null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            });
        }

        if (goButton!=null) {
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText != null) {
                        Editable editable = editText.getText();
                        if (editable != null) {
                            String searchterm = editable.toString();
                            // A term of only spaces still passes this check; trimming happens
                            // inside performTitleSearch.
                            if (searchterm.length() > 0) {
                                performTitleSearch(searchterm);
                                return;
                            }
                        }
                        messageView.setText("Please enter the song number, a title or Part of a title to search");
                    }
                }
            });
        }
    }

    public SpecialSearchUtil(Activity activity){
        this.activity=activity;
    }

    public void setSongList(ArrayList<FavoriteSong> songList){
        this.songList=songList;
    }

    public void setBooksMap(HashMap<String, ArrayList<FavoriteSong>> booksMap){
        this.booksMap=booksMap;
    }

    /**
     * Results come back to the activity through onActivityResult with request code 2001.
     */
    private void performTitleSearch(String searchTerm){
        Log.d(logTag,"performTitleSearch Term: "+searchTerm);
        // Shows the hint again in the default typeface before each search.
        if (messageView!=null) {
            messageView.setTypeface(Typeface.DEFAULT);
            messageView.setText(activity.getText(R.string.searchTextHint));
        }

        // Trims, strips line breaks, then collapses whitespace runs: "  Amazing\r\n  grace " trims
        // to "Amazing\r\n  grace", loses \n and \r to give "Amazing  grace", and the double space
        // becomes one, giving "Amazing grace".
        searchTerm=searchTerm.trim().replaceAll("\\n", "");
        searchTerm=searchTerm.replaceAll("\\r", "");
        searchTerm=searchTerm.replaceAll("\\s{2,}", " ");

        Log.d(logTag,"searchEntire: "+searchEntire);
        SongLoader songLd=null;
        SongLoader.SearchTextMapper mapper=null;
        // Full-text matching is prepared only when the switch is on; otherwise songLd and mapper
        // stay null and the loop below compares titles alone.
        if (searchEntire) {
            songLd = new SongLoader(activity);
            textCodec=new AesCrypto("SEARCH_KEY_PLACEHOLDER");
            // The mapper turns each stored song text into UTF-8 text before SongLoader compares it
            // with the term.
            mapper = new SongLoader.SearchTextMapper() {
                @Override
                public String mapText(String s) {
                   return textCodec.decryptWithCharset(s, "utf-8");
                }
            };
        }

        ArrayList<FavoriteSong> bookSongs=new ArrayList<FavoriteSong>();
        if (songList!=null) {
            Log.d(logTag,"songList is found so scrolling through list.");
            for (FavoriteSong favSong : songList) {
                // A title hit skips the text check, and the text check runs only when the title
                // does not match, so each song in the list is added at most once.
                if (AppUtils.matches(favSong.toString(), searchTerm))
                    bookSongs.add(favSong);
                 else if (songLd!=null && textCodec!=null &&  songLd.matchesSearch(favSong, searchTerm, mapper)) {
                    bookSongs.add(favSong);
                }
            }
        }else{
            Log.d(logTag,"songList is null so Let's try books map");
            // This path checks titles only and skips the book whose name equals the favourites
            // title, ignoring case; a null or empty map ends the search with no message to the
            // user.
            if(booksMap!=null && booksMap.size()>0){
                for(String fullbookname : booksMap.keySet()){
                    if(!fullbookname.equalsIgnoreCase(activity.getString(R.string.favoriteTitle))) {
                        for (FavoriteSong song : booksMap.get(fullbookname)) {
                            if (AppUtils.matches(song.toString(), searchTerm))
                                bookSongs.add(song);
                        }
                    }
                }

            }else{
                Log.d(logTag,"Global search but allBooksMap is null - should not happen");
                return;
            }
        }
        if (bookSongs.size()>0) {
            //launch song picker activity...
            Intent songPickerIntent = new Intent(activity, SongPickerActivity.class);

            // The list is passed as a Serializable extra, so its FavoriteSong elements must be
            // serializable for the intent to be written.
            songPickerIntent.putExtra("songList", bookSongs);
            activity.startActivityForResult(songPickerIntent, 2001);
        }else {
            // Not-found feedback is given only when a popup view exists: a short toast plus an
            // error marker on the message view.
            if (messageView != null) {
                Toast.makeText(activity, activity.getText(R.string.txtSongTitleNotFound), Toast.LENGTH_SHORT).show();
                messageView.setError(activity.getText(R.string.txtSongTitleNotFound));
            }
        }
    }

    /**
     * Places the popup just below anchorView or, with no anchor, at anchorOffset; dimensions holds
     * width in x and height in y. Null points fall back to offset (20, 75) and size 330 by 260,
     * and all values pass through AppUtils.toPixels.
     */
    public void showPopup(View anchorView, FavoriteSong selected, Point anchorOffset, Point dimensions){
        if(selected!=null)
            this.selectedSong=selected;
        LayoutInflater popupInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupLayout = popupInflater.inflate(R.layout.layout_search_song, null, false);

        // Each click copies the switch state into searchEntire and swaps its label between the on
        // and off strings.
        final Switch switchControl=popupLayout.findViewById(R.id.swSearchEntireSong);
        if (switchControl!=null){
            switchControl.setTextOff(activity.getString(R.string.SearchEntireSongOFF));
            switchControl.setTextOn(activity.getString(R.string.SearchEntireSongOn));
            Log.d(logTag,"Got search Switch... and set text.");
            switchControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int resId=0;
                    if(switchControl.isChecked())
                        resId=R.string.SearchEntireSongOn;
                    else
                        resId=R.string.SearchEntireSongOFF;
                   switchControl.setText(resId);
                    searchEntire=switchControl.isChecked();
                }
            });
        }else
            Log.d(logTag, "Did not get Switch view.");

        // Filled with the anchor's on-screen top-left corner; the anchor height is added to y when
        // showing, so the popup opens under it.
        int[] popupPosition={0,0};
        if (anchorView!=null) {
            anchorView.getLocationOnScreen(popupPosition);
            Log.d(logTag,"Got from view X: "+popupPosition[0]);
            Log.d(logTag,"Got from view Y: "+popupPosition[1]);

        }else{
            popupPosition[0] = AppUtils.toPixels(activity,(anchorOffset!=null)? anchorOffset.x:20);
            popupPosition[1] = AppUtils.toPixels(activity,(anchorOffset!=null)? anchorOffset.y:75);
            Log.d(logTag,"X: "+popupPosition[0]);
            Log.d(logTag,"Y: "+popupPosition[1]);
        }

        int popupHeight=AppUtils.toPixels(activity,(dimensions!=null)? dimensions.y:260);
        int popupWidth=AppUtils.toPixels(activity,(dimensions!=null)? dimensions.x:330);
        popupWindow=new PopupWindow(popupLayout, popupWidth, popupHeight, true);

        // Focusable lets the edit text take keyboard input; with a background drawable set, a
        // touch outside dismisses the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        Drawable backgrndDrawable=activity.getResources().getDrawable(R.drawable.dialog_background1);
        popupWindow.setBackgroundDrawable(backgrndDrawable);
        popupWindow.setAnimationStyle(R.style.ZoomPopup);

        if(anchorView!=null) {
            popupWindow.showAtLocation(popupLayout, Gravity.TOP, popupPosition[0], popupPosition[1] + anchorView.getHeight());
        }else{
            popupWindow.showAtLocation(popupLayout, Gravity.TOP, popupPosition[0], popupPosition[1]);
        }

        // Listeners are wired after the window is shown, on the views inflated above that the
        // popup now hosts.
        setUpPopupViews(popupLayout);
    }
}
