package com.norsavia.core;

import com.norsavia.shared.iface.ServiceStateStorage;

import java.io.IOException;

final class ServiceStateStorageAdapter implements StorageRegistry {
    private final ServiceStateStorage storage;

    public ServiceStateStorageAdapter(ServiceStateStorage storage) {
        this.storage = storage;
    }

    @Override
    public void register(StreamStorage stream) throws IOException {
        storage.read(new ServiceStateAdapter(stream));
    }

    @Override
    public void unregister(StreamStorage stream) throws IOException {
        storage.write(new ServiceStateAdapter(stream));
    }
}
