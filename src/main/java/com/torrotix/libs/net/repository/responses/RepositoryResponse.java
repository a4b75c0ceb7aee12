/*
 * Base result shared by every response type: the originating transaction plus error details. The
 * three-argument constructor is the only path here that sets isError to true.
 */
package com.torrotix.libs.net.repository.responses;

import com.torrotix.libs.net.ResponseProcessor;
import com.torrotix.libs.net.http_client.HttpTransaction;

public class RepositoryResponse {

    public HttpTransaction httpTransaction;
    public boolean isError;
    public String error;
    public String errorCode;
    /**
     * Neither constructor assigns this, so it stays null unless a caller sets it directly.
     */
    public ResponseProcessor responseProcessor;

    public RepositoryResponse(HttpTransaction httpTransaction) {
        this.httpTransaction = httpTransaction;
    }

    public RepositoryResponse(HttpTransaction httpTransaction, String error, String errorCode) {
        this.httpTransaction = httpTransaction;
        this.error = error;
        this.errorCode = errorCode;
        isError = true;
    }
}
