/*
 * Shows a paged list of interaction messages with a back button. init binds the refresh view to a
 * data helper that fetches each page through ImHttpUtil, parses the returned strings into
 * InteractionMessageBean objects and fills a single lazily created adapter. loadData starts
 * loading once init has run. release cancels the list request and drops the listener, and back
 * clicks are reported through ActionListener.
 */
package com.pelbelia.im.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.im.R;
import com.pelbelia.im.adapter.InteractionMessageAdapter;
import com.pelbelia.im.bean.InteractionMessageBean;
import com.pelbelia.im.http.ImHttpUtil;

import java.util.Arrays;
import java.util.List;

public class InteractionMessageViewHolder extends AbsViewHolder implements View.OnClickListener {

    private CommonRefreshView mRefreshView;
    private InteractionMessageAdapter mAdapter;
    private ActionListener mActionListener;

    public InteractionMessageViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_interaction_msg;
    }

    @Override
    public void init() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        mRefreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        // Layout shown when a load returns no items.
        mRefreshView.setEmptyLayoutId(R.layout.view_no_data_sys_msg);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<InteractionMessageBean>() {
            @Override
            public RefreshAdapter<InteractionMessageBean> getAdapter() {
                // Built on first request and reused afterwards, so every call returns the same
                // adapter.
                if (mAdapter == null) {
                    mAdapter = new InteractionMessageAdapter(mContext);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // p is the page the refresh view asks for; the result is reported to the callback
                // it supplies.
                ImHttpUtil.getInteractionMessageList(p, callback);
            }

            @Override
            public List<InteractionMessageBean> processData(String[] info) {
                // Arrays.toString wraps the elements in brackets and joins them with ", ", so
                // strings that are each a JSON object become one JSON array. For example, {"id":1}
                // and {"id":2} give [{"id":1}, {"id":2}]. An empty array gives [] and so an empty
                // list.
                return JSON.parseArray(Arrays.toString(info), InteractionMessageBean.class);
            }

            // Left empty: nothing beyond the refresh view's own handling happens on refresh or
            // load-more results.
            @Override
            public void onRefreshSuccess(List<InteractionMessageBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<InteractionMessageBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    public void loadData() {
        if (mRefreshView != null) {
            // mRefreshView is null until init has run, so an earlier call does nothing.
            mRefreshView.initData();
        }
    }


    @Override
    public void release() {
        // Clearing the listener keeps later back clicks from reaching the owner. The cancel uses
        // the tag "getInteractionMessageList", matching the list call that loadData triggers.
        mActionListener = null;
        ImHttpUtil.cancel("getInteractionMessageList");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the back button is registered with this click listener in init.
        if (i == R.id.btn_back) {
            if (mActionListener != null) {
                mActionListener.onBackClick();
            }
        }
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    public interface ActionListener {
        void onBackClick();
    }
}
