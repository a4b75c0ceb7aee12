/*
 * Handles the callbacks of one load for an HttpImageView. It shows the loading, failure or cancel
 * resource when that id is non-zero, and the loaded bitmap on completion. cancel only sets a flag
 * that isCanceled reports, and none of the callbacks here read it.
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
  
  public HttpImageViewLoaderListener(HttpImageView httpImageView){
    // A resource id of 0 means none, and the shorter constructors fill the missing ids with 0.
    this(httpImageView, 0, 0, 0);
  }
  
  public HttpImageViewLoaderListener(HttpImageView httpImageView, int loadingRes){
    this(httpImageView, loadingRes, 0, 0);
  }
  
  public HttpImageViewLoaderListener(HttpImageView httpImageView, int loadingRes, int failRes){
    this(httpImageView, loadingRes, failRes, 0);
  }
  
  public HttpImageViewLoaderListener(HttpImageView httpImageView, int loadingRes, int failRes, int cancelRes){
    mHttpImageView = httpImageView;
    mLoadingRes = loadingRes;
    mFailRes = failRes;
    mCancelRes = cancelRes;
  }
  
  public void setLoadingRes(int loadingRes) {
    mLoadingRes = loadingRes;
  }

  public void setFailRes(int failRes) {
    mFailRes = failRes;
  }

  public void setCancelRes(int cancelRes) {
    mCancelRes = cancelRes;
  }

  public void cancel(){
    mCanceled = true;
  }
  
  public boolean isCanceled(){
    return mCanceled;
  }
  
  @Override
  public void onStart() {
    // With id 0 the view keeps whatever image it already shows.
    if (mLoadingRes != 0) mHttpImageView.setImageResource(mLoadingRes);
  }

  @Override
  public void onFail() {
    if (mFailRes != 0) mHttpImageView.setImageResource(mFailRes);
  }

  @Override
  public void onComplete(Bitmap loadedImage) {
    // The bitmap is set with no check, unlike the resource callbacks.
    mHttpImageView.setImageBitmap(loadedImage);
  }

  @Override
  public void onCancel() {
    if (mCancelRes != 0) mHttpImageView.setImageResource(mCancelRes);
  }
}
