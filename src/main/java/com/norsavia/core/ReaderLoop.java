package com.norsavia.core;

import java.io.IOException;

/**
 * Reads the messages of one transport and hands them to its service proxy until the connection
 * ends.
 */
class ReaderLoop implements Runnable {
	private final RemoteObjectBroker broker;
	private final Transport transport;
	private final ServiceProxy proxy;

	ReaderLoop(RemoteObjectBroker broker, Transport transport, ServiceProxy proxy) {
		this.broker = broker;
		this.transport = transport;
		this.proxy = proxy;
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte[] message = transport.receive();
				if (message.length == 0) {
					broker.disconnect(transport);
					return;
				}
				proxy.dispatch(message);
			}
		} catch (IOException e) {
			// the transport has told the broker
		}
	}
}
