/*
 * Puts recipe reminders on the device calendar in two ways: addRecipe inserts an event straight
 * into the calendar provider, while showUI opens the calendar editor with a prefilled event. Both
 * accept only a non-blank title and an http or https url, start the event at the top of the hour
 * that holds the time one hour from now, and end it one hour later. Both build a description from
 * the title, an in-app link made from the url without its scheme, the browser url, the memo and a
 * hash tag. addRecipe also needs isCalenderAvailable, which asks for calendar permission when
 * missing and returns the id of the calendar it picks. The activity and the ja flag set at
 * construction decide where events go and whether labels are Japanese or English.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class manages reminder which associate with calender of device.
 * 
 */
public class RecipeReminder {
	/**
	 * This is accessibility state of calendar.
	 */
	private enum calendarAccessibility {
		CALENDAR_DENIED,
		CALENDAR_UNKONWN,
		CALENDAR_ALLOWED,
	};

	private static String TAG="RecipeReminder";

	/**
	 * This is recipe to set calendar.
	 */
	private final String[] __RECIPESEARCH_CALLENDAR__ = new String[]{"レシピ","recipes" };
	/**
	 * This is anouther name of recipe to set calendar.
	 */
	private final String __RECIPESEARCH_CALLENDAR_EN__ = "recipe";

	/**
	 * Activity given to the constructor; addRecipe and showUI use it for the content resolver and
	 * to start the editor, and return false when it is null.
	 */
	private Activity act=null;
	
	/**
	 * This is hash tag for recipe search.
	 */
	private final String __HASH_TAG_RECIPESEARCH__ = "recipesearch"; 
	
	
	/**
	 * This represents into debugging situation or not.
	 */
	private boolean debuggable;
	/**
	 * This represents whether the preferred language is Japanese.
	 */
	private boolean ja;
	/**
	 * This is date string.
	 */
	private String strDate="";
	/**
	 * This is context to keep out.
	 */ 
	private Context		_context=null;
	/**
	 * This is constructor
	 * @param act This is activity
	 */
	public RecipeReminder(Activity act){
        this._context = act.getApplicationContext();
        this.act=act;
		this.debuggable= MiscClass.isDebuggable(this._context);
		this.ja			= MiscClass.isPrefLangJapanese();
        this.strDate="";
        if(this.debuggable){
        	Log.d(TAG,"constructor");
        }
	}

