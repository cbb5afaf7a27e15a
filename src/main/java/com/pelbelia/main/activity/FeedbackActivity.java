/*
 * Collects a problem description, a contact and an optional picture, then posts them as feedback.
 * A picture picked from the album or camera through ProcessImageUtil is stored in mImageFile and
 * previewed. On submit, both text fields must be non-empty. Any picture is then uploaded through a
 * strategy obtained from FileUploadManager, and its remote file name is passed to doSubmit;
 * without a picture, doSubmit gets an empty url. One loading dialog covers the whole flow and is
 * hidden when the post answers or the upload fails. The screen closes on success.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.interfaces.ImageResultCallback;
import com.pelbelia.common.upload.FileUploadManager;
import com.pelbelia.common.upload.UploadBean;
import com.pelbelia.common.upload.UploadCallback;
import com.pelbelia.common.upload.UploadStrategy;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.ProcessImageUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AbsActivity implements View.OnClickListener {

    private EditText mEtContent;
    private EditText mEtContact;
    private ImageView mImgUpload;
    private File mImageFile;
    /**
     * Handles picking from the album or camera. Its result callback sets mImageFile.
     */
    private ProcessImageUtil mImageUtil;
    private UploadStrategy mUploadStrategy;
    private Dialog mLoading;
    /**
     * Remote file name of the last uploaded picture.
     */
    private String mImageUrl;

    public static void forward(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void main() {
        setTitle("意见反馈");
        mEtContent = (EditText) findViewById(R.id.et_content);
        mEtContact = (EditText) findViewById(R.id.et_contact);
        mImgUpload = (ImageView) findViewById(R.id.img_upload);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        mImageUtil = new ProcessImageUtil(this);
        mImageUtil.setImageResultCallback(new ImageResultCallback() {
            @Override
            public void beforeCamera() {
            }

            @Override
            public void onSuccess(File file) {
                // Only an existing file replaces the pick. A missing one keeps any earlier picture
                // and shows a toast.
                if (file != null && file.exists()) {
                    mImageFile = file;
                    if (mImgUpload != null) {
                        ImgLoader.display(mContext, file, mImgUpload);
                    }
                } else {
                    ToastUtil.show(R.string.file_not_exist);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_upload) {
            chooseImage();
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    private void chooseImage() {
        DialogUitl.showStringArrayDialog(mContext, new Integer[]{
                R.string.alumb,
                R.string.camera
        }, new DialogUitl.StringArrayDialogCallback() {
            @Override
            public void onItemClick(String text, int tag) {
                // The tag passed back is the string resource id of the chosen row, so it is
                // compared against the same ids used to build the dialog.
                if (tag == R.string.camera) {
                    mImageUtil.getImageByCamera(false);
                } else if (tag == R.string.alumb) {
                    mImageUtil.getImageByAlumb(false);
                }
            }
        });
    }

    /**
     * Validation runs content first, then contact, so only the first empty field is reported.
     */
    private void submit() {
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入问题描述");
            return;
        }
        String contact = mEtContact.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.show("请输入联系方式");
            return;
        }
        if (mImageFile != null) {
            // 有图片时先上传图片
            showLoading();
            List<UploadBean> uploadList = new ArrayList<>();
            UploadBean bean = new UploadBean(mImageFile);
            bean.setType(1);
            uploadList.add(bean);
            // The strategy arrives through a callback and is kept in mUploadStrategy, so the
            // upload starts only once it is available.
            FileUploadManager.getInstance().createUploadImpl(mContext, new CommonCallback<UploadStrategy>() {
                @Override
                public void callback(UploadStrategy strategy) {
                    mUploadStrategy = strategy;
                    mUploadStrategy.upload(uploadList, false, new UploadCallback() {
                        @Override
                        public void onFinish(List<UploadBean> list, boolean isSuccess) {
                            // Only the first returned entry is used, since exactly one bean was
                            // queued. A failed or empty result hides the dialog and ends the flow
                            // without posting.
                            if (isSuccess && list.size() > 0) {
                                mImageUrl = list.get(0).getRemoteFileName();
                                doSubmit(content, contact, mImageUrl);
                            } else {
                                hideLoading();
                                ToastUtil.show("图片上传失败");
                            }
                        }
                    });
                }
            });
        } else {
            showLoading();
            // Without a picture, the post goes straight out with an empty image url.
            doSubmit(content, contact, "");
        }
    }

    /**
     * Sends the feedback and hides the loading dialog in the callback. The server message is shown
     * whatever the code, and only code 0 closes the screen.
     */
    private void doSubmit(String content, String contact, String imageUrl) {
        MainHttpUtil.submitFeedback(content, contact, imageUrl, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                hideLoading();
                ToastUtil.show(msg);
                if (code == 0) {
                    finish();
                }
            }
        });
    }

    /**
     * Creates the dialog once and reuses it, showing it only if it is not already up, so repeated
     * submits don't stack dialogs.
     */
    private void showLoading() {
        if (mLoading == null) {
            mLoading = DialogUitl.loadingDialog(mContext);
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    private void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the screen goes away mid-request.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }
}
