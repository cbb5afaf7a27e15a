/*
 * Gets a single image from the gallery or the camera and hands it over as a .jpg file in the app
 * cache. The constructor registers three activity-result launchers, and getImageByAlumb or
 * getImageByCamera trigger them later. The camera path first checks the camera permission and asks
 * for it when it is missing. Both result paths write into a new cache file and end in deliver,
 * which turns a null file into onFailure.
 */
package com.pelbelia.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelbelia.common.interfaces.ImageResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选图或拍照，结果保存成文件交给 ImageResultCallback。
 * 须在 Activity 的 onCreate 中创建（注册 ActivityResult）。不裁剪：crop 参数不起作用。
 */
public class ProcessImageUtil {

    private final FragmentActivity mActivity;
    /**
     * Read only when a result arrives, so it can be set or replaced any time before then. When it
     * is null, results are dropped.
     */
    private ImageResultCallback mResultCallback;
    private final ActivityResultLauncher<Intent> mAlumbLauncher;
    private final ActivityResultLauncher<Intent> mCameraLauncher;
    /**
     * Asks for CAMERA. On grant the camera opens; on denial the callback gets onFailure without
     * beforeCamera.
     */
    private final ActivityResultLauncher<String> mPermissionLauncher;

    public ProcessImageUtil(FragmentActivity activity) {
        mActivity = activity;
        mAlumbLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onAlumbResult);
        mCameraLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);
        mPermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), granted -> {
                    if (granted) {
                        startCamera();
                    } else if (mResultCallback != null) {
                        mResultCallback.onFailure();
                    }
                });
    }

    public void setImageResultCallback(ImageResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    public void getImageByAlumb(boolean crop) {
        // ACTION_PICK on the external image collection, narrowed to image MIME types.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mAlumbLauncher.launch(intent);
    }

    public void getImageByCamera(boolean crop) {
        // When the permission is already granted the camera opens immediately; otherwise the
        // permission result continues the flow.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            mPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    private void startCamera() {
        if (mResultCallback != null) {
            // beforeCamera fires just before the launch, and only on the path that actually opens
            // the camera.
            mResultCallback.beforeCamera();
        }
        mCameraLauncher.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    private void onAlumbResult(ActivityResult result) {
        // Cancellation, a non-OK result code or missing data all yield a null uri, and so
        // onFailure.
        Uri uri = result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                ? result.getData().getData() : null;
        File file = null;
        if (uri != null) {
            file = newImageFile();
            // The picked content is copied byte for byte into the cache file, so callers get a
            // real File rather than a content uri. Any read or write error drops the file
            // reference and reports failure.
            try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, and the loop stops on any value that is not
                // positive.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                file = null;
            }
        }
        deliver(file);
    }

    private void onCameraResult(ActivityResult result) {
        // 未指定输出文件时相机在 "data" 里返回照片的 Bitmap
        Bitmap bitmap = result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                ? (Bitmap) result.getData().getParcelableExtra("data") : null;
        File file = null;
        if (bitmap != null) {
            file = newImageFile();
            try (OutputStream out = new FileOutputStream(file)) {
                // The bitmap is re-encoded as JPEG at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                file = null;
            }
        }
        deliver(file);
    }

    private File newImageFile() {
        // Each name carries the current time in milliseconds. Files are written to the cache
        // directory and are not deleted here.
        return new File(mActivity.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
    }

    private void deliver(File file) {
        // Without a callback the file stays in the cache and nothing is reported.
        if (mResultCallback == null) {
            return;
        }
        if (file != null) {
            mResultCallback.onSuccess(file);
        } else {
            mResultCallback.onFailure();
        }
    }
}
