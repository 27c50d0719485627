package com.norsavia.core;

/**
 * The handle of an event callback that a broker exported.
 */
class CallbackHandle implements ObjectHandle {
	private final RemoteObjectBroker broker;
	private final int id;
	final EventCallback callback;

	CallbackHandle(RemoteObjectBroker broker, int id, EventCallback callback) {
		this.broker = broker;
		this.id = id;
		this.callback = callback;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void release() {
		broker.unexport(this);
	}
}
