package com.norsavia.core;

import com.norsavia.shared.iface.ServiceState;
import com.norsavia.shared.iface.ServiceStateStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ServiceStateStore implements ServiceState {

	private String value;
	private final ServiceStateStorage storage;

	ServiceStateStore(ServiceStateStorage serviceStateStorage) {
		// Reads the stored value at once; a read failure is printed and leaves the value null.
		this.storage = Preconditions.requireNonNull(serviceStateStorage);
		try {
			this.storage.read(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	boolean hasValue() {
		return this.value != null;
	}

	/**
	 * False when no value is held, since the null dereference is caught.
	 */
	boolean matches(String other) {
		boolean result = false;
		try {
			result = this.value.equalsIgnoreCase(other);
		} catch (NullPointerException e) {
		}

		return result;
	}

	void clear() {
		try {
			if (this.hasValue()) {
				this.value = null;
				this.storage.write(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void setValue(String newValue) {
		try {
			// Writes only on change; the compare ignores case, so a case-only change is not
			// persisted.
			if (!this.hasValue() || !this.matches(newValue)) {
				this.value = newValue;
				this.storage.write(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void load(InputStream inputStream) throws IOException {

		String value;

		DataInputStream dataInputStream = new DataInputStream(inputStream);
		value = dataInputStream.readUTF();
		// An empty string stands for no value, matching what save writes for null.
		if (value.length() == 0) {
			value = null;
		}
		this.value = value;
	}


	@Override
	public void save(OutputStream outputStream) throws IOException {
		DataOutputStream dataOutputStream;
		String value;

		if (this.value != null) {
			value = this.value;
		} else {
			value = "";
		}
		dataOutputStream = new DataOutputStream(outputStream);
		dataOutputStream.writeUTF(value);
	}
}
