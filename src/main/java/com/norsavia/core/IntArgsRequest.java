package com.norsavia.core;

import java.util.ArrayList;

public class IntArgsRequest extends HeaderHolder {
	private int value;

	public IntArgsRequest(int marker, int value, int objectId, boolean result) {
		super(marker, 2, objectId, result);
		this.value = value;
	}

	public Object[] toArgs() {
		// Status holds the body length, 4 bytes for the single int appended below.
		this.header.setStatus(4);
		ArrayList data = this.header.toList();
		data.add(Integer.valueOf(this.value));
		return data.toArray();
	}
}
