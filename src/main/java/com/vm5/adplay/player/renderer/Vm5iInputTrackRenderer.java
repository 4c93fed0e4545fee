/*
 * Turns touch events on a view into fixed-layout input packets and writes them to the data source.
 * prepare builds one reusable packet per pointer count. Each touch event marks its pointer slot
 * active, fills the packet for the highest active slot with the raw action and the scaled
 * coordinates of every active pointer, then writes it.
 */
package com.vm5.adplay.player.renderer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.vm5.adplay.player.datasource.DataSource;
import com.vm5.utils.AdLog;

import java.nio.ByteBuffer;

public class Vm5iInputTrackRenderer extends InputTrackRenderer implements View.OnTouchListener {

	boolean[] pointerActive = new boolean[16];
	int maxIndex = 0;
	
	/**
	 * packets[m] serves m+1 pointers and is m*5+11 bytes long: byte 0 holds the length m*5+9, byte
	 * 1 the type 6, bytes 4-5 the action, and each pointer n takes index byte n*5+6 and
	 * coordinates n*5+7 to n*5+10. For m=1 that is 16 bytes, with indices at bytes 6 and 11.
	 */
	byte[][] packets = new byte[16][];
	
	private int sourceWidth,sourceHeight;
	
	private boolean touchStarted = false;
	
	public Vm5iInputTrackRenderer(DataSource source, int interactiveWidth,
			int interactiveHeight, Handler handler) {
		super(source, handler);
		
		this.sourceWidth = interactiveWidth;
		this.sourceHeight = interactiveHeight;
	}
	
	private void resetBuffers() {
		for(int i=0;i<pointerActive.length;i++) {
			pointerActive[i] = false;
		}
		
		for(int m=0;m<packets.length;m++) {
			// one packet per pointer count: 5 bytes per pointer
			int len = m*5 + 9;
			packets[m] = new byte[len+2];
			
			// Set packet header length and type
			packets[m][0] = (byte)len;
			packets[m][1] = (byte)6;
			
			// Set pointer index of each pointer slot
			for(int n=0;n<=m;n++) {
				packets[m][n*5+6] = (byte)n;
			}
		}
	}
	
	@Override
	public void prepare() {
		super.prepare();
		
		resetBuffers();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent e) {

		if (!touchStarted) {
			touchStarted = true;
			
			// Message 1205 is sent only once, on the first touch received.
			sendMessage(1205);
		}		
		
		int rawAction = e.getAction();
		int maskedAction = e.getActionMasked();
		int actionPointerIndex = e.getActionIndex();

		switch(maskedAction) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerActive[actionPointerIndex] = true;
			if (actionPointerIndex>maxIndex) {
				maxIndex = actionPointerIndex;
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			resetBuffers();
			maxIndex = 0;
			return false;
		}
		
		if (maxIndex < 0) {
			AdLog.logErrorTagged("Vm5iInputTrackRenderer", "mMaxIndex = " + maxIndex);
			return false;			
		}
	
		// Set action high and low bytes
		byte[] packet = packets[maxIndex];
		// For example, ACTION_POINTER_DOWN for pointer 1 is 0x0105, giving bytes 0x01 and 0x05.
		packet[4] = (byte)((rawAction>>8)&0xFF);
		packet[5] = (byte)(rawAction&0xFF);
		
		// Active slots are matched in order to the event's pointers, so the n-th active slot takes
		// pointer n.
		int realPointerIndex=0;
		for(int i=0;i<maxIndex+1;i++) {
			
			if (pointerActive[i]) {
				if (realPointerIndex >= e.getPointerCount())
					break;
				
				int byteOffsetForPointer = i*5 + 7;
				
				int tmpX = (int)e.getX(realPointerIndex);
				int tmpY = (int)e.getY(realPointerIndex);
				
				if (tmpX < 0) tmpX = 0;
				if (tmpY < 0) tmpY = 0;
				
				// Coordinates are clamped at zero and scaled to the interactive size; for example,
				// x=100 in a 540-wide view becomes 200 for a width of 1080.
				if (v.getWidth() != sourceWidth) {
					tmpX = tmpX * sourceWidth / v.getWidth();
				}

				if (v.getHeight() != sourceHeight) {
					tmpY = tmpY * sourceHeight / v.getHeight();
				}
				
				// Coordinates: x high, x low, y high, y low
				packet[byteOffsetForPointer] = (byte)((tmpX>>8)&0xFF);
				packet[byteOffsetForPointer + 1] = (byte)(tmpX&0xFF);
				packet[byteOffsetForPointer + 2] = (byte)((tmpY>>8)&0xFF);
				packet[byteOffsetForPointer + 3] = (byte)(tmpY&0xFF);
				
				realPointerIndex++;
			}

		}
		
		if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
			pointerActive[actionPointerIndex] = false;
			
			// Releasing the top slot lowers maxIndex by one, and the guard above rejects events
			// while it is negative.
			if (actionPointerIndex == maxIndex) {
				maxIndex = maxIndex-1;
			}
		} else if (maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL) {
			maxIndex = 0;
		}
		
		if (source != null) {
			source.write(ByteBuffer.wrap(packet));
		}
		
		return true;
	}
}
