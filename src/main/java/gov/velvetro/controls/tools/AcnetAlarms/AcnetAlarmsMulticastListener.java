/*
 * Callback that the multicast receiver invokes on its own thread for received datagrams.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

public interface AcnetAlarmsMulticastListener {

	public void handleAcnetAlarmsMulticastEvent(AcnetAlarmsMulticastEvent e);

}
