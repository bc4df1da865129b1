/*
 * Connects an open-access client to a remote ops node over one TCP socket and drives four video
 * recorders from user settings and ACNET requests. After the download completes, it looks up an
 * all-video control item, a status item and one data item per recorder, observes the control item
 * and starts a 30 second periodic event. An on-setting of the control item schedules a one-shot
 * event whose update opens the connection, and an off-setting closes it. Every update retries the
 * connection, at most once per 60 seconds, and writeReadOps serializes each command and its
 * replies using writeOps and readOps. Static counters record each path taken and are printed by
 * reportStatistics and dumpPools.
 */
package gov.velvetro.controls.daq.oac.clients.mcrvcr;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;

public class Mcrvcr extends OpenAccessClientStub implements DataEventObserver, AfterUserSettingObserver{
  /**
   * Gates every debug println in the class; read and changed through isClassBugs and setClassBugs.
   */
  private static boolean classBugs = false;
  /**
   * The counters are static, so all instances share them; reportStatistics prints only the nonzero
   * ones, and clearStatistics zeroes all of them except numStub and numReportStatistics.
   */
  private static int numReportStatistics = 0;
  private static Date lastClearedStatistics = null;
  private static int numStub = 0;
  private static int numDownloadComplete = 0;
  private static int numActivation = 0;
  private static int numTermination = 0;
  private static int numMcrOpsConnects = 0;
  private static int numMcrOpsWaitConnects = 0;
  private static int numMcrOpsDisConnects = 0;
  private static int numMcrOpsConnectFails = 0;
  private static int numNoConnectionNoOp = 0;
  private static int numTriggers = 0;
  private static int numReads = 0;
  private static int numWrites = 0;
  private static int numWriteClosed = 0;
  private static int numWriteExceptions = 0;
  /**
   * Holds the text of the most recent write or read exception until clearStatistics sets it back
   * to null.
   */
  private static String lastWriteException = null;
  private static String lastReadException = null;
  /**
   * Counts readOps calls that gave up after five polls found no bytes waiting.
   */
  private static int numNoReadAvailableLimit = 0;
  private static int numNotAvailable = 0;
  private static int numReadFailed = 0;
  private static int numReadExceptions = 0;
  private static int numFlushRead = 0;
  private static int numReadQuota = 0;
  private static int numTimeIntoStore = 0;
  /**
   * Each constructor call overwrites this, so the static dumpPools reports on the most recently
   * built instance.
   */
  private static Mcrvcr thisClient = null;
  /**
   * Built once, on the first download that configures an instance, and then shared by later
   * instances.
   */
  private static McrVcrAcnetReplier acnetReplier = null;
  
  /**
   * Set only after the socket and both streams open; cleared by disConnectMcrOps and by any read,
   * write or flush-check failure.
   */
  private boolean mcrOpsConnected = false;
  /**
   * Makes the setup in clientDownloadComplete run once per instance, even if the download
   * completes again.
   */
  private boolean configured = false;
  /**
   * Once set, readOps returns null on its next pass instead of polling again.
   */
  private boolean shuttingDown = false;
  
  private Socket socket = null;
  private DataInputStream is = null;

  /**
   * One read returns at most this many bytes, so a longer reply arrives over later reads.
   */
  static final int MAX_MSGLEN = 16384;
  /**
   * One buffer is reused for every read and zeroed on each new connection.
   */
  private byte[] buffer = new byte[MAX_MSGLEN];

  private DataOutputStream os = null;
  private OpenAccessClientLog clientLog = null;
  private DataEvent readQuotaEvent = null;
  
 /** Number of video recorders supported. */
  public static final int NUM_RECORDERS = 4;
  
  /** Individual video recorders. */
  private VideoRecorder[] videoRecorders = null;
  
  /** All video status device. */
  private OpenAccessClientData allVideoStatus = null;
  
  /** All video control device. */
  private OpenAccessClientData allVideoControl = null;
  
  /** Status of all video recorders. */
  protected boolean allVideoOnState = false;
  
  /**
   * Created on the first on-setting and observed by this instance, so its firing calls update,
   * which connects; later on-settings reuse it and do not create another.
   */
  private DataEvent connectionEvent = null;
  /**
   * Starts 60001 ms in the past, so the first connectMcrOps passes the 60 second window: now minus
   * (start minus 60001) is at least 60001, which is more than 60000.
   */
  private long lastConnectTry = (new Date()).getTime() - 60001;
  
