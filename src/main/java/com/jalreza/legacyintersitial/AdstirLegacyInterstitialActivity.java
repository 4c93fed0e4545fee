/*
 * Shows an ad dialog over a dimmed window, built from Intent extras and from the shared
 * AdstirLegacyInterstitial object, and reports how the user closed it. onCreate reads the media
 * and spot pairs from the Intent and copies text, colors and backgrounds from
 * AdstirLegacyInterstitial.getStaticInterstitial(). It fills any missing background with a
 * nine-patch drawable decoded from the embedded bytes, then builds the whole view tree in code. If
 * a full-screen media and spot are given, it shows one full-screen MRAID view with a close image;
 * otherwise it stacks optional text, a web ad, an icon ad and two buttons in a centered panel.
 * Each exit path calls finish() and then, if a dialog listener exists, onCancel,
 * onNegativeButtonClick or onPositiveButtonClick.
 */
package com.jalreza.legacyintersitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalreza.ad.AdErrorCode;
import com.jalreza.ad.AdListener;
import com.jalreza.ad.BaseAdView;
import com.jalreza.common.Dip;
import com.jalreza.common.LocationParcelable;
import com.jalreza.icon.IconView;
import com.jalreza.webview.AdstirMraidView;

public class AdstirLegacyInterstitialActivity extends Activity {
	/**
	 * Time in milliseconds after which a KurukuruTimerView removes its spinner even if stop() was
	 * never called: 10000 ms is 10 seconds.
	 */
	private static final int KURUKURUTIME = 10000;
	
	/**
	 * Full-screen ad id; together with a non-zero fullSpot it makes onCreate choose the
	 * full-screen layout instead of the panel.
	 */
	String fullMedia = null;
	int fullSpot = 0;
	
	/**
	 * Web ad id, spot and size in dip; the ad is shown only when wvMedia is non-null and wvSpot is
	 * non-zero, and wvWidth also widens the panel when it exceeds ICONWIDTH.
	 */
	String wvMedia = null;
	int wvSpot = 0 ;
	int wvWidth = 0;
	int wvHeight = 0;
	
	/**
	 * Icon ad id and spot; the icon slot is added only when iconMedia is non-null and iconSpot is
	 * non-zero.
	 */
	String iconMedia = null;
	int iconSpot = 0;
	
	/**
	 * A null dialogText means no text view is added; a null dialogBackground is replaced in
	 * onCreate by the drawable decoded from imgBack2Byte.
	 */
	String dialogText = null;
	int dialogTextColor = Color.WHITE;
	Drawable dialogBackground = null;
	
	/**
	 * A null negativeButtonText means no negative button is created, but its half-width slot in
	 * the button row is still added.
	 */
	String negativeButtonText = null;
	int negativeButtonTextColor = Color.WHITE;
	Drawable negativeButtonBackground = null;
	
	/**
	 * Same rules as the negative button, applied to the right-hand half of the button row.
	 */
	String positiveButtonText = null;
	int positiveButtonTextColor = Color.WHITE;
	Drawable positiveButtonBackground = null;
	
	/**
	 * Set in onCreate from the static instance and may be null; every listener call checks both
	 * inter and its dialog listener before firing.
	 */
	AdstirLegacyInterstitial inter;
	Location location;
	
	/**
	 * Gray at alpha 128 of 255, so the window behind the dialog shows through about
	 * half-transparent.
	 */
	static final int ACTIVITY_BACK = Color.argb(128, 177, 177, 177);
	
