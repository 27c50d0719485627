package com.dorrarex.components.urlchecker;

import java.util.ArrayList;
import java.util.List;

/**
 * URL content categories, each bound to one bit of a category mask.
 */
public enum UrlCategory {
    /**
     * Pornography.
     */
    PORN(0),
    /**
     * Illegal software.
     */
    ILLEGAL_SOFT(1),
    /**
     * Drugs, Legal highs etc..
     */
    DRUGS(2),
    /**
     * Violence.
     */
    VIOLENCE(3),
    /**
     * Foul languages, Obscene gestures etc..
     */
    SWEARING(4),
    /**
     * Weapons.
     */
    WEAPONS(5),
    /**
     * Gambling.
     */
    GAMBLING(6),
    /**
     * Chatting.
     */
    CHAT(7),
    /**
     * Web mail.
     */
    WEB_MAIL(8),
    /**
     * Internet shops.
     */
    SHOPS(9),
    /**
     * Social networks.
     */
    SOCIAL_NET(10),
    /**
     * Job search.
     */
    JOB_SITE(11),
    /**
     * Anonymous proxies.
     */
    ANON_PROXY(12),
    /**
     * Online payment systems.
     */
    CC_PAYMENTS(13),
    /**
     * Casual games.
     */
    CASUAL_GAMES(14),

    /**
     * Phishing.
     */
    PHISHING(62),
    /**
     * Malware.
     */
    MALWARE(63);

    /**
     * Gets URL categories by its bit mask.
     * @param mask Binary presentation of the category.
     * @return List of categories which put in the mask correspondingly.
     */
    public static List<UrlCategory> getCategoriesByMask(long mask) {
        List<UrlCategory> categories = new ArrayList<UrlCategory>();

        for (UrlCategory category: UrlCategory.values()) {
            // Each set bit adds one category, in declaration order. Bits 15–61 have no category
            // and are ignored, and a mask of 0 gives an empty list. Example: (1L << 62) | (1L <<
            // 14) gives [CASUAL_GAMES, PHISHING].
            if ((category.getMask() & mask) != 0) {
                categories.add(category);
            }
        }
        return categories;
    }

    private final int mPower;

    private UrlCategory(int power) {
        mPower = power;
    }

    /**
     * Gets this category bit mask.
     * @return Binary presentation of this category mask.
     */
    public long getMask() {
        // 1L keeps the shift 64-bit. MALWARE's power 63 yields the sign bit (Long.MIN_VALUE),
        // while an int shift would reduce 63 to 31. Powers must stay within 0–63.
        return 1L << mPower;
    }

    int getPower() {
        return mPower;
    }
}
