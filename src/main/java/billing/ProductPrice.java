package billing;

/**
 * The price of a product as the store shows it: the formatted price, the amount in micros (one
 * millionth of the currency unit) and the currency code.
 */
public final class ProductPrice {
    public final String price;
    public final long micros;
    public final String currency;

    public ProductPrice(String price, long micros, String currency) {
        this.price = price;
        this.micros = micros;
        this.currency = currency;
    }

    public final String getPrice() {
        return this.price;
    }
}
