/*
 * Shows a list of viewed users; each row has an avatar, nickname, optional signature, view time,
 * live status and a follow button. Each bind attaches fresh listeners that capture that row's
 * bean. The follow button sends an attention request and updates the bean when the answer comes
 * back. The avatar opens the user's home, and the whole row opens either the live room through
 * CheckLivePresenter or the user's home, depending on isLive(). release() cancels and drops the
 * presenter, after which taps on live rows do nothing.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.live.bean.LiveBean;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ViewHistoryBean;
import com.pelbelia.main.presenter.CheckLivePresenter;

import java.util.List;

public class ViewHistoryAdapter extends RecyclerView.Adapter<ViewHistoryAdapter.ViewHolder> {

    /**
     * getItemCount treats a null list as empty.
     */
    private List<ViewHistoryBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private CheckLivePresenter mCheckLivePresenter;

    public ViewHistoryAdapter(Context context, List<ViewHistoryBean> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        // One presenter serves every row and stays in use until release().
        mCheckLivePresenter = new CheckLivePresenter(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_view_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ViewHistoryBean bean = mList.get(position);
        // A null entry returns early, so the recycled holder keeps whatever the previous bind put
        // in it.
        if (bean == null) return;

        // 加载用户头像
        ImgLoader.displayAvatar(mContext, bean.getAvatarThumb(), holder.ivAvatar);

        // 设置用户昵称
        holder.tvNickname.setText(bean.getUserNickname());

        // 设置用户签名
        String signature = bean.getSignature();
        // A null or empty signature hides the line with GONE, so the row takes no space for it.
        if (TextUtils.isEmpty(signature)) {
            holder.tvSignature.setVisibility(View.GONE);
        } else {
            holder.tvSignature.setVisibility(View.VISIBLE);
            holder.tvSignature.setText(signature);
        }

        // 设置浏览时间
        holder.tvTime.setText(bean.getViewTime());

        // 设置直播状态
        if (bean.isLive()) {
            holder.tvLiveStatus.setVisibility(View.VISIBLE);
            holder.tvLiveStatus.setText("直播中");
            holder.tvLiveStatus.setTextColor(0xFF333333);
            holder.ivLiveIcon.setImageResource(R.drawable.ic_live_on);
        } else {
            holder.tvLiveStatus.setVisibility(View.VISIBLE);
            holder.tvLiveStatus.setText("未开播");
            holder.tvLiveStatus.setTextColor(0xFF333333);
            holder.ivLiveIcon.setImageResource(R.drawable.ic_live_off);
        }

        // The button starts from the bean's state. The listener below is replaced on every bind,
        // so it always acts on the bean of the row currently shown.
        updateFollowButton(holder, bean.isAttent());
        // 设置关注按钮
        holder.btnFollow.setOnClickListener((v) -> {
            // The callback gets the new follow state: 1 means followed, and any other value is
            // stored as "0".
            CommonHttpUtil.setAttention(bean.getUserId(), new CommonCallback<Integer>() {
                @Override
                public void callback(Integer isAttent) {
                    // 更新关注状态
                    bean.setIsattent(isAttent == 1 ? "1" : "0");
                    // The holder may show another row by the time the answer comes.
                    if (holder.getBindingAdapterPosition() == mList.indexOf(bean)) {
                        // Only the button is redrawn, not the whole row.
                        updateFollowButton(holder, isAttent == 1);
                    }
                }
            });
        });

        // 设置头像点击事件
        holder.ivAvatar.setOnClickListener(v -> {
            // 跳转到用户主页
            RouteUtil.forwardUserHome(bean.getUserId());
        });

        // 设置整个item点击事件
        holder.itemView.setOnClickListener(v -> {
            // Uses the isLive() value of the bean captured when the row was bound.
            if (bean.isLive()) {
                // 直播中，进入直播间
                enterLiveRoom(bean);
            } else {
                // 跳转到用户主页
                RouteUtil.forwardUserHome(bean.getUserId());
            }
        });
    }

    /**
     * 进入直播间
     */
    private void enterLiveRoom(ViewHistoryBean bean) {
        // 创建 LiveBean 对象
        LiveBean liveBean = new LiveBean();
        // Only these six fields are filled; every other LiveBean field keeps its default.
        liveBean.setUid(bean.getUserId());
        liveBean.setStream(bean.getStream());
        liveBean.setUserNiceName(bean.getUserNickname());
        liveBean.setAvatar(bean.getAvatar());
        liveBean.setAvatarThumb(bean.getAvatarThumb());
        liveBean.setPull(bean.getPull());

        // 使用 CheckLivePresenter 进入直播间
        if (mCheckLivePresenter != null) {
            // Skipped after release(), when the presenter has been set to null.
            mCheckLivePresenter.watchLive(liveBean);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mCheckLivePresenter != null) {
            mCheckLivePresenter.cancel();
        }
        // Setting the field to null turns later enterLiveRoom calls into no-ops.
        mCheckLivePresenter = null;
    }

    /**
     * 更新关注按钮的状态
     */
    private void updateFollowButton(ViewHolder holder, boolean isAttent) {
        if (isAttent) {
            holder.btnFollow.setText("已关注");
        } else {
            holder.btnFollow.setText("关注");
        }
        // Background and text color are the same in both states; only the label changes.
        holder.btnFollow.setBackgroundResource(R.drawable.bg_follow_btn);
        holder.btnFollow.setTextColor(0xFF333333);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvNickname;
        TextView tvSignature;
        TextView tvTime;
        TextView btnFollow;
        ImageView ivLiveIcon;
        TextView tvLiveStatus;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvSignature = itemView.findViewById(R.id.tv_signature);
            tvTime = itemView.findViewById(R.id.tv_time);
            btnFollow = itemView.findViewById(R.id.btn_follow);
            ivLiveIcon = itemView.findViewById(R.id.iv_live_icon);
            tvLiveStatus = itemView.findViewById(R.id.tv_live_status);
        }
    }
}
