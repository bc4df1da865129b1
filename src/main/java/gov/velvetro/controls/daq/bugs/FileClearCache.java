package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * FileClearCache class spawns a thread and runs clear cache for a path
 * on each engine of the engine list passed to constructor<br>
 * <p>
 */
public class FileClearCache
	{
	private static boolean classBugs = false;
	private static int numFileClearCache = 0;
	private static int numFileClearCacheEngine = 0;
	private static int numFileClearCacheEngineException = 0;
	private static Date lastClearedStatistics = null;
	private static int numReportStatistics = 0;
	private String path;
	private List<String> reportEngines = new LinkedList<String>();
	private PrintWriter pw;
	private int typeCode;
	private int subTypeCode;
	private String debugString;
	//----------------------------------------------------------------
	
	/**
	 * Constructor to FileClearCache
	 * @param enginePrefix comma separated list, eg: ALL, DCE, DAE or an engine name
	 * @param path a valid path to java file in classPath
	 * @param type passed on to typeCode for ClearCache API
	 * @param subType passed on to subTypeCode for ClearCache API
	 * @param debugStr passed on to debugString for ClearCache API
	 */
	public FileClearCache(String enginePrefix, String path, 
							int type, int subType, String debugStr)
		{
		// The constructor does all the work: it resolves the engine list, opens the output file
		// and starts a background thread. It returns before any engine is contacted, and a null
		// enginePrefix throws here.
		boolean wantDAE = false;
		boolean wantDUE = false;
		boolean wantDCE = false;
		boolean wantDSE = false;
		boolean wantDPE = false;
		StringBuffer errStr = new StringBuffer();
		
		if ( classBugs)
			System.out.println(this.toString() + "engineList: " + enginePrefix + ", path: " + path);
		
		numFileClearCache++;
			
		typeCode = type;
		subTypeCode = subType;
		debugString = debugStr;
		
		// turn this into a list
		StringTokenizer parser = new StringTokenizer(enginePrefix.trim(), ",", false);
		
		/*
		 * Determine what enginePrefix to report on: DAE/DUE/DCE/DSE/DPE/other engine
		 */
		while (parser.hasMoreTokens())
			{
			// Tokens are trimmed and uppercased, so " dae , All " selects DAE and ALL, and single
			// engine names are looked up in upper case.
			String engineClass = parser.nextToken().trim().toUpperCase();
			if ( classBugs)
				System.out.println(this.toString() + " token: " + engineClass);
			
			if (engineClass.equals("ALL"))		// all engines
				{
				wantDAE = true;
				wantDUE = true;
				wantDCE = true;
				wantDSE = true;
				wantDPE = true;
				}
			else if (engineClass.equals("DAE"))
				{
				wantDAE = true;
				}
			else if (engineClass.equals("DUE"))		// do all exception engines
				{
				wantDUE = true;
				}
			else if (engineClass.equals("DCE"))		// do all exception engines
				{
				wantDCE = true;
				}
			else if (engineClass.equals("DSE"))		// do all exception engines
				{
				wantDSE = true;
				}
			else if (engineClass.equals("DPE"))		// do all exception engines
				{
				wantDPE = true;
				}
			else 
				{
				// Anything that is not a family name must be a known node. An unknown one is kept
				// in errStr and written once the file is open. A node named here is added even if
				// it is not operational. It is added again if its family is also requested, so
				// that engine would be cleared twice.
				AcnetNodeInfo anInfo = AcnetNodeInfo.get(engineClass);
				if ( classBugs)
					System.out.println(this.toString() + "AcnetNodeInfo for: " + engineClass + ": " + anInfo);
		
				if (anInfo != null) // coool, a one shot....
					reportEngines.add(anInfo.toString());
				else
					errStr.append("Invalid enginePrefix or unknown AcnetNodeInfo: " + engineClass + "\r\n");			
				}	
			}
		
		this.path = path;

		// open output file for results
		String javaClsNm = path.substring(path.lastIndexOf(".") + 1);							
		// The file name joins the text after the last dot of path, the engine list with commas
		// turned into underscores, and the date. Path "a.b.Foo" with "DAE,DCE" gives
		// "Foo_DAE_DCE_<date>.txt", and with no dot the whole path is used.
		pw = Monitor.daePrintWriter("stats", "ClearCache_", javaClsNm + "_" + 
			enginePrefix.replace(',', '_') + "_" + new Date().toString() + ".txt", 25, 30);
		if (errStr.length() != 0)
			pw.print(errStr);	
		
		if ( classBugs)
			System.out.println(this.toString() + "DAE: " + wantDAE + ", DUE: " + wantDUE + 
				", DCE: " + wantDCE + ", DSE: " + wantDSE + ", wantDPE: " + wantDPE);
		
		/*
		 * Expand exception-driven enginePrefixes
		 */
		AcnetNodeInfo anInfo = null;
		// Family flags select only operational engines, matched by the start of their name.
		Iterator<AcnetNodeInfo> anItorator = AcnetNodeInfo.getOperationalEngines().iterator();
		while (anItorator.hasNext())
			{
			anInfo = anItorator.next();
			String tmpString = anInfo.toString();
			if ( classBugs)
				System.out.println(this.toString() + "checking engine: " + tmpString);
			
			if (tmpString.startsWith("DAE") && wantDAE)
				reportEngines.add(anInfo.toString());
			else if (tmpString.startsWith("DUE") && wantDUE)
				reportEngines.add(anInfo.toString());
			else if (tmpString.startsWith("DCE") && wantDCE)
				reportEngines.add(anInfo.toString());
			else if (tmpString.startsWith("DSE") && wantDSE)
				reportEngines.add(anInfo.toString());
			else if (tmpString.startsWith("DPE") && wantDPE)
				reportEngines.add(anInfo.toString());
			else continue;		// its for an unwanted exception driven engine
			}
	
		// catch all engines not operational
		if (reportEngines.size() == 0)
			{
			// When no engine matched, the file gets this message and is closed, and no thread is
			// started.
			System.out.println(this.toString() + "nothing to gather from " + enginePrefix);
			pw.println(this.toString() + "nothing to gather from " + enginePrefix);
			pw.close();
			return;
			}
			
		// The list is sorted so results appear in engine name order.
		Collections.sort(reportEngines);
		if ( classBugs)
			System.out.println(this.toString() + "engine list size: " + reportEngines.size());
			
		new Thread(new Runnable()
			{
			public void run()
				{
				// Inside the anonymous Runnable, this is the Runnable, so the thread is named by
				// its default Object.toString rather than the "FileClearCache " prefix.
				Thread.currentThread().setName(this.toString());
				begin();
				}
			}).start();
		
		}
	//----------------------------------------------------------------
	/**
	 * Iterate over the engine list and perform clear cache of path on each engine.
	 */
	private void begin()
		{
		long startTime = System.currentTimeMillis();
		DaqUser aDaqUser = null;
		String resultString = null;
		Iterator<String> anIterator = reportEngines.iterator();
		
		while (anIterator.hasNext())
			{
			String engineName = anIterator.next();
			// Engines are handled one at a time. A failure is counted and logged to the file, and
			// the loop moves on to the next engine.
			try
				{
				if ( classBugs)
				{   // for FAST debugging...
					System.out.println(this.toString() + engineName + ", " + path);
				}
				numFileClearCacheEngine++;
				aDaqUser = DaqWho.getEngineDaqUser("FileClearCache", engineName);
				resultString = aDaqUser.getClearCache("DaeBug", "ClearCache", 
								path, typeCode, subTypeCode, debugString);
				if ( classBugs)
				{
					System.out.println(resultString);
				}
	
				// print results and get outa dodge
				pw.println("Engine: " + engineName + "\r\n" + resultString);
				}
			catch (Exception e)
				{
				numFileClearCacheEngineException++;
				System.out.println("Engine: " + engineName + ", exception: " + e);
				e.printStackTrace();
				pw.println("Engine: " + engineName + ", exception: " + e);	
				}
			finally
				{
				if (aDaqUser != null)
					{
					try
						{
						aDaqUser.disconnectDataAcquisitionServer();
						}
					catch (Exception e)
						{
						System.out.println("Engine: " + engineName + ", disconnect exception: " + e);
						}
					aDaqUser = null;
					}
				}
			
			}
		// The file is closed once, after every engine; after construction only this thread writes
		// to pw.
		pw.close();		// done, all done..
		System.out.println(this.toString() + "finished in " + (System.currentTimeMillis()  - startTime) + " mSecs");
		
		}
	//----------------------------------------------------------------
	/**
	 * Prefix used in log messages.
	 * @return String
	 */
	@Override
	public String toString()
		{
		return "FileClearCache ";
		}
	//----------------------------------------------------------------
	/**
	 * This method sets the classBugs for the javaclass. 
	 * @param classBugs true to print debug output
	 */
	public static void setClassBugs(boolean classBugs) 
		{
		FileClearCache.classBugs = classBugs;
		}
	//----------------------------------------------------------------
	/**
	 * This method returns the classBugs for the javaclass. 
	 * @return boolean
	 */
	public static boolean isClassBugs() 
		{
		return classBugs;
		}
	//----------------------------------------------------------------
	/**
	 * This method returns transient stats info for the javaclass. 
	 * @return String
	 */
	public static String reportStatistics()
		{
		// Counters that are zero are left out of the report.
		numReportStatistics++;
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("\r\nFileClearCache:");
		
		if (numFileClearCache != 0)
			buf.append("\r\n\tnumFileClearCache: " + numFileClearCache);
		
		if (numFileClearCacheEngine != 0)
			buf.append("\r\n\tnumFileClearCacheEngine: " + numFileClearCacheEngine);
		
		if (numFileClearCacheEngineException != 0)
			buf.append("\r\n\tnumFileClearCacheEngineException: " + numFileClearCacheEngineException);
		
		if (lastClearedStatistics != null)
			buf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);		
		
		if (numReportStatistics != 0)
			buf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		
		buf.append("\r\n");
		
		return buf.toString();
		}
	//----------------------------------------------------------------
	/**
	 * This method clears transient stats info for the javaclass. 
	 */
	public static void clearStatistics()
		{
		lastClearedStatistics = new Date();
		numFileClearCache = 0;
		numFileClearCacheEngine = 0;
		numFileClearCacheEngineException = 0;
		}
	//----------------------------------------------------------------

	}
