/*
 * Runs a camera preview, focuses it, grabs a single frame when focusing succeeds and decodes a
 * barcode from that frame's luminance with ZXing; decoded text goes to the host activity, which
 * closes the screen. onStart looks up the views, and onResume registers this class as the preview
 * surface's callback. surfaceCreated then opens and configures the camera, surfaceChanged posts a
 * delayed autofocus, and a successful onAutoFocus requests one preview frame for onPreviewFrame.
 * The fields camera, initCamera and initFlag are shared across these callbacks and are reset by
 * onPause and onCreateView. After a failed decode, no new frame is requested until focusing runs
 * again, for example when the preview is tapped.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.quadevel.RecipeSearchLib.MiscClass;

/**
 * QR読み取り画面
 *  読み取った結果は RecipeSearchPhoneActivity に渡す。
 *
 */
public class QR1242 extends Fragment implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback, Camera.AutoFocusCallback {
	private static final String TAG = "QR1242";
	/**
	 * Milliseconds to wait after surfaceChanged before the first autofocus; setDelay4Focusing also
	 * picks between this and cyclicDelay.
	 */
	private static final int initialDelay = 300;		// ミリ秒
	private static final int cyclicDelay = 500;			// 同上

	/**
	 * Bounds on width*height for findPreviewPoint: sizes under 76800 or over 384000 pixels are
	 * skipped.
	 */
	private static final int MIN_PREVIEW_PIXCELS = 320 * 240; // small screen
	private static final int MAX_PREVIEW_PIXCELS = 800 * 480; // large/HD screen

	private ImageButton btnSnap;
	private ImageButton btnSnap2;
	private ImageButton btnBack;
	private Button btnBack2;
	private LinearLayout hyakki;
	private TextView textView1;
	
	private ImageView resultview = null;
	private Bundle bndl = null;
	/**
	 * Chooses between Japanese and English text for the title and the cancel button.
	 */
	private Boolean japanese = false;
	/**
	 * Besides gating logs and toasts, this flag changes what the snap button does.
	 */
	private Boolean debuggable = false;

	private RecipeSearchPhoneActivity main = null;
	private SurfaceView preview;					// プレビュー画面
	/**
	 * True once the surface exists and the camera has been opened for it; surfaceDestroyed and
	 * onPause clear it, and onResume reads it to choose between opening the camera at once and
	 * waiting for surfaceCreated.
	 */
	private boolean initCamera = false;				// カメラが準備できているかを表す
	/**
	 * Makes initFromCameraParameters run only once per view; onCreateView and onPause reset it.
	 */
	private boolean initFlag = false;
	private ImageView AppIcon = null;
	private Camera camera = null;		
	// プレビューに使うサイズ
	private Point screenPoint = null;     			// スクリーンのサイズ
	/**
	 * Set by initFromCameraParameters and applied first in setCameraParameters, where a later
	 * 320x240, 640x480 or 800x600 choice can replace it.
	 */
	private Point previewPoint = null;				// カメラの割り当てるサイズ
	/**
	 * Set in onStart when the layout contains btnSnap2; it switches to the layout with a cancel
	 * button.
	 */
	private Boolean SmallSizeFlag = false;
	/**
	 * Picks initialDelay or cyclicDelay in setDelay4Focusing and is cleared after the first call.
	 */
	private Boolean CalledAtFirst = true;
	private Timer timer;
	private TimerTask focusTimerTask;

	/**
	 * Created in onCreate on the fragment's thread; delayed autofocus runnables are posted to it.
	 */
	private	Handler handler;
	// 読み取り失敗の回数
	private int errorCount = 0;
	/**
	 * Created lazily by the first onPreviewFrame and released in onPause.
	 */
	private ToneGenerator tone = null;
	
	// 自動フォーカスの呼び出し
	private Runnable autoFocusRunnable;
	
