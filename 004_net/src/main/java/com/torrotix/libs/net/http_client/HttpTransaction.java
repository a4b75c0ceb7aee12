/*
 * Holds one HTTP exchange: request fields set through the constructors or setRequest, and response
 * fields that HttpClient fills through setFullResponse or setConnectionError. The same mutable
 * object goes into the request and comes back to the callback, so the response fields are
 * meaningful only once requestCompleted runs.
 */
package com.torrotix.libs.net.http_client;

import java.util.HashMap;

public class HttpTransaction {

    /**
     * Means no HTTP response arrived; validResponse and Repository's status switch both reject it.
     */
    public static final int ERROR_CODE_DISCONNECTION = -1;

    /**
     * OkHttp treats a timeout of 0 as no timeout at all.
     */
    public static final long DEFAULT_TIMEOUT = 0;

    public HttpMethod method;
    public HttpMediaType mediaType;
    public String url;
    public UrlParams urlParams;
    public String finalUrl;
    public String body;
    public HashMap<String, String> requestHeaders = new HashMap<>();
    public HashMap<String, String> requestCookies = new HashMap<>();
    public long timeoutMillis = DEFAULT_TIMEOUT;

    public String response;
    public int httpResponseCode;
    public HashMap<String, String> responseHeaders = new HashMap<>();
    public HashMap<String, String> responseCookies = new HashMap<>();

    public HttpTransaction(HttpMethod method, String url, UrlParams urlParams, String body,
                           HttpMediaType mediaType) {
        setRequest(method, url, urlParams, body, mediaType, null, null);
    }

    public HttpTransaction(HttpMethod method, String url, UrlParams urlParams, String body) {
        setRequest(method, url, urlParams, body, HttpMediaType.JSON, null, null);
    }

    public void setRequest(HttpMethod method, String url, UrlParams urlParams, String body,
                           HashMap<String, String> requestHeaders) {
        setRequest(method, url, urlParams, body, HttpMediaType.JSON, requestHeaders, null);
    }

    public void setRequest(HttpMethod method, String url, UrlParams urlParams, String body) {
        setRequest(method, url, urlParams, body, HttpMediaType.JSON, null, null);
    }

    public void setRequest(HttpMethod method, String url, UrlParams urlParams, String body,
                           HttpMediaType mediaType, HashMap<String, String> requestHeaders,
                           HashMap<String, String> requestCookies) {
        this.method = method;
        this.mediaType = mediaType;
        this.url = url;
        this.urlParams = urlParams;
        finalUrl = url + (urlParams != null ? urlParams.format() : "");
        this.body = body;
        // A null map keeps the current one, so headers added before setRequest survive it. A
        // non-null map is held by reference.
        if (requestHeaders != null) {
            this.requestHeaders = requestHeaders;
        }
        if (requestCookies != null) {
            this.requestCookies = requestCookies;
        }
    }

    public void addHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    public void addCookie(String name, String value) {
        requestCookies.put(name, value);
    }

    public void addResponseCookie(String name, String value) {
        responseCookies.put(name, value);
    }

    public void setFullResponse(String response, int httpCode, HashMap<String, String> httpHeaders) {
        this.response = response;
        httpResponseCode = httpCode;
        responseHeaders = httpHeaders;
    }

    /**
     * Leaves any earlier response headers in place.
     */
    public void setConnectionError() {
        response = "";
        httpResponseCode = ERROR_CODE_DISCONNECTION;
    }

    /**
     * Only 200 and 201 pass; any other code, such as 204, counts as a failure.
     */
    public boolean validResponse() {
        switch (httpResponseCode) {
            case 200:
            case 201:
                return true;
            default:
                return false;
        }
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
