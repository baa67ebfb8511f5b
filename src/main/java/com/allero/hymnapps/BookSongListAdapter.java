/*
 * Lists the entries of one book asset, or of booklist.txt when no book or book file is given, and
 * adds a link to the saved favorites. loadBooks parses the asset into entries and an icon map. It
 * then loads the favorites store through an AES-backed cipher and places the favorites link first
 * when favorites exist, or last otherwise. bindView uses the list and the map for each row, and
 * chooses the heart icon for the link by its Favorites category.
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

import com.allero.hymnapps.ads.AesCrypto;
import com.allero.sladlfoi.R;

import app.download.AppUtils;
import app.favorites.FavoriteSong;
import app.favorites.FavoriteSongStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class BookSongListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FavoriteSong> songs;
	private final String tag = "ListBookSongAdapter";
	/**
	 * Holds only the notes values whose drawable was found, keyed by that notes text.
	 */
	private Hashtable<String, Integer> imageIdsByFile;
	/**
	 * Index 0 is the plain entry icon and index 1 the favorites icon.
	 */
	private Integer[] defaultIcons = { R.drawable.musika_vang, R.drawable.heart_blue };
	private FavoriteSong currentBook = null;
	
	/**
	 * With no current book, loadBooks reads booklist.txt.
	 */
	public BookSongListAdapter(Context c)
	{
		super();
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		
		try {
			loadBooks();
		} catch(Exception e) {
			e.printStackTrace();
		}
	} 
	
	public BookSongListAdapter(Context c, FavoriteSong thisBook)
	{
		super();
		this.context = c;
		this.inflater = LayoutInflater.from(c);
		// The subtitle of this book names the asset that loadBooks reads.
		this.currentBook = thisBook;
		
		try {
			loadBooks();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    
	public static class ViewHolder {
        public TextView  titleView;
        public ImageView iconView;
        public ImageView audioView;
    }

    /**
     * Binds a book entry to a list row, choosing the favorites icon,
     * the book's own icon or the default icon.
     */
    public View bindView(int position, View view, ViewGroup parent) {
    	ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.lviewrelativelayout, parent, false);
            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.lviewItem_SongTitleTxt);
            holder.iconView  = view.findViewById(R.id.imageViewlv1);
            holder.audioView = view.findViewById(R.id.imgAudio);
            // The view tag is an object that helps with performance. 
            // It keeps a reference of the view children to avoid repetitive expensive call to findViewById()
            view.setTag(holder);
        } else { holder = (ViewHolder) view.getTag(); }

        // INVISIBLE hides the audio marker but keeps its space in the row.
        holder.audioView.setVisibility(View.INVISIBLE);
        
        FavoriteSong book = songs.get(position);
        holder.titleView.setText(book.title);
        // Only the favorites link built in loadBooks sets this category here, so it alone gets
        // icon index 1.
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
     * Starts fresh lists on each call, so a repeated call rebuilds the list instead of adding to
     * it.
     */
    public void loadBooks() {
		AssetManager assetManager = context.getAssets();

		songs = new ArrayList<FavoriteSong>();
		imageIdsByFile = new Hashtable<String, Integer>();

		try {
			String url="", categoryName="";
			
			// Falls back to booklist.txt when there is no book or the book has no file.
			if( currentBook == null || currentBook.subtitle == null ) categoryName = "booklist.txt";
			else categoryName = currentBook.subtitle; 
			InputStream myInput = assetManager.open(categoryName);
			if (myInput != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(myInput));
				String line;
				if ((line =  in.readLine()) != null) {
					while ( line != null ) {
						line = line.trim();
						if( !line.startsWith("#") ) {
							// The prefix after the equals sign applies to the rows below it until
							// another url line replaces it.
							if( line.startsWith("url") ) url = line.substring(line.indexOf("=") + 1);
							else {
									FavoriteSong item = new FavoriteSong();
									String[] row = line.split("~");
									// A row needs at least title, extra and file separated by
									// tildes. Shorter lines are dropped.
									if( row != null && row.length > 2) {
										item.title = row[0];
										item.bookName = row[0];
										item.extra = row[1];
										item.subtitle = row[2];
										item.url = row[2];
										// For example, prefix "base/" and file "a.txt" give rating
										// "base/a.txt".
										if( url.length() > 1 ) item.rating = url + item.subtitle;
										
										if( row.length > 3 ) {
											// A fourth field of the form sheetUrl=x stores x as
											// the sheet file and sets no icon.
											if( row[3].startsWith("sheetUrl") ) item.pdfFile = row[3].substring(row[3].indexOf("=") + 1);
											else {
												item.notes = row[3];
												// The drawable name is the text before the first
												// dot, so "gold.png" looks up "gold", and "gold"
												// itself. Only ids above zero are kept.
												String pic = row[3].indexOf(".") < 0 ? row[3] : row[3].substring(0, row[3].indexOf("."));
												Log.d(tag, "ListBookSongAdapterRes name: "+pic);
												int resId = AppUtils.getResourceId(context, "drawable", pic, -1);
												if( resId > 0 ) imageIdsByFile.put(item.notes, resId);
											}
										}
									    songs.add(item);
									}
							}
						}
						line =  in.readLine();
					}
				}
				in.close();
				myInput.close();	
				
				// The store reads and writes favorite lines through this cipher.
				AesCrypto aes = new AesCrypto("FAVORITES_CIPHER_KEY");
				FavoriteSongStore store = new FavoriteSongStore(context, context.getString(R.string.favorityFile),
						new FavoriteSongStore.StringCipher()
						{
							@Override
							public String decrypt(String data) 
							{
								if( data != null && aes != null ) {
									Log.d(tag,"Decrypting fav line: " + data);
									return aes.decrypt(data);
								} else return null;	
							}
							@Override
							public String encrypt(String plaintext) 
							{ 
								// Plaintext is trimmed before encryption, and a null input gives
								// null in both directions.
								if( plaintext != null && aes != null ) {
									Log.d(tag,"Encrypting fav line: " + plaintext);
									return aes.encrypt(plaintext.trim().getBytes()); 
								} else return null;
							}
						});
				// The favorites must be loaded before getFavorites is read just below.
				store.load();
				
				FavoriteSong favLink = new FavoriteSong();
				favLink.category = "Favorites";
				favLink.title = context.getString(R.string.favoriteTitle);
				favLink.subtitle = "favorites";
				
				// The favorites entry goes first when there are saved favorites
				ArrayList<FavoriteSong> items = store.getFavorites();
				// With no saved favorites, the link moves to the end of the list instead of the
				// front.
				if( items != null && items.size() > 0 ) songs.add(0, favLink);
				else songs.add(favLink);
			} 
		 } catch(Exception e) {
			 // A failure before the favorites step leaves the list without the favorites link.
			 Log.d(tag," initialize() Exception: " + e.toString());
		 }
	}

    
    @Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null.
		if( position < songs.size() ) return songs.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}
}
