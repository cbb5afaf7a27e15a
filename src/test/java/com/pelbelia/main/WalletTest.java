/*
 * Robolectric tests for the wallet and shop screens reached from the home entries: anchor ranking,
 * avatar frames, chat bubbles, guardians and trade records, run against the StubServer. Each test
 * logs in through TestServer.login and opens a screen by tapping the matching home entry. It then
 * checks both the views and the server's db, which tests also seed or change while holding the
 * State object's lock. Some tests swap a named server handler and put the saved one back in
 * finally, so later tests get the normal answers. Assertions that depend on a server answer come
 * after settle or waitFor.
 */
package com.pelbelia.main;

import static com.pelbelia.TestServer.waitFor;
import static com.pelbelia.TestServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.TestServer;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.main.activity.AnchorRankActivity;
import com.pelbelia.main.activity.AvatarFrameActivity;
import com.pelbelia.main.activity.ChatBubbleActivity;
import com.pelbelia.main.activity.GuardianActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.TradeRecordActivity;
import com.pelbelia.stubserver.State;
import com.pelbelia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Wallet and shop from the home, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private StubServer mServer;
    /**
     * The server's own state; balances, worn items and records are read from and written to its db
     * directly.
     */
    private State mState;

    @Before
    public void setUp() {
        mServer = TestServer.ensureStarted();
        mState = mServer.state();
        // Points the app's HTTP host at the address in the pelbelia.host system property.
        CommonAppConfig.HOST = System.getProperty("pelbelia.host");
    }

    /** Taps the home entry that starts cls and opens the screen it starts. */
    private static <T extends Activity> T open(Class<T> cls) throws Exception {
        // Builds a fresh home on each call. Entries are tapped in order and the first started
        // intent naming cls is used, so the screen gets the same extras the home sends.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.home_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                T activity = Robolectric.buildActivity(cls, intent).setup().get();
                // settle lets the screen's first requests answer before the caller asserts.
                settle();
                return activity;
            }
        }
        // Reached only when no home entry starts cls.
        throw new AssertionError("no home entry for " + cls);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls first so the row can be bound; a row still unbound is forced by a manual 1080 by
        // 1920 layout.
        rv.scrollToPosition(position);
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            // a layout pass that has not run yet (data changed after the last one)
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
        }
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the button (pressed during the click, as a finger does) and waits for its answers; returns the toast. */
    private static String clickForToast(View button) throws Exception {
        // Clears earlier toasts, so a click that shows none returns null rather than an old text.
        ShadowToast.reset();
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private JSONObject mine(String key, JSONObject u) {
        // Per-user record from a db object keyed by user id; its current field is the worn item's
        // id, and 0 when none is worn.
        return mState.db.getJSONObject(key).getJSONObject(u.getString("id"));
    }

    @Test
    public void anchorRankWeekThenMonthPodiumAndList() throws Exception {
        // The second argument is the starting coin balance, as the later balance checks show.
        TestServer.login("wallet", 0);
        AnchorRankActivity a = open(AnchorRankActivity.class);
        waitFor(() -> !text(a, R.id.top1_name).isEmpty());
        // week: the first three on the podium, rank 4 on in the list
        assertEquals("小鹿", text(a, R.id.top1_name));
        assertEquals("人气 8600", text(a, R.id.top1_value));
        assertEquals("星星", text(a, R.id.top2_name));
        assertEquals("阿月", text(a, R.id.top3_name));
        RecyclerView rv = a.findViewById(R.id.recycler_rank);
        // The week list holds three rows after the podium, so its first row is rank 4.
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("4", text(first, R.id.tv_rank));
        assertEquals("糖糖", text(first, R.id.tv_name));
        assertEquals("3900", text(first, R.id.tv_value));
        // In the week data only the first list row has an avatar frame.
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_avatar_frame).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.img_avatar_frame).getVisibility());

        a.findViewById(R.id.tab_month).performClick();
        waitFor(() -> text(a, R.id.top1_name).equals("星星"));
        assertEquals("人气 35000", text(a, R.id.top1_value));
        assertEquals("糖糖", text(a, R.id.top2_name));
        assertEquals("小鹿", text(a, R.id.top3_name));
        assertEquals("阿月", text(row(rv, 0), R.id.tv_name));
        assertEquals("6", text(row(rv, 2), R.id.tv_rank));
        // The selected month tab's text is opaque white.
        assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(R.id.tab_month)).getCurrentTextColor());
    }

    /** Each podium place shows only the current list's entry: no frame left from the week, nothing past the list's end. */
    @Test
    public void anchorRankPodiumKeepsNothingOfThePreviousList() throws Exception {
        TestServer.login("wallet", 0);
        AnchorRankActivity a = open(AnchorRankActivity.class);
        ImageView frame1 = a.findViewById(R.id.top1_avatar_frame);
        // Waits for the week's first-place frame to load, so its clearing after the switch can be
        // seen.
        waitFor(() -> frame1.getDrawable() != null);
        JSONArray anchors = mState.db.getJSONArray("rank_anchors");
        // A copy of the seed list, so the finally block can restore it for other tests sharing the
        // server.
        JSONArray seed = (JSONArray) anchors.clone();
        try {
            synchronized (mState) {
                // Keeps only the first two anchors, so the month answer has no third place and no
                // list rows.
                anchors.subList(2, anchors.size()).clear();
            }
            a.findViewById(R.id.tab_month).performClick();
            settle();
            assertEquals("星星", text(a, R.id.top1_name));
            // First place must drop the week's frame when the month entry has none.
            waitFor(() -> frame1.getDrawable() == null);
            // Third place's name and value must both be empty.
            assertEquals("", text(a, R.id.top3_name) + text(a, R.id.top3_value));
            assertNull(((ImageView) a.findViewById(R.id.top3_avatar)).getDrawable());
        } finally {
            synchronized (mState) {
                anchors.clear();
                anchors.addAll(seed);
            }
        }
    }

    @Test
    public void avatarFrameBuyWearTakeOffAndTooExpensive() throws Exception {
        // Starting balance 500, so buying the 100-coin frame leaves 400.
        JSONObject u = TestServer.login("wallet", 500);
        AvatarFrameActivity a = open(AvatarFrameActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        TextView button = a.findViewById(R.id.btn_action);
        assertEquals("星光", text(a, R.id.tv_frame_name));
        assertEquals("价值：100钻石", text(a, R.id.tv_price));
        assertEquals("有效期：30天", text(a, R.id.tv_duration));
        assertEquals("立即购买", button.getText().toString());

        assertEquals("购买成功", clickForToast(button));
        assertEquals("星光", text(a, R.id.tv_frame_name));
        assertEquals("立即佩戴", button.getText().toString());
        // The balance is read from u after the purchase, which relies on u being the server's own
        // user record.
        assertEquals("400", u.getString("coin"));

        assertEquals("佩戴成功", clickForToast(button));
        assertEquals("取消佩戴", button.getText().toString());
        // current becomes the worn frame's id 1, and taking it off sets it back to 0.
        assertEquals("1", mine("my_avatar_frames", u).getString("current"));
        assertTrue(u.getString("avatar_frame_img").endsWith("/page/frame_star.png"));

        assertEquals("已取消佩戴", clickForToast(button));
        assertEquals("立即佩戴", button.getText().toString());
        assertEquals("0", mine("my_avatar_frames", u).getString("current"));

        // Row 3's frame costs more than the 400 left, so the refusal leaves the balance and the
        // button unchanged.
        row(rv, 3).performClick();
        assertEquals("王者之冠", text(a, R.id.tv_frame_name));
        assertEquals("余额不足，请先充值", clickForToast(button));
        assertEquals("立即购买", button.getText().toString());
        assertEquals("400", u.getString("coin"));

        // the coins and the purchase in the trade record
        TradeRecordActivity t = open(TradeRecordActivity.class);
        RecyclerView records = t.findViewById(R.id.recyclerView);
        // Only the purchase is recorded, at -100, while the balance heading reads 400.
        waitFor(() -> records.getAdapter().getItemCount() == 1 && text(t, R.id.tv_coin).equals("400"));
        View r = row(records, 0);
        assertEquals("购买头像框 星光", text(r, R.id.tv_title));
        assertEquals("-100", text(r, R.id.tv_coin));
    }

    @Test
    public void chatBubbleWearFreeBuyWearTakeOff() throws Exception {
        // 100 coins, so the 80-coin bubble leaves 20.
        JSONObject u = TestServer.login("wallet", 100);
        ChatBubbleActivity a = open(ChatBubbleActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        TextView button = a.findViewById(R.id.btn_action);
        // the free bubble is worn without buying; another item selected before the answer stays unworn
        assertEquals("价值：免费", text(a, R.id.tv_price));
        assertEquals("立即佩戴", button.getText().toString());
        ShadowToast.reset();
        // Row 1 is selected before the wear answer arrives: the answer must still wear the free
        // bubble, and the button then shows row 1's buy state.
        button.performClick();
        row(rv, 1).performClick();
        settle();
        assertEquals("佩戴成功", ShadowToast.getTextOfLatestToast());
        // The logged-in UserBean carries the worn bubble image; taking the bubble off empties it.
        UserBean me = CommonAppConfig.getInstance().getUserBean();
        assertTrue(me.getChatBubbleImg().endsWith("/page/bubble_fresh.png"));
        assertEquals("1", mine("my_chat_bubbles", u).getString("current"));

        assertEquals("价值：80钻石", text(a, R.id.tv_price));
        assertEquals("立即购买", button.getText().toString());
        assertEquals("购买成功", clickForToast(button));
        assertEquals("20", u.getString("coin"));
        // After the purchase, row 1 is selected again and now shows the wear label.
        row(rv, 1).performClick();
        assertEquals("立即佩戴", button.getText().toString());
        assertEquals("佩戴成功", clickForToast(button));
        assertTrue(me.getChatBubbleImg().endsWith("/page/bubble_pink.png"));
        assertEquals("2", mine("my_chat_bubbles", u).getString("current"));

        assertEquals("已取消佩戴", clickForToast(button));
        assertEquals("", me.getChatBubbleImg());
        assertEquals("0", mine("my_chat_bubbles", u).getString("current"));
    }

    /** After a purchase the list reloads: the highlighted row is the item that the preview and the button act on. */
    @Test
    public void afterPurchaseTheHighlightIsThePreviewedItem() throws Exception {
        TestServer.login("wallet", 500);
        // Each entry holds the shop screen, its name label id and the row to buy.
        Object[][] shops = {{AvatarFrameActivity.class, R.id.tv_frame_name, 2}, {ChatBubbleActivity.class, R.id.tv_bubble_name, 1}};
        for (Object[] shop : shops) {
            Activity a = open((Class<? extends Activity>) shop[0]);
            RecyclerView rv = a.findViewById(R.id.recyclerView);
            waitFor(() -> rv.getAdapter().getItemCount() == 4);
            int bought = (int) shop[2];
            row(rv, bought).performClick();
            assertEquals("购买成功", clickForToast(a.findViewById(R.id.btn_action)));
            // After the reload the highlight moves to row 0, and the preview name matches row 0's
            // name.
            assertFalse(row(rv, bought).isSelected());
            assertTrue(row(rv, 0).isSelected());
            assertEquals(text(row(rv, 0), R.id.tv_name), text(a, (int) shop[1]));
        }
    }

    @Test
    public void guardianListAndRemindSwitch() throws Exception {
        JSONObject u = TestServer.login("wallet", 0);
        synchronized (mState) {
            JSONArray list = new JSONArray();
            // addtime is two days and one minute ago in seconds and is shown as 3 days, so a part
            // day counts as a whole one.
            list.add(new JSONObject().fluentPut("anchor_id", "10002")
                    .fluentPut("addtime", System.currentTimeMillis() / 1000 - 2 * 86400 - 60));
            // Stored under the user's id while the state is locked, before the screen asks for it.
            mState.db.getJSONObject("guardians").put(u.getString("id"), list);
        }
        GuardianActivity a = open(GuardianActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        View r = row(rv, 0);
        assertEquals("Bob", text(r, R.id.tv_name));
        assertEquals("粉丝1", text(r, R.id.tv_fans));
        assertEquals("已守护3天", text(r, R.id.tv_guard_days));
        SwitchCompat sw = a.findViewById(R.id.switch_remind);
        assertFalse(sw.isChecked());

        assertEquals("设置成功", clickForToast(sw));
        assertTrue(sw.isChecked());
        // The server stores 1 for this user once the switch reports success.
        assertEquals(1, mState.db.getJSONObject("guardian_remind").getIntValue(u.getString("id")));

        // loaded from the server on the next visit
        GuardianActivity again = open(GuardianActivity.class);
        SwitchCompat sw2 = again.findViewById(R.id.switch_remind);
        // A new screen reads the stored flag, so its switch turns on without a tap.
        waitFor(sw2::isChecked);
    }

    @Test
    public void tradeRecordBalancePagesRefreshAndEmpty() throws Exception {
        TestServer.login("wallet", 0);
        TradeRecordActivity empty = open(TradeRecordActivity.class);
        View emptyView = empty.findViewById(R.id.ll_empty);
        // With no records the empty view shows.
        waitFor(() -> emptyView.getVisibility() == View.VISIBLE);

        // Logging in again with 700 coins; the 25 records are stored r1 to r25, and the list shows
        // r25 first and r1 last.
        JSONObject u = TestServer.login("wallet", 700);
        JSONArray recs = new JSONArray();
        for (int i = 1; i <= 25; i++) {
            recs.add(new JSONObject().fluentPut("type", 0).fluentPut("action", "购买头像框")
                    .fluentPut("content", "r" + i).fluentPut("totalcoin", "1").fluentPut("addtime", "2024-01-01 10:00"));
        }
        synchronized (mState) {
            mState.db.getJSONObject("trade_records").put(u.getString("id"), recs);
        }
        TradeRecordActivity a = open(TradeRecordActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Pages hold 20 rows, so the first page shows 20 of the 25 records.
        waitFor(() -> rv.getAdapter().getItemCount() == 20 && text(a, R.id.tv_coin).equals("700"));
        assertEquals("我的钻石", text(a, R.id.tv_coin_name));
        assertEquals(View.GONE, a.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("购买头像框 r25", text(row(rv, 0), R.id.tv_title));

        // scrolled to the end: page 2 is appended; a failed page 2 is asked for again on the next scroll
        StubServer.Handler real = mServer.handlers.get("User.getTradeRecord");
        // Page 2 fails with code 1 and every other page goes through the saved handler.
        mServer.on("User.getTradeRecord", r -> r.getInt("p") == 2 ? StubServer.fail(1, "busy") : real.handle(r));
        try {
            // Binding the last row and scrolling a little asks for the next page; stopScroll ends
            // the smooth scroll at once.
            row(rv, 19);
            rv.smoothScrollBy(0, 10);
            rv.stopScroll();
            settle();
        } finally {
            mServer.on("User.getTradeRecord", real);
        }
        // The failed page adds nothing.
        assertEquals(20, rv.getAdapter().getItemCount());
        row(rv, 19);
        rv.smoothScrollBy(0, 10);
        rv.stopScroll();
        // The same scroll asks for page 2 again, which now brings the remaining 5.
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        assertEquals("购买头像框 r1", text(row(rv, 24), R.id.tv_title));

        // refresh while page 3 is still loading: page 1 replaces the list, page 3 is dropped
        row(rv, 24);
        rv.smoothScrollBy(0, 10);
        rv.stopScroll();
        SwipeRefreshLayout refresh = a.findViewById(R.id.refreshLayout);
        // The refresh listener is read by reflection from SwipeRefreshLayout's mListener field and
        // called directly instead of by a swipe.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        settle();
        // Page 1 replaces the list and nothing from page 3 is appended, leaving 20 rows.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("购买头像框 r25", text(row(rv, 0), R.id.tv_title));
    }

    /** Button by worn / owned / free, owned flags from my list, for frames and bubbles. */
    @Test
    public void buttonFollowsWornOwnedFreeFromMyList() throws Exception {
        JSONObject u = TestServer.login("wallet", 0);
        // One day from now in seconds, so frame 3 is still valid, while frame 1's endtime 1000 is
        // long past; frame 2's endtime 0 still counts as owned.
        long end = System.currentTimeMillis() / 1000 + 86400;
        synchronized (mState) {
            mState.db.getJSONObject("my_avatar_frames").put(u.getString("id"), JSON.parseObject(
                    "{\"current\":\"2\",\"list\":[{\"frameid\":\"2\",\"endtime\":0},{\"frameid\":\"3\",\"endtime\":" + end
                            + "},{\"frameid\":\"1\",\"endtime\":1000}]}"));
            mState.db.getJSONObject("my_chat_bubbles").put(u.getString("id"), JSON.parseObject(
                    "{\"current\":\"3\",\"list\":[{\"bubbleid\":\"3\",\"endtime\":0}]}"));
        }
        AvatarFrameActivity f = open(AvatarFrameActivity.class);
        RecyclerView frames = f.findViewById(R.id.recyclerView);
        waitFor(() -> frames.getAdapter().getItemCount() == 4);
        // Row i is frame id i+1: frame 1 has expired, frame 2 is worn, frame 3 is owned, and frame
        // 4 is not owned.
        String[] frameButtons = {"立即购买" /* expired */, "取消佩戴", "立即佩戴", "立即购买"};
        for (int i = 0; i < 4; i++) {
            row(frames, i).performClick();
            assertEquals("frame " + i, frameButtons[i], text(f, R.id.btn_action));
        }

        ChatBubbleActivity b = open(ChatBubbleActivity.class);
        RecyclerView bubbles = b.findViewById(R.id.recyclerView);
        waitFor(() -> bubbles.getAdapter().getItemCount() == 4);
        // Bubble row i is id i+1: bubble 1 is free, bubble 3 is worn and owned, and bubbles 2 and
        // 4 are not owned.
        String[] bubbleButtons = {"立即佩戴" /* free */, "立即购买", "取消佩戴", "立即购买"};
        for (int i = 0; i < 4; i++) {
            row(bubbles, i).performClick();
            assertEquals("bubble " + i, bubbleButtons[i], text(b, R.id.btn_action));
        }
        // wearing a bubble not owned is refused by the server
        JSONObject refused = mServer.handlers.get("Shop.wearChatBubble").handle(req(u, "bubbleid", "4"));
        assertEquals(1003, refused.getIntValue("code"));
    }

    private static StubServer.Req req(JSONObject u, String key, String value) {
        // Carries the user's uid and token plus one extra parameter.
        StubServer.Req r = new StubServer.Req();
        r.params.put("uid", u.getString("id"));
        r.params.put("token", u.getString("token"));
        r.params.put(key, value);
        return r;
    }

    @Test
    public void remindSwitchRollsBackWhenServerRefuses() throws Exception {
        JSONObject u = TestServer.login("wallet", 0);
        GuardianActivity a = open(GuardianActivity.class);
        SwitchCompat sw = a.findViewById(R.id.switch_remind);
        StubServer.Handler real = mServer.handlers.get("Guard.setGuardianRemind");
        // Every remind request fails with code 1001, and its message becomes the toast.
        mServer.on("Guard.setGuardianRemind", r -> StubServer.fail(1001, "设置失败"));
        try {
            assertEquals("设置失败", clickForToast(sw));
            // The switch goes back to off and the server's value stays 0.
            assertFalse(sw.isChecked());
            assertEquals(0, mState.db.getJSONObject("guardian_remind").getIntValue(u.getString("id")));
        } finally {
            // Restores the saved handler even when an assertion fails.
            mServer.on("Guard.setGuardianRemind", real);
        }
    }
}
