/*
 * Panel with three seek bars that read from and write to the BeautyDataManager chosen by
 * getDataManager; subclasses override that method along with getTitle. show first copies the
 * manager's current values into the bars and then makes the panel visible. User drags go back
 * through setMeiYan, while programmatic progress changes are ignored. Visibility is tracked in
 * mShowed and reported to an optional VisibleListener.
 */
package com.pelbelia.beauty.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelia.beauty.bean.MeiYanValueBean;
import com.pelbelia.beauty.interfaces.IBeautyViewHolder;
import com.pelbelia.beauty.utils.BeautyDataManager;
import com.pelbelia.beauty.utils.MhDataManager;
import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.main.R;

/**
 * 美狐美颜面板：美白、磨皮、红润各一个拖动条，改动交给 MhDataManager
 */
public class BeautyViewHolder extends AbsViewHolder implements IBeautyViewHolder, SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekMeiBai;
    private SeekBar mSeekMoPi;
    private SeekBar mSeekHongRun;
    private VisibleListener mVisibleListener;
    /**
     * Set only by show and hide; it starts as false.
     */
    private boolean mShowed;

    public BeautyViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_beauty;
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.title)).setText(getTitle());
        mSeekMeiBai = (SeekBar) findViewById(R.id.seek_mei_bai);
        mSeekMoPi = (SeekBar) findViewById(R.id.seek_mo_pi);
        mSeekHongRun = (SeekBar) findViewById(R.id.seek_hong_run);
        // One listener serves all three bars, and on each change it reads every bar rather than
        // only the one that moved.
        mSeekMeiBai.setOnSeekBarChangeListener(this);
        mSeekMoPi.setOnSeekBarChangeListener(this);
        mSeekHongRun.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Overridden to change the title string that init sets.
     */
    protected int getTitle() {
        return R.string.beauty_mh;
    }

    /**
     * Every read and write of values goes through this method, so a subclass swaps the whole data
     * path by overriding it.
     */
    protected BeautyDataManager getDataManager() {
        return MhDataManager.getInstance();
    }

    @Override
    public void setVisibleListener(VisibleListener visibleListener) {
        mVisibleListener = visibleListener;
    }

    @Override
    public void show() {
        MeiYanValueBean bean = getDataManager().getMeiYanValue();
        // setProgress here triggers onProgressChanged with fromUser false, so loading the values
        // does not write them back to the manager.
        mSeekMeiBai.setProgress(bean.getMeiBai());
        mSeekMoPi.setProgress(bean.getMoPi());
        mSeekHongRun.setProgress(bean.getHongRun());
        addToParent();
        mContentView.setVisibility(View.VISIBLE);
        // The flag is updated before the listener call, so a listener that calls isShowed sees the
        // new state.
        mShowed = true;
        if (mVisibleListener != null) {
            mVisibleListener.onVisibleChanged(true);
        }
    }

    @Override
    public void hide() {
        // hide only changes visibility; the view stays attached.
        mContentView.setVisibility(View.GONE);
        mShowed = false;
        if (mVisibleListener != null) {
            mVisibleListener.onVisibleChanged(false);
        }
    }

    @Override
    public boolean isShowed() {
        return mShowed;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // All three values are sent together and setMeiYan works out which ones changed. For
            // example, dragging only the first bar sets just the first flag.
            getDataManager().setMeiYan(mSeekMeiBai.getProgress(), mSeekMoPi.getProgress(), mSeekHongRun.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
