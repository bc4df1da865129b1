/*
 * Receives water-level, temperature, pressure and seismometer readings over XML-RPC and writes
 * them into this client's property-12 device entries. When the client download completes,
 * clientDownloadComplete builds the XmlRpcCommunication handler from the repository entries and
 * initXMLServer publishes it on an embedded web server. Each remote call names a home, which
 * selects a row of devicesForHomes whose device names receive the processed readings. The homes
 * array, the rows of devicesForHomes and the wasUpdated flags share one index order, so they must
 * be changed together.
 */
package gov.velvetro.controls.daq.oac.clients.levels;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.email.TextMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpc;

/**
 * Open Access Client that receives HLS level, temperature, pressure and
 * seismometer readings over XML-RPC and stores them in its device entries.
 */
public class Levels extends OpenAccessClientStub implements DbServer.Constants
{

      
        private static final String SAX_DRIVER = "uk.co.wilson.xml.MinML";
        private static final int SERVER_PORT = 8081;
        private static final String HANDLER_NAME = "OACHandler";
		private WebServer webServer;
	
//************************** INITXMLSERVER*******************************************************************************************

	private void initXMLServer()
	{
		// Without the SAX driver no server is built: webServer stays null and the method returns
		// before binding a port.
		try
		{
			XmlRpc.setDriver(SAX_DRIVER);
		}
		catch (ClassNotFoundException x)
		{
			x.printStackTrace();
			webServer = null;
			return;
		}
                // If the local host cannot be resolved, address stays null and construction still
                // goes ahead with it.
                InetAddress address = null;
		try { address = InetAddress.getLocalHost(); }
                catch (UnknownHostException x) { x.printStackTrace(); }
		try
		{
			webServer = new WebServer(SERVER_PORT, address);
			// In paranoid mode the server answers only clients matching the accept patterns below:
			// one address range and the loopback address.
			webServer.setParanoid(true);

			webServer.acceptClient("203.0.113.*");
			webServer.acceptClient("127.0.0.1");
			
			// Remote callers reach the handler's public methods under this name, as
			// OACHandler.newHLSReadingsMultiple, so xmlrpcComm must already exist when this runs.
			webServer.addHandler(HANDLER_NAME, xmlrpcComm);
		}
		catch (Exception x)
		{
			x.printStackTrace();
			webServer = null;
			return;
		}
		
		if (webServer != null)
			{
			try {webServer.start();}
			catch (RuntimeException x) {x.printStackTrace();}
			}
	}
	
//************************** CONSTRUCTOR *********************************************************************************

	static Levels thisClient = null;

	/**
	 * Constructor.
	 */
	public Levels(OpenAccessClient client)
	{
		super(client);
		// The static handle always points at the most recently constructed instance.
		thisClient = this;
		numStub++;
	}

//*************************************** DEBUG STUFF *****************************************************************

	/**
	 * Turning on/off these class messages.
	 */
	static boolean classBugs = false;

	/**
	 * Counting the number of times the statistics methods have been called.
	 */
	static int numReportStatistics = 0;

	/**
	 * Counting the number of times constructor has been called.
	 */
	static int numStub = 0;

	/**
	 * Counting the number of times clientDownloadComplete has occurred.
	 */
	static int numDownloadComplete = 0;

	/**
	 * Counting the number of times clientActivation has occurred.
	 */
	static int numActivation = 0;

	/**
	 * Counting the number of times clientTermination has occurred.
	 */
	static int numTermination = 0;

