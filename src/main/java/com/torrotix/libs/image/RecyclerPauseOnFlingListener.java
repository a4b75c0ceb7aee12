/*
 * Pauses the given ImageLoader when a RecyclerView fling starts.
 */
package com.torrotix.libs.image;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class RecyclerPauseOnFlingListener extends RecyclerView.OnFlingListener {

    private ImageLoader mImageLoader;

    public RecyclerPauseOnFlingListener(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        mImageLoader.pause();
        // Returning false leaves the fling unhandled, so RecyclerView still performs its normal
        // fling.
        return false;
    }

}
