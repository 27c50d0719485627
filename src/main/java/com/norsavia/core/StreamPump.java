package com.norsavia.core;

import java.io.InputStream;
import java.io.OutputStream;

class StreamPump implements Runnable {
    private final InputStream input;
    private final OutputStream output;
    private final byte[] buffer;

    StreamPump(InputStream input, OutputStream output) {
        if (input == null || output == null) {
            throw new IllegalArgumentException();
        }
        this.buffer = new byte[8 * 1024];
        this.input = input;
        this.output = output;
    }

    @Override
    public void run() {
        try {
            int read;
            while ((read = input.read(buffer))!=-1)
                output.write(buffer, 0, read);
        }
        catch (Exception exc) {
            // nothing to do, pump stopped
        }
    }
}
