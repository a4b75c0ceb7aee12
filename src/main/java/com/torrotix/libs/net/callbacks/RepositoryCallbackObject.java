/*
 * Listener for single-object results. success checks canExecuteCallback and then posts onSuccess
 * with the object to the main thread.
 */
package com.torrotix.libs.net.callbacks;

import android.content.Context;

import com.torrotix.libs.net.RepositoryContainer;
import com.torrotix.libs.net.http_client.HttpTransaction;

public abstract class RepositoryCallbackObject<T> extends RepositoryCallback {

    public RepositoryCallbackObject(Context context) {
        super(context);
    }

    public RepositoryCallbackObject(Context context, RepositoryContainer repositoryContainer) {
        super(context, repositoryContainer);
    }

    public abstract void onSuccess(T responseObj, HttpTransaction httpTransaction);

    /**
     * The check runs before posting, so a later cancel does not stop an onSuccess that is already
     * queued.
     */
    public final void success(final T responseObj, final HttpTransaction httpTransaction) {
        if (!canExecuteCallback()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(responseObj, httpTransaction);
            }
        });
    }
}
