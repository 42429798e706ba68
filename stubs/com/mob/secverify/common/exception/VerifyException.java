// Stand-in for MobTech SecVerify's VerifyException (com.mob.secverify), which is not served here.
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {
    public VerifyException(String message) {
        super(message);
    }
}
