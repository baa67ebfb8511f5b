/*
 * Feeds a list of BookInfo into a grid, with one text cell per book showing its name and the cell
 * image hidden.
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

public class BookListAdapter extends BaseAdapter
{
	Context context = null;
	ArrayList<BookInfo> books = null;
	public static class ViewHolder
	{
		public TextView title;
		public ImageView image;
	}
	
	public BookListAdapter(ArrayList<BookInfo> books, Context context)
	{
		this.books = books;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);   
	}
	
	private LayoutInflater inflater;

	@Override
	public BookInfo getItem(int position) {
		// Positions past the end return null instead of throwing; a negative position still
		// throws.
		if (books != null && position < books.size())
		{
			return books.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return books != null ?  books.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are always 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New cells store a ViewHolder in their tag so recycled cells skip the view lookups; the
		// image is hidden once, at creation, and stays hidden on reuse.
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
		
		BookInfo book = books.get(position);
		holder.title.setText(book.name);
		
		return convertView;
	}
	
	

}
