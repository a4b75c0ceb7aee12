/*
 * Base callback for image loads with empty handlers, so subclasses override only the events they
 * need.
 */
package com.torrotix.libs.image;

import android.graphics.Bitmap;

public abstract class OnLoadingHttpImage {

    public void onStart() {
    }

    public void onFail() {
    }

    public void onComplete(Bitmap loadedImage) {
    }

    public void onCancel() {
    }

}
