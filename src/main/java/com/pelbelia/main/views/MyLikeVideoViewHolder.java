/*
 * Shows liked videos in a two-column grid driven by CommonRefreshView. init hands the refresh view
 * a DataHelper that supplies the adapter, fetches page p through VideoHttpUtil.getLikeVideos and
 * turns the reply into VideoBean objects. loadData then starts the first load, so init must run
 * before it. release cancels any pending request by its GET_LIKE_VIDEOS tag.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.VideoHomeAdapter;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 我点赞的视频，显示点赞数
 */
public class MyLikeVideoViewHolder extends AbsMainViewHolder {

    private CommonRefreshView mRefreshView;
    private VideoHomeAdapter mAdapter;

    public MyLikeVideoViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_like_video;
    }

    @Override
    public void init() {
        mRefreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        mRefreshView.setEmptyLayoutId(R.layout.view_no_data_like_video);
        mRefreshView.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<VideoBean>() {
            @Override
            public RefreshAdapter<VideoBean> getAdapter() {
                // The adapter is created on the first request and reused by every later refresh.
                if (mAdapter == null) {
                    mAdapter = new VideoHomeAdapter(mContext);
                    mAdapter.setShowLikeCount(true);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                VideoHttpUtil.getLikeVideos(p, callback);
            }

            @Override
            public List<VideoBean> processData(String[] info) {
                // Arrays.toString joins the entries as [a, b], which parses as a JSON array when
                // each entry is a JSON object. For example, two entries {"id":"1"} and {"id":"2"}
                // become [{"id":"1"}, {"id":"2"}], and an empty info array becomes [] and gives an
                // empty list.
                return JSON.parseArray(Arrays.toString(info), VideoBean.class);
            }

            // This section adds no work of its own on refresh or load-more success or failure.
            @Override
            public void onRefreshSuccess(List<VideoBean> list, int listCount) {
            }

            @Override
            public void onRefreshFailure() {
            }

            @Override
            public void onLoadMoreSuccess(List<VideoBean> loadItemList, int loadItemCount) {
            }

            @Override
            public void onLoadMoreFailure() {
            }
        });
    }

    @Override
    public void loadData() {
        mRefreshView.initData();
    }

    @Override
    public void release() {
        VideoHttpUtil.cancel(VideoHttpUtil.GET_LIKE_VIDEOS);
    }
}
