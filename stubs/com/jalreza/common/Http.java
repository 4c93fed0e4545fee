/*
 * Stands in for the ad vendor's HTTP helper, which is not in the source: the settings and report
 * addresses (served by the stand-in, stubs/standin/AdstirServer.java), GET and POST with a timeout,
 * the browser's user agent and JavaScript's encodeURIComponent.
 */
package com.jalreza.common;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Http {

	public static String ADSTIR_INTER() {
		return "https://ad.jalreza.example/inter";
	}

	public static String ADSTIR_REPORT() {
		return "https://ad.jalreza.example/report";
	}

	/** Returns the body of a 200 answer, or null. */
	public static String getHttp(String url, int timeoutSec, String ua) {
		return request(url, timeoutSec, ua, null);
	}

	/** Posts the form body; returns the body of a 200 answer, or null. */
	public static String getHttpPost(String url, int timeoutSec, String ua, String body) {
		return request(url, timeoutSec, ua, body);
	}

	private static String request(String url, int timeoutSec, String ua, String body) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeoutSec * 1000);
			c.setReadTimeout(timeoutSec * 1000);
			if (ua != null) {
				c.setRequestProperty("User-Agent", ua);
			}
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			Log.e(e);
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	public static String encodeURIComponent(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
					.replace("%28", "(").replace("%29", ")").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String getUA(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
