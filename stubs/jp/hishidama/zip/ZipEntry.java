// Stand-in for the hishidama zip library (not served): an archive entry, backed by zip4j's FileHeader when read.
package jp.hishidama.zip;

import net.lingala.zip4j.model.FileHeader;

public class ZipEntry {
	private String name;
	FileHeader header;

	public ZipEntry(String name) {
		this.name = name;
	}

	ZipEntry(FileHeader header) {
		this(header.getFileName());
		this.header = header;
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return name.endsWith("/");
	}

	public String getComment() {
		return header == null ? null : header.getFileComment();
	}

	public long getSize() {
		return header == null ? -1 : header.getUncompressedSize();
	}
}
