/*
 * Repository result for calls whose outcome is a single yes-or-no flag, next to the shared error
 * fields.
 */
package com.torrotix.libs.net.repository.responses;

import com.torrotix.libs.net.http_client.HttpTransaction;

public class SuccessResponse extends RepositoryResponse {

    /**
     * Defaults to false, so the one-argument and error constructors both leave it false; only the
     * boolean constructor sets it.
     */
    public boolean success;

    public SuccessResponse(HttpTransaction httpTransaction) {
        super(httpTransaction);
    }

    public SuccessResponse(HttpTransaction httpTransaction, String error, String errorCode) {
        super(httpTransaction, error, errorCode);
    }

    public SuccessResponse(HttpTransaction httpTransaction, boolean success) {
        super(httpTransaction);
        this.success = success;
    }
}
