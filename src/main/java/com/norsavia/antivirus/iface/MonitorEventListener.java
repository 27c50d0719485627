package com.norsavia.antivirus.iface;

/**
 * Listener of the On-Access Scanner monitor.
 * @see NorsaVia#setMonitorListener(MonitorEventListener)
 */
public interface MonitorEventListener {
}
