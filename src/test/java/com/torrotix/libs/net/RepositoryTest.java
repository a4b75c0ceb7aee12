/*
 * Tests Repository's asynchronous and synchronous request methods against a MockWebServer rule.
 * get enqueues one response and returns a GET to /api, so each request consumes the response
 * queued with it, in call order. Asynchronous callbacks pass results through record, which also
 * checks that they run on the main looper; awaitResults runs the looper until enough arrive.
 * Envelope is a ResponseProcessor for wrapped bodies. Requests made without one use the
 * repository's default handling, which parses a bare body on 200. Errors are recorded as
 * "errorCode: error" strings.
 */
package com.torrotix.libs.net;

import static com.torrotix.libs.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torrotix.libs.net.callbacks.RepositoryCallbackArray;
import com.torrotix.libs.net.callbacks.RepositoryCallbackObject;
import com.torrotix.libs.net.callbacks.RepositoryCallbackSuccess;
import com.torrotix.libs.net.http_client.HttpMethod;
import com.torrotix.libs.net.http_client.HttpTransaction;
import com.torrotix.libs.net.repository.responses.ArrayResponse;
import com.torrotix.libs.net.repository.responses.ObjectResponse;
import com.torrotix.libs.net.repository.responses.SuccessResponse;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The test is in the library's package, so it calls the protected request methods itself. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * Filled from ANA and BEN; born comes from strings like "1990-05-04 10:20:30" and is compared
     * against date().
     */
    public static class User {
        public String name;
        public Date born;
    }

    /** Unwraps {"ok":true,"data":…}; {"ok":false,"message":…,"code":…} is an error; 404 passes. */
    static class Envelope extends ResponseProcessor {
        @Override
        public boolean validation(JsonElement json) {
            // An object with "ok" true passes; with "ok" false the body goes to errorMessage and
            // errorCode, as the E42 case shows.
            return json.isJsonObject() && json.getAsJsonObject().get("ok").getAsBoolean();
        }

        @Override
        public JsonObject findObj(JsonElement json) {
            return json.getAsJsonObject().getAsJsonObject("data");
        }

        @Override
        public JsonArray findArray(JsonElement json) {
            return json.getAsJsonObject().getAsJsonArray("data");
        }

        @Override
        public boolean findSuccess(JsonElement json) {
            return json.getAsJsonObject().get("ok").getAsBoolean();
        }

        @Override
        public String errorMessage(JsonElement json) {
            return json.getAsJsonObject().get("message").getAsString();
        }

        @Override
        public String errorCode(JsonElement json) {
            return json.getAsJsonObject().get("code").getAsString();
        }

        /**
         * With is404Valid true, a 404 whose body is a valid envelope is parsed as a success, as
         * the 404 case in asyncErrorsFollowTheStatusAndTheProcessor shows.
         */
        @Override
        public boolean is400Valid() {
            return false;
        }

        @Override
        public boolean is404Valid() {
            return true;
        }

        @Override
        public boolean is500Valid() {
            return false;
        }
    }

    private static final String ANA = "{\"name\":\"Ana\",\"born\":\"1990-05-04 10:20:30\"}";
    private static final String BEN = "{\"name\":\"Ben\",\"born\":\"1985-01-02 03:04:05\"}";

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * An empty subclass, so every call without a processor uses Repository's own processing.
     */
    private final Repository repository = new Repository() {
    };
    private final Context context = RuntimeEnvironment.getApplication();
    /** What the callbacks received, in order: results, "code: message" for errors, "canceled". */
    private final List<Object> results = new ArrayList<>();

    /**
     * Enqueue and request pair up because MockWebServer hands out queued responses first in, first
     * out; the path is always /api.
     */
    private HttpTransaction get(String body, int code) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        return new HttpTransaction(HttpMethod.GET, server.url("/api").toString(), null, null);
    }

    private void record(Object result) {
        // Fails the callback, and so the test, if a result is delivered off the main thread.
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        results.add(result);
    }

    /**
     * Passes container to the callback; null means none, and the cancel test shows that a
     * container returning false gets no callback while one returning true does.
     */
    private <T> RepositoryCallbackObject<T> objectCallback(RepositoryContainer container) {
        return new RepositoryCallbackObject<T>(context, container) {
            @Override
            public void onSuccess(T responseObj, HttpTransaction httpTransaction) {
                record(responseObj);
            }

            @Override
            public void onError(String error, String errorCode, HttpTransaction httpTransaction) {
                record(errorCode + ": " + error);
            }

            @Override
            public void onCancel() {
                record("canceled");
            }
        };
    }

    /**
     * Waits for at least count results; tests check the exact size where extra results would
     * matter.
     */
    private void awaitResults(int count) {
        idleUntil("expected " + count + " results, got " + results, () -> results.size() >= count);
    }

    /**
     * Parses with the same pattern as the server's strings, in the default time zone, giving the
     * expected born values.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
    }

    @Test
    public void asyncRequestsDeliverParsedObjectsOnTheMainThread() throws Exception {
        // No processor: the bare 200 body becomes a User.
        repository.requestObject(get(ANA, 200), User.class, objectCallback(null));
        awaitResults(1);
        User ana = (User) results.get(0);
        assertEquals("Ana", ana.name);
        assertEquals(date("1990-05-04 10:20:30"), ana.born);

        // Envelope unwraps the "data" array into two users.
        repository.requestArray(get("{\"ok\":true,\"data\":[" + ANA + "," + BEN + "]}", 200),
                User.class, new Envelope(), new RepositoryCallbackArray<User>(context) {
                    @Override
                    public void onSuccess(ArrayList<User> users, HttpTransaction httpTransaction) {
                        record(users);
                    }

                    @Override
                    public void onError(String error, String errorCode, HttpTransaction httpTransaction) {
                        record(errorCode);
                    }
                });
        awaitResults(2);
        List<?> users = (List<?>) results.get(1);
        assertEquals(2, users.size());
        assertEquals("Ben", ((User) users.get(1)).name);
        assertEquals(date("1985-01-02 03:04:05"), ((User) users.get(1)).born);

        // An empty 201 body still counts as success and delivers true.
        repository.requestSuccess(get("", 201), new RepositoryCallbackSuccess(context) {
            @Override
            public void onSuccess(Boolean isSuccess, HttpTransaction httpTransaction) {
                record(isSuccess);
            }

            @Override
            public void onError(String error, String errorCode, HttpTransaction httpTransaction) {
                record(errorCode);
            }
        });
        awaitResults(3);
        assertEquals(true, results.get(2));
    }

    @Test
    public void asyncErrorsFollowTheStatusAndTheProcessor() {
        // Default processing rejects the 500 even though the body is a valid user.
        repository.requestObject(get(ANA, 500), User.class, objectCallback(null));
        awaitResults(1);
        assertEquals("error.invalid_http_code: Invalid HttpCode", results.get(0));

        // Accepted only because Envelope marks 404 as valid.
        repository.requestObject(get("{\"ok\":true,\"data\":" + BEN + "}", 404), User.class,
                new Envelope(), objectCallback(null));
        awaitResults(2);
        assertEquals("Ben", ((User) results.get(1)).name);

        // A body that is not JSON gives the parser error, not a validation error.
        repository.requestObject(get("not json", 200), User.class, new Envelope(), objectCallback(null));
        awaitResults(3);
        assertEquals("error.invalid_json: Parser error", results.get(2));

        // With "ok" false, message and code come from the body, giving "E42: Nope".
        repository.requestObject(get("{\"ok\":false,\"message\":\"Nope\",\"code\":\"E42\"}", 200),
                User.class, new Envelope(), objectCallback(null));
        awaitResults(4);
        assertEquals("E42: Nope", results.get(3));

        // A missing callback throws at once on the calling thread instead of going through
        // onError.
        RuntimeException missing = assertThrows(RuntimeException.class,
                () -> repository.requestObject(get(ANA, 200), User.class, null));
        assertEquals("Callback Missing for async request", missing.getMessage());
    }

    @Test
    public void syncRequestsReturnTheirResponses() throws Exception {
        // Synchronous calls return parsed responses directly, with no looper run.
        ObjectResponse<User> object = repository.requestSyncObject(get(ANA, 200), User.class);
        assertFalse(object.isError);
        assertEquals(date("1990-05-04 10:20:30"), object.object.born);

        ArrayResponse<User> array = repository.requestSyncArray(
                get("{\"ok\":true,\"data\":[" + BEN + "]}", 200), User.class, new Envelope());
        assertEquals("Ben", array.objects.get(0).name);

        // A 500 on the synchronous path fills both error fields and leaves success false.
        SuccessResponse success = repository.requestSyncSuccess(get("", 500));
        assertTrue(success.isError);
        assertFalse(success.success);
        assertEquals("error.invalid_http_code", success.errorCode);
        assertEquals("Invalid HttpCode", success.error);

        // After shutdown the next connection fails; only the "Invalid HttpCode: " prefix of the
        // error text is checked.
        String url = server.url("/gone").toString();
        server.shutdown();
        SuccessResponse refused = repository.requestSyncSuccess(
                new HttpTransaction(HttpMethod.GET, url, null, null));
        assertTrue(refused.error, refused.error.startsWith("Invalid HttpCode: "));
    }

    @Test
    public void canceledOrHiddenCallbacksDropTheResult() {
        RepositoryCallbackObject<User> canceled = objectCallback(null);
        repository.requestObject(get(ANA, 200), User.class, canceled);
        // Canceled right after queuing: the callback gets onCancel, recorded as "canceled", and no
        // User.
        canceled.cancel();
        // This container returns false, so its result is dropped and nothing is recorded.
        repository.requestObject(get(ANA, 200), User.class, objectCallback(() -> false));
        // Requests run one after another, so this result comes last.
        repository.requestObject(get(BEN, 200), User.class, objectCallback(() -> true));

        awaitResults(2);
        assertEquals("canceled", results.get(0));
        assertEquals("Ben", ((User) results.get(1)).name);
        // Exactly two: neither the canceled request's User nor the hidden one was recorded.
        assertEquals(2, results.size());
    }
}
