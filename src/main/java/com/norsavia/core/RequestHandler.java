package com.norsavia.core;

import java.io.OutputStream;

public interface RequestHandler {
    int process(HttpRequest request, OutputStream output);
}
