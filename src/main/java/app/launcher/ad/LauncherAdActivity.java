/*
 * Shows a full-screen launch ad for a limited time. tryShow throttles launches with a stored
 * last-show timestamp and starts the activity with the parcelled ad and a loadCode. onCreate
 * checks the ad and its cached file. It then either decodes an image through ImageDecodeTask,
 * which posts showImageTask back, or plays a video. It also schedules finishTask after the
 * creative's duration and submits AdShowTask. Click, show and destroy events are broadcast inside
 * the app with loadCode appended to the action, so each broadcast names the load it belongs to.
 */
package app.launcher.ad;

import app.ad.manager.AdTracker;
import app.ad.model.AdConfig;
import app.ad.model.Advertisement;
import app.executor.ExecutorHolder;
import app.util.AdFileCache;
import app.util.AdPreferences;
import app.util.DeviceInfo;
import app.util.ExposureStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.concurrent.Future;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.R;

public class LauncherAdActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created with the activity on the main thread, so posted runnables such as finishTask and
     * showImageTask run on the UI thread.
     */
    public final Handler handler = new Handler();

    /*
     * 加载广告的唯一 code 用来msg匹配
     */
    public int loadCode;

    /*
     * 异步任务
     */
    public Future<?> loadFuture;

    public ImageView imageView;
    public VideoView videoView;
    public View closeButton;
    /**
     * Written by ImageDecodeTask on an executor thread and read by showImageTask after the handler
     * post.
     */
    public Bitmap bitmap;

    public Advertisement<AdConfig> advertisement;
    /**
     * Shared by AdShowTask and AdClickTask, which record shows and clicks per ad token.
     */
    public final ExposureStore exposureStore = new ExposureStore();

    /**
     * Returns 0 when the activity was started, 1 when the context cannot start it, and 2 when the
     * last show was less than silenceTime ms ago. Example: silenceTime 600000 and a show
     * 300000 ms ago gives 2.
     */
    public static int tryShow(
            Activity context,
            Advertisement<AdConfig> advertisement,
            long silenceTime,
            int loadCode
    ) {
        if (context == null ||
                context.isFinishing() ||
                context.isDestroyed()) {
            return 1;
        }
        String data = AdPreferences.getString("launcher-ad-last-show-time", AdLoader.getApp());
        // A missing stored time counts as 0, so the first call passes whenever silenceTime is
        // below the current epoch milliseconds.
        long showTime = data == null ? 0 : Long.valueOf(data);
        long nowTime = System.currentTimeMillis();
        if (nowTime - showTime < silenceTime) {
            return 2;
        }
        // The timestamp is saved before the activity starts, so a second call inside the window
        // returns 2 even if this launch later finishes early.
        AdPreferences.putString("launcher-ad-last-show-time", String.valueOf(nowTime), AdLoader.getApp());
        Intent intent = new Intent(context, LauncherAdActivity.class);
        intent.putExtra("launcher-ad", advertisement);
        intent.putExtra("ad-load-has-code", loadCode);
        context.startActivity(intent);
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        loadCode = intent.getIntExtra("ad-load-has-code", 0);
        // Zero, which is also the value when the extra is missing, ends the activity before any
        // view is set up.
        if (loadCode == 0) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_laucher_ad);

        imageView = findViewById(R.id.launcher_image);
        videoView = findViewById(R.id.launcher_video);
        closeButton = findViewById(R.id.close_ad);
        closeButton.setOnClickListener(this);

        advertisement = getIntent().getParcelableExtra("launcher-ad");

        File file;
        int[] size;
        int showTime;

        // Any one of these conditions finishes the activity: the ad, its creative, the creative
        // url or the token is missing, the file cached for that url is absent, or the screen size
        // is unavailable. The assignments to file and size happen inside this check.
        if (advertisement == null
                || advertisement.creative == null
                || advertisement.creative.url == null
                || TextUtils.isEmpty(advertisement.token)
                || (file = AdFileCache.getFile(advertisement.creative.url, this)) == null || !file.exists()
                || (size = DeviceInfo.getScreenSize(this)) == null
        ) {
            finish();
            return;
        }
        showTime = advertisement.creative.duration;
        // Duration is in seconds, and zero or negative falls back to 3, so finishTask runs after
        // 3000 ms.
        if (showTime <= 0) {
            showTime = 3;
        }

        closeButton.setVisibility(View.VISIBLE);

        // Type 1 is an image decoded off the main thread and type 2 a video played straight from
        // the cached file; any other type closes the activity.
        if (advertisement.type == 1) {
            imageView.setVisibility(View.VISIBLE);
            loadFuture = ExecutorHolder.executor.submit(new ImageDecodeTask(this, file, size));
            imageView.setOnClickListener(this);
        } else if (advertisement.type == 2) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.start();
            videoView.setOnClickListener(this);
        } else {
            finish();
            return;
        }
        handler.postDelayed(finishTask, showTime * 1000);
        ExecutorHolder.executor.submit(new AdShowTask(this));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.close_ad) {
            // Removing finishTask first keeps the timer from calling finish a second time.
            handler.removeCallbacks(finishTask);
            finish();
            return;
        }
        if (v.getId() == R.id.launcher_image || v.getId() == R.id.launcher_video) {
            if (advertisement == null || isFinishing() || isDestroyed()) {
                return;
            }
            // The click is recorded even when the ad has no url, but the activity then stays open
            // and the timer keeps running.
            ExecutorHolder.executor.submit(new AdClickTask(this));
            String url = advertisement.url;
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // 跳转到系统浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The browser intent is started only when some activity resolves it, and the click
            // broadcast and finish happen either way.
            if (!AdLoader.getApp().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                startActivity(intent);
            }
            handler.removeCallbacks(finishTask);
            intent = new Intent("bainu-ad-click-" + loadCode);
            intent.setPackage(AdLoader.getApp().getPackageName());
            intent.putExtra("bainu-ad-token", advertisement.token);
            AdLoader.getApp().sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishTask);
        handler.removeCallbacks(showImageTask);
        // Cancelling with interruption lets ImageDecodeTask see Thread.interrupted and skip
        // posting showImageTask.
        if (loadFuture != null && !loadFuture.isDone() && !loadFuture.isCancelled()) {
            loadFuture.cancel(true);
        }

        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        Intent intent = new Intent("bainu-ad-activity-destroy-" + loadCode);
        intent.setPackage(AdLoader.getApp().getPackageName());
        AdLoader.getApp().sendBroadcast(intent);
    }

    public final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public final Runnable showImageTask = new Runnable() {
        @Override
        public void run() {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Zero animations make every finish, including the timed one, close without a transition.
        overridePendingTransition(0, 0);
    }
}
