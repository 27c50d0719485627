package com.norsavia.core;

import java.io.IOException;
import java.util.HashMap;

public class RemoteObjectBroker implements RemoteEndpoint, ConnectionListener {

	private CallbackRegistry callbackRegistry;
	private RefCountedRegistry objectRegistry;
	private HashMap<Transport, Thread> threads;
	private HashMap<Transport, ServiceProxy> proxies;
	private int nextId;

	public RemoteObjectBroker(BrokerOptions brokerOptions) {
		this.callbackRegistry = new CallbackRegistry();
		this.objectRegistry = new RefCountedRegistry();
		this.threads = new HashMap<Transport, Thread>();
		this.proxies = new HashMap<Transport, ServiceProxy>();
		this.nextId = 1;
	}

	/**
	 * Synchronized so concurrent exports get distinct ids, starting at 1.
	 */
	private synchronized int nextId() {
		return nextId++;
	}

	public RemoteEndpoint connect(Transport transport) {
		ServiceProxy proxy = new ServiceProxy(transport, this.objectRegistry, this, this.callbackRegistry);
		this.proxies.put(transport, proxy);
		// One reader thread per transport; it is stopped in disconnect.
		Thread thread = new Thread(new ReaderLoop(this, transport, proxy));
		thread.start();
		this.threads.put(transport, thread);
		return proxy;
	}

	public ObjectHandle export(EventCallback self) {
		int id = this.nextId();
		// Ids are shared by both registries through this key.
		ObjectKey key = new ObjectKey(id, true);
		CallbackHandle callbackHandle = new CallbackHandle(this, id, self);
		this.callbackRegistry.add(callbackHandle, key);
		this.objectRegistry.register(key, self);
		return callbackHandle;
	}

	/**
	 * Close errors are ignored so every transport and proxy is still closed. Afterwards the maps
	 * are null, so connect and disconnect would throw.
	 */
	public void shutdown() {
		this.objectRegistry.clearAll();
		this.callbackRegistry.clear();
		for (Transport transport : this.threads.keySet()) {
			try {
				transport.close();
			} catch (IOException e) {
			}
			Thread thread = this.threads.get(transport);
			ServiceProxy serviceProxy = this.proxies.get(transport);
			serviceProxy.close();
		}
		this.threads = null;
		this.proxies = null;
	}

	public void unexport(ObjectHandle objectHandle) {
		this.callbackRegistry.remove(objectHandle);
	}

	public void unregister(ObjectKey objectKey) {
		this.objectRegistry.unregister(objectKey);
	}

	public ObjectKey findId(ObjectHandle objectHandle) {
		return this.callbackRegistry.find(objectHandle);
	}

	@Override
	public void disconnect(Transport transport) {
		// Called when a transport fails: the proxy is disconnected and both map entries are
		// dropped before the reader thread is stopped.
		ServiceProxy serviceProxy = this.proxies.get(transport);
		serviceProxy.disconnect();
		this.proxies.remove(transport);
		Thread thread = this.threads.get(transport);
		this.threads.remove(transport);
		thread.stop();
	}
}
