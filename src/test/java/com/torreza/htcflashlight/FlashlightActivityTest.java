/*
 * Drives FlashlightActivity and the analytics call through Robolectric. The first test checks that
 * creating the activity already places an MMAdView in the slot, and that once the activity is
 * visible and the main looper idles, that banner's failure leaves a WebView loading
 * AD_SENSE_URL_2. The second reads URLs through RecordingWebView's static list, which it clears
 * first.
 */
package com.torreza.htcflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belletec.android.searchlight.RecordingWebView;
import com.belletec.android.searchlight.ShowBannerAds;
import com.millennialmedia.android.MMAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest
{
	@Test
	public void startShowsTheBannerThenTheWebFallback()
	{
		ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class).create();
		ViewGroup slot = (ViewGroup) controller.get().findViewById(R.id.adPositionTop);
		assertTrue(slot.getChildAt(0) instanceof MMAdView);
		// Making it visible attaches the views to a window; only then does MMAdView post its
		// failure.
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShowBannerAds.AD_SENSE_URL_2, shadowOf((WebView) slot.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void analyticsHitNamesThePage()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecordingWebView.loaded.clear();
		ShowBannerAds.loadGoogleAnalytics(activity, "a page");
		ShowBannerAds.loadGoogleAnalytics(activity, null);
		// The page name follows a slash and is form-encoded, slash as %2F and space as +; a null
		// name leaves only the prefix.
		assertEquals(Arrays.asList("http://adhost.example/analytics.php?name=android_Utility%2Fa+page",
				"http://adhost.example/analytics.php?name=android_Utility"), RecordingWebView.loaded);
	}
}
