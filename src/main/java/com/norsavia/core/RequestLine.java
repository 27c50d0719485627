package com.norsavia.core;

/**
 * Represents the first line of HTTP request
 */
class RequestLine {
    private final String url;
    private final int methodType;

    RequestLine(String line) {
        String[] parts = line.split(" ");
        if (parts==null||parts.length<2)
            throw new IllegalArgumentException("Failed to parse request: "+line);

        if (parts[0].equalsIgnoreCase("GET"))
            methodType = 2;
        else if (parts[0].equalsIgnoreCase("CONNECT"))
            methodType = 4;
        else if (parts[0].equalsIgnoreCase("POST"))
            methodType = 3;
        else
            throw new UnsupportedOperationException("Method "+parts[0]+" is not supported");

        if (methodType==4) // CONNECT
            url = "https://"+parts[1]; // assume HTTPS
        else if (parts[1].startsWith("http://files.proxy.example"))
            url = parts[1].replace("http://files.proxy.example", "file://");
        else
            url = parts[1];
    }

    int getMethodType() {
        return methodType;
    }

    String getUrl() {
        return url;
    }
}
