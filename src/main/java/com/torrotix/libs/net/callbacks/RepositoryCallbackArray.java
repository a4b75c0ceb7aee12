/*
 * Listener for list results. success checks canExecuteCallback on the calling thread and, if
 * delivery is allowed, posts onSuccess to the main thread.
 */
package com.torrotix.libs.net.callbacks;

import android.content.Context;

import com.torrotix.libs.net.RepositoryContainer;
import com.torrotix.libs.net.http_client.HttpTransaction;

import java.util.ArrayList;

public abstract class RepositoryCallbackArray<T> extends RepositoryCallback {

    public RepositoryCallbackArray(Context context) {
        super(context);
    }

    public RepositoryCallbackArray(Context context, RepositoryContainer repositoryContainer) {
        super(context, repositoryContainer);
    }

    public abstract void onSuccess(ArrayList<T> responseArray, HttpTransaction httpTransaction);

    /**
     * The check runs before posting, so a later cancel does not stop an onSuccess that is already
     * queued.
     */
    public final void success(final ArrayList<T> responseArray, final HttpTransaction httpTransaction) {
        if (!canExecuteCallback()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(responseArray, httpTransaction);
            }
        });
    }
}
