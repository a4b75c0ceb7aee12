/*
 * Loads images from URLs through the shared ImageLoader singleton and reports progress to an
 * OnLoadingHttpImage callback. initialize must run once before any load; it sets up an unlimited
 * disk cache in the app cache directory, with MD5-named files, and a fixed-size memory cache. Each
 * instance holds its own display options, which setFilters rebuilds from the shared base options.
 * It can also hold a view, whose pending display task is cancelled before each new load.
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
     * Bytes for the memory cache.
     */
    private static final int CACHE_SIZE = 7 * 1024 * 1024; // 7 MB
    /**
     * Set by initialize so repeat calls keep the existing ImageLoader configuration; load refuses
     * to run while it is false.
     */
    private static boolean sInitialized = false;
    public static final DisplayImageOptions LOAD_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private HttpImageView mViewRef;
    private String mUrl;
    private DisplayImageOptions mDisplayImageOptions;

    public static void initialize(Context appContext) {
        if (sInitialized == true) return; // Skip initialization
        File cacheDir = StorageUtils.getCacheDirectory(appContext);
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(appContext)
                        .diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
                        .memoryCacheSize(CACHE_SIZE).build();

        ImageLoader.getInstance().init(config);
        sInitialized = true;
    }

    public HttpImage() {
        this(null);
    }

    /**
     * Calling setFilters with no filters gives each instance the plain cache options until filters
     * are set.
     */
    public HttpImage(HttpImageView ref) {
        mViewRef = ref;
        setFilters();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Called with no arguments, the array is empty and no preprocessor is attached.
     */
    public void setFilters(ImageFilter... filters) {
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cloneFrom(LOAD_IMAGE_OPTIONS);
        if (filters != null && filters.length > 0) {
            builder.preProcessor(new PreprocessorWrapper(filters));
        }
        mDisplayImageOptions = builder.build();
    }

    public void load(String url, OnLoadingHttpImage onLoadingHttpImage) {
        if (sInitialized == false)
            throw new RuntimeException("Image Library not initialized, add HttpImage.initialize() to your Application or MainActivity class");

        setUrl(url);

        // A null or empty URL returns without any callback, after the stored URL has already been
        // replaced.
        if (mUrl == null || mUrl.isEmpty()) return;

        if (mViewRef != null)
            ImageLoader.getInstance().cancelDisplayTask(mViewRef);

        ImageLoader.getInstance().loadImage(mUrl, mDisplayImageOptions, new ImageLoadingListenerWrapper(onLoadingHttpImage));
    }


}
