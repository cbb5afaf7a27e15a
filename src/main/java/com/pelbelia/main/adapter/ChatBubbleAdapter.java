/*
 * Keeps a private copy of a list of chat bubbles for a RecyclerView, shows each as a thumbnail,
 * name and price, and highlights one of them. setList swaps in new rows and moves the highlight
 * back to index 0. A tap moves the highlight through setSelectedPosition and then passes the bean
 * and its index to the listener, when one is set.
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
import com.pelbelia.main.bean.ChatBubbleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天气泡列表适配器
 */
public class ChatBubbleAdapter extends RecyclerView.Adapter<ChatBubbleAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled only by setList, which copies the given rows, so the caller's list can change
     * afterwards without affecting this adapter.
     */
    private List<ChatBubbleBean> mList;
    private OnItemClickListener mListener;
    /**
     * Index into mList of the highlighted bubble, starting at 0. setList puts it back on 0, the
     * bubble that the activity selects after every load.
     */
    private int mSelectedPosition = 0;

    public interface OnItemClickListener {
        void onItemClick(ChatBubbleBean bean, int position);
    }

    public ChatBubbleAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<ChatBubbleBean> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mSelectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * Notifies just the previous and the new index: moving from 1 to 4 rebinds rows 1 and 4 only,
     * which toggles their selected state.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }

    /**
     * Null on an empty list, since the stored index 0 is then out of range.
     */
    public ChatBubbleBean getSelectedItem() {
        if (mSelectedPosition >= 0 && mSelectedPosition < mList.size()) {
            return mList.get(mSelectedPosition);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_chat_bubble, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatBubbleBean bean = mList.get(position);

        // 加载气泡缩略图
        ImgLoader.display(mContext, bean.getThumb(), holder.imgBubble);

        // 设置名称
        holder.tvName.setText(bean.getName());

        // 设置价格
        holder.tvPrice.setText(bean.getPriceText());

        // 选中状态
        holder.itemView.setSelected(position == mSelectedPosition);

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // The holder's current index is used instead of the bound one, which can be out of
            // date once rows move; a tap on a row with NO_POSITION does nothing.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // The highlight changes first, so getSelectedItem called from the listener already
                // returns the tapped bubble.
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
        ImageView imgBubble;
        TextView tvName;
        TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            imgBubble = itemView.findViewById(R.id.img_bubble);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
