package com.norsavia.core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class ParsedUri {
    private String url;
    private String host;
    private int port;
    private int scheme = 0; // undefined
    private String path;

    public ParsedUri(String url) throws URISyntaxException, MalformedURLException {
        this.url = url;
        parse();
    }

    private void applyUri(URI uri) {
        port = uri.getPort();
        String sScheme = uri.getScheme();

        // no scheme: default to HTTP
        if (sScheme==null) {
            scheme = 1;
            port = 80;
        }
        else {
            if (sScheme.equalsIgnoreCase("http")) {
                scheme = 1;
                if (port<=0)
                    port = 80;
            }
            else if (sScheme.equalsIgnoreCase("https")) {
                scheme = 2;
                if (port<=0)
                    port = 443;
            }
            else if (sScheme.equalsIgnoreCase("ftp")) {
                scheme = 3;
                if (port<=0)
                    port = 21;
            }
            else if (sScheme.equalsIgnoreCase("ftps")) {
                scheme = 4;
                if (port<=0)
                    port = 990;
            }
            else if (sScheme.equalsIgnoreCase("file")||
                    sScheme.equalsIgnoreCase("content")) {
                scheme = 5;
                if (port<=0)
                    port = 0;
            }
        }

        if (scheme==0)
            throw new IllegalArgumentException("Unknown scheme : "+uri.getScheme());
    }
    private void parse() throws URISyntaxException, MalformedURLException {
        URI uri = new URI(url);
        applyUri(uri);
        path = uri.getSchemeSpecificPart();
        if (path.contains("//"))
            path = path.substring("//".length());
        host = uri.getHost();
    }

    public String getPath() {
        return path;
    }

    public int getScheme() {
        return scheme;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return url;
    }
}
