/*
 * Exercises the home live list, the live room and its guardian-purchase dialog, and the
 * view-history screen against the test server, plus the live-list adapter's row rules on their
 * own. Users come from TestServer.login with a given coin balance, and the seeded lives have uids
 * 10001 and 10002, in that order. Interaction goes through tap(), which waits out the double-tap
 * guard, clears old toasts and queued intents, clicks and then settle()s until server answers
 * land. row() lays a list out so its holders exist. Tests that change shared server data or config
 * restore it in finally blocks.
 */
package com.pelbelia.main;

import static com.pelbelia.TestServer.waitFor;
import static com.pelbelia.TestServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.TestServer;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.live.activity.LiveRoomActivity;
import com.pelbelia.live.bean.LiveBean;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.main.activity.UserHomeNewActivity;
import com.pelbelia.main.activity.ViewHistoryActivity;
import com.pelbelia.main.adapter.MainLiveClassAdapter;
import com.pelbelia.stubserver.State;
import com.pelbelia.stubserver.StubServer;
import com.pelbelia.stubserver.VideoApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Live list, live room, guardian dialog and view history against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private StubServer mServer;
    private State mState;

    @Before
    public void setUp() {
        mServer = TestServer.ensureStarted();
        mState = mServer.state();
        CommonAppConfig.HOST = System.getProperty("pelbelia.host");
    }

    /**
     * Measures and lays the list out at a fixed 1080x4000 so holders exist for positions that fit,
     * then returns the one at position.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps v (after the double-tap guard's interval) and waits for the answers; returns the latest toast. */
    private static String tap(View v) throws Exception {
        // The guard reads the wall clock, so a real sleep is needed rather than a looper advance.
        Thread.sleep(510);
        ShadowToast.reset();
        // Clears queued activities so nextStarted afterwards sees only what this tap started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        v.performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RecyclerView homeLiveList(MainActivity home) throws Exception {
        // Settles first so the list's initial load has arrived.
        settle();
        ViewGroup container = home.findViewById(R.id.live_list_container);
        // The container's first child holds the SwipeRefreshLayout as its own first child.
        ViewGroup swipe = (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        return (RecyclerView) swipe.getChildAt(1);  // after the refresh circle
    }

    /** Taps the first live (Alice's) on the home and opens the room it starts. */
    private LiveRoomActivity enterAliceRoom() throws Exception {
        // Row 0 is the first seeded live, uid 10001.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(row(homeLiveList(home), 0));
        return Robolectric.buildActivity(LiveRoomActivity.class, nextStarted()).setup().get();
    }

    private DialogFragment openGuardian(LiveRoomActivity room) throws Exception {
        room.findViewById(R.id.btn_guardian).performClick();
        settle();
        // Returns null if the dialog is not shown.
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("GuardianBuyDialog");
    }

    private JSONArray history(JSONObject u) {
        // Reads the stored history for u straight from the server state, with the same arguments
        // viewHistoryRules uses to add entries.
        return VideoApi.viewHistory(mState, u.getString("id"), 1);
    }

    @Test
    public void homeLiveListTapOpensTheRoom() throws Exception {
        JSONObject u = TestServer.login("live", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = homeLiveList(home);
        // Both seeded lives are listed; tapping one passes its LiveBean to the room and records a
        // history entry.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Alice", text(row(rv, 0), R.id.name));
        assertEquals("ID: 10002", text(row(rv, 1), R.id.title));

        tap(row(rv, 1));
        Intent intent = nextStarted();
        assertEquals(LiveRoomActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10002", ((LiveBean) intent.getSerializableExtra("liveBean")).getUid());
        assertEquals("10002", history(u).getJSONObject(0).getString("id"));
    }

    @Test
    public void liveRoomShowsTheAnchorPlaysThePullAndOffersTheGuardian() throws Exception {
        TestServer.login("live", 0);
        LiveRoomActivity room = enterAliceRoom();
        assertEquals("Alice", ((TextView) room.findViewById(R.id.name)).getText().toString());
        // The room plays the first live's pull URL from the server db.
        String pull = mState.db.getJSONArray("lives").getJSONObject(0).getString("pull");
        assertEquals(pull, shadowOf((VideoView) room.findViewById(R.id.video_view)).getVideoURIString());
        assertTrue(openGuardian(room).getDialog().isShowing());
        room.findViewById(R.id.btn_close).performClick();
        assertTrue(room.isFinishing());
    }

    @Test
    public void guardianBuyDialogBuysFromTheRoom() throws Exception {
        // Starts with 300 coins; the 100-diamond price leaves 200.
        JSONObject u = TestServer.login("live", 300);
        LiveRoomActivity room = enterAliceRoom();
        DialogFragment dialog = openGuardian(room);
        View root = dialog.getDialog().findViewById(R.id.tv_tip).getRootView();
        assertEquals("为她点亮守护即可获得以下特权", text(root, R.id.tv_tip));
        assertEquals("开通守护 100钻石", text(root, R.id.tv_price));

        assertEquals("开通守护成功", tap(root.findViewById(R.id.btn_buy)));
        // u is the server's own user object, so the deducted balance shows up here.
        assertEquals("200", u.getString("coin"));
        JSONArray guardians = mState.db.getJSONObject("guardians").getJSONArray(u.getString("id"));
        assertEquals("10001", guardians.getJSONObject(0).getString("anchor_id"));
        // The dialog is dismissed after a successful purchase.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("GuardianBuyDialog"));
    }

    @Test
    public void viewHistoryListsFollowsAndClears() throws Exception {
        JSONObject u = TestServer.login("live", 0);
        // Entering the room creates the single history entry listed below.
        enterAliceRoom();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.home_entries);
        Intent intent = null;
        // Taps home entries until one starts the history screen.
        for (int i = 0; i < entries.getChildCount() && intent == null; i++) {
            entries.getChildAt(i).performClick();
            Intent next = nextStarted();
            if (next.getComponent().getClassName().equals(ViewHistoryActivity.class.getName())) intent = next;
        }
        ViewHistoryActivity a = Robolectric.buildActivity(ViewHistoryActivity.class, intent).setup().get();
        settle();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        View item = row(rv, 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Alice", text(item, R.id.tv_nickname));
        assertEquals("直播中", text(item, R.id.tv_live_status));

        // Follow toggles the label and the server's follow state on each tap.
        tap(item.findViewById(R.id.btn_follow));
        assertEquals("已关注", text(item, R.id.btn_follow));
        assertTrue(VideoApi.isFollowing(mState, u.getString("id"), "10001"));
        tap(item.findViewById(R.id.btn_follow));
        assertEquals("关注", text(item, R.id.btn_follow));

        a.findViewById(R.id.tv_clear).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming clear empties both the list and the server's history.
        assertEquals("清空成功", tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, history(u).size());
    }

    @Test
    public void liveListRules() throws Exception {
        // positions 0 and 1 are horizontal rows with the type and goods icons, 2 on normal; viewer counts by range
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Uses the adapter directly, with no server, on three beans where only the first has
        // isshop set.
        MainLiveClassAdapter adapter = new MainLiveClassAdapter(activity);
        LiveBean[] beans = new LiveBean[3];
        for (int i = 0; i < 3; i++) {
            beans[i] = new LiveBean();
            beans[i].setUid("1000" + i);
            beans[i].setIsshop(i == 0 ? 1 : 0);
        }
        adapter.setList(Arrays.asList(beans));
        FrameLayout parent = new FrameLayout(activity);
        for (int pos = 0; pos < 3; pos++) {
            RecyclerView.ViewHolder vh = adapter.onCreateViewHolder(parent, adapter.getItemViewType(pos));
            assertEquals(pos < 2, vh.itemView.findViewById(R.id.img_goods_icon) != null);
            // The viewer count is drawn anew on each bind, so 200 binds check the range: 1000 to
            // 2600 at positions 0 and 1, and 100 to 999 otherwise.
            for (int n = 0; n < 200; n++) {
                adapter.onBindViewHolder(vh, pos);
                int count = Integer.parseInt(text(vh.itemView, R.id.num_count));
                assertTrue(count + " at " + pos, pos < 2 ? count >= 1000 && count <= 2600 : count >= 100 && count <= 999);
            }
            if (pos < 2) {
                // The goods icon appears in the first two positions' layout, and is visible only
                // where isshop is 1.
                assertEquals(pos == 0 ? View.VISIBLE : View.INVISIBLE, vh.itemView.findViewById(R.id.img_goods_icon).getVisibility());
            }
        }

        // a live that ended after the list loaded is refused with the server's message
        TestServer.login("live", 300);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = homeLiveList(home);
        JSONObject bob = mState.db.getJSONArray("lives").getJSONObject(1);
        // Ends the second live after the list has loaded; the tap asks the server, which refuses
        // with a toast and starts nothing.
        bob.put("islive", "0");
        try {
            assertEquals("直播已结束", tap(row(rv, 1)));
            assertNull(nextStarted());
        } finally {
            bob.put("islive", "1");
        }

        // guarding twice is answered; too few coins is refused
        JSONObject poor = TestServer.login("live", 50);
        LiveRoomActivity room = enterAliceRoom();
        View buy = openGuardian(room).getDialog().findViewById(R.id.btn_buy);
        // 50 coins is below the price, so the purchase is refused.
        assertEquals("余额不足，请先充值", tap(buy));
        // Raising the balance on the server object lets the same button succeed: 500 - 100 = 400.
        poor.put("coin", "500");
        assertEquals("开通守护成功", tap(buy));
        room = enterAliceRoom();
        // A second purchase is refused and costs nothing, so the balance stays 400.
        assertEquals("您已经是TA的守护了", tap(openGuardian(room).getDialog().findViewById(R.id.btn_buy)));
        assertEquals("400", poor.getString("coin"));
    }

    @Test
    public void viewHistoryRules() throws Exception {
        JSONObject u = TestServer.login("live", 0);
        synchronized (mState) {
            // Adds 25 entries, 24 for 10002 and then one for 10001; a page holds 20.
            for (int i = 0; i < 24; i++) {
                VideoApi.addViewHistory(mState, u.getString("id"), 1, "h" + i, "10002");
            }
            VideoApi.addViewHistory(mState, u.getString("id"), 1, "10001", "10001");
        }
        ViewHistoryActivity a = Robolectric.buildActivity(ViewHistoryActivity.class).setup().get();
        settle();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals(20, rv.getAdapter().getItemCount());

        // a scroll that stops near the end loads page 2 and appends it (asked for again after a network
        // error); a refresh loads page 1 and replaces
        String host = CommonAppConfig.HOST;
        // An unreachable port makes the page-2 request fail, so the count stays 20; the host is
        // restored in finally.
        CommonAppConfig.HOST = "http://localhost:1";
        try {
            row(rv, 0);
            rv.smoothScrollBy(0, 100);
            rv.stopScroll();
            settle();
        } finally {
            CommonAppConfig.HOST = host;
        }
        assertEquals(20, rv.getAdapter().getItemCount());
        // The same scroll with the real host loads page 2 and appends its 5 entries: 20 + 5 = 25.
        row(rv, 0);
        rv.smoothScrollBy(0, 100);
        rv.stopScroll();
        settle();
        assertEquals(25, rv.getAdapter().getItemCount());
        // The refresh listener is private in SwipeRefreshLayout and is reached by reflection.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(a.findViewById(R.id.refreshLayout), "mListener");
        refresh.onRefresh();
        settle();
        assertEquals(20, rv.getAdapter().getItemCount());

        // a live user's row opens the room, an offline one's the profile, the avatar always the profile
        mState.db.getJSONArray("lives").getJSONObject(1).put("islive", "0");
        try {
            refresh.onRefresh();
            settle();
        } finally {
            mState.db.getJSONArray("lives").getJSONObject(1).put("islive", "1");
        }
        View alice = row(rv, 0);
        assertEquals("直播中", text(alice, R.id.tv_live_status));
        assertEquals("未开播", text(row(rv, 1), R.id.tv_live_status));
        tap(alice);
        assertEquals(LiveRoomActivity.class.getName(), nextStarted().getComponent().getClassName());
        // An offline row opens the profile with its uid; the avatar opens the profile even for a
        // live user.
        row(rv, 1).performClick();
        assertEquals("10002", nextStarted().getStringExtra(UserHomeNewActivity.TO_UID));
        alice.findViewById(R.id.iv_avatar).performClick();
        assertEquals("10001", nextStarted().getStringExtra(UserHomeNewActivity.TO_UID));

        // clear keeps the rows when the server refuses
        StubServer.Handler clear = mServer.handlers.remove("User.clearViewHistory");
        try {
            a.findViewById(R.id.tv_clear).performClick();
            assertEquals("Unknown service: User.clearViewHistory",
                    tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)));
            assertEquals(20, rv.getAdapter().getItemCount());
            assertEquals(25, history(u).size());
        } finally {
            mServer.handlers.put("User.clearViewHistory", clear);
        }
    }
}
