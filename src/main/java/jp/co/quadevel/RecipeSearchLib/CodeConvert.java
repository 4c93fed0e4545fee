/*
 * Keeps a catalog of recipe search sites in an SQLite table, seeded from three parallel static
 * arrays whose index is the site number (nombre), and serves static choice tables for calorie
 * limit, cooking time, listing type and interface language. The constructor opens the database
 * through the inner DB_Helper, which creates the table or patches rows and columns on every start.
 * The public methods read and update tbl_site rows and mirror the current selection into the
 * default SharedPreferences, chiefly the SiteCategory key. In the table, del_flag=1 hides a
 * retired site, excluded=1 marks a site left out of searches, and code '#' marks the recommended
 * entry. Other methods build search-query text: "site:" lists joined by " OR " and per-language
 * supplementary keywords.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance keeps the Context it was built with; the preference helpers, the dialog and the
 * database helper all use it, so it must stay valid for the life of the object.
 */
public class CodeConvert {
	private static final String TAG="CodeConvert";
	
	/**
	 * ja starts TRUE and is overwritten in the constructor; it chooses between the Japanese and
	 * English description arrays and decides whether stripPrefixSuffix rewrites its input.
	 * debuggable gates every Log.d call in this class.
	 */
	private Boolean debuggable,ja=Boolean.TRUE;
	private Context _context;

	final HashMap <Integer,String> mapsiteNameAlias = new HashMap<Integer,String>() {
		private static final long serialVersionUID = 1L;

		{
			put( 4,"xn--u9j479hu21a.jp");
		}
	};
	/**
	 * URL templates keyed by site number; "$1" is the slot for the text captured by the single
	 * group of the pattern stored under the same key in mapURLAlias.
	 */
	final HashMap <Integer,String> mapURLAliasB= new HashMap<Integer,String>() {
		private static final long serialVersionUID = 2L;

		{
			put(5, "http://recipes.mobile.yahoo.co.jp/detail/top/?cd=$1");
			put(12, "http://erecipe.woman.excite.co.jp/sp/detail/$1");
		}
	};
	/**
	 * Regular expressions keyed by the same site numbers as mapURLAliasB, each with exactly one
	 * capturing group that supplies the "$1" of the matching template.
	 */
	final HashMap <Integer,String> mapURLAlias= new HashMap<Integer,String>() {
		private static final long serialVersionUID = 3L;

		{
			put(5, "http:\\/\\/recipe\\.gourmet\\.yahoo\\.co\\.jp\\/([A-Za-z0-9_]+)\\/");
			put(12, "http:\\/\\/erecipe\\.woman\\.excite\\.co\\.jp\\/[dD][eE][Tt][Aa][Ii][Ll]\\/([A-Za-z0-9_\\.]+)$");
		}
	};
	
    // 日本語テーブルとかを持っておく
    //// 国コード、検索サイト情報
	static final String[] arySiteName={"!全て　","#ぐるなびレシピ","クックパッド","キッコーマン","!味の素レシピ大百科","#Yahooグルメ","レタスクラブ","gooレシピ",
		"みんなのきょうの料理","#NHKその他","!ネスレバランスレシピ","ボブとアンジー","!E・レシピ","#all recipes","AllAbout","Cook Eat Share","オレンジページnet","!ベターホーム）","#使えるレシピ（フォレストの料理教室）","#とっておきレシピ（TOHOガス）","#Oixi[オイシィ］","モンテール[ケーキ・スイーツ]","クスパ","レシピブログ","楽天レシピ","!マルハニチロ 簡単しあわせレシピ","#Heinz おすすめレシピ","!Kirei Style","#うちめしネット","#キューピー(とっておきレシピ)","ベルレシピ","#１ｄｐ","!おつまみレシピ","OISHII HEART.NET","ユウキ食品(料理レシピ集)","TAKAKI BAKERY","#こっこ家族(鶏肉No1サイト)","#免疫料理人 Toshi の生活レシピ","#レシピbyホットペパー","キューピー３分クッキング","ニッスイ","栄養士WEB","フードソムリエ","#E-Style(省エネ＆暮しのスタイル)","TORTOISE(トータス)","くらしプラ酢(mizkan)","ABC Cooking Studio","!お酒にぴったり！おすすめレシピ","#FOODIESレシピ","#drk7.jp(男の料理のレシピ)","#キッチンノート","わこちゃんカフェ(和光堂,離乳食メニュー)","#ミスビット","elle á table","So-net レシピ","相模屋(豆腐百珍)","あじまぁ(沖縄料理レシピ)","#それはただの自炊さ","ほっとコリア","#oicレシピ","#マルハニチロしゅうまいサイト","なんちゃってカッポウ","!永谷園アレンジレシピ","!おきレシ","#レビュナビ(みんなの投稿サイト)","#三ツ矢サイダーのレシピ","#シェフごはん","明治ブルガリアヨーグルト倶楽部","!全て","#味の素レシピ大百科PRO","サントリーレシピッタ","Nadia","!Kurashiru","ゆとりの空間","#MOCO'Sキッチン","DELISH KITCHEN"};
	
	/**
	 * arySiteName, arySiteCode and arySiteURL are parallel: index i describes the row whose nombre
	 * is i, so all three must keep the same length and order. A leading '#' on a name retires the
	 * site and a leading '!' has its name, url and code rewritten on every start
	 * (enUnavailableSite). The entry at index 68 has code and URL '#', which the queries that test
	 * code='#' treat as the recommended entry.
	 */
	static final String [] arySiteCode = { "",
			"H4sIAAAAAAAAANNOz0ssy9RLztfLKlBLzs_1PLkhMAfJy1XJSS0pKk1OTc0qT9PJSS9SyK_1NL8_1KLgGRRJkgtAHW5Jp05AAAA",
			"H4sIAAAAAAAAADXKQQ6AMAgF0duwMeFOiERbWn4XdOHtrYkuJ2-8uKNLsILroE0BH3Ks7HTLBXwgtQQ68u9mmVNN29w5LOlcZ9grD7rvg09SAAAA",
			"H4sIAAAAAAAAADWKPQ6AMAhGb8Niwp0Qiba0fB3o4O2tiY7vZ_1Piji7BCq6DFPAhx6JOt1zA56WWQEf-3CxzqmmbO4clnesMe8sDn1WCZFIAAAA",
			"H4sIAAAAAAAAADWKPQ6AMAhGb8Niwp0Qiba0fB3o4O2tiY7vx4s7ugQruA5SwIccizrdcgGf36SWQEf-olnmVNM2dw5LOtca9pYHjM3K_1FIAAAA",
			"H4sIAAAAAAAAADXKQQ6AMAgF0duwMeFOiERbWn4XdOHtrYkuJ2-8uKNLsILrIAV8yLGq03bLBXwgtQQ68u9mmVNN29w5LOlcZ9grD0my-k5SAAAA",
			"H4sIAAAAAAAAADWKPQ6AMAhGb8Niwp0Qiba0fB3o4O2tiY7vx4s7ugQruA5SwIccizrdcgGfl1oCHfnz1ixzqmmbO4clnWsNe9MDbg50rVIAAAA",
			"H4sIAAAAAAAAADWKPQ6AMAhGb8Niwp0Qiba0fB3o4O2tiY7vx4s7ugQruA5SwIccizrdcgGfl1oCHflzs8yppm3uHJa0nWsNe9MD1BnnfFIAAAA",
			"H4sIAAAAAAAAADWJQQrAIAwEf-OlkD-lqVCNyYrEg7-vhfYyMDOLb4AEVHsSQDtf2yxxLQ5D_1E-LKoz900MXpmNsjvKGliOmZGnzJM-RHmFHcRRYAAAA",
			"H4sIAAAAAAAAANPOy8jWyy_1SyypQy67ML83LLwKSRZkgPgBNl8M0GwAAAA",
			"H4sIAAAAAAAAANPOSy0uyUnVS87XyypQS87Pzy5ITAHyctUSszLz8nPzS_1Khckn5SbqJeWCpysSMfJhwdmV-aV5-EZAsygTxAe_1smmdRAAAA",
			"H4sIAAAAAAAAAMtLLS7JSdVLztfLKlBLzs_1PLkhMAfJy1RKzMvPyc_1NL8qFy2kn5SbqJeWC5ysSMfJh4dmV-aV5-EZAsygTxAWLTpU1RAAAA",
			"H4sIAAAAAAAAAC2JUQqAMAzFbrMfYXcqtbDaba9UBXd7p-wnJIQBc9ozo6VBBZiWD09Uawiry_1nVJg_1rJevZwN0Rk6F_1qxka9bVft0F9XFMAAAA",
			"H4sIAAAAAAAAAC2JUQqAMAzFbrMfYXcqtbDaba9UBXd7p-wnJIQBc9ozo6VBBZiWD08b1RrC6nJ-KQ_1rJevZwN0Rk6F_1qxka9bVfB2TE-1MAAAA",
			"H4sIAAAAAAAAANNOzMlJTMovLdFLztfLKlBLzs_1PLkhMAfJy1RKzMvPyc_1NL8qFySflJuol5YKnKxIx8mDDQhKLU5MyC1GIQDwCaSXwGUQAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVdNOBnJSE0uKMxKLUvWyCtQA8Cl5zB0AAAA",
			"H4sIAAAAAAAAANPOL0rMS08tSExP1ctLLVFLzs_1PLkhM0UvOz1XLzszOzs9NzANy9LIK1NLz84FKQCwAu7Tv-DUAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVdNOytAtSk3OLEjVyypQy8-syATRJfkZ-emJxUAVIF5lYkZ-PpQNAPxZyZs8AAAA",
			"H4sIAAAAAAAAADWKSw6AIAwFb9ONsXcqHxUIfaTigtsLJm4mb15m80BJeh6weHfW2Gk9TQJ7VBpyAXNxblQGHoVNWlru4HbRL5OcFBX9T18ypunAVgAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVUvK0C1KTc4sSNXLKlDLz6zIBNHaJfkZ-emJxUAVIG5lYkZ-PpQNADIrhVY8AAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVUvK0C1KTc4sSNXLKlDTzs-syAQxSvIz8tMTi4EqQLzKxIz8fCgbAGhtFXw8AAAA",
			"H4sIAAAAAAAAANPOzc8rSS0t0kvO18sqUMvPrMgE0cn5-dkFiSlA0Vw1AHg36IIjAAAA",
			"H4sIAAAAAAAAANNOzs_1PzsxLL07OyM_1P0csqUAMJFCSm6CXn56ol5uQkJuWXlgA5ICkAWZfI3C0AAAA",
			"H4sIAAAAAAAAAC3LQQ6AMAgF0duwMXKnFn-MFoFUuL-auJzkzWyjEsbifAaJ-4i2vXWRIrMEotXZkLRMyBFYu_1r-WcOdin98AD8j9utHAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVatMzMjPB7L0sgrUtIsSs0tLUvOg3KLU5MyCVN2knPx0EDcpP0k3MQ-sKTEnByJZDJIAADoz_1DZPAAAA",
			"H4sIAAAAAAAAADWKQQ6AIAwEf8PFwJ9qJbZgu4TAwd9rjNxmMkNFHYaBxEilhZsEixmojY7XLGxGfQpFVxbt6-iZteW4Xzg_1pTpH9j8-r2_16TFsAAAA",
			"H4sIAAAAAAAAANPOSM3Mq9LLKlBLzs_1PLkhM0UvOz1UrSswuLUnNA7JBMgAukbTDJAAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVatMzMjPB7L0sgrUEnNyilKTMwtSi0G8pPwk3cQ8sKKixOzSktQ8qDLtpMz0nPykVL28VBAXAIR2tM9OAAAA",
			"H4sIAAAAAAAAAEvMyUlMyi8t0UvO18sqUEvOz88uSEwB8nLVtEuTMzJzU4szMvXyUkvUAFGssXAqAAAA",
			"H4sIAAAAAAAAANPOTi0vyEzVS87XyypQS8zJSUzKLy2BcpPz87MLElOAvFw1AAsoR88pAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVdNOSs3RzUosyM8DcwHIwd8nGwAAAA",
			"H4sIAAAAAAAAANM2TCnQyypQS87Pzy5ITNFLzs9VS8rQLUpNzixIBUnkFyXmpacWJKan6uWllqgBANvLYFswAAAA",
			"H4sIAAAAAAAAADWKQQ6AIAwEf8PFyJ8KNFIQtql64PdCopfNzGTrwNNhc018UReBqpR8RHODMjBp9Y0uyhKY7QvGUZT3cOJYSkU6Gu7_1_1wL7CAD1WAAAAA",
			"H4sIAAAAAAAAADXJOw6AIBAFwNvQGPdOTyBh-T2CS-HttcByMqgVF5eJp-ThPFkGwqfmkLWz0bhvoiyLfetB4j8H9U6qZ4qYJj2aewGxQWkeVwAAAA",
			"H4sIAAAAAAAAAMvOzM7Oz03M00vO18sqUEvOz88uSEwB8nLVtCvzS7MzoRKJOTmJSfmlJVBuZWJGfj6UnZSfpAs2IFcNADnGVHdOAAAA",
			"H4sIAAAAAAAAAMtLLS7JSdVLztfLKlBLzs_1PLkhMAfJy1bRLErMTszN1kxKzU4sqoQqKUpMzC1J1k3Ly00HcpPwk3cQ8sPLUiuTMEpg5AE2P0PBVAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVdNOzk_1OztfLzEvLVwMA1_1oYNBgAAAA",
			"H4sIAAAAAAAAAB2KQQqAQAgAf-Ml8k9mIratilTQ79vtMjDMLNRlOwOPhBK2lHWYTlWnx5D_1FEWukqSCLhdwREvaR-zQ3rg9arBsrh8U_10woUQAAAA",
			"H4sIAAAAAAAAAC3KQQrAIAwF0dtkU_1BOMQ3YJvqDxEVv3xZcDm_1YnStWFkG5g1wzl6j4qmVokgAWfH7a6eEG7O9oyNAInX_1ZZYbOY-MLjc6aHlQAAAA",
			"H4sIAAAAAAAAAMvOzM7Oz03M00vO18sqUEvOz88uSEwB8nLV0vPz9fJSQaKViRlANkRFUoZuUWpyZgFYQjuvpAwqDgDAzmirSQAAAA",
			"H4sIAAAAAAAAAC3JQQqAMAwF0dtkI-ZObfxoNDbFpqC3V6G7N8wF0Yo5m6-8VxL3o6aFxU-airbW9fN_1cIsGRjxpcx82RHSBWM9cEPQC5m5vIVIAAAA",
			"H4sIAAAAAAAAAC3JSQ6AIBBE0duwMXAnaCvQDlQHSZTbO8Td_13lCrhbnINwdW6wZFjNCRXcTdPAo6k-kzxtEDT5tzGExh0u045F3Rizk3zdaKOWjVAAAAA",
			"H4sIAAAAAAAAABWLSwrAIBDFbuOm6J10fC1TP0_1sCD1-6yokkBnLMvQgDPdwx0lm_17A1VMXcaUJ0wKfKayv11U0hy4j5_15qrMFsCqSuFDnMf-sfFllQAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVStKzC4tSc0DsvWyCtS0M1ILgCwIBwA-_1_1_1jJwAAAA",
			"H4sIAAAAAAAAAC3LSw6AIAyE4duwMfZOpTaKPIZgWXh7q3E3yTe_1ALnzRoIabj4AX3T2UNRsikqZkZpaGJynaft1MQxDunR1-9qY9oKo_1n39ARee-SlWAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVatMzMjPB7L0sgrUilKTMwtSdZNy8tNBXO3czKrsxDyYZGJ2aUkqjJddmV-al18EJIsyQXwAPGRj6lMAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVUvMyszLz80vyQfy9LIK1IoSs0tLUvOgPO3EpGTdZKDyzLx0qFB-ZkUmiM4rKYOKAAB_16vebTwAAAA",
			"H4sIAAAAAAAAAEvOz88uSEzRS87PVdMuTiwoyC_1KT0pNLdLLKlArSswuLUnNA8qBeanJmQWpukk5-ekgLgBzgKg5OQAAAA",
			"H4sIAAAAAAAAAC3KQQrAIAxE0du4KXinmAbaah0Jk4W3r0I3Hx78OhEdvup3fkZyqUHrWbF1UIo1IW2rGRlq2qLkbkxTLuA_1FahDzqU3faGkIdpUAAAA",
			"H4sIAAAAAAAAAC2KQQ7AIAjAfsNlkeveo0iMA8UY-P9mslub9qpbbnwWkJmsXJFswM4SzvPjUzZTX5yKWjuaC6Uz99n-Qdk9iEmj4GSHF7bJkOhUAAAA",
			"H4sIAAAAAAAAACWMUQ6AIAzFbsOPkTuNucAE9ojO-wv62aYpA3XQERk9bFWdi5jBJZ4jXMI6ZE8N-UOqj4vNdJFTkkb-lzwvavnmArQlXo3nmYNXAAAA",
			"H4sIAAAAAAAAANMuT8zOT8nXS87XyypQQ-EAANVrPsQbAAAA",
			"H4sIAAAAAAAAANPOzSxOyizRS87PVUvMyszLz80vyQfy9LIK1JLz87MLElPAckWJ2aUlqXlQmezK_1NK8_1CIgWZQJ4qdWJGeWpEIlAUwvS1tTAAAA",
			"H4sIAAAAAAAAANNOzclJ1UvO18sqUEutSM4sgXGS8_1OzCxJTgLxcNQBKOhOLJQAAAA",
			"H4sIAAAAAAAAAEvKT9JNzNNLzs9V0y7O181LLdHLS9XLKlADABWg7OQZAAAA",
			"H4sIAAAAAAAAACtKTc4sSNVNyslP18sqUNMuTkxPzM2sTNTNztZLzgcJFaGqwFQAAF29obRDAAAA",
			"H4sIAAAAAAAAANNOzMrMTdTLKlBLzs_1PLkhM0UvOz1UrSk3OLEjVTcrJTwdJAQAap0e1JQAAAA",
			"H4sIAAAAAAAAAMsrKdNLztfLKlDLzszOzs9NzINyixKzS0tSYTztnMy0VJPcyuLUnDS9vNQSteT8_1OyCxBSgdK5admV-aV5-EZAsygQpBgDAz2r8VAAAAA",
			"H4sIAAAAAAAAANPOyC_1Rzc4vSk3US87PVUvMyszLz80vyQfy9LIK1PIzKzJBNACz8iEEJwAAAA",
			"H4sIAAAAAAAAACtKzC4tSc3TS87XyypQ087PTNYtSk3OLEgFiuSqJefnZxckpoDZEGHdpJz8dJBSAPoMDwk5AAAA",
			"H4sIAAAAAAAAADWLQQqAMAwEf9OLtH-KabAxpimxBZ9vFT0M7MAOmkmDnNA0OMjoVOdOewtOyI3ietj26HKWERV44qNArIyF_1X0Ki5jCH9KF3OmTG7ZYePxgAAAA",
			"H4sIAAAAAAAAANMuKi0uyUnVy8xLy1dLzs_1PLkhM0UvOz1VLzMkpSk3OLEgt1ssqUIMwdZNy8tNBXACVkrd8NgAAAA",
			"H4sIAAAAAAAAACtNzsjMTS3OyNTLSy1R085LTE8sSczLTM3TS87XyypQAwCu6ls7IAAAAA",
			"H4sIAAAAAAAAAC2LQQ6AMAjAfsPFZH9CRMPYYEH2f6fx1rQpuevAo5B32FwlmKQYJ2BruPvMVUodgFU6vhCoM9l-TWsXu04PvvP7HtCTIg9RAAAA",
			"H4sIAAAAAAAAAEtKTU3Kz9dLztfLKlDTTkLmAQDDrRGoGwAAAA",
			"H4sIAAAAAAAAANNOLE7MyMzMK6rM10vO18sqUEvOz88uSEwB8nLVihKzS0tS86AyAN1AKs8sAAAA",
			"H4sIAAAAAAAAAC2JQQqAMAwEf5OL0D_1FGG0M6ZaqoL-3lF6GnR0BvPKWBEH6it3aZzor-YenoHU2G27uCC4zL5J1P5DHEcQXZ1tV28w_11XU85lcAAAA",
			"H4sIAAAAAAAAAC2KWwrAIAzAbuPPwDu1rki1WiktbLffA_18SkqLaF5y56EgGPZzmy7mtdAzixhhSwRhurWH-b3QVdtoXchVFypM-AxFADd_1xAR6pHWddAAAA",
			"#",
			"H4sIAAAAAAAAACtKTc4sSNVNyslP18sqUNNOzMrMy8_1NL8nXS84HCQAAwzENKSAAAAA",
			"H4sIAAAAAAAAACtKTc4sSNVNyslP18sqUNNOzMrMy8_1N23906230976AwzENKSAAAAA",
			"H4sIAAAAAAAAACtKTc4sSNVNyslP18sqUNNOzMrMy8_1NwegipwgeiophwgENKSAAAAA",
			"H4sIAAAAAAAAACtKTc4sSNVNyslP18sqUNNOzMrMy8_1Nwowe9gj377sweEENKSAAAAA",
			"H4sIAAAAAAAAACtKTc4sSNVNyslP18sqUNNO_MrM___1NL8nXS84HCQAAwzENKSAAAAA",
			"H4sIAAAAAAAAAMvOzM7Oz03M00vO18sqUNPO_____y8CMUsSk1JzEktKUkGcxKzMvPzc_1JJ8qDoA6F8tDjcAAAA",
			"H4sIAAAAAAAAAMvOzM7Oz03M00vO18sqUNPOy8jWyy8CMUsSk1JzEktKUkGcxKzMvPzc_13J8qDoA6F8tDjcAAAA"};
	/**
	 * Each URL is a host or host-plus-path fragment. Lookups match it as a substring with LIKE
	 * '%...%', and the query builders pass it through init_subdir.
	 */
	static final String [] arySiteURL = { "qwo;eifqwo;ijfqoihg;ioqwgio;qj;eqeio;gqioegaio;ewgji::<><><>","gnavi.co.jp","cookpad.com","kikkoman.co.jp",
		"park.ajinomoto.co.jp","yahoo.co.jp","lettuceclub.net","goo.ne.jp","kyounoryouri.jp","nhk.or.jp","nestle.jp","bob-an.com","excite.co.jp","allrecipes.jp",
		"allabout.co.jp","cookeatshare.jp","orangepage.net","bh-recipe.jp","cookingforest.net","tohogas.co.jp","oixi.jp","monteur.co.jp","cookingschool.jp",
		"recipe-blog.jp","valvilio.co.jp","maruha-nichiro.co.jp","heinz.jp","kirei.woman.exicite.co.jp/cooking/","uchimeshi.net","kewpie.co.jp","bel-japon.com",
		"1dp.jp","asahibeer.co.jp","oishii-heart.net","youki.co.jp","takaki-bakery.co.jp","cocko.info","ameblo.jp/immune-chef/","hotpepper.jp","www.ntv.co.jp",
		"nissui.co.jp","eiyoshi-web.com","food-sommelier.jp","hepco.co.jp","tortoise-net.com/","mizkan.co.jp","abc-cooking.co.jp","sapporobeer.jp",
		"foodiestv.jp","drk7.jp","kitchennote.jp","wakodo.co.jp","misbit.com","elle.co.jp","recipe.so-net.ne.jp","sagamiya-kk.co.jp","ajima.jp","life4myself.net",
		"hot-korea.com","oic.cc","shu-mai-maruha-nichiro.jp","rustle.info","nagatanien.co.jp","okireci.net","recipe-box.jp","asahiinryo.co.jp","www.chefgohan.com",
		"www.meijibulgariayogurt.com","#","ajinomoto.co.jp/foodservice/recipepro/","recipe.suntory.co.jp","oceans-nadia.com","www.kurashiru.com",
		"www.yutori.co.jp","www.ntv.co.jp","delishkitchen.tv"};

