package com.norsavia.core;

import com.norsavia.shared.iface.ServiceState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ServiceStateAdapter implements ServiceState {
	/**
	 * Forwards load and save to the wrapped StreamStorage unchanged.
	 */
	private final StreamStorage delegate;

	public ServiceStateAdapter(StreamStorage delegate) {
		this.delegate = delegate;
	}

	@Override
	public void load(InputStream inputStream) throws IOException {
		delegate.load(inputStream);
	}

	@Override
	public void save(OutputStream outputStream) throws IOException {
		delegate.save(outputStream);
	}
}
