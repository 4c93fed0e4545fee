package jp.co.quadevel.RecipeSearchLib;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * This is interface for customers.
 */
public interface SearchingCallBack {

	/**
	 * This is interface for customers.
	 * It does something when searching result is arrived from server.
	 * @param recent_Data This is searching result.
	 * @param blClear This is clear flag.
	 * @param nResultCnt This is number of result.
	 * @param blNotLast This is true or false which show result is last.
	 * @param blError This is true or false which show error occured.
	 */
	void onSearchingDone(ArrayList<ContentValues> recent_Data,Boolean blClear, int nResultCnt, boolean blNotLast, boolean blError);

}
