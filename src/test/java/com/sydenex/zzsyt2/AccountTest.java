/*
 * Drives the register, lost-password and change-password screens end to end under Robolectric,
 * typing into fields and clicking views as a user would, against the server object from
 * GameTestBase. Each test starts the game, asks the page to log in, follows started activities
 * with next, and waits with await or awaitPage for the asynchronous replies. The checks look at
 * the JSON the page receives, the latest toast, whether screens are finishing, and the requests
 * recorded by served.
 */
package com.sydenex.zzsyt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.sydenex.qhlibrary.ui.SdkLoginActivity;
import com.sydenex.qhlibrary.ui.SdkLostPwdActivity;
import com.sydenex.qhlibrary.ui.SdkQuickLoginActivity;
import com.sydenex.qhlibrary.ui.SdkRegisterActivity;
import com.sydenex.qhlibrary.ui.SdkUpdataPwdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 9: register, lost password, change password. */
public class AccountTest extends GameTestBase {
    /**
     * Phone number used by the phone-registration and lost-password tests; 1391234 serves as its
     * too-short counterpart.
     */
    static final String TEL = "13912345678";

    @Test
    public void registerByAccountLogsTheNewAccountIn() throws Exception {
        SdkLoginActivity login = loginScreen();
        click(login, R.id.btnLoginRegister);
        SdkRegisterActivity register = next(SdkRegisterActivity.class);
        type(register, R.id.etRegisterAccount, "newplayer");
        type(register, R.id.etRegisterPassword, "secret1");
        // Account registration has no SMS step, so the register button posts cmd reg straight
        // away.
        click(register, R.id.btnRegister);

        // Registration counts as a login only once the page receives userInfo.
        JSONObject info = new JSONObject(awaitPage("userInfo"));
        assertEquals("200", info.getString("code"));
        assertEquals("10001", info.getJSONObject("data").getString("uid")); // the server's first account
        assertEquals("newplayer", served("reg").get(0).get("user"));
        assertEquals("POST", served("reg").get(0).get("method"));
        // registerSuccess finishes every SDK screen, so the login screen under the register screen
        // must be finishing too.
        assertTrue(register.isFinishing() && login.isFinishing());
    }

    @Test
    public void registerByPhoneRefusesAWrongSmsCodeAndTakesThePrintedOne() throws Exception {
        SdkLoginActivity login = loginScreen();
        // Choosing the phone button first makes the register screen open in phone mode.
        click(login, R.id.btnLoginTel);
        click(login, R.id.btnLoginRegister);
        SdkRegisterActivity register = next(SdkRegisterActivity.class);
        type(register, R.id.etRegisterAccount, TEL);
        type(register, R.id.etRegisterPassword, "secret1");
        click(register, R.id.tvRegisterGetSmsCode);
        await(() -> server.smsCode(TEL) != null);
        String code = server.smsCode(TEL);

        // Types a code that surely differs from the real one: if the server printed 111111 the
        // test types 222222, otherwise it types 111111.
        type(register, R.id.etRegisterSmsCode, code.equals("111111") ? "222222" : "111111");
        click(register, R.id.btnRegister);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // lastPageCall still equals GAME_URL after the refusal, so the wrong code produced no page
        // call.
        assertEquals(GAME_URL, lastPageCall());
        assertFalse(register.isFinishing());

        type(register, R.id.etRegisterSmsCode, code);
        click(register, R.id.btnRegister);
        JSONObject info = new JSONObject(awaitPage("userInfo"));
        assertEquals("200", info.getString("code"));
        assertEquals(TEL, info.getJSONObject("data").getString("uname"));
        assertEquals("10001", info.getJSONObject("data").getString("uid"));
        assertTrue(register.isFinishing() && login.isFinishing());
        assertEquals("POST", served("getSmsCode.html").get(0).get("method")); // with the password
        // Index 1 is the second phonereg.html request, the one with the right code; index 0 was
        // the refused attempt.
        assertEquals("POST", served("phonereg.html").get(1).get("method"));
    }

