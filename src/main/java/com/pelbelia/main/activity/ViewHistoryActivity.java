/*
 * Shows the user's viewing history as a paged list that refreshes on pull-down, loads the next
 * page when a scroll stops near the end, and can be cleared after a confirm dialog. main() builds
 * the list and attaches the listeners, then loadData() requests page mPage. Its callback empties
 * mList when mPage is 1 before appending the parsed rows, and steps mPage back when a later page
 * fails. mList is shared by reference with the adapter, so each change to it is followed by
 * notifyDataSetChanged. mLoading is true while a request is out and keeps the scroll listener from
 * asking for another page.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.ViewHistoryAdapter;
import com.pelbelia.main.bean.ViewHistoryBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史页面
 */
public class ViewHistoryActivity extends AbsActivity implements View.OnClickListener {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ViewHistoryAdapter mAdapter;
    /**
     * The same list object the adapter renders; it is changed in place and never replaced, so the
     * adapter always sees the current rows.
     */
    private List<ViewHistoryBean> mList;
    /**
     * Page of the most recent request, starting at 1; it is raised before a scroll load and
     * lowered again when that load fails.
     */
    private int mPage = 1;
    /**
     * Set at the start of loadData and cleared in either callback; only the scroll listener reads
     * it.
     */
    private boolean mLoading = false;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, ViewHistoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_history;
    }

    @Override
    protected void main() {
        setTitle("观看历史");
        findViewById(R.id.tv_clear).setOnClickListener(this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mList = new ArrayList<>();
        mAdapter = new ViewHistoryAdapter(mContext, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setColorSchemeResources(R.color.global);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next successful response clear the list before adding
                // rows. A later page still in flight is cancelled (its answer is dropped), so it
                // does not land on the refreshed list.
                mPage = 1;
                MainHttpUtil.cancel("getViewHistory");
                loadData();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checking only when scrolling comes to rest gives one check per gesture rather
                // than one per scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // The cast holds because main() installs a LinearLayoutManager.
                        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        // Loads once the last visible row is within three of the end: with 20
                        // rows, position 17 or later asks for page mPage + 1. With an empty list
                        // the bound is -3, so any idle scroll passes this check.
                        if (last >= mList.size() - 3) {
                            if (!mLoading) {
                                mPage++;
                                loadData();
                            }
                        }
                    }
                }
            }
        });
        // First request, for page 1.
        loadData();
    }

    private void loadData() {
        mLoading = true;
        MainHttpUtil.getViewHistory(1, mPage, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                mLoading = false;
                if (code == 0) {
                    // Page 1 replaces the whole list, while later pages append to it.
                    if(mPage == 1){
                        mList.clear();
                    }
                    // Each string in info is one JSON row; a row that parses to null is skipped
                    // rather than added.
                    if (info != null && info.length > 0) {
                        ViewHistoryBean bean;
                        for (String s : info) {
                            bean = JSON.parseObject(s, ViewHistoryBean.class);
                            if (bean != null) {
                                mList.add(bean);
                            }
                        }
                    }
                    // mAdapter is null after onDestroy, so a response that arrives later still
                    // updates mList but touches no views.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onError() {
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                // The spinner and the flag are reset and the list is kept. A later page that
                // failed steps back, so the next scroll asks for it again.
                mLoading = false;
                if (mPage > 1) {
                    mPage--;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clear) {
            showClearDialog();
        }
    }

    private void showClearDialog() {
        // With nothing to clear, only a toast is shown and neither the dialog nor the request is
        // made.
        if (mList == null || mList.isEmpty()) {
            ToastUtil.show("暂无观看记录");
            return;
        }
        new DialogUitl.Builder(mContext)
                .setContent("确定要清空所有观看记录吗？")
                .setCancelable(true)
                .setClickCallback(new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        clearHistory();
                    }
                })
                .build()
                .show();
    }

    private void clearHistory() {
        MainHttpUtil.clearViewHistory(1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The rows are removed only after the server reports code 0; otherwise the
                // server's message is shown and the list stays.
                if (code == 0) {
                    ToastUtil.show("清空成功");
                    mList.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.release();
        }
        // With mAdapter null, HTTP callbacks that finish after this point skip their notify calls.
        mAdapter = null;
        super.onDestroy();
    }
}
