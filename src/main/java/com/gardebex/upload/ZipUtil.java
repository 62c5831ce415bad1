package com.gardebex.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a zip archive.
 */
public class ZipUtil {

	/**
	 * Writes destZip holding srcFile as its one entry, named by the file's name.
	 */
	public static void zip(String srcFile, String destZip) throws IOException {
		File src = new File(srcFile);
		InputStream in = new FileInputStream(src);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZip));
			try {
				out.putNextEntry(new ZipEntry(src.getName()));
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.closeEntry();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
