package core;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/**
 * IronSource banner and interstitial of one activity. Once licensed, nothing is loaded or shown.
 */
public class IronSourceAds
{
    private Activity activity;
    private boolean licensed = false;
    private IronSourceBannerLayout banner;
    private String interstitialPlacement;

    public IronSourceAds(Activity activity, String appKey)
    {
        this.activity = activity;
        // Both ad units are initialized with the key even when the app is licensed later.
        IronSource.init(activity, appKey, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.INTERSTITIAL);
    }

    public void setLicensed(boolean licensed)
    {
        this.licensed = licensed;
    }

    /**
     * Adds a banner to the layout and loads it for the placement (null: the default one); the
     * load's events reach the listener. A new banner replaces the previous one.
     */
    public void loadBanner(LinearLayout layout, String placement, LevelPlayBannerListener listener)
    {
        // licensed is checked at each call. Setting it after a banner has loaded leaves that
        // banner in place.
        if (licensed)
        {
            Log.d("IronSourceAds", "loadBanner() licensed, no ads");
            return;
        }
        // Only this object's previous banner is destroyed. addView below adds the new one without
        // removing other views from the layout.
        if (banner != null) IronSource.destroyBanner(banner);
        banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
        banner.setLevelPlayBannerListener(listener);
        layout.addView(banner);
        IronSource.loadBanner(banner, placement);
    }

    /**
     * Loads an interstitial, later shown for the placement (null: the default one).
     */
    public void loadInterstitial(String placement)
    {
        if (licensed) return;
        // The load itself takes no placement, so it is kept here for showInterstitial.
        interstitialPlacement = placement;
        IronSource.loadInterstitial();
    }

    public void showInterstitial()
    {
        if (licensed) return;
        IronSource.showInterstitial(interstitialPlacement);
    }

    /**
     * Pause and resume are forwarded even when licensed.
     */
    public void onPause(Activity activity)
    {
        IronSource.onPause(activity);
    }

    public void onResume(Activity activity)
    {
        IronSource.onResume(activity);
    }

    public void destroy()
    {
        if (banner != null) IronSource.destroyBanner(banner);
        banner = null;
    }
}
