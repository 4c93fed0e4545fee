/*
 * Main ad card, sized to the full width and height it is given and positioned by gravity. It is
 * centered in landscape when isAspectLimited() holds, and otherwise only horizontally. Its setters
 * pass drawables and click listeners to the title, close and store image views, and each setter
 * acts only when its view exists.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vm5.utils.AdLog;

/**
 * App 11 광고의 메인 카드 UI 입니다.
 *
 */
public class App11AdCard extends BaseAdplayCard {


    private ImageView titleBgView;
    private ImageView titleView;
    private ImageView closeButton;
    private ImageView storeButton;

    public App11AdCard(Context context, int width, int height, int orientation) {
        super(context, width, height, orientation);
        initLayout();
    }

    private void initLayout() {
        int h = height,
            w = width;
        AdLog.logDebugTagged("App11AdCard", String.format("width=%d, height=%d", w, h));
        int gravity;
        // Full centering is used only for an aspect-limited landscape card; every other case keeps
        // CENTER_HORIZONTAL, so the card sits at the top of its parent.
        if (isAspectLimited() && orientation == Configuration.ORIENTATION_LANDSCAPE)
            gravity = Gravity.CENTER;
        else
            gravity = Gravity.CENTER_HORIZONTAL;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, gravity);
        setLayoutParams(params);

        if (isAspectLimited()) {
        }
    }

    /**
     * Each setter checks its view for null first, so calling it when the view was never created
     * does nothing.
     */
    public void setAdplayTitleBgImage(Drawable drawable) {
        if (titleBgView != null) {
            titleBgView.setImageDrawable(drawable);
        }
    }
    public void setAdplayTitleImage(Drawable drawable) {
        if (titleView != null) {
            titleView.setImageDrawable(drawable);
        }
    }
    public void setCloseBtnImage(Drawable drawable) {
        if (closeButton != null) {
            closeButton.setImageDrawable(drawable);
        }
    }
    public void setCloseBtnListener(View.OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }
    public void setStoreBtnImage(Drawable drawable) {
        if (storeButton != null) {
            storeButton.setImageDrawable(drawable);
        }
    }
    public void setStoreBtnListener(View.OnClickListener listener) {
        if (storeButton != null) {
            storeButton.setOnClickListener(listener);
        }
    }
}
