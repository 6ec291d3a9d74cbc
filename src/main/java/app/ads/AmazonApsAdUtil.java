/*
 * Requests Amazon APS banner bids and passes them to a mediation layer in one of two ways.
 * createBannerIronSource loads a bid and hands its data to IronSource as network data for the
 * banner ad unit. createAdmobBanner builds an AdMob AdView, attaches an APS custom-event extras
 * bundle, adds the view to the container and loads it. initializeAps registers the app id with the
 * APS SDK before any bids are requested. Both instance methods return early when the slot id
 * resource reads "none" or when setLicensed(true) has been called.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.SDKUtilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONObject;

import app.res.AppResources;
import app.util.NetUtils;

public class AmazonApsAdUtil {

    private static String TAG = "AmazonAPSAdUtil";
    /**
     * Static, so it is shared by every instance and set only by initializeAps.
     */
    private static boolean initialized = false;
    private Activity activity = null;
    /**
     * Starts false, so ads are requested until setLicensed(true) is called.
     */
    private boolean licensed = false;

    public AmazonApsAdUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * A resource value of "none", in any letter case, skips registration and leaves initialized
     * false.
     */
    public static void initializeAps(Activity activity) {
        String amazonApsAppId = activity.getString(AppResources.amazonApsAppId);
        if (amazonApsAppId.equalsIgnoreCase("none")) {
            Log.d(TAG, "initializeAPSAnyOther no Amazon APS id found, cannot initialize");
            return;
        }
        Log.d(TAG, "initializeAPSIronSource() AMAZON_APS_APP_ID: " + amazonApsAppId);
        initialized = true;
        // Called for its side effect of registering the app id and activity; the returned instance
        // is not kept.
        AdRegistration.getInstance(amazonApsAppId, activity);

        // Set MRAID version support
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
    }

    /**
     * Returns as soon as the request starts. Bid data reaches IronSource only when onSuccess runs
     * later, and only if licensed is still false at that point.
     */
    public void createBannerIronSource(LinearLayout bannerView, AdCallback adCallback) {
        String slotId = activity.getString(AppResources.amazonApsSlotId);
        if (slotId.equalsIgnoreCase("none")) {
            Log.d(TAG, "APS CreateAdBanner Slot ID cannot be none, exiting");
            return;
        }

        // check if ads are licensed we do not do anything
        if (licensed) {
            Log.d(TAG, "Ads License is found, exiting");
            return;
        }
        // These defaults are the 320x50 banner used on regular screens.
        int widthToPresent = 320;
        int heightToPresent = 50;

        Log.d(TAG, "Amazon APS, IronSource, CreateAdBannerIronSource() starting slotId " + slotId);
        // Large and extra-large screens both switch to 728x90 and to the large-screen slot id.
        if (NetUtils.isLargeScreen(activity)) {
            // Use 728x90 leaderboard since this is a large screen.
            widthToPresent = 728;
            heightToPresent = 90;
            slotId = activity.getString(AppResources.amazonApsLargeSlotId);
        } else if (NetUtils.isXLargeScreen(activity)) {
            // Use 728x90 leaderboard since this is an extra-large screen.
            widthToPresent = 728;
            heightToPresent = 90;
            slotId = activity.getString(AppResources.amazonApsLargeSlotId);
        } else {
            // Use 320x50 banner since this is a regular screen.
        }
        Log.d(TAG, "screen size: w:" + widthToPresent + " h:" + heightToPresent + " slotId: " + slotId);

        // Marks the bid request as made for Unity LevelPlay mediation.
        DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.UNITY_LEVELPLAY);
        final DTBAdRequest adLoader = new DTBAdRequest(activity, adNetworkInfo);
        adLoader.setSizes(new DTBAdSize(widthToPresent, heightToPresent, slotId));
        // Captured after the screen-size branch, so the callback reports the large-screen slot id
        // when that slot was chosen.
        final String uuid = slotId;
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // A failed bid is only logged, and no network data is set.
                Log.d(TAG, "CreateAdBannerIronSource() onFailure adError: " + adError.getMessage());

            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Log.d(TAG, "Amazon APS CreateAdBannerIronSource() onSuccess BidId: " + dtbAdResponse.getBidId());
                // Checked again because setLicensed may have been called while the request was in
                // flight.
                if (!licensed) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("bidInfo", SDKUtilities.getBidInfo(dtbAdResponse));
                        json.put("pricePointEncoded", SDKUtilities.getPricePoint(dtbAdResponse));
                        json.put("uuid", uuid);

                        // Uses the first ad in the response. An empty list throws here, and the
                        // catch below logs the error without setting data.
                        json.put("width", dtbAdResponse.getDTBAds().get(0).getWidth());
                        json.put("height", dtbAdResponse.getDTBAds().get(0).getHeight());

                        JSONObject adm = new JSONObject();
                        // Nests the bid fields (bidInfo, pricePointEncoded, uuid, width, height)
                        // under the banner ad-unit key before passing them to IronSource under
                        // "APS".
                        adm.put(IronSource.AD_UNIT.BANNER.toString(), json);
                        IronSource.setNetworkData("APS", adm);
                    } catch (Exception e) {
                        Log.d(TAG, "CreateAdBannerIronSource() onSuccess Json data failed " + e.toString());
                    }

                }
            }
        });
    }

    /**
     * Unlike createBannerIronSource, this checks licensed before the slot id; either check alone
     * ends the call.
     */
    public void createAdmobBanner(LinearLayout adContainerView) {

        // check if ads are licensed we do not do anything
        if (licensed) {
            Log.d(TAG, "Ads License is found, exiting");
            return;
        }
        int widthToPresent = 320;
        int heightToPresent = 50;
        String slotId = activity.getString(AppResources.amazonApsSlotId);
        if (slotId.equalsIgnoreCase("none")) {
            Log.d(TAG, "APS CreateAdBanner Slot ID cannot be none, exiting");
            return;
        }
        Log.d(TAG, "CreateApsAdmobBanner() slotID: " + slotId);
        AdView admobAdView = new AdView(this.activity);
        // Large screens get FULL_BANNER while the APS size stays 320x50. Extra-large screens get
        // LEADERBOARD at 728x90, and others get BANNER at 320x50. Large is tested first, so a
        // device matching both checks takes the first branch.
        if (NetUtils.isLargeScreen(activity)) {
            admobAdView.setAdSize(AdSize.FULL_BANNER);
            widthToPresent = 320;
            heightToPresent = 50;
        } else if (NetUtils.isXLargeScreen(activity)) {
            // Use 728x90 leaderboard since this is an extra-large screen.
            admobAdView.setAdSize(AdSize.LEADERBOARD);
            widthToPresent = 728;
            heightToPresent = 90;
        } else {
            // Use 320x50 banner since this is a regular screen.
            admobAdView.setAdSize(AdSize.BANNER);
            widthToPresent = 320;
            heightToPresent = 50;
        }
        admobAdView.setAdUnitId(activity.getResources().getString(AppResources.admobBannerUnitId));
        // Carries the slot id and size so the APS custom event can match the AdMob request to the
        // bid.
        Bundle customEventExtras = DTBAdUtil.createAdMobBannerRequestBundle(slotId, widthToPresent, heightToPresent);

        AdRequest admobAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(APSAdMobCustomEvent.class, customEventExtras).build();
        // The view is in the container before loadAd, so the ad renders into the layout once it
        // loads.
        adContainerView.addView(admobAdView);
        admobAdView.loadAd(admobAdRequest);
    }

    /**
     * Affects later create calls and any IronSource bid still awaiting its onSuccess check.
     */
    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }
}
