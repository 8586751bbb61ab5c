package zuga.com.bainu.ad.sdk.listener;

/**
 * Implemented by the host app. errorCode: 1 activity unusable, 2 shown within the silence time,
 * 3 no valid ad, 4 resource file not cached.
 */
public interface AdListener {
    void onAdFailedToLoad(int errorCode);

    void onAdShow();

    void onAdClicked();

    void onAdClosed();
}
