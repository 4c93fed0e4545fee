/*
 * Builds and wires the cards of one ad flow: a background ad card, an inside card, the intro
 * overlay, two exception cards and a blinking poor-network popup. Each card is filled with
 * drawables fetched by key through loadDrawable. Clicks on the intro and on the exception download
 * buttons report progress codes through setProgress. When the flow is hidden it runs a trial text
 * animation whose end removes both that card and the intro overlay, and removing the overlay
 * recycles the intro's four drawables. The exception cards get a blurred backdrop taken from the
 * intro background or from the current frame.
 */
package com.vm5.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.vm5.utils.AdLog;
import com.vm5.utils.Utils;

public class App11UiFlow extends AbstractUiFlow
{
  public App11UiFlow(Context context, int width, int height, int orientation, Handler mainHandler)
  {
    super(context, width, height, orientation, mainHandler);
    setVisible(false);
  }

  private Bitmap blurBitmap(Bitmap img, int screenWidth, int screenHeight)
  {
    Bitmap scaledBitmap;
    Bitmap blurScaledBitmap;

    if (img != null)
    {
      scaledBitmap = scaleBitmap(img, screenWidth, screenHeight);
      // The scaled copy is blurred into a new bitmap and then recycled; when createBitmap handed
      // back the input itself, it is not recycled here.
      blurScaledBitmap = Utils.scaleAndBlur(scaledBitmap, 25f, 0.25f);

      if (scaledBitmap != img)
      {
        scaledBitmap.recycle();
      }

      return blurScaledBitmap;
    }

    return null;
  }

