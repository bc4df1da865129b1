/*
 * Reads four FT array devices, a set of beam scalars and a set of meta settings through DAQ jobs,
 * and sends each FT reading to a remote server over one of four socket channels. Each reply is
 * written into repository devices. In FFT mode, proton and antiproton readings with the same first
 * element are paired and combined with the coefficient tables before sending; otherwise readings
 * go out unchanged. The start path is clientDownloadComplete, then the meta job, then reInit
 * (sockets, beam job, FT jobs). The FT jobs are rebuilt whenever the meta settings change. Any
 * send or read failure goes through processException, which closes everything, waits and repeats
 * the start path. The callback threads share the current meta values, the beam values,
 * isSocketConnected and needRestartFTJob.
 */
package gov.velvetro.controls.daq.oac.clients.tevics;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Open access client that reads FT data and beam devices,
 * sends them to the fit servers over sockets and stores
 * the returned fit results in accelerator devices.
 * Debug output is printed through pt() while classBugs is set.
 */
public class Tevics extends OpenAccessClientStub implements TevicsParameters
{
	
	/**
	 * Set by the constructor, so it always refers to the most recently constructed instance.
	 */
	static Tevics thisClient = null;

	/**
	 * True by default, so pt prints until setClassBugs(false) is called.
	 */
	static boolean classBugs = true;
	/**
	 * Counts clientDownloadComplete calls, including the ones made from processException; it only
	 * appears in debug text.
	 */
	static int numDownloadCompleted = 0;
	/**
	 * Millisecond times that bound each batch of 400 FT readings in the debug statistics.
	 */
	static long dateBegin, dateEnd;
	/**
	 * This value is used to check if the data
	 * have been swapped
	 */
	public final static double codeSwapDouble = 0.13579;
	
    
	/**
	 * Attribute to accelerator data-repository
	 */
	OpenAccessClientDataRepository repository;

	/**
	 * Sockets 1 to 4 are opened in initSocket; socket_server is only used in initSocketServer to
	 * send one int.
	 */
	private SocketChannel socket_1 = null;
	private SocketChannel socket_2 = null;
	private SocketChannel socket_3 = null;
	private SocketChannel socket_4 = null;
	private SocketChannel socket_server = null;
	/**
	 * The DAQ user inherited from the stub; every job in this class runs under it.
	 */
	private DaqUser user = clientDaqUser;
	private DaqJob readJob_1_FT;
	private DaqJob readJob_2_FT;
	private DaqJob readJob_3_FT;
	private DaqJob readJob_4_FT;
	private DaqJob readJob_beam;
	private DaqJob readJob_meta;
	/**
	 * Latest beam scalars, written by SingleReadDisposition and copied into header slots 7 to 12
	 * of every send.
	 */
	private double valueSbdpws;
	private double valueIbeam;
	private double valueEring;
	private double valueCase;
	private double valueCoalp;
	private double valueSbdaws;
	private double valueSbdpms;
	private double valueSbdams;

	/**
	 * run() is called on these directly, so each send and reply read happens on the calling
	 * callback's thread, one after another.
	 */
	private SocketThread socketThread_1 = null;
	private SocketThread socketThread_2 = null;
	private SocketThread socketThread_3 = null;
	private SocketThread socketThread_4 = null;

	/**
	 * First element of the most recent FT reading; it is sent in header slot 13.
	 */
	private int lastFreshness;
	private static int numReading = 0;

	/**
	 * Meta values the current FT jobs were built from; they size the FT reads and fill header
	 * slots 3 to 6.
	 */
	private double currentFR;
	private double currentSP;
	private double currentOFC;
	private double currentOFN;

	/**
	 * Each meta callback writes here first; the values are committed to current* only when the
	 * DEVICE_META[3] setting arrives.
	 */
	private double tempFR;
	private double tempSP;
	private double tempOFC;
	private double tempOFN;

	/**
	 * Volatile because meta callbacks and processException set it while initReadJobFT polls it in
	 * its wait loop.
	 */
	private volatile boolean needRestartFTJob = false;
	/**
	 * Byte length and byte offset of the FT array reads, both derived in initReadJobFT.
	 */
	private int ft_length;
	private int ft_offset;
	/**
	 * Static guard so a processException call made while another is running returns at once.
	 */
	private static boolean isProcessException = false;
	/**
	 * FFT readings waiting for the matching reading of the other particle,
	 * one set per particle and plane
	 */
	private FFTSet dataFFTPH = null;
	private FFTSet dataFFTAH = null;
	private FFTSet dataFFTPV = null;
	private FFTSet dataFFTAV = null;
	
	
	/**
	 * Corrected FFT results, one per particle and plane
	 */
	private  double[] resultFFTPH = null;
	private  double[] resultFFTAH = null;
	private  double[] resultFFTPV = null;
	private  double[] resultFFTAV = null;
	
	/**
	 * Each table is a (first, second) pair applied to a (real, imaginary) pair; the P-for-P and
	 * A-for-A tables are {1, 1} and the cross tables are {0, 0}.
	 */
	private static final double[] coefHPforP = {1.0, 1.0};
	private static final double[] coefHAforP = {0.0, 0.0};
	private static final double[] coefHAforA = {1.0, 1.0};
	private static final double[] coefHPforA = {0.0, 0.0};
	private static final double[] coefVPforP = {1.0, 1.0};
	private static final double[] coefVAforP = {0.0, 0.0};
	private static final double[] coefVAforA = {1.0, 1.0};
	private static final double[] coefVPforA = {0.0, 0.0};
	
	/**
	 * This member implies which FT device was read
	 * 1. proton horizontal
	 * 2. proton vertical
	 * 3. antiproton horizontal
	 * 4. antiproton vertical
	 */
	private int currentID_FT = 0;
	
	/**
	 * This static id is for device
	 * 1. proton horizontal
	 */
	public static final int ID_FT_1 = 1;
	
	/**
	 * This static id is for device
	 * 2. proton vertical
	 */
	public static final int ID_FT_2 = 2;
	
	/**
	 * This static id is for device
	 * 3. antiproton horizontal
	 */
	public static final int ID_FT_3 = 3;
	
	/**
	 * This static id is for device
	 * 4. antiproton vertical
	 */
	public static final int ID_FT_4 = 4;
	
	
	
