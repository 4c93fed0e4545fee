package com.vm5.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

/**
 * 알옵동영상 류형들 베이스를 이루는 표면다.
 * 
 * 기능:
 *   현시위치계산, 표시사건들을 처리한다.
 *   알옵동영상 류형들의 현시를 위해 인터페예스를 제공한다.
 *  
 * 
 */
public class BaseAdplayCard extends FrameLayout implements UiAction {

	protected Context context;
	protected int width;
	protected int height;
	protected boolean aspectLimited;	// 가로세로비가 1.66보다 작아 한쪽 길이를 줄이는가를 나타낸다.
	
	protected int orientation;				// 가로/세로화면을 결정
	protected double ratio;					// 1280을 기준으로 낸 설계기점의 비률
	protected int layoutHeight;
	protected int layoutWidth;
	
	
	/**
	 * The ratio scales 1280-based design sizes by the long side: landscape width 1920 gives 1.5.
	 * It is taken from the constructor arguments, before any trimming below.
	 */
	public BaseAdplayCard(Context context, int width, int height, int orientation) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		this.orientation = orientation;
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {		// 가로화면이라면
			ratio = width / 1280.0d;
		}
		else {
			ratio = height / 1280.0d;
		}
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {	// 가로면들 경우
			// A landscape screen narrower than 1.66:1 keeps its width and has its height cut to
			// 3/5 of it. For example, 1280x960 becomes 1280x768.
			aspectLimited = width < height * 1.66d ? true : false; // 가로/세로 비가 1.66보다 작은가?
			if (aspectLimited)
				this.height = width * 3 / 5;									// height=width*3/5
		}
		else {
			aspectLimited = height < width * 1.66d ? true : false;
			if (aspectLimited)
				this.width = height * 9 / 16;									// width=height*9/16
		}
		
		// 캔버스면부터. 72*ratio만큼 려백을 뺀다.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {	// 가로면들일 경우
			// The 72*ratio gap comes off the long side, and the short side follows at 16:9. With
			// 1280 wide and ratio 1.0: 1208, then 1208*9/16 = 679 after integer division.
			layoutWidth = (int) (this.width - 72 * ratio);
			layoutHeight = layoutWidth * 9 / 16;						// height=width/16*9
		}
		else {
			layoutHeight = (int) (this.height - 72 * ratio);
			layoutWidth = layoutHeight * 9 / 16;						// width=height/16*9
		}
	}
	
	
	public boolean isAspectLimited() {
		return aspectLimited;
	}
	
	public void onRelease() {

	}

	public void onShow() {

	}

	public void onHide() {

	}
	
	public int getLayoutHeight() {
		return layoutHeight;
	}
	
	public int getLayoutWidth() {
		return layoutWidth;
	}
	
	public double getRatio() {
		return ratio;
	}
}
