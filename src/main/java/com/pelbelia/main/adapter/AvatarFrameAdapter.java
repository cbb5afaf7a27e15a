/*
 * Holds its own copy of a list of avatar frames for a RecyclerView, shows each as a thumbnail,
 * name and price, and keeps one row marked as selected. setList replaces the rows and resets the
 * selection to index 0. A tap moves the selection through setSelectedPosition and then reports the
 * bean and index to the listener, if one is set.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.AvatarFrameBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像框列表适配器
 */
public class AvatarFrameAdapter extends RecyclerView.Adapter<AvatarFrameAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Owned by the adapter: setList copies into it, so later changes to the caller's list do not
     * show here.
     */
    private List<AvatarFrameBean> mList;
    private OnItemClickListener mListener;
    /**
     * Index into mList of the highlighted item, starting at 0. setList puts it back on 0, the
     * item that the activity selects after every load.
     */
    private int mSelectedPosition = 0;

    public interface OnItemClickListener {
        void onItemClick(AvatarFrameBean bean, int position);
    }

    public AvatarFrameAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<AvatarFrameBean> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mSelectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Only the old and new rows are rebound. With 3 rows and the selection moving from 0 to 2,
     * rows 0 and 2 redraw and row 1 does not.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    /**
     * Returns null when the list is empty, because index 0 then fails the size check.
     */
    public AvatarFrameBean getSelectedItem() {
        if (mSelectedPosition >= 0 && mSelectedPosition < mList.size()) {
            return mList.get(mSelectedPosition);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_avatar_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AvatarFrameBean bean = mList.get(position);

        // 加载头像框缩略图
        ImgLoader.display(mContext, bean.getThumb(), holder.imgFrame);

        // 设置名称
        holder.tvName.setText(bean.getName());

        // 设置价格
        holder.tvPrice.setText(bean.getPriceText());

        // 选中状态
        holder.itemView.setSelected(position == mSelectedPosition);

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, because the one passed to
            // onBindViewHolder can be stale after rows shift. NO_POSITION means the row is leaving
            // the list, so the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // The selection is updated before the listener runs, so a listener that calls
                // getSelectedItem already gets the tapped frame.
                setSelectedPosition(pos);
                if (mListener != null) {
                    mListener.onItemClick(mList.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFrame;
        TextView tvName;
        TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            imgFrame = itemView.findViewById(R.id.img_frame);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