	/**
	 * Cleared when DEVICE_BEAM[8] reads above zero; while false, raw readings are sent with no
	 * pairing.
	 */
	boolean doProcessFFT = true;

	/**
	 * Status device: set to 0 when the sockets are down and to 2 once all four are connected.
	 */
	OpenAccessClientReadingSettingData st0Data;
	/**
	 * Checked by the FT callbacks before every send and by the meta callback before rebuilding or
	 * reconnecting.
	 */
	boolean isSocketConnected = false;

	/**
	 * Construct an instance of this class. Pass arguments to base class
	 *
	 * @param     client     OpenAccessClient
	 */
	public Tevics(OpenAccessClient client)
	{
		super(client);
		repository = getClientRepository();
		
		// The static reference is overwritten by each new instance.
		thisClient = this;
	}
	
	/**
	 * Create a Tevics client for the TEVICS open access client
	 * @return this tevics
	 */
	public static Tevics getTevics()
	{
		// Builds a new instance on every call.
		return (new Tevics(OpenAccessHost.getClient("TEVICS"))	);
	}
	
	/**
	 * Turn class bugs on/off
	 * @param isBug set true to debug the class
	 */
	public static void setClassBugs(boolean isBug)
	{
		classBugs = isBug;
	}
	
	/**
	 * get classBugs
	 * @return true if the class is in debug
	 */
	public static boolean isClassBugs(){return classBugs;}

	/**
	 * show debug message
	 * @param msg
	 */
	public static void pt(String msg)
	{
		// All debug output goes through here, so one flag silences it.
		if (classBugs)System.out.println(msg);
	}

