/*
 * Combines a SwipeRefreshLayout, a RecyclerView and an empty-view container into a paged list. A
 * pull or initData loads page 1 and replaces the adapter's items, while scrolling to the bottom
 * loads mPage + 1 and appends. Every request goes through load, which sets mLoading, asks the
 * DataHelper for data, turns the reply into a list, and updates the page, the more-data flag and
 * the empty view. Until setDataHelper is called, loads do nothing.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.http.HttpCallback;

import java.util.List;

/**
 * 下拉刷新、上拉加载更多的列表。第 1 页替换数据，之后的页追加；
 * 第 1 页为空时显示空布局。数据由 DataHelper 提供。
 */
public class CommonRefreshView extends FrameLayout {

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView mRecyclerView;
    private final FrameLayout mEmptyContainer;
    private int mEmptyLayoutId;
    private DataHelper mDataHelper;
    /**
     * The page number of the last successful load. A failed load leaves it unchanged, so the next
     * loadMore retries the same page.
     */
    private int mPage;
    /**
     * Set when a request starts and cleared only in onFinish, so a refresh and a load-more never
     * overlap.
     */
    private boolean mLoading;
    /**
     * Becomes false after any page returns no items; only a non-empty page 1 turns it back on.
     */
    private boolean mHasMore = true;

    public CommonRefreshView(Context context) {
        this(context, null);
    }

    public CommonRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the refresh layout, so it is drawn above the list when visible.
        mEmptyContainer = new FrameLayout(context);
        mEmptyContainer.setVisibility(GONE);
        addView(mEmptyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setOnRefreshListener(this::initData);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                //滑到底部，加载下一页
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void setEmptyLayoutId(int emptyLayoutId) {
        mEmptyLayoutId = emptyLayoutId;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setDataHelper(DataHelper dataHelper) {
        mDataHelper = dataHelper;
        // The helper's adapter is attached here, so load can fetch it from the helper later.
        mRecyclerView.setAdapter(dataHelper.getAdapter());
    }

    /**
     * 加载第 1 页（刷新）
     */
    public void initData() {
        if (mDataHelper == null || mLoading) {
            // Stops the spinner that a pull started, since the pull is ignored while a load runs
            // or when no helper is set.
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        load(1);
    }

    private void loadMore() {
        if (mDataHelper == null || mLoading || !mHasMore) {
            return;
        }
        load(mPage + 1);
    }

    @SuppressWarnings("unchecked")
    private void load(final int page) {
        mLoading = true;
        mDataHelper.loadData(page, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                RefreshAdapter adapter = mDataHelper.getAdapter();
                // A non-zero code counts as a failure for this page.
                if (code != 0) {
                    onFailure(page);
                    return;
                }
                List list = mDataHelper.processData(info);
                int count = list != null ? list.size() : 0;
                mPage = page;
                // Example: page 3 returning 0 items sets mHasMore false, so further scrolls do
                // nothing until a refresh brings back a non-empty page 1.
                mHasMore = count > 0;
                if (page == 1) {
                    adapter.setList(list);
                    // The empty layout is decided only on page 1; an empty later page just stops
                    // further loading.
                    showEmpty(count == 0);
                    mDataHelper.onRefreshSuccess(list, count);
                } else {
                    adapter.addList(list);
                    mDataHelper.onLoadMoreSuccess(list, count);
                }
            }

            @Override
            public void onError() {
                onFailure(page);
            }

            @Override
            public void onFinish() {
                mLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void onFailure(int page) {
        // A page 1 failure is reported as a refresh failure, and any other page as a load-more
        // failure.
        if (page == 1) {
            mDataHelper.onRefreshFailure();
        } else {
            mDataHelper.onLoadMoreFailure();
        }
    }

    private void showEmpty(boolean empty) {
        // Inflated once on the first empty result and reused afterwards. With no layout id the
        // container stays empty but is still shown.
        if (empty && mEmptyLayoutId != 0 && mEmptyContainer.getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(mEmptyLayoutId, mEmptyContainer, true);
        }
        mEmptyContainer.setVisibility(empty ? VISIBLE : GONE);
    }

    /**
     * Supplies the adapter and the data: loadData fetches page p, processData turns the reply's
     * info into items, and the remaining callbacks report each outcome.
     */
    public interface DataHelper<T> {

        RefreshAdapter<T> getAdapter();

        void loadData(int p, HttpCallback callback);

        List<T> processData(String[] info);

        void onRefreshSuccess(List<T> list, int listCount);

        void onRefreshFailure();

        void onLoadMoreSuccess(List<T> loadItemList, int loadItemCount);

        void onLoadMoreFailure();
    }
}
