/*
 * Contract for a beauty panel that can be shown, hidden and queried, reporting each visibility
 * change to one VisibleListener.
 */
package com.pelbelia.beauty.interfaces;

/**
 * 美颜面板
 */
public interface IBeautyViewHolder {

    void setVisibleListener(VisibleListener visibleListener);

    void show();

    void hide();

    boolean isShowed();

    interface VisibleListener {
        void onVisibleChanged(boolean visible);
    }
}
