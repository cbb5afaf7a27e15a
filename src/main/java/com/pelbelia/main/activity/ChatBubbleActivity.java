/*
 * Shows a grid of chat bubbles and lets the user buy, wear or take off the selected one. Opening
 * the screen runs two requests in a chain. loadData fetches the worn bubble id and the owned ids,
 * then loadBubbleList fetches the catalogue, marks each item owned and selects the first.
 * updatePreview and onClick use the same three-way rule over mSelectedBean and mCurrentBubbleId
 * (worn, then owned or free, otherwise buy), so the button label names the action a tap runs. Each
 * request tag is cancelled on destroy.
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
import com.pelbelia.main.adapter.ChatBubbleAdapter;
import com.pelbelia.main.bean.ChatBubbleBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天气泡商店 / 佩戴
 */
public class ChatBubbleActivity extends AbsActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private ImageView mImgBubblePreview;
    private TextView mTvBubbleName;
    private TextView mTvPrice;
    private TextView mTvDuration;
    private TextView mBtnAction;
    private ChatBubbleAdapter mAdapter;

    /**
     * Id of the bubble the server reports as worn. "0" is kept before loading and after
     * unwearBubble succeeds, and it is also the value unwearBubble sends.
     */
    private String mCurrentBubbleId = "0";
    private String mCoin = "0";
    /**
     * Filled by loadData from the bubbleid values of the "list" array. loadBubbleList tests
     * catalogue ids against it, so it must be filled first, and the request chain ensures that
     * order.
     */
    private List<String> mOwnedBubbleIds = new ArrayList<>();
    /**
     * Item shown in the preview. It stays null until the catalogue loads, which is why
     * updatePreview and onClick return early on null.
     */
    private ChatBubbleBean mSelectedBean;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, ChatBubbleActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_bubble;
    }

    @Override
    protected void main() {
        setTitle("聊天气泡");
        mImgBubblePreview = (ImageView) findViewById(R.id.img_bubble_preview);
        mTvBubbleName = (TextView) findViewById(R.id.tv_bubble_name);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mBtnAction.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mAdapter = new ChatBubbleAdapter(mContext);
        // Tapping a grid cell only changes the preview. Nothing is sent until the action button is
        // pressed.
        mAdapter.setOnItemClickListener((bean, position) -> {
            mSelectedBean = bean;
            updatePreview();
        });
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    /**
     * First step of the load chain. If the code is not 0 or info is empty, nothing further runs
     * and the grid keeps what it had.
     */
    private void loadData() {
        MainHttpUtil.getMyChatBubbleList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    mCurrentBubbleId = obj.getString("current");
                    // Turns a missing "current" key into the same "0" that unwearBubble sets, so
                    // the id comparisons see one value for this case.
                    if (mCurrentBubbleId == null) mCurrentBubbleId = "0";
                    // Cleared before refilling because loadData runs again after every purchase.
                    mOwnedBubbleIds.clear();
                    JSONArray myList = obj.getJSONArray("list");
                    if (myList != null) {
                        for (int i = 0; i < myList.size(); i++) {
                            String bid = myList.getJSONObject(i).getString("bubbleid");
                            if (bid != null) mOwnedBubbleIds.add(bid);
                        }
                    }
                    // The catalogue is requested only after ownership is known, so the owned flags
                    // set in loadBubbleList use the fresh ids.
                    loadBubbleList();
                }
            }
        });
    }

    private void loadBubbleList() {
        MainHttpUtil.getChatBubbleList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    mCoin = obj.getString("coin");
                    List<ChatBubbleBean> list = JSON.parseArray(obj.getString("list"), ChatBubbleBean.class);
                    if (list != null && list.size() > 0) {
                        for (ChatBubbleBean b : list) {
                            // Ownership is an exact string match of each item id against the owned
                            // ids. For example, owned ids ["3"] mark only the item whose id is
                            // "3".
                            b.setOwned(mOwnedBubbleIds.contains(b.getId()));
                        }
                        mAdapter.setList(list);
                        // Every reload resets the selection to the first item, including the
                        // reload that follows a purchase.
                        mSelectedBean = list.get(0);
                        updatePreview();
                    }
                }
            }
        });
    }

    /**
     * Redraws the preview and the action button from mSelectedBean and mCurrentBubbleId. It runs
     * after a selection change and after each successful buy, wear or unwear.
     */
    private void updatePreview() {
        if (mSelectedBean == null) return;
        ImgLoader.display(mContext, mSelectedBean.getThumb(), mImgBubblePreview);
        mTvBubbleName.setText(mSelectedBean.getName());
        if (mSelectedBean.getIsFree() == 1) {
            mTvPrice.setText("价值：免费");
        } else {
            // For example, needcoin 100 shows "价值：100" followed by the coin name from the app
            // config.
            mTvPrice.setText("价值：" + mSelectedBean.getNeedcoin() + CommonAppConfig.getInstance().getCoinName());
        }
        String duration = mSelectedBean.getDuration();
        // A duration of "0" shows as permanent. Any other value is shown as days, so "30" becomes
        // "有效期：30天".
        mTvDuration.setText("有效期：" + ("0".equals(duration) ? "永久" : duration + "天"));
        // The worn check comes first, so a worn bubble offers the take-off action even when it is
        // also owned or free.
        if (mSelectedBean.getId().equals(mCurrentBubbleId)) {
            mBtnAction.setText("取消佩戴");
            mBtnAction.setEnabled(true);
        } else if (mSelectedBean.isOwned() || mSelectedBean.getIsFree() == 1) {
            mBtnAction.setText("立即佩戴");
            mBtnAction.setEnabled(true);
        } else {
            mBtnAction.setText("立即购买");
            mBtnAction.setEnabled(true);
        }
    }

    /**
     * Must keep the same branch order as updatePreview so the label and the action taken agree.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_action) {
            if (mSelectedBean == null) return;
            if (mSelectedBean.getId().equals(mCurrentBubbleId)) {
                unwearBubble();
            } else if (mSelectedBean.isOwned() || mSelectedBean.getIsFree() == 1) {
                wearBubble();
            } else {
                buyBubble();
            }
        }
    }

    private void buyBubble() {
        // The bubble tapped, not whatever is selected when the answer comes.
        ChatBubbleBean bean = mSelectedBean;
        MainHttpUtil.buyChatBubble(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("购买成功");
                    // Marks the captured item owned at once, so the preview switches to the wear
                    // action before the reload finishes.
                    bean.setOwned(true);
                    updatePreview();
                    // Reloads ownership and the catalogue. When that completes, the selection
                    // moves back to the first item.
                    loadData();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * Captures the tapped item as buyBubble does, so the success handler records that item's id
     * even if another has been selected in the meantime.
     */
    private void wearBubble() {
        ChatBubbleBean bean = mSelectedBean;
        MainHttpUtil.wearChatBubble(bean.getId(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("佩戴成功");
                    mCurrentBubbleId = bean.getId();
                    // Copies the thumb into the user bean held by CommonAppConfig, so the worn
                    // image is kept beyond this screen's fields.
                    CommonAppConfig.getInstance().getUserBean().setChatBubbleImg(bean.getThumb());
                    updatePreview();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * Takes off the worn bubble by sending "0" through the same wear request. On success, the
     * local id and the user bean image are reset to match.
     */
    private void unwearBubble() {
        MainHttpUtil.wearChatBubble("0", new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("已取消佩戴");
                    mCurrentBubbleId = "0";
                    CommonAppConfig.getInstance().getUserBean().setChatBubbleImg("");
                    updatePreview();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels the four request tags this screen uses, one per MainHttpUtil call, before
        // handing over to the base class.
        MainHttpUtil.cancel("getChatBubbleList");
        MainHttpUtil.cancel("getMyChatBubbleList");
        MainHttpUtil.cancel("buyChatBubble");
        MainHttpUtil.cancel("wearChatBubble");
        super.onDestroy();
    }
}
