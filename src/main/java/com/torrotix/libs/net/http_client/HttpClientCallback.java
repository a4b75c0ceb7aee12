/*
 * Receives the finished transaction from HttpClient once an async request completes.
 */
package com.torrotix.libs.net.http_client;

public interface HttpClientCallback {
    void requestCompleted(HttpTransaction httpTransaction);
}
