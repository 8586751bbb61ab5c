/*
 * Holds one ad with its click-through url, media type, token, expiry and nested creative, and
 * moves it through JSON and through an Android Parcel. JSON reading fills an existing instance, so
 * the creative must already be supplied through the Creative constructor. Parcel reading instead
 * rebuilds the creative from the class name written beside it. isInvalid combines this object's
 * own checks with the creative's.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.AdLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement<Creative extends JsonAd & Parcelable> implements JsonAd<Advertisement<Creative>>, Parcelable {
    /*
     * 跳转 url
     */
    public String url;

    /*
     * 1 图片 2 视屏
     */
    public int type;

    /*
     * 唯一token
     */
    public String token;

    /*
     * 过期时间
     */
    public long expireTime;

    public Creative creative;

    /**
     * The creative's runtime class name is kept so writeToParcel can record it and the Parcel
     * constructor can find a class loader for reading the creative back.
     */
    public Advertisement(Creative creative) {
        this.creative = creative;
        className = creative.getClass().getName();
    }

    /**
     * @noinspection unchecked
     */
    public Advertisement(Parcel in) {
        // Reads must follow the exact order of writeToParcel: url, type, token, expireTime,
        // className, then the creative.
        this.url = in.readString();
        this.type = in.readInt();
        this.token = in.readString();
        this.expireTime = in.readLong();
        this.className = in.readString();
        try {
            if (className != null) {
                Class<?> clazz = Class.forName(className);
                this.creative = in.readParcelable(clazz.getClassLoader());
            } else {
                this.creative = null;
            }
        } catch (ClassNotFoundException e) {
            this.creative = null;
            AdLogger.instance.logError(e.getMessage(), e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.url);
        parcel.writeInt(this.type);
        parcel.writeString(this.token);
        parcel.writeLong(this.expireTime);
        parcel.writeString(this.className);
        parcel.writeParcelable(this.creative, i);
    }

    public final String className;


    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel in) {
            return new Advertisement<>(in);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };


    @Override
    public Advertisement<Creative> fromJson(JSONObject jsonObject) throws JSONException {
        // Each key is applied only when present, so absent keys keep the values already in this
        // object.
        if (jsonObject.has("url")) {
            this.url = jsonObject.getString("url");
        }
        if (jsonObject.has("type")) {
            this.type = jsonObject.getInt("type");
        }
        if (jsonObject.has("token")) {
            this.token = jsonObject.getString("token");
        }
        if (jsonObject.has("expireTime")) {
            // A value that cannot be read as a long, for example a non-numeric string, is ignored
            // and expireTime keeps its previous value.
            try {
                this.expireTime = jsonObject.getLong("expireTime");
            } catch (JSONException ignore) {
            }
        }
        if (jsonObject.has("creative")) {
            // The nested object is parsed into the existing creative in place, and its return
            // value is not used.
            this.creative.fromJson(jsonObject.getJSONObject("creative"));
        }
        return this;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Empty url and token are left out, while type and expireTime are always written, so a
        // default ad still yields type 0 and expireTime 0.
        if (!TextUtils.isEmpty(url)) {
            result.put("url", url);
        }
        if (!TextUtils.isEmpty(token)) {
            result.put("token", token);
        }
        result.put("type", type);
        result.put("expireTime", expireTime);
        if (creative != null) {
            result.put("creative", creative.toJson());
        }
        return result;
    }

    @Override
    public boolean isInvalid() {
        return TextUtils.isEmpty(url)
                || TextUtils.isEmpty(token)
                || creative == null || creative.isInvalid();
    }

    @Override
    public String toString() {
        return "Advertisement{" +
                "url='" + url + '\'' +
                ", type=" + type +
                ", token='" + token + '\'' +
                ", expireTime=" + expireTime +
                ", creative=" + creative +
                '}';
    }
}
