/*
 * RecyclerView adapter that binds each InteractionMessageBean in mList, held by RefreshAdapter, to
 * one row showing avatar, nickname, content and time. Rows are inflated from item_interaction_msg
 * through mInflater and cached in Vh, so the views are found once per row, not on every bind.
 */
package com.pelbelia.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.im.R;
import com.pelbelia.im.bean.InteractionMessageBean;

/**
 * 互动消息列表，每条消息一行
 */
public class InteractionMessageAdapter extends RefreshAdapter<InteractionMessageBean> {

    public InteractionMessageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_interaction_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        ((Vh) vh).setData(mList.get(position));
    }

    /**
     * An inner, non-static class so that setData can reach the adapter's mContext for image
     * loading.
     */
    class Vh extends RecyclerView.ViewHolder {

        ImageView mAvatar;
        TextView mName;
        TextView mContent;
        TextView mTime;

        public Vh(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.avatar);
            mName = itemView.findViewById(R.id.name);
            mContent = itemView.findViewById(R.id.content);
            mTime = itemView.findViewById(R.id.time);
        }

        /**
         * Every view is set on each bind, so a recycled row never keeps text from an earlier item.
         * Avatar loading is handed to ImgLoader.
         */
        void setData(InteractionMessageBean bean) {
            ImgLoader.displayAvatar(mContext, bean.getAvatar(), mAvatar);
            mName.setText(bean.getUserNiceName());
            mContent.setText(bean.getContent());
            mTime.setText(bean.getAddTime());
        }
    }
}
