/*
 * Base for the deprecated ad views, tying enabled state to visibility. setShow(false) disables the
 * view and makes it INVISIBLE, keeping its space. isEnabledAndVisible is true only when both hold.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout.deprecated;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.valvilio.reward.rewardsdk.ui.base.BaseAdView;

public class RADView extends BaseAdView {

    public RADView(Context context) {
        super(context);
    }

    public RADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RADView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEnabledAndVisible() {
        return this.isEnabled() && this.getVisibility() == VISIBLE;
    }

    public void setShow(boolean show) {
        this.setEnabled(show);
        this.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
