/*
 * Opens a named serial port through javax.comm at 8 data bits, 1 stop bit, no parity and no flow
 * control, and then reports each incoming line to a SerialClient. The constructor runs init(),
 * which searches the system ports, opens the match and registers this object for data-available
 * events. serialEvent reads one line, stores it as the latest input and passes it to the client.
 * write() sends raw bytes, and read() returns only the stored line without touching the port.
 */
package gov.velvetro.controls.fe.irm.SerialServer;

import gov.velvetro.controls.fe.irm.MotorControl.ServerInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class SerialServer implements Runnable, SerialPortEventListener, 
ServerInterface {
  /**
   * The port search fields are static; each instance keeps its own streams.
   */
  OutputStream sout;
  BufferedReader sin;
  static Enumeration portList;
  static CommPortIdentifier portId;
  SerialPort serialPort;
  /**
   * Last line read by serialEvent; null until the first data event.
   */
  String inputData=null;
  String port;
  int baudRate;
  SerialClient client;

  public SerialServer(String port, int r, SerialClient client) {
    this.port = port;
    this.baudRate = r;
    this.client = client;
    init();
  }

  void init() {
    // Only names containing "COM" are searched; otherwise serialPort, sout and sin stay null.
    if (port.indexOf("COM") != -1) {
      portList = CommPortIdentifier.getPortIdentifiers();
      while (portList.hasMoreElements()) {
        portId = (CommPortIdentifier) portList.nextElement();
        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
          if (portId.getName().equals(port)) {
            if (portId.isCurrentlyOwned()) {
              System.err.println("isCurrentlyOwned!");
            } else {
              try {
                // Opens with owner name "SerialServer", waiting up to 50 ms for the port.
                serialPort = portId.open("SerialServer", 50);
                serialPort.setSerialPortParams(baudRate,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
                serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
                // Both calls are needed before serialEvent receives DATA_AVAILABLE events.
                serialPort.addEventListener(this);
                serialPort.notifyOnDataAvailable(true);
                sout = serialPort.getOutputStream();
                sin = new BufferedReader(new InputStreamReader(serialPort.getInputStream()));

              } catch (Exception e) {
                System.err.println("config err: "+e);
              }
              // The search ends at the first matching unowned port, whether or not configuring it
              // threw.
              break;
            }
          }
        }
      }
    }
    if (serialPort != null)
      System.out.println("baud="+serialPort.getBaudRate()+" bits="+
                         serialPort.getDataBits()+" flow="+
                         serialPort.getFlowControlMode());
  }

  public void setClient(SerialClient client) {
    this.client = client;
  }

  public void write(String str) {
    try {
      // Uses the platform default charset; any failure, including a null stream, is only printed.
      sout.write(str.getBytes());
    } catch (Exception e) {
      System.err.println("SerialServer write err: "+e);
    }
  }

  public void run() {
  }

  public void serialEvent(SerialPortEvent event) {
    switch (event.getEventType()) {
    case SerialPortEvent.DATA_AVAILABLE:
      try {
        // readLine blocks until a line ending arrives; on an exception inputData keeps its old
        // value, and that value is still passed on.
        inputData = sin.readLine();
      } catch (Exception e) {
        System.err.println("read err: "+e);
      }
      client.dataReceived(inputData);
      break;
    default:;
    }
  }

  public String read() {
    return inputData;
  }
  public void connect(String s) {
  }

  /**
   * Closes the port only if init opened one.
   */
  public void finalize() {
    if (serialPort != null) serialPort.close();
  }
}
