package purchases;

/**
 * A request to buy one product. The Settings screen sets the product id, and MainActivity starts
 * the billing flow for it.
 */
public final class AdSettings {
    public String skus;

    public final void setType(String sku) {
        this.skus = sku;
    }
}
