/*
 * Base for dialog fragments that build a plain Dialog from a layout, theme, cancel rule and window
 * setup supplied by the subclass. onCreateDialog inflates the layout into mRootView before it
 * calls the subclass hooks, so setWindowAttributes can already reach the view. findViewById
 * returns null until that has happened.
 */
package com.pelbelia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public abstract class AbsDialogFragment extends DialogFragment {

    protected Context mContext;
    protected View mRootView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws when the fragment is not attached, so the dialog is only built
        // while an activity exists.
        mContext = requireActivity();
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        Dialog dialog = new Dialog(mContext, getDialogStyle());
        dialog.setContentView(mRootView);
        // One canCancel value drives both back-press cancelling through the fragment and
        // touch-outside dismissal, which keeps the two in step.
        setCancelable(canCancel());
        dialog.setCanceledOnTouchOutside(canCancel());
        setWindowAttributes(dialog.getWindow());
        return dialog;
    }

    protected abstract int getLayoutId();

    protected abstract int getDialogStyle();

    protected abstract boolean canCancel();

    protected abstract void setWindowAttributes(Window window);

    protected View findViewById(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }
}
