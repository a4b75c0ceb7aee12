/*
 * Starts a local MockWebServer and runs the library's image and repository code against it,
 * printing each result. The dispatcher's serve method turns /img_WxH paths into generated PNGs and
 * answers any DELETE with 500. It sends /users a two-user JSON array and every other path one user
 * object. run first lays out and draws an HttpImageView so that it requests an image for its size,
 * then uses UserRepository for an asynchronous list, a synchronous single user and a failing
 * delete. Asynchronous results only arrive while MainLooper.idleUntil runs the main looper, so
 * each is awaited that way before it is read.
 */
package com.torrotix.libs;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.torrotix.libs.image.HttpImage;
import com.torrotix.libs.image.views.HttpImageView;
import com.torrotix.libs.net.Repository;
import com.torrotix.libs.net.callbacks.RepositoryCallbackArray;
import com.torrotix.libs.net.http_client.HttpMethod;
import com.torrotix.libs.net.http_client.HttpTransaction;
import com.torrotix.libs.net.repository.responses.ObjectResponse;
import com.torrotix.libs.net.repository.responses.SuccessResponse;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * What an app does with the library, against a local server; it prints what came back. Run it
 * with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** Held here so that the level set on it stays while the server logs. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    /**
     * Target type for the server's user JSON; born arrives there as a string such as "1990-05-04
     * 10:20:30".
     */
    public static class User {
        public String name;
        public Date born;

        @Override
        public String toString() {
            return name + " (born " + born + ")";
        }
    }

    /** The app's repository. */
    static class UserRepository extends Repository {
        /**
         * Must end with a slash, since the methods append "users" directly; run passes
         * server.url("/"), which ends with one.
         */
        private final String mBaseUrl;

        UserRepository(String baseUrl) {
            mBaseUrl = baseUrl;
        }

        /**
         * Returns at once; the parsed list or an error reaches the callback later, through the
         * main looper.
         */
        void users(RepositoryCallbackArray<User> callback) {
            requestArray(new HttpTransaction(HttpMethod.GET, mBaseUrl + "users", null, null), User.class, callback);
        }

        /**
         * Blocks until the response is parsed and returns it, so run reads .object without running
         * the looper.
         */
        ObjectResponse<User> user(int id) {
            return requestSyncObject(new HttpTransaction(HttpMethod.GET, mBaseUrl + "users/" + id, null, null), User.class);
        }

        /**
         * The server answers every DELETE with 500, so run prints this response's errorCode rather
         * than a result.
         */
        SuccessResponse deleteAll() {
            return requestSyncSuccess(new HttpTransaction(HttpMethod.DELETE, mBaseUrl + "users", null, null));
        }
    }

    /**
     * Picks a response from the request, checked in order: an image path wins even for DELETE, and
     * a DELETE to /users gets 500 instead of the list. Exceptions from ImageIO or a malformed size
     * propagate to the dispatcher.
     */
    private static MockResponse serve(RecordedRequest request) throws Exception {
        String path = request.getPath();
        if (path.startsWith("/img_")) {
            // For "/img_120x80.png", substring(5, index of '.') gives "120x80", and split("x")
            // gives width 120 and height 80.
            String[] size = path.substring(5, path.indexOf('.')).split("x");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                    BufferedImage.TYPE_INT_RGB), "png", png);
            return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
        }
        if (request.getMethod().equals("DELETE")) return new MockResponse().setResponseCode(500);
        if (path.equals("/users")) {
            return new MockResponse().setBody("[{\"name\":\"Ana\",\"born\":\"1990-05-04 10:20:30\"},"
                    + "{\"name\":\"Ben\",\"born\":\"1985-01-02 03:04:05\"}]");
        }
        // Any other path, such as /users/1, gets the single user object.
        return new MockResponse().setBody("{\"name\":\"Ana\",\"born\":\"1990-05-04 10:20:30\"}");
    }

    @Test
    public void run() throws Exception {
        // Cuts MockWebServer's per-request INFO lines from the printed output.
        SERVER_LOG.setLevel(Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return serve(request);
                } catch (Exception e) {
                    // Any exception from serve, such as a NumberFormatException for a non-numeric
                    // size, becomes a 500 so that the request still gets an answer.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();

        // Sets up image loading with the application before any HttpImageView is created.
        HttpImage.initialize(app);
        HttpImageView view = new HttpImageView(app, null);
        // Colours for loading, fail and cancel, so that only the loaded image is a bitmap.
        view.setResources(android.R.color.darker_gray, android.R.color.holo_red_dark,
                android.R.color.black);
        // The %d placeholders are filled with the view's width and height once it has a size; with
        // the layout below the request becomes /img_120x80.png.
        view.setUrl(server.url("/img_%dx%d.png").toString());
        view.layout(0, 0, 120, 80);
        // Loading starts on this first draw, not on setUrl; the canvas is offscreen and thrown
        // away.
        view.draw(new Canvas(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
        // Fails with "no image" if no bitmap is shown within MainLooper's ten-second limit.
        MainLooper.idleUntil("no image", () -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // takeRequest returns the first recorded request, the image one, since nothing else has
        // been sent yet.
        System.out.println("image: " + server.takeRequest().getPath() + " shown as "
                + shown.getWidth() + "x" + shown.getHeight());

        UserRepository repository = new UserRepository(server.url("/").toString());
        List<User> users = new ArrayList<>();
        repository.users(new RepositoryCallbackArray<User>(app) {
            @Override
            public void onSuccess(ArrayList<User> responseArray, HttpTransaction httpTransaction) {
                users.addAll(responseArray);
            }

            @Override
            public void onError(String error, String errorCode, HttpTransaction httpTransaction) {
                // On error the list stays empty, so the wait below fails with "no users" after its
                // time limit.
                System.out.println("users: " + errorCode);
            }
        });
        MainLooper.idleUntil("no users", () -> !users.isEmpty());
        System.out.println("users: " + users);
        System.out.println("user 1: " + repository.user(1).object);
        // For a 500, RepositoryTest's synchronous success request reports error.invalid_http_code.
        System.out.println("delete all: " + repository.deleteAll().errorCode);
        server.shutdown();
    }
}
