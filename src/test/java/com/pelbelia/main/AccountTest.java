/*
 * Drives the account-security, switch-account, login, cooperation, gift-message, customer-service,
 * feedback, notification-setting and real-name-auth screens under Robolectric, and checks both
 * what the UI shows and what lands in the test server's db. Each test first calls login(), which
 * creates a fresh server user and writes its id, token and user bean into CommonAppConfig. It then
 * reaches a screen through open(), which taps home entries until one starts the wanted activity.
 * Taps go through click(), which resets ClickUtil's wall-clock guard so that back-to-back taps all
 * register. Direct reads and writes of server data lock mState.
 */
package com.pelbelia.main;

import static com.pelbelia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.TestServer;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.main.activity.AccountSecurityActivity;
import com.pelbelia.main.activity.CancelConditionActivity;
import com.pelbelia.main.activity.CooperationActivity;
import com.pelbelia.main.activity.CustomerServiceActivity;
import com.pelbelia.main.activity.FeedbackActivity;
import com.pelbelia.main.activity.GiftMessageActivity;
import com.pelbelia.main.activity.LoginPhoneActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.NotificationSettingActivity;
import com.pelbelia.main.activity.SwitchAccountActivity;
import com.pelbelia.main.activity.UserAuthActivity;
import com.pelbelia.stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;