  private Bitmap scaleBitmap(Bitmap img, int screenWidth, int screenHeight)
  {
    int width = img.getWidth();
    int height = img.getHeight();
    // Width and height are scaled separately, so the aspect ratio is not kept: a 540 by 960 image
    // on a 1080 by 1920 layout gets factors 2.0 and 2.0, while a 1000 by 1000 image gets 1.08 and
    // 1.92.
    float scaleWidth = ((float)screenWidth) / width;
    float scaleHeight = ((float)screenHeight) / height;

    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);
    Bitmap scaleImg = Bitmap.createBitmap(img, 0, 0, width, height, matrix, false);
    return scaleImg;
  }


  @Override
  public void onHidden()
  {
    pendingCard = createTrialAnimationCard();
    // setText and setAnimationListener must precede initContent, which copies both into the view
    // and the animation set; with a time limit of 60 the text reads as the first wording, 60, then
    // the second wording.
    if (pendingCard != null)
    {
      ((App11TrialAnimationCard)pendingCard).setLanguage(getLanguage());
      ((App11TrialAnimationCard)pendingCard).setText(String.format("%s %d %s", controller.getWording().getTrialAnimation1(getLanguage()), controller.getResponse().getTimeLimit(), controller.getWording().getTrialAnimation2(getLanguage())));
      ((App11TrialAnimationCard)pendingCard).setAnimationListener(new AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          // When the trial text finishes, both the trial card and the intro overlay are removed.
          removePendingCard();
          removeOverlayCard();
        }
      });
      ((App11TrialAnimationCard)pendingCard).initContent();
      getInsideCard().addViewWithMargin(pendingCard);
      // onRelease is what starts this card's animation.
      pendingCard.onRelease();
    }
  }

  @Override
  public BaseAdplayCard createUpperCard()
  {
    BaseAdplayCard card = new App11ExceptionCard(context, width, height, orientation, "PoorNetworkException");

    // Stored in cachedBitmap, replacing whatever was held there.
    cachedBitmap = blurCurrentFrame();

    ((App11ExceptionCard)card).setApkBgBlurImage(cachedBitmap);
    ((App11ExceptionCard)card).setApkIconImage(loadDrawable(-102, 0, null));
    ((App11ExceptionCard)card).setDownloadBtnImage(loadDrawable(-2, orientation, getLanguage()));
    ((App11ExceptionCard)card).setDownloadBtnListener(new OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        AdLog.logDebug("ExceptionCard Download Btn Click");
        setProgress(1001);
      }
    });
    ((App11ExceptionCard)card).setTitleImage(loadDrawable(-7, 3, null));
    ((App11ExceptionCard)card).setDescriptionImage(loadDrawable(-3, orientation, getLanguage()));

    card.setContentDescription("badnet_view");
    card.setId(1000);
    return card;
  }

  @Override
  public BaseAdplayCard createOverlayCard()
  {
    BaseAdplayCard card = new App11IntroCard(context, width, height, orientation);

    card.setContentDescription("intro_view");
    // Clicks anywhere on the intro report progress; the play button is non-clickable, so taps on
    // it arrive here too.
    card.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        setProgress(1003);
      }
    });

    ((App11IntroCard)card).setTitleText(getAdTitle());
    ((App11IntroCard)card).setApkBgImage(loadDrawable(-100, 0, null));
    ((App11IntroCard)card).setPlayBtnImage(loadDrawable(-8, 3, null));
    ((App11IntroCard)card).setDescImage(loadDrawable(-4, orientation, getLanguage()));
    ((App11IntroCard)card).setPoweredByImage(loadDrawable(-9, 3, null));

    return card;
  }

  @Override
  public BaseAdplayCard createLowerCard()
  {
    BaseAdplayCard card = new App11ExceptionCard(context, width, height, orientation, "IntroException");

    // Requires overlayCard to be the App11IntroCard from createOverlayCard; its background is
    // scaled to this card's layout size, blurred and stored in cachedBitmap.
    cachedBitmap = blurBitmap(((App11IntroCard)overlayCard).getBgBitmap(), card.getLayoutWidth(), card.getLayoutHeight());


    ((App11ExceptionCard)card).setApkBgBlurImage(cachedBitmap);
    ((App11ExceptionCard)card).setApkIconImage(loadDrawable(-102, 0, null));
    ((App11ExceptionCard)card).setDownloadBtnImage(loadDrawable(-2, orientation, getLanguage()));
    ((App11ExceptionCard)card).setDownloadBtnListener(new OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        AdLog.logDebugTagged("App11UiFlow", "IntroExceptionCard Download Btn Click");
        setProgress(1001);
      }
    });
    ((App11ExceptionCard)card).setTitleImage(loadDrawable(-7, 3, null));
    ((App11ExceptionCard)card).setDescriptionImage(loadDrawable(-5, orientation, getLanguage()));

    card.setContentDescription("intro_badnet_view");
    card.setId(1000);

    return card;
  }

  @Override
  public BaseAdplayCard createPopupCard()
  {
    BaseAdplayCard card = new App11PoorNetworkCard(context, width, height, orientation);

    card.setContentDescription("poornet");
    ((App11PoorNetworkCard)card).setPoorWifiImage(loadDrawable(-6, 3, null));

    card.setId(1002);
    return card;
  }


  @Override
  protected void removeOverlayCard()
  {
    // Removal is posted to the handler so it runs there rather than in the caller, and the null
    // check makes a second call do nothing.
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (overlayCard != null)
        {
          overlayCard.onHide();
          getInsideCard().removeView(overlayCard);
          overlayCard = null;
          // These are the four keys createOverlayCard loaded for the intro card, released once the
          // card is gone.
          recycleDrawable(-100);
          recycleDrawable(-8);
          recycleDrawable(-4);
          recycleDrawable(-9);
        }
      }
    });
  }

  @Override
  public void fadeInEndCard()
  {
    setProgress(1019);
  }

  public BaseAdplayCard createTrialAnimationCard()
  {
    BaseAdplayCard card = new App11TrialAnimationCard(context, width, height, orientation);
    return card;
  }

  @Override
  public BaseAdplayCard createBackgroundCard()
  {
    BaseAdplayCard card = new App11AdCard(context, width, height, orientation);
    return card;
  }

  @Override
  public BaseAdplayCard createTopCard()
  {
    // This flow has no top card and no fade-in card.
    return null;
  }

  @Override
  public BaseAdplayCard createFadeInCard()
  {
    return null;
  }

  @Override
  public BaseAdplayCard createInsideCard()
  {
    BaseAdplayCard card = new App11InsideCard(context, width, height, orientation);
    return card;
  }
}
