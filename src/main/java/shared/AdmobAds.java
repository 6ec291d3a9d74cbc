package shared;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.R;
import app.util.NetUtils;

/**
 * Google AdMob banner and interstitial of one activity. One banner at a time: a new loadBanner
 * destroys the previous one.
 */
public class AdmobAds
{
    private Activity activity;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public AdmobAds(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Adds a banner (full banner on large screens, else banner) to the layout and loads it; the
     * load's events reach the listener.
     */
    public void loadBanner(final LinearLayout layout, final AdmobListener listener)
    {
        // Only the previous AdView is destroyed. Views already in the layout stay, and the new one
        // is added after them.
        if (adView != null) adView.destroy();
        adView = new AdView(activity);
        // Large and extra-large screens get the wider FULL_BANNER.
        if (NetUtils.isLargeScreen(activity) || NetUtils.isXLargeScreen(activity))
        {
            adView.setAdSize(AdSize.FULL_BANNER);
        } else
        {
            adView.setAdSize(AdSize.BANNER);
        }
        adView.setAdUnitId(activity.getString(R.string.admobBannerUnitId));
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                // Unlike loadInterstitial, the banner calls its listener without a null check, so
                // a listener must be given.
                listener.onAdFailedToLoad(error.getMessage());
            }

            @Override
            public void onAdClosed()
            {
                listener.onAdClosed();
            }

            @Override
            public void onAdImpression()
            {
                listener.onAdImpression();
            }

            @Override
            public void onAdLoaded()
            {
                // The layout becomes visible only on a successful load; a failed banner leaves its
                // visibility as it was.
                layout.setVisibility(View.VISIBLE);
                listener.onAdLoaded();
            }
        });
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial; showWhenLoaded shows it as soon as it is loaded, otherwise it waits for
     * showInterstitial. The listener may be null.
     */
    public void loadInterstitial(final boolean showWhenLoaded, final AdmobListener listener)
    {
        InterstitialAd.load(activity, activity.getString(R.string.admobInterstitialUnitId), new AdRequest.Builder().build(), new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdLoaded(InterstitialAd ad)
            {
                // A later load replaces an interstitial that hasn't been shown yet.
                interstitialAd = ad;
                if (listener != null) listener.onAdLoaded();
                // This may run off the UI thread; showInterstitial moves the show onto the UI
                // thread itself.
                if (showWhenLoaded) showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                Log.d("AdmobAds", "loadInterstitial() failed " + error.getMessage());
                interstitialAd = null;
                if (listener != null) listener.onAdFailedToLoad(error.getMessage());
            }
        });
    }

    /**
     * Shows the loaded interstitial once, on the UI thread; without one it does nothing.
     */
    public void showInterstitial()
    {
        final InterstitialAd ad = interstitialAd;
        if (ad == null)
        {
            Log.d("AdmobAds", "showInterstitial() none loaded");
            return;
        }
        // The ad is cleared before it is shown, so one load shows at most once; the next show
        // needs a new load.
        interstitialAd = null;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ad.show(activity);
            }
        });
    }

    public void destroy()
    {
        if (adView != null) adView.destroy();
        adView = null;
        interstitialAd = null;
    }
}
