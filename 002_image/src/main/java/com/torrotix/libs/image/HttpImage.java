/*
 * Sets up and drives image loading on the Universal Image Loader singleton. The static initialize
 * configures that singleton once, with an unlimited disk cache in the app's cache directory and a
 * fixed in-memory cache. Each instance then keeps its own display options, which are cloned from
 * the shared base options and may carry filters through PreprocessorWrapper. initialize must run
 * before load, which stores the URL and passes the caller's callback, wrapped, to the loader.
 */
package com.torrotix.libs.image;

import android.content.Context;

import com.torrotix.libs.image.views.HttpImageView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import filters.ImageFilter;

import java.io.File;

public class HttpImage {
  /**
   * Shared base with memory and disk caching on; every instance's options start as a clone of
   * this.
   */
  public static final DisplayImageOptions LOAD_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
      .cacheInMemory(true).cacheOnDisk(true)
      .build();
  private static boolean sInitialized = false;
  /**
   * 7 * 1024 * 1024 = 7,340,032 bytes handed to memoryCacheSize.
   */
  private static final int CACHE_SIZE = 7 * 1024 * 1024;

  public static void initialize(Context applicationContext) {
    // Later calls return here, so this method initialises the singleton at most once.
    if (sInitialized) return;
    File cacheDir = StorageUtils.getCacheDirectory(applicationContext);
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext)
        .diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
        .memoryCacheSize(CACHE_SIZE).build();
    ImageLoader.getInstance()
        .init(config);
    sInitialized = true;
  }

  
  private HttpImageView mViewRef;
  private String mUrl;

  private DisplayImageOptions mDisplayImageOptions;

  public HttpImage() {
    this(null);
  }

  public HttpImage(HttpImageView imageView) {
    mViewRef = imageView;
    // Calling with no filters builds plain cloned options, so mDisplayImageOptions is set before
    // any load.
    setFilters();
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  public void setFilters(ImageFilter... filters) {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    builder.cloneFrom(LOAD_IMAGE_OPTIONS);
    // A null or empty filter list leaves the options without a preprocessor.
    if (filters != null && filters.length > 0) {
      builder.preProcessor(new PreprocessorWrapper(filters));
    }
    mDisplayImageOptions = builder.build();
  }

  public void load(String url, OnLoadingHttpImage onLoadingHttpImage) {
    if (!sInitialized) {
      throw new RuntimeException(
          "Image Library not initialized, add HttpImage.initialize() to your Application or" +
              " MainActivity class");
    }

    setUrl(url);
    // The URL is stored even when null or empty, but then nothing is loaded and the callback is
    // never invoked.
    if (mUrl == null || mUrl
        .isEmpty()) return;

    ImageLoader.getInstance()
        .loadImage(mUrl, mDisplayImageOptions, new ImageLoadingListenerWrapper(onLoadingHttpImage));
  }


}
