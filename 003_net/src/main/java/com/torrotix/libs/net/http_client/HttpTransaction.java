/*
 * Holds one HTTP exchange. The caller fills the request fields, HttpClient reads them to build and
 * send the call, and then writes the status, body, headers and cookies back into the same object.
 * validate then judges the outcome. Because request and result share one mutable object, a
 * transaction should be fully set up before it is sent, and its results read only after the
 * callback or sync call returns.
 */
package com.torrotix.libs.net.http_client;

import com.torrotix.libs.net.ResponseProcessor;

import java.util.HashMap;

/**
 * Class that describes a HTTP transaction. From initialization to server request, response and
 * validation status.
 *
 */
public class HttpTransaction {
    //<editor-fold desc="PUBLIC-VARIABLES">
    public static final int ERROR_CODE_DISCONNECTION = -1;
    /**
     * HttpClient passes this value to OkHttp's connect, write and read timeouts, where 0 means no
     * timeout.
     */
    public static final long DEFAULT_TIMEOUT = 0;

    public HttpMethod method;
    public UrlParams urlParams;
    public String url;
    /**
     * Computed only in setRequest, so changing url or urlParams directly afterwards does not
     * update it, yet HttpClient sends to this value.
     */
    public String finalUrl;
    public String body;
    /**
     * HttpClient reads this only when body is non-null and no Content-Type header was added.
     */
    public HttpMediaType mediaType;
    public HashMap<String,String> requestHeaders = new HashMap<>();
    public HashMap<String,String> requestCookies = new HashMap<>();
    public HttpMultipartConfig multipartConfig;
    public long timeoutMillis = DEFAULT_TIMEOUT;

    public String response;
    public int httpResponseCode;
    public HashMap<String,String> responseHeaders = new HashMap<>();
    public HashMap<String,String> responseCookies = new HashMap<>();
    //</editor-fold>


    //<editor-fold desc="CONSTRUCTOR">
    public HttpTransaction(HttpMethod method, String url,
                           UrlParams urlParams, String body, HttpMediaType mediaType) {
        setRequest(method, url, urlParams, body, mediaType, null, null);
    }

    public HttpTransaction(HttpMethod method, String url,
                           UrlParams urlParams, String body) {
        setRequest(method, url, urlParams, body,  HttpMediaType.JSON, null, null);
    }

    public void setRequest(HttpMethod method, String url,
                           UrlParams urlParams, String body,
                           HashMap<String,String> headers) {
        setRequest(method, url, urlParams, body,  HttpMediaType.JSON, headers, null);
    }

    public void setRequest(HttpMethod method, String url,
                           UrlParams urlParams, String body) {
        setRequest(method, url, urlParams, body,  HttpMediaType.JSON, null, null);
    }

    public void setRequest(HttpMethod method, String url,
                           UrlParams urlParams, String body,  HttpMediaType mediaType,
                           HashMap<String,String> headers, HashMap<String,String> cookies) {
        this.method = method;
        this.mediaType = mediaType;
        this.url = url;
        this.urlParams = urlParams;
        this.finalUrl = url + ((urlParams != null) ? urlParams.format() : "");
        this.body = body;
        if (headers != null)
            this.requestHeaders = headers;
        if (cookies != null)
            this.requestCookies = cookies;
    }

    public void addHeader(String key, String value) {
        requestHeaders.put(key, value);
    }

    public void addCookie(String key, String value) {
        requestCookies.put(key, value);
    }

    public void addResponseCookie(String key, String value) {
        responseCookies.put(key, value);
    }

    /**
     * Replaces responseHeaders with the map built by HttpClient, which keeps only the first value
     * for each header name.
     */
    public void setFullResponse(String response, int httpResponseCode,
                                HashMap<String,String> headers) {
        this.response = response;
        this.httpResponseCode = httpResponseCode;
        this.responseHeaders = headers;
    }

    /**
     * Leaves responseHeaders and responseCookies as they were.
     */
    public void setConnectionError() {
        this.response = "";
        this.httpResponseCode = ERROR_CODE_DISCONNECTION;
    }

    public void setMultipartConfig(HttpMultipartConfig multipartConfig) {
        this.multipartConfig = multipartConfig;
    }

    /**
     * Without a processor only 200 and 201 pass. With one, 400, 404 and 500 are decided by it, so
     * a 404 passes when is404Valid returns true. Any other code fails.
     */
    public boolean validate(ResponseProcessor responseProcessor) {
        if (responseProcessor == null) {
            switch (httpResponseCode) {
                case 200:
                case 201:
                     return true;
                default:
                    return false;
            }
        } else {
            switch (httpResponseCode) {
                case 200:
                case 201:
                    return true;
                case 400:
                    return responseProcessor.is400Valid();
                case 404:
                    return responseProcessor.is404Valid();
                case 500:
                    return responseProcessor.is500Valid();
                default:
                    return false;
            }
        }
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
    //</editor-fold>
}
