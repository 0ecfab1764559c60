/*
 * Hashes strings and files with any MessageDigest algorithm. digestFile streams a file through a
 * DigestInputStream and reports whole-percent progress to an optional listener; sha1Hex returns
 * lowercase hex via HexCodec.
 */
package com.bravitec.app.support.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.bravitec.app.support.Logger;

public class Digests {
	private static final String TAG = Digests.class.getSimpleName();

	public static String sha1Hex(String origin) {
		String sig = null;
		try {
			// Null or empty input gives null, and so does any encoding or algorithm failure, which
			// is logged.
			if (origin == null || origin.length() == 0) return sig;
			byte[] buf = digest2(origin.getBytes("UTF-8"), "SHA-1");
			return HexCodec.toHex(buf);
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}
		return sig;
	}


	public static byte[] digestFile(File file, String algo) throws IOException, NoSuchAlgorithmException {
		return digestFile(file, algo, null);
	}

	public static byte[] digestFile(File file, String algo, ProgressListener progressListener) throws IOException, NoSuchAlgorithmException {
		FileInputStream input = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(algo);
			input = new FileInputStream(file);
			DigestInputStream digestInputStream = new DigestInputStream(input, digest);

			long fileLen = file.length();
			long readLen = 0;
			int cp = 0;
			int pg = 0;
			int read;
			byte[] buf = new byte[1024];
			while ((read = digestInputStream.read(buf)) != -1) {
				readLen += read;
				// Progress is cumulative: for a 1500-byte file it is 68 after the first 1024 bytes
				// and 100 after the rest. An empty file never enters the loop, so this division
				// never runs with a zero length.
				pg = (int) ((readLen * 100) / fileLen);
				// report only when the percentage changes
				if (pg != cp) {
					if (progressListener != null) progressListener.onProgress(file, pg);
					cp = pg;
				}
			}

			digest = digestInputStream.getMessageDigest();
			return digest.digest();
		} finally {
			// The stream is always closed and close errors are ignored; read and algorithm errors
			// still reach the caller.
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}

	}

	public interface ProgressListener {
		void onProgress(File file, int progress);
	}

	/**
	 * Takes a one-shot digest of the whole array; for example, digest2(bytes, "SHA-1") yields 20
	 * bytes.
	 */
	public static byte[] digest2(byte[] origin, String algo) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algo);
		digest.update(origin);
		return digest.digest();
	}
}
