/*
 * Keeps the favourite songs as an in-memory list that mirrors a private file. load replaces the
 * list with the file's decoded lines. add and remove change the list and then rewrite the whole
 * file through save, with the codec applied to each line. Call load before add or remove, or the
 * next save replaces the file with only the songs added since.
 */
package songs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import songbook.PraiseItem;
import songbook.SongSearcher;

/**
 * The favourite songs, kept in a private file with one encoded line a song. A line holds the
 * '~' separated fields path~title~number~listType~category~section~extraInfo~musicFile~songId~
 * pdfFile~sheetImage~url~activeBook, a null field as an empty one.
 */
public class FavoriteList
{
	/**
	 * decryptLine returns null for a line that can't be read, and load skips that line. A null
	 * from encryptLine leaves that song out of the file.
	 */
	public interface LineCodec
	{
		String decryptLine(String line);
		String encryptLine(String line);
	}

	private final Context context;
	private final String fileName;
	private final LineCodec codec;
	private final ArrayList<PraiseItem> items = new ArrayList<PraiseItem>();

	public FavoriteList(Context context, String fileName, LineCodec codec)
	{
		this.context = context;
		this.fileName = fileName;
		this.codec = codec;
	}

	/**
	 * Reads the file again; lines that don't decode are skipped, a missing file gives no songs.
	 */
	public void load()
	{
		// The list is cleared first, so loading twice does not duplicate songs.
		items.clear();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null)
			{
				String decoded = codec.decryptLine(line);
				if (decoded != null)
				{
					items.add(toItem(decoded));
				}
			}
			reader.close();
		}
		catch (FileNotFoundException e)
		{
			Log.d("FavoriteList", "load() no favorites file yet");
		}
		catch (IOException e)
		{
			Log.d("FavoriteList", "load() failed " + e.toString());
		}
	}

	public ArrayList<PraiseItem> getItems()
	{
		// This is the live list, not a copy, and changes made through it are written only at the
		// next add or remove.
		return items;
	}

	public void add(PraiseItem item)
	{
		// A song that find already matches is ignored, and the file is left untouched.
		if (find(item) == null)
		{
			items.add(item);
			save();
		}
	}

	public void remove(PraiseItem item)
	{
		PraiseItem found = find(item);
		if (found != null)
		{
			// The stored match is removed, which can be a different object from the one passed in.
			items.remove(found);
			save();
		}
	}

	// The same rule as SongViewerActivity.isFavorite: section, title and path match.
	private PraiseItem find(PraiseItem item)
	{
		for (PraiseItem p : items)
		{
			// TextUtils.equals counts two nulls as equal, so songs with no section still match.
			if (TextUtils.equals(p.section, item.section) && TextUtils.equals(p.title, item.title) && TextUtils.equals(p.path, item.path))
			{
				return p;
			}
		}
		return null;
	}

	private void save()
	{
		try
		{
			// MODE_PRIVATE truncates the file, so the whole list is written out each time.
			Writer writer = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), StandardCharsets.UTF_8);
			for (PraiseItem p : items)
			{
				String encoded = codec.encryptLine(toLine(p));
				if (encoded != null)
				{
					writer.write(encoded + "\n");
				}
			}
			writer.close();
		}
		catch (IOException e)
		{
			Log.d("FavoriteList", "save() failed " + e.toString());
		}
	}

	private static String toLine(PraiseItem p)
	{
		// A song with only path "a.html", title "Hymn" and id 0 gives "a.html~Hymn~~~~~~~0~~~~".
		// The null fields become empty, so the line always has 13 fields.
		String[] fields = {p.path, p.title, p.number, p.listType, p.category, p.section, p.extraInfo,
				p.musicFile, Integer.toString(p.songId), p.pdfFile, p.sheetImage, p.url, p.activeBook};
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.length; i++)
		{
			line.append(i > 0 ? "~" : "").append(fields[i] == null ? "" : fields[i]);
		}
		return line.toString();
	}

	private static PraiseItem toItem(String line)
	{
		String[] f = line.split("~", -1);
		// parseLine fills the song-line fields, and the three extra fields are added after it.
		PraiseItem p = SongSearcher.parseLine(f);
		p.sheetImage = field(f, 10);
		p.url = field(f, 11);
		p.activeBook = field(f, 12);
		return p;
	}

	private static String field(String[] f, int i)
	{
		// An empty field comes back as null, so an empty string and a null do not survive a save
		// and load as different values.
		return i < f.length && f[i].length() > 0 ? f[i] : null;
	}
}
