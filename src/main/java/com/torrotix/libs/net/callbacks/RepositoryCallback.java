/*
 * Base for result listeners: decides whether a result may still be delivered and posts it to the
 * main thread through a Handler. Delivery stops once the callback is cancelled, or, when a
 * container was given, while that container is not in front. Repository clears the cancel flag at
 * the start of each request.
 */
package com.torrotix.libs.net.callbacks;

import android.content.Context;
import android.os.Handler;

import com.torrotix.libs.net.RepositoryContainer;
import com.torrotix.libs.net.http_client.HttpTransaction;

public abstract class RepositoryCallback {

    /**
     * Volatile because cancel and the request threads may write and read it from different
     * threads.
     */
    protected volatile boolean mCancel;
    protected RepositoryContainer mRepositoryContainer;
    protected boolean mUseContainer;
    protected Handler mHandler;

    public RepositoryCallback(Context context) {
        this(context, null);
    }

    public RepositoryCallback(Context context, RepositoryContainer repositoryContainer) {
        mHandler = new Handler(context.getMainLooper());
        mRepositoryContainer = repositoryContainer;
        mUseContainer = mRepositoryContainer != null;
    }

    public void onCancel() {
    }

    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }

    /**
     * The flag is checked before posting, so a result already posted still runs.
     */
    public final void cancel() {
        mCancel = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCancel();
            }
        });
    }

    public abstract void onError(String error, String errorCode, HttpTransaction httpTransaction);

    public final void error(final String error, final String errorCode, final HttpTransaction httpTransaction) {
        if (!canExecuteCallback()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(error, errorCode, httpTransaction);
            }
        });
    }

    protected boolean canExecuteCallback() {
        if (mCancel) return false;
        if (mUseContainer) {
            if (mRepositoryContainer == null) {
                return false;
            }
            if (!mRepositoryContainer.isInFront()) {
                return false;
            }
        }
        return true;
    }
}
