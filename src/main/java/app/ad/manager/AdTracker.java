package app.ad.manager;

import app.util.AdLogger;
import app.util.ExposureStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the recorded shows and clicks to the ad service.
 */
public class AdTracker {
    public static final AdTracker instance = new AdTracker();
    private static final AdLogger logger = new AdLogger(AdTracker.class);

    /*
     * Report address set by the host app; while it is null nothing is sent and the records wait.
     */
    public volatile String reportUrl;

    /**
     * Posts all records as one JSON object. A 2xx answer removes the sent records; on any other
     * answer or an error they stay for the next report. Runs on ExecutorHolder's thread.
     */
    public void report() {
        String address = reportUrl;
        if (address == null) {
            return;
        }
        ExposureStore store = new ExposureStore();
        try {
            JSONObject records = store.read();
            if (records.length() == 0) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 == 2) {
                store.remove(records);
            } else {
                logger.logError("report answered " + code, null);
            }
        } catch (IOException | JSONException e) {
            logger.logError("report failed", e);
        }
    }
}
