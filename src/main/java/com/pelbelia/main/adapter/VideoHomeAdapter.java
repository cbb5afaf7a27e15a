/*
 * Adapts VideoBean items for a video grid and can insert one create card that has no entry in
 * mList. With the card on, getItemCount adds one row. The card sits at adapter position 1, or at 0
 * when the list is empty. getItemViewType, onBindViewHolder and the click listener all map adapter
 * positions back to list indexes by the same rule: position 0 maps to index 0 and any later
 * position p maps to p - 1. Taps on video cards reach mOnItemClickListener with the list index,
 * and taps on the card reach mOnCreateClickListener.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.video.bean.VideoBean;

/**
 * 首页视频
 */

public class VideoHomeAdapter extends RefreshAdapter<VideoBean> {

    private static final int TYPE_CREATE = 1;
    private static final int TYPE_VIDEO = 2;
    /**
     * Shared by every video holder; it turns the tagged adapter position back into a list index.
     */
    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mOnCreateClickListener;
    private boolean mShowCreateCard = false;
    private boolean mShowLikeCount = false;

    public VideoHomeAdapter(Context context) {
        super(context);
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                int position = (int) tag;
                int realIndex = position;
                if (mShowCreateCard) {
                    // With items A, B and C and the card on, position 0 is A (index 0), position 1
                    // is the card, and position 3 is C (index 2).
                    realIndex = position == 0 ? 0 : position - 1;
                }
                // An index outside the list or a null entry ends the tap without a callback.
                if (realIndex < 0 || realIndex >= mList.size()) {
                    return;
                }
                VideoBean bean = mList.get(realIndex);
                if (bean == null) {
                    return;
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(bean, realIndex);
                }
            }
        };
    }

    /**
     * Neither this setter nor setShowLikeCount notifies the adapter, so the caller has to refresh
     * before already bound rows reflect the change.
     */
    public void setShowCreateCard(boolean showCreateCard) {
        mShowCreateCard = showCreateCard;
    }

    public void setOnCreateClickListener(View.OnClickListener onCreateClickListener) {
        mOnCreateClickListener = onCreateClickListener;
    }

    public void setShowLikeCount(boolean showLikeCount) {
        mShowLikeCount = showLikeCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (!mShowCreateCard) return TYPE_VIDEO;
        // With no videos, the card is the only row, at position 0.
        if (super.getItemCount() == 0) {
            return position == 0 ? TYPE_CREATE : TYPE_VIDEO;
        }
        // With videos, the card takes position 1, so the first video stays at position 0.
        return position == 1 ? TYPE_CREATE : TYPE_VIDEO;
    }

    @Override
    public int getItemCount() {
        // super.getItemCount() counts mList; the card adds one row on top of it.
        return mShowCreateCard ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CREATE) {
            return new CreateVh(mInflater.inflate(R.layout.item_video_create, parent, false));
        }
        return new Vh(mInflater.inflate(R.layout.item_video_home, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof CreateVh) {
            // The card only stores its position, since its listener needs no bean.
            vh.itemView.setTag(position);
        } else if (vh instanceof Vh) {
            int realIndex = position;
            if (mShowCreateCard) {
                realIndex = position == 0 ? 0 : position - 1;
            }
            // A position that maps past the end of the list leaves the holder unbound.
            if (realIndex >= 0 && realIndex < mList.size()) {
                ((Vh) vh).setData(mList.get(realIndex), position);
            }
        }
    }

    /**
     * 删除视频
     */
    public void deleteVideo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        int size = mList.size();
        // Only the first video with a matching id is removed.
        for (int i = 0; i < size; i++) {
            VideoBean bean = mList.get(i);
            if (videoId.equals(bean.getId())) {
                mList.remove(i);
                // The adapter position of index i: the card at position 1 shifts later videos by one.
                notifyItemRemoved(mShowCreateCard && i > 0 ? i + 1 : i);
                break;
            }
        }
    }

    /**
     * 视频支付成功，更新视频数据
     */
    public void onVideoChargeSuccess(String videoId, String videoHref) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            VideoBean bean = mList.get(i);
            if (videoId.equals(bean.getId())) {
                // Marks the video as viewable and swaps in the new link on the same bean object.
                // No notify call follows, so a bound row keeps its current views until it is
                // rebound.
                bean.setCansee(1);
                // 支付后更新视频链接
                bean.setHref(videoHref);
                break;
            }
        }
    }

    class CreateVh extends RecyclerView.ViewHolder {

        public CreateVh(View itemView) {
            super(itemView);
            // Forwards the tapped view to whichever create listener is set at tap time, so
            // setOnCreateClickListener may be called after the holders exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCreateClickListener != null) {
                        mOnCreateClickListener.onClick(v);
                    }
                }
            });
        }
    }


    class Vh extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTitle;
        View mImgPrivate;
        View mLlLike;
        TextView mLikeCount;
        View mImgBottomShadow;

        public Vh(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mImgPrivate = itemView.findViewById(R.id.img_private);
            mLlLike = itemView.findViewById(R.id.ll_like);
            mLikeCount = (TextView) itemView.findViewById(R.id.like_count);
            mImgBottomShadow = itemView.findViewById(R.id.img_bottom_shadow);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(final VideoBean bean, int position) {
            // The tag is the adapter position, not the list index; the shared listener does the
            // conversion.
            itemView.setTag(position);
            mTitle.setText(bean.getTitle());
            // isPrivate() picks the blurred thumbnail, while getIsprivate() == 1 separately
            // decides whether the private marker view shows.
            if (bean.isPrivate()) {
                ImgLoader.displayBlur(mContext, bean.getThumb(), mImg);
            } else {
                ImgLoader.display(mContext, bean.getThumb(), mImg);
            }
            if (bean.getIsprivate() == 1) {
                // Visibility is changed only when it differs from the wanted state.
                if (mImgPrivate.getVisibility() != View.VISIBLE) {
                    mImgPrivate.setVisibility(View.VISIBLE);
                }
            } else {
                if (mImgPrivate.getVisibility() == View.VISIBLE) {
                    mImgPrivate.setVisibility(View.INVISIBLE);
                }
            }
            // Like mode shows the like row and hides the title and bottom shadow; the other branch
            // reverses this. When the layout has no ll_like view, neither branch runs and the
            // title keeps its inflated visibility.
            if (mShowLikeCount && mLlLike != null) {
                mLlLike.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                if (mImgBottomShadow != null) {
                    mImgBottomShadow.setVisibility(View.GONE);
                }
                if (mLikeCount != null) {
                    mLikeCount.setText(bean.getLikeNum());
                }
            } else if (mLlLike != null) {
                mLlLike.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                if (mImgBottomShadow != null) {
                    mImgBottomShadow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