	/**
	 * The stored preference is the index into this array, not the value: a stored 2 stands for
	 * fewer than 300 kcal, and index 0 sets no limit.
	 */
	static final int[] aryCalory ={0/*whichever*/,100/*less than*/,300/*less than*/,500/*less than*/};
	/**
	 * aryCaloryDesc and aryCaloryDesc_e must stay index-aligned with aryCalory; ja chooses which
	 * of the two is shown.
	 */
	static final String[] aryCaloryDesc={"全て　","100 kcal未満","300 kcal未満","500 kcal未満"};
	/**
	 * As with calories, the stored preference is the index: 1 means under 15 minutes and 0 means
	 * any time.
	 */
	static final int[] aryCookTime ={0/*whichever*/,15/*less than*/,30/*less than*/,60/*less than*/};
	static final String[] aryCookTimeDesc={"全て　","15分未満","30分未満","60分未満"};
	/**
	 * The listing-type index is both the stored value and the "cat" value; 0 is text only and 1 is
	 * with pictures, and DEF_LISTING_TYPE selects 1.
	 */
	static final String[] aryListingType ={"テキスト表示","写真付表示"};
	static final String[] aryCaloryDesc_e={"Any","less than 100 kcal","less than 300 kcal","less than 500 kcal"};
	static final String[] aryCookTimeDesc_e={"Any","less than 15min","less than 30min","less than 60min"};
	static final String[] aryListingType_e ={"Text Only","Thumbnail"};
	
	static final String[] aryLangPref={",端末に従う,OS setting"/*0*/,"is,アイスランド語,Icelandic"/*1*/,"af,アフリカーンス語,Afrikaans","ar,アラビア語,Arabic","hy,アルメニア語,Armenian"/*4*/,
		"it,イタリア語,Italian","id,インドネシア語,Indonesian",/*6*/"uk,ウクライナ語,Ukrainian","et,エストニア語,Estonian",/*8*/"eo,エスペラント語,Esperanto",
		"nl,オランダ語,Dutch",/*A*/"ca,カタロニア語,Catalan","el,ギリシャ語,Greek",/*C*/"hr,クロアチア語,Croatian","sv,スウェーデン語,Swedish",/*E*/"es,スペイン語,Spanish",
		"sk,スロバキア語,Slovak",/*10*/"sl,スロベニア語,Slovenian","sw,スワヒリ語,Swahili",/*12*/"sr,セルビア語,Serbian","th,タイ語,Thai",/*14*/"cs,チェコ語,Czech",
		"da,デンマーク語,Danish",/*16*/"de,ドイツ語,German","tr,トルコ語,Turkish",/*18*/"no,ノルウェー語,Norwegian","hu,ハンガリー語,Hungarian",/*1A*/
		"hi,ヒンディー語,Hindi","tl,フィリピン語,Filipino",/*1C*/"fi,フィンランド語,Finnish","fr,フランス語,French",/*1E*/"bg,ブルガリア語,Bulgarian",
		"vi,ベトナム語,Vietnamese",/*20*/"iw,ヘブライ語,Hebrew","be,ベラルーシ語,Belarusian",/*22*/"fa,ペルシャ語,Persian","pl,ポーランド語,Polish",/*24*/
		"pt,ポルトガル語,Portuguese","lv,ラトビア語,Latvian",/*26*/"lt,リトアニア語,Lithuanian","ro,ルーマニア語,Romanian",/*28*/"ru,ロシア語,Russian",
		"en,英語,English",/*2A*/"ko,韓国語,Korean","zh-CN,中国語（簡体）,Chinese(Simplified)",/*2C*/"zh-TW,中国語（繁体）,Chinese(Traditional)",
		"ja,日本語,Japanese"/*2E*/};
	/**
	 * The order matters here. The array lengths are checked before the database is touched,
	 * because onCreate and addSites index all three arrays with the same i and would throw
	 * ArrayIndexOutOfBoundsException on the shorter one.
	 */
	public CodeConvert(Context context) {
		debuggable=false;
		this._context=context;

		{
			////// 配列数の整合性チェック
			if ( arySiteName.length != arySiteURL.length || arySiteName.length != arySiteCode.length) {
				// 数が合わない
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
				alertDialog.setTitle("Number Not Matched in arySiteXXX");
				// The message lists the counts in name, code, URL order, e.g.
				// "Name,Code,URL=76,75,76" when arySiteCode lacks one entry.
				alertDialog.setMessage("Name,Code,URL=" + String.valueOf( arySiteName.length ) +","+String.valueOf( arySiteCode.length ) +","+String.valueOf( arySiteURL.length ));  
				alertDialog.show();  
				Log.d("codeconvert","site Failure");
			}
		}
		// debuggable and ja are set before the helper is built, so the logging in onCreate and
		// checkTBL already sees the real setting.
		this.debuggable=MiscClass.isDebuggable(context);
		this.ja=MiscClass.isPrefLangJapanese();

		// The first getWritableDatabase on a new install runs DB_Helper.onCreate. Because
		// DB_VERSION stays 1, onUpgrade is never triggered by the framework, so checkTBL runs on
		// each construction and adds missing rows and columns to databases that already exist.
		dbhlp = new DB_Helper(context, DB_NAME, null, DB_VERSION);
		SQLiteDatabase dbs=dbhlp.getWritableDatabase();
		dbhlp.checkTBL(dbs,false);
		dbs.close();
	}

