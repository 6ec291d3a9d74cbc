/*
 * Shows one song, passed in the launching intent as a PraiseItem, as HTML in a WebView, with
 * toolbar actions for favorites, sharing, sheet music, a Bible menu, themes and music playback
 * under a free-play quota, plus rotating ads. onCreate wires every button to one shared listener,
 * then renders the sheet image page or starts a SongLoaderTask thread whose HtmlLoadTask is posted
 * back to uiHandler. Playback runs on worker threads through the synchronized playMusicThread,
 * with onPrepared and onCompletion driving resume positions and repeats. Banner choice follows a
 * counter persisted in settings, and failures loop back into setAdView until adFailedCount passes
 * 10.
 */
package com.allero.hymnapps;

import songs.FavoriteList;
import songbook.PraiseItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import bible.BibleHelper;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import media.MediaHelper;

import app.ads.AdProduct;
import shared.AdmobAds;
import shared.AdmobListener;
import app.ads.AmazonApsAdUtil;
import shared.Cipher;
import app.ads.WpUtil;

import util.AdFallbackHelper;
import util.EqualizerGifView;
import app.util.NetUtils;

import com.allero.billing.Utils.BillingHelper;
import com.allero.billing.Utils.CatalogEntry;
import com.allero.billing.Utils.InAppBillingActivity;
import com.facebook.ads.AdView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import settings.SettingsStore;

import app.res.AppResources;
import app.res.DrawableRes;
import core.GifRes;
import app.res.IdRes;
import core.IronSourceAds;
import app.res.LayoutIds;
import core.MenuRes;
import core.ShareHelper;

public class SongViewerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener

{
    /**
     * Shared with HtmlLoadTask, which loads the finished song HTML into it; onCreate first shows a
     * waiting message here, and loadPdfImagePage, loadUrlAsync and loadErrorPage also load into
     * it.
     */
    WebView webView;
    final String contentType = "text/html; charset=utf-8";
    /**
     * Charset name used both to read song assets and to decrypt encrypted song content in
     * loadSongPage.
     */
    final String encoding = "utf-8";
    BibleHelper bibleHelper = null;
    /**
     * Song being shown, read from the "SongBook" intent extra in onCreate; most methods
     * dereference it without a null check, so it has to be set before the views are filled in.
     */
    PraiseItem songBook;

    /**
     * True while the current song is in favList; flipped by the favorite button and set by
     * HtmlLoadTask when the song is already saved.
     */
    boolean songFavorited = false;
    /**
     * Last favorite change, "add" or "remove", or empty when there was none; onBackPressed sends
     * it back to the caller as the result intent's action.
     */
    String favAction = "";
    ImageButton backButton, favButton;
    TextView titleView;
    /**
     * Name of the favorites store, taken from resources in onCreate before loadSong starts, and
     * handed to FavoriteList by initFavList.
     */
    String favoritesFileName;
    String errorMessage;
    FavoriteList favList;
    /**
     * Points at this activity so anonymous listeners and runnables can reach it; onDestroy sets it
     * to null.
     */
    Activity hostActivity;
    /**
     * Main-looper handler created in onCreate; the worker threads in this class post every view
     * change through it.
     */
    Handler uiHandler;

    /**
     * Decrypts song pages and favorites lines; created in onCreate before loadSong so the loader
     * thread finds it set.
     */
    private Cipher cipher;
    /**
     * From the "isMusicScore" extra; openSongReader sets it so the new screen shows the sheet
     * image page instead of song text, hides the PDF button and skips the tutorial.
     */
    boolean isMusicScore;
    private FloatingActionMenu fabMenu;
    Visualizer visualizer;
    MediaPlayer mediaPlayer;
    /**
     * Raised by onBackPressed, onStop and onDestroy; the ads thread checks it after every sleep
     * and leaves its loop.
     */
    private boolean stopRequested;
    private Thread adsThread;

    private AdView facebookAdView;
    /**
     * Set to "Share" before a share opens; onResume checks it on return to decide whether to show
     * an interstitial, then resets it.
     */
    String lastAction = "none";
    /**
     * Number of banner load failures on this screen; once above 10, setAdView shows only the
     * fallback ad and the banner setup methods return without loading.
     */
    int adFailedCount;
    AmazonApsAdUtil amazonAds;
    private ActivityResultLauncher intentLauncher;

    /**
     * Alternates between the two interstitial providers: false picks IronSource, true picks Admob,
     * and after each show it flips and is persisted as "hasShownISInterstitialAd" so the
     * alternation carries across screens.
     */
    boolean interstitialShown;

    private boolean isLicensed;
    /**
     * Playback flag kept alongside mediaPlayer.isPlaying; playMusicThread starts playback only
     * when both say idle and otherwise takes the stop branch.
     */
    boolean isPlaying;

    /**
     * Default for the persisted "freeMusicCount" when none is stored; each completed song without
     * a music license lowers it by one, and at 0 checkMusicLicenseAndPlay offers a purchase
     * instead of playing.
     */
    final int freeMusicLimit = 95;
    final int defaultValue = 1;

    BillingHelper billing;
    AdProduct subscriptionCatalog, removeAdsCatalog;

    ImageButton playButton;
    /**
     * Milliseconds into the song where playback was stopped; 0 means the next start resets the
     * player and onPrepared looks up a saved position instead.
     */
    private int playPosition;
    final String musicKey = "music";
    IronSourceAds ironSourceAds; /* IronSource SDK*/
    private ImageView adImageView;
    AdmobAds adsHelper;    /* Google Admob SDK*/

    AdFallbackHelper adViewHelper;

    MediaHelper mediaHelper = null;
    EqualizerGifView equalizerGif;
    /**
     * Request code matched in onRequestPermissionsResult before permissionGranted is updated.
     */
    final int permissionRequestCode = 40022;
    boolean permissionGranted;
    private it.sephiroth.android.library.tooltip.b_2 tutorialStyle = it.sephiroth.android.library.tooltip.b_2.h;  /*comes from Tooltip */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {

        super.onActivityResult(requestCode, resultCode, result);

    }

    /**
     * Replaces every occurrence of findStr by sliding a window of findStr's length one index at a
     * time, comparing case-insensitively when ignCase is set. After a match the scan jumps past
     * the inserted text, so a replacement that itself contains findStr is not matched again.
     * Example: finding "<HEAD>" with ignCase true in "<html><head>" matches at index 6 and resumes
     * at 6 plus the replacement's length. A null bigString gives null; an empty, null or longer
     * findStr returns bigString unchanged.
     */
    public String replaceIgnoreCase(String findStr, String replaceStr, String bigString, boolean ignCase)
    {
        if (bigString == null) return null;
        if ((findStr == null || findStr.length() == 0)) return bigString;
        if (findStr.length() > bigString.length()) return bigString;
        int counter = 0;
        String thesubstr;
        // The second test stops the loop once fewer than findStr.length() characters remain, so
        // the substring below never runs past the end of the string.
        while ((counter < bigString.length()) && (bigString.substring(counter).length() >= findStr.length()))
        {
            thesubstr = bigString.substring(counter, counter + findStr.length());
            if (ignCase ? thesubstr.equalsIgnoreCase(findStr) : thesubstr.equals(findStr))
            {
                bigString = bigString.substring(0, counter) + replaceStr + bigString.substring(counter + findStr.length());
                counter += replaceStr.length();
            } else
            {
                counter++;
            }
        }
        return bigString;
    }

