package com.norsavia.core;

import android.content.Context;

import com.norsavia.antispam.impl.AntiSpamStorage;
import com.norsavia.shared.iface.ServiceState;
import com.norsavia.shared.iface.ServiceStateStorage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class AntiSpamServiceState implements ServiceState {
	private final ServiceStateStorage	stateStorage;
	private Context						context		= null;
	private AntiSpamStorage				storage;

	public AntiSpamServiceState(ServiceStateStorage stateStorage) {
		this.stateStorage = stateStorage;
	}

	public AntiSpamStorage initStorage(Context context) {
		this.context = context;
		try {
			stateStorage.read(this);
		}
		catch (EOFException e) {
			// silent
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (storage == null)
			storage = new AntiSpamStorage(this.context, stateStorage);
		else
			storage.init(this.context, stateStorage);
		return storage;
	}

	public void saveStorage(AntiSpamStorage storage) throws IOException {
		this.storage = storage;
		stateStorage.write(this);
	}

	@Override
	public void load(InputStream in) throws IOException {
		storage = null;

		if (in != null) {
			ObjectInputStream objectIn = new ObjectInputStream(in);
			try {
				this.storage = (AntiSpamStorage) objectIn.readObject();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			objectIn.close();
		}
	}

	@Override
	public void save(OutputStream out) throws IOException {
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		objectOut.writeObject(storage);
		objectOut.close();
	}
}