	/**
	 * Opens the database file DB_NAME and holds the create and patch logic for tbl_site. Its
	 * methods read the outer class's static arrays and its debuggable flag.
	 */
	class DB_Helper extends SQLiteOpenHelper {
		public DB_Helper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
			super(context, name, factory, version);
		}
		/**
		 * Creates tbl_site and inserts one row per array index with nombre = index. It then marks
		 * retired sites deleted and applies the '#' and '!' rules and the empty-URL refill, so a
		 * fresh table ends in the same state that checkTBL produces for an old one.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String ddl = SQLBUN_CREATE_TBL;
			db.execSQL(ddl);
			// One compiled INSERT OR REPLACE is reused for every index. Because nombre is UNIQUE,
			// re-running this loop replaces each row instead of adding duplicates.
			SQLiteStatement stmt = db.compileStatement(SQLBUN_INSERT);
			for (int i=0;i< arySiteName.length;i++){
				// Bindings are cleared on each pass so that no value from the previous index can
				// carry over.
				stmt.clearBindings();
				stmt.bindLong(1, i);
				stmt.bindString(2, arySiteName[i]);
				stmt.bindString(3, arySiteCode[i]);
				stmt.bindString(4, arySiteURL[i]);
				stmt.execute();
			}
			stmt.close();
			// Marks as deleted every row whose stored name still begins with '#', which covers the
			// retired entries just inserted.
			db.execSQL(SQLBUN_UPDATE_DEL);
			if ( debuggable ) Log.d("CodeConvert", "onCreate");
			enUnavailableSite(db);
			enUnavailableSite2(db);
		}
		/**
		 * Opens its own writable handle and runs the non-forced check, so it may create the table
		 * if it is missing.
		 */
		public void checkTBLS() {
			SQLiteDatabase dbs = getWritableDatabase();
			checkTBL(dbs,false);
			dbs.close();
		}
		/**
		 * Ensures that tbl_site exists, holds a row for every array index and has the listcd and
		 * listorder columns. forced=true is passed only from onUpgrade; it stops checkTBL from
		 * calling onUpgrade again after creating the table, which prevents a loop. The handle
		 * passed in is closed at the end.
		 */
		public void checkTBL(SQLiteDatabase dbs,Boolean forced) {
			// The method writes, so a closed or read-only handle is left alone.
			if ( !dbs.isOpen() ) return;
			if ( dbs.isReadOnly() )	return;
			// テーブルが存在するか確認します
			Cursor 		cursor;
			long 		ctr;
			// sqlite_master has one row per schema object, so the count is 1 when the table exists
			// and 0 when it does not.
			String sqlbun = "SELECT count(*) as cnt FROM sqlite_master WHERE type='table' AND name=?;";
			cursor = dbs.rawQuery( sqlbun, new String[]{ TBL_NAME });
			ctr = 0;
			if ( cursor.moveToFirst()) ctr = cursor.getLong(cursor.getColumnIndex("cnt"))	;
			cursor.close();
			if ( ctr < 1 ) {
				onCreate(dbs);
				// With the table just created and oldVersion 1, onUpgrade returns at once because
				// its guard needs oldVersion 2 or more.
				if ( !forced ) onUpgrade(dbs,1,DB_VERSION);
			} else {
				// This count includes deleted rows, since it is compared with the number of array
				// entries.
				cursor = dbs.rawQuery( "select count(*) as cnt from "+TBL_NAME+";", null);
				ctr = 0;
				if ( cursor.moveToFirst()) ctr = cursor.getLong(cursor.getColumnIndex("cnt"))	;
				cursor.close();
				// Example: 70 stored rows against 76 array entries triggers addSites. Because
				// addSites uses INSERT OR REPLACE, existing rows are replaced too, and columns it
				// does not bind (excluded, del_flag, listcd) go back to their defaults.
				if ( ctr < arySiteCode.length ) {
					addSites(dbs);
				}
				// add_columns returns the match count found before any ALTER. A value below 1
				// means listcd was just added, so its values are filled once below.
				ctr=add_columns(SQL_DEL_CLM0,SQLBUN_ADD_CLM0,dbs);
				if ( debuggable ) Log.d(TAG, "chkTable");
				if ( ctr < 1 ) {
					// Both arguments are 1. The '#' row gets listcd 1, row 0 gets 0, and any other
					// row gets nombre+1; for example nombre 5 gives 6.
					dbs.execSQL( SQLBUN_SET_LISTCD, new String[] { "1","1" });
					if ( debuggable ) Log.d(TAG, "chkTable2");
				}
				// Re-applying the '#' and '!' rules and the empty-URL refill on every start lets
				// edits to the arrays reach existing installs.
				enUnavailableSite(dbs);
				enUnavailableSite2(dbs);
				ctr=add_columns(SQL_DEL_CLM1,SQLBUN_ADD_CLM1,dbs);
				if ( debuggable ) Log.d(TAG, "chkTable3:"+ctr+"");
			}
			dbs.close();
		}
		/**
		 * Adds a column with the DDL in sqlbun when the table's CREATE statement text in
		 * sqlite_master does not mention pClm. It returns the count found beforehand: 1 if
		 * present, 0 if it was just added, or -1 if no row came back.
		 */
		private long add_columns(String pClm,String sqlbun,SQLiteDatabase db) {
			long ctr;
			Cursor cursor;

			// Each '_' in the name becomes '$_' because the query declares ESCAPE '$'. Otherwise
			// LIKE would treat '_' as any single character; for example "del_flag" becomes the
			// pattern "%del$_flag%".
			cursor = db.rawQuery( SQLBUN_CHECK_CLM, new String[]{ "%"+pClm.replace("_","$_")+"%" });
			ctr = -1;
			if ( cursor.moveToFirst()) {
				ctr = cursor.getLong(cursor.getColumnIndex("cnt"))	;
			}
			cursor.close();
			if ( ctr < 1 ) {
				db.execSQL(sqlbun);
			}
			return ctr;
		}

		/**
		 * Applies the name prefixes in arySiteName to existing rows. '#' entries are collected
		 * into one comma list and set del_flag=1. For '!' entries, name (without the '!'), url and
		 * code are rewritten where they differ; del_flag is not touched here.
		 */
		public void enUnavailableSite(SQLiteDatabase db) {
			final HashMap <String,String> chg=new HashMap<String,String>();
			final HashMap <String,String> chg2=new HashMap<String,String>();
			final HashMap <String,String> chg3=new HashMap<String,String>();
			String delcd="";

			// 廃止となったサイトを使用不可にする
			for (int i=0;i < arySiteName.length;i++) {
				// Example: '#' at indexes 5 and 9 builds delcd "5,9,". The trailing comma is cut
				// before the list replaces ##NOMBRE##.
				if ( arySiteName[i].startsWith("#") ) {
					// 廃サイト
					delcd +=String.valueOf(i)+",";
				} else if ( arySiteName[i].startsWith("!") ) {
					// 復活
					chg.put(arySiteName[i].substring(1),String.valueOf(i));
					// These maps are keyed by the value and hold the index as the mapped value. If
					// two '!' entries share the same code or URL, only the index put last is kept.
					chg2.put(arySiteCode[i],String.valueOf(i));
					chg3.put(arySiteURL[i],String.valueOf(i));
				}
			}
			// The update runs only when at least one '#' entry exists, since an empty IN () list
			// would not form valid SQL.
			if (!delcd.equals("")) {
				// 削除
				String sqlbun = SQLBUN_UPDATE_DEL2;
				sqlbun = sqlbun.replace("##NOMBRE##", delcd.substring(0,delcd.length()-1));
				db.execSQL( sqlbun);
			}

			// Each UPDATE checks that the column differs (name<>? and so on), so rows already
			// holding the array value are not rewritten.
			if (chg.size()>0){
				for (Map.Entry<String,String> item:chg.entrySet()){
					db.execSQL( "update tbl_site set name=? where nombre=? and name<>?;", new String[] {item.getKey(),item.getValue(),item.getKey()});
				}
				for (Map.Entry<String,String> item:chg3.entrySet()){
					db.execSQL( "update tbl_site set url=? where nombre=? and url<>?;", new String[] {item.getKey(),item.getValue(),item.getKey()});
				}
				for (Map.Entry<String,String> item:chg2.entrySet()){
					db.execSQL( "update tbl_site set code=? where nombre=? and code<>?;", new String[] {item.getKey(),item.getValue(),item.getKey()});
				}
			}
		}

		/**
		 * For each index, refills url and code from the arrays only when either column is null,
		 * empty or the literal text '(null)'. A row with both columns set keeps its stored values.
		 */
		public void enUnavailableSite2(SQLiteDatabase db) {
			for (int i=0;i < arySiteName.length;i++) {
				if ( arySiteName[i] != null ) {
					// URLが空の場合は復活
					String 		sqlbun= "update tbl_site set url=?,code=? where nombre=? "+
							" and (url is null or url='' or code='' or code is null or url='(null)' or code='(null)');";
					// The index is bound as text; SQLite compares it with the INTEGER column
					// nombre using the column's numeric affinity.
					db.execSQL( sqlbun, new String[] {arySiteURL[i],arySiteCode[i],i+""});
				}
			}
		}

		/**
		 * Same insert pass as in onCreate, followed by the '#'-name deletion. It is used when the
		 * table has fewer rows than the arrays.
		 */
		private void addSites(SQLiteDatabase db){
			SQLiteStatement stmt = db.compileStatement(SQLBUN_INSERT);
			for (int i=0;i< arySiteName.length;i++){
				stmt.clearBindings();
				stmt.bindLong(1, i);
				stmt.bindString(2, arySiteName[i]);
				stmt.bindString(3, arySiteCode[i]);
				stmt.bindString(4, arySiteURL[i]);
				stmt.execute();
			}
			stmt.close();
			db.execSQL(SQLBUN_UPDATE_DEL);
		}

		/**
		 * Returns without effect when oldVersion is below 2. Otherwise it runs checkTBL with
		 * forced=true, so checkTBL will not call back into onUpgrade.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if ( oldVersion < 2 ) return;
			checkTBL(db, true);
		}
	}

	/**
	 * Pairs aryx[i] with aryd[i] as "cat" and "desc" in one ContentValues per index. aryd must be
	 * at least as long as aryx.
	 */
	private ContentValues[] buildContentValues(int[] aryx,String[] aryd) {
		int len = aryx.length;
		ContentValues[] arycv = new ContentValues[len];

		//設定値とホーム画面での表示名を設定
		for(int i=0;i<len;i++){
			ContentValues cv = new ContentValues();
			cv.clear();
			cv.put("cat",aryx[i]);
			cv.put("desc",aryd[i]);
			arycv[i]=cv;
		}
		return arycv;
	}

	/**
	 * Counts rows that are not deleted and have a non-empty name. Row 0 and the '#' row are
	 * included, and the GetAllEntryOf* methods use this count to size their arrays.
	 */
	public int getNumberOfSites() {
		int rtn=0;
		long ctr=0;
		int i;

		SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		if( dbs == null ) {
			Log.e(TAG,"dbs is null");
		}
		String sqlbun= SQLBUN_SELECTCOUNT_BODY;
		// The query always yields one row, so ctr ends as the count.
		Cursor cursor = dbs.rawQuery( sqlbun, null);
		if ( cursor.moveToFirst()) {
			i=cursor.getColumnIndex("cnt");
			ctr += cursor.getLong(i);
		}
		cursor.close();
		dbs.close();
		rtn=(int)ctr;
		return rtn;
	}
	
	/**
	 * Returns one entry per calorie choice: "cat" holds the kcal threshold (0, 100, 300, 500) and
	 * "desc" holds the label in the language chosen by ja.
	 */
	public ContentValues[] GetAllCarolies() {
		return buildContentValues(aryCalory,ja?aryCaloryDesc:aryCaloryDesc_e);
	}
	
	public ContentValues[] GetAllCookingTime() {
		return buildContentValues(aryCookTime,ja?aryCookTimeDesc:aryCookTimeDesc_e);
	}
	
	/**
	 * The listing type has no numeric table, so "cat" is simply the index 0 or 1.
	 */
	public ContentValues[] GetAllListingType() {
		int count = aryListingType.length;
		int[] cats = new int[count];
		for (int i=0;i<count;i++)
			cats[i]=i;
		return buildContentValues(cats,ja?aryListingType:aryListingType_e);
	}
	
	/**
	 * Returns every live, named row in nombre order, with nombre, name, url, code and excluded all
	 * read as strings. The array is sized by getNumberOfSites, whose filter selects the same rows
	 * as long as del_flag only holds 0 or 1.
	 */
	public ContentValues[] GetAllEntryOfSites() {
		int 		i,ctr,len;

		len = this.getNumberOfSites() ;
		final String[] clms={"nombre","name","url","code","excluded"};
		final ContentValues[] rtn= new ContentValues[len];
		SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		String sqlbun="select * from tbl_site where del_flag<>1 and name<>'' and name is not null order by nombre";
		Cursor cursor = dbs.rawQuery( sqlbun, null);
		ctr=-1;
		while (cursor.moveToNext()) {
			ctr+=1;
			ContentValues cv = new ContentValues();
			cv.clear();
			for (int j=0;j<clms.length;j++){
				i=cursor.getColumnIndex(clms[j]);
				cv.put(clms[j],cursor.getString(i));
			}
			rtn[ctr]=cv;
		}
		cursor.close();
		dbs.close();
		return rtn;
	}
	/**
	 * Same shape as GetAllEntryOfSites, but the query also drops nombre 0 and the '#' rows while
	 * the array is still sized by getNumberOfSites. Example: 60 counted rows including row 0 and
	 * one '#' row gives 58 filled entries, and the last 2 slots stay null, so callers must skip
	 * nulls.
	 */
	public ContentValues[] GetAllEntryOfSitesNon() {
		int 		i,ctr,len;

		len = this.getNumberOfSites() ;
		final String[] clms={"nombre","name","url","code","excluded"};
		final ContentValues[] rtn= new ContentValues[len];
		SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		String sqlbun="select * from tbl_site where del_flag<>1 and nombre<>0 and name<>'' and name is not null and code<>'#' order by nombre";
		Cursor cursor = dbs.rawQuery( sqlbun, null);
		ctr=-1;
		while (cursor.moveToNext()) {
			ctr+=1;
			ContentValues cv = new ContentValues();
			cv.clear();
			for (int j=0;j<clms.length;j++){
				i=cursor.getColumnIndex(clms[j]);
				cv.put(clms[j],cursor.getString(i));
			}
			rtn[ctr]=cv;
		}
		cursor.close();
		dbs.close();
		return rtn;
	}
	
	/**
	 * j selects column 1 (Japanese name) or column 2 (English name). For example "en,英語,English"
	 * gives code "en" and name "英語" or "English". Entry 0 gives an empty code.
	 */
	public ContentValues[] GetAllLanguages() {
		final int len = getNumberOFLangs();
		final int j=(MiscClass.isPrefLangJapanese()?1:2);
		final ContentValues[] rtn= new ContentValues[len];
		for (int i=0;i<len;i++) {
			final String[] langX=aryLangPref[i].split(",");
			ContentValues cv = new ContentValues();
			cv.put("code",langX[0]);
			cv.put("name",langX[j]);
			rtn[i]=cv;
		}
		return rtn;
	}
	
	public int getNumberOFLangs() {
		return aryLangPref.length;
	}

	/**
	 * Unlike GetAllEntryOfSitesNon, this count still includes row 0; it leaves out only deleted,
	 * unnamed and '#' rows.
	 */
	public int getNumberOfSitesNon() {
		int 		i,rtn=0;
		long 		ctr=0;

		SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		if( dbs == null ) {
			Log.e(TAG,"dbs is null");
		}
		String sqlbun="select count(*) as cnt from tbl_site where del_flag=0 and name<>'' and name is not null and code<>'#';";
		Cursor cursor = dbs.rawQuery( sqlbun, null);
		if ( cursor.moveToFirst()) {
			i=cursor.getColumnIndex("cnt");
			ctr += cursor.getLong(i);
		}
		cursor.close();
		dbs.close();
		rtn=(int)ctr;
		return rtn;
	}

