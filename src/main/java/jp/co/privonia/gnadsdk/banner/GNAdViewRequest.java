/*
 * Holds the shared state for one request for a batch of banner views: the loader fills it with
 * parsed banners, createViews turns them into views, and the onLoad callbacks clear the loading
 * flag and notify the listener.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;

import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNRequest;

/**
 * the helper class that receive ad banner data,create GNAdView Object,and request GNAdView Object load banner. 
 *
 */
public class GNAdViewRequest {

    private GNAdViewRequestListener listener;

    private boolean loading;

    private Context context;

    GNAdLogger logger;

    GNRequest request;

    /**
     * Each banner gets its own 320x50 view that accepts tap and flick, takes the logger's priority
     * and keeps a back reference to this request; the banner's interval is forced to 0 before it
     * is attached.
     */
    final GNAdView[] createViews(final ArrayList<GNBanner> banners) {

        final ArrayList<GNAdView> views = new ArrayList<GNAdView>();

        for (final GNBanner banner : banners) {

            final GNAdView view = new GNAdView(context, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);

            banner.interval = 0;
            view.setAppId(banner.appId);
            view.setLogPriority(logger.getPriority());
            view.adLoader.setBanner(banner);
            view.adViewRequest = this;

            views.add(view);
        }

        return views.toArray(new GNAdView[views.size()]);
    }

    public GNAdViewRequestListener getListener() {

        return listener;
    }

    /**
     * Listener may be null, in which case the result is only logged.
     */
    final void onLoadFailed() {

        loading = false;

        logger.warn("GNAdViewRequest", "load Failed!");

        if (listener != null) {

            listener.onAdViewsFailedToLoad();
        }
    }

    /**
     * Receives the views built by createViews from the same loader run.
     */
    final void onLoadSucceeded(final GNAdView[] adViews) {

        loading = false;

        logger.info("GNAdViewRequest", "load Success");

        if (listener != null) {

            listener.onAdViewsLoaded(adViews);
        }
    }

}
