/*
 * Binds a prepared list of songs to rows that show the song's artist field and title, an optional
 * book name, an icon and an audio marker. The caller supplies the list and an icon array. One icon
 * applies to every row, while two or more are read by row position. A song whose notes name a
 * drawable overrides the array icon.
 */
package com.allero.hymnapps;

import android.content.Context;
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

import java.util.ArrayList;

public class SongListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FavoriteSong> songs;
	private Integer[] icons;
	/**
	 * True when fewer than two icons are given, so every row uses icons[0].
	 */
	private Boolean singleIcon = false;
	
	public SongListAdapter(Context c)
	{
		super();
		this.context = c;
		this.inflater = LayoutInflater.from(c);
	}
	
	public SongListAdapter(Context c, Integer[] icons, ArrayList<FavoriteSong> items)
	{
		this(c);
	
		// Songs are assigned before the length check, so a null icon array is only logged and the
		// list is still kept.
		try {
			this.icons = icons;
			this.songs = items;
			if( icons.length < 2 ) singleIcon = true;
		} catch(Exception e) {
			Log.d("ListCustomAdapter", e.toString());
		}
	}

	/**
	 * Returns the list passed in, not a copy.
	 */
	public ArrayList<FavoriteSong> getSongs() { return songs; }
    
	public static class ViewHolder {
        public TextView  titleView;
        public TextView  bookView;
        public ImageView iconView;
        public ImageView audioView;
    }

    /**
     * Binds a song to a list row: number and title, book name, icon and
     * the audio marker.
     */
    public View bindView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.lviewrelativelayout2, parent, false);
            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.lviewItem_SongTitleTxt);
            holder.bookView = view.findViewById(R.id.txtBookTitle);
            holder.iconView = view.findViewById(R.id.imageViewlv1);
            // The view tag is an object that helps with performance. It keeps a reference of the view children to avoid repetitive expensive call to findViewById()
            view.setTag(holder);
            // The holder is already in the tag, so filling this field after setTag still reaches
            // later binds.
            holder.audioView  = view.findViewById(R.id.imgAudio);
        } else { holder = (ViewHolder) view.getTag(); }

        FavoriteSong song =  songs.get(position);
        // For example, artist "12" and title "Grace" show as "12 Grace".
        holder.titleView.setText(song.artist + " " + song.title);
        
        if( song.bookName != null && song.bookName.length() > 0 ) {
        	holder.bookView.setText(song.bookName);
        	holder.bookView.setVisibility(View.VISIBLE);
        } else holder.bookView.setVisibility(View.GONE);
        
        // With two or more icons, row n uses icons[n], so the array needs an entry for every row.
        int iconId = (singleIcon) ? icons[0] : icons[position];
        // Notes need a dot after the first character. "gold.png" looks up drawable "gold", and
        // when no drawable is found the array icon stays.
        if( song.notes != null && song.notes.indexOf(".") > 0) {
			String pic = song.notes.substring(0, song.notes.indexOf("."));
			int resId = AppUtils.getResourceId(context, "drawable", pic, -1);
			iconId = (resId > 0) ? resId : iconId;
        }
        holder.iconView.setImageResource(iconId);
        holder.iconView.setContentDescription(song.title);
        
        String audiofile = song.audioFile;
    	// The marker shows only for an audio file name longer than three characters.
    	if( audiofile != null && audiofile.length() > 3 )
    		holder.audioView.setVisibility(View.VISIBLE);
    	else holder.audioView.setVisibility(View.GONE);
        return view;
    }
    
    
    @Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		if( position < songs.size() ) return songs.get(position);
		// A position past the end returns null.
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
