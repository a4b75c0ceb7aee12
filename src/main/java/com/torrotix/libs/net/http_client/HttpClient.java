/*
 * Sends HTTP requests with OkHttp, driven by an HttpTransaction that carries the request in and
 * the outcome back out. The verb helpers wrap their arguments in a transaction and pass it to
 * request. request builds an OkHttp Request and a client for that transaction, runs the blocking
 * syncRequest on an AsyncTask, and hands the filled transaction to the callback. syncRequest can
 * also be called directly from a worker thread. Each per-request client is derived from the one
 * shared OkHttpClient created with the singleton, and a cookie jar bound to the transaction
 * carries cookies both ways.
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

public class HttpClient {
    private static HttpClient sInstance;
    /**
     * Base client assigned in the constructor. createClient derives every per-request client from
     * it through newBuilder, so all requests share its connection pool and dispatcher.
     */
    private static OkHttpClient sClient;
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private HttpClient() {
        sClient = new OkHttpClient();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, and therefore assign
     * sClient only once.
     */
    public static synchronized HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public void get(String url, UrlParams params, final HttpClientCallback callback) {
        // The body is null, so createRequest sends this GET without a body.
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.GET, url, params, null);

        request(httpTransaction, callback);
    }

    public void post(String url, UrlParams params, String body, final HttpClientCallback callback) {
        // The four-argument transaction constructor sets the media type to JSON, so a non-null
        // body is sent as application/json.
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.POST, url, params, body);

        request(httpTransaction, callback);
    }

    public void put(String url, UrlParams params, String body, HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.PUT, url, params, body);

        request(httpTransaction, callback);
    }

    public void delete(String url, UrlParams params, String body, HttpClientCallback callback) {
        HttpTransaction httpTransaction = new HttpTransaction(HttpMethod.DELETE, url, params, body);

        request(httpTransaction, callback);
    }

    /**
     * Must be called on the Android main thread, as AsyncTask.execute requires, and the callback
     * also runs there once the network work finishes on a background thread. The request and
     * client are built here on the caller's thread, before the task starts.
     */
    public void request(HttpTransaction httpTransaction, final HttpClientCallback callback) {
        //Asynchronous request
        Request request = createRequest(httpTransaction);
        OkHttpClient currentClient = createClient(httpTransaction);

        RequestTask task = new RequestTask(request, currentClient, httpTransaction, callback);
        task.execute();
    }

    public HttpTransaction syncRequest(HttpTransaction httpTransaction) {
        Request request = createRequest(httpTransaction);
        OkHttpClient client = createClient(httpTransaction);

        return syncRequest(httpTransaction, request, client);
    }

    /**
     * Network failures do not throw: an IOException becomes a connection error with code
     * ERROR_CODE_DISCONNECTION and the exception message as the response. Any HTTP status, 4xx and
     * 5xx included, is stored as a full response, so callers judge success with validate. The same
     * transaction object is filled and returned.
     */
    public HttpTransaction syncRequest(
            HttpTransaction httpTransaction, Request request, OkHttpClient client) {
        try {
            Response response = client.newCall(request).execute();
            HashMap<String, String> headers = convertHeaders(response.headers());
            // The whole body is read into a string here, so the full response is held in memory.
            httpTransaction.setFullResponse(response.body().string(), response.code(), headers);
        } catch (IOException e) {
            httpTransaction.setConnectionError(e.getMessage());
        }

        return httpTransaction;
    }

    /**
     * Runs one syncRequest off the main thread and delivers the resulting transaction back on the
     * main thread.
     */
    private class RequestTask extends AsyncTask<Void, Void, Void> {
        private Request mRequest;
        private OkHttpClient mClient;
        private HttpTransaction mHttpTransaction;
        private HttpClientCallback mHttpClientCallback;

        RequestTask(Request request, OkHttpClient client,
                    HttpTransaction httpTransaction, HttpClientCallback httpClientCallback) {
            mRequest = request;
            mClient = client;
            mHttpTransaction = httpTransaction;
            mHttpClientCallback = httpClientCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mHttpTransaction = syncRequest(mHttpTransaction, mRequest, mClient);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //Return async
            mHttpClientCallback.requestCompleted(mHttpTransaction);
        }
    }

    /**
     * A string body takes precedence: when body is non-null, any multipart config is ignored, and
     * when both are absent the request has no body.
     */
    private Request createRequest(HttpTransaction httpTransaction) {
        RequestBody body = null;
        Request.Builder requestBuilder = new Request.Builder().url(httpTransaction.finalUrl);

        //Headers
        String contentType = null;

        //Manually added headers
        for (Map.Entry<String, String> header : httpTransaction.requestHeaders.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
            // The match is exact and case-sensitive. Only a key spelled Content-Type overrides the
            // default below, so content-type is still sent as a header but the body falls back to
            // the media-type default.
            if (header.getKey().equals(HEADER_CONTENT_TYPE)) {
                contentType = header.getValue();
            }
        }

        if (httpTransaction.body != null) {
            // With no explicit Content-Type, the media type decides. JSON gives application/json,
            // XML gives text/xml, and anything else, including null, gives text/plain, each in
            // UTF-8.
            if (contentType == null) {
                if (httpTransaction.mediaType == HttpMediaType.JSON) {
                    contentType = "application/json; charset=utf-8";
                } else if (httpTransaction.mediaType == HttpMediaType.XML) {
                    contentType = "text/xml; charset=utf-8";
                } else {
                    contentType = "text/plain; charset=utf-8";
                }
            }
            body = RequestBody.create(MediaType.parse(contentType), httpTransaction.body);
        } else if (httpTransaction.multipartConfig != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();

            builder.setType(MultipartBody.FORM);
            // Each file is sent with its map key as the field name, the file's own name as the
            // filename, and the part's declared media type.
            for (Map.Entry<String, HttpMultipartConfig.PartFile> file : httpTransaction.multipartConfig.files.entrySet()) {
                HttpMultipartConfig.PartFile partfile = file.getValue();
                RequestBody fileBody = RequestBody.create(MediaType.parse(partfile.mediaType), partfile.file);
                builder.addFormDataPart(file.getKey(), file.getValue().file.getName(), fileBody);
            }
            for (Map.Entry<String, String> param : httpTransaction.multipartConfig.params.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }

            body = builder.build();
        }

        // FORCE_NETWORK makes OkHttp bypass any response cache and always contact the server.
        return requestBuilder.method(httpTransaction.method.toString(), body)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
    }

    /**
     * A new client is built for each transaction because the cookie jar must capture that
     * transaction. As a result, timeouts and cookies are not shared between requests.
     */
    private OkHttpClient createClient(final HttpTransaction httpTransaction) {
        CookieJar cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                //Response cookies
                for (Cookie cookie : cookies) {
                    // OkHttp calls this when a response arrives. On the async path it runs on the
                    // background thread, before onPostExecute reads the transaction.
                    httpTransaction.addResponseCookie(cookie.name(), cookie.value());
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                //Custom cookies
                ArrayList<Cookie> request_cookies = new ArrayList<>();
                for (Map.Entry<String, String> cookie : httpTransaction.requestCookies.entrySet()) {
                    // Cookies are rebuilt from requestCookies on every request, so nothing
                    // persists between calls beyond what the transaction holds.
                    request_cookies.add(createNonPersistentCookie(cookie.getKey(), cookie.getValue()));
                }

                return request_cookies;
            }
        };

        OkHttpClient.Builder clientBuilder = sClient.newBuilder();

        // One value sets the connect, write and read timeouts; with the default of 0, OkHttp
        // applies no timeout.
        clientBuilder.connectTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(httpTransaction.timeoutMillis, TimeUnit.MILLISECONDS);

        clientBuilder.cookieJar(cookieJar);

        return clientBuilder.build();
    }

    /**
     * Reduces headers to one value per name: for a repeated header only the first value is kept,
     * and names with no values are skipped.
     */
    private static HashMap<String, String> convertHeaders(Headers headers) {
        HashMap<String, String> result = new HashMap<>();
        Map<String, List<String>> multimap = headers.toMultimap();
        for (Map.Entry<String, List<String>> header : multimap.entrySet()) {
            if (header.getValue().isEmpty()) {
                continue;
            }
            result.put(header.getKey(), header.getValue().get(0));
        }

        return result;
    }

    private static Cookie createNonPersistentCookie(String name, String value) {
        return new Cookie.Builder()
                .domain("cookie-host.example")
                .path("/")
                .name(name)
                .value(value)
                .httpOnly()
                .secure()
                .build();
    }
}
