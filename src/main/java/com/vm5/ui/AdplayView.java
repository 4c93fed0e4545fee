/*
 * TextureView that holds the video. In landscape it rotates itself 270 degrees about a pivot
 * derived from the screen width and border, and in portrait it simply wraps its content.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Adplay의 영상 컨테이너를 담당하는 View 입니다.
 *
 */
public class AdplayView extends TextureView {

    public AdplayView(Context context, int width, int height, int orientation, int border) {
        super(context);
        double ratio = orientation == Configuration.ORIENTATION_LANDSCAPE ? width : height;
        ratio = ratio / 1280.0d;

        // With width 1920 and border 4, ratio is 1.5, so w = ((int)(1812 × 9/16) − 8) × 0.5 =
        // (1019 − 8) × 0.5 = 505.5, which is used for both pivot coordinates.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // border는 좌우로 두배의 폭이 줄어들게 된다.
            float w = (float)(((int)((int)(width - ratio * 72) * (9.0d / 16.0d))-border*2) * 0.5d);
            setPivotX(w);
            setPivotY(w);
            setRotation(270.0f);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
        }

    }
}