/**
 * Account, settings, service and feedback against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Counter that, with a nanoTime suffix, makes each login() user name distinct.
     */
    private static int sUsers;
    private State mState;

    @Before
    public void setUp() {
        // Runs before every test, so each test works against the same server State that the app's
        // requests reach.
        mState = TestServer.ensureStarted().state();
        // Points the app at the host given in the pelbelia.host system property; without it,
        // requests would not reach this server.
        CommonAppConfig.HOST = System.getProperty("pelbelia.host");
    }

    /** A fresh user on the server, logged in on the app. */
    private JSONObject login() {
        JSONObject u;
        synchronized (mState) {
            // Builds a name such as acc3_41234 with password secret12; loginAgainAfterLogout
            // relies on that password.
            u = mState.addUser("acc" + (++sUsers) + "_" + System.nanoTime() % 100000, "secret12");
        }
        // Stores the new user's id and token in the app config, so screens and requests act as
        // this user.
        CommonAppConfig.getInstance().setLoginInfo(u.getString("id"), u.getString("token"), true);
        // Builds the UserBean by re-parsing the server's public view of the user, so the app sees
        // only the fields publicUser exposes.
        CommonAppConfig.getInstance().setUserBean(JSON.parseObject(mState.publicUser(u).toJSONString(), UserBean.class));
        return u;
    }

    /** Taps the home entry that starts cls and opens the screen it starts. */
    private static <T extends Activity> T open(Class<T> cls) {
        // Builds a new home screen on every call, so two opens of the same screen give two
        // separate activities.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.home_entries);
        // getNextStartedActivity pops the started-activity queue, so each entry's intent is
        // consumed as it is checked; every entry tried before the match must start an activity.
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                return started(cls, intent);
            }
        }
        throw new AssertionError("no home entry for " + cls);
    }

    private static <T extends Activity> T started(Class<T> cls, Intent intent) {
        // Checks the intent targets cls, then runs the activity through create, start and resume.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Returns null once the queue is empty; tests use that to prove a tap started nothing.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Moves the clock on and runs what is due. */
    private static void later(long ms) {
        // Advances the paused main looper's clock and runs tasks posted to fall due in that
        // window, such as the customer-service delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap that ClickUtil lets through (its guard reads the wall clock). */
    private static void click(Activity a, int id) throws Exception {
        // ClickUtil compares against the wall clock; setting its last-click time to 0 makes the
        // gap since the last tap look huge, so this tap always passes.
        Field last = ClickUtil.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        a.findViewById(id).performClick();
        // Runs any work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Counts the entries under key, whether the server stores it as an array or as a map of
     * objects.
     */
    private int size(String key) {
        synchronized (mState) {
            Object v = mState.db.get(key);
            return v instanceof JSONArray ? ((JSONArray) v).size() : ((JSONObject) v).size();
        }
    }

    /**
     * Returns null until the user has submitted an auth record.
     */
    private JSONObject auth(JSONObject u) {
        synchronized (mState) {
            return mState.db.getJSONObject("user_auth").getJSONObject(u.getString("id"));
        }
    }

    @Test
    public void accountSecurity() throws Exception {
        // Checks the account screen, its switch and cancel links, and that logout tears down the
        // login state and IM.
        JSONObject u = login();
        AccountSecurityActivity a = open(AccountSecurityActivity.class);
        // IM login finishes asynchronously; waiting for it here lets the logout step prove that
        // logout undoes it.
        waitFor(ImMessageUtil.getInstance()::isLoginIM);
        assertEquals("账号与安全", text(a, R.id.titleView));
        assertEquals(u.getString("id"), text(a, R.id.tv_user_id));

        click(a, R.id.btn_switch_account);
        assertEquals(SwitchAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(a, R.id.btn_cancel_account);
        CancelConditionActivity cancel = started(CancelConditionActivity.class, nextStarted());
        assertEquals("注销条件", text(cancel, R.id.titleView));

        // Logout must clear uid, user bean and IM login, and start the login screen with
        // CLEAR_TASK so the old back stack is dropped.
        click(a, R.id.btn_logout);
        assertTrue(CommonAppConfig.getInstance().getUid().isEmpty());
        assertNull(CommonAppConfig.getInstance().getUserBean());
        assertFalse(ImMessageUtil.getInstance().isLoginIM());
        Intent login = nextStarted();
        assertEquals(LoginPhoneActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void switchAccount() throws Exception {
        // Tapping the current account and tapping add account both log out and lead to the login
        // screen.
        JSONObject u = login();
        AccountSecurityActivity a = open(AccountSecurityActivity.class);
        click(a, R.id.btn_switch_account);
        SwitchAccountActivity s = started(SwitchAccountActivity.class, nextStarted());
        assertEquals("切换账号", text(s, R.id.titleView));
        assertEquals(u.getString("user_nicename"), text(s, R.id.nickname));

        click(s, R.id.item_current_account);
        // Tapping the current account clears the token and leads to the login screen.
        assertTrue(CommonAppConfig.getInstance().getToken().isEmpty());
        assertEquals(LoginPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logs in again, because the previous tap logged the user out.
        login();
        click(s, R.id.item_add_account);
        assertTrue(CommonAppConfig.getInstance().getUid().isEmpty());
        assertEquals(LoginPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Logged out from account security, the same account logs in again on the login screen. */
    @Test
    public void loginAgainAfterLogout() throws Exception {
        JSONObject u = login();
        AccountSecurityActivity a = open(AccountSecurityActivity.class);
        click(a, R.id.btn_logout);
        LoginPhoneActivity l = started(LoginPhoneActivity.class, nextStarted());
        // Each case is account, password and expected toast: a blank account counts as empty, a
        // missing password is caught before any request, and a wrong password is refused by the
        // server.
        String[][] cases = {{" ", "", "请输入账号"}, {u.getString("user_login"), "", "请输入密码"},
                {u.getString("user_login"), "wrong12", "账号或密码错误"}};
        for (String[] c : cases) {
            type(l, R.id.edit_account, c[0]);
            type(l, R.id.edit_password, c[1]);
            // Clears the previous case's toast so waitFor cannot be satisfied by a stale one.
            ShadowToast.reset();
            l.findViewById(R.id.btn_login).performClick();
            // Waits because the wrong-password answer comes back from the server asynchronously.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(c[2], toast());
            // A refused login starts nothing and keeps the login screen open.
            assertNull(nextStarted());
            assertFalse(l.isFinishing());
        }
        // The account field still holds user_login from the last case; only the password changes.
        type(l, R.id.edit_password, "secret12");
        l.findViewById(R.id.btn_login).performClick();
        // One-slot array, because the lambda can only capture an effectively final variable;
        // waitFor fills it.
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = nextStarted()) != null);
        assertTrue(l.isFinishing());
        assertEquals(u.getString("id"), CommonAppConfig.getInstance().getUid());
        assertEquals(u.getString("id"), CommonAppConfig.getInstance().getUserBean().getId());
        // Starting home with the returned intent is what brings the IM login back.
        started(MainActivity.class, home[0]);
        waitFor(ImMessageUtil.getInstance()::isLoginIM);
    }

    @Test
    public void cooperation() {
        // Only checks that the home entry reaches the screen and its title.
        login();
        CooperationActivity a = open(CooperationActivity.class);
        assertEquals("入驻合作", text(a, R.id.titleView));
    }

    @Test
    public void giftMessage() {
        login();
        GiftMessageActivity a = open(GiftMessageActivity.class);
        assertEquals("礼物消息", text(a, R.id.titleView));
        // The back button finishes the screen.
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    private static int rows(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    private static String row(RecyclerView rv, int pos) {
        // Creates and binds a detached holder instead of laying the list out; each row's view type
        // must contain text_content.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(pos));
        rv.getAdapter().bindViewHolder(h, pos);
        return ((TextView) h.itemView.findViewById(R.id.text_content)).getText().toString();
    }

    @Test
    public void customerService() {
        // The greeting appears after a delay; a sent message is shown at once and answered 800 ms
        // later.
        login();
        CustomerServiceActivity a = open(CustomerServiceActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals("客服中心", text(a, R.id.titleView));
        // Nothing is shown at open; the greeting is posted with a delay.
        assertEquals(0, rows(rv));
        later(500);
        assertEquals("您好，请问有什么可以帮助您？", row(rv, 0));

        type(a, R.id.edit_input, "充值没到账");
        a.findViewById(R.id.btn_send).performClick();
        // The user's message is added synchronously and the input is cleared.
        assertEquals(2, rows(rv));
        assertEquals("充值没到账", row(rv, 1));
        assertEquals("", text(a, R.id.edit_input));
        // The reply lands exactly 800 ms after the send: at 799 ms the list still has 2 rows, and
        // at 800 ms it has 3.
        later(799);
        assertEquals(2, rows(rv));
        later(1);
        assertEquals(3, rows(rv));
        assertEquals("好的，已帮您记录请留下联系方式 后续方便和您沟通~", row(rv, 2));
    }

    @Test
    public void customerServiceRepliesAndEmptyInput() {
        // Covers blank input, the keyboard's actions and overlapping replies.
        login();
        CustomerServiceActivity a = open(CustomerServiceActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        later(500);
        EditText input = a.findViewById(R.id.edit_input);
        // blank input: nothing added, no reply
        input.setText("   ");
        a.findViewById(R.id.btn_send).performClick();
        later(1000);
        assertEquals(1, rows(rv));
        // Blank input is left in the field untouched.
        assertEquals("   ", input.getText().toString());
        // the keyboard's send action sends; other actions do nothing
        input.setText("一");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, rows(rv));
        // SEND sends the first message, giving 2 rows; the button then sends the second, giving 3.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        input.setText("二");
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(3, rows(rv));
        // each send gets its own reply
        later(800);
        // Both replies are due by now, giving 5 rows: greeting, first message, second message,
        // reply, reply.
        assertEquals(5, rows(rv));
        assertEquals("二", row(rv, 2));
        assertEquals("好的，已帮您记录请留下联系方式 后续方便和您沟通~", row(rv, 4));
    }

    @Test
    public void feedbackWithAlbumImage() throws Exception {
        // Content is checked locally first; a picked album image is uploaded and referenced from
        // the stored feedback.
        JSONObject u = login();
        FeedbackActivity a = open(FeedbackActivity.class);
        assertEquals("意见反馈", text(a, R.id.titleView));
        // Count of feedback entries before submitting, so a rejected submit can be shown to store
        // nothing.
        int before = size("feedback");
        click(a, R.id.btn_submit);
        assertEquals("请输入问题描述", toast());
        assertEquals(before, size("feedback"));

        type(a, R.id.et_content, "视频卡顿");
        type(a, R.id.et_contact, "13900000000");
        click(a, R.id.btn_upload);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("相册", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the album item starts an ACTION_PICK for result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Arbitrary bytes registered at a content URI, so the app reads exactly these when the
        // pick result arrives.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // Submit uploads the image, then posts the feedback; the screen finishes when the server
        // accepts.
        click(a, R.id.btn_submit);
        waitFor(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        synchronized (mState) {
            JSONArray all = mState.db.getJSONArray("feedback");
            // The newest entry is the one this test submitted.
            JSONObject f = all.getJSONObject(all.size() - 1);
            assertEquals(u.getString("id"), f.getString("uid"));
            assertEquals("视频卡顿", f.getString("content"));
            assertEquals("13900000000", f.getString("contact"));
            // The feedback's thumb is the key of its upload record, which stores the picked bytes
            // Base64-encoded.
            JSONObject upload = mState.db.getJSONObject("uploads").getJSONObject(f.getString("thumb"));
            assertEquals(u.getString("id"), upload.getString("uid"));
            assertEquals("1", upload.getString("type"));
            assertEquals(Base64.getEncoder().encodeToString(image), upload.getString("data"));
        }
    }

    /**
     * A switch is on when its thumb sits at the right, vertically centred, in its FrameLayout.
     */
    private static boolean on(Activity a, int thumbId) {
        View thumb = a.findViewById(thumbId);
        return ((FrameLayout.LayoutParams) thumb.getLayoutParams()).gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    /**
     * Reads ImMessageUtil's private IM client and its chat-music flag by reflection, to prove the
     * setting reaches the IM client.
     */
    private static boolean imChatMusicClosed() throws Exception {
        Field client = ImMessageUtil.class.getDeclaredField("mImClient");
        client.setAccessible(true);
        Object im = client.get(ImMessageUtil.getInstance());
        Field closed = im.getClass().getDeclaredField("mCloseChatMusic");
        closed.setAccessible(true);
        return closed.getBoolean(im);
    }

    @Test
    public void notificationSettingsChatSoundStored() throws Exception {
        login();
        // Resets the stored flag so the chat switch starts on, whatever earlier tests left behind.
        SpUtil.getInstance().setBooleanValue("chatMusicClose", false);
        NotificationSettingActivity a = open(NotificationSettingActivity.class);
        assertEquals("消息通知", text(a, R.id.titleView));
        int[] thumbs = {R.id.switch_private_msg_thumb, R.id.switch_anchor_live_thumb,
                R.id.switch_new_msg_thumb, R.id.switch_chat_music_thumb};
        int[] switches = {R.id.switch_private_msg, R.id.switch_anchor_live, R.id.switch_new_msg, R.id.switch_chat_music};
        // All four switches start on, and one tap turns each off.
        for (int i = 0; i < 4; i++) {
            assertTrue(on(a, thumbs[i]));
            a.findViewById(switches[i]).performClick();
            assertFalse(on(a, thumbs[i]));
        }
        // Only the chat sound is stored and passed to the IM client.
        assertTrue(SpUtil.getInstance().getBooleanValue("chatMusicClose"));
        assertTrue(imChatMusicClosed());

        // reopened: only the chat sound is remembered
        NotificationSettingActivity b = open(NotificationSettingActivity.class);
        assertTrue(on(b, R.id.switch_private_msg_thumb));
        assertFalse(on(b, R.id.switch_chat_music_thumb));
        // Turning the chat sound back on clears both the stored flag and the IM client's flag.
        b.findViewById(R.id.switch_chat_music).performClick();
        assertTrue(on(b, R.id.switch_chat_music_thumb));
        assertFalse(SpUtil.getInstance().getBooleanValue("chatMusicClose"));
        assertFalse(imChatMusicClosed());
    }

    @Test
    public void userAuth() throws Exception {
        JSONObject u = login();
        UserAuthActivity a = open(UserAuthActivity.class);
        // The title is set after the server's auth status arrives, hence the wait.
        waitFor(() -> "实名认证".equals(text(a, R.id.titleView)));
        assertEquals("提交认证", text(a, R.id.btn_submit));
        assertTrue(a.findViewById(R.id.edit_real_name).isEnabled());

        // An empty name is refused locally, and no record is created.
        click(a, R.id.btn_submit);
        assertEquals("请输入真实姓名", toast());
        assertNull(auth(u));

        type(a, R.id.edit_real_name, "张三");
        type(a, R.id.edit_card_no, "110101199003071234");
        type(a, R.id.edit_mobile, "13700000000");
        click(a, R.id.btn_submit);
        waitFor(a::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        // A new submission is stored with status "0", which the screen shows as pending review.
        JSONObject auth = auth(u);
        assertEquals("0", auth.getString("status"));
        assertEquals("张三", auth.getString("name"));
        assertEquals("13700000000", auth.getString("mobile"));
        assertEquals("110101199003071234", auth.getString("cardno"));

        // reviewing: the form is locked and shows what was sent
        UserAuthActivity b = open(UserAuthActivity.class);
        // On reopen, the pending record locks the form and shows the submitted values.
        waitFor(() -> "审核中".equals(text(b, R.id.btn_submit)));
        assertFalse(b.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(b.findViewById(R.id.edit_mobile).isEnabled());
        assertEquals("13700000000", text(b, R.id.edit_mobile));
        assertEquals("110101199003071234", text(b, R.id.edit_card_no));
    }

    @Test
    public void authStatusPassedAndRefused() throws Exception {
        JSONObject u = login();
        // Seeds a record with status "1" directly in the server db, without going through the app.
        synchronized (mState) {
            mState.db.getJSONObject("user_auth").put(u.getString("id"), new JSONObject()
                    .fluentPut("status", "1").fluentPut("name", "李四").fluentPut("cardno", "1101").fluentPut("mobile", "1370"));
        }
        UserAuthActivity passed = open(UserAuthActivity.class);
        waitFor(() -> "已实名认证".equals(text(passed, R.id.titleView)));
        // Status "1" hides submit, disables the fields and fills them from the record.
        assertEquals(View.GONE, passed.findViewById(R.id.btn_submit).getVisibility());
        assertFalse(passed.findViewById(R.id.edit_real_name).isEnabled());
        assertEquals("李四", text(passed, R.id.edit_real_name));

        // auth(u) returns the record object itself, so this put changes the server's data.
        auth(u).put("status", "2");
        UserAuthActivity refused = open(UserAuthActivity.class);
        // Status "2" gives a resubmit label with the fields left editable; resubmitting stores the
        // new name and resets the status to "0".
        waitFor(() -> "审核未通过，重新提交".equals(text(refused, R.id.btn_submit)));
        assertEquals("实名认证", text(refused, R.id.titleView));
        assertTrue(refused.findViewById(R.id.edit_real_name).isEnabled());
        assertTrue(refused.findViewById(R.id.btn_submit).isEnabled());
        type(refused, R.id.edit_real_name, "李四四");
        click(refused, R.id.btn_submit);
        waitFor(refused::isFinishing);
        assertEquals("0", auth(u).getString("status"));
        assertEquals("李四四", auth(u).getString("name"));
    }

    @Test
    public void formChecksInOrder() throws Exception {
        JSONObject u = login();
        int before = size("feedback");
        FeedbackActivity f = open(FeedbackActivity.class);
        // Whitespace-only content counts as empty, and content is checked before contact.
        type(f, R.id.et_content, "  ");
        click(f, R.id.btn_submit);
        assertEquals("请输入问题描述", toast());
        type(f, R.id.et_content, "闪退");
        type(f, R.id.et_contact, " ");
        click(f, R.id.btn_submit);
        assertEquals("请输入联系方式", toast());
        assertEquals(before, size("feedback"));
        assertFalse(f.isFinishing());

        UserAuthActivity a = open(UserAuthActivity.class);
        waitFor(() -> "提交认证".equals(text(a, R.id.btn_submit)));
        // The mobile is filled first, yet the name is still reported first: checks run name, card
        // number, mobile.
        type(a, R.id.edit_mobile, "13700000000");
        click(a, R.id.btn_submit);
        assertEquals("请输入真实姓名", toast());
        type(a, R.id.edit_real_name, "王五");
        click(a, R.id.btn_submit);
        assertEquals("请输入身份证号", toast());
        // Clears the mobile and fills the card number, so the mobile is the first field still
        // missing.
        type(a, R.id.edit_mobile, "");
        type(a, R.id.edit_card_no, "1101");
        click(a, R.id.btn_submit);
        assertEquals("请输入手机号码", toast());
        // None of the refused submits reached the server.
        assertNull(auth(u));
        assertFalse(a.isFinishing());
    }
}
