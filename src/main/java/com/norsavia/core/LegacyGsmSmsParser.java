package com.norsavia.core;

/**
 * Same logic as SmsParser, using the older GSM-only SmsMessage class.
 */
public class LegacyGsmSmsParser extends SmsParserBase {

	@Override
	public void parsePdus(Object[] pdus) {
		boolean parsed = false;

		if (pdus != null && pdus.length > 0) {
			for (int pduIndex = 0; pduIndex < pdus.length; ++pduIndex) {
				byte[] pdu = (byte[]) (pdus[pduIndex]);
				android.telephony.gsm.SmsMessage smsMessage = android.telephony.gsm.SmsMessage.createFromPdu(pdu);
				if (smsMessage != null) {
					// Bodies of all PDUs are appended in order, so a multipart message comes out
					// whole; a failing PDU is skipped.
					if (this.body == null) {
						this.body = "";
					}
					try {
						this.body = this.body + smsMessage.getMessageBody().toString();
					} catch (Exception e) {
					}
					// The address comes from the first PDU that yields one.
					if (this.address == null) {
						try {
							this.address = smsMessage.getOriginatingAddress();
						} catch (Exception e) {
						}
					}
				}
			}
		}

		// Parsed only when both an address and a body were found; body is "" once any PDU decodes.
		if (this.address != null && this.body != null) {
			parsed = true;
		}

		this.parsed = parsed;
	}
}
