/*
 * Shows and submits the user's identity verification. On start it fetches the current status, then
 * sets the title, locks the fields and sets up the submit button to match. It fills the fields
 * from the "user_auth" entry in auth_info. Submitting requires a non-empty name, card number and
 * mobile. The screen closes on code 0, and the server message is toasted either way.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

/**
 * @describe：用户 实名认证
 */
public class UserAuthActivity extends AbsActivity implements View.OnClickListener {

    private EditText mEditRealName;
    private EditText mEditCardNo;
    private EditText mEditMobile;
    private TextView mBtnSubmit;

    public static void forward(Context context) {
        Intent intent = new Intent(context, UserAuthActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_auth;
    }

    @Override
    protected void main() {
        View topView = findViewById(R.id.fl_top);
        if (topView != null) {
            // The top bar is made transparent only when the layout has one; a missing fl_top is
            // skipped.
            topView.setBackgroundColor(Color.TRANSPARENT);
        }
        mEditRealName = (EditText) findViewById(R.id.edit_real_name);
        mEditCardNo = (EditText) findViewById(R.id.edit_card_no);
        mEditMobile = (EditText) findViewById(R.id.edit_mobile);
        mBtnSubmit = (TextView) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);
        MainHttpUtil.getAuthStatus(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    int status = obj.getIntValue("user_auth_status");
                    // Status 1 gets the title_011 title; every other value, including a missing
                    // one read as 0, gets title_001.
                    setTitle(WordUtil.getString(status == 1 ? R.string.title_011 : R.string.title_001));
                    // Status 1 and status 0 both lock all three fields, while 2 and any other
                    // value leave them editable for a new submission.
                    if (status == 1 || status == 0) {
                        if (mEditRealName != null) {
                            mEditRealName.setEnabled(false);
                        }
                        if (mEditCardNo != null) {
                            mEditCardNo.setEnabled(false);
                        }
                        if (mEditMobile != null) {
                            mEditMobile.setEnabled(false);
                        }
                    }
                    if (mBtnSubmit != null) {
                        // Status 1 hides the button, 0 disables it with the verifying text, and 2
                        // keeps it usable with the failed text. Any other value shows title_010.
                        if (status == 1) {
                            mBtnSubmit.setVisibility(View.GONE);
                        } else {
                            if (status == 0) {
                                mBtnSubmit.setEnabled(false);
                                mBtnSubmit.setText(R.string.video_status_verify);
                            } else if (status == 2) {
                                mBtnSubmit.setText(R.string.check_fail);

                            } else {
                                mBtnSubmit.setText(R.string.title_010);
                            }
                        }
                    }
                    JSONArray arr = obj.getJSONArray("auth_info");
                    // Only the first entry whose auth_type is "user_auth" fills the fields; the
                    // break stops at it, and no match leaves them as they were.
                    for (int i = 0, size = arr.size(); i < size; i++) {
                        JSONObject item = arr.getJSONObject(i);
                        if ("user_auth".equals(item.getString("auth_type"))) {
                            if (mEditRealName != null) {
                                mEditRealName.setText(item.getString("name"));
                            }
                            if (mEditCardNo != null) {
                                mEditCardNo.setText(item.getString("cardno"));
                            }
                            if (mEditMobile != null) {
                                mEditMobile.setText(item.getString("mobile"));
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the status request by tag so its callback does not run after this screen is
        // gone.
        MainHttpUtil.cancel("getAuthStatus");
    }

    @Override
    public void onClick(View view) {
        if (!ClickUtil.canClick()) {
            return;
        }
        if (view.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        // Values are not trimmed and TextUtils.isEmpty checks length only, so a name of just
        // spaces passes this check.
        String realName = mEditRealName.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show(R.string.name_no);
            return;
        }
        String cardNo = mEditCardNo.getText().toString();
        if (TextUtils.isEmpty(cardNo)) {
            ToastUtil.show(R.string.card_no);
            return;
        }
        String mobile = mEditMobile.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(R.string.mobile_no);
            return;
        }
        // The arguments go as name, mobile, card number, which differs from the order the fields
        // are read above.
        MainHttpUtil.setUserAuth(realName, mobile, cardNo, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    finish();
                }
                // The message is toasted on both success and failure; only code 0 closes the
                // screen first.
                ToastUtil.show(msg);
            }
        });
    }

}
