/*
 * Callback pair through which a search caller receives failure text and completion.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface GetContentYCallBack {
	public void onGetContentYFailure(String result);
	public void onGetContentYDone(String result);
}
