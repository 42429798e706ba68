/*
 * Robolectric tests that drive MainActivity through its launch paths: SDK init and its refusals, a
 * forced update, role reports, link handling in the game page, certificate errors, the loading
 * cover and the back key. Most tests call startGame() first, which fills the shared activity
 * field. The forced-update test instead registers a game on server and builds the activity itself.
 * Checks read what the test server received through served(name), a list of parameter maps in
 * arrival order, and read the WebView's state through page(). Asynchronous results are polled with
 * await().
 */
package com.sydenex.zzsyt2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sydenex.qhlibrary.call.GameSdkLogic;
import com.sydenex.qhlibrary.callback.SdkCallbackListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends GameTestBase {

    @Test
    public void launcherStartsMainActivityWhichInitsAndLoadsTheGamePage() throws Exception {
        // Limiting the intent to this package makes resolveActivity answer from this app's
        // manifest alone, so the check names the activity that the launcher icon opens.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        startGame();
        assertNotNull(activity.rlView);
        assertNotNull(page().getJavascriptInterface("android"));
        // The first gameinit request the server received must carry the game id 4841.
        assertEquals("4841", served("gameinit").get(0).get("gid"));
    }

    @Test
    public void initRefusalsEndInOnFailure() throws Exception {
        startGame();
        final String[] failure = new String[2];
        SdkCallbackListener<String> listener = new SdkCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                failure[0] = "success";
            }

            @Override
            public void onFailure(int code, String message) {
                failure[0] = String.valueOf(code);
                failure[1] = message;
            }
        };
        // An empty game id is refused synchronously with code 600, so this assertion needs no
        // await.
        GameSdkLogic.getInstance().sdkInit(activity, true, "", listener);
        assertEquals("600", failure[0]);

        // Clearing the slot makes the await below wait for the new answer instead of returning at
        // once on the earlier "600".
        failure[0] = null;
        GameSdkLogic.getInstance().sdkInit(activity, true, "9999", listener);
        // This refusal arrives later, after the server's reply, with code 0 and the server's
        // message that the game does not exist.
        await(() -> failure[0] != null);
        assertEquals("0", failure[0]);
        assertTrue(failure[1], failure[1].contains("游戏不存在"));
        // not initialised: login is refused at once
        GameSdkLogic.getInstance().sdkLogin(activity, "9999", listener);
        assertEquals("500", failure[0]);
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Only the last byte is nonzero, so a download that stops short or pads with zeros fails
        // the byte comparison below.
        byte[] apk = new byte[5000];
        apk[4999] = 7;
        server.addGame("4841", 2, 2, apk);
        // The server already holds the game when the activity starts, so its startup sees the
        // update; the test then waits for the installer intent instead of the game page.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog is the latest dialog and is already dismissed by the time the
        // installer is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sydenex.zzsyt2.fileProvider", install.getData().getAuthority());
        // The content URI's last path segment names the saved file under external storage, so the
        // download can be read back and compared byte for byte.
        File file = new File(Environment.getExternalStorageDirectory(), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // With a forced update the game page is never loaded.
        assertEquals(null, page().getLastLoadedUrl());
    }

    @Test
    public void roleReportsReachTheServerWithTheLookedUpIp() throws Exception {
        startGame();
        String role = "{\"serverID\":\"s1\",\"gameRoleName\":\"阿飞\",\"gameRoleID\":\"r9\",\"gameRoleLevel\":\"12\",\"gameRolePower\":\"3400\"}";
        callPage("upData", role);
        // Waiting for the first report before sending the second fixes their order, so index 0 is
        // the upData report (act 2) and index 1 the newData report (act 1).
        await(() -> served("gamelog").size() == 1);
        callPage("newData", role);
        await(() -> served("gamelog").size() == 2);

        Map<String, String> login = served("gamelog").get(0);
        assertEquals("2", login.get("act"));
        assertEquals("1", served("gamelog").get(1).get("act"));
        assertEquals("4841", login.get("gid")); // the game's own id, as init and login use
        assertEquals("127.0.0.1", login.get("ip"));
        // Joining with "|" lets one assertion check all five role fields, in order, against the
        // JSON sent above.
        assertEquals("s1|阿飞|r9|12|3400", login.get("serverid") + "|" + login.get("rolename") + "|"
                + login.get("roleid") + "|" + login.get("level") + "|" + login.get("power"));
    }

    @Test
    public void pageLinksGoToTheirAppsOrLoadWithTheReferer() throws Exception {
        startGame();
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the weixin case checks that the client survives that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView view = (WebView) activity.webView.getView();
        WebViewClient client = page().getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?x=1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=p1")); // no WeChat: no crash

        // An https link is also taken over; the client reloads it itself with a Referer header,
        // which the page shadow records.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/pay"));
        assertEquals("https://shop.example/pay", page().getLastLoadedUrl());
        assertEquals("http://m.gamehub.example", page().getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void aCertificateErrorCancelsTheLoad() throws Exception {
        startGame();
        boolean[] cancelled = {false};
        // The handler only records whether cancel was called, so the assertion tells a cancelled
        // load from one that went ahead.
        page().getWebViewClient().onReceivedSslError((WebView) activity.webView.getView(), new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void coverHidesAfterThePageFinishes() throws Exception {
        startGame();
        WebView view = (WebView) activity.webView.getView();
        page().getWebViewClient().onPageStarted(view, GAME_URL, null);
        page().getWebViewClient().onPageFinished(view, GAME_URL);
        // Right after onPageFinished the cover is still shown; it hides later, which is why the
        // next line polls.
        assertEquals(View.VISIBLE, activity.rlView.getVisibility());
        await(() -> activity.rlView.getVisibility() == View.GONE && activity.view.getVisibility() == View.GONE);
    }

    @Test
    public void backOnceWarnsAndTwiceLeaves() throws Exception {
        startGame();
        // The same ACTION_DOWN event is sent twice: the first shows a toast and keeps the
        // activity, the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast text is read from the TextView with id android.R.id.message in the toast's
        // view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("再按一次退出", toast.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
