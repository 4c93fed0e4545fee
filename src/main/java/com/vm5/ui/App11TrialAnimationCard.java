/*
 * Shows one line of bold white text centered on the card and animates it once in a two-second
 * sequence. The text shrinks from five times its size to normal while fading in, holds, then fades
 * out. setText and setAnimationListener must be called before initContent, which reads both at
 * that moment; onRelease then starts the sequence.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.vm5.utils.AdLog;

public class App11TrialAnimationCard extends BaseAdplayCard
{
  private String text;
  private Animation.AnimationListener animationListener;
  private AnimationSet animationSet;

  public App11TrialAnimationCard(Context context, int width, int height, int orientation)
  {
    super(context, width, height, orientation);
    AdLog.logDebugTagged("App11TrialAnimationCard", "TrialAnimationCard create");
  }

  public void initContent()
  {
    AdLog.logDebugTagged("App11TrialAnimationCard", "TrialAnimationCard init");

    // Timeline in ms: 0 to 1000 scale from 5 to 1 and fade in, 1000 to 1500 hold at full opacity,
    // 1500 to 2000 fade out, so the set ends after 2000 ms.
    Animation scaleAnimation = new ScaleAnimation(5.0f, 1.0f, 5.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    scaleAnimation.setDuration(1000);

    Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    fadeInAnimation.setDuration(1000);

    Animation firstStayAnimation = new AlphaAnimation(1.0f, 1.0f);
    firstStayAnimation.setStartOffset(1000);
    firstStayAnimation.setDuration(500);

    Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    fadeOutAnimation.setStartOffset(1500);
    fadeOutAnimation.setDuration(500);

    // false keeps each child's own interpolator instead of one shared by the set.
    animationSet = new AnimationSet(false);
    animationSet.addAnimation(scaleAnimation);
    animationSet.addAnimation(fadeInAnimation);
    animationSet.addAnimation(firstStayAnimation);
    animationSet.addAnimation(fadeOutAnimation);

    FrameLayout.LayoutParams parms = null;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      parms = new FrameLayout.LayoutParams((int)(400 * getRatio()), (int)(130 * getRatio()), Gravity.CENTER);
    else
      parms = new FrameLayout.LayoutParams((int)(360 * getRatio()), (int)(120 * getRatio()), Gravity.CENTER);

    AutoResizeTextView trialText = new AutoResizeTextView(this.context);
    trialText.setTypeface(null, Typeface.BOLD);
    trialText.setGravity(Gravity.CENTER);
    // Reads text now, so a later setText does not change this view.
    trialText.setText(this.text);
    trialText.setTextSize(100f);
    trialText.setTextColor(Color.WHITE);
    // Shadow blur and vertical offset scale with the ratio, for example 2.5 and 1 pixels at a
    // ratio of 0.5.
    trialText.setShadowLayer((float)(5 * getRatio()), 0, (float)(2 * getRatio()), Color.BLACK);
    this.addView(trialText, parms);
    // Uses the listener as set at this moment; it receives the set's end, which App11UiFlow uses
    // to remove this card.
    animationSet.setAnimationListener(animationListener);
  }

  private void playAnimation()
  {
    this.startAnimation(animationSet);
  }


  @Override
  public void onShow()
  {
  }

  @Override
  public void onRelease()
  {
    playAnimation();
  }

  public void setAnimationListener(Animation.AnimationListener listener)
  {
    animationListener = listener;
  }

  public void setLanguage(String language)
  {
  }

  public void setText(String trialText)
  {
    text = trialText;
  }
}
