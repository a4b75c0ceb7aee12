/*
 * Holds one HTTP request's method, URL, parameters, headers and body, together with the result
 * written back after the request runs. The same object travels from the caller to the client and
 * back. Requests use the JSON media type unless another one is given.
 */
package com.torrotix.libs.net.http_client;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class HttpTransaction {

    public static final int ERROR_CODE_DISCONNECTION = -1;

    public HttpMethod method;
    public HttpMediaType mediaType;
    public UrlParams urlParams;
    public String url;
    public String finalUrl;
    public String body;

    public HashMap<String, String> requestHeaders = new HashMap<>();

    public String response;
    public int httpResponseCode;

    public HttpTransaction(HttpMethod method, String url, UrlParams urlParams, String body, HttpMediaType mediaType) {
        setRequest(method, url, urlParams, body, mediaType);
    }

    public HttpTransaction(HttpMethod method, String url, UrlParams urlParams, String body) {
        setRequest(method, url, urlParams, body, HttpMediaType.JSON);
    }

    public void setRequest(HttpMethod method, String url, UrlParams urlParams, String body) {
        setRequest(method, url, urlParams, body, HttpMediaType.JSON);
    }

        public void setRequest(HttpMethod method, String url, UrlParams urlParams, String body, HttpMediaType mediaType) {

        this.method = method;
        this.mediaType = mediaType;
        this.url = url;
        this.urlParams = urlParams;
        // finalUrl is fixed here, so later changes to url or urlParams do not update it unless
        // setRequest is called again. With null params it equals url.
        this.finalUrl = url + (urlParams != null ? urlParams.format() : "");
        this.body = body;
    }

    public void addHeader(String key, String value)
    {
        // A second call with the same key replaces the earlier value.
        requestHeaders.put(key, value);
    }

    public void setResponse(String response, int httpResponseCode) {
        this.response = response;
        this.httpResponseCode = httpResponseCode;
    }

    public void setConnectionError()
    {
        this.response = "";
        this.httpResponseCode = ERROR_CODE_DISCONNECTION;
    }

    /**
     * Only 200 and 201 count as success; for example 204, 302 and the -1 disconnection code all
     * return false.
     */
    public boolean validResponse() {

        switch (this.httpResponseCode) {

            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                return true;

            default:
                return false;
        }
    }
}
