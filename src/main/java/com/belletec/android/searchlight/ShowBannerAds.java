/*
 * Places a banner ad in an activity's top layout and reloads web ads on a repeating timer.
 * showBannerAds starts the shared timer, updates a launch counter in the default shared
 * preferences, then attaches one reused MMAdView to the layout. If that ad fails, the listener
 * swaps in a WebView that loads a second ad page. The ad views and the timer are static and
 * outlive any one activity, so a reused view is detached from its old parent before it is added
 * again. The timer reloads each WebView that has been created every 30 seconds, until the current
 * activity is finishing.
 */
package com.belletec.android.searchlight;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.torreza.htcflashlight.R;
import com.millennialmedia.android.MMAdView;

import java.net.URLEncoder;

public class ShowBannerAds {

	/**
	 * Single shared instance; getInstance creates it on the first call.
	 */
	private static ShowBannerAds thisInstance = null;
	
	private static WebView webview;
	private static MMAdView adMMView;
	private String KEY_MILLENIAL_MEDIA = "YOUR_MILLENNIAL_MEDIA_APID";
	
	public final static String AD_SENSE_URL = "http://adhost.example/inapp_ad4.php";
	public final static String AD_SENSE_URL_2 = "http://adhost.example/inapp_ad2.php";
	
	LinearLayout millenialLayout = null;
	LinearLayout adSenseLayout = null;
	
	private static final String KEY_APP_LAUNCH = "KEY_APP_LAUNCH";
	
	//Auto refresh banner ads
	private static RefreshTimer timer;
	private static final int TIMER_INTERVAL = 30 * 1000;
		
	private WebView webview2 = null;
	Activity mActivity;
	
	/**
	 * Rebinds mActivity to the caller on every call, so later views, preferences and the finishing
	 * check use the latest activity.
	 */
	public static ShowBannerAds getInstance(Activity activity)
	{
		if(thisInstance == null)
		{
			thisInstance = new ShowBannerAds(activity);
		}
		thisInstance.mActivity = activity;
		return thisInstance;
	}

	private ShowBannerAds(Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * Loads a tracking page in a WebView that is never attached to a layout. For example, pageName
	 * "Main" gives name=android_Utility%2FMain, and a null pageName gives just android_Utility.
	 * Any exception is ignored.
	 */
	public static void loadGoogleAnalytics(Activity activity,String pageName)
	{
		try{
			WebView webview = new WebView(activity);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(false);
			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);
			
			String appDetails = "android_Utility";
			if(pageName != null)
			{
				appDetails += "/" + pageName;
			}
			
			appDetails = URLEncoder.encode(appDetails,"utf-8");
			webview.loadUrl("http://adhost.example/analytics.php?name="+appDetails);
			
		}catch(Exception e){
			//Do nothing. Continue the program.
		}
	}
	
	public void showBannerAds(Activity displayActivity)
	{
		if(displayActivity != null)
		{		
			// Because timer is static, only one refresh loop runs at a time; RefreshTimer sets it
			// back to null when the activity finishes, so a later call starts a new loop.
			if(timer == null)
			{
				timer = new RefreshTimer();
				timer.sendEmptyMessageDelayed(1, TIMER_INTERVAL);
			}
			try
			{
				// The stored counter alternates: 0 is incremented and saved as 1, and 1 is reset
				// to -1 and saved as 0. A negative value takes the first branch and is
				// incremented. Both branches choose the same layout.
				int appLaunch = getAppLaunch();
				if(appLaunch <= 0)	
				{ 
					millenialLayout = (LinearLayout) displayActivity.findViewById(R.id.adPositionTop);	
				}
				else if(appLaunch >= 1)
				{
					millenialLayout = (LinearLayout) displayActivity.findViewById(R.id.adPositionTop);
					appLaunch = -1;
				}					
				appLaunch++;
				commitAppLaunch(appLaunch);
				
				showMillenialMediaAd();

			}catch(Exception e){}
		}
	}
	
	private void showAdSenseAd()
	{
		if(adSenseLayout != null)
		{
			if(webview == null)
			{
				webview = new WebView(mActivity);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setBuiltInZoomControls(false);
				webview.setVerticalScrollBarEnabled(false);
				webview.setHorizontalScrollBarEnabled(false);
				webview.loadUrl(AD_SENSE_URL);
			}
			else 
			{
				ViewParent parent = webview.getParent();
				if(parent != null && parent instanceof LinearLayout)
				{
					LinearLayout layout = (LinearLayout) parent;
					layout.removeView(webview);
				}
			}
			adSenseLayout.removeAllViews();
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			adSenseLayout.addView(webview,lp);
		}
	}
	
