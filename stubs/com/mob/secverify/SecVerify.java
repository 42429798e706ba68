// Stand-in for MobTech SecVerify (com.mob.secverify), the carrier's one-tap sign-in, which is not served here:
// verify() answers on the main looper with a result for the device's number, the system property
// "secverify.phone" (default 13800138000): token "<phone>-<nonce>", a random opToken, operator "CMCC".
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;

import java.security.SecureRandom;

public final class SecVerify {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile UiSettings uiSettings;

    private SecVerify() {
    }

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    public static void verify(final VerifyCallback callback) {
        String phone = System.getProperty("secverify.phone", "13800138000");
        final VerifyResult result = new VerifyResult(randomHex(16), "CMCC", phone + "-" + randomHex(8));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    private static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }
}
