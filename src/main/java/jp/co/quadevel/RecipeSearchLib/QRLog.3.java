package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * QR Access Log Class
 */
@SuppressLint("DefaultLocale")
public class QRLog  {

	private static QRLog QRLog_ = new QRLog();
    private static Context _context = null;

    private static String strURL = "";
    private static String tuid = "";
    private static String strSystem="";
    private static QRLogCallBack delegate = null;
    private static ArrayList<ContentValues> aryRequest;

    

	/**
	 * コンテキストを取得する
	 * コンテキストを設定すると同時に、端末IDを取得してグローバルに保管する
	 * このオブジェクトを使用するときは、必ずこのメソッドを通さなければならない
	 * @param c コンテキスト
     * @param delegate 失敗発生時のcallbackメソッドを実装したQRlogCallBackクラス
	 */
	public static QRLog getSingleton(Context c,QRLogCallBack delegate) {
		_context = c;

        // strSystem and tuid are computed once per process and kept across calls. The context and
        // the delegate are replaced on every call.
        if (strSystem.equals("")) {
            if (MiscClass.isApp4TAB(_context)) {
                strSystem = "TAB ";
            } else {
                strSystem = String.format("Android %s(%s)",MiscClass.getAppVer(_context),MiscClass.getPreferredLanguage());
            }
        }
        if (tuid.equals("")) {
            tuid = Mac2UniqID.getUniqID10FromMac(_context);
        }
        QRLog.delegate = delegate;
		return QRLog_;
	}

	//////////////////////////////////////////////////////////
	protected static String getFindString(String target,
			String pattern, int group) {
		// Returns null for null or empty input, a negative group, or no match.
		String f = null;
		
		//Matcherオブジェクトの作成
		if(target != null && pattern != null && group>=0)
		{
			if(!pattern.equals("")&&!target.equals("")){
				Matcher m =
						Pattern.compile(pattern).matcher(target);
	
				//正規表現にマッチするか調べる
				if (m.find()) {
					//第2引数で指定したグループ文字列を取り出す
					f = m.group(group);
				}
			}
		}
		return f;
	}
	
	
	
	
	@SuppressWarnings("boxing")
	public static String getLatLongFormat(String v,Context _context) {
		StringBuffer format = new StringBuffer("");
		if (!v.trim().equals("")) {
			if (v.trim().matches("^([+-]?)(\\d{1,3})\\.(\\d*)$")) {
                String procFlag = "0";
                //取得した値は下記のような形で出てくるので、
                //順番にプロパティに格納する
                //$1:フラグ
                //$2:整数
                //$3:小数

                String a = getFindString(v.trim(),"^([+-]?)(\\d{1,3})\\.(\\d*)$",1);
                String b = getFindString(v.trim(),"^([+-]?)(\\d{1,3})\\.(\\d*)$",2);
                String c = getFindString(v.trim(),"^([+-]?)(\\d{1,3})\\.(\\d*)$",3);
                if (a != null) {
                    procFlag = a.equals("-")?"1":"0";
                    if (b.length() == 1) {
                        b = String.format("00%s",b);
                    } else if (b.length() == 2) {
                        b = String.format("0%s",b);
                    }
                    //符号1桁＋整数部3桁＋小数部を合わせて25桁に揃える
                    int le = 25;
                    // Sign flag, three-digit integer and fraction are joined and padded to 25
                    // characters. "-35.68" gives 1, 035 and 68, so "103568" followed by zeros;
                    // fractions longer than 21 digits are cut.
                    format.append(procFlag);
                    format.append(b);
                    format.append(c);
                    int fl = format.length();
                    if (fl < le) {
                        while (format.length() < le) {
                            format.append("0");
                        }
                    } else if (fl > le) {
                        format.delete(le, format.length());
                    }
                } else {
                    format.append(String.format("%s","1"));
                }
			} else {
				format.append("2");
			}
		}
			
		// Blank input yields 25 zeros. Input that does not match the pattern yields just "2" with
		// no padding. v must not be null.
		if (format.toString().equals("")) {
			//長さのチェックは行わない
			format.append("0000000000000000000000000");
		}
		
		MiscClass.isDebuggable(_context);
		return format.toString();
	}
	
