/*
 * The launcher screen that sets up shared app state and runs a two-level list. onCreate sets
 * WpUtil's static flags, starts Play billing unless the Amazon flag is set, and shows the home
 * list. Item clicks depend on currentEntry: on the home list a click shows that entry's books;
 * inside an entry it opens SongPickerActivity for the book; Back returns from the books to the
 * home list. The search button builds a map of every book's songs on a background thread and hands
 * it to SpecialSearchUtil on the UI thread. The other buttons open the Bible picker, the settings
 * and the add-ons store.
 */
package com.allero.hymnapps;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.allero.billing.Utils.BillingHelper;
import com.allero.hymnapps.ads.SpecialSearchUtil;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.hymnapps.bible.BookChapterSelector;
import com.allero.sladlfoi.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.download.AppUtils;
import app.favorites.FavoriteSong;
import app.favorites.SongLoader;

/**
 * The start: the home list of master.txt, then the books of the chosen entry; a book opens its
 * songs. Also opens the search over all books, the Bible picker, the settings and the add-ons
 * store.
 */
public class WorshipandPraisesActivity extends AppCompatActivity {
    Handler handler;
    ListView bookListView;
    FavoriteSong currentEntry = null;   // the master entry whose books are shown, null on the home list
    BillingHelper billingHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        handler = new Handler();

        new WpUtil(this, handler);
        WpUtil.initRemoteConfig(this);
        WpUtil.requestConsentInfo(this);
        // Subscriber status comes from the licence flags saved earlier in the default preferences,
        // before billing has connected.
        WpUtil.isSubscriber = WpUtil.hasAdsSubscription(this) || WpUtil.hasMusicSubscription(this);
        WpUtil.isInitialized = true;
        // On the Amazon build billingHelper stays null, and the store popup receives null.
        if (!WpUtil.isAmazonApp) {
            billingHelper = new BillingHelper(this);
            billingHelper.startSetup();
        }

        bookListView = findViewById(R.id.listViewBooks);
        bookListView.setOnItemClickListener((parent, view, position, id) -> {
            FavoriteSong item = (FavoriteSong) parent.getItemAtPosition(position);
            // Both lists hold FavoriteSong items. On the home list the clicked item becomes
            // currentEntry through showBooks.
            if (currentEntry == null) {
                showBooks(item);
            } else {
                Intent intent = new Intent(this, SongPickerActivity.class);
                intent.putExtra("praiseitem", item);
                startActivity(intent);
            }
        });
        showBooks(null);

        // Loading reads from the network, so it runs on a new thread. The popup is posted to the
        // UI thread only after every book has been tried.
        findViewById(R.id.butHomeSearch).setOnClickListener(v -> new Thread(() -> {
            HashMap<String, ArrayList<FavoriteSong>> booksMap = loadBooksMap();
            handler.post(() -> {
                SpecialSearchUtil searchUtil = new SpecialSearchUtil(this);
                searchUtil.setBooksMap(booksMap);
                searchUtil.showPopup(null, null, new Point(50, 80), new Point(330, 350));
            });
        }).start());
        findViewById(R.id.butHomeBible).setOnClickListener(v -> {
            BookChapterSelector selector = new BookChapterSelector(this);
            selector.loadOldTestament();
            selector.loadNewTestament();
            selector.showBookChapterChoice(v, null, null);
        });
        findViewById(R.id.butHomeSettings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.butHomeStore).setOnClickListener(v -> WpUtil.showAddonsStorePopup(this, v, null, null, billingHelper));
    }

    /** The home list when entry is null, else the books of that entry's file. */
    void showBooks(FavoriteSong entry) {
        currentEntry = entry;
        // Each call builds a fresh adapter, so the list reloads from its source every time.
        bookListView.setAdapter((entry == null) ? new BookListAdapter(this) : new BookSongListAdapter(this, entry));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // favorites may have changed, which moves the favorites link
        if (currentEntry != null) showBooks(currentEntry);
    }

    @Override
    public void onBackPressed() {
        // From a book list, Back returns to the home list and does not leave the activity.
        if (currentEntry != null) showBooks(null);
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity goes away.
        if (billingHelper != null) billingHelper.dispose();
        super.onDestroy();
    }

    /** Every book of booklist.txt with its songs, by title; runs off the main thread. */
    HashMap<String, ArrayList<FavoriteSong>> loadBooksMap() {
        HashMap<String, ArrayList<FavoriteSong>> booksMap = new HashMap<>();
        SongLoader loader = new SongLoader(this);
        // Only the primary base URL is set, so a server book whose primary fetch fails is left out
        // of the map. If the setting is missing, the URL is null, loadSongs skips it and every
        // server book is left out.
        loader.setPrimaryBaseUrl(AppUtils.getString(this, "PrimaryBaseUrl", null));
        BookSongListAdapter allBooks = new BookSongListAdapter(this);
        for (int i = 0; i < allBooks.getCount(); i++) {
            FavoriteSong book = (FavoriteSong) allBooks.getItem(i);
            // The favorites entry holds no songs of its own to search.
            if ("favorites".equals(book.subtitle)) continue;
            ArrayList<FavoriteSong> songs;
            // A folder book reads its .txt assets, and the book whose path is songs reads .xml
            // assets; every other book is fetched from the server.
            if ("folder".equalsIgnoreCase(book.extra) || "songs".equalsIgnoreCase(book.subtitle)) {
                songs = assetSongs(book, "songs".equalsIgnoreCase(book.subtitle) ? "xml" : "txt");
            } else {
                // Changes the adapter item's path in place; for example, "hymns" becomes
                // "hymns/list.txt", which loadSongs appends to the base URL.
                book.subtitle += "/list.txt";
                songs = loader.loadSongs(book);
            }
            // Books that fail to load are left out. Two books with the same title leave only the
            // later one in the map.
            if (songs != null) booksMap.put(book.title, songs);
        }
        return booksMap;
    }

    private ArrayList<FavoriteSong> assetSongs(FavoriteSong book, String type) {
        ArrayList<FavoriteSong> songs = new ArrayList<>();
        try {
            // list returns bare file names within the folder, so the folder path is prefixed when
            // each song's path is built.
            for (String file : getAssets().list(book.subtitle)) {
                if (!file.endsWith("." + type)) continue;
                FavoriteSong song = new FavoriteSong();
                song.subtitle = book.subtitle + "/" + file;
                // Strips the dot and the extension; for example, "12 Grace.txt" with type txt
                // gives "12 Grace".
                song.title = file.substring(0, file.length() - type.length() - 1);
                // The number is the song's position among the kept files, starting at "0", in the
                // order list returns them.
                song.artist = Integer.toString(songs.size());
                song.extra = type;
                song.category = book.title;
                song.bookName = book.title;
                songs.add(song);
            }
        } catch (IOException e) {
            // A failure to list the folder drops the whole book, not just single songs.
            return null;
        }
        return songs;
    }
}
