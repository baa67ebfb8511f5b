/*
 * Checks that FavoriteSongStore reads and writes its favorites file, favs.dat, through a
 * StringCipher adapter over AesCrypto. The load test writes the file by hand and reads it back
 * through getFavorites. The add/remove test drives the store, then inspects the raw file, its
 * decrypted line and what a fresh store reads from it. A new FavoriteSongStore opened on the same
 * file name shows what was saved to disk, not what one instance holds in memory.
 */
package app.favorites;

import android.content.Context;

import com.allero.hymnapps.ads.AesCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static com.allero.hymnapps.TestHost.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSongStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AesCrypto aes = new AesCrypto("FAVORITES_CIPHER_KEY");
    /**
     * Adapts AesCrypto to the store's cipher interface; encrypt turns the text into bytes with the
     * platform default charset before encrypting.
     */
    private final FavoriteSongStore.StringCipher cipher = new FavoriteSongStore.StringCipher() {
        @Override
        public String encrypt(String text) { return aes.encrypt(text.getBytes()); }

        @Override
        public String decrypt(String text) { return aes.decrypt(text); }
    };

    @Test
    public void loadReadsFieldsInOrderAndClassifiesTheRestBySuffix() throws Exception {
        // Only the first line is encrypted, and the test expects the plain lines to load alongside
        // it. The three-field line is dropped, so three songs remain. After the five positional
        // fields, .mp3 and .mid values go to audioFile, .html to htmlFile and .pdf to pdfFile, and
        // a field with none of these suffixes becomes bookName.
        write(aes.encrypt("7~Hymns~Grace~hymns/grace.txt~txt~grace.mp3~Hymns of Grace".getBytes()) + "\n"
                + "8~Songs~Light~songs/light.xml~xml~light.html~light.mid~light.pdf~Songs\n"
                + "9~Short~only three\n"
                + "10~Server~Abide~http://host/abide.txt~server~Online~abide.pdf\n");
        ArrayList<FavoriteSong> songs = new FavoriteSongStore(context, "favs.dat", cipher).getFavorites();

        assertEquals(3, songs.size());
        FavoriteSong grace = songs.get(0);
        assertEquals("7 Hymns Grace hymns/grace.txt txt", grace.artist + " " + grace.category + " "
                + grace.title + " " + grace.subtitle + " " + grace.extra);
        assertEquals("grace.mp3", grace.audioFile);
        assertEquals("Hymns of Grace", grace.bookName);
        assertNull(grace.pdfFile);
        FavoriteSong light = songs.get(1);
        assertEquals("light.html", light.htmlFile);
        assertEquals("light.mid", light.audioFile);
        assertEquals("light.pdf", light.pdfFile);
        assertEquals("Songs", light.bookName);
        FavoriteSong abide = songs.get(2);
        assertEquals("http://host/abide.txt", abide.subtitle);
        assertEquals("Online", abide.bookName);
        assertEquals("abide.pdf", abide.pdfFile);
    }

    @Test
    public void addKeepsOneEntryAndRemovingTheLastWritesABlankLine() throws Exception {
        FavoriteSongStore store = new FavoriteSongStore(context, "favs.dat", cipher);
        FavoriteSong song = song("3", "Evening Rest", "hymns/Evening Rest.txt");
        store.getFavorites();
        store.add(song);
        // Adding the same song twice leaves one entry. Removing a song with the same number but
        // another title removes nothing.
        store.add(song);
        store.remove(song("3", "Morning Praise", "hymns/Morning Praise.txt"));
        String saved = read();
        assertEquals(1, saved.trim().split("\n").length);
        // The decrypted line shows the saved layout: number, empty category, title, path, empty
        // extra.
        assertEquals("3~~Evening Rest~hymns/Evening Rest.txt~", aes.decrypt(saved.trim()));
        assertEquals(1, new FavoriteSongStore(context, "favs.dat", cipher).getFavorites().size());

        store.add(song("4", "No Path", "")); // its line ends in empty fields
        // Unlike the three-field line in the load test, this line has all five fields, some of
        // them empty. It still loads, after the first saved song.
        assertEquals("No Path", new FavoriteSongStore(context, "favs.dat", cipher).getFavorites().get(1).title);
        store.remove(song("4", "No Path", ""));
        store.remove(song("3", "Evening Rest", "hymns/Evening Rest.txt"));
        // Removing the last song leaves the file holding a single space, which a new store reads
        // as an empty list.
        assertEquals(" ", read());
        assertEquals(0, new FavoriteSongStore(context, "favs.dat", cipher).getFavorites().size());
    }

    private void write(String text) throws Exception {
        try (FileOutputStream out = context.openFileOutput("favs.dat", Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String read() throws Exception {
        try (FileInputStream in = context.openFileInput("favs.dat")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
