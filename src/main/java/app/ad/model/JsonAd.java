/*
 * Contract for ads that convert to and from JSON and tell whether they are usable.
 */
package app.ad.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonAd<T> {
    T fromJson(JSONObject jsonObject) throws JSONException;

    JSONObject toJson() throws JSONException;

    boolean isInvalid();
}
