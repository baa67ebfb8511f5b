/*
 * Robolectric tests of the song picker and the song reader, covering books stored as text folders,
 * XML files and files on a server, plus favourites and display settings. openBook starts a picker
 * from a book item, openSong clicks a row and builds the reader from the request it started, and
 * returnResult hands the reader's result back to the picker. That result goes back through the
 * request saved by openSong, so returnResult must follow the openSong that opened the reader.
 * Expected words are read from the app's assets at the song's subtitle path. waitFor idles the
 * main looper until lists or texts appear.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.allero.sladlfoi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.favorites.FavoriteSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongReaderTest {
    /**
     * Holds the last request to start the reader; each openSong overwrites it.
     */
    private IntentForResult request;

    @Before
    public void reset() {
        TestHost.reset();
    }

    @Test
    public void readerShowsTxtXmlAndServerSongsAndMovesThroughTheList() throws Exception {
        SongPickerActivity hymns = openBook("Hymns of Grace", "folder", "hymns");
        SongViewerActivity viewer = openSong(hymns, 1);
        // The expected text is the asset at the row's subtitle path, so the reader must show row
        // 1's file.
        assertWords(viewer, asset(((FavoriteSong) list(hymns).getAdapter().getItem(1)).subtitle));
        viewer.findViewById(R.id.butNextSong).performClick();
        assertWords(viewer, asset(((FavoriteSong) list(hymns).getAdapter().getItem(2)).subtitle));
        // From row 2, two steps back land on row 0.
        viewer.findViewById(R.id.butPrevSong).performClick();
        viewer.findViewById(R.id.butPrevSong).performClick();
        assertWords(viewer, asset(((FavoriteSong) list(hymns).getAdapter().getItem(0)).subtitle));

        // the search button opens its one match, and Next moves on from that song's place
        ((TextView) hymns.findViewById(R.id.songPicker_autoCompleteTxt)).setText("Morning Praise");
        hymns.findViewById(R.id.imgSongPickerSearch).performClick();
        // The match is started a little later, so the test polls until a started activity is
        // waiting.
        waitFor(() -> shadowOf(hymns).peekNextStartedActivityForResult() != null);
        Intent found = shadowOf(hymns).getNextStartedActivityForResult().intent;
        assertEquals("Morning Praise", ((FavoriteSong) found.getSerializableExtra("SongBook")).title);
        viewer = Robolectric.buildActivity(SongViewerActivity.class, found).setup().get();
        // Next lands on row 2, the row after the found song's place in the list.
        viewer.findViewById(R.id.butNextSong).performClick();
        assertWords(viewer, asset(((FavoriteSong) list(hymns).getAdapter().getItem(2)).subtitle));

        SongPickerActivity songs = openBook("Contemporary Songs", "xml", "songs");
        viewer = openSong(songs, 0);
        String xml = asset(((FavoriteSong) list(songs).getAdapter().getItem(0)).subtitle);
        // The 8 skips the length of "<lyrics>". If the tag starts at index k, the lyrics start at
        // k + 8 and end before "</lyrics>".
        String lyrics = xml.substring(xml.indexOf("<lyrics>") + 8, xml.indexOf("</lyrics>"));
        assertWords(viewer, lyrics);

        try (LocalServer server = new LocalServer()) {
            // The list uses number~title~file lines, and a leading # marks a line to skip. Files
            // sit under the book's path, onlinehymnal.
            server.put("/onlinehymnal/list.txt", "# number~title~file\n1~Abide~abide.txt\n");
            server.put("/onlinehymnal/abide.txt", "Abide with me, fast falls the eventide.");
            // Pointing PrimaryBaseUrl at the local server makes the picker and the reader fetch
            // from it. The words below can only match if both files were fetched.
            PreferenceManager.getDefaultSharedPreferences(hymns).edit()
                    .putString("PrimaryBaseUrl", server.url()).commit();
            SongPickerActivity online = openBook("Online Hymnal", "server", "onlinehymnal");
            viewer = openSong(online, 0);
            assertWords(viewer, "Abide with me, fast falls the eventide.");
        }
    }

    @Test
    public void favoriteAddedInTheReaderIsListedAndRemovedAgain() {
        // The controller is kept so the home activity can be paused and resumed after the
        // favourite is added.
        ActivityController<WorshipandPraisesActivity> homeController =
                Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
        WorshipandPraisesActivity home = homeController.get();
        ListView books = home.findViewById(R.id.listViewBooks);
        // The first click on row 0 must change the list so that row 3 becomes the favourites link.
        // The second click on row 0 starts a picker.
        books.performItemClick(null, 0, 0);
        assertEquals("favorites", ((FavoriteSong) books.getAdapter().getItem(3)).subtitle);
        books.performItemClick(null, 0, 0);
        SongPickerActivity hymns = startPicker(shadowOf(home).getNextStartedActivity());
        FavoriteSong chosen = (FavoriteSong) list(hymns).getAdapter().getItem(0);

        SongViewerActivity viewer = openSong(hymns, 0);
        TextView favoriteButton = viewer.findViewById(R.id.butFavorite);
        favoriteButton.performClick();
        // After adding, the button offers removal instead.
        assertEquals(viewer.getString(R.string.removeFavorite), favoriteButton.getText().toString());
        returnResult(hymns, viewer, "add");

        // Resuming rebuilds the book list, which now has the favourites link at row 0.
        homeController.pause().resume();
        FavoriteSong link = (FavoriteSong) books.getAdapter().getItem(0);
        assertEquals("favorites", link.subtitle);
        books.performItemClick(null, 0, 0);
        SongPickerActivity favorites = startPicker(shadowOf(home).getNextStartedActivity());
        assertEquals(1, list(favorites).getAdapter().getCount());
        FavoriteSong saved = (FavoriteSong) list(favorites).getAdapter().getItem(0);
        assertEquals(chosen.title, saved.title);
        assertEquals(chosen.subtitle, saved.subtitle);

        viewer = openSong(favorites, 0);
        assertWords(viewer, asset(chosen.subtitle));
        favoriteButton = viewer.findViewById(R.id.butFavorite);
        assertEquals(viewer.getString(R.string.removeFavorite), favoriteButton.getText().toString());
        favoriteButton.performClick();
        returnResult(favorites, viewer, "remove");
        // The removal reaches the list later, so the test polls until it is empty.
        waitFor(() -> list(favorites).getAdapter().getCount() == 0);
        assertEquals(0, list(favorites).getAdapter().getCount());
    }

    @Test
    public void readerKeepsTheScreenOnAndShowsTheDarkThemeAsSettingsSay() {
        SongPickerActivity hymns = openBook("Hymns of Grace", "folder", "hymns");
        SongViewerActivity viewer = openSong(hymns, 0);
        TextView title = viewer.findViewById(R.id.txtSongTitle);
        // Keep-screen-on is on by default, and the title is not white without the dark theme.
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotEquals(Color.WHITE, title.getCurrentTextColor());

        // The settings are built directly without an intent. The two clicks turn keep-screen-on
        // off and the dark theme on, and a reader opened afterwards must apply both.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.chkKeepScreenOn).performClick();
        settings.findViewById(R.id.chkDarkTheme).performClick();
        viewer = openSong(hymns, 0);
        assertEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Under the dark theme the window background is black and the text colour is white.
        assertEquals(Color.BLACK, ((ColorDrawable) viewer.getWindow().getDecorView().getBackground()).getColor());
        for (int id : new int[] {R.id.txtSongTitle, R.id.txtSongText}) {
            assertEquals(Color.WHITE, ((TextView) viewer.findViewById(id)).getCurrentTextColor());
        }
    }

    /**
     * Builds a book the way the picker reads one: the title, the storage type in extra ("folder",
     * "xml" or "server") and the path in subtitle.
     */
    private static SongPickerActivity openBook(String title, String type, String path) {
        FavoriteSong book = new FavoriteSong();
        book.title = title;
        book.extra = type;
        book.subtitle = path;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPickerActivity.class);
        return startPicker(intent.putExtra("praiseitem", book));
    }

    /**
     * Fails unless the intent targets SongPickerActivity, then waits until the list has an
     * adapter, because the rows may load later than setup.
     */
    private static SongPickerActivity startPicker(Intent intent) {
        assertEquals(SongPickerActivity.class.getName(), intent.getComponent().getClassName());
        SongPickerActivity picker = Robolectric.buildActivity(SongPickerActivity.class, intent).setup().get();
        waitFor(() -> list(picker).getAdapter() != null);
        return picker;
    }

    /**
     * Clicking a row must start the reader for a result. The request is saved so returnResult can
     * answer it.
     */
    private SongViewerActivity openSong(SongPickerActivity picker, int position) {
        list(picker).performItemClick(null, position, 0);
        request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(SongViewerActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(SongViewerActivity.class, request.intent).setup().get();
    }

    private void returnResult(SongPickerActivity picker, SongViewerActivity viewer, String action) {
        // finish sets the result that is read here, so it must come first. The action, "add" or
        // "remove", tells the picker what changed.
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(action, shadowOf(viewer).getResultIntent().getAction());
        // Passing the saved request intent back delivers the result to the picker as if the reader
        // had returned it.
        shadowOf(picker).receiveResult(request.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
    }

    private static ListView list(Activity picker) {
        return picker.findViewById(R.id.listView1);
    }

    private static void assertWords(SongViewerActivity viewer, String words) {
        TextView text = viewer.findViewById(R.id.txtSongText);
        waitFor(() -> text.getText().length() > 0);
        // Both sides are trimmed, so leading and trailing whitespace in the asset or the view does
        // not matter.
        assertEquals(words.trim(), text.getText().toString().trim());
    }

    private static String asset(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // The delimiter \A matches only at the very start of the input, so the single token is
            // the whole file. An empty or missing asset throws, and that becomes an
            // AssertionError.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 250 rounds of idling and 20 ms sleeps, about 5 seconds. A timeout is not
        // reported here; the caller's next assertion fails instead.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
