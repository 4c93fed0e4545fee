/*
 * Reads a block of text holding one "name[qualifier]=value" setting per line and writes each value
 * into the app's default SharedPreferences under a fixed DEF_ key. setParm2Prefs walks the lines
 * in order and tests each against the PARM_ regexes in a fixed priority. On a hit it asks
 * isValidEnv whether the qualifier fits this device, then SetXXX stores the value or delXXX
 * removes it. The instance keeps the first character of the OS version and two flags, ClearAllFlag
 * and ParseStartedFlag, which decide how much a ClearAll line erases. Static helpers let other
 * code check stored regexes for syntax errors and draw a random yes/no for ad display from the
 * stored percentage.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class setParm2Pref {
	private static final String TAG="setParm2Pref";
	/**
	 * Every setting regex is anchored at the line start and captures, right after its prefix, a
	 * lazy group holding the environment qualifier up to the first '=', then the value; for
	 * "ua-And4=abc", PARM_UA yields "-And4" and "abc". ClearAll accepts only Y or y after '='.
	 */
	private final String PARM_CLEAR_ALL = "^ClearAll(.*?)=[Yy]";
	private final String PARM_UA = "^ua(.*?)=(.*)$";
	/**
	 * Group 1 is a one-character pattern id, group 2 an optional "_digit" suffix, group 3 the
	 * qualifier and group 4 the value; "ptn3_1=x" is stored under DEF_PATTERN3_1.
	 */
	private final String PARM_PTN = "^ptn([a-zA-Z0-9])(_\\d)?(.*?)=(.*)$";
	final String PARM_YPTN = "yptn([a-zA-Z0-9])(_\\d)?(.*?)=(.*)$";
	private final String PARM_INL = "^inl(.*?)=(.*)$";
	private final String PARM_INL2 = "^inl2(.*?)=(.*)$";
	private final String PARM_THUMBNAIL="^thmb(.*?)=(.*)$";
	private final String PARM_THUMBNAIL1="^thm1(.*?)=(.*)$";
	private final String PARM_THUMBNAIL2="^thm2(.*?)=(.*)$";
	private final String PARM_INFOCAPTION="^icap(.*?)=(.*)$";
	/**
	 * The value runs to the last comma that is followed by one to five digits at the line end;
	 * those digits are the priority compared against DEF_POPPOP_CNT.
	 */
	private final String PARM_POP = "^pop(.*?)=(.*),(\\d{1,5})$";	//ポップアップ
	/**
	 * A value outside these forms makes the whole line fail to match, so the line falls through
	 * every later test.
	 */
	private final String PARM_ADCOLOR = "^adcl(.*?)=(\\*|[0-9a-fA-F]{6},[0-9a-fA-F]{6},[0-9a-fA-F]{6},[0-9a-fA-F]{6})?$";
	/**
	 * "adpb=" matches with no value group and so deletes the stored percentage, while "adpb=150"
	 * does not match at all.
	 */
	private final String PARM_ADPROB = "^adpb(.*?)=(\\*|100|\\d{1,2})?%?$";
	
	private final String PARM_EXTPHOTO="^ex_p(.*?)=(.*)$";	//サムネイル
	private final String PARM_EXTDESC="^ex_d(.*?)=(.*)$";	//description
	private final String PARM_EXTTITLE="^ex_t(.*?)=(.*)$";
	private final String PARM_PPTN1="^ppp1(.*?)=(.*)$";
	private final String PARM_PPTNDESC="^ppde(.*?)=(.*)$";	//description
	private final String PARM_PPTNTITLE="^ppti(.*?)=(.*)$";
	private final String PARM_PPTNIMG="^ppim(.*?)=(.*)$";	//サムネイル
	private final String PARM_PPTNURL="^ppur(.*?)=(.*)$";
	private final String PARM_SRCHOPT="^sopt(.*?)=([01])$";	//検索オプション
	private final String PARM_SRCHRECOMMENDED="^srec(.*?)=((\\s*\\d{1,3},)*\\s*\\d{1,3})$";	//推薦サイト
	private final String PARM_TOOMUCHKEYWORDS="^kwtm(.*?)=(.*)$";	//キーワード過大時の警告メッセージ
	private final String PARM_COUNTPARQUERY="^numb(.*?)=([12345]\\d)$";
	private final String PARM_URLEN="^urlen(.*?)=(.*)$";
	private final String PARM_URLJA="^urlja(.*?)=(.*)$";
	private final String PARM_URLYTEN="^urlyten(.*?)=(.*)$";
	private final String PARM_URLYTJA="^urlytja(.*?)=(.*)$";
	private final String PARM_URLIMGJ="^urlimgj(.*?)=(.*)$";
	private final String PARM_URLIMGE="^urlimge(.*?)=(.*)$";
	private final String PARM_NORKTN="^norktn(.*?)=([01])$";
	private final String PARM_FBAD="^fbad(.*?)=([01])$";

	public static final String DEF_UA="DEF_USERAGENT";
	/**
	 * Pattern ids known to ClearAll and CheckPatternSyntax; a ptn line with another id is still
	 * stored, but neither of them erases or checks it.
	 */
	private static final String SPECIAL_PTN="0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F,G,H,I,J,3_1,3_2,6_0,6_1,6_2";
	public static final String DEF_PTN="DEF_PATTERN";
	public static final String DEF_INLINE="DEF_INLINE";
	public static final String DEF_INLINE2="DEF_INLINE2";
	public static final String DEF_THUMBNAIL="DEF_THUMBNAIL";	//サムネイル
	public static final String DEF_THUMBNAIL1="DEF_THUMBNAIL1";
	public static final String DEF_THUMBNAIL2="DEF_THUMBNAIL2";
	public static final String DEF_INFOCAPTION="DEF_INFOCAPTION";	//詳細情報表示の場合の見出し
	public static final String DEF_POPPOP="DEF_POPPOP";			//ポップアップ用正規表現
	public static final String DEF_POPPOP_CNT="DEF_POPPOP_CNT";	//ポップアップ用正規表現の番号(大きい方を採用)
	public static final String DEF_ADCOLOR="DEF_ADCOLOR";			//広告の色指定(*か4つのカンマ区切り)
	public static final String DEF_ADPROB="DEF_ADPROB";			//広告を表示するか否かの確率(パーセント)

	public static final String DEF_EXTPHOTO="DEF_EXTPHOTO";		//外部サイトに対し取得するための正規表現(タイトル/説明/画像リンク=)
	public static final String DEF_EXTDESC="DEF_EXTDESC";			
	public static final String DEF_EXTTITLE="DEF_EXTTITLE";	

	public static final String DEF_PPTN1="DEF_PPTN1";
	public static final String DEF_PPTNDESC="DEF_PPTNDESC";
	public static final String DEF_PPTNTITLE="DEF_PPTNTITLE";
	public static final String DEF_PPTNIMG="DEF_PPTNIMG";
	public static final String DEF_PPTNURL="DEF_PPTNURL";
	public static final String DEF_SRCHOPT="DEF_SEARCHOPT";			
	public static final String DEF_SRCHRECOMMENDED="DEF_SEARCHRECOMMENDEDSITES";			
	public static final String DEF_TOOMUCHKEYWORDS="DEF_TOOMUCHKEYWORDS";			
	public static final String DEF_COUNTPARQUERY="DEF_COUNTPARQUERY";			
	public static final String DEF_URLEN="DEF_URLEN";	
	public static final String DEF_URLJA="DEF_URLJA";		
	public static final String DEF_URLYTEN="DEF_URLYTEN";	
	public static final String DEF_URLYTJA="DEF_URLYTJA";	
	public static final String DEF_URLIMGE="DEF_URLIMGE";
	public static final String DEF_URLIMGJ="DEF_URLIMGJ";
	public static final String DEF_NORKTN="DEF_NORKTN";			
	public static final String DEF_FBAD="DEF_FBAD";

	public static final String SYSTEM_UA="*";
	private final int TAB_VER=1;
	private final int PHONE_VER=0;
	private final String __OSTYPE__="And";

	private Boolean ClearAllFlag=false;		//引数追加で全引数クリア
	private Boolean ja=false;				//日本語ならtrue
	/**
	 * Both flags only ever go from false to true during this object's life; once either is set, a
	 * later ClearAll no longer removes the pattern keys or resets the ad percentage.
	 */
	private Boolean ParseStartedFlag=false;
	private SharedPreferences pr=null;
	/**
	 * Holds only the first character of the OS version, compared with the digit in a "-And<digit>"
	 * qualifier.
	 */
	private String strOSVer="";
	private Boolean debuggable=false;
	private Context _context;

	/**
	 * Counts every physical line, blanks and comments included, and is reset at each parse.
	 */
	private int lineCtr=0;
	public setParm2Pref(Context cnt) {
		this._context=cnt;
		pr = PreferenceManager.getDefaultSharedPreferences(_context);
		this.strOSVer=MiscClass.getOSVer();
		// Keeping one character turns "4.4.2" into "4"; a null or empty version leaves the field
		// empty.
		if (this.strOSVer!=null && this.strOSVer.length()>0)
			this.strOSVer=this.strOSVer.substring(0,1);

		this.debuggable=MiscClass.isDebuggable(this._context);

	}
	/**
	 * Returns true only when every regex that was tested passed; ret=(ret)?tmpRet:ret works as a
	 * logical AND that still runs every later check, so each bad regex is logged.
	 */
	public static Boolean CheckPatternSyntax(Context cnt){
		Boolean ret=true;
		MiscClass.isDebuggable(cnt);
		String[] ptns=SPECIAL_PTN.split(",");
		for (int i=0;i<ptns.length;i++){
			String strKey=DEF_PTN+ptns[i];
			Boolean tmpRet=true;
			int grpcnt=1;
			// A pattern containing '*' anywhere is skipped, while inline and thumbnail below are
			// skipped only when exactly "*".
			if (
					MiscClass.GetXXX(strKey, "", cnt)!=null &&
					!MiscClass.GetXXX(strKey, "", cnt).equals("") &&
					!MiscClass.GetXXX(strKey, "", cnt).contains("*")
				){
				// DEF_PATTERN1 must supply two capture groups; every other pattern needs one.
				if (strKey.equals(DEF_PTN+"1"))
					grpcnt=2;
				tmpRet=CheckRegxSyntax(MiscClass.GetXXX(strKey, "", cnt),grpcnt);
			}
			ret=(ret)?tmpRet:ret;
		}
		Boolean tmpRet=true;
		if (
				MiscClass.GetXXX(DEF_INLINE, "", cnt)!=null &&
				!MiscClass.GetXXX(DEF_INLINE, "", cnt).trim().equals("") &&
				!MiscClass.GetXXX(DEF_INLINE, "", cnt).equals("*")
			)
			tmpRet=CheckRegxSyntax(MiscClass.GetXXX(DEF_INLINE, "", cnt),1);
		ret=(ret)?tmpRet:ret;
		if (
				MiscClass.GetXXX(DEF_THUMBNAIL, "", cnt)!=null &&
				!MiscClass.GetXXX(DEF_THUMBNAIL, "", cnt).trim().equals("") &&
				!MiscClass.GetXXX(DEF_THUMBNAIL, "", cnt).equals("*")
			){
				tmpRet=CheckRegxSyntax(MiscClass.GetXXX(DEF_THUMBNAIL, "", cnt),1);
				ret=(ret)?tmpRet:ret;
		}

		return ret;
	}
	/**
	 * Applies the regex to a fixed alphabet string once per group index from 1 to nGetCount; any
	 * exception thrown there is logged and yields false. A null regex yields false and an empty
	 * one true, without testing.
	 */
	private static Boolean CheckRegxSyntax(String val,final int nGetCount){
		if (val==null) return false;
		if (val.equals("")) return true;
		Boolean ret=false;
		try{
			for (int idx=1;idx<=nGetCount;idx++){
				MiscClass.getFindString("ABCDEFGHIJKLMNOPQRSTUVWXYZ", val, idx);
			}
			ret=true;
		}catch(Exception e){
			Log.e(TAG,
					String.format(
						"RegX Syntax Error:%s\n%s,%s",
						val,
						e.getMessage(),
						e.getClass().toString()
					)
			);
		}finally{
		}
		return ret;
	}
	/**
	 * Pattern keys are removed, and the ad percentage reset to "50", only on the first ClearAll
	 * before any setting line was applied; the keys in defs are removed every time. DEF_POPPOP_CNT
	 * is not in defs, so after a clear a new pop line still needs a higher number than the stored
	 * one.
	 */
	private void ClearAll(){
		if (!this.ClearAllFlag && !this.ParseStartedFlag){
			String[] ptns=SPECIAL_PTN.split(",");
			for (int i=0;i<ptns.length;i++){
				String strKey=DEF_PTN+ptns[i];
				delXXX(strKey);
			}
			SetXXX("50",DEF_ADPROB);
			
		}
		String[] defs={
			DEF_UA,
			DEF_INLINE,
			DEF_INLINE2,
			DEF_THUMBNAIL,
			DEF_THUMBNAIL1,
			DEF_THUMBNAIL2,
			DEF_INFOCAPTION,
			DEF_POPPOP,
			DEF_ADCOLOR,
			DEF_EXTPHOTO,
			DEF_EXTDESC,
			DEF_EXTTITLE,
			DEF_PPTN1,
			DEF_PPTNTITLE,
			DEF_PPTNIMG,
			DEF_PPTNDESC,
			DEF_PPTNURL,
			DEF_SRCHOPT,
			DEF_SRCHRECOMMENDED,
			DEF_TOOMUCHKEYWORDS,
			DEF_COUNTPARQUERY,
			DEF_URLEN,
			DEF_URLJA,
			DEF_URLYTEN,
			DEF_URLYTJA,
			DEF_URLIMGE,
			DEF_URLIMGJ,
			DEF_NORKTN
		};
		for (int i=0;i<defs.length;i++){
			delXXX(defs[i]);
		}
		this.ClearAllFlag=true;
		this.ParseStartedFlag=true;
	}
	/**
	 * Skips the write when the value read through MiscClass.GetXXX already equals val, so an
	 * unchanged setting costs no commit; a null val is stored as "". commit writes synchronously.
	 */
	private void SetXXX(String val,String keyname){
		if (keyname == null || keyname.equals(""))
			return;
		if (MiscClass.GetXXX(keyname, "", this._context)!=null && MiscClass.GetXXX(keyname, "", this._context).equals(val)) return;
		SharedPreferences.Editor ed = this.pr.edit();
		ed.putString(keyname, (val==null)?"":val);
		ed.commit();
	}
	/**
	 * Commits only when the key exists.
	 */
	private void delXXX(String keyname){
		if (keyname == null || keyname.equals(""))
			return;
		if (!this.pr.contains(keyname))
			return;
		SharedPreferences.Editor ed = this.pr.edit();
		ed.remove(keyname);
		ed.commit();
	}
	/**
	 * Draws rand from 1 to 100 and returns true when it is at most the stored percentage, which is
	 * 50 by default or when reading fails. At 30, draws 1 to 30 give true, about 30% of calls; 0
	 * never gives true and 100 always does.
	 */
	public static Boolean getAdProbability(String PrefKeyname,Context cnt){	//確率に従い広告を表示するか否かを返す
		boolean debuggable = MiscClass.isDebuggable(cnt);

		int probability=50;
		if (PrefKeyname!=null && !PrefKeyname.trim().equals("")){
			try{
				probability = MiscClass.GetXXX(PrefKeyname, 50, cnt);
			}catch(Exception e){}
		}
		Random r = new Random(System.currentTimeMillis());
		int rand=r.nextInt(100)+1;
		Boolean ret=(rand<=probability)?true:false;
		if (debuggable){
			Log.d(TAG,String.format("rand=%d,%d",rand,probability));
			Log.d(TAG, "YN=" + ret);
		}
		return ret;

	}
	/**
	 * Compiles the pattern on each call and returns the requested group of the first find, or null
	 * on no match or a blank argument. A group that took no part in the match, such as PARM_PTN's
	 * optional suffix, also comes back null. An index above the group count throws
	 * IndexOutOfBoundsException.
	 */
	private String getFindString(String strPattern,String strTarget,int nIndex){
		String ret=null;
		if (strPattern == null || strPattern.equals("")) return ret;
		if (strTarget == null || strTarget.equals("")) return ret;
		if (nIndex<0) return ret;	//負数は処理しない
		Pattern pt = Pattern.compile(strPattern);
		Matcher mc = pt.matcher(strTarget);
		if (mc.find()) ret=mc.group(nIndex);
		return ret;
	}
	/**
	 * Returns null rather than def when the key is absent, so callers can tell "never set" from a
	 * stored value.
	 */
	private String getXXX(String key,String def){
		String ret=null;
		if (key==null || key.equals("")) return ret;
		if (!this.pr.contains(key)) return ret;
		ret=this.pr.getString(key, def);
		return ret;
	}
 	/**
 	 * A blank qualifier applies everywhere. Otherwise it must start with "-And", optionally
 	 * followed by a digit equal to strOSVer; a trailing "-1" then limits it to tablets and "-0" to
 	 * phones. "-And4-1" with version "4" is true on a tablet and false on a phone; "-And5" or
 	 * "-iOS" is false.
 	 */
 	private Boolean isValidEnv(String val){
		Boolean ret=true;
		if (val==null || val.trim().equals("")) return ret;
		String prefix="^-". concat(this.__OSTYPE__);
		String gotitem=getFindString(prefix.concat("(\\d?)"),val,1);
		if (gotitem != null && (gotitem.equals("") || gotitem.equals(this.strOSVer))){
			ret=true;
		}else{
			ret=false;
		}
		if (ret){
			Boolean isTab=MiscClass.isApp4TAB(this._context);
			if (val.endsWith("-1")) ret=isTab;
			else if (val.endsWith("-0")) ret=(isTab)?false:true;
			else ret=ret;
		}
		return ret;
	}

	/**
	 * Returns true whenever the line matches ptn, even when the qualifier rules out this device,
	 * so the caller stops trying other patterns; a blank value deletes the key instead of storing
	 * "".
	 */
	public Boolean ParseParm(String val,String ptn,int ptncnt,String strKeyname,int icnt){
		Boolean ret=false;
		String gotitem=getFindString(ptn,val,ptncnt);
		if (gotitem!=null){
			if (isValidEnv(gotitem)){
				String v=getFindString(ptn,val,icnt);
				if (v!=null && !v.trim().equals(""))	SetXXX(v.trim(),strKeyname);
				else delXXX(strKeyname);
			}
			ret=true;
		}
		return ret;
	}

	public Boolean setParm2Prefs(String totalParam){
		Boolean ret=false;
		String ptns[]={
				PARM_THUMBNAIL,
				PARM_THUMBNAIL1,
				PARM_THUMBNAIL2,
				PARM_INFOCAPTION,
				PARM_EXTTITLE,
				PARM_EXTDESC,
				PARM_EXTPHOTO,
				PARM_PPTN1,
				PARM_PPTNTITLE,
				PARM_PPTNDESC,
				PARM_PPTNIMG,
				PARM_PPTNURL,
				PARM_SRCHOPT,
				PARM_SRCHRECOMMENDED,
				PARM_TOOMUCHKEYWORDS,
				PARM_COUNTPARQUERY,
				PARM_URLEN,
				PARM_URLJA,
				PARM_URLYTEN,
				PARM_URLYTJA,
				PARM_URLIMGE,
				PARM_URLIMGJ,
				PARM_NORKTN,
				PARM_FBAD
		};
		String keynames[]={
				DEF_THUMBNAIL,
				DEF_THUMBNAIL1,
				DEF_THUMBNAIL2,
				DEF_INFOCAPTION,
				DEF_EXTTITLE,
				DEF_EXTDESC,
				DEF_EXTPHOTO,
				DEF_PPTN1,
				DEF_PPTNTITLE,
				DEF_PPTNDESC,
				DEF_PPTNIMG,
				DEF_PPTNURL,
				DEF_SRCHOPT,
				DEF_SRCHRECOMMENDED,
				DEF_TOOMUCHKEYWORDS,
				DEF_COUNTPARQUERY,
				DEF_URLEN,
				DEF_URLJA,
				DEF_URLYTEN,
				DEF_URLYTJA,
				DEF_URLIMGE,
				DEF_URLIMGJ,
				DEF_NORKTN,
				DEF_FBAD
		};
		
		// Blank input returns false without touching preferences.
		if (totalParam==null || totalParam.trim().equals("")) return false;
		// 1行ごとに配列に
		String pattern="\\xEF\\xBB\\xBF|\\xEF\\xBF\\xBE";	//unicode bom
		// The byte sequences are removed before the blank check, so input made only of them also
		// returns false.
		String cleaned=totalParam.replaceAll(pattern, "");
		if (cleaned.trim().equals("")) return ret;
		// Splitting on "\n" leaves any "\r" at the end of each line, and the trim below removes
		// it.
		String[] lines=cleaned.split("\n");
		int len=lines.length;
		this.lineCtr=0;
		
		this.ja=MiscClass.isPrefLangJapanese();	//日本語ならtrue
		if (this.debuggable)	//DEBUG
			Log.d(TAG,"setParm2Prefs");
		for (int i=0;i < len;i++){
			this.lineCtr++;
			String line=(lines[i]!=null)?lines[i].trim():"";
			String gotitem;
			if (line.equals("")) continue;
			if (line.startsWith("#")) continue;	//コメント
			// The first pattern that matches consumes the line through continue. The tests run in
			// this order: ClearAll, ua, ptn, inl, inl2, pop, adpb, adcl, then the table in array
			// order.
			gotitem=getFindString(PARM_CLEAR_ALL,line,1);
			if (gotitem!=null){
				// A ClearAll line sets ParseStartedFlag only through ClearAll itself, so it is
				// left unset when the qualifier excludes this device.
				if (isValidEnv(gotitem))
					ClearAll();
				continue;
			}
			gotitem=getFindString(PARM_UA,line,1);	//UserAgentは日本語,Englishに依存しない
			if (gotitem!=null){
				//ua指定?
				if (isValidEnv(gotitem)){
					gotitem=getFindString(PARM_UA,line,2);
					// Unlike ParseParm, the ua, ptn, inl and inl2 branches store an empty string
					// for a blank value rather than deleting the key.
					if (gotitem!=null && !gotitem.trim().equals(""))	SetXXX(gotitem.trim(),DEF_UA);
					else SetXXX("",DEF_UA);
				}
				// The flag is set even when the qualifier excluded this device, so a later
				// ClearAll no longer erases pattern keys.
				this.ParseStartedFlag=true;
				continue;
			}
			gotitem=getFindString(PARM_PTN,line,3);
			if (gotitem!=null){
				//ptn指定?
				if (isValidEnv(gotitem)){
					gotitem=getFindString(PARM_PTN,line,4);
					// Upper-casing makes "ptna" and "ptnA" write the same key.
					String strKey=getFindString(PARM_PTN,line,1).toUpperCase()+((getFindString(PARM_PTN,line,2)!=null)?getFindString(PARM_PTN,line,2).toUpperCase():"");
					if (gotitem!=null && !gotitem.trim().equals(""))	SetXXX(gotitem.trim(),DEF_PTN+strKey);
					else SetXXX("",DEF_PTN+strKey);
				}
				this.ParseStartedFlag=true;
				continue;
			}
			gotitem=getFindString(PARM_INL,line,1);
			// PARM_INL also matches inl2 lines, reading "2..." as the qualifier, so those lines
			// are passed on to the PARM_INL2 test.
			if (gotitem!=null && !line.startsWith("inl2")){
				if (isValidEnv(gotitem)){
					gotitem=getFindString(PARM_INL,line,2);
					if (gotitem!=null && !gotitem.trim().equals(""))	SetXXX(gotitem.trim(),DEF_INLINE);
					else SetXXX("",DEF_INLINE);
				}
				this.ParseStartedFlag=true;
				continue;
			}
			gotitem=getFindString(PARM_INL2,line,1);
			if (gotitem!=null){
				if (isValidEnv(gotitem)){
					gotitem=getFindString(PARM_INL2,line,2);
					if (gotitem!=null && !gotitem.trim().equals(""))	SetXXX(gotitem.trim(),DEF_INLINE2);
					else SetXXX("",DEF_INLINE2);
				}
				this.ParseStartedFlag=true;
				continue;
			}
			//ポップアップ用正規表現
			gotitem= getFindString(PARM_POP, line, 1);//OSによる個別化
			if (gotitem!=null){
				if (isValidEnv(gotitem)){
					String popPTN	= getFindString(PARM_POP, line, 2);
					int    popCNT	= Integer.valueOf(getFindString(PARM_POP, line, 3));
					// A missing counter counts as -1, so the first pop line is accepted whatever
					// its number.
					int oldPopCNT	= getXXX(DEF_POPPOP_CNT,"") != null ?
									  Integer.valueOf(getXXX(DEF_POPPOP_CNT,"")) : -1;
					// Only a higher number replaces the stored pattern: with 3 stored, "pop=x,5"
					// stores x and 5, while "pop=y,2" is ignored. A blank pattern with a higher
					// number deletes the pattern but still records the number.
					if (popCNT > oldPopCNT){
						if (popPTN != null && !popPTN.trim().equals(""))
							SetXXX(   popPTN.trim() , DEF_POPPOP);
						else
							delXXX(DEF_POPPOP);
						SetXXX(String.format("%d", popCNT) , DEF_POPPOP_CNT);
					}
				}
				this.ParseStartedFlag=true;
				continue;
			}

			// An adpb line whose value is out of range, such as 150, fails here and matches
			// nothing later, so it is dropped.
			if (ParseParm(line,PARM_ADPROB, 1, DEF_ADPROB, 2)){	//広告を表示する確率(パーセント)
				this.ParseStartedFlag=true;
				continue;
			}
			if (ParseParm(line,PARM_ADCOLOR, 1, DEF_ADCOLOR, 2)){
				this.ParseStartedFlag=true;
				continue;
			}


			Boolean breakflag=false;
			// ptns and keynames are parallel arrays: index j of one names the key for index j of
			// the other, so a new setting must be added to both at the same position.
			for (int j=0;j < ptns.length;j++){
				if (ParseParm(line,ptns[j], 1, keynames[j], 2)){
					this.ParseStartedFlag=true;
					breakflag=true;
					break;
				}
			}
			// Lines matching no pattern are skipped without setting ParseStartedFlag.
			if (breakflag) continue;
			
		}
		return ret;

	}

}
