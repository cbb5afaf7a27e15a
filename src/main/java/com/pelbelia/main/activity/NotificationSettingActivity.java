/*
 * Draws four custom on/off switches, each made of a background view and a thumb view, and flips
 * them on tap. Each state is a boolean field, and updateSwitchUI turns it into drawables and a
 * thumb position. Only the chat sound switch is read from and written to SpUtil and passed to
 * ImMessageUtil. The other three start on at every launch and change only in memory.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.im.utils.ImMessageUtil;
import com.pelbelia.main.R;

/**
 * 消息通知设置页面
 */
public class NotificationSettingActivity extends AbsActivity {

    private View mSwitchPrivateMsgBg, mSwitchPrivateMsgThumb;
    private View mSwitchAnchorLiveBg, mSwitchAnchorLiveThumb;
    private View mSwitchNewMsgBg, mSwitchNewMsgThumb;
    private View mSwitchChatMusicBg, mSwitchChatMusicThumb;

    private boolean mPrivateMsgOn = true;  // 私信消息
    private boolean mAnchorLiveOn = true;  // 关注主播开播通知
    private boolean mNewMsgOn = true;      // 新消息通知
    private boolean mChatMusicOn = true;   // 聊天音效（本地存储）

    public static void forward(Context context) {
        context.startActivity(new Intent(context, NotificationSettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_setting;
    }

    @Override
    protected void main() {
        // chatMusicClose stores the inverse of the switch, so true means the sound is off and the
        // value read back is negated.
        setTitle(WordUtil.getString(R.string.setting_notification));

        // 从本地读取聊天音效设置
        mChatMusicOn = !SpUtil.getInstance().getBooleanValue("chatMusicClose");

        mSwitchPrivateMsgBg = findViewById(R.id.switch_private_msg_bg);
        mSwitchPrivateMsgThumb = findViewById(R.id.switch_private_msg_thumb);
        mSwitchAnchorLiveBg = findViewById(R.id.switch_anchor_live_bg);
        mSwitchAnchorLiveThumb = findViewById(R.id.switch_anchor_live_thumb);
        mSwitchNewMsgBg = findViewById(R.id.switch_new_msg_bg);
        mSwitchNewMsgThumb = findViewById(R.id.switch_new_msg_thumb);
        mSwitchChatMusicBg = findViewById(R.id.switch_chat_music_bg);
        mSwitchChatMusicThumb = findViewById(R.id.switch_chat_music_thumb);

        // The initial state is drawn before any listener is attached, so the screen matches the
        // fields from the start.
        updateSwitchUI(mSwitchPrivateMsgBg, mSwitchPrivateMsgThumb, mPrivateMsgOn);
        updateSwitchUI(mSwitchAnchorLiveBg, mSwitchAnchorLiveThumb, mAnchorLiveOn);
        updateSwitchUI(mSwitchNewMsgBg, mSwitchNewMsgThumb, mNewMsgOn);
        updateSwitchUI(mSwitchChatMusicBg, mSwitchChatMusicThumb, mChatMusicOn);

        // The listener sits on a view id separate from the bg and thumb views, which are only
        // redrawn.
        findViewById(R.id.switch_private_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivateMsgOn = !mPrivateMsgOn;
                updateSwitchUI(mSwitchPrivateMsgBg, mSwitchPrivateMsgThumb, mPrivateMsgOn);
            }
        });

        findViewById(R.id.switch_anchor_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnchorLiveOn = !mAnchorLiveOn;
                updateSwitchUI(mSwitchAnchorLiveBg, mSwitchAnchorLiveThumb, mAnchorLiveOn);
            }
        });

        findViewById(R.id.switch_new_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewMsgOn = !mNewMsgOn;
                updateSwitchUI(mSwitchNewMsgBg, mSwitchNewMsgThumb, mNewMsgOn);
            }
        });

        findViewById(R.id.switch_chat_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is flipped first, so the IM setting and the stored flag below both
                // receive the new, inverted value.
                mChatMusicOn = !mChatMusicOn;
                updateSwitchUI(mSwitchChatMusicBg, mSwitchChatMusicThumb, mChatMusicOn);
                // 同步到IM消息工具类
                ImMessageUtil.getInstance().setCloseChatMusic(!mChatMusicOn);
                // 持久化到本地
                SpUtil.getInstance().setBooleanValue("chatMusicClose", !mChatMusicOn);
            }
        });
    }

    /**
     * 根据状态更新开关UI（背景和滑块位置）
     */
    private void updateSwitchUI(View bg, View thumb, boolean isOn) {
        // When on, the thumb is aligned right with a 3dp right margin. When off, it is aligned
        // left with a 3dp left margin. The other side's margin is zeroed so that a margin left
        // from the previous state does not shift the thumb.
        if (isOn) {
            bg.setBackgroundResource(R.drawable.bg_switch_on);
            thumb.setBackgroundResource(R.drawable.bg_switch_thumb);
            // The cast requires the thumb's parent to be a FrameLayout, where gravity applies.
            // setLayoutParams is needed for the changed params to trigger a new layout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumb.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            params.rightMargin = dp2px(3);
            params.leftMargin = 0;
            thumb.setLayoutParams(params);
        } else {
            bg.setBackgroundResource(R.drawable.bg_switch_off);
            thumb.setBackgroundResource(R.drawable.bg_switch_thumb_off);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumb.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            params.leftMargin = dp2px(3);
            params.rightMargin = 0;
            thumb.setLayoutParams(params);
        }
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 3dp gives 3*2.75+0.5 = 8.75, which truncates
     * to 8.
     */
    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
