package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class QRLog {

	private static Context	_context = null;
	private static String		strURL = "";
	private static String		tuid = "";
	private static String		strSystem = "";

	private static QRLogCallBack delegate = null;

	private static ArrayList <ContentValues> aryRequest;
	
	/**
	 * ログサイトをセットする
	 * @param psURL URL文字列
	 * @return 第１引数のURL文字列が非空の場合はTRUE,空ならFALSEを返す
	 */
	public Boolean setLogSite(String psURL) {
		synchronized(this) {
			if ( psURL.equals("")) {
				// 空の場合は既定のログサイトを利用する
				strURL = "https://qrlog.example/";
				return false;
			} else {
				// The value is used as a prefix with page names appended directly, so it must end
				// with "/". onPostExecute also looks for "/start.asp?" and similar paths.
				strURL = psURL;
				return true;
			}
		}
	}

	/**
	 * ログに必要なデータを整形する
	 * @param pData 入力データ
	 * @return 60桁超に整形したデータ
	 */
	protected String setLogFormat(String pData, String pLat, String pLng) {

		StringBuffer sbPlain = new StringBuffer("");
		String strTemp;
		
		if (( pData == null) || pData.equals("")) {
			pData = "00000000000000000000";
		}
		sbPlain.append(pData);
		// The data field is left-padded with zeros to 20 characters but never truncated, so longer
		// data shifts every later field. The same holds for the 70 and 120 marks below.
		while ( sbPlain.length() < 20) {
			sbPlain.insert(0,"0");
		}
		strTemp = QRLog.getLatLongFormat(pLat, _context);
		sbPlain.append(strTemp);
		strTemp = QRLog.getLatLongFormat(pLng, _context);
		sbPlain.append(strTemp);

		while ( sbPlain.length() < 70) {
			sbPlain.append("0");
		}
		sbPlain.append(tuid.toString());

		while (sbPlain.length() < 120) {
			sbPlain.append("0");
		}
		
		// アプリのバージョンを下５桁に揃える
		strTemp = "00000" + MiscClass.getAppVer(_context).replace(".", "");
		// Keeps the last five digits of the dotted version, for example "1.2.3" becomes "0000123",
		// then "00123". A longer version loses its leading digits.
		strTemp = strTemp.substring(strTemp.length() - 5,strTemp.length());
		sbPlain.append(strTemp);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
		Date nowDate = new Date();
		// A 14-digit local timestamp ends the record. With every field inside its width the record
		// is 120 + 5 + 14 = 139 characters.
		sbPlain.append(sdf.format(nowDate));
		
		if ( MiscClass.isDebuggable(_context)) {
			Log.d("QRLog",sbPlain.toString());
		}
		return sbPlain.toString();
		
	}

    /**
     * STARTイベント これは、起動ごとに発行されなければならない
     */
    public Boolean LogStartEvent() {
		synchronized(this) {
			ContentValues	nvp = new ContentValues();
			String strPlain = "";
			strPlain = setLogFormat("","","");
			
			strPlain = fcCrypt(strPlain);
			try {
				strPlain = fcCrypt(setLogFormat("","",""));
				nvp.put("URL", String.format("%sstart.asp?id=%s",strURL,URLEncoder.encode(strPlain,"UTF-8")));
			} catch (Exception ex) {
				Log.d("QRLog", "exception=" + ex.getMessage());
				nvp.put("URL", "");
			}
			
			nvp.put("QRCode", "");   // QRコードは要らないのでブランク
			aryRequest.add(nvp);
			return true;

		}
    }

	/**
	 * QR読み取りログを発行する。失敗しても無視する。
	 */
	public Boolean LogQRRead(String pstrQRCode, String pstrLng, String pstrLat, Boolean pfFavorite, Boolean pfQRCode) {
		synchronized(this) {
			ContentValues	nvp = new ContentValues();
			String strPlain = "";

			if (pstrQRCode.equals("")) {
				return false;
			}
			
			try {
				String	logString = "";
				
				// A favorite always logs to bm_read, whatever pfQRCode says. Otherwise QR codes go
				// to qr_read and barcodes to bc_read2.
				if ( pfQRCode) {
					if ( pfFavorite == false) {
						logString = "%sqr_read.asp?id=%s";
					} else {
						logString = "%sbm_read.asp?id=%s";
					}
				} else {
					if ( pfFavorite == false) {
						logString = "%sbc_read2.asp?id=%s";
					} else {
						logString = "%sbm_read.asp?id=%s";
					}
				}

				// Latitude is passed before longitude, so it comes first in the record even though
				// the parameter list names longitude first.
				strPlain = setLogFormat(pstrQRCode, pstrLat, pstrLng);

				strPlain = fcCrypt(strPlain);

				nvp.put("URL", String.format(logString,strURL,URLEncoder.encode(strPlain,"UTF-8"))); 
			} catch (Exception ex) {
				Log.d("QRLog", "exception=" + ex.getMessage());
				// On an encoding failure the entry is still queued with an empty URL and true is
				// returned. flush skips such entries.
				nvp.put("URL", "");
			}
			nvp.put("QRCode", pstrQRCode);
			aryRequest.add(nvp);
			return true;
		}
	}
	
	/**
	 * ロギング用関数を提供する<br>
	 * @param psCommand ログサイト上のコマンド
	 * @param psQRCode QRコード
	 * @param psExtra 付加情報
	 * @return コマンドが空ならFALSE
	 */
	
	public Boolean LogEvent(String psCommand,String psQRCode, String psExtra) {
		synchronized(this) {
			ContentValues	nvp = new ContentValues();
			if ( psCommand.equals("")) {
				return false;
			}
			try {
				// tuid goes into the query unencoded, while the other three values are
				// URL-encoded.
				nvp.put("URL", String.format("%s%s?id=%s&v=%s&qr=%s&url=%s",strURL,psCommand,tuid.toString(),URLEncoder.encode(strSystem,"UTF-8"), URLEncoder.encode(psQRCode,"UTF-8"), URLEncoder.encode(psExtra,"UTF-8")));
			} catch (Exception ex) {
				Log.d("QRLog", "exception=" + ex.getMessage());
				nvp.put("URL", "");
			}
			nvp.put("QRCode", psQRCode);
			aryRequest.add(nvp);
			return true;
		}
	}

	protected String readIt(InputStream stream, String charset) throws IOException, UnsupportedEncodingException {
		StringBuffer buff = new StringBuffer();
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(stream,charset));;
		String	line = null;
		while ( (line = br.readLine()) != null) {
			// Each line gets a "\n" back, so a split on "\n" later gives one element per line. A
			// trailing empty line is dropped by split.
			buff.append(line + "\n");
		}
		try {
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// If closing fails, the whole body is discarded, and the empty result is treated as a
			// failure.
			buff.setLength(0);
		}
		return buff.toString();
	}
	/**
	 * ログのエンドポイントへ非同期で接続する
	 */
	private class QRLOGSearch extends AsyncTask<String, Void, String> {
		final private String TAGS = "QRLOGSearch";
		Context	_context = null;
		SharedPreferences	preferences = null;
		int		i;

        public QRLOGSearch(Context context, int i,SharedPreferences preferences) {
        	this._context = context;
        	this.i = i;
        	this.preferences = preferences;
        }

		 @Override
        protected void onPreExecute() {
        }
		protected String readItN(InputStream stream, String charset) throws IOException, UnsupportedEncodingException {
			stream.reset();
			StringBuffer buff = new StringBuffer();
			BufferedReader br = null;
			br = new BufferedReader(new InputStreamReader(stream,charset));;
			String	line = null;
			while ( (line = br.readLine()) != null) {
				buff.append(line + "\n");
			}
			return buff.toString();
		}

		/**
	     * ＵＲＬへHTTP接続を行う
	     */
	    @Override
		protected String doInBackground(String... aUrl) {
	        if (!MiscClass.networkReachable(_context)) {
	            return "";
	        }

	        String			strRet = new String("");
	        InputStream			is = null;
	        URL					url = null;
	        String 				strURL = "";
	        Integer				response = -1;
	        int					phase = 0;

	        if (aUrl.length > 0) {
	        	strURL = aUrl[0].trim();
	        }
			if (strURL.equals("")) return "";
	        
			try {
		        url = new URL(strURL);
			} catch (MalformedURLException muex) {
				muex.printStackTrace();
	        	Log.d(TAGS + ":" + "QRLOGSe(URL",muex.getLocalizedMessage() + '\n' + strURL + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + muex.getClass().toString());
	        	return strRet;
			}
	        
	    	// Every task sharing this context holds this lock for its whole connection, so
	    	// requests run one at a time.
	    	synchronized(_context) {

	    		boolean fDebug = MiscClass.isDebuggable(_context);
	    		
		        HttpURLConnection conn = null;
		        try { 
		        	conn = (HttpURLConnection) url.openConnection();
		        	// Connect and read each wait at most 10 seconds. A timeout ends in the
		        	// IOException branch.
		        	conn.setConnectTimeout(10000);
		        	conn.setReadTimeout(10000);
			        phase = 1;

			        /**
			         * url connection (HTTP METHOD GET)<br>
			         */
			        conn.setRequestMethod("GET");
			        conn.setDoInput(true);
			        conn.connect();
			        phase = 3;
			        
					response = conn.getResponseCode();
					phase = 4;
			        if ( 200 == response) {
			        	
			        	phase = 11;
				        is = conn.getInputStream(); 
				        String cs = conn.getContentEncoding();
				        String he = conn.getHeaderFields().toString();
				        if (fDebug) {
				        	Log.d("QRLog","CHARSET=" + cs);
				        }
				        if (fDebug) {
				        	Log.d("QRLog","headers=" + he);
				        }
				        // The body is always decoded as UTF-8; the logged Content-Encoding header
				        // is not used for this.
				        strRet = readIt(is,"UTF-8");
			        }
			        else {
				        Log.e("QRLOGSearch","Status=" + String.valueOf(response));
			        	// A non-200 status returns this marker with the status and never reads the
			        	// body.
			        	strRet = "!!!ERROR!!!" + String.valueOf(response);
			        }
			        
				} catch (MalformedURLException muex) {
		        	Log.d(TAGS + ":" + "(MALURL):",muex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + muex.getClass().toString());
		        	strRet = "!!!ERROR!!!" + muex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + muex.getClass().toString() + '\n' + muex.toString();
			    } catch (IOException ioex) {
		        	Log.d(TAGS + ":" + "(IOEXC):",ioex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ioex.getClass().toString());
		        	strRet = "!!!ERROR!!!" + ioex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ioex.getClass().toString() + '\n' + ioex.toString();
			    } catch (Exception ex) {
		        	Log.d(TAGS + ":" + "(?):",ex.getMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ex.getClass().toString());
		        	strRet = "!!!ERROR!!!" + ex.getLocalizedMessage() + '\n' + "(URL)" + '\n' + "phase=" + String.valueOf(phase) + '\n' + "class=" + ex.getClass().toString() + '\n' + ex.toString();
				} finally {
					if ( conn != null) conn.disconnect();
				}
			}
	        return strRet;
	    }

	    @Override
	    protected void onPostExecute(String strRet) {
			ContentValues nvp = null;
			
			int		icErrCode = -1;
			
			if ( MiscClass.isDebuggable(_context)) {
				Log.d("QRLog","got string=" + strRet);
			}
			
			// i is the index this task was given in flush, so aryRequest must not be cleared or
			// reordered until every task has finished, or get(i) throws or returns another entry.
			nvp = aryRequest.get(i);
			// An empty body, an "ERROR:" prefix or a leading digit from 1 to 6 is reported as
			// failure, so a success body must start with another character, such as "0".
			if (( delegate != null) && (( strRet == null) || strRet.equals("") || strRet.startsWith("ERROR:") ||
				 strRet.startsWith("4") ||
				 strRet.startsWith("2") ||
				 strRet.startsWith("3") ||
				 strRet.startsWith("6") ||
				 strRet.startsWith("5") ||
				 strRet.startsWith("1")
			)) {
				delegate.QRLogActionFailure(-1,strRet,nvp.getAsString("QRCode"),nvp.getAsString("URL"));
				return;
			}
			// Start entries skip all response parsing. Of the read entries only qr_read and
			// bc_read2 are parsed, so a bm_read response reaches the delegate only through the
			// failure branch above.
			if ( nvp.getAsString("URL").contains("/start.asp?") == false) {
				//
				// コンテキスト依存（非QRコンテキスト）を除外
				//
				if ( nvp.getAsString("URL").contains("/qr_read.asp?") || 
						nvp.getAsString("URL").contains("/bc_read2.asp?") ) {

					if ( delegate != null) {

						String	strQR = nvp.getAsString("QRCode");
						
						String aryLines[] = strRet.split("\\n");
						int		count = aryLines.length;
						
						Log.d("QRLog","#" + String.valueOf(count) + "#");
						// Only a 15- or 16-line body is parsed; any other count leaves icErrCode
						// at -1, clears the temporary data and reports "ERROR:-1". Indexes 1 to 14
						// below are read only after this count check passes.
						if (( count == 15) || ( count == 16)) {
							Log.d("QRLog","#" + aryLines[14] + "#");
							// 0から始まるのが正常系
							if ( aryLines[14].trim().startsWith("0") == false) {
								//
								// デバッグ時はテスト用のコードも有効とする
								//
								if ( MiscClass.isDebuggable(_context)) {
									Log.d("QRLog","QR CODE VALIDITY CHECK(DEBUG)" + '\n' + String.format("このQRコードはテスト用です。\nQR=%s", strQR) );
									icErrCode = 0;
								} else {
									icErrCode = 101;
								}
							} else {
								icErrCode = 0;
							}
							if ( icErrCode == 0) {
								// The extra sixteenth line only matters when index 5 starts with
								// "1"; flush resets the flag to "0" first, so each flush starts
								// without it.
								if (( count == 16) && ( aryLines[5].startsWith("1"))) {
									SetXXX("1", "LaunchSafari", preferences);
								}							
							}

						}

						Parola	pclP = new Parola(_context);

						// URLデータをParsedDataと見做す
						if ( icErrCode == 0) {
							ContentValues		contentValues = null;

							contentValues = setPromoData2ContentValues(
									aryLines[7], aryLines[8],
									aryLines[1], aryLines[2],
									"based upon QR",
									aryLines[6],
									aryLines[13],
									aryLines[3],
									aryLines[4],
									aryLines[9], aryLines[10],
									aryLines[11], aryLines[12],
									aryLines[5],
									strQR);

							
							Boolean	fRet = ParseQR.checkPromoData2(contentValues, _context);

							if ( MiscClass.isDebuggable(_context)) {
								Iterator<Map.Entry<String,Object>>	It = contentValues.valueSet().iterator();
								while ( It.hasNext()) {
									Map.Entry<String,Object> entry = It.next();
									Log.d("QRLog",String.format("key=%s,Value=%s", entry.getKey(), contentValues.getAsString(entry.getKey())));
								}
							}

							if ( fRet == true) {
								pclP.setParolaTMPkw(contentValues);
							} else {
								icErrCode = 101;
								pclP.ClearParolaTMP();
							}
						
						} else {
							pclP.ClearParolaTMP();
						}

						if ( icErrCode == 0) {
							delegate.QRLogAction(icErrCode, String.format("%s",strRet),strQR);
						} else {
							if ( strRet.startsWith("ERROR:")) {
								delegate.QRLogAction(icErrCode, String.format("%s",strRet),strQR);
							} else if ( strRet.startsWith("101")) {
								delegate.QRLogAction(icErrCode, String.format("ERROR:%s",strRet),strQR);
							} else {
								delegate.QRLogAction(icErrCode, String.format("ERROR:%d %s", icErrCode, strRet),strQR);
							}
						}
					}
				}
			}
			
	        super.onPostExecute(strRet);
	    }
	}

	public void aryClear() {
		aryRequest.clear();
	}
	
	/**
	 * ログが存在するかどうかを返す
	 * @return ログが存在する場合はTRUE
	 */
	public Boolean isLogging() {
		synchronized(this) {
			if ( aryRequest.size() >  0) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public Boolean flush() {
		synchronized(this) {

			if ( isLogging() == false) {
				return false;
			}

			SharedPreferences	preferences = PreferenceManager.getDefaultSharedPreferences(_context);

			// Reset before any task starts, so only a response from this flush can set it back to
			// "1".
			SetXXX("0", "LaunchSafari", preferences);

			for ( int i = 0; i < aryRequest.size(); i++) {
				
				// A dry run only logs each URL and starts no task.
				if ( PrefCls.__QR_DRYRUN__) {
					Log.d("QRLog",String.format("QR dry run=%s", aryRequest.get(i).getAsString("URL")));
				} else {
					if ( MiscClass.isDebuggable(_context)) {
						Log.d("QRLog",String.format("QR run=%d", i));
					}
					if ( aryRequest.get(i).containsKey("URL")) {
						// Entries whose URL could not be built stay in the list without a task, so
						// every other entry keeps the index its task uses.
						if ( aryRequest.get(i).getAsString("URL").equals("") == false) {
							if ( MiscClass.isDebuggable(_context)) {
								Log.d("QRLog",String.format("QR run=%s", aryRequest.get(i).getAsString("URL")));
							}
							QRLOGSearch	qrsTask = new QRLOGSearch(_context, i, preferences);
							qrsTask.execute(aryRequest.get(i).getAsString("URL"));
						}
					}
				}
			}
			return true;
		}
	}
	
	public String getLogSite() {
		synchronized(this) {
			return strURL;
		}
	}

	public String getTuID() {
		if (( tuid == null) || ( tuid.equals(""))) {
			return "1830586337227967198101455773531435051904";
		}
		return tuid;
	}
	
	public static String getHelp(Context context) {
		String sRet = "";
		
		sRet = MiscClass.reformParms(context,
				     "http://help.example/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" ,
				     "http://help.example/index.asp?ver=__VER__&lang=__LANG__&device=__DEVICE__&type=__TYPE__" );
		
		return sRet;
	}
}
