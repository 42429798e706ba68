/*
 * Tests the pay and real-name verification screens. payScreen has the page call pay with ORDER,
 * starts SdkPayActivity and calls onPageStarted by hand, because Robolectric's WebView calls no
 * WebViewClient callbacks on its own. Tests then call the pay page's bridge through reflection, as
 * the billing page would, and read what reaches the game page with awaitPage. verifyScreen fills
 * the verification form and submits it, and the server's answer reaches the page as verifyInfo.
 */
package com.sydenex.zzsyt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.sydenex.qhlibrary.ui.SdkPayActivity;
import com.sydenex.qhlibrary.ui.SdkUserVerifyActivity;

import java.util.Map;
import java.util.concurrent.ForkJoinPool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: pay, real-name verification. */
public class PayVerifyTest extends GameTestBase {
    /**
     * The payment page URL must contain each field as name=value. goodsName appears as goodsname
     * in the URL.
     */
    static final String ORDER = "{\"money\":\"6\",\"goodsName\":\"gold\",\"goodsId\":\"g60\",\"uid\":\"10001\","
            + "\"gid\":\"4841\",\"ext\":\"x1\",\"roleName\":\"hero\",\"roleId\":\"r7\",\"serverId\":\"s2\",\"sign\":\"abc\"}";

    @Test
    public void payOpensThePayPageWithTheOrderAndItsCallbackReachesTheGamePage() throws Exception {
        SdkPayActivity pay = payScreen();
        String url = shadowOf(payPage(pay)).getLastLoadedUrl();
        for (String field : new String[] {"money=6", "goodsname=gold", "goodsId=g60", "uid=10001", "gid=4841",
                "ext=x1", "roleName=hero", "roleId=r7", "serverId=s2", "sign=abc"}) {
            assertTrue(url, url.contains(field));
        }

        // The payCallBack argument reaches the game page unchanged as payCallBack('...'), and the
        // pay screen finishes.
        payPageCalls(pay, "payCallBack", "{\"order\":\"o1\"}");
        assertEquals("{\"order\":\"o1\"}", awaitPage("payCallBack"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payFailureReachesTheGamePage() throws Exception {
        SdkPayActivity pay = payScreen();
        // A payFailure message also reaches the game through the page's payCallBack function.
        payPageCalls(pay, "payFailure", "支付失败");
        assertEquals("支付失败", awaitPage("payCallBack"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void backAndCancelPayAskBeforeLeaving() throws Exception {
        SdkPayActivity pay = payScreen();
        // The bridge is called off the main thread, as a WebView calls it, and get() waits for the
        // call to return. The dialog is then shown through the main looper, which await idles.
        ForkJoinPool.commonPool().submit(() -> {
            payPageCalls(pay, "cancelPay"); // from the bridge's own thread
            return null;
        }).get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认放弃支付吗?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the pay screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !ask.isShowing());
        assertFalse(pay.isFinishing());

        // onKeyDown consumes back and shows a new confirmation dialog instead of finishing.
        assertTrue(pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(askAgain != ask && askAgain.isShowing());
        assertEquals("确认放弃支付吗?", shadowOf(askAgain).getMessage().toString());
        assertFalse(pay.isFinishing());
        // The positive button leaves, and the screen finishes.
        askAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(pay::isFinishing);
    }

    @Test
    public void anotherPageInThePayViewCannotReportPay() throws Exception {
        SdkPayActivity pay = payScreen();
        // After a redirect to another address is overridden and the last loaded URL is reported as
        // started, a payCallBack changes nothing on the game page or the screen.
        WebViewClient client = shadowOf(payPage(pay)).getWebViewClient();
        // true means the WebView does not load this address itself.
        assertTrue(client.shouldOverrideUrlLoading(payPage(pay), "https://other.example/page"));
        client.onPageStarted(payPage(pay), shadowOf(payPage(pay)).getLastLoadedUrl(), null);
        payPageCalls(pay, "payCallBack", "{\"order\":\"o1\"}");
        await(() -> true);
        // The game page still shows only its own URL.
        assertEquals(GAME_URL, lastPageCall());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatPayOpensWeChatOrSaysItIsMissing() throws Exception {
        SdkPayActivity pay = payScreen();
        WebViewClient client = shadowOf(payPage(pay)).getWebViewClient();
        String url = "weixin://wap/pay?prepayid=p1";
        assertTrue(client.shouldOverrideUrlLoading(payPage(pay), url));
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(payPage(pay), url));
        assertEquals("未检测到微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifySendsNameAndIdNumberAndTheAnswerReachesTheGamePage() throws Exception {
        SdkUserVerifyActivity verify = verifyScreen("张三", "11010519491231002X");
        JSONObject info = new JSONObject(awaitPage("verifyInfo"));
        assertEquals("200", info.getString("code"));
        assertEquals("1", info.getJSONObject("data").getString("code"));
        assertEquals("认证成功", info.getJSONObject("data").getString("msg"));
        Map<String, String> sent = served("userverify").get(0);
        assertEquals("10001", sent.get("uid"));
        assertEquals("张三", sent.get("cardname"));
        assertEquals("11010519491231002X", sent.get("cardnum"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void leavingTheVerifyScreenBeforeTheAnswerDoesNotCrash() throws Exception {
        verifyScreen("张三", "11010519491231002X");
        // The screen is destroyed while userverify is out; the test passes if the late answer
        // throws nothing.
        leaveBeforeTheAnswer("userverify");
    }

    @Test
    public void aRefusedVerificationReachesTheGamePageAsAFailure() throws Exception {
        SdkUserVerifyActivity verify = verifyScreen("张三", "1101051949");
        JSONObject info = new JSONObject(awaitPage("verifyInfo"));
        assertEquals("0", info.getString("code"));
        assertEquals("身份证信息有误", info.getString("msg"));
        assertEquals("身份证信息有误", ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isFinishing());
    }

    private SdkPayActivity payScreen() throws Exception {
        startGame();
        // The pay call starts the screen before it returns, so next() is used without waiting.
        callPage("pay", ORDER);
        SdkPayActivity pay = next(SdkPayActivity.class);
        // Without this call the client never learns that the order page started.
        shadowOf(payPage(pay)).getWebViewClient().onPageStarted(payPage(pay), shadowOf(payPage(pay)).getLastLoadedUrl(), null);
        return pay;
    }

    private static WebView payPage(SdkPayActivity pay) {
        return pay.findViewById(R.id.webView);
    }

    /** The pay page (a billing service, not rebuilt) calls the interface SdkPayActivity registered. */
    private static void payPageCalls(SdkPayActivity pay, String method, String... args) throws Exception {
        // The lookup is the same reflection as callPage: every parameter is a String, so the
        // argument count picks the method. setAccessible allows a bridge class that is not public.
        Object js = shadowOf(payPage(pay)).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method call = js.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(js, (Object[]) args);
    }

    private SdkUserVerifyActivity verifyScreen(String name, String idNumber) throws Exception {
        startGame();
        // The page passes uid 10001. The click sends the request, and callers wait for the answer
        // themselves.
        callPage("verify", "10001");
        SdkUserVerifyActivity verify = next(SdkUserVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.etVerifyName)).setText(name);
        ((EditText) verify.findViewById(R.id.etVerifyIdCard)).setText(idNumber);
        verify.findViewById(R.id.btnVerify).performClick();
        return verify;
    }
}
