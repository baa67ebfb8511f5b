/*
 * Tests the Bible book and chapter picker: the home button path that ends in a view intent for a
 * reference, and BookChapterSelector's parsing of its testament schema files. Book and chapter
 * choices appear as popups whose GridView items are read back through items. Each popup is fetched
 * only after the main looper has run. The parsing test packs the asset files into a zip, loads it
 * through an AssetManager and serves it from TestAssetsActivity, so the selector reads those
 * files.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.allero.hymnapps.bible.BookChapterSelector;
import com.allero.hymnapps.bible.BookInfo;
import com.allero.sladlfoi.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BiblePickerTest {
    /**
     * Holds the zip built during a test so it is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void reset() {
        TestHost.reset();
    }

    @Test
    public void homeBibleButtonPicksBookAndChapterAndOpensTheReference() {
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        home.findViewById(R.id.butHomeBible).performClick();
        PopupWindow bookPopup = latestPopup();
        assertEquals("Genesis Exodus Matthew John", items(bookPopup));

        // Picking John, at index 3, closes the book popup, lists its chapters and saves the book
        // as lastBookName.
        grid(bookPopup).performItemClick(null, 3, 0);
        assertFalse(bookPopup.isShowing());
        PopupWindow chapterPopup = latestPopup();
        assertEquals("1 2 3", items(chapterPopup));
        assertEquals("John", PreferenceManager.getDefaultSharedPreferences(home).getString("lastBookName", null));

        // The books label in the chapter popup goes back to the book list.
        chapterPopup.getContentView().findViewById(R.id.txtBooksSel).performClick();
        bookPopup = latestPopup();
        assertEquals("Genesis Exodus Matthew John", items(bookPopup));
        grid(bookPopup).performItemClick(null, 0, 0);
        // Chapter index 1 is chapter 2, and the reference starts at verse 1, giving Genesis 2:1.
        grid(latestPopup()).performItemClick(null, 1, 0);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("hbc://holybiblecompanion", intent.getDataString());
        assertEquals("Genesis 2:1", intent.getStringExtra("reference"));
        assertEquals("Genesis", PreferenceManager.getDefaultSharedPreferences(home).getString("lastBookName", null));
    }

    @Test
    public void schemaLinesAddChaptersAndSkipShortLinesAndBadChapters() throws Exception {
        File apk = folder.newFile("bible.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The line with a non-numeric chapter and the line with only a name and a chapter
            // count are skipped. The second Psalms line, written without =19, adds to the same
            // book. chapters:150 adds no chapters of its own.
            put(zip, "assets/old_testament.txt", "name:Psalms=19~chapters:150~chapter:17~verses:15\n"
                    + "name:Psalms~chapters:150~chapter:x~verses:5\n"
                    + "name:Job=18~chapters:42\n"
                    + "name:Psalms~chapters:150~chapter:2~verses:12\n"
                    + "name:Jonah=32~chapters:4~chapter:2~verses:10\n");
            put(zip, "assets/new_testament.txt", "name: Acts =5~chapters:28~chapter:1~verses:26\n");
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        TestAssetsActivity.assets = assets;
        Activity host = Robolectric.buildActivity(TestAssetsActivity.class).setup().get();

        BookChapterSelector selector = new BookChapterSelector(host);
        selector.loadOldTestament();
        selector.loadNewTestament();
        selector.showBookChapterChoice(host.getWindow().getDecorView(), null, null);
        PopupWindow bookPopup = latestPopup();
        // The expected order matches the numbers after '=', which are 5, 19 and 32, not the load
        // order. The spaces around Acts are trimmed.
        assertEquals("Acts Psalms Jonah", items(bookPopup));
        grid(bookPopup).performItemClick(null, 1, 0);
        // Only the two listed Psalms chapters appear, in ascending order, although 17 was read
        // first.
        assertEquals("2 17", items(latestPopup()));
    }

    /**
     * The static assets field must be set before the activity is built, because getAssets returns
     * it directly.
     */
    public static class TestAssetsActivity extends Activity {
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static PopupWindow latestPopup() {
        // Popups are shown through posted work, so the main looper is drained before the latest
        // one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(true, popup.isShowing());
        return popup;
    }

    private static GridView grid(PopupWindow popup) {
        return popup.getContentView().findViewById(R.id.gridBooks);
    }

    /** The names of the books, or the chapter numbers, shown in the popup's grid. */
    private static String items(PopupWindow popup) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < grid(popup).getAdapter().getCount(); i++) {
            Object item = grid(popup).getAdapter().getItem(i);
            text.append(i > 0 ? " " : "").append(item instanceof BookInfo ? ((BookInfo) item).name : item);
        }
        return text.toString();
    }
}
