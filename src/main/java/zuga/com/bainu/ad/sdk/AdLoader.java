package zuga.com.bainu.ad.sdk;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

import zuga.com.bainu.ad.sdk.listener.AdListener;

/**
 * Base of the SDK's loaders. The host's Application is taken from the Activity a builder receives,
 * so the host needs no extra call before getApp() is usable.
 */
public abstract class AdLoader {
    private static Application app;

    public static Application getApp() {
        return app;
    }

    public abstract void load();

    public abstract static class BaseBuilder {
        private final WeakReference<Activity> activity;
        private AdListener adListener;

        public BaseBuilder(Activity activity) {
            this.activity = new WeakReference<>(activity);
            app = activity.getApplication();
        }

        public WeakReference<Activity> getActivity() {
            return activity;
        }

        public AdListener getAdListener() {
            return adListener;
        }

        public BaseBuilder setAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public abstract AdLoader build();
    }
}
