// Stand-in for com.amazon.device.iap.PurchasingService of the Amazon In-App Purchasing SDK, which no
// registry serves.
package com.amazon.device.iap;

import android.util.Log;

import com.amazon.device.iap.model.RequestId;

/**
 * Starts purchases in the Amazon Appstore. There is no Appstore here and no listener is
 * registered: a purchase gets its request id and nothing is ever bought.
 */
public class PurchasingService
{
	public static RequestId purchase(String sku)
	{
		RequestId requestId = new RequestId();
		Log.d("PurchasingService", "purchase(" + sku + ") " + requestId + ": no Appstore, not bought");
		return requestId;
	}
}
