package app.ad.manager;

import app.ad.model.AdConfig;
import app.ad.model.Advertisement;
import app.util.AdLogger;
import app.util.AdPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import zuga.com.bainu.ad.sdk.AdLoader;

/**
 * The stored launcher ad: JSON under the AdPreferences key "launcher-ad".
 */
public class AdManager {
    public static final AdManager instance = new AdManager();
    private static final AdLogger logger = new AdLogger(AdManager.class);

    public Advertisement<AdConfig> advertisement;

    /**
     * Reads the stored ad into advertisement, or null when none is stored or it does not parse.
     */
    public void prepare() {
        advertisement = null;
        String data = AdPreferences.getString("launcher-ad", AdLoader.getApp());
        if (data == null) {
            return;
        }
        try {
            advertisement = new Advertisement<>(new AdConfig()).fromJson(new JSONObject(data));
        } catch (JSONException e) {
            logger.logError("stored launcher ad does not parse", e);
        }
    }

    public void clear() {
        advertisement = null;
        AdPreferences.putString("launcher-ad", null, AdLoader.getApp());
    }
}
