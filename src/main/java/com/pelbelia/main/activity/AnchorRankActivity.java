/*
 * Shows a ranking with a week tab and a month tab. Each tab switch requests page 1 for that
 * period, parses each returned JSON string into a RankBean and hands the list to showRankData. The
 * first three entries fill fixed podium views. Entries from the fourth on are copied into
 * mRankList, which the inner adapter reads to draw rows numbered from 4. isWeekSelected is the one
 * piece of state that decides both the tab styling and the period sent with the request.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class AnchorRankActivity extends AbsActivity implements View.OnClickListener {

    private TextView mTabMonth;
    private TextView mTabWeek;
    /**
     * Starts true, so the first load asks for the week ranking. updateTabUI runs only on a switch,
     * so before any tap the tabs look as the layout defines them.
     */
    private boolean isWeekSelected = true;
    private RecyclerView mRecyclerRank;
    private RankAdapter mRankAdapter;
    /**
     * Holds only ranks 4 onward and is the adapter's data source, so every change to it must be
     * followed by notifyDataSetChanged, as showRankData does.
     */
    private List<RankBean> mRankList = new ArrayList<>();
    private ImageView mTop1Avatar;
    private ImageView mTop2Avatar;
    private ImageView mTop3Avatar;
    private ImageView mTop1AvatarFrame;
    private ImageView mTop2AvatarFrame;
    private ImageView mTop3AvatarFrame;
    private TextView mTop1Name;
    private TextView mTop2Name;
    private TextView mTop3Name;
    private TextView mTop1Value;
    private TextView mTop2Value;
    private TextView mTop3Value;

    public static void forward(Context context) {
        Intent intent = new Intent(context, AnchorRankActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_anchor_rank;
    }

    @Override
    protected void main() {
        super.main();
        setTitle("排行榜");
        
        // Transparent title bar with black title and back button
        findViewById(R.id.fl_top).setBackgroundColor(Color.TRANSPARENT);
        
        // The null checks let the screen work with a title bar layout that lacks these views.
        TextView titleView = findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setTextColor(Color.BLACK);
        }
        
        ImageView btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setColorFilter(Color.BLACK);
        }
        
        // The views must be found before loadData runs, because its callback writes into the
        // podium views and the adapter.
        initTab();
        initTopViews();
        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        mRecyclerRank = findViewById(R.id.recycler_rank);
        mRecyclerRank.setLayoutManager(new LinearLayoutManager(mContext));
        mRankAdapter = new RankAdapter();
        mRecyclerRank.setAdapter(mRankAdapter);
    }

    private void initTab() {
        mTabMonth = findViewById(R.id.tab_month);
        mTabWeek = findViewById(R.id.tab_week);
        mTabMonth.setOnClickListener(this);
        mTabWeek.setOnClickListener(this);
    }

    private void initTopViews() {
        mTop1Avatar = findViewById(R.id.top1_avatar);
        mTop2Avatar = findViewById(R.id.top2_avatar);
        mTop3Avatar = findViewById(R.id.top3_avatar);
        mTop1AvatarFrame = findViewById(R.id.top1_avatar_frame);
        mTop2AvatarFrame = findViewById(R.id.top2_avatar_frame);
        mTop3AvatarFrame = findViewById(R.id.top3_avatar_frame);
        mTop1Name = findViewById(R.id.top1_name);
        mTop2Name = findViewById(R.id.top2_name);
        mTop3Name = findViewById(R.id.top3_name);
        mTop1Value = findViewById(R.id.top1_value);
        mTop2Value = findViewById(R.id.top2_value);
        mTop3Value = findViewById(R.id.top3_value);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing, so no duplicate request is sent.
        // Only a real switch flips the flag, restyles both tabs and reloads.
        int id = v.getId();
        if (id == R.id.tab_month) {
            if (isWeekSelected) {
                isWeekSelected = false;
                updateTabUI();
                loadData();
            }
        } else if (id == R.id.tab_week) {
            if (!isWeekSelected) {
                isWeekSelected = true;
                updateTabUI();
                loadData();
            }
        }
    }

    /**
     * One tab gets the selected background and white text; the other has its background removed
     * (resource 0) and gray text. Both branches set both tabs, so no styling from the previous
     * state is left behind.
     */
    private void updateTabUI() {
        if (isWeekSelected) {
            mTabWeek.setBackgroundResource(R.drawable.bg_rank_tab_selected);
            mTabWeek.setTextColor(Color.WHITE);
            mTabMonth.setBackgroundResource(0);
            mTabMonth.setTextColor(Color.parseColor("#666666"));
        } else {
            mTabMonth.setBackgroundResource(R.drawable.bg_rank_tab_selected);
            mTabMonth.setTextColor(Color.WHITE);
            mTabWeek.setBackgroundResource(0);
            mTabWeek.setTextColor(Color.parseColor("#666666"));
        }
    }

    private void loadData() {
        // The period string sent follows the flag. The page is always 1, so the whole ranking
        // comes from a single response.
        String type = isWeekSelected ? "week" : "month";
        MainHttpUtil.anchorRankList(type, 1, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A nonzero code, a null info or an empty info shows an empty ranking, so nothing
                // of the other tab stays under this one.
                if (code == 0 && info != null && info.length > 0) {
                    try {
                        List<RankBean> list = new ArrayList<>();
                        // Each element of info is one entry's JSON. Null parse results are skipped
                        // and later entries move up: with A, null, B, C, D the podium shows A, B
                        // and C, and the list shows D as rank 4.
                        for (String json : info) {
                            RankBean bean = JSON.parseObject(json, RankBean.class);
                            if (bean != null) {
                                list.add(bean);
                            }
                        }
                        // If every element fails to parse, the ranking shows empty.
                        showRankData(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showRankData(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Fills the podium by position: index 0 is first place, 1 is second and 2 is third, and each
     * place with no entry is cleared. For example, a list of two entries fills first and second
     * place, clears third and leaves the adapter empty.
     */
    private void showRankData(List<RankBean> list) {
        // Top 1
        if (list.size() > 0) {
            RankBean top1 = list.get(0);
            ImgLoader.display(mContext, top1.getAvatar_thumb(), mTop1Avatar);
            mTop1Name.setText(top1.getUser_nickname());
            // On the podium the popularity gets a label prefix, while the list rows show the bare
            // value.
            mTop1Value.setText("人气 " + top1.getPopularity());
            // An empty frame URL loads nothing and clears the frame view.
            ImgLoader.display(mContext, top1.getAvatar_frame(), mTop1AvatarFrame);
        } else {
            // No entry for this place: nothing of the previous list stays.
            mTop1Avatar.setImageDrawable(null);
            mTop1AvatarFrame.setImageDrawable(null);
            mTop1Name.setText("");
            mTop1Value.setText("");
        }
        // Top 2
        if (list.size() > 1) {
            RankBean top2 = list.get(1);
            ImgLoader.display(mContext, top2.getAvatar_thumb(), mTop2Avatar);
            mTop2Name.setText(top2.getUser_nickname());
            mTop2Value.setText("人气 " + top2.getPopularity());
            ImgLoader.display(mContext, top2.getAvatar_frame(), mTop2AvatarFrame);
        } else {
            // No entry for this place: nothing of the previous list stays.
            mTop2Avatar.setImageDrawable(null);
            mTop2AvatarFrame.setImageDrawable(null);
            mTop2Name.setText("");
            mTop2Value.setText("");
        }
        // Top 3
        if (list.size() > 2) {
            RankBean top3 = list.get(2);
            ImgLoader.display(mContext, top3.getAvatar_thumb(), mTop3Avatar);
            mTop3Name.setText(top3.getUser_nickname());
            mTop3Value.setText("人气 " + top3.getPopularity());
            ImgLoader.display(mContext, top3.getAvatar_frame(), mTop3AvatarFrame);
        } else {
            // No entry for this place: nothing of the previous list stays.
            mTop3Avatar.setImageDrawable(null);
            mTop3AvatarFrame.setImageDrawable(null);
            mTop3Name.setText("");
            mTop3Value.setText("");
        }
        // Rank 4 onwards
        mRankList.clear();
        if (list.size() > 3) {
            for (int i = 3; i < list.size(); i++) {
                mRankList.add(list.get(i));
            }
        }
        // A full refresh is used because the whole content may have changed, not single rows.
        mRankAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel("anchorRankList");
        super.onDestroy();
    }

    /**
     * Fastjson fills these fields from JSON keys through the matching setters, so the underscored
     * names must match the server's keys. Every value, popularity included, is kept as a string
     * and shown as it comes.
     */
    public static class RankBean {
        private String uid;
        private String user_nickname;
        private String avatar;
        private String avatar_thumb;
        private String popularity;
        private String level_anchor;
        private String avatar_frame;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar_thumb() {
            return avatar_thumb;
        }

        public void setAvatar_thumb(String avatar_thumb) {
            this.avatar_thumb = avatar_thumb;
        }

        public String getPopularity() {
            return popularity;
        }

        public void setPopularity(String popularity) {
            this.popularity = popularity;
        }

        public String getLevel_anchor() {
            return level_anchor;
        }

        public void setLevel_anchor(String level_anchor) {
            this.level_anchor = level_anchor;
        }

        public String getAvatar_frame() {
            return avatar_frame;
        }

        public void setAvatar_frame(String avatar_frame) {
            this.avatar_frame = avatar_frame;
        }
    }

    /**
     * Draws only mRankList, the entries after the podium. As an inner class it reads the
     * activity's list and mContext directly.
     */
    private class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_anchor_rank, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RankBean bean = mRankList.get(position);
            // Row numbers are offset by the three podium places, so adapter position 0 shows rank
            // 4.
            holder.tvRank.setText(String.valueOf(position + 4));
            holder.tvName.setText(bean.getUser_nickname());
            holder.tvValue.setText(bean.getPopularity());
            ImgLoader.display(mContext, bean.getAvatar_thumb(), holder.imgAvatar);
            // Visibility is set in both branches because a recycled row may still carry it from an
            // earlier entry. A null or empty frame URL hides the frame view instead of loading it.
            if (bean.getAvatar_frame() != null && !bean.getAvatar_frame().isEmpty()) {
                holder.imgAvatarFrame.setVisibility(View.VISIBLE);
                ImgLoader.display(mContext, bean.getAvatar_frame(), holder.imgAvatarFrame);
            } else {
                holder.imgAvatarFrame.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mRankList.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not search the view tree
         * each time.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvRank;
            ImageView imgAvatar;
            ImageView imgAvatarFrame;
            TextView tvName;
            TextView tvValue;

            ViewHolder(View itemView) {
                super(itemView);
                tvRank = itemView.findViewById(R.id.tv_rank);
                tvName = itemView.findViewById(R.id.tv_name);
                tvValue = itemView.findViewById(R.id.tv_value);
                imgAvatar = itemView.findViewById(R.id.img_avatar);
                imgAvatarFrame = itemView.findViewById(R.id.img_avatar_frame);
            }
        }
    }
}
