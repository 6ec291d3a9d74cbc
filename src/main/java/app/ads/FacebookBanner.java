/*
 * Builds Facebook Audience Network banner views and initializes the SDK on first use. createBanner
 * returns an AdView already added to the container but not yet loaded, so the caller must call
 * loadAd on it. The initialized flag comes from the caller; when it is false, createBanner runs
 * initializeAudience first, which sets it to true for later calls on the same instance.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import app.res.AppResources;
import app.util.NetUtils;

public class FacebookBanner 
{
	private static String logTag = "FacebookAdsCls";
	Activity activity = null;
	boolean initialized = false;
	
	public FacebookBanner(Activity activity, boolean initialized)
	{
		this.activity = activity;
		this.initialized = initialized;
	}
	
	public AdView createBanner(LinearLayout adContainer, AdListener adListener)
	{
		String placementID = activity.getString(AppResources.facebookPlacementId);
		Log.d(logTag, "Obtained Facebook Placement ID: " + placementID);
		// A "none" placement returns null without touching the container, so callers must handle a
		// null view.
		if (placementID.equalsIgnoreCase("none")) {
			Log.d(logTag, "PlacementID for Facebook Ads is NONE, cannot create adview");
			return null;
		}
		
		if (!initialized) {
			initializeAudience();
		}
				
		AdView adView = null;
		// Debug builds use a fixed test placement at 50 height whatever the screen size.
		if (WpUtil.isDebugBuild) {
			adView = new AdView(this.activity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		} else {
			// Large and extra-large screens get the 90-high banner; all other screens get 50.
			if (NetUtils.isXLargeScreen(activity) || NetUtils.isLargeScreen(activity)) {
				adView = new AdView(this.activity, placementID, AdSize.BANNER_HEIGHT_90);
			} else {
				adView = new AdView(this.activity, placementID, AdSize.BANNER_HEIGHT_50);
			}
		}

		// Add the ad view to your activity layout
		adContainer.addView(adView);
		Log.d(logTag, "Facebook Adview is added to layout.");
		// Only debug builds force the container visible; release builds leave its visibility to
		// the caller.
		if (WpUtil.isDebugBuild) {
			adContainer.setVisibility(View.VISIBLE);
			Log.d(logTag, "Set Layout visible....");
		}
		Log.d(logTag, "Facebook banner created, but must explicitly be called using loadAd(...)");
		
		return adView;
	}
	
	/**
	 * Must run before any AdView loads. Test-device registration and the SDK debugger are enabled
	 * only when WpUtil.isDebugBuild is set.
	 */
	public void initializeAudience() 
	{
		Log.d(logTag, "InitializeFacebookAudience() Calling AudienceNetwork Initialize make sure context is not null");
		if (WpUtil.isDebugBuild) {
			AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
			AdSettings.turnOnSDKDebugger(activity);

			AdSettings.addTestDevice("ce8b44de-b320-46dd-835f-97d3706e0c53");
			
			Log.d(logTag, "isDebug True added Test Device to Facebook Ads SDK.");
		}
		AudienceNetworkAds.initialize(this.activity);
		// Set after the SDK call, so createBanner on this instance skips initialization from now
		// on.
		initialized = true;
		Log.d(logTag, "InitializeFacebookAudience() " + initialized);
	}

}
