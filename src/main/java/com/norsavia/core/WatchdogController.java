package com.norsavia.core;

final class WatchdogController {
	private RemoteObjectBroker broker;
	private ServiceProxy remoteService;
	private RemoteMonitor remoteWatchdog;

	private WatchdogController() {}

	public static WatchdogController create(Connector connector, ConfigSource configSource) {
		WatchdogController watchdogController = new WatchdogController();
		if (!watchdogController.init(connector, configSource)) {
			watchdogController = null;
		}
		return watchdogController;
	}


	/**
	 * Succeeds once the transport connects, even if the remote object lookup returns null.
	 */
	private boolean init(Connector connector, ConfigSource configSource) {
		boolean result = false;
		this.broker = new RemoteObjectBroker(null);
		Transport transport = connector.connect(configSource.getEndpoint(4), broker);
		if (transport != null) {
			remoteService = (ServiceProxy) broker.connect(transport);
			remoteWatchdog = (RemoteMonitor) remoteService.getObject("com.norsavia.antivirus.Watchdog");
			result = true;
		}
		return result;
	}

	/**
	 * Each field is null-checked, so release also runs after a partial init or a second call.
	 */
	public void release() {
		if (remoteWatchdog != null) {
			remoteWatchdog.close();
		}
		if (remoteService != null) {
			remoteService.close();
		}
		if (broker != null) {
			broker.shutdown();
		}
	}

	@Override
	protected void finalize() {
		release();
	}
}
