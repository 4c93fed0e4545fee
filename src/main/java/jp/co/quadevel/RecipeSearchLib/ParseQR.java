/*
 * Turns a scan outcome into a ShowPageHolder that describes the page to open, and validates
 * promotion records field by field. ParseQRR reads stored scan state through Parola and returns
 * one of four things: a dialog with null for a failed scan, an out-of-period page, a URL tagged
 * with the Mac2UniqID device ID, or a keyword search. checkPromoData and checkPromoData2 apply the
 * same checks, the first to separate strings and the second to a ContentValues record.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class ParseQR {

	private static final String TAG = "ParseQR";

	/**
	 * Overwritten on each ParseQRR call and read by that call's later steps, so it always holds
	 * the most recent caller's context.
	 */
	private static Context _context;


	/**
	 * The checks run in a fixed order: scan status, then period, then origin, so an out-of-period
	 * code wins over any origin. The method also returns null when the origin is neither 1 nor 2,
	 * or when origin 1 has an empty keyword URL, so callers must handle null.
	 */
	public static ShowPageHolder ParseQRR(
			int ScanFormat,
			String SrcFormat,
			String theValue,
			Context context){

		_context = context;
		
		// a non-zero result means the scan failed
		if(ScanFormat != 0){
				
				// Only debuggable builds put the description in the log line.
				if(MiscClass.isDebuggable(context)){
					Log.d(TAG, String.format("ERROR(QR_READ:%d):QR CODE=%s,Description=%s",ScanFormat,theValue,SrcFormat));
				}else{
					Log.d(TAG, String.format("ERROR(QR_READ:%d):QR CODE=%s",ScanFormat,theValue));
				}

				// With an ERROR:101 description, the first dialog text is shown when
				// isValidJANCode rejects the value and the second when it accepts it; any other
				// description gets a generic retry-later dialog.
				Boolean isJAN = !MiscClass.isValidJANCode(theValue);

				if(SrcFormat.startsWith("ERROR:101")){
								MiscClass.msgbox("読み取りエラー",isJAN ?
										"レシピサーチ非対応のQRコードです。\nご利用いただくには専用QRコードにかざしてください。"
										:"現在、このバーコードは対応しておりません",
										"OK", context);

				}else{
					
					MiscClass.msgbox("読み取りエラー",
									"読み取りエラーが発生しました\n暫くしてから試してみてください。",
									"OK", context);
				}
				return null;
			}
			
			// Always true here, because every nonzero ScanFormat has already returned.
			if(ScanFormat == 0){

			// iExpired 0 means in period; the debug dialog pairs -1 with the start date, 1 with
			// the expiry date, and any other nonzero value with a generic text.
			int iOrigin = Parola.getParolaTMPOrigin(context);
			int iExpired = Parola.isParolaTMPinPeriod(_context);

			if(MiscClass.isDebuggable(_context)){
				Log.d(TAG,String.format("origin=%d",iOrigin));
				Log.d(TAG,String.format("inPeriod=%d",iExpired));
				if(iExpired != 0){
					String dateBegin = Parola.getParolaTMPStart(_context);
					String dateExpired = Parola.getParolaTMPExpired(_context);
					MiscClass.msgbox("期間外です！",
							iExpired == -1 ?
									"期間前:" + dateBegin
								   		  :
								    iExpired == 1 ?
								    "期間終了:" + dateExpired
								       		  :
								       "その他",
							"OK",
							_context);
				}
			}

			// Any nonzero status returns an internal holder whose URL comes from getParolaTMPURL
			// given that same status; a missing title defaults to QR Out of Period.
			if(iExpired != 0){
				
				ShowPageHolder result = new ShowPageHolder();
				result.URL = Parola.getParolaTMPURL(iExpired, _context);
				
				result.title = Parola.getParolaTMPTitle(_context);
				if(result.title == null || result.title.equals("")){
						result.title = "QR Out of Period";
						}
				result.Origin = -1;
				result.Internal = Boolean.TRUE;
				result.ORIGINSETTING = Boolean.TRUE;
				result.Searching = Boolean.FALSE;
				return result;
			}

			if(iOrigin == 2){
				
				// Status 0 is passed because the code is in period. A URL without ? gets
				// ?qck_recipe_pid= followed by the 40-digit ID, and a URL that already has ? gets
				// &qck_recipe_pid= instead.
				StringBuffer workurl = new StringBuffer(Parola.getParolaTMPURL(0, _context));
				
				Boolean xr = workurl.toString().contains("?");
				workurl.append( xr ? "&" : "?");

				String EntID = Mac2UniqID.getUniqID10FromMac(_context);
				workurl.append("qck_recipe_pid=").append(EntID);
				
				ShowPageHolder result = new ShowPageHolder();

				result.URL = workurl.toString();
				result.title = Parola.getParolaTMPTitle(_context);
				if(result.title == null || result.title.equals("")){
					result.title = "QR Result";
				}
				result.Origin = -1;
				result.Internal = Boolean.FALSE;
				result.ORIGINSETTING = Boolean.FALSE;
				result.BannerURL = Parola.getParolaTMPimg(_context);
				return result;

			}else if(iOrigin == 1){

				// An empty string skips this branch, and the method falls through to return null.
				String promoURL = Parola.getParolaTMPkw(_context);

				
				if(!promoURL.equals("")){
					Boolean initBoolean = Boolean.FALSE;
					// These stored-setting changes happen only when a keyword URL exists, before
					// the holder is built.
					MiscClass.setNOSearchOptionFlag(initBoolean, _context);
					Parola.ClearParolaSHITA(_context);

					ShowPageHolder result = new ShowPageHolder();
					// Unlike the origin 2 holder, this one sets Searching TRUE and carries the
					// keyword string as its URL.
					result.Searching = Boolean.TRUE;
					result.Origin = -1;
					result.Internal = Boolean.FALSE;
					result.ORIGINSETTING = Boolean.FALSE;
					result.BannerURL = Parola.getParolaTMPimg(_context);
					result.URL = promoURL;
					return result;
				}
				
			}
		}

		return null;
	}

	/**
	 * Every check runs even after an earlier one fails, so all problems collect in errMessage, and
	 * any failing check makes the result false. Every checked string is trimmed, so none of them
	 * may be null.
	 */
	@SuppressLint("DefaultLocale")
	public static Boolean checkPromoData(
			String kw, String url, String title,
			String image, String description, String returntype,
			String expdate, String adctl, String action,
			String e_url, String l_url, String err_url,
			String StartDate, String PROMO, String QR_code,
			Context context
			){

		Boolean result = true;
		StringBuffer errMessage = new StringBuffer("");
		if(title.trim().equals("")){
			result = false;
			errMessage.append(
					"\nNO TITLE"
					);
		}

		// -9 stays when returntype is not an integer and, like any value other than 1 or 2, is
		// reported as an invalid return type.
		int iReturnType = -9;
		try{
			iReturnType = Integer.valueOf(returntype.trim());
		}catch(Exception e){
		}

		if(iReturnType == Integer.valueOf("1" )){
			iReturnType = Integer.valueOf("1");
		}else if(iReturnType == Integer.valueOf("2")){
			iReturnType = Integer.valueOf("2");
		}else{
			result = false;
			errMessage.append(
					"\nINVALID RETURN TYPE"
					);
		}


		if(iReturnType == Integer.valueOf("1")){
			if(image.trim().equals("")){
				result = false;
				errMessage.append(
						"\nIMG NOT SPECIFIED"
						);
			}else{
				if(!image.toLowerCase().startsWith("http://") &&
						!image.toLowerCase().startsWith("https://") ){
					errMessage.append(
							"\nIMG HAS NO VALID PREFIX"
							);
				}
				
				if(!image.toLowerCase().endsWith(".jpg") &&
				   !image.toLowerCase().endsWith(".gif") &&
				   !image.toLowerCase().endsWith(".png")){
						
					errMessage.append(
							"\nIMG HAS NO VALID SUFFIX"
							);
					}
			}
			
			if(kw.trim().equals("")){
				result = false;
				errMessage.append(
						"\nNO KW"
						);
			}
		}else if(iReturnType == Integer.valueOf("2")){
			if(url.trim().equals("")){
				result = false;
				errMessage.append(
						"\nURL NOT SPECIFIED"
						);
			}else{
				if(!url.toLowerCase().startsWith("http://") &&
						!url.toLowerCase().startsWith("https://")){
					result = false;
					errMessage.append(
							"\nURL INVALID"
							);
				}
			}
		}

		if(e_url.trim().equals("")){
			result = false;
			errMessage.append(
					"\nEARLY URL NOT SPECIFIED"
					);
		}else{
			if(!e_url.toLowerCase().startsWith("http://") &&
					!e_url.toLowerCase().startsWith("https://")){
				result = false;
				errMessage.append(
						"\nEARLY URL INVALID"
						);
			}
		}

		if(l_url.trim().equals("")){
			result = false;
			errMessage.append(
					"\nLATE URL NOT SPECIFIED"
					);
		}else{
			if(!l_url.toLowerCase().startsWith("http://") &&
					!l_url.toLowerCase().startsWith("https://")){
				result = false;
				errMessage.append(
						"\nLATE URL INVALID"
						);
			}
		}

		if(err_url.trim().equals("")){
			result = false;
			errMessage.append(
					"\nERROR URL NOT SPECIFIED"
					);
		}else{
			if(!err_url.toLowerCase().startsWith("http://") &&
					!err_url.toLowerCase().startsWith("https://")){
				result = false;
				errMessage.append(
						"\nERROR URL INVALID"
						);
			}
		}

		String startDate = StartDate.trim();
		String expireDate = expdate.trim();
		Date startDate_ = null;
		Date expireDate_ = null;

		// Dates must be slash-separated year/month/day; when parsing fails the Date stays null and
		// is reported as invalid. The format is lenient by default, so a month of 13 parses and
		// rolls into the following year.
		SimpleDateFormat dsFormat = new SimpleDateFormat("yyyy/MM/dd");

		if(startDate.equals("")){
			result = false;
			errMessage.append(
					"\nNO START DATE"
					);
		}else{
			try{
				startDate_ = dsFormat.parse(startDate.trim());
			}catch(ParseException pe){
			}
			
			if(startDate_ == null){
				result = false;
				errMessage.append(
						"\nSTART DATE INVALID"
						);
			}

		}

		if(expireDate.equals("")){
			result = false;
			errMessage.append(
					"\nNO EXP'D DATE"
					);
		}else{
			
			try{
				expireDate_ = dsFormat.parse(expireDate.trim());
			}catch(ParseException pe){
			}
			
			if(expireDate_ == null){
				result = false;
				errMessage.append(
						"\nEXP'D DATE INVALID"
						);
			}

		}
		// -2 remains when adctl is not an integer, and the failure is logged; only 1 and 2 pass.
		int adctlValue = -2;
		try{
			adctlValue = Integer.valueOf(adctl.trim());
		}catch(Exception e){
			Log.e(TAG,"AdCtl Error:" + adctl);
		}
		if(adctlValue != 1 &&
		   adctlValue != 2){
			result = false;
			errMessage.append(
					"\nAD CTL INVALID"
					);
		}

		// Only debuggable builds log the result, as errmsg= followed by the QR code and each error
		// on its own line.
		if(!errMessage.toString().equals("")){
			if(MiscClass.isDebuggable(context)){
				Log.d(TAG,String.format("errmsg=%s%s", QR_code,errMessage));
			}
		}
		
		return result;
		
	}
	/**
	 * Applies the checks of checkPromoData to fields read from a ContentValues record. Some keys
	 * differ from the parameter names: TargetURL supplies the URL, Origin the return type, ADCONT
	 * the ad control and QR_Code the logged code.
	 */
	@SuppressLint("DefaultLocale")
	public static Boolean checkPromoData2(ContentValues target, Context context){

		Boolean result = true;
		StringBuffer errMessage = new StringBuffer("");
		
		String keyword;
		String url;
		String title;
		String image;
		String description;
		String returntype;
		String expdate;
		String adCtl;
		String action;
		String e_url;
		String l_url;
		String err_url;
		String StartDate;
		String PROMO;
		String qrCode;

		// A missing key becomes an empty string, so it is reported as not specified rather than
		// throwing; a record lacking E_URL adds EARLY URL NOT SPECIFIED and returns false.
		keyword = target.containsKey("kw") ? target.getAsString("kw") : "";
		url = target.containsKey("TargetURL") ? target.getAsString("TargetURL") : "";
		title = target.containsKey("title") ? target.getAsString("title") : "";
		image = target.containsKey("image") ? target.getAsString("image") : "";
		description = target.containsKey("Description") ? target.getAsString("Description") : "";
		returntype = target.containsKey("Origin") ? target.getAsString("Origin") : "";
		expdate = target.containsKey("ExpDate") ? target.getAsString("ExpDate") : "";
		adCtl = target.containsKey("ADCONT") ? target.getAsString("ADCONT") : "";
		action = target.containsKey("ACTION") ? target.getAsString("ACTION") : "";
		e_url = target.containsKey("E_URL") ? target.getAsString("E_URL") : "";
		l_url = target.containsKey("L_URL") ? target.getAsString("L_URL") : "";
		err_url = target.containsKey("ERR_URL") ? target.getAsString("ERR_URL") : "";
		StartDate = target.containsKey("StartDate") ? target.getAsString("StartDate") : "";
		PROMO = target.containsKey("PROMO") ? target.getAsString("PROMO") : "";
		qrCode = target.containsKey("QR_Code") ? target.getAsString("QR_Code") : "";


		if(title.trim().equals("")){
			result = false;
			errMessage.append(
					"\nNO TITLE"
					);
		}

		int iReturnType = -9;
		try{
			iReturnType = Integer.valueOf(returntype.trim());
		}catch(Exception e){
		}

		if(iReturnType == Integer.valueOf("1" )){
			iReturnType = Integer.valueOf("1");
		}else if(iReturnType == Integer.valueOf("2")){
			iReturnType = Integer.valueOf("2");
		}else{
			result = false;
			errMessage.append(
					"\nINVALID RETURN TYPE"
					);
		}


		// As in checkPromoData, image prefix and suffix problems are logged but do not make the
		// result false.
		if(iReturnType == Integer.valueOf("1")){
			if(image.trim().equals("")){
				result = false;
				errMessage.append(
						"\nIMG NOT SPECIFIED"
						);
			}else{
				if(!image.toLowerCase().startsWith("http://") &&
						!image.toLowerCase().startsWith("https://") ){
					errMessage.append(
							"\nIMG HAS NO VALID PREFIX"
							);
				}
				
				if(!image.toLowerCase().endsWith(".jpg") &&
				   !image.toLowerCase().endsWith(".gif") &&
				   !image.toLowerCase().endsWith(".png")){
						
					errMessage.append(
							"\nIMG HAS NO VALID SUFFIX"
							);
					}
			}
			
			if(keyword.trim().equals("")){
				result = false;
				errMessage.append(
						"\nNO KW"
						);
			}
		}else if(iReturnType == Integer.valueOf("2")){
			if(url.trim().equals("")){
				result = false;
				errMessage.append(
						"\nURL NOT SPECIFIED"
						);
			}else{
				if(!url.toLowerCase().startsWith("http://") &&
						!url.toLowerCase().startsWith("https://")){
					result = false;
					errMessage.append(
							"\nURL INVALID"
							);
				}
			}
		}

		// The early, late and error URLs stay required whatever the return type.
		if(e_url.trim().equals("")){
			result = false;
			errMessage.append(
					"\nEARLY URL NOT SPECIFIED"
					);
		}else{
			if(!e_url.toLowerCase().startsWith("http://") &&
					!e_url.toLowerCase().startsWith("https://")){
				result = false;
				errMessage.append(
						"\nEARLY URL INVALID"
						);
			}
		}

		if(l_url.trim().equals("")){
			result = false;
			errMessage.append(
					"\nLATE URL NOT SPECIFIED"
					);
		}else{
			if(!l_url.toLowerCase().startsWith("http://") &&
					!l_url.toLowerCase().startsWith("https://")){
				result = false;
				errMessage.append(
						"\nLATE URL INVALID"
						);
			}
		}

		if(err_url.trim().equals("")){
			result = false;
			errMessage.append(
					"\nERROR URL NOT SPECIFIED"
					);
		}else{
			if(!err_url.toLowerCase().startsWith("http://") &&
					!err_url.toLowerCase().startsWith("https://")){
				result = false;
				errMessage.append(
						"\nERROR URL INVALID"
						);
			}
		}

		String startDate = StartDate.trim();
		String expireDate = expdate.trim();
		Date startDate_ = null;
		Date expireDate_ = null;

		// Uses the same lenient year/month/day parsing as checkPromoData; an unparseable date
		// yields null and an invalid-date error.
		SimpleDateFormat dsFormat = new SimpleDateFormat("yyyy/MM/dd");

		if(startDate.equals("")){
			result = false;
			errMessage.append(
					"\nNO START DATE"
					);
		}else{
			try{
				startDate_ = dsFormat.parse(startDate.trim());
			}catch(ParseException pe){
			}
			
			if(startDate_ == null){
				result = false;
				errMessage.append(
						"\nSTART DATE INVALID"
						);
			}

		}

		if(expireDate.equals("")){
			result = false;
			errMessage.append(
					"\nNO EXP'D DATE"
					);
		}else{
			
			try{
				expireDate_ = dsFormat.parse(expireDate.trim());
			}catch(ParseException pe){
			}
			
			if(expireDate_ == null){
				result = false;
				errMessage.append(
						"\nEXP'D DATE INVALID"
						);
			}

		}
		int adctlValue = -2;
		try{
			adctlValue = Integer.valueOf(adCtl.trim());
		}catch(Exception e){
			Log.e(TAG,"AdCtl Error:" + adCtl);
		}
		if(adctlValue != 1 &&
		   adctlValue != 2){
			result = false;
			errMessage.append(
					"\nAD CTL INVALID"
					);
		}

		if(!errMessage.toString().equals("")){
			if(MiscClass.isDebuggable(context)){
				Log.d(TAG,String.format("errmsg=%s%s", qrCode,errMessage));
			}
		}
		
		return result;
		
	}
	

}
