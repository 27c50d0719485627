/*
 * Filled by FirewallMMSDecode.DecodeInfo; the constructor sets nType to -1 and other fields to
 * null or zero.
 */
package com.pelbetec.ant.firewall.core;

public class MMSRawInfo {
	public int nType;
	public String strLocation;
	public String strFrom;
	public long nSize;
	public String strTransID;
	public int nVersion;
	public long nExpiry;

	public MMSRawInfo() {
		nType = -1;
		strLocation = null;
		strFrom = null;
		nSize = 0;
		strTransID = null;
		nVersion = 0;
		nExpiry = 0;
	}
}
