// Stand-in for Amazon Appstore IAP's Product: a SKU the store sells, with price and title.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final String price;
    private final String title;

    public Product(String sku, String price, String title) {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