	/**
	 * Returns the stored index, not the kcal value.
	 */
	public int GetCalory(){
		return getPrefInt(PREF_NAME_CALORYCATEGORY, DEF_CALORIES);

	}	
	/**
	 * Maps the stored index to its threshold. For example, a stored 3 returns 500, and a negative
	 * stored value returns 0 (no limit).
	 */
	public int GetCaloryCategory() {
		final int pCalory=getPrefInt(PREF_NAME_CALORYCATEGORY, DEF_CALORIES);
		final int sumi = aryCalory.length;
		if (pCalory < 0 || pCalory > sumi) {
			return 0;
		}
		return aryCalory[pCalory];
	}
	/**
	 * The preference holds one recommendation per line and tab-separated fields in the order v,
	 * title, desc, image. An empty setting returns null, and max of 0 or less means no cap.
	 * Example: "abc\tSoup" gives v="abc", title="Soup", and desc and image "". Fields past the
	 * fourth are dropped.
	 */
	public ContentValues[] GetRecommendation(int max) {
		String text=getPrefString(PREF_NAME_YOUTUBE_REC, "").trim();
		if ( text.equals("")) {
			return null;
		}
		String[] item=text.split("\n");
		int realItem=item.length;
		// With max 2 and 5 lines, only the first 2 lines are parsed.
		if ( realItem >max && max>0) {realItem=max;}

		final String[] clms={"v","title","desc","image"};
		ContentValues[] returnValue= new ContentValues[realItem];
		for (int rows=0; rows<realItem; rows++) {
			String[] field=item[rows].trim().split("\t");
			
			ContentValues cv = new ContentValues();
			for (int cols=0; cols < 4; cols++) {
				if ( cols < field.length) {
					cv.put(clms[cols], field[cols].trim());
				} else {
					cv.put(clms[cols], "");
				}
			}
			returnValue[rows]=cv;
		}
		return returnValue;
	}
	
	/**
	 * A negative index yields the first label (all or any) instead of failing.
	 */
	public String GetCaloryDescription(int pCalory){
		String[] descs = this.ja?CodeConvert.aryCaloryDesc:aryCaloryDesc_e;
		int sumi = descs.length;
		if (pCalory < 0 || pCalory > sumi) {
			return descs[0];
		}
		return  descs[pCalory];
	}
	/**
	 * Reads the stored calorie index itself. Unlike the overload, a negative value yields "" here.
	 */
	public String GetCaloryDescription(){
		String[] descs = this.ja?CodeConvert.aryCaloryDesc:aryCaloryDesc_e;
		int sumi = descs.length;
		int pCalory = getPrefInt(PREF_NAME_CALORYCATEGORY, DEF_CALORIES);
		if (pCalory < 0 || pCalory > sumi) {
			return "";
		}
		return  descs[pCalory];
	}
	
	/**
	 * Returns the two keywords stored under DEF_Y_KW1 and DEF_Y_KW2. The defaults depend on the
	 * interface language, and for Japanese the second default is empty.
	 */
	public String[] GetKWY(){
		Boolean lang = MiscClass.isPrefLangJapanese();
		String[] rtn={"",""};
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		rtn[0]=prefs.getString("DEF_Y_KW1",lang?"レシピ":"cooking");
		rtn[1]=prefs.getString("DEF_Y_KW2",lang?"":"recipes");

		return rtn;
	}

	/**
	 * Negative input gives the first label, the same as GetCaloryDescription(int).
	 */
	public String GetCookingTimeDescription(int pCookTime) {
		String[] descs = this.ja?CodeConvert.aryCookTimeDesc:aryCookTimeDesc_e;
		int sumi = descs.length;
		if ( pCookTime < 0 || pCookTime > sumi) {
			return descs[0];
		}
		return descs[pCookTime];
	}	
	public String GetCookingTimeDescription() {
		String[] descs = this.ja?CodeConvert.aryCookTimeDesc:aryCookTimeDesc_e;
		int sumi = descs.length;
		int pCookTime = getPrefInt(PREF_NAME_COOKINGTIMECATEGORY, DEF_COOKINGTIME);
		if ( pCookTime < 0 || pCookTime > sumi) {
			return "";
		}
		return descs[pCookTime];
	}	
	
	public int GetCookingTime(){
		return getPrefInt(PREF_NAME_COOKINGTIMECATEGORY, DEF_COOKINGTIME);
	}

	/**
	 * Converts the stored index to minutes; for example, a stored 2 returns 30, and a negative
	 * value returns 0 (any time).
	 */
	public int GetCookingTimeCategory() {
		final int pCookingTime=getPrefInt(PREF_NAME_COOKINGTIMECATEGORY, DEF_COOKINGTIME);
		final int sumi = aryCookTime.length;
		if (pCookingTime < 0 || pCookingTime > sumi) {
			return 0;
		}
		return aryCookTime[pCookingTime];
	}

	/**
	 * Returns the code field of the chosen aryLangPref entry: "?" for a negative index and "" for
	 * entry 0. For example, index 0x2A gives "ko".
	 */
	public String GetLanguageCode(int langIndex) {
		int sumi=getNumberOFLangs();
		if ( langIndex < 0 || langIndex > sumi) {
			return "?";
		}
		String[] code=aryLangPref[langIndex]!=null?aryLangPref[langIndex].split(","):new String[]{"","",""};
		return  code[0] !=null?code[0]:"";
	}

	/**
	 * Same lookup as GetLanguageCode, but returns the Japanese or English display name according
	 * to the current interface language.
	 */
	public String GetLanguageName(int langIndex) {
		int sumi=getNumberOFLangs();
		final int j=(MiscClass.isPrefLangJapanese()?1:2);
		if ( langIndex < 0 || langIndex > sumi) {
			return "?";
		}
		String[] code=aryLangPref[langIndex]!=null?aryLangPref[langIndex].split(","):new String[]{"","",""};
		return  code[j] !=null?code[j]:"";
	}

	/**
	 * The stored language index is turned into a code. An empty result (entry 0) or "?" falls back
	 * to "ja" or "en", according to MiscClass.isPrefLangJapanese.
	 */
	public String GetLanguageDefaultCode() {
		String r=GetLanguageCode(getPrefInt(PREF_NAME_LANG_PREF, 0));
		if ( r == null || r.equals("") || r.equals("?") ) r=(MiscClass.isPrefLangJapanese()?"ja":"en");
		return r;
	}
	/**
	 * Negative stored values are clamped to 0, which is the follow-the-OS entry.
	 */
	public int GetLanguageDefaultCodeInt() {
		int r=getPrefInt(PREF_NAME_LANG_PREF, 0);
		if ( r < 0 ) r=0;
		return r;
	}

	public int GetListingType(){
		return getPrefInt(PREF_NAME_LISTING_TYPE, DEF_LISTING_TYPE);
	}	
	/**
	 * Negative input returns "" instead of a label.
	 */
	public String GetListingTypeDescription(int pListingType){
		String[] descs = this.ja?CodeConvert.aryListingType:aryListingType_e;
		int sumi = descs.length;
		if ( pListingType < 0 || pListingType > sumi) {
			return "";
		}
		return descs[pListingType];
	}	
	/**
	 * Finds the lowest-numbered live row whose code is '#'; -1 means no such row exists. The
	 * inline comment notes that row 0 would come first.
	 */
	public int GetRecommendedSiteNombre() {
		int rtn=-1;
		
		{
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
	
			if ( rtn < 0 ) {
				String sqlbun = "select nombre from tbl_site where del_flag<>1 and code='#' order by nombre;";//0が優先
				Cursor cursor = dbs.rawQuery( sqlbun, null);
				if ( cursor.moveToNext()) {
					int i=0;
					rtn = cursor.getInt(i);
				}
				cursor.close();
			}
			dbs.close();
		}
		return rtn;
	}
	
	@SuppressLint("DefaultLocale")
	public int GetSiteCodeFromURL(String url) {
		int rtn  = -1; // 数字

		if ( url == null || url.trim().equals("")) {return rtn;}

		SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		String sqlbun = "select nombre from tbl_site where  like('%'||replace(url,'\\','')||'%',?)=1;";// 0.無効までチェックする
		Cursor cursor = dbs.rawQuery( sqlbun, new String[]{url.toLowerCase()});
		Boolean f_yes=cursor.moveToNext();
		if (f_yes) {
			rtn = cursor.getInt(0);
		} else {
			if ( debuggable )
				Log.d(TAG, String.format("status=%s,%s",f_yes?"Y":"N",sqlbun));
		}
		cursor.close();
		dbs.close();

		return rtn;
	}
	
	/**
	 * When the stored selection is "-1" (several sites chosen, set by setSiteN), it is expanded
	 * into a comma list of included site numbers such as "3,7,12". Any other selection string is
	 * returned as it is.
	 */
	public String GetSite2(boolean f_auto) {
		StringBuffer rtn = new StringBuffer(GetSite(f_auto));
		if ( rtn.toString().equals("-1")) {
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			if( dbs == null ) {
				Log.e(TAG,"dbs is null");
				return "";
			}
			// Row 0 and excluded or deleted rows are left out, so the list holds only sites picked
			// one by one.
			String sqlbun="select nombre from tbl_site where del_flag=0 and excluded=0 and nombre<>0 and name<>'' and name is not null;";
			Cursor cursor = dbs.rawQuery( sqlbun, null);
			rtn.delete(0, rtn.length());
			while (cursor.moveToNext()) {
				int i=cursor.getColumnIndex("nombre");
				if ( i >= 0 ) {
					int nombre = cursor.getInt(i);
					if ( !rtn.toString().equals("")) rtn.append(",");
					rtn.append((String.valueOf(nombre)).trim());
				}
			}
			cursor.close();
			dbs.close();
		}
		return rtn.toString();
	}
	
	/**
	 * Looks up the code by exact trimmed name among live rows; it returns "" when the name is
	 * blank or has no match.
	 */
	public String GetSiteCode(String name) {
		int 		ci;
		String rtn="";

		if ( !name.trim().equals("")) {
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun="select code from tbl_site where name=? and del_flag<>1;";
			Cursor cursor = dbs.rawQuery( sqlbun, new String[]{name.trim()});
			if ( cursor.moveToFirst()) {
				ci=cursor.getColumnIndex("code");
				rtn=cursor.getString(ci);
			}
			cursor.close();
			dbs.close();
		}
		return rtn;
	}
	
	/**
	 * Only positive numbers are looked up, so row 0 always returns "".
	 */
	public String GetSiteCode(int pSiteNo) {
		String rtn="";

		if ( pSiteNo > 0 ) {
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun="select code from tbl_site where nombre=? and del_flag<>1;";
			Cursor cursor = dbs.rawQuery( sqlbun, new String[]{""+pSiteNo});
			if ( cursor.moveToFirst()) {
				int i=cursor.getColumnIndex("code");
				rtn=cursor.getString(i);
			}
			cursor.close();
			dbs.close();
		} 
		return rtn;

	}
	
	public String GetSiteName(String pNombres,boolean f_include_all) {
		int 		i,count;
		StringBuffer 	rtn = new StringBuffer("");
		
		int nombre=-1;
		if ( pNombres == null || pNombres.trim().equals("")) {
			nombre=0;//全て：初期処理の際、サイト情報配列が狂っている可能性を考慮
		} else if ( pNombres.startsWith("#")) {//グループ名として
			nombre=-3;
		} else if (MiscClass.getNumberOfItem(pNombres)>1) {
			String s=String.format("%d　サイト", MiscClass.getNumberOfItem(pNombres));
			rtn.append(s);
			if ( f_include_all) {
				nombre=-2;//複数サイトごちゃまぜ
			} else nombre=-9999;

		} else 	try{
			nombre = Integer.valueOf(pNombres);
		}catch(Exception e){
			nombre = 0;//全て表示
		}
		
		if (nombre < -2) {
			if (nombre == -3) {
				Gruppe grp=new Gruppe(_context, true);
				// substring(1) drops the '#', so "#4" looks up group 4. A non-numeric rest throws
				// NumberFormatException.
				rtn.append(grp.getGrpNameWithID(Integer.valueOf(pNombres.substring(1))));
			}
		} else
		{
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		
			String sqlbun;
			String[] filter;
		
			if ( nombre >=0) {
				sqlbun="select name from tbl_site where nombre=? and del_flag<>1;";
				filter=new String[]{String.valueOf(nombre)};
			} else if (nombre == -1) {
				sqlbun="select count(*) as name from tbl_site where del_flag<>? and excluded=0;";
				filter=new String[]{String.valueOf(1)};
			} else {
				// The comma list is placed into the IN clause as text, so it must hold only
				// comma-separated integers.
				sqlbun=String.format("select name from tbl_site where nombre in (%s) and del_flag<>1 ;",pNombres);
				filter=new String[]{};
			}
			Cursor cursor = dbs.rawQuery( sqlbun,filter);
			count =0;
			while (cursor.moveToNext()) {
				i=cursor.getColumnIndex("name");
				// With f_include_all, every name is appended and separated by "/". Otherwise only
				// the first name is taken, and the block below replaces it with "N サイト" when more
				// than one row came back.
				if ( f_include_all) {
					if ( count>0 ) rtn.append("/");
					rtn.append(cursor.getString(i).trim());
				} else if ( count <= 0 ) rtn.append(cursor.getString(i).trim());
				count +=1;
			}
			cursor.close();
			if ( !f_include_all ) {//簡略単語
				if ( count >1 ) {
					rtn.delete(0,rtn.length());
					rtn.append(String.format("%d サイト",count));
				} else if ( count == 1  &&  nombre == -1 )
					rtn.append("　サイト");
			}
			dbs.close();
		}

        // Any case that produced nothing, such as an unknown number, falls back to "全て".
        if ( rtn.toString().trim().equals("") )
        	rtn.append("全て");

		return rtn.toString();
	}
	
	/**
	 * Matches in the forward direction: the input, wrapped in %, must appear inside a stored url
	 * of a live row. The fixed video host is answered first without a query. Blank input returns
	 * "".
	 */
	@SuppressLint("DefaultLocale")
	public String GetSiteNameFromURL(String url) {
		String rtn = "";

		if (!url.trim().equals("")) {
			if ( url.trim().toLowerCase().contains("youtube.com")) return "YouTube";
			SQLiteDatabase dbs = dbhlp.getReadableDatabase();
			String sqlbun = "select name from tbl_site where url like ? and del_flag<>1;";
			Cursor cursor = dbs.rawQuery(sqlbun, new String[] { "%"+url+"%" });
			if (cursor.moveToFirst()) {
				int i = cursor.getColumnIndex("name");
				rtn = cursor.getString(i);
			}
			cursor.close();
			dbs.close();
		}
		return rtn;
	}
	
	/**
	 * Returns the site names for a selection joined with "/", with no count prefix. Blank or
	 * unparseable input means row 0. A value below -2 (for example "-3") skips the query and
	 * returns "".
	 */
	public String GetSiteNamesDetail(String pNombres) {
		int 		nombre;
		StringBuffer 	rtn = new StringBuffer("");

		if ( pNombres == null || pNombres.trim().equals("")) {
			nombre=0;//全て：初期処理の際、サイト情報配列が狂っている可能性を考慮
		} else if (MiscClass.getNumberOfItem(pNombres)>1) nombre=-2;//サイト複数
		else 	try{
			nombre = Integer.valueOf(pNombres);
		}catch(Exception e){
			nombre = 0;
		}
		if (nombre >= -2) {

			String sqlbun;
			String[] filter;
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			if ( nombre >=0) {
				sqlbun="select name from tbl_site where nombre=? and del_flag<>1;";
				filter=new String[]{String.valueOf(nombre)};
			} else if (nombre == -1) {
				sqlbun="select name from tbl_site where del_flag<>? and excluded=0;";
				filter=new String[]{String.valueOf(1)};
			} else {
				sqlbun="select name from tbl_site where nombre in ("+pNombres+") and del_flag<>1 ;";
				filter=new String[]{};
			}
		
			int i;
			try {
				Cursor cursor = dbs.rawQuery( sqlbun,filter);
				while (cursor.moveToNext()) {
					i=cursor.getColumnIndex("name");
					boolean bCnd=rtn.toString().trim().equals("");
					rtn.append((bCnd?"":"/")+cursor.getString(i));
				}
				cursor.close();
			} catch (Exception e) {
				if ( rtn.toString().length() != 0) {
					rtn.delete(0, rtn.toString().length());
					rtn.append("すべて");	
				}
			}
			dbs.close();

	        if ( rtn.toString().trim().equals("") )
	        	rtn.append("全て");
		}
		return rtn.toString().trim();
	}
	
