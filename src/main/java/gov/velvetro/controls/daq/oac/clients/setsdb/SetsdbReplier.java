/*
 * Receives setting-log messages as unsolicited ACNET messages on the SETSDB connection, turns each
 * setting into a SvrSettings record and writes it to the database through Setsdb.insertDB, with
 * rapid repeats for the same key merged. newAcnetUSM decodes one of three packet layouts chosen by
 * the leading type code, hands each record to the settings logger and queues it. A background
 * thread drains the queue into putHash, which writes the first setting for a key at once and holds
 * back repeats that arrive within EXPIRE_INTERVAL. A one-second timer calls update, which runs
 * processDelay to flush held settings and publishes the latest settings date to T:SEDATE.
 * hashDelay and lastDump are shared by the queue thread and the timer, so they are concurrent
 * maps; logSettings must connect before the constructor runs, because the constructor passes the
 * static connection to AcnetReplier.
 */
package gov.velvetro.controls.daq.oac.clients.setsdb;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.ShutdownObserver;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * proc for processing acnet request
 */
public class SetsdbReplier extends AcnetReplier implements ShutdownObserver, DataEventObserver, DbServer.Constants {
  /**
   * Set once in logSettings before the replier is built, because the constructor hands it to
   * AcnetReplier; newAcnetRequest also replies through it.
   */
  public static AcnetConnection setsdb; //the AcnetConnection we'll send replies from

  static boolean classBugs = false;
  /**
   * Process-wide counters bumped by the handlers and putHash; reportStatistics prints only the
   * nonzero ones among those it lists.
   */
  static int
    numBadTypecode = 0,
    numBadRequests = 0,
    numBadLength = 0,
    numValidRequests = 0,    //number of valid setting packets received
    numValidPackets = 0,
    numRequests = 0,
    numNewRequest = 0,  //type 10
    numCancels = 0,
    numUSMs = 0,
    numReportStatistics = 0,
    numSkipKnobSetting = 0,
    numPutnew = 0,
    numTest1 = 0,
    numTest2 = 0;

  /**
   * Holds only the record most recently built in newAcnetUSM; each record is also queued, so the
   * queue, not this field, carries the data on.
   */
  private SvrSettings settings;
  /**
   * Key to receive time in ms of the last setting written for that key; processDelay drops entries
   * once they are EXPIRE_INTERVAL old.
   */
  private ConcurrentHashMap<ComparableIntArray, Long> hashDelay = new ConcurrentHashMap<ComparableIntArray, Long>();
  /**
   * Key to the newest setting held back because it came within EXPIRE_INTERVAL of the last write;
   * a later arrival replaces it, so only the last value of a burst is written.
   */
  private ConcurrentHashMap<ComparableIntArray,SvrSettings> lastDump = new ConcurrentHashMap<ComparableIntArray, SvrSettings> ();
  /**
   * Filled by newAcnetUSM and emptied by the forward thread started in the constructor.
   */
  private ConcurrentLinkedQueue<SvrSettings> forwardQueue = new ConcurrentLinkedQueue();
  /**
   * Packed (trunk<<8 | node) key to node name, rebuilt by reloadTrunkNodeTable.
   */
  private Hashtable<Integer, String> trunkNode = new Hashtable<Integer, String>();    //cache the trunk_node table
  /**
   * Trimmed node name to packed trunk/node key, used to find the node id of type-1000 senders.
   */
  private Hashtable<String, Integer> trunkNodeRevers = new Hashtable<String, Integer>();
  /**
   * Formats record timestamps and parses them back in processDelay, so the round trip keeps
   * one-second resolution.
   */
  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private OpenAccessClientDataRepository repository = null;
  private OpenAccessClientReadingSettingData clientData = null;
  /**
   * Date of the most recently handled message; update publishes it every second.
   */
  Date svrdate=new java.util.Date();
  public static int INSERT_ALREADY = 1;
  public static int INSERT_NOT = 0;
  public static int DELAY = 60000;
  /**
   * Window in ms within which a repeat for the same key is held back rather than written; used by
   * putHash and processDelay.
   */
  public static int EXPIRE_INTERVAL = 2000;
  public static int PROCESS_INTERVAL = 30000;
  /**
   * create a new SetsdbReplier: maybe it doesn't need set value in constructor
   * since it's an object
   */
  public SetsdbReplier() {
    // setsdb must already be connected; logSettings does this before calling the constructor.
    super(setsdb);
    pt("1.---------create export local replier");

    EngineShutdown.addObserver(this); // listen for server to shut down
    // Drives update once a second, which is what flushes held-back settings.
    DeltaTimeEvent deltime = new DeltaTimeEvent(1 * 1000);//1 second
    deltime.addObserver(this);

    //initilaize the trunk_node table. Other wise, need query database
    //every time the code get an unknow node number
    reloadTrunkNodeTable();

    // Single consumer: takes queued settings in arrival order and passes each to putHash with its
    // receive time, so merging is measured from when the message arrived, not when it was
    // dequeued. When the queue is empty it sleeps 3 s, so a setting can wait up to that long
    // before being written.
    Thread forwardThread = new Thread(new Runnable(){
        public void run(){
           System.out.println("forwardThread begin run !!! ");
          while(true){
            if (forwardQueue.size()>0){
                SvrSettings set = forwardQueue.poll();
                putHash(set,set.getCurrentTime());
              }else
              {
                 try{
                   Thread.currentThread().sleep(3000);
                   pt(" awake from sleep..." + forwardQueue.size());

                 }catch(Exception ex){
                   ex.printStackTrace();
                 }

              }
          }
        }

    });
    forwardThread.start();
  }
  
