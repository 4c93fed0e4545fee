/*
 * Ad event listener that only writes each Mobile Ads callback to the debug log under the
 * "listView/z" tag: closed, failed to load (with its numeric error code), left application, loaded
 * and opened. The listView passed to the constructor is stored in outer, but no callback reads it.
 */
package jp.co.quadevel.RecipeSearch_2012_02;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class listView$1   extends AdListener {
    // outer：外側のクラスのインスタンスを参照するためのフィールド
    final listView outer;

    listView$1(listView outer) {  // コンストラクタ
        this.outer = outer;
    }

    @Override
    public void onAdClosed() {
        // 広告クローズ
        Log.d("listView/z","onAdClosed");
    }

    public void onAdFailedToLoad(int errorCode) {
        // 広告の読み込みを失敗
        Log.d("listView/z",String.format("onAdFailedToLoad:(%d)",errorCode));
    }

    public void onAdLeftApplication() {
        Log.d("listView/z","onAdLeftApplication");
    }

    @Override
    public void onAdLoaded() {
        Log.d("listView/z","onAdLoaded");
    }

    @Override
    public void onAdOpened() {
        // 広告をクリックした
        Log.d("listView/z","onAdOpened");
    }
};
