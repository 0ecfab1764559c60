/*
 * Writes a zip archive of one file or a whole directory tree. zipFolder opens the output stream
 * and passes the root to addEntry, which recurses through directories and writes each file's bytes
 * under a slash-separated path. Any IOException is printed and the method returns without
 * signalling failure to the caller.
 */
package com.draralor.vitaphone.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩
 */
public class ZipUtil {

	/**
	 * 把文件或文件夹（连同其下所有文件）压缩到 zipPath，条目以源文件（夹）名开头
	 */
	public static void zipFolder(String srcPath, String zipPath) {
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(zipPath));
			File src = new File(srcPath);
			addEntry(zos, src, src.getName());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void addEntry(ZipOutputStream zos, File file, String name) throws IOException {
		if (file.isDirectory()) {
			// A name ending in a slash marks a directory entry, so even an empty folder appears in
			// the archive.
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Paths build up one level at a time; for example, a source named logs with a
					// child a.txt gives the entry logs/a.txt.
					addEntry(zos, child, name + "/" + child.getName());
				}
			}
			return;
		}
		zos.putNextEntry(new ZipEntry(name));
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			zos.write(buffer, 0, count);
		}
		in.close();
		zos.closeEntry();
	}
}
