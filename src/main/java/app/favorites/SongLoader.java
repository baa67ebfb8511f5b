package app.favorites;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import app.download.AppUtils;

/**
 * Reads song lists and song texts. A server book's list is base URL + book path (which ends in
 * "/list.txt"), one song a line: number~title~file[~music file[~sheet file]]; '#' lines are
 * comments and rows with fewer than three fields are skipped. File names without "http" are taken
 * relative to the book's folder on the server. Texts of asset songs (.txt, or .xml with a lyrics
 * element) come from the assets, the others from their URL.
 */
public class SongLoader {
    private static final String TAG = "SongLoader";
    private final Context context;
    private String primaryBaseUrl, secondaryBaseUrl, pdfBaseUrl;

    /** Turns a stored song text into searchable text, e.g. by decoding it. */
    public interface SearchTextMapper {
        String mapText(String text);
    }

    public SongLoader(Context context) {
        this.context = context;
    }

    public void setPrimaryBaseUrl(String url) { primaryBaseUrl = url; }
    public void setSecondaryBaseUrl(String url) { secondaryBaseUrl = url; }
    public void setPdfBaseUrl(String url) { pdfBaseUrl = url; }

    /** The book's songs from the primary server, else the secondary one; null when both fail. */
    public ArrayList<FavoriteSong> loadSongs(FavoriteSong book) {
        for (String base : new String[] { primaryBaseUrl, secondaryBaseUrl }) {
            if (base == null) continue;
            try {
                return parseList(book, base + "/" + book.subtitle, fetch(base + "/" + book.subtitle));
            } catch (IOException e) {
                Log.d(TAG, "loadSongs from " + base + " failed " + e);
            }
        }
        return null;
    }

    ArrayList<FavoriteSong> parseList(FavoriteSong book, String listUrl, String list) {
        String folderUrl = listUrl.substring(0, listUrl.lastIndexOf('/') + 1);
        String sheetUrl = (pdfBaseUrl != null) ? pdfBaseUrl + "/" + book.subtitle.substring(0, book.subtitle.lastIndexOf('/') + 1) : folderUrl;
        ArrayList<FavoriteSong> songs = new ArrayList<>();
        for (String line : list.split("\n")) {
            line = line.trim();
            String[] row = line.split("~");
            if (line.startsWith("#") || row.length < 3) continue;
            FavoriteSong song = new FavoriteSong();
            song.artist = row[0];
            song.title = row[1];
            song.subtitle = absolute(folderUrl, row[2]);
            song.extra = "server";
            song.category = book.title;
            song.bookName = book.title;
            if (row.length > 3 && row[3].length() > 0) song.audioFile = absolute(folderUrl, row[3]);
            if (row.length > 4 && row[4].length() > 0) {
                song.pdfFile = absolute(sheetUrl, row[4]);
                song.year = song.pdfFile;
            }
            songs.add(song);
        }
        return songs;
    }

    private static String absolute(String folderUrl, String file) {
        return file.startsWith("http") ? file : folderUrl + file;
    }

    /** The song's words: from the assets for .txt and .xml paths, else from its URL. */
    public String loadText(FavoriteSong song) throws IOException {
        if (song.subtitle.startsWith("http")) return fetch(song.subtitle);
        String text = read(context.getAssets().open(song.subtitle));
        if (!song.subtitle.endsWith(".xml")) return text;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
            NodeList lyrics = doc.getElementsByTagName("lyrics");
            return (lyrics.getLength() > 0) ? lyrics.item(0).getTextContent().trim() : doc.getDocumentElement().getTextContent().trim();
        } catch (Exception e) {
            throw new IOException("Bad song file " + song.subtitle, e);
        }
    }

    /**
     * True when the song's text holds the term. The mapper's result is searched; where it gives
     * null or fails, the text is searched as it stands.
     */
    public boolean matchesSearch(FavoriteSong song, String term, SearchTextMapper mapper) {
        String text;
        try {
            text = loadText(song);
        } catch (Exception e) {
            Log.d(TAG, "matchesSearch cannot read " + song.subtitle + " " + e);
            return false;
        }
        if (mapper != null) {
            try {
                String mapped = mapper.mapText(text);
                if (mapped != null) text = mapped;
            } catch (Exception e) {
                Log.d(TAG, "matchesSearch mapping failed, searching the text as it is " + e);
            }
        }
        return AppUtils.matches(text, term);
    }

    private static String fetch(String url) throws IOException {
        return read(AppUtils.openUrlStream(url));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            AppUtils.copyStream(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
