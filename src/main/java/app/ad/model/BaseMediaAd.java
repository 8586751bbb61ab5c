/*
 * Base for media creatives: stores material type, pixel size, byte size, media url, cover image
 * and display duration in seconds, and moves them through a Parcel and JSON. Subclasses pass
 * themselves as the Ad type parameter, and the only validity rule here is a non-empty url.
 */
package app.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMediaAd<Ad extends BaseMediaAd> implements JsonAd<Ad>, Parcelable {
    /*
     * 资源类型
     */
    public int materialType;

    /*
     * 资源高度
     */
    public int height;

    /*
     * 资源宽度
     */
    public int width;

    /*
     * 资源大小
     */
    public long size;

    /*
    * 资源url地址
    */
    public String url;

    /*
     * 封面图片
     */
    public String coverImage;

    /*
     * 展示时长 单位秒
     */
    public int duration;

    /**
     * The no-argument form leaves every field at its default so fromJson can fill it later.
     */
    public BaseMediaAd() {
    }

    /**
     * Reads in the same order writeToParcel writes, so changing one side without the other shifts
     * every later field.
     */
    public BaseMediaAd(Parcel in) {
        materialType = in.readInt();
        height = in.readInt();
        width = in.readInt();
        size = in.readLong();
        url = in.readString();
        coverImage = in.readString();
        duration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(this.materialType);
        out.writeInt(this.height);
        out.writeInt(this.width);
        out.writeLong(this.size);
        out.writeString(this.url);
        out.writeString(this.coverImage);
        out.writeInt(this.duration);
    }

    @Override
    public Ad fromJson(JSONObject jsonObject) throws JSONException {
        // Only keys present in the object overwrite fields. A value that cannot be converted, such
        // as a non-numeric height, throws JSONException and stops parsing, and fields read before
        // it stay set.
        if (jsonObject.has("materialType")) {
            this.materialType = jsonObject.getInt("materialType");
        }
        if (jsonObject.has("height")) {
            this.height = jsonObject.getInt("height");
        }
        if (jsonObject.has("width")) {
            this.width = jsonObject.getInt("width");
        }
        if (jsonObject.has("size")) {
            this.size = jsonObject.getLong("size");
        }
        if (jsonObject.has("url")) {
            this.url = jsonObject.getString("url");
        }
        if (jsonObject.has("coverImage")) {
            this.coverImage = jsonObject.getString("coverImage");
        }
        if (jsonObject.has("duration")) {
            this.duration = jsonObject.getInt("duration");
        }
        return null;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Numeric fields are always written, even when zero, while url and coverImage are written
        // only when non-empty.
        result.put("materialType", materialType);
        result.put("height", height);
        result.put("width", width);
        result.put("size", size);
        if (!TextUtils.isEmpty(url)) {
            result.put("url", url);
        }
        if (!TextUtils.isEmpty(coverImage)) {
            result.put("coverImage", coverImage);
        }
        result.put("duration", duration);
        return result;
    }

    @Override
    public boolean isInvalid() {
        // Null and empty url both count as invalid, and other fields, including zero width or
        // duration, do not affect the result.
        return TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return "BaseMediaAd{" +
                "materialType=" + materialType +
                ", height=" + height +
                ", width=" + width +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", duration=" + duration +
                '}';
    }
}
