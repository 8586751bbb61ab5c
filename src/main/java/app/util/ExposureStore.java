package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import zuga.com.bainu.ad.sdk.AdLoader;

/**
 * Shows and clicks not yet reported, kept in AdPreferences as JSON by ad token, e.g.
 * {"token": {"shown": 1, "clicked": 1}}. All calls run on ExecutorHolder's one thread.
 */
public class ExposureStore {
    private static final String KEY = "launcher-ad-exposures";

    public void markShown(String token) {
        count(token, "shown");
    }

    public void markClicked(String token) {
        count(token, "clicked");
    }

    private void count(String token, String name) {
        try {
            JSONObject records = read();
            JSONObject record = records.optJSONObject(token);
            if (record == null) {
                record = new JSONObject();
                records.put(token, record);
            }
            record.put(name, record.optInt(name) + 1);
            AdPreferences.putString(KEY, records.toString(), AdLoader.getApp());
        } catch (JSONException e) {
            AdLogger.instance.logError(e.getMessage(), e);
        }
    }

    public JSONObject read() throws JSONException {
        String data = AdPreferences.getString(KEY, AdLoader.getApp());
        return data == null ? new JSONObject() : new JSONObject(data);
    }

    /**
     * Drops the records of the tokens in sent.
     */
    public void remove(JSONObject sent) throws JSONException {
        JSONObject records = read();
        for (Iterator<String> tokens = sent.keys(); tokens.hasNext(); ) {
            records.remove(tokens.next());
        }
        AdPreferences.putString(KEY, records.toString(), AdLoader.getApp());
    }
}