	public static void setClassBugs(boolean flag)
	{
		classBugs = flag;
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	/**
	 * Prints through pln only while classBugs is set.
	 */
	public static void debug(String msg)
	{
		if (classBugs)
			pln(msg);
	}

        /**
	 * This creates a new Levels client in the OpenAccessHost.
	 * 
	 * @return A handle to a new Levels Client
	 */
	public static Levels getLevels(){
		return new Levels(OpenAccessHost.getClient("Levels"));
	}
	
	/**
	 * Returns null since this client does not use a database to get its client data.
	 */
	public DataSource getClientDownloadSource(){
		return null;
	}

	/************************************* OAC Support **************************************/
	
	public void clientActivation(){
		numActivation++;
	}
	
	public void clientTermination(){
		numTermination++;
	}
	
	public String clientStatistics() {
		return reportStatistics();
	}

    protected static void pln(Object s)
    {
	   System.out.println(s);
    }

    /**
     * The position of a home here is the row used in devicesForHomes and the slot set in
     * wasUpdated.
     */
    private static String[] homes = {"C0", "B0", "NML", "D0", "NUMI"};
    static private long lastMail = 0;

	/***************************** Client Download Complete Override ******************************/

    public void clientDownloadComplete(boolean resources)
    {
        numDownloadComplete++;
        pln("OAC Levels: downloadComplete, initializing ...");

        // The handler is built only on the first completed download, because the entries it
        // indexes are available only then; later downloads reuse it and do not start a second
        // server.
        if (xmlrpcComm == null)
        {
            xmlrpcComm = new XmlRpcCommunication(getClientRepository().getClientDataEntries());  
            // the client data entries are only available once the download is complete
            initXMLServer();

            // The daemon timer first fires 15 minutes after scheduling and then every 15 minutes;
            // its task body is empty.
            Timer t = new Timer(true);
            t.scheduleAtFixedRate(new TimerTask() 
            {
            public void run() 
            {
            }
            }, 15*60000, 15*60000);
         }


        // The message goes out only while no C0 reading (slot 0) has been recorded; any send
        // failure is printed and otherwise ignored.
        if(!wasUpdated[0])
          try {
                TextMessage message 
                        = new TextMessage("sender@mail.example", "recipient@mail.example");
                message.setSubject("HLS OAC was restarted.");

               message.setMessageText("Just a check of mailing from OAC\n");
               message.addMessageText("HLS Level OAC.");

               message.send();

           } catch (Exception exc) {exc.printStackTrace(); }

    }

    // flags set when data has arrived from the corresponding home:
    // C0, B0, NML, D0, NUMI
    private boolean[] wasUpdated = {false, false, false, false, false};

    /**
     * Columns are levels, temperatures, pressures, seismometer base name, rl and pt. A null entry
     * means that home has no such device.
     */
    private String[][] devicesForHomes = 
                           {{"G:HLSLEV","G:HLSCEL","G:HLSPRE", "G:SEISM", null, null},
                            {"G:BHLSLV","G:BHLSCL",null,       null,        "G:BHLSRL", "G:BHLSPT"},
                            {"N:M1HLLV","N:M1HLCL","N:M1HLPR", null,        "N:M1HLRL", "N:M1HLPT"},
                            {"G:DHLSLV","G:DHLSCL","G:DHLSPR", null,        "G:DHLSRL", "G:DHLSPT"},
                            {"G:NMHLSL",  "G:NMHLST",  "G:NMHLSP",  null,  null,        null       }};

    protected XmlRpcCommunication xmlrpcComm = null;
   /**
    * Suffixes appended to a seismometer base name, one per row of seismo data, so at most eight
    * rows are stored.
    */
   private static String[] detector = {"V","H","2","3","4","5","6","7"};

    public class XmlRpcCommunication
    {
        protected Map<String, OpenAccessClientData> sDevs;
        protected Map<String, OpenAccessClientData> rDevs;   // entries of property 12, keyed by device name
        protected Map<String, OpenAccessClientData> bsDevs;
        protected Map<String, OpenAccessClientData> bcDevs;
        protected Map<String, OpenAccessClientData> dTags;

        /**
         * Turns one reading vector into float slots sized by the device's current data, then
         * stores them. Slot 0 gets the mean of the valid readings and every other slot its
         * deviation from that mean.
         */
        private void processVector(Vector<Double> values, String devname, Date now)
        {

            if (devname!= null && values != null && values.size()>0)
              {
                OpenAccessClientData oacd = rDevs.get(devname);
                if (oacd == null)
                    return;
                int cnt = 0;
                // The device holds 4-byte floats, so 16 bytes give len 3 and a four-slot array.
                // Readings beyond the array are dropped, and missing ones become NaN.
                int len = oacd.getData().length/4 - 1;
                float[] arr = new float[len+1];

                // arr[0] holds the mean of the valid readings, the rest the deviations from it
                arr[0] = 0;
                for (int i=0; i<arr.length-1; i++)
                {
                    if (i >= values.size())
                    {
                        arr[i+1] = Float.NaN;
                        continue;
                    }
                    Double d = values.get(i);
                    arr[i+1] = d.floatValue();
                    // A reading counts only if it is a number above 5e-323, so zero and negative
                    // values are marked NaN and left out of the mean.
                    if (!Double.isNaN(d) && d>5e-323)
                        {
                        arr[0] += arr[i+1]; 

                        cnt++;
                        }
                    else arr[i+1] = Float.NaN;
                }

                // Example: readings [2, NaN, 4] give slots 2, NaN, 4, cnt 2 and mean 3, stored as
                // [3, -1, NaN, 1]. With no valid reading cnt is 0 and the mean becomes 0/0, which
                // is NaN.
                arr[0] /= (float)cnt;
                for (int i=1; i<arr.length; i++)
                    if (!Float.isNaN(arr[i]))
                    arr[i] -= arr[0];

                if (oacd != null)
                {
                    oacd.setData(false, 0, 0, ToFromBytes.floats2bytes(arr), now, false);
                }

                // Temperature devices are stored first in Celsius. They are then converted and
                // written a second time to a sibling device.
                if (devname.endsWith("CEL") || devname.endsWith("CL"))
                {
                    // Convert to deg F
                    arr[0] = 1.8f*arr[0] + 32;
                    // Deviations are differences, so they are only scaled by 1.8 and take no +32
                    // offset.
                    for (int i=1; i<arr.length;i++)
                        arr[i] = 1.8f*arr[i];
                    // G:HLSCEL maps to G:HLSTMP and G:BHLSCL to G:BHLSTM; if no sibling exists,
                    // nothing more is stored.
                    oacd = rDevs.get(devname.replaceAll("CEL$","TMP").replaceAll("CL$","TM"));
                    if (oacd != null)
                    {
                        oacd.setData(false, 0, 0, ToFromBytes.floats2bytes(arr), now, false);
                    }
                 }
            }
        }

        /**
         * Each row becomes one device's float array with no averaging. Row i goes to the base name
         * plus detector[i], for example G:SEISM with V giving G:SEISMV.
         */
        private void processSeismoVector(Vector<Vector<Double>> seismo, String base, Date now)
        {
            if (seismo == null)
                return;
            for (int i=0; i<seismo.size() && i<detector.length; i++)
            {
                Vector<Double> row = seismo.get(i);
                if (row == null)
                    continue;
                float[] arr = new float[row.size()];

                for (int j=0; j<row.size(); j++)
                    arr[j] = row.get(j).floatValue();

                // When the home has no seismometer, base is null and the key becomes "nullV" and
                // so on, which normally finds no entry, so the row is skipped.
                OpenAccessClientData oacd = rDevs.get(base+detector[i]);
                if (oacd != null)
                {
                    oacd.setData(false, 0, 0, ToFromBytes.floats2bytes(arr), now, false);      
                }
            }
        }

        public XmlRpcCommunication(Iterator<OpenAccessClientData> entries)
        {
            init(entries);
        }

        /** This is the old interface without home */
        public String newHLSReadings(Vector<Double> levels, 
                                     Vector<Double> temps,
                                     Vector<Double> pressures,
                                     Vector<Vector<Double>> seismo)
        {
            // Callers that send no home are treated as C0 and supply no rl or pt readings.
            return newHLSReadingsMultiple("C0", levels, temps, pressures, seismo, null, null);
        }

        /** This is the interface with home */
        public String newHLSReadingsMultiple(String home,
                                      Vector<Double> levels, 
                                      Vector<Double> temps,
                                      Vector<Double> pressures,
                                      Vector<Vector<Double>> seismo, Vector<Double> rl, Vector<Double> pt)
          {
            Date now = new Date();  
            // The home match ignores surrounding spaces and letter case, so " c0" selects C0.
            home = home.trim().toUpperCase();
            int index = 0;
            for (; index<homes.length; index++)
                if (homes[index].equals(home))  break;
            // An unknown home returns FAIL before any flag or device is touched.
            if (index == homes.length)
                {
                Levels.pln("unknown home: "+home+" time is " + now);
                return "FAIL";
                }

            Levels.pln( home + " hls & seismo updated: " + now);

            wasUpdated[index] = true;
            // homes and devicesForHomes both have five rows, so every known home has a device row.
            if (index < devicesForHomes.length)
                {
                processVector(levels, devicesForHomes[index][0], now);
                processVector(temps,  devicesForHomes[index][1], now);
                processVector(pressures,  devicesForHomes[index][2], now);
                processSeismoVector(seismo, devicesForHomes[index][3], now);
                processVector(rl,  devicesForHomes[index][4], now);
                processVector(pt,  devicesForHomes[index][5], now);
                }
            else  Levels.pln("Devices for home " + home + " are not yet defined!");


            return  "OK";
          }

       
        /**
         * Indexes only property-12 entries by trimmed, upper-cased device name. A repeated name
         * keeps the last entry, and entries with other properties are ignored.
         */
        private void init(Iterator<OpenAccessClientData> entries)
        {
            rDevs = new HashMap<String, OpenAccessClientData>();
            while(entries.hasNext())
            {
                OpenAccessClientData oacd = entries.next();
                WhatDaq dev = oacd.getDevice();
                String name = dev.getDeviceName().trim().toUpperCase();
            Levels.pln(name);

                switch(dev.getPropertyIndex()) 
                {
                case 12:
                     rDevs.put(name, oacd);
                     break;
                default:
                }
            }
        }


   }

}
