/*
 * File helpers built on java.io. They open a read-write RandomAccessFile inside a directory
 * created on demand, close it without exceptions, insert a line at the start of an open file, and
 * delete or copy single files. openFile, prependLine and closeQuietly work on the same
 * RandomAccessFile, which the caller owns and closes. Errors are printed and turned into null,
 * false or a no-op.
 */
package com.draralor.vitaphone.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件相关的工具方法
 * 
 */
public class FileUtils {

	/**
	 * Returns null for an empty path or when opening fails. "rw" mode creates a missing file and
	 * keeps existing content.
	 */
	public static RandomAccessFile openFile(String path, String name) {
		RandomAccessFile resultFile;
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			// 检测目录是否存在
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, name);
			try {
				// 打开随机文件存取类，以读写的方式
				resultFile = new RandomAccessFile(file, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				resultFile = null;
			}
		} else {
			resultFile = null;
		}
		return resultFile;
	}

	/**
	 * 不需要捕获异常的关闭文件的方法
	 * 
	 * @param raf
	 */
	public static void closeQuietly(RandomAccessFile raf) {
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 在文件开头插入一行
	 * 
	 * @param line
	 *            插入的行
	 */
	public static void prependLine(RandomAccessFile accessFile, String line) {
		try {
			// 创建临时文件
			File tmp = File.createTempFile("tmp", null);
			FileOutputStream tmpOut = new FileOutputStream(tmp);
			// The whole original content is copied to the temp file before anything is
			// overwritten, because writing the new line first would destroy the bytes it covers.
			accessFile.seek(0);
			// 把原文件内容整体写入临时文件
			byte[] buff = new byte[2048];
			int count = 0;
			while ((count = accessFile.read(buff)) > 0) {
				tmpOut.write(buff, 0, count);
			}
			// 重置原有文件指针，写入新增加的行
			accessFile.seek(0);
			String lineSeparator = "\n";
			byte[] newLine = (line + lineSeparator).getBytes("UTF-8");
			accessFile.write(newLine);

			// 把临时文件写回原文件
			FileInputStream tmpIn = new FileInputStream(tmp);
			while ((count = tmpIn.read(buff)) > 0) {
				accessFile.write(buff, 0, count);
			}
			tmpIn.close();
			tmpOut.close();
			tmp.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static boolean deleteFile(String path,String fileName){
        // The two parts are joined without a separator, so path must end with one, for example
        // "dir/" + "a.txt".
        File deleteFile =new File(path + fileName);
        if(deleteFile != null && deleteFile.exists() && !deleteFile.isDirectory())
        {
            return deleteFile.delete();
        }
        return false;
    }
	/** 复制单个文件 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				FileInputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

}
