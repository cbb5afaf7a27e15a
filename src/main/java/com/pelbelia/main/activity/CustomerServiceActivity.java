/*
 * Runs a local customer-service chat with no network calls. Half a second after opening, a fixed
 * welcome line appears. Each non-blank message the user sends is added to the list, and a fixed
 * auto-reply follows 800 ms later. mMessageList is the one store that both add methods and the
 * inner adapter read, and mHandler schedules every service message on the main thread. Service
 * lines render on the left, and user lines render on the right with the signed-in user's avatar.
 * Destroying the screen drops any pending delayed posts.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服中心
 */
public class CustomerServiceActivity extends AbsActivity implements View.OnClickListener {

    private static final String WELCOME_MSG = "您好，请问有什么可以帮助您？";
    private static final String AUTO_REPLY_MSG = "好的，已帮您记录请留下联系方式 后续方便和您沟通~";

    private RecyclerView mRecyclerView;
    private MessageAdapter mAdapter;
    private EditText mEditInput;
    /**
     * Main-thread handler that schedules the welcome and auto-reply messages. onDestroy clears it.
     */
    private Handler mHandler;
    /**
     * Shared by the add methods and MessageAdapter. Items are only ever appended, so existing
     * positions never shift.
     */
    private List<MessageBean> mMessageList;

    public static void forward(Context context) {
        Intent intent = new Intent(context, CustomerServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    protected void main() {
        mHandler = new Handler(Looper.getMainLooper());
        mMessageList = new ArrayList<>();
        setTitle(getString(R.string.customer_service_title));

        findViewById(R.id.btn_send).setOnClickListener(this);
        mEditInput = (EditText) findViewById(R.id.edit_input);
        // The keyboard's send action does the same as the send button. Returning true consumes it,
        // so the keyboard does not handle it further.
        mEditInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MessageAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // 延迟显示欢迎消息
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addServiceMessage(WELCOME_MSG);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            sendMessage();
        }
    }

    /**
     * Trims the input and ignores blank text, so sending only spaces adds nothing and schedules no
     * reply.
     */
    private void sendMessage() {
        String content = mEditInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        mEditInput.setText("");
        // Each send schedules its own reply, so two quick sends produce two auto-replies in the
        // same order.
        addUserMessage(content);
        // 延迟显示客服自动回复
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addServiceMessage(AUTO_REPLY_MSG);
            }
        }, 800);
    }

    /**
     * Appends, then notifies only the new last position, and scrolls there so the latest line is
     * visible. For example, with two messages present, the new one is inserted at index 2.
     */
    private void addServiceMessage(String content) {
        MessageBean msg = new MessageBean();
        msg.content = content;
        msg.isFromService = true;
        mMessageList.add(msg);
        mAdapter.notifyItemInserted(mMessageList.size() - 1);
        mRecyclerView.scrollToPosition(mMessageList.size() - 1);
    }

    /**
     * Same as addServiceMessage, but the message is flagged as the user's, which selects the
     * right-hand layout.
     */
    private void addUserMessage(String content) {
        MessageBean msg = new MessageBean();
        msg.content = content;
        msg.isFromService = false;
        mMessageList.add(msg);
        mAdapter.notifyItemInserted(mMessageList.size() - 1);
        mRecyclerView.scrollToPosition(mMessageList.size() - 1);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post, so a welcome or reply scheduled
     * just before closing never runs after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    // ===== 数据模型 =====

    private static class MessageBean {
        String content;
        /**
         * When true, the message renders on the left without an avatar. When false, it renders on
         * the right with the user's avatar.
         */
        boolean isFromService;
    }

    // ===== 适配器 =====

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types map to sides: service messages use TYPE_LEFT and user messages use
         * TYPE_RIGHT.
         */
        private static final int TYPE_LEFT = 0;
        private static final int TYPE_RIGHT = 1;

        @Override
        public int getItemViewType(int position) {
            MessageBean msg = mMessageList.get(position);
            return msg.isFromService ? TYPE_LEFT : TYPE_RIGHT;
        }

        /**
         * Inflates the left or right layout from the type chosen in getItemViewType, so each
         * holder class matches the views of its layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LEFT) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_service_msg_left, parent, false);
                return new LeftViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_service_msg_right, parent, false);
                return new RightViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageBean msg = mMessageList.get(position);
            if (holder instanceof LeftViewHolder) {
                ((LeftViewHolder) holder).textContent.setText(msg.content);
            } else if (holder instanceof RightViewHolder) {
                ((RightViewHolder) holder).textContent.setText(msg.content);
                // The avatar load is skipped when CommonAppConfig holds no user bean, but the text
                // is still set.
                UserBean userBean = CommonAppConfig.getInstance().getUserBean();
                if (userBean != null) {
                    ImgLoader.displayAvatar(CustomerServiceActivity.this,
                            userBean.getAvatarThumb(), ((RightViewHolder) holder).avatar);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mMessageList.size();
        }

        class LeftViewHolder extends RecyclerView.ViewHolder {
            TextView textContent;

            LeftViewHolder(View itemView) {
                super(itemView);
                textContent = (TextView) itemView.findViewById(R.id.text_content);
            }
        }

        class RightViewHolder extends RecyclerView.ViewHolder {
            TextView textContent;
            ImageView avatar;

            RightViewHolder(View itemView) {
                super(itemView);
                textContent = (TextView) itemView.findViewById(R.id.text_content);
                avatar = (ImageView) itemView.findViewById(R.id.avatar);
            }
        }
    }
}
