// Stand-in for com.allero.billing.Utils.InAppBillingActivity, the maker's billing library (its
// Amazon Appstore purchase screen), which no registry serves.
package com.allero.billing.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;

import app.ads.AdProduct;

/**
 * Started with the extras "Catalog" (an AdProduct), "settingKey" and "settingValue". It asks the
 * Appstore for the product; nothing is bought, so the setting is not recorded, and it finishes.
 */
public class InAppBillingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AdProduct product = (AdProduct) getIntent().getSerializableExtra("Catalog");
		PurchasingService.purchase(product.productId);
		Toast.makeText(this, "Purchase not completed", Toast.LENGTH_SHORT).show();
		finish();
	}
}
