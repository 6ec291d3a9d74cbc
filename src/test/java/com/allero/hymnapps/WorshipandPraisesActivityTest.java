package com.allero.hymnapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.R;
import app.res.IdRes;
import songbook.PraiseItem;

@RunWith(RobolectricTestRunner.class)
public class WorshipandPraisesActivityTest
{
	@Test
	public void listsTheBooksAndOpensAnAssetBook() throws Exception
	{
		WorshipandPraisesActivity main = Robolectric.buildActivity(WorshipandPraisesActivity.class).setup().get();
		ListView books = main.findViewById(R.id.bookList);
		assertEquals(5, books.getAdapter().getCount());
		assertEquals("Praise Songs", books.getAdapter().getItem(2).toString());

		books.performItemClick(null, 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SongPickerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("praise", ((PraiseItem) intent.getSerializableExtra("praiseitem")).path);

		SongPickerActivity picker = Robolectric.buildActivity(SongPickerActivity.class, intent).setup().get();
		ListView songs = picker.findViewById(IdRes.SONG_LIST);
		Idle.until(() -> songs.getAdapter() != null);
		assertEquals(picker.getAssets().list("praise").length, songs.getAdapter().getCount());
	}
}
