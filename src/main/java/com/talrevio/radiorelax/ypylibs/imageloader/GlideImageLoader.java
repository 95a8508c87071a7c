/*
 * Loads a URL into an ImageView through Glide, optionally with a bitmap transformation. One
 * drawable serves as both placeholder and error image. Glide.with ties each request to the given
 * context's lifecycle.
 */
package com.talrevio.radiorelax.ypylibs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.Bitmap;

/**
 * Loads an image URL into a view with Glide, showing the placeholder until (or unless) it loads.
 */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String url, int placeholderRes) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes))
                .into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, String url, Transformation<Bitmap> transform, int placeholderRes) {
        Glide.with(context).load(url).apply(new RequestOptions().transform(transform).placeholder(placeholderRes)
                .error(placeholderRes)).into(imageView);
    }
}