    /**
     * Puts one banner into the ad wrapper, unless ads are licensed, the "DisableAllAds" setting is
     * on, the app is the pro version or an ads subscription exists. The source is chosen by a
     * counter persisted as "AdSwitchCountForViewer", so every call, including the retries made
     * from failure callbacks, moves on to the next slot and the rotation continues across screens.
     */
    void setAdView()
    {
        if (isLicensed || WpUtil.hasRemoveAds)
        {
            return;
        }

        if (NetUtils.getBooleanSetting(this, "DisableAllAds", false))
        {
            Log.d("SongViewerActivity", "setAdView() DisableAllAds is in effect.");

            return;
        }

        Log.d("SongViewerActivity", "setAds() License status: isLicensed: " + isLicensed + " WpUtil.isAdsLicensed: " + WpUtil.hasRemoveAds);

        if (getString(AppResources.isProVersion).equalsIgnoreCase("true"))
        {
            Log.d("SongViewerActivity", "setAdView() This is a Pro version of the App so No Ads should show exiting");
            return;
        }
        if (WpUtil.hasAdsSubscription(this))
        {
            Log.d("SongViewerActivity", "Found Ads Subscription");
            return;
        }

        LinearLayout layout = findViewById(IdRes.adViewWrapper);
        // Cleared first so a retry replaces the previous banner rather than adding a second one
        // beside it.
        layout.removeAllViews();

        // After more than 10 failures no network provider is tried again on this screen; only the
        // fallback ad is shown.
        if (adFailedCount > 10)
        {
            Log.d("SongViewerActivity", "setAdView() adFailedCount: " + adFailedCount);
            adViewHelper.showFallbackAd(layout);
            return;
        }


        int adSwitchCount = NetUtils.getIntSetting(this, "AdSwitchCountForViewer", 0);
        // The counter runs 0 through 9: a stored 9 becomes 10 and wraps to 0, while a stored 3
        // becomes 4 and picks case 4.
        adSwitchCount++;

        if (adSwitchCount > 9)
        {
            adSwitchCount = 0;
        }
        NetUtils.saveIntSetting(this, "AdSwitchCountForViewer", adSwitchCount);

        Log.d("SongViewerActivity", "setAdView() adSwitchCount= " + adSwitchCount);
        Log.d("SongViewerActivity", "setAdView Time Mili " + System.currentTimeMillis());
        // Over ten calls the slots give a direct Admob banner four times (2, 5, 7, and 9 through
        // default), IronSource three times (1, 3, 6, with slot 1 also starting the APS IronSource
        // banner), the APS Admob banner twice (4, 8) and the fallback ad once (0).
        switch (adSwitchCount)
        {
            case 1:
                try
                {

                    Log.d("SongViewerActivity", "setAdView() Trying to call APS IronSource Bidding");
                    // Slot 1 starts both the APS IronSource banner and setupIronSourceBanner on
                    // the same layout.
                    amazonAds.createBannerIronSource(layout, null);
                    setupIronSourceBanner(layout);

                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "setIronSourceAdsHelperAd() failed " + ex.toString());
                }
                break;
            case 8:
                try
                {
                    Log.d("SongViewerActivity", "Calling APS Admob Banner");
                    amazonAds.createAdmobBanner(layout);


                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "amazonAPSAdUtil.CreateApsAdmobBanner(layout) failed " + ex.toString());
                }
                break;
            case 7:
                Log.d("SongViewerActivity", "step 7 - setupGoogleAdaptiveAds()");
                try
                {
                    setupAdmobBanner(layout);
                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "setAdView error " + ex.toString());
                }
                break;
            case 6:
                try
                {
                    setupIronSourceBanner(layout);


                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "Admob Ads util failed " + ex.toString());
                }
                break;
            case 5:
                try
                {
                    setupAdmobBanner(layout);


                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "CreateApsAdmobBanner() failed " + ex.toString());
                }
                break;
            case 4:
                try
                {
                    amazonAds.createAdmobBanner(layout);


                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "amazonAPSAdUtil.CreateApsAdmobBanner() failed " + ex.toString());
                }
                break;

            case 3:
                try
                {
                    setupIronSourceBanner(layout);
                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "SamAllero.GetNextAdsView(layout) failed " + ex.toString());
                }
                break;

            case 0:

                // Slot 0 uses the fallback ad instead of a network banner, even when no failures
                // have happened.
                adViewHelper.showFallbackAd(layout);
                break;

            case 2:
                setupAdmobBanner(layout);
                break;

            default:
                try
                {
                    setupAdmobBanner(layout);
                    Log.d("SongViewerActivity", "setAds() default call Banner");
                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "setupAppLovinBanner failed " + ex.toString());
                }
                break;
        }
    }

    /**
     * Preloads interstitials from both providers so a later show has one to use; it runs unless
     * both isLicensed and hasRemoveAds are true, and skips IronSource when that SDK was not set up
     * in onCreate.
     */
    void refreshAds()
    {
        if (!isLicensed || !WpUtil.hasRemoveAds)
        {
            adsHelper.loadInterstitial(false, null);
        }

        if ((!isLicensed || !WpUtil.hasRemoveAds) && ironSourceAds != null)
        {
            ironSourceAds.loadInterstitial(null);
        }
    }

    /**
     * Registers the launcher that openSongReader uses; androidx requires this registration before
     * the activity is started, which is why onCreate calls it.
     */
    private void registerActivityResult()
    {
        intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                handleResult(result);
            }

            private void handleResult(ActivityResult result)
            {
                if (result.getResultCode() == RESULT_OK)
                {
                    result.getData();
                }
            }
        });

    }

    /**
     * Waits 1100 ms on a worker thread, then on the UI thread maps toolbar view ids to tip strings
     * and hands the map to WpUtil.showTipSequence. A failure while building the map is logged and
     * the tips gathered up to that point are still shown.
     */
    private void showTutorial()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1100);
                } catch (InterruptedException e)
                {
                    Log.d("SongViewerActivity", "initiateTutorial() ThreadInterrupted exception");

                }
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final Activity ctx = hostActivity;

                        HashMap<Integer, String> map = new HashMap<Integer, String>();
                        try
                        {
                            map.put(IdRes.removeAdsImage, ctx.getString(AppResources.tipRemoveAds));
                            map.put(IdRes.menuBible, ctx.getString(AppResources.tipBible));
                            map.put(IdRes.favoriteButton, ctx.getString(AppResources.tipFavorite));
                            map.put(IdRes.shareButton, ctx.getString(AppResources.tipShare));

                            /*Include Playing button if only there is a media*/
                            if (songBook != null)
                            {
                                if (songBook.musicFile != null && songBook.musicFile.length() > 2)

                                    map.put(IdRes.playButton, ctx.getString(AppResources.tipPlay));
                            }
                            /*Include Opening song PDF only if there is a pdf attached to the song*/
                            if (songBook != null)
                            {
                                if (songBook.pdfFile != null && songBook.pdfFile.length() > 2)

                                    map.put(IdRes.pdfButton, ctx.getString(AppResources.tipPdf));
                            }


                        } catch (Exception e)
                        {
                            Log.d("SongViewerActivity", "adding to map failed?! " + e.toString());
                        }
                        Log.d("SongViewerActivity", "Calling WpUtil.ShowTipTargetSequence(ctx,map)");
                        try
                        {
                            WpUtil.showTipSequence(ctx, map, "SongViewerActivity-tutorial");
                        } catch (Exception e)
                        {
                            Log.d("SongViewerActivity", "WpUtil.ShowTipTargetSequence(ctx,map) failed " + e.toString());

                        }


                    }
                });
            }
        }).start();
    }

    /**
     * Hides the theme menu when theming is disabled; otherwise both theme buttons go through
     * toolbarClickListener, which saves the choice and reloads the song.
     */
    private void setupFabMenu()

    {
        if(fabMenu != null && WpUtil.themeEnabled == false) {
            fabMenu.setVisibility(View.GONE);
            return;
        }
        FloatingActionButton lightThemeButton = findViewById(IdRes.fabLightTheme);
        lightThemeButton.setOnClickListener(toolbarClickListener);

        FloatingActionButton darkThemeButton = findViewById(IdRes.fabDarkTheme);
        darkThemeButton.setOnClickListener(toolbarClickListener);
    }

    /**
     * Called by HtmlLoadTask only in dark theme; with theming disabled the HTML is returned as is,
     * otherwise a CSS rule for white h1 text on black is handed to changeHtmlTheme.
     */
    final String applyTheme(String html)
    {

        if (WpUtil.themeEnabled == false)
        {
            Log.d("SongViewerActivity", "Theme is NOT enabled so return html as is");
            return html;
        }
        final String bgColor = "h1{color: #ffffff; background-color: #000000;}";

        return changeHtmlTheme(html, bgColor);
    }

    /**
     * Puts the given CSS rule in front of every "td {" selector in the page, adding a style block
     * first when there is none, and returns the HTML unchanged unless dark theme is on.
     */
    private String changeHtmlTheme(String html, String bgColor)
    {
        Log.d("SongViewerActivity", "ChangeHTMLTheme() isDarkTheme " + WpUtil.isDarkTheme);
        if (WpUtil.isDarkTheme != true)
        {
            return html;
        }
        String result = html;

        // Index 0 counts as absent here, as in the "<style>" checks below. Example: "body, td {
        // font-size: 14pt; }" becomes "body, h1{color: #ffffff; background-color: #000000;}, td {
        // font-size: 14pt; }".
        int firstIndexTd = result.indexOf("td {");
        if (firstIndexTd > 0)
        {
            result = result.replace("td {", bgColor + ", td {");
            Log.d("SongViewerActivity", "Change to DarkTheme: " + result);
        } else
        {
            String headerTag = "<head>";
            // With no style block, a default one setting Tahoma 14pt for body and td is inserted
            // after each "<head>", matched case-insensitively, and the rule is then added to it.
            if (result.indexOf("<style>") < 1)
            {
                String header = "<head> <style> body, td { font-family: Tahoma; font-size: 14pt; } </style>";
                result = replaceIgnoreCase(headerTag, header, result, true);
                result = result.replace("td {", bgColor + ", td {");

                // Still no style block means the page had no head tag; a fragment whose "<div"
                // starts within its first 5 characters is then wrapped in a full document carrying
                // that style block.
                if (result.indexOf("<style>") < 1)
                {
                    Log.d("SongViewerActivity", "<style> not found. looking for <div");
                    int indexDiv = result.indexOf("<div");

                    Log.d("SongViewerActivity", "index of first <div " + indexDiv);
                    if (indexDiv > -1 && indexDiv < 5)
                    {
                        // Built from the html argument as passed in, not from result.
                        html = "<html>" + header + " </head><body>" + html + "</body></html>";
                        Log.d("SongViewerActivity", "Rechecking looking for <div>");

                        result = html.replace("td {", bgColor + ", td {");
                    }
                }

                Log.d("SongViewerActivity", "After attempt to add style : " + result);
            }
        }

        return result;
    }

    /**
     * Opening the asset is the test: a successful open closes the stream and gives true, and any
     * IOException, FileNotFoundException included, gives false.
     */
    boolean assetExists(String fileName)
    {
        boolean retValue = false;
        try
        {
            // get asset input stream
            InputStream istr = getAssets().open(fileName);
            // if asset fetched no FileNotFoundException thrown
            if (istr != null)
            {
                istr.close();
            }
            retValue = true;
        } catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }

        Log.d("doesfileExist", "Checking if exist: " + fileName + " retValue: " + retValue);
        return retValue;
    }

    /**
     * Builds the favorites list stored under favoritesFileName, with each line passed through the
     * cipher, and loads it. Any failure is only logged, which leaves favList null or only partly set
     * up.
     */
    void initFavList()
    {
        try
        {
            favList = new FavoriteList(this, favoritesFileName, new FavoriteList.LineCodec()
            {
                // Both directions return null when the line or the cipher is null; encryption
                // trims the line before encrypting its bytes.
                @Override
                public String decryptLine(String s)
                {
                    if (s != null && cipher != null)
                    {
                        Log.d("SongViewerActivity", "Decrypting fav line");
                        return cipher.decrypt(s);
                    }
                    return null;

                }

                @Override
                public String encryptLine(String s)
                {
                    if (s != null && cipher != null)
                    {
                        Log.d("SongViewerActivity", "Encrypting fav line");
                        return cipher.encrypt(s.trim().getBytes());
                    }
                    return null;

                }
            });
            favList.load();
            Log.d("SongViewerActivity", "initializeFavList() initialized");
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "initializeFavList() error: " + ex.toString());
        }
    }

    /**
     * A song counts as a favorite only when section, title and path all match. items stays
     * null when favList is null, so the loop requires favList to have been set up before this is
     * called.
     */
    boolean isFavorite(PraiseItem p)
    {
        boolean retValue = false;
        List<PraiseItem> items = null;
        if (favList != null) items = favList.getItems();

        for (PraiseItem item : items)
        {
            Log.d("SongViewerActivity", "item.path: " + p.path + " p.path: " + item.path);
            if (item.section.equals(p.section) && item.title.equals(p.title) && item.path.equals(p.path))
            {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    /**
     * Reads a file through openSongStream, so a name starting with "http" is fetched remotely and
     * anything else comes from assets; lines are joined with no separator. It needs songBook set
     * even though it reads fileName, and returns null after an IOException.
     */
    String readAssetText(String fileName)
    {
        String retValue = null;
        if (songBook != null)
        {
            try
            {
                Log.d("SongViewerActivity", "Loading file from asset:" + songBook.path);

                InputStream istr = openSongStream(fileName);

                BufferedReader reader = new BufferedReader(new InputStreamReader(istr, "utf8"));
                String readLine = reader.readLine();
                StringBuffer sb = new StringBuffer();
                while (readLine != null)
                {
                    sb.append(readLine);
                    readLine = reader.readLine();
                }
                reader.close();
                istr.close();
                retValue = sb.toString();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        } else
        {
            Log.d("SongViewerActivity", "File not found. " + fileName);
            Toast.makeText(hostActivity, "Sorry, I cannot get this Song to you.", Toast.LENGTH_SHORT).show();
        }
        return retValue;
    }

    /**
     * Chooses the source by the "http" prefix and returns null when either open fails; the error
     * is only logged.
     */
    private InputStream openSongStream(String songPath) {
        if (songPath.startsWith("http")) {
            try {
                return NetUtils.openRemoteStream(songPath);
            } catch (IOException e) {
                Log.d("SongViewerActivity", "getInputStream - Error getting xml file: " + songPath);
                e.printStackTrace();
            }
        } else {
            try {
                return getAssets().open(songPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads songBook.path from assets, decrypts it when it does not look like HTML, then trims it
     * and passes it through trimSongHeader. Any exception, a missing asset included, is logged and
     * yields null, which makes HtmlLoadTask fall back to loadSongFromAssets. Called on the loader
     * thread and, for sharing, on the UI thread.
     */
    String loadSongPage()
    {
        String content = null;
        if (songBook != null)
        {
            try
            {
                Log.d("SongViewerActivity", "loadSongPage() Loading file from asset:" + songBook.path);
                InputStream istr = getAssets().open(songBook.path);

                BufferedReader reader = new BufferedReader(new InputStreamReader(istr, encoding));
                String readLine = reader.readLine();
                StringBuffer sb = new StringBuffer();
                while (readLine != null)
                {
                    sb.append(readLine);
                    readLine = reader.readLine();
                }
                reader.close();
                istr.close();
                content = sb.toString();
                // Content whose first character is not '<' is taken as encrypted; a page starting
                // "<html>" is kept as read.
                if (content.startsWith("<") == false)
                {
                    Log.d("SongViewerActivity", "Found possible encryption, decrypting");
                    content = cipher.decryptContent(content, encoding);
                    Log.d("SongViewerActivity", "Song decrypted ");
                }
            } catch (Exception ex)
            {
                Log.d("SongViewerActivity", "loadSongPage() exception " + ex.toString());
            }
        } else
        {
            // This branch only runs when songBook is null, so reading songBook.path here
            // throws.
            Log.d("loadSongPage", "File not found. " + songBook.path);
            if (WpUtil.showToasts)
                Toast.makeText(this, "Sorry, I cannot get this Song to you.", Toast.LENGTH_SHORT).show();

        }
        if (content != null)
            return trimSongHeader(content.trim());

        return null;
    }

    /**
     * Applies only when the mustParseContent resource is "true": full documents starting "<html"
     * are kept, otherwise everything through the first "</h2>" is dropped and the rest is
     * centered. Example: "<h2>Title</h2><p>v1</p>" finds "</h2>" at 9, cuts at 14 and returns
     * "<div align="center"><p>v1</p></div><br/>". Without a "</h2>" past index 1, the content is
     * returned as is.
     */
    private String trimSongHeader(String content)
    {
        if (getString(AppResources.mustParseContent).equalsIgnoreCase("true"))
        {
            if (content.startsWith("<html"))
            {
                Log.d("SongViewerActivity", "No need to parse this content.");
                return content;
            }
            int trimIndex = content.indexOf("</h2>");
            if (trimIndex > 1)
            {
                trimIndex += 5;
                String tmp = content.substring(trimIndex);
                Log.d("SongViewerActivity", "mustParseContent tmp: " + tmp);
                String div = "<div align=\"center\">";
                tmp = div + tmp + "</div><br/>";
                return tmp;
            }
        }
        return content;
    }

    /**
     * Used when loadSongPage returned nothing: an existing asset is loaded by the WebView straight
     * from its asset URL, and otherwise the song's remote url is tried on a worker thread.
     */
    void loadSongFromAssets()
    {
        boolean exists = assetExists(songBook.path);

        if (exists)
        {
            webView.loadUrl("file:///android_asset/" + songBook.path);
        } else
        {
            loadUrlAsync(songBook);
        }
    }

    /**
     * Builds, initializes and prepares the helper on a worker thread; while bibleHelper is still
     * null, showBibleHelper only logs.
     */
    private void initBibleHelper()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                bibleHelper = new BibleHelper(hostActivity);
                bibleHelper.initialize();
                bibleHelper.prepare();

            }
        }).start();        //end thread
    }

    /**
     * When the companion Bible app is not installed, offers to install it from the store chosen by
     * the isAmazonStore resource and returns; otherwise opens the Bible menu anchored on sender,
     * or unanchored when the options menu passes null.
     */
    private void openBible(View sender)
    {

        boolean hasBibleApp = NetUtils.isAppInstalled(hostActivity, "com.allero.myholybible");
        if (hasBibleApp == false)
        {
            NetUtils.showTwoButtonAlert(getString(AppResources.bibleDialogMessage), getString(AppResources.bibleDialogTitle), getString(AppResources.install), getString(AppResources.later), this, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int id)
                {
                    if (hostActivity.getString(AppResources.isAmazonStore).equalsIgnoreCase("true"))
                        NetUtils.openInAmazonAppStore(hostActivity, "com.allero.myholybible");
                    else
                        NetUtils.openInMarket(hostActivity, "com.allero.myholybible");


                }
            }, null);
            return;
        }
        if (sender != null)
            showBibleHelper(sender);
        else
            openBibleDefault();
    }

    private void openBibleDefault()
    {

        showBibleHelper(null);
    }

    private void showBibleHelper(View view)
    {

        if (bibleHelper != null)
        {
            bibleHelper.showBibleMenu(view == null ? null : view, null, null);
        } else
        {
            Log.d("SongViewerActivity", "Bible Process may not have been initialized...");
        }
    }

    /**
     * Called from playMusicThread on each play or stop request. Skipped when ads are licensed or
     * the remote "showIntertitialAd" flag is false; if reading that flag throws, it carries on.
     * The persisted "InterstitialShowCount" rises by one per call, and only when it passes 7 is a
     * show posted, after which the count goes back to 0.
     */
    void showInterstitialOnMusicPlay()
    {

        if (WpUtil.showToasts)
            Log.d("SongViewerActivity", "showInterstitialOnMusicPlay() Test");

        if (WpUtil.hasRemoveAds || isLicensed)
        {
            Log.d("SongViewerActivity", "showInterstitialOnMusicPlay() Ads License is found exiting.");
            return;
        }
        try
        {
            boolean showIntertitial = WpUtil.remoteConfig.getBoolean("showIntertitialAd");
            Log.d("SongViewerActivity", "WpUtil.mFirebaseRemoteConfig.getBoolean(showIntertitialAd): " + showIntertitial);
            if (showIntertitial == false)
            {
                return;
            }
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "showInterstitialOnMusicPlay() calling WpUtil.mFirebaseRemoteConfig.getBoolean(showIntertitialAd) failed. " + ex.toString());
        }

        int showCount = NetUtils.getIntSetting(this, "InterstitialShowCount", 0);
        // Read from settings here so the provider alternation continues from where the previous
        // screen left it.
        interstitialShown = NetUtils.getBooleanSetting(this, "hasShownISInterstitialAd", false);

        showCount++;
        NetUtils.saveIntSetting(this, "InterstitialShowCount", showCount);
        Log.d("SongViewerActivity", "showInterstitialOnMusicPlay()  showCount= " + showCount);

        // Example: a stored 7 becomes 8, so an interstitial is posted to the UI thread 2050 ms
        // later and the count is reset; the next seven calls then show nothing.
        if (showCount > 7)
        {
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!interstitialShown)
                    {
                        Log.d("SongViewerActivity", "showInterstitialOnMusicPlay() attempt to show IronSource Interstitial");
                        if (ironSourceAds != null) ironSourceAds.showInterstitial();
                    } else
                    {
                        Log.d("SongViewerActivity", "showInterstitialOnMusicPlay() attempt to show Admob Interstitial");
                        adsHelper.showInterstitial();

                    }
                    interstitialShown = !interstitialShown;
                    NetUtils.saveBooleanSetting(hostActivity, "hasShownISInterstitialAd", interstitialShown);
                }
            }, 2050);
            NetUtils.saveIntSetting(this, "InterstitialShowCount", 0);
        }


    }

    /**
     * Fills the errorPage resource's "songTitle" placeholder with the song title and posts the
     * load to the UI thread, since loadUrlAsync calls this from a worker thread. A placeholder at
     * index 0 is left in place.
     */
    private void loadErrorPage()
    {
        String html = getString(AppResources.errorPage);
        String tmpErrorMessage = html;
        if (html.indexOf("songTitle") > 0)
            tmpErrorMessage = html.replace("songTitle", songBook.title);
        final String errorPage = tmpErrorMessage;
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadData(errorPage, "text/html; charset=utf-8", "utf-8");
            }
        });
    }

    /**
     * Shows the sheet image by filling the "_image_" placeholder of the sheetwebfiturl.html
     * template with songBook.sheetImage. Returns without loading anything when the image path does
     * not start with "http", leaving the waiting message from onCreate.
     */
    private void loadPdfImagePage()
    {
        String html = readAssetText("sheetwebfiturl.html");

        String imageUrl = songBook.sheetImage;
        if (imageUrl == null || imageUrl.startsWith("http") == false)
        {
            Log.d("SongViewerActivity", " LoadPDFImageAsyncNew() sheetUrl does not start with http");
            return;
        } else
        {
            Log.d("SongViewerActivity", " LoadPDFImageAsyncNew() sheetUrl " + songBook.sheetImage);
        }

        html = html.replace("_image_", songBook.sheetImage);

        // Above API 28 the page goes in base64 through loadData; older versions use
        // loadDataWithBaseURL with the image's folder as base, so ".../pdf_images/a_001.jpg" gives
        // ".../pdf_images".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            Log.d("SongViewerActivity", "Loading WebView for greater than SDK 28");
            String encodedHtml = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);

            webView.loadData(encodedHtml, "text/html; charset=UTF-8", "base64");
        } else
        {
            String baseUrl = songBook.sheetImage.substring(0, songBook.sheetImage.lastIndexOf("/"));
            webView.loadDataWithBaseURL(baseUrl, html, "text/html; charset=utf-8", "utf-8", "");

        }

    }

    /**
     * Opens songBook.url on a worker thread only to check that it can be reached, closes the
     * stream, then has the WebView load the URL on the UI thread. Any exception shows the error
     * page; a null stream does neither, so the waiting message stays.
     */
    private void loadUrlAsync(final PraiseItem p)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    InputStream is = NetUtils.openRemoteStream(songBook.url);
                    if (is != null)
                    {
                        is.close();
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Log.d("LoadURLAsync", "Loading page via Internet: " + songBook.url);
                                webView.loadUrl(songBook.url);
                            }
                        });
                    }
                } catch (Exception ex)
                {
                    Log.d("loadSongPaveViaURL", "Problem loading page: " + songBook.title + "\n" + ex.toString());
                    loadErrorPage();
                }

            }

        }).start();
    }

    /**
     * Opens a second copy of this screen in sheet mode. The image path is derived from the PDF
     * path, so "pdfs/x.pdf" becomes "pdf_images/x_001.jpg", and is written onto p itself before p
     * is sent as the "SongBook" extra. Exceptions while launching are only logged.
     */
    private void openSongReader(PraiseItem p, String extra)
    {
        if (p.pdfFile != null && p.pdfFile.length() > 1)
        {
            p.sheetImage = p.pdfFile.replace("pdfs", "pdf_images")
                    .replace(".pdf", "_001.jpg");

        }
        try
        {
            Intent intent = new Intent(this, SongViewerActivity.class);

            intent.putExtra("SongBook", p);
            intent.putExtra("activebook", songBook.activeBook);
            intent.putExtra("isMusicScore", true);
            if (extra != null) intent.putExtra("extra", extra);

            intentLauncher.launch(intent);
        } catch (Exception ex)
        {
            Log.d("activateSongReader", "exception during attempt to activate: " + ex.toString());
        }

    }

    /**
     * Each call starts a fresh SongLoaderTask thread; the theme buttons call it again so the song
     * is redrawn with the new theme.
     */
    private void loadSong()
    {
        new Thread(new SongLoaderTask(this)).start();
    }

    /**
     * Single handler for every toolbar and theme button, dispatched by view id. Most branches
     * swallow exceptions, so a failure leaves the screen as it was with no message.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener()
    {


        @Override
        public void onClick(View v)
        {
            if (v.getId() == IdRes.favoriteButton)
            {
                try
                {
                    // Adding or removing also updates songBook.favorite and favAction, so the
                    // caller learns of the change through the result set in onBackPressed.
                    if (songFavorited == false)
                    {
                        favList.add(songBook);
                        favAction = "add";
                        songFavorited = true;
                        songBook.favorite = true;
                        ((ImageButton) v).setImageResource(DrawableRes.favoriteOn);
                        Toast.makeText(SongViewerActivity.this, hostActivity.getString(AppResources.favoriteAdded), Toast.LENGTH_SHORT).show();

                    } else
                    {
                        try
                        {
                            favList.remove(songBook);
                            favAction = "remove";
                            songFavorited = false;
                            songBook.favorite = false;

                        } catch (Exception ex)
                        {
                            Log.d("SongViewerActivity", ex.toString());
                        }
                        ((ImageButton) v).setImageResource(DrawableRes.favoriteOff);
                        Toast.makeText(SongViewerActivity.this, hostActivity.getString(AppResources.favoriteRemoved), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex)
                {

                }
            } else if (v.getId() == IdRes.backButton)
            {
                try
                {
                    goBack();
                } catch (Exception ex)
                {
                }
            } else if (v.getId() == IdRes.pdfButton)
            {
                try
                {
                    // A sku of "none" means no license is looked up; otherwise a setting named sku
                    // plus "-license" holds it. Without that license, opening the sheet view needs
                    // a network connection.
                    String billingSku = getString(AppResources.pdfLicenseSku);
                    boolean hasLicense = false;
                    if (!billingSku.equalsIgnoreCase("none"))
                    {
                        hasLicense = NetUtils.getBooleanSetting(hostActivity, billingSku + "-license", false);
                    }
                    if (!hasLicense && !NetUtils.isOnline(getApplicationContext()))
                    {
                        NetUtils.showAlert(hostActivity.getString(AppResources.noInternetMessage), hostActivity);
                    } else
                    {
                        openSongReader(songBook, null);
                    }
                } catch (Exception ex)
                {
                }
            } else if (v.getId() == IdRes.shareButton)
            {
                try
                {
                    // Reads and decrypts the song again synchronously on the UI thread, and shares
                    // the HTML only when that succeeds.
                    String content = loadSongPage();
                    if (content != null)
                    {
                        refreshAds();
                        String str = getResources().getString(AppResources.appName);
                        // Setting lastAction to "Share" lets onResume show an interstitial when
                        // the user comes back from the share.
                        lastAction = "Share";
                        ShareHelper.shareHtml(SongViewerActivity.this, str + " :" + songBook.title, content);
                    } else
                    {
                        Toast.makeText(SongViewerActivity.this, hostActivity.getString(AppResources.shareFailed), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex)
                {
                }
            } else if (v.getId() == IdRes.shareAppButton)
            {
                try
                {
                    refreshAds();
                    shareSong();

                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "shareIt() failed " + ex.toString());
                }
            } else if (v.getId() == IdRes.playButton)
            {
                try
                {
                    refreshAds();
                    checkMusicLicenseAndPlay();

                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "checkMusicLicenseAndPlay() " + ex.toString());
                }
            } else if (v.getId() == IdRes.bibleButton)
            {
                try
                {
                    openBible(v);

                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "OpenBible failed " + ex.toString());
                }

            } else if (v.getId() == IdRes.fabLightTheme)
            {
                try
                {
                    // The choice is persisted and also put into the static flag that HtmlLoadTask
                    // reads when the song is reloaded.
                    NetUtils.saveBooleanSetting(hostActivity, "IsDarkTheme", false);

                    WpUtil.isDarkTheme = false;
                    loadSong();

                } catch (Exception ex)
                {

                }
            } else if (v.getId() == IdRes.fabDarkTheme)
            {
                try
                {
                    NetUtils.saveBooleanSetting(hostActivity, "IsDarkTheme", true);

                    WpUtil.isDarkTheme = true;
                    loadSong();

                } catch (Exception ex)
                {

                }
            }

        }
    };

    DownloadListener downloadListener = new DownloadListener()
    {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
        {
        }
    };

    /**
     * Shares plain text with a store link built from this package name and the song title, and
     * marks lastAction so onResume may follow with an interstitial.
     */
    private void shareSong()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String appLink = hostActivity.getString(AppResources.shareAppText) + "https://play.google.com/store/apps/details?id=" + getPackageName();
        String message = appLink + "\n" + hostActivity.getString(AppResources.shareAppMessage) + "\nTitle: " + songBook.title + "\n";
        lastAction = "Share";
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(AppResources.shareSubject));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, hostActivity.getString(AppResources.shareChooserTitle)));
    }

    /**
     * Shows a toast instead of crashing when onBackPressed throws IllegalStateException.
     */
    void goBack()
    {
        try
        {
            onBackPressed();
        } catch (IllegalStateException ex)
        {
            Toast.makeText(this, hostActivity.getString(AppResources.backFailed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns result code 1 with favAction as the intent's action, so the caller receives the last
     * favorite change, and stops the ads thread both through the flag and by interrupting its
     * sleep.
     */
    @Override
    public void onBackPressed()
    {
        setResult(1, new Intent().setAction(favAction));

        stopRequested = true;
        if (adsThread != null)
        {
            if (adsThread.isAlive())
                adsThread.interrupt();
        }

        super.onBackPressed();

    }

    /**
     * When the repeat count is not yet reached, starts the song again on a worker thread and
     * returns early, skipping the UI reset and the quota charge. Example with repeatCount 3:
     * onPrepared raises playCount to 1, then 2, and each completion replays; at 3 the count is
     * reset to 0 and one free play is charged for all three runs.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Log.d("onCompletion", "Media Player Completed....");
        isPlaying = false;
        // A finished song keeps no resume point, so the next play resets the player and starts over.
        playPosition = 0;
        NetUtils.removeSetting(this, songBook.title + songBook.musicFile);
        if (songBook.playCount < songBook.repeatCount)
        {

            try
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            playMusicThread();
                        } catch (Exception ex)
                        {
                            Log.d("SongViewerActivity", "call playMusicThread() failed " + ex.toString());
                        }

                    }
                }).start();
                return;
            } catch (Exception ex)
            {
                Log.d("onCompletion-Repeat", "after calling playMusic: " + ex.toString());

            }
        } else
        {
            songBook.playCount = 0;
        }

        if (visualizer != null) visualizer.setEnabled(false);

        if (equalizerGif != null) equalizerGif.setVisibility(View.GONE);

        if (playButton != null) playButton.setImageResource(DrawableRes.playIcon);

        // Only the "validMusicLicense" setting exempts a play here. Example: with nothing stored
        // the count starts at 95 and is saved as 94.
        boolean isLicense = NetUtils.getBooleanSetting(this, "validMusicLicense", false);
        if (!isLicense)
        {
            // Reduce music count
            int value = NetUtils.getIntSetting(this, "freeMusicCount", freeMusicLimit);

            value = value - 1; /*reduce value because a media just completed*/

            NetUtils.saveIntSetting(this, "freeMusicCount", value);
            Log.d("onCompletion", "Music count reduced to: " + value);


        }
    }

    /**
     * Order matters: uiHandler and hostActivity are set before anything posts, ad setup needs the
     * license flags, cipher and favoritesFileName have to exist before loadSong starts its thread,
     * and songBook is read from the intent before the title and buttons are filled in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.songViewer);

        try
        {
            LinearLayout topbarLayout = findViewById(IdRes.topWrapper);
            WpUtil.adjustTopMargin(topbarLayout, 70, this);
            WpUtil.adjustBottomMargin(topbarLayout, 44, this);
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "Error changing Margin in Layout " + ex.toString());

        }

        uiHandler = new Handler(Looper.getMainLooper());
        hostActivity = this;

        try
        {
            // An ads subscription sets the static remove-ads flag; isLicensed then takes the saved
            // "islicensed" setting, falling back to that same value. Example: no saved setting and
            // an active subscription make both true.
            boolean isLicense = WpUtil.hasAdsSubscription(this);
            WpUtil.hasRemoveAds = isLicense;
            isLicense = NetUtils.getBooleanSetting(this, "islicensed", isLicense);
            isLicensed = isLicense;
            Log.d("SongViewerActivity", "onCreate isLicensed: " + isLicensed);

        } catch (Exception e)
        {
            Log.d("SongViewerActivity", "Exception getting AdLicense " + e.toString());
        }
        initCatalogs();

        try
        {
            // Store billing is set up only outside the Amazon build; the Amazon build buys through
            // InAppBillingActivity from the click handlers instead.
            if (!WpUtil.isAmazonApp) setupInAppBilling();
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "setupInAppBilling() failed: " + ex.toString());

        }

        registerActivityResult();

        //ADS -Setup
        try
        {
            adsHelper = new AdmobAds(this);
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "Admob SDK Ads failed");
        }

        // A key of "none" leaves ironSourceAds null; the interstitials and refreshAds then skip it.
        final String ironSourceAppKey = getString(AppResources.ironSourceAppKey);
        if (!ironSourceAppKey.equalsIgnoreCase("none"))
        {
            ironSourceAds = new IronSourceAds(this, ironSourceAppKey);
            ironSourceAds.setLicensed(WpUtil.hasRemoveAds);

        }
        adViewHelper = new AdFallbackHelper(this, WpUtil.isAmazonApp);

        try
        {
            amazonAds = new AmazonApsAdUtil(this);
            amazonAds.setLicensed(WpUtil.hasRemoveAds);

        } catch (Exception ex)
        {

            Log.d("SongViewerActivity", "Failed to initialize Amazon APS Ads");
        }


        try
        {
            // Without remote config, or with "EnableAdsThread" off, one delayed banner is set up;
            // otherwise the ads thread refreshes banners periodically.
            if (isLicensed == false || WpUtil.hasRemoveAds == false)
            {
                if (WpUtil.remoteConfig == null)
                {
                    setupAds();

                } else if (WpUtil.remoteConfig.getBoolean("EnableAdsThread") == false)
                {
                    setupAds();
                } else
                {
                    Log.d("SongViewerActivity", "EnableAdsThread is true");
                    try
                    {
                        startAdsThread();

                    } catch (Exception ex)
                    {
                    }
                }

            }
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "onCreate-error" + ex.toString());
        }

        String password = "CIPHER_PASSWORD_PLACEHOLDER";

        // Created here, before loadSong below, because the loader thread uses it for favorites
        // lines and encrypted pages.
        cipher = new Cipher(password);

        webView = findViewById(IdRes.songWebView);
        adImageView = findViewById(IdRes.removeAdsImage);

        if (adImageView != null)
        {
            // The remove-ads image is hidden once ads are licensed, but its click listener is
            // attached either way.
            if (isLicensed || WpUtil.hasRemoveAds) adImageView.setVisibility(View.GONE);
            adImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    try
                    {
                        // The Amazon build opens InAppBillingActivity with the remove-ads catalog
                        // and the setting "islicensed" = true; other builds show the compact
                        // purchase popup at a fixed location and size.
                        if(WpUtil.isAmazonApp) {
                            Intent intent = new Intent(hostActivity, InAppBillingActivity.class);
                            intent.putExtra("Catalog", removeAdsCatalog);
                            intent.putExtra("settingKey", "islicensed");
                            intent.putExtra("settingValue", true);

                            startActivity(intent);
                        }
                        else {
                            Point location = new Point(25, 73);
                            Point size = new Point(310, 365);
                            WpUtil.showFeaturePurchaseCompact(hostActivity, v, location, size, billing);
                        }

                    } catch (Exception ex)
                    {
                    }
                }
            });

        }
        errorMessage = getString(AppResources.songLoadError);
        // Placeholder text until HtmlLoadTask, loadPdfImagePage or a later load replaces it.
        webView.loadData("<b>Attempting to load song, please Wait...</b>", "text/html; charset=utf-8", "utf-8");

        Intent intent = getIntent();

        backButton = findViewById(IdRes.backButton);

        intent = getIntent();
        if (intent != null)
        {

            // An intent without a "SongBook" extra leaves songBook null, and the title line below
            // then throws.
            songBook = (PraiseItem) intent.getSerializableExtra("SongBook");
            isMusicScore = intent.getBooleanExtra("isMusicScore", false);

        }
        favoritesFileName = getResources().getString(AppResources.favoritesFile);
        titleView = findViewById(IdRes.songTitle);
        titleView.setText(songBook.section + " - " + songBook.title);
        favButton = findViewById(IdRes.favoriteButton);
        favButton.setOnClickListener(toolbarClickListener);
        backButton.setOnClickListener(toolbarClickListener);

        ImageButton shareButton = findViewById(IdRes.shareButton);
        shareButton.setOnClickListener(toolbarClickListener);
        ImageButton shareAppButton = findViewById(IdRes.shareAppButton);
        shareAppButton.setOnClickListener(toolbarClickListener);

        ImageView bibleButton = findViewById(IdRes.bibleButton);
        if (bibleButton != null)
        {
            bibleButton.setOnClickListener(toolbarClickListener);
            // The Bible button stays hidden; the options menu item is the remaining route to
            // openBible.
            bibleButton.setVisibility(View.GONE);
            Log.d("SongViewerActivity", "Bible Button is Hidden for now until i fix a problem with SDK >29");
        }

        fabMenu = findViewById(IdRes.fabMenu);
        setupFabMenu();

        final ImageButton pdfButton = findViewById(IdRes.pdfButton);
        if (pdfButton != null)
        {
            pdfButton.setOnClickListener(toolbarClickListener);
            // The PDF button shows only on a normal song page whose pdfFile is longer than 2
            // characters.
            if (isMusicScore == true)
            {
               pdfButton.setVisibility(View.GONE);
            }
            else
            {
                if (songBook.pdfFile != null && songBook.pdfFile.length() > 2)
                {
                    Log.d("SongViewerActivity", "songBook.pdfFile has something " + songBook.pdfFile);
                    pdfButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    pdfButton.setVisibility(View.GONE);
                }
            }
        }

        playButton = findViewById(IdRes.playButton);
        if (playButton != null)
        {
            // Requires more than 3 characters here, while playMusicThread accepts 3, so a
            // 3-character media URL hides the button but would still play.
            if (songBook != null && songBook.musicFile != null && songBook.musicFile.length() > 3)
            {

                playButton.setImageResource(DrawableRes.playIcon);
                playButton.setVisibility(View.VISIBLE);

            } else
            {
                playButton.setVisibility(View.GONE);
            }
            playButton.setOnClickListener(toolbarClickListener);

        }

        webView.getSettings().setBuiltInZoomControls(true);
        try
        {
            // No caching, so remote song pages and sheet images are fetched again on each load.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        }
        catch(Exception ex){
            Log.d("SongViewerActivity" , "exception: " + ex.getMessage());
        }

        // Must run before any playback, because it strips the "~@repeat=N" suffix from musicFile.
        parseRepeatSetting();

        Log.d("SongViewerActivity", "isMusicScore: " + isMusicScore);

        // Sheet mode builds the image page here on the UI thread; normal mode reads the song on a
        // worker thread.
        if (isMusicScore)
        {
            Log.d("SongViewerActivity", "isMusicScore loading music sheet.");
            loadPdfImagePage();
            if(pdfButton != null)
               pdfButton.setVisibility(View.GONE);

        } else
        {
            loadSong();

        }

        // The screen stays on unless the "keepScreenOn" setting is false; onDestroy releases the
        // wake lock.
        if (NetUtils.getBooleanSetting(this, "keepScreenOn", true))
            NetUtils.acquireWakeLock(this);

        // Creates the external "music" folder off the UI thread, and only when external storage is
        // writable.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("SongViewerActivity", "Checking if External Storage available");
                if (NetUtils.isExternalStorageWritable(hostActivity))
                {
                    NetUtils.ensureDirectory(hostActivity, "music");
                    Log.d("SongViewerActivity", "External Storage is available and writeable and folder created.");
                } else
                {
                    Log.d("SongViewerActivity", "External Storage is not available or is Read-Only");
                }
            }
        }).start();

        if (bibleHelper == null) initBibleHelper();
        // A non-mandatory call, so the tutorial can appear only in trial mode.
        startTutorial(false);

    }

    private void parseRepeatSetting()
    {
        if (songBook != null)
        {
            if (songBook.musicFile != null && songBook.musicFile.length() > 1)
            {
                if (songBook.musicFile.contains("@repeat") && songBook.musicFile.contains("~"))
                {
                    String split = "~";
                    String[] arr = songBook.musicFile.split(split);
                    if (arr.length > 1)
                    {
                        String repeatVal = arr[1];
                        songBook.musicFile = arr[0];
                        split = "=";
                        arr = repeatVal.split(split);
                        if (arr.length > 1)
                        {
                            try
                            {
                                songBook.repeatCount = Integer.parseInt(arr[1]);

                            } catch (NumberFormatException nfe)
                            {
                                Log.d("NumberFormatExc", nfe.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Outside trial mode only a mandatory request, from the options menu, continues, and sheet
     * screens never show it. Each attempt raises the static sessionCount, and in trial mode
     * attempts after it passes 2 stop here, mandatory ones included. A mandatory request then
     * shows the tips, an automatic one only in offline mode.
     */
    private void startTutorial(boolean mandatory)
    {

        if (!WpUtil.isTrialMode && !mandatory)
        {
            Log.d("SongViewerActivity", "Tutorial runs only once during first time.");
            return;
        }
        if (isMusicScore)
        {
            Log.d("SongViewerActivity", "startTutorial() isMusicScore " + isMusicScore + " No need to show Tutorial");
            return;
        }

        WpUtil.sessionCount++;
        if (WpUtil.isTrialMode && WpUtil.sessionCount > 2)
        {
            Log.d("SongViewerActivity", "Tutorial attempt too many times.");
            return;
        }

        if (mandatory)
        {
            showTutorial();
        } else if (WpUtil.isOfflineMode)
        {
            showTutorial();
        }
    }

    /**
     * Plays when the "validMusicLicense" setting or a music subscription is present, or while free
     * plays remain (default 95). With none left, posts a purchase dialog whose price is the string
     * saved under the product id, shown as "$1.99" when nothing is saved. Playback starts on a new
     * thread because playMusicThread is synchronized and works with files and the player.
     */
    private void checkMusicLicenseAndPlay()
    {
        int freeCount = NetUtils.getIntSetting(this, "freeMusicCount", freeMusicLimit);
        if (!NetUtils.getBooleanSetting(this, "validMusicLicense", false) && !WpUtil.hasMusicSubscription(this))
        {
            if (freeCount > 0)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        playMusicThread();
                    }
                }).start();

            } else
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            AlertDialog dialog = new AlertDialog.Builder(SongViewerActivity.this).setIcon(DrawableRes.appIcon).setTitle(hostActivity.getString(AppResources.musicLicenseTitle)).setMessage(String.format(hostActivity.getString(AppResources.musicLicenseMessage), NetUtils.getStringSetting(hostActivity, subscriptionCatalog.productId, "$1.99"))).setPositiveButton(hostActivity.getString(AppResources.buyButton), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id)
                                {
                                    // The Amazon build buys through InAppBillingActivity with the
                                    // setting "validMusicLicense" = true; other builds start a
                                    // purchase of the music sku through billing.
                                    if (WpUtil.isAmazonApp)
                                    {
                                        Intent intent = new Intent(hostActivity, InAppBillingActivity.class);
                                        intent.putExtra("Catalog", subscriptionCatalog);
                                        intent.putExtra("settingKey", "validMusicLicense");
                                        intent.putExtra("settingValue", true);
                                        startActivity(intent);
                                    } else if (billing != null)
                                    {
                                        billing.setLicenseKey(null, true);
                                        billing.makePurchaseBySku(BillingHelper.musicSku);
                                    }


                                }
                            }).setNegativeButton(AppResources.cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id)
                                {

                                }
                            }).create();
                            dialog.show();
                        } catch (Exception ex)
                        {
                            Log.d("MusicLicensePurchase", "Showdialog failed: " + ex.toString());
                            Toast.makeText(SongViewerActivity.this, hostActivity.getString(AppResources.purchaseDialogFailed), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

        } else
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    playMusicThread();
                }
            }).start();
        }

    }

    /**
     * Runs on a worker thread and toggles playback. When idle, it tries external storage, then the
     * cache, then streaming an .mp3 (which requires a network connection), then a quiet cache
     * fallback. When playing, it saves the position under title+musicFile and stops.
     */
    synchronized void playMusicThread()
    {
        String fn = songBook.musicFile;
        // Entries shorter than 3 characters count as no music.
        if (fn == null) return;
        if (fn.length() < 3) return;

        // Created once and reused; this activity receives the prepare and completion callbacks.
        if (mediaPlayer == null)
        {
            Log.d("SongViewerActivity", "Creating Mediaplayer for media URL: " + fn);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    Log.d("SongViewerActivity", "MediaPlayer OnError what: " + what + "  extra:" + extra);
                    // Returning false makes MediaPlayer call onCompletion after an error, so a
                    // failed play also runs the repeat and quota logic there.
                    return false;
                }
            });


        }

        // Runs on both start and stop requests, so the interstitial counter advances on each tap.
        showInterstitialOnMusicPlay();
        // The play button is disabled while a source is being chosen.
        setPlayButtonEnabled(false);


        if (!isPlaying && !mediaPlayer.isPlaying())
        {
            // A positive playPosition skips the reset; onPrepared seeks back to it.
            if (playPosition < 1)
            {
                mediaPlayer.reset();
            }
            mediaPlayer.setAudioStreamType
                    (AudioManager.STREAM_MUSIC);

            try
            {
                // Example: "songs/a/hymn.mp3" gives "hymn.mp3". When it differs from
                // "lastPlayMedia", the previous song's cached copy is deleted and a downloading
                // toast is shown.
                String fileName = NetUtils.substringAfterLast(fn, "/");
                NetUtils.saveStringSetting(hostActivity, "currentPlayFile", fileName);
                String lastPlayMedia = NetUtils.getStringSetting(hostActivity, "lastPlayMedia", "");
                if (!lastPlayMedia.contentEquals(fileName))
                {
                    File previousFile = new File(hostActivity.getCacheDir(), lastPlayMedia);
                    if (previousFile.exists())
                        previousFile.delete();
                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(hostActivity, getString(AppResources.downloading) + "...", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                boolean mediaPlayed;
                try
                {
                    // Sources are tried in order: external storage, then the app cache, then a
                    // stream or a quiet cache load.
                    mediaPlayed = NetUtils.playMediaFromExternalFile(this, songBook.musicFile, mediaPlayer, musicKey, fileName);
                } catch (Exception ex)
                {
                    Log.d("playMediaFromExternalFile", "error playing: " + songBook.musicFile + " \n" + ex.toString());
                    mediaPlayed = false;
                }
                setPlayButtonEnabled(true);

                if (mediaPlayed) Log.d("playMusic", "Media was played from External storage....");
                else if (NetUtils.playCachedMedia(hostActivity, songBook.musicFile, mediaPlayer, fileName))
                {
                    // Only a cache hit records lastPlayMedia, which the next play compares
                    // against.
                    NetUtils.saveStringSetting(hostActivity, "lastPlayMedia", fileName);
                    Log.d("SongViewerActivity", fileName + " was played from cache.");

                    isPlaying = true;
                } else
                {
                    // Only names ending in .mp3 are streamed; prepareAsync returns at once and
                    // onPrepared starts playback.
                    if (songBook.musicFile.toLowerCase().endsWith(".mp3"))
                    {
                        boolean connExists = NetUtils.isOnline(hostActivity);
                        if (!connExists)
                        {
                            uiHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        NetUtils.showAlert(hostActivity.getString(AppResources.noInternetMessage), hostActivity);
                                    } catch (Exception ex)
                                    {
                                        Log.d("SongViewerActivity", ex.toString());
                                    }
                                }
                            });
                            setPlayButtonEnabled(true);
                            return;
                        }
                        mediaPlayer.setDataSource(songBook.musicFile);
                        mediaPlayer.prepareAsync();
                        setPlayButtonEnabled(true);

                    } else
                    {
                        NetUtils.playCachedMediaQuietly(hostActivity, songBook.musicFile, mediaPlayer, fileName);
                    }
                    // isPlaying is set before onPrepared runs, so a tap in that window takes the
                    // stop branch.
                    isPlaying = true;
                    setPlayButtonEnabled(true);
                }


            } catch (IllegalArgumentException e)
            {
                isPlaying = false;
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
                isPlaying = false;
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {

                            Toast.makeText(SongViewerActivity.this, hostActivity.getString(AppResources.playFailed), Toast.LENGTH_LONG).show();
                        } catch (Exception ex)
                        {
                            Log.d("SongViewerActivity", "Calling Toask and getString():  " + ex.toString());
                        }
                    }
                });
            }
        }   //if fn is not playing
        else
        {

            Log.d("playMusicThread", "Pausing currently played music");
            // The position is read before stop and reset, which return the player to idle, so the
            // next start has to set a source again.
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
            mediaPlayer.reset();

            // View changes are posted because this runs on a worker thread.
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {

                    if (equalizerGif != null) equalizerGif.setVisibility(View.GONE);
                    if (playButton != null) playButton.setImageResource(DrawableRes.playIcon);

                }
            });

            isPlaying = false;
            // This key is the same one read in onPrepared and cleared when the song ends and in
            // onDestroy, so resuming only works within the lifetime of this screen.
            String fileName = songBook.title + songBook.musicFile;
            NetUtils.saveIntSetting(this, fileName, playPosition);
            setPlayButtonEnabled(true);

        }
    }

    /**
     * Posts to the UI thread because its callers run on worker threads; playButton has to exist by
     * then.
     */
    private void setPlayButtonEnabled(final boolean value)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                playButton.setEnabled(value);
            }
        });

    }

    /**
     * Keeps a failure in building the equalizer view from stopping the rest of onPrepared's posted
     * work.
     */
    private void setupEqualizerSafely()
    {
        try
        {
            setupEqualizerGif();
        } catch (Exception ex)
        {

            Log.d("SongViewerActivity", " calling setupEqualizerGif() failed: " + ex.toString());
        }
    }

    /**
     * Posts a "now playing" notification each time a song starts; tapping it opens
     * WorshipandPraisesActivity with the song and the action "bySongViewerPlayer".
     */
    private void notificationBar()
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, WorshipandPraisesActivity.class);
            intent.setAction("bySongViewerPlayer");
            intent.putExtra("SongBook", songBook);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
            // FLAG_UPDATE_CURRENT puts the current song into an existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(DrawableRes.appIcon).setContentTitle(getText(AppResources.appName))
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(getString(AppResources.appName)).bigText(getText(AppResources.nowPlaying) + ": " + songBook.title)).setAutoCancel(true)
                    .setContentText(getText(AppResources.nowPlaying) + ": " + songBook.title);
            builder.setContentIntent(pendingIntent);
            int notificationId = 9298;
            try
            {
                // The id is the uniqueRequestCode resource plus one, so "100" gives 101; a
                // non-numeric resource keeps 9298. The same id each time means a new notification
                // replaces the previous one.
                notificationId = Integer.parseInt(getString(AppResources.uniqueRequestCode).trim());
                Log.d("SongViewerActivity", "NOTIF_ID = " + notificationId);
                notificationId++;
            } catch (Exception ex)
            {
                Log.d("SongViewerActivity", "UniqueRC code must be a number");
            }
            // Android 8 and later need a channel; creating it again with the same id is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channelId = getString(AppResources.appName) + "_Channel";
                Log.d("SongViewerActivity", "Android O or later found creating channel.");
                try
                {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, getString(AppResources.channelName), NotificationManager.IMPORTANCE_DEFAULT));
                    builder.setChannelId(channelId);
                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "creating notification channel failed: " + ex.toString());
                }
            }
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "notificationBar() failed " + ex.toString());
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
    }


    /**
     * The remote "ShowBibleMenu" flag set to false hides both the Bible and tutorial items; when
     * remote config cannot be read, both stay visible.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.songViewerMenu, menu);
        MenuItem bibleItem = menu.findItem(IdRes.menuBible);
        MenuItem itemTutorial = menu.findItem(IdRes.menuTutorial);

        try
        {
            boolean showBibleMenu = WpUtil.remoteConfig.getBoolean("ShowBibleMenu");
            if (showBibleMenu == false)
            {
                if (bibleItem != null)
                {
                    bibleItem.setVisible(false);
                    Log.d("SongViewerActivity", "Hiding Bible menu for API 10 GingerBread");
                }
                if (itemTutorial != null)
                {
                    itemTutorial.setVisible(false);
                }

            }
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "Check to setup Bible Menu failed " + ex.toString());
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the wake lock, player, ad objects and billing; most of these steps sit in their own
     * try blocks so one failure does not skip the rest.
     */
    @Override
    public void onDestroy()
    {
        stopRequested = true;

        NetUtils.releaseWakeLock();
        hostActivity = null;

        if (mediaPlayer != null)
        {
            try
            {
                // Stopped only while playing, then reset and released in that order.
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

            } catch (Exception ex)
            {
                Log.d("SongViewerActivity", "MediaPlayer Reset, release seems to fail. " + ex.toString());
            }
        }
        try
        {
            if (adsThread != null)
            {
                if (adsThread.isAlive())
                {
                    Log.d("SongViewerActivity", "onDestroy SongViewer. AdsThread is alive interrupt it.");

                    adsThread.interrupt();
                }
            }
        } catch (Exception e)
        {
            Log.d("SongViewerActivity", "Cancelling AdsThread failed: " + e.toString());
        }
        if (facebookAdView != null)
        {
            facebookAdView.removeAllViews();
            facebookAdView.destroy();
            facebookAdView = null;
        }

        if (ironSourceAds != null) ironSourceAds.destroy();
        if (adsHelper != null) adsHelper.destroy();
        try
        {
            if (billing != null)
            {
                billing.dispose();
                billing = null;
            }
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "onDestroy " + ex.toString());
        }

        try
        {
            if (songBook.musicFile != null && songBook.musicFile.length() > 2)
            {
                String fileName = songBook.title + songBook.musicFile;
                int playPosition = NetUtils.getIntSetting(this, fileName, 0);
                if (playPosition > 0)
                {
                    NetUtils.removeSetting(this, fileName);
                }
            }
        } catch (Exception ex)
        {
        }
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        if (menuItem.getItemId() == IdRes.menuBible)
        {
            openBible(null);
            return true;
        } else if (menuItem.getItemId() == IdRes.menuTutorial)
        {
            try
            {
                startTutorial(true);
            } catch (Exception ex)
            {
                Log.d("SongViewerActivity", "startTutorial failed: " + ex.toString());
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (ironSourceAds != null) ironSourceAds.onPause(this);

    }

    /**
     * When playPosition is 0, the position saved under title plus musicFile is looked up, and a
     * positive one is sought to before start. Each start raises songBook.playCount, which
     * onCompletion compares with repeatCount.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Log.d("playMusic-OnPrepared", "About to play: " + songBook.musicFile);
        if (playPosition == 0)
        {
            if (songBook != null)
            {
                if (songBook.musicFile != null && songBook.musicFile.length() > 2)
                {
                    playPosition = NetUtils.getIntSetting(this, songBook.title + songBook.musicFile, 0);
                }
            }
        }
        if (playPosition > 0) mp.seekTo(playPosition);
        mp.start();
        isPlaying = true;
        if (playButton != null) playButton.setImageResource(DrawableRes.stopIcon);

        Log.d("onPrepared", "Music is about to play?!");
        songBook.playCount++;

        // The equalizer view is built only while visualizer is still null.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (visualizer == null)
                {
                    try
                    {
                        setupEqualizerSafely();
                    } catch (Exception ex)
                    {
                    }
                }

                if (visualizer != null)
                {
                    try
                    {
                        visualizer.setEnabled(true);

                    } catch (Exception ex)
                    {
                    }
                }
            }
        });
        notificationBar();
    }

    /**
     * Only requests made with permissionRequestCode update permissionGranted; an empty result, as
     * after cancelling, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                permissionGranted = true;

            } else
            {

                permissionGranted = false;
            }

            return;
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Refreshes isLicensed from settings and, outside the Amazon build, re-queries purchases. On
     * return from a share it may show the alternating interstitial after 2040 ms, and it hides the
     * ad areas when ads are licensed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            SharedPreferences sp = SettingsStore.getPreferences(this);
            isLicensed = sp.getBoolean("islicensed", WpUtil.hasRemoveAds);
            Log.d("SongViewerActivity", "onResume() isLicensed: " + isLicensed);

            if (ironSourceAds != null) ironSourceAds.onResume(this);
            try
            {
                if (WpUtil.isAmazonApp)
                {
                    Log.d("SongViewerActivity", "onResume() isAmazonApp True, not sure why I comment out the PurchasingService.getUserData and GetPurchaseUpdates for Amazon here???");
                } else if (billing != null)
                {
                    billing.queryPurchases();
                }
            } catch (Exception ex)
            {
                Log.d("SongViewerActivity", "Amazon PurchasingService failed: " + ex.toString());
            }

            Log.d("SongViewerActivity", "LastAction: " + lastAction);
            // Reset before the check, so each share leads to at most one attempt.
            if (lastAction.equalsIgnoreCase("Share"))
            {
                lastAction = "None";
                boolean showIntertitial = false;
                try
                {
                    // A missing remote config throws here, leaving the flag false.
                    showIntertitial = WpUtil.remoteConfig.getBoolean("showIntertitialAd");

                } catch (Exception e)
                {
                    Log.d("SongViewerActivity", "Exception from WpUtil.mFirebaseRemoteConfig.getBoolean(showIntertitialAd)");
                }
                Log.d("SongViewerActivity", "WpUtil.mFirebaseRemoteConfig.getBoolean(showIntertitialAd): " + showIntertitial);
                // Returning here also skips the ad-hiding step further down for this resume.
                if (showIntertitial == false)
                {
                    return;
                }

                uiHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Licensing is checked again when the delayed show runs, after the 2040 ms
                        // wait.
                        if (!WpUtil.hasRemoveAds && !isLicensed)
                        {
                            if (!interstitialShown)
                            {
                                Log.d("SongViewerActivity", "showInterstitialOnMusicPlay() attempt to show IronSource Interstitial");
                                if (ironSourceAds != null) ironSourceAds.showInterstitial();
                            } else
                            {
                                Log.d("SongViewerActivity", "showInterstitialOnMusicPlay() attempt to show Admob Interstitial");
                                adsHelper.showInterstitial();

                            }
                            interstitialShown = !interstitialShown;
                            try
                            {
                                NetUtils.saveBooleanSetting(hostActivity, "hasShownISInterstitialAd", interstitialShown);
                            } catch (Exception ex)
                            {
                                Log.d("SongViewerActivity", "Saving setting hasShownISAd failed: " + ex.toString());
                            }
                        }
                    }
                }, 2040);
            }
            if (isLicensed || WpUtil.hasRemoveAds)
            {
                if (adImageView != null)
                {
                    adImageView.setVisibility(View.GONE);
                }
                LinearLayout adViewWrapper = findViewById(IdRes.adViewWrapper);
                if (adViewWrapper != null)
                {
                    adViewWrapper.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "onResume error: " + ex.toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Indexes the screen with Firebase App Indexing under the song title, or the app name when
     * there is no title, using the description and URL from resources.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        String songName;
        if (songBook != null && songBook.title != null)
        {
            songName = songBook.title;
        } else
        {
            songName = getString(AppResources.appName);
        }

        try
        {
            indexSongOnFirebase(songName);
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "performFirebaseIndexing() failed: " + ex.toString());
        }
    }

    private void indexSongOnFirebase(String songName)
    {

        String description = getString(AppResources.indexDescription);
        String indexUrl = getString(AppResources.indexUrl);
        Log.d("SongViewerActivity", "Attempting to Firebase Index: " + songName);
        FirebaseAppIndex.getInstance(this).update(new Indexable.Builder().setName(songName).setDescription(description).setUrl(indexUrl).build());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        Log.d("debug", "onStop()");
        String songTitle = songBook.title;
        if (songTitle == null) songTitle = getString(AppResources.appName);
        // Ends the ads thread at its next wake-up.
        stopRequested = true;

    }

    /**
     * Replaces any previous equalizer view with a randomly chosen GIF 50 dp tall; at density 2.0,
     * for example, the height is 100 px.
     */
    private void setupEqualizerGif()
    {

        LinearLayout wrapper = findViewById(IdRes.equalizerWrapper);
        if (equalizerGif != null)
            wrapper.removeView(equalizerGif);
        int[] gifResourceArr = {GifRes.equalizer5, GifRes.equalizer0, GifRes.equalizer1, GifRes.equalizer2, GifRes.equalizer3, GifRes.equalizer4};
        int len = gifResourceArr.length;
        Random rand = new Random();
        int index = rand.nextInt(len - 1);
        Log.d("SongViewerActivity", "setupEqualizerGif() array len: " + len + " index random: " + index);
        int gifResource = gifResourceArr[index];
        equalizerGif = new EqualizerGifView(hostActivity, gifResource);
        int heightInPixels = 50;
        final float scale = getResources().getDisplayMetrics().density;
        heightInPixels = (int) (heightInPixels * scale);
        int widthInPixels = ViewGroup.LayoutParams.WRAP_CONTENT;
        equalizerGif.setLayoutParams(new ViewGroup.LayoutParams(widthInPixels, heightInPixels));

        equalizerGif.setTag("aGif");
        View existingGif = wrapper.findViewWithTag("SongViewerActivity");
        if (existingGif != null)
        {
            wrapper.removeView(existingGif);
        }

        wrapper.addView(equalizerGif);
        wrapper.setVisibility(View.VISIBLE);
        equalizerGif.setVisibility(View.VISIBLE);
    }


    private void setupAdmobBanner(LinearLayout layout)
    {

        // Same failure cap as setAdView. Each failure increments the count and rotates to the
        // next source.
        if (adFailedCount > 10)
        {
            Log.d("SongViewerActivity", "setupGoogleAdaptiveAds() adFailedCount: " + adFailedCount);
            return;
        }
        try
        {
            // On failure the count rises and setAdView runs again, moving the persisted rotation
            // to the next slot. Example: at 10 failures one more makes 11, and setAdView then
            // shows only the fallback.
            adsHelper.loadBanner(layout, new AdmobListener()
            {
                @Override
                public void onAdFailedToLoad(String errorMessage)
                {
                    Log.d("SongViewerActivity", "Adaptive Google Ads onAdFailedToLoad " + errorMessage);
                    adFailedCount++;
                    setAdView();
                }

                @Override
                public void onAdClosed()
                {
                    Log.d("SongViewerActivity", "onAdClosed() Google");

                }

                @Override
                public void onAdImpression()
                {
                    Log.d("SongViewerActivity", "Adaptive Google Ads onAdImpression()");

                }

                @Override
                public void onAdLoaded()
                {
                    Log.d("SongViewerActivity", "Adaptive Google Ads loaded");

                }
            });
            Log.d("SongViewerActivity", "Created Admob banner.");
        } catch (Exception ex)
        {
            Log.d("SongViewerActivity", "Admob Ads util failed " + ex.toString());
        }
    }

    /**
     * Loads an IronSource banner into layout when that SDK was set up, refreshing its license flag
     * first. A load failure waits 1401 ms on the UI thread, then counts the failure and reruns
     * setAdView; a successful load shows the layout only when isLicensed is false.
     */
    private void setupIronSourceBanner(final LinearLayout layout)
    {

        if (adFailedCount > 10)
        {
            Log.d("SongViewerActivity", "setIronSourceAdsHelperAd() adsFailedCount: " + adFailedCount);
            return;
        }
        if (ironSourceAds != null)
        {
            Log.d("SongViewerActivity", "setIronSourceAdsHelperAd() trying IronSource");
            ironSourceAds.setLicensed(isLicensed); //just keep the license up to date.

            ironSourceAds.loadBanner(layout, null, new LevelPlayBannerListener()
            {
                @Override
                public void onAdClicked(AdInfo adInfo)
                {
                    Log.d("SongViewerActivity", "onBannerAdClicked ironSource");
                }

                @Override
                public void onAdLeftApplication(AdInfo adInfo)
                {
                    Log.d("SongViewerActivity", "onBannerAdLeftApplication ironSource");

                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError)
                {
                    Log.d("SongViewerActivity", "onBannerAdLoadFailed ironSource " + ironSourceError);
                    Log.d("SongViewerActivity", "onBannerAdLoadFailed Trying again with setAdView");

                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                adFailedCount++;
                                setAdView();
                            } catch (Exception ex)
                            {
                                Log.d("SongViewerActivity", "PostDelayed failed " + ex.toString());
                            }
                        }
                    }, 1401);

                }

                @Override
                public void onAdLoaded(AdInfo adInfo)
                {
                    Log.d("SongViewerActivity", "onBannerAdLoaded ironSource");
                    if (isLicensed == false) layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdScreenDismissed(AdInfo adInfo)
                {
                    Log.d("SongViewerActivity", "onBannerAdScreenDismissed ironSource");

                }

                @Override
                public void onAdScreenPresented(AdInfo adInfo)
                {
                    Log.d("SongViewerActivity", "onBannerAdScreenPresented ironSource");
                }
            });

        }
    }

    /**
     * Creates and initializes billing once, then attaches the listener. A purchase of either
     * remove-ads sku sets both license flags and hides the ad areas at once; other skus produce
     * only the log line.
     */
    private void setupInAppBilling()
    {

        if (billing == null)
        {
            billing = new BillingHelper(this);
            billing.initialize();
        }

        billing.setListener(new BillingHelper.Listener()
        {
            @Override
            public void onPurchaseSucceeded(CatalogEntry catalog)
            {
                if (catalog == null)
                {
                    Log.d("SongViewerActivity", "purchaseSucceeded CatalogEntry cannot be null");
                    return;
                }
                Log.d("SongViewerActivity", "purchaseSucceeded catalog sku: " + catalog.sku);
                if (catalog.sku == BillingHelper.removeAdsForeverSku || catalog.sku == BillingHelper.removeAdsSubscriptionSku)
                {
                    Log.d("SongViewerActivity", "purchaseSucceeded() handling Removal of Ads " + catalog.sku);
                    WpUtil.hasRemoveAds = true;
                    isLicensed = true;

                    hideAds();
                }
            }

            @Override
            public void onPurchaseFailed(String strMsg, int response)
            {
                Log.d("SongViewerActivity", "purchaseFailed() " + response);
            }
        });
    }

    /**
     * Hides the banner wrapper and the remove-ads image when they exist.
     */
    private void hideAds()
    {
        LinearLayout adViewWrapper = findViewById(IdRes.adViewWrapper);
        if (adViewWrapper != null)
        {
            adViewWrapper.setVisibility(View.GONE);
        }
        if (adImageView != null) adImageView.setVisibility(View.GONE);
    }


    /**
     * Two managed products with skus from resources: the music one supplies the price lookup key
     * in checkMusicLicenseAndPlay, and both are passed to InAppBillingActivity in the Amazon
     * build.
     */
    private void initCatalogs()
    {
        subscriptionCatalog = new AdProduct(getString(AppResources.musicSku), AppResources.musicProductTitle, AdProduct.AdProductType.MANAGED);
        removeAdsCatalog = new AdProduct(getString(AppResources.removeAdsSku), AppResources.removeAdsTitle, AdProduct.AdProductType.MANAGED);

    }

    /**
     * Applies the same license, setting and pro-version checks as setAdView, then posts a single
     * setAdView call.
     */
    private void setupAds()
    {

        if (isLicensed || WpUtil.hasRemoveAds)
        {
            return;
        }

        if (NetUtils.getBooleanSetting(this, "DisableAllAds", false))
        {
            Log.d("SongViewerActivity", "setAds() disable All Ads is in effect.");

            return;
        }

        Log.d("SongViewerActivity", "setAds() License status: isLicensed: " + isLicensed + " WpUtil.isAdsLicensed: " + WpUtil.hasRemoveAds);

        if (getString(AppResources.isProVersion).equalsIgnoreCase("true"))
        {
            Log.d("SongViewerActivity", "setAds() This is a Pro version of the App so No Ads should show exiting");
            return;
        }
        // Delay adding the ads so the page can appear first.
        Log.d("SongViewerActivity", "setAds() Time Mili Before postDelayed " + System.currentTimeMillis());

        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.d("SongViewerActivity", "setAds() Time Mili After postDelayed " + System.currentTimeMillis());
                    setAdView();
                } catch (Exception ex)
                {
                    Log.d("SongViewerActivity", "uiHandler.postDelayed() failed \n" + ex.toString());
                }
            }
        }, 350);

    }

    /**
     * Loops on a background thread until stopRequested, an interrupt, or the remote
     * "EnableAdsThread" flag turning off, posting setAdView to the UI thread 1201 ms after each
     * sleep. It needs WpUtil.remoteConfig set; onCreate calls it only when that is so.
     */
    private void startAdsThread()
    {
        if (isLicensed || WpUtil.hasRemoveAds)
        {
            return;
        }

        if (NetUtils.getBooleanSetting(this, "DisableAllAds", false))
        {
            Log.d("SongViewerActivity", "setupAdsThread() disable All Ads is in effect.");
            return;
        }

        Log.d("SongViewerActivity", "setupAdsThread() License status: isLicensed: " + isLicensed + " WpUtil.isAdsLicensed: " + WpUtil.hasRemoveAds);

        if (getString(AppResources.isProVersion).equalsIgnoreCase("true"))
        {
            Log.d("SongViewerActivity", "setAds() This is a Pro version of the App so No Ads should show exiting");
            return;
        }
        if (!WpUtil.remoteConfig.getBoolean("EnableAdsThread"))
        {
            Log.d("SongViewerActivity", "AdsThread EnableAdsThread is false");
            return;
        }
        Log.d("SongViewerActivity", "AdsThread is enabled and being setup.");
        adsThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Refresh the ad roughly every 90 to 99 seconds until stopped.
                int extraSeconds = (int) (Math.random() * 10.0) + 1;
                while (!stopRequested)
                {
                    try
                    {
                        Log.d("SongViewerActivity", "AdsThread will be polled approximately every " + (extraSeconds + 89) + " secs");
                        // Math.random() * 10 truncates to 0 through 9, plus 1 gives 1 to 10 extra
                        // seconds, so each sleep lasts 90,000 to 99,000 ms; a new value is drawn
                        // every round.
                        Thread.sleep(extraSeconds * 1000 + 89000);
                    } catch (InterruptedException e)
                    {
                        Log.d("SongViewerActivity", "AdsTread Interrupted. ");
                        // An interrupt from onBackPressed or onDestroy ends the thread here.
                        return;
                    }
                    if (stopRequested)
                    {
                        Log.d("SongViewerActivity", "AdsThread Canceled.");
                        break;
                    }
                    if (!WpUtil.remoteConfig.getBoolean("EnableAdsThread"))
                    {
                        Log.d("SongViewerActivity", "AdsThread EnableAdsThread is false");
                        break;
                    }
                    extraSeconds = (int) (Math.random() * 10.0) + 1;
                    uiHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.d("SongViewerActivity", "Calling setAdView from AdsThread");
                            try
                            {
                                setAdView();
                            } catch (Exception ex)
                            {
                                Log.d("SongViewerActivity", "An Error occurs in Ads " + ex.toString());
                            }
                        }
                    }, 1201);
                }
            }
        });
        adsThread.start();
    }

}
