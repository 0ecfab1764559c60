/*
 * Writes a measurement file in pieces: openOutput creates the folder and the file, writeChunk adds
 * bytes, and closeQuietly ends it. All three accept a null stream, so after a failed open the
 * later writes quietly do nothing.
 */
package com.draralor.vitaphone.measure.file;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 测量数据文件的写入：按块追加写入同步到的文件
 */
public class MeasureFileHelper {

	/**
	 * 打开(新建)目录path下的文件name，目录不存在时创建；失败返回null
	 */
	public static DataOutputStream openOutput(String path, String name) {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		try {
			// A FileOutputStream that is not in append mode truncates an existing file of the same
			// name, so each open starts the file over.
			return new DataOutputStream(new FileOutputStream(new File(dir, name)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 写入data的前len个字节
	 */
	public static void writeChunk(DataOutputStream out, byte[] data, int len) {
		try {
			if (out != null) {
				out.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不需要捕获异常的关闭文件的方法
	 */
	public static void closeQuietly(DataOutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
	}
}
