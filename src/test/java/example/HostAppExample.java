/*
 * Acts out the host app's side under Robolectric. It stores one image ad with its cached file,
 * points AdTracker at the optional reportUrl system property, and loads with a 60 s silence time
 * and a listener that prints each callback. It then builds the ad screen from the started intent
 * and steps the clock until the screen finishes by itself. Without -DreportUrl, AdTracker sends
 * nothing and the records stay stored.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import app.ad.manager.AdTracker;
import app.ad.model.AdConfig;
import app.ad.model.Advertisement;
import app.executor.ExecutorHolder;
import app.launcher.ad.LauncherAdActivity;
import app.util.AdFileCache;
import app.util.AdPreferences;
import zuga.com.bainu.ad.sdk.adloader.LauncherAdLoader;
import zuga.com.bainu.ad.sdk.listener.AdListener;

/**
 * The host app's part, run under Robolectric (the plain test run skips it by its name):
 * mvn -q test -Dtest=HostAppExample [-DreportUrl=http://127.0.0.1:8090/report]
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // What the app's ad-fetching side did before: one stored ad, its image in the file cache.
        Advertisement<AdConfig> ad = new Advertisement<>(new AdConfig());
        ad.type = 1;
        ad.token = "example-token";
        ad.url = "https://example.com/";
        ad.creative.url = "https://example.com/splash.png";
        // A nonzero duration replaces the 3 s default that duration 0 falls back to.
        ad.creative.duration = 2;
        AdPreferences.putString("launcher-ad", ad.toJson().toString(), host);
        try (OutputStream out = new FileOutputStream(AdFileCache.getFile(ad.creative.url, host))) {
            Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // System.getProperty gives null when the property is absent, which leaves reporting off.
        AdTracker.instance.reportUrl = System.getProperty("reportUrl");

        new LauncherAdLoader.Builder(host).setSilenceTime(60_000).setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                System.out.println("listener: onAdFailedToLoad " + errorCode);
            }

            public void onAdShow() {
                System.out.println("listener: onAdShow");
            }

            public void onAdClicked() {
                System.out.println("listener: onAdClicked");
            }

            public void onAdClosed() {
                System.out.println("listener: onAdClosed");
            }
        }).build().load();

        Intent started = shadowOf(host).getNextStartedActivity();
        // A null intent means no screen was requested, so there is nothing to show or time.
        if (started == null) {
            return;
        }
        System.out.println("host was asked to start " + started.getComponent().getClassName());
        ActivityController<LauncherAdActivity> screen = Robolectric.buildActivity(LauncherAdActivity.class, started).setup();
        long shownAt = SystemClock.uptimeMillis();
        // Each round lets the executor's queued work finish, then moves the main looper on by 100
        // ms, so the printed time is counted in 100 ms steps.
        while (!screen.get().isFinishing()) {
            ExecutorHolder.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("ad screen finished by itself after " + (SystemClock.uptimeMillis() - shownAt) + " ms");
        screen.pause().stop().destroy();
        // Idling afterwards runs what destroying the screen posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
