// Stand-in for the hishidama zip library (not served): a wrong password on an encrypted entry.
package jp.hishidama.zip;

public class ZipPasswordException extends java.util.zip.ZipException {
	private static final long serialVersionUID = 1L;

	public ZipPasswordException(String msg) {
		super(msg);
	}
}
