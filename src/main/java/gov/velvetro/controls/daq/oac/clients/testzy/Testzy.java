/*
 * Watches 24 status devices and records changes in their masked status words. startStatusJob
 * builds a masked default table, starts a DBClient thread and starts a periodic DaqJob whose raw
 * readings arrive in RawDataUpdate. Each reading is decoded into four words and masked, then
 * compared with the masked default and with the last queued reading, and only differing readings
 * go onto dataQueue. The DBClient thread takes entries off the queue, masks them again, looks up
 * or assigns an id for the pattern in statusMap, and builds insert text for the pattern and the
 * reading. statusMap and nextTripId come from loadStatusMap, which init runs before starting the
 * job.
 */
package gov.velvetro.controls.daq.oac.clients.testzy;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * open access client test class
 */

public class Testzy extends OpenAccessClientStub
        implements AfterSetObserver, DataEventObserver, RawDataDispositionInterface
{

    /**
     * Records this instance in the static thisClient; the repository, the BCC server and the
     * tables are set up by field initialisers during construction.
     */
    public Testzy(final OpenAccessClient client) {
        super(client);
        thisClient = this;
    }
    
    public static Testzy getTestzy() {
        return new Testzy( OpenAccessHost.getClient("TESTZY") );
    }
    /**
     * numClientDownload is static and is incremented before the check, so only the first call in
     * the process logs the end message, and each later call logs and returns early.
     */
    public void clientDownloadComplete(boolean downloadOK) {
        pt( "\r\n\r\n RF testzy clientDownloadComplete()"+(++numClientDownload) );
        if( numClientDownload > 1) {
            pt("more download, do nothing!!!");
            return;
        }
        try {

            pt("\r\n\r\n ------------------------- end from OAC testzy ------------------------------------ do nothing");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadStatusMap must run before startStatusJob, because the DBClient thread started there
     * calls statusMap.get for each queued entry and statusMap stays null until loadStatusMap
     * assigns it.
     */
    private void init() throws Exception
    {
        pt("----- begin init() rf test ");
        loadStatusMap(); // load status string => id map
        startStatusJob(); // start a job to read all the monitors
        pt("----- end of init() ");
    }

    private void startStatusJob()
    {
        try
        {
            // The DaqUser is fetched once and reused if the job is started again.
            if( user == null)
                user = this.getDaqUser();
            // The consumer thread starts first; dataQueue has no practical bound, so readings
            // queued before it polls simply wait.
            DBClient dbc = new DBClient();
            dbthread = new Thread(dbc);
            dbthread.start(); // start database loading thread
// create default vmask
            defaultVMask = new int[24][4];
            // Each element is defaultV ANDed with mask at the same position, which gives the
            // masked default RawDataUpdate compares against; it must be filled before statusJob
            // starts, since RawDataUpdate reads it on every callback.
            for (int index = 0; index < 4; index++)
            {
                for (int index2 = 0; index2 < defaultVMask.length; index2++)
                {
                    defaultVMask[index2][index] = (defaultV[index2][index] & mask[index2][index]);
                }
            }
            Vector avW = new Vector( 20 );
            for (int index = 0; index < 22; index++)
            {
                // Names are taken in the same order as the rows of mask and defaultV; the first 22
                // devices get one set of constructor arguments and the last two get another.
                avW.add( new AcceleratorDevice(deviceNames[index], 12, 16, 0) );
            }
            for (int index = 22; index < 24; index++)
            {
                avW.add( new AcceleratorDevice(deviceNames[index], 4, 4, 0) );
            }
            RawDataItem rdi = new RawDataItem(avW);
            // Raw readings from the job are delivered to this object's RawDataUpdate.
            rdi.setDispositionInterface(this);
            AcceleratorSource source = new AcceleratorSource();
            
            MonitorChangeDisposition disp = new MonitorChangeDisposition(false);
            DeltaTimeEvent periodicEvent = new DeltaTimeEvent(250L);
            DaqJobControl control = new DaqJobControl();
            pt("create job...");
            // Once started, the job delivers readings on the 250 periodic event into
            // RawDataUpdate.
            statusJob = new DaqJob(source, disp, rdi, periodicEvent, user, control);
            statusJob.start();
        } catch (Exception e)
        {
            // Any setup failure is printed and swallowed, so the job may not be running after this
            // method returns.
            e.printStackTrace();
        }
    }

    public String toString() {
        return "TESTZY";
    }

    public void clientTermination() {
        pt("\r\nclientTermination()");
    }

    private void closeSocket() {
        pt("closeSocket()");
    }


    /**
     * Output depends on the static classBugs, which starts true for this class, so
     * setClassBugs(false) silences pt output from every instance, including the DBClient thread's
     * progress lines; that thread's error path prints directly.
     */
    public static void pt(String s) {
        if (classBugs)
            System.out.println(s);
    }

    public static void setClassBugs(boolean x) {
        classBugs = x;
    }
    
    /**
     * Returns 0 on every path. For property 13 the data must be an
     * OpenAccessClientReadingSettingData; another type or a null respData raises an exception that
     * is printed and ignored.
     */
    public int afterSettingData(OpenAccessClientData data, WhatDaq whatDaq, int dataType, int status, byte[] respData, Date date) {
// only property index 13 is handled here
       if( data.getDevice().getPropertyIndex() != 13 ) {
           pt("reading after");
           return 0; // do nothing
       }
       try{
           data.getDevice().getDeviceIndex();
           OpenAccessClientReadingSettingData inData = (OpenAccessClientReadingSettingData)data;
           // If getScaled returns a fractional value, the int cast truncates toward zero, so 12.9
           // becomes 12.
           int num = (int) inData.getScaled();
           pt( "after set "+whatDaq.getDeviceName()+" propertry="+data.getDevice().getPropertyIndex() + " data=" + num +" rawdata.len="+respData.length);
       }catch(Exception e){ e.printStackTrace(); }
       return 0;
    }

    public void update(
                       DataEvent dataevent,
                       DataEvent dataevent1) {
        pt("data event update request=" + dataevent + " reply = " + dataevent1);

    }
    public static boolean classBugs = true;
    public static int numClientDownload = 0;
    public static int numClientRequest = 0;
    static Testzy thisClient = null;
    OpenAccessClientDataRepository repository = getClientRepository();

    DaqUser user = null;
    DaqJob statusJob;
    String[] deviceNames = new String[] { "B:RF01MW", "B:RF02MW", "B:RF03MW", "B:RF04MW", "B:RF05MW",
            "B:RF06MW", "B:RF07MW", "B:RF08MW", "B:RF09MW", "B:RF10MW", "B:RF11MW", "B:RF12MW",
            "B:RF13MW", "B:RF14MW", "B:RF15MW", "B:RF16MW", "B:RF17MW", "B:RF18MW", "B:RF19MW",
            "B:RF20MW", "B:RFREMW", "B:RFRWMW", "B:EAPSST", "B:WAPSST" };
    int counter = 0;
    int devCounter = 0;
    
    /**
     * A non-zero recordCount is logged and the reading is dropped. A payload of exactly 4 bytes
     * fills only word 0 and leaves words 1 to 3 at zero. Any other length is read as four words
     * from 16 bytes, so a payload shorter than 16 bytes (other than 4) throws
     * ArrayIndexOutOfBoundsException out of this method.
     */
    public void RawDataUpdate(WhatDaq dev, int index,
							  int recordCount, int sequenceNumber,
							  byte[] data, Date when,
							  CollectionContext context, boolean reset)
	{
    	if (recordCount != 0)
        {
        	pt("error = " + recordCount);
        	return;
        } 
        // counter rises once per index-0 reading; the detailed printout below runs when counter is
        // a multiple of 100, which is also true while it is still 0.
        if (index == 0)
        {
            counter++;
        }
        int rawInt[] = new int[4];
        if (data.length == 4) {
            rawInt[0] = getRawInt(data, 0);
            rawInt[1] = 0;
            rawInt[2] = 0;
            rawInt[3] = 0;
        } else {
            rawInt[0] = getRawInt(data, 0);
            rawInt[1] = getRawInt(data, 4);
            rawInt[2] = getRawInt(data, 8);
            rawInt[3] = getRawInt(data, 12);
        }
// compute masked value
        int[] m = new int[4];
        // rawInt keeps the unmasked words for the queue, and m holds the masked copy used for
        // every comparison.
        m[0] = (mask[index][0] & rawInt[0]);
        m[1] = (mask[index][1] & rawInt[1]);
        m[2] = (mask[index][2] & rawInt[2]);
        m[3] = (mask[index][3] & rawInt[3]);
        if( counter % 100 == 0) {
            String r0 = Integer.toHexString(m[0]);
            // Pads 4- and 6-digit hex to 8 digits, so 0x1234 prints as 00001234, and leaves other
            // lengths as they are. r2 is padded from 5, 6 or 7 digits, and words 1 and 3 print
            // unpadded.
            if (r0.length() == 4) r0 = "0000"+r0 ;
            if (r0.length() == 6) r0 = "00"+r0 ;
            String r2 = Integer.toHexString(m[2]);
            switch (r2.length()) {
                case 5: r2 = "000" + r2; break;
                case 6: r2 = "00" + r2; break;
                case 7: r2 = "0" + r2; break;
            }
            String result = r0 + " " + Integer.toHexString(m[1]) + " " + r2 + " " + Integer.toHexString(m[3]);
            if( index == 0 ) pt("\r\n");
            pt( counter + "\t" + index + "\t" + dev.getDeviceName() + "\t" +result);
        }
        // These two diagnostic lines print on every reading, not only on every 100th.
        pt( index+"\tr0="+defaultVMask[index][0]+"\tm0="+m[0] + "\tr1="+defaultVMask[index][1]+"\tm1="+m[1] +
            "\tr2="+defaultVMask[index][2]+"\tm2="+m[2] + "\tr3="+defaultVMask[index][3]+"\tm3="+m[3] );
        pt( index+"\tprevious m0="+previous[index][0]+"\tm1="+previous[index][1]+
                                "\tm2="+previous[index][2]+"\tm3="+previous[index][3] );

        // Readings equal to the masked default or to the last queued reading are not queued.
        // previous starts all zero, so an all-zero masked reading is skipped until something else
        // is stored. previous changes when a reading is queued or equals the default, so a value
        // that reappears after default readings is queued again.
        if (arrayEqual(m, defaultVMask[index]) || arrayEqual(m, previous[index])){
            eqcounter++;
            pt("\r\n find equal " + index + "  " +arrayEqual(m, defaultVMask[index])+"\t"+arrayEqual(m, previous[index]) );
            // m is a new array on each call, so storing it in previous shares no storage with any
            // later reading.
            if (arrayEqual(m, defaultVMask[index])) previous[index] = m;
            return;
        }
        ERRcounter++;
        pt("\r\n 2. find not equal "+ERRcounter+"\t"+index);
        // previous is updated before queueing, so the next identical reading is skipped even if
        // put throws.
        previous[index] = m; // save last reading

        // Entries carry the unmasked words; DBClient masks them again with the same mask row.
        Object[] dataEntry = new Object[3];
        dataEntry[0] = (Integer)index; // 0
        dataEntry[1] = rawInt; // 1
        dataEntry[2] = when; // 2, timestamp
        try{
            // The queue's capacity is Integer.MAX_VALUE, so put effectively never blocks, and
            // entries build up in memory if DBClient falls behind.
            dataQueue.put (dataEntry); // unbounded queue
        } catch( Exception e){ e.printStackTrace(); }
    }
    
    /**
     * Compares only the first four elements; either array having fewer than four throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean arrayEqual(int[] m, int[] n)
    {
        for (int index = 0; index < 4; index++)
        {
            if (m[index] != n[index])
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds an int with bytes 2 and 3 as the low half and bytes 0 and 1 as the high half, so
     * bytes 11 22 33 44 give 0x22114433. It needs offset + 3 < b.length.
     */
    public static int getRawInt(byte b[], int offset)
	  {
		    int posn = 0;
		    int len  = 4 + posn;
		    int acc = 0;
// byte order: 2, 3, 0, 1
		    acc |= (b[2 + offset] & 0xff);
		    acc |= (b[3 + offset] & 0xff) << 8;
		    acc |= (b[0 + offset] & 0xff) << 16;
		    acc |= (b[1 + offset] & 0xff) << 24;
		    return acc;
	  }
    
    /**
     * Holds one row of four words per device. A zero bit in a mask word drops that bit both from
     * the comparison in RawDataUpdate and from the status pattern in DBClient, so rows must stay
     * in step with deviceNames and defaultV.
     */
    int[][] mask = new int[][] {
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },
        { 0x00000000, 0xDFFF9C00, 0xFFFFFFFE, 0xFF83BFFF },

        { 0x00000000, 0x00001FFF, 0xFFC00000, 0xFFC80007 },
        { 0x00000000, 0x80001FFF, 0xFFC00000, 0xFFC8FFC7 },
        { 0xFFFFFFFF, 0x00000000, 0x00000000, 0x00000000 },
        { 0xFFFFFFFF, 0x00000000, 0x00000000, 0x00000000 }
    };
    /**
     * Only the masked form, defaultVMask, is ever used, so bits outside the mask have no effect.
     */
    int[][] defaultV = new int[][] {
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },
        { 0xB2380000, 0x900023FF, 0x0000020F, 0x5FFDBFFF },

        { 0x00000000, 0x00002001, 0x003F0000, 0xFFF7003E },
        { 0x00000000, 0x0000E000, 0x003F0000, 0xFF7700BE },
        { 0xFFFFFFFF, 0x00000000, 0x00000000, 0x00000000 },
        { 0xFFFFFFFF, 0x00000000, 0x00000000, 0x00000000 }
    };
    /**
     * Stays null until startStatusJob fills it, and RawDataUpdate dereferences it.
     */
    int [][] defaultVMask = null;
    /**
     * Sized from defaultV, so it starts as 24 rows of zeros.
     */
    int previous[][] = new int[defaultV.length][4]; // save last reading

    /**
     * eqcounter counts skipped readings and ERRcounter counts queued ones; both are only logged.
     */
    int eqcounter = 0;
    int ERRcounter = 0;
    public LinkedBlockingQueue dataQueue = new LinkedBlockingQueue();

    /**
     * Obtained during construction; loadStatusMap queries through it.
     */
    final DbServer BCC = DbServer.getPostgreSQLServer("BCC");
    /**
     * Formats each queued timestamp as year-month-day hour:minute:second text for the reading
     * insert.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public Thread dbthread = null;
    /**
     * Keyed by the concatenated unpadded hex of the four masked words; loadStatusMap fills it and
     * DBClient extends it.
     */
    TreeMap<String, Integer> statusMap; //rf status map <masked status hex string, id>
    /**
     * loadStatusMap sets it to one more than the largest stored id, at least 1, and DBClient
     * raises it for each new pattern.
     */
    int nextTripId = 0; // next insert id
    /**
     * Consumer loop on dbthread that never returns. Each exception, including an interrupt while
     * polling, is printed with the current sql text, and the loop moves on to the next entry.
     */
    public class DBClient implements Runnable {
        public void run() {
            pt("\r\n DBClient run()");
     // unpack data
            String sql = null;
            String log = null;
            int counter = 0;
            Object[] timeout = null;
            String entryStr = null; 
            int index;
            int[] rawInt; // raw reading
            Date when;
            String stamp = "";
            String insertStr = "";
            int trip_id = 0;
            String statusStr = "";
            Integer tripId = null;
            // Reused for every entry; each element is overwritten before it is read.
            int[] mArray = new int[4];

            while (true) {
                try {
// wait 1 minute for new data if empty, then retry
                    Object[] tmpArray = (Object[]) dataQueue.poll(1, TimeUnit.MINUTES);
                    if (tmpArray == null) {
                        pt("entry is null, skip");
                        continue;
                    }
                    index = ((Integer)tmpArray[0]).intValue();
                    rawInt = (int[])tmpArray[1]; // get obj[1] 4 int data
                    when = (Date)tmpArray[2];
                    stamp = sdf.format(when);
// mask raw data 1st
                    sql = "";
                    mArray[0] = (mask[index][0] & rawInt[0]);
                    mArray[1] = (mask[index][1] & rawInt[1]);
                    mArray[2] = (mask[index][2] & rawInt[2]);
                    mArray[3] = (mask[index][3] & rawInt[3]);
// find mapping table, return rfstatus_id 
                    statusStr = Integer.toHexString(mArray[0]) + Integer.toHexString(mArray[1]) +
                                        Integer.toHexString(mArray[2]) + Integer.toHexString(mArray[3]);
                    // Masked words 0, 0x1C00, 0 and 0x3 give the key 01c0003, because toHexString
                    // adds no leading zeros.
                    tripId = statusMap.get(statusStr);
                    // A pattern not seen before takes nextTripId and is added to statusMap in
                    // memory, and a map insert is placed ahead of the reading insert.
                    if (tripId == null) {
// add new mapping
                        trip_id = nextTripId;
                        statusMap.put(statusStr, trip_id);
                        pt("\r\n\t\t add new map id=" + trip_id);
                        nextTripId++;
                        sql = "insert into rf_status_map values ("+trip_id+","+mArray[0]+","
                            +mArray[1]+","+mArray[2]+","+mArray[3]+","+index+");";
                    } else {
                        trip_id = tripId.intValue();
                        pt("find tripId="+trip_id);
                    }
// insert reading
                    sql += "insert into rf_status_main values ('"+deviceNames[index]+"',"
                                +trip_id+","+rawInt[0]+","+ rawInt[1]+","+ rawInt[2]+","+ rawInt[3]+",'"+stamp+"');";
                    // The text holds the map insert for a new pattern, then the reading insert
                    // with the device name for index, the pattern id, the four unmasked words and
                    // the formatted time.
                    pt("sql = " + sql);
                } catch (Exception ex) {
                    System.out.println( "\r\n\r\n error sql = "+ sql );
                    ex.printStackTrace();
                }
            }// end of run
        }
    }

    /**
     * Replaces statusMap with a map built from rf_status_map rows, keyed the same way DBClient
     * builds keys, so a stored pattern keeps its id. nextTripId ends as the largest id plus one,
     * or 1 when the table is empty; ids 0, 3 and 7 leave it at 8. A failing query is printed, and
     * statusMap keeps whatever rows were loaded before the failure.
     */
    public void loadStatusMap()
    {
        try
        {
            statusMap = new TreeMap<String, Integer>();
            CachedResultSet crs = BCC.executeQuery("bccusr", "select * from rf_status_map");
            int temp[] = new int[4];
            int counter = 0;
            while( crs.next() ) {
                temp[0] = crs.getInt("data_1");
                temp[1] = crs.getInt("data_2");
                temp[2] = crs.getInt("data_3");
                temp[3] = crs.getInt("data_4");
                int index = crs.getInt("id");
                String statusStr = Integer.toHexString(temp[0]) + Integer.toHexString(temp[1]) +
                                   Integer.toHexString(temp[2]) + Integer.toHexString(temp[3]);
                statusMap.put(statusStr, index);
                if(index > nextTripId) nextTripId = index;
            }
            nextTripId ++;
            pt("loadStatusMap() "+nextTripId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
