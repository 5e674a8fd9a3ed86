/*
 * Turns a string into a 32-character lowercase hex MD5 digest, or an empty string when MD5 is
 * unavailable.
 */
package com.pelvinia.wildclassic.identifier;

import androidx.annotation.NonNull;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    @NonNull
    private static String md5(MessageDigest md) {
        // BigInteger drops leading zeros, so the loop pads the result back to 32 digits; a
        // 31-digit result gets one '0'.
        String md5 = new BigInteger(1, md.digest()).toString(16);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 32 - md5.length(); i++) builder.append('0');
        builder.append(md5);
        return builder.toString();
    }

    public static String md5FromString(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            return md5(md);
        } catch (NoSuchAlgorithmException ignored) {
        }
        return "";
    }
}
