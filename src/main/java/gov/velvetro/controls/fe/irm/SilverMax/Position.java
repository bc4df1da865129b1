/*
 * Polls address 16 about every 500 ms, writing a position request and then an IO read request.
 * After each write it passes serverInterface.read() to the client frame.
 */
package gov.velvetro.controls.fe.irm.SilverMax;

import gov.velvetro.controls.fe.irm.MotorControl.ServerInterface;
import gov.velvetro.controls.fe.irm.SerialServer.SerialClient;

public class Position extends Thread {
  ServerInterface serverInterface;
  SerialClient frame;

  public Position(ServerInterface server, SerialClient frame) {
    this.serverInterface = server;
    this.frame = frame;
  }

  public void getPosition() {
    // The address 16 is fixed here and does not depend on any Motor factory address.
    serverInterface.write("@16 12 1\r");
    // With SerialServer, read() returns the last stored line, which may predate this request's
    // reply.
    frame.dataReceived(serverInterface.read());
  }

  public void getIO() {
    serverInterface.write("@16 21\r");
    frame.dataReceived(serverInterface.read());
  }

  public void run() {
    while (true) {
      try {
        // Interrupts are ignored, so the loop keeps polling.
        sleep(500);
      } catch (Exception e) {}
      
      getPosition();
      getIO();
    }
  }
}
