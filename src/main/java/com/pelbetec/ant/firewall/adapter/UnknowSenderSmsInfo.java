/*
 * Plain record of an SMS's address, date and body, held as public string fields.
 */
package com.pelbetec.ant.firewall.adapter;

public class UnknowSenderSmsInfo {
    public String address;
    public String date;
    public String body;
}
