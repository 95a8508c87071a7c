package unnamed;

/**
 * The premium tiers, in the order of the arrays array_members, array_product_ids, array_prices and
 * array_date_times: each tier's id (its member level) and its length in days.
 */
public class PremiumConstants {
    public static final int[] PREMIUM_IDS = {1, 2, 3};
    public static final int[] PREMIUM_VALUES = {30, 365, 36500};
}
