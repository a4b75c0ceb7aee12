/*
 * Request methods, passed to OkHttp by their enum name through toString.
 */
package com.torrotix.libs.net.http_client;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
