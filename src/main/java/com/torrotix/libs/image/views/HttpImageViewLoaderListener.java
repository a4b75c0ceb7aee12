/*
 * Applies load events to an HttpImageView: optional placeholder drawables for loading, failure and
 * cancel, and the loaded bitmap on success unless cancel was called. A resource id of 0 means no
 * drawable is set for that event.
 */
package com.torrotix.libs.image.views;

import android.graphics.Bitmap;

import com.torrotix.libs.image.OnLoadingHttpImage;

public class HttpImageViewLoaderListener extends OnLoadingHttpImage {

    private HttpImageView mHttpImageView;
    private int mLoadingRes;
    private int mFailRes;
    private int mCancelRes;
    private boolean mCanceled;

    /**
     * The shorter constructors pass 0 for each omitted id, meaning no drawable for that event.
     */
    public HttpImageViewLoaderListener(HttpImageView httpImageView) {
        this(httpImageView, 0, 0, 0);
    }

    public HttpImageViewLoaderListener(HttpImageView httpImageView, int loadingRes) {
        this(httpImageView, loadingRes, 0, 0);
    }

    public HttpImageViewLoaderListener(HttpImageView httpImageView, int loadingRes, int failRes) {
        this(httpImageView, loadingRes, failRes, 0);
    }

    public HttpImageViewLoaderListener(HttpImageView httpImageView, int loadingRes, int failRes, int cancelRes) {
        mHttpImageView = httpImageView;
        mLoadingRes = loadingRes;
        mFailRes = failRes;
        mCancelRes = cancelRes;
    }

    public void setLoadingRes(int res) {
        mLoadingRes = res;
    }

    public void setFailRes(int res) {
        mFailRes = res;
    }

    public void setCancelRes(int res) {
        mCancelRes = res;
    }


    /**
     * Called by HttpImageView when a newer fetch starts; the flag only blocks onComplete, so the
     * other events still set their drawables.
     */
    public void cancel() {
        mCanceled = true;
    }

    @Override
    public void onStart() {
        if (mLoadingRes != 0) mHttpImageView.setImageResource(mLoadingRes);
    }

    @Override
    public void onFail() {
        if (mFailRes != 0) mHttpImageView.setImageResource(mFailRes);
    }

    @Override
    public void onComplete(Bitmap loadedImage) {
        // A superseded load that completes late is dropped here, leaving the newer request's image
        // in place.
        if (mCanceled == false)
            mHttpImageView.setImageBitmap(loadedImage);
    }

    @Override
    public void onCancel() {
        if (mCancelRes != 0) mHttpImageView.setImageResource(mCancelRes);
    }
}
