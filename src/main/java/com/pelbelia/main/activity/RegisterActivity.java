/*
 * Handles account sign-up with a username and password. On start it binds the form, paints the
 * go-to-login text with a horizontal gradient, and fetches login info to turn the server's tip
 * text into tappable links that open web pages. It also subscribes itself to EventBus. register()
 * checks the agreement toggle and the fields before sending the request. On success it stores the
 * uid, token and IM signature, fetches the base profile and opens either profile setup or the main
 * screen. A LoginSuccessEvent closes this screen, and onDestroy unsubscribes and cancels its three
 * requests.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册
 */

public class RegisterActivity extends AbsActivity {

    /**
     * Read from the "MainType" extra (0 when absent) and only passed on to whichever screen
     * follows registration.
     */
    private int mMainType;
    private EditText mEditAccount;
    private EditText mEditPassword;
    private EditText mEditPassword2;
    private ImageView mRegisterCheckBox;
    private Drawable mCheckedDrawable;
    private Drawable mUnCheckedDrawable;
    /**
     * Agreement toggle state; it starts false, so register() refuses until the user taps the check
     * image once.
     */
    private boolean mChecked;
    private TextView mRegisterTipTextView;
    private boolean mFirstLogin;//是否是第一次注册
    /**
     * Set from "issexrecommend" == 1; it picks the profile-setup route over the main screen and
     * sets the last argument of setLoginInfo.
     */
    private boolean mIsShowRecommend;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    public static void forward(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void main() {
        mMainType = getIntent().getIntExtra("MainType", 0);
        mCheckedDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_login_check_1_gradient);
        mUnCheckedDrawable = ContextCompat.getDrawable(mContext, R.mipmap.bg_login_check_0);
        mRegisterCheckBox = (ImageView) findViewById(R.id.btn_register_check);
        mRegisterCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the image, so the drawable always mirrors
                // mChecked.
                mChecked = !mChecked;
                mRegisterCheckBox.setImageDrawable(mChecked ? mCheckedDrawable : mUnCheckedDrawable);
            }
        });
        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mEditPassword2 = (EditText) findViewById(R.id.edit_password2);
        mRegisterTipTextView = (TextView) findViewById(R.id.register_tip);
        TextView tvGoLogin = (TextView) findViewById(R.id.tv_go_login);
        // The block runs from the main thread's queue after the view has normally been laid out,
        // so getWidth returns the measured width rather than 0, which would give a gradient with
        // no length.
        tvGoLogin.post(() -> {
            // The gradient runs from x=0 to the text's full width, and CLAMP repeats the end
            // colours past either edge.
            LinearGradient linearGradient = new LinearGradient(0, 0, tvGoLogin.getWidth(), 0, new int[]{0xff89f6e5, 0xfffff6d9}, null, Shader.TileMode.CLAMP);
            tvGoLogin.getPaint().setShader(linearGradient);
            tvGoLogin.invalidate();
        });

        MainHttpUtil.getLoginInfo(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only the first info element is read; a non-zero code or empty info leaves the
                // tip text unchanged.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    if (mRegisterTipTextView != null) {
                        JSONObject loginInfo = obj.getJSONObject("login_alert");
                        String loginTip = loginInfo.getString("login_title");
                        SpannableString spannableString = new SpannableString(loginTip);
                        JSONArray msgArray = JSON.parseArray(loginInfo.getString("message"));
                        int size = msgArray.size();
                        for (int i = 0; i < size; i++) {
                            JSONObject msgItem = msgArray.getJSONObject(i);
                            String title = msgItem.getString("title");
                            // indexOf finds only the first occurrence, so a title repeated in the
                            // tip is linked once, and a title not found is skipped with no span.
                            int startIndex = loginTip.indexOf(title);
                            if (startIndex >= 0) {
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(0xff3399ee);
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(View widget) {
                                        // msgItem is a fresh variable per loop pass, so each span
                                        // opens the url of its own message entry.
                                        WebViewActivity.forward(mContext, msgItem.getString("url"), false);
                                    }
                                };
                                // Example: with tip "Read Terms now" and title "Terms", start is 5
                                // and end is 5 + 5 = 10, covering exactly that word.
                                int endIndex = startIndex + title.length();
                                spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        mRegisterTipTextView.setText(spannableString);
                        // Without LinkMovementMethod the TextView does not route taps to the
                        // ClickableSpans, so the links would not respond.
                        mRegisterTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        // A transparent highlight hides the background a pressed span would
                        // otherwise get.
                        mRegisterTipTextView.setHighlightColor(Color.TRANSPARENT);
                    }
                }
            }
        });
        // EventBus throws if the same subscriber registers twice, so registration is done only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Dispatches by view id: the register button starts validation, and the go-login text finishes
     * this screen to go back.
     */
    public void registerClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_register) {
            register();
        } else if (id == R.id.tv_go_login) {
            finish();
        }
    }

    private void register() {
        // Checks run in screen order, and each failure toasts, focuses the offending field and
        // returns before any request is sent.
        if (!mChecked) {
            ToastUtil.show(R.string.login_check_tip);
            return;
        }
        String account = mEditAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show("请输入账号");
            mEditAccount.requestFocus();
            return;
        }
        // Length is measured after trim; for example "ab" fails here, "ab-12" passes length but
        // fails the pattern below, and "ab_1" passes both.
        if (account.length() < 4 || account.length() > 20) {
            ToastUtil.show("账号长度必须在4-20个字符之间");
            mEditAccount.requestFocus();
            return;
        }
        if (!account.matches("^[a-zA-Z0-9_]+$")) {
            ToastUtil.show("账号只能包含字母、数字和下划线");
            mEditAccount.requestFocus();
            return;
        }
        String password = mEditPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码");
            mEditPassword.requestFocus();
            return;
        }
        // Six to twenty characters after trim, so " 12345 " trims to five characters and is
        // rejected.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.show("密码长度必须在6-20个字符之间");
            mEditPassword.requestFocus();
            return;
        }
        String password2 = mEditPassword2.getText().toString().trim();
        if (TextUtils.isEmpty(password2)) {
            ToastUtil.show("请再次输入密码");
            mEditPassword2.requestFocus();
            return;
        }
        // Both entries are trimmed before comparing, so "abc123 " and "abc123" count as equal.
        if (!password.equals(password2)) {
            ToastUtil.show("两次输入的密码不一致");
            mEditPassword2.requestFocus();
            return;
        }
        MainHttpUtil.registerByPassword(account, password, password2, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {

                // Runs only in onSuccess; the code check and any error toast happen in
                // onRegisterSuccess.
                onRegisterSuccess(code, msg, info);
            }
        });
    }

    /**
     * 注册成功，做一些初始化
     */
    private void onRegisterSuccess(int code, String msg, String[] info) {
        // Needs code 0 and at least one info element; otherwise the server's msg is shown and
        // nothing is stored.
        if (code == 0 && info.length > 0) {
            ToastUtil.show("注册成功");
            JSONObject obj = JSON.parseObject(info[0]);
            String uid = obj.getString("id");
            String token = obj.getString("token");
            // "isreg" == 1 is later passed to MainActivity as its first-login flag.
            mFirstLogin = obj.getIntValue("isreg") == 1;
            mIsShowRecommend = obj.getIntValue("issexrecommend") == 1;
            if (mIsShowRecommend) {
                // When the profile route is taken the last argument is false, otherwise true; the
                // stored uid and token are the same either way.
                CommonAppConfig.getInstance().setLoginInfo(uid, token, false);
            } else {
                CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
            }
            // The IM signature from "usersig" is saved under the "txImUserSign" key before the
            // profile is fetched.
            SpUtil.getInstance().setStringValue("txImUserSign", obj.getString("usersig"));
            getBaseUserInfo();
        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * 登录成功后，请求个人信息接口
     */
    private void getBaseUserInfo() {
        MainHttpUtil.getBaseInfo(new CommonCallback<Object[]>() {
            @Override
            public void callback(Object[] obj) {
                if (mIsShowRecommend) {//跳转到填写资料页面
                    // obj[0] is cast to UserBean; this route posts no LoginSuccessEvent here, so
                    // this screen stays open on this path.
                    SetProfileActivity.forward(mContext, (UserBean) obj[0], true, mMainType);
                } else {
                    MainActivity.forward(mContext, mFirstLogin, false, mMainType);
                    // Posting after starting MainActivity also reaches this activity's own
                    // subscriber below, which finishes it.
                    EventBus.getDefault().post(new LoginSuccessEvent());
                }
            }
        });
    }


    /**
     * MAIN delivery runs finish() on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The three tags cover every request this screen starts, so none of their callbacks touch
        // it after destroy.
        MainHttpUtil.cancel("registerByPassword");
        MainHttpUtil.cancel("getBaseInfo");
        MainHttpUtil.cancel("getLoginInfo");
        super.onDestroy();
    }

}
