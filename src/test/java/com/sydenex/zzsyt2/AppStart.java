/*
 * Starts the game host once and prints the server address, the page MainActivity loaded, and the
 * class behind its android JavaScript interface. main runs this class through JUnitCore, prints
 * each failure's trace, and exits with 0 only when every test passed.
 */
package com.sydenex.zzsyt2;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start (README): the SDK server stand-in and MainActivity under Robolectric, its host. */
public class AppStart extends GameTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("SDK server stand-in at " + server.url());
        startGame();
        System.out.println("MainActivity started; game page loaded: " + page().getLastLoadedUrl());
        System.out.println("JavaScript interface 'android': " + page().getJavascriptInterface("android").getClass().getName());
    }
}
