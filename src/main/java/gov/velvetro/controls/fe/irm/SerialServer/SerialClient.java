/*
 * Callback that SerialServer calls from its serial event handler with each line it reads.
 */
package gov.velvetro.controls.fe.irm.SerialServer;

public interface SerialClient {
    void dataReceived(String inputData);
}
