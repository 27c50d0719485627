package com.norsavia.antivirus.iface;

/**
 * One quarantined object, as listed by {@link NorsaVia#getQuarantineItems(int, int)}.
 */
public class QuarantineItemInfo {
}
