/*
 * Repository result that holds one parsed value of type T next to the shared transaction and error
 * fields.
 */
package com.torrotix.libs.net.repository.responses;

import com.torrotix.libs.net.http_client.HttpTransaction;

public class ObjectResponse<T> extends RepositoryResponse {

    /**
     * Stays null unless the third constructor supplies it, so error results carry no object.
     */
    public T object;

    public ObjectResponse(HttpTransaction httpTransaction) {
        super(httpTransaction);
    }

    public ObjectResponse(HttpTransaction httpTransaction, String error, String errorCode) {
        super(httpTransaction, error, errorCode);
    }

    public ObjectResponse(HttpTransaction httpTransaction, T object) {
        super(httpTransaction);
        this.object = object;
    }
}
