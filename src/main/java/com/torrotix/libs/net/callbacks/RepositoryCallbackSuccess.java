/*
 * Listener for operations that only report success. success checks canExecuteCallback and then
 * posts onSuccess to the main thread.
 */
package com.torrotix.libs.net.callbacks;

import android.content.Context;

import com.torrotix.libs.net.RepositoryContainer;
import com.torrotix.libs.net.http_client.HttpTransaction;

public abstract class RepositoryCallbackSuccess extends RepositoryCallback {

    public RepositoryCallbackSuccess(Context context) {
        super(context);
    }

    public RepositoryCallbackSuccess(Context context, RepositoryContainer repositoryContainer) {
        super(context, repositoryContainer);
    }

    public abstract void onSuccess(Boolean isSuccess, HttpTransaction httpTransaction);

    /**
     * The primitive is boxed, so onSuccess never receives null through this path.
     */
    public final void success(final boolean isSuccess, final HttpTransaction httpTransaction) {
        if (!canExecuteCallback()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(isSuccess, httpTransaction);
            }
        });
    }
}
