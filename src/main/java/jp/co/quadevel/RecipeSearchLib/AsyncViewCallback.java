/*
 * Receives AsyncView's completion notice along with the loaded path.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface AsyncViewCallback {
	 void AsyncDownFinished(boolean Result,String ImageFN);
}
