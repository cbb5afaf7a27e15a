package com.ksyun.media.streamer.filter.imgtex;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the KSY filter chain (com.ksyun.media.streamer, not served by any registry): the
 * list of filters applied to the preview and the stream.
 */
public class ImgTexFilterMgt {

    private final List<ImgBeautyProFilter> mFilters = new ArrayList<>();

    public void setFilter(ImgBeautyProFilter filter) {
        mFilters.clear();
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    public void replaceFilter(ImgBeautyProFilter oldFilter, ImgBeautyProFilter newFilter) {
        int index = mFilters.indexOf(oldFilter);
        if (index >= 0) {
            mFilters.set(index, newFilter);
        } else {
            mFilters.add(newFilter);
        }
    }
}
