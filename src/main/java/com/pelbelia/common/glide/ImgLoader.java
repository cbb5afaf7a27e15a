/*
 * Static helpers that queue image loads through Coil's shared loader into an ImageView. Each call
 * can apply one transformation: a circle crop for avatars, or a cheap downscale-then-upscale blur.
 * Every public call goes through load, which does nothing when the context or the view is null.
 * Requests are asynchronous, so the image appears only once Coil finishes.
 */
package com.pelbelia.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

import coil.Coil;
import coil.request.ImageRequest;
import coil.size.Size;
import coil.transform.CircleCropTransformation;
import coil.transform.Transformation;
import kotlin.coroutines.Continuation;

/**
 * 图片加载（Coil）
 */
public class ImgLoader {

    public static void display(Context context, String url, ImageView imageView) {
        load(context, url, imageView, null);
    }

    public static void display(Context context, File file, ImageView imageView) {
        load(context, file, imageView, null);
    }

    /**
     * 圆形头像
     */
    public static void displayAvatar(Context context, String url, ImageView imageView) {
        load(context, url, imageView, new CircleCropTransformation());
    }

    /**
     * 高斯模糊（缩小再放大的模糊效果）
     */
    public static void displayBlur(Context context, String url, ImageView imageView) {
        load(context, url, imageView, new BlurTransformation());
    }

    /**
     * data may be a URL string or a File, and Coil resolves the type. With a null transformation
     * the image is shown unchanged.
     */
    private static void load(Context context, Object data, ImageView imageView, Transformation transformation) {
        if (context == null || imageView == null) {
            return;
        }
        ImageRequest.Builder builder = new ImageRequest.Builder(context)
                .data(data)
                .target(imageView);
        if (transformation != null) {
            builder.transformations(transformation);
        }
        Coil.imageLoader(context).enqueue(builder.build());
    }

    private static class BlurTransformation implements Transformation {

        /**
         * Downscale divisor. A 1080x720 bitmap becomes 67x45 before it is stretched back, so a
         * larger value gives a stronger blur.
         */
        private static final int SCALE = 16;

        @Override
        public String getCacheKey() {
            // The cache key includes SCALE, so Coil's cache keeps results blurred with a different
            // divisor apart from these.
            return BlurTransformation.class.getName() + "-" + SCALE;
        }

        @Override
        public Object transform(Bitmap input, Size size, Continuation<? super Bitmap> continuation) {
            // Math.max keeps at least one pixel, because createScaledBitmap rejects a zero size. A
            // 10x10 input becomes 1x1.
            int w = Math.max(1, input.getWidth() / SCALE);
            int h = Math.max(1, input.getHeight() / SCALE);
            Bitmap small = Bitmap.createScaledBitmap(input, w, h, true);
            // Scaling back up with filtering interpolates between the few remaining pixels, which
            // produces the blur. The result keeps the input's dimensions and ignores the requested
            // Size.
            return Bitmap.createScaledBitmap(small, input.getWidth(), input.getHeight(), true);
        }
    }
}