	/**
	 * Builds the MMAdView only once, then moves that same view into whichever layout is current.
	 */
	private void showMillenialMediaAd()
	{
		if(millenialLayout != null)
		{
			if(adMMView == null)
			{
				adMMView = new MMAdView(mActivity, KEY_MILLENIAL_MEDIA, "MMBannerAdTop", 30, null);
				adMMView.setId(1897808289);
				// Stays unclickable until MMAdCachingCompleted reports success.
				adMMView.setClickable(false);
				adMMView.setListener(new AdMillenialListener());
			}
			else 
			{
				// A view can have only one parent, and addView throws if the child is still
				// attached, so the view is first removed from its previous layout.
				ViewParent parent = adMMView.getParent();
				if(parent != null && parent instanceof LinearLayout)
				{
					LinearLayout layout = (LinearLayout) parent;
					layout.removeView(adMMView);
				}
			}
			millenialLayout.removeAllViews();
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			millenialLayout.addView(adMMView,lp);
		}
	}
	
	/**
	 * Only a failure and a successful caching completion trigger any action; every other callback
	 * does nothing.
	 */
	public class AdMillenialListener implements MMAdView.MMAdListener
	{
		public void MMAdClickedToNewBrowser(MMAdView adView) { }
		public void MMAdClickedToOverlay(MMAdView adView) { }
		public void MMAdFailed(MMAdView adView) {	
			// On failure, the ad in millenialLayout is replaced with the second ad WebView.
			showDiffAdSenseAds(millenialLayout);
		}
		public void MMAdOverlayLaunched(MMAdView adView) { }
		public void MMAdRequestIsCaching(MMAdView adView) { }
		public void MMAdReturned(MMAdView adView) { }
		public void MMAdCachingCompleted(MMAdView adView, boolean success)
		{
			if (success)
			{
				if (adMMView != null)
				{
					adMMView.setClickable(true);
				}
			}
		}
	}
	
	private void showDiffAdSenseAds(final LinearLayout parentLayout)
	{
		// Android views may only be changed on the UI thread, so the swap is posted there.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(parentLayout != null)
				{
					if(webview2 == null)
					{
						webview2 = new WebView(mActivity);
						webview2.getSettings().setJavaScriptEnabled(true);
						webview2.getSettings().setBuiltInZoomControls(false);
						webview2.setVerticalScrollBarEnabled(false);
						webview2.setHorizontalScrollBarEnabled(false);
						webview2.loadUrl(AD_SENSE_URL_2);
					}
					else 
					{
						ViewParent parent = webview2.getParent();
						if(parent != null && parent instanceof LinearLayout)
						{
							LinearLayout layout = (LinearLayout) parent;
							layout.removeView(webview2);
						}
					}
					parentLayout.removeAllViews();
					LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					parentLayout.addView(webview2,lp);
				}
			}
		});
	}
	
	public int getAppLaunch()
	{
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Returns 0 when no count has been saved yet.
		return shared.getInt(KEY_APP_LAUNCH,0);
	}
	
	public void commitAppLaunch(int count)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// commit writes synchronously, so the next getAppLaunch call sees the new value.
		sharedPref.edit().putInt(KEY_APP_LAUNCH,count).commit();	
	}
	
	
	/**
	 * Reloads only the WebViews; the MMAdView is not touched here.
	 */
	private void refreshBannerAds()
	{
		if(webview != null)
		{				
				webview.loadUrl(AD_SENSE_URL);
		}
			
		if(webview2 != null)
		{
			webview2.loadUrl(AD_SENSE_URL_2);
		}
	}
	

	/**
	 * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates it in showBannerAds.
	 */
	class RefreshTimer extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			post(new Runnable() {
				public void run() {
					// Ends the loop once the current activity is finishing, and does not
					// reschedule.
					if(mActivity.isFinishing())
					{
						timer = null;
						return;
					}
					refreshBannerAds();
					// Schedules the next refresh in TIMER_INTERVAL, which is 30,000 ms.
					timer.sendEmptyMessageDelayed(1, TIMER_INTERVAL);
				}
			});
		}
	}
}
