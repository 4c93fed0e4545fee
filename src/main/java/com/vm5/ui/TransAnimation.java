/*
 * Moves a view inside a FrameLayout by changing its left and top margins on each frame instead of
 * applying a matrix. applyTransformation interpolates linearly between the start and end margins,
 * keeps the right and bottom margins, and requests a layout so the change shows. detachView drops
 * the view reference.
 */
package com.vm5.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * 애니매이션
 *  
 * Desc.:	대상뷰의 왼쪽, 웃쪽 려백을 옮겨 이동시킨다.
 * 
 */
public class TransAnimation extends Animation {
	private int fromLeft;
	private int toLeft;
	private int fromTop;
	private int toTop;
	private View target;

	public TransAnimation(View target, int fromLeft, int toLeft, int fromTop, int toTop) {
		this.target = target;
		this.fromLeft = fromLeft;
		this.toLeft = toLeft;
		this.fromTop = fromTop;
		this.toTop = toTop;
	}

	public void detachView() {
		if (target != null)
			target = null;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) target.getLayoutParams();
		
		int rightMargin = param.rightMargin;
		int bottomMargin = param.bottomMargin;
		int moveReaminingLeftX = toLeft - fromLeft;
		// Example: fromLeft 0 and toLeft 100 at time 0.25 give a left margin of 25.
		int movedLeftX = (int) (fromLeft + (moveReaminingLeftX * interpolatedTime));
		
		int moveRemainingTopY = toTop - fromTop;
		int movedTopY = (int) (fromTop + (moveRemainingTopY * interpolatedTime));
		
		param.setMargins(movedLeftX, movedTopY, rightMargin, bottomMargin);

		target.requestLayout();
	}

}
