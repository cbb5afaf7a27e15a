/*
 * Base list adapter that owns its list: setList replaces the contents and redraws everything,
 * while addList appends and reports only the inserted range. Subclasses bind items and can use
 * mOnItemClickListener and canClick to handle taps.
 */
package com.pelbelia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.utils.ClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 可刷新/加载更多的列表适配器，CommonRefreshView 使用
 */
public abstract class RefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList;
    protected OnItemClickListener<T> mOnItemClickListener;

    public RefreshAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The adapter's own list, so later changes to a list passed in do not affect it.
        mList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 替换全部数据（刷新）
     */
    public void setList(List<T> list) {
        mList.clear();
        // A null list just empties the adapter.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据（加载更多）
     */
    public void addList(List<T> list) {
        // Null or empty input returns early, with no notify.
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = mList.size();
        mList.addAll(list);
        // Example: with 10 items and 5 appended, positions 10 to 14 are reported as inserted.
        notifyItemRangeInserted(start, list.size());
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    protected boolean canClick() {
        // Subclasses call this so taps are filtered through ClickUtil.canClick.
        return ClickUtil.canClick();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T bean, int position);
    }
}
