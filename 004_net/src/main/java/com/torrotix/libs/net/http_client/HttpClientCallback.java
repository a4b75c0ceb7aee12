/*
 * Receives each finished transaction from HttpClient, whether it succeeded or failed.
 */
package com.torrotix.libs.net.http_client;

public abstract class HttpClientCallback {
    public abstract void requestCompleted(HttpTransaction httpTransaction);
}
