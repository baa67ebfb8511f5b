/*
 * Groups stateless static helpers that the screens call directly: settings in the app's default
 * SharedPreferences, alert dialogs built by one private builder, view intents for links and store
 * pages, storage and connectivity checks, an HTTP GET stream and a byte copier, density and
 * screen-size tests, and small case-insensitive string helpers. No method keeps state between
 * calls. Every settings write commits before it returns, so the next get call reads the saved
 * value. The stream helpers pair up: openUrlStream opens a response body, copyStream drains it,
 * and the caller closes both streams.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers shared by the screens: settings kept in the default SharedPreferences, dialogs,
 * storage, network, screen size and small string helpers.
 */
public class AppUtils {

    // ---- settings: one body per kind; readBoolean, getBoolSetting and savePreference delegate

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // All getters read the one default preferences file, so a value saved by any saveX method
        // is seen here. Reading a key that was stored with another type makes SharedPreferences
        // throw ClassCastException instead of returning the default.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
    public static boolean readBoolean(Context context, String key, boolean defValue) { return getBoolean(context, key, defValue); }
    public static boolean getBoolSetting(Context context, String key, boolean defValue) { return getBoolean(context, key, defValue); }

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and returns whether the write succeeded; that boolean is not
        // checked here.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
    public static void savePreference(Context context, String key, boolean value) { saveBoolean(context, key, value); }

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void removeKey(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
    }

    // ---- dialogs

    private static void dialog(Context context, String title, String message, DialogInterface.OnClickListener onOk, boolean ask) {
        // The ask flag picks the buttons: Yes and No for a confirmation, one OK otherwise. A null
        // onOk makes the positive button only dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(ask ? android.R.string.yes : android.R.string.ok, onOk);
        // A null title leaves the dialog with only the message.
        if (title != null) builder.setTitle(title);
        // The negative button has no listener, so No only closes the dialog and onOk is not
        // called.
        if (ask) builder.setNegativeButton(android.R.string.no, null);
        // show() needs the UI thread and a context that can host a window, such as an Activity.
        builder.show();
    }

    public static void showMessage(String message, Context context) { dialog(context, null, message, null, false); }
    public static void showMessage(String message, String title, Context context) { dialog(context, title, message, null, false); }
    public static void showError(String message, Context context) {
        // Uses the platform's own alert title string, so errors get a localized heading without an
        // app resource.
        dialog(context, context.getString(android.R.string.dialog_alert_title), message, null, false);
    }
    public static void showAlert(String title, String message, Context context) { dialog(context, title, message, null, false); }
    public static void showAlert(String message, Context context, DialogInterface.OnClickListener onOk) { dialog(context, null, message, onOk, false); }
    public static void showTitledAlert(String message, String title, Context context, DialogInterface.OnClickListener onOk) {
        dialog(context, title, message, onOk, false);
    }
    public static void showConfirmDialog(String message, Context context, DialogInterface.OnClickListener onYes) {
        dialog(context, null, message, onYes, true);
    }

    // ---- links and stores

    public static void openUrl(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    public static void showAppInStore(Context context, String packageName) { openUrl("market://details?id=" + packageName, context); }
    /**
     * The publisher text is appended to the search query as it is given.
     */
    public static void showPublisherApps(Context context, String publisher) { openUrl("market://search?q=" + publisher, context); }

    // ---- storage and network

    public static boolean isExternalStorageWritable(Context context) {
        // MEDIA_MOUNTED means the shared external storage is mounted with read and write access.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    public static boolean isExternalStorageAvailable(Context context) {
        // A read-only mount also counts here, so a true result does not promise that writes will
        // succeed.
        return isExternalStorageWritable(context) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }
    public static File getExternalFolder(Context context, String folderName) {
        // getExternalFilesDir(null) can return null when external storage is unavailable. A File
        // built from a null parent is just folderName, a relative path.
        return new File(context.getExternalFilesDir(null), folderName);
    }
    public static File createExternalFolder(Context context, String folderName) {
        File folder = getExternalFolder(context, folderName);
        // The boolean from mkdirs is not looked at, so the folder may not exist when this returns
        // if creation failed.
        folder.mkdirs();
        return folder;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens a GET stream; any answer but 200 is an IOException. */
    public static InputStream openUrlStream(String url) throws IOException {
        // getResponseCode sends the request and blocks until the headers arrive, so callers run
        // this off the main thread; on the main thread Android throws
        // NetworkOnMainThreadException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only 200 passes. A 204 or 206, though successful, also ends in an IOException.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server returned HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    /**
     * Reads in 4 KB chunks until read returns -1. It neither flushes nor closes the streams; the
     * caller does that.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        // read may return fewer bytes than the buffer holds, so each pass writes only count bytes.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    // ---- screen

    public static int toPixels(Context context, int dp) {
        // Rounds dp times the display density. For example, 16 dp at density 2.625 is exactly 42
        // px, and at density 1.5 it is 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
    public static int dpToPx(Activity activity, int dp) { return toPixels(activity, dp); }

    private static int screenSize(Context context) {
        // The mask keeps only the size bits of screenLayout (small, normal, large or xlarge) and
        // drops the long and layout-direction bits.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
    /**
     * The size constants rise with size, so >= LARGE is true for both large and xlarge.
     */
    public static boolean isLargeScreen(Context context) { return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE; }
    public static boolean isXLargeScreen(Context context) { return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE; }
    /**
     * The smallest width in dp does not change with rotation, so the answer is the same in
     * portrait and landscape.
     */
    public static boolean isTablet(Context context) { return context.getResources().getConfiguration().smallestScreenWidthDp >= 600; }

    /** Looks a resource up by name; the default when there is none. */
    public static int getResourceId(Context context, String type, String name, int defValue) {
        // getIdentifier returns 0 when this package has no resource of that name and type. 0 is
        // never a valid id, so the default is returned instead.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return (id == 0) ? defValue : id;
    }

    // ---- text

    /** True when text contains term, ignoring case. */
    public static boolean matches(String text, String term) {
        // Both sides are lowercased with the default locale. A null on either side gives false,
        // and an empty term matches any non-null text.
        return text != null && term != null && text.toLowerCase().contains(term.toLowerCase());
    }

    /** The text after the first separator, or "" when there is none. */
    public static String substringAfter(String text, String separator) {
        // A null text throws NullPointerException, and an empty separator matches at 0 and returns
        // the whole text. For example, ("a/b/c", "/") gives "b/c".
        int pos = text.indexOf(separator);
        return (pos < 0) ? "" : text.substring(pos + separator.length());
    }

    /** The text after the last separator, or "" when there is none. */
    public static String substringAfterLast(String text, String separator) {
        // For example, ("a/b/c", "/") gives "c", and ("ab", "x") gives "".
        int pos = text.lastIndexOf(separator);
        return (pos < 0) ? "" : text.substring(pos + separator.length());
    }
}
