/*
 * Small file helpers. writeFile copies a stream into a sibling .tmp file and only then renames it
 * over the target, so the target never holds a partial copy.
 */
package com.calbedor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * 把流写入文件，先写临时文件再改名，写失败时不留下半个文件
	 */
	public static void writeFile(InputStream in, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File tmp = new File(file.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
		// If the rename fails, the temp copy is removed and the caller gets an IOException that
		// names the target.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("can't write " + file);
		}
	}
}