	/**
	 * Only a successful focus asks for one preview frame, so a failed focus never triggers a
	 * decode.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if(debuggable) {
			Log.d(TAG, "auto"+success);
		}
		if(success){
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; a tap on the preview surface triggers a manual focus.
		switch (v.getId()) {
			case R.id.btnSnap:
				onBtnSnapClick(v);
				break;
			case R.id.btnBack:
				onBtnBackClick(v);
				break;
			case R.id.btnBack2:
				onBtnBack2Click(v);
				break;
			case R.id.preview:
				onPreViewClick(v);			// マニュアルフォーカス
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		japanese = MiscClass.isPrefLangJapanese();
		setHasOptionsMenu(false);

		// The cast requires the host to be RecipeSearchPhoneActivity; any other activity throws
		// ClassCastException here.
		main = (RecipeSearchPhoneActivity)getActivity();
		
		bndl = savedInstanceState;

		this.handler = new Handler();
		this.timer = null;
		this.focusTimerTask = null;
		debuggable = MiscClass.isDebuggable(main);
		
		// The runnable reads the camera field when it runs, not when it is made, so it uses
		// whatever camera is open after the delay; setAutoFocus ignores null.
		autoFocusRunnable = new Runnable() {
			@Override
			public void run() {
				setAutoFocus(camera);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
		super.onCreateView(inflater,container,icicle);

		View v = inflater.inflate(R.layout.qr1242,container,false);
		
		// A newly inflated view gets a new surface, so both flags are cleared and the camera is
		// opened again through surfaceCreated.
		this.initCamera = false;
		this.initFlag = false;
		return v;
	}
	@Override
	public void onPause() {
		// Teardown order: stop the focus timer task, release the camera and the tone, then
		// unregister the surface callback and clear the flags so that onResume registers it again.
		if(this.focusTimerTask != null) {
			this.stopDelay4Focusing();
			
		}
		this.closingCamera();
		if(this.tone != null) {
			this.tone.release();
			this.tone = null;
		}
		if(this.initCamera) {
			if(debuggable) {
				Log.d(TAG, "initcamera false at onPause");
			}
			this.preview.getHolder().removeCallback(this);
			this.initCamera = false;
			this.initFlag = false;
		}

		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();

		// preview was looked up in onStart, which the framework runs before onResume.
		SurfaceHolder SH = this.preview.getHolder();
		if (this.initCamera) {
			initializeCamera(SH);				// サーフェスは準備済みなのでカメラを開くだけ
		} else {
			SH.addCallback(this);
			// Push-buffer surfaces are what camera preview needs on older Android versions; newer
			// versions set this automatically.
			SH.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Views are looked up in the activity's hierarchy, not the fragment's own view, so these
		// ids must be findable there by the time onStart runs.
		hyakki = (LinearLayout)getActivity().findViewById(R.id.hyakki);
		hyakki.setClickable(true);
		hyakki.setOnClickListener(null);
		textView1 = (TextView)getActivity().findViewById(R.id.textView1);
		textView1.setText(japanese ? "クイックレシピ":"QUICK RECIPES");
		this.preview = (SurfaceView)getActivity().findViewById(R.id.preview);
		this.resultview = (ImageView)getActivity().findViewById(R.id.resultview);
		this.btnSnap = (ImageButton)getActivity().findViewById(R.id.btnSnap);
		this.btnSnap.setOnClickListener(this);
		this.btnSnap2 = (ImageButton)getActivity().findViewById(R.id.btnSnap2);
		this.preview.setClickable(true);
		this.preview.setOnClickListener(this);
		if(this.btnSnap2 != null) {
			this.SmallSizeFlag = true;
		}
		this.btnBack = (ImageButton)getActivity().findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this);
		this.btnBack2 = (Button)getActivity().findViewById(R.id.btnBack2);
		this.AppIcon = (ImageView)getActivity().findViewById(R.id.QRIcon);

		if (this.SmallSizeFlag) {
			this.btnBack2.setText(japanese ? "キャンセル" : "CANCEL");
			this.btnBack2.setVisibility(View.VISIBLE);
			this.btnBack2.setOnClickListener(this);
			this.AppIcon.setVisibility(View.GONE);
			this.btnSnap.setVisibility(View.GONE);
		} else {
			this.btnBack2.setVisibility(View.GONE);
		}
	}

	/**
	 * stopPreviewしてfield.cameraの殺害（破棄）
	 */
	private void closingCamera() {
		if(debuggable) {
			Log.d(TAG, "closing");
		}
		// Stops the preview before releasing, and nulls the field so openCamera opens a new camera
		// and setAutoFocus and onPreViewClick skip it.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	/**
	 * 画面ベースのポイントとカメラとカメラ自体のオーリエンテーションとでtx,tyの画面の比率にあったカメラサイズを取得し、Pointへ格納
	 * @param prop
	 * @param screenp
	 * @param portrait
	 */
	private Point findPreviewPoint (Camera.Parameters prop, Point screenp, boolean portrait) {
		if(debuggable) {
			Log.d(TAG, "findprev");
		}
		Point selectedPoint = null;
		// Starts at MAX_VALUE so the first in-range size is always taken; after that, only a
		// strictly smaller difference replaces it, so ties keep the earlier size.
		int sw = Integer.MAX_VALUE;
		for(Camera.Size siz:prop.getSupportedPreviewSizes()) {
			int w = siz.width;
			int h = siz.height;
			int pixels = w * h;
			
			// 指定したピクセル数に合致しない場合
			if (pixels < MIN_PREVIEW_PIXCELS || pixels > MAX_PREVIEW_PIXCELS) {
				continue;
			}
			// portrait swaps the axes; initFromCameraParameters passes false, so width stays the
			// long side.
			int tempx = portrait ? h : w;
			int tempy = portrait ? w : h;

			// 画面の割り当てられているスクリーンサイズとの差分の絶対値
			int newsw = Math.abs(screenp.x*tempy - screenp.y*tempx);
			
			// Cross-multiplying compares aspect ratios without division: for an 800x480 screen,
			// 640x480 gives |800*480-480*640| = 76800, while 800x480 gives 0, an exact match that
			// ends the loop.
			if(newsw == 0) {
				selectedPoint = new Point(tempx,tempy);		// 全く同じ比率
				break;
			} else if(newsw < sw) {
				sw = newsw;
				selectedPoint = new Point(tempx,tempy);
			}
		}
		if(selectedPoint == null) {
			// If no supported size is within the pixel bounds, the camera's current preview size
			// is used.
			Camera.Size defaultSize = prop.getPreviewSize();
			selectedPoint = new Point(defaultSize.width,defaultSize.height);
		}
		return selectedPoint;
	}

	private void onBtnSnapClick(View view) {
		// Outside debug builds the button leaves the whole screen stack; in debug builds it shows
		// the preview again if it is hidden and clears the result image.
		if(!debuggable) {
			main.unloadAll();
			return ;
		}
		
		if(this.preview.getVisibility() == View.INVISIBLE) {
			this.preview.setVisibility(View.VISIBLE);
			this.resultview.setImageBitmap(null);
		}
		return;
	}
	private void onPreViewClick(View view) {
		if(debuggable) {
			Log.d(TAG,"touch");
		}
		if(this.camera != null) {	// フォーカスモードがフィックス以外は手動でフォーカシングする。
			// Autofocus cannot run in fixed focus mode, so a tap focuses only in other modes, and
			// its success leads to a frame decode.
			if(!this.camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_FIXED)){
				setAutoFocus(this.camera);
			} 
		}
	}
	/**
	 * カメラを開き、surfaceHolderとカメラのパラメータをセットしてプレビューを始める
	 * @param surfaceHolder
	 * @throws IOException
	 */
	private void openCamera(SurfaceHolder surfaceHolder) throws IOException {
		if(debuggable) {
			Log.d(TAG, "OpenCamera");
		}

		Camera pc = this.camera;
		// An already open camera is reused; if opening fails, the screen is unloaded and the
		// method returns without throwing.
		if (this.camera == null) {
			try { 
				this.camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				if(debuggable) {
					cheer("camera open error:"+e.getMessage()+"\n");
				}
				main.unloadTop();
				return ;
			}
			pc = this.camera;
			if(pc == null) {
				// Camera.open returns null when there is no back-facing camera; initializeCamera
				// catches and logs this IOException.
				throw new IOException();
			}
		}
		// The display surface and the parameters must be set before startPreview.
		pc.setPreviewDisplay(surfaceHolder);

		if (!this.initFlag) {
			this.initFlag = true;
			this.initFromCameraParameters(pc);
		}
		this.setCameraParameters(pc);
		pc.startPreview();
	}

