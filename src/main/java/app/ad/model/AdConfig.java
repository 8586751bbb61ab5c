/*
 * Concrete creative type of the launcher ad; it adds no fields of its own, and its Parcel
 * constructor leaves all reading to BaseMediaAd.
 */
package app.ad.model;

import android.os.Parcel;

/**
 * The launcher ad's creative.
 */
public class AdConfig extends BaseMediaAd<AdConfig> {

    public AdConfig() {
    }

    public AdConfig(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild an AdConfig from a Parcel; newArray only sizes the array and leaves
     * every slot null.
     */
    public static final Creator<AdConfig> CREATOR = new Creator<AdConfig>() {
        @Override
        public AdConfig createFromParcel(Parcel in) {
            return new AdConfig(in);
        }

        @Override
        public AdConfig[] newArray(int size) {
            return new AdConfig[size];
        }
    };
}
