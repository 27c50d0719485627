package com.norsavia.core;

/**
 * Reads the sender and the text of a received SMS from the PDUs of its broadcast.
 */
public abstract class SmsParserBase {
	public String address;
	public String body;
	/** True when both the sender and the text were read. */
	public boolean parsed;

	public abstract void parsePdus(Object[] pdus);
}
