/*
 * Body encodings that HttpClient maps to a Content-Type header.
 */
package com.torrotix.libs.net.http_client;

public enum  HttpMediaType {
    JSON,
    XML,
    PLAIN
}
