package com.gardebex.dm.util;

import com.github.junrar.Junrar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded zip or rar archive into a folder.
 */
public class FileExtractor {

	/**
	 * Unpacks archivePath (".zip" or ".rar", any case) into destDir, which is created when missing.
	 * 
	 * @return true when every entry was written; false for another file type or an entry that would land outside
	 *         destDir
	 * @throws Exception when the archive cannot be read or a file cannot be written
	 */
	public static boolean fileExtractor(String archivePath, String destDir) throws Exception {
		File archive = new File(archivePath);
		File dest = new File(destDir);
		if (!dest.isDirectory() && !dest.mkdirs()) {
			throw new IOException("cannot create " + destDir);
		}
		String name = archive.getName().toLowerCase(Locale.US);
		if (name.endsWith(".zip")) {
			try {
				return unzip(archive, dest, Charset.forName("UTF-8"));
			} catch (IllegalArgumentException | ZipException e) {
				// Entry names that are not UTF-8 (archives made on Chinese Windows use GBK).
				return unzip(archive, dest, Charset.forName("GBK"));
			}
		} else if (name.endsWith(".rar")) {
			// junrar refuses entries that would land outside dest (IllegalStateException).
			Junrar.extract(archive, dest);
			return true;
		}
		return false;
	}

	private static boolean unzip(File archive, File dest, Charset charset) throws IOException {
		String destRoot = dest.getCanonicalPath() + File.separator;
		try (ZipFile zip = new ZipFile(archive, charset)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				if (!out.getCanonicalPath().startsWith(destRoot)) {
					return false;
				}
				if (entry.isDirectory()) {
					if (!out.isDirectory() && !out.mkdirs()) {
						throw new IOException("cannot create " + out);
					}
					continue;
				}
				File parent = out.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent);
				}
				try (InputStream in = zip.getInputStream(entry);
						OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				}
			}
		}
		return true;
	}
}
