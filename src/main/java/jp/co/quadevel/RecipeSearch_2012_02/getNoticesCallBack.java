/*
 * Callback pair for a notices fetch, passing its JSON text on success or failure.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

public interface getNoticesCallBack {
	public void onGetNoticesDone(String strJSONresult);
	public void onGetNoticesFailure(String strJSONresult);
}
