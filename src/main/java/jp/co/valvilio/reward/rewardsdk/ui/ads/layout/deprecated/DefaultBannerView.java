/*
 * Shows one fixed-size banner image and reports whether it loaded. loadBanner hides the image,
 * gets the current default banner from DefaultBannerManager, and starts an async download of its
 * image URL, with this view as the download callback. On success the bitmap is shown and the
 * listener gets onAdLoaded2 with AdType.OTHERS. On failure the listener gets onAdError with code
 * 1001. The listener must be set before a result arrives to be told.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout.deprecated;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.UUID;

import jp.co.valvilio.reward.rewardsdk.core.ads.banner.DefaultBannerManager;
import jp.co.valvilio.reward.rewardsdk.data.api.model.banner.DefaultBanner;
import jp.co.valvilio.reward.rewardsdk.image.download.ImageDownloadTask;
import jp.co.valvilio.reward.rewardsdk.image.listener.ImageDownloadListener;
import jp.co.valvilio.reward.rewardsdk.image.model.DownloadedImage;
import jp.co.valvilio.reward.rewardsdk.ui.ads.AdType;
import jp.co.valvilio.reward.rewardsdk.ui.ads.listener.deprecated.RADViewListener;
import jp.co.valvilio.reward.rewardsdk.ui.LayoutUtils;

public class DefaultBannerView extends RADView implements ImageDownloadListener {

    /**
     * Held weakly so this view does not keep the listener alive. Both callbacks check the
     * reference and its target, so a null or cleared listener just means no notification.
     */
    private WeakReference<RADViewListener> listener;

    private ImageDownloadTask loadTask;

    private ImageView imageView;

    private DefaultBanner currentAd;

    public DefaultBannerView(Context context) {
        super(context);
        initView(context);
    }

    public DefaultBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DefaultBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // A 320 x 50 dp banner slot, converted to pixels for this display's density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutUtils.dpToPx(this.getResources(), 320), LayoutUtils.dpToPx(this.getResources(), 50));

        imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);

        addView(imageView);
    }

    @Override
    public void onImageDownloadFailed(String url) {
        Log.w("DefaultBannerView", "Image download failed");
        if (listener != null && listener.get() != null) {
            listener.get().onAdError(AdType.OTHERS, "Cannot download default banner", 1001);
        }
    }

    @Override
    public void onImageDownloaded(DownloadedImage image) {
        if (imageView != null) {
            imageView.setImageBitmap(image.getBitmap());
            imageView.setVisibility(VISIBLE);
        }
        if (listener != null  && listener.get() != null) {
            listener.get().onAdLoaded2(AdType.OTHERS);
        }
    }

    public DefaultBanner getCurrent() {
        return currentAd;
    }

    public void loadBanner() {
        // INVISIBLE rather than GONE keeps the slot's space while the old image is hidden.
        // onImageDownloaded makes it visible again.
        this.imageView.setVisibility(INVISIBLE);
        this.currentAd = DefaultBannerManager.getDefaultBanner();
        // A random UUID is passed to each task, so repeated loads of the same URL get distinct
        // ids. currentAd is replaced on every call, and getCurrent returns the latest pick.
        this.loadTask = new ImageDownloadTask(this.currentAd.getImageUrl(), UUID.randomUUID().toString(), this);
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(WeakReference<RADViewListener> listener) {
        this.listener = listener;
    }
}
