/*
 * Builds the end or exception card as stacked image views on a blurred full-size background. A
 * rounded panel sits at the center, with an icon, title, description and download button placed on
 * it. Each size and margin is a design value multiplied by getRatio() and chosen by orientation.
 * The description is narrower for the "PoorNetworkException" type. onRelease starts an endless
 * three-step pulse on the download button, and the setters fill in images and the button's click
 * listener.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vm5.adplay.Constants;

/**
 * 종료 및 exception 카드를 위한 UI 입니다.
 */
public class App11ExceptionCard extends BaseAdplayCard {

    private ImageView bgBlurView;
    private ImageView endPageView;
    private ImageView descriptionView;
    private ImageView apkIconView;
    private ImageView titleImageView;
    private ImageView downloadButton;

    /**
     * Package-private chain of three animations, each of which starts the next from its end
     * listener.
     */
    Animation fadeAnim, pulseUpAnim, pulseBounceAnim;
    private String exceptionType;

    /**
     * exceptionType is compared with equals in initViews, so it must not be null.
     */
    public App11ExceptionCard(Context context, int width, int height, int orientation, String exceptionType) {
        super(context, width, height, orientation);
        this.exceptionType = exceptionType;
        initViews();
    }

    private void initViews() {
        double ratio = getRatio();
        // Corner radius of 9 dp in pixels; for example, 27 px on a density-3 display.
        float radius =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9.0f,
                getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params;

        bgBlurView = new ImageView(context);
        endPageView = new ImageView(context);
        descriptionView = new ImageView(context);
        titleImageView = new ImageView(context);
        apkIconView = new ImageView(context);
        downloadButton = new ImageView(context);

        // 애니메이션 세팅부
        initAnimations();


        bgBlurView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(bgBlurView, params);

        // endpage view
        int h, w;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // With ratio 1.5, the landscape panel is 1386 × 738 px and the portrait panel is 885 ×
            // 1027 px.
            h = (int) (492 * ratio);
            w = (int) (924 * ratio);
        } else {
            h = (int) (685 * ratio);
            w = (int) (590 * ratio);
        }
        params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);

        // RoundRectShape takes an x and y radius for each of the four corners, hence eight equal
        // values.
        float[] radiusList = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable roundRectDrawable = new ShapeDrawable(new RoundRectShape(radiusList, null, null));
        roundRectDrawable.getPaint().setColor(Constants.END_PAGE_BG_COLOR);
        endPageView.setBackground(roundRectDrawable);
        addView(endPageView, params);
        // apk icon view
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape places views by absolute left and top margins with no gravity, while
            // portrait centers them horizontally and sets only a top margin.
            h = (int) (180 * ratio);
            params = new FrameLayout.LayoutParams(h, h);
            params.setMargins((int)(217 * ratio), (int)(170 * ratio), 0, 0);
        } else {
            h = (int) (192 * ratio);
            params = new FrameLayout.LayoutParams(h, h, Gravity.CENTER_HORIZONTAL);
            params.setMargins(0, (int)(182 *ratio), 0, 0);
        }
        apkIconView.setScaleType(ImageView.ScaleType.FIT_START);
        addView(apkIconView, params);


        // title image view
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = (int) ((158) * ratio);
            h = (int) ((57) * ratio);
            params = new FrameLayout.LayoutParams(w, h);
            params.setMargins((int)(452 * ratio), (int)(160 * ratio), 0, 0);
        } else {
            w = (int) ((199) * ratio);
            h = (int) ((72) * ratio);
            params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER_HORIZONTAL);
            params.setMargins(0, (int)(442 *ratio), 0, 0);
        }
        titleImageView.setScaleType(ImageView.ScaleType.FIT_START);
        addView(titleImageView, params);

        // description image view
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            h = (int) ((142) * ratio);
            // Any other type gets 552 × ratio in landscape (522 in portrait);
            // "PoorNetworkException" gets 473 × ratio in both.
            w = (int) (!exceptionType.equals("PoorNetworkException")
                    ? 552.0d * ratio : 473.0d * ratio);
            params = new FrameLayout.LayoutParams(w, h);
            params.setMargins((int)(453 * ratio), (int)(243 * ratio), 0, 0);
        } else {
            h = (int) ((147) * ratio);
            w = (int) (!exceptionType.equals("PoorNetworkException")
                    ? 522.0d * ratio : 473.0d * ratio);
            params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER_HORIZONTAL);
            params.setMargins(0, (int)(556 *ratio), 0, 0);
        }
        descriptionView.setScaleType(ImageView.ScaleType.FIT_START);
        addView(descriptionView, params);

        // download button image view
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Here h and w hold the top margin and the width, while the button height is 108 ×
            // ratio (114 in portrait).
            h = (int) (434 * ratio);
            w = (int) (316 * ratio);
            params = new FrameLayout.LayoutParams(w, (int) (108 * ratio), Gravity.CENTER_HORIZONTAL);
            params.setMargins(0, h, 0, 0);
        } else {
            h = (int) (759 * ratio);
            w = (int) (338 * ratio);
            params = new FrameLayout.LayoutParams(w, (int) (114 * ratio), Gravity.CENTER_HORIZONTAL);
            params.setMargins(0, h, 0, 0);
        }
        downloadButton.setScaleType(ImageView.ScaleType.FIT_START);
        downloadButton.setContentDescription("exception_exit_btn");
        addView(downloadButton, params);

    }
    private void initAnimations() {
        // Alpha stays at 1 for 500 ms, so this step acts as a pause; one cycle of pause, 300 ms
        // grow to 1.2× and 800 ms bounce back takes 1600 ms.
        fadeAnim = new AlphaAnimation(1,1);
        fadeAnim.setDuration(500);
        pulseUpAnim = new ScaleAnimation(1,1.2f,1,1.2f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pulseUpAnim.setDuration(300);
        pulseBounceAnim = new ScaleAnimation(1.2f,1f,1.2f,1f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        pulseBounceAnim.setDuration(800);
        pulseBounceAnim.setInterpolator(new BounceInterpolator());


        // The end listeners form a loop: fade starts pulseUp, pulseUp starts pulseBounce, and
        // pulseBounce starts fade again, so the pulse never stops by itself.
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (downloadButton != null)
                    downloadButton.startAnimation(pulseUpAnim);
            }
        });
        pulseUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (downloadButton != null)
                    downloadButton.startAnimation(pulseBounceAnim);
            }
        });
        pulseBounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (downloadButton != null)
                    downloadButton.startAnimation(fadeAnim);
            }
        });
    }
    private void startDownloadPulse() {
        // Begins the loop at the pause step; calling it again replaces the running animation and
        // starts the cycle over.
        if (downloadButton != null)
            downloadButton.startAnimation(fadeAnim);
    }

    public void setApkBgBlurImage(Drawable drawable) {
        if (bgBlurView != null)
            bgBlurView.setImageDrawable(drawable);
    }
    public void setApkIconImage(Drawable drawable) {
        if (apkIconView != null)
            apkIconView.setImageDrawable(drawable);
    }
    public void setDescriptionImage(Drawable drawable) {
        if (descriptionView != null)
            descriptionView.setImageDrawable(drawable);
    }
    public void setDownloadBtnImage(Drawable drawable) {
        if (downloadButton != null)
            downloadButton.setImageDrawable(drawable);
    }
    public void setDownloadBtnListener(View.OnClickListener listener) {
        if (downloadButton != null)
            downloadButton.setOnClickListener(listener);
    }
    public void setEndPageImage(Drawable drawable) {
        if (endPageView != null)
            endPageView.setImageDrawable(drawable);
    }
    public void setTitleImage(Drawable drawable) {
        if (titleImageView != null)
            titleImageView.setImageDrawable(drawable);
    }
    /**
     * A null bitmap leaves a black background in place of the image.
     */
    public void setApkBgBlurImage(Bitmap bitmap) {
        if (bgBlurView != null) {
            if (bitmap != null)
                bgBlurView.setImageBitmap(bitmap);
            else
                bgBlurView.setBackgroundColor(Color.BLACK);
        }
    }
    @Override
    public void onShow() {}

    @Override
    public void onRelease() {
        // Only onRelease starts the button pulse; onShow does nothing.
        startDownloadPulse();
    }
}
