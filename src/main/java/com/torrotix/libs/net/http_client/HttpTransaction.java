/*
 * Holds one HTTP exchange: the request description filled in before sending, and the response
 * fields that HttpClient fills in afterwards. The constructors create empty header and cookie maps
 * and then call the full setRequest, which also builds finalUrl from the base URL and parameters.
 * After the call, either setFullResponse or setConnectionError records the outcome. validate then
 * turns the status code into pass or fail, optionally asking a ResponseProcessor.
 */
package com.torrotix.libs.net.http_client;

import com.torrotix.libs.net.ResponseProcessor;

import java.util.HashMap;

public class HttpTransaction {
    /**
     * Status code stored when no HTTP response arrived. It matches no case in validate, so such a
     * transaction always fails validation.
     */
    public static final int ERROR_CODE_DISCONNECTION = -1;
    /**
     * Used by OkHttp as the connect, write and read timeout, where 0 means no timeout.
     */
    public static final long DEFAULT_TIMEOUT = 0;

    public HttpMethod method;
    public UrlParams urlParams;
    public String url;
    /**
     * The URL HttpClient actually requests. Only setRequest sets it, so assigning url or urlParams
     * directly leaves it stale.
     */
    public String finalUrl;
    public String body;
    public HttpMediaType mediaType;
    public HashMap<String, String> requestHeaders;
    public HashMap<String, String> requestCookies;
    public HttpMultipartConfig multipartConfig;
    public long timeoutMillis = DEFAULT_TIMEOUT;

    public String response;
    public int httpResponseCode;
    public HashMap<String, String> responseHeaders;
    public HashMap<String, String> responseCookies;

    public HttpTransaction(HttpMethod method, String url, UrlParams urlParams, String body, HttpMediaType mediaType) {
        requestHeaders = new HashMap<>();
        requestCookies = new HashMap<>();
        responseHeaders = new HashMap<>();
        responseCookies = new HashMap<>();

        setRequest(method, url, urlParams, body, mediaType, null, null);
    }

    public HttpTransaction(HttpMethod method, String url, UrlParams urlParams, String body) {
        requestHeaders = new HashMap<>();
        requestCookies = new HashMap<>();
        responseHeaders = new HashMap<>();
        responseCookies = new HashMap<>();

        setRequest(method, url, urlParams, body, HttpMediaType.JSON, null, null);
    }

    public void setRequest(HttpMethod method, String url, UrlParams urlParams, String body, HashMap<String, String> headers) {
        setRequest(method, url, urlParams, body, HttpMediaType.JSON, headers, null);
    }

    public void setRequest(HttpMethod method, String url, UrlParams urlParams, String body) {
        setRequest(method, url, urlParams, body, HttpMediaType.JSON, null, null);
    }

    public void setRequest(HttpMethod method, String url,
                           UrlParams urlParams, String body, HttpMediaType mediaType,
                           HashMap<String, String> headers, HashMap<String, String> cookies) {
        this.method = method;
        this.mediaType = mediaType;
        this.url = url;
        this.urlParams = urlParams;
        // The formatted parameters are appended as-is, with no separator added here. With null
        // params, finalUrl equals url.
        this.finalUrl = url + (urlParams != null? urlParams.format() : "");
        this.body = body;

        // A null map keeps the current one, so headers added earlier with addHeader survive a
        // setRequest call that passes none. A non-null map replaces the current one outright
        // instead of merging.
        if (headers != null) {
            this.requestHeaders = headers;
        }

        if (cookies != null) {
            this.requestCookies = cookies;
        }
    }

    public void addHeader(String key, String value) {
        this.requestHeaders.put(key, value);
    }

    public void addCookie(String key, String value) {
        this.requestCookies.put(key, value);
    }

    public void addResponseCookie(String name, String value) {
        this.responseCookies.put(name, value);
    }

    public void setFullResponse(String response, int httpResponseCode, HashMap<String, String> headers) {
        this.response = response;
        this.httpResponseCode = httpResponseCode;
        this.responseHeaders = headers;
    }

    /**
     * responseHeaders is left untouched, normally the empty map from the constructor.
     */
    public void setConnectionError(String error) {
        this.response = error;
        this.httpResponseCode = ERROR_CODE_DISCONNECTION;
    }

    public void setMultipartConfig(HttpMultipartConfig config) {
        this.multipartConfig = config;
    }

    /**
     * Without a processor, only 200 and 201 pass. With one, 400, 404 and 500 are also decided by
     * the processor. Any other code fails; for example, 204 and -1 return false on both paths.
     */
    public boolean validate(ResponseProcessor respProcessor) {
        //Global validator
        if (respProcessor == null) {
            switch (httpResponseCode) {
                case 200:
                case 201:
                    return true;
            }

            return false;
        }

        //Custom validator
        switch (httpResponseCode) {
            case 200:
            case 201:
                return true;
            case 400: //Bad request
                return respProcessor.is400Valid();
            case 404:
                return respProcessor.is404Valid();
            case 500:
                return respProcessor.is500Valid();
        }

        return false;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
