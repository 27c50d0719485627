package com.norsavia.core;

class HostPort {
    String host;
    int port;

    HostPort() {
        host = "";
    }

    HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    boolean isEmpty() {
        return host.length()==0;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof HostPort) {
            HostPort hp = (HostPort) obj;
            result = host.equalsIgnoreCase(hp.host) && port==hp.port;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return (host.toLowerCase()+port).hashCode();
    }
}
