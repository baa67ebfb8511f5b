package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.StatFs;

import java.io.File;

/**
 * Tells whether the app's external or internal storage has room for a download of a given size.
 */
public class StorageChecker {
    private final Context context;

    /** The handler is accepted for the callers' UI thread; the checks answer directly. */
    public StorageChecker(Context context, Handler handler) {
        this.context = context;
    }

    public boolean hasExternalSpace(long bytes) {
        return hasSpace(context.getExternalFilesDir(null), bytes);
    }

    public boolean hasInternalSpace(long bytes) {
        return hasSpace(context.getFilesDir(), bytes);
    }

    private static boolean hasSpace(File folder, long bytes) {
        return folder != null && new StatFs(folder.getAbsolutePath()).getAvailableBytes() >= bytes;
    }
}