  /**
   * Fresh empty tables are assigned before the query, so a failed query leaves them empty or
   * partly filled; the exception is printed only when classBugs is on.
   */
  private void  reloadTrunkNodeTable(){
                try{
                   trunkNode = new Hashtable<Integer, String>();
                   trunkNodeRevers = new Hashtable<String,Integer>();
                   CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery("select * from accdb.acnet_node");

                   int count=0;
                   while (rs.next()) {
                       int trunk = rs.getShort("trunk");
                       int node = rs.getShort("node");
                       // Trunk goes in the high bits and node in the low byte, e.g. trunk 9, node
                       // 0x21 gives 0x921 (2337).
                       int node_key = ((trunk<<8)|(node&0xff));
                       trunkNode.put(node_key, rs.getString("node_name"));
                       trunkNodeRevers.put(rs.getString("node_name").trim(),node_key);
                   }
               }catch(Exception e){
                   pt("getException " + e.toString());
               }

  }
  /**
   * Runs in two passes. The first drops keys whose last write is at least EXPIRE_INTERVAL old and
   * writes any held setting for them. The second writes any remaining held setting whose own
   * timestamp is 10 s or more old.
   */
  private void processDelay(){
    long calendarMill = System.currentTimeMillis();
    if (hashDelay == null || hashDelay.size()<=0)return ;
    Enumeration  enumer = hashDelay.keys();
    while (enumer.hasMoreElements()){
        ComparableIntArray iarray = (ComparableIntArray)enumer.nextElement();
        long value = hashDelay.get(iarray);
        long interval = calendarMill - value;
        // E.g. a write at t=0 is kept in the map until a tick at t>=2000, so repeats up to then
        // are held back.
        if (interval < EXPIRE_INTERVAL)continue;
        hashDelay.remove(iarray);
        // Removing from both maps means the next setting for this key is treated as new and
        // written at once.
        Object o = lastDump.remove(iarray);
        if (o != null){
            Setsdb.insertDB((SvrSettings)o);
        }
    }

    String toTime="";
    if ( formatter==null)
    {
      formatter =new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    try{
         Set set = lastDump.keySet();

         Iterator keySetIterator = set.iterator();
         while(keySetIterator.hasNext())
             {
               Object onekey = keySetIterator.next();

               SvrSettings setobj = lastDump.get(onekey);
               String valueDate = setobj.getTimeStamp();
               long valuemilisecond = 0;
               // If parsing fails, valuemilisecond stays 0, the age looks huge and the setting is
               // written on this tick.
               try{
                 valuemilisecond=formatter.parse(valueDate).getTime();
               }catch(Exception ex2){
               }
               // Timestamps have one-second resolution, so this age is approximate to about a
               // second.
               if (calendarMill - valuemilisecond < 10000)continue;
               Setsdb.insertDB(setobj);
               lastDump.remove(onekey);
             }
    }catch(Exception e){
        e.printStackTrace();
    }

  }
  /**
   * called to establish the AcnetConnection that we'll send replies from
   * @param rep ref to the OAC settings repository
   */
  public static void  logSettings(OpenAccessClientDataRepository rep) {
    pt("2.local logSettings()");
    if(setsdb==null) {
      setsdb = AcnetInterface.connect("SETSDB");
      pt("SETSDB acnetconnection created");
       SetsdbReplier current = new SetsdbReplier();
       // Assigned only after the constructor has started the timer, so update can tick before
       // repository is set; update catches the resulting exception and tries again next second.
       current.repository= rep;


    }

  }
  /**
   * Print a debug message when classBugs is on
   */
  public static void  pt(String aString) { if(classBugs) System.out.println("\t\t" + aString); }
  /**
   * The request is unexpected, so we'll log it, and send an error status to the sender
   */
  @Override
  public AcnetReplier newAcnetRequest(AcnetConnection connection,
                                      AcnetHeader aheader,
                                      byte[] request,
                                      int requestLength,
                                      boolean lastRequest) {

    numBadRequests++; //bump the bad counter
    pt("--------- unexpected ACNET request/reply");
    // Answers any request with DIO_UNAVAIL and the last-reply flag set, ending that exchange.
    setsdb.sendReply(aheader, AcnetErrors.DIO_UNAVAIL,
          null, 0, 0, true);
    return this;               //ready to receive next request/reply or ULM packet from sender
  }

  /**
   * This is the meat and potatoes of the code -- called when a setting  unicast ACNET message
   * has been receieved by this server.
   */
  @Override
  public void newAcnetUSM(AcnetConnection connection,
                          AcnetHeader aheader,
                          byte[] request,
                          int requestLength) {

     numUSMs++;
     // AcnetMessage reads fields in sequence, so the order of getNext calls below must match the
     // packet layout exactly.
     AcnetMessage message = new AcnetMessage(request,requestLength);
     if(classBugs) {
     	if (numUSMs%100 == 1) pt("numUSMs=" + numUSMs + " numBadLength=" +  numBadLength  + " num10Request=" + numNewRequest  + " numVms=" + numRequests );
    	}
     // Packets under 30 bytes are counted and dropped whatever their type.
     if(requestLength < 30) {
         numBadLength++;
         pt(numBadLength + "------bad length < 30-----requestLength: " +  requestLength + "acnet header: " +  aheader.toString());
     } else {
     	 long currentTimeMillis = System.currentTimeMillis();
         // The leading short selects the layout: 10, 1000, or any other value for the legacy
         // layout.
         short typecode = message.getNextShort();
       
         if(typecode == 10) {
            numNewRequest++;                             //type 10

            byte[] buf = new byte[8];
            message.getNextBytes(buf,8);
            // Type 10: 8-byte time, 4-byte task, 2-byte console, 4-byte page, 4-byte trunk, 4-byte
            // user id, 32-byte name, 2-byte count, then 16-byte entries.
            svrdate = ZongHelp.VMSTimeToJavaDate(buf);
            pt("1. type " + typecode + " recevied date =" + svrdate );
            // A decoded time more than one hour (3600000 ms) from now is decoded again; if still
            // off, or below a fixed floor, the current time is used and numTest2 is bumped.
            if(Math.abs(svrdate.getTime() - currentTimeMillis ) > 3600000) {
            	svrdate = ZongHelp.VMSTimeToJavaDate(buf);
            	if(Math.abs(svrdate.getTime()-currentTimeMillis) >3600000 || svrdate.getTime() < 1250000000000l) {
            		numTest2++;
            		svrdate=new java.util.Date();
            	}	
            }
            
            if ( formatter==null)
            {
               formatter =new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            String timeStr = formatter.format (svrdate);
            
            byte [] stask = new byte[4];
            message.getNextBytes(stask,4);
            // The four task bytes are decoded as a RAD50 name.
            Rad50 myrad50 = new Rad50(stask[0],stask[1],stask[2],stask[3]);
            String taskstr = myrad50.toString();

            // Masking makes the console number unsigned, e.g. a raw -1 becomes 65535.
            int console =  ((int)(message.getNextShort()))&0xffff;        //console #, as a signed short ugh

            byte [] spage = new byte[4];
            message.getNextBytes(spage,4);
            String  indexPage = new String(spage);
            int trunk = message.getNextInt(); 
            // On a miss this message keeps the trunk number as text, and the table is reloaded so
            // later messages from that node can find its name.
            String appPath= trunkNode.get(trunk);
            if (appPath == null ){
              appPath = trunk +"";
              reloadTrunkNodeTable();
            }
            int user_id = message.getNextInt();
            byte[] buft = new byte[32];
            message.getNextBytes(buft,32);
            String dkname = new String(buft);
            // Cuts the 32-byte field just after the first "gov" when more than three characters
            // follow it, e.g. "a.b.gov" plus zero padding becomes "a.b.gov".
            if (dkname!= null && dkname.indexOf("gov")> 0 && dkname.indexOf("gov") <dkname.length() -3 ) {
                dkname = dkname.substring(0,dkname.indexOf("gov")+3);
            }              
            int entryCount = (int)message.getNextShort();                 //# of settings to log

              // The header is 2+8+4+2+4+4+4+32+2 = 62 bytes and each entry is 16. If the packet is
              // too short or the count is zero, the count is recomputed from the length, e.g.
              // length 110 gives (110-62)/16 = 3.
              if (requestLength < (62+ entryCount*16)   ||
                  entryCount == 0 ) {
                numBadLength++;
                entryCount = (requestLength-62)/16;
         System.out.println("badlength: " + requestLength + " new numEntry=" + entryCount+ " numBadTypecode=" + numBadTypecode);
              }

              numValidRequests++;                             //bump our counters
              numValidPackets += entryCount;

              int deviceIndex = 0,pm=0,property=0,dataLength=0,offset=0,settingValue=0;      //setting blk vars
              for(int i=0; i<entryCount; i++) {                                 //now loop over the setting blocks
                deviceIndex = message.getNextInt();            //get the 3-byte device index
                // The high byte carries the property index; the shift keeps the sign, so a high
                // byte of 0x80 or more gives a negative index. E.g. 0x0C001234 gives property 12,
                // device 0x1234.
                pm = (deviceIndex>>24);                   //pm index in the MSB
                deviceIndex &= 0x00FFFFFF;
                property = pm;               //property index
                dataLength = message.getNextInt();            //get length and offset, changed from short
                offset = message.getNextInt();
                settingValue = message.getNextInt();         //int for setting value, changed from short
                settings = new SvrSettings();
                settings.setOffset(offset);
                settings.setValue(settingValue);
                settings.setTimeStamp(timeStr);
                settings.setConsole(console);
                settings.setDataLength(dataLength);
                settings.setDeviceIndex(deviceIndex);
                settings.setIndexPage(indexPage);
                settings.setPropertyIndex(property);
                settings.setTask(taskstr);
                settings.setStatus(SvrSettings.STATUS_FROM_VMS);
                settings.setCurrentTime(currentTimeMillis);
                settings.setMilliseconds(svrdate.getTime());
                settings.setUserId(user_id);
                settings.setTrunkNode(trunk);
                settings.setDesktopName(dkname);
                settings.setApplicationPath(appPath);

                // Each record goes to the settings logger at once and to the queue for the
                // database write, so the logger sees it before any merging.
                settings.forwardToSettingsLogger() ;
                forwardQueue.offer(settings);


            }    

         } else if ( typecode != 1000) {                                  //TODO: use typecode enum
    	 	// Legacy layout: 8-byte time, 4-byte task, 2-byte console, 4-byte page, 2-byte count,
    	 	// then 12-byte entries; it carries no trunk or user fields.
    	 	numRequests++;


            byte[] buf = new byte[8];
            message.getNextBytes(buf,8);
            svrdate = ZongHelp.VMSTimeToJavaDate(buf);
            pt("2. type " + typecode + " svrdate " + svrdate);
            if(Math.abs(svrdate.getTime() - currentTimeMillis ) > 3600000) {
            	svrdate = ZongHelp.VMSTimeToJavaDate(buf);
            	if(Math.abs(svrdate.getTime()-currentTimeMillis) >3600000 || svrdate.getTime() < 1250000000000l ) {
            		numTest2++;
            		if (numTest2%1000==1)
            		   System.out.println("console bad timestamp: " + svrdate + "\t bad num=" + numTest2 + "\t currentTime=" + new Date(currentTimeMillis) );

            		svrdate=new java.util.Date();
            	}	
            } 
           svrdate=new java.util.Date();
        if ( formatter==null)
         {
            formatter =new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         }
        String timeStr = formatter.format (svrdate);
         
            byte [] stask = new byte[4];
            message.getNextBytes(stask,4);
            Rad50 myrad50 = new Rad50(stask[0],stask[1],stask[2],stask[3]);
            String taskstr = myrad50.toString();

            int console =  ((int)(message.getNextShort()))&0xffff;        //console #, as a signed short ugh

            byte [] spage = new byte[4];
            message.getNextBytes(spage,4);
            String  indexPage = new String(spage);

            int entryCount = (int)message.getNextShort();                 //# of settings to log

              // The header is 2+8+4+2+4+2 = 22 bytes, e.g. length 58 with count 3 passes (22+36);
              // with count 0 the count becomes (58-22)/12 = 3.
              if (requestLength <  (22+ entryCount*12)  ||
                  entryCount == 0 ||requestLength <  (22+ entryCount*12)) {
                numBadLength++;
                entryCount=(requestLength-22)/12;
              }

              numValidRequests++;                             //bump our counters
              numValidPackets += entryCount;
              int deviceIndex = 0,pm=0,property=0,offset=0,settingValue=0;      //setting blk vars
              int dataLength=0;                                                 //set this up as an int because need negative number
              for(int i=0; i<entryCount; i++) {                                 //now loop over the setting blocks
                deviceIndex = message.getNextInt();            //get the 3-byte device index
                pm = (deviceIndex>>24);                   //pm index in the MSB
                deviceIndex &= 0x00FFFFFF;
                property = pm;               //property index
                // Length and offset are signed shorts here, so 0xFFFF reads as -1.
                dataLength = ((int)message.getNextShort());   //get length and offset, as signed shorts
                offset = ((int)message.getNextShort());           //shorts ugh
    	        settingValue = message.getNextInt();         //int for setting value, changed from short
                settings = new SvrSettings();
                settings.setOffset(offset);
                settings.setValue(settingValue);
                settings.setTimeStamp(timeStr);
                settings.setConsole(console);
                settings.setDataLength(dataLength);
                settings.setDeviceIndex(deviceIndex);
                settings.setIndexPage(indexPage);
                settings.setPropertyIndex(property);
                settings.setTask(taskstr);
                settings.setStatus(SvrSettings.STATUS_FROM_OLD);
                settings.setCurrentTime(currentTimeMillis);
                settings.setMilliseconds(svrdate.getTime());
                settings.setUserId(999999);
                settings.setUserLocalAccountName("unknown");

                settings.forwardToSettingsLogger() ;

                forwardQueue.offer(settings);

              }                                                                 //end of for loop

          } else if(typecode == 1000) { // new Java/type 1000 settings
              // Type 1000: skipped int, 8-byte epoch-ms time, user id, count, application id, then
              // three length-prefixed strings (engine node, desktop, local account) and
              // variable-length entries.
              message.getNextInt();                                         //skipped
              long milisvrdate = message.getNextLong();
             svrdate = new java.util.Date(milisvrdate);
              if ( formatter==null)
              {
                 formatter =new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              }
              String timeStr = formatter.format (svrdate);
              int userId = message.getNextInt();                                       //local account ID
              int entryCount = message.getNextInt();                        //# of settings to log
              int applicationId = message.getNextInt();                     //application ID
              // The entry count is not checked against requestLength in this layout; the loop
              // reads exactly the count given.
              int requestedCount = entryCount;

              byte tempCount = message.getNextByte();                       //length of the engine node name
              // Each string length is a single byte masked to 0..255.
              byte []   nodeArray = new byte[tempCount & 0xff];
              message.getNextBytes(nodeArray,nodeArray.length);
              pt("3. java 1000 get date " + timeStr);

              String enode = (new String(nodeArray)).toUpperCase();     //get the node string
              // Drops a fixed domain suffix so the name can match the node names loaded from
              // acnet_node.
              if (enode.endsWith(".FNAL.GOV")) enode = enode.substring(0,enode.indexOf(".FNAL.GOV"));

              int trunkNodeId = 0;
              try{  
                // An unknown name makes get return null and intValue throw; the catch prints a
                // warning and trunkNodeId stays 0.
                trunkNodeId = trunkNodeRevers.get(enode).intValue();
              }catch(Exception ess){
                 System.out.println("Warning !! exception="+ess.toString() + " engineName="+ enode + " node=" + trunkNodeRevers.get(enode));
                 if (enode==null) enode = "";
              }
              tempCount = message.getNextByte();                            //next byte is string length
              byte []   desktopArray = new byte[tempCount & 0xff];
              message.getNextBytes(desktopArray,desktopArray.length);

              tempCount = message.getNextByte();                            //next byte is string length
              byte []   localArray = new byte[tempCount & 0xff];
              message.getNextBytes(localArray,localArray.length);

              int deviceIndex=0, pm=0, property=0,dataLength;
              while(requestedCount-- > 0) {                                     //now loop over the setting blocks
                deviceIndex = message.getNextInt();             //get the 3-byte deviceIndex plus property
                pm = (deviceIndex>>24);                   //pm index in the MSB
                deviceIndex &= 0x00FFFFFF;
                property = pm;
                dataLength = ((int)message.getNextShort());   //get data length as signed WORD
                int offset = message.getNextInt();              //get time offset as signed LONG
                int settingValue = 0;
                // Four or more data bytes: only the first int is stored and the remaining data
                // bytes are not read.
                if(dataLength >= 4) {
                  settingValue = message.getNextInt();                            //get 1st 4 bytes of data
                }else{
                   byte[] dbuf = new  byte[Math.max(dataLength, 0)];
                   message.getNextBytes(dbuf,dbuf.length);
                   // Shorter data is assembled little-endian, e.g. length 2 with bytes 0x34, 0x12
                   // gives 0x1234; a negative length reads nothing and leaves 0.
                   for(int i=(dbuf.length-1); i>=0; i--)
                      settingValue = (settingValue<<8) | ((int)dbuf[i]&0xff);   //build up int from bytes, in little-endian order
                }

                settings = new SvrSettings();
                settings.setOffset(offset);
                settings.setValue(settingValue);
                settings.setTimeStamp(timeStr);
                settings.setUserId( userId);
                settings.setDataLength(dataLength);
                settings.setDeviceIndex(deviceIndex);
                settings.setPropertyIndex(property);
                settings.setApplicationId(applicationId);
                settings.setEngineNode(enode);
                settings.setDesktopName(new String(desktopArray));
                
                settings.setUserLocalAccountName(new String(localArray));
                settings.setStatus(SvrSettings.STATUS_FROM_JAVA);
                settings.setCurrentTime(currentTimeMillis);
                settings.setTrunkNode(trunkNodeId);
                settings.setMilliseconds(svrdate.getTime());
                settings.forwardToSettingsLogger() ;
                forwardQueue.offer(settings);

              }                                                                 //end of for loop
            }else {
            if(classBugs) {
              numBadTypecode++;   //bump the bad request counter
              pt("\r\n" + numBadTypecode + "--------unknown typecode----------- SetddbReplier, unknown typecode " + typecode);
              pt("requestLength="+ requestLength + " AcnetHeader = " + aheader );
                   for (int i=0; i<requestLength; i++)   System.out.print(Integer.toHexString(request[i])+"  ");
                   System.out.println("\r\n");
            }
         }
     }
      // Prints progress on USM 1, 100001, 200001 and so on.
      if (numUSMs%100000 == 1)   System.out.println("Done process acnet request!! numUSMs = "  +   numUSMs);
  }
  /**
   * Merges bursts per key: the first setting for a key is written and timed, repeats within
   * EXPIRE_INTERVAL are held in lastDump (newest wins), and a setting after the window is written
   * and restarts the window.
   */
  private void putHash(SvrSettings aset, long calendarMill){
    Object[] oa = new Object[6];
    // Java-sourced settings are keyed by device, user, property, application, length and offset;
    // others by device, property, console, page, length and offset, so different users or consoles
    // are merged separately.
    if(aset.getStatus()==aset.STATUS_FROM_JAVA){
       oa[0] = new Integer(aset.getDeviceIndex()); oa[1] =new Integer(aset.getUserId());
       oa[2] = new Integer(aset.getPropertyIndex()); oa[3] = new Integer(aset.getApplicationId());
       oa[4] = new Integer(aset.getDataLength()); oa[5] = new Integer(aset.getOffset());
    }else{
      oa[0] = new Integer(aset.getDeviceIndex()); oa[1] = new Integer(aset.getPropertyIndex());
      oa[2] = new Integer(aset.getConsole()); oa[3] = aset.getIndexPage();
      oa[4] = new Integer(aset.getDataLength()); oa[5] = new Integer(aset.getOffset());
    }
    ComparableIntArray iarray = new ComparableIntArray(oa);
    Object value = hashDelay.get(iarray);
    if (value == null){
        Setsdb.insertDB(aset);
        hashDelay.put(iarray,calendarMill);
        numPutnew++;
    }else{
      long lastTime = ((Long)value).longValue();
      // E.g. writes timed at 0, with repeats at 500 and 1200, hold the 1200 value, which
      // processDelay writes once the key expires.
      if (calendarMill - lastTime < EXPIRE_INTERVAL) {
        numSkipKnobSetting++;
        lastDump.put(iarray,aset);
      }else{
        Setsdb.insertDB(aset);
        hashDelay.put(iarray,calendarMill);
        // The fresh write supersedes anything held back, so the held value is discarded rather
        // than written after it.
        lastDump.remove(iarray);
      }

    }

  }
  /**
   * The cancel is unexpected, so we do nothing
   */
  @Override
  public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader aheader) {
    // Cancels are only counted; there is no state to release.
    numCancels++; //bump counter
  }

  /**
   * toString - used in UI to display who we are
   */
  @Override
  public String toString() {
    return "SetsdbReplier";
  }

  /**
   * is 'bug' switch on- we're noisy
   */
  public static boolean isClassBugs() {
    return classBugs;
  }
  /**
   * Turn bugs on or off
   * @param b <-- if true then bugs are on...
   */
  public static void setClassBugs(boolean b) {
    classBugs = b;
  }
  public void engineShutdown(String s)
      {
            // Shutdown only logs; queued or held-back settings are not flushed here.
            pt("SetsdbReplier.enginShutdown()");

      }
  /**
   * Method to show how many requests we've seen
   * @return String <-- indicating how many requests we've seen
   */
  public static String reportStatistics() {
    // Counted before building the text, so numReportStatistics is always at least 1 and always
    // printed.
    numReportStatistics++;
    StringBuffer buf = new StringBuffer();
    buf.append("\r\nSetSvrReplier:");
    if(numBadTypecode != 0)            buf.append("\r\n\tnumBadTypecode: " + numBadTypecode       );
    if(numBadRequests != 0)            buf.append("\r\n\tnumBadRequests: " + numBadRequests       );
    if(numBadLength != 0)              buf.append("\r\n\tnumBadLength: " + numBadLength         );
    if(numValidRequests != 0)          buf.append("\r\n\tnumValidRequests: " + numValidRequests     );
    if(numValidPackets != 0)          buf.append("\r\n\tnumValidPackets: " + numValidPackets     );
    if(numRequests != 0)         buf.append("\r\n\tnumRequests: " + numRequests  );
    if(numCancels != 0)                        buf.append("\r\n\tnumCancels: " + numCancels        );
    if(numUSMs != 0)                        buf.append("\r\n\tnumUSMs: " + numUSMs        );

    if(numReportStatistics != 0)       buf.append("\r\n\tnumReportStatistics: " + numReportStatistics       );
    buf.append("\r\n");
    return( buf.toString() );
  }
 
    /**
     * Called each second by the DeltaTimeEvent registered in the constructor; both event arguments
     * are ignored.
     */
    public void update(DataEvent data_event, DataEvent event_data) {

         try{
                processDelay();
                // Fetched lazily once with length 8+5; if repository is still null the call
                // throws, the catch prints it, and the next tick tries again.
                if(clientData == null) clientData = (OpenAccessClientReadingSettingData) repository.getClientData("T:SEDATE",8+5);
                //shift the last settings date and convert it to seconds
                long temp = (svrdate.getTime()-21620000L)/1000;

                  int i = 0;
                  byte[] buf = new byte[8];
                  // The date, less a fixed offset and in seconds, is stored low byte first, e.g.
                  // 0x0102 gives buf[0]=0x02, buf[1]=0x01 and zeros after.
                  for(i=0; i<8; i++) {
                    buf[i] = (byte)(temp&0x0ff);
                    temp >>=8;
                  }
                clientData.setData(false, 0, 0, buf, new java.util.Date(), false);

		}catch(Exception e){
			// Catching here keeps one failed tick from affecting later ticks of the timer.
			e.printStackTrace();
		}
                
}

}
