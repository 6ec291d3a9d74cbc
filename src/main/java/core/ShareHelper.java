package core;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

/**
 * Shares a song page through the system's share sheet.
 */
public class ShareHelper
{

    /**
     * Sends the page as HTML with a plain text form beside it for apps that take only text.
     */
    public static void shareHtml(Activity activity, String subject, String html)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
        // Html.fromHtml with a flag needs API 24. The plain form drops the tags, so "<b>Hymn</b>"
        // becomes "Hymn".
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString());
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