	/**
	 * Top padding in dip passed to the dialog background's NinePatchDrawable, so panel content
	 * starts 10 dip below the panel's top edge.
	 */
	private static final int imgBack2Padding = 10;
	/**
	 * Decoded with BitmapFactory into the default dialog background; onCreate passes the bitmap's
	 * getNinePatchChunk() to NinePatchDrawable, so the bytes must decode to a bitmap that carries
	 * that chunk.
	 */
	private static final byte[] imgBack2Byte = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0,
			40, 0, 0, 0, 60, 8, 6, 0, 0, 0, 20, -71, -8, -32, 0, 0, 0, 84, 110, 112, 84, 99, 0, 2, 2, 9, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 19, 0, 0, 0, 19, 0, 0, 0, 19, 0, 0, 0, 39, 0, 0, 0, 0, 0, 0, 0, 19, 0, 0, 0, 21, 0, 0, 0,
			19, 0, 0, 0, 21, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, -102, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0,
			0, 0, 1, 0, 0, 0, 1, -41, 16, -56, -114, 0, 0, 1, -68, 73, 68, 65, 84, 104, -34, -19, -103, -67, 106, 2, 81,
			16, 70, -113, 87, 44, 20, -126, 88, -120, 54, 65, 11, -125, 101, 82, -119, 69, 16, 95, 64, 108, -84, -14, 8,
			62, 80, -54, -76, 105, -46, -119, -67, 72, 42, 109, 4, 43, -63, 70, 59, -79, 16, 73, 80, 72, -107, 102, 54,
			-84, -70, -2, 45, -21, -18, 16, -18, 41, -35, -85, 30, 28, 118, -100, -7, 54, -122, 127, 74, 64, 25, 40, 0,
			57, 32, 13, 36, -27, -38, 22, 88, 3, 11, 96, 6, 76, -128, -87, -97, 47, -119, 93, 121, 62, 11, -44, -128,
			10, -112, -71, -14, -67, 43, 96, 0, -12, -127, 101, -48, -126, 119, 64, 3, -88, 19, 12, 61, -96, 3, 124, 5,
			33, -8, 12, -76, -128, 20, -63, -78, 1, 62, -128, -49, 83, -121, -30, 103, 62, -28, 5, 104, 2, 9, -126, 39,
			1, 60, 74, 117, -58, 126, 4, -37, 64, -107, -37, 83, 4, -18, -127, -31, 53, -126, 109, -32, -119, -16, -56,
			31, -109, -116, 31, 41, 107, -107, -16, -55, 123, -107, 59, -18, 113, 67, 52, -119, -114, -94, -76, -93,
			-71, -13, -126, -39, 107, 37, 45, -94, -89, 37, 46, 7, -126, -115, 27, -76, 18, 63, -92, -60, 101, 71, 48,
			27, 96, 19, 14, -126, -70, 56, -3, 9, -42, -48, 71, -51, 45, 88, 81, 40, 88, 113, 4, 75, 62, -2, -8, -61,
			32, 3, -108, -116, -116, 76, 90, 41, 27, -103, -25, -76, 82, 48, 50, 108, 106, 37, 103, 100, 18, -42, 74,
			-38, -72, -58, 116, -115, 36, 13, -54, 49, -78, -32, 104, 101, 107, 100, -5, -46, -54, -38, -56, 106, -88,
			-107, -123, -111, -67, 85, 43, 51, 35, 75, -75, 86, 38, 70, 54, -2, -107, 66, -71, 21, 48, 117, -38, -52,
			64, -95, -32, -64, 61, 110, -11, 21, 10, -10, -35, -126, 75, -119, 35, -76, -48, 19, -89, -99, -99, -92, 35,
			113, 68, -44, 108, -60, -27, 96, -19, -4, 1, -66, 37, -114, -120, -110, 119, 92, 81, -35, -2, 94, 60, -105,
			-107, -81, 24, 97, 105, -69, -25, -110, -123, -79, -60, 16, -7, -112, -27, 70, -64, -37, 37, -47, 7, -110,
			-111, -124, 41, 57, 2, 94, -67, 46, -100, 74, -73, -122, 33, -107, -69, -25, -11, -53, 93, 34, -24, -108,
			123, 5, 60, 16, 124, 70, -72, -111, 27, -94, 123, -22, -48, -65, -120, -128, -35, -88, 13, -47, -67, 8, -27,
			49, -124, -59, 98, -79, 88, 44, 22, -117, -59, 98, -79, 68, -55, 47, 71, -94, 82, -73, 112, -86, 54, -82, 0,
			0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
	
