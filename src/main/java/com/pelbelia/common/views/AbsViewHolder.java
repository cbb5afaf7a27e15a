/*
 * Base class for a reusable piece of UI. The constructor handles the arguments, inflates the
 * layout without attaching it, then runs init(). The view only appears after addToParent, and it
 * can be removed and added again. If asked, it follows the context's Lifecycle and passes resume,
 * pause and destroy to hooks that subclasses can override.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 一块界面：构造时加载 getLayoutId() 的布局并调用 init()，addToParent() 后显示在 mParentView 里
 */
public abstract class AbsViewHolder implements LifecycleEventObserver {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;

    public AbsViewHolder(Context context, ViewGroup parentView, Object... args) {
        // Runs before mContext and mParentView are set, so overrides must not use them. Subclass
        // field initializers run only after this constructor returns, so a field assigned here
        // must have no initializer or it gets overwritten.
        processArguments(args);
        mContext = context;
        mParentView = parentView;
        // attachToRoot is false, so the parent only supplies layout params. Attaching the view is
        // left to addToParent.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        init();
    }

    /**
     * 在 getLayoutId() 和 init() 之前处理构造参数
     */
    protected void processArguments(Object... args) {
    }

    protected abstract int getLayoutId();

    public abstract void init();

    protected View findViewById(int res) {
        return mContentView.findViewById(res);
    }

    public void addToParent() {
        // The getParent check makes repeated calls harmless. A view already attached somewhere
        // else is not moved.
        if (mParentView != null && mContentView != null && mContentView.getParent() == null) {
            mParentView.addView(mContentView);
        }
    }

    public void removeFromParent() {
        ViewParent parent = mContentView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mContentView);
        }
    }

    /**
     * 跟随 Activity 的生命周期：onResume / onPause / onDestroy
     */
    public void subscribeActivityLifeCycle() {
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().addObserver(this);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            onDestroy();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Subclasses that override onDestroy should call super so the observer gets removed.
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().removeObserver(this);
        }
    }
}
