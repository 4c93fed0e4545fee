/*
 * Stands in for the ad SDK's string helper, which is not in the source.
 */
package jp.co.cyberagent.adtechstudio.libs.lib;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
