/*
 * Serves one accepted client connection. It reads HTTP requests in a loop and gives each one to
 * ProxySettings.process first. Otherwise it streams a local file, or opens an upstream socket to
 * forward the request or build a tunnel. A closed connection or any other exception ends the loop
 * quietly. Client and upstream streams are closed in finally blocks.
 */
package com.norsavia.core;

import android.webkit.MimeTypeMap;

import com.dorrarex.components.webfilter.ConnectionClosedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;

class ConnectionHandler implements Runnable {
	private final SocketChannel channel;
	private final ProxySettings config;
	private final ExecutorService executor;

	ConnectionHandler(SocketChannel channel, ProxySettings config, ExecutorService es) {
		this.channel = channel;
		this.config = config;
		this.executor = es;
	}

	/**
	 * When ProxySettings supplies an address, every request connects there. Otherwise the host and
	 * port come from the request URI. An unresolvable host throws UnknownHostException, which
	 * tunnel answers with a 404.
	 */
	private SocketChannel openUpstream(HttpRequest request) throws IOException,
			URISyntaxException {
		final ParsedUri uri = request.getUri();
		InetSocketAddress inetAddress = this.config.getAddress();
		if (inetAddress == null) {
			InetAddress address = InetAddress.getByName(uri.getHost());
			inetAddress = new InetSocketAddress(address, uri.getPort());
		}

		SocketChannel socketChannel = SocketChannel.open(inetAddress);
		socketChannel.configureBlocking(false);
		socketChannel.socket().setKeepAlive(true);
		socketChannel.socket().setTcpNoDelay(true);

		return socketChannel;
	}

	private void dispatch(HttpRequest request, StreamPair client)
			throws IOException, URISyntaxException {
		ParsedUri uri = request.getUri();
		// Scheme value 5 is answered from the local file system. Every other scheme is tunnelled
		// or forwarded.
		switch (uri.getScheme()) {
		case 5:
			this.serveFile(uri, client.getOutput());
			break;
		default:
			tunnel(request, client);
		}
	}

	/**
	 * A missing file writes nothing. A status line and headers are written only when the extension
	 * maps to a MIME type. Example: "/sdcard/a.html" gives "html", then "text/html". Otherwise the
	 * raw bytes go out with no headers.
	 */
	private void serveFile(ParsedUri uri, OutputStream output) throws IOException {
		String path = uri.getPath();

		File file = new File(path);
		if (file.exists()) {
			FileInputStream fileStream = null;

			try {
				fileStream = new FileInputStream(file);

				int idx = path.lastIndexOf('.');
				// idx > 0 ignores a dot at the very start of the path.
				if (idx > 0) {
					String ext = path.substring(idx + 1);
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

					if (mimeType != null) {
						output.write(String
								.format("HTTP/1.1 200 OK\nContent-Type: %s; Date: Wed, 30 Nov 2011 12:38:20 GMT\nConnection: close\n\n",
										mimeType).getBytes());
					}
				}

				// Exceptions during the copy are swallowed, but the finally block still closes the
				// file.
				StreamUtils.copyStream(fileStream, output);
			} catch (Exception e) {
			} finally {
				if (fileStream != null) {
					fileStream.close();
				}
			}
		}
	}

	/**
	 * Opens a fresh upstream connection for each request and closes it in the finally block,
	 * whether forwarding or tunnelling ended normally or not.
	 */
	private void tunnel(HttpRequest request, StreamPair client) throws IOException {
		SocketChannel upstream = null;
		SocketInputStream upstreamInput = null;
		SocketOutputStream upstreamOutput = null;

		try {
			upstream = this.openUpstream(request);

			upstreamInput = new SocketInputStream(upstream);
			upstreamOutput = new SocketOutputStream(upstream);

			// method 4 asks for a raw tunnel to the upstream host
			if (request.getMethodType() == 4) {
				// TunnelEstablisher pumps client-to-upstream on this thread and upstream-to-client
				// on the executor, so this call returns only when the client side ends.
				TunnelEstablisher.establishTunnel(request, client, new StreamPair(
						upstreamInput, upstreamOutput), this.executor);
			} else {
				RequestForwarder.forward(request, client, new StreamPair(
						upstreamInput, upstreamOutput));
			}
		} catch (ConnectionClosedException e) {
			// do nothing here
		} catch (UnknownHostException e) {
			// An unresolvable host gets a 404 page rather than a silent close.
			client.getOutput()
					.write("HTTP/1.1 404 Not found\nContent-Type: text/html; Date: Wed, 30 Nov 2011 12:38:20 GMT\nConnection: close\n\n404 Not found"
							.getBytes());
		} catch (Exception e) {
		} finally {
			StreamUtils.closeQuietly(upstreamOutput);
			StreamUtils.closeQuietly(upstreamInput);
			StreamUtils.closeQuietly(upstream);
		}
	}

	@Override
	public void run() {
		SocketInputStream input = null;
		SocketOutputStream output = null;

		try {
			channel.configureBlocking(false);
			channel.socket().setKeepAlive(true);

			input = new SocketInputStream(channel);
			output = new SocketOutputStream(channel);

			HttpRequest request;
			do {
				request = new HttpRequest(input);
				// a result of 1 means the request was already answered
				if (this.config.process(request, output) != 1) {
					dispatch(request, new StreamPair(input, output));
				} else {
					break;
				}
			} while (request.getMethodType() != 4
					&& request.isKeepAlive());
		} catch (ConnectionClosedException e) {
			// do nothing here
		} catch (Exception e) {
			// nothing to do here
		} finally {
			StreamUtils.closeQuietly(input);
			StreamUtils.closeQuietly(output);
			StreamUtils.closeQuietly(channel);
		}
	}

}