	/**
	 * This function get permission of CALENDER service.
	 */
	public static void getCalendarPermission(Activity act){
		// Check CALENDAR permissions
		if (ContextCompat.checkSelfPermission(act,
				Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(act,
						Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
		{
			// Request code 1 comes back to the activity's permission result callback; the request
			// is asynchronous, so permission is not yet granted when this method returns.
			ActivityCompat.requestPermissions(act,
					new String[]{Manifest.permission.READ_CALENDAR,
							Manifest.permission.WRITE_CALENDAR},
					1);
		}
	}

	/**
	 * This function requests calendar permissions if needed and looks for a Google calendar.
	 * @return id of the first visible Google calendar, or -1 if none is found.
	 */
	@SuppressLint("NewApi")
	public static long isCalenderAvailable(Activity act){
		boolean	debuggable = MiscClass.isDebuggable(act);
		long	nRet = -1;
		String	cals = "";

		// Check CALENDAR permissions
		if (ContextCompat.checkSelfPermission(act,
				Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(act,
						Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
		{
		    // Because the request is asynchronous, the query below can run before the user
		    // answers; a failure there is caught and nRet stays -1.
		    ActivityCompat.requestPermissions(act,
			        new String[]{Manifest.permission.READ_CALENDAR,
			        	     Manifest.permission.WRITE_CALENDAR},
			        1);
		}
		if(act!=null){
			String[] strProjection = {"_id","name","account_name","account_type"};
			Uri calenderUri = android.provider.CalendarContract.Calendars.CONTENT_URI;
			try{
				Cursor cursor = act.getContentResolver().query(
						calenderUri, 
						strProjection, 
						"visible = 1", 
						null, 
						"_id asc");
				cals="";
		        while (cursor!=null && cursor.moveToNext()) {
		        	if(debuggable){
		        		Log.d(TAG,String.format("%s,%s,%s",cursor.getString(1),cursor.getString(2),cursor.getString(3)));
		        	}
		        	// Collects the account type of each row read, with "?" for a null type and
		        	// "<>" between entries; the string is only used by the debug log below.
		        	cals+=(cursor.getString(3)==null?"?":cursor.getString(3))+"<>";
		        	// && binds tighter than ||, so a row matches when its account type is
		        	// "com.google" or its account name ends with "@gmail.com"; rows come in
		        	// ascending _id order, so with rows 3 (local) and 5 (com.google) the result is
		        	// 5.
		        	if(cursor.getString(3)!= null && cursor.getString(3).equals("com.google") || cursor.getString(2)!= null && (cursor.getString(2).endsWith("@gmail.com"))){
		        		nRet=cursor.getInt(0);
		        		break;
		        	}
		        }
		        if(cursor!=null){
		        	cursor.close();
		        }
			}catch(Exception e){
				// Any exception from the query or cursor, such as a missing calendar permission,
				// is logged here and the method returns -1.
				Log.d(TAG,e.getMessage() + "\n" + e.toString());
			}
		}
		if(debuggable){
			Log.d(TAG,"cals=" + cals);
		}
		return(nRet);
	}
	
	/**
	 * This function add RRecipe event using calendar service.
	 * @param title This is title of recipe
	 * @param url This is url of recipe
	 * @param memo This is memorandum of recipe
	 * @return always false
	 */
	@SuppressLint({ "InlinedApi", "NewApi", "DefaultLocale" })
	public Boolean addRecipe(String title, String url, String memo){
		if(act==null){
			Log.d(TAG,String.format("activity is null"));
			return false;
		}
		boolean debuggable= MiscClass.isDebuggable(act);

		// Prefix of the in-app link; the URL-encoded url without its scheme is appended after
		// "q=".
		String formater = "recipesearch://q=";

		if(title==null || title.trim().equals("") || url==null || url.trim().equals("")){
			if(debuggable) Log.d(TAG,String.format("title or url is null"));
			return false;
		}else if((!url.toLowerCase().startsWith("http://")) && (!(url.toLowerCase().startsWith("https://")))){
			if(debuggable) Log.d(TAG,String.format("url has no uri scheme."));
			return false;
		}
	
		{
			Log.d(TAG,String.format("addRecipe@RecipeReminder"));
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			Calendar cal2 = Calendar.getInstance(Locale.getDefault());
            // Example: at 10:25:40, cal becomes 11:25:40 and the set below makes it 11:00:00; set
            // leaves the millisecond field unchanged, so the current milliseconds remain.
            cal.add(Calendar.HOUR_OF_DAY, 1);
            int nYear=cal.get(Calendar.YEAR);
            int nMon =cal.get(Calendar.MONTH);
            int nDay =cal.get(Calendar.DAY_OF_MONTH);
            int nHour=cal.get(Calendar.HOUR_OF_DAY);
            cal.set(nYear, nMon, nDay, nHour, 0, 0);
            // cal2 starts from the same moment plus two hours, giving 12:00:00 in the example; the
            // add carries across midnight, so at 23:10 the start is 00:00 and the end 01:00 of the
            // next day.
            cal2.add(Calendar.HOUR_OF_DAY, 2);
            nYear=cal2.get(Calendar.YEAR);
            nMon =cal2.get(Calendar.MONTH);
            nDay =cal2.get(Calendar.DAY_OF_MONTH);
            nHour=cal2.get(Calendar.HOUR_OF_DAY);
            cal2.set(nYear, nMon, nDay, nHour, 0, 0);
	        ContentValues values = new ContentValues();
	        values.put(Events.TITLE, title);
	        // url without its scheme, used for the app link
	        String urlNoScheme=url;
	        if(url.toLowerCase().startsWith("http://")){
	        	urlNoScheme=url.substring("http://".length());
	        }else if(url.toLowerCase().startsWith("https://")){
	        	urlNoScheme=url.substring("https://".length());
	        }
	        String url2="";
	        try {
				url2=URLEncoder.encode(urlNoScheme,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this fallback is not
				// reached in practice.
				url2="";
			}
	        // Lines are the title, the in-app label, the recipesearch link, the browser label, the
	        // original url, the memo, then the hash tag after blank lines; a null memo is printed
	        // as "null" by String.format.
	        values.put(Events.DESCRIPTION,
			String.format("%s\n■%s\n%s%s\n■%s\n%s\n%s\n\n\n#%s",
                    title,
	        		(ja?"レシピサーチで閲覧":"RecipeSearch"),
	        		formater,url2,
	        		(ja?"ブラウザーで閲覧":"Brwoser"),
	        		url,
	        		memo,
	        		__HASH_TAG_RECIPESEARCH__
	        		));
	        // The calendar is looked up only after the values are built; -1 means no visible
	        // calendar matched or the query failed.
	        long calendarId = isCalenderAvailable(act);
	        if(calendarId == -1){
	        	if(debuggable) Log.d(TAG,String.format("no calendar is available"));
	        	return false;
	        }
	        values.put(Events.CALENDAR_ID, calendarId);
	        values.put(Events.DTSTART, cal.getTimeInMillis());
	        values.put(Events.DTEND, cal2.getTimeInMillis());
	        // Both time zone columns get the default zone's display name rather than its id.
	        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getDisplayName());
	        values.put(Events.EVENT_END_TIMEZONE, TimeZone.getDefault().getDisplayName());
	        values.put(Events.HAS_ALARM, 0);
	        
	        
	        Uri uriAdded;
	        try{
	        	// Inserting without calendar write permission throws SecurityException, which ends
	        	// the method with false.
	        	uriAdded = act.getContentResolver().insert(Events.CONTENT_URI, values);
	        }catch(SecurityException e){
	        	Log.d(TAG,e.toString());
	        	return false;
	        }
	        // uriAdded is the provider's uri of the new event and is logged only in debug mode.
	        if(debuggable){
	        	Log.d(TAG,uriAdded.toString());
	        }
		}
		return false;
	}
	
	/**
	 * This function logs device's calendars
	 * @param StartDate This is not used
	 * @return always true
	 */
	@SuppressLint("NewApi")
	public Boolean getCallendar(String StartDate){
		Boolean blRet = true;
	    String[] projection = {
	    		CalendarContract.Calendars._ID,
	    		CalendarContract.Calendars.NAME,
	    		CalendarContract.Calendars.ACCOUNT_NAME,
	    		CalendarContract.Calendars.ACCOUNT_TYPE
	    		};
		
	    {
			if(debuggable){
				Log.d(TAG,"getCallendar:"+CalendarContract.Calendars.CONTENT_URI.toString());
			}
			Uri calenderUri = CalendarContract.Calendars.CONTENT_URI;

			// Same visible-calendar query as isCalenderAvailable, but every row is logged whatever
			// the debug setting, and StartDate plays no part.
			Cursor cursor = act.getContentResolver().query(
					calenderUri, 
					projection, 
					"visible = 1", 
					null, 
					"_id asc");

	        while (cursor.moveToNext()) {
	        	Log.d(TAG,String.format("id=%d,name=%s,%s,%s",cursor.getInt(0),cursor.getString(1)+"",cursor.getString(2)+"",cursor.getString(3)+""));
	        }
	        cursor.close();
	    }
		
		return blRet;
	}
	
	/**
	 *  This function set recipe to device's calendar.
	 *  @param title This is title of recipe
	 *  @param url This is url of recipe
	 *  @param memo This is memorandum of recipe
	 *  @return always false
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public Boolean showUI(String title, String url, String memo){
		if(act==null){
			Log.d(TAG,String.format("activity is null"));
			return false;
		}
		boolean debuggable= MiscClass.isDebuggable(act);
		if(title==null || title.trim().equals("") || url==null || url.trim().equals("")){
			if(debuggable){
				Log.d(TAG,String.format("title or url is null"));
			}
			return false;
		}else if(!(url.toLowerCase().startsWith("http://")) && !((url.toLowerCase().startsWith("https://")))){
			if(debuggable){
				Log.d(TAG,String.format("url has no uri scheme.")+url);
			}
			return false;
		}
		String formater = "recipesearch://q=";

		{
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			Calendar cal2 = Calendar.getInstance(Locale.getDefault());
            cal.add(Calendar.HOUR_OF_DAY, 1);
            int nYear=cal.get(Calendar.YEAR);
            int nMon =cal.get(Calendar.MONTH);
            int nDay =cal.get(Calendar.DAY_OF_MONTH);
            int nHour=cal.get(Calendar.HOUR_OF_DAY);
            cal.set(nYear, nMon, nDay, nHour, 0, 0);
            cal2.add(Calendar.HOUR_OF_DAY, 2);
            nYear=cal2.get(Calendar.YEAR);
            nMon =cal2.get(Calendar.MONTH);
            nDay =cal2.get(Calendar.DAY_OF_MONTH);
            nHour=cal2.get(Calendar.HOUR_OF_DAY);
            cal2.set(nYear, nMon, nDay, nHour, 0, 0);
			// ACTION_EDIT with the event item type opens a calendar editor, where the user can
			// change, save or discard the event.
			Intent intent = new Intent (Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra(Events.TITLE,title);
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal2.getTimeInMillis());
			intent.putExtra(Events.EVENT_COLOR,Color.RED);
			// url without its scheme, used for the app link
			String urlNoScheme=url;
			if(url.toLowerCase().startsWith("http://")){
				urlNoScheme=url.substring("http://".length());
			}else if(url.toLowerCase().startsWith("https://")){
				urlNoScheme=url.substring("https://".length());
			}
			String url2="";
			try {
				url2=URLEncoder.encode(urlNoScheme,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				url2="";
			}

			// Same description layout as in addRecipe, with one blank line fewer before the hash
			// tag.
			intent.putExtra(Events.DESCRIPTION,
					String.format("%s\n■%s\n%s%s\n■%s\n%s\n%s\n\n#%s",
							title,
							(ja?"レシピサーチで閲覧":"RecipeSearch"),
							formater,url2,
							(ja?"ブラウザーで閲覧":"Brwoser"),
							url,
							memo,
							__HASH_TAG_RECIPESEARCH__
					));
			intent.putExtra(Events.ACCESS_LEVEL, Events.ACCESS_DEFAULT);
			intent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_FREE);
			// Empty ALLOWED_REMINDERS is passed on as given; the editor decides how to treat it.
			intent.putExtra(Events.ALLOWED_REMINDERS,"");		

			// Request code 0 sends the editor's result to the activity's onActivityResult; this
			// method returns before the user finishes editing.
			act.startActivityForResult(intent,0);
		}
		return false;
	}
	
	/**
	 * This function gets may or not GOOGLE CALENDER is installed .
	 * @param context 
	 * @return always 1
	 */
	static public int isGOOGLECALENDARInstalled(Context context){
		return 1;
	}
}
