package com.norsavia.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SerializableStore<T extends Serializable> implements Persistable {
	private T value;
	
	SerializableStore() {}
	
	SerializableStore(T value) {
		this.value = value;
	}
	
	T getValue() {
		return value;
	}

	@Override
	public void load(FileInputStream fis) throws IOException {
		ObjectInputStream is = new ObjectInputStream(fis);
		try {
			@SuppressWarnings("unchecked") // type cast
			T temp = (T)is.readObject();
			value = temp;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		is.close();
	}

	@Override
	public void save(FileOutputStream fos) throws IOException {
		// Writes value, possibly null, and closes fos through the object stream.
		ObjectOutputStream os = new ObjectOutputStream(fos);
		os.writeObject(value);
		os.close();
	}
}
