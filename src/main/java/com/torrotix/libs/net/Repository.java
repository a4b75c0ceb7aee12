package com.torrotix.libs.net;

import com.torrotix.libs.net.callbacks.RepositoryCallbackArray;
import com.torrotix.libs.net.callbacks.RepositoryCallbackObject;
import com.torrotix.libs.net.callbacks.RepositoryCallbackSuccess;
import com.torrotix.libs.net.http_client.HttpClient;
import com.torrotix.libs.net.http_client.HttpClientCallback;
import com.torrotix.libs.net.http_client.HttpTransaction;
import com.torrotix.libs.net.parser.Parser;
import com.torrotix.libs.net.repository.responses.ArrayResponse;
import com.torrotix.libs.net.repository.responses.ObjectResponse;
import com.torrotix.libs.net.repository.responses.RepositoryResponseFlow;
import com.torrotix.libs.net.repository.responses.SuccessResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Base class of all repositories. Repositories generate requests to the server using several
 * different netServices and make the corresponding requests to review the data.
 */
public abstract class Repository {
    //<editor-fold desc="PUBLIC-METHODS">

    /**
     * Make the specified request asynchronously. The result is delivered to the given callback.
     *
     * Use the method if you only worry about the HTTP status code.
     *
     * @param httpTransaction The HTTP request to be made
     * @param callback The developers callback.
     */
    protected final void requestSuccess(HttpTransaction httpTransaction,
            RepositoryCallbackSuccess callback) {
        // Async variants always pass async=true, which makes the callback mandatory.
        requestSuccess(true, httpTransaction, null, callback);
    }

    /**
     * Make the specified request asynchronously. The result is delivered to the given callback.
     *
     * Use the method if you worry about a JSON servers validations that determine if the http
     * request was successful
     *
     * @param httpTransaction The HTTP request to be made
     * @param callback The developers callback.
     */
    protected final void requestSuccess(HttpTransaction httpTransaction,
            ResponseProcessor responseProcessor,
            RepositoryCallbackSuccess callback) {
        requestSuccess(true, httpTransaction, responseProcessor, callback);
    }

    /**
     * Make the specified request. This method WILL NOT be asynchronous because is stopping the
     * current Thread. When the servers is responding the developer will continue.
     *
     * Use the method if you only worry about the HTTP status code.
     *
     * @param httpTransaction The HTTP request to be made
     * @return The result of the transaction
     */
    protected final SuccessResponse requestSyncSuccess(HttpTransaction httpTransaction) {
        // Sync variants pass a null callback, which is allowed only because async is false.
        return requestSuccess(false, httpTransaction, null, null);
    }

    /**
     * Make the specified request. This method WILL not be asynchronous because is stopping the
     * current Thread. When the servers is responding the developer will continue.
     *
     * Use the method if you worry about a JSON servers validations that determine if the http
     * request was successful
     *
     * @param httpTransaction The HTTP request to be made
     * @return The result of the transaction
     */
    protected final SuccessResponse requestSyncSuccess(HttpTransaction httpTransaction,
            ResponseProcessor responseProcessor) {
        return requestSuccess(false, httpTransaction, responseProcessor, null);
    }

    /**
     * Make the specified request asynchronously. The result is delivered to the given callback.
     *
     * Use the method if you worry about a JSON servers with one JSON Object.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object server response
     * @param callback The developers callback.
     * @param <T> The class type of the expected server response
     */
    protected final <T> void requestObject(
            HttpTransaction httpTransaction,
            Class<T> clz,
            RepositoryCallbackObject<T> callback) {
        requestObject(true, httpTransaction, clz, null, callback);
    }

    /**
     * Make the specified request asynchronously. The result is delivered to the given callback.
     *
     * Use the method if you worry about a JSON servers with one JSON Object and another validations
     * requested by the server.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object servers response
     * @param responseProcessor The object that is executed after the HTTP transaction.
     *                          This object is responsible to retrieve the JSON OBJECT and
     *                          to make server specified validations.
     * @param callback The developers callback.
     * @param <T> The class type of the expected servers response
     */
    protected final <T> void requestObject(
            HttpTransaction httpTransaction,
            Class<T> clz,
            ResponseProcessor responseProcessor,
            RepositoryCallbackObject<T> callback) {
        requestObject(true, httpTransaction, clz, responseProcessor, callback);
    }

