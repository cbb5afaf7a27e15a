/*
 * Lets the user preview, buy, wear and take off avatar frames. Loading runs in two steps: the
 * user's own data first sets the worn frame id and the owned ids. Only after that answer succeeds
 * is the catalog fetched, and each of its frames is marked owned by checking those ids. The
 * selected frame drives the preview and a single button whose action depends on whether the frame
 * is worn, owned or neither. A worn id of "0" means no frame.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.AvatarFrameAdapter;
import com.pelbelia.main.bean.AvatarFrameBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class AvatarFrameActivity extends AbsActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private AvatarFrameAdapter mAdapter;
    private ImageView mImgAvatar;
    private ImageView mImgFrame;
    private TextView mTvFrameName;
    private TextView mTvPrice;
    private TextView mTvDuration;
    private TextView mBtnAction;
    
    /**
     * "0" stands for no worn frame. It is also what unwearFrame sends and what a missing "current"
     * key falls back to.
     */
    private String mCurrentFrameId = "0";
    private String mCoin = "0";
    private AvatarFrameBean mSelectedBean;
    /**
     * Filled by loadData and read only while marking catalog entries, so ownership shown in the
     * grid reflects the last answer to loadData.
     */
    private List<String> mOwnedFrameIds = new ArrayList<>();

    public static void forward(Context c) {
        Intent intent = new Intent(c, AvatarFrameActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_avatar_frame;
    }

    @Override
    protected void main() {
        setTitle("头像框");
        
        mImgAvatar = findViewById(R.id.img_avatar);
        mImgFrame = findViewById(R.id.img_frame_preview);
        mTvFrameName = findViewById(R.id.tv_frame_name);
        mTvPrice = findViewById(R.id.tv_price);
        mTvDuration = findViewById(R.id.tv_duration);
        mBtnAction = findViewById(R.id.btn_action);
        mRecyclerView = findViewById(R.id.recyclerView);
        
        mBtnAction.setOnClickListener(this);
        
        // Load user avatar
        String avatar = CommonAppConfig.getInstance().getUserBean().getAvatar();
        ImgLoader.displayAvatar(mContext, avatar, mImgAvatar);

        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mAdapter = new AvatarFrameAdapter(mContext);
        // A tap only changes the selection and redraws the preview; no request is made until the
        // action button is pressed.
        mAdapter.setOnItemClickListener((bean, position) -> {
            mSelectedBean = bean;
            updatePreview();
        });
        mRecyclerView.setAdapter(mAdapter);

        loadData();
    }

    private void loadData() {
        // First load user's owned and current frames
        MainHttpUtil.getMyAvatarFrameList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // On a nonzero code or an empty info nothing changes, and the catalog is not
                // loaded.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    mCurrentFrameId = obj.getString("current");
                    if (mCurrentFrameId == null) {
                        mCurrentFrameId = "0";
                    }
                    mOwnedFrameIds.clear();
                    JSONArray myList = obj.getJSONArray("list");
                    if (myList != null) {
                        for (int i = 0; i < myList.size(); i++) {
                            // Entries without a frameid are skipped, so they cannot mark any
                            // catalog frame as owned.
                            String frameId = myList.getJSONObject(i).getString("frameid");
                            if (frameId != null) {
                                mOwnedFrameIds.add(frameId);
                            }
                        }
                    }
                    // Now load frame list
                    loadFrameList();
                }
            }
        });
    }

    private void loadFrameList() {
        MainHttpUtil.getAvatarFrameList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    mCoin = obj.getString("coin");
                    List<AvatarFrameBean> list = JSON.parseArray(obj.getString("list"), AvatarFrameBean.class);
                    if (list != null && list.size() > 0) {
                        // Check ownership
                        for (AvatarFrameBean bean : list) {
                            // Ownership is matched by string equality between the catalog id and
                            // the owned ids.
                            bean.setOwned(mOwnedFrameIds.contains(bean.getId()));
                        }
                        mAdapter.setList(list);
                        // Select first one by default
                        mSelectedBean = list.get(0);
                        updatePreview();
                    }
                }
            }
        });
    }

    private void updatePreview() {
        if (mSelectedBean == null) return;
        
        ImgLoader.display(mContext, mSelectedBean.getThumb(), mImgFrame);
        mTvFrameName.setText(mSelectedBean.getName());
        mTvPrice.setText("价值：" + mSelectedBean.getNeedcoin() + CommonAppConfig.getInstance().getCoinName());
        
        String duration = mSelectedBean.getDuration();
        // A duration of "0" is shown as permanent, and any other value as a count of days: "30"
        // becomes "有效期：30天".
        mTvDuration.setText("有效期：" + ("0".equals(duration) ? "永久" : duration + "天"));
        
        // Update button state
        if (mSelectedBean.getId().equals(mCurrentFrameId)) {
            mBtnAction.setText("取消佩戴");
            mBtnAction.setEnabled(true);
        } else if (mSelectedBean.isOwned()) {
            mBtnAction.setText("立即佩戴");
            mBtnAction.setEnabled(true);
        } else {
            mBtnAction.setText("立即购买");
            mBtnAction.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_action) {
            if (mSelectedBean == null) return;
            
            if (mSelectedBean.getId().equals(mCurrentFrameId)) {
                // Unwear
                unwearFrame();
            } else if (mSelectedBean.isOwned()) {
                // Wear
                wearFrame();
            } else {
                // Buy
                buyFrame();
            }
        }
    }

    private void buyFrame() {
        // The frame tapped, not whatever is selected when the answer comes.
        AvatarFrameBean bean = mSelectedBean;
        MainHttpUtil.buyAvatarFrame(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("购买成功");
                    // The local bean is marked owned at once, so the button turns to wearing
                    // before the answer to loadData arrives.
                    bean.setOwned(true);
                    updatePreview();
                    loadData(); // Refresh data
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    private void wearFrame() {
        AvatarFrameBean bean = mSelectedBean;
        MainHttpUtil.wearAvatarFrame(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("佩戴成功");
                    // Only the worn id changes and the owned list is left as is, so the removal
                    // label moves to this frame.
                    mCurrentFrameId = bean.getId();
                    updatePreview();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    private void unwearFrame() {
        // Wearing frame "0" is how the request asks for the worn frame to be removed.
        MainHttpUtil.wearAvatarFrame("0", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("已取消佩戴");
                    mCurrentFrameId = "0";
                    updatePreview();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel("getAvatarFrameList");
        MainHttpUtil.cancel("getMyAvatarFrameList");
        MainHttpUtil.cancel("buyAvatarFrame");
        MainHttpUtil.cancel("wearAvatarFrame");
        super.onDestroy();
    }
}
