/*
 * Keeps a list of FavoriteSong entries in memory and stores it in a private app file, one line per
 * song with its fields joined by "~", each line optionally passed through a StringCipher. load
 * reads and parses the file into the list, and getFavorites calls it the first time the list is
 * needed. add and remove change the list and then call save, which rewrites the whole file from
 * the list. The list stays null until load or getFavorites runs, so one of them must come before
 * add or remove.
 */
package app.favorites;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

public class FavoriteSongStore {

    /**
     * Name of the private file used by load and save; it stays null unless a non-null name is
     * given.
     */
    protected String fileName = null;
    Context context = null;
    /**
     * Null until the first load; later loads reuse and clear it.
     */
    ArrayList<FavoriteSong> favorites = null;
    /**
     * Optional; when null, lines are read and written as plain text.
     */
    StringCipher cipher = null;

    @SuppressWarnings("WeakerAccess")
    public FavoriteSongStore(Context context, String favoriteFileName, StringCipher cipher) {
        this.context = context;
        this.cipher = cipher;
        if (favoriteFileName != null) {
            this.fileName = favoriteFileName;
        }
        Log.d("FavoriteCls", "Please call initializeFavList() after instantiating this class");
    }

    public void add(FavoriteSong favoriteSong) {

        if (favoriteSong != null) {
            // contains compares by reference, because FavoriteSong does not override equals, so a
            // separate object with the same fields is still added.
            if (!favorites.contains(favoriteSong)) {
                favorites.add(favoriteSong);
                save();
                Log.d("FavoriteCls", "add Song added to Favorite " + favoriteSong.title);
            }
        }
    }

    public ArrayList<FavoriteSong> getFavorites() {

        // Loads only on the first call; later calls return the same list without rereading the
        // file.
        if (favorites == null) {
            load();
        }

        return favorites;
    }

    public void load() {

        // Clearing rather than replacing keeps lists already returned by getFavorites current and
        // stops a second load from duplicating entries.
        if (favorites == null) {
            favorites = new ArrayList<>();
        } else {
            favorites.clear();
        }

        // setFileName(null) only logs, so fileName stays null here.
        if (fileName == null) {
            setFileName(null);
        }

        try {
            final InputStream inputStream = context.openFileInput(fileName);
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            try {
                String line;
                String[] tempStrings;
                FavoriteSong favSong;

                line = bufferedReader.readLine();
                // If decrypting fails or returns null, the raw line is kept, so a plain-text file
                // still parses while a cipher is set. With an empty file, line is null,
                // line.trim() throws inside this try, the catch logs it and the loop below never
                // runs.
                if (cipher != null) {
                    try {
                        final String tmpLine = cipher.decrypt(line.trim());
                        if (tmpLine != null) {
                            line = tmpLine;
                        }
                    } catch (Exception e) {
                        Log.d("FavoriteCls", "Attempt to decrypt data failed " + e);
                    }
                }
                while (line != null) {

                    tempStrings = line.split("~", -1);
                    // Lines with fewer than four fields are skipped, including the single space
                    // save() writes for an empty list. Trailing empty fields are kept, so a song
                    // with an empty subtitle and extra still has its four fields.
                    if (tempStrings.length > 3) {
                        favSong = new FavoriteSong();
                        favSong.loaded = true;
                        favSong.artist = tempStrings[0];
                        favSong.category = tempStrings[1];
                        favSong.title = tempStrings[2];
                        favSong.subtitle = tempStrings[3];

                        // Fields past the fourth are optional and their positions shift, because
                        // save writes htmlFile, audioFile, pdfFile and bookName only when present,
                        // so each is told apart by its suffix. For example
                        // "Ar~Cat~Ti~Sub~~a.mp3~Bk" gives extra "", audioFile "a.mp3" from index 5
                        // and bookName "Bk" from index 6.
                        if (tempStrings.length > 4) {
                            favSong.extra = tempStrings[4];
                        }
                        // book name could be in html or mp3 name
                        if (tempStrings.length > 5) {

                            // Index 5 holds the first optional field save wrote, so it is checked
                            // for html, then audio, then pdf, and anything else is taken as a book
                            // name.
                            if (tempStrings[5].endsWith("html")) {
                                favSong.htmlFile = tempStrings[5];
                            } else if (tempStrings[5].endsWith("mid") || tempStrings[5].endsWith("mp3")) {
                                favSong.audioFile = tempStrings[5];
                            } else if (tempStrings[5].endsWith("pdf")) {
                                favSong.pdfFile = tempStrings[5];
                            } else {
                                Log.d("FavoriteCls", favSong.title + " - " + tempStrings[5] + " Bookname set at index 5");
                                favSong.bookName = tempStrings[5];
                            }

                        }

                        // Index 6 is not checked for html, since save writes htmlFile before every
                        // other optional field.
                        if (tempStrings.length > 6) {
                            // mp3 name can be at position 5 or position 6 depending on if book name exists
                            if (tempStrings[6].endsWith("mid") || tempStrings[6].endsWith("mp3")) {
                                favSong.audioFile = tempStrings[6];

                            } else if (tempStrings[6].endsWith("pdf")) {
                                favSong.pdfFile = tempStrings[6];
                            } else {
                                Log.d("FavoriteCls", favSong.title + " - " + tempStrings[6] + " Bookname set at index 6");
                                favSong.bookName = tempStrings[6];
                            }
                        }

                        // by now the MP3 or pdf name should be read if it were supposed to have
                        // the position will be different based on if book Name exists
                        if (tempStrings.length > 7) {
                            // Indexes 7 and 8 appear only when several optional fields are
                            // present; with html, audio, pdf and a book name they hold the pdf and
                            // the book name, and each is taken as a book name unless it ends in
                            // ".pdf".
                            Log.d("FavoriteCls", favSong.title + " - " + tempStrings[7] + " Bookname set at index 7");
                            if (tempStrings[7].endsWith(".pdf")) {
                                favSong.pdfFile = tempStrings[7];
                            } else {
                                favSong.bookName = tempStrings[7];
                            }
                        }
                        if (tempStrings.length > 8) {
                            Log.d("FavoriteCls", favSong.title + " - " + tempStrings[8] + " Bookname set at index 7");
                            if (tempStrings[8].endsWith(".pdf")) {
                                favSong.pdfFile = tempStrings[8];
                            } else {
                                favSong.bookName = tempStrings[8];
                            }
                        }

                        favorites.add(favSong);

                    }
                    // Each later line is decrypted the same way, but a null line at end of file is
                    // left alone so the loop ends normally.
                    line = bufferedReader.readLine();
                    if (cipher != null && line != null) {
                        try {
                            final String tmpLine = cipher.decrypt(line.trim());
                            if (tmpLine != null) {
                                line = tmpLine;
                            }
                        } catch (Exception e) {
                            Log.d("FavoriteCls", "Attempt to decrypt data failed " + e);
                        }
                    }
                }

                bufferedReader.close();
            } catch (IOException ignored) {
                // a read failure keeps the entries parsed so far
            }
            inputStream.close();

        } catch (FileNotFoundException exception) {
            // A missing file, as before the first save, leaves the list empty.
            Log.d("FavoriteCls", "initializeFavList exception: " + exception.toString());
        } catch (IOException e) {
            Log.d("FavoriteCls", "initializeFavList exception: " + e.toString());
        }

    }

