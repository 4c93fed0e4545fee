/*
 * Banner view that shows a single WebView sized to an RAdSize. The size comes from the adSize XML
 * attribute or from setSize, and either path copies its label into the inherited adSize field
 * before initLayout rebuilds the children. Until a size is known the view stays an empty white
 * container.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.ui.LayoutUtils;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdCommonView;

/**
 * Simple view for embedding an RRSDK-Ad in the layout
 */
public class RakutenADBannerView extends RakutenAdCommonView {

    // Size field for the current size of the banner
    private RAdSize size = null;

    public RakutenADBannerView(Context context) {
        super(context);

        initLayout();
    }

    public RakutenADBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are applied before initLayout so that size is already set when the WebView is
        // built; the one-argument constructor has no attributes and starts empty.
        applyAttributes(attrs);
        initLayout();
    }

    public RakutenADBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(attrs);
        initLayout();
    }

    private void applyAttributes(AttributeSet attrs) {

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RakutenAdCommonView);
        String sizeString = typedArray.getString(R.styleable.RakutenAdCommonView_adSize);

        if (sizeString != null) {
            // size stays null when the attribute is absent, and initLayout then adds no WebView.
            size = RAdSize.fromName(sizeString);
            adSize = size.getLabel();
        }
    }

    public RAdSize getSize() {
        return size;
    }

    @Override
    protected void initLayout() {
        setBackgroundColor(Color.WHITE);

        // Clearing old children lets setSize rebuild the view without stacking a second WebView.
        removeAllViews();

        if (size != null) {
            webView = new WebView(getContext());

            // Width and height come from the RAdSize in dp and are converted to pixels for this
            // device.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutUtils.dpToPx(getResources(), size.getWidth()),
                    LayoutUtils.dpToPx(getResources(), size.getHeight()));
            webView.setLayoutParams(params);

            // webView must be assigned before setupWebView, which works on that inherited field.
            setupWebView(getContext());
            webView.setBackgroundColor(Color.WHITE);
            addView(webView);
        }
    }

    /**
     * size must be non-null, because its label is read before the layout is rebuilt.
     */
    public void setSize(RAdSize size) {
        this.size = size;
        adSize = size.getLabel();
        initLayout();
    }
}
