/*
 * Collects query parameters as strings and formats them into the URL-encoded query string that
 * HttpTransaction appends to its url. Each add stores String.valueOf of the value, replacing any
 * earlier value under that key.
 */
package com.torrotix.libs.net.http_client;

import com.torrotix.libs.net.Logs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParams {
    /**
     * A HashMap, so parameters come out in hash iteration order, not insertion order.
     */
    private HashMap<String, String> mParams = new HashMap<>();
    private String formattedUrl;

    public UrlParams() {
    }

    public final void add(String key, int value) {
        mParams.put(key, String.valueOf(value));
    }

    public final void add(String key, float value) {
        mParams.put(key, String.valueOf(value));
    }

    public final void add(String key, String value) {
        mParams.put(key, String.valueOf(value));
    }

    public final void add(String key, boolean value) {
        mParams.put(key, String.valueOf(value));
    }

    /**
     * The string is built once and cached, so later add calls do not change what this returns. For
     * example, a=1 and b="x y" give "?a=1&b=x+y" (in some order); no parameters gives "".
     */
    public final String format() {
        if (formattedUrl != null) return formattedUrl;
        try {
            StringBuilder result = new StringBuilder();
            result.append("?");
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                result.append("&");
            }

            // drops the trailing "&", or the lone "?" when there are no params
            result.deleteCharAt(result.length() - 1);
            formattedUrl = result.toString();
        } catch (UnsupportedEncodingException e) {
            Logs.LOG("Error creating URL");
        }
        return formattedUrl;
    }
}
