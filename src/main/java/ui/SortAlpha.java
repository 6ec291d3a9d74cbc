package ui;

import java.util.Comparator;

import songbook.PraiseItem;

/**
 * Orders songs by title, ignoring case.
 */
public class SortAlpha implements Comparator<PraiseItem>
{
	@Override
	public int compare(PraiseItem a, PraiseItem b)
	{
		// Titles differing only in case compare as 0 and keep their order in a stable sort.
		return a.title.compareToIgnoreCase(b.title);
	}
}
