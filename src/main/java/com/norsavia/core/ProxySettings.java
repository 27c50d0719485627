package com.norsavia.core;

import java.net.InetSocketAddress;

interface ProxySettings extends RequestHandler {
    InetSocketAddress getAddress();
    int getPort();
}
