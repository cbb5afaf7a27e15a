/*
 * Tests the live-push view holders and the beauty preview under Robolectric against the local test
 * server, which setUp starts and uses to register and log in a fresh user. The reflective helper
 * get reads private fields of streamers, pushers and holders, so the assertions check internal
 * state such as preview flags, filter ratios and mix streams. Listener callbacks are recorded by
 * name in mEvents. The main looper is run explicitly with idle or idleFor, so that posted
 * callbacks have run before each assertion. A holder must be built, attached with addToParent and
 * settled before startPush is called.
 */
package com.pelbelia.main;

import static com.pelbelia.TestServer.waitFor;
import static com.pelbelia.TestServer.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.pelbelia.TestServer;
import com.pelbelia.beauty.utils.MhDataManager;
import com.pelbelia.beauty.utils.SimpleDataManager;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.im.utils.ChatLiveImUtil;
import com.pelbelia.live.bean.LiveVoiceMixUserBean;
import com.pelbelia.live.views.LiveVoicePushTxViewHolder;
import com.pelbelia.main.activity.BeautyPreviewActivity;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.one.views.AbsChatLivePushViewHolder;
import com.pelbelia.one.views.ChatLivePushKsyViewHolder;
import com.pelbelia.stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Push views and beauty: beauty preview (from the home), voice room push, 1v1 push, on the
 * SDK stand-ins, then the push rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBeautyTest {

    /**
     * Server state. setUp adds the user while holding its lock, and chatPushRules edits its beauty
     * preset.
     */
    private State mState;
    /**
     * Names of listener callbacks in the order they fired. JUnit creates a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mState = TestServer.ensureStarted().state();
        // Points all requests at the test server, whose host comes from a system property.
        CommonAppConfig.HOST = System.getProperty("pelbelia.host");
        // Clears the cached config both in memory and under the saved "config" key, so every test
        // starts without one; the beauty preview test later reads that key back.
        CommonAppConfig.getInstance().setConfig(null);
        SpUtil.getInstance().removeValue("config");
        JSONObject u;
        synchronized (mState) {
            // Gives the user a number below a million; a nanoTime ending in 123456789 gives
            // "push456789".
            u = mState.addUser("push" + System.nanoTime() % 1000000, "secret12");
        }
        CommonAppConfig.getInstance().setLoginInfo(u.getString("id"), u.getString("token"), true);
    }

    /** Reads a field (of the class or a superclass) of a stand-in or holder. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in a base holder are found too; a
        // subclass field hides a superclass field of the same name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked, so a wrong expected type only fails where the caller uses
                // the value, for example when it unboxes to boolean.
                return (T) f.get(o);
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** Taps the home entry of the beauty preview and starts the screen it opens. */
    private static ActivityController<BeautyPreviewActivity> openBeautyPreview() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen finish its asynchronous loading before its entries are read.
        settle();
        ViewGroup entries = home.findViewById(R.id.home_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).performClick();
            // Each click must start an activity; reading the intent consumes it, so the next
            // click's intent is the next one returned.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent.getComponent().getClassName().equals(BeautyPreviewActivity.class.getName())) {
                // Builds the preview from the started intent, so any extras the entry put in it
                // carry over.
                ActivityController<BeautyPreviewActivity> c = Robolectric.buildActivity(BeautyPreviewActivity.class, intent).setup();
                settle();
                return c;
            }
        }
        throw new AssertionError("no home entry for the beauty preview");
    }

    /** The whitening, smoothing and ruddiness of the one beauty filter in the streamer's chain. */
    private static float[] filterRatios(KSYStreamer streamer) throws Exception {
        List<?> filters = get(streamer.getImgTexFilterMgt(), "mFilters");
        // Exactly one filter is expected, the beauty filter; anything more fails here.
        assertEquals(1, filters.size());
        Object f = filters.get(0);
        // Field.get returns boxed Floats, which are unboxed into the array in whitening,
        // smoothing, ruddiness order.
        return new float[]{get(f, "mWhitenRatio"), get(f, "mGrindRatio"), get(f, "mRuddyRatio")};
    }

    /** Moves a seek bar to progress with the arrow keys, as a user does. */
    private static void slide(Activity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // The direction is chosen once; each key press moves the bar by its key increment until
        // the target is hit, so the target must lie in the bar's range and be reachable by that
        // step.
        int key = progress > bar.getProgress() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        while (bar.getProgress() != progress) {
            bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    /**
     * Builds a 1v1 push holder inside a blank host activity, with a listener that records
     * callbacks into mEvents; settling after addToParent lets the camera preview start and fire
     * onPreviewStart.
     */
    private ChatLivePushKsyViewHolder newChatPush() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        ChatLivePushKsyViewHolder h = new ChatLivePushKsyViewHolder(host, parent);
        h.setLivePushListener(new AbsChatLivePushViewHolder.LivePushListener() {
            @Override
            public void onPreviewStart() {
                mEvents.add("preview");
            }

            @Override
            public void onPushStart() {
                mEvents.add("push");
            }

            @Override
            public void onPushFailed() {
                mEvents.add("failed");
            }
        });
        h.addToParent();
        settle();
        return h;
    }

    private static boolean previewing(KSYStreamer s) throws Exception {
        return get(s, "mPreviewing");
    }

    @Test
    public void beautyPreviewChangesSavesAndReadsBack() throws Exception {
        ActivityController<BeautyPreviewActivity> c = openBeautyPreview();
        BeautyPreviewActivity a = c.get();
        // The IM helper refuses incoming calls while the preview is open; the same flag is checked
        // again after destroy.
        assertTrue(get(ChatLiveImUtil.getInstance(), "mNoAccept"));
        KSYStreamer streamer = get(get(a, "mPushViewHolder"), "mStreamer");
        assertTrue(previewing(streamer));
        // nothing saved yet (ishave 0): 0, 0, 0 -> whitening 0, smoothing 0, ruddiness -1
        assertArrayEquals(new float[]{0f, 0f, -1f}, filterRatios(streamer), 1e-4f);

        // Opening the basic beauty panel hides the main wrap and sets the panel title.
        a.findViewById(R.id.btn_beauty).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.wrap).getVisibility());
        assertEquals("基础美颜", ((TextView) a.findViewById(R.id.title)).getText().toString());
        slide(a, R.id.seek_mei_bai, 9);
        slide(a, R.id.seek_mo_pi, 3);
        slide(a, R.id.seek_hong_run, 6);
        // Whitening 9 scales to 9/9 = 1 and smoothing 3 to 3/9; ruddiness 6 maps to 6/4.5 - 1 =
        // 0.333 on its -1..1 scale.
        assertArrayEquals(new float[]{1f, 3 / 9f, 6 / 4.5f - 1}, filterRatios(streamer), 1e-4f);
        // Back closes only the panel, not the activity.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.wrap).getVisibility());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject saved = JSON.parseObject(SpUtil.getInstance().getStringValue("config"));
        assertEquals(9, saved.getIntValue("skin_whiting"));
        assertEquals(3, saved.getIntValue("skin_smooth"));
        assertEquals(6, saved.getIntValue("skin_tenderness"));

        // Tearing down the activity releases the streamer and lets the IM helper accept calls
        // again.
        c.pause().stop().destroy();
        assertFalse(get(ChatLiveImUtil.getInstance(), "mNoAccept"));
        assertFalse(previewing(streamer));

        // second opening: the saved values are read back into the filter and the panel
        BeautyPreviewActivity b = openBeautyPreview().get();
        assertArrayEquals(new float[]{1f, 3 / 9f, 6 / 4.5f - 1}, filterRatios(get(get(b, "mPushViewHolder"), "mStreamer")), 1e-4f);
        b.findViewById(R.id.btn_beauty).performClick();
        // The panel's bars are also restored from the saved config; smoothing stands in for all
        // three.
        assertEquals(3, ((SeekBar) b.findViewById(R.id.seek_mo_pi)).getProgress());
    }

    @Test
    public void chatPushPreviewPushToggleMutePauseRelease() throws Exception {
        ChatLivePushKsyViewHolder h = newChatPush();
        KSYStreamer s = get(h, "mStreamer");
        assertTrue(previewing(s));
        assertTrue(mEvents.contains("preview"));
        // onPushStart must not fire from the preview alone, only after startPush.
        assertFalse(mEvents.contains("push"));

        // The second argument false means a video push, so the camera preview stays on; idling
        // delivers the success callback.
        h.startPush("rtmp://localhost/live/1v1_1", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("push"), mEvents.subList(mEvents.size() - 1, mEvents.size()));
        assertEquals("rtmp://localhost/live/1v1_1", get(s, "mUrl"));
        assertTrue(get(s, "mStreaming"));

        // The camera starts facing front, so one toggle moves it to the back.
        h.toggleCamera();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, (int) get(s, "mCameraFacing"));
        // Flash is allowed only on the back camera, where it sets the torch mode.
        h.toggleFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, s.getCameraCapture().getCameraParameters().getFlashMode());
        h.setMute(true);
        assertTrue(get(s, "mMuteAudio"));

        h.onPause();
        assertTrue(get(s, "mPaused"));
        // While paused, the streamer renders offscreen at the preview width.
        assertEquals(s.getPreviewWidth(), (int) get(s, "mOffscreenWidth"));
        h.onResume();
        assertFalse(get(s, "mPaused"));

        h.stopPush();
        assertFalse(get(s, "mStreaming"));
        // Release clears the holder's streamer field, stops the preview, releases the streamer and
        // removes the holder's beauty listener from the shared manager, so that singleton no
        // longer holds the holder.
        h.release();
        assertNull(get(h, "mStreamer"));
        assertFalse(previewing(s));
        assertTrue(get(s, "mReleased"));
        assertNull(get(SimpleDataManager.getInstance(), "mMeiYanChangedListener"));
    }

    @Test
    public void voicePushModesBgmMixRelease() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        LiveVoicePushTxViewHolder h = new LiveVoicePushTxViewHolder(host, parent);
        // The voice holder's listener has a single callback, so a lambda records it.
        h.setLivePushListener(() -> mEvents.add("push"));
        h.addToParent();
        Object rtmp = get(h, "mLivePusher");
        // Before any push, the pusher is in RTMP mode with the microphone on.
        assertEquals("TXLiveMode_RTMP", get(rtmp, "mMode").toString());
        assertTrue(get(rtmp, "mMicrophoneOn"));

        h.startPush("rtmp://localhost/live/voice_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("push"), mEvents);
        // An rtmp URL keeps the same pusher instance.
        assertSame(rtmp, get(h, "mLivePusher"));
        TextView countDown = (TextView) parent.findViewById(R.id.count_down);
        // The countdown shows "3" right after pushing starts and drops one per second: "1" after
        // two seconds, hidden after the third.
        assertEquals("3", countDown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", countDown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, countDown.getVisibility());

        h.startBgm("/music/bgm.mp3");
        Map<Integer, ?> playing = get(get(rtmp, "mAudioEffectManager"), "mPlaying");
        // Background music plays as effect 1 and is published into the stream; stopping it empties
        // the playing map.
        assertTrue(get(playing.get(1), "publish"));
        h.stopBgm();
        assertTrue(playing.isEmpty());

        // a trtc:// url switches to a new pusher in RTC mode; onPushStart stays once per holder
        h.startPush("trtc://localhost/voice_1?userId=1");
        shadowOf(Looper.getMainLooper()).idle();
        Object rtc = get(h, "mLivePusher");
        assertNotSame(rtmp, rtc);
        assertEquals("TXLiveMode_RTC", get(rtc, "mMode").toString());
        // The replaced RTMP pusher is released when the RTC pusher takes over.
        assertTrue(get(rtmp, "mReleased"));
        assertTrue(get(rtc, "mPushing"));
        assertEquals(Arrays.asList("push"), mEvents);

        h.voiceRoomAnchorMix(Arrays.asList(new LiveVoiceMixUserBean("20001", "s_20001"), new LiveVoiceMixUserBean("20002", "s_20002")));
        Object mix = get(rtc, "mMixConfig");
        List<?> streams = get(mix, "mixStreams");
        // The mix holds the anchor first, with its own uid and no stream id, then the two users in
        // the order given, so index 2 is the second user.
        assertEquals(3, streams.size());
        assertEquals(CommonAppConfig.getInstance().getUid(), get(streams.get(0), "userId"));
        assertNull(get(streams.get(0), "streamId"));
        assertEquals("s_20002", get(streams.get(2), "streamId"));

        // Music is started again so that release is seen stopping it too.
        h.startBgm("/music/bgm.mp3");
        h.release();
        assertNull(get(h, "mLivePusher"));
        assertTrue(get(rtc, "mReleased"));
        assertFalse(get(rtc, "mPushing"));
        // Release stops the pusher and empties the effect map, leaving nothing playing.
        assertTrue(((Map<?, ?>) get(get(rtc, "mAudioEffectManager"), "mPlaying")).isEmpty());
    }

    @Test
    public void chatPushRules() throws Exception {
        ChatLivePushKsyViewHolder h = newChatPush();
        KSYStreamer s = get(h, "mStreamer");

        // beauty scaling: 0..9 -> 0..1 for whitening and smoothing, -1..1 for ruddiness
        SimpleDataManager.getInstance().setMeiYan(9, 0, 0);
        // (9,0,0) gives 9/9 = 1, 0 and 0/4.5 - 1 = -1; (0,9,9) gives 0, 1 and 9/4.5 - 1 = 1.
        assertArrayEquals(new float[]{1f, 0f, -1f}, filterRatios(s), 1e-4f);
        SimpleDataManager.getInstance().setMeiYan(0, 9, 9);
        assertArrayEquals(new float[]{0f, 1f, 1f}, filterRatios(s), 1e-4f);

        // flash: refused on the front camera; on the rear camera it follows the camera's torch; switching turns it off
        ShadowToast.reset();
        h.toggleFlash();
        assertEquals("请切换到后置摄像头再打开闪光灯", ShadowToast.getTextOfLatestToast());
        assertFalse(get(h, "mFlashOpen"));
        // Back camera, then flash on; switching to front turns it off, and switching back leaves
        // the torch off rather than turning it on again.
        h.toggleCamera();
        h.toggleFlash();
        assertTrue(get(h, "mFlashOpen"));
        h.toggleCamera();
        assertFalse(get(h, "mFlashOpen"));
        h.toggleCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, s.getCameraCapture().getCameraParameters().getFlashMode());

        // pure voice stops the camera (no flash without it); video starts it again
        h.startPush("rtmp://localhost/live/voice", true);
        assertFalse(previewing(s));
        h.toggleFlash();
        assertEquals("闪光灯打开失败", ShadowToast.getTextOfLatestToast());
        // Delivers the voice push's start before stopping it; the events are cleared so only the
        // video push's callbacks are counted.
        shadowOf(Looper.getMainLooper()).idle();
        h.stopPush();
        mEvents.clear();
        h.startPush("rtmp://localhost/live/video", false);
        assertTrue(previewing(s));

        // onPushStart once per startPush, even when the success code comes again
        shadowOf(Looper.getMainLooper()).idle();
        // A repeated success code does not fire onPushStart again; "preview" comes from the camera
        // restarting for the video push.
        h.onInfo(0, 0, 0);
        assertEquals(Arrays.asList("preview", "push"), mEvents);

        // encoder, recorder and camera errors stop the preview; others are only reported
        mEvents.clear();
        // Code -2004 leaves the preview running and -1003 stops it; each one calls onPushFailed.
        h.onError(-2004, 0, 0);
        assertTrue(previewing(s));
        h.onError(-1003, 0, 0);
        assertFalse(previewing(s));
        assertEquals(Arrays.asList("failed", "failed"), mEvents);
        // The preview can be restarted by hand after an error stopped it.
        h.startCameraPreview();
        assertTrue(previewing(s));
        // Released before the second holder is built, so the streamer's filter chain for that
        // holder is checked on its own.
        h.release();

        // Mh beauty with a server preset (ishave 1): the preset, brightness forced to 50
        ConfigBean config = new ConfigBean();
        config.setMhBeautyEnable(1);
        CommonAppConfig.getInstance().setConfig(config);
        // The preset flag lives in the server's database, which all tests share, so the finally
        // block restores it and clears the config.
        JSONObject meihu = mState.db.getJSONObject("beauty").getJSONObject("meihu");
        meihu.put("ishave", 1);
        try {
            ChatLivePushKsyViewHolder mh = newChatPush();
            assertEquals(50, MhDataManager.getInstance().getMeiYanValue().getLiangDu());
            // The preset's values of 5 map to 5/9, 5/9 and 5/4.5 - 1 = 0.111.
            assertArrayEquals(new float[]{5 / 9f, 5 / 9f, 5 / 4.5f - 1}, filterRatios(get(mh, "mStreamer")), 1e-4f);
            mh.release();
        } finally {
            meihu.put("ishave", 0);
            CommonAppConfig.getInstance().setConfig(null);
        }
    }
}