	/**
	 * Padding in dip applied on all four sides of the default button background, keeping button
	 * text 5 dip away from its edges.
	 */
	private static final int imgBack3Padding = 5;
	/**
	 * Decoded into the default button background, whose nine-patch chunk is used the same way as
	 * the dialog background's.
	 */
	private static final byte[] imgBack3Byte = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0,
			12, 0, 0, 0, 12, 8, 6, 0, 0, 0, 86, 117, 92, -25, 0, 0, 0, 84, 110, 112, 84, 99, 0, 2, 2, 9, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 5, 0, 0, 0, 5, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 7, 0, 0, 0, 5, 0,
			0, 0, 7, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, -1, 50, 50, 50, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1,
			0, 0, 0, 1, -45, 36, 104, -46, 0, 0, 0, -83, 73, 68, 65, 84, 40, -49, -107, -110, -69, 13, -62, 80, 12, 69,
			-49, 123, -75, 119, -96, 75, 67, 29, -40, -124, 13, 34, 47, 0, 83, 48, -127, -107, 13, -40, 36, 73, 77, -13,
			-26, 120, -44, -105, 38, 65, -31, 87, -28, 72, 46, -84, 107, -53, 95, 88, 33, -23, 44, 105, -108, -12, -104,
			109, -108, 116, -26, 19, 73, 59, 73, -125, -2, 51, 72, -38, 1, -92, 57, 97, 0, 14, -91, 20, 34, -126, 105,
			-102, 0, 104, -37, 22, 119, -89, 105, 26, -128, 49, -91, 116, 76, 115, -55, 107, 41, -123, -82, -21, -88,
			-75, -66, 85, 55, 51, -6, -66, 95, -110, 46, 25, 56, 1, 68, -60, 87, 48, 64, -83, -107, -120, 88, -36, 83,
			6, -10, -64, -85, -115, 95, -84, -76, 125, 102, 35, 25, -72, 47, 3, -2, 99, -91, -35, 51, 112, 3, 112, 119,
			-52, -20, 43, -40, -52, 112, -9, -59, -67, 109, 94, -21, -26, -61, -79, -11, 53, -98, -33, -117, -73, 127,
			-55, -109, 33, 49, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
	
	/**
	 * Icon slot size in dip. ICONWIDTH is also the panel's minimum width: with wvWidth 300 the
	 * panel is 320 dip wide, and with wvWidth 480 it is 480 dip.
	 */
	private static final int ICONWIDTH = 320;
	private static final int ICONHEIGHT = 78;
	/**
	 * Bottom margins in dip under the icon slot, the dialog text and the web ad slot.
	 */
	private static final int ICONBOTTOM = 10;
	private static final int TEXTBOTTOM = 5;
	private static final int WEBVIEWBOTTOM = 10;
	
	/**
	 * Dialog text size in dip and its left margin in dip.
	 */
	private static final int TEXTSIZE = 20;
	private static final int TEXTLEFT = 10;
	
