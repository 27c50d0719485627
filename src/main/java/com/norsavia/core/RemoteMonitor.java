package com.norsavia.core;

/**
 * A remote object found by name through a {@link ServiceProxy}.
 */
public class RemoteMonitor {
	private final ServiceProxy proxy;
	private final int objectId;

	RemoteMonitor(ServiceProxy proxy, int objectId) {
		this.proxy = proxy;
		this.objectId = objectId;
	}

	public Request newRequest() {
		return new Request(proxy, ServiceProxy.CALL, objectId);
	}

	/** Tells the remote side that this object is no longer used. */
	public void close() {
		new Request(proxy, ServiceProxy.RELEASE, objectId).send();
	}
}
