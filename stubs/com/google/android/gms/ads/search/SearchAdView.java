// Stand-in for Google Mobile Ads (SearchAdView, old API): a search ad view; the code names only its type.
package com.google.android.gms.ads.search;

import android.content.Context;
import android.widget.FrameLayout;

public class SearchAdView extends FrameLayout {
	public SearchAdView(Context context) {
		super(context);
	}
}