    /**
     * Make the specified request. This method WILL NOT be asynchronous because is stopping the
     * current Thread. When the servers is responding the developer will continue.
     *
     * Use the method if you worry about a JSON servers with one JSON Object.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object servers response
     * @param <T> The class type of the expected JSON Object response
     * @return The result of the transaction
     */
    protected final <T> ObjectResponse<T> requestSyncObject(
            HttpTransaction httpTransaction,
            Class<T> clz) {
        return requestObject(false, httpTransaction, clz, null, null);
    }

    /**
     * Make the specified request. This method WILL not be asynchronous because is stopping the
     * current Thread. When the servers is responding the developer will continue.
     *
     * Use the method if you worry about a JSON servers with one JSON Object and another validations
     * requested by the servers.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object servers response
     * @param responseProcessor The object that is executed after the HTTP transaction.
     *                          This object is responsible to retrieve the JSON OBJECT and
     *                          to make servers specified validations.
     * @param <T> The class type of the expected servers response
     * @return The result of the transaction
     */
    protected final <T> ObjectResponse<T> requestSyncObject(
            HttpTransaction httpTransaction,
            Class<T> clz,
            ResponseProcessor responseProcessor) {
        return requestObject(false, httpTransaction, clz, responseProcessor, null);
    }

    /**
     * Make the specified request asynchronously. The result is delivered to the given callback.
     *
     * Use the method if you worry about a JSON servers with an Array JSON Objects.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object servers response
     * @param callback The developers callback.
     * @param <T> The class type of the expected server jsonarray elements
     */
    protected final <T> void requestArray(
            HttpTransaction httpTransaction,
            Class<T> clz,
            RepositoryCallbackArray<T> callback) {
        requestArray(true, httpTransaction, clz, null, callback);
    }

    /**
     * Make the specified request asynchronously. The result is delivered to the given callback.
     *
     * Use the method if you worry about a JSON servers with an Array JSON Objects and another
     * validations requested by the server developer.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object server type
     * @param responseProcessor The object that is executed after the HTTP transaction.
     *                          This object is responsible to retrieve the JSON ARRAY and
     *                          to make servers specified validations.
     * @param callback The developers callback.
     * @param <T> The class type of the expected json array elements object
     */
    protected final <T> void requestArray(
            HttpTransaction httpTransaction,
            Class<T> clz,
            ResponseProcessor responseProcessor,
            RepositoryCallbackArray<T> callback) {
        requestArray(true, httpTransaction, clz, responseProcessor, callback);
    }

    /**
     * Make the specified request. This method WILL NOT be asynchronous because is stopping the
     * current Thread. When the servers if responding the developer will continue.
     *
     * Use the method if you worry about a JSON servers with an Array JSON Objects.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object servers response
     * @param <T> The class type of the expected json array elements object
     * @return The result of the transaction
     */
    protected final <T> ArrayResponse<T> requestSyncArray(
            HttpTransaction httpTransaction,
            Class<T> clz) {
        return requestArray(false, httpTransaction, clz, null, null);
    }

    /**
     * Make the specified request. This method WILL NOT be asynchronous because is stopping the
     * current Thread. When the servers if responding the developer will continue.
     *
     * Use the method if you worry about a JSON servers with an Array JSON Objects and another
     * validations requested by the servers developer.
     *
     * @param httpTransaction The HTTP request to be made
     * @param clz The class type of the expected JSON Object server type
     * @param responseProcessor The object that is executed after the HTTP transaction.
     *                          This object is responsible to retrieve the JSON ARRAY and
     *                          to make servers specified validations.
     * @param <T> The class type of the expected servers response
     * @return The result of the transaction
     */
    protected final <T> ArrayResponse<T> requestSyncArray(
            HttpTransaction httpTransaction,
            Class<T> clz,
            ResponseProcessor responseProcessor) {
        return requestArray(false, httpTransaction, clz, responseProcessor, null);
    }
    //</editor-fold>


