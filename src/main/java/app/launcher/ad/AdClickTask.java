/*
 * Records a click on the activity's current ad in its exposure store, and skips this when there is
 * no ad or its token is empty.
 */
package app.launcher.ad;

import android.text.TextUtils;

public class AdClickTask implements Runnable {

    public final LauncherAdActivity activity;

    public AdClickTask(LauncherAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.advertisement == null || TextUtils.isEmpty(activity.advertisement.token)) {
            return;
        }
        activity.exposureStore.markClicked(activity.advertisement.token);
    }
}
