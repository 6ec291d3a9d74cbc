package app.ads;

/**
 * Callback that AmazonApsAdUtil.createBannerIronSource takes; no caller invokes it.
 */
public interface AdCallback
{
}
