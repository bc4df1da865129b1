/*
 * Client-side PingNotify that exports itself for RMI when constructed and then forwards each
 * server push unchanged to the wrapped PingCallback. An export failure is only printed, so the
 * object exists but cannot receive calls.
 */
package gov.velvetro.controls.acnet.ping;

import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

public class PingEstablishCallback implements PingNotify, Serializable {
  private static final long serialVersionUID = -7152037891629306924L;

  PingCallback pingReceive;

  public PingEstablishCallback(PingCallback pingObject) {
    pingReceive = pingObject;
    try {
      System.out.println("PingEstablishCallback: exporting remote object");
      // Port 0 lets RMI choose any free port.
      UnicastRemoteObject.exportObject(this, 0);
    } catch (Exception e) {
      System.out.println("Cannot export Ping Callback " + e);
    }
  }

  @Override
  public void pingSendPing(Date updateDate, Ping[] status) {
    pingReceive.pingCallback(updateDate, status);
  }
}