    @Test
    public void lostPasswordSetsANewPasswordThatLogsIn() throws Exception {
        // The returned uid is compared later with the one the page receives after logging in with
        // the new password.
        String uid = server.addAccount("player", TEL, "oldpass1");
        SdkLoginActivity login = loginScreen();
        click(login, R.id.tvLoginLostPwd);
        SdkLostPwdActivity lost = next(SdkLostPwdActivity.class);
        type(lost, R.id.etLostPwdTel, TEL);
        type(lost, R.id.etLostPwdNewPwd, "newpass1");
        click(lost, R.id.tvLostPwdGetSmsCode);
        await(() -> server.smsCode(TEL) != null);
        type(lost, R.id.etLostPwdSmsCode, server.smsCode(TEL));
        click(lost, R.id.btnLostPwdChange);
        await(lost::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("POST", served("getSmsCode.html").get(0).get("method"));
        assertEquals("POST", served("setPwd.html").get(0).get("method"));

        // The login screen is still open under the finished lost-password screen, so the new
        // password is tried from it directly.
        type(login, R.id.etLoginInputAccountNumber, "player");
        type(login, R.id.etLoginInputPassword, "newpass1");
        click(login, R.id.btnLoginLoading);
        assertEquals(uid, new JSONObject(awaitPage("userInfo")).getJSONObject("data").getString("uid"));
    }

    @Test
    public void lostPasswordRefusesABadNumberOrAShortPasswordBeforeAnyRequest() throws Exception {
        click(loginScreen(), R.id.tvLoginLostPwd);
        SdkLostPwdActivity lost = next(SdkLostPwdActivity.class);
        // Seven digits fail the phone check before the password is looked at.
        type(lost, R.id.etLostPwdTel, "1391234");
        type(lost, R.id.etLostPwdNewPwd, "newpass1");
        click(lost, R.id.tvLostPwdGetSmsCode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(lost, R.id.etLostPwdTel, TEL);
        // Five characters, one short of the six-character minimum that both the code button and
        // the change button enforce.
        type(lost, R.id.etLostPwdNewPwd, "12345");
        click(lost, R.id.tvLostPwdGetSmsCode);
        assertEquals("请填入密码并且密码不能小于6位!", ShadowToast.getTextOfLatestToast());
        type(lost, R.id.etLostPwdSmsCode, "123456");
        click(lost, R.id.btnLostPwdChange);
        assertEquals("密码不能小于6位数", ShadowToast.getTextOfLatestToast());

        Thread.sleep(300); // a request sent by mistake would have reached the server by now
        assertTrue(served("getSmsCode.html").isEmpty() && served("setPwd.html").isEmpty());
    }

    @Test
    public void changePasswordFromTheQuickScreen() throws Exception {
        SdkUpdataPwdActivity change = changePassword("oldpass1", "newpass1");
        await(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The server recorded the new password under npwd.
        assertEquals("newpass1", served("uppwd").get(0).get("npwd"));
        assertEquals("POST", served("uppwd").get(0).get("method"));
    }

    @Test
    public void leavingTheChangePasswordScreenBeforeTheAnswerDoesNotCrash() throws Exception {
        changePassword("oldpass1", "newpass1");
        leaveBeforeTheAnswer("uppwd");
    }

    @Test
    public void changePasswordWithAWrongOldPasswordShowsTheServersMessage() throws Exception {
        SdkUpdataPwdActivity change = changePassword("wrongpass", "newpass1");
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused old password leaves the screen open.
        assertFalse(change.isFinishing());
    }

    /** The game started and the page asked to log in with no login cache: the login screen. */
    private SdkLoginActivity loginScreen() throws Exception {
        startGame();
        callPage("login");
        // Waits until an activity start is queued before next fetches it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(SdkLoginActivity.class);
    }

    /** Logged in once as "player" (the cache is kept), the page's next login opens the quick screen, and from it
     *  the user sends the old and new password on the change-password screen. */
    private SdkUpdataPwdActivity changePassword(String oldPwd, String newPwd) throws Exception {
        // Creates the account without a phone number; only the password matters for changing it.
        server.addAccount("player", null, "oldpass1");
        SdkLoginActivity login = loginScreen();
        type(login, R.id.etLoginInputAccountNumber, "player");
        type(login, R.id.etLoginInputPassword, "oldpass1");
        click(login, R.id.btnLoginLoading);
        awaitPage("userInfo");
        // The page's second login request, made with the cache now saved, opens the quick-login
        // screen instead of the password screen.
        callPage("login");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        click(next(SdkQuickLoginActivity.class), R.id.tvQuickChangePassword);
        SdkUpdataPwdActivity change = next(SdkUpdataPwdActivity.class);
        type(change, R.id.etUpdataPwdOld, oldPwd);
        type(change, R.id.etUpdataPwdNew, newPwd);
        click(change, R.id.btnUpdataPwd);
        return change;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        // performClick runs the view's click listener synchronously on the calling thread.
        screen.findViewById(id).performClick();
    }
}
