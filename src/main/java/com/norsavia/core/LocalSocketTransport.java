package com.norsavia.core;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Transport over an Android LocalSocket; I/O failures are reported to the listener through
 * disconnect.
 */
public class LocalSocketTransport implements Transport {
	private LocalSocket socket;
	private ConnectionListener listener;

	public LocalSocketTransport(ConnectionListener listener) {
		this.socket = new LocalSocket();
		this.listener = listener;
	}

	/**
	 * The path is resolved in the filesystem namespace.
	 */
	public void connect(String path) throws IOException {
		this.socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
	}

	@Override
	public void send(byte[] data) {
		try {
			OutputStream outputStream = this.socket.getOutputStream();
			outputStream.write(data);
			outputStream.flush();
		} catch (IOException exception) {
			// Send failures are not thrown; the listener is told and the exception is only
			// printed.
			if (this.listener != null) {
				this.listener.disconnect(this);
			}
			exception.printStackTrace();
		}
	}

	@Override
	public byte[] receive() throws IOException {
		byte[] resultBytes;
		ByteArrayOutputStream outputStream;
		InputStream inputStream;
		int headerBytesRead;
		int remainingBytesRead;
		int remainingBytesExpected;
		byte[] headerBuffer;
		byte[] remainingBuffer;
		ByteBuffer byteBuffer;
		MessageHeader messageHeader;
		IOException e;

		resultBytes = null;
		outputStream = new ByteArrayOutputStream();
		try {
			inputStream = this.socket.getInputStream();
			// Every message starts with a fixed 24-byte header, read as little-endian.
			headerBuffer = new byte[24];
			headerBytesRead = inputStream.read(headerBuffer);
			// If one read does not fill the header, an empty array is returned instead of an
			// exception.
			if (headerBytesRead != headerBuffer.length) {
				resultBytes = outputStream.toByteArray();
				return resultBytes;
			}
			messageHeader = new MessageHeader();
			byteBuffer = ByteBuffer.wrap(headerBuffer);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			HeaderParser.readHeader(messageHeader, byteBuffer);
			// The returned array holds the header followed by the body.
			outputStream.write(headerBuffer, 0, headerBytesRead);
			remainingBytesExpected = messageHeader.status;  // number of bytes that follow the header
			if (remainingBytesExpected < 0) {
				throw new IOException("Invalid message length: " + remainingBytesExpected);
			}
			remainingBuffer = new byte[4096];
			remainingBytesRead = 0;
			// Reads at most 4096 bytes at a time; a 10000-byte body takes reads of 4096, 4096 and
			// 1808. End of stream stops early with what was read.
			while (remainingBytesRead < remainingBytesExpected) {
				int bytesToRead = Math.min(remainingBuffer.length, remainingBytesExpected - remainingBytesRead);
				int bytesRead = inputStream.read(remainingBuffer, 0, bytesToRead);
				if (bytesRead == -1) break;
				remainingBytesRead += bytesRead;
				outputStream.write(remainingBuffer, 0, bytesRead);
			}

			resultBytes = outputStream.toByteArray();
		} catch (IOException ioException) {
			e = ioException;
			// The listener is told before the exception reaches the caller.
			if (listener != null) {
				listener.disconnect(this);
			}
			throw e;

		}
		return resultBytes;
	}

	@Override
	public void close() throws IOException {
		// Both directions are shut down before the socket is closed.
		this.socket.shutdownInput();
		this.socket.shutdownOutput();
		this.socket.close();
	}

}
