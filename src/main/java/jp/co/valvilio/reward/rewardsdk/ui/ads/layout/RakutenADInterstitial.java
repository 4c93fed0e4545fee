/*
 * Builds a full-screen interstitial ad overlay: a translucent grey layer over a centred 300x400 dp
 * scrolling WebView with a close button above it. Every constructor runs initLayout, which sets
 * the ad size to FULLSCREEN, keeps the context as the host Activity when it is one, and builds the
 * view tree, creating the WebView along the way. The overlay adds itself to the Activity's decor
 * view only when the inherited page-load callback fires and the Activity is alive and visible. The
 * close button and removeSelf detach it from whatever parent holds it. The webView and activity
 * fields carry state from the build step to the attach step.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jp.co.valvilio.reward.rewardsdk.ui.Base64Drawable;
import jp.co.valvilio.reward.rewardsdk.ui.LayoutUtils;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdCommonView;

public class RakutenADInterstitial extends RakutenAdCommonView {

    /**
     * Stays null when the context is not an Activity, and attachToDecorView then does nothing.
     */
    private Activity activity;

    private ScrollView scrollView;

    public RakutenADInterstitial(Context context) {
        super(context);

        initLayout();
    }

    public RakutenADInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public RakutenADInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout();
    }

    /**
     * OrientationEventListener reports degrees 0 to 359 or ORIENTATION_UNKNOWN (-1), so any
     * reading other than exactly 0 would trigger removeSelf.
     */
    private void initOrientationListener() {

        // Listener is created but never enabled
        OrientationEventListener orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != 0) {
                    removeSelf();
                }
            }
        };

    }

    /**
     * Called from createScrollLayout. webView is assigned first because setupWebView configures
     * that inherited field.
     */
    private void createWebView() {

        webView = new WebView(getContext());

        setupWebView(getContext());

        webView.setBackgroundColor(Color.WHITE);

    }

    /**
     * Adds this view to the decor view so it covers the whole window, above the Activity's own
     * content.
     */
    private void attachToDecorView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        // If any check fails, the view is never attached and the ad is not shown.
        if (activity != null && LayoutUtils.isActivityAlive(activity) && LayoutUtils.isActivityVisible(activity)) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, params);
        }
    }

    private RelativeLayout createRootLayout() {
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setLayoutParams(params);
        rootLayout.addView(createContentLayout());
        return rootLayout;
    }

    /**
     * Builds a vertical column; the order of addView puts the close-button row on top of the
     * scroll area.
     */
    private LinearLayout createContentLayout() {
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutLP);
        contentLayout.addView(createCloseButtonLayout());
        contentLayout.addView(createScrollLayout());
        return contentLayout;
    }

    private LinearLayout createCloseButtonLayout() {
        LinearLayout closeButtonLayout = new LinearLayout(getContext());
        // The close-button row is a fixed 75 dp tall.
        LinearLayout.LayoutParams closeButtonLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutUtils.dpToPx(getResources(), 75));
        closeButtonLayoutLP.weight = 1;
        closeButtonLayout.setLayoutParams(closeButtonLayoutLP);

        closeButtonLayout.setGravity(Gravity.CENTER);

        ImageButton closeButton = new ImageButton(getContext());
        LinearLayout.LayoutParams closeButtonLP = new LinearLayout.LayoutParams(LayoutUtils.dpToPx(getResources(), 30), LayoutUtils.dpToPx(getResources(), 30));

        // The 270 dp left margin plus the 30 dp button makes a 300 dp block centred in the row.
        // The button's right edge therefore lines up with the right edge of the 300 dp-wide scroll
        // view below.
        closeButtonLP.setMargins(LayoutUtils.dpToPx(getResources(), 270), 0, 0, 0);


        closeButton.setPadding(0, 0, 0, 0);

        closeButton.setOnClickListener(new CloseButtonClickListener());


        // The close icon is embedded as a Base64 image string and turned into a Drawable by
        // Base64Drawable, so no resource file is needed.
        String imgStr = "iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAYAAAA4qEECAAAIv0lEQVR4Xu2dUXLUOBCG3R5IXsMj46GKnGDDCUhOkOQEkBNATsDmBIETkD0BwwlgT7CzJ0i2GA+PO68xGYvqKXnLo1FLLVmWnCyuShWFPbb0ufWr1W5JkP06ohCAKE/59ZDsF+hIRjBo0N+/f39+d3f3HFmMRqMDIcRemwsAzFar1RL/79mzZ18jMfN6zGBAz+fzgzzPD4UQv2VZdiD/XCu1RPh1Xc/yPP8T//306dMb15v0cX1S0IvF4kQIcZxl2UmWZRvWGrCyMyEEWvsfk8lkFvC+TreKDhotFwDe9AyXgnADAB9ub2+v9vf315IT64gG+tu3b4ej0eidEOIwVuUMz0HI0zzPL2JJS++gPQFjE8e/f+q6XndyALBsN/3r6+u9R48eoZbjuef4l2VZo+/rDpR5XFVVdd63hfcGGj2Guq4vpUTY6nwjhJgKIT6H8B7w2avV6hAAXjIlCi38Q1EUv9sK6nu+F9CLxeKtEOKdpYNbCiGuYnRSstN9xXjp2HGe9dFpBgWNzXl3d/eTRYfRei8mkwlCjnpIS38DAK8tRnAR2rqDgUYtzvP8k6ECyQCrbxMN4vHjx+8A4C31pgHg6+3t7Wko7Q4Cej6fvwaAj0She9c/32aBFi6E+GhogcGkpDPo+Xx+SVkGWgUAnMVyoXyBSw1HQ9ENmrAvOeqq251Al2WJhUO90x3Bdc4XJOd30ktC6Vu7jMrRGbY3aANkjDecjcfjKaeCQ7vGVK8ulu0FuixL9DfRfQv+5ocA3tDneFu2M2hDIWZVVR2F6qVTAzfBrqpq37WeTqBlQOgvDYQHBbmpn8moiqJ44WIMbNDoe+7s7CBkNY6wzPP8xdA9Cxco7Wsp2EKI95PJ5Jx7XzbosiyxR8a4cfvw1ixuAYdwHdUnAcApt9NngZZ+JoLeOGRcIPpQOgV8ytC4em0FLSXjWnXmXZtOCjghn2mQzquiKM5sz7KCJkZ+M9fOoN3BpAgotUHI4Ncht9k3v5XxnC8q1Lquj2zhXSNoOVpCa1Yl44XPkLQ1GGBZgc1KfM5Ly0RY+FUdQ6JO0qczPAw1jMfjI1N5jKB1oyRfydDcKzrsNuQGiitsSkptVk2CJqx5yRX/9ts1DGujwdZB9oWtc/lsVk2CJuA4B4osIVSsa++wTZAl7GVRFE9cpKgsS5TUjTGFyaq1oGXB/lV9Zh9rxntYony9wuZA9gkWEQZEGo0WtPzmhx9W24ezNTPlo7ksuGX3BbkpsM6qq6p6oouDaEGXZYlD7Y24bJ7n+12H2TEtu2/IsqVuRTEB4Hw8Hr9XZWgLNNEJTouiOHXRMOraGLBjQMb6Eay0Y4wt0DrZcHWBbC+kT9ixILfkYysGpJMPHegv6sdKSndsQE3n+4AdGzLWT9cp6gxzC3RZlkIBFEw2VPAhYaeAbJCPrY59A7RuLE+JexdrDu2NpILckg/VebgpimK/Xc8N0Dp9tg0tQwDvYtmpIUv52Eq5UOV2A7SuwkVRWCN8qWAPATKl06qBqhatdoTe4VAf+C6WPRTIWE+O5KoWjcPudrZObx1hFz8b85l3dnbWoU7iPtE/sWmciI2RtApa9Tg6Dbt9rFqOuEwZUHgJ5vNRc16iQ5ZlVtlteB6DBM2ErXuPSSBjQRaLxYbsqmHT/0DrdCb0iNDVwhma3b5lMsidQcdw7WzwmbCTQn4QoKlPR7FGrzZDaM53ko7UFs1w4docgsezuZA7W3RKjXaE3DBJBptt0YSLksS984ScFPa9A82AjD40TvJU8wCTykhZlsbB3qBGhhzIzYdUhjcSVUacRoY283fpHFyvdYHc3HsosHV542p4eRDROx/IQ4Kt+8pijN7p8oCFEF55dlyL7gJ5KLB1+XjGeDQn3McFyLkuBOQhwNakZ5i/sBAuXi+h0pCQU8ImsrrM3wwlaPX7l3Nems2a+4CcCnaXr+C67Bv2XI2UkFPA1k250GV1bX0PJKa4BfFJ+7Rk9QXHcP0I2eBlKkn52EpJ7ZpEExNyLMsm8qR5uXcStG4KsnfcIwXkGLB12aRUMqg2lYBI3ttyWWx6jOdTQu4TNjFxiPTQnDL+fcKm1BxFCSHalxGLZjunVahhCqyPaYInCZp4Y15zWIjs+GiQLZbtPI+dMB5jizdmIeneWpZlXlqtwI4OmYDtDJlyFmyt3QiamsDom/0vYV/6zBnh9Afca6SMHPgse0HMC7f2X9a8Op222aZ6cSt8366jltHgfFu1gpYeCA7L1cwgLwm5b3Cb8hq8J1YsyAoaH0TM0so4b/K+gmWONNlrlbBAS9hbUy4wB+4hL4rSwDYsjsKeS84GbZAQr577vli6YRzAkoymnmzQ0qpxBfOtBVJwCWKfHnzosGXnh+nBav/kXF8n0Ca9fmiwDZC9xgDOoKXDTuUvO7/pIVp14+/rcrB9HQAv0BbYuKruqc/CKUOATnlYWDbb6M9Ufm/QFtjYvM5dV3dJCVr6ydhStRlQXSCvA05dK2eJik2rqjpzXfWwa5lcfy9DDQhZuzdAV8hBQONNTEsbo689VOtGK7Ys2O3V8eledGeLVpx6XONDO4kH4yOr1erCtpqWqzX6Xs/YhwB3JzrtunSGlx9tq5R0ibAJUtPSMDieDLi04BMAwJWCyS1EcIGuHz9+XISUvGAW3Q6+2NbPl9dG2+UHDSDLsleMTRR6W/s6OOgGuOxgUEpI6261kCkA4CZi01BNFZ8PAMcAgF6EdQOcPqy4rQC9gVa029hUFUnC3dpwV6G/m2307u7uZlQzbrbia3YWyvMcFw5kbxOFUlbXNbqivW5Y1jvoDsBtXUKn87H7imigGyoOu/x0Akn8eL2b0Wg0+hBKoriFjA66KZjcAwX189ilqXMr1rpuvdMbAHx2XfTV41nkT5KBbpcI3a7d3d3Duq5fumqspmZrjcfOFXeO61t7uS9jEKB1hW06udFotCeEMHouzVZ8QxkM9Toy5L7Z/+t1g7Xoh/ZCfgK/SizEOVEzxwAAAABJRU5ErkJggg==";

        Drawable closeButtonImage = new Base64Drawable(imgStr).toDrawable(getContext());
        closeButton.setImageDrawable(closeButtonImage);
        // FIT_XY stretches the icon to the 30x30 dp button, and the transparent background removes
        // the default button frame.
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setLayoutParams(closeButtonLP);
        closeButtonLayout.addView(closeButton);
        return closeButtonLayout;
    }

    private LinearLayout createScrollLayout() {
        LinearLayout scrollLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams scrollLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollLayoutLP.weight = 1;
        scrollLayoutLP.setMargins(0, 0, 0, 0);
        // The bottom padding offsets the 75 dp close row above, less the status bar height. For
        // example, a 24 dp status bar leaves 51 dp of padding.
        scrollLayout.setPadding(0, 0, 0, LayoutUtils.dpToPx(getResources(), 75) - getStatusBarHeight());
        scrollLayout.setLayoutParams(scrollLayoutLP);
        scrollLayout.setGravity(Gravity.CENTER);
        scrollView = new ScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        createWebView();
        // The WebView sits inside the ScrollView so content taller than 400 dp can scroll; both
        // scrollbars are hidden above.
        scrollView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.WHITE);
        // The ad area is fixed at 300x400 dp regardless of screen size.
        LinearLayout.LayoutParams scrollViewLP = new LinearLayout.LayoutParams(LayoutUtils.dpToPx(getResources(), 300), LayoutUtils.dpToPx(getResources(), 400));
        scrollViewLP.gravity = Gravity.CENTER;
        scrollView.setLayoutParams(scrollViewLP);
        scrollLayout.addView(scrollView);
        return scrollLayout;
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the system dimension is not found, so the size is read only
        // for a positive id.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Falls back to 10 dp when the lookup fails or returns zero, so the padding calculation
        // never uses a zero height.
        if (statusBarHeight <= 0) {
            statusBarHeight = LayoutUtils.dpToPx(getResources(), 10);
        }

        return statusBarHeight;
    }

    /**
     * Does nothing when the view is not attached; the instanceof check is already false for a null
     * parent.
     */
    public void removeSelf() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void initLayout() {
        // adSize is set before the WebView is created in the layout steps below.
        adSize = RAdSize.FULLSCREEN.getLabel();
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        setPadding(0, 0, 0, 0);
        // Alpha 204 of 255 gives a grey about 80% opaque, dimming the Activity behind the ad.
        setBackgroundColor(Color.argb(204, 124, 124, 124));
        initOrientationListener();
        addView(createRootLayout());
    }

    @Override
    protected void onPageLoaded() {
        // The base handling runs first, then the overlay is attached, so it appears only after the
        // page has loaded.
        super.onPageLoaded();
        attachToDecorView();
    }

    /**
     * Closes the interstitial by detaching the whole overlay from its parent.
     */
    private class CloseButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            removeSelf();
        }
    }
}
