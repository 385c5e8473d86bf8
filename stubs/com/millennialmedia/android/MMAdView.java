/*
 * Stand-in for the Millennial Media ad SDK's MMAdView, which no registry serves.
 * There is no ad network here: it serves no ad and draws nothing, and once attached
 * to a window it tells its listener that the ad failed, as a real request would later.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public class MMAdView extends View
{
	private MMAdListener listener;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval, Map<String, String> metaData)
	{
		super(activity);
	}

	public void setListener(MMAdListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		post(new Runnable()
		{
			public void run()
			{
				if(listener != null)
				{
					listener.MMAdFailed(MMAdView.this);
				}
			}
		});
	}

	public interface MMAdListener
	{
		void MMAdClickedToNewBrowser(MMAdView adView);
		void MMAdClickedToOverlay(MMAdView adView);
		void MMAdFailed(MMAdView adView);
		void MMAdOverlayLaunched(MMAdView adView);
		void MMAdRequestIsCaching(MMAdView adView);
		void MMAdReturned(MMAdView adView);
		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}
}
