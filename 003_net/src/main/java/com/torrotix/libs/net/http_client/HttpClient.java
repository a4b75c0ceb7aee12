package com.torrotix.libs.net.http_client;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Simple HTTP client used to perform fast and easy HTTP requests to any endpoint. The client can
 * add cookies and headers, retrieve them and define a timeout.
 *
 */
public class HttpClient {
    //<editor-fold desc="VARIABLES">
    private static HttpClient sInstance;
    /**
     * Matched case-sensitively against request header keys in createRequest. A header added under
     * a different casing is not seen as the content type.
     */
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    //</editor-fold>


    //<editor-fold desc="CONSTRUCTORS">
    private HttpClient() {
        // Base client. Every request derives its own client from it via newBuilder, so they share
        // OkHttp's connection pool and dispatcher.
        sClient = new OkHttpClient();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }
    //</editor-fold>


    //<editor-fold desc="PUBLIC-METHODS">
    /**
     * Perform an async GET operation
     *
     * @param url The endpoint
     * @param params The url parameters
     * @param callback The callback that will consume the result of this request
     */
    public void get(String url, UrlParams params, HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.GET, url, params, null);
        request(httpTransaction, callback);
    }

    /**
     * Perform an async POST operation with a JSON
     *
     * @param url The endpoint
     * @param params The url parameters
     * @param jsonString The payload

     * @param callback The callback that will consume the result of this request
     */
    public void post(String url, UrlParams params, String jsonString,
                     HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.POST, url, params,
                jsonString);
        request(httpTransaction, callback);
    }

    /**
     * Perform an async PUT operation with a JSON
     *
     * @param url The endpoint
     * @param params The url parameters
     * @param jsonString The payload

     * @param callback The callback that will consume the result of this request
     */
    public void put(String url, UrlParams params, String jsonString,
                    HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.PUT, url, params,
                jsonString);
        request(httpTransaction, callback);
    }

    /**
     * Perform an async DELETE operation with a JSON
     *
     * @param url The endpoint
     * @param params The url parameters
     * @param jsonString The payload
     * @param callback The callback that will consume the result of this request
     */
    public void delete(String url, UrlParams params, String jsonString,
                    HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.DELETE, url, params,
                jsonString);
        request(httpTransaction, callback);
    }

    /**
     * Perform an async HTTP request.
     *
     * @param httpTransaction The configuration of the request
     * @param callback The callback to return the result
     */
    public void request(HttpTransaction httpTransaction, HttpClientCallback callback) {
        // The request and the per-transaction client are built on the calling thread. Only the
        // network call runs in the background.
        Request request = createRequest(httpTransaction);
        OkHttpClient currentClient = createClient(httpTransaction);
        RequestTask task = new RequestTask(request, currentClient, httpTransaction, callback);
        // AsyncTask.execute runs tasks one after another on a single background thread, so async
        // requests do not overlap.
        task.execute();
    }

    /**
     * Perform a sync HTTP request.
     *
     * @param httpTransaction The configuration of the request
     * @return The result of the transaction
     */
    public HttpTransaction syncRequest(HttpTransaction httpTransaction) {
        Request request = createRequest(httpTransaction);
        OkHttpClient client = createClient(httpTransaction);
        return syncRequest(httpTransaction, request, client);
    }

    /**
     * Perform a sync HTTP request with a custom client and request objects.
     *
     * @param httpTransaction The transaction that receives the result
     * @param request The OKHttp request object
     * @param client The current client.
     *
     * @return The result of the current client.
     */
    public HttpTransaction syncRequest(HttpTransaction httpTransaction, Request request,
                                        OkHttpClient client) {
        try {
            Response response = client.newCall(request).execute();
            HashMap<String,String> headers = convertHeaders(response.headers());
            // Reads the whole body into memory as a string and closes the response.
            String stringBody = response.body().string();
            // Any status code, including 4xx and 5xx, is stored here. Only an IOException counts
            // as a connection error.
            httpTransaction.setFullResponse(stringBody, response.code(), headers);
        } catch (IOException e) {
            // Leaves response headers and cookies as they were before the call.
            httpTransaction.setConnectionError();
        }

        return httpTransaction;
    }
    //</editor-fold>


    //<editor-fold desc="PRIVATE-METHODS">
    /**
     * Create a request object. All parameters set in the {@code httpTransaction} object are
     * set to this new request.
     *
     * @param httpTransaction The current transaction
     * @return The Request object
     */
    private Request createRequest(HttpTransaction httpTransaction) {
        RequestBody requestBody = null;
        Request.Builder requestBuilder = new Request.Builder()
                .url(httpTransaction.finalUrl);

        // A Content-Type header set by the caller overrides the default derived from mediaType.
        String contentType = null;
        for (Map.Entry<String, String> entry : httpTransaction.requestHeaders.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
            if (entry.getKey().equals(HEADER_CONTENT_TYPE)) {
                contentType = entry.getValue();
            }
        }

        // A non-null body takes precedence. If a multipart config is also set, it is ignored.
        if (httpTransaction.body != null) {
            if (contentType == null) {
                if (httpTransaction.mediaType == HttpMediaType.JSON) {
                    contentType = "application/json; charset=utf-8";
                } else if (httpTransaction.mediaType == HttpMediaType.XML){
                    contentType = "text/xml; charset=utf-8";
                } else {
                    contentType = "text/plain; charset=utf-8";
                }
            }
            requestBody = RequestBody.create(MediaType.parse(contentType),
                    httpTransaction.body);
        } else if (httpTransaction.multipartConfig != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (Map.Entry<String, HttpMultipartConfig.PartFile> entry
                    : httpTransaction.multipartConfig.files.entrySet()) {
                HttpMultipartConfig.PartFile partFile = entry.getValue();
                RequestBody fileBody = RequestBody.create(MediaType.parse(partFile.mediaType),
                        partFile.file);
                // The map key is the form field name, and the file's own name is sent as the part
                // filename.
                builder.addFormDataPart(entry.getKey(), entry.getValue().file.getName(), fileBody);
            }

            for (Map.Entry<String, String> entry
                    : httpTransaction.multipartConfig.params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            requestBody = builder.build();
        }


        // requestBody stays null when there is neither a body nor a multipart config. OkHttp
        // rejects a null body for POST and PUT, and rejects any body for GET. FORCE_NETWORK
        // bypasses the HTTP cache.
        return requestBuilder.method(httpTransaction.method.toString(), requestBody)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
    }

    /**
     * Create the client that will perform the HTTP request. The client will be created from the
     * client initialized in the constructor. All cookies defined in the HttpTransaction are added to
     * the request and returned after the request is performed.
     *
     * @param httpTransaction The current transaction
     * @return The client that will perform the request
     */
    private OkHttpClient createClient(final HttpTransaction httpTransaction) {
        // This cookie jar lives only for one transaction. It sends requestCookies, collects
        // cookies into responseCookies, and keeps nothing between requests.
        CookieJar cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                for (Cookie cookie : cookies) {
                    // If two cookies have the same name, the later one overwrites the earlier one.
                    httpTransaction.addResponseCookie(cookie.name(), cookie.value());
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                ArrayList<Cookie> cookies = new ArrayList<>();
                for (Map.Entry<String, String> entry : httpTransaction.requestCookies.entrySet()) {
                    cookies.add(createNonPersistentCookie(entry.getKey(), entry.getValue()));
                }
                return cookies;
            }
        };

        OkHttpClient.Builder clientBuilder = sClient.newBuilder();

        // The same value applies to connect, write and read. With the default of 0, OkHttp applies
        // no timeout at all.
        clientBuilder.connectTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.cookieJar(cookieJar);

        return clientBuilder.build();
    }
    //</editor-fold>


    //<editor-fold desc="ASYNC-TASK">
    private class RequestTask extends AsyncTask<Void, Void, Void> {
        private Request mRequest;
        private OkHttpClient mClient;
        private HttpTransaction mHttpTransaction;
        private HttpClientCallback mHttpClientCallback;

        RequestTask(Request request, OkHttpClient client, HttpTransaction httpTransaction,
                    HttpClientCallback httpClientCallback) {
            mRequest = request;
            mClient = client;
            mHttpTransaction = httpTransaction;
            mHttpClientCallback = httpClientCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread. syncRequest never throws an IOException out of here,
            // because it records it as a connection error.
            mHttpTransaction = syncRequest(mHttpTransaction, mRequest, mClient);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground has finished.
            mHttpClientCallback.requestCompleted(mHttpTransaction);
        }
    }
    //</editor-fold>


    //<editor-fold desc="HELPERS">
    /*
     * OkHttp headers to Java HashMap headers
     *
     * @param headers The OkHttp headers
     * @return The Java HashMap headers
     */
    private static HashMap<String,String> convertHeaders(Headers headers) {
        HashMap<String,String> result = new HashMap<>();
        // OkHttp lowercases the names in toMultimap, so lookups in responseHeaders must use
        // lowercase keys.
        Map<String, List<String>> multimap = headers.toMultimap();

        for (Map.Entry<String, List<String>> entry : multimap.entrySet()) {
            if (entry.getValue().isEmpty())
                continue;
            // Only the first value of a repeated header is kept. For example, with two Set-Cookie
            // headers, only the first is stored under "set-cookie".
            result.put(entry.getKey(), entry.getValue().get(0));
        }

        return result;
    }

    /**
     * Only the name and value of these cookies end up in the request's Cookie header.
     */
    private static Cookie createNonPersistentCookie(String key, String value)  {
        return new Cookie.Builder()
                .domain("publicobject.com")
                .path("/")
                .name(key)
                .value(value)
                .httpOnly()
                .secure()
                .build();
    }
    //</editor-fold>


    //<editor-fold desc="STATIC-REFERENCE">
    private static OkHttpClient sClient;
    //</editor-fold>
}
