package adformats;

/**
 * The activity that shows the self-promo dialogs and banners; they name the promoting app by its
 * package id.
 */
public interface SelfPromoHost {
    String getPackageId();
}
