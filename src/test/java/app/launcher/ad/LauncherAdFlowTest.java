/*
 * Drives the launcher ad end to end under Robolectric. An ad is stored as the fetching side would
 * store it, a LauncherAdLoader is built and loaded, the screen is created from the intent the host
 * was asked to start, and a local HttpServer records what AdTracker posts. settle flushes the work
 * queued on ExecutorHolder's thread and on the main looper before assertions. events and reports
 * fill in call order, so each test compares them as ordered lists.
 */
package app.launcher.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ad.manager.AdTracker;
import app.ad.model.AdConfig;
import app.ad.model.Advertisement;
import app.executor.ExecutorHolder;
import app.util.AdFileCache;
import app.util.AdPreferences;
import app.util.ExposureStore;
import zuga.com.bainu.ad.sdk.adloader.LauncherAdLoader;
import zuga.com.bainu.ad.sdk.listener.AdListener;

@RunWith(RobolectricTestRunner.class)
public class LauncherAdFlowTest {
    /**
     * Shared by every stored ad and by the resolve info that lets a click open it.
     */
    private static final String LANDING = "https://ads.example/landing";

    private Activity host;
    private final List<String> events = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    /**
     * The status the report server answers; a test sets it to 500 so that AdTracker keeps its
     * records.
     */
    private int reportStatus = 200;
    private HttpServer server;

