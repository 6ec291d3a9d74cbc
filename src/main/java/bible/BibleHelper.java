package bible;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

import app.R;

/**
 * The Bible menu of the song viewer: a list of the Bible's books whose choice opens the separate
 * Bible app at that book.
 */
public class BibleHelper
{
    private static final String BIBLE_PACKAGE = "com.allero.myholybible";
    private static final String EXTRA_BOOK = "book";

    private Activity activity;
    private String defaultTitle;
    private String[] books;

    public BibleHelper(Activity activity)
    {
        this.activity = activity;
    }

    public void initialize()
    {
        // Without this call a null title leaves the dialog untitled.
        defaultTitle = activity.getString(R.string.bibleMenuTitle);
    }

    /**
     * Loads the book names; the caller runs this off the main thread.
     */
    public void prepare()
    {
        books = activity.getResources().getStringArray(R.array.bible_books);
    }

    /**
     * Shows the books in a dialog, so the anchor is not needed to place it. A null title gives the
     * default title; book, when given, is marked as the current choice.
     */
    public void showBibleMenu(View anchor, String title, String book)
    {
        // prepare runs off the main thread. Until it has finished, a menu request only logs and
        // shows nothing.
        if (books == null)
        {
            Log.d("BibleHelper", "showBibleMenu() books not loaded yet");
            return;
        }
        // The click handler uses this exact array, so the chosen index always matches the list the
        // dialog shows.
        final String[] items = books;
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : defaultTitle)
                .setSingleChoiceItems(items, Arrays.asList(items).indexOf(book), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        openBible(items[which]);
                    }
                })
                .show();
    }

    private void openBible(String book)
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(BIBLE_PACKAGE);
        // The launch intent is null when the Bible app isn't installed; choosing a book then does
        // nothing visible.
        if (intent == null)
        {
            Log.d("BibleHelper", "openBible() Bible app not installed");
            return;
        }
        intent.putExtra(EXTRA_BOOK, book);
        activity.startActivity(intent);
    }
}
