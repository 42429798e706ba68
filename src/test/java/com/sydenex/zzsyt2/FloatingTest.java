/*
 * Tests the floating button and its web panel under Robolectric. Each test starts the game, brings
 * the button up through the base class's login helpers, then sends MotionEvents to the view held
 * by the FloatingView singleton and calls the panel's JavaScript bridge directly, as its page
 * would. The panel counts as open while it is a child of the decor view, which panel() checks.
 * touch() idles the main looper after each event, so work the button posts has run before any
 * assertion. The last test binds XHAdapter rows by itself, with no activity.
 */
package com.sydenex.zzsyt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.blankj.utilcode.util.SPUtils;
import com.sydenex.qhlibrary.adapter.XHAdapter;
import com.sydenex.qhlibrary.bean.LoginCallXhBean;
import com.sydenex.qhlibrary.config.ConfigInfo;
import com.sydenex.qhlibrary.ui.SdkLoginActivity;
import com.sydenex.qhlibrary.ui.SdkQuickLoginActivity;
import com.sydenex.qhlibrary.view.floating_view.FlaotingViewJsInterFace;
import com.sydenex.qhlibrary.view.floating_view.FloatingMagnetView;
import com.sydenex.qhlibrary.view.floating_view.FloatingView;
import com.sydenex.qhlibrary.view.floating_view.FloatingWebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FloatingTest extends GameTestBase {

    /**
     * JUnit runs this after GameTestBase.startServer. With the button removed, getView() stays
     * null until the app attaches a new one, which the first test checks before login.
     */
    @Before
    public void noFloatingButtonYet() {
        FloatingView.get().remove(); // the singleton keeps the button of an earlier test
    }

    private FrameLayout content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The panel on the decor view, or null. */
    private FloatingWebView panel() {
        // The panel is added to the decor view, not to content(). Only direct children are
        // searched, and the first FloatingWebView found is returned.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatingWebView) {
                return (FloatingWebView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static FlaotingViewJsInterFace js(FloatingWebView panel) {
        // The panel registers its bridge under "android", the same name the game page's bridge
        // uses. The cast throws ClassCastException if another object is registered there.
        return (FlaotingViewJsInterFace) shadowOf(panel).getJavascriptInterface("android");
    }

    /** A finger at raw (x, y) on the floating button. */
    private static void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        FloatingView.get().getView().dispatchTouchEvent(event);
        // recycle() returns the event to the pool, so the view must not keep it after dispatch.
        event.recycle();
        // Idling runs anything the button posted, such as opening the panel or moving to a side,
        // so callers can assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FloatingWebView tapButton() {
        // A down and an up at the same point with no move counts as a tap. The method returns the
        // panel it opened, or null.
        touch(MotionEvent.ACTION_DOWN, 310, 200);
        touch(MotionEvent.ACTION_UP, 310, 200);
        return panel();
    }

    @Test
    public void afterLoginTheButtonOpensThePanelWithTheSessionAndBtnBackClosesIt() throws Exception {
        // The button appears only after login and hangs on content(). A tap loads left.html; the
        // URL check is an exact string match, so it depends on the order gid, isPortrait,
        // qhSdkVersion, uid, token. btnBack and the back key each close the panel.
        String uid = server.addAccount("alice", null, "secret1");
        startGame();
        assertNull(FloatingView.get().getView());
        loginAs("alice", "secret1");
        assertSame(content(), FloatingView.get().getView().getParent());

        FloatingWebView panel = tapButton();
        String token = SPUtils.getInstance().getString("qh_token");
        // The token the login saved under qh_token is the one the app handed to the page in its
        // last javascript: call.
        assertTrue(lastPageCall().contains("\"token\":\"" + token + "\""));
        assertEquals("https://m.gamesdk.example/unionapp/left.html?gid=4841&isPortrait=1&qhSdkVersion="
                + ConfigInfo.SDK_VISION + "&uid=" + uid + "&token=" + token, shadowOf(panel).getLastLoadedUrl());
        // Calling btnBack on the bridge removes the panel from the decor view, so panel() finds
        // nothing.
        js(panel).btnBack();
        assertNull(panel());

        // A second tap builds a fresh panel, and the back-key path is checked on it.
        panel = tapButton();
        // Robolectric's WebView provider does not pass keys on to the view, as Chromium does for unhandled ones
        panel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling lets a removal posted by onKeyDown run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(panel());
    }

    @Test
    public void gameLogOutClosesThePanelAndStartsANewLogin() throws Exception {
        server.addAccount("alice", null, "secret1");
        startGame();
        loginAs("alice", "secret1");
        FloatingWebView panel = tapButton();
        js(panel).gameLogOut();
        assertNull(panel());
        // blankj's getString returns "" for a missing key, so this holds whether the token was
        // removed or set to "".
        assertEquals("", SPUtils.getInstance().getString("qh_token"));

        SdkQuickLoginActivity quick = awaitNext(SdkQuickLoginActivity.class);
        quick.findViewById(R.id.tvQuickLogin).performClick();
        await(quick::isFinishing);
        // Exactly one tokenlogin request, made by the quick login after the logout.
        assertEquals(1, served("tokenlogin").size());
        assertFalse(SPUtils.getInstance().getString("qh_token").isEmpty());
    }

    @Test
    public void downloadNotifierOpensABrowserChooserOrAsksForABrowser() throws Exception {
        startGame();
        // The button already exists once the login screen has been started, so this test needs no
        // account.
        callPage("login");
        awaitNext(SdkLoginActivity.class);
        String url = "https://m.gamesdk.example/unionapp/apk/4841.apk";
        js(tapButton()).downloadNotifier(url);
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        // Registering a resolver for exactly this VIEW intent makes the package manager report a
        // browser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        // The panel from the first tap is still open, because the toast path left it up.
        js(panel()).downloadNotifier(url);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT is the VIEW intent, and its data is the download URL.
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void theButtonFollowsADragSettlesAtTheNearestSideAndLeavesWithTheActivity() throws Exception {
        startGame();
        callPage("login");
        awaitNext(SdkLoginActivity.class);
        FloatingMagnetView button = FloatingView.get().getView();
        // The content width is needed to check where the button settles on the right.
        int width = content().getWidth();
        assertTrue(width > 0);
        float x = button.getX();
        float y = button.getY();

        touch(MotionEvent.ACTION_DOWN, 300, 200);
        // A finger move from (300, 200) to (100, 260) shifts the button by the same delta, -200 in
        // x and +60 in y, from where it started.
        touch(MotionEvent.ACTION_MOVE, 100, 260);
        assertEquals(x - 200, button.getX(), 0.5);
        assertEquals(y + 60, button.getY(), 0.5);
        touch(MotionEvent.ACTION_UP, 100, 260);
        // After release the button settles at the left edge, x 0.
        assertEquals(0, button.getX(), 0.5);
        assertNull(panel()); // a drag is no tap

        // A second drag, 190 pixels to the right, ends with the button flush against the right
        // edge, its x equal to the content width minus its own width.
        touch(MotionEvent.ACTION_DOWN, 10, 260);
        touch(MotionEvent.ACTION_MOVE, 200, 260);
        touch(MotionEvent.ACTION_UP, 200, 260);
        assertEquals(width - button.getWidth(), button.getX(), 0.5);

        // onStop detaches the button. onStart puts the same instance back on content().
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        assertNull(button.getParent());
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        assertSame(content(), button.getParent());
    }

    @Test
    public void xhAdapterOffersCreateOnAnEmptyRowLoginOnAFilledOneAndReportsTheRow() {
        // Row 0 is an empty bean and row 1 has a uid and tag. An empty row offers creation with an
        // editable name; a filled row shows its tag, locks the name and offers login.
        LoginCallXhBean.XhdataBean filled = new LoginCallXhBean.XhdataBean();
        filled.setUid("10002");
        filled.setTag("小二");
        XHAdapter adapter = new XHAdapter(Arrays.asList(new LoginCallXhBean.XhdataBean(), filled),
                RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda write the reported position.
        int[] reported = {-1};
        adapter.setOnItemLoginClickListener(position -> reported[0] = position);
        // The parent is only there for inflation and never displays the row.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        EditText name = row.findViewById(R.id.etIputXhUser);
        TextView button = row.findViewById(R.id.tvXhLogin);
        assertTrue(name.isEnabled());
        assertEquals("创建小号", button.getText().toString());

        // Because the convert view is reused, the name and button references stay valid. Each bind
        // must reset enabled state and text, which rebinding row 0 checks.
        assertSame(row, adapter.getView(1, row, parent)); // the row reused for the filled one
        assertFalse(name.isEnabled());
        assertEquals("小二", name.getText().toString());
        assertEquals("登陆游戏", button.getText().toString());
        button.performClick();
        // The click reports 1, the position the row was last bound to.
        assertEquals(1, reported[0]);
        adapter.getView(0, row, parent); // and back to an empty one
        assertTrue(name.isEnabled());
        assertEquals("", name.getText().toString());
    }
}