    //<editor-fold desc="PRIVATE-METHODS">
    private SuccessResponse requestSuccess(
            final boolean async,
            HttpTransaction httpTransaction,
            final ResponseProcessor responseProcessor,
            final RepositoryCallbackSuccess callback) {
        // Async calls must have a callback because onError and onSuccess call it. Sync calls pass
        // null and get the result from the return value instead.
        if (async && callback == null) {
            throw new RuntimeException("Callback Missing for async request");
        }
        // The flow turns the finished transaction into a SuccessResponse. The overrides below
        // decide what success means with and without a ResponseProcessor.
        RepositoryResponseFlow<SuccessResponse> flow =
                new RepositoryResponseFlow<SuccessResponse>() {
                    @Override
                    public SuccessResponse createError(HttpTransaction httpTransaction,
                                                       String error, String errorCode) {
                        return new SuccessResponse(httpTransaction, error, errorCode);
                    }

                    @Override
                    public SuccessResponse createSuccess(HttpTransaction httpTransaction) {
                        return new SuccessResponse(httpTransaction, true);
                    }

                    @Override
                    public SuccessResponse createSuccess(HttpTransaction httpTransaction,
                                                         ResponseProcessor responseProcessor,
                                                         JsonElement jsonRoot) {
                        // With a processor, the success flag comes from the JSON body rather than
                        // from the status code, so a 200 response can still report false.
                        boolean success = responseProcessor.findSuccess(jsonRoot);
                        return new SuccessResponse(httpTransaction, success);
                    }

                    @Override
                    public void onError(SuccessResponse response) {
                        // In sync mode the callback is null, so it may only be touched when async
                        // is true. The sync caller reads the response from flow.getResponse().
                        if (async) {
                            callback.error(response.error, response.errorCode,
                                    response.httpTransaction);
                        }
                    }

                    @Override
                    public void onSuccess(SuccessResponse response) {
                        if (async) {
                            callback.success(response.success, response.httpTransaction);
                        }
                    }
                };

        //  ASYNC REQUEST
        if (async) {
            // Clears any earlier cancel state on this callback before the request starts.
            callback.setCancel(false);
            // HttpClient.request finishes through AsyncTask.onPostExecute, so validation and the
            // developer callback run on the main thread.
            makeRequest(httpTransaction, new HttpClientCallback() {
                @Override
                public void requestCompleted(HttpTransaction httpTransaction) {
                    flow.validate(httpTransaction, responseProcessor);
                }
            });
            // The async path always returns null. The result reaches the caller only through the
            // callback.
            return null;
        }

        //  SYNC REQUEST
        httpTransaction = makeSyncRequest(httpTransaction);
        // The transaction has to be returned from makeSyncRequest first, so that it carries the
        // response body and status code (or the connection error) before validation.
        flow.validate(httpTransaction, responseProcessor);
        // Returns the response that validate built through createError or createSuccess.
        return flow.getResponse();
    }

    private <T> ObjectResponse<T> requestObject(
            final boolean async,
            HttpTransaction httpTransaction,
            final Class<T> clz,
            final ResponseProcessor responseProcessor,
            final RepositoryCallbackObject<T> callback) {
        // Same rule as requestSuccess: an async call without a callback fails immediately instead
        // of failing later on a background result.
        if (async && callback == null) {
            throw new RuntimeException("Callback Missing for async request");
        }
        RepositoryResponseFlow<ObjectResponse<T>> flow =
                new RepositoryResponseFlow<ObjectResponse<T>>() {
                    @Override
                    public ObjectResponse<T> createError(HttpTransaction httpTransaction,
                                                         String error, String errorCode) {
                        return new ObjectResponse<>(httpTransaction, error, errorCode);
                    }

                    @Override
                    public ObjectResponse<T> createSuccess(HttpTransaction httpTransaction) {
                        // With no processor, the whole response body is parsed as T.
                        T object = Parser.parseObject(httpTransaction.response, clz);
                        return new ObjectResponse<>(httpTransaction, object);
                    }

                    @Override
                    public ObjectResponse<T> createSuccess(HttpTransaction httpTransaction,
                                                           ResponseProcessor responseProcessor,
                                                           JsonElement jsonRoot) {
                        // With a processor, only the element it selects from the JSON root is
                        // parsed, which allows the object to sit inside a wrapper.
                        JsonObject objRoot = responseProcessor.findObj(jsonRoot);
                        T object = Parser.parseObject(objRoot, clz);
                        return new ObjectResponse<>(httpTransaction, object);
                    }

                    @Override
                    public void onError(ObjectResponse<T> response) {
                        if (async) {
                            callback.error(response.error, response.errorCode,
                                    response.httpTransaction);
                        }
                    }

                    @Override
                    public void onSuccess(ObjectResponse<T> response) {
                        if (async) {
                            callback.success(response.object, response.httpTransaction);
                        }
                    }
                };

        //  ASYNC REQUEST
        if (async) {
            // Clears any earlier cancel state on this callback before the request starts.
            callback.setCancel(false);
            makeRequest(httpTransaction, new HttpClientCallback() {
                @Override
                public void requestCompleted(HttpTransaction httpTransaction) {
                    flow.validate(httpTransaction, responseProcessor);
                }
            });
            // The async path always returns null. The parsed object reaches the caller only
            // through callback.success.
            return null;
        }

        //  SYNC REQUEST
        httpTransaction = makeSyncRequest(httpTransaction);
        // This blocks the calling thread for the whole network call. On Android that rules out the
        // main thread.
        flow.validate(httpTransaction, responseProcessor);
        return flow.getResponse();
    }