	/**
	 * 画面サイズを取得し、その比率に合うプレビューサイズを決める
	 * @param camera
	 */
	private void initFromCameraParameters(Camera camera) {
		if(debuggable) {
			Log.d(TAG, "init");
		}

		Camera.Parameters prop = camera.getParameters();
		WindowManager manager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		// 長い方を幅にする

		if(w < h) {
			// Camera sizes are reported landscape, so the long side becomes the width: a 480x800
			// portrait display becomes 800x480.
			int t = w; w = h; h = t;		// 逆に入れ替えとこう
		} 
		this.screenPoint = new Point(w,h);
		this.previewPoint = findPreviewPoint(prop, this.screenPoint,false);
		
		if(debuggable) {
			Log.d(TAG, "screenPoint = "+this.screenPoint);
			Log.d(TAG, "previewPoint = "+this.previewPoint);
		}
	}
	/**
	 * 現行のカメラをいじる
	 * @param camera
	 */
	private void setCameraParameters(Camera camera) {
		if(debuggable) {
			Log.d(TAG, "setCameraP");
		}
		Camera.Parameters	prop = camera.getParameters();
		prop.setPreviewSize(this.previewPoint.x, this.previewPoint.y);

		// AUTO focus is preferred over MACRO; if neither is supported, the focus mode is left
		// unchanged.
		Boolean autofocusSupported = false;
		Boolean macroFocusSupported = false;
		Boolean af = false;
		Boolean mf = false;
		if(debuggable) {
			Log.d(TAG,"Supported focus mode");
		}
		List<String> focus = prop.getSupportedFocusModes();
		for(int i = 0; i < focus.size(); i++) {
			if(debuggable) {
				Log.d(TAG, "type:"+focus.get(i));
			}
			if(focus.get(i).equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
				autofocusSupported = true;
			} else if (focus.get(i).equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
				macroFocusSupported = true;
			}
			if(autofocusSupported && macroFocusSupported) {
				break;
			}
		}
		if(autofocusSupported) {
			prop.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		} else if (macroFocusSupported) {
			prop.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
		}
		
		if(debuggable) {
			Log.d(TAG, "Supported size");
		}
		// The flags are reused with different meanings: in this loop af means 640x480 and mf means
		// 800x600, and in the preview loop below af means 800x600 and mf means 640x480.
		af = false;
		mf = false;
		Boolean sf = false;
		List<Camera.Size>sizes = prop.getSupportedPictureSizes();
		for(int i = 0; i < sizes.size(); i++) {
			Camera.Size s = sizes.get(i);
			if(debuggable) {
				Log.d(TAG,"type:"+s.width+"x"+s.height);
			}
			if(s.width == 640 && s.height == 480) {
				af=true;
			} else if (s.width == 800 && s.height == 600) {
				mf = true;
			} else if (s.width == 320 && s.height == 240) {
				sf = true;
			}
			if(af && mf && sf) {
				break;
			}
		}
		// Picture size preference is 320x240, then 640x480, then 800x600; if none of them is
		// listed, the size is left unchanged.
		if(sf) {
			prop.setPictureSize(320,240);
		} else if (af) {
			prop.setPictureSize(640,480);
		} else if (mf) {
			prop.setPictureSize(800,600);
		}
		
		if(debuggable) {
			Log.d(TAG, "Supported Preview size");
		}
		af = false;
		mf = false;
		sf = false;
		sizes = prop.getSupportedPreviewSizes();
		for(int i = 0; i < sizes.size(); i++) {
			Camera.Size s = sizes.get(i);
			if(debuggable) {
				Log.d(TAG, "type:"+s.width+"x"+s.height);
			}
			if(s.width == 800 && s.height == 600) {
				af=true;
			} else if (s.width == 640 && s.height == 480) {
				mf = true;
			} else if (s.width == 320 && s.height == 240) {
				sf = true;
			}
			if(af && mf && sf) {
				break;
			}
		}
		// Preview preference is 320x240, then 640x480, then 800x600; any match overrides the
		// previewPoint set above.
		if(sf) {
			prop.setPreviewSize(320,240);
		} else if (mf) {
			prop.setPreviewSize(640,480);
		} else if (af) {
			prop.setPreviewSize(800,600);
		}
		
		// OSバージョンにより表示角度の求め方を変える。新しいOSではMiscClassを経由する。
		
		String str = MiscClass.getOSVer();
		int angle;
		
		// Versions beginning with 2.0, 2.1 or 2.2, or exactly "2", use the local helper; all
		// others use MiscClass.
		if (str.startsWith("2.0") ||
			str.startsWith("2.1") ||
			str.startsWith("2.2") ||
			str.equals("2") ) {
			angle = setCameraDisplayOrientation();
		} else {
			angle = MiscClass.setCameraDisplayOrientation(main, camera);
		}
		// The orientation is set on the camera first, then the parameters are written in one call.
		camera.setDisplayOrientation(angle);
		camera.setParameters(prop);
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(debuggable) {
			Log.d(TAG, "Preview:data length="+data.length);
		}

		Boolean res = false;
		
		main.CoverScreen();
		// The size is read back from the camera so that the frame dimensions match the buffer that
		// was actually delivered.
		int W = camera.getParameters().getPreviewSize().width;
		int H = camera.getParameters().getPreviewSize().height;

		// Preview frames default to NV21, whose first W*H bytes are luminance; the whole frame is
		// used as the crop, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, W,H,
				0, 0,W, H, false);
		
