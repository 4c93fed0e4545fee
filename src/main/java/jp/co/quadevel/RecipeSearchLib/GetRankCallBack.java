/*
 * Receives the result of a ranking fetch as an array of lines.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface GetRankCallBack{
	/**
	 * 
	 * @param results 受信したランキングのリスト。ない場合は要素数０。
	 */
	public void onGetRankDone( String[] results );
	public void onGetRankFailure( String[] results );
}
