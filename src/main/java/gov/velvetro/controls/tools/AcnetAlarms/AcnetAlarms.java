/*
 * Fans decoded alarms and heartbeats out to registered listeners, running one background multicast
 * receiver only while at least one listener is registered. The receiver calls
 * handleAcnetAlarmsMulticastEvent on its own thread, which chooses a parser by the packet's EDM
 * type and wraps the result in the matching event. The listener list is guarded by this object's
 * monitor, and acknowledgeAlarms and clearAlarm send through the current receiver.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class AcnetAlarms implements AcnetAlarmsMulticastListener {

	private Logger logger = Logger.getLogger(AcnetAlarms.class.getName());
	private ArrayList<AcnetAlarmsListener> listeners = new ArrayList<AcnetAlarmsListener>();
	private ExecutorService multicastService;
	private AcnetAlarmsMulticastThread multicastThread;
	
	public AcnetAlarms() {

	}

	public synchronized void addListener(AcnetAlarmsListener listener) throws IOException {
		 // ArrayList.add always returns true, so only the first registration starts the receiver;
		 // adding the same listener twice stores it twice and notifies it twice.
		 if (listeners.add(listener) && listeners.size() == 1) startMulticastService();
	}
	
	public synchronized void removeListener(AcnetAlarmsListener listener) {
		if (listeners.remove(listener) && listeners.size() == 0) stopMulticastService();
	}
	
	private void startMulticastService() throws IOException {
		if (multicastService != null && !multicastService.isTerminated()) {
			stopMulticastService();
		}
		multicastThread = new AcnetAlarmsMulticastThread();
		multicastThread.addListener(this);
		multicastService = Executors.newSingleThreadExecutor();
		multicastService.submit(multicastThread);
		// shutdown only refuses new tasks; the receiver keeps running until it returns, and
		// stopMulticastService uses shutdownNow to interrupt it.
		multicastService.shutdown();
	}

	public void acknowledgeAlarms() throws IOException {
		if (multicastThread != null) {
			multicastThread.acknowledgeAlarms();
		}
	}

	public void clearAlarm(int alarmId) throws IOException {
		if (multicastThread != null) {
			multicastThread.clearAlarm(alarmId);
		}
	}

	private void stopMulticastService() {
		if (multicastService != null && !multicastService.isTerminated()) {
			multicastService.shutdownNow();
		}
	}
	
	public void handleAcnetAlarmsMulticastEvent(AcnetAlarmsMulticastEvent e) {
	
		ArrayList<AcnetAlarmsListener> currentListeners;
		synchronized (this) {
			// Delivery uses a copy taken under the lock, so listeners can be added or removed
			// meanwhile and callbacks run without the monitor held.
			currentListeners = new ArrayList<AcnetAlarmsListener>(listeners);
		}
		for (AcnetAlarmsListener listener : currentListeners) {
			
			// Notify listener on new multicast event
		
			byte[] edmHeaderData = e.getEDMHeaderData();
			byte[] edmData = e.getEDMData();

			// Send parsed alarms event
			if (e.isAlarmsEDMType()) {
				// Each listener triggers its own parse; a failure is printed and skips only that
				// listener.
				try {
					AcnetAlarm[] alarms = AcnetAlarmsMulticastParser.parseAlarms(edmHeaderData, edmData);
					for (AcnetAlarm alarm : alarms) {
						listener.handleAcnetAlarmsEvent(new AcnetAlarmsEvent(alarm));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (e.isHeartbeatEDMType()) {
				try {
					AcnetAlarmsHeartbeat acnetAlarmsHeartbeat = AcnetAlarmsMulticastParser.parseHeartbeat(edmHeaderData, edmData);
					listener.handleAcnetAlarmsHeartbeatEvent(new AcnetAlarmsHeartbeatEvent(acnetAlarmsHeartbeat));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				System.out.println("EDM type: " + e.getEDMType());
			}
			
		}
		
	}
	
}
