/*
 * Fills a group of image views with placeholder avatars picked at random from four drawables.
 */
package com.pelbelia.common.utils;

import android.widget.ImageView;

import com.pelbelia.common.R;

import java.util.Random;

/**
 * 列表里的观众头像：每个位置随机取一张占位头像
 */
public class RandomAvatarLoader {

    private static final int[] AVATARS = {
            R.drawable.bg_viewer_avatar_1,
            R.drawable.bg_viewer_avatar_2,
            R.drawable.bg_viewer_avatar_3,
            R.drawable.bg_viewer_avatar_4,
    };
    /**
     * One Random is shared by all calls, and picks are independent, so neighbouring views may show
     * the same image.
     */
    private static final Random RANDOM = new Random();

    public static void loadAvatars(ImageView[] imageViews) {
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                // nextInt(AVATARS.length) gives 0 to 3, which is always a valid index. Null
                // entries in the array are skipped.
                imageView.setImageResource(AVATARS[RANDOM.nextInt(AVATARS.length)]);
            }
        }
    }
}
