/*
 * List adapter showing promoted apps read from a text asset. initializeData must run before rows
 * are bound; until it does, getCount reports zero. It parses brace-delimited blocks of "key:
 * value" lines into PromoInfo entries. getView then binds each entry's title, message and a
 * drawable icon looked up by name, reusing rows through ViewHolder.
 */
package app.download;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.layouts.PromoIds;
import app.res.layouts.PromoLayouts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PromoListAdapter extends BaseAdapter {

	List<PromoInfo> items;
	String assetFileName = "_sam_app_promo_listing.txt";
	private Context context;
	private LayoutInflater inflater;
	private static String TAG = "ListAdapterForAppListing";

	public PromoListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public PromoInfo getItem(int position) {
		// A position past the end gives null rather than throwing.
		if (position < items.size()){
			return items.get(position);
		}
		return null;
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids are not usable to tell rows apart.
		return 0;
	}
	public void initializeData() {
		try {
			// The list is created before the asset is opened, so a missing asset leaves it empty
			// and a failure partway keeps the entries parsed so far.
			items = new ArrayList<>();
			InputStream is = context.getAssets().open(assetFileName);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			String mainPkgName = context.getPackageName();
			while (line != null) {
				// A line starting with "{" opens a block whose own text is not parsed; the lines
				// after it are read until one starts with "}" or the file ends. Lines outside any
				// block are skipped.
				boolean isBlockMode = line.startsWith("{");
				String curLine = null;
				PromoInfo pinfo = new PromoInfo();
				while (isBlockMode) {
					curLine = br.readLine();
					if (curLine != null){
						curLine = curLine.trim();
						if (curLine.startsWith("title") && curLine.indexOf(":") > 0)
							pinfo.title = curLine.split(":")[1].trim();
						if (curLine.startsWith("package") && curLine.indexOf(":") > 0)
							pinfo.packageName = curLine.split(":")[1].trim();
						if (curLine.startsWith("msg") && curLine.indexOf(":") > 0)
							pinfo.message = curLine.split(":")[1].trim();
						if (curLine.startsWith("icon") && curLine.indexOf(":") > 0)
							pinfo.iconName = curLine.split(":")[1].trim();
						if (curLine.startsWith("}"))
							isBlockMode = false;
					}else isBlockMode = false;
				};
				// Only entries with both title and package are kept, and this app's own package is
				// left out, ignoring case.
				if (pinfo.title != null && pinfo.packageName != null && !pinfo.packageName.equalsIgnoreCase(mainPkgName))
					items.add(pinfo);
				line = br.readLine();
			}
			br.close();
		}catch(Exception ex){
			Log.d(TAG,"initializeData Failed "+ex.toString());
		}
	}
	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(PromoLayouts.promoListItem, parent, false);
			holder = new ViewHolder();
			holder.messageView = convertView.findViewById(PromoIds.promoMessage);
			holder.titleView = convertView.findViewById(PromoIds.promoTitle);
			holder.iconView = convertView.findViewById(PromoIds.promoIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PromoInfo pinfo = items.get(position);
		holder.titleView.setText(pinfo.title);
		holder.messageView.setText(pinfo.message);
		// A recycled row must not keep the icon of the entry it showed before.
		holder.iconView.setImageDrawable(null);
		if (pinfo.iconName != null){
			// Looks up a drawable by name with -1 as the default; only a positive id is set,
			// otherwise the icon stays cleared.
			int iconId = AppUtils.getResourceId(context, "drawable", pinfo.iconName, -1);
			if (iconId > 0){
				holder.iconView.setImageResource(iconId);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView titleView;
		public TextView messageView;
		public ImageView iconView;
	}
}
