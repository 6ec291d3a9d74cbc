// Stand-in for com.allero.billing.Utils.CatalogEntry, the maker's billing library, which no registry
// serves.
package com.allero.billing.Utils;

/**
 * A purchased product.
 */
public class CatalogEntry
{
	public String sku;

	public CatalogEntry(String sku)
	{
		this.sku = sku;
	}
}
