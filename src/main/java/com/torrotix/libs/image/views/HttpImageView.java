/*
 * Shows a remote image in an ImageView, deferring the first load until the view has drawn once so
 * its width and height are known. setUrl stores the URL, resize flag and filters, and fetches at
 * once only after that first draw. Each fetch may format the view size into the URL. It then
 * cancels the previous listener and starts a new load through one HttpImage tied to this view.
 */
package com.torrotix.libs.image.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.torrotix.libs.image.HttpImage;

import filters.ImageFilter;

import java.util.IllegalFormatException;
import java.util.Locale;

public class HttpImageView extends ImageView {

    private String mUrl;
    private ImageFilter[] mImageFilters;
    private boolean mUseResize;
    private int mCanceledRes;
    private int mFailRes;
    private int mLoadingRes;
    private HttpImageViewLoaderListener mPreviousHttpImageViewLoaderListener;

    private HttpImage mHttpImage = new HttpImage(this);
    private boolean mCallInterface = true;
    private boolean mSizeAvailable = false;

    public HttpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HttpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // mCallInterface makes this run on the first draw only; later draws never trigger a fetch.
        if (mCallInterface == true) {
            mCallInterface = false;
            sizeAvailable();
        }

    }

    private void sizeAvailable() {
        mSizeAvailable = true;
        fetchImage();
    }

    private void fetchImage() {
        if (mUrl == null || mUrl.isEmpty()) return;

        // With resize on, the URL is a format string given width then height, e.g. "...?w=%d&h=%d"
        // at 200 by 100 becomes "...?w=200&h=100". The result replaces mUrl, so later fetches
        // format the already formatted URL.
        if (mUseResize == true) {
            setScaleType(ScaleType.FIT_XY);
            try {
                mUrl = String.format(Locale.US, mUrl, getWidth(), getHeight());
            } catch (IllegalFormatException e) {
                // A stray percent sign in the URL lands here, and the image is not loaded.
                Log.v("IMG", "Can't resize image " + mUrl);
                return;
            }
        }

        // Marks the old listener cancelled so a late completion cannot replace this image.
        if (mPreviousHttpImageViewLoaderListener != null)
            mPreviousHttpImageViewLoaderListener.cancel();

        HttpImageViewLoaderListener httpImageViewLoaderListener = new HttpImageViewLoaderListener(this, mLoadingRes, mFailRes, mCanceledRes);
        mPreviousHttpImageViewLoaderListener = httpImageViewLoaderListener;
        mHttpImage.setFilters(mImageFilters);
        mHttpImage.load(mUrl, httpImageViewLoaderListener);
    }

    public void setUrl(String url, boolean useResize, ImageFilter... filters) {
        mUrl = url;
        mUseResize = useResize;
        mImageFilters = filters;
        if (mSizeAvailable) fetchImage();
    }

    public void setUrl(String url) {
        setUrl(url, true);
    }

    public void setResources(int loadingRes, int failedRes, int cancelRes) {
        setCanceledRes(cancelRes);
        setLoadingRes(loadingRes);
        setFailRes(failedRes);
    }

    public void setCanceledRes(int res) {
        mCanceledRes = res;
    }

    public void setLoadingRes(int res) {
        mLoadingRes = res;
    }

    public void setFailRes(int res) {
        mFailRes = res;
    }

}
