/*
 * Banner view whose measured size falls back to its ad size, scaled to pixels, when the parent
 * does not fix it.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;

public class GNAdMediationView extends GNAdView {

    public GNAdMediationView(final Context context, final GNAdSize adSize, final GNTouchType touchType) throws IllegalArgumentException {

        super(context, adSize, touchType);

    }

    /**
     * Uses the ad size unless the parent gives an exact size.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Called first for the base class's measuring work; the setMeasuredDimension call below
        // replaces the size it stored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The ad size is treated as density-independent units, e.g. a 320x50 ad at density 2.0
        // under AT_MOST or UNSPECIFIED measures 640x100 pixels.
        final float density = getResources().getDisplayMetrics().density;

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int srcHeight = (heightMode == MeasureSpec.EXACTLY) ? heightSize : (int) (adSize.getHeight() * density);
        final int srcWidth = (widthMode == MeasureSpec.EXACTLY) ? widthSize : (int) (adSize.getWidth() * density);

        setMeasuredDimension(srcWidth, srcHeight);
    }
}
