package com.belletec.android.searchlight;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/* Test shadow: records each URL that any WebView is asked to load. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView
{
	/**
	 * Static, so it is shared by every test and WebView; clear it before reading.
	 */
	public static final List<String> loaded = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url)
	{
		super.loadUrl(url);
		loaded.add(url);
	}
}