    /**
     * Matches on artist, subtitle and title with equals, so each stored entry needs these
     * non-null, as parsed entries always have; only the first match is removed, and the file is
     * rewritten only when one is found.
     */
    public void remove(FavoriteSong favoriteSong) {

        // find the exact match for this favorite item
        FavoriteSong foundSong = null;

        for (FavoriteSong reqFav : favorites) {
            if (reqFav.artist.equals(favoriteSong.artist) &&
                    reqFav.subtitle.equals(favoriteSong.subtitle) &&
                    reqFav.title.equals(favoriteSong.title)) {
                foundSong = reqFav;
                break;
            }
        }

        String infoMeg;
        if (foundSong != null) {
            favorites.remove(foundSong);
            save();
            infoMeg = "Song removed from favorite " + foundSong.title;
        } else {
            infoMeg = "Song item not found/removed in favorite.";
        }
        Log.d("FavoriteCls", infoMeg);
    }

    /**
     * Rewrites the file from the list; MODE_PRIVATE replaces earlier contents rather than
     * appending.
     */
    @SuppressWarnings("WeakerAccess")
    void save() {

        try {
            final OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            final PrintWriter writer = new PrintWriter(outputStream);
            String songLine;

            if (favorites.size() > 0) {
                for (FavoriteSong favSong : favorites) {

                    // Artist, category, title, subtitle and extra are always written, so each
                    // saved line has at least five fields and meets load's four-field minimum;
                    // values must not contain "~", which would split them into extra fields.
                    songLine = favSong.artist + "~" + favSong.category + "~" + favSong.title + "~" + favSong.subtitle + "~" +
                            favSong.extra;

                    // File names of two characters or fewer, and book names of one character or
                    // fewer, are left out, which keeps empty strings out of the optional
                    // positions.
                    if (favSong.htmlFile != null && favSong.htmlFile.length() > 2) {
                        songLine += "~" + favSong.htmlFile;
                    }
                    if (favSong.audioFile != null && favSong.audioFile.length() > 2) {
                        songLine += "~" + favSong.audioFile;
                    }
                    if (favSong.pdfFile != null && favSong.pdfFile.length() > 2) {
                        songLine += "~" + favSong.pdfFile;
                    }
                    if (favSong.bookName != null && favSong.bookName.length() > 1) {
                        songLine += "~" + favSong.bookName;
                    }

                    // Encryption is per line; a null result or an exception leaves the line in
                    // plain text, which load still accepts.
                    if (cipher != null) {
                        try {
                            String enc = cipher.encrypt(songLine);
                            if (enc != null) {
                                songLine = enc;
                                Log.d("FavoriteCls", "Got encrypted tmp: " + songLine);
                            }
                        } catch (Exception ex) {
                            Log.d("FavoriteCls", "saveFavorites() Attempt to encrypt failed: " + ex);
                        }
                    }
                    writer.println(songLine);
                }
            } else {
                writer.write(" ");
            }
            writer.flush();
            writer.close();
            outputStream.close();

        } catch (FileNotFoundException ex) {
            Log.d("FavoriteCls", "saveFavorites FileNotFoundException " + ex.toString());
        } catch (IOException e) {
            Log.d("FavoriteCls", "saveFavorites IO Exception: " + e.toString());
        }

    }

    // specify a different name to save song
    @SuppressWarnings("WeakerAccess")
    public void setFileName(String favoriteFileName) {
        String infoMessage;
        // A null name is refused and the previous fileName stays in place.
        if (favoriteFileName != null) {
            this.fileName = favoriteFileName;
            infoMessage = "favFile name is set to:" + this.fileName;
        } else {
            infoMessage = "setFavoriteFileName favFile CANNOT be Null";
        }
        Log.d("FavoriteCls", infoMessage);
    }

    /**
     * Applied to one whole line at a time; a null result from either method makes the store use
     * the text unchanged.
     */
    public interface StringCipher {
        @SuppressWarnings("unused")
        String encrypt(String str);

        @SuppressWarnings("unused")
        String decrypt(String str);
    }

}