	/**
	 * Reads SiteCategory as text; getPrefString converts an int-stored value. A group string such
	 * as "#2" does not parse and is returned unchanged. A number that names the '#' row is
	 * replaced by the DEF_SEARCHRECOMMENDEDSITES list; for example, the default "68" returns that
	 * list when row 68 has code '#'.
	 */
	public String GetSiteNombres() {
		int nombres=0;
		String tmp = getPrefString(PREF_NAME_SITECATEGORY, String.valueOf(DEF_SITE));
		boolean f_success=true;

		try{
			nombres = Integer.parseInt(tmp);
		}catch(Exception e){
			// GroupNo
			f_success=false;
			nombres=-1;
		}

		if ( f_success && isRecommendedSite(nombres) ) {
			tmp = getPrefString("DEF_SEARCHRECOMMENDEDSITES", "");
		}
		return tmp;
	}

	/**
	 * Same forward LIKE as GetSiteNameFromURL, but returns the site number, or -1 when nothing
	 * matches.
	 */
	public int GetSiteNumberFromURL(String url) {
		int rtn  = -1; // 数字
		
		if ( !url.trim().equals("")) {
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun="select nombre from tbl_site where url like ? and del_flag<>1;";
			Cursor cursor = dbs.rawQuery( sqlbun, new String[]{"%"+url+"%"});
			if ( cursor.moveToFirst()) {
				int i=cursor.getColumnIndex("nombre");
				rtn = cursor.getInt(i);
			}
			cursor.close();
			dbs.close();
		}
		return rtn;
	}
	
	/**
	 * Unlike GetSiteCode(int), row 0 is also looked up here because the test is >=0.
	 */
	public String getSiteURL(int pSiteNo) {
		String rtn="";

		if ( pSiteNo>=0 ) {
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun="select url from tbl_site where nombre=? and del_flag<>1;";
			Cursor cursor = dbs.rawQuery( sqlbun, new String[]{""+pSiteNo});
			if ( cursor.moveToFirst()) {
				int i=cursor.getColumnIndex("url");
				rtn=cursor.getString(i);
			}
			cursor.close();
			dbs.close();
		} 
		return rtn;

	}

	/**
	 * A negative stored value returns -1 here, not 0. clearTmps writes -1, so -1 tells "no
	 * temporary choice" apart from "any".
	 */
	public int GetTmpCaloryCategory() {
		final int pTmpCalory=getPrefInt(PREF_NAME_TMP_CALORYCATEGORY, DEF_CALORIES);
		final int sumi = aryCalory.length;
		if (pTmpCalory < 0 || pTmpCalory > sumi) {
			return -1;
		}
		return aryCalory[pTmpCalory];
	}
	
	public int GetTmpCookingTimeCategory() {
		final int pTmpCookingTime=getPrefInt(PREF_NAME_TMP_COOKINGTIMECATEGORY, DEF_COOKINGTIME);
		final int sumi = aryCookTime.length;
		if (pTmpCookingTime < 0 || pTmpCookingTime > sumi) {
			return -1;
		}
		return aryCookTime[pTmpCookingTime];
	}
	
	/**
	 * clearTmps stores TMP_SiteCategory as an int (-2) while SetTmpSite stores text. getString
	 * throws ClassCastException for the int, and the catch reads it with getInt instead, giving
	 * "-2". A recommended number is turned back into the DEF_SITE text.
	 */
	public String GetTmpSite() {
		String tmp=String.valueOf(DEF_SITE);
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(_context);
		try {
			tmp = pref.getString(PREF_NAME_TMP_SITECATEGORY, tmp);
		} catch (Exception e) {
			tmp=String.valueOf(pref.getInt(PREF_NAME_TMP_SITECATEGORY,DEF_SITE));
		}

		if ( isRecommendedSiteStr(tmp) ) {
			tmp = String.valueOf(DEF_SITE);
		}
		return tmp;
	}

	/**
	 * The default is "0" for a Japanese interface and "1" otherwise.
	 */
	public String getTmpLang() {
		return PreferenceManager.getDefaultSharedPreferences(_context).getString(PREF_NAME_TMP_LANG, MiscClass.isPrefLangJapanese()?"0":"1");
	}

	public void SetCaloryCategory(int pCaloriesNo) {
		setPrefInt(pCaloriesNo, PREF_NAME_CALORYCATEGORY);
	}	

	public void SetCookingTimeCategory(int pCookingTimeNo){
		setPrefInt(pCookingTimeNo, PREF_NAME_COOKINGTIMECATEGORY);
	}	
	
	/**
	 * Indexes below 0 are rejected before anything is written, and the stored value is the array
	 * index.
	 */
	public void SetLanguageCode(int langIndex) {
		int sumi=getNumberOFLangs();
		if ( langIndex < 0 || langIndex > sumi) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = prefs.edit();
		if ( langIndex < 0 ) langIndex=0;
		editor.putInt(PREF_NAME_LANG_PREF, langIndex);
		editor.commit();
	}

	public void SetListingType(int PListingTypeCategoryNo) {
		setPrefInt(PListingTypeCategoryNo, PREF_NAME_LISTING_TYPE);
	}	
	
	public void SetRecommendation(String text) {
		setPrefString(text==null?"":text.trim(), PREF_NAME_YOUTUBE_REC);
	}

	/**
	 * Besides saving the number, it stamps RegDate on that row, so RegDate reflects the most
	 * recent selection.
	 */
	public void SetSite(int nombre) {
		setPrefInt(nombre, PREF_NAME_SITECATEGORY);

		SQLiteDatabase dbs=dbhlp.getWritableDatabase();
		SQLiteStatement stmt = dbs.compileStatement(SQLBUN_UPDATE_REG);
		stmt.clearBindings();
		stmt.bindLong(1, nombre);
		stmt.execute();
		stmt.close();
		dbs.close();
	}	

	public void SetTmpCaloryCategory() {
		SetTmpCaloryCategory(GetCalory());
	}

	public void SetTmpCaloryCategory(int pTmpCaloriesNo) {
		setPrefInt(pTmpCaloriesNo, PREF_NAME_TMP_CALORYCATEGORY);
	}

	public void SetTmpCookingTimeCategory() {
		SetTmpCookingTimeCategory(GetCookingTime());
	}

	public void SetTmpCookingTimeCategory(int pTmpCookingTimeNo) {
		setPrefInt(pTmpCookingTimeNo, PREF_NAME_TMP_COOKINGTIMECATEGORY);
	}

	/**
	 * Copies the resolved selection, so a recommended number is stored as the
	 * DEF_SEARCHRECOMMENDEDSITES list.
	 */
	public void SetTmpSite() {
		SetTmpSite(GetSite(true));
	}

	public void SetTmpSite(String pNomb) {
		setPrefString(pNomb, PREF_NAME_TMP_SITECATEGORY);
	}
	/**
	 * The steps run in order. All sites are included and SiteCategory is set to 0; row 0 is
	 * included and setSiteN recomputes SiteCategory; finally 0 and the SiteCategory key are passed
	 * to MiscClass.SetXXX. It returns true.
	 */
	public boolean clearAllSiteOptions(Context context){
		removeAllCheckFromSite();
		checkSite(0);
		MiscClass.SetXXX(0, PREF_NAME_SITECATEGORY, context);
		return true;
	}

	/**
	 * Sets excluded=1 on every live row and stores SiteCategory 0; it does not go through
	 * setSiteN.
	 */
	public void checkAllSite(){
		SQLiteDatabase dbs=dbhlp.getWritableDatabase();
		dbs.execSQL(SQLBUN_SET_ALL_EXCLUDED);
		dbs.close();
		setPrefInt(0, PREF_NAME_SITECATEGORY);
	}
	
	/**
	 * Includes one site, then setSiteN derives SiteCategory from how many sites remain included,
	 * so the preference matches the table.
	 */
	public void checkSite(int nombre) {
		SQLiteDatabase dbs=dbhlp.getWritableDatabase();
		String sqlbun = SQLBUN_UNSET_EXCLUDED;
		sqlbun = sqlbun.replace("##NOMBRE##", String.valueOf(nombre));
		dbs.execSQL( sqlbun );
		dbs.close();
		setSiteN(nombre);
	}