    private <T> ArrayResponse<T> requestArray(
            final boolean async,
            HttpTransaction httpTransaction,
            final Class<T> clz,
            final ResponseProcessor responseProcessor,
            final RepositoryCallbackArray<T> callback) {
        // Same rule as requestSuccess: an async call without a callback fails immediately.
        if (async && callback == null) {
            throw new RuntimeException("Callback Missing for async request");
        }

        RepositoryResponseFlow<ArrayResponse<T>> flow =
                new RepositoryResponseFlow<ArrayResponse<T>>() {
                    @Override
                    public ArrayResponse<T> createError(HttpTransaction httpTransaction,
                                                        String error, String errorCode) {
                        return new ArrayResponse<>(httpTransaction, error, errorCode);
                    }

                    @Override
                    public ArrayResponse<T> createSuccess(HttpTransaction httpTransaction) {
                        // With no processor, the whole response body must be a JSON array of T.
                        ArrayList<T> objects = Parser.parseArray(httpTransaction.response, clz);
                        return new ArrayResponse<>(httpTransaction, objects);
                    }

                    @Override
                    public ArrayResponse<T> createSuccess(HttpTransaction httpTransaction,
                                                          ResponseProcessor responseProcessor,
                                                          JsonElement jsonRoot) {
                        // With a processor, only the array it selects from the JSON root is
                        // parsed.
                        JsonArray arrayRoot = responseProcessor.findArray(jsonRoot);
                        ArrayList<T> objects = Parser.parseArray(arrayRoot, clz);
                        return new ArrayResponse<>(httpTransaction, objects);
                    }

                    @Override
                    public void onError(ArrayResponse<T> response) {
                        if (async) {
                            callback.error(response.error, response.errorCode,
                                    response.httpTransaction);
                        }
                    }

                    @Override
                    public void onSuccess(ArrayResponse<T> response) {
                        if (async) {
                            callback.success(response.objects, response.httpTransaction);
                        }
                    }
                };

        //  ASYNC REQUEST
        if (async) {
            // Clears any earlier cancel state on this callback before the request starts.
            callback.setCancel(false);
            makeRequest(httpTransaction, new HttpClientCallback() {
                @Override
                public void requestCompleted(HttpTransaction httpTransaction) {
                    flow.validate(httpTransaction, responseProcessor);
                }
            });
            // The async path always returns null. The parsed list reaches the caller only through
            // callback.success.
            return null;
        }

        //  SYNC REQUEST
        httpTransaction = makeSyncRequest(httpTransaction);
        // This blocks the calling thread until a response or a connection error. On Android that
        // rules out the main thread.
        flow.validate(httpTransaction, responseProcessor);
        return flow.getResponse();
    }

    /**
     * Returns at once, before the response exists. The returned transaction holds no result yet,
     * and the value is not used by the callers.
     */
    private HttpTransaction makeRequest(HttpTransaction httpTransaction, HttpClientCallback callback) {
        HttpClient client = HttpClient.getInstance();
        client.request(httpTransaction, callback);
        return httpTransaction;
    }

    /**
     * Returns the same transaction, filled with body, status and headers, or with the connection
     * error values.
     */
    private HttpTransaction makeSyncRequest(HttpTransaction httpTransaction) {
        HttpClient client = HttpClient.getInstance();
        return client.syncRequest(httpTransaction);
    }
    //</editor-fold>
}
