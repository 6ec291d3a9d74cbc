/*
 * Backs a list of songs with one row each, inflated from song_row. getView fills a row from the
 * PraiseItem at that position and an icon taken by cycling through the icon array. The adapter
 * holds the caller's list itself, not a copy of its contents.
 */
package ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.R;
import songbook.PraiseItem;

/**
 * Shows a row per song: an icon, the song's number and its title.
 */
public class SongListAdapter extends BaseAdapter
{
	private final Activity activity;
	private final Integer[] icons;
	private final ArrayList songs;

	public SongListAdapter(Activity activity, Integer[] icons, ArrayList songs)
	{
		this.activity = activity;
		// icons must hold at least one id, because each row's icon is icons[position %
		// icons.length]; with three icons, row 4 gets icons[1], so the icons repeat every three
		// rows.
		this.icons = icons;
		this.songs = songs;
	}

	/**
	 * The very list shown, so sorting it in place and calling notifyDataSetChanged reorders the rows.
	 */
	public ArrayList getSongs()
	{
		return songs;
	}

	@Override
	public int getCount()
	{
		return songs.size();
	}

	@Override
	public PraiseItem getItem(int position)
	{
		return (PraiseItem) songs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row has all three of its views set again, so nothing from the song it showed
		// before remains.
		View row = convertView;
		if (row == null)
		{
			row = activity.getLayoutInflater().inflate(R.layout.song_row, parent, false);
		}
		PraiseItem item = getItem(position);
		((ImageView) row.findViewById(R.id.rowIcon)).setImageResource(icons[position % icons.length]);
		((TextView) row.findViewById(R.id.rowNumber)).setText(item.number);
		((TextView) row.findViewById(R.id.rowTitle)).setText(item.title);
		return row;
	}
}
