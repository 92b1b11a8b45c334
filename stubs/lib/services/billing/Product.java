package lib.services.billing;

import android.content.Context;

/** Stand-in for the billing library's product. */
public class Product {
    public enum ConsumeType { NonConsumable, Consumable }

    public enum ItemType { INAPP, SUBS }

    public interface Callback {
        void onQueried(Product product);
    }

    public final String sku;
    public final ConsumeType consumeType;
    public final ItemType itemType;

    private Product(String sku, ConsumeType consumeType, ItemType itemType) {
        this.sku = sku;
        this.consumeType = consumeType;
        this.itemType = itemType;
    }

    public static void create(Context c, String sku, ConsumeType ct, ItemType it, Callback cb) {
        cb.onQueried(new Product(sku, ct, it));
    }
}
