/*
 * Builds the rows for a list of song books from a text asset and binds each one to a row with a
 * title and an icon. The constructor points the current book at master.txt. loadBooks then fills
 * the list with a fixed first entry that points to booklist.txt, followed by one entry for each
 * usable asset line, and records which icon each entry's notes name. bindView, reached through
 * getView, reads that list and icon map, so loadBooks must have run before any row is drawn.
 */
package com.allero.hymnapps;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allero.sladlfoi.R;

import app.download.AppUtils;
import app.favorites.FavoriteSong;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class BookListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FavoriteSong> books;
	private final String tag = "ListBookSongAdapter";
	/**
	 * Maps an entry's notes text to a drawable id. Only drawables that were found are stored, so a
	 * missing key means the default icon is used.
	 */
	private Hashtable<String, Integer> imageIdsByFile;
	/**
	 * Index 0 is the icon for ordinary entries and index 1 the icon for entries whose category is
	 * Favorites.
	 */
	private Integer[] defaultIcons = { R.drawable.musika_vang, R.drawable.heart_blue };
	private FavoriteSong currentBook = null;
	
	public BookListAdapter(Context c)
	{
		super();
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		this.currentBook = new FavoriteSong();
		this.currentBook.title = ""; 
		// loadBooks opens the asset named by this subtitle, so this adapter lists the entries of
		// master.txt.
		this.currentBook.subtitle = "master.txt";
		this.currentBook.extra = "book";
		
		// loadBooks catches and logs its own read errors, so a failed read still leaves an adapter
		// whose list holds the fixed first entry.
		try {
			loadBooks();
		} catch(Exception e) {
			e.printStackTrace();
		}
	} 
	
	
    /**
     * Keeps a row's child views in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView  titleView;
        public ImageView iconView;
        public ImageView audioView;
    }
    
    public View bindView(int position, View view, ViewGroup parent) {
    	ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.lviewrelativelayout3, parent, false);
            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.lviewItem_SongTitleTxt);
            holder.iconView  = view.findViewById(R.id.imageViewlv1);
            holder.audioView = view.findViewById(R.id.imgAudio);
            view.setTag(holder);
        } else { holder = (ViewHolder) view.getTag(); }

        // Book rows never show the audio marker, and GONE also removes the space it would take.
        holder.audioView.setVisibility(View.GONE);
        FavoriteSong book = books.get(position);
        holder.titleView.setText(book.title);
        // The category test ignores case. Favorites entries get icon index 1. Other entries get
        // their own drawable when notes is longer than two characters and is in the map, and icon
        // index 0 otherwise.
        if( !book.category.equalsIgnoreCase("Favorites") ) {
        	if( book.notes != null && book.notes.length() > 2  ) {
	        	if( imageIdsByFile.containsKey(book.notes) ) {
	        		holder.iconView.setImageResource(imageIdsByFile.get(book.notes));
	        	} else holder.iconView.setImageResource(defaultIcons[0]);
        	} else holder.iconView.setImageResource(defaultIcons[0]);
        } else holder.iconView.setImageResource(defaultIcons[1]);
        holder.iconView.setContentDescription(book.title);
        return view;
    }
    
    /**
     * Recreates both the list and the icon map on every call, so calling it again discards earlier
     * entries instead of adding duplicates.
     */
    public void loadBooks() {
		AssetManager assetManager = context.getAssets();

		books = new ArrayList<FavoriteSong>();
		
		// First entry lists all books
		FavoriteSong master = new FavoriteSong();
		master.title = context.getString(R.string.AllBookTitle);
		master.subtitle = "booklist.txt";
		master.extra = "book";
		books.add(master);
		
		imageIdsByFile = new Hashtable<String, Integer>();

		// Any read or parse exception is logged and stops parsing, keeping the entries added so
		// far.
		try {
			String url="";
			
			InputStream myInput;
			if( currentBook != null && currentBook.subtitle != null )
				 myInput = assetManager.open(currentBook.subtitle);
			else myInput = assetManager.open("booklist.txt");
			
			if (myInput != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(myInput));
				String line;
				if ((line =  in.readLine()) != null) {
					while ( line != null ) {
						line = line.trim();
						if( !line.startsWith("#") ) {
							// A line starting with url sets the prefix for the rows that follow
							// it, until the next such line. The prefix is the text after the first
							// equals sign, or the whole line if there is none.
							if( line.startsWith("url") ) url = line.substring(line.indexOf("=") + 1);
							else {
									FavoriteSong item = new FavoriteSong();
									// Rows are title~extra~file, with an optional fourth field
									// naming an icon.
									String[] row = line.split("~");
									// Lines with fewer than three fields, blank lines included,
									// are skipped.
									if( row != null && row.length > 2) {
										item.title = row[0];
										item.bookName = row[0];
										item.extra = row[1];
										item.subtitle = row[2];
										item.url = row[2];
										// With prefix "base/" and file "hymns.txt", rating becomes
										// "base/hymns.txt". A prefix of zero or one character is
										// ignored.
										if( url.length() > 1 ) item.rating = url + item.subtitle;
										
										if( row.length > 3 ) {
											item.notes = row[3];
											// The drawable name is the text before the first dot,
											// e.g. "gold.png" gives "gold", as does "gold"; only
											// ids above zero are stored.
											String pic = row[3].indexOf(".") < 0 ? row[3] : row[3].substring(0, row[3].indexOf("."));
											Log.d(tag, "Res name: "+pic);
											int resId = AppUtils.getResourceId(context, "drawable", pic, -1);
											if( resId > 0 ) imageIdsByFile.put(item.notes, resId);
										}
									    books.add(item);
									}
							}
						}
						line =  in.readLine();
					}
				}
				in.close();
				myInput.close();	
			} 
		 } catch(Exception e) {
			 Log.d(tag," initialize() Exception: " + e.toString());
		 }
	}

    
    @Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		if( position < books.size() ) return books.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}
}
