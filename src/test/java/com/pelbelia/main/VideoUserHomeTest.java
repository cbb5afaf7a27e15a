/*
 * Robolectric tests that drive the user home screen, the video play holder, the liked-videos list
 * and the VideoHomeAdapter grid against a StubServer whose state the tests both read and change
 * directly. Each server-backed test logs in through CommonAppConfig and builds its activities
 * through Robolectric controllers kept in mControllers, so tearDown can close them. Tests then
 * check both the views and the server state. Every MediaPlayer created is captured in mPlayers in
 * creation order, so tests pick players by index: the header video first, then the voice player or
 * the dialog's player. After clicks and surface events the main looper is idled before player
 * states are asserted, because prepare and start run from posted work.
 */
package com.pelbelia.main;

import static com.pelbelia.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.pelbelia.TestServer;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.main.activity.MyLikeVideoActivity;
import com.pelbelia.main.activity.UserHomeNewActivity;
import com.pelbelia.main.adapter.VideoHomeAdapter;
import com.pelbelia.main.views.UserHomeViewHolder;
import com.pelbelia.stubserver.StubServer;
import com.pelbelia.stubserver.VideoApi;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.views.VideoPlayViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * User home, video player, liked videos, video grid, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUserHomeTest {

    /**
     * Shared server from TestServer.ensureStarted; its state() is read for follow flags, fan
     * counts, view counts and history after the app's requests.
     */
    private StubServer mServer;
    /**
     * Shadow of every player created during a test, in creation order. JUnit 4 builds a new test
     * instance per method, so indexes start at 0 in each test.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    /**
     * Controllers opened by openHome and likedVideosListWithCounts, closed in tearDown so their
     * activities do not outlive the test.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void setUp() {
        mServer = TestServer.ensureStarted();
        // Points the app's HTTP host at the address in the pelbelia.host system property.
        CommonAppConfig.HOST = System.getProperty("pelbelia.host");
        // Every data source reports a 3000 ms media with no preparation delay, so a prepare
        // completes on the next looper idle and players can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each new player's shadow so tests can fetch it by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : mControllers) {
            // Pause, stop and destroy in lifecycle order for each controller, including every home
            // opened in userHomeRules.
            c.pause().stop().destroy();
        }
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, or NullPointerException if the
        // id is not in a's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs in as uid and opens toUid's home, waiting for the server's data. */
    private UserHomeNewActivity openHome(String uid, String toUid) throws InterruptedException {
        // The token is built from the uid: uid 10002 gives token10002, the same shape WalletTest's
        // req helper sends back to the server.
        CommonAppConfig.getInstance().setLoginInfo(uid, "token" + uid, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeNewActivity.class).putExtra("toUid", toUid);
        // setup() runs create, start, post-create, resume and visible, so the home has sent its
        // requests before the wait below.
        ActivityController<UserHomeNewActivity> c = Robolectric.buildActivity(UserHomeNewActivity.class, intent).setup();
        mControllers.add(c);
        UserHomeNewActivity a = c.get();
        // A non-empty name is taken as the sign that the user info answer has been bound; every
        // other field is asserted only after this.
        waitFor(() -> a.findViewById(R.id.name) != null && text(a, R.id.name).length() > 0);
        return a;
    }

    /** The host makes the TextureView's surface available; the player then prepares and starts. */
    private static void surfaceReady(View root) {
        TextureView tv = root.findViewById(R.id.video_view);
        // The listener is called by hand because Robolectric does not make the view's surface
        // available on its own; the SurfaceTexture only serves as the handle passed in.
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Idling runs the posted prepare and start work, so the player is STARTED when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the header's first item (the video) and returns the dialog it opens. */
    private static DialogFragment tapHeader(UserHomeNewActivity a) {
        // The clickable item is the child at index 1 of the pager's first page, so a change to the
        // page layout's child order breaks this helper.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.head_pager)).getChildAt(0);
        page.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if no fragment was added under that tag, and callers then fail on
        // getDialog().
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ShowHomeDialogFragment");
    }

    @Test
    public void userHomeOfAnotherUser() throws Exception {
        // User 10002 views 10001, so the page shows the follow button and the bottom bar rather
        // than the edit entry.
        UserHomeNewActivity a = openHome("10002", "10001");
        assertEquals("Alice", text(a, R.id.name));
        assertEquals("ID:10001", text(a, R.id.id_val));
        assertEquals("视频通话 50钻石/分钟", text(a, R.id.price_video));
        assertEquals("Hangzhou·在线", text(a, R.id.city_status));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vip).getVisibility());
        ViewGroup detail = a.findViewById(R.id.detail_container);
        // The detail container's children are read by position; the third child holds the height
        // line.
        assertEquals("身高：165cm", ((TextView) detail.getChildAt(2)).getText().toString());

        // follow and unfollow: the server toggles, the button follows through FollowEvent
        TextView follow = a.findViewById(R.id.btn_follow_new);
        assertEquals("关注一下吧", follow.getText().toString());
        // Fan count is read before the click so the +1 from the server can be checked once the
        // label has changed.
        String fans = mServer.state().user("10001").getString("fans");
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(VideoApi.isFollowing(mServer.state(), "10002", "10001"));
        assertEquals(Integer.parseInt(fans) + 1, mServer.state().user("10001").getIntValue("fans"));
        follow.performClick();
        waitFor(() -> "关注一下吧".equals(follow.getText().toString()));
        assertFalse(VideoApi.isFollowing(mServer.state(), "10002", "10001"));
        // a follow of another user elsewhere leaves this page's button as it is
        String other;
        // Locks the server state while adding a user. The nanoTime suffix keeps the name unique
        // across tests, e.g. 123456789012 % 100000 gives fan89012.
        synchronized (mServer.state()) {
            other = mServer.state().addUser("fan" + System.nanoTime() % 100000, "secret12").getString("id");
        }
        // Follows the new user directly through the HTTP helper with no callback; settle lets the
        // answer and any follow event reach the page before the unchanged label is checked.
        CommonHttpUtil.setAttention(other, null);
        TestServer.settle();
        assertEquals("关注一下吧", follow.getText().toString());

        // header video plays; the voice intro plays from its url and mutes it, pausing unmutes
        surfaceReady(a.findViewById(R.id.head_pager));
        // The header video is the first player created in this test, so it is index 0.
        ShadowMediaPlayer video = mPlayers.get(0);
        assertEquals(State.STARTED, video.getState());
        TextView voice = a.findViewById(R.id.voice_view);
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The voice player is created only on the tap, so it is the second entry.
        ShadowMediaPlayer voicePlayer = mPlayers.get(1);
        assertEquals(State.STARTED, voicePlayer.getState());
        assertEquals(DataSource.toDataSource(CommonAppConfig.HOST + "/media/voice.m4a"), voicePlayer.getDataSource());
        // Left volume 0 means the header video is muted while the voice plays; after the voice
        // pauses it goes back to 1.
        assertEquals(0f, video.getLeftVolume(), 0f);
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.PAUSED, voicePlayer.getState());
        assertEquals(1f, video.getLeftVolume(), 0f);

        // a header tap pauses the video and opens the dialog; its dismiss resumes the video
        DialogFragment dialog = tapHeader(a);
        assertTrue(dialog.getDialog().isShowing());
        // Opening the dialog pauses the header player; closing it through btn_close must resume
        // that same player.
        assertEquals(State.PAUSED, video.getState());
        dialog.getDialog().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, video.getState());
    }

    @Test
    public void videoPlaysPausesOnTapAndReportsItsView() throws Exception {
        // The first video's view count is read from the server database before opening, so the
        // later check is relative to it.
        JSONObject video = mServer.state().db.getJSONArray("videos").getJSONObject(0);
        int views = video.getIntValue("views");
        // User 10002's type-2 history is cleared so exactly one entry is expected later. The wait
        // below reads this same array, so the test relies on it being the server's own list.
        JSONArray history = VideoApi.viewHistory(mServer.state(), "10002", 2);
        history.clear();
        UserHomeNewActivity a = openHome("10002", "10001");
        View root = tapHeader(a).getDialog().findViewById(R.id.root);
        surfaceReady(root);
        // The dialog's player is the last one created, after the header's.
        ShadowMediaPlayer player = mPlayers.get(mPlayers.size() - 1);
        assertEquals(State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource(CommonAppConfig.HOST + "/media/intro.mp4"), player.getDataSource());
        View btnPlay = root.findViewById(R.id.btn_play);
        // Taps on the dialog root toggle pause and play, with btn_play visible only while paused.
        root.performClick();
        assertEquals(State.PAUSED, player.getState());
        assertEquals(View.VISIBLE, btnPlay.getVisibility());
        root.performClick();
        assertEquals(State.STARTED, player.getState());
        assertEquals(View.INVISIBLE, btnPlay.getVisibility());
        // watch start and view history (type 2), from the header and the dialog
        waitFor(() -> video.getIntValue("views") >= views + 2 && history.size() == 1);
        assertEquals("1", history.getJSONObject(0).getString("id"));
        assertEquals("10001", history.getJSONObject(0).getString("touid"));
    }

    @Test
    public void likedVideosListWithCounts() throws Exception {
        CommonAppConfig.getInstance().setLoginInfo("10002", "token10002", true);
        ActivityController<MyLikeVideoActivity> c = Robolectric.buildActivity(MyLikeVideoActivity.class).setup();
        mControllers.add(c);
        MyLikeVideoActivity a = c.get();
        assertEquals("我的点赞", text(a, R.id.titleView));
        // The refresh view wraps its list, so the RecyclerView is found by a depth-first search.
        RecyclerView list = findRecycler(a.findViewById(R.id.refreshView));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Idling lets the adapter's change be laid out, so view holders exist for positions 0 and
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("128", ((TextView) item.findViewById(R.id.like_count)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_like).getVisibility());
        // In this list the like count is shown and the title is hidden.
        assertEquals(View.GONE, item.findViewById(R.id.title).getVisibility());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("7", ((TextView) second.findViewById(R.id.like_count)).getText().toString());
        // The second liked video is private, so its lock icon is visible.
        assertEquals(View.VISIBLE, second.findViewById(R.id.img_private).getVisibility());
    }

    /**
     * Depth-first search that checks v itself first, then its children in order. It returns the
     * first RecyclerView found, or null when the tree has none.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Title is v plus the id, e.g. id a gives va, which the grid tests read back from the title
     * view.
     */
    private static VideoBean video(String id, int isprivate) {
        VideoBean b = new VideoBean();
        b.setId(id);
        b.setTitle("v" + id);
        b.setHref("http://h/" + id + ".mp4");
        b.setIsprivate(isprivate);
        return b;
    }

    /** A grid of the adapter's items, laid out. */
    private static RecyclerView grid(VideoHomeAdapter adapter) {
        // A bare activity hosts the list so the adapter is tested apart from the app's screens.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        rv.setAdapter(adapter);
        a.setContentView(rv);
        // Measures and lays out by hand at 720 by 4000 px, tall enough that every row is bound and
        // findViewHolderForAdapterPosition returns a holder for each position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv;
    }

    @Test
    public void videoGridCreateCardDeleteAndCharge() {
        VideoHomeAdapter adapter = new VideoHomeAdapter(RuntimeEnvironment.getApplication());
        // With the card on, it takes adapter position 1: three videos give four items, a at 0,
        // card at 1, b at 2, c at 3.
        adapter.setShowCreateCard(true);
        adapter.setList(new ArrayList<>(Arrays.asList(video("a", 0), video("b", 0), video("c", 1))));
        List<String> clicked = new ArrayList<>();
        // The listener gets the list index, not the adapter position: c at adapter position 3
        // reports 2, as the expected a@0 and c@2 show.
        adapter.setOnItemClickListener((bean, position) -> clicked.add(bean.getId() + "@" + position));
        boolean[] create = new boolean[1];
        adapter.setOnCreateClickListener(v -> create[0] = true);
        RecyclerView rv = grid(adapter);
        assertEquals(4, adapter.getItemCount());
        assertEquals("va", text(rv, 0));
        assertEquals("vb", text(rv, 2));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(create[0]);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Arrays.asList("a@0", "c@2"), clicked);

        // Deleting b drops one row; an unknown id leaves the count unchanged.
        adapter.deleteVideo("b");
        assertEquals(3, adapter.getItemCount());
        adapter.deleteVideo("zzz");
        assertEquals(3, adapter.getItemCount());

        VideoBean c = video("c", 1);
        // A fresh list holding the bean c itself, so the charge can be observed on that object.
        adapter.setList(new ArrayList<>(Arrays.asList(video("a", 0), c)));
        assertTrue(c.isPrivate());
        // After a successful charge isPrivate() is false while getIsprivate() still returns 1, so
        // the two are not the same flag; the href becomes the paid url.
        adapter.onVideoChargeSuccess("c", "http://h/paid.mp4");
        assertFalse(c.isPrivate());
        assertEquals(1, c.getIsprivate());
        assertEquals("http://h/paid.mp4", c.getHref());
    }

    @Test
    public void videoGridDeleteBehindTheCardRemovesItsRow() {
        VideoHomeAdapter adapter = new VideoHomeAdapter(RuntimeEnvironment.getApplication());
        adapter.setShowCreateCard(true);
        adapter.setList(new ArrayList<>(Arrays.asList(video("a", 0), video("b", 0), video("c", 0))));
        RecyclerView rv = grid(adapter);
        // Deleting the last video, which sits after the card, must remove its row. The extra
        // layout pass binds the new positions before titles are read.
        adapter.deleteVideo("c");
        rv.layout(0, 0, 720, 4000);
        assertEquals("va", text(rv, 0));
        assertEquals("vb", text(rv, 2));
    }

    private static String text(RecyclerView rv, int position) {
        // Title text of the holder bound at an adapter position; the holder must have been laid
        // out, or this throws NullPointerException.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void videoGridMappingRules() {
        // with no videos the card is at 0; without the card positions are list indexes
        VideoHomeAdapter adapter = new VideoHomeAdapter(RuntimeEnvironment.getApplication());
        adapter.setShowCreateCard(true);
        // With an empty list and the card on, the card alone counts as one item.
        assertEquals(1, adapter.getItemCount());
        // A fresh adapter without the card gives the ordinary type for position 0, which must
        // differ from the card's type.
        assertNotEquals(adapter.getItemViewType(0), new VideoHomeAdapter(RuntimeEnvironment.getApplication()).getItemViewType(0));
        adapter.setShowCreateCard(false);
        adapter.setList(new ArrayList<>(Arrays.asList(video("a", 0), video("a", 0), video("b", 0))));
        List<String> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((bean, position) -> clicked.add(bean.getId() + "@" + position));
        RecyclerView rv = grid(adapter);
        // Without the card, adapter position 2 is list index 2, which is b.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("b@2"), clicked);
        // only the first matching id is removed
        adapter.deleteVideo("a");
        // Of the two a entries, one is left, plus b.
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void userHomeRules() throws Exception {
        // own page: the follow button is the edit entry, no bottom bar, a tap changes nothing
        UserHomeNewActivity own = openHome("10001", "10001");
        TextView edit = own.findViewById(R.id.btn_follow_new);
        assertEquals("编辑资料", edit.getText().toString());
        assertEquals(View.GONE, own.findViewById(R.id.view_bottom).getVisibility());
        // No click listener is set on the own-page label, so a tap can do nothing.
        assertFalse(edit.hasOnClickListeners());

        UserHomeNewActivity a = openHome("10002", "10001");
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_bottom).getVisibility());
        // A detached parent that only hosts the holder views built below.
        FrameLayout parent = new FrameLayout(a);

        // online status labels and icons; live button only at status 2
        String[] labels = {"离线", "勿扰", "在聊", "在线", "离线"};
        // Status values 0 to 4 index the labels in order, and status 4 gets the same label as 0.
        // The live button is enabled only for status 2; ids 20000 to 20004 make each holder a
        // distinct user.
        for (int status = 0; status < labels.length; status++) {
            UserBean bean = bean("2000" + status, 2, status, 1, 1);
            View v = holder(a, parent, bean);
            assertEquals("Hz·" + labels[status], ((TextView) v.findViewById(R.id.city_status)).getText().toString());
            assertEquals(status == 2, v.findViewById(R.id.btn_live).isEnabled());
        }

        // chat icon by the video/voice flags: only one open changes it
        int[][] flags = {{1, 0}, {0, 1}, {1, 1}, {0, 0}};
        // Only video open gives the video icon, and only voice open the voice icon; both or
        // neither give the plain chat icon.
        int[] icons = {R.mipmap.o_user_btn_chat_video, R.mipmap.o_user_btn_chat_voice, R.mipmap.o_user_btn_chat, R.mipmap.o_user_btn_chat};
        for (int i = 0; i < flags.length; i++) {
            View v = holder(a, parent, bean("30001", 1, 3, flags[i][0], flags[i][1]));
            ImageView chat = v.findViewById(R.id.btn_chat);
            assertEquals(icons[i], shadowOf(chat.getDrawable()).getCreatedFromResId());
            // The video price line shows the bean's price of 5 only when isvideo is 1.
            assertEquals(flags[i][0] == 1 ? "视频通话 5钻石/分钟" : "视频通话未开启",
                    ((TextView) v.findViewById(R.id.price_video)).getText().toString());
        }

        // sex 1/2 from the bean, others fixed per uid; age fixed per uid in 20..29
        String first = sexTag(a, parent, bean("40001", 0, 3, 1, 1));
        assertEquals(first, sexTag(a, parent, bean("40001", 5, 3, 1, 1)));
        int age = Integer.parseInt(first.substring(2));
        assertTrue(age >= 20 && age <= 29);
        // Sex 1 and 2 choose the symbol while keeping the uid's age.
        assertEquals("♂ " + age, sexTag(a, parent, bean("40001", 1, 3, 1, 1)));
        assertEquals("♀ " + age, sexTag(a, parent, bean("40001", 2, 3, 1, 1)));

        // title alpha: twice the collapsed fraction, capped at 1
        AppBarLayout appBar = a.findViewById(R.id.appBarLayout);
        // The range must be positive for the offsets below to give distinct fractions.
        int range = appBar.getTotalScrollRange();
        assertTrue(range > 0);
        parent.removeAllViews();
        UserHomeViewHolder h = new UserHomeViewHolder(a, parent, "10001", bean("10001", 2, 3, 1, 1));
        h.subscribeActivityLifeCycle();
        h.addToParent();
        View hTop = parent.getChildAt(0).findViewById(R.id.fl_top);
        // Offset -range/4 is a collapsed fraction of 0.25, doubled to 0.5; the 0.02 tolerance
        // absorbs the integer division of range.
        h.onOffsetChanged(appBar, -range / 4);
        assertEquals(0.5f, hTop.getAlpha(), 0.02f);
        // Full collapse gives 2.0, capped at 1; a zero offset gives 0.
        h.onOffsetChanged(appBar, -range);
        assertEquals(1f, hTop.getAlpha(), 0f);
        h.onOffsetChanged(appBar, 0);
        assertEquals(0f, hTop.getAlpha(), 0f);
    }

    /**
     * City Hz, video price 5 and voice price 3 are fixed here; the asserted labels use them.
     */
    private static UserBean bean(String id, int sex, int online, int isvideo, int isvoice) {
        UserBean b = new UserBean();
        b.setId(id);
        b.setUserNiceName("u" + id);
        b.setCity("Hz");
        b.setSex(sex);
        b.setOnLineStatus(online);
        b.setIsvideo(isvideo);
        b.setIsvoice(isvoice);
        b.setVideoPrice("5");
        b.setVoicePrice("3");
        return b;
    }

    /** A user home holder for bean in activity a, loaded; returns its view. */
    private static View holder(UserHomeNewActivity a, FrameLayout parent, UserBean bean) {
        // Clears the parent first so getChildAt(0) is always the new holder's view.
        parent.removeAllViews();
        UserHomeViewHolder h = new UserHomeViewHolder(a, parent, bean.getId(), bean);
        h.subscribeActivityLifeCycle();
        h.addToParent();
        // The assertions read views only after loadData, once the holder has been subscribed and
        // added.
        h.loadData();
        return parent.getChildAt(0);
    }

    private static String sexTag(UserHomeNewActivity a, FrameLayout parent, UserBean bean) {
        return ((TextView) holder(a, parent, bean).findViewById(R.id.sex_tag)).getText().toString();
    }

    @Test
    public void playerStateGuards() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(a);
        VideoPlayViewHolder h = new VideoPlayViewHolder(a, parent);
        h.addToParent();
        View root = parent.getChildAt(0);
        View btnPlay = root.findViewById(R.id.btn_play);
        // no bean or no url: nothing plays; taps before prepared are ignored
        h.startPlay(null);
        h.startPlay(new VideoBean());
        surfaceReady(root);
        assertTrue(mPlayers.isEmpty());
        // A tap before anything is prepared leaves btn_play hidden.
        root.performClick();
        assertEquals(View.INVISIBLE, btnPlay.getVisibility());

        h.startPlay(video("9", 0));
        // The surface was made available earlier, so a bean with a url prepares and starts on idle
        // without another surfaceReady.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer p = mPlayers.get(0);
        assertEquals(State.STARTED, p.getState());
        // outside pause/resume
        h.pausePlay();
        assertEquals(State.PAUSED, p.getState());
        h.resumePlay();
        assertEquals(State.STARTED, p.getState());
        // a tap-paused video stays paused through an outside pause/resume
        root.performClick();
        h.pausePlay();
        h.resumePlay();
        assertEquals(State.PAUSED, p.getState());
        assertEquals(View.VISIBLE, btnPlay.getVisibility());
        // a second tap plays again; mute, release
        root.performClick();
        assertEquals(State.STARTED, p.getState());
        assertEquals(View.INVISIBLE, btnPlay.getVisibility());
        h.setMute(true);
        assertEquals(0f, p.getLeftVolume(), 0f);
        h.release();
        // END is the shadow's state after release().
        assertEquals(State.END, p.getState());
    }
}