		if (this.tone == null) {
			// Volume 100 is the top of ToneGenerator's 0 to 100 range.
			this.tone = new ToneGenerator(AudioManager.STREAM_SYSTEM,100);
		}
		
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		
		// A new reader is made for each frame, and with no hints it tries every format it
		// supports.
		MultiFormatReader reader = new MultiFormatReader();
		
		if(debuggable) {
			Log.d(TAG, "WxH="+bitmap.getWidth()+"x"+bitmap.getHeight());
		}
		try {
			// decode throws when no code is found; an exception from QR1242Decoded or unloadTop
			// also lands in the catch and counts as a failed read.
			Result result = reader.decode(bitmap);
			tone.startTone(ToneGenerator.TONE_PROP_BEEP2);

			res = true;

			// 読み取った文字列を渡して画面を閉じる
			main.QR1242Decoded(result.getText());
			// The screen was covered before decoding; on success it stays covered and the screen
			// is unloaded, while on failure UncoverScreen undoes the cover.
			main.unloadTop();
			
			
		} catch (Exception e) {
			if(debuggable) {
				Toast.makeText(getActivity(), "error: "+e.getMessage(),Toast.LENGTH_LONG).show();
			}
			tone.startTone(ToneGenerator.TONE_PROP_NACK);
			
			if(debuggable) {
				Log.d(TAG, "error:"+e.getMessage() + "," +e.getClass().toString());
				e.printStackTrace();
			}

			errorCount++;
			// The check first passes on the 101st failed frame; a message box is shown and the
			// process then exits with status 2503.
			if(errorCount > 100) {
				MiscClass.msgbox("ERROR","ＱＲ読み取りできませんでした。","OK",getActivity());
				System.exit(2503);
			}
			
			main.UncoverScreen();
		}
		if(debuggable) {
			Log.d(TAG, "res="+res);
		}
	}

	protected String QRDecode(Bitmap bm) {
		String codestr= "";
		return codestr;
	}

	protected void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height) {
	       // Expects NV21 layout: width*height luminance bytes, then rows of interleaved V,U
	       // pairs, one row per two image rows; rgba must hold width*height ints.
	       final int frameSize = width * height;

	       for (int j = 0, yp = 0; j < height; j++) {
	           // Chroma row j>>1 begins at frameSize + (j>>1)*width, so image rows 0 and 1 share
	           // the same chroma row.
	           int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
	           for (int i = 0; i < width; i++, yp++) {
	                int y = (yuv420sp[yp] & 0xff) - 16;
	                if (y < 0) {
	                	y = 0;
	                }
	                final int y1192 = 1192 * y;
	                int r, g, b;
	                // A V,U pair is read only at even columns, so each pair covers two adjacent
	                // pixels.
	                if ((i & 1) == 0) {
	                       v = (yuv420sp[uvp++] & 0xff) - 128;
	                       u = (yuv420sp[uvp++] & 0xff) - 128;
	                }
	                r = y1192 + 1634 * v;
	                g = y1192 - 833 * v - 400 * u;
	                b = y1192 + 2066 * u;
	                if (r < 0){ 
	                	r = 0;}
	                else if (r > 262143){
	                	r = 262143;
	                }
	                if (g < 0) {
	                	g = 0;
	                }
	                else if (g > 262143) {
	                	g = 262143;
	                }
	                if (b < 0) {
	                	b = 0;
	                }
	                else if (b > 262143) {
	                	b = 262143;
	                }
	                // The clamp to 0..262143 keeps each channel within 18 bits, so the shifts give
	                // 8-bit channels (for example 262143>>10 = 255), with alpha fixed at opaque.
	                rgba[yp] = 0xff000000
	                		| ((r << 6) & 0xff0000) 
	                		| ((g >> 2) & 0xff00)
	                		| ((b >> 10) & 0xff);
	            }
	        }
	}

	@Override
	public void	surfaceCreated(SurfaceHolder surfaceHolder) {
		if(debuggable) {
			Log.d(TAG, "created");
		}

		// The guard keeps a repeated surfaceCreated from opening the camera a second time.
		if (!this.initCamera) {
			this.initCamera = true;
			this.initializeCamera(surfaceHolder);
		}
	}

	/**
	 * 表面の状態が変わったら呼ばれる。少し待ってからオートフォーカスを呼ぶ
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format,	int width, int height) {
		
		if(debuggable) {
			Log.d(TAG,"changed");
		}
		
		// A null camera here means opening failed, so the screen is unloaded; otherwise autofocus
		// runs after initialDelay.
		if(this.camera != null) {
			this.handler.postDelayed(this.autoFocusRunnable, initialDelay);
		} else {
			if(debuggable) {
				cheer("Camera is not ready.");
			}
			main.unloadTop();
			return;
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if(debuggable) {
			Log.d(TAG, "destroyed");
		}
		// Only the flag is cleared here; the camera itself is released in onPause.
		this.initCamera = false;
	}
	private void initializeCamera(SurfaceHolder surfaceHolder) {
		if(debuggable) {
			Log.d(TAG, "initialize");
		}
		// Exceptions from openCamera, including IOException from setPreviewDisplay, are logged as
		// warnings and not thrown further.
		try {
			openCamera(surfaceHolder);
		} catch(Exception e) {
			Log.w(TAG, "error at initializeCamera");
			Log.w(TAG, e.getMessage() +","+e.getClass().toString());
			Log.w(TAG, e);
		}
	}
	
	public void setAutoFocus(Camera camera) {
		if(debuggable) {
			Log.d(TAG, "setAutoFocus");
		}
		// autoFocus reports back to onAutoFocus on this object; a null camera, for example after
		// closingCamera, is ignored.
		if(camera != null) {
			camera.autoFocus(this);
		}
	}

	/**
	 * カメラの表示角度を返す（常に90度）
	 * @return
	 */
	private int setCameraDisplayOrientation() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int degrees = 90;
		return degrees;
	}
	
	/**
	 * The cancel button of the small layout leaves only the top screen, while btnBack unloads them
	 * all.
	 */
	private void onBtnBack2Click(View view) {
		main.unloadTop();
 	}
 	private void onBtnBackClick(View view) {
 		main.unloadAll();
	}
 	
 	private void cheer(String msg) {
 		// A null message is dropped instead of being passed to Toast.
 		if(msg == null) {
 			return;
 		}
 		Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
 	}
 	
 	private void setDelay4Focusing() {
 		// Any earlier task is cancelled first; the task posts to handler so that autoFocus runs on
 		// the handler's thread instead of the timer thread.
 		this.stopDelay4Focusing();
		focusTimerTask = new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG,"setDelay4Focusing");
				handler.postDelayed(new Runnable() {
		 			@Override
		 			public void run() {
		 				setAutoFocus(camera);
		 			}
		 		}, CalledAtFirst ? initialDelay : cyclicDelay);
			}
		};
	if(this.CalledAtFirst) {
		this.CalledAtFirst = false;
	}
	}
	private void stopDelay4Focusing()  {
		if(this.focusTimerTask != null) {
			if(debuggable) {
				Log.d(TAG, "timer canceled");
			}
			// Nulling the field after cancel makes repeated calls, and the check in onPause, do
			// nothing.
			this.focusTimerTask.cancel();
			this.focusTimerTask = null;
		}
	}
}
