/*
 * Decodes a cached ad image on a background thread at a reduced sample size, stores the bitmap on
 * the activity and posts showImageTask to its handler to display it.
 */
package app.launcher.ad;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageDecodeTask implements Runnable {
    public final File file;
    public final int[] screenSize;
    public final LauncherAdActivity activity;

    public ImageDecodeTask(LauncherAdActivity activity, File file, int[] screenSize) {
        this.activity = activity;
        this.file = file;
        this.screenSize = screenSize;
    }

    @Override
    public void run() {

        // Only the first entry of screenSize is used, and it serves as the target for both sides.
        int targetW = screenSize[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > targetW || height > targetW) {
            // Largest sample size that still keeps both sides at least the target width.
            while ((height / inSampleSize) >= targetW
                    && (width / inSampleSize) >= targetW) {
                inSampleSize++;
            }
            // Example with target 1080 and a 4000x3000 image: sample sizes 1 and 2 keep both sides
            // at least 1080, but 3 gives a height of 1000, so the loop stops at 3 and the step
            // back yields 2. A 1200x900 image never runs the loop body and stays at 1.
            if (inSampleSize != 1) {
                inSampleSize--;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        activity.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // onDestroy cancels loadFuture with interruption, and checking the flag here avoids
        // posting to an activity that is being destroyed.
        if (Thread.interrupted()) {
            return;
        }
        activity.handler.post(activity.showImageTask);
    }

}
