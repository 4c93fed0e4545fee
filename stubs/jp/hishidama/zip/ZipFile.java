// Stand-in for the hishidama zip library (not served): reads a zip with traditional (ZipCrypto)
// encryption through zip4j.
package jp.hishidama.zip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ZipFile {
	private net.lingala.zip4j.ZipFile zf;
	private boolean checkCrc;

	public ZipFile(String path) {
		zf = new net.lingala.zip4j.ZipFile(path);
	}

	public void setCheckCrc(boolean checkCrc) {
		this.checkCrc = checkCrc;
	}

	public void setPassword(byte[] password) throws IOException {
		zf.setPassword(new String(password, "ISO-8859-1").toCharArray());
	}

	public Iterator<ZipEntry> getEntriesIterator() throws IOException {
		List<ZipEntry> list = new ArrayList<ZipEntry>();
		for (FileHeader h : zf.getFileHeaders()) {
			list.add(new ZipEntry(h));
		}
		return list.iterator();
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		try {
			return new FilterInputStream(zf.getInputStream(entry.header)) {
				public int read(byte[] b, int off, int len) throws IOException {
					try {
						return super.read(b, off, len);
					} catch (ZipException e) {
						if (e.getType() != ZipException.Type.CHECKSUM_MISMATCH) throw e;
						if (checkCrc) throw new ZipCrcException(e.getMessage());
						return -1;
					}
				}
			};
		} catch (ZipException e) {
			if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
				throw new ZipPasswordException(e.getMessage());
			}
			throw e;
		}
	}

	public void close() throws IOException {
		zf.close();
	}
}
