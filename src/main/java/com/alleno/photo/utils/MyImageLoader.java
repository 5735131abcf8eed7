/*
 * Loads images into ImageViews with Picasso. Every overload funnels into the eight-argument
 * method, with -1 and false meaning "option not set". That method adds each set option to one
 * RequestCreator and then starts the load. ImageTarget is a Picasso Target that puts a loaded
 * bitmap into its ImageView, and it compares equal to any other target for the same view.
 */
package com.alleno.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class MyImageLoader {
    public static void loadImageWithPicasso(Context context, ImageView imageView, String path) {
        loadImageWithPicasso(context, imageView, path, -1, -1, false, -1, -1);
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, String path, int loadingResource) {
        // The one resource serves as both placeholder and error image.
        loadImageWithPicasso(context, imageView, path, loadingResource, loadingResource, false, -1, -1);
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, String path, int loadingResource, int errorResource) {
        loadImageWithPicasso(context, imageView, path, loadingResource, errorResource, false, -1, -1);
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, String path, int loadingResource, int errorResource, boolean centerCrop) {
        loadImageWithPicasso(context, imageView, path, loadingResource, errorResource, centerCrop, -1, -1);
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, String path, int loadingResource, int errorResource, int width, int height) {
        loadImageWithPicasso(context, imageView, path, loadingResource, errorResource, false, width, height);
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, String path, int loadingResource, int errorResource, boolean centerCrop, int width, int height) {
        RequestCreator creator = Picasso.with(context).load(path);

        // Only positive resource ids are applied, so the -1 defaults skip placeholder and error.
        if(loadingResource>0) {
            creator.placeholder(loadingResource);
        }

        if(errorResource>0) {
            creator.error(errorResource);
        }

        if(centerCrop) {
            creator.centerCrop();
        }

        // Only width is checked; height is passed along as given, so a resize needs both set.
        if(width>0) {
            creator.resize(width, height);
        }

        // Starts the load; Picasso fills the view when the image arrives, not before this returns.
        creator.into(imageView);
    }


    /**
     * Equality and hash come from the wrapped view, so two targets for the same ImageView count as
     * the same target.
     */
    public static class ImageTarget implements Target {
        ImageView imageView;

        public ImageTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.e("JN", "onBitmapLoaded()");
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public int hashCode() {
            return imageView.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof ImageTarget){
                return imageView.equals(((ImageTarget) o).imageView);
            } else {
                return false;
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // A failure is only logged, and the view is left unchanged.
            Log.e("JN", "onBitmapFailed()");
        }

        /**
         * No placeholder is shown while loading.
         */
        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }
}
