/*
 * Builds per-account paths for case images as root + account + "/src/" or "/thumb/" + hash +
 * ".jpg", and creates those two folders. It also checks a file against an expected MD5. root must
 * end with a separator, since account is appended directly.
 */
package com.draralor.vitaphone.activity.archives.sync;

import com.bravitec.app.support.crypto.Digests;
import com.bravitec.app.support.crypto.HexCodec;

import java.io.File;

public class CaseFileUtil {

    public static String getCaseImagePath(String root, String account, String filehash) {

        return root + account + File.separator + "src" + File.separator + filehash + ".jpg";
    }

    public static void ensureCaseDirs(String root, String account) {
        String srcImagePath = root + account + File.separator + "src" + File.separator;
        File folder = new File(srcImagePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String thumbImagePath = root + account + File.separator + "thumb" + File.separator;
        folder = new File(thumbImagePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static String getThumbImagePath(String root, String account, String filehash) {

        return root + account + File.separator + "thumb" + File.separator + filehash + ".jpg";
    }

    /**
     * Returns false when the file is missing or hashing throws. Otherwise it compares the hex from
     * HexCodec with checksum exactly, so case must match.
     */
    public static boolean isFileValid(String filePath, String checksum) {

        File file = new File(filePath);
        if (file.exists()) {
            try {
                byte[] md5 = Digests.digestFile(file, "MD5");
                String md5Str = HexCodec.toHex(md5);
                return checksum.equals(md5Str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
