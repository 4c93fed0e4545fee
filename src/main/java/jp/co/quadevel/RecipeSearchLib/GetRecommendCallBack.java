/*
 * Receives the recommend text, or the marker text on failure.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface GetRecommendCallBack{
	/**
	 * 
	 * @param results 受信した文字列。
	 */
	public void onGetRecommendDone( String results );
	public void onGetRecommendFailure( String results );
}
