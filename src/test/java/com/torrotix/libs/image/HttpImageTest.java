/*
 * Tests HttpImage and HttpImageView against a MockWebServer rule, started anew for each test,
 * whose dispatcher records every path and serves generated PNGs. Each test starts loads and then
 * waits with idleUntil or idleFor, because callbacks and drawables only change while the main
 * looper runs. Events captures the callback order of HttpImage.load. The view helpers lay out and
 * draw an HttpImageView at 300x200 and read back which placeholder resource or bitmap width it
 * shows. The tests cover callback order, filter order, a view's sized request on first draw,
 * replacement of a pending URL, and pausing on fling.
 */
package com.torrotix.libs.image;

import static com.torrotix.libs.MainLooper.idleFor;
import static com.torrotix.libs.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrotix.libs.image.views.HttpImageView;

import filters.ImageFilter;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HttpImageTest {

    /**
     * Placeholder drawables the views are given; resourceShown compares against these ids.
     */
    private static final int LOADING = android.R.drawable.ic_menu_rotate;
    private static final int FAIL = android.R.drawable.ic_delete;
    private static final int CANCEL = android.R.drawable.ic_menu_close_clear_cancel;

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Appended on the server's dispatch thread and read on the test thread, hence a concurrent
     * list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    /** Serves /img_WxH.png as a PNG of that size, and /slow_WxH.png as a 10x10 PNG a second late. */
    @Before
    public void setUp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Groups are kind, width and height; the optional query lets
                // "/img_30x20.png?filters" match with width 30 and height 20.
                Matcher m = Pattern.compile("/(img|slow)_(\\d+)x(\\d+)\\.png(\\?.*)?").matcher(request.getPath());
                // Any other path, such as /missing.png or /missing_300x200.png, gets 404, which
                // loads report as a failure.
                if (!m.matches()) return new MockResponse().setResponseCode(404);
                if (m.group(1).equals("slow")) {
                    // Ignores the requested size and sends 10x10 a second late, so a later fast
                    // request finishes first.
                    return new MockResponse().setBody(png(10, 10)).setBodyDelay(1, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody(
                        png(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))));
            }
        });
        // Runs before every test, after the rule has started the server.
        HttpImage.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Encodes an all-zero RGB image of the given size; an encoding error becomes an AssertionError
     * because dispatch cannot throw checked exceptions.
     */
    private static Buffer png(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
            return new Buffer().write(out.toByteArray());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Records callback names in order; bitmap doubles as the completion signal for idleUntil.
     */
    private static class Events extends OnLoadingHttpImage {
        final List<String> seen = new ArrayList<>();
        Bitmap bitmap;

        @Override
        public void onStart() {
            seen.add("start");
        }

        @Override
        public void onFail() {
            seen.add("fail");
        }

        @Override
        public void onComplete(Bitmap loadedImage) {
            seen.add("complete");
            bitmap = loadedImage;
        }
    }

    @Test
    public void loadDeliversTheServedImage() {
        Events events = new Events();
        new HttpImage().load(url("/img_30x20.png"), events);
        idleUntil("image never completed", () -> events.bitmap != null);
        // Exactly start then complete, with no fail in between.
        assertEquals(List.of("start", "complete"), events.seen);
        assertEquals(30, events.bitmap.getWidth());
        assertEquals(20, events.bitmap.getHeight());

        Events missing = new Events();
        new HttpImage().load(url("/missing.png"), missing);
        idleUntil("404 never failed", () -> missing.seen.contains("fail"));
        assertEquals(List.of("start", "fail"), missing.seen);

        Events empty = new Events();
        // An empty URL yields no callback at all, not even start, over a 200 ms window.
        new HttpImage().load("", empty);
        idleFor(200);
        assertTrue(empty.seen.isEmpty());
    }

    @Test
    public void filtersRunInTheOrderGiven() {
        ImageFilter doubleWidth = new ImageFilter() {
            @Override
            public Bitmap apply(Bitmap bitmap) {
                return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight(), false);
            }
        };
        ImageFilter cropToSquare = new ImageFilter() {
            @Override
            public Bitmap apply(Bitmap bitmap) {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(), bitmap.getHeight());
            }
        };
        HttpImage image = new HttpImage();
        // The query keeps this URL apart from the plain /img_30x20.png of the first test; the
        // dispatcher ignores it.
        image.setFilters(cropToSquare, doubleWidth);
        Events events = new Events();
        image.load(url("/img_30x20.png?filters"), events);
        idleUntil("filtered image never completed", () -> events.bitmap != null);
        // 30x20 cropped to 20x20, then doubled to 40x20; the other order gives 20x20.
        assertEquals(40, events.bitmap.getWidth());
        assertEquals(20, events.bitmap.getHeight());
    }

    private static HttpImageView view(String url) {
        HttpImageView view = new HttpImageView(RuntimeEnvironment.getApplication(), null);
        view.setResources(LOADING, FAIL, CANCEL);
        view.setUrl(url);
        return view;
    }

    /**
     * Gives the view a 300x200 size and draws it once offscreen, which is what starts its load.
     */
    private static HttpImageView draw(HttpImageView view) {
        view.layout(0, 0, 300, 200);
        view.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        return view;
    }

    /**
     * The id the shown drawable was created from, used to tell LOADING, FAIL and CANCEL apart.
     */
    private static int resourceShown(HttpImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Bitmap width, or -1 while a placeholder resource is shown.
     */
    private static int widthShown(HttpImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    public void viewLoadsTheUrlForItsSizeAfterTheFirstDraw() {
        HttpImageView view = view(url("/img_%dx%d.png"));
        idleFor(200);
        // Without a draw, setUrl alone sends nothing even after 200 ms.
        assertEquals(0, server.getRequestCount());
        assertNull(view.getDrawable());

        draw(view);
        // The loading placeholder is set during the draw itself, before any response.
        assertEquals(LOADING, resourceShown(view));
        idleUntil("view never showed the bitmap", () -> widthShown(view) == 300);
        // The placeholders became 300 and 200, and only one request was made.
        assertEquals(List.of("/img_300x200.png"), paths);

        // A 404 for the sized missing path switches the view to the FAIL resource.
        HttpImageView failing = draw(view(url("/missing_%dx%d.png")));
        idleUntil("view never showed the fail image",
                () -> failing.getDrawable() != null && resourceShown(failing) == FAIL);

        // A percent escape in a resized URL that is no conversion is logged, not thrown from onDraw.
        HttpImageView escaped = draw(view(url("/a%2Fb.png")));
        idleFor(200);
        assertNull(escaped.getDrawable());
    }

    @Test
    public void newerUrlDropsTheOlderResult() {
        // The exact URL the first view requests at 300x200, used to find its cache entry.
        String slow = url("/slow_300x200.png");
        HttpImageView view = draw(view(url("/slow_%dx%d.png")));
        // Replaces the URL while the slow response is still a second away.
        view.setUrl(url("/img_%dx%d.png?newer"), true);
        idleUntil("newer image never shown", () -> widthShown(view) == 300);
        // The older image (10x10) arrives later; once it is cached, its completion has been posted.
        idleUntil("older image never arrived", () -> ImageLoader.getInstance().getMemoryCache()
                .keys().stream().anyMatch(key -> key.startsWith(slow)));
        // Extra looper runs let any posted completion of the older load reach the view; it must
        // still show the 300-wide newer bitmap, not the 10-wide one.
        idleFor(200);
        assertEquals(300, widthShown(view));
    }

    @Test
    public void flingPausesLoadingUntilScrollStateChanges() {
        ImageLoader loader = ImageLoader.getInstance();
        // Pauses the shared ImageLoader, as a fast fling does.
        new RecyclerPauseOnFlingListener(loader).onFling(0, 5000);
        Events events = new Events();
        new HttpImage().load(url("/img_10x10.png?paused"), events);
        // A full second with the looper running and still no bitmap shows the load is held back.
        idleFor(1000);
        assertNull(events.bitmap);

        // Scroll state 0, with no RecyclerView, resumes the same loader, and the held load then
        // completes.
        new RecyclerPauseOnScrollListener(loader).onScrollStateChanged(null, 0);
        idleUntil("loading never resumed", () -> events.bitmap != null);
    }
}
