package com.norsavia.core;

import com.dorrarex.components.urlchecker.UrlCategory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides utility methods to convert between {@link com.norsavia.webfilter.UrlCategory}
 * and {@link com.dorrarex.components.urlchecker.UrlCategory}.
 */
final class UrlCategoryConverter {
    /**
     * Converts categories from WebFilter to c.k.c variants
     * @param category category id from WebFilter API
     * @return category id from c.k.c API
     */
    public static UrlCategory toUrlCategory(com.norsavia.webfilter.UrlCategory category) {
        // Maps by ordinal, so both enums must declare the same constants in the same order; an
        // ordinal beyond the target's last constant throws ArrayIndexOutOfBoundsException.
        return UrlCategory.values()[category.ordinal()];
    }

    /**
     * Converts categories from c.k.c to WebFilter variants
     * @param category category id from c.k.c API
     * @return category id from WebFilter API
     */
    public static com.norsavia.webfilter.UrlCategory toWebFilterCategory(UrlCategory category) {
        return com.norsavia.webfilter.UrlCategory.values()[category.ordinal()];
    }

    /**
     * Converts category set from WebFilter to c.k.c variants
     * @param categories category id set from WebFilter API
     * @return category id set from c.k.c API
     */
    public static Set<UrlCategory> toUrlCategorySet(Set<com.norsavia.webfilter.UrlCategory> categories) {
        Set<UrlCategory> result = new HashSet<UrlCategory>();

        for (com.norsavia.webfilter.UrlCategory category : categories) {
            result.add(toUrlCategory(category));
        }
        return result;
    }

    /**
     * Converts category array from WebFilter to c.k.c variants
     * @param categories category ids from WebFilter API
     * @return categories from c.k.c API
     */
    public static UrlCategory[] toUrlCategoryArray(com.norsavia.webfilter.UrlCategory[] categories) {
        // Duplicates collapse in the set, so [A, A, B] yields two entries; output order follows
        // HashSet iteration, not input order.
        HashSet<com.norsavia.webfilter.UrlCategory> categoriesSet = new HashSet<com.norsavia.webfilter.UrlCategory>(Arrays.asList(categories));
        return toUrlCategorySet(categoriesSet).toArray(new UrlCategory[]{});
    }

    /**
     * Converts category set from c.k.c to WebFilter variants
     * @param categories category id set from c.k.c API
     * @return category id set from WebFilter API
     */
    public static Set<com.norsavia.webfilter.UrlCategory> toWebFilterCategorySet(Set<UrlCategory> categories) {
        Set<com.norsavia.webfilter.UrlCategory> result = new HashSet<com.norsavia.webfilter.UrlCategory>();

        for (UrlCategory category : categories) {
            result.add(toWebFilterCategory(category));
        }
        return result;
    }
}
