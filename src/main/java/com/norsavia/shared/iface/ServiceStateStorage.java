package com.norsavia.shared.iface;

import java.io.IOException;

/**
 * Where service state is kept: read hands a state its stored stream, write stores what it saves.
 */
public interface ServiceStateStorage {
    void read(ServiceState state) throws IOException;

    void write(ServiceState state) throws IOException;
}
