/*
 * Channels identify the data they want only through a request string.
 */
package gov.velvetro.controls.applications.syndi.runtime.daq;

public interface DaqChannel {
  String getDataRequest();
}
