package com.norsavia.core;

import com.norsavia.antispam.impl.AntiSpamItem;

/**
 * What a {@link FilterMatcher} found: the mask bits of the lists that matched and the item that
 * decided.
 */
class MatchResult {
    final FilterMatcher matcher;
    int flags;
    final AntiSpamItem item;

    MatchResult(FilterMatcher matcher, int flags, AntiSpamItem item) {
        this.matcher = matcher;
        this.flags = flags;
        this.item = item;
    }
}
