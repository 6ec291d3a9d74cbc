package ui;

import java.util.Comparator;

import songbook.PraiseItem;

/**
 * Orders songs by number as numbers; numbers that don't parse come after those that do.
 */
public class SortNumber implements Comparator<PraiseItem>
{
	@Override
	public int compare(PraiseItem a, PraiseItem b)
	{
		Integer x = parse(a.number);
		Integer y = parse(b.number);
		if (x == null || y == null)
		{
			// Either unparseable goes last; both unparseable gives 0.
			return (x == null ? 1 : 0) - (y == null ? 1 : 0);
		}
		return x.compareTo(y);
	}

	private static Integer parse(String number)
	{
		try
		{
			// Surrounding spaces are allowed; null or out-of-range text gives null.
			return Integer.valueOf(number.trim());
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