  private DataEvent timeIntoStoreEvent = null;
  private int timeIntoStore = 0;
   
  /**
   * Records the instance in thisClient, counts it in numStub and turns off terminal echo for the
   * client log.
   */
  public Mcrvcr(OpenAccessClient client) {
    super(client);
    thisClient = this;
    ++numStub;
    clientLog = getClientLogFile();
    clientLog.setTerminalEcho(false);
  }
  
  /**
   * Builds a new instance for the "MCRVCR" host client on every call.
   */
  public static Mcrvcr getMcrvcr() {
    return new Mcrvcr(OpenAccessHost.getClient("MCRVCR"));
  }
  
  @Override
  public DataSource getClientDownloadSource() {
    // No download source is supplied for this client.
    return null;
  }
  
  @Override
  public void clientDownloadComplete(boolean isDatabaseDownload) {
    // The counter is incremented before the configured guard, so repeated completions are still
    // counted.
    ++numDownloadComplete;
    if (configured) return;
    configured = true;
    
    // The control and status items are two data items of the same device name, chosen by the
    // integer arguments shown.
    allVideoControl = thisClient.getClientRepository().getClientData("G:VDR", 3);

    allVideoStatus = thisClient.getClientRepository().getClientData("G:VDR", 4);

    // If reading the status fails, the error is only printed and allVideoOnState keeps its initial
    // false.
    try {
      allVideoOnState = allVideoStatus.isOn();
    } catch(Exception e) {
      System.out.println(this + ", e: " + e);
    }

    System.out.println("InitialState: " + allVideoOnState + ", data: " + allVideoStatus);
    // Registers this instance with the control item; afterUserSettingData then acts only when its
    // clientData is allVideoControl.
    allVideoControl.addObserver(this);
    
    videoRecorders = new VideoRecorder[NUM_RECORDERS];
    // Recorders are numbered 1 to 4 with device names G:VDR1 to G:VDR4; a missing device is logged
    // and leaves a null slot, which dumpPools prints as "null".
    for(int ii = 0; ii < NUM_RECORDERS; ii++) {
      String videoName = "G:VDR" + (ii + 1);
      OpenAccessClientData clientData = thisClient.getClientRepository().getClientData(videoName, 12);
      if(clientData == null) {
        clientLog.initialReport("cannot locate device " + videoName);
      } else {
        videoRecorders[ii] = new VideoRecorder(ii + 1, clientData, clientLog, this);
      }
    }
    
    // check disk space periodically.
    readQuotaEvent = new DeltaTimeEvent(30000, true);
    // Each firing calls update, which retries the connection and, while the all-video state is on,
    // polls disk space.
    readQuotaEvent.addObserver(this);
    
    // The replier is static and created once, bound to the first instance that configures.
    if(acnetReplier == null) {
      acnetReplier = new McrVcrAcnetReplier(this);
    }
    // Prints a full dump with every option turned on.
    System.out.println(Mcrvcr.dumpPools(true, true, true, true, true, true, true, true));
  }
  
  @Override
  public void update(DataEvent userEvent, DataEvent currentEvent){
    // It is insufficient to try to connect only after disconnect.
    // The connectMcrOps method is front ended by a retry time window check.
    connectMcrOps();
 
    if(userEvent == timeIntoStoreEvent) {
      String timeOfStore = writeReadOps("tos " + timeIntoStore + "\n", 0);
      if(classBugs) System.out.println("Mcrvcr, timeIntoStore: " + timeIntoStore + ", timeOfStore: " + timeOfStore);
      ++numTimeIntoStore;
    }
    // Sends "space" and collects one reply; a failed read appends the text "null" to the reply,
    // which is printed only when debugging.
    if(userEvent == readQuotaEvent && allVideoOnState) {
      String quota = writeReadOps("space\n", 1);
      if(classBugs) System.out.println("Mcrvcr, quota: " + quota);
      ++numReadQuota;
     }
  }
  
  @Override
  public void clientActivation(){
    ++numActivation;
  }

  @Override
  public void clientTermination(){
    ++numTermination;
    // Stops the readOps poll loop on its next pass.
    shuttingDown = true;
   }
  @Override
  public int getClientSnapShotPlotClassCode(OpenAccessClientData clientData) {
    // Every data item gets the same fixed class code.
    return 15;
  }
  
