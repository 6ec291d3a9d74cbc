// Stand-in for com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo of the IronSource
// mediation SDK, which no registry serves.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * What a served ad was; never made here, since no ad is served.
 */
public class AdInfo
{
}
