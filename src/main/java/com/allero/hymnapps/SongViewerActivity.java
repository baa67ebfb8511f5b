/*
 * Shows one song's text at a time. onCreate reads the song list, the start index and the first
 * song from the intent extras. It builds a FavoriteSongStore whose strings pass through AesCrypto
 * and wires the favorite, previous and next buttons. show sets the title and button at once and
 * loads the words on a new thread through SongLoader; the text is posted back through the handler
 * only if that song is still shown. move steps through the list, and toggleFavorite flips the
 * song's saved state and sets the activity result to the action taken.
 */
package com.allero.hymnapps;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allero.hymnapps.ads.AesCrypto;
import com.allero.hymnapps.ads.WpUtil;
import com.allero.sladlfoi.R;

import java.util.ArrayList;

import app.download.AppUtils;
import app.favorites.FavoriteSong;
import app.favorites.FavoriteSongStore;
import app.favorites.SongLoader;

/**
 * Shows a song's words, moves between the songs of the list it was opened from, and adds the song
 * to the favorites or removes it; the result's action ("add" or "remove") tells the song list.
 * Settings' keep screen on (default true) and dark theme apply while it shows a song.
 */
public class SongViewerActivity extends AppCompatActivity {
    Handler handler;
    FavoriteSong song;
    ArrayList<FavoriteSong> songList;
    int songIndex;
    TextView titleView, textView;
    Button favoriteButton;
    FavoriteSongStore favorites;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songviewer);
        handler = new Handler();
        Intent intent = getIntent();
        // The SongList extra may be absent, which leaves songList null; move then does nothing.
        songList = (ArrayList<FavoriteSong>) intent.getSerializableExtra("SongList");
        // Defaults to 0. move counts from this index, not from the SongBook song shown first.
        songIndex = intent.getIntExtra("SongIndex", 0);

        final AesCrypto aes = new AesCrypto("FAVORITES_CIPHER_KEY");
        favorites = new FavoriteSongStore(this, getString(R.string.favorityFile), new FavoriteSongStore.StringCipher() {
            @Override
            public String encrypt(String text) { return aes.encrypt(text.trim().getBytes()); }

            @Override
            public String decrypt(String text) { return aes.decrypt(text); }
        });

        titleView = findViewById(R.id.txtSongTitle);
        textView = findViewById(R.id.txtSongText);
        // Keep screen on counts as true when the setting was never saved.
        if (AppUtils.getBoolean(this, "keepScreenOn", true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (WpUtil.isDarkTheme) {
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            titleView.setTextColor(Color.WHITE);
            textView.setTextColor(Color.WHITE);
        }
        favoriteButton = findViewById(R.id.butFavorite);
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        findViewById(R.id.butPrevSong).setOnClickListener(v -> move(-1));
        findViewById(R.id.butNextSong).setOnClickListener(v -> move(1));
        show((FavoriteSong) intent.getSerializableExtra("SongBook"));
    }

    void show(FavoriteSong shown) {
        song = shown;
        titleView.setText(song.toString());
        textView.setText("");
        // The button label is set before the words load, from the favorites as they are now.
        favoriteButton.setText(findFavorite() != null ? R.string.removeFavorite : R.string.addFavorite);
        // Each show starts its own thread and earlier threads still finish. The song == shown
        // check on the UI thread drops their text if the user has moved on.
        new Thread(() -> {
            String text;
            try {
                text = new SongLoader(this).loadText(shown);
            } catch (Exception e) {
                // On failure the exception message is shown in place of the words. It may be null,
                // which shows no text.
                text = e.getMessage();
            }
            final String words = text;
            handler.post(() -> { if (song == shown) textView.setText(words); });
        }).start();
    }

    void move(int step) {
        // For example, with 5 songs at index 4, move(1) tests 5 >= 5 and stays on the same song.
        if (songList == null || songIndex + step < 0 || songIndex + step >= songList.size()) return;
        songIndex += step;
        show(songList.get(songIndex));
    }

    /** The saved favorite with this song's number, path and title, or null. */
    FavoriteSong findFavorite() {
        for (FavoriteSong favorite : favorites.getFavorites()) {
            // Songs are matched by equals on number, path and title, so two songs that share all
            // three count as one favorite.
            if (favorite.artist.equals(song.artist) && favorite.subtitle.equals(song.subtitle) && favorite.title.equals(song.title)) {
                return favorite;
            }
        }
        return null;
    }

    void toggleFavorite() {
        boolean saved = findFavorite() != null;
        if (saved) favorites.remove(song);
        else favorites.add(song);
        // The action is carried as the result Intent's action, and the last toggle wins; add
        // followed by remove leaves "remove".
        setResult(RESULT_OK, new Intent(saved ? "remove" : "add"));
        // The button names the next action possible after this toggle.
        favoriteButton.setText(saved ? R.string.addFavorite : R.string.removeFavorite);
    }
}
