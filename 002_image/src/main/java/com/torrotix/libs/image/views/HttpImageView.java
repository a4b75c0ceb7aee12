/*
 * An ImageView that loads its image from a URL once its size is known. A URL set before layout is
 * only stored, and onSizeChanged starts the fetch. With resize on, the URL is a format template
 * that gets the view's width and height. Each fetch flags the previous listener as canceled, makes
 * a new one with the current placeholder resources, and applies the filters to the shared
 * HttpImage before loading.
 */
package com.torrotix.libs.image.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.torrotix.libs.image.HttpImage;

import filters.ImageFilter;

import java.util.IllegalFormatException;
import java.util.Locale;

public class HttpImageView extends ImageView {
  
  private HttpImage mHttpImage;
  private String mUrl;
  private boolean mUseResize;
  private HttpImageViewLoaderListener mPreviousHttpImageViewLoaderListener;
  private ImageFilter[] mImageFilters;
  
  /**
   * Stays false until the first onSizeChanged, which gates setUrl from fetching early.
   */
  private boolean mSizeAvailable = false;
  
  private int mLoadingRes;
  private int mFailRes;
  private int mCanceledRes;
  
  public HttpImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mHttpImage = new HttpImage(this);
  }

  public HttpImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mHttpImage = new HttpImage(this);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Every later size change, such as a rotation, fetches again with the new size.
    mSizeAvailable = true;
    fetchImage();
  }

  private void fetchImage() {
    if (mUrl == null || mUrl.isEmpty()) return;
    // Keep the template in mUrl so later size changes can format it again
    String url = mUrl;
    if (mUseResize) {
      setScaleType(ScaleType.FIT_XY);
      try {
        // A template ending in w=%d&h=%d on a 300 by 200 view gives w=300&h=200. A plain URL
        // passes through unchanged because extra format arguments are ignored.
        url = String.format(Locale.US, mUrl, this.getWidth(), this.getHeight());
      } catch (IllegalFormatException e) {
        // An invalid format specifier stops the fetch here, before the previous listener is
        // flagged.
        Log.v("IMG", "Can't resize image " + mUrl);
        return;
      }
    }
    
    if(mPreviousHttpImageViewLoaderListener != null){
      mPreviousHttpImageViewLoaderListener.cancel();
    }
    // The resource ids are captured now, so setResources only affects later fetches.
    mPreviousHttpImageViewLoaderListener = new HttpImageViewLoaderListener(this, mLoadingRes, mFailRes, mCanceledRes);
    
    // The one HttpImage is reused for every fetch, so the filters are set again each time.
    mHttpImage.setFilters(mImageFilters);
    mHttpImage.load(url, mPreviousHttpImageViewLoaderListener);
  }

  public void setUrl(String url, boolean resize, ImageFilter... filters) {
    mUrl = url;
    mUseResize = resize;
    mImageFilters = filters;
    if (mSizeAvailable) {
      fetchImage();
    }
  }

  public void setUrl(String url) {
    // Defaults to resize on and an empty filter array.
    setUrl(url, true);
  }

  public void setResources(int loadingRes, int failedRes, int cancelRes) {
    setCanceledRes(cancelRes);
    setLoadingRes(loadingRes);
    setFailRes(failedRes);
  }

  public void setCanceledRes(int canceledRes) {
    mCanceledRes = canceledRes;
  }

  public void setLoadingRes(int loadingRes) {
    mLoadingRes = loadingRes;
  }

  public void setFailRes(int failRes) {
    mFailRes = failRes;
  }
}
