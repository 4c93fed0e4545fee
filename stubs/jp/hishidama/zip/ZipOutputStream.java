// Stand-in for the hishidama zip library (not served): writes a zip with traditional (ZipCrypto)
// encryption through zip4j.
package jp.hishidama.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipOutputStream extends OutputStream {
	private OutputStream out;
	private Charset charset;
	private String comment;
	private byte[] password;
	private net.lingala.zip4j.io.outputstream.ZipOutputStream zos;

	public ZipOutputStream(OutputStream out, String encoding) {
		this.out = out;
		this.charset = Charset.forName(encoding);
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		if (zos == null) {
			char[] pw = password == null ? null : new String(password, "ISO-8859-1").toCharArray();
			zos = new net.lingala.zip4j.io.outputstream.ZipOutputStream(out, pw, charset);
			if (comment != null) {
				zos.setComment(comment);
			}
		}
		ZipParameters p = new ZipParameters();
		p.setFileNameInZip(entry.getName());
		if (password != null) {
			p.setEncryptFiles(true);
			p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		}
		zos.putNextEntry(p);
	}

	public void write(int b) throws IOException {
		zos.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		zos.write(b, off, len);
	}

	public void closeEntry() throws IOException {
		zos.closeEntry();
	}

	public void close() throws IOException {
		if (zos != null) {
			zos.close();
		} else {
			out.close();
		}
	}
}
