package com.norsavia.shared.iface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A piece of service state that loads itself from a stream and saves itself to one.
 */
public interface ServiceState {
    void load(InputStream stream) throws IOException;

    void save(OutputStream stream) throws IOException;
}
