/*
 * Repository result that carries a list of parsed items alongside the shared transaction and error
 * fields.
 */
package com.torrotix.libs.net.repository.responses;

import com.torrotix.libs.net.http_client.HttpTransaction;

import java.util.ArrayList;

public class ArrayResponse<T> extends RepositoryResponse {

    /**
     * Stays null for error results and for the single-argument constructor; only the list
     * constructor sets it.
     */
    public ArrayList<T> objects;

    public ArrayResponse(HttpTransaction httpTransaction) {
        super(httpTransaction);
    }

    public ArrayResponse(HttpTransaction httpTransaction, String error, String errorCode) {
        super(httpTransaction, error, errorCode);
    }

    public ArrayResponse(HttpTransaction httpTransaction, ArrayList<T> objects) {
        super(httpTransaction);
        this.objects = objects;
    }
}
