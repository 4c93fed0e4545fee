/*
 * Builds the layered view tree for a full-screen ad around a video view and drives its cards from
 * numeric events. getContentView stacks several layers: an optional background card, the inside
 * card that holds the rest, the video view, optional top and overlay cards, and a bottom strip.
 * Subclasses fill these slots by overriding the create* factories. setProgress and handleEvent
 * turn event codes either into messages on the shared handler or into direct card work, such as
 * showing a popup or fading in an exit card. The exiting, dismissed and cardShown flags keep these
 * paths one-shot, and card removals are posted to the handler. setAdView, setContentView and
 * setController are expected before getContentView, and nothing that uses the handler may run
 * after release.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vm5.adplay.core.AdplayCentralController;
import com.vm5.utils.Utils;

/**
 * 전면광고의 UI 흐름을 담당한다.
 *
 */
public abstract class AbstractUiFlow implements UiFlow {

    protected Context context;
    protected AdplayCentralController controller;
    private AdplayView adplayView;
    /**
     * Slots filled by the create* factories, except pendingCard, which has no factory here; each
     * removal path nulls its slot, so a second removal finds null and does nothing.
     */
    protected BaseAdplayCard backgroundCard, fadeInCard, upperCard, lowerCard, topCard, popupCard, insideCard, overlayCard, pendingCard;
    protected Bitmap cachedBitmap;
    protected int width, height;
    protected int orientation;
    protected Handler handler;
    private String sidText;
    private int backgroundColor;
    private View sidView;
    private FrameLayout frameLayout;
    /**
     * exiting and dismissed are each set once by startExit and dismiss, and either one blocks both
     * methods and showPopup; visible is what isReady reports.
     */
    private boolean visible, exiting, dismissed;
    /**
     * Set only by event 1008; startExit reads it to pick the upper card over the lower card.
     */
    private boolean useUpperCard;
    /**
     * True between showPopup and removePopup; while true, startExit and dismiss first send 1010 to
     * take the popup down.
     */
    private boolean cardShown;

    /**
     * Hook with an empty default, reached through event 1005, which requestClose sends.
     */
    public void onHidden() {}

    public BaseAdplayCard createBackgroundCard() {
        return null;
    }

    public BaseAdplayCard createFadeInCard() {
        return null;
    }

    public BaseAdplayCard createUpperCard() {
        return null;
    }

    /**
     * Only factory with a non-null default; getContentView dereferences insideCard and
     * getInsideCard casts it, so an override must return a BaseInsideCard.
     */
    public BaseAdplayCard createInsideCard() {
        return new BaseInsideCard(context, width, height, orientation);
    }

    public BaseAdplayCard createOverlayCard() {
        return null;
    }

    public BaseAdplayCard createLowerCard() {
        return null;
    }

    public BaseAdplayCard createPopupCard() {
        return null;
    }

    public BaseAdplayCard createTopCard() {
        return null;
    }

    /**
     * Fades in the upper or lower card once; a later call, or a call after dismiss, returns at
     * this check.
     */
    protected void startExit() {
        if (exiting || dismissed) {
            return;
        }

        exiting = true;

        // setProgress(1010) goes to handleEvent(1010, 0) and then removePopup, so the popup leaves
        // before the exit card appears.
        if (cardShown) {
            setProgress(1010);
        }

        if (useUpperCard)
            fadeInUpperCard();
        else
            fadeInLowerCard();
    }

    /**
     * Mirror of startExit that ends in fadeInEndCard instead; only the first of the two to run has
     * any effect.
     */
    protected void dismiss() {
        if (dismissed || exiting) {
            return;
        }

        dismissed = true;

        if (cardShown) {
            setProgress(1010);
        }

        fadeInEndCard();
    }
    /**
     * Queues message 2004 to run 3000 ms later; event 1002 calls this right after
     * overlayCard.onRelease().
     */
    protected void scheduleAutoClose() {
        Message msg;

        msg = handler.obtainMessage(2004);
        handler.sendMessageDelayed(msg, 3000L);
    }

    protected void removePopup() {
        // Returns when no popup is up or when createPopupCard gave null; in the second case
        // cardShown stays true.
        if (!cardShown || popupCard == null) {
            return;
        }

        cardShown = false;

        popupCard.onShow();
        getInsideCard().removeView(popupCard);
        popupCard = null;
    }

    protected void showPopup() {
        if (cardShown || exiting || dismissed) {
            return;
        }

        cardShown = true;

        // cardShown is already set, so when the factory returns null (the default), removePopup
        // returns at its popupCard check and later showPopup calls return early.
        if ((popupCard = createPopupCard()) == null) {
            return;
        }

        getInsideCard().addViewWithMargin(popupCard);
        popupCard.onRelease();
    }

