/*
 * Starts the launcher twice. The first start points the remote config at a file the local server
 * lacks, so the defaults saved at the start stay and the APS ad setup runs. The second fetch
 * stores the local server's address.
 */
package com.allero.hymnapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.ads.AmazonApsAdUtil;
import app.ads.WpUtil;

@RunWith(RobolectricTestRunner.class)
public class WorshipandPraisesActivityTest
{
	@Test
	public void startSetsUpResourcesApsAndRemoteConfig() throws Exception
	{
		TestServer.ensureRunning();
		// Set to true first, so that the later assertFalse shows startup cleared it.
		WpUtil.isAmazonApp = true;
		// Resetting the private flag lets the test see startup set it again.
		ReflectionHelpers.setStaticField(AmazonApsAdUtil.class, "initialized", false);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// a failed fetch leaves the defaults saved at the start
		System.setProperty("remoteconfig.url", "http://localhost:8765/missing.properties");
		try
		{
			Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
			assertEquals("https://apps.vendor.example", settings.getString("PrimaryBaseUrl", null));
		}
		finally
		{
			System.clearProperty("remoteconfig.url");
		}
		assertFalse(WpUtil.isAmazonApp);
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(AmazonApsAdUtil.class, "initialized"));

		Robolectric.buildActivity(WorshipandPraisesActivity.class).setup();
		// The second fetch succeeds in the background, so the check polls for the stored address.
		Idle.until(() -> "http://localhost:8765".equals(settings.getString("PrimaryBaseUrl", null)));
		assertEquals(6, settings.getInt("mxCountB4Invite", 0));
	}
}