    private final AdListener listener = new AdListener() {
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        public void onAdShow() {
            events.add("show");
        }

        public void onAdClicked() {
            events.add("click");
        }

        public void onAdClosed() {
            events.add("closed");
        }
    };

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 picks a free port; the port actually chosen goes into reportUrl below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            reports.add(new String(body, StandardCharsets.UTF_8));
            // Length -1 means no response body, so AdTracker sees only the status code.
            exchange.sendResponseHeaders(reportStatus, -1);
            exchange.close();
        });
        server.start();
        AdTracker.instance.reportUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    @After
    public void tearDown() {
        // reportUrl lives on a shared singleton; clearing it keeps a later test from posting to
        // this stopped server.
        AdTracker.instance.reportUrl = null;
        server.stop(0);
    }

    /** Stores a launcher ad as the app's ad-fetching side would, with its creative cached or not. */
    private Advertisement<AdConfig> storeAd(int type, boolean cached) throws Exception {
        // Only type, token, landing url and creative url are set, so duration stays 0, and the
        // image test relies on that.
        Advertisement<AdConfig> ad = new Advertisement<>(new AdConfig());
        ad.type = type;
        ad.token = "token-" + type;
        ad.url = LANDING;
        ad.creative.url = "https://ads.example/creative-" + type;
        AdPreferences.putString("launcher-ad", ad.toJson().toString(), host);
        if (cached) {
            // Writes the file at the path AdFileCache derives from the creative url; without it,
            // load fails with code 4.
            try (OutputStream out = new FileOutputStream(AdFileCache.getFile(ad.creative.url, host))) {
                // A 1000x700 PNG, whose width the sampling check in the image test works from.
                Bitmap.createBitmap(1000, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return ad;
    }

    private LauncherAdLoader load(long silenceTime) throws Exception {
        // build() is declared to return AdLoader, hence the cast.
        LauncherAdLoader loader = (LauncherAdLoader) new LauncherAdLoader.Builder(host)
                .setSilenceTime(silenceTime).setAdListener(listener).build();
        loader.load();
        settle();
        return loader;
    }

    private ActivityController<LauncherAdActivity> showScreen() throws Exception {
        // The test builds the screen itself, from the intent the host was asked to start.
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<LauncherAdActivity> screen = Robolectric.buildActivity(LauncherAdActivity.class, started).setup();
        settle();
        return screen;
    }

    /** Lets the executor's queued work run, then delivers what it posted to the main thread. */
    private static void settle() throws Exception {
        // Waiting on an empty task works because the executor has a single thread: every task
        // queued before it has finished first.
        ExecutorHolder.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedAd() {
        return AdPreferences.getString("launcher-ad", host);
    }

    @Test
    public void loadStartsAdScreenWithStoredAd() throws Exception {
        // A host targeting API 34, where an unflagged receiver is refused.
        host.getApplicationInfo().targetSdkVersion = 34;
        storeAd(1, true);
        LauncherAdLoader loader = load(0);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LauncherAdActivity.class.getName(), started.getComponent().getClassName());
        // The intent must carry the loader's hashCode under this key, spelled as it stands.
        assertEquals(loader.hashCode(), started.getIntExtra("ad-load-has-code", 0));
        Advertisement<?> ad = started.getParcelableExtra("launcher-ad");
        assertEquals("token-1", ad.token);
        // Loading alone tells the listener nothing; onAdShow comes only once the screen exists.
        assertTrue(events.isEmpty());
    }

    @Test
    public void loadFailuresReachListenerAndClearStoredAd() throws Exception {
        // With no ad stored the load fails with 3, and so does the unparsable text below.
        load(0);
        AdPreferences.putString("launcher-ad", "not json", host);
        load(0);
        // A valid ad whose file is not cached fails with 4, and the stored ad is cleared.
        storeAd(1, false);
        load(0);
        assertNull(storedAd());

        storeAd(1, true);
        // This load succeeds and adds no event; the next one, within a 10 s silence time, fails
        // with 2.
        load(0);
        load(10_000);
        assertNull(storedAd());

        storeAd(1, true);
        // A finishing host activity counts as unusable, which gives code 1.
        host.finish();
        load(0);
        assertNull(storedAd());
        assertEquals(List.of("failed 3", "failed 3", "failed 4", "failed 2", "failed 1"), events);
    }

    @Test
    public void imageAdShowsDecodedImageReportsShowAndFinishesAfterDuration() throws Exception {
        storeAd(1, true);
        load(0);
        // Taken before the screen is created, so the 3 s timer is measured from about onCreate.
        long created = SystemClock.uptimeMillis();
        ActivityController<LauncherAdActivity> screen = showScreen();
        LauncherAdActivity activity = screen.get();

        // The 320 px wide screen samples the 1000x700 image by 2.
        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        // The view shows the activity's own bitmap field, not a copy.
        assertSame(activity.bitmap, shown);
        // Sampling by 2 gives 1000 / 2 = 500.
        assertEquals(500, shown.getWidth());
        assertEquals(List.of("show"), events);
        // Showing the ad clears the stored one.
        assertNull(storedAd());
        // The show is sent at once: one POST with shown 1 under the ad's token.
        assertEquals(1, reports.size());
        assertEquals(1, new JSONObject(reports.get(0)).getJSONObject("token-1").getInt("shown"));

        // Duration 0 falls back to 3 s from onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        // At 2999 ms after creation the screen is still open; one more millisecond reaches 3000
        // and it finishes.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        // onAdClosed arrives only after the screen is destroyed and settle has run what that
        // queued.
        settle();
        assertEquals(List.of("show", "closed"), events);
    }

    @Test
    public void clickOnImageOrVideoOpensUrlAndIsReported() throws Exception {
        // Registers an activity for viewing LANDING, so the intent the click sends can resolve.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(LANDING)), new ResolveInfo());
        // Type 1 is the image ad and type 2 the video ad, which plays from the cached file.
        for (int type = 1; type <= 2; type++) {
            Advertisement<AdConfig> ad = storeAd(type, true);
            load(0);
            LauncherAdActivity activity = showScreen().get();
            if (type == 2) {
                assertEquals(AdFileCache.getFile(ad.creative.url, host).getAbsolutePath(),
                        shadowOf(activity.videoView).getVideoPath());
            }

            (type == 1 ? activity.imageView : activity.videoView).performClick();
            settle();
            assertEquals(Uri.parse(LANDING), shadowOf(activity).getNextStartedActivity().getData());
            assertTrue(activity.isFinishing());
            // An explicit report, awaited here, makes sure the last POST includes the click.
            ExecutorHolder.executor.submit(AdTracker.instance::report).get();
            // The last report is used, because earlier ones hold only the shows.
            assertEquals(1, new JSONObject(reports.get(reports.size() - 1)).getJSONObject(ad.token).getInt("clicked"));
        }
        assertEquals(List.of("show", "click", "show", "click"), events);
    }

    @Test
    public void closeButtonFinishesAtOnce() throws Exception {
        storeAd(1, true);
        load(0);
        LauncherAdActivity activity = showScreen().get();
        // The close button finishes the screen inside the click itself, with no executor or looper
        // run.
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedReportKeepsRecords() throws Exception {
        // A 500 answer must leave the show record in the store.
        reportStatus = 500;
        storeAd(1, true);
        load(0);
        showScreen();
        // The failed show report still reached the server once.
        assertEquals(1, reports.size());
        assertEquals(1, new ExposureStore().read().getJSONObject("token-1").getInt("shown"));

        reportStatus = 200;
        // With 200, a second report resends the kept record, and the store then empties.
        ExecutorHolder.executor.submit(AdTracker.instance::report).get();
        assertEquals(2, reports.size());
        assertEquals(0, new ExposureStore().read().length());
    }
}
