package com.norsavia.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Fixed 24-byte header: six little-endian 32-bit ints in the order version, type, sequence,
 * acknowledged, size, status.
 */
public class MessageHeader {
    public int size;
    public int status;
    public int type;
    public int sequence;
    public boolean acknowledged;
    public int version;

    public MessageHeader() {
    }

    /**
     * Version is fixed at 1, the only version HeaderParser decodes; status stays 0 until
     * setStatus.
     */
    public MessageHeader(int size, int type, int sequence, boolean acknowledged) {
        version = 1;
        this.size = size;
        this.type = type;
        this.sequence = sequence;
        this.acknowledged = acknowledged;
    }

    public ArrayList<Object> toList() {
        ArrayList<Object> list = new ArrayList<Object>(6);
        list.add(version);
        list.add(type);
        list.add(sequence);
        list.add(acknowledged ? 1 : 0);
        list.add(size);
        list.add(status);

        return list;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Field order must match HeaderParser.readHeader and toList; acknowledged is written as 1 or
     * 0.
     */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[24]);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(version);
        buffer.putInt(type);
        buffer.putInt(sequence);
        buffer.putInt(acknowledged ? 1 : 0);
        buffer.putInt(size);
        buffer.putInt(status);
        return buffer.array();
    }
}
