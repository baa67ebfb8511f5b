/*
 * Follows songs from the launcher through SongPickerActivity: opening each kind of book, sorting,
 * the quick-search box, the search popup, the global search, the first-run tips and the favorites
 * link. A LocalServer serves the online book lists, and tests that read online books first save
 * its URL as PrimaryBaseUrl. Song lists and search results arrive after the click, so rows and
 * waitFor poll the main looper until the adapter or result appears. SongLoader and
 * NumberComparator are also checked directly.
 */
package com.allero.hymnapps;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allero.sladlfoi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.download.AppUtils;
import app.favorites.FavoriteSong;
import app.favorites.SongLoader;

import static com.allero.hymnapps.TestHost.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Books, song lists, sorting and searching from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class BooksSongsSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serves list files over HTTP; it is created in setUp and closed in tearDown.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // The server book lists its songs in the order 10, 9, 2, which lets the tests tell file
        // order from sorted order.
        server = new LocalServer().put("/onlinehymnal/list.txt",
                "10~Abide~abide.txt\n9~Zion~zion.txt\n2~Heaven Song~heaven.txt~heaven.mp3\n");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void homeListOpensBooksWithTheFavoritesLink() throws Exception {
        ActivityController<WorshipandPraisesActivity> home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
        ListView list = home.get().findViewById(R.id.listViewBooks);
        assertEquals("All Books", titles(list).get(0));
        // Clicking the second row, at index 1, turns the list into the book titles followed by My
        // Favorites.
        list.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList("Hymns of Grace", "Contemporary Songs", "My Favorites"), titles(list));
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SongPickerActivity.class.getName(), opened.getComponent().getClassName());
        // The opened book carries its folder path in subtitle.
        assertEquals("hymns", ((FavoriteSong) opened.getSerializableExtra("praiseitem")).subtitle);

        Intent read = new Intent(app, SongViewerActivity.class).putExtra("SongBook", song("0", "Evening Rest", "hymns/Evening Rest.txt"));
        // After a song is favorited in the viewer and home is resumed, My Favorites moves to the
        // top of the list, and opening it lists that one song.
        Robolectric.buildActivity(SongViewerActivity.class, read).setup().get().findViewById(R.id.butFavorite).performClick();
        home.pause().resume();
        assertEquals("My Favorites", titles(list).get(0));
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("0 Evening Rest"), rows(start(shadowOf(home.get()).getNextStartedActivity())));
    }

    @Test
    public void eachKindOfBookListsItsSongs() throws Exception {
        AppUtils.saveString(app, "PrimaryBaseUrl", server.url());
        assertEquals(Arrays.asList("0 Evening Rest", "1 Morning Praise", "2 River of Mercy"), rows(open("folder", "hymns")));
        assertEquals(Arrays.asList("0 Light in the Valley", "1 Open Hands"), rows(open("xml", "songs")));
        // Server songs keep the list file's order rather than being sorted.
        assertEquals(Arrays.asList("10 Abide", "9 Zion", "2 Heaven Song"), rows(open("server", "onlinehymnal")));
    }

    @Test
    public void sortsByNumberAndByTitle() throws Exception {
        AppUtils.saveString(app, "PrimaryBaseUrl", server.url());
        SongPickerActivity picker = open("server", "onlinehymnal");
        rows(picker);
        picker.findViewById(R.id.ImgButSortNum).performClick();
        // Number sort compares values, so 2 and 9 come before 10. Title sort gives Abide, Heaven
        // Song, Zion.
        assertEquals(Arrays.asList("2 Heaven Song", "9 Zion", "10 Abide"), rows(picker));
        picker.findViewById(R.id.ImgButSortAlpha).performClick();
        assertEquals(Arrays.asList("10 Abide", "2 Heaven Song", "9 Zion"), rows(picker));

        // For a book path with no songs, each sort button shows a toast instead of sorting, two
        // toasts in all.
        SongPickerActivity empty = open("folder", "nofolder");
        empty.findViewById(R.id.ImgButSortNum).performClick();
        empty.findViewById(R.id.ImgButSortAlpha).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.noItemInListToSortBy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchButtonOpensOneMatchOrOffersSeveral() throws Exception {
        SongPickerActivity picker = open("folder", "hymns");
        rows(picker);
        AutoCompleteTextView box = picker.findViewById(R.id.songPicker_autoCompleteTxt);
        assertEquals("Morning Praise", ((FavoriteSong) box.getAdapter().getItem(1)).title);
        View search = picker.findViewById(R.id.imgSongPickerSearch);
        // Two letters are rejected with a toast, while three letters, as with ing below, are
        // searched.
        box.setText("ab");
        search.performClick();
        assertEquals(app.getString(R.string.enterValidSearchTitle), ShadowToast.getTextOfLatestToast());

        // Line breaks and runs of spaces are collapsed and the ends trimmed, so the term matches
        // only River of Mercy. That song is opened at once, passed as the SongBook extra.
        box.setText("  River\n  of   Mercy ");
        search.performClick();
        // The started intent appears only after the main looper has handled the search result, so
        // it is polled for.
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        assertEquals("River of Mercy", ((FavoriteSong) shadowOf(picker).getNextStartedActivity().getSerializableExtra("SongBook")).title);

        box.setText("ing");
        search.performClick();
        // Evening Rest and Morning Praise both contain ing, so a dialog titled with the count
        // offers them as a list.
        waitFor(() -> "Found 2 songs".equals(latestDialogTitle()));
        assertEquals(Arrays.asList("Evening Rest", "Morning Praise"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));

        box.setText("zzz");
        search.performClick();
        waitFor(() -> app.getString(R.string.notFound).equals(latestDialogTitle()));
    }

    @Test
    public void searchPopupFindsTitlesAndWholeSongText() throws Exception {
        SongPickerActivity picker = open("folder", "hymns");
        rows(picker);
        picker.findViewById(R.id.SongPicker_imgButSearch).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        EditText term = popup.findViewById(R.id.txtSearchEdit1);
        TextView message = popup.findViewById(R.id.txtSearchMsg);
        View go = popup.findViewById(R.id.butSearchGo);
        // An empty term only sets the message text.
        go.performClick();
        assertTrue(message.getText().toString().startsWith("Please enter"));

        term.setText("shadows");    // only in the words of Evening Rest
        go.performClick();
        // A title-only search misses the word, so it shows a toast and puts an error on the
        // message field.
        assertEquals(app.getString(R.string.txtSongTitleNotFound), ShadowToast.getTextOfLatestToast());
        assertNotNull(message.getError());
        // Switching to whole-song search finds the song and starts the results screen for request
        // code 2001, with the matches in songList. The switch stays on for the searches below.
        popup.findViewById(R.id.swSearchEntireSong).performClick();
        go.performClick();
        ShadowActivity.IntentForResult found = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(2001, found.requestCode);
        assertEquals(Arrays.asList("Evening Rest"), titles(found.intent));

        // After trimming and collapsing whitespace, the term matches only Morning Praise, and the
        // started intent's songList holds just that song.
        term.setText("  Morning\n  Praise ");
        go.performClick();
        assertEquals(Arrays.asList("Morning Praise"), titles(shadowOf(picker).getNextStartedActivity()));
        term.setText("ing");
        go.performClick();
        // Several matches open a SongPickerActivity that lists the matching rows with their own
        // numbers.
        assertEquals(Arrays.asList("0 Evening Rest", "1 Morning Praise"), rows(start(shadowOf(picker).getNextStartedActivity())));
    }

    @Test
    public void homeSearchLooksThroughEveryBook() throws Exception {
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        // The URL is saved after home is built but before searching, so the search can read the
        // server book.
        AppUtils.saveString(home, "PrimaryBaseUrl", server.url());
        home.findViewById(R.id.butHomeSearch).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(R.string.globalSearchLabel), ((TextView) popup.findViewById(R.id.txtSearchLabel)).getText().toString());
        ((EditText) popup.findViewById(R.id.txtSearchEdit1)).setText("en");
        popup.findViewById(R.id.butSearchGo).performClick();
        List<String> found = titles(shadowOf(home).getNextStartedActivityForResult().intent);
        Collections.sort(found);
        // en matches one title in each kind of book: Evening Rest in the folder book, Heaven Song
        // on the server and Open Hands in the xml book. Sorting keeps the assertion independent of
        // search order.
        assertEquals(Arrays.asList("Evening Rest", "Heaven Song", "Open Hands"), found);
    }

    @Test
    public void tipSequenceRunsForASubscriberAndIsSavedDone() throws Exception {
        // The tip overlay is expected for a subscriber, so the subscription flag is saved before
        // home starts.
        AppUtils.saveBoolean(app, "adsSubscription", true);
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        AppUtils.saveString(home, "PrimaryBaseUrl", server.url());
        ListView list = home.findViewById(R.id.listViewBooks);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        SongPickerActivity picker = start(shadowOf(home).getNextStartedActivity());
        ViewGroup content = picker.findViewById(android.R.id.content);
        waitFor(() -> content.findViewWithTag("tipSequence") != null);
        // Each click on the tagged overlay moves it on, with at most five clicks; the loop stops
        // once the overlay is gone.
        for (int i = 0; i < 5 && content.findViewWithTag("tipSequence") != null; i++) {
            content.findViewWithTag("tipSequence").performClick();
        }
        assertNull(content.findViewWithTag("tipSequence"));
        // Finishing the tips saves a per-activity done flag.
        assertTrue(AppUtils.getBoolean(picker, "SongPickerActivity-tutorial", false));
    }

    @Test
    public void serverListReadsItsLineFormatAndFallsBack() {
        // The comment line, the two-field line and the blank line are skipped, leaving two songs.
        server.put("/b/list.txt", "# comment\n1~Grace~grace.txt~grace.mp3~grace.pdf\nshort~row\n\n2~Far~http://x/far.txt\n");
        SongLoader loader = new SongLoader(app);
        // The primary base URL points at a path with no list, so loading falls back to the
        // secondary base.
        loader.setPrimaryBaseUrl(server.url() + "/missing");
        loader.setSecondaryBaseUrl(server.url());
        FavoriteSong book = book("server", "b/list.txt");
        List<FavoriteSong> songs = loader.loadSongs(book);
        assertEquals(2, songs.size());
        // Relative file names resolve against the list path's directory under the base that
        // answered; an absolute URL is kept as it is.
        assertEquals(server.url() + "/b/grace.txt", songs.get(0).subtitle);
        assertEquals(server.url() + "/b/grace.mp3", songs.get(0).audioFile);
        assertEquals(server.url() + "/b/grace.pdf", songs.get(0).pdfFile);
        assertEquals("http://x/far.txt", songs.get(1).subtitle);
        loader.setSecondaryBaseUrl(null);
        // With the primary failing and no secondary, loadSongs returns null rather than an empty
        // list.
        assertNull(loader.loadSongs(book));
    }

    @Test
    public void numberOrderFallsBackToText() {
        NumberComparator byNumber = new NumberComparator();
        List<FavoriteSong> mixed = new ArrayList<>();
        for (String number : new String[] {"10", "Z", "9a", "1a", "9"}) mixed.add(song(number, "", ""));
        mixed.sort(byNumber);
        List<String> order = new ArrayList<>();
        for (FavoriteSong song : mixed) order.add(song.artist);
        // Leading digits compare as numbers, so 1 comes before 9 and 9 before 10. A bare 9
        // precedes 9a, and Z, with no digits, comes last. 07 and 7 compare equal.
        assertEquals(Arrays.asList("1a", "9", "9a", "10", "Z"), order);
        assertEquals(0, byNumber.compare(song("07", "", ""), song("7", "", "")));
    }

    private static FavoriteSong book(String type, String path) {
        // A book is a FavoriteSong whose title and subtitle hold the path and whose extra holds
        // the kind: folder, xml or server.
        FavoriteSong book = song(null, path, path);
        book.extra = type;
        return book;
    }

    private SongPickerActivity open(String type, String path) {
        return start(new Intent(app, SongPickerActivity.class).putExtra("praiseitem", book(type, path)));
    }

    private static SongPickerActivity start(Intent intent) {
        return Robolectric.buildActivity(SongPickerActivity.class, intent).setup().get();
    }

    /** The rows the song list shows, once it has been loaded. */
    private static List<String> rows(SongPickerActivity picker) throws InterruptedException {
        ListView list = picker.findViewById(R.id.listView1);
        // Waits for the adapter, which appears once the songs have loaded.
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with getView, so the test reads the shown text, number and title,
            // rather than the item.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.lviewItem_SongTitleTxt)).getText().toString());
        }
        return rows;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((FavoriteSong) list.getAdapter().getItem(i)).title);
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(Intent songPicker) {
        List<String> titles = new ArrayList<>();
        // Reads the song list passed to the results screen in the songList extra.
        for (FavoriteSong song : (List<FavoriteSong>) songPicker.getSerializableExtra("songList")) titles.add(song.title);
        return titles;
    }

    private static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog has been shown, so waitFor can poll before the dialog
        // exists.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 s, draining the main looper each time
        // so posted results are handled. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
