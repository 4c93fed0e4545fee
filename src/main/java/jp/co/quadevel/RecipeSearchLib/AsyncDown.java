package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Android でネットワークにアクセスするには、メインスレッドとは別のスレッドで行う必要があります。
 * 通常アプリのコードはメインスレッド側で動作するのでそのままでは画像の取得等のスレッディングが
 * 出来ないので、今回は案内による AsyncTask サブクラスを生成して処理を行うようにします。
 *
 */
public class AsyncDown extends AsyncTask<String,Integer,Bitmap> {
	private final ImageView imgs;
	@SuppressWarnings("unused")
	private final String TAG = "AsyncDown";
	@SuppressWarnings("unused")
	private String loadUrl = "";

	private URL url = null;
	@SuppressLint("StaticFieldLeak")
	private Context _context = null;

	public AsyncDown(ImageView imageView)
	{
		this.imgs = imageView;
	}

	/**
	 * Returns null for a null or blank address, a malformed URL, a status of 400 or more, or any
	 * exception during the request; otherwise it returns whatever decodeStream produced.
	 */
	Bitmap downloadImage(String loadUrlA)
	{
		if (loadUrlA == null) return null;
		if (loadUrlA.trim().equals("")) return null;

		StringBuffer	sbSrc = new StringBuffer(loadUrlA);
		int phase = 0;
		try {
			// 画像は普通にHTTPSで取得してみる。
			if (!sbSrc.toString().toLowerCase().startsWith("https://")) {
				if (sbSrc.toString().toLowerCase().startsWith("http://")) {
					sbSrc.replace(0, 7, "https://");
				}
			}
			url = new URL(sbSrc.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("AsyncDown:(URL)", e.getLocalizedMessage() + "\n" + sbSrc.toString() + "\nphase=" + String.valueOf(phase) + "\nclass=" + e.getClass().toString());
			return null;
		}
		try {
			HttpURLConnection http = (HttpURLConnection)url.openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(10000);
			http.setRequestMethod("GET");
			http.setDoInput(true);
			http.setInstanceFollowRedirects(true);
			http.connect();

			// Any status below 400 is decoded as an image; error bodies are never read.
			if (http.getResponseCode() < 400) {
				InputStream in = http.getInputStream();
				Bitmap bitmap = createBitmap(in);
				in.close();
				if (_context != null) {
					if (MiscClass.isDebuggable(_context)) {
						Log.d(TAG, "BITsize:" + bitmap.getWidth() + "x" + bitmap.getHeight());
					}
				}
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		// Only the first argument passed to execute is used.
		return downloadImage(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		if(result != null)
		{
			imgs.setImageBitmap(result);
			if (_context != null) {
				if (MiscClass.isDebuggable(_context)) {
					Log.d(TAG, "size:" + imgs.getWidth() + "x" + imgs.getHeight());
				}
			}
		} else Log.e(TAG, "image load failure:" +  loadUrl);
	}
	/**
	 * The context is used only for the debug logging checks, so the download works without it.
	 */
	protected void setContext(Context context)
	{
		_context = context;
	}
	private Bitmap createBitmap(InputStream obj) {
		return BitmapFactory.decodeStream(obj);
	}
}
