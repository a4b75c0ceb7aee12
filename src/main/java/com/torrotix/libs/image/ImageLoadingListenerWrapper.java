/*
 * Adapts the library's ImageLoadingListener to OnLoadingHttpImage, forwarding each of the four
 * loading events and dropping the URI, view and fail reason.
 */
package com.torrotix.libs.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class ImageLoadingListenerWrapper implements ImageLoadingListener {

    private OnLoadingHttpImage onLoadingHttpImage;

    /**
     * The callback is used without a null check, so every event needs a non-null
     * OnLoadingHttpImage.
     */
    ImageLoadingListenerWrapper(OnLoadingHttpImage onLoadingHttpImage) {
        this.onLoadingHttpImage = onLoadingHttpImage;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        onLoadingHttpImage.onStart();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // The fail reason is discarded, so receivers cannot tell one kind of failure from another.
        onLoadingHttpImage.onFail();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onLoadingHttpImage.onComplete(loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        onLoadingHttpImage.onCancel();
    }
}
