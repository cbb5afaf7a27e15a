/*
 * Binds LiveBean items into two card layouts: the first two adapter positions use a horizontal
 * layout and the rest use a normal one. Each holder shows the cover, the nickname and a user ID
 * line. It also draws a randomly chosen viewer count in a two-color gradient and loads random
 * images into five avatar slots. Every holder stores its position as the item view's tag in
 * setData. The one click listener shared by all holders reads that tag back, looks up the bean in
 * mList and passes it to mOnItemClickListener.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.RandomAvatarLoader;
import com.pelbelia.live.bean.LiveBean;
import com.pelbelia.main.R;
import com.pelbelia.main.utils.MainIconUtil;

import java.util.Random;

public class MainLiveClassAdapter extends RefreshAdapter<LiveBean> {

    private static final int TYPE_HORIZONTAL = 0;
    private static final int TYPE_NORMAL = 1;

    /**
     * Created once in the constructor and attached to every holder of both types, so it relies on
     * setData having set the tag before a tap.
     */
    private View.OnClickListener mOnClickListener;

    public MainLiveClassAdapter(Context context) {
        super(context);
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When canClick() returns false, the tap is dropped before any lookup.
                if (!canClick()) {
                    return;
                }
                // A null tag means the view was never bound, so nothing is dispatched. Otherwise
                // the Integer tag is unboxed to the adapter position, which equals the mList index
                // because this adapter inserts no extra rows.
                Object obj=v.getTag();
                if(obj!=null) {
                    int position = (int) obj;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mList.get(position), position);
                    }
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions 0 and 1 get the horizontal card; with five items, positions 2, 3 and 4
        // use TYPE_NORMAL.
        if (position < 2) {
            return TYPE_HORIZONTAL;
        }
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HORIZONTAL) {
            return new HorizontalVh(mInflater.inflate(R.layout.item_main_live_class_horizontal, parent, false));
        }
        return new Vh(mInflater.inflate(R.layout.item_main_live_class, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The holder class, chosen by onCreateViewHolder from the view type, decides which setData
        // runs; both read mList at the same position.
        if (vh instanceof HorizontalVh) {
            ((HorizontalVh) vh).setData(mList.get(position), position);
        } else {
            ((Vh) vh).setData(mList.get(position), position);
        }
    }

    class HorizontalVh extends RecyclerView.ViewHolder {
        ImageView mCover;
        TextView mName;
        TextView mTitle;
        TextView mNumCount;
        TextView mNumLabel;
        ImageView mType;
        ImageView mImgGoodsIcon;
        /**
         * Five slots filled in order from the five viewer avatar ids and handed to
         * RandomAvatarLoader together.
         */
        ImageView mViewerAvatars[];
        /**
         * Each holder owns its own generator, so the shown count changes every time the same row
         * is rebound.
         */
        Random mRandom = new Random();

        public HorizontalVh(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.cover);
            mName = (TextView) itemView.findViewById(R.id.name);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mNumCount = (TextView) itemView.findViewById(R.id.num_count);
            mNumLabel = (TextView) itemView.findViewById(R.id.num_label);
            mType = (ImageView) itemView.findViewById(R.id.type);
            mImgGoodsIcon = itemView.findViewById(R.id.img_goods_icon);
            mViewerAvatars = new ImageView[5];
            mViewerAvatars[0] = itemView.findViewById(R.id.viewer_avatar_1);
            mViewerAvatars[1] = itemView.findViewById(R.id.viewer_avatar_2);
            mViewerAvatars[2] = itemView.findViewById(R.id.viewer_avatar_3);
            mViewerAvatars[3] = itemView.findViewById(R.id.viewer_avatar_4);
            mViewerAvatars[4] = itemView.findViewById(R.id.viewer_avatar_5);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(final LiveBean bean, final int position) {
            // The tag must be reset on each bind because recycled holders move to new positions,
            // and the shared click listener reads it.
            itemView.setTag(position);
            ImgLoader.display(mContext, bean.getThumb(), mCover);
            mName.setText(bean.getUserNiceName());
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText("ID: " + bean.getUid());
            }
            if (mImgGoodsIcon != null) {
                // INVISIBLE rather than GONE keeps the icon's space, so shop and non-shop rows lay
                // out the same.
                if (bean.getIsshop() == 1) {//商城开启
                    mImgGoodsIcon.setVisibility(View.VISIBLE);
                } else {
                    mImgGoodsIcon.setVisibility(View.INVISIBLE);
                }
            }
            // nextInt(1601) yields 0..1600, so the count ranges from 1000 to 2600; a draw of 350
            // shows "1350". The number does not come from the bean.
            int randomNum = mRandom.nextInt(1601) + 1000;
            mNumCount.setText(String.valueOf(randomNum));
            // Clearing any shader left from an earlier bind and setting the start color gives a
            // solid fallback until the gradient is applied.
            mNumCount.getPaint().setShader(null);
            mNumCount.setTextColor(0xff89f6e5);
            // Posting defers the gradient until after layout, when getWidth() is known. The
            // gradient spans exactly the view's width, for example 0 to 180 px, and CLAMP holds
            // the end colors beyond it. If the width is still 0, the solid color stays.
            mNumCount.post(new Runnable() {
                @Override
                public void run() {
                    if (mNumCount.getWidth() > 0) {
                        LinearGradient linearGradient = new LinearGradient(0, 0, mNumCount.getWidth(), 0, new int[]{0xff89f6e5, 0xfffff6d9}, null, Shader.TileMode.CLAMP);
                        mNumCount.getPaint().setShader(linearGradient);
                        mNumCount.setTextColor(Color.WHITE);
                        mNumCount.invalidate();
                    }
                }
            });
            if (mType != null) {
                // The icon resource comes from MainIconUtil for the bean's type; the step is
                // skipped when the layout has no type view.
                mType.setImageResource(MainIconUtil.getLiveTypeIcon(bean.getType()));
            }
            // The avatars are random on each bind and not tied to the bean.
            RandomAvatarLoader.loadAvatars(mViewerAvatars);
        }
    }

    /**
     * Same binding as HorizontalVh but without the shop and type icons, and with a smaller random
     * count range.
     */
    class Vh extends RecyclerView.ViewHolder {
        ImageView mCover;
        TextView mName;
        TextView mTitle;
        TextView mNumCount;
        TextView mNumLabel;
        ImageView mViewerAvatars[];
        Random mRandom = new Random();

        public Vh(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.cover);
            mName = (TextView) itemView.findViewById(R.id.name);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mNumCount = (TextView) itemView.findViewById(R.id.num_count);
            mNumLabel = (TextView) itemView.findViewById(R.id.num_label);
            mViewerAvatars = new ImageView[5];
            mViewerAvatars[0] = itemView.findViewById(R.id.viewer_avatar_1);
            mViewerAvatars[1] = itemView.findViewById(R.id.viewer_avatar_2);
            mViewerAvatars[2] = itemView.findViewById(R.id.viewer_avatar_3);
            mViewerAvatars[3] = itemView.findViewById(R.id.viewer_avatar_4);
            mViewerAvatars[4] = itemView.findViewById(R.id.viewer_avatar_5);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(final LiveBean bean, final int position) {
            itemView.setTag(position);
            ImgLoader.display(mContext, bean.getThumb(), mCover);
            mName.setText(bean.getUserNiceName());
            if (mTitle != null) {
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText("ID: " + bean.getUid());
            }
            // nextInt(900) gives 0..899, so counts range from 100 to 999; a draw of 0 shows "100".
            int randomNum = mRandom.nextInt(900) + 100;
            mNumCount.setText(String.valueOf(randomNum));
            mNumCount.getPaint().setShader(null);
            mNumCount.setTextColor(0xff89f6e5);
            mNumCount.post(new Runnable() {
                @Override
                public void run() {
                    if (mNumCount.getWidth() > 0) {
                        LinearGradient linearGradient = new LinearGradient(0, 0, mNumCount.getWidth(), 0, new int[]{0xff89f6e5, 0xfffff6d9}, null, Shader.TileMode.CLAMP);
                        mNumCount.getPaint().setShader(linearGradient);
                        mNumCount.setTextColor(Color.WHITE);
                        mNumCount.invalidate();
                    }
                }
            });
            RandomAvatarLoader.loadAvatars(mViewerAvatars);
        }
    }




}
