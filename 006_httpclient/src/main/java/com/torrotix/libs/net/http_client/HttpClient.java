/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and reports each outcome to
 * a callback. The verb helpers build an HttpTransaction and pass it to request. request turns the
 * transaction's final URL, headers, body and media type into an OkHttp request that always goes to
 * the network. When OkHttp answers, the outcome is written back into that same transaction, which
 * is then passed to requestCompleted: on the context's main thread if a context was given,
 * otherwise on the thread OkHttp calls back on.
 */
package com.torrotix.libs.net.http_client;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * Created lazily by getInstance; making that method synchronized stops two concurrent first
     * calls from each building an instance.
     */
    private static HttpClient sInstance;

    private static OkHttpClient sClient;

    /**
     * Assigns the static client, so the OkHttp client is created once, together with the single
     * instance.
     */
    private HttpClient()
    {
        sClient = new OkHttpClient();
    }

    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    /**
     * A GET transaction carries a null body, so request sends it without a request body.
     */
    public void get(String url, UrlParams params, final HttpClientCallback callback, final Context context)
    {
        final HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.GET, url, params, null);
        request(httpTransaction, callback, context);
    }

    public void post(String url, UrlParams params, String body, final HttpClientCallback callback, final Context context)
    {
        final HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.POST, url, params, body);
        request(httpTransaction, callback, context);
    }

    public void put(String url, UrlParams params, String body, final HttpClientCallback callback, final Context context)
    {
        final HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.PUT, url, params, body);
        request(httpTransaction, callback, context);
    }

    public void delete(String url, UrlParams params, String body, final HttpClientCallback callback, final Context context)
    {
        final HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.DELETE, url, params, body);
        request(httpTransaction, callback, context);
    }

    /**
     * With no context, the callback runs on OkHttp's callback thread, not on the main thread.
     */
    public void request(final HttpTransaction httpTransaction, final HttpClientCallback callback) {
        request(httpTransaction, callback, null);
    }

    public void request(final HttpTransaction httpTransaction, final HttpClientCallback callback, final Context context) {

        RequestBody body = null;

        Request.Builder requestBuilder = new Request.Builder()
                                .url(httpTransaction.finalUrl);

        // The media type matters only when there is a body; any value other than JSON or XML falls
        // back to plain text, and all three use UTF-8.
        if (httpTransaction.body != null)
        {
            String mediaType;

            if (httpTransaction.mediaType == HttpMediaType.JSON) {
                mediaType = "application/json; charset=utf-8";
            } else if (httpTransaction.mediaType == HttpMediaType.XML) {
                mediaType = "text/xml; charset=utf-8";
            } else {
                mediaType = "text/plain; charset=utf-8";
            }

            body = RequestBody.create(MediaType.parse(mediaType), httpTransaction.body);
        }

        // Each map key gives exactly one header, because the map holds a single value per key.
        for (Map.Entry<String, String> header : httpTransaction.requestHeaders.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        // FORCE_NETWORK skips any response cache, so every call reaches the server.
        Request request = requestBuilder
                .method(httpTransaction.method.toString(), body)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        // With a context, the result is delivered on that context's main thread
        Callback okCallback = new Callback() {
            // On a transport failure the transaction ends with code -1 and an empty response,
            // reported the same way as a success.
            @Override
            public void onFailure(Call call, IOException e) {
                if (context == null) {
                    failRequest(httpTransaction, callback);
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            failRequest(httpTransaction, callback);
                        }
                    };
                    // The handler is tied to the main looper, so requestCompleted runs on the UI
                    // thread some time after this callback returns.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(runnable);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (context == null) {
                    successRequest(httpTransaction, callback, response);
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            successRequest(httpTransaction, callback, response);
                        }
                    };
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(runnable);
                }
            }
        };

        // enqueue returns at once, and the result arrives only through okCallback.
        sClient.newCall(request).enqueue(okCallback);
    }

    /**
     * Overwrites any earlier result, so the caller sees an empty response and
     * ERROR_CODE_DISCONNECTION (-1).
     */
    private void failRequest(HttpTransaction httpTransaction, HttpClientCallback callback) {
        httpTransaction.setConnectionError();
        callback.requestCompleted(httpTransaction);
    }

    private void successRequest(HttpTransaction httpTransaction, HttpClientCallback callback, Response response) {
        try {
            // Reads the whole body into a string. If that read fails, the transaction is reported
            // as a connection error even though a status code was received. Any status, such as
            // 404, counts as completed here, so callers must check validResponse.
            httpTransaction.setResponse(response.body().string(), response.code());
            callback.requestCompleted(httpTransaction);
        } catch (IOException e) {
            failRequest(httpTransaction, callback);
        }
    }
}
