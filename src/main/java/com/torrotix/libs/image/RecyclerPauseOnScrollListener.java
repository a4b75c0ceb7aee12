/*
 * Reacts to RecyclerView scroll state changes by calling resume on the given ImageLoader, which
 * can undo a pause set by RecyclerPauseOnFlingListener.
 */
package com.torrotix.libs.image;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class RecyclerPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private ImageLoader mImageLoader;

    public RecyclerPauseOnScrollListener(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Idle, dragging and settling each call resume, so any of these state changes resumes
        // loading; other values fall through with no effect.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE: //0
                mImageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING: //1
                mImageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING: //2
                mImageLoader.resume();
                break;
        }
    }

}
