/*
 * Declares two callbacks: one receives strItt on completion, the other a message on failure.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface GetContentCallBack {
	void onGetContentDone(String strItt);
	void onGetContentFailure(String strMsg);
}
