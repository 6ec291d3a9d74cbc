/*
 * Describes a purchasable product by store id, title string resource and kind. PRODUCTS is the
 * catalogue, and it holds one MANAGED entry.
 */
package app.ads;

import java.io.Serializable;

import app.res.AppResources;

public class AdProduct implements Serializable
{
	public enum AdProductType { 
		MANAGED, 
		UNMANAGED, 
		SUBSCRIPTION };
	
	public String productId = null;
	public int titleResId;
	public AdProductType type;
	
	public AdProduct(String productId, int title, AdProductType type) 
	{
		this.productId = productId;
		this.titleResId = title;
		this.type = type;
	}
	
	public static final AdProduct[] PRODUCTS = {
		new AdProduct("hlnoads001", AppResources.removeAdsTitle, AdProductType.MANAGED)
	};
	
}
