/*
 * Full-screen viewer for one item of the user home carousel. onCreateDialog reads the page JSON
 * from the hosting UserHomeNewActivity and the position argument, then shows either the playing
 * video or one photo in the container. The video takes slot 0 only when it exists with a non-empty
 * href, so photo indexes shift down by one in that case. onDismiss releases the player and tells
 * the listener set through setOnDialogDismissListener.
 */
package com.pelbelia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.UserHomeNewActivity;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.views.VideoPlayViewHolder;

/**
 * 用户主页顶部轮播条目的大图：参数 position 为轮播里的位置（有视频时 0 是视频）
 */
public class ShowHomeDialogFragment extends AbsDialogFragment {

    private IOnDialogDismissListener mOnDialogDismissListener;
    private VideoPlayViewHolder mVideoPlayViewHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_show_home;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog_show_home;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The close button is wired before any early return, so the dialog can always be
        // dismissed.
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        // The cast requires the host to be UserHomeNewActivity; any other activity throws
        // ClassCastException.
        JSONObject obj = ((UserHomeNewActivity) requireActivity()).getUserObj();
        Bundle args = getArguments();
        // With no page data or no arguments, the container stays empty and only the close button
        // works.
        if (obj == null || args == null) {
            return dialog;
        }
        int position = args.getInt("position");
        FrameLayout container = (FrameLayout) findViewById(R.id.dialog_container);
        VideoBean videoBean = obj.getObject("video", VideoBean.class);
        boolean hasVideo = videoBean != null && !TextUtils.isEmpty(videoBean.getHref());
        if (hasVideo && position == 0) {
            mVideoPlayViewHolder = new VideoPlayViewHolder(mContext, container);
            mVideoPlayViewHolder.addToParent();
            mVideoPlayViewHolder.startPlay(videoBean);
        } else {
            JSONArray photos = obj.getJSONArray("photos");
            // Maps the carousel position to a photo index: with a video, position 3 gives photo 2;
            // without one, position 3 gives photo 3.
            int index = hasVideo ? position - 1 : position;
            // A missing photo array or an index out of range leaves the container empty instead of
            // throwing.
            if (photos != null && index >= 0 && index < photos.size()) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImgLoader.display(mContext, photos.getString(index), imageView);
            }
        }
        return dialog;
    }

    public void setOnDialogDismissListener(IOnDialogDismissListener onDialogDismissListener) {
        mOnDialogDismissListener = onDialogDismissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The player is released and cleared so a later dismiss does not release it again.
        if (mVideoPlayViewHolder != null) {
            mVideoPlayViewHolder.release();
            mVideoPlayViewHolder = null;
        }
        if (mOnDialogDismissListener != null) {
            mOnDialogDismissListener.onDismiss();
        }
    }

    public interface IOnDialogDismissListener {
        void onDismiss();
    }
}
