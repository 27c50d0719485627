package com.norsavia.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Accepts the connections to the local proxy port and serves each on a pooled thread.
 */
class ProxyListenerThread extends Thread {
	private final ProxyManager manager;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	ProxyListenerThread(ProxyManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		ServerSocketChannel server = null;
		try {
			server = ServerSocketChannel.open();
			server.socket().bind(new InetSocketAddress("127.0.0.1", manager.getPort()));
			while (!isInterrupted()) {
				SocketChannel channel = server.accept();
				executor.execute(new ConnectionHandler(channel, manager, executor));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(server);
			executor.shutdown();
		}
	}
}