    // Turns UI events into handler messages or card actions.
    public void handleEvent(int event, int time) {
        Message msg;
        // Codes 1000, 1006, 1012, 1014, 1007, 1017 and 1018 post message 2000 with arg1 1, 3, 4,
        // 5, 6, 8 and 7. Codes 1001, 1013, 1015 and 1019 post 2001 with arg1 1, 4, 5 and 6, and
        // 1003 posts 2005. The rest act on cards directly, and unknown codes are ignored.
        switch (event) {
            case 1000:
                msg = handler.obtainMessage(2000, 1, 0);
                handler.sendMessage(msg);
                break;
            case 1001:
                msg = handler.obtainMessage(2001, 1, 0);
                handler.sendMessage(msg);
                break;
            case 1002:
                // Events 1002 and 1004 dereference overlayCard, so they expect an overlay card to
                // exist.
                overlayCard.onRelease();
                scheduleAutoClose();
                break;
            case 1003:
                msg = handler.obtainMessage(2005);
                handler.sendMessage(msg);
                break;
            case 1004:
                overlayCard.onShow();
                requestClose();
                break;
            case 1005:
                onHidden();
                break;
            case 1006:
                msg = handler.obtainMessage(2000, 3, 0);
                handler.sendMessage(msg);
                break;
            case 1007:
                msg = handler.obtainMessage(2000, 6, 0);
                // time is read as a delay in milliseconds only by 1007, 1017 and 1018; setProgress
                // passes 0, so from there these are sent at once.
                handler.sendMessageDelayed(msg, time);
                break;
            case 1008:
                // Chain: requestHide sends 1004, which calls overlayCard.onShow() and
                // requestClose; requestClose sends 1005, which calls onHidden.
                useUpperCard = true;
                requestHide();
                break;
            case 1009:
                showPopup();
                break;
            case 1010:
                removePopup();
                break;
            case 1011:
                startExit();
                break;
            case 1012:
                msg = handler.obtainMessage(2000, 4, 0);
                handler.sendMessage(msg);
                break;
            case 1013:
                msg = handler.obtainMessage(2001, 4, 0);
                handler.sendMessage(msg);
                break;
            case 1014:
                msg = handler.obtainMessage(2000, 5, 0);
                handler.sendMessage(msg);
                break;
            case 1015:
                msg = handler.obtainMessage(2001, 5, 0);
                handler.sendMessage(msg);
                break;
            case 1016:
                dismiss();
                break;
            case 1017:
                msg = handler.obtainMessage(2000, 8, 0);
                handler.sendMessageDelayed(msg, time);
                break;
            case 1018:
                msg = handler.obtainMessage(2000, 7, 0);
                handler.sendMessageDelayed(msg, time);
                break;
            case 1019:
                msg = handler.obtainMessage(2001, 6, 0);
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }
    protected void recycleDrawable(int resId) {
        // Without a controller, before setController or after release, nothing is recycled.
        if (controller != null)
            controller.getResourceManager().recycleDrawable(resId);
    }

    protected void requestClose() {
        setProgress(1005);
    }

    protected void requestHide() {
        setProgress(1004);
    }

    protected void removeOverlayCard() {
        // Posted, so the removal runs on the handler's thread after the current animation callback
        // returns. The null check covers a second call from another fade-in, which finds the slot
        // already cleared.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (overlayCard != null) {
                    overlayCard.onHide();
                    getInsideCard().removeView(overlayCard);
                    overlayCard = null;
                    recycleDrawable(-100);
                }
            }
        });
    }

    protected void removePendingCard() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingCard != null) {
                    getInsideCard().removeView(pendingCard);
                    pendingCard = null;
                }
            }
        });
    }

    private void removeAdView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adplayView != null) {
                    getInsideCard().removeView(adplayView);
                    adplayView = null;
                }
            }
        });
    }

    /**
     * Adds the fade-in card over everything in the inside card and fades it from alpha 0 to 1 over
     * 500 ms; returns without effect when createFadeInCard gives null.
     */
    public void fadeInEndCard() {
        if ((fadeInCard = createFadeInCard()) == null) {
            return;
        }

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // These removals are only posted, so the new card's onRelease runs before the old
                // layers actually leave the inside card.
                removePendingCard();
                removeOverlayCard();
                removeAdView();
                fadeInCard.onRelease();
            }
        });

        getInsideCard().addViewWithMargin(fadeInCard);
        fadeInCard.startAnimation(animation);
        // Event 1007 with 6000 posts message 2000 with arg1 6 to arrive 6000 ms after the fade
        // starts.
        handleEvent(1007, 6000);
    }


    /**
     * Same 500 ms fade and cleanup as fadeInEndCard, but with no delayed message; the lower-card
     * version below follows the same pattern.
     */
    public void fadeInUpperCard() {
        if ((upperCard = createUpperCard()) == null) {
            return;
        }

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removePendingCard();
                removeOverlayCard();
                removeAdView();
                upperCard.onRelease();
            }
        });

        getInsideCard().addViewWithMargin(upperCard);
        upperCard.startAnimation(animation);
    }
    public void fadeInLowerCard() {
        if ((lowerCard = createLowerCard()) == null) {
            return;
        }

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removePendingCard();
                removeOverlayCard();
                removeAdView();
                lowerCard.onRelease();
            }
        });

        getInsideCard().addViewWithMargin(lowerCard);
        lowerCard.startAnimation(animation);
    }

    /**
     * Builds a new FrameLayout on every call. The inside card goes inside the background card when
     * there is one, and then the video, top and overlay cards are added in that order, so later
     * ones draw on top.
     */
    @Override
    public View getContentView() {
        // top container view
        frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(backgroundColor);

        if ((backgroundCard = createBackgroundCard()) != null) {
            frameLayout.addView(backgroundCard);
        }

        if ((insideCard = createInsideCard()) != null) {
            if (backgroundCard != null)
                backgroundCard.addView(insideCard);
            else
                frameLayout.addView(insideCard);
        }

        FrameLayout.LayoutParams layoutParams;

        // AdplayView rotates itself 270 degrees in landscape, so it gets the inside card's height
        // as its width and its width as its height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int w = insideCard.getLayoutHeight(), h = insideCard.getLayoutWidth();
            layoutParams = new FrameLayout.LayoutParams(w, h);
            getInsideCard().addViewWithInset(adplayView, layoutParams);
        } else {
            getInsideCard().addViewWithMargin(adplayView);
        }

        if ((topCard = createTopCard()) != null) {
            getInsideCard().addViewWithMargin(topCard);
        }

        if ((overlayCard = createOverlayCard()) != null) {
            getInsideCard().addViewWithMargin(overlayCard);
        }

        // Only with a view from setContentView: it spans the full width at the bottom, with a
        // height that is a fraction of the screen height.
        if (sidView != null) {
            double ratio = orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.09399999999999997 : 0.06699999999999995;
            int h;
            // For example, portrait height 1920 gives (int)(0.067 × 1920) = 128 px, and landscape
            // height 1080 gives (int)(0.094 × 1080) = 101 px.
            h = (int)(ratio * height);
            layoutParams = new FrameLayout.LayoutParams(width, h, Gravity.BOTTOM);
            frameLayout.addView(sidView, layoutParams);

            // A 1 × 1 TextView tagged "sid" that carries the text from setAdUrl, or an empty
            // string when none was set.
            layoutParams = new FrameLayout.LayoutParams(1, 1, Gravity.BOTTOM);
            TextView tv = new TextView(context);
            tv.setContentDescription("sid");
            tv.setText(sidText != null ? sidText : "");
            frameLayout.addView(tv, layoutParams);
        }

        return frameLayout;
    }
    protected Bitmap blurCurrentFrame() {
        // TextureView.getBitmap returns null when no frame is available, and then blurBitmap
        // returns null.
        Bitmap frame = adplayView.getBitmap();

        return blurBitmap(frame, true);
    }

    /**
     * Returns null for a null frame. The frame is recycled in both branches, so callers must not
     * use it afterwards.
     */
    protected Bitmap blurBitmap(Bitmap frame, boolean rotateLandscape) {
        Bitmap bitmap = null;

        if (frame != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && rotateLandscape) {
                Matrix matrix = new Matrix();
                // A 270-degree turn matches the rotation AdplayView applies in landscape.
                matrix.postRotate(270);
                Bitmap temp = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
                bitmap = Utils.scaleAndBlur(temp, 25.0f, 0.25f);
                temp.recycle();
            } else {
                bitmap = Utils.scaleAndBlur(frame, 25.0f, 0.25f);
            }
            frame.recycle();
        }

        return bitmap;
    }


    protected String getAdTitle() {
        // These helpers return null when no controller is set.
        return controller != null ? controller.getResponse().getTitle() : null;
    }

    protected String getLanguage() {
        return controller != null ? controller.getResolvedLanguage() : null;
    }

    protected Drawable loadDrawable(int resId, int orientation, String subDir) {
        return controller != null ? controller.getResourceManager().getDrawable(resId, orientation, subDir) : null;
    }

    public AbstractUiFlow(Context context, int width, int height, int orientation, Handler handler) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        // Starts visible, on a black background, with no popup, exit or dismissal; handler must be
        // non-null for any event that posts.
        backgroundColor = Color.BLACK;
        visible = true;
        cardShown = false;
        exiting = false;
        useUpperCard = false;
        dismissed = false;
        this.handler = handler;
    }

    /**
     * Recycles the cached bitmap and drops context, controller and handler; later event calls that
     * post messages would hit the null handler.
     */
    @Override
    public void release() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        context = null;
        controller = null;
        handler = null;
    }

    @Override
    public boolean isReady() {
        return visible;
    }

    @Override
    public void setAdUrl(String url) {
        sidText = url;
    }

    @Override
    public void setProgress(int progress) {
        // Every progress value is routed as an event code with a delay of 0.
        handleEvent(progress, 0);
    }
    @Override
    public void setController(AdplayCentralController controller) {
        this.controller = controller;
    }
    @Override
    public void setContentView(View sidView) {
        // Despite the name, this stores the bottom-strip view used by getContentView, not the root
        // view.
        this.sidView = sidView;
    }

    @Override
    public void setAdView(AdplayView view) {
        adplayView = view;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    protected BaseInsideCard getInsideCard() {
        // Cast succeeds only if createInsideCard returned a BaseInsideCard; a null slot returns
        // null.
        return (BaseInsideCard)insideCard;
    }

}
