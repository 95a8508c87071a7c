package unnamed;

/**
 * The premium tiers in the order of the array_* resources: id (member level) and days.
 */
public class PremiumConstants {
    public static final int[] PREMIUM_IDS = {1, 2, 3};
    public static final int[] PREMIUM_VALUES = {30, 365, 36500};
}
