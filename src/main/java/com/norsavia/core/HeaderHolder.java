package com.norsavia.core;

/**
 * Subclasses always get a header built with version 1 and status 0.
 */
public abstract class HeaderHolder {
    protected MessageHeader header;

    public HeaderHolder(int size, int type, int sequence, boolean acknowledged) {
        header = new MessageHeader(size, type, sequence, acknowledged);
    }
}
