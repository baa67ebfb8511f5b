package com.allero.billing.Utils;

import java.io.Serializable;

/**
 * CatalogEntry represents a single item from your in-app product catalog.
 */
public class CatalogEntry implements Serializable {
	/** The product's stock ID */
	public String sku;
	public int titleResId;
	public ProductType productType;
	public String title = "";
	public String subtitle = "";
	public String details = "";
	public String price = "";
	public String currency = "";
	public CatalogEntry(String SKU, int titleResId, ProductType productType) {
		super();
		this.sku = SKU;
		this.titleResId = titleResId;
		this.productType = productType;
	}
	
	/**
	 * The ProductType field indicates if the product to purchase is a {@link ProductType#MANAGED MANAGED},
	 * {@link ProductType#UNMANAGED UNMANAGED},
	 * or {@link ProductType#SUBSCRIPTION SUBSCRIPTION} product.
	 */
	public static enum ProductType {
		MANAGED, UNMANAGED,

		SUBSCRIPTION
	}
}
