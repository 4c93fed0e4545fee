/*
 * Black container card for the content cards. It is sized to the base class's layout width and
 * height and centered in its parent. It computes and logs a stroke width from the ratio, and its
 * overrides pass straight through to BaseInsideCard.
 */
package com.vm5.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vm5.utils.AdLog;

/**
 * 컨텐츠 카드의 컨테이너 역할을 한다.
 *
 */
public class App11InsideCard extends BaseInsideCard {

    private int strokeWidth2;

    public App11InsideCard(Context context, int width, int height, int orientation) {
        super(context, width, height, orientation);

        // 2 x getRatio(), truncated; for example, ratio 1.5 gives 3.
        strokeWidth2 = (int)(2.0d * getRatio());
        AdLog.logDebugTagged("App11InsideCard", "STROKE_WIDTH = " + strokeWidth2);
        // Runs after strokeWidth2 is set, within the constructor.
        setupLayout();
    }



    /**
     * Fills the layout size, centered in its parent, on black, then applies the stroke.
     */
    @Override
    public void setupLayout() {
        FrameLayout.LayoutParams params;
        setBackgroundColor(Color.BLACK);

        int w = getLayoutWidth();
        int h = getLayoutHeight();
        params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
        setLayoutParams(params);
        applyStroke();

        AdLog.logDebugTagged("App11InsideCard", String.format("width=%d, height=%d", w, h));
    }

    @Override
    protected void applyStroke() {
        // The overrides here add no behaviour of their own; each one calls the BaseInsideCard
        // version with the same arguments.
        super.applyStroke();
    }

    @Override
    public void addViewWithMargin(View view) {
        super.addViewWithMargin(view);
    }

    @Override
    public void addViewWithInset(View view, FrameLayout.LayoutParams params) {
        super.addViewWithInset(view, params);
    }
}