	/**
	 * Treated like a tap outside the dialog: the activity finishes first and only then reports
	 * onCancel.
	 */
	@Override
	public void onBackPressed() {
		finish();
		if(inter != null) {
			if(inter.getDialoglistener() != null) {
				inter.getDialoglistener().onCancel();
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Missing int extras default to 0 and missing strings to null, and either one switches off
		// the ad that uses them.
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null) {
			fullMedia = intent.getStringExtra("fullMedia");
			fullSpot = intent.getIntExtra("fullSpot", 0);
			
			wvHeight = intent.getIntExtra("wvHeight", 0);
			wvWidth = intent.getIntExtra("wvWidth", 0);
			wvMedia = intent.getStringExtra("wvMedia");
			wvSpot = intent.getIntExtra("wvSpot", 0);
			
			iconMedia = intent.getStringExtra("iconMedia");
			iconSpot = intent.getIntExtra("iconSpot", 0);
			
			// Location is optional; when the extra is present it is unwrapped here and later
			// handed to every ad view created.
			LocationParcelable locParcel = (LocationParcelable) intent.getParcelableExtra("location");
			if(locParcel != null) {
				location = locParcel.location;
			}
		}
		
		// Only non-null text and background values replace the defaults, while the three colors
		// are always copied, so a non-null inter fully decides the text colors.
		inter = AdstirLegacyInterstitial.getStaticInterstitial();
		
		if(inter != null) {
			if(inter.getDialogText() != null) dialogText = inter.getDialogText();
			dialogTextColor = inter.getDialogTextColor();
			if(inter.getDialogBackground() != null) dialogBackground = inter.getDialogBackground();
			if(inter.getNegativeButtonText() != null) negativeButtonText = inter.getNegativeButtonText();
			negativeButtonTextColor = inter.getNegativeButtonTextColor();
			if(inter.getNegativeButtonBackground() != null) negativeButtonBackground = inter.getNegativeButtonBackground();
			if(inter.getPositiveButtonText() != null) positiveButtonText = inter.getPositiveButtonText();
			positiveButtonTextColor = inter.getPositiveButtonTextColor();
			if(inter.getPositiveButtonBackground() != null) positiveButtonBackground = inter.getPositiveButtonBackground();
		}

		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        // The default dialog background is decoded only when the interstitial supplied none, with
        // its padding rectangle converted from dip to pixels.
        if(dialogBackground == null) {
        	Bitmap imgBack2 = BitmapFactory.decodeByteArray(imgBack2Byte, 0, imgBack2Byte.length);
			NinePatchDrawable imgBack2Draw = new NinePatchDrawable(getResources(), imgBack2, imgBack2.getNinePatchChunk(), new Rect(0, dipToPx(imgBack2Padding), 0, 0) , null);
			if(dialogBackground == null) dialogBackground = imgBack2Draw;
        }
        // Decoded once when either button lacks a background; if both lack one, the same drawable
        // instance is given to both buttons.
        if(negativeButtonBackground == null || positiveButtonBackground == null) {
        	Bitmap imgBack3 = BitmapFactory.decodeByteArray(imgBack3Byte, 0, imgBack3Byte.length);
			NinePatchDrawable imgBack3Draw = new NinePatchDrawable(getResources(), imgBack3, imgBack3.getNinePatchChunk(), new Rect(dipToPx(imgBack3Padding), dipToPx(imgBack3Padding), dipToPx(imgBack3Padding), dipToPx(imgBack3Padding)) , null);
			if(negativeButtonBackground == null) negativeButtonBackground = imgBack3Draw;
			if(positiveButtonBackground == null) positiveButtonBackground = imgBack3Draw;
        }

		// The root fills the window and cancels on tap. The inner panels set empty click listeners
		// so that taps on them are consumed and never reach this root handler.
		setContentView(new FrameLayout(this) {{
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			setBackgroundColor(ACTIVITY_BACK);

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					if(inter != null) {
						if(inter.getDialoglistener() != null) {
							inter.getDialoglistener().onCancel();
						}
					}
				}
			});
			
			// The full-screen layout is chosen only when both fullMedia and a non-zero fullSpot
			// are present; any other case builds the panel.
			if(fullMedia != null && fullSpot != 0){
				//フルスクリーンの場合
				addView(new FrameLayout(AdstirLegacyInterstitialActivity.this) {{
					setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) {{
						gravity = Gravity.CENTER;
					}});
					// The empty listener swallows taps, so a tap anywhere on the full-screen ad
					// area never reaches the root's cancel handler.
					setBackgroundColor(Color.rgb(76, 76, 76));
					setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {}
					});
					
					// Close image: the bitmap decoded from imgXByte is shown in a 50 by 50 dip box
					// at the top right, and tapping it finishes the activity and reports onCancel.
					Bitmap imgX = BitmapFactory.decodeByteArray(imgXByte, 0, imgXByte.length);
					final ImageView imageViewX = new ImageView(AdstirLegacyInterstitialActivity.this);
					imageViewX.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(50), dipToPx(50), Gravity.TOP | Gravity.RIGHT));
					imageViewX.setImageBitmap(imgX);
					imageViewX.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							if(inter != null && inter.getDialoglistener() != null) {
								inter.getDialoglistener().onCancel();
							}
						}
					});
					addView(imageViewX);
					
					// Full-screen MRAID ad for fullMedia and fullSpot; the location is set before
					// the view is attached.
					AdstirMraidView wv = new AdstirMraidView(AdstirLegacyInterstitialActivity.this, fullMedia, fullSpot, AdstirMraidView.AdSize.SizeFullScreen, 0L);
					if(location != null) wv.setLocation(location);
					// onDismissAdScreen closes the activity like a cancel; init hides the close
					// image, and the other two callbacks do nothing.
					wv.setListener(new AdstirMraidView.Listener(){
						@Override
						public void onDismissAdScreen(AdstirMraidView arg0) {
							finish();
							if(inter != null && inter.getDialoglistener() != null) {
								inter.getDialoglistener().onCancel();
							}
						}

						@Override
						public void init(AdstirMraidView arg0) {
							imageViewX.setVisibility(View.GONE);
						}

						@Override
						public void onLeaveApplication(AdstirMraidView arg0) {}

						@Override
						public void onPresentAdScreen(AdstirMraidView arg0) {}
					});
					// Inserted at index 0 so the ad is drawn beneath imageViewX, which keeps the
					// close image on top until init hides it.
					addView(wv, 0);
				}});
			}else{
				//フルスクリーンでない場合
				addView(new LinearLayout(AdstirLegacyInterstitialActivity.this) {{
					// Panel width in dip is the larger of ICONWIDTH and wvWidth, its height wraps
					// its content, and it is centered in the root.
					setLayoutParams(new FrameLayout.LayoutParams(dipToPx((ICONWIDTH <= wvWidth) ? wvWidth : ICONWIDTH), FrameLayout.LayoutParams.WRAP_CONTENT) {{
						gravity = Gravity.CENTER;
					}});
					setOrientation(LinearLayout.VERTICAL);
					// The panel uses the nine-patch dialog background, whose padding rectangle
					// insets all the panel content.
					setBackgroundDrawable(dialogBackground);
					setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {}
					});

					//Textの表示
					if(dialogText != null) {
						// Dialog text at TEXTSIZE dip with a left margin of TEXTLEFT dip and a
						// bottom margin of TEXTBOTTOM dip.
						addView(new TextView(AdstirLegacyInterstitialActivity.this) {{
							setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {{
								setMargins(dipToPx(TEXTLEFT), 0, 0, dipToPx(TEXTBOTTOM));
							}});
							setText(dialogText);
							setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXTSIZE);
							setTextColor(dialogTextColor);
						}});
					}
					
					// Holds both ad slots; it is the only weighted child of the vertical panel, so
					// the text and button rows keep their natural heights.
					addView(new ScrollView(AdstirLegacyInterstitialActivity.this) {{
						setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {{
							weight = 1;
						}});
						// A ScrollView takes a single child, so both ad slots go into this one
						// vertical layout.
						addView(new LinearLayout(AdstirLegacyInterstitialActivity.this) {{
							setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							setOrientation(LinearLayout.VERTICAL);
							//WebViewの表示
							if(wvMedia != null && wvSpot != 0) {
								// Web ad slot of wvWidth by wvHeight dip with a spinner
								// underneath. The ad view is added after the spinner so it is
								// drawn on top. No stop() call is made on this spinner, so only
								// the KURUKURUTIME timeout removes it.
								addView(new FrameLayout(AdstirLegacyInterstitialActivity.this) {{
									setLayoutParams(new LinearLayout.LayoutParams(dipToPx(wvWidth), dipToPx(wvHeight)) {{
										gravity = Gravity.CENTER;
										setMargins(0, 0, 0, dipToPx(WEBVIEWBOTTOM));
									}});
									final KurukuruTimerView kurukuru = new KurukuruTimerView(AdstirLegacyInterstitialActivity.this, KURUKURUTIME){{
										setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
									}};
									addView(kurukuru);
									
									// The ad size comes from the same wvWidth and wvHeight values
									// as the slot, so the ad and its slot match in dip.
									AdstirMraidView wv = new AdstirMraidView(AdstirLegacyInterstitialActivity.this, wvMedia ,wvSpot ,new AdstirMraidView.AdSize(wvWidth,wvHeight), 0L);
									if(location != null) wv.setLocation(location);
									wv.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
									addView(wv);
								}});
							}
							
							//アイコンの表示
							if(iconMedia != null && iconSpot != 0) {
								// Icon slot of ICONWIDTH by ICONHEIGHT dip, centered, with a
								// spinner underneath that lasts until the icon ad answers or the
								// timeout runs out.
								addView(new FrameLayout(AdstirLegacyInterstitialActivity.this) {{
									setLayoutParams(new LinearLayout.LayoutParams(dipToPx(ICONWIDTH), dipToPx(ICONHEIGHT)) {{
										gravity = Gravity.CENTER;
										setMargins(0, 0, 0, dipToPx(ICONBOTTOM));
									}});
									final KurukuruTimerView kurukuru = new KurukuruTimerView(AdstirLegacyInterstitialActivity.this, KURUKURUTIME){{
										setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
									}};
									addView(kurukuru);
									
									// Icon view for iconMedia and iconSpot, set with interval 0
									// and centering on, and filling the whole slot.
									IconView iconview = new IconView(AdstirLegacyInterstitialActivity.this, iconMedia ,iconSpot, 4);
									if(location != null) iconview.setLocation(location);
									iconview.setInterval(0L);
									iconview.setCenter(true);
									iconview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
									// Each of the three outcomes, error, failure or success, calls
									// stop(), so the spinner is removed as soon as the icon view
									// reports anything.
									iconview.setListener(new AdListener(){
										@Override
										public void onError(BaseAdView adview, AdErrorCode adErrorCode) {
											kurukuru.stop();
										}

										@Override
										public void onFailed(BaseAdView adview) {
											kurukuru.stop();
										}

										@Override
										public void onReceived(BaseAdView adview) {
											kurukuru.stop();
										}
									});
									addView(iconview);
								}});
							}
						}});
					}});
					
					//Buttonの表示。positiveButtonとnegativeButtonをlinearLayoutで均等に並べる
					addView(new LinearLayout(AdstirLegacyInterstitialActivity.this){{
						setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
						setOrientation(LinearLayout.HORIZONTAL);
						addView(new FrameLayout(AdstirLegacyInterstitialActivity.this) {{
							setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1));
							
							if(negativeButtonText != null) {
								// Negative button centered in the left half; a tap finishes the
								// activity and then calls onNegativeButtonClick.
								addView(new TextView(AdstirLegacyInterstitialActivity.this) {{
									setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
									setText(negativeButtonText);
									setTextColor(negativeButtonTextColor);
									setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
									setBackgroundDrawable(negativeButtonBackground);
									setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
											if(inter != null) {
												if(inter.getDialoglistener() != null) {
													inter.getDialoglistener().onNegativeButtonClick();
												}
											}
										}
									});
								}});
							};
						}});
						addView(new FrameLayout(AdstirLegacyInterstitialActivity.this) {{
							setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1));
							
							if(positiveButtonText != null) {
								// Positive button centered in the right half; a tap finishes the
								// activity and then calls onPositiveButtonClick.
								addView(new TextView(AdstirLegacyInterstitialActivity.this) {{
									setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
									setText(positiveButtonText);
									setTextColor(positiveButtonTextColor);
									setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
									setBackgroundDrawable(positiveButtonBackground);
									setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
											if(inter != null) {
												if(inter.getDialoglistener() != null) {
													inter.getDialoglistener().onPositiveButtonClick();
												}
											}
										}
									});
								}});
							};
						}});
					}});
				}});
			}
		}});
	}

	/**
	 * Converts a dip value to pixels through Dip with this activity as the context; every size and
	 * margin in the layout goes through it.
	 */
	final int dipToPx(int dipValue){
		return Dip.dipToPx(this, dipValue);
	}

	/**
	 * Converts in the other direction, from pixels to dip, through Dip with this activity as the
	 * context.
	 */
	private int pxToDip(int dipValue) {
		return Dip.pxToDip(this, dipValue);
	}

	/**
	 * Frame holding a centered indeterminate ProgressBar, which is removed either when stop() is
	 * called or when the delay given to the constructor runs out, whichever comes first.
	 */
	static class KurukuruTimerView extends FrameLayout {

		/**
		 * Single-use removal: the first run sets remove and clears all child views, and any later
		 * run returns at once. Exceptions thrown during removal are caught and ignored.
		 */
		private Runnable kurukuruDelete = new Runnable() {
			private boolean remove = false;
			@Override
			public void run() {
				try {
					if(remove) return;
					remove = true;
					removeAllViews();
				} catch(Exception e) {}
			}
		};

		/**
		 * The timeout is posted at construction time, so with KURUKURUTIME the spinner disappears
		 * 10 seconds later even if nothing else happens.
		 */
		public KurukuruTimerView(Context context, int milliSeconds) {
			super(context);
			
			ProgressBar pbar = new ProgressBar(context, null, android.R.attr.progressBarStyle) {
				{
					setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				}
			};
			addView(pbar);
			
			postDelayed(kurukuruDelete, milliSeconds);
		}
		/**
		 * Posts the same Runnable to run on the view's message queue; because of its flag, a
		 * stop() followed by the timeout still removes the views only once.
		 */
		public void stop() {
			post(kurukuruDelete);
		}
	}
	
	/**
	 * Decoded with BitmapFactory into the close image shown in the full-screen layout; unlike the
	 * two background arrays it is used without a nine-patch chunk.
	 */
	static final byte[] imgXByte = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 100, 0, 0,
			0, 100, 8, 6, 0, 0, 0, 112, -30, -107, 84, 0, 0, 0, 4, 115, 66, 73, 84, 8, 8, 8, 8, 124, 8, 100, -120, 0, 0,
			0, 9, 112, 72, 89, 115, 0, 0, 27, -81, 0, 0, 27, -81, 1, 94, 26, -111, 28, 0, 0, 0, 25, 116, 69, 88, 116,
			83, 111, 102, 116, 119, 97, 114, 101, 0, 119, 119, 119, 46, 105, 110, 107, 115, 99, 97, 112, 101, 46, 111,
			114, 103, -101, -18, 60, 26, 0, 0, 2, 17, 73, 68, 65, 84, 120, -38, -19, -36, 63, -118, 26, 113, 28, -58,
			97, -1, -128, 4, -85, 5, 43, 11, 17, 43, 65, -15, 2, 54, -63, -45, 120, 2, 33, -67, 22, -87, 108, 45, 4, 45,
			-84, 60, -127, -67, 55, -80, -75, 85, -80, -16, 16, -65, -20, -122, 8, 66, -36, 101, -36, -7, 6, -94, -5,
			20, -97, 82, 25, -26, 97, 24, 124, 29, -90, -112, 82, 42, -24, -1, -55, 73, 0, 34, 32, 64, 4, 4, -120, -128,
			0, 17, 16, 32, 78, 2, -112, 44, 7, 86, 40, -4, 120, 45, 61, 65, 47, 64, -128, 0, -7, 82, 32, -51, 102, 51,
			-83, -41, -21, -121, 104, 50, -103, 60, 63, 72, -73, -37, 77, -25, -13, -7, 33, -38, 108, 54, 64, -128, 0,
			1, 2, 4, 8, 16, 32, 64, -128, -4, 107, -112, -35, 110, -105, -106, -53, 101, -40, 9, 62, 30, -113, 105, 58,
			-99, 2, -7, 12, -56, 27, 70, -85, -43, 74, -27, 114, 57, -51, 102, -77, 16, -116, -63, 96, -16, -5, 24,
			-122, -61, 33, -112, 123, 64, 46, 24, -105, -49, -28, 69, -71, -58, -72, -108, 5, 5, -56, 107, -89, -45, 41,
			-75, -37, -19, -65, 118, -92, -49, -94, -36, -62, -72, 52, 30, -113, -127, 100, -71, 66, 86, -85, 85, -86,
			84, 42, -71, 81, 62, -62, -24, -11, 122, 105, -65, -33, 3, -55, 122, 15, -55, -117, -110, 23, 3, 72, 32, 74,
			4, 6, -112, 32, -108, 40, 12, 32, 1, 40, -111, 24, 64, 114, -94, 68, 99, 0, -55, -119, -46, -23, 116, 66,
			49, -128, -28, 68, -119, -58, 0, 18, -116, -110, 23, 3, -56, -99, 45, 22, -117, 84, 42, -107, 110, 98, 52,
			26, -115, -36, 24, 64, -126, -26, -112, -120, -19, 11, 72, 32, 70, 36, 10, -112, 28, 24, -59, 98, 49, 28, 5,
			72, -114, 109, -22, -19, -60, 71, 12, -110, 64, 2, 87, -37, -88, -107, 24, 72, -32, 106, 27, -119, 2, 36,
			104, 40, -116, 66, 1, 18, -72, -38, 70, -96, 0, 9, 94, 109, -13, -94, 0, -7, -13, -97, 122, -28, 106, -5,
			17, -54, 124, 62, 7, -110, -27, 10, 25, -115, 70, -95, -37, -44, 45, -108, 90, -83, -106, -74, -37, 45,
			-112, -84, -9, -112, 107, -108, -120, -95, -16, 26, 37, 11, 6, -112, 119, 80, 34, 48, -82, 81, -22, -11,
			122, 38, 12, 32, -17, 116, 56, 28, 66, -97, -41, -67, -25, -5, -128, 120, -40, 26, 8, 16, 32, 64, -128, 0,
			1, 2, 4, -56, 115, -128, 84, -85, -43, -44, -17, -9, 31, -94, -73, 31, -91, 94, 62, -29, -27, 51, 64, -66,
			34, -56, -9, -41, 126, 62, 65, -33, -68, -30, -49, 43, -2, 4, 4, -120, -128, 0, 17, 16, 1, 1, 34, 32, 64, 4,
			4, -120, -128, 0, 17, 16, 1, 1, 34, 32, 64, 4, 4, -120, -128, 0, 17, 16, 1, 1, 34, 32, 64, 4, 4, -120, -128,
			0, 17, 16, 1, 1, 34, 32, 64, 4, -28, -119, -6, 5, -72, -114, 69, -4, 92, -15, 92, -107, 0, 0, 0, 0, 73, 69,
			78, 68, -82, 66, 96, -126};
}
