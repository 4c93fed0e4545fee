/*
 * Lets QRLog hand each logged request's result back to the caller, which picks its next step from
 * the id and reply.
 */
package jp.co.quadevel.RecipeSearchLib;

/**
 * QRLog reports the outcome of a logged request here: the code, the reply (or error text) and
 * the QR code; a failure also carries the URL that was asked.
 */
public interface QRLogCallBack {
	public void QRLogAction(int id, String msg, String params);
	public void QRLogActionFailure(int id, String msg, String params, String reason);
}
