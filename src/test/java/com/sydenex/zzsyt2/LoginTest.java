/*
 * Tests the login flows. Each test starts the game, has the page call login, and drives the SDK's
 * full, quick and sub-account screens. It then checks the userInfo javascript call the app last
 * loaded into the game page and the requests the server recorded. preferences are only cleared in
 * startServer, so a second startGame in the same test reopens MainActivity with the login cache
 * kept. That cache is what sends later logins to the quick screen.
 */
package com.sydenex.zzsyt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.service.impl.LoginServiceImpl;
import com.sydenex.qhlibrary.ui.SdkLoginActivity;
import com.sydenex.qhlibrary.ui.SdkQuickLoginActivity;
import com.sydenex.qhlibrary.utils.GsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameTestBase {

    /** The data of the userInfo(...) the page got last. */
    private JSONObject userInfo() throws Exception {
        String call = lastPageCall();
        assertTrue(call, call.startsWith("javascript:userInfo('"));
        return new JSONObject(call.substring("javascript:userInfo('".length(), call.length() - 2));
    }

    private static String text(View view) {
        // The cast throws if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void accountLoginWithoutCacheReportsTheUidAndAWrongPasswordOnlyShowsTheServerMessage() throws Exception {
        String uid = server.addAccount("alice", null, "secret1");
        startGame();
        SdkLoginActivity screen = submitLogin("alice", "wrong1");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The page has not been called: the last load is still the game URL.
        assertEquals(GAME_URL, lastPageCall());

        ((EditText) screen.findViewById(R.id.etLoginInputPassword)).setText("secret1");
        screen.findViewById(R.id.btnLoginLoading).performClick();
        // The test waits for the screen to finish before reading userInfo.
        await(screen::isFinishing);
        JSONObject info = userInfo();
        assertEquals("200", info.getString("code"));
        assertEquals(uid, info.getJSONObject("data").getString("uid"));
        // Index 1 is the second login request; index 0 was the wrong-password attempt.
        assertEquals("1", served("login").get(1).get("type"));
        assertEquals("POST", served("login").get(1).get("method")); // the password in the body, not the URL
    }

    @Test
    public void backOnTheLoginScreenReportsCancel() throws Exception {
        startGame();
        callPage("login");
        SdkLoginActivity screen = awaitNext(SdkLoginActivity.class);
        // dispatchKeyEvent is synchronous, so the screen is finishing and the cancel result is on
        // the page without any await.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // The cancel result carries code 60001 and a cancel message.
        assertEquals("60001", userInfo().getString("code"));
        assertEquals("登录取消", userInfo().getString("msg"));
    }

    @Test
    public void phoneSwitchChangesTheFormAndLogsInByNumber() throws Exception {
        String uid = server.addAccount("bob", "13912345678", "secret2");
        startGame();
        callPage("login");
        SdkLoginActivity screen = awaitNext(SdkLoginActivity.class);
        EditText account = screen.findViewById(R.id.etLoginInputAccountNumber);
        screen.findViewById(R.id.btnLoginTel).performClick();
        assertEquals("请输入手机号", account.getHint().toString());
        assertEquals("手机号登录", text(screen.findViewById(R.id.tvLoginTitle)));
        assertEquals(InputType.TYPE_CLASS_PHONE, account.getInputType());

        screen.findViewById(R.id.btnLoginTel).performClick();
        assertEquals("请输入账号", account.getHint().toString());
        assertEquals("账号登录", text(screen.findViewById(R.id.tvLoginTitle)));
        assertEquals(InputType.TYPE_CLASS_TEXT, account.getInputType());

        // The third click returns to phone mode before the number is typed.
        screen.findViewById(R.id.btnLoginTel).performClick();
        account.setText("13912345678");
        ((EditText) screen.findViewById(R.id.etLoginInputPassword)).setText("secret2");
        screen.findViewById(R.id.btnLoginLoading).performClick();
        await(() -> lastPageCall().startsWith("javascript:userInfo("));
        assertEquals(uid, userInfo().getJSONObject("data").getString("uid"));
        // Index 0 is the only login request in this test.
        assertEquals("2", served("login").get(0).get("type"));
    }

    @Test
    public void cachedLoginLogsInAgainAndARefusedTokenOrOtherAccountOpensTheFullLogin() throws Exception {
        String uid = server.addAccount("alice", null, "secret1");
        startGame();
        loginAs("alice", "secret1");

        // This builds a new MainActivity; preferences are not cleared between the two startGame
        // calls.
        startGame(); // the app opened again, the login cache kept
        callPage("login");
        SdkQuickLoginActivity quick = awaitNext(SdkQuickLoginActivity.class);
        assertEquals("alice", text(quick.findViewById(R.id.tvQuickUserName)));
        quick.findViewById(R.id.tvQuickLogin).performClick();
        await(quick::isFinishing);
        assertEquals("200", userInfo().getString("code"));
        assertEquals(uid, userInfo().getJSONObject("data").getString("uid"));
        assertEquals(uid, served("tokenlogin").get(0).get("uid"));

        // The cache is read as JSON from qh_login_cache. Its token is replaced, and it is written
        // back through the library's own save method.
        LoginCallBean cache = GsonUtils.fromJson(SPUtils.getInstance().getString("qh_login_cache"), LoginCallBean.class);
        cache.setToken("expired");
        LoginServiceImpl.saveLoginCache(activity, cache);
        callPage("login");
        quick = awaitNext(SdkQuickLoginActivity.class);
        quick.findViewById(R.id.tvQuickLogin).performClick();
        // The server does not accept this token, so the quick screen finishes and the full login
        // screen opens.
        SdkLoginActivity full = awaitNext(SdkLoginActivity.class);
        assertTrue(quick.isFinishing());
        // The full screen gets the game id in its qh_gid extra.
        assertEquals("4841", full.getIntent().getStringExtra("qh_gid"));

        callPage("login");
        quick = awaitNext(SdkQuickLoginActivity.class);
        // The other-login link opens the full login screen without sending a token.
        quick.findViewById(R.id.tvQuickOtherLogin).performClick();
        awaitNext(SdkLoginActivity.class);
    }

    @Test
    public void subAccountsAreCreatedOnTheServerAndLoggedInAs() throws Exception {
        // The game is registered again with 1 instead of startServer's 2 as its third argument.
        // With it, a login ends on the quick screen's sub-account list instead of reaching
        // userInfo directly.
        server.addGame("4841", 1, 1, new byte[3000]);
        String uid = server.addAccount("alice", null, "secret1");
        startGame();
        submitLogin("alice", "secret1");
        SdkQuickLoginActivity quick = awaitNext(SdkQuickLoginActivity.class);
        LinearLayout list = quick.findViewById(R.id.llXhLayout);
        // The add row is the last child, here at index 1.
        assertEquals(2, list.getChildCount());
        assertEquals("新增小号", text(list.getChildAt(1).findViewById(R.id.tvXhListName)));

        // An empty name only gets a toast; no addxh.html request is sent.
        assertEquals("小号名称不能为空", addSubAccount(list, ""));
        assertEquals(0, served("addxh.html").size());
        // With a name, the server creates the sub-account and the app logs in as it. The page gets
        // the main uid plus a new xid.
        addSubAccount(list, "小二");
        await(quick::isFinishing);
        JSONObject data = userInfo().getJSONObject("data");
        String sub = data.getString("xid");
        assertEquals(uid, data.getString("uid"));
        assertNotEquals(uid, sub);
        assertEquals("小二", served("addxh.html").get(0).get("xhtag"));

        // After reopening, the cached list holds the new sub-account, in row 1 ahead of the add
        // row, so there are three rows.
        startGame(); // the app opened again: the cache lists the new sub-account
        callPage("login");
        quick = awaitNext(SdkQuickLoginActivity.class);
        list = quick.findViewById(R.id.llXhLayout);
        assertEquals(3, list.getChildCount());
        assertEquals("小二", text(list.getChildAt(1).findViewById(R.id.tvXhListName)));
        // userInfo is read with no await, so this login is on the page by the time performClick
        // returns.
        list.getChildAt(1).findViewById(R.id.llXhItemRoot).performClick();
        data = userInfo().getJSONObject("data");
        assertEquals(uid, data.getString("uid"));
        assertEquals(sub, data.getString("xid"));
    }

    /** Taps "新增小号", types the name and presses "创建"; returns the toast shown, if any. */
    private static String addSubAccount(LinearLayout list, String name) throws Exception {
        // The last row is the add row. Its tap shows an AlertDialog, whose custom view is the
        // EditText.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.llXhItemRoot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // The create button is the dialog's negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A condition that already holds makes await idle the main looper once and return.
        await(() -> true);
        // If no new toast was shown, this returns whatever toast was shown last.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void oneTapLoginGoesThroughSecVerifyAndSyphonelogin() throws Exception {
        String uid = server.addAccount("13800138000", "13800138000", null);
        startGame();
        callPage("login");
        SdkLoginActivity screen = awaitNext(SdkLoginActivity.class);
        screen.findViewById(R.id.btnQuickLoginLoading).performClick();
        await(screen::isFinishing);
        assertEquals("200", userInfo().getString("code"));
        assertEquals(uid, userInfo().getJSONObject("data").getString("uid"));
        assertTrue(served("syphonelogin.html").get(0).get("token").startsWith("13800138000-"));
        assertEquals("POST", served("syphonelogin.html").get(0).get("method"));
    }

    @Test
    public void leavingTheLoginOrQuickScreenBeforeTheAnswerDoesNotCrash() throws Exception {
        server.addAccount("alice", null, "secret1");
        startGame();
        submitLogin("alice", "secret1");
        leaveBeforeTheAnswer("login");

        callPage("login"); // the login was cached: the quick screen
        // The quick screen is started and its login tapped; its tokenlogin answer also arrives
        // after the screen is gone.
        awaitNext(SdkQuickLoginActivity.class).findViewById(R.id.tvQuickLogin).performClick();
        leaveBeforeTheAnswer("tokenlogin");
    }
}
