/*
 * Computes a file's SHA-256 digest by streaming it in 1 MiB chunks through a DigestInputStream.
 * Both a missing algorithm and any open or read failure are reported as the checked
 * CryptoException, which keeps the original cause.
 */
package com.calvenia.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {

    public static byte[] computeSha256(File file) throws CryptoException {

        try (FileInputStream fis = new FileInputStream(file)) {

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            DigestInputStream dis = new DigestInputStream(fis, md);

            // read returns -1 at end of file, which ends the loop; the bytes in the buffer are
            // never inspected.
            byte[] buffer = new byte[1024 * 1024];
            // 读取过程中摘要会自动更新
            while (dis.read(buffer) > 0) {
            }

            // An empty file yields the digest of zero bytes.
            return dis.getMessageDigest().digest();

        } catch (NoSuchAlgorithmException | IOException e) {
            throw new CryptoException(e);
        }
    }

    public static class CryptoException extends Exception {

        public CryptoException(Throwable cause) {
            super(cause);
        }
    }
}
