/*
 * Lists trade records in a RefreshAdapter. onCreateViewHolder inflates one row layout per item,
 * and onBindViewHolder hands the bean at that position in mList to the row's holder, which fills
 * the title, time and coin text.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.bean.TradeRecordBean;
import com.pelbelia.main.R;

/**
 * 交易记录列表
 */
public class TradeRecordAdapter extends RefreshAdapter<TradeRecordBean> {

    public TradeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_trade_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ((Vh) vh).setData(mList.get(position));
    }

    class Vh extends RecyclerView.ViewHolder {

        TextView mTitle;
        TextView mTime;
        TextView mCoin;

        Vh(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
            mTime = itemView.findViewById(R.id.tv_time);
            mCoin = itemView.findViewById(R.id.tv_coin);
        }

        void setData(TradeRecordBean bean) {
            // Action and content are joined with a space; for example, action A and content B show
            // as "A B".
            mTitle.setText(bean.getAction() + " " + bean.getContent());
            mTime.setText(bean.getAddtime());
            // The amount is always shown as spent, with a leading minus; for example, 20 becomes
            // "-20".
            mCoin.setText("-" + bean.getTotalcoin());
        }
    }
}
