/*
 * Fills a tagged ImageView in the background with an image from a shared cache, a data URI, a
 * network URL or a placeholder resource. The image is scaled to the view's size and stored in the
 * cache under the original string. The constructor records the view's tag and size and decodes an
 * embedded fallback image. doInBackground locks on the context, so tasks sharing one context load
 * one at a time. onPostExecute drops the result if the view's tag has changed since construction,
 * then notifies any AsyncViewCallback. The setters must be called before execute, because
 * doInBackground reads the fields they set.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Android でネットワークにアクセスするには、メインスレッドとは別のスレッドで行う必要があります。
 * 通常アプリのコードはメインスレッド側で動作するのでそのままでは画像の取得等のスレッディングが
 * 出来ないので、今回は案内による AsyncTask サブクラスを生成して処理を行うようにします。
 *
 */
@SuppressLint("DefaultLocale")
public class AsyncView extends AsyncTask<String,Void,Bitmap> {
	private ImageView image = null;
	private String tag = null;
	/**
	 * Base64 image data, decoded once in the constructor into bitmapNG.
	 */
	private final String mimeNGPHOTO = "/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAAYEBQYFBAYGBQYHBwYIChAKCgkJChQODwwQFxQYGBcUFhYaHSUfGhsjHBYWICwgIyYnKSopGR8tMC0oMCUoKSj/2wBDAQcHBwoIChMKChMoGhYaKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCgoKCj/wAARCABwAHADASIAAhEBAxEB/8QAGgABAAMBAQEAAAAAAAAAAAAAAAUGBwQIA//EADEQAAECBAQFAwIGAwAAAAAAAAABAgMEBREGBxITFCExQVEVYYFCcRY2UnSRsTdzwv/EABoBAQADAAMAAAAAAAAAAAAAAAABAgQDBQb/xAAwEQACAQMCBAMFCQAAAAAAAAAAAQIDBBEhMQUScaETscEUNEFRYSMyM0NTcoGS8f/aAAwDAQACEQMRAD8A9UgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAEbiWqeiUCfqWzv8ACwnRdvVp1W7Xstv4IlJRTk9kXpwlUkoR3ehJApWXGP5bGjJtiSvBTkuqOWCsXc1MX6kWyd+Spbly8nZmLi38G0WBP8Fxu7MJA293btdrnXvpX9PT3KOrBQ8TOhqlw65jc+yOP2ny089u5aQcNGqDajQ5GovYkBszLsmFarroxHNR1r8ul+pQanmxAfVHyOFqLO1+JCRVivgXa2yW5ts1yql1tdUROlr3JnUjT0kyLfh9xczlClHLjvskurenc0wGbUbNSBEq8Om4lo85QZiMrdpZi6tVFuiK67Wq1L8r2VPKpY0kmE4zWYsrdWVe0ko1o4zt8U+jWjAALGUAAAAAAFbzJ/IVe/aP/oshW8yfyFXv2j/6OK4/Cl0fkarH3mn+5eZ58w2yfwtJUjGMgqxJfiXy0xD7fZfZzVX7K2/g0rPWfl6pl1SJ6SiJEl5ichxGO9lhROvv7H3yipMtXMqJimzzdUvMR4rHW6ovJUVPdFRFT7GTYjmahRaRN4OqbVXg59JiC/siaXotvZ2prk+fJ19TNOlyPaSTXXTK9T3sOW/4jzfmUZtdYZ0/q+xrON6nFpuR1MbAerHzcnKyyqn6XQ0VyfKIqfJN5L0eBTMCSUaHDakxOoseM/u66qjUv4RtuXuvkh8Y0mNVskKY2WYr4stJSsyjUS6qjYaarfCqvwS2Stbl6pgiUlWRG8VIJsRYd+aJddLreFTv5RfBsj7xLPy06f6efucvhc/D/VfN6Z+nqd2Y+CYONJGUgrNNk48vEV7Y+zuLpVLK2106rZevYsdGlIkhSZOUjzCzMWBBbCdGVuncVqWva62vbyY1njhSi0+BMV1ZuaSrT0dqMgOe3Q6yJqVG6b2RE636qnk0bKr/AB5Q/wDR/wBKKMk6kljD0zqZbuhJcNpVFVcoZaSccYeMvDy21n+C1gA0nRAAAAAAAjcS0v1ugT9N3tjioToW5p1ab97XS/8AJJAiUVJOL2ZenOVOSnHdalcwDhn8JUBKZxfF2iuibm1t9bcrXXx5IbMbLmWxlNS022c4CbhNVj4iQdzcb2RU1JzTnz9y+ApKlCcVCS0Rqp8Ruadw7qEsTeddPjvpt2OKiSPplFkKfubvCy8OBr06delqNvbna9uhQ6xlRJuqb6hhmqzlAmnquvh7qxEXqjURWq269r27IiGkgmdONT7yIt7+4tpynSlhy32w+qenYyiYydbPy8w+s4jqFQqTmoyDMxWqqQmoqLZWq5Vd9X1InPoaFhSj+gYekaXv8RwzNG7o0auare11t18kqCIUoQeYovdcTuruCp1p5innGEvpphdtgADkMAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAB//9k=";

