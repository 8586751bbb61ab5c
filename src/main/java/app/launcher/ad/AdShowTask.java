/*
 * Runs once an ad is on screen: broadcasts a show event tagged with the activity's loadCode and
 * the ad token, marks the token shown, clears the stored "launcher-ad" preference and calls the
 * tracker's report.
 */
package app.launcher.ad;

import android.content.Intent;

import app.ad.manager.AdTracker;
import app.util.AdPreferences;

import zuga.com.bainu.ad.sdk.AdLoader;

public class AdShowTask implements Runnable {
    public final LauncherAdActivity activity;

    public AdShowTask(LauncherAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent("bainu-ad-show-" + activity.loadCode);
        intent.setPackage(AdLoader.getApp().getPackageName());
        // Relies on onCreate submitting this task only after checking that advertisement and its
        // token are non-empty.
        intent.putExtra("bainu-ad-token", activity.advertisement.token);
        AdLoader.getApp().sendBroadcast(intent);
        activity.exposureStore.markShown(activity.advertisement.token);
        AdPreferences.putString("launcher-ad", null, AdLoader.getApp());
        AdTracker.instance.report();
    }
}
