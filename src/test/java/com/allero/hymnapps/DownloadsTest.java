/*
 * Drives SongPickerActivity's music and sheet download flows against a LocalServer whose address
 * is saved as PrimaryBaseUrl. Each test opens a book through openBook, clicks a download button,
 * answers the confirmation dialog, and then polls the main looper until a toast or dialog shows
 * the outcome. The tests check licence gates, network and storage checks, skipping of files
 * already present, removal of broken downloads and HTTP error reporting. setUp and tearDown reset
 * the shared state the tests touch: TestHost, the external storage state, the server, the forced
 * SDK_INT and WpUtil.showToasts.
 */
package com.allero.hymnapps;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.download.AppUtils;
import app.favorites.FavoriteSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    /**
     * SDK_INT is read when the test object is built, so tearDown can restore it after tests
     * overwrite it by reflection.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Downloads go under getExternalFilesDir, which needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new LocalServer();
        // Every download URL the app builds then starts from the local server's address.
        AppUtils.saveString(app, "PrimaryBaseUrl", server.url());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // One test turns toasts on to see the HTTP error, so it is switched back off here.
        WpUtil.showToasts = false;
        server.close();
    }

    /** Opens a book as the home list passes it (booklist.txt row title~type~path), zipUrl its sheet zip. */
    private SongPickerActivity openBook(String type, String path, String zipUrl) throws Exception {
        // The title goes in both title and bookName, the type in extra, the path in both subtitle
        // and url, and the zip URL, which may be null, in zone.
        FavoriteSong book = new FavoriteSong();
        book.title = book.bookName = "Online Hymnal";
        book.extra = type;
        book.subtitle = book.url = path;
        book.zone = zipUrl;
        Intent intent = new Intent(app, SongPickerActivity.class).putExtra("praiseitem", book);
        SongPickerActivity picker = Robolectric.buildActivity(SongPickerActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.listView1);
        // The song list loads asynchronously, so the picker is returned only once its adapter is
        // set.
        waitFor(() -> list.getAdapter() != null);
        return picker;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times 20 ms, about 8 seconds, and idles the main looper each round so
        // posted toasts and dialogs appear; the final assert fails the test on timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast counts, so a matching toast hidden by a later one is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void click(SongPickerActivity picker, int id) {
        picker.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the latest dialog's message and answers yes. */
    private static void answerYes(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Clicking the positive button and then idling lets the flow the dialog starts begin
        // before the caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File folder(String name) {
        // The tests expect downloaded files in named folders under the app's external files
        // directory.
        return new File(app.getExternalFilesDir(null), name);
    }

    @Test
    public void musicDownloadFetchesEveryMusicFileOfTheList() throws Exception {
        // Rows read number~title~text~music file. Row 3 has no music file, and faith.mid is
        // registered through putBroken with a short body.
        server.put("/onlinehymnal/list.txt", "1~Grace~grace.txt~grace.mid\n2~Mercy~mercy.txt~mercy.mp3\n3~Hope~hope.txt\n4~Faith~faith.txt~faith.mid")
                .put("/onlinehymnal/grace.mid", "MIDI").put("/onlinehymnal/mercy.mp3", "new").putBroken("/onlinehymnal/faith.mid", "MI");
        File music = folder("music");
        music.mkdirs();
        // A local copy holding "old" while the server holds "new" shows whether an existing file
        // is skipped or overwritten.
        Files.write(new File(music, "mercy.mp3").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // With the licence set, the music button asks to download; without it, the next test gets
        // the buy question instead.
        AppUtils.saveBoolean(app, "validMusicLicense", true);
        SongPickerActivity picker = openBook("server", "onlinehymnal", null);

        click(picker, R.id.imgButExit);
        answerYes(app.getString(R.string.askDownloadMusic));

        // The success toast still appears even though faith.mid failed.
        waitForToast(app.getString(R.string.musicFilesDownloadedSuccessfully));
        assertEquals("MIDI", read(new File(music, "grace.mid")));
        assertEquals("a file already there is skipped", "old", read(new File(music, "mercy.mp3")));
        assertFalse("no part of a broken file is kept", new File(music, "faith.mid").exists());

        // no music folder can be made: external storage is gone, and the files folder is a file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File files = app.getFilesDir();
        for (File file : files.listFiles()) file.delete();
        // Both steps must succeed, or the failure below could come from the wrong cause; emptying
        // first is needed because delete refuses a non-empty directory.
        assertTrue(files.delete() && files.createNewFile());
        click(picker, R.id.imgButExit);
        answerYes(app.getString(R.string.askDownloadMusic));
        String failed = app.getString(R.string.DownloadFailed);
        // Only the start of the message is checked, since any detail the app appends after
        // DownloadFailed is not fixed.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(failed));
    }

    @Test
    public void musicNeedsALicenceAListWithMusicAndTheInternet() throws Exception {
        server.put("/onlinehymnal/list.txt", "1~Grace~grace.txt~grace.mid").put("/onlinehymnal/grace.mid", "MIDI");
        SongPickerActivity picker = openBook("server", "onlinehymnal", null);

        click(picker, R.id.imgButExit);
        // With no music licence or subscription, the dialog offers to buy instead of download.
        answerYes(app.getString(R.string.BuyMusicForDownloadMsg));
        // Whatever the unpaid purchase starts gets 200 ms and one idle to finish before the
        // checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("unpaid: nothing fetched", new File(folder("music"), "grace.mid").exists());
        assertFalse(AppUtils.getBoolean(app, "validMusicLicense", false));

        // A music subscription alone also unlocks the download question, as the next dialog shows.
        AppUtils.saveBoolean(app, "MusicSubscription", true);
        // A "folder" book named hymns is opened as a list whose rows name no music, so the app
        // answers with nothingToDownloadMsg right after the yes.
        SongPickerActivity noMusic = openBook("folder", "hymns", null);
        click(noMusic, R.id.imgButExit);
        answerYes(app.getString(R.string.askDownloadMusic));
        assertEquals(app.getString(R.string.nothingToDownloadMsg), ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the no-internet dialog replaces the download question.
        shadowOf(network).setActiveNetworkInfo(null);
        click(picker, R.id.imgButExit);
        assertEquals(app.getString(R.string.noInternetDetectedMsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sheetDownloadFetchesTheSheetImagesOrTheBooksZip() throws Exception {
        // The sheet image is the fifth field, and the music field between is left empty.
        server.put("/onlinehymnal/list.txt", "1~Grace~grace.txt~~grace.jpg\n2~Mercy~mercy.txt~~mercy.jpg")
                .put("/onlinehymnal/grace.jpg", "JPG1").put("/onlinehymnal/mercy.jpg", "JPG2").put("/zip/book.zip", "ZIP");
        AppUtils.saveBoolean(app, "hlsheets001-license", true);
        // Registers file-system stats for the external files directory so the free-space check
        // passes.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 200000, 200000, 200000);
        // Sheets are offered only up to this SDK level; the next test shows the refusal at the
        // default level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // The storage prompt's placeholder ### is filled with 400 here.
        String askSpace = app.getString(R.string.StorageRequiredMsg).replace("###", "400");
        File sheets = folder("sheetFld");

        click(openBook("server", "onlinehymnal", null), R.id.imageButAbout);
        answerYes(askSpace);
        waitForToast(app.getString(R.string.downloadCompleted));
        assertEquals("JPG1", read(new File(sheets, "grace.jpg")));
        assertEquals("JPG2", read(new File(sheets, "mercy.jpg")));

        // Clears the first download's toast, so the wait below cannot match it early.
        ShadowToast.reset();
        // With a zip URL in zone, the book's zip is fetched whole instead of each sheet image.
        click(openBook("server", "onlinehymnal", server.url() + "/zip/book.zip"), R.id.imageButAbout);
        answerYes(askSpace);
        waitForToast(app.getString(R.string.downloadCompleted));
        assertEquals("ZIP", read(new File(sheets, "book.zip")));
        // The saved zip's file name is stored under Online_Hymnal.
        assertEquals("book.zip", AppUtils.getString(app, "Online_Hymnal", null));
    }

    @Test
    public void sheetsNeedAnOlderAndroidALicenceAndSpaceAndReportHttpErrors() throws Exception {
        server.put("/onlinehymnal/list.txt", "1~Grace~grace.txt~~grace.jpg");
        SongPickerActivity picker = openBook("server", "onlinehymnal", null);
        // At the default SDK level, the sheet button only explains that sheets are not offered on
        // this device.
        click(picker, R.id.imageButAbout);
        assertEquals(app.getString(R.string.MusicSheetDownloadNotOnYourDevice),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        click(picker, R.id.imageButAbout);
        answerYes(app.getString(R.string.BuySheetForDownloadMsg));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("unpaid: no licence", AppUtils.getBoolean(app, "hlsheets001-license", false));

        AppUtils.saveBoolean(app, "hlsheets001-license", true);
        click(picker, R.id.imageButAbout);
        // No stats are registered yet, so the space check fails before any question is asked.
        assertEquals(app.getString(R.string.NotEnoughSpace),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 200000, 200000, 200000);
        // Showing toasts lets the HTTP error text surface.
        WpUtil.showToasts = true;
        click(picker, R.id.imageButAbout);
        answerYes(app.getString(R.string.StorageRequiredMsg).replace("###", "400"));
        // The server has no grace.jpg, so the request fails with 404. String.valueOf turns a
        // missing toast into "null", so contains cannot throw.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("HTTP 404"));
        assertFalse("no error page saved", new File(folder("sheetFld"), "grace.jpg").exists());
    }
}
