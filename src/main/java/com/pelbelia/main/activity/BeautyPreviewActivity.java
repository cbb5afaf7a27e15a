/*
 * Opens a camera preview for tuning beauty settings without going live. The beauty panel is one of
 * two kinds, picked by the same config flag that later picks which data manager saves the values.
 * Saving happens only after the user confirms a dialog. ChatLiveImUtil is set to no-accept while
 * the screen is open and reset in onDestroy.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelia.beauty.interfaces.IBeautyViewHolder;
import com.pelbelia.beauty.utils.MhDataManager;
import com.pelbelia.beauty.utils.SimpleDataManager;
import com.pelbelia.beauty.views.BeautyViewHolder;
import com.pelbelia.beauty.views.SimpleBeautyViewHolder;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.im.utils.ChatLiveImUtil;
import com.pelbelia.main.R;
import com.pelbelia.one.views.ChatLivePushKsyViewHolder;

/**
 * 美颜预览页面
 */
public class BeautyPreviewActivity extends AbsActivity implements View.OnClickListener {

    private ViewGroup mRoot;
    protected ChatLivePushKsyViewHolder mPushViewHolder;
    private IBeautyViewHolder mLiveBeautyViewHolder;
    /**
     * The overlay hidden while the beauty panel is showing and shown again when it closes.
     */
    private View mWrap;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_beauty_preview;
    }

    @Override
    protected void main() {
        mRoot=(ViewGroup)findViewById(R.id.root);

        //直播推流
        mPushViewHolder = new ChatLivePushKsyViewHolder(mContext, (ViewGroup) findViewById(R.id.container));
        mPushViewHolder.setBig(true);
        mPushViewHolder.addToParent();
        mPushViewHolder.subscribeActivityLifeCycle();
        mPushViewHolder.startCameraPreview();

        mWrap = findViewById(R.id.wrap);
        findViewById(R.id.btn_beauty).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // 美颜预览期间设置为不接收
        ChatLiveImUtil.getInstance().setNoAccept(true);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_beauty) {
            beauty();
        } else if (i == R.id.btn_save) {
            new DialogUitl.Builder(mContext)
                    .setContent(WordUtil.getString(R.string.save_beauty_config))
                    .setConfrimString(WordUtil.getString(R.string.save))
                    .setCancelable(true)
                    .setClickCallback(new DialogUitl.SimpleCallback() {
                        @Override
                        public void onConfirmClick(Dialog dialog, String content) {
                            save();
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * 保存美颜配置
     */
    private void save() {
        // Mirrors the flag check in beauty(), so the data manager that saves matches the kind of
        // panel in use.
        if (CommonAppConfig.getInstance().isMhBeautyEnable()) {
            MhDataManager.getInstance().saveBeautyValue();
        } else {
            SimpleDataManager.getInstance().saveBeautyValue();
        }
    }

    /**
     * 美颜设置
     */
    public void beauty() {
        // The panel is built once, on the first tap, and reused afterwards. The flag is read only
        // at that moment, so a later change to it does not switch the panel kind.
        if (mLiveBeautyViewHolder == null) {
            if (CommonAppConfig.getInstance().isMhBeautyEnable()) {
                mLiveBeautyViewHolder = new BeautyViewHolder(mContext, mRoot);
            } else {
                mLiveBeautyViewHolder = new SimpleBeautyViewHolder(mContext, mRoot);
            }
            mLiveBeautyViewHolder.setVisibleListener(new IBeautyViewHolder.VisibleListener() {
                @Override
                public void onVisibleChanged(boolean visible) {
                    if (mWrap != null) {
                        // mWrap is made INVISIBLE, not GONE, while the panel shows. It keeps its
                        // place in the layout and reappears unchanged when the panel hides.
                        if (visible) {
                            if (mWrap. getVisibility() == View.VISIBLE) {
                                mWrap. setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (mWrap. getVisibility() != View.VISIBLE) {
                                mWrap. setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
        mLiveBeautyViewHolder.show();
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open panel; the screen closes on the next one.
        if (mLiveBeautyViewHolder != null && mLiveBeautyViewHolder.isShowed()) {
            mLiveBeautyViewHolder.hide();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        // 离开美颜预览，恢复接收
        ChatLiveImUtil.getInstance().setNoAccept(false);
        if (mPushViewHolder != null) {
            // Release is skipped only when main() never created the holder.
            mPushViewHolder.release();
        }
        mLiveBeautyViewHolder=null;
        super.onDestroy();
    }

}
