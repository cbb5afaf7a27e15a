/*
 * Binds a list of guarded anchors to RecyclerView rows, each showing an avatar, an optional avatar
 * frame, a name, a fan count and the number of days guarded.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.GuardianBean;

import java.util.List;

/**
 * 守护主播列表适配器
 */
public class GuardianAdapter extends RecyclerView.Adapter<GuardianAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, not copied, so the caller must notify this adapter after changing the
     * list; getItemCount treats null as zero rows.
     */
    private List<GuardianBean> mList;

    public GuardianAdapter(Context context, List<GuardianBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_guardian, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GuardianBean bean = mList.get(position);

        // 加载头像
        ImgLoader.display(mContext, bean.getAnchorAvatarThumb(), holder.imgAvatar);

        // 设置头像框
        if (!TextUtils.isEmpty(bean.getAvatarFrameImg())) {
            holder.imgAvatarFrame.setVisibility(View.VISIBLE);
            ImgLoader.display(mContext, bean.getAvatarFrameImg(), holder.imgAvatarFrame);
        } else {
            // Visibility is set in both branches because holders are recycled: without this, a row
            // with no frame would keep the frame of the row previously bound to that holder.
            holder.imgAvatarFrame.setVisibility(View.GONE);
        }

        holder.tvName.setText(bean.getAnchorName());
        // The labels are plain concatenation: 120 fans gives "粉丝120", and 5 days gives "已守护5天".
        holder.tvFans.setText("粉丝" + bean.getAnchorFans());
        holder.tvGuardDays.setText("已守护" + bean.getGuardDays() + "天");
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imgAvatar;
        ImageView imgAvatarFrame;
        TextView tvName;
        TextView tvFans;
        TextView tvGuardDays;

        ViewHolder(View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            imgAvatarFrame = itemView.findViewById(R.id.img_avatar_frame);
            tvName = itemView.findViewById(R.id.tv_name);
            tvFans = itemView.findViewById(R.id.tv_fans);
            tvGuardDays = itemView.findViewById(R.id.tv_guard_days);
        }
    }
}
