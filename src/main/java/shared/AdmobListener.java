package shared;

/**
 * Events of an AdmobAds banner or interstitial.
 */
public interface AdmobListener
{
    /**
     * This is the message of AdMob's LoadAdError, as AdmobAds passes it on.
     */
    void onAdFailedToLoad(String errorMessage);

    void onAdClosed();

    void onAdImpression();

    void onAdLoaded();
}
