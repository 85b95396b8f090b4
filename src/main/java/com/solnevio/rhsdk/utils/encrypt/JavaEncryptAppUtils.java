/*
 * MD5 helpers that turn UTF-8 text into a 32-character lower-case hex digest.
 */
package com.solnevio.rhsdk.utils.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class JavaEncryptAppUtils {
    /**
     * MD5 (lower-case hex) of the three texts joined, in the given order.
     */
    public static String encodingMD5(String name, String pkg, String salt) {
        return md5(name + pkg + salt);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff,
                // and %02x pads 10 to 0a, which keeps every byte at two characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing MD5 algorithm comes out as an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
