/*
 * Holds one favorite song as public mutable fields and is Serializable; the constructor sets
 * category and extra to empty strings, version to 1, count to 0 and loaded to false, and leaves
 * the other text fields null.
 */
package app.favorites;

import java.io.Serializable;

public class FavoriteSong implements Serializable {

    // a compact representation of user favorite
    public String zone;
    public String year;
    public String category;
    public String artist;
    public String title;
    public String subtitle;

    public String extra;
    public String rating;
    public String notes;
    public String htmlFile;
    public String bookName;

    public String audioFile;
    public String pdfFile;
    public String tag;
    public String listId;
    public int listIndex;

    public String url;
    public boolean loaded;
    public int version;
    public int count;


    @SuppressWarnings("WeakerAccess")
    public FavoriteSong() {
        category = "";
        extra = "";
        loaded = false;
        version = 1;
        count = 0;
    }

    @Override
    public String toString() {
        // An unset artist or title prints as "null".
        return artist + " - " + title;
    }
}
