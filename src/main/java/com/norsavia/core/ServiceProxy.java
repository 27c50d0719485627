package com.norsavia.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * The remote service seen through one transport. A message is a {@link MessageHeader} (the
 * object id in its size field, the length of what follows in its status field, success in its
 * acknowledged flag) and the arguments. Calls wait for the reply with their sequence number;
 * events are handed to the exported callback that they name.
 */
public class ServiceProxy implements RemoteEndpoint {
	static final int CALL = 1;
	static final int REPLY = 2;
	static final int LOOKUP = 3;
	static final int EVENT = 4;
	static final int RELEASE = 5;

	private final Transport transport;
	private final RefCountedRegistry objectRegistry;
	private final RemoteObjectBroker broker;
	private final CallbackRegistry callbackRegistry;
	private final HashMap<Integer, Response> replies = new HashMap<Integer, Response>();
	private int nextSequence = 1;
	private boolean connected = true;

	ServiceProxy(Transport transport, RefCountedRegistry objectRegistry, RemoteObjectBroker broker,
			CallbackRegistry callbackRegistry) {
		this.transport = transport;
		this.objectRegistry = objectRegistry;
		this.broker = broker;
		this.callbackRegistry = callbackRegistry;
	}

	/** The remote object of that name, or null when the service has none. */
	public Object getObject(String name) {
		Request request = new Request(this, LOOKUP, 0);
		request.writeString(name);
		Response response = request.send();
		return response.isOk() ? new RemoteMonitor(this, response.readInt()) : null;
	}

	private void send(int type, int sequence, int objectId, boolean ok, byte[] payload) {
		MessageHeader header = new MessageHeader(objectId, type, sequence, ok);
		header.setStatus(payload.length);
		transport.send(ByteBuffer.allocate(24 + payload.length).put(header.toBytes()).put(payload).array());
	}

	synchronized Response call(int type, int objectId, byte[] payload) {
		if (!connected) {
			return new Response(new byte[0], false);
		}
		int sequence = nextSequence++;
		send(type, sequence, objectId, false, payload);
		while (connected && !replies.containsKey(sequence)) {
			try {
				wait();
			} catch (InterruptedException e) {
				break;
			}
		}
		Response reply = replies.remove(sequence);
		return reply != null ? reply : new Response(new byte[0], false);
	}

	/** Takes one message read from the transport. */
	void dispatch(byte[] message) {
		MessageHeader header = new MessageHeader();
		ByteBuffer buffer = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
		HeaderParser.readHeader(header, buffer);
		byte[] payload = new byte[buffer.remaining()];
		buffer.get(payload);
		if (header.type == REPLY) {
			synchronized (this) {
				replies.put(header.sequence, new Response(payload, header.acknowledged));
				notifyAll();
			}
		} else if (header.type == EVENT) {
			final int sequence = header.sequence;
			final int objectId = header.size;
			EventCallback callback = objectRegistry.lookup(new ObjectKey(objectId, true));
			if (callback != null) {
				callback.handle(new Response(payload, true), new ResultSink() {
					@Override
					public void deliver(Object result) {
						send(REPLY, sequence, objectId, result != null, new byte[0]);
					}
				});
			}
		}
	}

	/** The connection is lost: waiting calls end with a failed response. */
	synchronized void disconnect() {
		connected = false;
		notifyAll();
	}

	void close() {
		disconnect();
	}
}
