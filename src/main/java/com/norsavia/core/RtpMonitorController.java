package com.norsavia.core;

/**
 * Client for a remote monitor object reached over a Transport; each public method sends one
 * command request to it.
 */
final class RtpMonitorController {
    private RemoteObjectBroker broker;
    private ServiceProxy remoteService;
    private RemoteMonitor remoteMonitor;
    private RtpMonitorController() {}

    /**
     * Returns null when init fails, so callers must check the result before using it.
     */
    public static RtpMonitorController create(Connector connector, String tempDir, EventCallback callback, ConfigSource configSource, int localPort, int mode, int remotePort) {
        RtpMonitorController controller = new RtpMonitorController();
        if(!controller.init(connector, tempDir, callback, configSource, localPort, mode, remotePort)) {
            controller = null;
        }

        return controller;
    }

    // The first int written to each request selects the remote command.
    private boolean init(Connector connector, String tempDir, EventCallback callback, ConfigSource configSource, int localPort, int mode, int remotePort) {
        boolean run = false;
        this.broker = new RemoteObjectBroker(null);
        Transport transport = connector.connect(configSource.getEndpoint(0), this.broker);
        if(transport != null) {
            this.remoteService = (ServiceProxy) this.broker.connect(transport);
            this.remoteMonitor = (RemoteMonitor) this.remoteService.getObject("com.norsavia.antivirus.RtpMonitor");
            if(this.remoteMonitor != null) {
                // Command 0 sends the temp directory; init succeeds only if the reply is ok and
                // its first int is 0, and only then is the callback registered.
                Request request = this.remoteMonitor.newRequest();
                request.writeInt(0);
                request.writeString(tempDir);
                Response response = request.send();
                if(response.isOk()) {
                    if(response.readInt() == 0) {
                        this.setCallback(callback);
                        run = true;
                    }
                }

                // Ports and mode are sent whenever the remote object was found, even when the
                // command above did not succeed.
                this.configure(localPort, remotePort);
                this.setMode(mode);
            }
        }

        return run;
    }

    public int getStatus() {
        int status;
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(1);
        Response response = request.send();
        if(response.isOk()) {
            status = response.readInt();
        }
        else {
            // -3 marks a request with no ok reply, kept apart from a status read from the reply.
            status = -3;
        }

        return status;
    }

    public void setMode(int mode) {
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(4);
        request.writeInt(mode);
        request.send();
    }

    public void configure(int localPort, int remotePort) {
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(3);
        request.writeInt(localPort);
        request.writeInt(remotePort);
        request.send();
    }

    public void setCallback(EventCallback callback) {
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(8);
        // The callback is exported to get a handle for the request; the local handle is released
        // once the request has been sent.
        ObjectHandle handle = this.broker.export(callback);
        request.writeHandle(handle);
        request.send();
        handle.release();
    }

    public void setLogFile(String logFile) {
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(5);
        request.writeString(logFile);
        request.send();
    }

    public void start() {
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(2);
        request.send();
    }

    public void setExcludePath(String excludePath) {
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(6);
        request.writeString(excludePath);
        request.send();
    }

    public void stop() {
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(10);
        request.send();
    }

    /**
     * True exactly when command 7 gets an ok reply; no payload is read.
     */
    public boolean isRunning() {
        boolean ok = false;
        Request request = this.remoteMonitor.newRequest();
        request.writeInt(7);
        Response response = request.send();
        if(response.isOk()) {
            ok = response.isOk();
        }

        return ok;
    }

    @Override
    protected void finalize() {
        // Closes the monitor first, then the service proxy, then the broker that owns the
        // transport.
        this.remoteMonitor.close();
        this.remoteService.close();
        this.broker.shutdown();
    }
}
