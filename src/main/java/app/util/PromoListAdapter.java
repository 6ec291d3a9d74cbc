/*
 * Builds a list of other apps to promote from a text asset and shows them as rows of title,
 * message and icon. loadItems must run before the adapter is used: it fills items, which getCount,
 * getItem and getView all read, and getCount alone copes with items still being null. Each row
 * reuses its views through a PromoViewHolder stored in the view's tag, and icons are looked up by
 * name through NetUtils.getResourceId.
 */
package app.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.res.AppResources;
import app.res.IdRes;
import app.res.LayoutIds;

public class PromoListAdapter extends BaseAdapter {

	private static String logTag = "ListAdapterForAppListing";

	private LayoutInflater inflater;
	/**
	 * Null until loadItems runs; afterwards it holds only items that have a title and a package
	 * name other than this app's.
	 */
	List items; 
	private Context context;
	String assetFileName = "_sam_app_promo_listing.txt";

	public PromoListAdapter(Context context) {
		this.context = context; 
		inflater = LayoutInflater.from(context);
	}

	@Override
	public PromoItem getItem(int position) {
		// A position past the end gives null instead of throwing.
		if (position < items.size())
			return (PromoItem) items.get(position);
		else
			return null;
	}

	// Reads the promo listing asset: one brace-delimited block of "key: value" lines per app.
	public void loadItems() {
		String jsonLine;
		BufferedReader reader = null;
		try {
			items = new ArrayList<PromoItem>();

			InputStream is = context.getAssets().open(
					assetFileName);

			InputStreamReader isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);
			jsonLine = reader.readLine();

			String thisPackageName = context.getPackageName();
			String promoMessageKey = context.getString(AppResources.promoMessage);

			while (jsonLine != null) {
				String jsonPartialLine;

				// A block starts only at a line beginning with "{"; any other line yields an empty
				// item, which the title check below discards.
				boolean partialPackageFound = jsonLine.startsWith("{");
				PromoItem item = new PromoItem();

				while (partialPackageFound) {
					jsonPartialLine = reader.readLine();
					if (jsonPartialLine != null) {
						
						jsonPartialLine = jsonPartialLine.trim();
						
						if (jsonPartialLine.startsWith("title")
								&& jsonPartialLine.indexOf(":") > 0) {
							// The value is the text between the first and second colon, so "title:
							// Part 1: Intro" gives "Part 1".
							String titleLine = jsonPartialLine
									.split(":", -1)[1];
							item.title = titleLine.trim();
						}
						if (jsonPartialLine.startsWith("package")
								&& jsonPartialLine.indexOf(":") > 0) {
							String packageLine = jsonPartialLine
									.split(":", -1)[1];
							item.packageName = packageLine.trim();
						}
						
						if (jsonPartialLine.startsWith("msg")
								&& jsonPartialLine.indexOf(":") > 0) {
							String msgLine = jsonPartialLine
									.split(":", -1)[1];
							item.message = msgLine.trim();
						}
						
						// The localized message key is checked after "msg", so when both appear in
						// one block the later line sets the message.
						if (jsonPartialLine.startsWith(promoMessageKey)
								&& jsonPartialLine.indexOf(":") > 0) {
							String promoMsgLine = jsonPartialLine.split(":", -1)[1];
							item.message = promoMsgLine.trim();
						}
						
						if (jsonPartialLine.startsWith("icon")
								&& jsonPartialLine.indexOf(":") > 0) {
							String iconLine = jsonPartialLine
									.split(":", -1)[1];
							item.iconName = iconLine.trim();
						}
						
						
						if (jsonPartialLine.startsWith("}")) {
							partialPackageFound = false;
						}

					} else
						partialPackageFound = false;
				}
				
				// Entries without a title or package, or naming this app's own package, are
				// skipped.
				if (item.title != null && item.packageName != null 
						&& ! item.packageName.equalsIgnoreCase(thisPackageName)) {
					items.add(item);
				}
				
				jsonLine = reader.readLine();
			}

			reader.close();
		} catch (Exception e) {
			Log.d(logTag, "initializeData Failed " + e.toString());
			try {
				if (reader != null) reader.close();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;

		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public static class PromoViewHolder {
		public TextView titleView;
		public TextView messageView;
		public ImageView iconView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		PromoViewHolder viewHolder;
		if (convertView == null) {

			view = inflater.inflate(LayoutIds.promoItem, parent, false);

			viewHolder = new PromoViewHolder();
			viewHolder.messageView = view.findViewById(IdRes.messageView);
			viewHolder.titleView = view.findViewById(IdRes.titleView);
			viewHolder.iconView = view.findViewById(IdRes.iconView);

			view.setTag(viewHolder);

		} else {
			view = convertView;
			viewHolder = (PromoViewHolder) view.getTag();
		}

		// Reads items directly, so getView relies on loadItems having run.
		PromoItem item = (PromoItem) items.get(position);
				
		viewHolder.titleView.setText(item.title);
		viewHolder.messageView.setText(item.message);
		
		String resourceName = item.iconName;
		if (resourceName != null) {
			// A name with no matching drawable gives -1, and the icon is then not set.
			int resourceId = NetUtils.getResourceId(this.context, "drawable", resourceName, -1);
			if (resourceId > 0) {
				viewHolder.iconView.setImageResource(resourceId);
			}
		}
	
		return view;
	}
}
