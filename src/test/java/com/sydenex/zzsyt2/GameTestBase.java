package com.sydenex.zzsyt2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.sydenex.qhlibrary.ui.SdkLoginActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import sdkserver.SdkServer;

/** Runs the app against the SDK server stand-in: the page is played through its JavaScript interface. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * The game id 4841 here matches the game the server is given in startServer.
     */
    static final String GAME_URL = "https://m.gamehub.example/unionapp/gamelogin.html?gid=4841";

    protected SdkServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // blankj keeps the first test's Application and preferences in statics
        Utils.init(RuntimeEnvironment.getApplication());
        // Passing true commits at once, so nothing from an earlier test is still pending.
        SPUtils.getInstance().clear(true);
        server = SdkServer.start().addGame("4841", 1, 2, new byte[3000]);
        // The app reads the server address from this property, so it has to be set before any
        // activity starts.
        System.setProperty("kalle.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that the address does not carry over into a later test.
        System.clearProperty("kalle.server");
    }

    /** MainActivity started, init answered and the game page loaded. */
    protected MainActivity startGame() throws Exception {
        // setup() runs create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> GAME_URL.equals(page().getLastLoadedUrl()));
        return activity;
    }

    protected ShadowWebView page() {
        return shadowOf((WebView) activity.webView.getView());
    }

    /** The page calls the app through the interface MyWebView registered. */
    protected void callPage(String method, String... args) throws Exception {
        Object js = page().getJavascriptInterface("android");
        // Every bridge method takes only String arguments, so the signature is found by the count
        // of args.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method call = js.getClass().getMethod(method, types);
        // Allows the call when the bridge class is not public.
        call.setAccessible(true);
        call.invoke(js, (Object[]) args);
    }

    /** What the app last handed to the page, e.g. "javascript:userInfo('...')". */
    protected String lastPageCall() {
        return page().getLastLoadedUrl();
    }

    /** Waits until the app calls the page's function, e.g. "userInfo"; returns the argument it handed over. */
    protected String awaitPage(String function) throws Exception {
        String prefix = "javascript:" + function + "('";
        await(() -> lastPageCall().startsWith(prefix));
        // The argument lies between "('" and "')", so the last two characters are dropped.
        String arg = lastPageCall().substring(prefix.length(), lastPageCall().length() - 2);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < arg.length(); i++) {
            char c = arg.charAt(i);
            if (c == '\\') {
                // \n and \r become a newline and a carriage return; any other escaped character is
                // kept as it is, so \' gives '.
                c = arg.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Waits, letting the main looper run, until the condition holds (HTTP answers and timers arrive there). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up 10 s from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the queued main-looper tasks before each check, so a condition that the idle
            // makes true returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep leaves time for the HTTP threads to answer.
            Thread.sleep(20);
        }
    }

    /** The screen next() started last, to be closed by a test. */
    protected static ActivityController<? extends Activity> lastScreen;

    /** Starts the activity the app last asked for, as the system would. */
    protected static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity consumes the intent, so the next call sees the request after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent + " is not " + type, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Kept so that leaveBeforeTheAnswer can tear this screen down.
        lastScreen = screen;
        return screen.get();
    }

    /** The user leaves the screen while its request is out; the answer arrives after it is destroyed. */
    protected void leaveBeforeTheAnswer(String cmdOrPath) throws Exception {
        // The screen is destroyed first, then the wait lasts until the server has the request and
        // 500 ms more, so the answer lands on a destroyed screen; the test fails only if something
        // throws.
        lastScreen.pause().stop().destroy();
        await(() -> served(cmdOrPath).size() == 1);
        long answered = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > answered);
    }

    /** Waits until the app asks for a screen, then starts it as the system would. */
    protected static <T extends Activity> T awaitNext(Class<T> type) throws Exception {
        // peek does not consume the intent, so next() still finds it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(type);
    }

    /** The page calls login() and the user sends a name and password on the login screen (no login cache). */
    protected SdkLoginActivity submitLogin(String user, String pwd) throws Exception {
        callPage("login");
        SdkLoginActivity screen = awaitNext(SdkLoginActivity.class);
        ((EditText) screen.findViewById(R.id.etLoginInputAccountNumber)).setText(user);
        ((EditText) screen.findViewById(R.id.etLoginInputPassword)).setText(pwd);
        screen.findViewById(R.id.btnLoginLoading).performClick();
        return screen;
    }

    /** The user logs in on the login screen (game showxh 2): the page gets userInfo. */
    protected void loginAs(String user, String pwd) throws Exception {
        submitLogin(user, pwd);
        await(() -> lastPageCall().startsWith("javascript:userInfo("));
    }

    /** The requests the server got on one cmd or path. */
    protected List<Map<String, String>> served(String cmdOrPath) {
        List<Map<String, String>> list = new java.util.ArrayList<>();
        for (Map<String, String> r : server.requests()) {
            // Matches the "cmd" parameter or the end of the path; every request is expected to
            // have a path.
            if (cmdOrPath.equals(r.get("cmd")) || r.get("path").endsWith(cmdOrPath)) {
                list.add(r);
            }
        }
        return list;
    }
}
