/*
 * Prepares parse state from the context: a ContentValues array sized by
 * GetContent.COUNT_PAR_INQUIRE with every slot null, a site label read through CodeConvert, and
 * the two URL alias maps that CodeConvert exposes.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;


public class ParsePict {

	private static final String TAG = "ParsePict";

	private Context _context;

	private String strHTML;
	private Integer iCtr = 0;
	private Integer TTLCount = iCtr;

	private String strSiteURL = "";

	private Boolean EOFflag = Boolean.TRUE;

	private HashMap<Integer,String> mapURL, mapDest;

	private ContentValues ary[];

	public ParsePict(Context context){
				
		_context = context;
		ary = new ContentValues[GetContent.COUNT_PAR_INQUIRE(false, context)];
		
		for(int ii = 0 ; ii < ary.length ; ii++){
			ary[ii] = null;
		}

		CodeConvert codeConv = new CodeConvert(_context);
		Integer iTmpSite;
		// A temporary site code that is missing or not numeric falls back to 0, which skips the
		// lookup; a non-empty site URL is stored in parentheses, so abc becomes (abc).
		try{
			iTmpSite = Integer.valueOf(codeConv.GetTmpSite());
		}catch(Exception e){
			iTmpSite = 0;
		}

		if(iTmpSite > 0){			
			strSiteURL = codeConv.getSiteURL(iTmpSite);
			if(!strSiteURL.equals("")){
				strSiteURL = "(" + strSiteURL + ")";
			}
		}

		mapURL = codeConv.mapURLAlias;
		mapDest = codeConv.mapURLAliasB;


	}

}
