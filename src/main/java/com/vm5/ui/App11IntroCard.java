/*
 * Builds the intro overlay: a white card with a background picture, a title, a play button, a
 * description image and a powered-by image. Each view is placed by fixed unit sizes times
 * getRatio(), in either a landscape or a portrait arrangement. On construction the play button
 * scales in and then spins without end, because the scale animation's end listener starts the spin
 * unless clearAnimation has set cleared. onShow runs playExitAnimation, which stops the spin,
 * zooms and fades the button, fades the card, then makes it invisible. onHide detaches listeners
 * and drops root, and getBgBitmap exposes the background view's drawing cache for App11UiFlow to
 * blur.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.vm5.adplay.Constants;

public class App11IntroCard extends BaseAdplayCard
{
  /**
   * Set by clearAnimation so the scale animation's end listener no longer starts the endless
   * rotation.
   */
  private boolean cleared = false;

  /**
   * Cleared by onHide; the exit animation's end listener checks it so a card already hidden is not
   * touched again.
   */
  private FrameLayout root        = this;
  /**
   * Field initializers run after the superclass constructor returns, so context is already set
   * when these views are created.
   */
  private ImageView apkBgImage    = new ImageView(context);
  private AutoResizeTextView titleText = new AutoResizeTextView(context);
  private ImageView descImage     = new ImageView(context);
  private ImageView poweredByImage = new ImageView(context);
  private ImageView playBtnImage  = new ImageView(context);

  private ScaleAnimation scaleAnimation;
  private RotateAnimation rotateAnimation;
  private AnimationSet animationSet;
  private TransAnimation transAnimation;


  public App11IntroCard(Context context, int width, int height, int orientation)
  {
    super(context, width, height, orientation);
    // A non-clickable button does not take the touch itself, so taps on it reach the click
    // listener set on the whole card.
    playBtnImage.setClickable(false);
    initView();
  }

  private void buildLayout()
  {
    // background view
    double ratio = getRatio();
    this.setBackgroundColor(Color.WHITE);

    // Landscape puts the background on the left at 816 units wide and full height; with a ratio of
    // 0.5 that is 408 pixels, and the other views sit to its right at left margins of 834 to 916
    // units.
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      FrameLayout.LayoutParams bgImageParam = new FrameLayout.LayoutParams((int)(816 * ratio), layoutHeight, Gravity.LEFT);
      apkBgImage.setScaleType(ScaleType.FIT_START);
      this.addView(apkBgImage, bgImageParam);
    }
    else
    {
      // Portrait puts the background across the top at 567 units tall; the other views are
      // centered horizontally and stacked below it at top margins of 594, 712, 973 and 1120 units.
      int bgHeight = (int)(567*ratio);
      FrameLayout.LayoutParams bgImageParam = new FrameLayout.LayoutParams(layoutWidth, bgHeight, Gravity.CENTER_HORIZONTAL);
      this.addView(apkBgImage, bgImageParam);
    }

    //Title TextView
    FrameLayout.LayoutParams titleParams = null;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      titleParams = new FrameLayout.LayoutParams((int)(354*ratio), (int)(90*ratio));
      titleParams.setMargins((int)(834*ratio), (int)(99*ratio), 0, 0);

    }
    else
    {
      titleParams = new FrameLayout.LayoutParams((int)(580*ratio), (int)(100*ratio), Gravity.CENTER_HORIZONTAL);
      titleParams.setMargins(0, (int)(594*ratio), 0, 0);
    }
    titleText.setTypeface(null, Typeface.BOLD);
    titleText.setGravity(Gravity.CENTER);
    titleText.setTextSize(100f);
    titleText.setTextColor(Constants.solidGray);
    this.addView(titleText, titleParams);

    // Play Btn Image
    FrameLayout.LayoutParams playbtnParams = null;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      // landscape
      int btnSize = (int)(196 * ratio);
      // In landscape the button is centered vertically; with a ratio of 0.5 it is 98 pixels square
      // with a left margin of 458 pixels.
      playbtnParams = new FrameLayout.LayoutParams(btnSize, btnSize, Gravity.CENTER_VERTICAL);
      playbtnParams.setMargins((int)(916 * ratio), 0, 0, 0);
    }
    else
    {
      // portrait
      int btnSize = (int)(236 * ratio);
      playbtnParams = new FrameLayout.LayoutParams(btnSize, btnSize, Gravity.CENTER_HORIZONTAL);
      playbtnParams.setMargins(0, (int)(712 * ratio), 0, 0);
    }
    playBtnImage.setScaleType(ScaleType.FIT_START);
    this.addView(playBtnImage, playbtnParams);

    // Description Image
    FrameLayout.LayoutParams descParams = null;

    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      descParams = new FrameLayout.LayoutParams((int)(344*ratio), (int)(75*ratio));
      descParams.setMargins((int)(842*ratio), (int)(464 * ratio), 0, 0);
    }
    else
    {
      descParams = new FrameLayout.LayoutParams((int)(442*ratio), (int)(89*ratio), Gravity.CENTER_HORIZONTAL);
      descParams.setMargins(0, (int)(973 * ratio), 0, 0);
    }
    descImage.setScaleType(ScaleType.FIT_START);
    this.addView(descImage, descParams);

    // Powered By Image
    FrameLayout.LayoutParams poweredbyParams = null;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      // landscape
      poweredbyParams = new FrameLayout.LayoutParams((int)(260*ratio), (int)(45*ratio));
      poweredbyParams.setMargins((int)(885 * ratio), (int)(602 * ratio), 0, 0);
    }
    else
    {
      poweredbyParams = new FrameLayout.LayoutParams((int)(316*ratio), (int)(54*ratio), Gravity.CENTER_HORIZONTAL);
      poweredbyParams.setMargins(0, (int)(1120 * ratio), 0, 0);
    }
    poweredByImage.setScaleType(ScaleType.FIT_START);
    this.addView(poweredByImage, poweredbyParams);

    // Grows the button from nothing to full size around its own center over 700 ms.
    scaleAnimation =
        new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(700);
    scaleAnimation.setAnimationListener(new AnimationListener()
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
        // Skipped once clearAnimation has run, so a cleared card does not start its button
        // spinning.
        if (!cleared)
        {
          playBtnImage.startAnimation(rotateAnimation);
        }
      }
    });

    // Three full turns every 3000 ms, repeated without end; it is assigned before the scale
    // animation starts, so the end listener above never sees it null.
    rotateAnimation = new RotateAnimation(0.0f, 1080.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setDuration(3000);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    playBtnImage.startAnimation(scaleAnimation);
  }

  @Override
  public void onHide()
  {
    // Removes the card's click listener first so taps on the hidden card no longer fire.
    setOnClickListener(null);
    root.setVisibility(INVISIBLE);
    root = null;
    // Turns off the drawing cache that getBgBitmap switched on.
    if (apkBgImage != null) { apkBgImage.setDrawingCacheEnabled(false); }

    if (transAnimation != null)
    {
      transAnimation.setAnimationListener(null);
      transAnimation.detachView();
      transAnimation = null;
    }
    if (scaleAnimation != null)
    {
      // Listeners are detached so pending end callbacks no longer reach this card's views.
      scaleAnimation.setAnimationListener(null);
      scaleAnimation = null;
    }
    if (animationSet != null)
    {
      animationSet.setAnimationListener(null);
      animationSet = null;
    }
  }

  @Override
  public void clearAnimation()
  {
    cleared = true;
    super.clearAnimation();
  }

  public Bitmap getBgBitmap()
  {
    if (apkBgImage == null) return null;
    // Enabling the cache before reading it makes getDrawingCache build a bitmap of the view's
    // current drawing; the cache stays on until onHide turns it off.
    apkBgImage.setDrawingCacheEnabled(true);
    return apkBgImage.getDrawingCache(true);
  }

  public void playExitAnimation()
  {
    // Listeners are detached before the cancels because cancelling a running animation fires its
    // end callback, and the scale listener would otherwise start the rotation again.
    if (rotateAnimation != null) rotateAnimation.setAnimationListener(null);
    if (transAnimation != null) transAnimation.setAnimationListener(null);
    if (scaleAnimation != null) scaleAnimation.setAnimationListener(null);
    if (rotateAnimation != null) rotateAnimation.cancel();
    if (transAnimation != null) transAnimation.cancel();
    // Drops whatever animation the button is still running so the exit set replaces it.
    playBtnImage.clearAnimation();
    Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
    fadeout.setDuration(600);

    Animation btnFadeout = new AlphaAnimation(1.0f, 0.0f);
    btnFadeout.setDuration(600);
    // The button grows to five times its size around its center while fading over the same 600 ms;
    // AnimationSet(false) lets each child keep its own interpolator.
    Animation zoomout =
        new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    zoomout.setDuration(600);
    animationSet = new AnimationSet(false);
    animationSet.addAnimation(btnFadeout);
    animationSet.addAnimation(zoomout);
    animationSet.setAnimationListener(new AnimationListener()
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
        // An alpha animation does not keep its final value, so without hiding the card here it
        // would reappear at full opacity when the fade ends; the check skips this after onHide has
        // cleared root.
        if (root != null)
        {
          root.setVisibility(View.INVISIBLE);
        }
      }
    });
    playBtnImage.startAnimation(animationSet);
    apkBgImage.startAnimation(fadeout);
    // The same fadeout instance is started on both the background view and the card.
    this.startAnimation(fadeout);
  }


  @Override
  public void onShow()
  {
    // Showing this card begins its exit, so the intro dismisses itself through the exit animation.
    playExitAnimation();
  }

  @Override
  public void onRelease()
  {
  }

  public void initView()
  {
    buildLayout();
  }

  public void setApkBgImage(Drawable apkBgImage)
  {
    // Each setter does nothing when its view is absent and otherwise replaces the shown drawable
    // or text; the views exist from construction, so these can be called at any time after it.
    if (this.apkBgImage != null)
      this.apkBgImage.setImageDrawable(apkBgImage);
  }


  public void setDescImage(Drawable descImage)
  {
    if (this.descImage != null)
      this.descImage.setImageDrawable(descImage);
  }


  public void setPlayBtnImage(Drawable playBtnImage)
  {
    if (this.playBtnImage != null)
      this.playBtnImage.setImageDrawable(playBtnImage);
  }


  public void setPoweredByImage(Drawable poweredByImage)
  {
    if (this.poweredByImage != null)
      this.poweredByImage.setImageDrawable(poweredByImage);
  }


  public void setTitleText(CharSequence title)
  {
    if (this.titleText != null)
      this.titleText.setText(title);
  }
}
