package com.norsavia.core;

public class MessageFactory {
    /**
     * Arguments pass straight to the IntArgsRequest constructor in the same order.
     */
    public static IntArgsRequest create(int size, int type, int sequence, boolean acknowledged) {
        return new IntArgsRequest(size, type, sequence, acknowledged);
    }
}
