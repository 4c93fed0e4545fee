/*
 * Draws a red bar across the top of the card with a poor-wifi image centered in it, sized by
 * getRatio() for the orientation. onRelease starts an endless blink in which a one-second fade-out
 * and a one-second fade-in restart each other through their end listeners. onShow stops the blink
 * by detaching both listeners before cancelling, then clearing the card's animation.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vm5.adplay.Constants;

public class App11PoorNetworkCard extends BaseAdplayCard
{
  private ImageView bgImage;
  private ImageView wifiIconImage;
  private ImageView poorWifiImage;
  private AutoResizeTextView textView;

  /**
   * Both animations are reused across start and stop cycles, so startAnimations resets them before
   * each use.
   */
  Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
  Animation fadeIn  = new AlphaAnimation(0.0f, 1.0f);

  private int duration = 1000;
  /**
   * Target of every fade; the listeners restart the blink only while it is non-null.
   */
  private App11PoorNetworkCard root = this;


  public App11PoorNetworkCard(Context context, int width, int height, int orientation)
  {
    super(context, width, height, orientation);
    buildLayout();
  }


  private void buildLayout()
  {
    double ratio = getRatio();

    LinearLayout linear = new LinearLayout(this.context);
    bgImage = new ImageView(this.context);
    wifiIconImage = new ImageView(this.context);
    poorWifiImage = new ImageView(this.context);
    textView = new AutoResizeTextView(this.context);

    // apply Size
    int barSize = 0;

    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      // Bar height is 62 units in landscape and 72 in portrait; with a ratio of 0.5 these give 31
      // and 36 pixels.
      barSize = (int)(62*ratio);
    }
    else
    {
      barSize = (int)(72*ratio);
    }

    LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barSize, 17.0f);
    // The red background view spans the full width at the bar's height from the top of the card.
    FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barSize);


    this.bgImage.setBackgroundColor(Constants.highlightRed);
    this.addView(this.bgImage, bgParams);

    FrameLayout.LayoutParams wifiParams = null;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      wifiParams = new FrameLayout.LayoutParams((int)(314*ratio), (int)(43*ratio));
    else
      wifiParams = new FrameLayout.LayoutParams((int)(349*ratio), (int)(46*ratio));

    linear.setOrientation(LinearLayout.HORIZONTAL);
    linear.setGravity(Gravity.CENTER);
    // The row spans the full width at bar height and centers its content, so the poor-wifi image
    // sits in the middle of the red bar.
    linear.addView(poorWifiImage, wifiParams);

    this.addView(linear, barParams);
  }

  private void startAnimations()
  {
    // reset lets an animation that already ran or was cancelled start again from its beginning.
    fadeOut.reset();
    fadeIn.reset();
    fadeOut.setDuration(duration);
    fadeIn.setDuration(duration);

    fadeOut.setAnimationListener(new AnimationListener()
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
        // Each end starts the other animation, giving a 2000 ms fade-out and fade-in cycle with no
        // end of its own.
        if (root != null)
        {
          root.startAnimation(fadeIn);
        }
      }
    });

    fadeIn.setAnimationListener(new AnimationListener()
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
        if (root != null)
        {
          root.startAnimation(fadeOut);
        }
      }
    });
    root.startAnimation(fadeOut);
  }

  private void stopAnimations()
  {
    // Listeners go first because cancelling a running animation fires its end callback, which
    // would otherwise start the next fade and keep the blink going.
    if (fadeOut != null)
    {
      fadeOut.setAnimationListener(null);
    }
    if (fadeIn != null)
    {
      fadeIn.setAnimationListener(null);
      fadeIn.cancel();
    }

    if (fadeOut != null)
      fadeOut.cancel();

    // Removes the animation from the card so it is drawn at its normal opacity.
    root.clearAnimation();
  }

  public void setBgImage(Drawable bgImage)
  {
    if (this.bgImage != null)
      this.bgImage.setImageDrawable(bgImage);
  }


  public void setPoorWifiImage(Drawable poorWifiImage)
  {
    if (this.poorWifiImage != null)
      this.poorWifiImage.setImageDrawable(poorWifiImage);
  }


  public void setText(CharSequence text)
  {
    if (this.textView != null)
      this.textView.setText(text);
  }


  public void setWifiIconImage(Drawable wifiIconImage)
  {
    if (this.wifiIconImage != null)
      this.wifiIconImage.setImageDrawable(wifiIconImage);
  }


  @Override
  public void onShow()
  {
    stopAnimations();
  }

  @Override
  public void onRelease()
  {
    startAnimations();
  }

}
