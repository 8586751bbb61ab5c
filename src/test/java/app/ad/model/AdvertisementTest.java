/*
 * Checks that a fully filled launcher ad survives JSON and Parcel round trips, and that isInvalid
 * flags a missing landing url, token or creative url.
 */
package app.ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    /**
     * Gives every field a non-default value, so a field lost in a round trip shows up as a
     * toString difference.
     */
    private static Advertisement<AdConfig> fullAd() {
        Advertisement<AdConfig> ad = new Advertisement<>(new AdConfig());
        ad.url = "https://ads.example/landing";
        ad.type = 2;
        ad.token = "token";
        ad.expireTime = 1_800_000_000_000L;
        ad.creative.materialType = 3;
        ad.creative.height = 1920;
        ad.creative.width = 1080;
        ad.creative.size = 123_456L;
        ad.creative.url = "https://ads.example/creative.mp4";
        ad.creative.coverImage = "https://ads.example/cover.png";
        ad.creative.duration = 5;
        return ad;
    }

    @Test
    public void jsonRoundTripKeepsEveryField() throws Exception {
        Advertisement<AdConfig> ad = fullAd();
        // Reparsing the serialized text, rather than reusing the object, sends the test through a
        // real JSON string.
        JSONObject json = new JSONObject(ad.toJson().toString());
        assertEquals(ad.toString(), new Advertisement<>(new AdConfig()).fromJson(json).toString());
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        Advertisement<AdConfig> ad = fullAd();
        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound to 0 before reading back.
        parcel.setDataPosition(0);
        Advertisement<?> back = Advertisement.CREATOR.createFromParcel(parcel);
        // The parcel must keep the creative's concrete class, not just its data.
        assertEquals(AdConfig.class, back.creative.getClass());
        assertEquals(ad.toString(), back.toString());
    }

    @Test
    public void invalidWithoutUrlTokenOrCreativeUrl() {
        assertFalse(fullAd().isInvalid());
        Advertisement<AdConfig> ad = fullAd();
        // An empty url counts as missing, not only a null one.
        ad.url = "";
        assertTrue(ad.isInvalid());
        ad = fullAd();
        ad.token = null;
        assertTrue(ad.isInvalid());
        ad = fullAd();
        ad.creative.url = null;
        assertTrue(ad.isInvalid());
        // With no creative at all, isInvalid must still answer true rather than throw.
        ad.creative = null;
        assertTrue(ad.isInvalid());
    }
}
