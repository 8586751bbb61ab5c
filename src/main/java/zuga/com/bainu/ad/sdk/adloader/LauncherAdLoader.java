/*
 * Loads and shows a launcher ad for a host activity and reports the outcome to the builder's
 * listener. load checks that the activity is usable, prepares the shared AdManager, and needs a
 * valid ad whose creative file exists on disk; only then does it ask LauncherAdActivity to show
 * it. Any nonzero code clears the stored ad and is passed to onAdFailedToLoad. On success, a
 * broadcast receiver keyed by this loader's hashCode turns show, click and destroy actions into
 * listener calls, and the destroy action also unregisters it.
 */
package zuga.com.bainu.ad.sdk.adloader;

import app.executor.ExecutorHolder;
import app.ad.manager.AdManager;
import app.ad.model.AdConfig;
import app.ad.model.Advertisement;
import app.launcher.ad.LauncherAdActivity;
import app.util.AdFileCache;
import app.util.AdLogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.listener.AdListener;

public class LauncherAdLoader extends AdLoader {
    private static final AdLogger logger = new AdLogger(LauncherAdLoader.class);
    public final Builder builder;

    private LauncherAdLoader(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void load() {
        // Zero means the ad was shown; codes 1, 3 and 4 are set here, and any other nonzero value
        // comes from tryShow.
        int errorCode;
        Activity activity = this.builder.getActivity().get();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            // 页面不可用
            errorCode = 1;
        } else {
            AdManager.instance.prepare();
            Advertisement<AdConfig> ad = AdManager.instance.advertisement;
            if (ad == null || ad.isInvalid()) {
                // 没有可用的广告
                errorCode = 3;
            } else {
                // The creative must already exist as a file before tryShow is reached; a null or
                // missing file gives code 4.
                File file = AdFileCache.getFile(ad.creative.url, AdLoader.getApp());
                if (file == null || !file.exists()) {
                    // 广告文件不存在
                    errorCode = 4;
                } else {
                    // The same hashCode is used in the receiver's action names, so broadcasts are
                    // matched to this loader instance; silenceTime is read from the builder at
                    // this moment.
                    errorCode = LauncherAdActivity.tryShow(activity, ad, this.builder.silenceTime, this.hashCode());
                }
            }
        }
        // On failure the ad is cleared and no receiver is registered, so the listener gets only
        // onAdFailedToLoad.
        if (errorCode != 0) {
            this.releaseAd();
            AdListener listener = this.builder.getAdListener();
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
            return;
        }
        registerActionReceiver();
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bainu-ad-show-" + hashCode()); // 广告展示
        filter.addAction("bainu-ad-click-" + hashCode()); // 广告点击
        filter.addAction("bainu-ad-activity-destroy-" + hashCode()); // 广告Activity销毁
        // A new receiver is registered on every call and only unregisters itself on the destroy
        // action. The actions are sent to this package only, so it is not exported (API 34 requires
        // saying so).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AdLoader.getApp().registerReceiver(new ActionReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AdLoader.getApp().registerReceiver(new ActionReceiver(), filter);
        }
    }

    /**
     * 消除广告信息
     */
    public final void releaseAd() {
        // Clearing runs on the executor, so it may finish after load has returned.
        ExecutorHolder.executor.submit(new Runnable() {
            @Override
            public void run() {
                AdManager.instance.clear();
            }
        });
    }

    public static class Builder extends AdLoader.BaseBuilder {
        public long silenceTime;

        public Builder(Activity activity) {
            super(activity);
            // The default silence time is 10 000 ms, used unless setSilenceTime is called.
            this.silenceTime = 10 * 1000L;
        }

        public Builder setSilenceTime(long time) {
            this.silenceTime = time;
            return this;
        }

        @Override
        public AdLoader build() {
            // The loader keeps a reference to this builder, so a silence time or listener changed
            // before load still takes effect.
            return new LauncherAdLoader(this);
        }
    }

    public class ActionReceiver extends BroadcastReceiver {
        /**
         * Holds the enclosing loader so that the action names and the listener are resolved from
         * it on each broadcast.
         */
        final LauncherAdLoader loader;

        private ActionReceiver() {
            this.loader = LauncherAdLoader.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents, null actions and actions matching none of the three names are ignored.
            if (intent == null) {
                return;
            }
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("bainu-ad-activity-destroy-" + this.loader.hashCode())) {
                // Unregistering before onAdClosed means no further show or click actions reach
                // this receiver once the ad activity is gone.
                AdLoader.getApp().unregisterReceiver(this);
                AdListener listener = this.loader.builder.getAdListener();
                if (listener != null) {
                    listener.onAdClosed();
                }
            } else if (intent.getAction().equals("bainu-ad-show-" + this.loader.hashCode())) { //广告展示
                AdListener listener = this.loader.builder.getAdListener();
                if (listener != null) {
                    listener.onAdShow();
                }
            } else if (intent.getAction().equals("bainu-ad-click-" + this.loader.hashCode())) {  //广告点击
                AdListener listener = this.loader.builder.getAdListener();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }
    }
}