	/**
	 * Launches a shell script under the dae.root property, then tries up to three times, 5 seconds
	 * apart, to connect and send the int 2. On the third failure the IOException propagates to the
	 * caller.
	 */
	private void initSocketServer() throws Exception
	{
		pt("------begin initSocketServer()");
		int loop = 0;

		try 
		{
			String root = System.getProperty("dae.root");
			// The process is not waited for; the retry loop gives it time to come up.
			Runtime.getRuntime().exec(root+"/gov/velvetro/controls/daq/oac/clients/tevics/FitBeam_dce04_pbar.sh");
			pt("1.succeeded to start fit-b shell!!!");

			while (loop < 3)
			{
				try
				{
					socket_server = SocketChannel.open(new InetSocketAddress("fit-a.example", 4020));
					int ii = 2;

					// The ObjectOutputStream writes its stream header before the int, and closing
					// it also closes the socket.
					ObjectOutputStream oos = new ObjectOutputStream (socket_server.socket().getOutputStream());
					oos.writeInt(ii);
					oos.flush();
					oos.close();

					pt("2.succeeded to start fit-a shell");
					return;
				}
				catch (IOException ex)
				{
					pt("try start fit-a failed ... " + loop);
					ex.printStackTrace();
					loop++;
					// On the third failure (loop == 3) the exception leaves the method without a
					// further sleep.
					if (loop >= 3) throw (ex);
					Thread.sleep(5000);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		pt("------end initSocketServer()");

	}

	/**
	 * Client downloaded.
	 *
	 * @param     isDatabaseDownload  true if this was due to database download
	 */
	public void clientDownloadComplete(boolean isDatabaseDownload)
	{
		// Runs on first download and again from processException.
		numDownloadCompleted++;
		pt("clientDownloadComplete begin " + numDownloadCompleted);

		try
		{
			// If the server cannot be started, the method returns before any FFT sets or jobs
			// exist, so the client stays idle.
			initSocketServer();
			Thread.sleep(5000);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			pt("can not start socket server, close oac TEVICS");
			return;
		}

		st0Data = (OpenAccessClientReadingSettingData) repository.getClientData("T:TU2ST0", 13);
    	// The sets are recreated on every run, which drops any readings still waiting for a
    	// partner.
    	dataFFTPH = new FFTSet(true, true);
    	dataFFTAH = new FFTSet(false, true);
    	dataFFTPV = new FFTSet(true, false);
    	dataFFTAV = new FFTSet(false, false);
    	
    	try
    	{
 			// The status is reported as down until initSocket sets it to 2.
 			st0Data.putScaled(0.0);
 			isSocketConnected = false;
    		// The meta job starts before reInit, because its callback is what normally sets
    		// needRestartFTJob for the first FT build.
    		initReadJobMeta();
    		reInit();

    		pt("clientDownloadComplete end " + numDownloadCompleted);
    	}
    	catch (Exception e){e.printStackTrace();}
		// Cleared here as well, because processException calls this method while its guard is
		// still set.
		isProcessException = false;
	}

	/**
	 * create the sockets, then start the beam and FT read jobs
	 */
	void reInit()
	{
		pt("begin reinit()");
		initSocket();

		if (isSocketConnected == false)
		{
			pt("reinit fail: can not create socket....");
			return;
		}

		initReadJobBeam();
	    initReadJobFT();
 		// The one-second pause happens only after both jobs have been started.
 		try {Thread.sleep(1000); pt("end reinit()");}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * init the daq job for reading meta data
	 */
    private void initReadJobMeta()
    {
    	pt("begin init job Meta");
    	DataEvent event = new DeltaTimeEvent(3000L);
    	DataSource from = new AcceleratorSource();
    	DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(new SingleSetDisposition());
    	AcceleratorDevicesItem item = new AcceleratorDevicesItem();

    	for (int i = 0; i < DEVICE_META.length; i++)
    	{
    		AcceleratorDevice ad = new AcceleratorDevice(DEVICE_META[i], 13, 0);
    		item.addDevice(ad);
    	}
    	try
    	{
    		readJob_meta = new DaqJob(from, to, item, event, user, new DaqJobControl());
    		readJob_meta.start();
    	}
    	catch (Exception e){e.printStackTrace();}
    	pt("end init job Meta");
    }

    /**
     * init the daq job for reading beam data
     */
    private void initReadJobBeam()
    {
    	pt("initReadJobBeam");
    	DataEvent event = new DeltaTimeEvent(400L);
    	DataSource from = new AcceleratorSource();
    	DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(new SingleReadDisposition());
    	AcceleratorDevicesItem item = new AcceleratorDevicesItem();

    	for (int i = 0; i < DEVICE_BEAM.length; i++)
    	{
    		AcceleratorDevice ad = new AcceleratorDevice(DEVICE_BEAM[i]);
    		item.addDevice(ad);
    	}

    	try
    	{
    		readJob_beam = new DaqJob(from, to, item, event, user, new DaqJobControl());
    		readJob_beam.start();
    	}
    	catch (Exception e){e.printStackTrace();}

    	pt("initReadJobBeam done");
    }

    /**
     * create and init the Daq job for reading FT
     */
    private synchronized void initReadJobFT()
    {
    	pt("begin initReadJobFT()");

    	try 
    	{
    		// This blocks the calling thread, one second at a time, until needRestartFTJob is set,
    		// and returns if another thread has built the FT jobs meanwhile.
    		// The meta setting callback, reInit's caller at setting 1, and processException set
    		// it, so a first start waits for the meta job to report changed parameters.
    		while (needRestartFTJob == false)
    		{
    			if (readJob_1_FT != null) return;
    			wait(1000);
    		}
    		pt("after while of initReadJobFT()");
    		// Only jobs that still exist are stopped; the fields are replaced below either way.
    		if (readJob_1_FT != null && readJob_1_FT.stillExists()) readJob_1_FT.stop();
    		if (readJob_2_FT != null && readJob_2_FT.stillExists()) readJob_2_FT.stop();
    		if (readJob_3_FT != null && readJob_3_FT.stillExists()) readJob_3_FT.stop();
    		if (readJob_4_FT != null && readJob_4_FT.stillExists()) readJob_4_FT.stop();
    	}
    	catch (Exception e){e.printStackTrace();}

    	// All four FT jobs share this event and data source; each gets its own disposition id from
    	// 1 to 4.
    	DataEvent event = new DeltaTimeEvent(30L);
    	DataSource from = new AcceleratorSource();
    	DelegatingCallbackDisposition to1 = new DelegatingCallbackDisposition(new FTDisposition(1));
    	DelegatingCallbackDisposition to2 = new DelegatingCallbackDisposition(new FTDisposition(2));
    	DelegatingCallbackDisposition to3 = new DelegatingCallbackDisposition(new FTDisposition(3));
    	DelegatingCallbackDisposition to4 = new DelegatingCallbackDisposition(new FTDisposition(4));
    	AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
    	AcceleratorDevicesItem item2 = new AcceleratorDevicesItem();
    	AcceleratorDevicesItem item3 = new AcceleratorDevicesItem();
    	AcceleratorDevicesItem item4 = new AcceleratorDevicesItem();
    	
    	// Length in bytes: currentOFN doubles plus one more. For example, OFN = 64 gives 64 * 8 +
    	// 8 = 520.
    	ft_length = ((int)currentOFN)* 8 + 8;
    	// Centre index minus half the window, truncated and then scaled to bytes. For example, SP
    	// = 1000, OFC = 0.5, FR = 10 and OFN = 64 give 50 - 32 = 18, so 144 bytes.
    	ft_offset =(int) (currentSP * currentOFC / currentFR - 0.5 * currentOFN);
    	ft_offset *= 8;
        final int OFFSET_TOO_LARGE = 30000;
    	boolean altDev = false;
    	// For example, a raw offset of 3800 * 8 = 30400 switches to the DEVICE_FT_ALT devices with
    	// offset 400.
    	if (ft_offset > OFFSET_TOO_LARGE)
    	{
    		altDev = true;
    		ft_offset = ft_offset - OFFSET_TOO_LARGE;
    	}
    	
    	if (altDev)
    	{
    		AcceleratorDevice ad1 = new AcceleratorDevice(DEVICE_FT_ALT[0], 12, ft_length, ft_offset);
    		item1.addDevice(ad1);
    		AcceleratorDevice ad2 = new AcceleratorDevice(DEVICE_FT_ALT[1], 12, ft_length, ft_offset);
    		item2.addDevice(ad2);
    		AcceleratorDevice ad3 = new AcceleratorDevice(DEVICE_FT_ALT[2], 12, ft_length, ft_offset);
    		item3.addDevice(ad3);
    		AcceleratorDevice ad4 = new AcceleratorDevice(DEVICE_FT_ALT[3], 12, ft_length, ft_offset);
    		item4.addDevice(ad4);
    	}
    	else
    	{
    		AcceleratorDevice ad1 = new AcceleratorDevice(DEVICE_FT[0], 12, ft_length, ft_offset);
    		item1.addDevice(ad1);
    		AcceleratorDevice ad2 = new AcceleratorDevice(DEVICE_FT[1], 12, ft_length, ft_offset);
    		item2.addDevice(ad2);
    		AcceleratorDevice ad3 = new AcceleratorDevice(DEVICE_FT[2], 12, ft_length, ft_offset);
    		item3.addDevice(ad3);
    		AcceleratorDevice ad4 = new AcceleratorDevice(DEVICE_FT[3], 12, ft_length, ft_offset);
    		item4.addDevice(ad4);
    	}
    	
    	

    	try
    	{
    		// Exceptions are printed only, so a failure part way through leaves some jobs started
    		// and others not.
    		readJob_1_FT = new DaqJob(from, to1, item1, event, user, new DaqJobControl());
    		readJob_1_FT.start();
    		readJob_2_FT = new DaqJob(from, to2, item2, event, user, new DaqJobControl());
    		readJob_2_FT.start();
    		readJob_3_FT = new DaqJob(from, to3, item3, event, user, new DaqJobControl());
    		readJob_3_FT.start();
    		readJob_4_FT = new DaqJob(from, to4, item4, event, user, new DaqJobControl());
    		readJob_4_FT.start();
    	}
    	catch (Exception e){e.printStackTrace();}

    	// Cleared only after the jobs are built, so a failed build still reads as needing a
    	// restart until this point.
    	needRestartFTJob = false;
    	pt("end initReadJobFT()");
    }

    /**
     * this class gets all data from FT and sends it to the socket threads
     *
     */
    public class FTDisposition implements ReadingArrayCallback
    {
    	/**
    	 * Selects the device case below and, through it, which socket threads and FFT sets are
    	 * used.
    	 */
    	private int did; //Id = 1: pH, 2: pV, 3: aH, 4, aV

    	public FTDisposition(int id)
    	{
    		did = id;
    		pt("\t\tcreate FTDisposition " + did);
    	}

    	/**
    	 * Drops readings that have an error or arrive while the sockets are down. Otherwise the
    	 * reading is paired by its first element, combined, and sent synchronously on this
    	 * callback thread.
    	 */
    	public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] readings)
    	{
    		if (error != 0)
    		{
    			pt("1.reading error device = " + device.getDeviceName() + " error = " + error);
    			return;
    		}

    		if (isSocketConnected == false)
    		{
    			pt("\t\tsocket is down. device=" + device.getDeviceName());
    			return;
    		}

    		if (classBugs)
    		{
    			// Debug-only timing: logs how long 400 readings from all four jobs together took.
    			if (numReading==0) dateBegin = (new Date()).getTime();
    			numReading++;
    			if (numReading==400)
    			{
    				dateEnd = (new Date()).getTime();
    				pt("statistics: 400 round finished in millsecond = " + (dateEnd - dateBegin) + " -----------------------------------------" + new Date());
    				numReading = 0;
    			}
    		}


    		// Shared across all four jobs, so slot 13 of any send carries the freshness of the
    		// latest reading of any device.
    		lastFreshness = (int) readings[0];

    		switch(did)
    		{
    		case 1:
    			// currentID_FT must be set before processFFTValue, which uses it to choose the
    			// horizontal or vertical arrays.
    			currentID_FT = 1;
    			if (doProcessFFT)
    			{
    				// The key is the first element truncated to int. A match in the other
    				// particle's set is consumed and removed; otherwise this reading waits in its
    				// own set.
    				Integer iKey = new Integer((int) readings[0]);
    				if (dataFFTAH.containsKey(iKey))
    				{
    					
    					processFFTValue(readings, dataFFTAH.getData(iKey));
    					dataFFTAH.remove(iKey);

    					socketThread_1.data = resultFFTPH;
    					socketThread_3.data = resultFFTAH;

    					// Both results go out in turn on this thread, so this callback returns
    					// only after both replies are read or have failed.
    					socketThread_1.run();
    					socketThread_3.run();
    				}
    				else // matching antiproton reading not available yet
    				{
    					//Add FFT data to set
    					dataFFTPH.putFFT(readings);
    				}
    			}

    			else
    			{
    				// Raw mode sends the whole reading, first element included.
    				socketThread_1.data = readings;
    				socketThread_1.run();
    			}
    			break;

    		case 2:
    			currentID_FT = 2;
    			if (doProcessFFT)
    			{
    				// Same pairing as case 1, for the vertical plane against the antiproton
    				// vertical set.
    				Integer iKey = new Integer((int) readings[0]);
    				if (dataFFTAV.containsKey(iKey))
    				{
    					
    					processFFTValue(readings, dataFFTAV.getData(iKey));
    					dataFFTAV.remove(iKey);

    					socketThread_2.data = resultFFTPV;
    					socketThread_4.data = resultFFTAV;

    					socketThread_2.run();
    					socketThread_4.run();
    				}
    				else // matching antiproton reading not available yet
    				{
    					//Add FFT data to set
    					dataFFTPV.putFFT(readings);
    				}
    			}

    			else
    			{
    				socketThread_2.data = readings;
    				socketThread_2.run();
    			}
    			break;
    		case 3:
    			currentID_FT = 3;
    			if (doProcessFFT)
    			{
    				// The proton set is checked here, and the arguments are swapped so proton data
    				// always comes first in processFFTValue.
    				Integer iKey = new Integer((int) readings[0]);
    				if (dataFFTPH.containsKey(iKey))
    				{
    					
    					processFFTValue(dataFFTPH.getData(iKey), readings);
    					dataFFTPH.remove(iKey);

    					socketThread_1.data = resultFFTPH;
    					socketThread_3.data = resultFFTAH;

    					socketThread_1.run();
    					socketThread_3.run();
    				}
    				else // matching proton reading not available yet
    				{
    					//Add FFT data to set
    					dataFFTAH.putFFT(readings);
    				}
    			}

    			else
    			{
    				socketThread_3.data = readings;
    				socketThread_3.run();
    			}
    			break;
    		case 4:
    			currentID_FT = 4;
    			if (doProcessFFT)
    			{
    				// Vertical counterpart of case 3.
    				Integer iKey = new Integer((int) readings[0]);
    				if (dataFFTPV.containsKey(iKey))
    				{
    					
    					processFFTValue(dataFFTPV.getData(iKey), readings);
    					dataFFTPV.remove(iKey);
    					socketThread_2.data = resultFFTPV;
    					socketThread_4.data = resultFFTAV;

    					socketThread_2.run();
    					socketThread_4.run();
    				}
    				else // matching proton reading not available yet
    				{
    					//Add FFT data to set
    					dataFFTAV.putFFT(readings);
    				}
    			}
    			else
    			{
    				socketThread_4.data = readings;
    				socketThread_4.run();
    			}
    			break;
    		}
    	}
    }

    /**
     * this class receives all meta data settings
     *
     */
    public class SingleSetDisposition implements SettingCallback
    {
    	/**
    	 * Routes each meta setting by device name. An error is logged, but the value is still
    	 * applied.
    	 */
    	public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double setting)
    	{
    		String dn = device.getDeviceName().trim();
    		if (error != 0)
    		{
    			pt("read setting error = " + error + " device = " + dn);
    		}

    		if (dn.equalsIgnoreCase(DEVICE_META[0]))
    		{
    			tempSP = setting;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_META[1]))
    		{
    			tempOFC = setting;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_META[2]))
    		{
    			tempFR = setting;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_META[3]))
    		{
    			// DEVICE_META[3] is the commit point: any difference from the current values marks
    			// a restart, then all four values are committed. For example, a change of OFN from
    			// 64 to 128 triggers a rebuild.
    			tempOFN = setting;
    			if (currentSP != tempSP ||
    			currentOFC != tempOFC ||
    			currentFR != tempFR ||
    			currentOFN != tempOFN)
    			{
    				needRestartFTJob = true;
    			}
    			currentSP = tempSP;
    			currentFR = tempFR;
    			currentOFN = tempOFN;
    			currentOFC = tempOFC;
    			if (needRestartFTJob && isSocketConnected)
    			{
    				// needRestartFTJob is true here, so initReadJobFT rebuilds at once on this
    				// callback thread without waiting.
    				initReadJobFT();
    			}
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_META[4]))
    		{
    			// A setting of 0 closes the sockets and stops every job, and closeSocket then
    			// sleeps 60 seconds on this thread.
    			if (setting == 0)
    			{
    				if (isSocketConnected)
    				{
    					pt("1.close socket");
    					closeSocket();
    				}

    			}
    			else if (setting == 1 && isSocketConnected == false)
    			{
    				// The flag is set first so that initReadJobFT inside reInit does not wait.
    				// Values other than 0 and 1, and 1 while connected, are ignored.
    				needRestartFTJob = true;
    				reInit();
    			}
    		}
    	}

    }

    /**
     * this class receives beam devices
     *
     */
    public class SingleReadDisposition implements ReadingCallback
    {
    	/**
    	 * Readings with an error are dropped; the others are stored by device name into the value
    	 * fields.
    	 */
    	public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading)
    	{
    		
    		if (error != 0)
    		{
    			pt("2.reading error=" + error + " device = " + device.getDeviceName());
    			return;
    		}
    		String dn = device.getDeviceName().trim();

    		if (dn.equalsIgnoreCase(DEVICE_BEAM[0]))
    		{
    			valueSbdpws = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[1]))
    		{
    			valueSbdaws = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[2]))
    		{
    			valueSbdpms = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[3]))
    		{
    			valueSbdams = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[4]))
    		{
    			valueIbeam = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[5]))
    		{
    			valueEring = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[6]))
    		{
    			valueCase = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[7]))
    		{
    			valueCoalp = reading;
    		}
    		else if (dn.equalsIgnoreCase(DEVICE_BEAM[8]))
    		{
    			// Any positive reading of DEVICE_BEAM[8] switches to raw mode; zero or below
    			// switches FFT processing back on.
    			doProcessFFT = reading > 0 ? false : true;
    		}
    	}
    }

    
    
    /**
     * This method combines proton and antiproton readings
     * with the correction coefficients
     * @param protData is double array of proton
     * @param pbarData is double array of antiproton
     */
    public void processFFTValue(double [] protData, double[] pbarData)
    {
    	
    	// Use the shorter of the two arrays; the first two
    	// elements are skipped
    	int ll = protData.length;
    	if (pbarData.length < ll) 
    		ll = pbarData.length;
    	ll -= 2;
    	// currentID_FT comes from the calling FTDisposition: ids 1 and 3 write the horizontal
    	// results, and everything else writes the vertical ones.
    	if (currentID_FT == ID_FT_1 || currentID_FT == ID_FT_3)
    	{
    		
        	// Result arrays are reused and reallocated only when shorter than ll, so they can be
        	// longer and keep trailing values from an earlier call; the whole array is sent.
        	if(resultFFTPH == null)
        	{
        		resultFFTPH = new double[ll];
        	}
        	else
        	{
        		if (resultFFTPH.length < ll)
        		{
                	resultFFTPH = new double[ll];
        			
        		}
        	}
    		
    		if(resultFFTAH == null)
        	{
    			resultFFTAH = new double[ll];
    			
        	}
        	else
        	{
        		if (resultFFTAH.length < ll)
        		{
                	resultFFTAH = new double[ll];
        			
        		}
        	}
         	// Reads (real, imaginary) pairs from index 2 onward and writes them shifted down by
         	// two. For example, lengths 10 and 12 give ll = 8, i runs 2, 4, 6, 8, and results fill
         	// indices 0 to 7.
         	for (int i = 2; i < ll + 1; i = i +2)
         	{
         		int j = i - 2;
        		double realProt = protData[i];
        		double imagProt = protData[i+1];
        		double realPbar = pbarData[i];
        		double imagPbar = pbarData[i+1];
        		
        		// Result 1
        		double realRProt = realProt * coefHPforP[0] - imagProt * coefHPforP[1] + realPbar * coefHAforP[0] - imagPbar * coefHAforP[1];
        		double imagRProt = imagProt * coefHPforP[1] + realProt * coefHPforP[0] + imagPbar * coefHAforP[1] + realPbar * coefHAforP[0];
        		
        		// With the current tables, proton (3, 2) gives (3 - 2, 2 + 3) = (1, 5), and the
        		// antiproton terms add zero.
        		resultFFTPH[j] = realRProt;
        		resultFFTPH[j+1] = imagRProt;
        		
        		// Result 2
        		double realRPbar = realProt * coefHPforA[0] - imagProt * coefHPforA[1] + realPbar * coefHAforA[0] - imagPbar * coefHAforA[1];
        		double imagRPbar = imagProt * coefHPforA[1] + realProt * coefHPforA[0] + imagPbar * coefHAforA[1] + realPbar * coefHAforA[0];
        		
        		resultFFTAH[j] = realRPbar;
        		resultFFTAH[j+1] = imagRPbar;
         		
         	}
    	} 		
    	else
    	{
    		if(resultFFTPV == null)
        	{
    			resultFFTPV = new double[ll];
        	}
        	else
        	{
        		if (resultFFTPV.length < ll)
        		{
                   	resultFFTPV = new double[ll];
        			
        		}
        	}        		
    		if(resultFFTAV == null)
        	{
    			resultFFTAV = new double[ll];
        	}
        	else
        	{
        		if (resultFFTAV.length < ll)
        		{
                	resultFFTAV = new double[ll];
        			
        		}
        	}
            
         	// Same indexing as the horizontal loop, using the vertical coefficient tables.
         	for (int i = 2; i < ll + 1; i = i +2)
         	{
         		int j = i - 2;

        		double realProt = protData[i];
        		double imagProt = protData[i+1];
        		double realPbar = pbarData[i];
        		double imagPbar = pbarData[i+1];
        		
        		// Result 1
        		double realRProt = realProt * coefVPforP[0] - imagProt * coefVPforP[1] + realPbar * coefVAforP[0] - imagPbar * coefVAforP[1];
        		double imagRProt = imagProt * coefVPforP[1] + realProt * coefVPforP[0] + imagPbar * coefVAforP[1] + realPbar * coefVAforP[0];
        		
        		resultFFTPV[j] = realRProt;
        		resultFFTPV[j+1] = imagRProt;
        		
        		// Result 2
        		double realRPbar = realProt * coefVPforA[0] - imagProt * coefVPforA[1] + realPbar * coefVAforA[0] - imagPbar * coefVAforA[1];
        		double imagRPbar = imagProt * coefVPforA[1] + realProt * coefVPforA[0] + imagPbar * coefVAforA[1] + realPbar * coefVAforA[0];
        		
        		resultFFTAV[j] = realRPbar;
        		resultFFTAV[j+1] = imagRPbar;
         			
         	}
    	}
    }
    /**
     * create 4 socket connections, 1 for each socket thread
     */
    private void initSocket()
    {
    	try
    	{
    		socket_1 = SocketChannel.open(new InetSocketAddress("fit-a.example", 4026));
    		pt("socket 1 created fit-a.example");

    		socket_2 = SocketChannel.open(new InetSocketAddress("fit-a.example", 4027));
    		pt("socket 2 created fit-a.example");

    		socket_3 = SocketChannel.open(new InetSocketAddress("fit-b.example", 4028));
    		pt("socket 3 created fit-b.example");

    		socket_4 = SocketChannel.open(new InetSocketAddress("fit-b.example", 4029));
    		pt("socket 4 created fit-b.example");

    		st0Data.putScaled(2.0);
    		isSocketConnected = true;


    		// Each SocketThread copies the socket field when constructed, so the threads must be
    		// created after the channels are opened.
    		socketThread_1 = new SocketThread(1);
    		socketThread_2 = new SocketThread(2);
    		socketThread_3 = new SocketThread(3);
    		socketThread_4 = new SocketThread(4);

    		pt("1.succeed in create all socket");
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		pt("2.close socket");
    		closeSocket();
    	}
    }

    /**
     * Holds one channel plus the next array to send; its run() is invoked directly as a plain
     * method.
     */
    private class SocketThread extends Thread
    {
    	/**
    	 * Ids 1 and 2 send the proton beam values in slots 11 and 12; ids 3 and 4 send the
    	 * antiproton ones.
    	 */
    	int myId;
    	private int id;
    	private int readLen, sendLen;
    	private SocketChannel socketChannel;
    	/**
    	 * Set by FTDisposition just before each run() call.
    	 */
    	public double[] data;

    	public SocketThread(int i)
    	{
    		id = i;
    		myId = id;
    		pt("\t\t create socket " + id);
    		switch(id)
    		{
    		case 1:
    			socketChannel = socket_1;
    			break;
    		case 2:
    			socketChannel = socket_2;
    			break;
    		case 3:
    			socketChannel = socket_3;
    			break;
    		case 4:
    			socketChannel = socket_4;
    			break;
    		}
    	}

    	/**
    	 * call sendData
    	 */
        public void run()
        {
        	sendData();
        }

    	/**
    	 * send out a double array to socketChannel, and call setDevices to store output from socketChannel
    	 */
        private void sendData()
        {
    		double[] newData = null;
    		newData = data;

    		if (socketChannel == null)
    		{
    			pt(id + " socket channal is null...");
    			return;
    		}

    		try
    		{
    			// The 20000-byte buffer holds 2500 doubles, written big-endian by ByteBuffer
    			// default. A put beyond that capacity is logged by the inner catch and skipped.
    			ByteBuffer bbSend = ByteBuffer.allocate(20000);
    			bbSend.clear();
    			DoubleBuffer db = bbSend.asDoubleBuffer();
    			db.clear();
    			// The absolute puts on the double view leave bbSend's position at 0, which is why
    			// position and limit are set explicitly before writing.
    			db.put(0, 1.0);
    			int len = (13 + newData.length) * 8;
    			// Slot 1 carries codeSwapDouble and slot 2 the byte length len.
    			db.put(1, codeSwapDouble);
    			db.put(2, len);
    			db.put(3, currentFR);
    			db.put(4, currentSP);
    			db.put(5, currentOFN);
    			db.put(6, currentOFC);
    			db.put(7, valueEring);
    			db.put(8, valueCase);
    			db.put(9, valueCoalp);
    			db.put(10,valueIbeam);
    			if (myId < 3)
    			{
    				db.put(11, valueSbdpws);
        			db.put(12, valueSbdpms);
    			}
    			else
    			{
    				db.put(11, valueSbdaws);
        			db.put(12, valueSbdams);
    			}

    			db.put(13, lastFreshness % 32678);
    			for (int i = 0; i < newData.length; i++)
    			{
    				try
    				{
    					db.put(i + 14, newData[i]);
    				}
    				catch (Exception e)
    				{
    					pt("id =" + id + " i=" + i + " bbsend.position=" + db.position() + " bbsend.remain = " + db.remaining() + " newData.leng=" + newData.length);
    					e.printStackTrace();
    				}
    			}
    			try
    			{
    				// The limit is len bytes from the start, so only that prefix of the buffer is
    				// written.
    				bbSend.position(0);
    				bbSend.limit(len);
    				sendLen = socketChannel.write(bbSend);
    			}
    			catch (Exception ex)
    			{
    				pt(id + " error: position=" + bbSend.position() + " len=" + len);
    				ex.printStackTrace();
    				// A write exception restarts everything through processException on this same
    				// thread.
    				processException();
    				return;
    			}
    			if (sendLen != len)
    			{
    				pt(id + "----------- 1.send error,sendLen = " + sendLen);
    				// Up to three more writes of whatever remains past the buffer's position.
    				for (int i = 0; i < 3; i++)
    				{
    					sendLen = socketChannel.write(bbSend);
    					if (sendLen == len)break;
    				}
    			}
    			if (sendLen != len)
    			{
    				pt(id + "----------- 2.another send 3 time fail,abort,sendLen = " + sendLen);
    				// After failed retries the send is abandoned without reading a reply and
    				// without a restart.
    				return;
    			}
    			pt(id + " done send data,len=" + len + ", sendLen=" + sendLen);

    			ByteBuffer bbRead = ByteBuffer.allocate(20000);
    			double[] output = null;
    			bbRead.clear();
    			
    			readLen = 0;
    			int loop = 0;
    			// At most five reads, accumulated until len bytes have arrived.
    			while ((readLen < len) && (loop < 5))
    			{
    				readLen = readLen + socketChannel.read(bbRead);
    				bbRead.position(readLen);
    				loop++;
    			}
    			
    			// A reply shorter than len or more than 80 bytes longer triggers a full restart.
    			if ((readLen < len) || (readLen > (len+80)))
    			{
    				pt("discard " + id + " readLen=" + readLen + " len=" + len + " loop=" + loop + " remaining=" + bbRead.remaining() + " position=" + bbRead.position() + " arrayoffset=" + bbRead.arrayOffset());
    				pt("begin recreate socket " + id);
    				processException();
    				pt("end recreate socket " + id);
    				return;
    			}
    			// Decodes the received bytes as big-endian doubles, matching how the request was
    			// written.
    			output = ToFromBytes.bytes2doublesBigEndian(bbRead.array(), 0, readLen);
    			pt(id + "  " + readLen + " len=" + len + " [0] = " + output[0] + " [1]=" + output[1] + " [2]=" + output[2] + " output length=" + output.length);
    			setDevices(output);
    		}
    		catch(IOException ioe)
    		{
    			ioe.printStackTrace();
    			pt("\n\nsocket broken: " + ioe.toString());
    			processException();
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
        }

    	/**
    	 * set the output data to accelerator devices
    	 * @param acnetValue is output returned from socketChannel
    	 */
    	private void setDevices(double[] acnetValue)
    	{
    		double cmd = acnetValue[0];
    		if (cmd == 3) return;
    		if (cmd != 2 && cmd != 0)
    		{
    			pt("------ wrong return cmd=" + cmd);
    			return;
    		}

    		try
    		{
    			OpenAccessClientReadingSettingData clientData;

    			clientData = (OpenAccessClientReadingSettingData) repository.getClientData(DEVICE_T[id - 1], 12);
    			clientData.putScaled(acnetValue[1]);

    			clientData = (OpenAccessClientReadingSettingData)repository.getClientData(DEVICE_W[id - 1], 12);
    			clientData.putScaled(acnetValue[2]);

    			clientData = (OpenAccessClientReadingSettingData)repository.getClientData(DEVICE_E[id - 1], 12);
    			clientData.putScaled(acnetValue[3]);

    			clientData =(OpenAccessClientReadingSettingData) repository.getClientData(DEVICE_C[id - 1], 12);
    			clientData.putScaled(acnetValue[4]);

    			clientData = (OpenAccessClientReadingSettingData) repository.getClientData(DEVICE_M[id - 1], 12);
    			clientData.putScaled(acnetValue[5]);

    			clientData = (OpenAccessClientReadingSettingData) repository.getClientData(DEVICE_V[id - 1], 12);
    			clientData.putScaled(acnetValue[6]);

    			clientData = (OpenAccessClientReadingSettingData)repository.getClientData(DEVICE_D[id - 1], 12);
    			clientData.putScaled(acnetValue[7]);

    			clientData = (OpenAccessClientReadingSettingData)repository.getClientData(DEVICE_B[id - 1], 12);
    			clientData.putScaled(acnetValue[8]);

    			clientData = (OpenAccessClientReadingSettingData)repository.getClientData(DEVICE_Z[id - 1], 12);
    			clientData.putScaled(acnetValue[9]);

    			if (cmd == 2)
    			{
    				double[] rc = new double[acnetValue.length - 10];
    				System.arraycopy(acnetValue, 10, rc, 0, rc.length);
    				clientData = (OpenAccessClientReadingSettingData)repository.getClientData(DEVICE_R[id - 1], 12);
    				clientData.putScaled(0, rc);
    			}
    		}
    		catch(Exception e){e.printStackTrace();}

    	}

    	int numSetting = 0;
   	}

   /**
     * process read/send fail.
    * Close all sockets and jobs, re-create sockets, jobs.
    */
   private void processException()
   {
 	  try
 	  {
 		  if (isProcessException)
 		  {
 			  pt("is processing exception");
 			  return;
 		   }
 		  pt("------------process Exception: begin");
 		  isProcessException = true;
 		  closeSocket();

 		  Thread.sleep(60000);
 		  needRestartFTJob = true;
 		  clientDownloadComplete(false); // re-create jobs, socket, etc.
 		  pt("------------process Exception: end");
 		  
 	  }
 	  catch (Exception ex){ex.printStackTrace();	  }
 	  // Cleared even when an exception was caught, so the next failure can trigger another
 	  // restart.
 	  isProcessException = false;
   }

   /**
    * Client has been destroyed.
   */
   public void clientTermination()
   {
	   pt("clientTermination");
	   closeSocket();
   }
	
    /**
    * Sends a final command on each socket thread,
    * then closes all sockets and jobs.
    */
	protected void finalize() throws Throwable
	{
		socketThread_1.data[0] = 10;
		socketThread_2.data[0] = 10;
		socketThread_3.data[0] = 10;
		socketThread_4.data[0] = 10;

		socketThread_1.run();
		socketThread_2.run();
		socketThread_3.run();
		socketThread_4.run();

		try
		{
			Thread.sleep(200);
			pt("finalize");
			closeSocket();
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Close all sockets & related read jobs.
	 */
	private void closeSocket()
	{
		try
		{
  		    if (readJob_1_FT != null)
			{
				pt("\t\tread 1 stoped");
				readJob_1_FT.stop();
				readJob_1_FT.clearReferences();
				readJob_1_FT = null;
			}
		    if (readJob_2_FT != null)
			{
				pt("\t\tread 2 stoped");
				readJob_2_FT.stop();
				readJob_2_FT.clearReferences();
				readJob_2_FT = null;
			}

		    if (readJob_3_FT != null)
			{
				pt("\t\tread 3 stoped");
				readJob_3_FT.stop();
				readJob_3_FT.clearReferences();
				readJob_3_FT = null;
			}

		    if (readJob_4_FT != null)
			{
				pt("\t\tread 4 stoped");
				readJob_4_FT.stop();
				readJob_4_FT.clearReferences();
				readJob_4_FT = null;
			}

		    if (readJob_beam != null)
			{
				pt("\t\tread beam stoped");
				readJob_beam.stop();
				readJob_beam.clearReferences();
				readJob_beam = null;
			}
		    if (readJob_meta != null)
			{
				pt("\t\tread meta stoped");
				readJob_meta.stop();
				readJob_meta.clearReferences();
				readJob_meta = null;
			}
		    if (socketThread_1 != null)
			{
				pt("\t\tthread 1 interrupted");
				socketThread_1.interrupt();
			}
			if (socketThread_2 != null)
			{
				pt("\t\tthread 2 interrupted");
				socketThread_2.interrupt();
			}
			if (socketThread_3 != null)
			{
				pt("\t\tthread 3 interrupted");
				socketThread_3.interrupt();
			}
			if (socketThread_4 != null)
			{
				pt("\t\tthread 4 interrupted");
				socketThread_4.interrupt();
			}
			socketThread_1.join();
			socketThread_2.join();
			socketThread_3.join();
			socketThread_4.join();

			socketThread_1 = null;
			socketThread_2 = null;
			socketThread_3 = null;
			socketThread_4 = null;

			if (socket_1 != null)socket_1.close();
			if (socket_2 != null)socket_2.close();
			if (socket_3 != null)socket_3.close();
			if (socket_4 != null)socket_4.close();

			pt("\n\n\nclose all sockets successfully....");
			// The status goes to 0 only after every channel has closed; an earlier exception skips
			// this step.
			st0Data.putScaled(0.0);
			isSocketConnected = false;
			Thread.sleep(60000);
		}
	    catch (Exception e){e.printStackTrace();	}
	}
	
	
	/**
	 * A stored copy of one FT reading, with its arrival time and its first element as freshness.
	 */
	public class oneFFT
	{
		public long timeReceived;
		public int freshness;
		public double [] data;
		
		oneFFT(double[] readings)
		{
			timeReceived = (new Date()).getTime();
			data = new double[readings.length];
			freshness = (int) readings[0];
			// The reading is copied element by element into a new array.
			System.arraycopy(readings, 0, data, 0, readings.length);
		}
		void printIt()
		{
			System.out.println(" ...   Time Received " + (new Date(timeReceived)).toString());
			System.out.println(" ...   freshness " + freshness);
			// Prints the (real, imaginary) pair at the middle index.
			int ll2 = data.length/2;
			System.out.println(" .....Real and imaginary part at center frequency " + data[ll2] + " " + data[ll2+1]);
			System.out.println(" ...... -------------" );
		}
	}
	
	/**
	 * Unmatched readings for one particle and plane, keyed by freshness, with eviction of the
	 * oldest key once ten are held.
	 */
	public class FFTSet extends HashMap<Integer,oneFFT>
	{
		private static final long serialVersionUID = 1L;
		public static final int maxSize = 10;
		/**
		 * Equal to Integer.MAX_VALUE; half of it is the threshold used once the keys have
		 * restarted from a lower value.
		 */
		public static final int maxOldestKey = 2147483647;
		public static final int maxOldestKeyBy2 = maxOldestKey/2;
		
		boolean isProton;
		boolean isHor;
		int mostRecentKey;
		int oldestKey;
		boolean keyReset;
		
		public FFTSet(boolean isP, boolean isH)
		{
			super(maxSize);
			isProton = isP;
			isHor = isH;
			mostRecentKey = -1;
			oldestKey = -1;
			keyReset = false;
		}
		
		/**
		 * Evicts using the oldestKey from the previous call, recomputes oldestKey as the smallest
		 * key, then stores the new reading.
		 */
		public void putFFT(double [] data)
		{
			oneFFT fNew;
			fNew = new oneFFT(data);

			// Eviction happens before the new entry is added, so a full set drops to nine and then
			// returns to ten.
			if (this.size() == maxSize)this.remove(new Integer(oldestKey));	

			// Now compute oldest key 
			Set<Integer> keys = this.keySet();
			if (keyReset == false)
			{
				oldestKey = Integer.MAX_VALUE;
				// HashMap itself is not synchronized, so the iteration locks the key-set view.
				synchronized (keys)
				{
					Iterator<Integer> it = keys.iterator();
					while (it.hasNext())
					{
						Integer iKey = it.next();
						if (iKey.intValue() < oldestKey)
						{
							oldestKey = iKey.intValue();
						}
					}
				}
			}
			else
			{
				// Once a key has gone backwards, only keys above maxOldestKeyBy2 count, and
				// oldestKey ends at -1.
				oldestKey = Integer.MAX_VALUE;
				synchronized (keys)
				{
					Iterator<Integer> it = keys.iterator();
					while (it.hasNext())
					{
						Integer iKey = it.next();
						if (iKey.intValue() > maxOldestKeyBy2)
						{
							if (iKey.intValue() < oldestKey)
							{
								oldestKey = iKey.intValue();
							}
						}
					}
				}
				if (oldestKey == Integer.MIN_VALUE)
				{
					this.clear();
				}
				oldestKey = -1;
			}
				
			int newKey = (int) data[0];
			// For example, after keys 5, 6 and 7, an arriving 3 sets keyReset, and it stays set
			// for this set's lifetime.
			if (newKey < mostRecentKey)
			{
				keyReset = true;
			}
			mostRecentKey = newKey;
			this.put(new Integer(newKey), fNew);
		}
		
		/**
		 * Callers check containsKey first, since a missing key makes get return null here.
		 */
		double[] getData(Integer key)
		{
			return this.get(key).data;
		}
		
		/**
		 * Debug dump, printed only while classBugs is set.
		 */
		void printIt()
		{
			if (classBugs == false) return;
			if (isProton)
			{
				if (isHor)
				{
					System.out.println(" Dump of Corrected Containers for Proton Horizontal ");
				}
				else
				{
					System.out.println(" Dump of Corrected Containers for Proton Vertical ");
				}
			}
			else
			{
				if (isHor)
				{
					System.out.println(" Dump of Corrected Containers for AntiProton Horizontal ");
				}
				else
				{
					System.out.println(" Dump of Corrected Containers for AntiProton Vertical ");
				}
			}
			System.out.println(" Most Recent Key " + mostRecentKey);
			System.out.println(" oldestKey " + oldestKey);
			if (keyReset)
			{
				System.out.println(" Key has been reset recently ");
			}
			 Set<Integer> allKeys = this.keySet();
			 Iterator<Integer> it = allKeys.iterator();
			 while (it.hasNext() )
			 {
				 Integer iKey = it.next();
				 System.out.println(" For  key " + iKey.toString());
				 this.get(iKey).printIt();
			 }
			 System.out.println(" ------------------------------------");
		}
	}

}
