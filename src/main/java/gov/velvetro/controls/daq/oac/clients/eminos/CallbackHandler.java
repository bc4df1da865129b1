/*
 * Receives connect, disconnect and batched callback records parsed by CallbackThread.
 */
package gov.velvetro.controls.daq.oac.clients.eminos;

public interface CallbackHandler {
  void handleConnect(String id);
  void handleDisconnect(String id);
  void handleCallback(CallbackData[] d);
}