	/**
	 * Resets every temporary search setting. The calorie and time values become -1 and the site
	 * value -2, all stored as ints, while the keyword and language are stored as text.
	 */
	public void clearTmps() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edt = pref.edit();
		edt.putInt(PREF_NAME_TMP_CALORYCATEGORY, -1);
		edt.putInt(PREF_NAME_TMP_COOKINGTIMECATEGORY, -1);
		edt.putInt(PREF_NAME_TMP_SITECATEGORY, -2);
		edt.putString(PREF_NAME_TMP_KEYWORD, "");
		edt.putString(PREF_NAME_TMP_LANG, MiscClass.isPrefLangJapanese()?"0":"1");
		edt.commit();
	}
	
	/**
	 * SQLBUN_ZAP has no WHERE clause, so RegDate is stamped on every row; rows themselves are
	 * kept. VACUUM then rebuilds the file. A SQL error is thrown instead of returning false.
	 */
	public Boolean clearSites() {
		boolean rtn = false;

		SQLiteDatabase dbs=dbhlp.getWritableDatabase();
		String sqlbun=SQLBUN_ZAP.replace("##TBL_NAME##",TBL_NAME);
		dbs.execSQL(sqlbun);
		sqlbun=SQLBUN_VACUUM;
		dbs.execSQL(sqlbun);
		dbs.close();
		rtn=true;

		return rtn;
	}

	@SuppressLint("DefaultLocale")
	public String converLangCode2GGL(String langCode) {
		String rtn=langCode.trim();
		
		if (rtn.contains("-")){
			// zh-Hant,zh-Hans,zh-rCN,zh-rHK,zh-rSG,zh-rTW
			if ( rtn.toLowerCase().equals("zh-hant") ) {
				rtn="zh-TW";
			} else if ( rtn.toLowerCase().equals("zh-hans") )
				rtn="zh-CN";
			else
				rtn=rtn.substring(0, rtn.indexOf("-"));
		}
		return rtn;
	}
	
	public void dumpCurrentValue() {
		if ( !debuggable ) return;
		
		// Uses getPrefString, so int-stored keys such as CaloryCategory are also shown, through
		// its getInt fallback.
		Log.d(TAG,"LanguagePreference="+getPrefString("LanguagePreference", "(-)"));
		Log.d(TAG,"CaloryCategory="+getPrefString("CaloryCategory", "(-)"));
		Log.d(TAG,"CookingTimeCategory="+getPrefString("CookingTimeCategory", "(-)"));
		Log.d(TAG,"ListingType="+getPrefString("ListingType", "(-)"));
		Log.d(TAG,"SiteCategory="+getPrefString("SiteCategory", "(-)"));		
		Log.d(TAG,"DisplayFontSize="+getPrefString("DisplayFontSize", "(-)"));
		Log.d(TAG,"SearchKeyWords="+getPrefString("SearchKeyWords", "(-)"));
		Log.d(TAG,"NoSimilarSearch="+getPrefString("NoSimilarSearch", "(-)"));
		Log.d(TAG,"SiteExcluded="+getPrefString("SiteExcluded", "(-)"));
		Log.d(TAG,"YTRecommend="+getPrefString("YTRecommend", "(-)"));
		Log.d(TAG,"TMP_CaloryCategory="+getPrefString("TMP_CaloryCategory", "(-)"));
		Log.d(TAG,"TMP_CookingTimeCategory="+getPrefString("TMP_CookingTimeCategory", "(-)"));
		Log.d(TAG,"TMP_SiteCategory="+getPrefString("TMP_SiteCategory", "(-)"));
		Log.d(TAG,"TMP_SearchKeyWords="+getPrefString("TMP_SearchKeyWords", "(-)"));
	}
	
	/**
	 * The column names are read from the first row and logged once as a header. Each row is then
	 * logged as "#n:" followed by its values separated by "<>", with "(null)" for null columns. An
	 * empty table logs only the two frame lines.
	 */
	public void dumpSites() {
		if ( !debuggable ) return;

		int i,ctr;
		SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		String sqlbun="select * from tbl_site;";
		Cursor cursor = dbs.rawQuery( sqlbun, new String[]{});
		StringBuffer sb =  new StringBuffer("");
		int cc=-1;
		ctr=0;
		Log.d(TAG,"-----tbl_SITE DUMP--------------");
		while (cursor.moveToNext()) {
			if ( ctr==0 ) {
				cc=cursor.getColumnCount();
				String[] str=cursor.getColumnNames();
				StringBuffer sb2 =  new StringBuffer("###");
				for ( i=0;i<str.length;i++) {
					sb2.append(str[i]+", ");
				}
				Log.d(TAG,sb2.append("~~~").toString());
			}

			ctr += 1;
			
			sb.setLength(0)	;
			sb.append("#"+ctr+":");
			for (i=0; i < cc;i++) {
				sb.append((cursor.getString(i)!=null?cursor.getString(i):"(null)")+"<>");
			}
			Log.d(TAG,sb.toString());
		}
		cursor.close();
		dbs.close();
		Log.d(TAG,"===========END OF DUMP===============");
	}

	public String geTmpKeyWords(){
		String tmp = PreferenceManager.getDefaultSharedPreferences(_context).getString(PREF_NAME_TMP_KEYWORD,"");
		return tmp;
	}
	
	public String getDefaultRegionCode() {
		// Example: a default locale of ja_JP gives "JP"; a locale without a country gives "".
		final String region= Locale.getDefault().getCountry();
		return region==null?"":region.trim();
	}

	public String getKeyWords(){
			return PreferenceManager.getDefaultSharedPreferences(_context).getString("SearchKeyWords", "");
	}
	
	/**
	 * nombre=0を除いた対象サイト数を返す
	 */
	private int getNumberOfSitesAtari() {
		// The count includes only non-deleted, included rows with a name; -2 means no database
		// handle was returned.
		int rtn=0;
		
		{
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			if ( dbs == null) {
				Log.e(TAG, "dbs is null");
				return -2;
			}
			String sqlbun=SQLBUN_SITESELECTCOUNT1_BODY;
			Cursor cursor = dbs.rawQuery( sqlbun, null);
			int i;
			if ( cursor.moveToFirst()) {
				i=cursor.getColumnIndex("cnt");
				rtn = cursor.getInt(i);
			}
			cursor.close();
			dbs.close();
		}
		return rtn;
	}
	
	public HashMap <String,String> getSiteAliases() {
		final HashMap <String,String> rtn=new HashMap <String,String>();

		{
			// Keys are stored urls and values are site names, taken in nombre order, so when two
			// rows share a url the higher nombre wins. The fixed entries are put afterwards and
			// replace any table entry with the same key.
			final ContentValues[] tmp=GetAllEntryOfSites();
			for (int i=0;i<tmp.length;i++) {
				final ContentValues cv = tmp[i];
				rtn.put(cv.getAsString("url"), cv.getAsString("name"));
			}
			
			// video
			rtn.put("m.youtube.com", "YouTube");
			rtn.put("youtube.com", "YouTube");
			rtn.put("apphost.example", "レシピサーチ");
			rtn.put("www.ajinomoto.co.jp", "味の素レシピ大百科PRO");
		}
		return rtn;
	}
	
	public HashMap <String,String> getSiteAliasesNom() {
		final HashMap <String,String> rtn=new HashMap <String,String>();

		{
			final ContentValues[] tmp=GetAllEntryOfSites();
			for (int i=0;i<tmp.length;i++) {
				final ContentValues cv = tmp[i];
				// Same source rows as getSiteAliases, but the value is the site number as text.
				rtn.put(cv.getAsString("url"), cv.getAsString("nombre"));
			}
		}

		return rtn;
	}
	
	/**
	 * Builds "site:u1 OR site:u2 ..." from the urls of included, live, non-zero rows that are not
	 * '#', with backslashes removed. The result is "" when the row count from getNumberOfSites
	 * exceeds the urls gathered by exactly one; for example, 50 counted and 49 gathered returns
	 * "".
	 */
	public String getSiteURLs(){
		final StringBuffer rtn= new StringBuffer("");
		{
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun = SQLBUN_SITEGETURLS_BODY1;
			Cursor cursor = dbs.rawQuery( sqlbun, new String[] {});
			int i,ctr1,ctr2;
			for ( ctr1=0; cursor.moveToNext();ctr1++) {
				i=cursor.getColumnIndex("urls");
				if ( i >= 0 ) {
					// Each url is prefixed with " OR ", so the final substring(4) drops the
					// leading one; for example " OR site:a.jp OR site:b.jp" becomes "site:a.jp OR
					// site:b.jp".
					rtn.append(" OR ").append("site:"+cursor.getString(i).replace("\\", ""));
				}
			}
			cursor.close();
			dbs.close();
			ctr2 = getNumberOfSites();
			if (debuggable) Log.d(TAG,"ctr="+ctr1 +" ctr2="+ctr2);
			if ( 1 ==  ctr2-ctr1 ) return "";
		}
		return rtn.toString().trim().equals("")?"":rtn.toString().substring(4).trim();
	}
	
	/**
	 * Returns the url terms for the sites in nombres, joined by " OR ", with "site:" added when
	 * f_siteword is true. Rows with nombre 0 or code '#' are skipped even if listed. nombres goes
	 * straight into the IN clause, so it must be a comma list of integers. A blank list returns
	 * "".
	 */
	public String getSitesURLs( String nombres/*グループ*/,boolean f_siteword,boolean pIsJaounExcluded){
		if ( nombres == null || nombres.trim().equals("")) return "";

		if (debuggable) Log.d(TAG, String.format("getsitesURLS=%s,yahooflag=%s,nombre=%s", pIsJaounExcluded?"y":"n","n",nombres));
		final StringBuffer rtn = new StringBuffer("");
		final StringBuffer chk = new StringBuffer("");
		{
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun = SQLBUN_SITEGETURLS_BODY1a.replace("##NOMBRE##", nombres);
			if (debuggable) Log.d(TAG,"sqlbun="+sqlbun);
			Cursor cursor = dbs.rawQuery( sqlbun, new String[] {});
			int i,ctr1,ctr2;
			for ( ctr1=0; cursor.moveToNext();ctr1++) {
				String s="";
				i=cursor.getColumnIndex("urls");
				if ( i >= 0 ) {
					rtn.append(f_siteword?"site:":"");
					// The stored url as it is (stripPrefixSuffix gives a display key, such as "cookpad").
					s=cursor.getString(i)!=null?cursor.getString(i).replace("\\",""):"";
					int nPos= s.indexOf("/");
					// A url with no "/" is a bare host. Unless pIsJaounExcluded is true, it is
					// widened through init_subdir to the site's host-plus-path prefix; with the
					// flag it is used as stored.
					if (nPos<0) {
						if (!pIsJaounExcluded) {
							rtn.append(init_subdir(s, false));
							if ( ctr1> 0 ) {
								chk.setLength(0);
								chk.append(stripPrefixSuffix(init_subdir(s, false)));
							}
						} else {
							rtn.append(s);
							if ( ctr1> 0 ) {
								chk.setLength(0);
								chk.append(s);
							}
						}
					} else {
						// The host ends before the "/" (nPos-1 cut its last letter); a host that init_subdir does not know keeps the stored url, not "null".
						String sub = init_subdir(s.substring(0, nPos), false);
						// For a url with a path, the host before the first "/" is looked up, and
						// the stored url is kept when init_subdir returns null.
						if ( pIsJaounExcluded ) {
							rtn.append(sub==null?s:sub);
							if ( ctr1> 0 ) {
								chk.setLength(0);
								chk.append(init_subdir(s.substring(0, nPos-1), false));
							}
						} else {
							rtn.append(sub==null?s:sub);
							if ( ctr1> 0 ) {
								chk.setLength(0);
								chk.append(init_subdir(s.substring(0, nPos), false));
							}
						}
					}
					rtn.append(" OR ");
				}
			}
			cursor.close();
			dbs.close();
			ctr2 = getNumberOfSites();
			if (debuggable) Log.d(TAG,String.format("ctr=%d ctr2=%d", ctr1, ctr2));
			// Same early "" rule as getSiteURLs: the count from getNumberOfSites minus the rows
			// read equals 1.
			if ( 1 ==  ctr2-ctr1 ) return "";
		}
		if ( rtn.toString().trim().equals("") ) return "";
		// Each term was followed by " OR ", so the last 4 characters are cut; for example "site:a
		// OR site:b OR " becomes "site:a OR site:b".
		rtn.setLength(rtn.length() - 4);
		if (debuggable) Log.d(TAG,String.format("site   s=%s",rtn.toString()));
		return rtn.toString();
	}
	
	/**
	 * Returns the site number when exactly one site is included; -1 for none or several and -2
	 * when no handle is returned. With count 1, max(nombre) is that single row, so only site 7
	 * included returns 7.
	 */
	public int getSitesAtari() {
		int rtn=-1;
		
		{
			long ctr=0,item=0;
			int i;

			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			if ( dbs == null) {
				Log.e(TAG, "dbs is null");
				return -2;
			}
			String sqlbun=SQLBUN_SITESELECTCOUNT1_BODY_VAR2.replace("##FIELD##","count(*) as cnt,max(nombre) as nombre");
			Cursor cursor = dbs.rawQuery( sqlbun, null);
			if ( cursor.moveToFirst()) {
				i=cursor.getColumnIndex("cnt");
				ctr += cursor.getLong(i);
				
				i=cursor.getColumnIndex("nombre");
				item=cursor.getLong(i);
			}
			cursor.close();
			dbs.close();
			rtn = ctr==1?(int)item:-1;
		}
		return rtn;
	}
	
	/**
	 * Returns extra query words for pLang, but only when the saved site choice is 0 or DEF_SITE;
	 * any other choice returns "". The key read depends on ja: SiteCategory or Site_N_Category. A
	 * non-numeric value without a leading '#' would throw NumberFormatException.
	 */
	public String getSupplimentalKW(String pLang) {

			String rtn="";
			// A site group is stored as the text "#n" (Gruppe.checkSite): read as text, it counts as a site option.
			String siteCategory = MiscClass.GetXXX(((ja)?PREF_NAME_SITECATEGORY:PREF_NAME_SITECATEGORY_N),"0",_context);
			// With "#3" the value is -1, which is neither 0 nor DEF_SITE, so the method returns
			// "".
			int iSiteCategory= siteCategory.startsWith("#") ? -1 : Integer.valueOf(siteCategory);

			if ( debuggable ) Log.d(TAG,"iSiteCategory="+iSiteCategory);
			if ( iSiteCategory != 0 && iSiteCategory != DEF_SITE) {
				Log.d(TAG, "some site options");
				return rtn;
			}

			@SuppressWarnings("serial")
			final HashMap <String,String> lang= new HashMap <String,String>() {{
				// Each value begins with a space so it can be appended straight after the user's
				// keywords. Keys that appear more than once keep the value put last.
				put("en"," (recipe    OR    cooking)");
				put("ar"," (وصفة    OR    طبخ)");
				put("ca"," (recepta    OR    cuina)");
				put("cs"," (recept    OR    vaření)");
				put("da"," (opskrift    OR    madlavning)");
				put("de"," (Rezept    OR    Kochen)");
				put("el"," (συνταγή    OR    μαγείρεμα)");
				put("en-GB"," (recipe    OR    cooking)");
				put("es"," (receta    OR    cocina)");
				put("fi"," (resepti    OR    ruoanlaitto)");
				put("fr"," (recette    OR    cuisinière)");
				put("he"," (מתכון    OR    בישול)");
				put("hr"," (recept    OR    kuhanje)");
				put("hu"," (recept    OR    főzés)");
				put("id"," (resep    OR    memasak)");
				put("it"," (ricetta    OR    cottura)");
				put("ko"," (조리법    OR    조리)");
				put("ms"," (resipi    OR    memasak)");
				put("nb"," (oppskrift    OR    matlaging)");
				put("nl"," (recept    OR    koken)");
				put("pl"," (przepis    OR    gotowanie)");
				put("pt"," (receita    OR    cozinhar)");
				put("pt-PT"," (receita    OR    cozinhar)");
				put("ro"," (re\u021bet\u0103    OR    buc\u0103t\u0103rie)");
				put("ru"," (рецепт    OR    готовка)");
				put("sk"," (recept    OR    varenie)");
				put("sv"," (recept    OR    kokning)");
				put("th"," (ตำรับ    OR    การทำอาหาร)");
				put("tr"," (yemek tarifi    OR    yemek pişirme)");
				put("uk"," (рецепт    OR    готування)");
				put("vi"," (công thức    OR    nấu ăn)");
				put("zh-Hans"," (食谱    OR    烹饪)");
				put("zh-Hant"," (食譜    OR    烹飪)");
				put("is"," (uppskrift    OR    elda)");
				put("af"," (resep    OR    kook)");
				put("hy"," (բաղադրատոմսը    OR    Խոհարարություն)");
				put("et"," (retsept    OR    toiduvalmistamise)");
				put("eo"," (recepto    OR    kuirado)");
				put("sl"," (recept    OR    kuhanje)");
				put("sw"," (kichocheo    OR    kupikia)");
				put("sr"," (рецепт    OR    кување)");
				put("no"," (oppskrift    OR    matlaging");
				put("no"," (oppskrift    OR    matlaging)");
				put("nb"," (oppskrift    OR    matlaging)");
				put("hi"," (विधि    OR    खाना पकाने)");
				put("tl"," (paraan ng pagluluto    OR    cooking)");
				put("bg"," (рецепта    OR    готварски)");
				put("be"," (рэцэпт    OR    гатаванне)");
				put("fa"," (دستور العمل    OR    پخت و پز)");
				put("lv"," (recepte    OR    cooking)");
				put("lt"," (receptas    OR    virimas)");
				put("ms"," (resipi    OR    memasak)");
				put("nb"," (oppskrift    OR    matlaging)");
				put("he"," (מתכון    OR    בישול)");
				put("pt-PT"," (receita    OR    cozinhar)");
				put("en-GB"," (recipe    OR    cooking)");
				put("ja"," (調理 材料)");
			}};

			// pLang must match a key exactly, including case. An unknown or blank code falls back
			// to the "ja" or "en" entry according to ja; for example "xx" gives " (recipe    OR
			// cooking)" when ja is false.
			if (pLang != null && !pLang.trim().equals("")) {
				if (lang.containsKey(pLang)) {
					if (debuggable) Log.d(TAG, "toy countrycode="+ lang.get(pLang));
					rtn = lang.get(pLang);
				} else {
					if (debuggable) Log.d(TAG, "toy countrycode=others");
					rtn = lang.get(ja?"ja":"en");
				}
			} else {
				if (debuggable) Log.d(TAG, "toy countrycode=''");
				rtn = lang.get(ja?"ja":"en");
			}

			return rtn;
	}
	
	/**
	 * Builds "site:" terms from the urls of excluded rows (excluded=1), using the init_subdir
	 * prefix for each. It returns "" under the same count rule as the other URL builders.
	 */
	public String getSitesURLs(Boolean pIsJaounExcluded) {
		if (debuggable) Log.d(TAG, String.format("getsitesURLS2=%s", pIsJaounExcluded?"y":"n"));
		final StringBuffer rtn = new StringBuffer("");
		final StringBuffer chk = new StringBuffer("");
		{
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun = CodeConvert.SQLBUN_SITEGETURLS_EXCLUDED;
			Cursor cursor = dbs.rawQuery( sqlbun, new String[] {});
			int ctr1,ctr2;
			for ( ctr1=0; cursor.moveToNext();ctr1++) {
				rtn.append("site:");
				String s=cursor.getString(0)!=null?cursor.getString(0):"";
				int nPos = s.indexOf("/");
				// A bare host is widened by init_subdir, while a url with a path is looked up by
				// its host and keeps the stored url when the host is unknown.
				if (nPos == -1) {
					rtn.append(init_subdir(s, false));
					if ( ctr1> 0 ) {
						chk.setLength(0);
						chk.append(init_subdir(s, false));
					}
				} else {
					String sub = init_subdir(s.substring(0, nPos), false);
					rtn.append(sub==null?s:sub);
					if ( ctr1> 0 ) {
						chk.setLength(0);
						chk.append(sub==null?s:sub);
					}
				}
				rtn.append(" OR ");
			}
			cursor.close();
			dbs.close();
			ctr2 = getNumberOfSites();
			if (1==  ctr2-ctr1 ) return "";
		}
		if ( rtn.toString().trim().equals("") ) return "";
		// The length is clamped at 0 so that a buffer shorter than " OR " cannot produce a
		// negative setLength argument.
		rtn.setLength(rtn.length() - 4>0?rtn.length() - 4:0);
		if ( rtn.indexOf(" OR ")!=-1 && !chk.toString().trim().equals("")) {
			rtn.append(" OR ").append("site:").append(chk);
		}
		if (debuggable) Log.d(TAG,String.format("sites=%s",rtn));
		return rtn.toString();
	}
	
	/**
	 * @param excludeWWW true:パスを除いたホスト部分のみを返す　false:パス付きで返す
	 */
	public String init_subdir(String url,boolean excludeWWW) {
		// Maps a stored url or host to the host-plus-path prefix used in "site:" terms; with
		// excludeWWW it returns only the host part of that prefix. Blank input gives "", and an
		// unknown host gives null, so callers must test for null.
		String rtn = null;
		if ( url ==null || url.trim().equals("") ) {
			return "";
		}
		
		final HashMap <String,String> subDir = new HashMap <String,String>() {{
			put("cookpad.com","cookpad.com/recipe/");
			put("park.ajinomoto.co.jp","park.ajinomoto.co.jp/recipe/");
			put("www.kyounoryouri.jp","www.kyounoryouri.jp/recipe/");
			put("www.ntv.co.jp","www.ntv.co.jp/3min/recipe/");
			put("www.bob-an.com","www.bob-an.com/recipes/");
			put("recipe.valvilio.co.jp","recipe.valvilio.co.jp/recipe/");
			put("allabout.co.jp","allabout.co.jp/gm/gc/");
			put("excite.co.jp","erecipe.woman.excite.co.jp/detail/");
			put("www.recipe-blog.jp","www.recipe-blog.jp/profile/");
			put("www.bh-recipe.jp","www.bh-recipe.jp/recipe/");
			put("biglobe.ne.jp","kirei.biglobe.ne.jp/cooking/");
			put("www.mizkan.co.jp","www.mizkan.co.jp/k-plus/cooking/recipe/");
			put("recipe.gnavi.co.jp","recipe.gnavi.co.jp/recipe/");
			put("www.kikkoman.co.jp","www.kikkoman.co.jp/homecook/");
			put("www.asahibeer.co.jp","www.asahibeer.co.jp/enjoy/recipe/");
			put("www.lettuceclub.net","www.lettuceclub.net/recipe/");
			put("oixi.jp","oixi.jp");
			put("www.heinz.jp","www.heinz.jp/Recipes/Recipes/");
			put("www.orangepage.net","www.orangepage.net/recipes/");
			put("www.misbit.com","www.misbit.com/recipe/");
			put("gourmet.goo.ne.jp","gourmet.goo.ne.jp/recipes/");
			put("www.food-sommelier.jp","www.food-sommelier.jp/recipe/");
			put("www.nissui.co.jp","www.nissui.co.jp/recipe/item/");
			put("kewpie.co.jp","recipe.kewpie.co.jp/recipes/recipe/");
			put("nestle.jp","nestle.jp/recipe/recipe/");
			put("nestle.co.jp","nestle.co.j/recipe/recipe/");
			put("allrecipes.jp","allrecipes.jp/recipe/");
			put("recipe.so-net.ne.jp","recipe.so-net.ne.jp/r/");
			put("www.abc-cooking.co.jp","www.abc-cooking.co.jp/plus/recipe/detail/");
			put("cookeatshare.jp","cookeatshare.jp/recipes/");
			put("cookingforest.net","cookingforest.net");
			put("www.tohogas.co.jp","www.tohogas.co.jp/gasgohan/recipe/");
			put("recipe.monteur.co.jp","recipe.monteur.co.jp/rp/detail/");
			put("cookingschool.jp","cookingschool.jp/recipe/");
			put("maruha-nichiro.co.jp","www.maruha-nichiro.co.jp/recipe/");
			put("www.uchimeshi.net","www.uchimeshi.net/recipes/");
			put("www.bel-japon.com","www.bel-japon.com/recipe/");
			put("www.1dp.jp","www.1dp.jp/1dp/recipe/");
			put("oishii-heart.net","oishii-heart.net/recipe/");
			put("www.youki.co.jp","www.youki.co.jp/recipe/");
			put("www.takaki-bakery.co.jp","www.takaki-bakery.co.jp/recipe/bread/");
			put("ameblo.jp","ameblo.jp/immune-chef/");
			put("www.eiyoshi-web.com","www.eiyoshi-web.com/recipe/");
			put("www.hepco.co.jp","www.hepco.co.jp/e-style/recipe/");
			put("www.tortoise-net.com","www.tortoise-net.com/recipe/");
			put("www.sapporobeer.jp","www.sapporobeer.jp/recipe/");
			put("foodiestv.jp","recipe.foodiestv.jp/recipe/");
			put("www.drk7.jp","www.drk7.jp/MT/archives/");
			put("kitchennote.jp","kitchennote.jp/*/KtnoteView");
			put("community.wakodo.co.jp","community.wakodo.co.jp/community/recipe/premama/");
			put("www.elle.co.jp","www.elle.co.jp/atable/cooking/recipe/");
			put("sagamiya-kk.co.jp","sagamiya-kk.co.jp");
			put("recipe.ajima.jp","recipe.ajima.jp/recipe/");
			put("www.life4myself.net/jisui","www.life4myself.net/jisui");
			put("oic.cc", "oic.cc/");
			put("hot-korea.com","hot-korea.com/ryouri/");
			put("www.shu-mai-maruha-nichiro.jp", "www.shu-mai-maruha-nichiro.jp/recipe/");
			put("cooking.rustle.info","cooking.rustle.info/archives/");
			put("www.nagatanien.co.jp","www.nagatanien.co.jp/recipe/");
			put("www.okireci.net","www.okireci.net/recipe/");
			put("www.recipe-box.jp","www.recipe-box.jp/recipe/");
			put("www.asahiinryo.co.jp","www.asahiinryo.co.jp/mitsuya-cider/sp/katei/");
			put("www.chefgohan.com","www.chefgohan.com/card/detail/");
			put("www.meijibulgariayogurt.com","www.meijibulgariayogurt.com/recipe/");
			put("www9.nhk.or.jp","www9.nhk.or.jp/gatten/recipes/");
			put("www.ajinomoto.co.jp","park.ajinomoto.co.jp/recipe/card/");
			put("ajinomoto.co.jp","ajinomoto.co.jp/foodservice/recipepro/");
			put("tabelatte.jp","recipe.foodiestv.jp/recipe/");
			put("recipe.suntory.co.jp","recipe.suntory.co.jp/recipe/");
			put("oceans-nadia.com","oceans-nadia.com/usrs/");
			put("food.kurashiru.com","food.kurashiru.com/recipes/");
			put("www.kurashiru.com","www.kurashiru.com/recipes/");
			put("www.yutori.co.jp","www.yutori.co.jp/recipe/");
			put("www.ntv.co.jp","www.ntv.co.jp/zip/mokomichi/");
			put("delishkitchen.tv","delishkitchen.tv/recipes/");
		}};
		
		// These fixed cases only apply when excludeWWW is false and are checked before the table.
		// The path-marker test runs before the host test, so a URL with both gets the
		// path-specific prefix.
		if ( !excludeWWW && url.contains("/mokomichi/") )//むこみちはニッテレ特判
			return "www.ntv.co.jp/zip/mokomichi/";
		if ( !excludeWWW && url.contains("www.ntv.co.jp")) {
			return "www.ntv.co.jp/3min/recipe/";
		}
		if ( !excludeWWW && url.contains("/mokomichi/") )//むこみちはニッテレ特判
			return "www.ntv.co.jp/zip/mokomichi/";
		if ( !excludeWWW && url.contains("/3min/") )//週間"3min" はニッテレ特判
			return "www.ntv.co.jp/3min/recipe/";

		// Only the text before the first "/" is kept. For example "h.jp/a/b" becomes "h.jp", so
		// paths stored in the url column do not affect the lookup.
		StringBuffer sb2=new StringBuffer(url.trim());
		int pos2=sb2.toString().indexOf("/");
		if ( pos2 != -1 ) {//末尾の"/"をもぎ取る
			sb2.setLength(pos2);
		}

		String xx;
		//URL の Listにマッチするか
		rtn = subDir.get(sb2.toString().trim());

		if ( rtn == null ) {
			// 先頭に既知のサブドメインを付けたものにマッチするか
			String [] regStr="www.,recipe.,community.,cooking.,gourmet.,m.".split(",");
			for (int i=0; i < regStr.length; i++) {
				xx = regStr[i]+sb2.toString().trim();
				rtn = subDir.get(xx);
				// With excludeWWW, a result such as "recipe.example.jp/recipe/" is cut at its
				// first "/" to "recipe.example.jp".
				if ( rtn != null ) return excludeWWW && rtn.trim().indexOf("/") != -1 ? rtn.trim().substring(0, rtn.trim().indexOf("/")):rtn.trim();
			}
			return null;//none


		} else { // value matched in structure
			// An empty mapped value is returned as "" rather than null.
			if ( rtn.trim().equals("") ) return "";
			return excludeWWW && rtn.trim().indexOf("/") != -1 ? rtn.trim().substring(0, rtn.trim().indexOf("/")):rtn.trim();
		}
	}
	
	/**
	 * True when a live row with this number has code '#'; deleted rows never count.
	 */
	public boolean isRecommendedSite(int nombre) {
		{
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			boolean f_ret=false;

			String sqlbun="select count(*) from tbl_site where nombre=? and del_flag<>1 and code='#';";
			Cursor cursor = dbs.rawQuery( sqlbun, new String[]{""+nombre});

			if ( cursor.moveToNext() ) {//一つしか行は帰ってこないはず
				int i=0;
				if ( cursor.getInt(i) > 0 ) f_ret=true;
			}
			cursor.close();
			dbs.close();
			return f_ret;
		}
	}
	
	/**
	 * Blank text and group strings such as "#2" return false, because only a plain integer can
	 * name the recommended row.
	 */
	public boolean isRecommendedSiteStr(String nombresStr) {
		boolean	f_success=true;
		int 	nombres=-1;

		if (nombresStr == null || nombresStr.trim().equals("")) return false;

		try{
			nombres = Integer.parseInt(nombresStr);
		}catch(Exception e){
			// GroupNo
			f_success=false;
		}

		return f_success && isRecommendedSite(nombres);
	}
	
	/**
	 * Negative numbers are not looked up. A deleted row counts as missing.
	 */
	public Boolean isSiteExisting(int nombre) {

		Boolean rtn = false;

		int findNombre = -1;// 数字
		
		if (nombre>=0) {
			SQLiteDatabase dbs=dbhlp.getReadableDatabase();
			String sqlbun="select nombre from tbl_site where nombre=? and del_flag<>1;";
			Cursor cursor = dbs.rawQuery( sqlbun, new String[]{""+nombre});
			if ( cursor.moveToFirst()) {
				int i=cursor.getColumnIndex("nombre");
				findNombre = cursor.getInt(i);
			}
			cursor.close();
			dbs.close();
		}
		if (findNombre >=0)
			rtn = true;

		return rtn;
	}
	
	/**
	 * True only when the selection is "-1" (several sites chosen individually) and more than 30
	 * sites are included; "-1" from GetSite(false) is the raw stored text.
	 */
	public boolean isTooMuchSite() {
		boolean rtn=false;
		String site=GetSite(false);
		if (  debuggable ) Log.d(TAG, String.format("s=%s", site));
		if ( site.equals("-1")) {
			int atari=getNumberOfSitesAtari();
			if (  debuggable ) Log.d(TAG,"Atari="+atari);
			if ( atari > 30 ) {
				rtn=true;
			}
		}
		return rtn;
	}

	/**
	 * Includes every live site and resets SiteCategory to 0 (all) without consulting setSiteN.
	 */
	public void removeAllCheckFromSite(){
		SQLiteDatabase dbs=dbhlp.getWritableDatabase();
		String sqlbun = SQLBUN_CLEAR_ALL_EXCLUDED;
		dbs.execSQL(sqlbun);
		dbs.close();
		setPrefInt(0, PREF_NAME_SITECATEGORY);
	}


	/**
	 * Changes the table only; preferences stay untouched. For 0, every live row is excluded, and
	 * the single bound value 1 fills the del_flag<>? slot. For a positive n, row n gets excluded=0
	 * and every other live row gets 1; for example n=7 leaves only site 7 included. A negative n
	 * returns at once.
	 */
	public void resetSiteCode(int nombre) {
		if ( nombre < 0) return;

		String sqlbun="";
		if ( nombre==0 ) {// 全て
			sqlbun="update "+TBL_NAME+" set excluded=1 where excluded<>1 and del_flag<>?;";// 全件
			nombre=1;// del_flag<>? に渡す値
		} else {
			sqlbun="update "+TBL_NAME+" set excluded=(select case when nombre=? then 0 else 1 end) where del_flag<>1;";
		}

		SQLiteDatabase dbs = dbhlp.getWritableDatabase();
		if (!sqlbun.equals(""))
		{
			SQLiteStatement stmt = dbs.compileStatement(sqlbun);
			stmt.clearBindings();
			stmt.bindLong(1, nombre);
			stmt.execute();
			stmt.close();
		}
		dbs.close();

	}

	/**
	 * Acts only when SiteCategory names the '#' row. It then excludes every non-zero '#' row and
	 * writes SiteCategory back as the text "0", which the getPrefString readers accept.
	 */
	public boolean setExcludeRecommended() {
		boolean rtn=false;
		
		{
			if ( debuggable ) Log.d(TAG, "setExc="+getPrefString(PREF_NAME_SITECATEGORY, "0"));
			if ( !isRecommendedSiteStr(getPrefString(PREF_NAME_SITECATEGORY, "0")) ) return rtn;
			
			SQLiteDatabase dbs=dbhlp.getWritableDatabase();

			String sqlbun="update "+TBL_NAME+" set excluded=1, RegDate=CURRENT_TIMESTAMP where excluded<>1 and del_flag<>1 and nombre in (##NOMBRE##);";
			sqlbun = sqlbun.replace("##NOMBRE##","select nombre from tbl_site where del_flag<>1 and code='#' and nombre<>0" );
			dbs.execSQL(sqlbun);
			dbs.close();
			
			setPrefString("0",PREF_NAME_SITECATEGORY);//全て
			rtn=false;
		}
		return rtn;
	}

	public void setKWY(String word1,String word2) {
		setPrefString(word1, "DEF_Y_KW1");
		setPrefString(word2, "DEF_Y_KW2");
	}
	
	/**
	 * The keywords are trimmed before saving, and a null argument throws NullPointerException.
	 */
	public void setKeyWords(String pKW){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edt = pref.edit();
		edt.putString("SearchKeyWords", pKW.trim());
		edt.commit();
	}

	public void setTmpKeyWords(String pKW){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edt = pref.edit();
		edt.putString(PREF_NAME_TMP_KEYWORD, pKW.trim());
		edt.commit();
	}

	public void setTmpLang(String pLang){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edt = pref.edit();
		edt.putString(PREF_NAME_TMP_LANG, pLang.trim());
		edt.commit();
	}

	/**
	 * Only the preference changes to 0; excluded flags in the table are left as they are.
	 */
	public boolean setSiteOption2All() {
		setPrefInt(0/*all*/,PREF_NAME_SITECATEGORY);
		return true;
	}

	/**
	 * Inside one transaction, it finds a live non-zero '#' row, includes it and excludes every
	 * other live row, so only that site is searched. The transaction is committed only when such a
	 * row was found; an exception rolls it back and the result is false. On success SiteCategory
	 * takes the number; for example, row 68 gives SiteCategory 68.
	 */
	public boolean setSiteOption2Recommended() {
		int nombre=-1;
		{
			SQLiteDatabase dbs=dbhlp.getWritableDatabase();
			dbs.beginTransaction();
			try {
				String sqlbun = SQLBUN_SELECT_RECOMMENDED_ITEM;
				Cursor cursor = dbs.rawQuery( sqlbun, new String[]{});
				if ( cursor.moveToFirst()) {
					int i=0;
					nombre = cursor.getInt(i);
				}
				cursor.close();
				
				if ( nombre >0 ) {
					sqlbun = SQLBUN_UNSET_EXCLUDED;
					sqlbun = sqlbun.replace("##NOMBRE##", String.valueOf(nombre));
					dbs.execSQL( sqlbun );
					sqlbun = "update "+TBL_NAME+" set excluded=1, RegDate=CURRENT_TIMESTAMP where excluded<>1 and del_flag<>1 and nombre not in (##NOMBRE##);";
					sqlbun = sqlbun.replace("##NOMBRE##", String.valueOf(nombre));
					dbs.execSQL( sqlbun );
					dbs.setTransactionSuccessful();
				}
			} catch (Exception e) {
				e.printStackTrace();
				nombre=-1;
			} finally {
				dbs.endTransaction();
			}
			dbs.close();
		}
		if ( nombre > 0 ) setPrefInt(nombre, PREF_NAME_SITECATEGORY);
		return nombre > 0?true:false;
	}

	/**
	 * 最終設定のcsvの文字列を返す
	 */
	public String GetSite(boolean addIt) {
		// With addIt true the recommended entry is expanded through GetSiteNombres; otherwise the
		// raw SiteCategory text is returned, "0" when unset.
		return addIt?GetSiteNombres():getPrefString(PREF_NAME_SITECATEGORY, "0");
	}

	/**
	 * Same resolution as GetSiteNombres(), applied to the given text. Blank text falls back to the
	 * stored selection.
	 */
	public String GetSiteNombres(String pNombres) {
		if ( pNombres==null||pNombres.trim().equals("") ) return GetSiteNombres();
		
		boolean f_success=true;
		int nombres=-1;

		try{
			nombres = Integer.parseInt(pNombres);
		}catch(Exception e){
			f_success=false;
		}

		return f_success && isRecommendedSite(nombres) ? getPrefString("DEF_SEARCHRECOMMENDEDSITES", "") : pNombres;
	}
	
	/**
	 * SharedPreferences.getInt throws ClassCastException when the key holds a String, so this is
	 * only safe for keys written through setPrefInt.
	 */
	private int getPrefInt(String pName,int pDefaultInt){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		return pref.getInt(pName, pDefaultInt);
	}

	/**
	 * Keys written as ints (for example SiteCategory via setPrefInt) make getString throw
	 * ClassCastException. The catch then returns the int as text, so a stored 5 reads as "5".
	 */
	private String getPrefString(String pName,String pDefaultString){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		String tmp;
		try {
			tmp = pref.getString(pName, pDefaultString);
		} catch(ClassCastException e) {
			tmp = String.valueOf(pref.getInt(pName,0));
		}
		return tmp;
	}

	/**
	 * Turns a site url into a short key used to compare sites. For a non-Japanese interface only
	 * the trimmed input comes back. Otherwise, a known marker found in the lower-cased text
	 * returns its fixed label, and failing that the www, TLD and recipe prefixes and suffixes are
	 * stripped.
	 */
	public String stripPrefixSuffix(String strURL) {
		if ( debuggable ) Log.d(TAG+"/stripping0",String.format("strURL=%s",strURL));
		String rtn="";
		if ( strURL ==null || strURL.trim().equals("") ) {
			rtn="";
		} else if ( !ja ) {
			rtn=strURL.trim();
		} else {
			// 日本語なら
			StringBuffer sb=new StringBuffer(strURL.trim().toLowerCase());
			
			String[] regSpMatch={"^www\\d\\."
				,"^www\\."
				,"\\.ne\\.jp\\/?$","\\.or\\.jp\\/?$","\\.co\\.jp\\/?$","\\.com\\/?$","\\.jp\\/?$","\\.net\\/?$","\\.org\\/?$"
				,"^recipe\\."
				,"^erecipe\\.woman\\."
				,"^kirei\\.woman\\."
				};

			@SuppressWarnings("serial")
			HashMap <String,String> matchStr= new HashMap <String,String>(){{
				put("mokomichi","mokomichi");//むこみちはニッテレ特判
				put("immune-chef","免疫料理人");
				put("/3min/","3min");//特判
				put("excite.","excite");
				put("mizkan","sapari");
				put("elle.","elle");
				put("/recipepro/","レシピ大百科PRO");
				put("park.ajinomoto","park.ajinomoto");
			}};
			String target=sb.toString();
			String foundKey="";
			boolean f_found=false;
			// HashMap iteration order is not fixed, so if the text contains two marker keys,
			// either label may be chosen.
			for (String key:matchStr.keySet()) {
				if (debuggable) Log.d(TAG+"/stri", "key="+key);
				if ( target.contains(key)) {f_found=true;foundKey=key;break;}
			}
			if ( f_found ) {
				rtn=matchStr.get(foundKey);
				if ( debuggable ) Log.d(TAG+"/STRIPPING",String.format("result=%s",sb.toString()));
			} else {
				target=sb.toString();
				for ( int k = 0; k < regSpMatch.length; k++ )
					target=target.replaceAll(regSpMatch[k], "");
				sb.setLength(0);
				sb.append(target);
				if ( debuggable ) Log.d(TAG+"/stripping",String.format("result=%s",sb.toString()));
				rtn=sb.toString();
			}
		}
		return rtn;
	}

	/**
	 * Excludes one site, then lets setSiteN recompute SiteCategory from the remaining included
	 * sites.
	 */
	public void unCheckSite(int nombre) {
		SQLiteDatabase dbs=dbhlp.getWritableDatabase();
		String sqlbun = SQLBUN_SET_EXCLUDED;
		sqlbun = sqlbun.replace("##NOMBRE##",String.valueOf(nombre));
		dbs.execSQL( sqlbun );
		dbs.close();
		setSiteN(nombre);
	}
	
	public void ClearRecommendation() {
		setPrefString("", PREF_NAME_YOUTUBE_REC);
	}
	
	public String ConvertURL(int pSiteNo,String url) {
		return "";
	}
	
	/**
	 * Negative values are stored as 0, except -1 under the two site keys, where -1 stands for
	 * several sites chosen and must survive. For example, setPrefInt(-5, CaloryCategory) stores 0,
	 * while setPrefInt(-1, SiteCategory) stores -1.
	 */
	private void setPrefInt(int pInt,String pName){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edt = pref.edit();
		// サイト指定で-1（未定）の場合はそのまま保存する
		if ( pInt == -1 && ( pName.equals(PREF_NAME_SITECATEGORY) ||
					pName.equals(PREF_NAME_TMP_SITECATEGORY)
					) ) {
		} else if ( pInt < 0 ) {
			pInt = 0;
		}
		edt.putInt(pName, pInt);
		edt.commit();
	}

	/**
	 * null is stored as "", so later getString calls never return null for these keys.
	 */
	private void setPrefString(String pString,String pName){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edt = pref.edit();
		edt.putString(pName, pString==null?"":pString);
		edt.commit();
	}

	/**
	 * Derives SiteCategory from the table, not from its argument: cnt counts live non-zero rows,
	 * included counts those with excluded=0, and nombre is the highest included number. Exactly
	 * one included stores that number. None or all included stores 0, and any other mix stores -1.
	 * Example: 75 rows with 3 included stores -1. When cnt is 0 nothing is written.
	 */
	private void setSiteN(int nombres) {
		SQLiteDatabase dbs=dbhlp.getReadableDatabase();
		String sqlbun = SQLBUN_SELECTCNT2_BODY;
		Cursor cursor = dbs.rawQuery( sqlbun, new String [0]);
		int i;
		int cnt=-1,included=-1,nombre=-1;
		if ( cursor.moveToFirst()) {
			i=cursor.getColumnIndex("cnt");
			if (i>=0) cnt = cursor.getInt(i);
			
			i=cursor.getColumnIndex("included");
			if (i>=0) included = cursor.getInt(i);
			
			i=cursor.getColumnIndex("nombre");
			if (i>=0) nombre = cursor.getInt(i);
		}
		cursor.close();
		dbs.close();
		if ( cnt >= 1 ) {
			if ( included == 1 )
				setPrefInt(nombre,PREF_NAME_SITECATEGORY);
			else if ( included==0 || cnt == included )
				setPrefInt(0/*全て*/,PREF_NAME_SITECATEGORY);
			else setPrefInt(-1/*未定*/,PREF_NAME_SITECATEGORY);
		}

	}

	/**
	 * Created once in the constructor. Every database method opens and closes its own handle
	 * through it.
	 */
	private DB_Helper dbhlp;
	private final static String DB_NAME ="RecipeSearch.DB";
	/**
	 * Kept at 1, so onUpgrade is never triggered by a version change; schema additions run through
	 * checkTBL on every construction instead.
	 */
	private final static int DB_VERSION= 1;
	private static final String TBL_NAME = "tbl_site";

	private static final String PREF_NAME_CALORYCATEGORY = "CaloryCategory";
	private static final String PREF_NAME_COOKINGTIMECATEGORY = "CookingTimeCategory";
	private static final String PREF_NAME_LISTING_TYPE = "ListingType";
	private static final String PREF_NAME_SITECATEGORY = "SiteCategory";
	private static final String PREF_NAME_SITECATEGORY_N = "Site_N_Category";
	private static final String PREF_NAME_LANG_PREF = "LanguagePreference";
	private static final String PREF_NAME_YOUTUBE_REC = "YTRecommend";
	private static final String PREF_NAME_TMP_CALORYCATEGORY = "TMP_CaloryCategory";
	private static final String PREF_NAME_TMP_COOKINGTIMECATEGORY = "TMP_CookingTimeCategory";
	private static final String PREF_NAME_TMP_SITECATEGORY = "TMP_SiteCategory";
	private static final String PREF_NAME_TMP_KEYWORD = "TMP_SearchKeyWords";
	private static final String PREF_NAME_TMP_LANG = "TMP_Lang";
	/**
	 * Index of the site entry whose code and URL are '#', the one isRecommendedSite reports as
	 * recommended.
	 */
	private static final int DEF_SITE = 68;
	private static final int DEF_CALORIES = 0;
	private static final int DEF_COOKINGTIME = 0;
	private static final int DEF_LISTING_TYPE = 1;

	private static final String SQL_DEL_CLM0 = "listcd";
	private static final String SQLBUN_ADD_CLM0 = "AlTER TABLE "+TBL_NAME+" ADD COLUMN \t "+SQL_DEL_CLM0+" int default -1 not null";
	private static final String SQL_DEL_CLM1 = "listorder";
	private static final String SQLBUN_ADD_CLM1 = "ALTER TABLE "+TBL_NAME+" ADD COLUMN '"+SQL_DEL_CLM1+"' INTEGER NOT NULL DEFAULT 0"	;
	/**
	 * Counts the sqlite_master row for tbl_site when its CREATE text matches the pattern; '$' is
	 * the escape character that add_columns relies on.
	 */
	private static final String SQLBUN_CHECK_CLM = "SELECT count(*) as cnt,max(sql) as sql FROM sqlite_master where name='"+TBL_NAME+"' and sql like ? ESCAPE '$';";
	private static final String SQLBUN_CLEAR_ALL_EXCLUDED = "update "+TBL_NAME+" set excluded=0 where excluded<>0 and del_flag<>1;" ;
	/**
	 * nombre is UNIQUE, which makes SQLBUN_INSERT replace a row with the same number. listcd is
	 * part of the CREATE statement, while listorder is added later by checkTBL.
	 */
	private static final String SQLBUN_CREATE_TBL = "CREATE TABLE  IF NOT EXISTS "+TBL_NAME+" (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE  DEFAULT 0,nombre INTEGER NOT NULL  UNIQUE  DEFAULT 0, name VARCHAR NOT NULL  DEFAULT '', code VARCHAR NOT NULL  DEFAULT '', url VARCHAR NOT NULL  DEFAULT '', RegDate DATETIME DEFAULT CURRENT_TIMESTAMP, del_flag Integer NOT NULL  DEFAULT 0,excluded Integer not null default 0, "+SQL_DEL_CLM0+" INTEGER NOT NULL DEFAULT -1);";
	private static final String SQLBUN_INSERT = "insert or replace into "+TBL_NAME+" (nombre,name,code,url) values(?,?,?,?);";
	private static final String SQLBUN_SET_ALL_EXCLUDED = "update "+TBL_NAME+" set excluded=1 where excluded<>1 and del_flag<>1;";
	/**
	 * Both placeholders take the same offset. With offset 1, row 5 gets listcd 6, and rows already
	 * holding nombre+1 are not rewritten.
	 */
	private static final String SQLBUN_SET_LISTCD = "update "+TBL_NAME+" set "+SQL_DEL_CLM0+"=(case when code='#' then 1 when nombre=0 then 0 else nombre+? end) where "+SQL_DEL_CLM0+"<>nombre+?;";
	private static final String SQLBUN_SET_EXCLUDED = "update "+TBL_NAME+" set excluded=1, RegDate=CURRENT_TIMESTAMP where del_flag<>1 and nombre in (##NOMBRE##);";
	private static final String SQLBUN_UNSET_EXCLUDED = "update "+TBL_NAME+" set excluded=0, RegDate=CURRENT_TIMESTAMP where del_flag<>1 and nombre in (##NOMBRE##);";
	//サイト用
	private static final String SQLBUN_SELECTCOUNT_BODY = "select count(*) as cnt from "+TBL_NAME+" where del_flag=0 and name<>'' and name is not null;";
	private static final String SQLBUN_SITEGETURLS_BODY1 = "SELECT url as urls from "+TBL_NAME+" where del_flag<>1 and nombre<>0 and name is not null and excluded<>1 and code<>'#' order by nombre;";//総当たり
	private static final String SQLBUN_SELECT_RECOMMENDED_ITEM = "select nombre from "+TBL_NAME+" where del_flag<>1 and code='#' and nombre<>0;";
	private static final String SQLBUN_SITEGETURLS_BODY1a = "SELECT replace(url,'\\','') as urls from "+TBL_NAME+" where del_flag<>1 and nombre in (##NOMBRE##) and nombre<>0 and name is not null and code<>'#' order by nombre;";//総当たり
	private static final String SQLBUN_SITEGETURLS_EXCLUDED = "SELECT replace(url,'\\','') as urls from "+TBL_NAME+" where del_flag<>1 and nombre<>0 and name is not null and excluded=1 and code<>'#' order by nombre;";
	private static final String SQLBUN_SITESELECTCOUNT1_BODY = "select count(*) as cnt from "+TBL_NAME+" where del_flag=0 and excluded=0 and nombre<>0 and name<>'' and name is not null;";
	private static final String SQLBUN_SITESELECTCOUNT1_BODY_VAR2 = "select ##FIELD## from "+TBL_NAME+" where del_flag=0 and excluded=0 and nombre<>0 and name<>'' and name is not null;";
	/**
	 * Only live non-zero rows are counted. Excluded rows add -1 to the max, so nombre is -1 when
	 * nothing is included.
	 */
	private static final String SQLBUN_SELECTCNT2_BODY = "SELECT count(*) as cnt, sum(case when excluded=0 then 1 else 0 end) as included,max(case when excluded=0 then nombre else -1 end) as nombre from "+TBL_NAME+" where del_flag<>1 and nombre<>0 and name is not null";//総当たり

	/**
	 * The ##TBL_NAME## marker is replaced by clearSites.
	 */
	private static final String SQLBUN_ZAP = "Update ##TBL_NAME## set RegDate=CURRENT_TIMESTAMP  ";
	private static final String SQLBUN_UPDATE_REG = "update "+TBL_NAME+" set RegDate=CURRENT_TIMESTAMP where nombre=?;";
	private static final String SQLBUN_VACUUM = "vacuum;";

	private static final String SQL_DEL_CLM = "del_flag";
	/**
	 * Matches stored names that still begin with '#'; rows already deleted are skipped.
	 */
	private static final String SQLBUN_UPDATE_DEL = "update "+TBL_NAME+" set "+SQL_DEL_CLM+"=1 where name like '#%' and "+SQL_DEL_CLM+"<>1;";
	/**
	 * ##NOMBRE## must become a non-empty comma list of integers, as enUnavailableSite builds it.
	 */
	private static final String SQLBUN_UPDATE_DEL2 = "update "+TBL_NAME+" set "+SQL_DEL_CLM+"=1 where nombre in (##NOMBRE##) and "+SQL_DEL_CLM+"<>1;";

	/**
	 * Closes the helper's open database.
	 */
	protected void onDestroy() {
		dbhlp.close();
	}

	public void setCheckOnly(int nombre) {
	}

}
