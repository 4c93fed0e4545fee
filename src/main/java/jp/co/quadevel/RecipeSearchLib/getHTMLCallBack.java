/*
 * Receives the result string of an HTML fetch, whether it succeeded or failed.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface getHTMLCallBack {
	public void onGetHTMLDone(String result);
	public void onGetHTMLFailure(String result);
}
