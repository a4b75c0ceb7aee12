/*
 * Sends an HttpTransaction through OkHttp and hands the finished transaction to an
 * HttpClientCallback. One base OkHttpClient is built with the singleton, and each request derives
 * its own client from it, adding the transaction's timeouts and a cookie jar bound to that
 * transaction. The transaction is both input and output: its url, body, headers and cookies shape
 * the request, and the response text, code, headers and cookies are written back into it before
 * requestCompleted runs. That callback runs on a worker thread, or on the main thread when
 * uiUpdate is true.
 */
package com.torrotix.libs.net.http_client;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * share one instance.
     */
    private static HttpClient sInstance;
    /**
     * Set once by the private constructor; request never calls it directly and only uses it as the
     * template for newBuilder.
     */
    private static OkHttpClient sClient;

    private HttpClient() {
        sClient = new OkHttpClient();
    }

    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    /**
     * get, post, put and delete each wrap their arguments in a transaction with JSON media type
     * and no extra headers or cookies, then send it through request.
     */
    public void get(String methodUrl, UrlParams urlParams, boolean uiUpdate, HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.GET, methodUrl, urlParams, null);
        request(httpTransaction, uiUpdate, callback);
    }

    public void post(String methodUrl, UrlParams urlParams, String body,
                     boolean uiUpdate, HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.POST, methodUrl, urlParams, body);
        request(httpTransaction, uiUpdate, callback);
    }

    public void put(String methodUrl, UrlParams urlParams, String body,
                     boolean uiUpdate, HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.PUT, methodUrl, urlParams, body);
        request(httpTransaction, uiUpdate, callback);
    }

    public void delete(String methodUrl, UrlParams urlParams, String body,
                     boolean uiUpdate, HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.DELETE, methodUrl, urlParams, body);
        request(httpTransaction, uiUpdate, callback);
    }

    /**
     * Used by Repository: uiUpdate is false here, so the callback runs on an OkHttp worker thread
     * and not on the main thread.
     */
    public void request(HttpTransaction httpTransaction, HttpClientCallback callback) {
        request(httpTransaction, false, callback);
    }

    public void request(final HttpTransaction httpTransaction, final boolean uiUpdate,
                        final HttpClientCallback callback) {
        RequestBody requestBody = null;

        // finalUrl already carries the query string built from UrlParams when the transaction was
        // set up.
        Request.Builder requestBuilder = new Request.Builder()
                .url(httpTransaction.finalUrl);
        // A null body sends no body. OkHttp's method() rejects a body on GET and requires one on
        // POST and PUT, so the body must match the method.
        if (httpTransaction.body != null) {
            // PLAIN, or a null mediaType, falls through to text/plain; JSON and XML pick their own
            // types.
            String mediaTypeValue = "text/plain; charset=utf-8";
            if (httpTransaction.mediaType == HttpMediaType.JSON) {
                mediaTypeValue = "application/json; charset=utf-8";
            } else if (httpTransaction.mediaType == HttpMediaType.XML) {
                mediaTypeValue = "text/xml; charset=utf-8";
            }
            requestBody = RequestBody.create(MediaType.parse(mediaTypeValue),
                    httpTransaction.body);
        }
        for (Map.Entry<String, String> header : httpTransaction.requestHeaders.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        // FORCE_NETWORK skips any HTTP cache, so every call reaches the server.
        Request request = requestBuilder.method(httpTransaction.method.toString(), requestBody)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        // A new jar is built for each request and reads and writes only this transaction, so
        // cookies are never carried over between requests.
        CookieJar cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Cookies are stored by name, so a later cookie with the same name overwrites an
                // earlier one.
                for (Cookie cookie : cookies) {
                    httpTransaction.addResponseCookie(cookie.name(), cookie.value());
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<>();
                for (Map.Entry<String, String> cookie : httpTransaction.requestCookies.entrySet()) {
                    cookies.add(createNonPersistentCookie(cookie.getKey(), cookie.getValue()));
                }
                return cookies;
            }

        };

        // newBuilder shares sClient's connection pool and dispatcher. All three timeouts come from
        // timeoutMillis, and OkHttp treats 0, the default, as no timeout. For example, 15000 gives
        // 15 seconds each for connecting, for each write and for each read.
        OkHttpClient.Builder clientBuilder = sClient.newBuilder();
        clientBuilder.connectTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.cookieJar(cookieJar);
        final OkHttpClient currentClient = clientBuilder.build();

        // onFailure covers network and IO failures. onResponse fires for every HTTP status,
        // including 404 or 500, so judging the code is left to the callback.
        Callback okCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failRequest(httpTransaction, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                successRequest(httpTransaction, callback, response);
            }
        };

        // enqueue runs the call on OkHttp's dispatcher threads. The RequestTask branch executes
        // the call synchronously in the background and reports on the main thread.
        if (!uiUpdate) {
            currentClient.newCall(request).enqueue(okCallback);
        } else {
            RequestTask task = new RequestTask(request, currentClient, httpTransaction, callback);
            task.execute();
        }
    }

    /**
     * Marks the transaction with code -1 and an empty response, so callers see a failed code
     * rather than a missing response.
     */
    private void failRequest(HttpTransaction httpTransaction, HttpClientCallback callback) {
        httpTransaction.setConnectionError();
        callback.requestCompleted(httpTransaction);
    }

    private void successRequest(HttpTransaction httpTransaction, HttpClientCallback callback,
                                Response response) {
        // string() reads the whole body into memory. An IOException while reading it is reported
        // as a connection error, and the status code already received is replaced by -1.
        try {
            HashMap<String, String> headers = convertHeaders(response.headers());
            httpTransaction.setFullResponse(response.body().string(), response.code(), headers);
            callback.requestCompleted(httpTransaction);
        } catch (IOException e) {
            failRequest(httpTransaction, callback);
        }
    }

    /**
     * doInBackground runs on a background thread and onPostExecute on the main thread, which is
     * what uiUpdate true asks for.
     */
    private class RequestTask extends AsyncTask<Void, Void, Void> {
        private Request mRequest;
        private OkHttpClient mClient;
        private HttpTransaction mHttpTransaction;
        private HttpClientCallback mHttpClientCallback;

        RequestTask(Request request, OkHttpClient okHttpClient, HttpTransaction httpTransaction,
                           HttpClientCallback httpClientCallback) {
            mRequest = request;
            mClient = okHttpClient;
            mHttpTransaction = httpTransaction;
            mHttpClientCallback = httpClientCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Response response = mClient.newCall(mRequest).execute();
                HashMap<String, String> headers = convertHeaders(response.headers());
                mHttpTransaction.setFullResponse(response.body().string(), response.code(), headers);
            } catch (IOException e) {
                mHttpTransaction.setConnectionError();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs whether doInBackground stored a response or a connection error.
            mHttpClientCallback.requestCompleted(mHttpTransaction);
        }
    }

    /**
     * Keeps only the first value of each header name. toMultimap lowercases the names, so lookups
     * must use keys such as "content-type". With two Set-Cookie headers, only the first is kept.
     */
    private static HashMap<String, String> convertHeaders(Headers headers) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, List<String>> stringListEntry : headers.toMultimap().entrySet()) {
            if (stringListEntry.getValue().isEmpty()) continue;
            result.put(stringListEntry.getKey(), stringListEntry.getValue().get(0));
        }
        return result;
    }

    /**
     * Builds a cookie that is only sent with the current request.
     *
     * @param name  the name of the cookie.
     * @param value the value of the cookie.
     * @return a non-persistent cookie.
     */
    private static Cookie createNonPersistentCookie(String name, String value) {
        // No expiry is set, so the cookie is session-only. loadForRequest returns these for every
        // URL, and OkHttp writes them into the Cookie header as given, so the fixed domain and
        // flags do not filter them.
        return new Cookie.Builder()
                .domain("cookiejar.example")
                .path("/")
                .name(name)
                .value(value)
                .httpOnly()
                .secure()
                .build();
    }
}
