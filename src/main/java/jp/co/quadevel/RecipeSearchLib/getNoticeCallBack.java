/*
 * Receives fetch results, with separate done and failure methods for notice and shop.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface getNoticeCallBack {
	// 正常に終了
		public abstract void onGetNoticeDone(String result);
		public abstract void onGetNoticeFailure(String result);
		public abstract void onGetShopDone(String result);
		public abstract void onGetShopFailure(String result);
}
