/*
 * Reports ranking results as string arrays, on success or failure.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

/**
 * 送ったデータに対して、ランキングを教えてくれる
 */
public interface GetRanksCallBack {
	public void onGetRanksDone(String[] ranks);
	public void onGetRanksFailure(String[] ranks);
}
