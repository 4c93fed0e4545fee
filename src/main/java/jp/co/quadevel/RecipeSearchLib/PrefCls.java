package jp.co.quadevel.RecipeSearchLib;

/**
 * Build switches.
 */
public class PrefCls {
	// Analytics carries the device's unique id (Mac2UniqID).
	public static final boolean __GAN_UID__ = true;
	// QRLog only logs the queued URLs instead of sending them.
	public static final boolean __QR_DRYRUN__ = false;
	// The web view sends a dummy Referer for pages opened from a search or a favourite.
	public static final boolean __TRACE_ON_VIEW__ = true;
}