	private  String getNumberRandom(int le) {
		StringBuffer format = new StringBuffer("");
		for (int a=0;a<le;a++) {
			// Each digit is the units place of a whole number from 0 to 99. An le of zero or less
			// gives an empty string.
			double d = Math.random() *100;
			int i = ((int)d)%10;
			format.append(i);
		}
		return format.toString();
	}

    public static Boolean setQRPromotionTerm(Date from,Date to,Context _c) {
        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        final Date fromDate;
        final Date toDate;
        // Arguments may come in either order. Equal dates also take this branch, which changes
        // nothing.
        if (!from.before(to)) {
            fromDate = to;
            toDate = from;
        } else {
            fromDate = from;
            toDate = to;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_c);
        String promotionFromDates = prefs.getString("promotionFromDate", "");
        String promotionToDates = prefs.getString("promotionToDate", "");

        if (MiscClass.isDebuggable(_c)) {
            Log.d("QRLog",promotionFromDates + ","+promotionToDates);
        }

        // The two preference strings are parallel comma-separated lists, and entry i of each forms
        // one term. Both must be written together with the same count.
        List<String> promoFromDateList = new ArrayList<String>();
        List<String> promoToDateList = new ArrayList<String>();

        if (!promotionFromDates.equals("")){
            String[] arr = promotionFromDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoFromDateList.add(arr[i]);
            }
        }

