/*
 * Tests registration under Robolectric against the local test server. The flow goes from the
 * logged-out launcher to the login screen, then to registration, and on success to the logged-in
 * home. The suite also covers refusal of an existing account, the order of the field checks, and
 * the agreement links that open a WebView. openRegister waits until the tip text holds clickable
 * links, which shows the server's reply has arrived, before a test touches the screen. next pops
 * one started intent from the application, so each call consumes it and returns null once nothing
 * new was started.
 */
package com.pelbelia.main;

import static com.pelbelia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelia.TestServer;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.main.activity.LoginPhoneActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Register, from the launcher, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        TestServer.ensureStarted();
        // Requests go to the test server, whose host comes from a system property.
        CommonAppConfig.HOST = System.getProperty("pelbelia.host");
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens RegisterActivity and waits for the server's login tip. */
    private static RegisterActivity openRegister() throws InterruptedException {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.register_tip);
        // The tip turns into a Spanned with ClickableSpans only after the server's text arrives,
        // so this condition marks the screen as ready.
        waitFor(() -> tip.getText() instanceof Spanned
                && ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class).length > 0);
        return activity;
    }

    /**
     * Sets all three fields, so each case replaces the previous case's values.
     */
    private static void fill(RegisterActivity a, String account, String pwd, String pwd2) {
        ((EditText) a.findViewById(R.id.edit_account)).setText(account);
        ((EditText) a.findViewById(R.id.edit_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.edit_password2)).setText(pwd2);
    }

    @Test
    public void registerFromLauncherReachesHomeAndRefusesSameAccount() throws Exception {
        // launcher, logged out -> login screen -> register screen
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = next();
        assertEquals(LoginPhoneActivity.class.getName(), login.getComponent().getClassName());
        // A logged-out launcher opens the login screen and finishes itself.
        assertTrue(launcher.isFinishing());
        LoginPhoneActivity loginActivity = Robolectric.buildActivity(LoginPhoneActivity.class, login).setup().get();
        loginActivity.findViewById(R.id.btn_go_register).performClick();
        Intent register = next();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        RegisterActivity activity = openRegister();
        // For example, a nanoTime ending in 123456789 gives "new_456789": 10 characters of
        // letters, digits and underscore, which passes the account checks.
        String account = "new_" + (System.nanoTime() % 1000000);
        // The agreement box must be checked first, or the agreement tip is shown instead of a
        // request being sent.
        activity.findViewById(R.id.btn_register_check).performClick();
        fill(activity, account, "secret12", "secret12");
        activity.findViewById(R.id.btn_register).performClick();
        Intent[] main = new Intent[1];
        // The lambda stores what next returned in the one-element array, so the intent it consumed
        // is kept for the assertions below.
        waitFor(() -> (main[0] = next()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        CommonAppConfig appConfig = CommonAppConfig.getInstance();
        assertFalse(appConfig.getToken().isEmpty());
        // Registration logs the user in: a token is stored and the user bean matches the uid.
        assertEquals(appConfig.getUid(), appConfig.getUserBean().getId());

        // home, logged in: config fetched, entries listed
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // A logged-in launcher stays put instead of redirecting to login.
        assertNull(next());
        waitFor(() -> appConfig.getConfig() != null);
        assertTrue(appConfig.getConfig().getImWsUrl().startsWith("ws://"));
        ViewGroup entries = home.findViewById(R.id.home_entries);
        // The home lists one entry per item of the entries string array.
        assertEquals(home.getResources().getStringArray(R.array.main_home_entries).length, entries.getChildCount());

        // the same account again -> the server's message, no home
        RegisterActivity again = openRegister();
        again.findViewById(R.id.btn_register_check).performClick();
        fill(again, account, "secret12", "secret12");
        ShadowToast.reset();
        again.findViewById(R.id.btn_register).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该账号已被注册", ShadowToast.getTextOfLatestToast());
        // The refused registration starts no screen and leaves the form open.
        assertNull(next());
        assertFalse(again.isFinishing());
    }

    @Test
    public void fieldChecksRunInOrder() throws Exception {
        RegisterActivity a = openRegister();
        View button = a.findViewById(R.id.btn_register);
        // The cases run in order on one screen. The first, with valid fields, hits the agreement
        // tip; the {null} row then checks the box. The rows after it show that account checks come
        // before password checks: "abc" is 3 characters and the next account is 21, both outside 4
        // to 20. "12345" is 5 characters, below the 6 to 20 range.
        String[][] cases = {
                // account, password, password2, expected toast (agreement box still unchecked)
                {"alice_01", "secret12", "secret12", a.getString(R.string.login_check_tip)},
                {null},
                {"  ", "secret12", "secret12", "请输入账号"},
                {"abc", "", "", "账号长度必须在4-20个字符之间"},
                {"abcdefghijklmnopqrstu", "", "", "账号长度必须在4-20个字符之间"},
                {"ab-cd", "", "", "账号只能包含字母、数字和下划线"},
                {"ab_cd", "", "x", "请输入密码"},
                {"ab_cd", "12345", "", "密码长度必须在6-20个字符之间"},
                {"ab_cd", "123456", "", "请再次输入密码"},
                {"ab_cd", "123456", "1234567", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            if (c[0] == null) {
                a.findViewById(R.id.btn_register_check).performClick();
                continue;
            }
            fill(a, c[0], c[1], c[2]);
            ShadowToast.reset();
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The account string labels the assertion, so a failure names its case.
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
        // After a password mismatch, focus moves to the confirmation field.
        assertTrue(a.findViewById(R.id.edit_password2).hasFocus());
        // The sleep and idle give any late reply time to land, so the check that no screen started
        // covers all the cases.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next());
    }

    @Test
    public void tipLinksOpenWebViewWithTheirUrl() throws Exception {
        RegisterActivity a = openRegister();
        TextView tip = a.findViewById(R.id.register_tip);
        Spanned text = (Spanned) tip.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Two links are expected, but their order is not assumed; each is matched by its text.
        assertEquals(2, spans.length);
        String host = System.getProperty("pelbelia.host");
        String[][] expected = {{"《用户协议》", "/page/terms"}, {"《隐私政策》", "/page/privacy"}};
        for (int i = 0; i < spans.length; i++) {
            String linked = text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString();
            // Text other than the first title selects the second entry, and the next assertion
            // confirms it really is the second title.
            int k = linked.equals(expected[0][0]) ? 0 : 1;
            assertEquals(expected[k][0], linked);
            spans[i].onClick(tip);
            Intent web = next();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // The started WebViewActivity gets the server host plus the page path as its url extra
            // and loads exactly that URL.
            assertEquals(host + expected[k][1], web.getStringExtra("url"));
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            WebView webView = page.findViewById(R.id.webView);
            assertEquals(host + expected[k][1], shadowOf(webView).getLastLoadedUrl());
        }
    }
}
