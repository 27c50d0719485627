package com.norsavia.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class HttpRequest extends HttpMessage {
    private final RequestLine request;
    private ParsedUri uri;

    HttpRequest(InputStream input) throws IOException {
        super(input);
        this.request = new RequestLine(getRequestLine());

        getHeaders().removeHeader("Connection");
        getHeaders().removeHeader("Proxy-Connection");
    }

    @Override
    void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);

        if (request.getMethodType()==3) { // POST
            if (getContentLength()>0)
                StreamUtils.copyStreamLimited(getInput(), output, getContentLength());
            else if (getContentLength()<0)
                StreamUtils.copyStream(getInput(), output);
        }
    }

    @Override
    boolean isKeepAlive() {
        try {
            if (getUri().getScheme()==5) // file or content
                return false;
        }
        catch (URISyntaxException | MalformedURLException exc) {
            // skip
        }
        return super.isKeepAlive();
    }

    int getMethodType() {
        return request.getMethodType();
    }

    public ParsedUri getUri() throws URISyntaxException, MalformedURLException {
        if (uri==null)
            uri = new ParsedUri(request.getUrl());
        return uri;
    }
}
