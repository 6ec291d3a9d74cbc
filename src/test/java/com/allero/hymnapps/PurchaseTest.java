/*
 * Checks the purchase popups and what a delivered purchase changes, using the viewer's billing
 * object, whose deliverPurchase completes a purchase by its product id. Plain button clicks leave
 * a purchase unpaid. WpUtil's static isAmazonApp and hasRemoveAds are reset after each test
 * because other tests share them.
 */
package com.allero.hymnapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.*;

import com.allero.billing.Utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import app.R;
import app.ads.*;
import settings.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private final SharedPreferences prefs = SettingsStore.getPreferences(RuntimeEnvironment.getApplication());
	private SongViewerActivity viewer;
	private View popup;

	@After
	public void restore()
	{
		WpUtil.isAmazonApp = false;
		WpUtil.hasRemoveAds = false;
	}

	/**
	 * Compact shows only the two ad buttons; either way, the test then reads the content of the
	 * newest popup window.
	 */
	private void popup(boolean compact)
	{
		View anchor = viewer.findViewById(R.id.removeAdsImage);
		if (compact)
			WpUtil.showFeaturePurchaseCompact(viewer, anchor, null, null, viewer.billing);
		else
			WpUtil.showAllFeaturePurchase(viewer, anchor, null, null, viewer.billing);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** "-" marks a disabled button. */
	private String texts(int... ids)
	{
		// For example, an enabled "$1 once" and a disabled "Already purchased" give "$1
		// once|Already purchased-|".
		String texts = "";
		for (int id : ids)
		{
			Button button = popup.findViewById(id);
			texts += button.getText() + (button.isEnabled() ? "|" : "-|");
		}
		return texts;
	}

	@Test
	public void removeAdsImageOpensThePopupAndADeliveredPurchaseHidesTheAds()
	{
		prefs.edit().putString("remove_ads", "$1.99").commit();
		LinearLayout ads = AdsTest.openViewer();
		viewer = (SongViewerActivity) ads.getContext();
		viewer.findViewById(R.id.removeAdsImage).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("$1.99 once|", texts(R.id.btn1));
		popup.findViewById(R.id.btn1).performClick();
		AdsTest.idle(1);
		assertFalse(prefs.contains("islicensed")); // unpaid

		// Delivering the remove-ads product sets islicensed, and the viewer then hides both the ad
		// wrapper and the image that opens the popup.
		viewer.billing.deliverPurchase(BillingHelper.removeAdsForeverSku);
		assertTrue(prefs.getBoolean("islicensed", false));
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.removeAdsImage).getVisibility());
	}

	@Test
	public void popupsShowStoredPricesAndPurchasedStatesAndTheirButtonsBuy()
	{
		prefs.edit().putString("remove_ads", "$1").putString("remove_ads_monthly", "$2")
				.putString("music_sheets", "$3").putString("music_sheets_monthly", "$4").commit();
		viewer = AdsTest.viewer().get();
		popup(true);
		assertEquals("$1 once|$2 once|", texts(R.id.btn1, R.id.btn3));
		popup(false);
		// Reading the buttons in the order btn1, btn3, btn2, btn4 matches the prices stored for
		// remove_ads, remove_ads_monthly, music_sheets and music_sheets_monthly.
		assertEquals("$1 once|$2 once|$3 once|$4 once|", texts(R.id.btn1, R.id.btn3, R.id.btn2, R.id.btn4));

		popup.findViewById(R.id.btn2).performClick();
		viewer.billing.deliverPurchase("music_sheets");
		assertTrue(prefs.getBoolean("validMusicLicense", false));
		// Once music_sheets is delivered, the monthly sheets button reports the licence already
		// held instead of buying.
		popup.findViewById(R.id.btn4).performClick();
		CharSequence alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		assertEquals("Music sheets are already licensed.", alert.toString());

		// With all three flags set, every button reads Already purchased and is disabled.
		prefs.edit().putBoolean("islicensed", true).putBoolean("adsSubscription", true).putBoolean("MusicSubscription", true).commit();
		String owned = "Already purchased-|";
		popup(true);
		assertEquals(owned + owned, texts(R.id.btn1, R.id.btn3));
		popup(false);
		assertEquals(owned + owned + owned + owned, texts(R.id.btn1, R.id.btn3, R.id.btn2, R.id.btn4));
	}

	@Test
	public void amazonBuildBuysThroughInAppBillingActivityUnpaid()
	{
		// With isAmazonApp set, the image starts InAppBillingActivity carrying the product and the
		// setting to mark. That activity finishes at once with a toast, leaving islicensed unset.
		WpUtil.isAmazonApp = true;
		viewer = AdsTest.viewer().get();
		viewer.findViewById(R.id.removeAdsImage).performClick();
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals("remove_ads", ((AdProduct) intent.getSerializableExtra("Catalog")).productId);
		assertEquals("islicensed", intent.getStringExtra("settingKey"));
		assertTrue(Robolectric.buildActivity(InAppBillingActivity.class, intent).setup().get().isFinishing());
		assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("islicensed"));
	}
}
