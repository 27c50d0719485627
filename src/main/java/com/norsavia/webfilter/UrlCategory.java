package com.norsavia.webfilter;

/**
 * The web filter's URL categories, in the order of
 * {@link com.dorrarex.components.urlchecker.UrlCategory}, which converts to and from these by
 * ordinal.
 */
public enum UrlCategory {
    PORN,
    ILLEGAL_SOFT,
    DRUGS,
    VIOLENCE,
    SWEARING,
    WEAPONS,
    GAMBLING,
    CHAT,
    WEB_MAIL,
    SHOPS,
    SOCIAL_NET,
    JOB_SITE,
    ANON_PROXY,
    CC_PAYMENTS,
    CASUAL_GAMES,
    PHISHING,
    MALWARE
}