	@SuppressWarnings("unused")
	private final String TAG = "AsyncView";
	/**
	 * Zero (or less) means the library's own drawables are used instead of a caller-supplied id.
	 */
	private int nonephotoID=0;
	private int ngphotoID=0;
	/**
	 * Default target size, used when the view reports a size of zero or less.
	 */
	private int heights=112;
	private int widths=112;
	private AsyncViewCallback backing=null;
	private Context _context = null;
	/**
	 * Holds the path after data-URI stripping or https rewriting; this rewritten form is what the
	 * callback receives.
	 */
	private String strTmpIMG =null;
	/**
	 * Read in the constructor, so it is 0 if the view has not been laid out yet.
	 */
	private int tmpHeight=0;
	private  int tmpWidth=0;
	private Bitmap bitmapNG=null;
	private boolean noClip = false;

	public AsyncView(ImageView imageView,Context context)
	{
		this.image = imageView;
		_context=context;
		// The view must already have a non-null tag, or this call throws.
		tag = imageView.getTag().toString();
		tmpHeight = image.getHeight();
		tmpWidth = image.getWidth();
		byte [] encodeByte =	Base64.decode(mimeNGPHOTO,0);
		bitmapNG = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
		noClip =false;
	}
	protected String getHTTPSURL(String httpPath)
	{
		if (httpPath.toLowerCase().contains("yimg.jp/")==false) return httpPath;
		return "https://" + httpPath.substring(7);
	}
	public void setNGPhotoIDS(int nonephoto,int ngphoto){
         nonephotoID=nonephoto;
         ngphotoID=ngphoto;
	}
	@Override
	@SuppressLint("DefaultLocale")
	protected Bitmap doInBackground(String... paramsIN)
	{
		Bitmap		bitmap =null;
		// Lock on the shared context; concurrent tasks with the same context wait here.
		synchronized (_context) {
		try {
				BitmapFactory.Options options = new BitmapFactory.Options();
			   options.inPurgeable = true;
			   options.inDensity = _context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
				strTmpIMG = (paramsIN[0]==null) ? "" : paramsIN[0];
				if (strTmpIMG.trim()=="") {
					bitmap = BitmapFactory.decodeResource(_context.getResources(), (nonephotoID<1) ? R.drawable.nonephoto:nonephotoID);
				} else {
					// The cache key is the caller's original string, matching the key used when
					// storing below.
					bitmap = ImgCache.getImage(strTmpIMG) ;
					if (bitmap==null){
						// data URI の場合は埋め込まれた Base64 を直接デコードする
						if (MiscClass.getFindString("^data:image\\/(.+?);base64,", strTmpIMG,1)!=null){
							strTmpIMG = strTmpIMG.replaceFirst("^data:image\\/(.+?);base64,", "") ;
							byte [] encodeByte =	Base64.decode(strTmpIMG.getBytes(),0);
							bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
					   } else if (strTmpIMG.toLowerCase().startsWith("http://") == false && strTmpIMG.toLowerCase().startsWith("https://") == false) {
							bitmap = BitmapFactory.decodeResource(_context.getResources(), (nonephotoID<1) ? R.drawable.nonephoto:nonephotoID);
						} else {
							if (strTmpIMG.toLowerCase().startsWith("http://")) { strTmpIMG = getHTTPSURL(strTmpIMG);	}
							URL url = new URL(strTmpIMG);
							URLConnection con = url.openConnection();
							// Only a one-second read timeout is set on this connection.
							con.setReadTimeout(1000);
							bitmap = BitmapFactory.decodeStream(con.getInputStream());
						}
						// Target size is the view's size, or 112x112 when unknown. The shorter
						// side is matched and the aspect ratio kept: a 200x100 image becomes
						// 224x112, and a 100x300 image becomes 112x336. Square images take the
						// else branch.
						int h = tmpHeight;
						int w = tmpWidth;
						int bh = bitmap.getHeight();
						int bw = bitmap.getWidth();

						if (h<=0) h =heights;
						if (w<=0) w =widths;

						if (bh != h || bw != w) {
							if (bh > bw) {
								bitmap = Bitmap
										.createScaledBitmap(bitmap, w, bh * w / bw,
												true);
							} else {
								bitmap = Bitmap
										.createScaledBitmap(bitmap, bw * h / bh, h,
												true);
							}
						}
						// Caching the scaled result means later tasks for the same string skip
						// decoding and scaling.
						ImgCache.setImage(paramsIN[0], bitmap);
					}
				}
				return bitmap;
		 }catch (MalformedURLException e) {
				MiscClass.crash_log(TAG, "MAL_ERROR:" + e.getMessage() +"," + paramsIN[0]);
				bitmap = BitmapFactory.decodeResource(_context.getResources(), (ngphotoID<1) ? R.drawable.nonephoto:ngphotoID);
				if (bitmap == null ){
					MiscClass.crash_log(TAG, "nophoto is null:"+ngphotoID) ;
				}
				ImgCache.setImage(paramsIN[0], bitmap);
			  return bitmap;
		  }catch (IOException e) {
				MiscClass.crash_log(TAG, "IO_ERROR:" + e.getMessage() +"," + paramsIN[0]);
				bitmap = BitmapFactory.decodeResource(_context.getResources(), (ngphotoID<1) ? R.drawable.nonephoto:ngphotoID);
				if (bitmap == null ){
					MiscClass.crash_log(TAG, "nophoto is null:"+ngphotoID) ;
				}
				// Only the IO path falls back to the embedded bitmap in the cache when the
				// resource fails to decode; the returned value can still be null.
				ImgCache.setImage(paramsIN[0], (bitmap==null) ? bitmapNG : bitmap);
			  return bitmap;
		  }catch (Exception e) {
			  MiscClass.crash_log(TAG, "_ERROR:" + e.getMessage() +"," + paramsIN[0]);
			  bitmap = BitmapFactory.decodeResource(_context.getResources(), (ngphotoID<1) ? R.drawable.nonephoto:ngphotoID);
				if (bitmap == null ){
					MiscClass.crash_log(TAG, "nophoto is null:"+ngphotoID) ;
				}
				ImgCache.setImage(paramsIN[0], bitmap);
			  return bitmap;
		  }
		}
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		// A reused view whose tag now names another image keeps its current content and gets no
		// callback.
		if (!tag.equals(image.getTag().toString())) return ;
		if(result != null)
		{
               image.setImageBitmap(result);
               // CENTER_CROP trims the overflow left by scaling the shorter side to fit.
               image.setScaleType(ImageView.ScaleType.CENTER_CROP);
               if (backing != null){
           		backing.AsyncDownFinished(true,strTmpIMG);
               }
		} else {
			   Bitmap resize = BitmapFactory.decodeResource(_context.getResources(), (ngphotoID<1) ? R.drawable.ngphoto1:ngphotoID);
			  image.setImageBitmap(resize);
			  image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			  image.setImageDrawable(null) ;
			  resize.recycle();
	          // Both branches report true, so the flag does not tell success from failure.
	          if (backing != null){
	        		backing.AsyncDownFinished(true,strTmpIMG);
	          }
		}
	}
	public void setDelegate(AsyncViewCallback backing)
	{
		// A null argument is ignored, so an existing delegate cannot be cleared here.
		if (backing != null) this.backing = backing;
	}
	/**
	 * Values of zero or less are ignored and keep the previous default.
	 */
	protected void setHeights(int height)
	{
		if (height>0) heights = height;
	}
	protected void setWidths(int width)
	{
		if (width>0) widths = width;
	}

}
