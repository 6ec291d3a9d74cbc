/*
 * Checks two WpUtil helpers under Robolectric. The first is the share link's host and its link and
 * apn query parameters. The second is how getMxInviteCount chooses between the remote config
 * value, the stored mxCountB4Invite setting and a default of 5.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.NetUtils;

@RunWith(RobolectricTestRunner.class)
public class WpUtilTest
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void shareLinkIsTheLongLinkOfTheStoreUrlUnderTheLinkDomain()
	{
		Uri link = WpUtil.createShareLink(activity);
		assertEquals("hymnapps.page.link", link.getHost());
		assertEquals("https://play.google.com/store/apps/details?id=com.allero.hymnapps", link.getQueryParameter("link"));
		assertEquals("com.allero.hymnapps", link.getQueryParameter("apn"));
	}

	@Test
	public void inviteCountIsTheRemoteValueOrTheStoredOne()
	{
		// remoteConfig is static, so it is saved here and put back in finally, which keeps the
		// swaps below from reaching other tests.
		FirebaseRemoteConfig saved = WpUtil.remoteConfig;
		try
		{
			WpUtil.remoteConfig = null;
			assertEquals(5, WpUtil.getMxInviteCount(activity));
			NetUtils.saveIntSetting(activity, "mxCountB4Invite", 9);
			assertEquals(9, WpUtil.getMxInviteCount(activity));

			WpUtil.remoteConfig = new FirebaseRemoteConfig();
			WpUtil.remoteConfig.setDefaultsAsync(Map.<String, Object>of("MXInvite", " 7 "));
			// The remote " 7 " is read after trimming; "abc" does not parse, so the stored 9 is
			// used again.
			assertEquals(7, WpUtil.getMxInviteCount(activity));
			WpUtil.remoteConfig.setDefaultsAsync(Map.<String, Object>of("MXInvite", "abc"));
			assertEquals(9, WpUtil.getMxInviteCount(activity));
		}
		finally
		{
			WpUtil.remoteConfig = saved;
		}
	}
}
