package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.TradeRecordBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.TradeRecordAdapter;

import java.util.List;

/**
 * 交易记录
 */

public class TradeRecordActivity extends AbsActivity implements View.OnClickListener {

    private TextView mTvCoin;       //金币数
    private TextView mTvCoinName;   //金币名称
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TradeRecordAdapter mAdapter;
    private View mEmptyView;
    /**
     * Pages start at 1. Page 1 replaces the adapter list; later pages append to it. A later page
     * that fails steps back, so the next scroll asks for it again.
     */
    private int mPage = 1;
    private boolean mLoading;
    private String mCoinName;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, TradeRecordActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_record;
    }

    @Override
    protected void main() {
        mCoinName = CommonAppConfig.getInstance().getCoinName();
        findViewById(R.id.btn_back).setOnClickListener(this);
        ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        // Assumes a logged-in user; getUserBean() is dereferenced without a null check.
        ImgLoader.displayAvatar(mContext, CommonAppConfig.getInstance().getUserBean().getAvatar(), ivAvatar);
        mTvCoin = (TextView) findViewById(R.id.tv_coin);
        mTvCoinName = (TextView) findViewById(R.id.tv_coin_name);
        mTvCoinName.setText("我的" + mCoinName);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.global);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it. A later page still in flight is cancelled (its answer is dropped), so the
                // refresh is not skipped and that page does not land on the refreshed list.
                mPage = 1;
                CommonHttpUtil.cancel("getTradeRecord");
                mLoading = false;
                loadData();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new TradeRecordAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = findViewById(R.id.ll_empty);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!mLoading) {
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (manager != null) {
                            int lastPosition = manager.findLastVisibleItemPosition();
                            // Loads ahead when the last visible row is within the last three.
                            // Example: with 20 items, position 17 or higher triggers the next
                            // page.
                            if (lastPosition >= mAdapter.getItemCount() - 3) {
                                mPage++;
                                loadData();
                            }
                        }
                    }
                }
            }
        });
        loadBalance();
        loadData();
    }

    private void loadBalance() {
        CommonHttpUtil.getBalance(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    String coin = obj.getString("coin");
                    if (mTvCoin != null) {
                        mTvCoin.setText(coin);
                    }
                }
            }
        });
    }

    private void loadData() {
        // Prevents overlapping requests. The flag is cleared only in onFinish().
        if (mLoading) {
            return;
        }
        mLoading = true;
        CommonHttpUtil.getTradeRecord(0, mPage, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    List<TradeRecordBean> list = JSON.parseArray(obj.getString("list"), TradeRecordBean.class);
                    if (mAdapter != null) {
                        // mPage is read when the response arrives, so it must not change while a
                        // request is in flight: the mLoading guard ensures this, and a refresh
                        // cancels the request it interrupts.
                        if (mPage == 1) {
                            mAdapter.setList(list);
                        } else {
                            mAdapter.addList(list);
                        }
                    }
                    if (mEmptyView != null) {
                        // Reflects the adapter after the update, so an empty later page does not
                        // hide rows that are already loaded.
                        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // On failure only the first page can show the empty view, and only if nothing
                    // is listed. A later page that failed is asked for again on the next scroll.
                    if (mPage == 1) {
                        if (mEmptyView != null && mAdapter.getItemCount() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mPage--;
                    }
                }
            }

            @Override
            public void onError() {
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onFinish() {
                // Runs on both success and failure, so loading can resume and the spinner stops.
                mLoading = false;
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
