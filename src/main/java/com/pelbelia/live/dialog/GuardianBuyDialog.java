/*
 * Lets the current user buy guardianship of an anchor from a centered dialog. It shows both
 * avatars cropped to circles, each with an optional frame, a tip worded by the anchor's sex, and a
 * price fetched from the server, then sends the purchase when the buy button is pressed.
 * newInstance packs the anchor's data into the arguments bundle, and onActivityCreated reads it
 * back before filling the views. mTvPrice is looked up before loadPrice starts, so the
 * asynchronous price callback has a label to write to. A successful purchase closes the dialog;
 * any other result code shows the server's message.
 */
package com.pelbelia.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import coil.Coil;
import coil.request.ImageRequest;
import coil.transform.CircleCropTransformation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.live.R;
import com.pelbelia.live.http.LiveHttpUtil;

/**
 * 守护购买弹窗
 * 显示自己和主播的头像（带头像框）
 */
public class GuardianBuyDialog extends AbsDialogFragment implements View.OnClickListener {

    private TextView mTvPrice;
    private String mAnchorUid;
    private int mAnchorSex;
    private String mAnchorAvatar;
    private String mAnchorAvatarFrame;
    /**
     * Shown nowhere until the price request succeeds, which overwrites it; buyGuardian sends only
     * the anchor uid, so this value feeds just the label text.
     */
    private int mPrice = 100; // 默认价格

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guardian_buy;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed width of 260dp converted to pixels, while the height follows the layout content.
        params.width = DpUtil.dp2px(260);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAnchorUid = bundle.getString("anchorUid");
            // Defaults to 2 when the key is absent; the tip below treats every value except 1 the
            // same, so 0 and 2 both get the "她" wording.
            mAnchorSex = bundle.getInt("anchorSex", 2);
            mAnchorAvatar = bundle.getString("anchorAvatar");
            mAnchorAvatarFrame = bundle.getString("anchorAvatarFrame");
        }

        findViewById(R.id.btn_close).setOnClickListener(this);

        // 自己头像
        ImageView imgUserAvatar = (ImageView) findViewById(R.id.img_user_avatar);
        UserBean userBean = CommonAppConfig.getInstance().getUserBean();
        if (userBean != null) {
            loadCircleAvatar(userBean.getAvatar(), imgUserAvatar);
            // 自己头像框
            ImageView imgUserAvatarFrame = (ImageView) findViewById(R.id.img_user_avatar_frame);
            String userAvatarFrame = userBean.getAvatarFrameImg();
            // The frame view is made visible only for a non-empty URL; otherwise it keeps whatever
            // visibility the layout gives it.
            if (userAvatarFrame != null && !userAvatarFrame.isEmpty()) {
                imgUserAvatarFrame.setVisibility(View.VISIBLE);
                ImgLoader.display(mContext, userAvatarFrame, imgUserAvatarFrame);
            }
        }

        // 主播头像
        ImageView imgAnchorAvatar = (ImageView) findViewById(R.id.img_anchor_avatar);
        loadCircleAvatar(mAnchorAvatar, imgAnchorAvatar);

        // 主播头像框
        if (mAnchorAvatarFrame != null && !mAnchorAvatarFrame.isEmpty()) {
            ImageView imgAnchorAvatarFrame = (ImageView) findViewById(R.id.img_anchor_avatar_frame);
            imgAnchorAvatarFrame.setVisibility(View.VISIBLE);
            ImgLoader.display(mContext, mAnchorAvatarFrame, imgAnchorAvatarFrame);
        }

        // 提示文本
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        String tip = mAnchorSex == 1 ? "为他点亮守护即可获得以下特权" : "为她点亮守护即可获得以下特权";
        tvTip.setText(tip);

        // Assigned before loadPrice runs; the callback still checks for null before writing.
        mTvPrice = (TextView) findViewById(R.id.tv_price);

        // 购买按钮
        findViewById(R.id.btn_buy).setOnClickListener(this);

        // 获取价格
        loadPrice();
    }

    private void loadPrice() {
        LiveHttpUtil.getGuardianPrice(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only code 0 with at least one info entry is used, and only info[0] is parsed as
                // JSON. For example {"price":300} gives "开通守护 300钻石"; a missing "price" key makes
                // getIntValue return 0. A parse error is printed and the label keeps its layout
                // text.
                if (code == 0 && info.length > 0) {
                    try {
                        JSONObject obj = JSON.parseObject(info[0]);
                        mPrice = obj.getIntValue("price");
                        if (mTvPrice != null) {
                            mTvPrice.setText("开通守护 " + mPrice + "钻石");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_close) {
            dismiss();

        } else if (i == R.id.btn_buy) {
            buyGuardian();
        }
    }

    /**
     * Avatars go through Coil with a circle crop, whereas frames use ImgLoader without cropping so
     * their own shape is kept.
     */
    private void loadCircleAvatar(String url, ImageView imageView) {
        ImageRequest request = new ImageRequest.Builder(mContext)
                .data(url)
                .transformations(new CircleCropTransformation())
                .target(imageView)
                .build();
        Coil.imageLoader(mContext).enqueue(request);
    }

    private void buyGuardian() {
        // Only mAnchorUid is sent, and it is null if the dialog was created without arguments. The
        // dialog stays open on failure so the user can retry.
        LiveHttpUtil.buyGuardian(mAnchorUid, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("开通守护成功");
                    dismiss();

                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * The bundle keys here must match the ones read in onActivityCreated, or the dialog falls back
     * to null strings and sex 2.
     */
    public static GuardianBuyDialog newInstance(String anchorUid, int anchorSex, String anchorAvatar, String anchorAvatarFrame) {
        GuardianBuyDialog dialog = new GuardianBuyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("anchorUid", anchorUid);
        bundle.putInt("anchorSex", anchorSex);
        bundle.putString("anchorAvatar", anchorAvatar);
        bundle.putString("anchorAvatarFrame", anchorAvatarFrame);
        dialog.setArguments(bundle);
        return dialog;
    }
}
