/*
 * Declares two callbacks that each receive a pair of strings, strZip and strMsg.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface GetAffiliateCallBack {
	void onGetAffiliateDone(String strZip, String strMsg);
	void onGetAffiliateFailure(String strZip, String strMsg);
}
