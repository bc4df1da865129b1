/*
 * Manages a line-based TCP connection to a networked instrument that is switched on and off
 * through two client repository entries. Subclasses supply the device protocol through abstract
 * hooks. The constructor adds the instance to a shared list and registers it to observe the
 * control entry and a one-minute timer; configureInstrument then disconnects and, if the status
 * reads on, connects. Connection attempts are limited to one per minute, and each attempt writes
 * its outcome to the status entry. Subclasses talk to the device through readInstrument,
 * readRawInstrument and writeInstrument, and collectInstrument runs on each collection event while
 * the instrument is on.
 */
package gov.velvetro.controls.daq.oac.clients.ipadc;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class IpInstrument implements DataEventObserver, AfterUserSettingObserver {
      /**
       * Switches console tracing on or off for every instance at once; set through setClassBugs.
       */
      static boolean classBugs = false;
      
      /**
       * Counters shared by every instance; reportStatistics prints each one only while it is
       * nonzero.
       */
      static int numConnects           = 0;
      static int numWaitConnects       = 0;
      static int numDisConnects        = 0;
      static int numConnectFails       = 0;
      static int numNoConnectionNoOp   = 0;
      static int numNotReady           = 0;
      static int numReadAttempts       = 0;
      static int numReads              = 0;
      static int numWrites             = 0;
      static int numWriteClosed        = 0;
      /**
       * Holds only the most recent failure text, prefixed with the instrument's toString, and is
       * overwritten by each later failure.
       */
      static String lastReadException  = null;
      static String lastConnectionException = null;
      static int numNoReadAvailableLimit   = 0;   // too many tries...
      static int numReadExceptions     = 0;
      static int numNotAvailable       = 0;
      static int numReadFailed         = 0;
      static int numReportStatistics   = 0;
   
      /**
       * Created by the first constructor call; getInstrument and reportStatistics walk it.
       */
      static LinkedList<IpInstrument> instruments = null;

      String            instrumentServer;
      int               instrumentPort;
      String            instrumentControlDeviceName;
      OpenAccessClientData instrumentControl;    // On/Off data
      OpenAccessClientData instrumentStatus;     // status
      boolean           instrumentOnState;
      OpenAccessClientLog  clientLog;
      OpenAccessClientStub clientStub;
      /**
       * True only between a successful initializeInstrument and the next disconnect or read
       * exception.
       */
      boolean           instrumentConnected;
      /**
       * The wake event passed to the constructor; it reaches update only after a connection has
       * succeeded, and may be null, in which case collectInstrument is never triggered.
       */
      DataEvent         collectionEvent;
      boolean           shuttingDown = false;
      
      Socket            instrumentSocket = null;
      BufferedReader    fromInstrument = null;
      /**
       * Rebuilt from the socket on each readRawInstrument call and set to null after a failed
       * read.
       */
      DataInputStream   is = null;   // method2
      PrintWriter       toInstrument = null;
      static final int  MAX_MSGLEN = 16*1024;
      /**
       * Zeroed on every connect and filled by readRawInstrument; only the first msglen bytes of a
       * read are used.
       */
      byte[]            buffer    = new byte[MAX_MSGLEN];   // method2, for reading
      /**
       * Starts one minute in the past so that the first connectInstrument call passes the
       * one-minute check at once, for example now minus 60000 gives a difference of 60000, which
       * is not below 60000.
       */
      long              lastConnectionTry = new Date().getTime() - (60*1000);
      /**
       * Fires update about every minute so that an instrument that is on but not connected gets
       * another connection attempt.
       */
      DataEvent         checkConnectionEvent = new DeltaTimeEvent(60*1000);  // sixty seconds waiting

      /**
       * The stub must supply a client log and a repository; the device name is trimmed and
       * upper-cased, so getInstrument lookups are case-insensitive.
       */
      public IpInstrument (OpenAccessClientStub stub, String server, int port, 
                           String controlDevice, DataEvent wake) {

          if (classBugs) {
               System.out.println("IpInstrument " + server + ", port " + port 
                                  + ", control: " 
                                  + controlDevice + ", clientStub: " + stub);
          }
          clientStub           = stub;
          instrumentServer     = server;
          instrumentPort       = port;
          clientLog            = stub.getClientLogFile();
          collectionEvent      = wake;
          if (instruments == null) {
                instruments = new LinkedList<IpInstrument>();
          }
          instruments.add(this);
          instrumentConnected =  false;
          
          // need controls data
          instrumentControlDeviceName = controlDevice.trim().toUpperCase();

          // assemble now even though not active
          instrumentControl = clientStub.getClientRepository().
                              getClientData(instrumentControlDeviceName, 3);
          // Status lookup, observer registration and configuration happen only when the control
          // entry exists; otherwise the instance stays in the shared list but nothing here
          // connects it.
          if (instrumentControl != null) {
                instrumentStatus = clientStub.getClientRepository().
                                   getClientData(instrumentControlDeviceName, 4);
                if (instrumentStatus != null) {
                      try {
                           // If isOn throws, instrumentOnState keeps its default of false, so
                           // configureInstrument only disconnects.
                           instrumentOnState = instrumentStatus.isOn();
                      } catch (Exception e) {
                           System.out.println(this + ", e: " + e);
                      }
                }
                // Settings made to the control entry arrive through afterUserSettingData, which
                // re-reads the on state and reconfigures.
                instrumentControl.addObserver(this);
                checkConnectionEvent.addObserver(this);    // every minute or so...
                configureInstrument();
          }
          // One trouble report covers a missing control entry, a missing status entry, or both.
          if ((instrumentControl == null) || (instrumentStatus == null)) {
                String complaint = this + " cannot initialize, control: " 
                                   + instrumentControl + ", status: "
                                   + instrumentStatus; 
                clientLog.troubleReport(complaint + " at " + new Date());
          }
     }
      /**
       * Disconnecting first means that each change in on state starts from a fresh socket; the
       * reconnect is still subject to the one-minute limit in connectInstrument, so a setting made
       * soon after the last attempt leaves reconnection to the minute timer.
       */
      public void configureInstrument() {
            if (classBugs) {
                  System.out.println(this + "....configure");
            }
            disConnectInstrument();
            if (instrumentOnState) {
                  connectInstrument();
            }
      }
     public void shutDown () {
            if (classBugs) {
                  System.out.println(this + "....shutdown");
            }
            // Set before disconnecting so that connectInstrument and both read loops return at
            // once from here on.
            shuttingDown = true;
            disConnectInstrument();
            clientLog.finalReport(this + " shutDown at " + new Date());
     }
     
      /**
       * beforeDisconnectingInstrument runs only when connected, but afterDisconnectingInstrument
       * runs on every call, including the one configureInstrument makes before the first connect.
       */
      public void disConnectInstrument() {
            if (classBugs) {
                  System.out.println(this + "....disConnect");
            }
            if (instrumentConnected) {
                  numDisConnects++;            
                  beforeDisconnectingInstrument();
                  // Closing the socket also closes its streams, so fromInstrument and toInstrument
                  // become unusable although they are still set.
                  if (instrumentSocket != null) {
                        try {
                              instrumentSocket.close();
                        } catch (Exception e) {}  // dont really care...
                  }
                  instrumentConnected     =  false;
                  clientLog.updateReport(this + " disconnected at " + new Date());
            }
            afterDisconnectingInstrument();  // allow for custom disconnection...
      }
      public void connectInstrument() {
            if (classBugs) {
                  System.out.println(this + "....connect");
            }
	    // After shutDown, no further connection is attempted from any path.
	    if (shuttingDown) {
	          return;
            }
           
            if (!instrumentConnected) {                
                  // Limits attempts to one per minute: with the last try at 0 s, a call at 45 s
                  // gives 45000 < 60000 and only counts a wait, while a call at 61 s goes ahead.
                  if ((new Date().getTime() - lastConnectionTry) < (1*60*1000)) {
                        if (classBugs) {
                              System.out.println(this + "....wait connect");
                        }
                        numWaitConnects++;
                        return;
                  }
                  // Recorded before the attempt, so a failed attempt also starts a new one-minute
                  // wait.
                  lastConnectionTry = new Date().getTime(); 

                  numConnects++;            
                  int instrumentStatusError = 0;
                  try {
                        // instantiate various connection-data devies...
                        beforeConnectingInstrument();
                        // Marked true before the socket opens; the final value comes from
                        // initializeInstrument or from the IOException handler below.
                        instrumentConnected = true;  
                        
                        // Closes any socket left from an earlier connection before it is replaced.
                        if (instrumentSocket != null) {
                              try {
                                    instrumentSocket.close();  
                              } catch (Exception x) {}  //just in case
                        }
                        instrumentSocket = new Socket(instrumentServer, instrumentPort); 
                        fromInstrument = new BufferedReader(
                              new InputStreamReader(instrumentSocket.getInputStream()));
                        // Autoflush is on, so each println in writeInstrument is sent immediately.
                        toInstrument  = new PrintWriter(instrumentSocket.getOutputStream(), true);                     
                       
                        // instantiate buffer as empty each time...
                        for (int msglen = 0; msglen < MAX_MSGLEN; msglen++) {
                              buffer[msglen] = (byte)0;
                        }
                        
                        // The subclass handshake decides the connected state; false is treated as
                        // a connection failure below.
                        instrumentConnected = initializeInstrument(); // interpret return...
                        
                        if (instrumentConnected) {  // process in bulk if connective...
                              // Collection events reach update only once the connection has been
                              // initialized.
                              if (collectionEvent != null) {
                                    collectionEvent.addObserver(this);
                              }
                        }
                        clientLog.updateReport("connectInstrument, status: " + instrumentConnected 
                                               + " at " + new Date());

                        // Runs whether or not initialization succeeded, but is skipped when an
                        // IOException is thrown earlier.
                        afterConnectingInstrument();
                        
                  } catch (IOException e) {
                         clientLog.troubleReport("connectInstrument failure " + e);
                         lastConnectionException = toString() + ", " + e.toString();
                         numConnectFails++;
                         instrumentConnected = false;
                  }
                  if (!instrumentConnected) {
                        clientLog.troubleReport(this + " initialization failure");
                        if (classBugs) {
                              System.out.println(this + "....did not connect");
                        } 
                        instrumentStatusError = AcnetErrors.DAE_IPADC_ERROR;    // connection failure
                  }
                  // Every attempt that passes the one-minute check ends here, reporting error 0 on
                  // success or DAE_IPADC_ERROR on failure.
                  instrumentStatus.setData(false, instrumentStatusError, 0, null, new Date(), true);
            }
      }
      /**
       * initializeInstrument's result becomes the connected state; the before and after hooks
       * bracket socket creation and closing.
       */
      public abstract boolean initializeInstrument();         // get things going...
      public abstract void beforeDisconnectingInstrument();   // clean up
      public abstract void afterDisconnectingInstrument();    // clean up
      public abstract void beforeConnectingInstrument();    // custom connections...
      public abstract void afterConnectingInstrument();    // custom connections...
      public abstract void collectInstrument();               // collect data
      /**
       * Returns one line from the instrument, or null. If the reader has nothing ready it returns
       * null at once rather than waiting, so retries happen only while disconnected or after
       * readLine returns null. Each pass after the first sleeps 500 ms first, so up to 15 sleeps,
       * about 7.5 s, can pass before it gives up.
       */
      public synchronized String readInstrument() {              //timeout after some tries...
            numReadAttempts++;
            int retryCounter = 0;
            boolean sleepAwhile = false;
            String returnString = null;
            while (true) {
                  if (classBugs) {
                        System.out.println(this + "....read, retry: " + retryCounter);
                  }
                  // method1
                  if (sleepAwhile) {    // if nothing to output...don't hog all the brains
                        try {
                              Thread.sleep(500);
                        } catch (Exception e) {
                              System.out.println("IPADC sleep " + e);
                        }
                  }
                  sleepAwhile = true;
                  if (shuttingDown) {
                        return null;
                  }
                  // On the sixteenth pass the counter reaches 16 and the read is abandoned; with
                  // 15 passes allowed, only 15 reconnect or re-read tries happen.
                  if (++retryCounter > 15) {    // give up after fifteen tries
                        numNoReadAvailableLimit++;
                        return null;  // timeout getting good entry... 
                  }
                  if (!instrumentConnected) {
                        // Because of the one-minute limit, within a minute of the last attempt
                        // this call returns at once and the loop just sleeps until the counter
                        // runs out.
                        connectInstrument();    // try to re-establish connection...
                        continue; 
                  }
                  try {
                        if (fromInstrument == null) {
                              numNoConnectionNoOp++;
                              return null;
                        }
                        // ready() is true only when input is already buffered or available, so a
                        // caller expecting a reply must allow time before calling.
                        if (!fromInstrument.ready()) {
                              numNotReady++;
                              return null;  // nothing to get...
                        }
                        numReads++;
                        // Once input is ready, readLine still blocks until a line terminator or
                        // end of stream arrives.
                        returnString = fromInstrument.readLine();  // null is okay
                        if (classBugs) {
                              System.out.println(this + "....read: " + returnString);
                        } 
                        // readLine returns null at end of stream; the loop then sleeps and tries
                        // again within the same retry limit.
                        if (returnString == null) {       // sometimes get null?
                              continue;
                        }
                        return returnString;
                  } catch (Exception e) {
                        numReadExceptions++;
                        clientLog.troubleReport(this + "....read error: " + e);  //log it
                        lastReadException = toString() + ", " + e.toString();
                        // Dropping the connected flag and both stream references makes the next
                        // read attempt a reconnect and makes writes count as closed until then.
                        instrumentConnected = false;   //  dropped connection?
                        toInstrument = null;
                        fromInstrument = null;
                        return null;                      
                  }
            }
      }
      /**
       * Sends the command as one line; when there is no writer, as before the first connect or
       * after a read exception, the command is dropped and counted.
       */
      public void writeInstrument(String command) {
            if (classBugs) {
                  System.out.println(this + "......write: " + command);
            }
            numWrites++;
            if (toInstrument == null) {
                  numWriteClosed++;
                  System.out.println("IPADC, toInstrument is null, cannot write");
                  return;
            }
            toInstrument.println(command); //okay to be shielded by exception handler
      }
      /**
       * Returns whatever bytes are available in a single read of up to 16 KiB, or a marker string
       * when not connected or when the stream is missing. The socket's input stream is wrapped
       * anew on each call; with no socket the exception path prints and returns null. Up to five
       * passes are made, 500 ms apart after the first, so an idle line gives up after about 2.5 s.
       */
      public String readRawInstrument() {    // clean out the backlog 
            int retryCounter = 0;
            boolean sleepAwhile = false;

            try {
                  is = new DataInputStream(instrumentSocket.getInputStream());
            } catch (Exception e) {
                  System.out.println(this + " new DataInputStream " + e);
                  return null;
            }
            while (true) {
                  if (sleepAwhile) {    // if nothing to output...don't hog all the brains
                        try {
                              Thread.sleep(500);
                        } catch (Exception e) {
                              System.out.println("Mcrvcr sleep " + e);
                        }
                  }
                  sleepAwhile = true;
                  if (shuttingDown) {
                        return null;
                  }
                  if (!instrumentConnected) {
                        return "instrumentNotConnected\r\n";
                  }
                  // Unlike readInstrument, this check comes after the connection check, so a
                  // disconnected instrument gets its marker string even on the first pass.
                  if (++retryCounter > 5) {    // try five times to get something...
                        numNoReadAvailableLimit++;
                        return null;  // timeout getting good entry... 
                  }
                  try {
                        if (is == null) {
                              numNoConnectionNoOp++;
                              return "isIsNull";
                        }
                        // An empty stream loops and sleeps instead of returning, which is what
                        // lets this method wait for a backlog.
                        if (is.available() == 0) {
                              numNotAvailable++;
                              continue;  // nothing to  get...
                        }
                        numReads++;
                        // read returns the count of bytes placed at the start of buffer, or -1 at
                        // end of stream, which is handled as a failure.
                        int msglen = is.read(buffer);
                        if (msglen <= 0) {
                              numReadFailed++;
                              is = null;
                              return null;
                        }
                        // Bytes are decoded with the platform default charset; older bytes after
                        // msglen are ignored.
                        return new String(buffer, 0, msglen);  // got it!
                   } catch (Exception e) {
                        clientLog.troubleReport("input buffer socket read error " + e);
                        is = null;  // something broken...
                        numReadExceptions++;
                        lastReadException = e.toString();
                        return null; //can log it, but don't keep trying to read it...
                   }
            }
      }

      /**
       * This text prefixes every log, trace and statistics line for the instrument.
       */
      public String toString() {
            return instrumentServer + ", port " + instrumentPort + ", " + instrumentControlDeviceName
                 +  ", on: " 
                 +  instrumentOnState + ", cnct: " + instrumentConnected;
      }
////////////////////////////////////////// auxiliary methods...
      public OpenAccessClientStub getStub() {
            return clientStub;
      }
////////////////////////////////////////// auxiliary methods...
      public static IpInstrument getInstrument(String name) {
            String compareName = name.trim().toUpperCase();
            Iterator<IpInstrument> units = instruments.iterator();
            IpInstrument next = null;
            while (units.hasNext()) {
                  next = units.next();
                  if (next.instrumentControlDeviceName.equals(compareName)) {
                        return next;
                  }
            }
            return null;
      }

      /**
       * Two events are handled: collection events run collectInstrument only while on, and the
       * one-minute timer retries the connection when the instrument is on but disconnected.
       */
      public void update (DataEvent userEvent, DataEvent currentEvent) {
            if ((userEvent == collectionEvent) && (instrumentOnState)) {
                  collectInstrument();
            }
            if (userEvent == checkConnectionEvent) {
                  if (classBugs) {
                        System.out.println("instrument.update(), checkConnectionEvent, " + this);
                  }
                  if (instrumentOnState && !instrumentConnected) {
                        connectInstrument();
                  }
                  
            }
      }
      /**
       * Reacts only to settings made to the control entry; the on state is then read from the
       * status entry and the instrument reconfigured. Any exception, including a missing status
       * entry, is printed and ignored, and 0 is returned in every case.
       */
      public int afterUserSettingData (OpenAccessClientData clientData,
                                       WhatDaq whatDaq,
                                       int error,
                                       int offset,
                                       byte[] data,
                                       Date timeStamp) {
            if (classBugs) {
                  System.out.println(this + ", after user setting: " + clientData);
            }
            if (clientData == instrumentControl) {
                  try {
                        instrumentOnState = instrumentStatus.isOn();
                        if (classBugs) {
                              System.out.println(this 
                                             + ", after user setting, "
                                             + clientData + " is on: " + instrumentOnState); 
                        }
                        configureInstrument();
                  } catch (Exception e) {
                        System.out.println(this + ", afterUserSetting, scale: " 
                                           + this + ", " + e);
                  }
            }
            return 0;
      }
      public static boolean isClassBugs() {
            return classBugs;
      }
      
      public static void setClassBugs(boolean onOff) {
            classBugs = onOff;
      }
      /**
       * Lists every registered instrument's toString, then each counter or last exception that is
       * nonzero or set, separated by CRLF and tabs.
       */
      public static String reportStatistics() {
            numReportStatistics++;
            StringBuffer returnBuffer = new StringBuffer();
            returnBuffer.append("\r\nIpInstrument:");
            if (instruments != null) {
                  Iterator<IpInstrument> nodes = instruments.iterator();
                  IpInstrument next  = null;
                  while (nodes.hasNext()) {
                        next = nodes.next();
                        returnBuffer.append("\r\n\t" + next);
                  }
            }
            if (numConnects != 0) {
                  returnBuffer.append("\r\n\tnumConnects: " + numConnects);
            }
            if (numWaitConnects != 0) {
                  returnBuffer.append("\r\n\tnumWaitConnects: " + numWaitConnects);
            }
            if (numDisConnects != 0) {
                  returnBuffer.append("\r\n\tnumDisConnects: " + numDisConnects);
            }
            if (numConnectFails != 0) {
                  returnBuffer.append("\r\n\tnumConnectFails: " + numConnectFails);
            }
            if (numNoConnectionNoOp != 0) {
                  returnBuffer.append("\r\n\tnumNoConnectionNoOp: " + numNoConnectionNoOp);
            } 
            if (numNotReady != 0) {
                  returnBuffer.append("\r\n\tnumNotReady: " + numNotReady);
            } 
            if (numReads != 0) {
                  returnBuffer.append("\r\n\tnumReads: " + numReads);
            } 
            if (numReadAttempts != 0) {
                  returnBuffer.append("\r\n\tnumReadAttempts: " + numReadAttempts);
            } 
            if (numWrites != 0) {
                  returnBuffer.append("\r\n\tnumWrites: " + numWrites);
            } 
            if (numWriteClosed != 0) {
                  returnBuffer.append("\r\n\tnumWriteClosed: " + numWriteClosed);
            } 
            if (lastReadException != null) {
                  returnBuffer.append("\r\n\tlastReadException: " + lastReadException);
            }
            if (lastConnectionException != null) {
                  returnBuffer.append("\r\n\tlastConnectionException: " + lastConnectionException);
            }
            if (numNoReadAvailableLimit != 0) {
                  returnBuffer.append("\r\n\tnumNoReadAvailableLimit: " 
                                      + numNoReadAvailableLimit);
            }
            if (numReadExceptions != 0) {
                  returnBuffer.append("\r\n\tnumReadExceptions: " + numReadExceptions);
            } 
            if (numNotAvailable != 0) {
                  returnBuffer.append("\r\n\tnumNotAvailable: " + numNotAvailable);
            } 
            if (numReadFailed != 0) {
                  returnBuffer.append("\r\n\tnumReadFailed: " + numReadFailed);
            } 
            if (numReportStatistics != 0) {
                  returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
            } 
            returnBuffer.append("\r\n");
            return returnBuffer.toString();
      }
}
