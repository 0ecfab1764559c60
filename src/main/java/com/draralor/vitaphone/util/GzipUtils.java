/*
 * Gzip-compresses a file into a sibling named with a ".gz" suffix, streaming through a 1 KB
 * buffer. The source is deleted afterwards only when asked, and only if no exception was thrown
 * first.
 */
package com.draralor.vitaphone.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	/**
	 * 压缩单个文件
	 * @param source 源文件
	 * @param shouldDeleteSource 在压缩完后是否删除源文件
	 * @throws IOException 
	 */
	public static void compressFile(File source, boolean shouldDeleteSource) throws IOException {
		FileInputStream fis = new FileInputStream(source);
		FileOutputStream gos = new FileOutputStream(source.getPath() + ".gz");
		gzip(fis, gos);
		fis.close();
		gos.flush();
		gos.close();
		if(shouldDeleteSource){
			source.delete();
		}
	}

	public static void gzip(InputStream in , OutputStream out ) throws IOException {
		GZIPOutputStream gos = new GZIPOutputStream(out);
		byte[] buff = new byte[1024];
		int count = 0;
		while ((count = in.read(buff, 0, buff.length)) != -1) {
			gos.write(buff, 0, count);
		}
		gos.flush();
		// Closing the GZIPOutputStream writes the gzip trailer and also closes out, so the
		// caller's stream is closed on return.
		gos.close();
	}

}
