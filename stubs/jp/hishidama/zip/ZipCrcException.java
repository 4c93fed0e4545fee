// Stand-in for the hishidama zip library (not served): an entry whose data fails its CRC check.
package jp.hishidama.zip;

public class ZipCrcException extends java.util.zip.ZipException {
	private static final long serialVersionUID = 1L;

	public ZipCrcException(String msg) {
		super(msg);
	}
}
