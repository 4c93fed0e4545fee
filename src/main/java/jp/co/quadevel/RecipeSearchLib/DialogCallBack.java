/*
 * Callback for a dialog's OK or Cancel result, carrying its text and tag.
 */
package jp.co.quadevel.RecipeSearchLib;

public interface DialogCallBack {

	public void DialogDoneOK(final String txt,final int tag);
	public void DialogDoneCancel(final String txt,final int tag);
	
}
