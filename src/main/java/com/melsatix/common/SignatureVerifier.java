/*
 * Checks at runtime that the installed package is signed with an expected certificate: each
 * signing certificate is hashed with SHA-1, hex-encoded, passed through BillingApp.encodeForUrl
 * and compared with expectedHash(). A match returns quietly; no match, or any exception while
 * reading package info, ends in an unchecked RuntimeException.
 */
package com.melsatix.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SignatureVerifier {
    /**
     * Uppercase hex, two characters per byte with the high nibble first, e.g. 0xA7 becomes A7.
     */
    private static String toHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static String sha1(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(bytes);
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Returns null when the SHA1 algorithm is unavailable.
            return null;
        }
    }

    private static String expectedHash() {
        return "";
    }

    public static void verifySignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                String hash = BillingApp.encodeForUrl(sha1(signature.toByteArray()));
                if (expectedHash().equals(hash)) {
                    return;
                }
            }
        } catch (Exception e) { }
        throw new RuntimeException();
    }
}
