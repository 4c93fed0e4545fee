/*
 * Draws an ad card as a horizontally centred frame. Its size comes from the layout dimensions
 * computed by the parent class. It has a white rectangular outline about 0.24% of the card's
 * height (landscape) or width (portrait) thick. The constructor computes the stroke width before
 * calling setupLayout, because applyStroke reads it. setupLayout first sets a black background,
 * and the stroke drawable then replaces it. Children added through the two add methods are inset
 * by the stroke width on every side, so the outline stays visible.
 */
package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vm5.utils.AdLog;

/**
 * 내부 카드에 대한 표면이며 주요기능은 다음과 같다.
 * 
 * 기능:
 *    배경색과 흰색 테두리를 제공한다.
 * 
 */
public class BaseInsideCard extends BaseAdplayCard {
	/**
	 * Border thickness in pixels. It also serves as the inset for children. It is computed after
	 * super, so it uses the height or width that the parent may already have shortened for the
	 * aspect limit.
	 */
	private int strokeWidth;

	public BaseInsideCard(Context context, int width, int height, int orientation) {
		super(context, width, height, orientation);
		
		if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			// Example: a landscape card of height 720 gives round(1.728) = 2 pixels.
			strokeWidth = (int) Math.round(this.height * 0.0024d);
		} 
		else 
		{
			strokeWidth = (int) Math.round(this.width * 0.0024d);
		}
		
		AdLog.logDebugTagged("BaseInsideCard", "STROKE_WIDTH = " + strokeWidth);

		setupLayout();
	}

	// Desc.: 려백에 흰색륵선을 준다.
	protected void applyStroke() {
		// A ShapeDrawable with STROKE style paints only the outline, so the inside stays
		// transparent.
		RectShape rect = new RectShape();
		ShapeDrawable drw = new ShapeDrawable(rect);

		Paint p = drw.getPaint();
		p.setColor(Color.WHITE);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		
		
		this.setBackground(drw);
	}
	
	// Desc.: 륵선 두께만한 려백을 두고 자식뷰를 가한다.
	public void addViewWithMargin(View child) {
		
		// The child fills the card minus strokeWidth on each side; a stroke of 2 makes the child 4
		// pixels smaller in each dimension.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
		addView(child, params);
	}
	
	public void addViewWithInset(View child, LayoutParams params) {
		// Shrinks the requested size by twice the stroke and offsets it by one stroke. A 400x300
		// request with stroke 2 becomes 396x296, placed 2 pixels in from the top-left.
		LayoutParams insetParams = new LayoutParams(params.width-strokeWidth*2, params.height-strokeWidth*2);
		insetParams.setMargins(strokeWidth, strokeWidth, strokeWidth, strokeWidth );
		addView(child, insetParams);
	}
	
	
	// Desc.: 현시위치를 결정한다.
	public void setupLayout() {
	    setBackgroundColor(Color.BLACK);
	    
		int txSpace;
		
		if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			// Top gap is 7.3% of height in landscape and 4.5% in portrait, truncated; a landscape
			// height of 720 gives 52 pixels.
			txSpace = (int) (this.height * 0.073d);
		} 
		else 
		{
			txSpace = (int) (this.height * 0.045d);
		}
		
		int optimizedHeight = getLayoutHeight();
		int optimizedWidth = getLayoutWidth();

		// The width and height are the 16:9 or 9:16 area from the parent constructor. Gravity and
		// the top margin take effect when the parent is a FrameLayout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(optimizedWidth, optimizedHeight, Gravity.CENTER_HORIZONTAL);
		lp.setMargins(0, txSpace, 0, 0);
		
		setLayoutParams(lp);
		
		applyStroke();		
		AdLog.logDebugTagged("BaseInsideCard", String.format("width=%d, height=%d",  optimizedWidth, optimizedHeight));
	}
	
	public int getMargin() {
		return strokeWidth;
	}
	
}
