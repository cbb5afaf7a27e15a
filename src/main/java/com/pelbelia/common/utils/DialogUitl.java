/*
 * Static factories for common dialogs: a spinner that cannot be cancelled, a list picker built
 * from string resource ids, and a Builder for a message dialog with cancel and confirm buttons.
 * The picker and the Builder resolve their text through WordUtil, and no state is kept here after
 * a dialog is returned or shown.
 */
package com.pelbelia.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.pelbelia.common.R;

/**
 * 弹窗
 */
public class DialogUitl {

    /**
     * 加载中的弹窗
     */
    public static Dialog loadingDialog(Context context) {
        // The caller must show and dismiss this dialog. With back press and outside touches
        // disabled, nothing else closes it.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 字符串数组选择弹窗，tag 为对应的字符串资源 id
     */
    public static void showStringArrayDialog(Context context, final Integer[] array, final StringArrayDialogCallback callback) {
        // Labels are resolved up front, and the same index maps a tap back to both its label and
        // its resource id. Tapping the second row reports items[1] and array[1].
        final String[] items = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            items[i] = WordUtil.getString(array[i]);
        }
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    // The dialog is dismissed first, whatever the callback then does.
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onItemClick(items[which], array[which]);
                    }
                })
                .show();
    }

    public interface StringArrayDialogCallback {
        void onItemClick(String text, int tag);
    }

    public interface SimpleCallback {
        void onConfirmClick(Dialog dialog, String content);
    }

    /**
     * Collects settings and creates the dialog in build without showing it. The cancel button only
     * dismisses.
     */
    public static class Builder {

        private Context mContext;
        private String mContent;
        /**
         * Label for the confirm button. When it is left null, build uses the confirm string
         * resource.
         */
        private String mConfrimString;
        /**
         * Defaults to false, so unless it is set the dialog ignores back press and outside
         * touches.
         */
        private boolean mCancelable;
        private SimpleCallback mClickCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setConfrimString(String confrimString) {
            mConfrimString = confrimString;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setClickCallback(SimpleCallback clickCallback) {
            mClickCallback = clickCallback;
            return this;
        }

        public Dialog build() {
            // The one-element array lets the click lambda reach the AlertDialog, which is only
            // created after the lambda exists. By the time any click happens, holder[0] is set.
            final AlertDialog[] holder = new AlertDialog[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setMessage(mContent)
                    .setCancelable(mCancelable)
                    .setNegativeButton(WordUtil.getString(R.string.cancel), null)
                    .setPositiveButton(mConfrimString != null ? mConfrimString : WordUtil.getString(R.string.confirm), (dialog, which) -> {
                        if (mClickCallback != null) {
                            // Passes back the content text, not user input. AlertDialog's own
                            // button handling dismisses the dialog as well.
                            mClickCallback.onConfirmClick(holder[0], mContent);
                        }
                    });
            holder[0] = builder.create();
            // The builder's setCancelable covers only back press, so touch-outside is set
            // separately to match it.
            holder[0].setCanceledOnTouchOutside(mCancelable);
            return holder[0];
        }
    }
}
