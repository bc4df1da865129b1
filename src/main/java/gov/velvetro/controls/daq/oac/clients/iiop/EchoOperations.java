/*
 * Declares echoString, the one operation Echo objects offer.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

public interface EchoOperations {
  String echoString(String toEcho);
}