  @Override
  public String clientStatistics(){
    return reportStatistics();
  }
  
  /**
   * Builds a text dump: statistics when stats is set, the repository listing when entries is set,
   * then the all-video and per-recorder on-states of the last constructed instance.
   */
  public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries,
                                 boolean stats, boolean troubles, boolean details){
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("OpenAccessClient Mcrvcr[entries][details][stats]:");
    if(stats){
      returnBuffer.append("\r\n" + reportStatistics());
    }
    if(entries && thisClient != null){
      returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
    }
    if(thisClient != null) {
      returnBuffer.append("\n\nALL: " + thisClient.allVideoOnState + ", recorders: ");
      // The null check covers a dump taken before the download completes, when the recorder array
      // does not exist yet.
      for(int ii = 0; thisClient.videoRecorders != null && ii < NUM_RECORDERS; ++ii) {
        VideoRecorder recorder = thisClient.videoRecorders[ii];
        returnBuffer.append((recorder == null ? "null" : String.valueOf(recorder.videoRecorderOnState)) + " ");
      }
    }
    returnBuffer.append("\r\n");
    return returnBuffer.toString();
  }
  
  public static String reportStatistics(){
    // The counter is incremented before the report is built, so a report includes itself; the
    // first call shows numReportStatistics: 1.
    ++numReportStatistics;
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("\r\nOpenAccessClientStub Mcrvcr:");
    if(numStub != 0) returnBuffer.append("\r\n\tnumStub: " + numStub);
    if(numDownloadComplete != 0) returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    if(numActivation != 0) returnBuffer.append("\r\n\tnumActivation: " + numActivation);
    if(numTermination != 0) returnBuffer.append("\r\n\tnumTermination: " + numTermination);
    if(numMcrOpsConnects != 0) returnBuffer.append("\r\n\tnumMcrOpsConnects: " + numMcrOpsConnects);
    if(numMcrOpsWaitConnects != 0) returnBuffer.append("\r\n\tnumMcrOpsWaitConnects: " + numMcrOpsWaitConnects);
    if(numMcrOpsDisConnects != 0) returnBuffer.append("\r\n\tnumMcrOpsDisConnects: " + numMcrOpsDisConnects);
    if(numNoConnectionNoOp != 0) returnBuffer.append("\r\n\tnumNoConnectionNoOp: " + numNoConnectionNoOp);
    if(numMcrOpsConnectFails != 0) returnBuffer.append("\r\n\tnumMcrOpsConnectFails: " + numMcrOpsConnectFails);
    if(numTriggers != 0) returnBuffer.append("\r\n\tnumTriggers: " + numTriggers);
    if(numReads != 0) returnBuffer.append("\r\n\tnumReads: " + numReads);
    if(numWrites != 0) returnBuffer.append("\r\n\tnumWrites: " + numWrites);
    if(numWriteClosed != 0) returnBuffer.append("\r\n\tnumWriteClosed: " + numWriteClosed);
    if(numWriteExceptions != 0) returnBuffer.append("\r\n\tnumWriteExceptions: " + numWriteExceptions);
    if(lastWriteException != null) returnBuffer.append("\r\n\tlastWriteException: " + lastWriteException);
    if(lastReadException != null) returnBuffer.append("\r\n\tlastReadException: " + lastReadException);
    if(numNoReadAvailableLimit != 0) returnBuffer.append("\r\n\tnumNoReadAvailableLimit: " + numNoReadAvailableLimit);
    if(numNotAvailable != 0) returnBuffer.append("\r\n\tnumNotAvailable: " + numNotAvailable);
    if(numReadFailed != 0) returnBuffer.append("\r\n\tnumReadFailed: " + numReadFailed);
    if(numReadExceptions != 0) returnBuffer.append("\r\n\tnumReadExceptions: " + numReadExceptions);
    if(numFlushRead != 0) returnBuffer.append("\r\n\tnumFlushRead: " + numFlushRead);
    if(numReadQuota != 0) returnBuffer.append("\r\n\tnumReadQuota: " + numReadQuota);
    if(numTimeIntoStore != 0) returnBuffer.append("\r\n\tnumTimeIntoStore: " + numTimeIntoStore);
    if(lastClearedStatistics != null) returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    if(numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    return returnBuffer.toString();
  }
  
  public static void clearStatistics() {
    // Stamps the time of clearing; numStub and numReportStatistics are left as they are.
    lastClearedStatistics = new Date();
    numDownloadComplete = 0;
    numActivation = 0;
    numTermination = 0;
    numMcrOpsConnects = 0;
    numMcrOpsWaitConnects = 0;
    numMcrOpsDisConnects = 0;
    numNoConnectionNoOp = 0;
    numMcrOpsConnectFails = 0;
    numTriggers = 0;
    numReads = 0;
    numWrites = 0;
    numWriteClosed = 0;
    numWriteExceptions = 0;
    lastWriteException = null;
    lastReadException = null;
    numNoReadAvailableLimit = 0;
    numNotAvailable = 0;
    numReadFailed = 0;
    numReadExceptions = 0;
    numFlushRead = 0;
    numReadQuota = 0;
    numTimeIntoStore = 0;
  }

  // New data arrived from the user on the current host via the ACNET network, for the all video unit device 
  @Override
  public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp) {
    if(classBugs) System.out.println("McrVcr after user setting: " + clientData);
    // Only settings to the control item matter, and the new state is re-read from the status item
    // rather than taken from the data bytes.
    if(clientData == allVideoControl) {
      try{
        if(classBugs) System.out.println("McrVcr after user setting: " + clientData + " scaling ...");
        allVideoOnState = allVideoStatus.isOn();
          clientLog.updateReport(this + " after user setting " + (new Date()) + ", all: " + allVideoOnState);
          if(classBugs) System.out.println("McrVcr, after user setting, all videos device is on: " + allVideoOnState);
          
          // After the first on-setting, a later reconnect depends on later update calls, such as
          // the 30 second periodic event, because the one-shot event is not recreated.
          if(allVideoOnState) {
            // Connections are to be made only after all video recorders are turned on.
            if(connectionEvent == null) {
              connectionEvent = new OnceImmediateEvent();
              connectionEvent.addObserver(this);
            }
           } else {
            // Disconnect from the ops node after all video recorders are turned off.
            disConnectMcrOps();
           }
      } catch(Exception e) {
        System.out.println("McrVcr, afterUserSetting, scale: " + e);
      }
    }
    // Returns 0 in every case, including when the status read throws.
    return 0;
  }
  
  public void disConnectMcrOps() {
    // Does nothing when not connected; lastConnectTry is not reset, so a reconnect still waits out
    // the 60 second window from the last attempt.
    if(mcrOpsConnected) {
      ++numMcrOpsDisConnects;
      if(socket != null) try {socket.close();} catch(Exception e) {}
      mcrOpsConnected = false;
      clientLog.initialReport("disconnected at " + (new Date()));
    }
  }
  
  public void connectMcrOps() {
    if(! allVideoOnState) return;
    if(! mcrOpsConnected) {
      
      // Only allow a failed connect (or a disconnect by the OPS node) to retry every 60 seconds.
      if((new Date()).getTime() - lastConnectTry < 60000) {
        ++numMcrOpsWaitConnects;
        return;
      }
      // The timestamp is taken before the attempt, so failed attempts are rate limited as well.
      lastConnectTry = (new Date()).getTime();
      ++numMcrOpsConnects;
      try{
        // Any earlier socket is closed before it is replaced; errors from closing it are ignored.
        if(socket != null) try {socket.close();} catch(Exception e) {}
        
        socket = new Socket("recorder-host.example", 7777);
        is = new DataInputStream(socket.getInputStream());
        os = new DataOutputStream(socket.getOutputStream());
        for(int msglen = 0; msglen < MAX_MSGLEN; msglen++) buffer[msglen] = 0;
        // Set before the greeting read, because readOps on an unconnected client would call
        // connectMcrOps, be held by the 60 second window and return null.
        mcrOpsConnected = true;
        
        // Read the connection messages from the ops node to empty the buffer.
        String connectMessage = writeReadOps(null, 2);
        clientLog.initialReport("connected at " + (new Date()) + "\r\n\t" + connectMessage);
     } catch(IOException e) {
        clientLog.initialReport("connectMcrOps failure " + e);
        ++numMcrOpsConnectFails;
      }
      // Also reached when the socket opened but a greeting read or the flush check failed and
      // cleared the flag.
      if (! mcrOpsConnected) {
        clientLog.initialReport("Initialization failure");
      }
    }
  }

  public String readOps(){ 
    // Polls for input. The first check is immediate and later checks come one second apart, so
    // with no data the sixth pass, about 5 seconds in, returns null; it also returns null on
    // shutdown, with no connection, with no input stream, or on error.
    int retryCounter = 0;
    boolean sleepAwhile = false;
    while(true) {
      // Only after first check proceed to sleep 1 second after each read retry attempt.
      // Return failure (null) if the number of retries exceeds 5.
      if(sleepAwhile) try{Thread.sleep(1000);} catch(Exception e) {
        System.out.println("Mcrvcr sleep " + e);
      }
      sleepAwhile = true;
      if(shuttingDown) return null;
      // While disconnected, connectMcrOps is called once (it does nothing while the all-video
      // state is off or within 60 seconds of the last try), and null is returned if no connection
      // results.
      if(! mcrOpsConnected) {
        connectMcrOps();
        if(! mcrOpsConnected) return null;
      }
      if(++retryCounter > 5) {
        ++numNoReadAvailableLimit;
        return null;
      }
    
      // Try to read if the socket is not in a bad state.
      try{
        if(is == null) {
          ++numNoConnectionNoOp;
          return null;
        }
        // Bytes waiting end the poll loop, and a single read follows.
        if(is.available() != 0) break;
        ++numNotAvailable;
      } catch(Exception readError) {
        clientLog.troubleReport("input buffer socket read error " + readError);
        // Both streams are dropped and the flag is cleared, so a later connectMcrOps opens a new
        // socket.
        os = null;
        is = null;
        ++numReadExceptions;
        lastReadException = readError.toString();
        mcrOpsConnected = false;
        return null;
      }
    }
  
    // The stream is treated as a byte stream read into a single 16k buffer
    // and converted to a string with the default charset.
    
    try{
      ++numReads;
      // A single read may return only part of a reply; the rest waits for a later readOps call.
      int msglen = is.read(buffer);
      // A result of -1 means the peer closed the stream, so the connection is marked down.
      if (msglen <= 0) {
        clientLog.troubleReport("Read error on java socket, length " + msglen );
        ++numReadFailed;
        mcrOpsConnected = false;
        os = null;
        is = null;
        return null;
      }
      // The bytes are decoded with the platform default charset.
      return new String(buffer, 0, msglen);
    } catch(Exception readError) {
      clientLog.troubleReport("input buffer socket read error " + readError);
      os = null;
      is = null;
      ++numReadExceptions;
      lastReadException = readError.toString();
      mcrOpsConnected = false;
      return null;
    }
    
  }
  
  public void writeOps(String command){
    if(classBugs) System.out.println("writing: " + command);
    ++numWrites;
    // A null stream means no connection or an earlier failure; the write is skipped and counted.
    if(os == null) {
      ++numWriteClosed;
      System.out.println("Mcrvcr, os is null, cannot write");
      return;
    }
    try{
     // writeBytes sends only the low byte of each character, so commands are expected to be
     // single-byte text.
     os.writeBytes(command);
      os.flush();
    } catch(IOException e){
      ++numWriteExceptions;
      System.out.println("Write Error" + e);
      // A write failure drops both streams, so the next readOps returns null and the next update
      // reconnects.
      mcrOpsConnected = false;
      os = null;
      is = null;
    }
  }
  
  /**
   * Synchronized on this instance, so one command and all its reads finish before another
   * writeReadOps call starts on the shared socket.
   */
  public synchronized String writeReadOps(String command, int numReads){
    StringBuffer returnBuffer = new StringBuffer();
    if(classBugs) System.out.println("write/Read: " + command);
    
    // Flush any unread data in the read buffer before writing a new command.
    try{
      if(is == null) {
        ++numNoConnectionNoOp;
        return null;
      }
      // Stale bytes are read and logged first, so the replies collected afterwards belong to this
      // command.
      if(is.available() != 0) {
        ++numFlushRead;
        clientLog.troubleReport("flushing: " + readOps());
      }
    } catch(Exception e) {
      clientLog.troubleReport("flush check " + e);
      mcrOpsConnected = false;
      os = null;
      is = null;
    }
    
    if(command != null) writeOps(command);
    // Each failed read appends "null"; with numReads 2 and both reads failing, the result is
    // "nullnull".
    for(int ii = 0; ii < numReads; ++ii) returnBuffer.append(readOps());
    return returnBuffer.toString();
  }

  // Called by the ACNET replier to fulfill ACNET requests.
   void networkVideoRequest(int fileAlias,
                            String aliasDescription,
                            int setAlias,
                            String fileOwner, 
                            int videoNumber,
                            int arrayElement,
                            int duration, 
                            int rate, 
                            int delay,
                            String eventString){
    
    // This description of the request is reused in every log line for this request.
    String requestString = "networkVideoRequest, fileAlias: " + fileAlias + ", " + aliasDescription + ", setAlias: " + setAlias + ", fileOwner: " + fileOwner +
      "\r\n\tvideoNumber: " + videoNumber + ", arrayElement " + arrayElement +
      ", duration: " + duration + ", rate: " + rate + ", delay: " + delay + "\r\n\teventString: " + eventString;
    if(classBugs) System.out.println(requestString);
    
    // Rejects an owner or description that would split the command line or add a path separator;
    // null values pass.
    if(!isCommandToken(fileOwner) || !isCommandToken(aliasDescription)) {
      clientLog.troubleReport("invalid owner or description, " + requestString);
      return;
    }

    // The request is dropped if no recorder has this number or if the recorder is already
    // configured.
    VideoRecorder recorder = VideoRecorder.getUnit(videoNumber);
    if(recorder == null || recorder.isConfigured()) {
      clientLog.troubleReport("recorder null or configured, " + requestString + ", video: " + recorder);
      return;
    }
    // Both the all-video state and this recorder's own state must be on; otherwise the request is
    // only logged.
    if(!(allVideoOnState && recorder.videoRecorderOnState)) {
      clientLog.updateReport(requestString + " ignored at " + (new Date()) +
                             ", video: " + recorder.videoRecorderOnState  + ", all: " + allVideoOnState);
      return;
    }
    // For example, owner "abc" with fileAlias 12 gives directory "abc_12".
    String directory = fileOwner + "_" + fileAlias;
    
     // Any "makedir" failure is ignored here; the reply is only logged.

    if(recorder.isDirectoryNeeded(directory)) {
      // The directory is created only when the recorder reports that it is needed, and it is
      // recorded as the last needed directory even if the reply is null.
      String command = "makedir " + videoNumber + " " + directory + "\n";
      String createDirectory = writeReadOps(command, 1);
      clientLog.updateReport(command + " returned (createDirectory) " + createDirectory + " at " + (new Date()));
      recorder.setLastDirectoryNeeded(directory);
    }
    
    // The duration is passed on unchanged as seconds.
    int durationSeconds = duration;
    
    // For example, fileAlias 12, description "beam", setAlias 3 and arrayElement 0 give
    // "Store_12_beam_Set_3_input_1"; the input number is one-based.
    String fileName = "Store_" + fileAlias + "_" + aliasDescription + "_Set_" + setAlias + "_input_" + (arrayElement + 1);
    
    // The config reply is only logged, not checked.
    String command = "config " + videoNumber + " " + fileName + " " + rate + " " + durationSeconds + " " + (arrayElement + 1) + "\n";
    String configure = writeReadOps(command, 1);
    clientLog.updateReport(command + " returned (configure) " + configure + " at " + (new Date()));
    // Recording is started whatever the config reply was.
    recorder.record(eventString, delay, duration);
  }
  
  // A command argument is a single file name component: no whitespace, control characters or path separators.
  private static boolean isCommandToken(String value) {
    // Null is accepted, and it later appears as "null" in the command text.
    if(value == null) return true;
    for(int ii = 0; ii < value.length(); ++ii) {
      char ch = value.charAt(ii);
      // For example, "a b", "a/b" and "a\b" all fail, while "run_1" passes.
      if(Character.isWhitespace(ch) || Character.isISOControl(ch) || ch == '/' || ch == '\\') return false;
    }
    return true;
  }

  public void shutdown() {
    clientLog.finalReport("Mcrvcr shutting down");
      // Logs the shutdown and closes the socket; any exception from the close is swallowed.
      try{socket.close();} catch(Exception e) {}
  }

  /**
   * Static method gets the class debug flag
   * @return boolean value of the class debug flag.
   */
  public static boolean isClassBugs() {
    return classBugs;
  }

  /**
   * Static method to set the class debug flag.
   * @param onOff Boolean value of class debug flag state to be set.
   */
  public static void setClassBugs(boolean onOff) {
    classBugs = onOff;
  }
}
