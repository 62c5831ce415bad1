package com.gardebex.upload;

import java.io.File;
import java.io.IOException;

/**
 * Creates the files to upload under a folder of the external storage root.
 */
public class FileUtils {

	/** Folder under the storage root used when no other folder is given. */
	private String mDirName;

	public FileUtils(String dirName) {
		mDirName = dirName;
	}

	/**
	 * @return the external storage root, ending with a separator
	 */
	public String getSDCardRoot() {
		return com.gardebex.utils.FileUtils.getFlashBPath();
	}

	/**
	 * Creates (or keeps) the file root + dir + "/" + fileName, making its folders first.
	 * @param dir folder under the storage root; null means the folder given to the constructor
	 */
	public File createFileInSDCard(String fileName, String dir) throws IOException {
		File folder = new File(getSDCardRoot() + (dir != null ? dir : mDirName));
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("can't create folder " + folder);
		}
		File file = new File(folder, fileName);
		file.createNewFile();
		return file;
	}
}
