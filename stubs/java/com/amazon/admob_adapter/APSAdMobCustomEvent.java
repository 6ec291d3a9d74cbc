// Stand-in for com.amazon.admob_adapter.APSAdMobCustomEvent, the APS adapter for AdMob mediation,
// which no registry serves.
package com.amazon.admob_adapter;

/**
 * Here only its class matters: AdMob requests key the APS extras by it.
 */
public class APSAdMobCustomEvent
{
}
