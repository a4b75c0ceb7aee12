/*
 * Tests the HttpClient singleton against a MockWebServer rule. The get and post shortcuts run
 * asynchronously and report through callback, which stores the transaction and the looper it ran
 * on; idleUntil waits for completed to be set. syncRequest returns the filled transaction
 * directly. Each test then reads what the server recorded to check method, path, query encoding,
 * headers, cookies and bodies, or checks the code for a refused connection.
 */
package com.torrotix.libs.net.http_client;

import static com.torrotix.libs.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Null until the callback runs; reset before each further asynchronous request.
     */
    private HttpTransaction completed;
    /**
     * Compared with the main looper to show where completion was delivered.
     */
    private Looper completedOn;

    private final HttpClientCallback callback = new HttpClientCallback() {
        @Override
        public void requestCompleted(HttpTransaction httpTransaction) {
            completed = httpTransaction;
            completedOn = Looper.myLooper();
        }
    };

    @Test
    public void shortcutsSendMethodBodyAndParamsAndCompleteOnTheMainThread() throws Exception {
        // The response carries a header and a cookie so that both parsed maps can be checked.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"id\":7}")
                .addHeader("X-Request-Id", "r1").addHeader("Set-Cookie", "session=abc; Path=/"));
        UrlParams params = new UrlParams();
        // The space is sent as "+" in the query, as the path check below expects.
        params.add("q", "a b");

        // Arguments are URL, query params, JSON body and callback.
        HttpClient.getInstance().post(server.url("/items").toString(), params, "{\"name\":\"x\"}", callback);
        idleUntil("post never completed", () -> completed != null);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/items?q=a+b", request.getPath());
        // A string body given to post goes out as UTF-8 JSON.
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"name\":\"x\"}", request.getBody().readUtf8());
        assertSame(Looper.getMainLooper(), completedOn);
        assertEquals("{\"id\":7}", completed.response);
        assertEquals(201, completed.httpResponseCode);
        // The lookup uses the lowercase name even though the server sent X-Request-Id.
        assertEquals("r1", completed.responseHeaders.get("x-request-id"));
        // Set-Cookie is reduced to name and value; the Path attribute is not part of the value.
        assertEquals("abc", completed.responseCookies.get("session"));

        // Otherwise idleUntil would see the first transaction and return before the GET completes.
        completed = null;
        server.enqueue(new MockResponse().setBody("[]"));
        // Null params leave the URL without a query string.
        HttpClient.getInstance().get(server.url("/items").toString(), null, callback);
        idleUntil("get never completed", () -> completed != null);
        request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/items", request.getPath());
        assertEquals("[]", completed.response);
    }

    @Test
    public void fullTransactionSendsHeadersCookiesAndMultipart() throws Exception {
        // One response for each synchronous request below.
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        String url = server.url("/upload").toString();

        HttpTransaction xml = new HttpTransaction(HttpMethod.PUT, url, null, "<a/>", HttpMediaType.XML);
        // The explicit Content-Type header replaces the one from HttpMediaType.XML, as the
        // server-side check shows.
        xml.addHeader("Content-Type", "application/vnd.test+xml; charset=utf-8");
        xml.addHeader("X-Client", "libs");
        xml.addCookie("token", "t1");
        xml.setTimeoutMillis(5000);
        // syncRequest blocks and returns the transaction, so no looper run is needed.
        assertEquals(200, HttpClient.getInstance().syncRequest(xml).httpResponseCode);
        RecordedRequest request = server.takeRequest();
        assertEquals("PUT", request.getMethod());
        assertEquals("application/vnd.test+xml; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("libs", request.getHeader("X-Client"));
        // Added cookies are sent in one Cookie header as name=value.
        assertEquals("token=t1", request.getHeader("Cookie"));
        assertEquals("<a/>", request.getBody().readUtf8());

        File file = File.createTempFile("notes", ".txt");
        Files.write(file.toPath(), "file body".getBytes("UTF-8"));
        HttpMultipartConfig multipart = new HttpMultipartConfig();
        multipart.addFile("upload", file, "text/plain");
        multipart.addData("title", "hello");
        HttpTransaction upload = new HttpTransaction(HttpMethod.POST, url, null, null);
        // A multipart config turns the request into multipart/form-data, with a file part carrying
        // its file name and a plain data part.
        upload.setMultipartConfig(multipart);
        HttpClient.getInstance().syncRequest(upload);
        request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"upload\"; filename=\"" + file.getName() + "\""));
        assertTrue(body, body.contains("file body"));
        assertTrue(body, body.contains("name=\"title\""));
        assertTrue(body, body.contains("hello"));
    }

    @Test
    public void refusedConnectionGivesCodeMinusOneWithTheMessage() throws Exception {
        String url = server.url("/gone").toString();
        // The URL now points at a closed port, so the connection is refused.
        server.shutdown();

        HttpTransaction transaction = HttpClient.getInstance()
                .syncRequest(new HttpTransaction(HttpMethod.GET, url, null, null));

        // No HTTP status exists, so the code is the disconnection constant and the response text
        // holds the error message.
        assertEquals(HttpTransaction.ERROR_CODE_DISCONNECTION, transaction.httpResponseCode);
        assertTrue(transaction.response, transaction.response.contains("connect"));
    }

    @Test
    public void urlParamsReachTheServerEncoded() throws Exception {
        server.enqueue(new MockResponse());
        UrlParams params = new UrlParams();
        // add takes int, float, String and boolean values; each is sent as its text, for example
        // 1.5f as "1.5".
        params.add("page", 3);
        params.add("ratio", 1.5f);
        params.add("q", "a b&c");
        params.add("all", true);

        HttpClient.getInstance().syncRequest(
                new HttpTransaction(HttpMethod.GET, server.url("/search").toString(), params, null));

        RecordedRequest request = server.takeRequest();
        // The raw path shows "&" escaped as %26, so "a b&c" stays one value instead of splitting
        // into a second parameter.
        assertTrue(request.getPath(), request.getPath().contains("q=a+b%26c"));
        assertEquals("3", request.getRequestUrl().queryParameter("page"));
        assertEquals("1.5", request.getRequestUrl().queryParameter("ratio"));
        assertEquals("a b&c", request.getRequestUrl().queryParameter("q"));
        assertEquals("true", request.getRequestUrl().queryParameter("all"));
    }
}
