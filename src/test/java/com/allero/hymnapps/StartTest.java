/*
 * One Robolectric check of a fresh home activity: it must list exactly two books, All Books then
 * Hymnals, and leave WpUtil initialised with no subscription. It does not call TestHost.reset, so
 * it starts from whatever WpUtil statics earlier tests in the same process left.
 */
package com.allero.hymnapps;

import android.os.Looper;
import android.widget.ListView;

import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.favorites.FavoriteSong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensOnTheHomeBookList() {
        WorshipandPraisesActivity home = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
        // Idling runs work posted during setup, which may still change the list or the flags.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = home.findViewById(R.id.listViewBooks);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("All Books", ((FavoriteSong) list.getAdapter().getItem(0)).title);
        assertEquals("Hymnals", ((FavoriteSong) list.getAdapter().getItem(1)).title);
        assertTrue(WpUtil.isInitialized);
        assertEquals(false, WpUtil.isSubscriber);
    }
}
