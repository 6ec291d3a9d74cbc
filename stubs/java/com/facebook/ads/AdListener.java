// Stand-in for com.facebook.ads.AdListener of Facebook Audience Network, which no registry serves.
package com.facebook.ads;

/**
 * Only a parameter type here: FacebookBanner.createBanner takes one and no caller passes one on.
 */
public interface AdListener
{
}
