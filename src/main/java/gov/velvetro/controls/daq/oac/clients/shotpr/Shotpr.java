/*
 * Runs a periodic measurement client that drives an external fitting service over a socket and
 * publishes the results to client devices. When the download completes, it launches the service
 * through a script, prepares the parameter devices and calls init. init opens the connection and
 * registers a 500 ms DeltaTimeEvent whose update calls read the command value from T:TU7ST1 and
 * pass it to executeStatus. executeStatus handles restart, disconnect and recalibration codes and
 * dispatches measurement modes. Those modes set proton bunch gates, request trace 0 and trace 1
 * fits, parse the text replies and write single values, per-bunch arrays and a rolling cache
 * average back to devices. The status handles, the connection, the gate settings and the cache
 * arrays are instance state that all these methods share.
 */
package gov.velvetro.controls.daq.oac.clients.shotpr;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Shotpr extends OpenAccessClientStub implements DataEventObserver,ReadingCallback {
	/**
	 * Every new instance is stored in the static thisClient, so dumpPool always reports on the
	 * most recently built instance.
	 */
	public Shotpr(OpenAccessClient client){
		super(client);
		thisClient = this;
	}
	/**
	 * Builds a fresh instance for the host's "SHOTPR" client on each call; nothing here caches it.
	 */
	public static Shotpr getShotpr() {
		return new Shotpr(OpenAccessHost.getClient("SHOTPR"));
	}
	/**
	 * Startup runs only while is_UP_t2fit is false, so later downloads do nothing once the script
	 * has been launched. If startVSA throws, the flag stays false, configClient and init are
	 * skipped, and the next download tries again. The counter only feeds the log line, and
	 * exceptions are printed, not rethrown.
	 */
	public void clientDownloadComplete( boolean isDatabaseDownload ) { 
	  numDownloadComplete++;
	  pt("clientDownloadComplete "+ numDownloadComplete );
	  try{
	    if(!is_UP_t2fit){
	      	startVSA();
	      	configClient();
	      	init();
	    }
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Launches the start script under the directory named by the dae.root system property.
	 * Runtime.exec returns without waiting for the script, so the START_SLEEP pause (2000 ms)
	 * comes before any connection attempt. The flag is set as soon as exec succeeds. An exec
	 * failure is printed and rethrown so that callers skip the rest of their startup.
	 */
	private void startVSA() throws Exception{
	  try {
	  	String root = System.getProperty("dae.root");
			Runtime.getRuntime().exec(root+"/gov/velvetro/controls/daq/oac/clients/shotpr/startT2fit.sh");
	    is_UP_t2fit = true;
	    Thread.sleep(START_SLEEP);
	    pt("t2FitProton started !!!!");
	  }catch (Exception ex) { 
	  	ex.printStackTrace(); 
	  	throw ex;
	  }
	}

	/**
	 * Sends the ending command only if this instance has launched the script; in executeStatus
	 * case 2 the caller closes the socket afterwards.
	 */
	public void clientTermination(){
		pt("1.shotpr termination, close VSA connection : ");
		if(is_UP_t2fit) sendVSACom(rootFitsDirectCom.cmd_EndingOAC);
	}
	/**
	 * Opens a new connection to hostName:hostPort and prepares the service. In runTestMode it
	 * first asks for simulated data, then it sends the initiate command. Zeroing vsaParameters
	 * makes synVSAParameters treat every nonzero parameter setting as changed, so all of them are
	 * sent again on the fresh connection. Any exception sets status 1 to 5 through
	 * noticeNoSocketConnection, which routes the next update into the wait-and-restart branch.
	 */
	private void initSocket() { 
		try {
			rootFitsDirectCom = new RootFitsDirectCom(hostName,hostPort);		
			if( runTestMode ) {
				String s = sendVSACom("SetForSimulatedData; 1");
				pt("\t\t-------run test mode, answer="+s );
			}
			String ss = sendVSACom(rootFitsDirectCom.cmd_InitiateRootFits);
			pt("init vsa = "+ss );
			if( vsaParameters != null ){
				for(int i=0; i< vsaParameters.length; i++ ) {
					vsaParameters[i] = 0d;
				}
			}
			synVSAParameters();
			pt("-------- assume shotpr connection created!");	
		} catch (Exception ex ) {
			ex.printStackTrace();
			noticeNoSocketConnection();
		}
  }

	/**
	 * Writes a status device by id: 1 is T:TU7ST1 (the command update reads), 2 is T:TU7ST2 (the
	 * previous command, kept by executeStatus), 3 is T:TU7ST3 and 10 is T:TU7CNP (cache size). Any
	 * other id is ignored. Missing handles are fetched again first, and write failures are only
	 * printed.
	 */
	private void setStatus(int id, double newStatus ) {
		if( st1Data == null || st2Data == null || st3Data == null || stcnData == null ) resetClientData();
		try {
			switch ( id ) {
				case 1: st1Data.putScaled(newStatus); 
						 break;
				case 2: st2Data.putScaled(newStatus); 
						 break;
				case 3: st3Data.putScaled(newStatus);
						 break;
				case 10: stcnData.putScaled(newStatus); 
						 break;
			}	
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the same ids as setStatus plus 11 (T:TUCLPH) and 12 (T:TUCLPV), the factors used by
	 * calculateEmittance. An unknown id or a failed read returns NaN. NaN never equals a status,
	 * so a mode that compares getStatus(1) with its own status stops at once if the read fails.
	 */
	private double getStatus( int id ) {
		if( st1Data == null || st2Data == null || st3Data == null || stcnData == null 
			|| phclData == null || pvclData == null )  resetClientData();
		try {
			switch ( id ) {
				case 1: return st1Data.getScaled(); 
				case 2: return st2Data.getScaled(); 
				case 3: return st3Data.getScaled();
				case 10: return stcnData.getScaled();
				case 11: return phclData.getScaled();
				case 12: return pvclData.getScaled();
			} 
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return Double.NaN;
	}
	/**
	 * Fetches all seven handles from the repository; setStatus, getStatus and setTubunc call it
	 * whenever a handle they need is null.
	 */
	private void resetClientData(){
		st1Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST1", 13);
		st2Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST2", 13);
		st3Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST3", 13);
		stcnData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7CNP", 13);
		buncData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TUBUNP", 13);
		phclData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TUCLPH", 13);
		pvclData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TUCLPV", 13);
	} 
	/**
	 * The order matters. BeamEnv and BunchGating must exist before any mode or calculateEmittance
	 * uses them. Status 1 is set to 512, so updates start in the selected-trace mode unless the
	 * value is changed. The DeltaTimeEvent is created only after the socket has been opened. The
	 * caches start with CACHE_MIN rows and checkCache later resizes them from T:TU7CNP.
	 */
	private void init() {
		pt("-----shotpr init 0");
			beamEnv = new BeamEnv(clientDaqUser, 2, false );
                
			bunchGating = new BunchGating(clientDaqUser );
			resetClientData();
			setStatus(1, 512 );
			setStatus(3, 0 );
			initSocket();
			event = new DeltaTimeEvent(UPDATE_FREQUENC);
			event.addObserver(this);
			cacheHFits = new double[CACHE_MIN][5];
			cacheVFits = new double[CACHE_MIN][5];
			pt("--------end oac SHOTPR init and reset 9 device-----0");
	} 
	/**
	 * Resetting the counter makes the next case-5 update close the socket and start counting
	 * rounds from zero.
	 */
	private void noticeNoSocketConnection(){
			wait_restart_count = 0;
			pt("noticeNoSocketConnection");
			setStatus(1,  5 ); //internal setting
	}
	/**
	 * Called on each DeltaTimeEvent tick; the selected measurement mode runs entirely within this
	 * call.
	 */
	public void update(DataEvent request, DataEvent reply) {
		UPDATE_COUNT++;
		double status = getStatus(1);
		pt("*********" +UPDATE_COUNT+ ".shotpr update " + status );
		executeStatus(status);
	}
	private void stopAllJob(){ 
	}
	/**
	 * Formats a parameter value for a command with no grouping separators and at most nine
	 * fraction digits, so 1234.5 becomes "1234.5". The decimal separator comes from the default
	 * locale's number instance.
	 */
	private String formatDouble( double dd ){
		String ss = "";
		DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance();
		df.applyPattern("#############.#########");  
		ss = df.format(dd);
		return ss;
	}
	/**
	 * Parses an array reply whose tokens, split on ';' and ',', are the command, the element
	 * count, one ignored token and then the values. For "GetRawData; 3, 0, 1.5, -2, x" the result
	 * is [1.5, -2.0, NaN]. A null or empty reply gives null, which the array overload of setClient
	 * skips. Fewer values than the count throws NoSuchElementException, and a non-numeric count
	 * throws NumberFormatException.
	 */
	private double[] parseArrayAnswer( String aa          ) {
		double[] rt=null;
		// answer: command; count, skipped token, values...
		if(aa == null || aa.trim().length()==0 ) return rt;
		StringTokenizer st = new StringTokenizer(aa, ";,");
		st.nextToken();
		String numS = st.nextToken();
		st.nextToken();
		int size = Integer.parseInt(numS.trim());
		rt = new double[size];
		for( int i=0; i<size; i++){
			String dd = st.nextToken().trim();
			// Only an optional minus, digits and an optional point pass this test, so a value
			// written with an exponent, such as 1e-5, is stored as NaN.
			if( dd.matches("[-]?\\d*[.]?\\d*"))
				rt[i] = Double.parseDouble(dd);
			else rt[i] = Double.NaN;
		}
		return rt;
	}
	/**
	 * Returns the number after the first ';' of a reply, so "GetTune; 0.585" gives 0.585. A null
	 * or blank reply gives 0, not NaN. A second token that is empty or not a plain decimal is
	 * logged and gives NaN. A reply with nothing after the first ';' throws
	 * NoSuchElementException.
	 */
	private double parseAnswer( String a ){
		double rr = Double.NaN;
		if(a == null || a.trim().equals("")) return 0.;

		StringTokenizer st = new StringTokenizer(a, ";");
		st.nextToken();
		String ss = st.nextToken().trim();
		if( ss.matches("[-]?\\d*[.]?\\d*") == false || ss.equals("") ){
			pt("invalid double format = " + ss );
 			return rr; 			
		}
		else return Double.parseDouble(ss);
	}
	/**
	 * Sends one command and returns its reply, making up to 50 attempts. The connection is opened
	 * lazily; initSocket assigns the field before it sends anything, so its own calls here do not
	 * reopen it. If opening fails, the field stays null, that attempt ends in the catch block, and
	 * the next attempt tries again. A null reply sets status 1 to 5 and returns null at once.
	 * After 50 attempts the last reply, which may still contain "Error", is returned.
	 */
	private String sendVSACom( String input ){
	  String rs = null;
	  for( int i =0; i< 50; i++ ) {
		  try{
	  		  if( rootFitsDirectCom == null ) initSocket();
	   	  rs = rootFitsDirectCom.sendCmdReceiveAnswer(input);
	  	  if( rs == null ){
	  	  	wait_restart_count = 0;
	  	  	setStatus(1, 5 );
	  	  	return null;
	  	  }
	      // A blank reply or one without "Error" ends the retries. Once status 1 is 0, an error
	      // reply is also returned without a retry.
	      if( rs.trim().equals("") || rs.indexOf("Error") < 0 || getStatus(1) == 0 ){
	           return rs;
	      }
	}catch (Exception ex)  { 
		ex.printStackTrace(); 
	  pt(i+"------input=" + input );
	  pt(i+"------answer = " + rs );
		noticeNoSocketConnection();
	}
}
	return rs;
	}
	/**
	 * Writes the bunch being measured to T:TUBUNP. The modes write 1 to 36 while stepping through
	 * bunches, and 999 before a run and on most early stops.
	 */
	private void setTubunc( int value ){
		  if( buncData == null ) resetClientData();
				try {
					buncData.putScaled(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  /**
   * Calls setReflectSettings(false) on the eleven parameter devices at OAC_DEVICES indexes 42 to
   * 52 (T:TUPCEN through T:TUPBUG). synVSAParameters reads the same devices with the same offset
   * of 42.
   */
  private void configClient() {
    for(int i=42; i<= 52; i++ ) {	 
				clientData = (OpenAccessClientReadingSettingData) repository.getClientData(OAC_DEVICES[i], 13 );
				clientData.setReflectSettings(false);
		}
  }
	/**
	 * Writes one scalar at element 0 through putScaledCopyDataBase. An unknown device or a failed
	 * write is logged with its name and skipped, so one bad device does not stop the writes after
	 * it.
	 */
	private void setClient(String dn, double value ){
		try {
			clientData = (OpenAccessClientReadingSettingData) repository.getClientData(dn, 13 );
			clientData.putScaledCopyDataBase(0, value);
		} catch ( Exception e ) {
			pt("error device: "+dn);
			e.printStackTrace();
		}
	}
	/**
	 * Writes an array starting at the given element. A null array, which parseArrayAnswer returns
	 * for an empty reply, is skipped and the device is left as it was.
	 */
	private void setClient(String dn, int element, double[] values ) {
		try {
			if( values == null ) return;
				clientData = (OpenAccessClientReadingSettingData) repository.getClientData(dn, 13 );
				clientData.putScaled(element, values);
		} catch ( Exception e ) {
			pt("set  device error "+dn);
			e.printStackTrace();
		}
	}


	/**
	 * Measures proton bunches 1 to 36 in turn, with only that bunch gated in both planes, and fits
	 * trace 0 and then trace 1. Each bunch's five values go into slot i of the [0][trace] arrays,
	 * and slot 0 collects their sum. The status is checked before each bunch, and a change stops
	 * the run with TUBUNP at 999. A trace that is not ready or does not fit ends the whole run
	 * before the per-bunch arrays are published. By then only the single-value devices and the
	 * cache hold the new values.
	 */
	private void runDefaultMode( double status ) {
		pt("begin default Mode " + status);
		double[] r=null;
		double[] s=null;
		double[] f=null;
		boolean trace0=false;
		boolean trace1=false;
		// The arrays are rebuilt on every run, so sums from an earlier run never carry over. Index
		// [0][0] holds trace 0 for the TUBPH devices, and [0][1] holds trace 1 for the TUBPV
		// devices.
		bunchTune = new double[2][2][37]; //user 0 index meanings sum
		bunchDPoP = new double[2][2][37];
		bunchChromaticity = new double[2][2][37];
		bunchEmittance = new double[2][2][37];
		bunchNoise = new double[2][2][37];
		boolean isFit=false;
		boolean[] gates = new boolean[37];

		//do proton
		pt("\t\tdo "+status+" proton 1");
		int count2=0;
		int count1=0;
		for(int i=0; i< 37; i++) gates[i] = false;
		for(int i=1; i< 37; i++ ) {
			//***check running status before process start
			double newStatus = getStatus(1);
			if( newStatus != status ){
				setTubunc(999);
                return;
			}			
			setTubunc(i);
			// Gate i opens and gate i-1 closes, so at i = 3 only gates[3] is true; gates[0] is
			// never opened.
			gates[i] = true;
  	    if( i > 1 ) gates[i-1] = false;
			String answer;
  	    try {
						bunchGating.setHorizontalProtonGates(gates);
						bunchGating.setVerticalProtonGates(gates);
  	    	// After the restart the code waits COMMON_SLEEP (2000 ms) before reading trace 0 for
  	    	// the new gate.
  	    	answer = sendVSACom(rootFitsDirectCom.cmd_RestartMeasurement);
  			Thread.sleep(COMMON_SLEEP);
  		} catch( Exception ex ) { 
  			ex.printStackTrace();
  		} 

  		//==== calculate paramaters of 0 trace data
			answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"0");
			if( answer == null ) {
				setTubunc(999);
				return;
			}
      // A '1' anywhere after the first character counts as ready. When the trace is not ready,
      // isFit is false.
      isFit = false;
      trace0 = answer.indexOf("1") > 0;
      if( trace0 ) {
				answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"0");
	pt("doFitModelOne 0 = " + answer );
        isFit = answer != null && answer.indexOf("1") > 0;
      }
      // A failed fit returns from the whole run, not just from this bunch, and TUBUNP keeps the
      // current bunch number.
      if( !isFit ) return;
			  answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"0");
	     	double t = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"0");
	     	double p = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"0");
	     	double c = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"0");
	     	double e = parseAnswer(answer);
       	// Emittance is scaled per plane by calculateEmittance before it is stored or summed.
       	e = calculateEmittance(e, 0);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
	     	double n = parseAnswer(answer);
	 			count1++;
			  answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"0");
	   		r = parseArrayAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"0");
		  	s = parseArrayAnswer(answer);
			  answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"0");
	  		f = parseArrayAnswer(answer);
				
	  		// Slot i keeps this bunch's value, and slot 0 gathers the sum that is divided by
	  		// count1 after the loop.
	  		bunchTune[0][0][i] = t; 
	  		bunchTune[0][0][0] += t; 
				bunchDPoP[0][0][i] = p; 
				bunchDPoP[0][0][0] += p; 
				bunchChromaticity[0][0][i] = c;
				bunchChromaticity[0][0][0] += c;
				bunchEmittance[0][0][i] = e;
				bunchEmittance[0][0][0] += e;
				bunchNoise[0][0][i] = n;
				bunchNoise[0][0][0] += n;

				//set values
				pt("t = "+t+" --p="+p+" --c="+c+" --e="+e+" --n="+n);
				setClient("T:TULPHT",t); 
				setClient("T:TULPHP",p); 
				setClient("T:TULPHC",c);  
				setClient("T:TULPHE",e); 
				setClient("T:TULPHN",n); 
				setClient("T:TUSPR1",0,r);
				setClient("T:TUSPS1",0,s);
				setClient("T:TUSPF1",0,f);
				double[] fc = new double[] { t, p, c, e, n };
				// Each successful fit also enters the id-0 cache, whose average goes to the TUVPH
				// devices.
				fillCacheFit(fc, 0);
			//do trace 1
			answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"1");
			if( answer == null ) {
				setTubunc(999);
				return;
			}
      isFit = false;
      trace1 = answer.indexOf("1") > 0;
      if( trace1 ) {
				answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"1");
        isFit = answer != null && answer.indexOf("1") > 0;
      }
      if( !isFit ) return;
			  answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"1");
	     	t = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"1");
	     	p = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"1");
	     	c = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"1");
	     	e = parseAnswer(answer);
      	e = calculateEmittance(e, 1);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
	     	n = parseAnswer(answer);
	      count2++;


			  answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"1");
	   		r = parseArrayAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"1");
		  	s = parseArrayAnswer(answer);
			  answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"1");
	  		f = parseArrayAnswer(answer);

				bunchTune[0][1][i] = t; 
				bunchTune[0][1][0] += t; 
				bunchDPoP[0][1][i] = p; 
				bunchDPoP[0][1][0] += p; 
				bunchChromaticity[0][1][i] = c;
				bunchChromaticity[0][1][0] += c;
				bunchEmittance[0][1][i] = e;
				bunchEmittance[0][1][0] += e;
				bunchNoise[0][1][i] = n;
				bunchNoise[0][1][0] += n;

	  		setClient("T:TULPVT",t); 
				setClient("T:TULPVP",p); 
				setClient("T:TULPVC",c);  
				setClient("T:TULPVE",e); 
				setClient("T:TULPVN",n);
				setClient("T:TUSPR2",0,r);
				setClient("T:TUSPS2",0,s);
				setClient("T:TUSPF2",0,f);
				double[] ffc = new double[] { t, p, c, e, n };
				fillCacheFit(ffc, 1);
			
		}
		// Turns the slot-0 sums into means. Reaching this point means all 36 bunches were fitted,
		// so tunes summing to 21.06 give 0.585.
		if( count1 != 0 ){
    	bunchTune[0][0][0] /= count1;
    	bunchDPoP[0][0][0] /= count1;
    	bunchChromaticity[0][0][0] /= count1;
    	bunchEmittance[0][0][0] /= count1;
    	bunchNoise[0][0][0] /= count1;
    }
    if( count2 != 0 ){
	  	bunchTune[0][1][0] /= count2; 
    	bunchDPoP[0][1][0] /= count2;
    	bunchChromaticity[0][1][0] /= count2;
    	bunchEmittance[0][1][0] /= count2;
    	bunchNoise[0][1][0] /= count2;	
	  }
	  // Element 0 of each published array is the mean, and elements 1 to 36 are the per-bunch
	  // values.
	  setClient("T:TUBPHT", 0, bunchTune[0][0]); 
 		setClient("T:TUBPHP", 0, bunchDPoP[0][0]); 
 		setClient("T:TUBPHC", 0, bunchChromaticity[0][0]); 
 		setClient("T:TUBPHE", 0, bunchEmittance[0][0]);
	  setClient("T:TUBPHN", 0, bunchNoise[0][0]);
	  setClient("T:TUBPVT", 0, bunchTune[0][1]); 
 		setClient("T:TUBPVP", 0, bunchDPoP[0][1]); 
 		setClient("T:TUBPVC", 0, bunchChromaticity[0][1]); 
 		setClient("T:TUBPVE", 0, bunchEmittance[0][1]);
	  setClient("T:TUBPVN", 0, bunchNoise[0][1]);	
		pt("end default mode "+status);
	}
	/**
	 * Used for status 516. It opens every proton gate, closes every antiproton gate and restarts
	 * once. For up to 300000 ms it then repeats a trace 0 fit and a trace 1 fit. Each round
	 * publishes the single values, arrays whose element 0 is the latest value and whose other
	 * elements are 0, and the raw, smoothed and fitted curves, and it feeds both caches. A status
	 * change or a failed fit returns at once, and any exception ends the run after being printed.
	 */
	private void runState516( double status ) {
			double[] r=null;
			double[] s=null;
			double[] f=null;
			boolean trace0=false;
			boolean trace1=false;
			boolean isFit=false;
			boolean[] trueGate = new boolean[37];
			boolean[] falseGate = new boolean[37];
			double[] tt = new double[37];
			double[] pp = new double[37];
			double[] cc = new double[37];
			double[] ee = new double[37];
			double[] nn = new double[37];
			for(int i=0; i< 37; i++ ) { 
				 trueGate[i] = true;
	    	 falseGate[i] = false;
	    	 nn[i] = 0;
	    	 ee[i] = 0;
	    	 cc[i] = 0;
	    	 pp[i] = 0;
	    	 tt[i] = 0;
	    }
	    pt("----------begin of selected trace mode "+status);

	    String answer;
		  try {
				bunchGating.setHorizontalProtonGates(trueGate);
				bunchGating.setVerticalProtonGates(trueGate);
				bunchGating.setHorizontalAntiprotonGates(falseGate);
				bunchGating.setVerticalAntiprotonGates(falseGate);
  	   		answer = sendVSACom(rootFitsDirectCom.cmd_RestartMeasurement);
  				Thread.sleep(COMMON_SLEEP);
			  pt("            do fit proton time = " + new Date());
			  long begin = System.currentTimeMillis();
			  long end = System.currentTimeMillis();
			  // The end time is taken only after a full round, including its closing COMMON_SLEEP,
			  // so a round that starts just before the limit still runs to the end.
			  while((end - begin) <= 300000 /*5m*/) {
  	  	  answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"0");
      		isFit = false;
      		trace0 = answer.indexOf("1") > 0;
      		if( trace0 ) {
						answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"0");
        			isFit = answer.indexOf("1") > 0;
     			}
      		// The status is checked after the fit request and before the results are read, so a
      		// changed status drops this round's fit.
      		double newStatus = getStatus(1);
				if( newStatus != status ) return ;
      		if( isFit == false ) return ;
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"0");
	     		double t = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"0");
	     		double p = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"0");
	     		double c = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"0");
	     		double e = parseAnswer(answer);
					e = calculateEmittance(e, 0);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
		 			double n = parseAnswer(answer);
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"0");
	   			r = parseArrayAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"0");
		  		s = parseArrayAnswer(answer);
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"0");
	  			f = parseArrayAnswer(answer);
		  		setClient("T:TULPHT",t); 
					setClient("T:TULPHP",p); 
					setClient("T:TULPHC",c);  
					setClient("T:TULPHE",e); 
					setClient("T:TULPHN",n); 
					double[] fc = new double[] { t, p, c, e, n };
					fillCacheFit(fc, 0);
					tt[0] = t;
					pp[0] = p;
					cc[0] = c;
					ee[0] = e;
					nn[0] = n;
	  	  		setClient("T:TUBPHT", 0, tt); 
	 	  		setClient("T:TUBPHP", 0, pp); 
	 	  		setClient("T:TUBPHC", 0, cc); 
	 	  		setClient("T:TUBPHE", 0, ee);
	 	  		setClient("T:TUBPHN", 0, nn);
					setClient("T:TUSPR1",0,r);
					setClient("T:TUSPS1",0,s);
					setClient("T:TUSPF1",0,f);
		  		//do trace 1
		  		answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"1");
      		isFit = false;
      		trace1 = answer.indexOf("1") > 0;
      		if( trace1 ) {
						answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"1");
        			isFit = answer.indexOf("1") > 0;
      		}
					newStatus = getStatus(1);
					if( newStatus != status ) return ;
      		if( isFit == false ) return ;
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"1");
	     		t = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"1");
	     		p = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"1");
	     		c = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"1");
	     		e = parseAnswer(answer);
					e = calculateEmittance(e, 1);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
		 			n = parseAnswer(answer);
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"1");
	   			r = parseArrayAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"1");
		  		s = parseArrayAnswer(answer);
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"1");
	  			f = parseArrayAnswer(answer);

		  		setClient("T:TULPVT",t); 
					setClient("T:TULPVP",p); 
					setClient("T:TULPVC",c);  
					setClient("T:TULPVE",e); 
					setClient("T:TULPVN",n); 
	  			tt[0] = t;
					pp[0] = p;
					cc[0] = c;
					ee[0] = e;
					nn[0] = n;
	  	  		setClient("T:TUBPVT", 0, tt); 
	 	  		setClient("T:TUBPVP", 0, pp); 
	 	  		setClient("T:TUBPVC", 0, cc); 
	 	  		setClient("T:TUBPVE", 0, ee);
	 	  		setClient("T:TUBPVN", 0, nn);
					setClient("T:TUSPR2",0,r);
					setClient("T:TUSPS2",0,s);
					setClient("T:TUSPF2",0,f);
					double[] ffc = new double[] { t, p, c, e, n };
					fillCacheFit(ffc, 1);
					Thread.sleep(COMMON_SLEEP);
					end = System.currentTimeMillis();
	  		}
			} catch( Exception ex ) { 
  			ex.printStackTrace();
  		} 
	} 
	/**
	 * Runs one pass per update for statuses 512 and 513. It fits trace 0 and publishes it the same
	 * way as runState516, and goes on to trace 1 only for 512. A null trace reply, a changed
	 * status or a failed fit returns without further writes.
	 */
	private void runOnSelectedTrace( double status ) {
		double[] r=null;
		double[] s=null;
		double[] f=null;
		double[] tt = new double[37];
		double[] pp = new double[37];
		double[] cc = new double[37];
		double[] ee = new double[37];
		double[] nn = new double[37];
		boolean trace0=false;
		boolean trace1=false;
		boolean isFit=false;
		for(int i=0; i< 37; i++ ) { 
    	 nn[i] = 0;
    	 ee[i] = 0;
    	 cc[i] = 0;
    	 pp[i] = 0;
    	 tt[i] = 0;
    }
    // All proton gates are opened only the first time status is 512. openGates512 stays true once
    // set, and status 513 never changes the gates, so both use the gates as they currently are.
    if( status == 512 && openGates512 == false ) {
    	//open all proton bunch gates once
    	boolean[] trueGates = new boolean[37];
	    for(int i=0; i< 37; i++ ) trueGates[i] = true;
				try {	
       	 bunchGating.setHorizontalProtonGates(trueGates);
       	 bunchGating.setVerticalProtonGates(trueGates);
  				 openGates512 = true;	
  			} catch( Exception ex ) { 
  				ex.printStackTrace();
  			} 
  	}
		
		pt("----------begin of selected trace mode "+status);
		//do proton 512
		pt("            do proton 512 trace 0 ");

		String answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"0");
		if( answer == null ){
			pt("get null answer from " + rootFitsDirectCom.cmd_ReadVSATraceData+"0" );
			return ;
		}
      trace0 = answer.indexOf("1") > 0;
      if( trace0 ) {
			  answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"0");
       	 isFit = answer != null && answer.indexOf("1") > 0;
      }
      // As in runState516, the status is checked after the fit request, so a change made during
      // the fit discards its results.
      double newStatus = getStatus(1);
			if( newStatus != status ) return ;
      if( isFit ) {
		  answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"0");
     		double t = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"0");
     		double p = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"0");
     		double c = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"0");
     		double e = parseAnswer(answer);
				e = calculateEmittance(e, 0);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
     		double n = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"0");
	   		r = parseArrayAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"0");
		  	s = parseArrayAnswer(answer);
			  answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"0");
	  		f = parseArrayAnswer(answer);
  			pt("isFit = "+isFit );
			  pt("t = "+t );
			  pt("p = "+p );
			  pt("c = "+c );
			  pt("e = "+e ); 
			  pt("n = "+n );

  	  	setClient("T:TULPHT",t); 
				setClient("T:TULPHP",p); 
				setClient("T:TULPHC",c);  
				setClient("T:TULPHE",e); 
				setClient("T:TULPHN",n); 
  			tt[0] = t;
				pp[0] = p;
				cc[0] = c;
				ee[0] = e;
				nn[0] = n;
  	  	setClient("T:TUBPHT", 0, tt); 
 	  	setClient("T:TUBPHP", 0, pp); 
 	  	setClient("T:TUBPHC", 0, cc); 
 	  	setClient("T:TUBPHE", 0, ee);
 	  	setClient("T:TUBPHN", 0, nn);
				setClient("T:TUSPR1",0,r);
				setClient("T:TUSPS1",0,s);
				setClient("T:TUSPF1",0,f);
				double[] ffc = new double[] { t, p, c, e, n };
				fillCacheFit(ffc, 0); 					

	  		//do proton 514
  			if( status == 512 ) {
					pt("            do proton 514");
					// Trace 1 is read only when the status is exactly 512; for 513 the pass ends
					// after trace 0.
					answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"1");
      			if( answer == null ) return;
      			isFit = false;
      			trace1 = answer.indexOf("1") > 0;
      			if( trace1 ) {
						answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"1");
        			isFit = answer != null && answer.indexOf("1") > 0;
      			}
						newStatus = getStatus(1);
						if( newStatus != status ) return;						
      			if( isFit == false ) return ;			
						
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"1");
     				t = parseAnswer(answer);
						answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"1");
     				p = parseAnswer(answer);
						answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"1");
     				c = parseAnswer(answer);
						answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"1");
     				e = parseAnswer(answer);
						e = calculateEmittance(e, 1);
						answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
     				n = parseAnswer(answer);

						answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"1");
	   				r = parseArrayAnswer(answer);
						answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"1");
		  			s = parseArrayAnswer(answer);
			  		answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"1");
	  				f = parseArrayAnswer(answer);

		  			setClient("T:TULPVT",t); 
						setClient("T:TULPVP",p); 
						setClient("T:TULPVC",c);  
						setClient("T:TULPVE",e); 
						setClient("T:TULPVN",n);
  					tt[0] = t;
						pp[0] = p;
						cc[0] = c;
						ee[0] = e;
						nn[0] = n;
		  	  	setClient("T:TUBPVT", 0, tt); 
	 	  		setClient("T:TUBPVP", 0, pp); 
	 	  		setClient("T:TUBPVC", 0, cc); 
	 	  		setClient("T:TUBPVE", 0, ee);
	 	  		setClient("T:TUBPVN", 0, nn);
						setClient("T:TUSPR2",0,r);
						setClient("T:TUSPS2",0,s);
						setClient("T:TUSPF2",0,f);
						ffc = new double[] { t, p, c, e, n };
						fillCacheFit(ffc, 1);
				}
	pt("------------end of select trace mode "+status);		
			}
	}
	/**
	 * Used for 282 and 283. It saves the current proton gate masks and handles each bunch 1 to 36
	 * that is enabled in the horizontal mask. For such a bunch it gates only that bunch
	 * horizontally and repeats trace 0 fits for up to 60000 ms. It then does the same for the
	 * vertical mask with trace 1. Each bunch slot holds the mean of its own fits, and slot 0 holds
	 * the mean over all fits of that trace. Each early return and the normal end restore the saved
	 * masks.
	 */
	private void runSelectionMode( double status ) {
		pt("-------------begin select bunch Mode "+status);

		boolean trace0=false;
		boolean trace1=false;
		boolean isFit = false;
		bunchTune = new double[2][2][37];
		bunchDPoP = new double[2][2][37];
		bunchChromaticity = new double[2][2][37];
		bunchEmittance = new double[2][2][37];
		bunchNoise = new double[2][2][37];
		long end=0;
		long begin=0;
		boolean[] gates = new boolean[37];
		for(int i=0; i< 37; i++) gates[i] = false;
  	 String answer = sendVSACom(rootFitsDirectCom.cmd_RestartMeasurement);
  	
  	 try {
  		Thread.sleep(COMMON_SLEEP);
  	 } catch( Exception ex ) {
  		 ex.printStackTrace();
  	 }

  	//init
		int count2 = 0;
		int count1 = 0;
  	// These saved masks choose which bunches are measured, and they are written back before each
  	// return.
  	boolean[] hBunches = bunchGating.getHorizontalProtonGates();
	boolean[] vBunches = bunchGating.getVerticalProtonGates();

		//do proton
		pt("\t\t1."+status+" proton");
		for(int i=1; i< 37; i++ ) {
			double newStatus = getStatus(1);
			if( newStatus != status ) {
				setTubunc(999);
				restoreProtonGates(hBunches, vBunches);
				return;
			}
			setTubunc(i);
			// Only gate i is open in this array. It is applied to the horizontal gates for trace 0
			// and the vertical gates for trace 1, while the other plane keeps its previous
			// setting.
			gates[i] = true;
  	  if( i > 1 ) gates[i-1] = false;
			pt("        hbunch["+i+"]="+hBunches[i] +"   vbunch="+vBunches[i]);
			double n=00;
			double e=0;
			double c=0;
			double p=0;
			double t=0;
			double[] r=new double[401];
			double[] s=new double[401];
			double[] f=new double[401];

			//h
			if( hBunches[i] ) {
  		 	try { 
  		 		bunchGating.setHorizontalProtonGates(gates);
  	   		answer = sendVSACom(rootFitsDirectCom.cmd_RestartMeasurement);
  				Thread.sleep(COMMON_SLEEP);
  		 	} catch( Exception ex ) { 
  				ex.printStackTrace();
  			}

				int count11 = 0;
  			begin = System.currentTimeMillis();
  			end = begin;
  			// Repeats fits for this bunch until 60000 ms have passed since the loop started. There
  			// is no sleep inside the loop, so the number of fits depends on how quickly the
  			// service answers.
  			while((end - begin) <= 60000 ) {
  		  	answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"0");
      		if( answer == null ) {
      			setTubunc(999);
      			restoreProtonGates(hBunches, vBunches);
      			return;
      		}
      		isFit = false;
      		trace0 = answer.indexOf("1") > 0;
      		if( trace0 ) {
						answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"0");
        		isFit = answer != null && answer.indexOf("1") > 0;
      		}
      		if( isFit == false ) {
      			restoreProtonGates(hBunches, vBunches);
      			return;
      		}
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"0");
	     		t = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"0");
	     		p = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"0");
	     		c = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"0");
	     		e = parseAnswer(answer);
					e = calculateEmittance(e, 0);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
		 			n = parseAnswer(answer);
		 			count1++;
		 			count11++;
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"0");
	   			r = parseArrayAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"0");
		  		s = parseArrayAnswer(answer);
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"0");
	  			f = parseArrayAnswer(answer);
	  			setClient("T:TULPHT",t); 
					setClient("T:TULPHP",p); 
					setClient("T:TULPHC",c);  
					setClient("T:TULPHE",e); 
					setClient("T:TULPHN",n);
					setClient("T:TUSPR1",0,r);
					setClient("T:TUSPS1",0,s);
					setClient("T:TUSPF1",0,f);
					double[] fc = new double[] { t, p, c, e, n };
					fillCacheFit(fc, 0);
	  			bunchTune[0][0][i] += t; 
		  		bunchTune[0][0][0] += t; 
					bunchDPoP[0][0][i] += p; 
					bunchDPoP[0][0][0] += p; 
					bunchChromaticity[0][0][i] += c;
					bunchChromaticity[0][0][0] += c;
					bunchEmittance[0][0][i] += e;
					bunchEmittance[0][0][0] += e;
					bunchNoise[0][0][i] += n;
					bunchNoise[0][0][0] += n;
					end = System.currentTimeMillis();
					newStatus = getStatus(1);
					if( newStatus != status ) {
						setTubunc(999);
						restoreProtonGates(hBunches, vBunches);
						return;
					}
				}
				// Turns this bunch's sum into a mean; for example, three fits with tunes 0.58,
				// 0.59 and 0.60 give 0.59. Slot 0 keeps its running sum across bunches.
				if( count11 > 0 ){
    			bunchTune[0][0][i] /= count11;
    			bunchDPoP[0][0][i] /= count11;
    			bunchChromaticity[0][0][i] /= count11;
    			bunchEmittance[0][0][i] /= count11;
    			bunchNoise[0][0][i] /= count11;
				}
			}
				n=00;
				e=0;
				c=0;
				p=0;
				t=0;
				r=new double[401];
				s=new double[401];
				f=new double[401];

			//v
			if( vBunches[i] ) {
  			try {
  				bunchGating.setVerticalProtonGates(gates);
  	   			answer = sendVSACom(rootFitsDirectCom.cmd_RestartMeasurement);
  					Thread.sleep(COMMON_SLEEP);
  			} catch( Exception ex ) { 
  				ex.printStackTrace();
  			}

				int count22 = 0;						
  			begin = System.currentTimeMillis();
  			end = begin;
  			while((end - begin) <= 60000 ){
  		  		answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"1");
      		if( answer == null ) {
      			setTubunc(999);
      			restoreProtonGates(hBunches, vBunches);
      			return;
      		}
      		isFit = false;
      		trace1 = answer.indexOf("1") > 0;
      		if( trace1 ) {
						answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"1");
        		isFit = answer != null && answer.indexOf("1") > 0;
      		}
      		if( isFit == false ) {
      			restoreProtonGates(hBunches, vBunches);
      			return;
      		}
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"1");
	     		t = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"1");
	     		p = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"1");
	     		c = parseAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"1");
	     		e = parseAnswer(answer);
					e = calculateEmittance(e, 1);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
		 			n = parseAnswer(answer);
		 			count2++;
		 			count22++;
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"1");
	   			r = parseArrayAnswer(answer);
					answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"1");
		  		s = parseArrayAnswer(answer);
			  	answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"1");
	  			f = parseArrayAnswer(answer);
	  			setClient("T:TULPVT",t); 
					setClient("T:TULPVP",p); 
					setClient("T:TULPVC",c);  
					setClient("T:TULPVE",e); 
					setClient("T:TULPVN",n);
					setClient("T:TUSPR2",0,r);
					setClient("T:TUSPS2",0,s);
					setClient("T:TUSPF2",0,f);
					double[] fc = new double[] { t, p, c, e, n };
					fillCacheFit(fc, 1);
	  			bunchTune[0][1][i] += t; 
		  		bunchTune[0][1][0] += t; 
					bunchDPoP[0][1][i] += p; 
					bunchDPoP[0][1][0] += p; 
					bunchChromaticity[0][1][i] += c;
					bunchChromaticity[0][1][0] += c;
					bunchEmittance[0][1][i] += e;
					bunchEmittance[0][1][0] += e;
					bunchNoise[0][1][i] += n;
					bunchNoise[0][1][0] += n;
					end = System.currentTimeMillis();
					newStatus = getStatus(1);
					if( newStatus != status ) {
						setTubunc(999);
						restoreProtonGates(hBunches, vBunches);
						return ;
					}
  			}
				if( count22 > 0 ){
				  bunchDPoP[0][1][i] /= count22;
    		  bunchTune[0][1][i] /= count22;
    		  bunchChromaticity[0][1][i] /= count22;
    		  bunchEmittance[0][1][i] /= count22;
    		  bunchNoise[0][1][i] /= count22;						
				}
			} 
		}
		//calculate average
		if( count1 != 0 ) { 
		    // Slot 0 is averaged over fits, not bunches, so a bunch fitted four times weighs four
		    // times as much as a bunch fitted once.
		    bunchTune[0][0][0] /= count1; 
    		bunchDPoP[0][0][0] /= count1; 
    		bunchEmittance[0][0][0] /= count1;
		    bunchChromaticity[0][0][0] /= count1;
		    bunchNoise[0][0][0] /= count1;
		}
		if( count2 != 0 ) { 
		    bunchTune[0][1][0] /= count2; 
    		bunchDPoP[0][1][0] /= count2; 
    		bunchEmittance[0][1][0] /= count2;
		    bunchChromaticity[0][1][0] /= count2;
		    bunchNoise[0][1][0] /= count2;		
		}
		setClient("T:TUBPHT", 0, bunchTune[0][0]); 
    setClient("T:TUBPHP", 0, bunchDPoP[0][0]); 
		setClient("T:TUBPHC", 0, bunchChromaticity[0][0]); 
		setClient("T:TUBPHE", 0, bunchEmittance[0][0]);
		setClient("T:TUBPHN", 0, bunchNoise[0][0]);
		setClient("T:TUBPVT", 0, bunchTune[0][1]); 
		setClient("T:TUBPVP", 0, bunchDPoP[0][1]); 
	  	setClient("T:TUBPVC", 0, bunchChromaticity[0][1]); 
		setClient("T:TUBPVE", 0, bunchEmittance[0][1]);
	  	setClient("T:TUBPVN", 0, bunchNoise[0][1]);

		//recover bunch gates
		restoreProtonGates(hBunches, vBunches);
	  	pt("----------------end select bunch mode"+status);
	}
	/**
	 * Writes the saved masks back for both planes; a failure is only printed.
	 */
	private void restoreProtonGates( boolean[] hBunches, boolean[] vBunches ) {
		try {
			bunchGating.setHorizontalProtonGates(hBunches);
			bunchGating.setVerticalProtonGates(vBunches);
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}
	/**
	 * Five result arrays indexed as [0][trace][slot]. Trace 0 goes to the TUBPH devices and trace
	 * 1 to the TUBPV devices; slot 0 is the mean and slots 1 to 36 are the bunches.
	 * runDefaultMode, runSelectionMode and runSymmetryMode each replace them.
	 */
	private double[][][] bunchTune;
	private double[][][] bunchDPoP;
	private double[][][] bunchChromaticity;
	private double[][][] bunchEmittance;
	private double[][][] bunchNoise;
	/**
	 * Handles one command taken from status 1, keeping it in status 2 and reading the previous
	 * value as lastStatus. Measurement codes above 255 are skipped after a START_SLEEP wait while
	 * the beam current is below 0.1. Otherwise TUBUNP is set to 999, a missing connection is
	 * reopened, and a rise from 4 or 2 restarts the service before the code runs. Codes the switch
	 * does not list do nothing more.
	 */
	private void executeStatus( double status ) {
		// The cast truncates, so a stored 256.7 reads back as 256. Status 2 is written before any
		// early return, so the next call compares against this code even if it was skipped.
		int lastStatus =(int)getStatus(2);
		setStatus(2, status );//status memory
		if( status > 255 && beamEnv != null && beamEnv.getCurrentBeam() < 0.1 ) {
				try {
						pt("Warning! Current beam = " + beamEnv.getCurrentBeam());
						Thread.sleep(START_SLEEP);
				}catch (Exception ee ) {
					ee.printStackTrace();
				}
			return;
		}
		setTubunc(999);
		// Code 2 is excluded, so a stop request never opens a new connection here.
		if( rootFitsDirectCom == null && status !=2 ) initSocket();

		// Case 4 has no break and falls into case 2. A rise from 4 therefore closes the socket and
		// also runs startVSA and initSocket; for example, going from 4 to 512 reconnects before
		// runOnSelectedTrace runs. If the restart throws, the method returns before the new code
		// is handled.
		if( status > lastStatus ){    //when > crucial points
			switch( lastStatus ) {
				case 4: 
					 if( rootFitsDirectCom != null ){
					     rootFitsDirectCom.closeSocket();
					     rootFitsDirectCom = null;						 	
					 }
				case 2: 
					try {
						startVSA();
						initSocket();
					}catch( Exception ex ) {
						ex.printStackTrace();
						return;
					}

			}
		}
		switch ((int)status ){
			case 0: stopAllJob(); 
				    break;
			// Code 1 puts the previous command back into status 1 when it was above 10, so the
			// next update resumes that mode; after 512, writing 1 makes status 1 read 512 again.
			case 1: if( lastStatus > 10 ) setStatus(1, lastStatus );
				    break;
			// A repeated 2 returns at once. The first 2 sends the ending command and closes the
			// socket.
			case 2: if( lastStatus == 2 ) return; 
				    clientTermination();
					  if( rootFitsDirectCom != null ) 
						     rootFitsDirectCom.closeSocket(); 
					  break;
			// Code 4 only clears the restart counter and leaves the connection as it is.
			case 4: wait_restart_count = 0;
				    return ;
			// Code 5 closes the socket on its first round. After WAIT_RESTART_ROUND rounds (200,
			// which is 100 s if updates arrive every 500 ms), it reruns the start script,
			// reconnects and sets status 1 to 512 to resume measuring. If the restart throws,
			// status 1 becomes -5, which no case handles.
			case 5: if( wait_restart_count == 0 && rootFitsDirectCom != null ) {
			                rootFitsDirectCom.closeSocket();
			        }
					wait_restart_count++;
					pt("wait for restart, count="+wait_restart_count);
					if(wait_restart_count >= WAIT_RESTART_ROUND )  {
					    try {
                        pt("begin restart vsa ...");
						startVSA();
						initSocket();
						setStatus(1, 512);
						wait_restart_count = 0;
					}catch( Exception ex ) {
						ex.printStackTrace();
						setStatus(1, -5);
					} 	
					}
				    return ;
			// Codes 74 and 75 write both status 1 and status 2, so the next update sees no rise
			// and goes straight to case 5 (wait and restart) or case 4 (idle).
			case 74: sendVSACom(rootFitsDirectCom.cmd_ReSetVSA);
                   setStatus(1, 5);
                   setStatus(2, 5); //next by 5
				   break;
		 	case 75: sendVSACom(rootFitsDirectCom.cmd_DisconnectVSA);
                    setStatus(1, 4);
                    setStatus(2, 4);
                    break;
			case 129: //recalibrate
				      sendVSACom(rootFitsDirectCom.cmd_ReCalibrateVSA);
				      break;
			// Every measurement code runs synVSAParameters first, so changed parameter settings
			// are sent before any fit is requested.
			case 256://default fit mode
			case 257:
			    synVSAParameters();
			    runDefaultMode( status );
			    break;
			case 260:
			case 261:
				synVSAParameters();
				runSymmetryMode(status);
				break;
			case 282:
			case 283:
			    synVSAParameters();
			    runSelectionMode( status );
			    break;
			case 512:    //trace fit mode
			case 513:
			    synVSAParameters();
			    runOnSelectedTrace( status );
			    break;
			case 516:
			    synVSAParameters();
				runState516( status );
				break;
		}
	}
	/**
	 * Prints a line with a "PR: " prefix only when classBugs is true, which is the default.
	 */
	static public void pt( String msg ) {
		if (classBugs )
			System.out.println( "PR: " + msg );
	}

	public String toString() {
			return "SHOTPR";
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	public static void setClassBugs( boolean isBugs ) {
		classBugs = isBugs;
	}
	/**
	 * stats adds the reportStatistics output. entries adds the repository listing of the last
	 * constructed instance, with details passed on. Lines are joined with CR LF.
	 */
	public static String dumpPool( boolean ping, boolean clock, boolean periodic, boolean isEmpty, boolean entries,
					   boolean stats, boolean troubles , boolean details) {
			StringBuffer sb = new StringBuffer();
			sb.append("OpenAccessClient SHOTPR[entries][details][stats]:" );
			if( stats ) sb.append("\r\n"+ reportStatistics() );
			if( entries && thisClient != null ) sb.append("\r\n" + thisClient.getClientRepository().listEntries( true, details, details, details ));
			sb.append("\r\n" );
			return sb.toString();
	}

	/**
	 * A reading with a nonzero error code is printed in upper-case hex and not stored. Otherwise
	 * the value is kept in onceReadMap under the device name, replacing any earlier value.
	 */
	public void reading(WhatDaq device, int element, int error, java.util.Date timestamp, CollectionContext context, double reading) {
		//set map value
		if (error != 0 ) {
			System.out.println(device.getDeviceName() + " reading error " + Integer.toHexString( error ).toUpperCase() );
			return;
		}
    onceReadMap.put(device.getDeviceName() , new Double(reading));
	}
	/**
	 * Sends the ending command when the object is finalized, using the same retry logic as any
	 * other command.
	 */
	protected void finalize() throws java.lang.Throwable {
			pt("2.shotpr finalize, close VSA connection : ");
			sendVSACom(rootFitsDirectCom.cmd_EndingOAC);
	}
	
    /**
     * Adds one fit {t, p, c, e, n} to the cache chosen by id: 0 uses cacheHFits, any other value
     * uses cacheVFits. checkCache first matches the cache size to T:TU7CNP, and the cache average
     * is published afterwards. A fit whose five values are all zero is dropped. The pointer moves
     * before the store, so with 3 rows and the pointer at 0, fits go to rows 1, 2, 0, 1 and so on,
     * overwriting the oldest.
     */
    private void fillCacheFit(double[] fit, int id ) {
         if(fit[0]==0 && fit[1]==0 && fit[2] == 0 && fit[3] == 0 && fit[4] ==0 ) {
              pt("cache discard bad fitting...");
              return ;
         }
        checkCache(id);
        if( id == 0 ) {
            cacheHPointer++;
            cacheHPointer %= cacheHFits.length;
            cacheHFits[cacheHPointer] = fit;
        }else{
            cacheVPointer++;
            cacheVPointer %= cacheVFits.length;
            cacheVFits[cacheVPointer] = fit;
        }
        setCacheClients(id);
    }
    /**
     * Reads the wanted size from status 10 (T:TU7CNP), clamps it to CACHE_MIN..CACHE_MAX (3 to
     * 1000) and writes any clamped value back; a NaN read casts to 0 and becomes 3. If the size
     * differs, a zero-filled array replaces the cache. When the pointer is at most the new size,
     * the rows below it keep their positions. Otherwise the rows just below the pointer move to
     * the start and the pointer goes to 0; for example, 10 rows with pointer 7 shrinking to 5 copy
     * rows 2 to 6 into rows 0 to 4.
     */
    private void checkCache( int id ){
        int cacheSize = (int)getStatus(10);
        if( cacheSize > CACHE_MAX ) { 
        	cacheSize = CACHE_MAX;
		    setStatus(10, cacheSize);
        }
        else
        	if( cacheSize < CACHE_MIN )
        	{
        		cacheSize = CACHE_MIN;
			    setStatus(10, cacheSize);
        	}
        double[][] temp = null;
        if( id == 0 ) {
            if( cacheSize == cacheHFits.length ) return;
            temp = cacheHFits;
            cacheHFits = new double[cacheSize][5];
            if( cacheHPointer <= cacheSize ){
                System.arraycopy(temp, 0, cacheHFits, 0, cacheHPointer );
            }else{
                System.arraycopy(temp, cacheHPointer - cacheSize, cacheHFits, 0, cacheSize);
                cacheHPointer = 0;
            }
        } else {
            if(cacheSize == cacheVFits.length ) return;
                temp = cacheVFits;
            cacheVFits = new double[cacheSize][5];
            if( cacheVPointer <= cacheSize ){
                System.arraycopy(temp, 0, cacheVFits, 0, cacheVPointer );
            }else{
                System.arraycopy(temp, cacheVPointer - cacheSize, cacheVFits, 0, cacheSize );
                cacheVPointer =0;
            }
        }
         temp = null;
    }
    /**
     * Averages each of the five values over the cache rows whose five values are all nonzero, then
     * writes the means to the TUVPH devices for id 0 and to TUVPV otherwise. With no qualifying
     * rows, all five published values are 0. Two rows with tunes 0.58 and 0.60 publish 0.59.
     */
    private void setCacheClients( final int id ) {
        double[][] cacheFits;
        if( id == 0 ) cacheFits = cacheHFits;
        else cacheFits = cacheVFits;
        int count = 0;
        double t,p,c,e,n;
        t = p = c = e = n = 0;
        for( int i =0; i< cacheFits.length; i++){
             if( cacheFits[i] != null && cacheFits[i][0] != 0 && cacheFits[i][1] != 0
                 && cacheFits[i][2] != 0 && cacheFits[i][3] != 0 && cacheFits[i][4] != 0 ) {
                 count++;
                 t += cacheFits[i][0];
                 p += cacheFits[i][1];
                 c += cacheFits[i][2];
                 e += cacheFits[i][3];
                 n += cacheFits[i][4];
             }
        }
        if( count >0) {
            t /= count;
            p /= count;
            c /= count;
            e /= count;
            n /= count;
        }
        pt("\t\taverage t="+t+" id="+id+" count="+ count );
        pt("\t\taverage p="+p );
        pt("\t\taverage c="+c );
        pt("\t\taverage e="+e );
        pt("\t\taverage n="+n );
        if( id == 0 ) {
            setClient("T:TUVPHT",t); 
	    	setClient("T:TUVPHP",p); 
	    	setClient("T:TUVPHC",c);  
	    	setClient("T:TUVPHE",e); 
	    	setClient("T:TUVPHN",n);
        }else{
           setClient("T:TUVPVT",t); 
	    	setClient("T:TUVPVP",p); 
	    	setClient("T:TUVPVC",c);  
	    	setClient("T:TUVPVE",e); 
	    	setClient("T:TUVPVN",n);
        }
    }
    private void synVSAParameters() {  //sends changed parameter settings to the VSA and syncs readings with its answers
    	//last 11 devices 
    	try {
    	// Compares each of the eleven settings at OAC_DEVICES[42 + i] with the value last sent,
    	// vsaParameters[i], and acts only on changes; i = 0 is T:TUPCEN, sent with
    	// CMD_PARAMETER[0]. The whole loop shares one try block, so an exception skips the
    	// remaining parameters until the next call.
    	for( int i =0; i< vsaParameters.length; i++) {
		OpenAccessClientReadingSettingData vsaSet = (OpenAccessClientReadingSettingData)repository.getClientData(OAC_DEVICES[i+42], 13 );
		double setValue = vsaSet.getScaled();
		if( setValue != vsaParameters[i] ){
				// Index 9 (T:TU7AUP) chooses a command from the value 0 to 6, treating anything
				// else as 0. 1 and 2 send the off command with 0 or 1, 3 and 4 send the on
				// command, and 5 and 6 send the once command. 0 sends off with 0 and then off with
				// 1. The log line shows CMD_PARAMETER[9] whatever is sent.
				if( i == 9 /*autorange*/) {
					if( setValue > 6 || setValue < 0 ) setValue = 0;
					String answer=null;
					pt("\t\tsend VSA parameter command: "+CMD_PARAMETER[i]+formatDouble(setValue));
					switch ((int)setValue ){
						case 0 : answer = sendVSACom(CMD_PARAMETER[10]+"0");
                                 answer = sendVSACom(CMD_PARAMETER[10]+"1"); 
                                 break;
						case 1 : answer = sendVSACom(CMD_PARAMETER[10]+"0");
								break;
						case 2 : answer = sendVSACom(CMD_PARAMETER[10]+"1");
								break;
						case 3 : answer = sendVSACom(CMD_PARAMETER[9]+"0");
								break;
						case 4 : answer = sendVSACom(CMD_PARAMETER[9]+"1");
								break;
						case 5 : answer = sendVSACom(CMD_PARAMETER[11]+"0"); //once
								break;
						case 6 : answer = sendVSACom(CMD_PARAMETER[11]+"1"); //once
								break;
					}
					// The setting is recorded and written back, so a clamped value, such as 9
					// becoming 0, also shows on the device.
					vsaParameters[i] = setValue;
					setClient(OAC_DEVICES[i+42],vsaParameters[i]); //sync with current internal
					pt("\t\t"+i+" set autorange " +OAC_DEVICES[i+42]+ " = "+vsaParameters[i] + " get answer = "+ answer );
				}else if( i== 10 ) { //fitter debug on/off
                     // Index 10 (T:TUPBUG) accepts only 0 or 1 and turns anything else into 0. 0
                     // sends CMD_PARAMETER[13] and 1 sends CMD_PARAMETER[12], each with no value
                     // appended.
                     if( setValue !=0 && setValue != 1 ) setValue = 0;	
                     String answer ;
                     if( setValue == 0 ) 
                     	answer = sendVSACom(CMD_PARAMETER[13]); //bugs off
                     else answer = sendVSACom(CMD_PARAMETER[12]); //bugs on
                          vsaParameters[i] = setValue;
                          setClient(OAC_DEVICES[i+42],vsaParameters[i]);
                          pt("\t\t"+i+" turn bugs " +OAC_DEVICES[i+42]+ " = "+vsaParameters[i] + " get answer = "+ answer );
						
				}else{
					// Any other parameter sends its command plus the formatted value. If the reply
					// carries a number different from the setting, that number is written as the
					// device's reading with setReflectSettings(false); a setting of 10.5 answered
					// with 10.4 reads back 10.4. In every case vsaParameters keeps the setting, so
					// the same value is not sent again.
					String answer = sendVSACom(CMD_PARAMETER[i]+formatDouble(setValue));
						pt("\t\t"+i + " syn get answer = "+ answer);
						if( answer == null ) vsaParameters[i] =  setValue;
						else {
								double aa = parseAnswer(answer);
								if( Double.isNaN(aa) == false && aa != setValue ) {
									vsaParameters[i] =  setValue;
									OpenAccessClientReadingSettingData vsaRead = (OpenAccessClientReadingSettingData)repository.getClientData(OAC_DEVICES[i+42], 12 );
                       	   			vsaRead.setReflectSettings(false);
                            		vsaRead.putScaled(aa); //syn with vsa
								}else vsaParameters[i] =  setValue;
                              					
						}
						
				}							
		}	
    	}
      }catch ( Exception ex ) {
  	       ex.printStackTrace();
         }	
    }
	/**
	 * Device names indexed by position. The shown methods index only 42 to 52, the parameter
	 * devices used by configClient and synVSAParameters. All other devices are named directly in
	 * the code.
	 */
	public static String[] OAC_DEVICES = { "T:TULAHT","T:TULAHP","T:TULAHC","T:TULAHE","T:TULAVT",
	                                               "T:TULAVP","T:TULAVC","T:TULAVE","T:TULPHT",
	                                               "T:TULPHP","T:TULPHC","T:TULPHE","T:TULPVT",
	                                               "T:TULPVP","T:TULPVC","T:TULPVE","T:TUBAHT",
	                                               "T:TUBAHP","T:TUBAHC","T:TUBAHE","T:TUBAVT",
	                                               "T:TUBAVP","T:TUBAVC","T:TUBAVE","T:TUBPHT",
	                                               "T:TUBPHP","T:TUBPHC","T:TUBAHE","T:TUBPVT",
	                                               "T:TUBPVP","T:TUBPVC","T:TUBAVE","T:TU7ST1",
	                                               "T:TU7ST2","T:TU7ST3","T:TU7CHC","T:TUSPR1",
	                                               "T:TUSPR2","T:TUSPS1","T:TUSPS2","T:TUSPF1",
	                                               "T:TUSPF2","T:TUPCEN","T:TUPSPN","T:TUPRG1",
	                                               "T:TUPRG2","T:TUPRL1","T:TUPRL2","T:TUPSC1",
	                                               "T:TUPSC2","T:TUPAVG","T:TU7AUP","T:TUPBUG",
	                                               "T:TU7CNP","T:TUCLPH","T:TUCLPV","T:TUVPHT",
	                                               "T:TUVPHP","T:TUVPHC","T:TUVPHE","T:TUVPHN",
	                                               "T:TUVPVT","T:TUVPVP","T:TUVPVC","T:TUVPVE",
	                                               "T:TUVPVN","T:TUCLPH","T:TUCLPV" };
 /**
  * Last value sent for each parameter, indexed like OAC_DEVICES[42 + i]. initSocket zeroes it,
  * which makes every nonzero setting be sent again.
  */
 private double[] vsaParameters = {0,0,0,0,0,0,0,0,0,0,0};
  /**
   * Command prefixes ending in "; " or in a channel such as "0,". Indexes 0 to 8 pair with
   * parameters 0 to 8, 9 to 11 are the autorange commands, and 12 and 13 are the fitter debug
   * commands.
   */
  public static String[] CMD_PARAMETER = {"SetVSACenterFrequency; ","SetVSAFrequencySpan; ","SetVSAVoltRange; 0,",
  	                          "SetVSAVoltRange; 1,","SetVSAVoltLowRange; 0,","SetVSAVoltLowRange; 1,",
  	                          "SetVSAVoltSensitivity; 0,","SetVSAVoltSensitivity; 1,","SetVSANumAverage; ",
  	                          "SetAutoRangeOn; ","SetAutoRangeOff; ","SetAutoRangeOnce; ",
  	                          "SetFitterDebugOn; ","SetFitterDebugOff; "
  	                         };
   /**
    * Divides a fitted emittance by the trace's factor (status 11 for id 0, 12 otherwise) times the
    * proton bunch intensity that BeamEnv gives for that plane's gate mask over bunches 1 to 36.
    * For example, 12 with factor 2 and intensity 3 gives 2. With a zero intensity or no gate mask,
    * the value is returned unchanged.
    */
   private double calculateEmittance( double ee, int id ){
   	   	boolean[] bunch;
   	    double factor ;
   	  	if( id == 0 ) {
   	  		bunch = bunchGating.getHorizontalProtonGates();
	 		factor = getStatus(11);
   	   	}
   	  	else{
   	 		bunch = bunchGating.getVerticalProtonGates();
   	 		factor = getStatus(12);
   	 	}
   	 	if( bunch == null ) return ee;
   	  	double intensity  = beamEnv.getCurrentProtonBunchIntensity(bunch, 1, 36); 
   	  	if( intensity != 0 ) {
   	  			ee /= factor * intensity;
   	  	}
   	  	return ee;
  	}
	/**
	 * Used for 260 and 261. It measures bunches in groups i, i+12 and i+24 for i = 1 to 12, gating
	 * all three at once in both planes. For each group it repeats trace 0 and then trace 1 fits
	 * for up to 60000 ms. Every fit is added to all three bunch slots and three times to slot 0,
	 * so each group mean is copied to its three bunches. A status change, a null reply or a failed
	 * fit returns early without publishing the arrays.
	 */
	private void runSymmetryMode( double status ) {
		pt("begin Symmetry Mode" + status);
		double[] r=null;
		double[] s=null;
		double[] f=null;
		boolean trace0=false;
		boolean trace1=false;
		bunchTune = new double[2][2][37];
		bunchDPoP = new double[2][2][37];
		bunchChromaticity = new double[2][2][37];
		bunchEmittance = new double[2][2][37];
		bunchNoise = new double[2][2][37];
		boolean isFit=false;
		long begin=0;
		long end=0;
		boolean[] gates = new boolean[37];
		pt("\t\tdo "+status+" proton 1");
		int count2=0;
		int count1=0;
		for(int i=0; i< 37; i++) gates[i] = false;
		//bunches i, i+12 and i+24 are measured together
		for(int i=1; i< 13; i++ ) {
			double newStatus = getStatus(1);
			if( newStatus != status ){
				setTubunc(999);
				return;
			}
			setTubunc(i);
			double bunchLen = 0;
			for(int k=0; k< 3; k++ ) {
				// For i = 2 this opens gates 2, 14 and 26 and closes 1, 13 and 25, so only the
				// current group stays open.
				gates[i+k*12] = true;
				if( i > 1 ) gates[i+k*12-1] = false;
				bunchLen += beamEnv.getCurrentAntiprotonBunchLength(i+k*12);
			}
			bunchLen /= 3;
			String answer;
			try {
				bunchGating.setHorizontalProtonGates(gates);
				bunchGating.setVerticalProtonGates(gates);
				answer = sendVSACom(rootFitsDirectCom.cmd_RestartMeasurement);
				Thread.sleep(COMMON_SLEEP);
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
			begin = System.currentTimeMillis();
			end = begin;
			int count22 = 0;
			int count11 = 0;
			while((end - begin) <= 60000 ) {
				answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"0");
				if( answer == null ) {
					setTubunc(999);
					return;
				}
				isFit = false;
				trace0 = answer.indexOf("1") > 0;
				if( trace0 ) {
					answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"0");
					pt("doFitModelOne 0 = " + answer );
					isFit = answer != null && answer.indexOf("1") > 0;
				}
				if( isFit == false ) return;
				answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"0");
				double t = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"0");
				double p = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"0");
				double c = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"0");
				double e = parseAnswer(answer);
				e = calculateEmittance(e, 0);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
				double n = parseAnswer(answer);
				count1++;
				count11++;
				answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"0");
				r = parseArrayAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"0");
				s = parseArrayAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"0");
				f = parseArrayAnswer(answer);
				for(int k=0; k< 3; k++ ) {
					bunchTune[0][0][i+k*12] += t;
					bunchTune[0][0][0] += t;
					bunchDPoP[0][0][i+k*12] += p;
					bunchDPoP[0][0][0] += p;
					bunchChromaticity[0][0][i+k*12] += c;
					bunchChromaticity[0][0][0] += c;
					bunchEmittance[0][0][i+k*12] += e;
					bunchEmittance[0][0][0] += e;
					bunchNoise[0][0][i+k*12] += n;
					bunchNoise[0][0][0] += n;
				}
				pt("t = "+t+" --p="+p+" --c="+c+" --e="+e);
				setClient("T:TULPHT",t);
				setClient("T:TULPHP",p);
				setClient("T:TULPHC",c);
				setClient("T:TULPHE",e);
				setClient("T:TULPHN",n);
				setClient("T:TUSPR1",0,r);
				setClient("T:TUSPS1",0,s);
				setClient("T:TUSPF1",0,f);
				//do trace 1
				answer = sendVSACom(rootFitsDirectCom.cmd_ReadVSATraceData+"1");
				if( answer == null ) {
					setTubunc(999);
					return;
				}
				isFit = false;
				trace1 = answer.indexOf("1") > 0;
				if( trace1 ) {
					answer = sendVSACom(rootFitsDirectCom.cmd_DoFitModelOne+"1");
					isFit = answer != null && answer.indexOf("1") > 0;
				}
				if( isFit == false ) return;
				answer = sendVSACom(rootFitsDirectCom.cmd_GetTune+"1");
				t = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetDPoP+"1");
				p = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetChrom+"1");
				c = parseAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetEmittance+"1");
				e = parseAnswer(answer);
				e = calculateEmittance(e, 1);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
				n = parseAnswer(answer);
				count2++;
				count22++;
				answer = sendVSACom(rootFitsDirectCom.cmd_GetRawData+"1");
				r = parseArrayAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetSmoothedData+"1");
				s = parseArrayAnswer(answer);
				answer = sendVSACom(rootFitsDirectCom.cmd_GetFittedData+"1");
				f = parseArrayAnswer(answer);
				for(int k=0; k< 3; k++ ) {
					bunchTune[0][1][i+k*12] += t;
					bunchTune[0][1][0] += t;
					bunchDPoP[0][1][i+k*12] += p;
					bunchDPoP[0][1][0] += p;
					bunchChromaticity[0][1][i+k*12] += c;
					bunchChromaticity[0][1][0] += c;
					bunchEmittance[0][1][i+k*12] += e;
					bunchEmittance[0][1][0] += e;
					bunchNoise[0][1][i+k*12] += n;
					bunchNoise[0][1][0] += n;
				}
				setClient("T:TULPVT",t);
				setClient("T:TULPVP",p);
				setClient("T:TULPVC",c);
				setClient("T:TULPVE",e);
				setClient("T:TULPVN",n);
				setClient("T:TUSPR2",0,r);
				setClient("T:TUSPS2",0,s);
				setClient("T:TUSPF2",0,f);
				end = System.currentTimeMillis();
				newStatus = getStatus(1);
				if( newStatus != status ) {
					setTubunc(999);
					return;
				}
			}
			// All three slots get the same mean; two trace 0 fits with tunes 0.58 and 0.60 put
			// 0.59 into slots i, i+12 and i+24.
			for(int j=0; j< 3; j++ ) {
				if( count11 > 0 ){
					bunchTune[0][0][i+j*12] /= count11;
					bunchDPoP[0][0][i+j*12] /= count11;
					bunchChromaticity[0][0][i+j*12] /= count11;
					bunchEmittance[0][0][i+j*12] /= count11;
					bunchNoise[0][0][i+j*12] /= count11;
				}
				if( count22 > 0 ){
					bunchDPoP[0][1][i+j*12] /= count22;
					bunchTune[0][1][i+j*12] /= count22;
					bunchChromaticity[0][1][i+j*12] /= count22;
					bunchEmittance[0][1][i+j*12] /= count22;
					bunchNoise[0][1][i+j*12] /= count22;
				}
			}
		}
		//each fit was summed once per bunch of the group
		if( count1 != 0 ){
			// With 12 groups of 4 fits each, count1 is 48 and slot 0 holds 144 contributions, so
			// it is divided by 144.
			bunchTune[0][0][0] /= 3*count1;
			bunchDPoP[0][0][0] /= 3*count1;
			bunchChromaticity[0][0][0] /= 3*count1;
			bunchEmittance[0][0][0] /= 3*count1;
			bunchNoise[0][0][0] /= 3*count1;
		}
		if( count2 != 0 ){
			bunchTune[0][1][0] /= 3*count2;
			bunchDPoP[0][1][0] /= 3*count2;
			bunchChromaticity[0][1][0] /= 3*count2;
			bunchEmittance[0][1][0] /= 3*count2;
			bunchNoise[0][1][0] /= 3*count2;
		}
		setClient("T:TUBPHT", 0, bunchTune[0][0]);
		setClient("T:TUBPHP", 0, bunchDPoP[0][0]);
		setClient("T:TUBPHC", 0, bunchChromaticity[0][0]);
		setClient("T:TUBPHE", 0, bunchEmittance[0][0]);
		setClient("T:TUBPHN", 0, bunchNoise[0][0]);
		setClient("T:TUBPVT", 0, bunchTune[0][1]);
		setClient("T:TUBPVP", 0, bunchDPoP[0][1]);
		setClient("T:TUBPVC", 0, bunchChromaticity[0][1]);
		setClient("T:TUBPVE", 0, bunchEmittance[0][1]);
		setClient("T:TUBPVN", 0, bunchNoise[0][1]);
		pt("end symmetry mode "+status);
	}
  	/**
  	 * Number of case-5 updates to wait before the service is restarted.
  	 */
  	public static int WAIT_RESTART_ROUND = 200;
  	private int wait_restart_count=0;
  	/**
  	 * Set once all proton gates have been opened for status 512; nothing shown clears it.
  	 */
  	private boolean openGates512 = false;

    /**
     * Bounds on the number of cache rows requested through T:TU7CNP.
     */
    public static int CACHE_MAX = 1000;
    public static int CACHE_MIN = 3;
    /**
     * Milliseconds to wait after launching the script and when the beam current is too low.
     */
    public static int START_SLEEP = 2000;
    /**
     * Milliseconds to wait after each measurement restart and at the end of each runState516
     * round.
     */
    public static int COMMON_SLEEP = 2000;
    
	/**
	 * Handles filled by resetClientData and fetched again whenever one of them is null.
	 */
	private OpenAccessClientReadingSettingData st1Data;
	private OpenAccessClientReadingSettingData st2Data;
	private OpenAccessClientReadingSettingData st3Data;
	private OpenAccessClientReadingSettingData stcnData;
	private OpenAccessClientReadingSettingData buncData;
	private OpenAccessClientReadingSettingData phclData;
	private OpenAccessClientReadingSettingData pvclData;	
	//bunch gating
	private BunchGating bunchGating;
	private BeamEnv beamEnv;
	/**
	 * Shared by all instances and only logged.
	 */
	private static int UPDATE_COUNT = 0;
  	private HashMap<String, Double> onceReadMap = new HashMap<String, Double>();
	private static int UPDATE_FREQUENC =500; //millis
	static Shotpr thisClient;
    static boolean classBugs = true;
    static int numDownloadComplete = 0;
	/**
	 * Initialized as soon as super(client) returns, before the constructor body sets thisClient.
	 */
	OpenAccessClientDataRepository repository = getClientRepository( );
    /**
     * Scratch handle reused by configClient and both setClient overloads.
     */
    OpenAccessClientReadingSettingData clientData;    
    DeltaTimeEvent event;

	private static String hostName = "vsa-host.example";
	private static int hostPort = 4025;
	/**
	 * Null until initSocket creates it; sendVSACom and executeStatus open a new one when it is
	 * null.
	 */
	private RootFitsDirectCom rootFitsDirectCom;
	/**
	 * True once the start script has been launched; it gates startup in clientDownloadComplete and
	 * the ending command in clientTermination.
	 */
	private boolean is_UP_t2fit = false;

	/**
	 * Ring buffers of {t, p, c, e, n} fits for trace 0 and trace 1; each pointer marks the row
	 * written last.
	 */
	private double[][] cacheHFits;
    private double[][] cacheVFits;
    private int cacheHPointer = 0;
    private int cacheVPointer = 0;
    /**
     * When true, initSocket asks for simulated data before sending the initiate command.
     */
    public static boolean runTestMode = false;
}
