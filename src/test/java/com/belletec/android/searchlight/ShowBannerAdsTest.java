/*
 * Robolectric tests for ShowBannerAds, each building fresh activities that carry the main layout
 * and its adPositionTop slot. They follow the banner through its life: placed in the slot, moved
 * to later screens, swapped for one shared WebView once MMAdView posts its failure after
 * attaching, made clickable on cached success, and that WebView reloaded on a thirty-second cycle.
 * The stored launch value and the null or slotless cases are checked too. Where a test needs state
 * of its own, static fields are cleared by reflection before anything else runs.
 */
package com.belletec.android.searchlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.millennialmedia.android.MMAdView;
import com.torreza.htcflashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/* ShowBannerAds keeps its instance, banner and web banner across tests: each test holds in any order. */
@RunWith(RobolectricTestRunner.class)
public class ShowBannerAdsTest
{
	/**
	 * Each call yields a different, fully set up activity; setting the main layout is what gives
	 * it the adPositionTop slot.
	 */
	private static Activity screen()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.main);
		return activity;
	}

	/**
	 * getInstance may return the instance made for an earlier activity, so the activity is passed
	 * again to showBannerAds.
	 */
	private static ViewGroup show(Activity activity)
	{
		ShowBannerAds.getInstance(activity).showBannerAds(activity);
		return (ViewGroup) activity.findViewById(R.id.adPositionTop);
	}

	@Test
	public void bannerFillsTheSlotAndMovesToTheNextScreen()
	{
		ViewGroup first = show(screen());
		View banner = first.getChildAt(0);
		assertTrue(banner instanceof MMAdView);
		assertEquals(1897808289, banner.getId());
		// It stays unclickable until caching succeeds, as cachedBannerBecomesClickable checks.
		assertFalse(banner.isClickable());
		ViewGroup second = show(screen());
		// The same view is moved rather than rebuilt: it now belongs to the second slot and is
		// gone from the first.
		assertSame(second, banner.getParent());
		assertEquals(-1, first.indexOfChild(banner));
	}

	@Test
	public void failedBannerFallsBackToOneWebBanner()
	{
		ViewGroup first = show(screen());
		// Running the posted tasks lets MMAdView report MMAdFailed, which puts the WebView into
		// the slot.
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) first.getChildAt(0);
		assertEquals(ShowBannerAds.AD_SENSE_URL_2, shadowOf(web).getLastLoadedUrl());
		ViewGroup second = show(screen());
		shadowOf(Looper.getMainLooper()).idle();
		// A second screen gets that same WebView, not a new one.
		assertSame(web, second.getChildAt(0));
	}

	@Test
	public void laterScreenMakesTheNewBanners() throws Exception
	{
		// start over, so that the banner and the web banner are made here
		for(String name : new String[] { "thisInstance", "adMMView" })
		{
			Field field = ShowBannerAds.class.getDeclaredField(name);
			field.setAccessible(true);
			// Both fields are static, hence the null target; the next getInstance has to build
			// everything again.
			field.set(null, null);
		}
		// The instance is made with a first screen, but must not tie the banners to it.
		ShowBannerAds.getInstance(screen());
		Activity later = screen();
		ViewGroup slot = show(later);
		assertSame(later, slot.getChildAt(0).getContext());
		shadowOf(Looper.getMainLooper()).idle();
		// After the failure runs, the WebView fallback too carries the later screen's context.
		assertSame(later, slot.getChildAt(0).getContext());
	}

	@Test
	public void cachedBannerBecomesClickable()
	{
		Activity activity = screen();
		MMAdView banner = (MMAdView) show(activity).getChildAt(0);
		// An inner-class listener needs an outer instance, hence the qualified new.
		MMAdView.MMAdListener listener = ShowBannerAds.getInstance(activity).new AdMillenialListener();
		listener.MMAdCachingCompleted(banner, true);
		assertTrue(banner.isClickable());
		// Resetting first shows that a false result leaves it unclickable, rather than merely
		// keeping the earlier state.
		banner.setClickable(false);
		listener.MMAdCachingCompleted(banner, false);
		assertFalse(banner.isClickable());
	}

	@Test
	public void launchCountAlternates()
	{
		Activity activity = screen();
		ShowBannerAds ads = ShowBannerAds.getInstance(activity);
		ads.commitAppLaunch(7);
		assertEquals(7, ads.getAppLaunch());
		int[] stored = new int[3];
		for(int i = 0; i < stored.length; i++)
		{
			ads.showBannerAds(activity);
			stored[i] = ads.getAppLaunch();
		}
		// From 7 the stored value goes 0, 1, 0, so each show switches it between 0 and 1 instead
		// of counting up.
		assertArrayEquals(new int[] { 0, 1, 0 }, stored);
	}

	@Test
	public void webBannerReloadsEveryThirtySeconds() throws Exception
	{
		// an earlier test's timer went with its looper's queue: let showBannerAds start a new one
		Field timer = ShowBannerAds.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Cleared so showBannerAds schedules a timer on this test's looper.
		timer.set(null, null);
		show(screen());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Idling first lets the fallback's initial load happen before the record is cleared.
		looper.idle();
		RecordingWebView.loaded.clear();
		looper.idleFor(30, TimeUnit.SECONDS);
		assertEquals(Arrays.asList(ShowBannerAds.AD_SENSE_URL_2), RecordingWebView.loaded);
		looper.idleFor(30, TimeUnit.SECONDS);
		// A second period brings exactly one more load of the same URL.
		assertEquals(Arrays.asList(ShowBannerAds.AD_SENSE_URL_2, ShowBannerAds.AD_SENSE_URL_2), RecordingWebView.loaded);
	}

	@Test
	public void noActivityOrNoSlotShowsNothing()
	{
		ShowBannerAds ads = ShowBannerAds.getInstance(screen());
		// A null activity must pass without throwing.
		ads.showBannerAds(null);
		Activity bare = Robolectric.buildActivity(Activity.class).setup().get();
		ads.showBannerAds(bare);
		// Without the main layout there is no slot, so the content view stays empty.
		assertEquals(0, ((ViewGroup) bare.findViewById(android.R.id.content)).getChildCount());
	}
}
