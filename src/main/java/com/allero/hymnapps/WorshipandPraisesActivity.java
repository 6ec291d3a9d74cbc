/*
 * Sets up remote config and the ad helpers, then builds the book list from the song_books string
 * array with SongSearcher.parseLine. A tapped book goes to the picker as a serialized PraiseItem.
 * A launch with the player's action also starts the viewer on top.
 */
package com.allero.hymnapps;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.R;
import app.ads.AmazonApsAdUtil;
import app.ads.WpUtil;
import songbook.PraiseItem;
import songbook.SongSearcher;

/**
 * The launcher: lists the song books and opens the chosen one in the song picker. Started by
 * the now-playing notification, it reopens the playing song.
 */
public class WorshipandPraisesActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		new WpUtil(this);
		WpUtil.initRemoteConfig(this);
		AmazonApsAdUtil.initializeAps(this);

		// The same list backs the adapter and the click handler, so a click position always
		// indexes the book that was shown.
		final ArrayList<PraiseItem> books = new ArrayList<PraiseItem>();
		for (String line : getResources().getStringArray(R.array.song_books))
		{
			// the picker's '~' order: path~title~number~listType~category~section
			books.add(SongSearcher.parseLine(line.split("~", -1)));
		}

		ListView bookList = findViewById(R.id.bookList);
		// ArrayAdapter shows each item's toString, which is the book's title.
		bookList.setAdapter(new ArrayAdapter<PraiseItem>(this, android.R.layout.simple_list_item_1, books));
		bookList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.d("WorshipandPraisesActivity", "Opening book: " + books.get(position).title);
				Intent intent = new Intent(WorshipandPraisesActivity.this, SongPickerActivity.class);
				// PraiseItem is Serializable, so the whole item goes in the intent, and the key
				// must match what the picker reads.
				intent.putExtra("praiseitem", books.get(position));
				startActivity(intent);
			}
		});

		Intent intent = getIntent();
		// The viewer starts after the list is set up, so leaving the viewer returns to the book
		// list.
		if ("bySongViewerPlayer".equals(intent.getAction()))
		{
			Log.d("WorshipandPraisesActivity", "Reopening the playing song");
			Intent viewer = new Intent(this, SongViewerActivity.class);
			// The SongBook extra is passed on unchanged, and is null when the launch did not carry
			// one.
			viewer.putExtra("SongBook", intent.getSerializableExtra("SongBook"));
			startActivity(viewer);
		}
	}
}
