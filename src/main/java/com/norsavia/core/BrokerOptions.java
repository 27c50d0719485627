package com.norsavia.core;

/**
 * Options of a {@link RemoteObjectBroker}; the brokers here take the defaults (null).
 */
public class BrokerOptions {
}
