/*
 * Sets up the main screen: inflates the layout holding the ad slot, sends an analytics hit without
 * a page name, then shows the banner.
 */
package com.torreza.htcflashlight;

import android.app.Activity;
import android.os.Bundle;

import com.belletec.android.searchlight.ShowBannerAds;

public class FlashlightActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ShowBannerAds.loadGoogleAnalytics(this, null);
		ShowBannerAds.getInstance(this).showBannerAds(this);
	}
}
