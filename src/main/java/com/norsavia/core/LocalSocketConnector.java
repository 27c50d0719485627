package com.norsavia.core;

import java.io.IOException;

public class LocalSocketConnector implements Connector {

	@Override
	public Transport connect(String path, ConnectionListener listener) {
		LocalSocketTransport localSocketTransport = new LocalSocketTransport(listener);
		try {
			localSocketTransport.connect(path);
		} catch (IOException exception) {
			localSocketTransport = null;
			exception.printStackTrace();
		}
		return localSocketTransport;
	}
}
