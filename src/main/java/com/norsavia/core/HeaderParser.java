package com.norsavia.core;

import java.nio.ByteBuffer;

public class HeaderParser {
    /**
     * Returns 24 for a version 1 header, else 0 after consuming only the version int. The caller
     * sets byte order.
     */
    public static int readHeader(MessageHeader header, ByteBuffer buffer) {
        header.version = buffer.getInt();
        if (header.version == 1) {
            header.type = buffer.getInt();
            header.sequence = buffer.getInt();
            header.acknowledged = buffer.getInt() != 0;
            header.size = buffer.getInt();
            header.status = buffer.getInt();

            return 24;
        }
        return 0;
    }
}
