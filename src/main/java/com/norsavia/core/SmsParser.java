package com.norsavia.core;

import android.telephony.SmsMessage;

public class SmsParser extends SmsParserBase {

	@Override
	public void parsePdus(Object[] pdus) {

		boolean parsed;
		parsed = false;
		if (pdus != null && pdus.length > 0) {

			for (int pduIndex = 0; pduIndex < pdus.length; ++pduIndex) {
				byte[] pdu = (byte[]) (pdus[pduIndex]);
				SmsMessage smsMessage = SmsMessage.createFromPdu(pdu);
				if (smsMessage != null) {

					// Bodies accumulate across PDUs in order; body becomes "" on the first decoded
					// PDU even if its text fails.
					if (this.body == null) {
						this.body = "";
					}
					try {
						this.body = this.body + smsMessage.getMessageBody().toString();
					} catch (Exception e) {
					}
					// Only the first available originating address is kept.
					if (this.address == null) {
						try {
							this.address = smsMessage.getOriginatingAddress();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		// Both fields must be set for the message to count as parsed.
		if (this.address != null && this.body != null) {
			parsed = true;
		}

		this.parsed = parsed;
	}
}
