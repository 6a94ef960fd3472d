// Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt): an empty view that
// records the last request it was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdRequest loadedRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		loadedRequest = request;
	}
}
