/*
 * Receives a feed download's outcome: parsed rows with the feed date, or failure.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.content.ContentValues;

/*
食ログの速報を取得するためのコールバックを受け付けるインターフェース。
*/

public interface GetShockNewsCallback 
{
	public void onGetShockNewsDone(ContentValues[] data,String strNext);
	public void onGetShockNewsFailure(ContentValues[] data,String strNext);
}
