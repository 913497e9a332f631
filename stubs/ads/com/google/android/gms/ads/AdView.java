/*
 * Grey view that only stores the last request; the library's loadAd fetches and shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network's banner, which can't be had here: a grey strip that keeps the last
 * request it was given and loads nothing.
 */
public class AdView extends View {

	public AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}
}
