package com.norsavia.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets an object write its state to a file and read it back.
 */
public interface Persistable {
	void load(FileInputStream stream) throws IOException;

	void save(FileOutputStream stream) throws IOException;
}
