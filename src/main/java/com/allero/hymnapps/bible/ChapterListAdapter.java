/*
 * Shows one grid cell per chapter number in a book's verse-count map, in ascending order, with the
 * cell image hidden.
 */
package com.allero.hymnapps.bible;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allero.sladlfoi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChapterListAdapter extends BaseAdapter
{
	Context context = null;
	private HashMap<Integer, Integer> verseCounts = null;
	ArrayList<Integer> chapters;
	public static class ViewHolder
	{
		public TextView title;
		public ImageView image;
	}
	
	/**
	 * verseCounts must be non-null. Keys sort numerically, e.g. {10, 2, 1} gives 1, 2, 10; a
	 * chapter missing from the map gets no cell.
	 */
	public ChapterListAdapter(Context context, HashMap<Integer, Integer> verseCounts)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context); 
		this.verseCounts = verseCounts;
		
		this.chapters = new ArrayList<Integer> ();
    for (int chapter: this.verseCounts.keySet())
    {
    	chapters.add(chapter);
    }
    Collections.sort(chapters);
	}
	
	private LayoutInflater inflater;


	@Override
	public Integer getItem(int position)
	{

		// Positions past the end give -1, which the chapter tap handler ignores.
		if (position < chapters.size())
		{
			return chapters.get(position);
		}
		
		return new Integer(-1);
	}

	@Override
	public int getCount() {
		return this.chapters.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New cells keep a ViewHolder in their tag so recycled cells reuse the looked-up views.
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_cell_layout, parent, false);
				      
			holder.image = convertView.findViewById(R.id.imgCell);
			holder.title = convertView.findViewById(R.id.txtCell);
			convertView.setTag(holder);
			holder.image.setVisibility(View.GONE);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();        
		}
		
		int chapterVal = chapters.get(position);
		
		// The number is padded with a space on each side in the cell text.
		holder.title.setText(" " + chapterVal + " ");
		
		return convertView;
	}
	
	

}
