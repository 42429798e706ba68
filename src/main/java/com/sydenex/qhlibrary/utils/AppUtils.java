/*
 * Reads app facts: the package name, the version code through the blankj AppUtils, and digests of
 * the signing certificate. Both signature methods go through signature(), which hashes the first
 * certificate with the named MessageDigest algorithm and joins the bytes as hex.
 */
package com.sydenex.qhlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用信息
 */
public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        return com.blankj.utilcode.util.AppUtils.getAppVersionCode(context.getPackageName());
    }

    //签名 SHA256，冒号分隔的大写十六进制，无签名时为 ""
    public static String getAppSignatureSHA256(Context context) {
        return signature(context, "SHA256");
    }

    //签名 MD5，冒号分隔的大写十六进制，无签名时为 ""
    public static String getAppSignatureMD5(Context context) {
        return signature(context, "MD5");
    }

    private static String signature(Context context, String algorithm) {
        try {
            // Only signatures[0] is hashed, so any further signing certificates do not affect the
            // result.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The separator goes before every byte except the first, so digest bytes 0x0A,
                // 0xFF become "0A:FF".
                hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