        if (!promotionToDates.equals("")){
            String[] arr = promotionToDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoToDateList.add(arr[i]);
            }
        }

        //新しく来たデータは以下の2通り
        //この範囲の期間が登録済みか、してないかの処理

        //未登録の項目を挿入

        int promoDates = promoFromDateList.size();

        int addDate = -1;
        try {
            for (int i=0;i<promoDates;i++) {
                Date fDate = yyyymmdd.parse(promoFromDateList.get(i));
                Date tDate = yyyymmdd.parse(promoToDateList.get(i));

                // Whole Date values are compared, including time of day. A stored term matches
                // only when the given dates are at 00:00, as dates parsed from yyyy/MM/dd are.
                if (tDate.toString().equals(toDate.toString()) && fDate.toString().equals(fromDate.toString())) {
                        //両方合致した場合は登録済みと判断
                    addDate = i;
                    break;
                }
            }
        } catch(Exception e) {
            Log.e("QRLog", "b:"+e.getMessage());
            addDate = -1;
        }

        if (addDate == -1) {
            promoToDateList.add(yyyymmdd.format(toDate));
            promoFromDateList.add(yyyymmdd.format(fromDate));

            int pLen = promoToDateList.size();
            StringBuffer toStr = new StringBuffer("");
            for (int i=0;i<pLen;i++) {
                toStr.append(promoToDateList.get(i));
                if (i != pLen -1 ) {
                    toStr.append(",");
                }
            }

            StringBuffer frStr = new StringBuffer("");
            for (int i=0;i<pLen;i++) {
                frStr.append(promoFromDateList.get(i));
                if (i != pLen -1 ) {
                    frStr.append(",");
                }
            }

            SetXXX(toStr.toString(),"promotionToDate",prefs);
            SetXXX(frStr.toString(),"promotionFromDate",prefs);
        }
        MiscClass.isDebuggable(_c);
        // Expired terms are pruned after every call, whether or not this term was added.
        vacuumPromotionTerm(_c);
        // True means the term was newly stored; setQRPromotionTermFrom returns the opposite sense.
        return addDate == -1;
    }

    public static Boolean setQRPromotionTermFrom(Date from,Date to) {
        final Date fromDate;
        final Date toDate;
        if (!from.before(to)) {
            fromDate = to;
            toDate = from;
        } else {
            fromDate = from;
            toDate = to;
        }

        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        List<String> promoToDateList = new ArrayList<String>();
        List<String> promoFromDateList = new ArrayList<String>();
        boolean dateExists = false;

        // Uses the context kept by getSingleton, so that must have been called first. Unlike
        // setQRPromotionTerm, this does not prune expired terms.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        {
            String promotionFromDates = prefs.getString("promotionFromDate", "");
            String promotionToDates = prefs.getString("promotionToDate", "");
            if (!promotionFromDates.equals("")){
                String[] arr = promotionFromDates.split(",");
                for (int i=0;i<arr.length;i++) {
                    promoFromDateList.add(arr[i]);
                }
            }

            if (!promotionToDates.equals("")){
                String[] arr = promotionToDates.split(",");
                for (int i=0;i<arr.length;i++) {
                    promoToDateList.add(arr[i]);
                }
            }

            int promoDates = promoFromDateList.size();

            int addDate = -1;
            for (int i=0;i<promoDates;i++) {
                Date fDate;
                Date tDate;
                try {
                    fDate = yyyymmdd.parse(promoFromDateList.get(i));
                    tDate = yyyymmdd.parse(promoToDateList.get(i));
                } catch(ParseException e) {
                    //読めない項目は飛ばして次を調べる
                    e.printStackTrace();
                    continue;
                }

                if (tDate.equals(toDate) && fDate.equals(fromDate)) {
                    //両方合致した場合は登録済みと判断
                    addDate = i;
                    break;
                }
            }

            if (addDate == -1) {
                promoToDateList.add(yyyymmdd.format(toDate));
                promoFromDateList.add(yyyymmdd.format(fromDate));

                int pLen = promoToDateList.size();
                StringBuffer toStr = new StringBuffer("");
                for (int i=0;i<pLen;i++) {
                    toStr.append(promoToDateList.get(i));
                    if (i != pLen -1 ) {
                        toStr.append(",");
                    }
                }

                StringBuffer frStr = new StringBuffer("");
                for (int i=0;i<pLen;i++) {
                    frStr.append(promoFromDateList.get(i));
                    if (i != pLen -1 ) {
                        frStr.append(",");
                    }
                }
                SetXXX(toStr.toString(),"promotionToDate",prefs);
                SetXXX(frStr.toString(),"promotionFromDate",prefs);

            }
            // True means the term was already stored, the reverse of setQRPromotionTerm.
            dateExists = addDate != -1;
        }

        return dateExists;
    }
	
	public static void vacuumPromotionTerm(Context _context) {
		final SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
		// The cutoff is exactly 24 hours before now. Stored end dates fall at 00:00, so a term
		// ending yesterday is always removed and a term ending today is kept.
		final Date date = new Date(System.currentTimeMillis() - 86400000);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);

        String promotionFromDates = prefs.getString("promotionFromDate", "");
        String promotionToDates = prefs.getString("promotionToDate", "");
        List<String> promoFromDateList = new ArrayList<String>();
        List<String> promoToDateList = new ArrayList<String>();

        if (!promotionFromDates.equals("")){
            String[] arr = promotionFromDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoFromDateList.add(arr[i]);
            }
        }

        if (!promotionToDates.equals("")){
            String[] arr = promotionToDates.split(",");
            for (int i=0;i<arr.length;i++) {
                promoToDateList.add(arr[i]);
            }
        }

        int removeDate=0;
        //排除するものは排除する
        int actFrom = promoFromDateList.size() -1;
        try {
            // Walks from the end so that removing an index never shifts an entry not yet checked.
            // A parse error stops the walk, but anything removed before it is still saved below.
            for (;actFrom>=0;actFrom--) {
                Date fDate = yyyymmdd.parse(promoToDateList.get(actFrom));
                //終了日が前日より前の期間を削除
                if (fDate.before(date)) {
            		removeDate ++;
                    promoFromDateList.remove(actFrom);
                    promoToDateList.remove(actFrom);
                }
            }
        }  catch (ParseException e) {
            Log.e("QRLog/vacuumPromo", "format Error:"+promoToDateList.get(actFrom));
            Log.e("QRLog/vacuumPromo","class:"+e.toString());
            Log.e("QRLog/vacuumPromo","desc:"+e.getMessage());
        }
        // Preferences are rewritten only when at least one term was removed.
        if (removeDate> 0) {
	        int pLen = promoToDateList.size();
	        StringBuffer toStr = new StringBuffer("");
	        for (int i=0;i<pLen;i++) {
	            toStr.append(promoToDateList.get(i));
	            if (i != pLen -1 ) {
	                toStr.append(",");
	            }
	        }
	
	        StringBuffer frStr = new StringBuffer("");
	        for (int i=0;i<pLen;i++) {
	            frStr.append(promoFromDateList.get(i));
	            if (i != pLen -1 ) {
	                frStr.append(",");
	            }
	        }
	        SetXXX(toStr.toString(),"promotionToDate",prefs);
	        SetXXX(frStr.toString(),"promotionFromDate",prefs);
        };

    }

    public static Boolean isQrPromotionTerm(Context _c) {
        final Date date = new Date();
		String promotionFromDates;
		String promotionToDates;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_c);

        promotionFromDates = prefs.getString("promotionFromDate", "");
        promotionToDates = prefs.getString("promotionToDate", "");

        List<String> promoFromDateList = new ArrayList<String>();
        List<String> promoToDateList = new ArrayList<String>();

        //ここのパースエラーは無視しては返否とき処理が失敗故、ここでFALSEを返す

        SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        if (!promotionFromDates.equals("")){
            String[] arr = promotionFromDates.split(",");
            // Arrays.asList gives a fixed-size view; it is only read here.
            promoFromDateList = Arrays.asList(arr);
        }

        if (!promotionToDates.equals("")){
            String[] arr = promotionToDates.split(",");
            promoToDateList = Arrays.asList(arr);
        }

        int promoDates = promoFromDateList.size();

        int i = 0;
        boolean pActived = false;
        boolean pCheck;

        Date yesterday = new Date(date.getTime()-86400000);
        Date fDate;
        Date tDate;
        // A parse error, or a to-list shorter than the from-list, ends the scan; if no term
        // matched before that point, the result is false.
        try {
            while(i<promoDates) {
                fDate = yyyymmdd.parse(promoFromDateList.get(i));
                tDate = yyyymmdd.parse(promoToDateList.get(i));
                // A term is active from its start day through its end day. A start of today at
                // 00:00 is before now, and an end of today at 00:00 is after now minus 24 hours.
                pCheck = fDate.before(date) && tDate.after(yesterday) ;
                if (pCheck) {
                    pActived = true;
                    break;
                }
                i++;
            }

        } catch(Exception e) {
        };
        return pActived;
    }

	public Boolean LogAccessEvent(String host,String QRCodeId,String DeviceControlFlg,
			String invokeApp,String invokeTo,String invokeTitle) {
		// Serialises additions to the shared request list, since every caller gets the same
		// instance.
		synchronized (this) {
			if (host.equals("")) return false;
			ContentValues cv = new ContentValues();
			StringBuffer sb = new StringBuffer("");
			try {
				sb.append(String.format("%s%s.asp?id=%s&url=%s&title=%s",
						strURL,host,
						URLEncoder.encode(fcCrypt(setLogFormat(QRCodeId, invokeApp,DeviceControlFlg)),"UTF-8"),
						
						URLEncoder.encode(invokeTo, "UTF-8"),
						URLEncoder.encode(invokeTitle,"UTF-8")
						));
				
			} catch (Exception e) {
				Log.d("QRLog", "exception="+e.getMessage());
				// On an encoding failure the request is still queued with an empty URL, and true
				// is still returned.
				sb.setLength(0);
			}
			cv.put("URL", sb.toString());
			cv.put("QRCode", QRCodeId);
			aryRequest.add(cv);
			return true;
		}
	}

	public static String readItt(InputStream InputStream,String encode)
			throws IOException, UnsupportedEncodingException {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();

		br = new BufferedReader(new InputStreamReader(InputStream, encode));
		String str = "";
		while ((str = br.readLine()) != null) {
			// Every line, including the last, gets a trailing newline.
			sb.append(str + "\n");
		}
		try {
			InputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while closing discards everything read and returns an empty string.
			sb.setLength(0);
		}
		return sb.toString();
	}
	
	private ContentValues  setPromoData2ContentValues(String kw,String URL,String title,
				String image,String desc,String Origin,
				String expDate,String ADCont,String Action,
				String eSite,String lSite,String errSite,String startDate,String Promo,String QRCode) {

        String bFlg = MiscClass.GetXXX("LaunchSafari", "0", _context);
        ContentValues kc = new ContentValues();

		// Every argument is trimmed, so none may be null.
		kc.put("kw", kw.trim());
		kc.put("TargetURL", URL.trim());
		kc.put("title", title.trim());
		kc.put("image", image.trim());
		kc.put("Description", desc.trim());
		kc.put("Origin", Origin.trim());
		kc.put("ExpDate", expDate.trim());
		kc.put("ADCONT",ADCont.trim());
		kc.put("ACTION",Action.trim());
		kc.put("E_URL", eSite.trim());
		kc.put("L_URL", lSite.trim());
		kc.put("ERR_URL", errSite.trim());
		kc.put("StartDate", startDate.trim());
		kc.put("PROMO", Promo.trim());
		kc.put("QR_Code",QRCode.trim());
		// RegDate includes the time of day, unlike the promotion dates.
		SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
		Date date = new Date();
		kc.put("RegDate", yyyymmdd.format(date).toString());
        kc.put("BrowserFlag",bFlg);
        return kc;
	}

    public static Boolean setPromotionTerm(final Context _context,String targetURL) {
        boolean isDebug = MiscClass.isDebuggable(_context);
        final String aURL;
        // A null or blank target selects the default list, which differs between debuggable and
        // release builds.
        if (targetURL == null || "".equals(targetURL.trim())) {
            if (isDebug) {
                aURL = "https://promo-log.example/SQC20$PRE_X/PROMO_DATE_DEBUG.TXT";
            } else {
                aURL = "https://promo-log.example/SQC20$PRE_X/PROMO_DATE_Android.TXT";
            }
        } else {
            aURL = targetURL;
        }
		if (!MiscClass.networkReachable(_context)) return false;

		getHTMLCallBack ev = new getHTMLCallBack() {

			@Override
			public void onGetHTMLDone(String result) {
                boolean isDebug = MiscClass.isDebuggable(_context);
				String rs = result;
                if (rs != null && !rs.trim().equals("")) {
                    if (!rs.trim().startsWith("!!!ERROR!!!")) {
                        //例外発生時にどの段階で失敗したかを示す
                        int releaseNO = 0;
                        try {
                            Pattern pattern =
                                    Pattern.compile("(20\\d\\d[\\/-][012]?\\d[\\/-][0123]?\\d),(20\\d\\d[\\/-][012]?\\d[\\/-][0123]?\\d)", Pattern.MULTILINE);

                            Matcher m = pattern.matcher(rs);
                            releaseNO = 1;
                            // Only the first from,to pair in the response is used. Dashes become
                            // slashes so that one yyyy/MM/dd format parses both dates.
                            if (m.find()) {
                                releaseNO = 2;
                                String fromDate = m.group(1);
                                releaseNO = 3;
                                String toDatea = m.group(2);

                                releaseNO = 4;
									String t1 = fromDate.replace("-", "/");
                                releaseNO = 5;
									String t2 = toDatea.replace("-", "/");

                                SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                                releaseNO = 6;
                                Date dFrom = yyyymmdd.parse(t1);
                                releaseNO = 7;
                                Date dTo = yyyymmdd.parse(t2);
                                releaseNO = 99;
                                setQRPromotionTerm(dFrom, dTo, _context);
                            } else {
                                if (isDebug) {
                                    Log.d("QRLog", "NOT Matched");
                                }
                            }
                        } catch (Exception e) {
                            Log.d("GetPROMOTERM:(x):",e.getLocalizedMessage() + "\nURL\n" + "phase=" + String.valueOf(releaseNO)+"\nclass="+e.getClass().toString());
                            // The !!!ERROR!!! prefix marks the response as failed, so the check
                            // below skips setParm2Pref.
                            rs = "!!!ERROR!!!" + e.getLocalizedMessage() + "\nURL\n" + "phase=" + String.valueOf(releaseNO)+"\nclass="+e.getClass().toString()+"\n"+e.toString();
                        }

                        if (rs != null && !rs.trim().equals("") && !rs.startsWith("!!!ERROR!!!")) {
                            if (isDebug) {Log.d("QRLog","serv3:exec setParm2Pref");}
                            // Passes the unmodified response, not rs.
                            new setParm2Pref(_context).setParm2Prefs(result);

                        }
                    } else {
                        if (isDebug) {Log.d("QRLog","rs3="+rs);}
                    }
                }
                if (isDebug) {Log.d("QRLog","rs2="+(rs == null ? "--null--" : rs));}
			}

			@Override
			public void onGetHTMLFailure(String msg) {
				if (MiscClass.isDebuggable(_context)) {
					Log.d("QRLog", "onGetHTMLFailure" + msg);
				}
			}
		};

        String result;
		result = new GetHTML(_context, aURL, ev).getHTML();
        if (isDebug) {
            Log.d("QRLog/(?)", ":"+result);
        }
        // Returns false only when the network is unreachable. True says nothing about whether the
        // fetch or the parsing succeeded.
        return true;
	}

	
}
