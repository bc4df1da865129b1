/*
 * Drives a fitting server over a socket to measure beam parameters bunch by bunch, and publishes
 * the results to client devices. Once the client download completes, init binds the status
 * devices, opens the connection and subscribes update to a periodic DeltaTimeEvent. Each tick
 * reads a mode code from T:TU7ST1, echoes it to T:TU7ST2, and executeStatus runs one routine. A
 * routine gates bunches through BunchGating, restarts the measurement, reads and fits traces 0 and
 * 1, fetches five fitted values and writes them with setClient. Every routine polls T:TU7ST1
 * between steps and leaves once it changes, so writing a new code is how a running measurement is
 * stopped.
 */
package gov.velvetro.controls.daq.oac.clients.shotky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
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

/**
 * Serves as the periodic observer (update) and as the reading callback for one-shot DAQ jobs
 * (reading). The mode routines run inside the update call and share the connection, the status
 * handles, the bunch accumulators and the dpop flag through instance fields.
 */
public class Shotky extends OpenAccessClientStub implements DataEventObserver, ReadingCallback
{
	/**
	 * Stores the new instance in the static thisClient so that the static dumpPool can list its
	 * repository; a later construction replaces it.
	 */
	public Shotky(OpenAccessClient client)
	{
		super(client);
		
		thisClient = this;
	}
	/**
	 * Builds a new instance on every call around the host's client registered as SHOTKY, so each
	 * call also replaces thisClient.
	 */
	public static Shotky getShotky()
     {
		return(new Shotky(OpenAccessHost.getClient("SHOTKY")));

     }
	/**
	 * Starts the external fitter launch script, waits five seconds and then runs init. A launch
	 * failure is only printed, so init still runs, and its connection attempt is what reports a
	 * missing server through status 2.
	 */
	@Override
	public void clientDownloadComplete(boolean autostart)
	{
		numDownloadComplete++;
		
		try 
		{		
			// The script path is relative, so Runtime.exec resolves it against the process's
			// working directory.
			Runtime.getRuntime().exec( "gov/velvetro/controls/daq/oac/clients/shotky/startT2fit.sh");		
			// A fixed pause gives the fitter time to come up before initSocket connects; nothing
			// checks that it is actually listening.
			Thread.sleep(5000);
			pt("t2Fit started !!!!");		
		}
		catch ( Exception e ) {
			e.printStackTrace();		
		}
		init();
	}

	/**
	 * Asks the fitter to end the session when the host terminates the client. sendVSACom opens a
	 * connection first if none exists and retries up to 50 times on failure.
	 */
	@Override
	public void clientTermination()
	{		
    	pt("1.shotky termination, close VSA connection : ");    
        sendVSACom(RootFitsDirectCom.cmd_EndingOAC);
	}

	/**
	 * Creates a RootFitsDirectCom for hostName and hostPort and sends the initiate command. The
	 * field is assigned before that send, so the nested sendVSACom uses this connection and does
	 * not re-enter initSocket. An exception from the constructor is caught here and becomes status
	 * 2 through noticeNoSocketConnection, leaving the field as it was.
	 */
	private void initSocket(){
		try
		{
	    	rootFitsDirectCom = new RootFitsDirectCom(hostName, hostPort);		
		 	String answer = sendVSACom(RootFitsDirectCom.cmd_InitiateRootFits);          
	        pt("init vsa = "+answer);    
	        // The answer is only logged and never checked; the connection counts as made whenever
	        // no exception escaped.
	        pt("-------- assume connection created!");              
		   }
		catch ( Exception e )
		 {
		     e.printStackTrace();        
		     noticeNoSocketConnection();
		 }
	}

/**
 * Writes x to status device c, where 1, 2 and 3 select T:TU7ST1, T:TU7ST2 and T:TU7ST3; any other
 * c writes nothing. Missing handles are fetched again through resetClientData, and write errors
 * are printed rather than thrown, so callers never see a failed status write.
 */
private void setStatus(int c, double x){
		if(st1Data ==null || st2Data == null ||st3Data == null)	
		  resetClientData();
		try{	
			switch(c){
			case 1: st1Data.putScaled(x); break;
			case 2: st2Data.putScaled(x); break;
			case 3: st3Data.putScaled(x); break;			
			}	
		}catch(Exception e)
		{  e.printStackTrace();  }	
	}
	 /**
	  * Reads status device c (1 to 3) and returns NaN for any other c or when the read throws. NaN
	  * compares unequal to every value, so a failed read makes each mode's
	  * getStatus(1)!=mainStatus check true and ends the measurement that is running.
	  */
	 private double getStatus(int c){
		if(st1Data ==null || st2Data == null ||st3Data == null)	
		  resetClientData();

		try{	
			switch(c){
			case 1: return(st1Data.getScaled()); 
			case 2: return(st2Data.getScaled());
			case 3: return(st3Data.getScaled());			
			}
		}catch(Exception e){
			e.printStackTrace(); 
			return(Double.NaN);
		}
		
		return(Double.NaN);	
	}

	/**
	 * Fetches the four handles from the repository with the same argument 13 used for every lookup
	 * in this class. Both status accessors and setTubunc call it whenever a handle is still null.
	 */
	private void resetClientData(){
        st1Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST1",13);
        st2Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST2",13);
        st3Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST3",13);
        buncData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TUBUNC",13);

	}
	/**
	 * Order matters here. The helper objects must exist before the first tick reaches a mode,
	 * resetClientData must run before setStatus, and the socket is opened before the
	 * DeltaTimeEvent subscription so that the first tick already has a connection.
	 */
	private void init()
	{ 	
	  pt("-----shotky init 0");  
      // BeamEnv gets the client's DAQ user plus the arguments 2 and false; the modes use it for
      // beam current, bunch lengths and the length-to-dpop conversion.
      beamEnv = new BeamEnv(clientDaqUser, 2, false);
      bunchGating =  new BunchGating(clientDaqUser);
      setMUXVSA =  new SetMUXVSA(clientDaqUser);
      resetClientData();

      // Seeds T:TU7ST1 with 516, so unless it is overwritten first, the first tick runs
      // runState516. Setting T:TU7ST3 to 0 keeps gData at 0, which turns off publication of the
      // raw, smoothed and fitted arrays.
      setStatus(1, 516);
      setStatus(3, 0);

      // On failure this overwrites the 516 just written with 2, so the first tick takes
      // executeStatus case 2 and measures nothing.
      initSocket();      
      
	  // Registers update to run once per UPDATE_FREQUENC period; the event object itself is not
	  // stored.
	  new DeltaTimeEvent(UPDATE_FREQUENC).addObserver(this);			

	  // Copies the fitter's current nine analyzer settings into the ONCEREAD_INPUT_DEVICE devices
	  // so that both sides start out in agreement.
	  setVSADevice();    
	  pt("--------end oac SHOTKY init and reset 9 device-----0");  
	}
	


	/**
	 * Marks the connection failure by writing 2 to T:TU7ST1. Every mode compares T:TU7ST1 with its
	 * own code, so this also stops any measurement in progress; the next tick sees code 2 and
	 * closes the socket.
	 */
	private void noticeNoSocketConnection(){
		setStatus(1,2);//SHOTKY_SOCKET_NG

	
	}


	/**
	 * Runs on each DeltaTimeEvent tick and does all measurement work inline, so a mode such as
	 * runSymmetryMode keeps this call busy for many minutes. UPDATE_COUNT is static and only feeds
	 * the log line.
	 */
	public void update(DataEvent in, DataEvent out){
		 
		
		 UPDATE_COUNT++;

		
		 // T:TU7ST1 holds the requested mode code, and it is echoed to T:TU7ST2 before the mode
		 // runs.
		 double mainStatus=getStatus(1);
		
		 pt("*********"+UPDATE_COUNT+".shotky update "+mainStatus);
		  	 
		 setStatus(2, mainStatus);
		 // A null fitter answer must not end the tick thread, so a failed mode only resets TUBUNC.
		 try { executeStatus(mainStatus); }
		 catch(Exception e) { e.printStackTrace(); setTubunc(999); }
	} 

	private void stopAllJob(){
		
	}

	/**
	 * Renders a value for a fitter command with no grouping separators and at most nine fraction
	 * digits, and drops the decimal point for whole numbers. For example, 2.0 gives "2", 1.0/3
	 * gives "0.333333333" and 1234567.25 gives "1234567.25". The instance comes from the default
	 * locale, so its decimal separator follows that locale.
	 */
	private String formatDouble(double input)
	{
		String output="";
		  DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance();
		  df.applyPattern(new String("#############.#########"));
		  output = df.format(input);
		  return(output);
	}

	
	/**
	 * Splits on both ';' and ','. The first three tokens are taken as command, value count and
	 * channel, and then that many values are read. For example, "get;3;1;0.5,-2,abc" gives [0.5,
	 * -2.0, NaN], because a token that is not a plain signed decimal becomes NaN. Null or blank
	 * input returns null, and a count of 0 gives an empty array. A count larger than the values
	 * present throws NoSuchElementException to the caller.
	 */
	private double[] parseArrayAnswer(String input)
	{
		double[] output = null;
		if(input == null ||input.trim().length()==0)
			return(output);
		    
			StringTokenizer stk = new StringTokenizer(input,";,");
			String cmd = stk.nextToken();
			String num = stk.nextToken();
			String chn = stk.nextToken();
			pt("cmd = "+cmd+" num = "+num+" channel = "+chn);
			
			// A count that is not an integer throws NumberFormatException out of this method.
			int count = Integer.parseInt(num.trim());
			 output = new double[count];

			//values follow the three header tokens
			for(int i=0; i < count;i++)
			{
				String str = stk.nextToken();
				str = str.trim();
				if(!str.matches("[-]?\\d*[.]?\\d*"))
				 {
					output[i] = Double.NaN;
					continue;		 
				 }
				output[i] = Double.parseDouble(str);
			}
		
		return(output);
	}
	/**
	 * Returns the second ';'-separated token as a number; for example, "cmd;0.125" gives 0.125.
	 * Text the plain-decimal pattern rejects, such as "1e-3", is logged and gives NaN, as do null
	 * and blank input. An answer with no ';' throws NoSuchElementException.
	 */
	private double parseAnswer(String input)
	{
		double output = Double.NaN;
		if(input == null ||input.trim().equals(""))
			return(output);
		    
			StringTokenizer stk = new StringTokenizer(input,";");
			//skip the command token
			stk.nextToken();
			String value = stk.nextToken();
			value = value.trim();
			if(!value.matches("[-]?\\d*[.]?\\d*"))
			 {
				pt("invalid double format = "+value);
				return(output);		 
			 }
			output = Double.parseDouble(value);
		
		return(output);
	}
	
		    /**
		     * Sends cmd and returns the answer, making up to 50 attempts. An attempt ends the loop
		     * when the answer is null, blank or free of the text Error, or when T:TU7ST1 reads 0;
		     * only an Error answer or an exception leads to another attempt. For example, if the
		     * fitter answers Error every time and the status is not 0, 50 round trips are made and
		     * the last Error answer is returned. A null connection is opened first, so any call
		     * can reconnect.
		     */
		    private String sendVSACom(String cmd){
		    	 
		    	 String answer = null;
		    	 		 
		    	 
		    	 for(int i=0;i<50;i++) {
		    	 // Only retries are logged; the first attempt is silent.
		    	 if(i!=0)
		    	   pt(i+"------sendCmd loop "+cmd);
		    		 try{
						if(rootFitsDirectCom == null)
						 initSocket();
							
						   answer =rootFitsDirectCom.sendCmdReceiveAnswer(cmd);
						   
						   if(answer == null || answer.trim().equals("") || answer.indexOf("Error") <0|| getStatus(1)==0)
						       return (answer);//retry only on an error answer
					 }
					 catch(Exception e){
						 // An exception also writes status 2, so the calling mode finds its code
						 // changed at its next check and returns.
						 pt("------input="+cmd);
						 pt("------answer = "+answer);
						 e.printStackTrace();
						 noticeNoSocketConnection(); 		    		 
					 }
		    	  }//end for loop   
		    	  
		    	// Reached only after 50 attempts; the value is the last answer, or null if every
		    	// attempt threw.
		    	return (answer);     	 
		    }



	/**
	 * Writes the progress marker T:TUBUNC. The modes write the group or bunch index for protons,
	 * that index plus 100 for pbar, and 999 when idle or aborted. Write errors are only printed.
	 */
	private void setTubunc(int newValue)
	{

		if(buncData ==null)	
		  resetClientData();

		try{	
			buncData.putScaled(newValue); 

		}catch(Exception e){
			e.printStackTrace(); 
		}

		
	}
	

	/**
	 * Looks up the named device's handle again on every call and writes one scaled value. A lookup
	 * or write failure is printed, and the caller's remaining writes still go ahead.
	 */
	private void setClient(String clientName, double value)
	{
		try
		{
		    clientData = (OpenAccessClientReadingSettingData)repository.getClientData(clientName,13);
		    clientData.putScaled(value);
		
		} catch(Exception e)
		  {
			e.printStackTrace();           
		  }
	}
	

	/**
	 * Array form that writes value starting at offset. Every caller passes offset 0 with either a
	 * 37-slot bunch array or a trace array from parseArrayAnswer; a null array from a failed parse
	 * is passed through unchanged.
	 */
	private void setClient(String clientName, int offset, double[] value)
	{
		
		try
		{		
		    clientData = (OpenAccessClientReadingSettingData)repository.getClientData(clientName,13);
		    clientData.putScaled(offset,value);
		    
		}
		catch(Exception e)
		  {
			e.printStackTrace();           
		  }

	}
	

    /**
     * Measures twelve groups of three bunches, where group i holds bunches i, i+12 and i+24; group
     * 5, for example, covers 5, 17 and 29. Code 260 runs the proton pass and then the pbar pass,
     * 261 only protons and 262 only pbar. Each group gets a 60 second window in which traces 0 and
     * 1 are read and fitted as often as time allows. Each good fit is added to all three bunch
     * slots and three times to slot 0, and the sums become averages when the group and the pass
     * end.
     */
    private void runSymmetryMode(double mainStatus)
    {
	  pt("begin Symmetry Mode"+mainStatus);


		String answer;
		String rData;
		
		double tune0=0;
		double dpop0=0;
		double chrom0=0;
		double emit0=0;
		double noise0=0;
		
		double[] rawData=null;
		double[] smData =null;
		double[] fitData=null;
		
	    int hysto_length=0;
		int skip_length=0;
		
		// Fresh arrays on each call keep results of an earlier or aborted run out of the averages.
		// Indices are [pass][trace][slot], with pass 0 for protons and 1 for pbar, and slot 0 for
		// the pass average and 1 to 36 for bunches.
		bunchTune = new double[2][2][37];
		bunchDPoP = new double[2][2][37];
		bunchChromaticity = new double[2][2][37];
		bunchEmittance = new double[2][2][37];
		bunchNoise = new double[2][2][37];
		
		int h_number=0;
		int v_number=0;
		int h_bunch_number=0;
		int v_bunch_number=0;
		
		boolean fit = false;
		
		// gData is 1 when T:TU7ST3 is positive, and then the raw, smoothed and fitted trace arrays
		// are fetched and published too. It is read once here, so a change only takes effect on
		// the next run.
		int gData =0;	
		if(getStatus(3)>0)
	    	 gData = 1;

		int i=0;
		int j=0;
		
		long fTime=0;
		long cTime=0;
		double dpop=0;
		// This is the gate pattern handed to BunchGating. Slot 0 stays false in this mode, and the
		// bunches are 1 to 36.
		boolean[] bunch = new boolean[37];
		
		//Proton trace
		if( mainStatus == 260 || mainStatus== 261 ) {
			
			pt("		do "+mainStatus+" proton 1");
			h_number = 0;
			v_number = 0;
		    // Switches the analyzer input to protons before any proton gate is applied.
		    setMUXVSA.setProton();
		    for (i= 0;i<37;i++)
				bunch[i] = false;
			
			// i only needs to run from 1 to 12, because j adds 0, 12 and 24 to reach all 36
			// bunches.
			for (  i=1;i<13;i++){
				
				// Checked before each group: a changed mode code resets TUBUNC to 999 and abandons
				// the run, and the bunch arrays of this pass are then never published.
				if(getStatus(1)!=mainStatus)	{setTubunc(999);return;}
				
				//indicate the currently analyzed bunch
				setTubunc(i);
				
				//average bunch length of the three bunches in this group
				double mean_length = 0;
				// Turns on the three bunches of this group and turns off those of the previous
				// group, which sit one slot lower. For i=2 this sets 2, 14 and 26 and clears 1, 13
				// and 25, so exactly three gates are on.
				for (j=0; j<3;j++){
				  bunch[i+j*12] = true;

				  if (i>1) bunch[i+j*12-1] = false;
				  // Bunch lengths are fetched only when dpop is fixed; otherwise mean_length stays
				  // 0 and is never used.
				  if (isDPoPFixed)
					  mean_length += beamEnv.getCurrentProtonBunchLength(i+j*12);
				  
				}
				mean_length/=3;
				try
				{
			      bunchGating.setHorizontalProtonGates(bunch);
			      bunchGating.setVerticalProtonGates(bunch);		        
			      // Restarting after regating and waiting five seconds lets the analyzer collect
			      // data under the new gates before the first read. An exception here is printed,
			      // and the window still runs.
			      sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
				  Thread.sleep(5000); //sleep in milliseconds		        
		        }
		        catch(Exception e){
		        	e.printStackTrace(); 
		        }

				fTime=System.currentTimeMillis();
		        cTime=fTime;
		        h_bunch_number = 0;
		        v_bunch_number = 0;
		        
				// The window starts after the settling sleep. cTime is refreshed only at the
				// bottom or on the dpop skip path, so an iteration that starts at 59 s still runs
				// to its end and the window overruns 60 s by up to one iteration.
				while ((cTime-fTime)<=60000)
				{
					if (isDPoPFixed)
					{
					  	// The fixed dpop is recomputed from the group's average bunch length and
					  	// sent before every fit.
					  	dpop = beamEnv.convertLengthToDpop(mean_length);
					  	String ans = sendVSACom(RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(dpop));
					  	pt("--------- 2.answer = "+ans);	
					  	// When the fix is not accepted, the fits of this iteration are skipped.
					  	// The clock is still refreshed so the window can close, and the mode code
					  	// is still checked so the run can be abandoned.
					  	if(ans==null || ans.indexOf("Error")>0)
					  	{
					  		cTime=System.currentTimeMillis();
					  		if(getStatus(1)!=mainStatus)	{setTubunc(999);return;}
					  		continue;
					  	}
					  	pt("1.fix dpop ="+RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(dpop));
					}
										
				    // The trace read counts as ready when a '1' appears after the first character
				    // of its answer, and the fit answer is judged the same way.
				    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
					fit = false;
					if(rData.indexOf("1") > 0)
					{
						String ans=sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
						pt("doFitModelOne 0 = "+ans);						
						fit = ans.indexOf("1") >0;
					}


			        // The five values are fetched in a fixed order, and any that fail to parse
			        // come back NaN. A NaN makes its bunch slot and slot 0 NaN after averaging.
			        if(fit)
					{
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData > 0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
							rawData = parseArrayAnswer(answer);

							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
							smData = parseArrayAnswer(answer);

							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
							fitData = parseArrayAnswer(answer);

						}
				        
				        
				        // h_number counts good trace-0 fits over the whole pass for slot 0, and
				        // h_bunch_number counts those of this group only.
				        h_number +=1;
				        h_bunch_number +=1;
					}
					else
					{
						// A failed fit publishes zeros but adds nothing to the sums and nothing to
						// the counters, so it does not pull the averages down.
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;

						
						// Without a fit, the published trace arrays are 401 zeros.
						if(gData>0)
						{ rawData = new double[401]; smData = new double[401]; fitData = new double[401]; }
					}
						
					// Example: two good fits with tunes 0.58 and 0.60 in group 1 leave 1.18 in
					// slots 1, 13 and 25 and add 3.54 to slot 0.
					for(j=0; j<3;j++){
						
						bunchTune[0][0][i+j*12] += tune0;
						bunchTune[0][0][0] += tune0;					
						bunchDPoP[0][0][i+j*12] += dpop0;
						bunchDPoP[0][0][0] += dpop0;
						bunchChromaticity[0][0][i+j*12] += chrom0;
						bunchChromaticity[0][0][0] += chrom0;
						bunchEmittance[0][0][i+j*12] += emit0;
						bunchEmittance[0][0][0] += emit0;
						bunchNoise[0][0][i+j*12] += noise0;
						bunchNoise[0][0][0] += noise0;
						
					}
			        

				    pt("t = "+tune0+" --p="+dpop0+" --c="+chrom0+" --e="+emit0);
					// The latest single fit goes out on every iteration, apart from the averaging,
					// so these devices follow the measurement as it runs.
					setClient("T:TULPHT",tune0);		        	
			        setClient("T:TULPHP",dpop0);		        	
			        setClient("T:TULPHC",chrom0);		        			        
			        setClient("T:TULPHE",emit0);		        	
			        setClient("T:TULPHN",noise0);		        	
			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR1",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS1",0,smData);
						
						//fitted
				        setClient("T:TUSPF1",0,fitData);
						
					}

					
					// Trace 1 is handled exactly like trace 0 but fills [0][1], the TULPV and
					// TUSP*2 devices and the v counters.
					rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
					
					fit = false;
					if(rData.indexOf("1") > 0)
					{
					 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
					}
	
			        if(fit)
					{        
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData>0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
							rawData = parseArrayAnswer(answer);
						
							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
							smData = parseArrayAnswer(answer);
	
							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
							fitData = parseArrayAnswer(answer);
						}
				        
				        v_number +=1;
				        v_bunch_number +=1;
					}
					else
					{
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;	
						
						if (gData>0)
						{
						  rawData = new double[401];
						  smData = new double[401];
						  fitData = new double[401];
					    }
					}

						
					for(j=0; j<3;j++){
						
						bunchTune[0][1][i+j*12] += tune0;
						bunchTune[0][1][0] += tune0;					
						bunchDPoP[0][1][i+j*12] += dpop0;
						bunchDPoP[0][1][0] += dpop0;
						bunchChromaticity[0][1][i+j*12] += chrom0;
						bunchChromaticity[0][1][0] += chrom0;
						bunchEmittance[0][1][i+j*12] += emit0;
						bunchEmittance[0][1][0] += emit0;
						bunchNoise[0][1][i+j*12] += noise0;
						bunchNoise[0][1][0] += noise0;						
					}
					
					setClient("T:TULPVT",tune0);		        	
			        setClient("T:TULPVP",dpop0);		        	
			        setClient("T:TULPVC",chrom0);		        			        
			        setClient("T:TULPVE",emit0);		        	
			        setClient("T:TULPVN",noise0);		        	

			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR2",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS2",0,smData);
						
						//fitted
				        setClient("T:TUSPF2",0,fitData);
					}
					// The mode check at the bottom lets a code change stop the run within one
					// iteration.
					cTime=System.currentTimeMillis();
					if(getStatus(1)!=mainStatus)	{setTubunc(999);return;}
				}
				
				
				// Continuing the example, h_bunch_number=2 turns 1.18 into 0.59 in each of slots
				// 1, 13 and 25. Without a good fit the slots keep their zero sums.
				for(j=0; j<3;j++){
					
					if(h_bunch_number > 0)
					{	
					bunchTune[0][0][i+j*12] /= h_bunch_number;
					bunchDPoP[0][0][i+j*12] /= h_bunch_number;
					bunchChromaticity[0][0][i+j*12] /= h_bunch_number;
					bunchEmittance[0][0][i+j*12] /= h_bunch_number;
					bunchNoise[0][0][i+j*12] /= h_bunch_number;
					}

					if(v_bunch_number > 0)
					{
					bunchDPoP[0][1][i+j*12] /= v_bunch_number;					
					bunchTune[0][1][i+j*12] /= v_bunch_number;
					bunchChromaticity[0][1][i+j*12] /= v_bunch_number;
					bunchEmittance[0][1][i+j*12] /= v_bunch_number;
					bunchNoise[0][1][i+j*12] /= v_bunch_number;		
					}

				}
					
			}

			// Slot 0 received each good fit three times, hence the divisor h_number*3. With the
			// two fits above and no others, 3.54/6 gives 0.59.
			if(h_number != 0)
			{
				bunchTune[0][0][0] /= (h_number*3);
				bunchDPoP[0][0][0] /= (h_number*3);
				bunchChromaticity[0][0][0] /= (h_number*3);
				bunchEmittance[0][0][0] /= (h_number*3);
				bunchNoise[0][0][0] /= (h_number*3);
			}

			if(v_number != 0)
			{
				bunchTune[0][1][0] /= (v_number*3);
				bunchDPoP[0][1][0] /= (v_number*3);
				bunchChromaticity[0][1][0] /= (v_number*3);
				bunchEmittance[0][1][0] /= (v_number*3);
				bunchNoise[0][1][0] /= (v_number*3);
			}

			
			// The bunch arrays are published once per pass, and only when the pass completes.
			setClient("T:TUBPHT",0,bunchTune[0][0]);		        	
			setClient("T:TUBPHP",0,bunchDPoP[0][0]);		        	
			setClient("T:TUBPHC",0,bunchChromaticity[0][0]);		        			        
			setClient("T:TUBPHE",0,bunchEmittance[0][0]);		        	
			setClient("T:TUBPHN",0,bunchNoise[0][0]);		        	

			setClient("T:TUBPVT",0,bunchTune[0][1]);		        	
			setClient("T:TUBPVP",0,bunchDPoP[0][1]);		        	
			setClient("T:TUBPVC",0,bunchChromaticity[0][1]);		        			        
			setClient("T:TUBPVE",0,bunchEmittance[0][1]);		        	
			setClient("T:TUBPVN",0,bunchNoise[0][1]);		        	
		}

		//pbar trace
		if( mainStatus == 260 || mainStatus== 262 ){ 
			// The pbar pass repeats the procedure with setPbar, the antiproton gate setters,
			// TUBUNC at i+100 (group 4 shows 104) and pass index 1 in the arrays.
			pt("		do "+mainStatus+" pbar 2");
			
			h_number = 0;
			v_number = 0;
		    setMUXVSA.setPbar();
		    for (i= 0;i<37;i++)
				bunch[i] = false;

			for ( i=1;i<13;i++)
			{
				if(getStatus(1)!=mainStatus)	{setTubunc(999);return;}
				
				// The marker is offset by 100 so the pbar groups read 101 to 112 and are not
				// confused with the proton groups 1 to 12.
				setTubunc(i+100);
				double mean_length = 0;
				for ( j=0;j<3;j++)
				{
					bunch[i+j*12] = true;
				     if(i>1)bunch[i+j*12-1] = false;
					if (isDPoPFixed)
					{
						  mean_length += beamEnv.getCurrentAntiprotonBunchLength(i+j*12);
					}  
				}
				mean_length/=3;
				try
				{
			      bunchGating.setHorizontalAntiprotonGates(bunch);
			      bunchGating.setVerticalAntiprotonGates(bunch);	
				  sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
				  Thread.sleep(5000); //sleep in milliseconds	    	        
		        }
		        catch(Exception e){
		        	e.printStackTrace(); 
		        }
				// After the settling sleep the mode code is checked once more before the window
				// starts.
				if(getStatus(1)!=mainStatus)
				{ setTubunc(999);return;}					        						
				
				fTime=System.currentTimeMillis();
				cTime=fTime;
				h_bunch_number = 0;
				v_bunch_number = 0;
				while ((cTime-fTime)<=60000)
				{
					if (isDPoPFixed)
					{
					 dpop = beamEnv.convertLengthToDpop(mean_length);
					  // Unlike the proton pass, the answer to the dpop fix is not examined, so the
					  // fits go ahead even if the fix was refused.
					  sendVSACom(RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(dpop));
					  pt("2.dpop = "+dpop);
					}
				    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");

					
					fit = false;
					if(rData.indexOf("1") > 0)
					{
					 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0").indexOf("1") >0;
					}
			        if(fit)
					{
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData>0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
							rawData = parseArrayAnswer(answer);

							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
							smData = parseArrayAnswer(answer);

							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
							fitData = parseArrayAnswer(answer);

						}
				        

				        h_number +=1;
				        h_bunch_number +=1;
					}
					else
					{
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;

						if(gData>0)
						{
						rawData = new double[401];
						smData = new double[401];
						fitData = new double[401];
						}
					}
						
					// Each good pbar fit on trace 0 is added to the group's three slots and three
					// times to slot 0 of [1][0].
					for(j=0; j<3;j++){
						
						bunchTune[1][0][i+j*12] += tune0;
						bunchTune[1][0][0] += tune0;					
						bunchDPoP[1][0][i+j*12] += dpop0;
						bunchDPoP[1][0][0] += dpop0;
						bunchChromaticity[1][0][i+j*12] += chrom0;
						bunchChromaticity[1][0][0] += chrom0;
						bunchEmittance[1][0][i+j*12] += emit0;
						bunchEmittance[1][0][0] += emit0;
						bunchNoise[1][0][i+j*12] += noise0;
						bunchNoise[1][0][0] += noise0;
						
					}
					
					// The latest pbar values are written on every iteration, like the proton
					// values.
					setClient("T:TULAHT",tune0);		        	
			        setClient("T:TULAHP",dpop0);		        	
			        setClient("T:TULAHC",chrom0);		        			        
			        setClient("T:TULAHE",emit0);		        	
			        setClient("T:TULAHN",noise0);		        	

			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR1",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS1",0,smData);
						
						//fitted
				        setClient("T:TUSPF1",0,fitData);
					}


					// Trace 1 of the pbar pass fills [1][1] and the TULAV devices.
					rData  = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
										
					
					fit = false;
					if(rData.indexOf("1") > 0)
					{
					 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
					}
					
			        if(fit)
					{        
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData>0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
							rawData = parseArrayAnswer(answer);
						
							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
							smData = parseArrayAnswer(answer);
	
							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
							fitData = parseArrayAnswer(answer);
						}
				        
				        v_number +=1;
				        v_bunch_number +=1;
					}
					else
					{
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;	
						
						if (gData>0)
						{
						  rawData = new double[401];
						  smData = new double[401];
						  fitData = new double[401];
					    }
					}

						
					for(j=0; j<3;j++){
						
						bunchTune[1][1][i+j*12] += tune0;
						bunchTune[1][1][0] += tune0;					
						bunchDPoP[1][1][i+j*12] += dpop0;
						bunchDPoP[1][1][0] += dpop0;
						bunchChromaticity[1][1][i+j*12] += chrom0;
						bunchChromaticity[1][1][0] += chrom0;
						bunchEmittance[1][1][i+j*12] += emit0;
						bunchEmittance[1][1][0] += emit0;
						bunchNoise[1][1][i+j*12] += noise0;
						bunchNoise[1][1][0] += noise0;						
					}
					

					setClient("T:TULAVT",tune0);		        	
			        setClient("T:TULAVP",dpop0);		        	
			        setClient("T:TULAVC",chrom0);		        			        
			        setClient("T:TULAVE",emit0);		        	
			        setClient("T:TULAVN",noise0);		        	

			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR2",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS2",0,smData);
						
						//fitted
				        setClient("T:TUSPF2",0,fitData);
					}


					cTime=System.currentTimeMillis();
					if(getStatus(1)!=mainStatus)	{setTubunc(999);return;}
				}
				
				// Averages each pbar bunch slot over its group's good fits; a group with none
				// keeps zero sums.
				for(j=0; j<3;j++){
					if(h_bunch_number > 0)
					{
					bunchTune[1][0][i+j*12] /= h_bunch_number;
					bunchDPoP[1][0][i+j*12] /= h_bunch_number;
					bunchChromaticity[1][0][i+j*12] /= h_bunch_number;
					bunchEmittance[1][0][i+j*12] /= h_bunch_number;
					bunchNoise[1][0][i+j*12] /= h_bunch_number;
					}

					if(v_bunch_number > 0)
					{
					bunchDPoP[1][1][i+j*12] /= v_bunch_number;					
					bunchTune[1][1][i+j*12] /= v_bunch_number;
					bunchChromaticity[1][1][i+j*12] /= v_bunch_number;
					bunchEmittance[1][1][i+j*12] /= v_bunch_number;
					bunchNoise[1][1][i+j*12] /= v_bunch_number;					
					}
				}		
			}

			// Slot 0 again divides by three times the number of good fits, matching the triple
			// additions.
			if(h_number != 0)
			{
				bunchTune[1][0][0] /= (h_number*3);
				bunchDPoP[1][0][0] /= (h_number*3);
				bunchChromaticity[1][0][0] /= (h_number*3);
				bunchEmittance[1][0][0] /= (h_number*3);
				bunchNoise[1][0][0] /= (h_number*3);
			}

			if(v_number != 0)
			{
				bunchTune[1][1][0] /= (v_number*3);
				bunchDPoP[1][1][0] /= (v_number*3);
				bunchChromaticity[1][1][0] /= (v_number*3);
				bunchEmittance[1][1][0] /= (v_number*3);
				bunchNoise[1][1][0] /= (v_number*3);
			}
				
			// The pbar arrays are published only if the whole pbar pass finished without a mode
			// change.
			setClient("T:TUBAHT",0,bunchTune[1][0]);		        	
			setClient("T:TUBAHP",0,bunchDPoP[1][0]);		        	
			setClient("T:TUBAHC",0,bunchChromaticity[1][0]);		        			        
			setClient("T:TUBAHE",0,bunchEmittance[1][0]);		        	
			setClient("T:TUBAHN",0,bunchNoise[1][0]);		        	

			setClient("T:TUBAVT",0,bunchTune[1][1]);		        	
			setClient("T:TUBAVP",0,bunchDPoP[1][1]);		        	
			setClient("T:TUBAVC",0,bunchChromaticity[1][1]);		        			        
			setClient("T:TUBAVE",0,bunchEmittance[1][1]);		        	
			setClient("T:TUBAVN",0,bunchNoise[1][1]);		        	

		}

		pt("end symmetry mode "+mainStatus);

    }

    /**
     * Measures each of the 36 bunches alone, with one read-and-fit pass per trace per bunch and no
     * time window. Code 256 runs both species, 257 protons and 258 pbar. A bunch slot holds that
     * bunch's single fit, or 0 after a failed fit, and slot 0 averages only the good fits. With
     * the five second settle per bunch, a pass takes at least three minutes.
     */
    private void runDefaultMode(double mainStatus)
    {
    	
    	pt("begin default Mode"+mainStatus);
	   
		String answer;
		String rData;
		
		double tune0=0;
		double dpop0=0;
		double chrom0=0;
		double emit0=0;
		double noise0=0;
		
		double[] rawData=null;
		double[] smData =null;
		double[] fitData=null;
		
	    int hysto_length=0;
		int skip_length=0;
		
		// Reallocated on each call, so a bunch skipped by the dpop path keeps 0 in its slots.
		bunchTune = new double[2][2][37];
		bunchDPoP = new double[2][2][37];
		bunchChromaticity = new double[2][2][37];
		bunchEmittance = new double[2][2][37];
		bunchNoise = new double[2][2][37];
		
		int h_number=0;
		int v_number=0;
		
		boolean fit = false;
		
		// Raw-data publication is decided once per run from T:TU7ST3, as in the other modes.
		int gData =0;	
		if(getStatus(3)>0)
	    	 gData = 1;

		int i=0;
		
		boolean[] bunch = new boolean[37];
		
		//Proton trace
		if( mainStatus == 256 || mainStatus== 257 ) {
			
			pt("		do "+mainStatus+" proton 1");
			h_number = 0;
			v_number = 0;
		    // The proton input is selected before the first gate is set.
		    setMUXVSA.setProton();
		    for (i= 0;i<37;i++)
				bunch[i] = false;
			
			// One bunch per iteration, with the mode code checked before each one.
			for (  i=1;i<37;i++){
				
				if(getStatus(1)!=mainStatus)	{setTubunc(999);return;}
				
				//indicate the currently analyzed bunch
				setTubunc(i);
				// Moves the single gate along: for i=5, bunch 5 is set and bunch 4 cleared, so
				// only one gate is on at a time.
				bunch[i] = true;
				 if(i>1)bunch[i-1] = false;
				
				// Every bunch gets a restart and a five second settle after its gate changes.
				try
				{
			      bunchGating.setHorizontalProtonGates(bunch);
			      bunchGating.setVerticalProtonGates(bunch);
			      sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
				  Thread.sleep(5000); //sleep in milliseconds		        
		        }
		        catch(Exception e){
		        	e.printStackTrace(); 
		        }

					// The fixed dpop is derived from this bunch's own length rather than a group
					// average.
					if (isDPoPFixed)
					{
						  double calculated_length = beamEnv.getCurrentProtonBunchLength(i);
						  double h=beamEnv.convertLengthToDpop(calculated_length);
						  String ans = sendVSACom(RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(h));
						  pt("--------- 2.answer = "+ans);	
						  // If the fix is not accepted, continue moves to the next bunch without
						  // fitting or publishing, so this bunch's slots stay 0.
						  if(ans==null || ans.indexOf("Error")>0)
								  continue;
						  pt("1.fix dpop ="+RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(h));
					}
			        
			        
			        
				    // Same readiness and fit test as in the other modes: a '1' after the first
				    // character of the answer.
				    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
					fit = false;
					if(rData.indexOf("1") > 0)
					{
						String ans=sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
						pt("doFitModelOne 0 = "+ans);
						fit = ans.indexOf("1") >0;
					}


			        if(fit)
					{
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData>0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
							rawData = parseArrayAnswer(answer);

							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
							smData = parseArrayAnswer(answer);

							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
							fitData = parseArrayAnswer(answer);

						}
				        
				        
				        // Only good fits count toward the slot-0 average; bunches whose fit failed
				        // are left out.
				        h_number +=1;
					}
					else
					{
						// A failed fit still writes 0 into the bunch's own slot below, so that
						// bunch shows 0 in the published array.
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;

						
						if(gData>0)
						{ rawData = new double[401]; smData = new double[401]; fitData = new double[401]; }
					}
						
					// Assignment rather than addition, since there is one value per bunch; only
					// slot 0 accumulates so that it can be averaged.
					bunchTune[0][0][i] = tune0;
					bunchTune[0][0][0] += tune0;					
					bunchDPoP[0][0][i] = dpop0;
					bunchDPoP[0][0][0] += dpop0;
					bunchChromaticity[0][0][i] = chrom0;
					bunchChromaticity[0][0][0] += chrom0;
					bunchEmittance[0][0][i] = emit0;
					bunchEmittance[0][0][0] += emit0;
					bunchNoise[0][0][i] = noise0;
					bunchNoise[0][0][0] += noise0;
			        

				    pt("t = "+tune0+" --p="+dpop0+" --c="+chrom0+" --e="+emit0+" --n="+noise0);
					// Per-bunch values are published right away, so the live devices step through
					// the bunches.
					setClient("T:TULPHT",tune0);		        	
			        setClient("T:TULPHP",dpop0);		        	
			        setClient("T:TULPHC",chrom0);		        			        
			        setClient("T:TULPHE",emit0);		        	
			        setClient("T:TULPHN",noise0);		        	
			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR1",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS1",0,smData);
						
						//fitted
				        setClient("T:TUSPF1",0,fitData);
						
					}

					
					// Trace 1 follows the same steps for the same bunch and fills [0][1].
					rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
					
					fit = false;
					if(rData.indexOf("1") > 0)
					{
					 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
					}
	
			        if(fit)
					{        
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData>0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
							rawData = parseArrayAnswer(answer);
						
							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
							smData = parseArrayAnswer(answer);
	
							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
							fitData = parseArrayAnswer(answer);
						}
				        
				        // v_number counts good trace-1 fits for the slot-0 average of [0][1].
				        v_number +=1;
					}
					else
					{
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;	
						
						if (gData>0)
						{
						  rawData = new double[401];
						  smData = new double[401];
						  fitData = new double[401];
					    }
					}

						
					// Trace-1 results are assigned per bunch, just like trace 0.
					bunchTune[0][1][i] = tune0;
					bunchTune[0][1][0] += tune0;					
					bunchDPoP[0][1][i] = dpop0;
					bunchDPoP[0][1][0] += dpop0;
					bunchChromaticity[0][1][i] = chrom0;
					bunchChromaticity[0][1][0] += chrom0;
					bunchEmittance[0][1][i] = emit0;
					bunchEmittance[0][1][0] += emit0;
					bunchNoise[0][1][i] = noise0;
					bunchNoise[0][1][0] += noise0;						
					
					setClient("T:TULPVT",tune0);		        	
			        setClient("T:TULPVP",dpop0);		        	
			        setClient("T:TULPVC",chrom0);		        			        
			        setClient("T:TULPVE",emit0);		        	
			        setClient("T:TULPVN",noise0);		        	

			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR2",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS2",0,smData);
						
						//fitted
				        setClient("T:TUSPF2",0,fitData);
					}
					
			}
			// Divides by the number of good fits only. For example, 30 good trace-0 fits out of 36
			// bunches divide the slot-0 sum by 30, while the 6 failed bunches show 0 in their own
			// slots.
			if(h_number != 0)
			{
				bunchTune[0][0][0] /= h_number;
				bunchDPoP[0][0][0] /= h_number;
				bunchChromaticity[0][0][0] /= h_number;
				bunchEmittance[0][0][0] /= h_number;
				bunchNoise[0][0][0] /= h_number;
			}

			if(v_number != 0)
			{
				bunchTune[0][1][0] /= v_number;
				bunchDPoP[0][1][0] /= v_number;
				bunchChromaticity[0][1][0] /= v_number;
				bunchEmittance[0][1][0] /= v_number;
				bunchNoise[0][1][0] /= v_number;
			}
			
			// The proton arrays are published once, after all 36 bunches.
			setClient("T:TUBPHT",0,bunchTune[0][0]);		        	
			setClient("T:TUBPHP",0,bunchDPoP[0][0]);		        	
			setClient("T:TUBPHC",0,bunchChromaticity[0][0]);		        			        
			setClient("T:TUBPHE",0,bunchEmittance[0][0]);		        	
			setClient("T:TUBPHN",0,bunchNoise[0][0]);		        	

			setClient("T:TUBPVT",0,bunchTune[0][1]);		        	
			setClient("T:TUBPVP",0,bunchDPoP[0][1]);		        	
			setClient("T:TUBPVC",0,bunchChromaticity[0][1]);		        			        
			setClient("T:TUBPVE",0,bunchEmittance[0][1]);		        	
			setClient("T:TUBPVN",0,bunchNoise[0][1]);		        	
		}
		

		//pbar trace
		if( mainStatus == 256 || mainStatus== 258 ){ 
			// The pbar pass mirrors the proton pass with the antiproton gates and pass index 1.
			pt("		do "+mainStatus+" pbar 2");
			
			h_number = 0;
			v_number = 0;
		    setMUXVSA.setPbar();

		    for (i= 0;i<37;i++)
				bunch[i] = false;

			for ( i=1;i<37;i++)
			{
				double calculated_length;
				if(getStatus(1)!=mainStatus)	{setTubunc(999);return;}
				
				// TUBUNC shows the bunch plus 100 in the pbar pass, for example 136 for the last
				// bunch.
				setTubunc(i+100);
				bunch[i] = true;
				  if(i>1)bunch[i-1] = false;
				
				try
				{
			      bunchGating.setHorizontalAntiprotonGates(bunch);
			      bunchGating.setVerticalAntiprotonGates(bunch);	
				  sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
				  Thread.sleep(5000); //sleep in milliseconds	    	        
		        }
		        catch(Exception e){
		        	e.printStackTrace(); 
		        }
				
					if (isDPoPFixed)
					{
						  calculated_length = beamEnv.getCurrentAntiprotonBunchLength(i);
						  double h=beamEnv.convertLengthToDpop(calculated_length);
						  // In the pbar pass the answer to the dpop fix is not examined.
						  sendVSACom(RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(h));
						  pt("2.dpop = "+h);
					}
				    rData  = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");

					
					fit = false;
					if(rData.indexOf("1") > 0)
					{
					 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0").indexOf("1") >0;
					}
			        if(fit)
					{
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData>0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
							rawData = parseArrayAnswer(answer);

							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
							smData = parseArrayAnswer(answer);

							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
							fitData = parseArrayAnswer(answer);

						}
				        

				        h_number +=1;
					}
					else
					{
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;

						if(gData>0)
						{
						rawData = new double[401];
						smData = new double[401];
						fitData = new double[401];
						}
					}
						
					// The pbar per-bunch values land in [1][0], with slot 0 accumulating.
					bunchTune[1][0][i] = tune0;
					bunchTune[1][0][0] += tune0;					
					bunchDPoP[1][0][i] = dpop0;
					bunchDPoP[1][0][0] += dpop0;
					bunchChromaticity[1][0][i] = chrom0;
					bunchChromaticity[1][0][0] += chrom0;
					bunchEmittance[1][0][i] = emit0;
					bunchEmittance[1][0][0] += emit0;
					bunchNoise[1][0][i] = noise0;
					bunchNoise[1][0][0] += noise0;
					
					setClient("T:TULAHT",tune0);		        	
			        setClient("T:TULAHP",dpop0);		        	
			        setClient("T:TULAHC",chrom0);		        			        
			        setClient("T:TULAHE",emit0);		        	
			        setClient("T:TULAHN",noise0);		        	

			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR1",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS1",0,smData);
						
						//fitted
				        setClient("T:TUSPF1",0,fitData);
					}

					
					rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
										
					
					fit = false;
					if(rData.indexOf("1") > 0)
					{
					 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
					}
					
			        if(fit)
					{        
				        //Tune
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
						tune0 = parseAnswer(answer);
						
				        //DPoP
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
						dpop0 = parseAnswer(answer);

				        //Chrom
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
						chrom0 = parseAnswer(answer);

				        //Emittance
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
						emit0 = parseAnswer(answer);

				        //Noise
				        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
						noise0 = parseAnswer(answer);

				        //raw
						if(gData>0)
						{
							answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
							rawData = parseArrayAnswer(answer);
						
							//smoothed
							answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
							smData = parseArrayAnswer(answer);
	
							//fitted
							answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
							fitData = parseArrayAnswer(answer);
						}
				        
				        v_number +=1;
					}
					else
					{
						tune0 = 0;
						dpop0 = 0;
						chrom0 = 0;
						emit0 = 0;
						noise0 = 0;	
						
						if (gData>0)
						{
						  rawData = new double[401];
						  smData = new double[401];
						  fitData = new double[401];
					    }
					}

						
					bunchTune[1][1][i] = tune0;
					bunchTune[1][1][0] += tune0;					
					bunchDPoP[1][1][i] = dpop0;
					bunchDPoP[1][1][0] += dpop0;
					bunchChromaticity[1][1][i] = chrom0;
					bunchChromaticity[1][1][0] += chrom0;
					bunchEmittance[1][1][i] = emit0;
					bunchEmittance[1][1][0] += emit0;
					bunchNoise[1][1][i] = noise0;
					bunchNoise[1][1][0] += noise0;						
					
					setClient("T:TULAVT",tune0);		        	
			        setClient("T:TULAVP",dpop0);		        	
			        setClient("T:TULAVC",chrom0);		        			        
			        setClient("T:TULAVE",emit0);		        	
			        setClient("T:TULAVN",noise0);		        	

			        //raw
					if(gData>0)
					{
						setClient("T:TUSPR2",0,rawData);
						
						//smoothed
				        setClient("T:TUSPS2",0,smData);
						
						//fitted
				        setClient("T:TUSPF2",0,fitData);
					}
			}
			// Averages pbar slot 0 over good fits only, as in the proton pass.
			if(h_number != 0)
			{
				bunchTune[1][0][0] /= h_number;
				bunchDPoP[1][0][0] /= h_number;
				bunchChromaticity[1][0][0] /= h_number;
				bunchEmittance[1][0][0] /= h_number;
				bunchNoise[1][0][0] /= h_number;
			}

			if(v_number != 0)
			{
				bunchTune[1][1][0] /= v_number;
				bunchDPoP[1][1][0] /= v_number;
				bunchChromaticity[1][1][0] /= v_number;
				bunchEmittance[1][1][0] /= v_number;
				bunchNoise[1][1][0] /= v_number;
			}
				
			setClient("T:TUBAHT",0,bunchTune[1][0]);		        	
			setClient("T:TUBAHP",0,bunchDPoP[1][0]);		        	
			setClient("T:TUBAHC",0,bunchChromaticity[1][0]);		        			        
			setClient("T:TUBAHE",0,bunchEmittance[1][0]);		        	
			setClient("T:TUBAHN",0,bunchNoise[1][0]);		        	

			setClient("T:TUBAVT",0,bunchTune[1][1]);		        	
			setClient("T:TUBAVP",0,bunchDPoP[1][1]);		        	
			setClient("T:TUBAVC",0,bunchChromaticity[1][1]);		        			        
			setClient("T:TUBAVE",0,bunchEmittance[1][1]);		        	
			setClient("T:TUBAVN",0,bunchNoise[1][1]);		        	

		}
		pt("end default mode "+mainStatus);

    }
    /**
     * Measures the whole beam instead of single bunches. All 37 gates of one species are on and
     * those of the other off, and then both traces are fitted repeatedly for five minutes with a
     * one second pause, first for protons and then for pbar. Each iteration publishes the single
     * values and a 37-slot array whose slot 0 holds the latest fit. Any exception, including one
     * from a sleep, ends the whole routine through the outer catch.
     */
    private void runState516(double mainStatus)
    {
		String answer;
		String rData;
		
		double tune0=0;
		double dpop0=0;
		double chrom0=0;
		double emit0=0;
		double noise0=0;
		
		double[] rawData=null;
		double[] smData =null;
		double[] fitData=null;
		
		double[] mean_bunchTune = new double[37];
		double[] mean_bunchDPoP = new double[37];
		double[] mean_bunchChromaticity = new double[37];
		double[] mean_bunchEmittance = new double[37];
		double[] mean_bunchNoise = new double[37];
		
		boolean fit = false;
		
		int gData =0;
		
		if(getStatus(3)>0)
	    	 gData = 1;

	    long fTime=0;
		long cTime=0;
	    
		boolean[] proton_bunch = new boolean[37];
		boolean[] pbar_bunch = new boolean[37];
		
		// proton_bunch is all true and pbar_bunch all false; the pbar phase reuses the same two
		// arrays with their roles swapped.
		for (int i= 0;i<37;i++){
			proton_bunch[i] = true;
			pbar_bunch[i] = false;
			
            mean_bunchNoise[i] = 0;
            mean_bunchEmittance[i] = 0;
            mean_bunchChromaticity[i] = 0;
            mean_bunchDPoP[i] = 0;
            mean_bunchTune[i] = 0;


		}
		
		pt("----------begin of selected trace mode "+mainStatus);

		try{
			//Get and set proton
		    setMUXVSA.setProton();

		    // Every gate, slot 0 included, is turned on for protons and every pbar gate off before
		    // the restart.
		    bunchGating.setHorizontalProtonGates(proton_bunch);
		    bunchGating.setVerticalProtonGates(proton_bunch);
		    bunchGating.setHorizontalAntiprotonGates(pbar_bunch);
		    bunchGating.setVerticalAntiprotonGates(pbar_bunch);
		    sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
		    Thread.sleep(5000); //sleep in milliseconds
		    pt("            do fit proton time = "+new Date());
		    fTime=System.currentTimeMillis();
		    cTime=fTime;
		    			    
			// A 300000 ms window. With the one second pause per iteration, each phase runs at most
			// about 300 iterations, and fewer as each fitter round trip adds time.
			while ((cTime-fTime)<=300000)
			{	

			    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
				fit = false;
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0").indexOf("1") >0;
				}
				// On a mode change the routine returns without touching TUBUNC, which
				// executeStatus already set to 999 before calling it.
				if(getStatus(1)!=mainStatus){return;}

		        if(fit)
				{
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
						rawData = parseArrayAnswer(answer);

						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
						fitData = parseArrayAnswer(answer);

					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;
					
					// Unlike the per-bunch modes, these zero arrays are made whether or not gData
					// is set; they are still only published when it is.
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}

				setClient("T:TULPHT",tune0);		        	
		        setClient("T:TULPHP",dpop0);		        	
		        setClient("T:TULPHC",chrom0);		        			        
		        setClient("T:TULPHE",emit0);		        	
		        setClient("T:TULPHN",noise0);		        	

				// Only slot 0 is overwritten, so the published bunch arrays are the latest fit
				// followed by 36 zeros.
				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				setClient("T:TUBPHT",0,mean_bunchTune);		        	
				setClient("T:TUBPHP",0,mean_bunchDPoP);		        	
				setClient("T:TUBPHC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBPHE",0,mean_bunchEmittance);		        	
				setClient("T:TUBPHN",0,mean_bunchNoise);		        					        

		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR1",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS1",0,smData);
					
					//fitted
			        setClient("T:TUSPF1",0,fitData);
					
				}

				// Trace 1 of the proton phase goes to the TULPV and TUBPV devices.
				rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
				fit = false;
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}					        				

		        if(fit)
				{        
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");		        
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
						rawData = parseArrayAnswer(answer);
					
						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
						fitData = parseArrayAnswer(answer);
					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;	
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}

				setClient("T:TULPVT",tune0);		        	
		        setClient("T:TULPVP",dpop0);		        	
		        setClient("T:TULPVC",chrom0);		        			        
		        setClient("T:TULPVE",emit0);		        	
		        setClient("T:TULPVN",noise0);		        	

				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				setClient("T:TUBPVT",0,mean_bunchTune);		        	
				setClient("T:TUBPVP",0,mean_bunchDPoP);		        	
				setClient("T:TUBPVC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBPVE",0,mean_bunchEmittance);		        	
				setClient("T:TUBPVN",0,mean_bunchNoise);		        					        
				
		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR2",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS2",0,smData);
					
					//fitted
			        setClient("T:TUSPF2",0,fitData);
				}
				
				// The one second pause spaces out the fitter requests between iterations.
				Thread.sleep(1000);
				cTime=System.currentTimeMillis();
			}
			
			//Get and set pbar
		    setMUXVSA.setPbar();

		    // The swap: the proton gates get the all-false array and the antiproton gates the
		    // all-true one.
		    bunchGating.setHorizontalProtonGates(pbar_bunch);
		    bunchGating.setVerticalProtonGates(pbar_bunch);
		    bunchGating.setHorizontalAntiprotonGates(proton_bunch);
		    bunchGating.setVerticalAntiprotonGates(proton_bunch);
		    sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
		    // The measurement is restarted and given five seconds under the pbar gates before the
		    // second window.
		    Thread.sleep(5000); //sleep in milliseconds
		    pt("            do fit pbar time = "+new Date());
		    fTime=System.currentTimeMillis();
		    cTime=fTime;
		    

			// The pbar phase gets its own 300 second window, so a full run lasts more than ten
			// minutes.
			while ((cTime-fTime)<=300000)
			{	

			    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
				fit = false;
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}

		        if(fit)
				{
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
						rawData = parseArrayAnswer(answer);

						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
						fitData = parseArrayAnswer(answer);

					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}

				// pbar trace-0 results go to the TULA and TUBA devices with the same slot-0-only
				// arrays.
				setClient("T:TULAHT",tune0);		        	
		        setClient("T:TULAHP",dpop0);		        	
		        setClient("T:TULAHC",chrom0);		        			        
		        setClient("T:TULAHE",emit0);		        	
		        setClient("T:TULAHN",noise0);		        	

				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				// The same local arrays are reused for every destination, so slot 0 always carries
				// the value just fitted.
				setClient("T:TUBAHT",0,mean_bunchTune);		        	
				setClient("T:TUBAHP",0,mean_bunchDPoP);		        	
				setClient("T:TUBAHC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBAHE",0,mean_bunchEmittance);		        	
				setClient("T:TUBAHN",0,mean_bunchNoise);		        					        

		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR1",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS1",0,smData);
					
					//fitted
			        setClient("T:TUSPF1",0,fitData);
				}

				rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
				fit = false;
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}					        				

		        if(fit)
				{        
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");		        
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
						rawData = parseArrayAnswer(answer);
					
						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
						fitData = parseArrayAnswer(answer);
					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;	
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}

				setClient("T:TULAVT",tune0);		        	
		        setClient("T:TULAVP",dpop0);		        	
		        setClient("T:TULAVC",chrom0);		        			        
		        setClient("T:TULAVE",emit0);		        	
		        setClient("T:TULAVN",noise0);		        	

				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				setClient("T:TUBAVT",0,mean_bunchTune);		        	
				setClient("T:TUBAVP",0,mean_bunchDPoP);		        	
				setClient("T:TUBAVC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBAVE",0,mean_bunchEmittance);		        	
				setClient("T:TUBAVN",0,mean_bunchNoise);		        					        
				
		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR2",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS2",0,smData);
					
					//fitted
			        setClient("T:TUSPF2",0,fitData);
				}
				
				Thread.sleep(1000);
				cTime=System.currentTimeMillis();
			}
			    		  
		}
		catch(Exception e){
	   		// Any exception lands here and ends both phases; the gates are left as last set.
	   		e.printStackTrace(); 
	    }

    }

	//trace
    private void runOnSelectedTrace(double mainStatus)
    {
		// Fits whatever the analyzer is currently routed to, once per call, without touching any
		// gates or restarting; update calls it again on each tick while the code stays. The code
		// picks the traces: 512 both, 513 trace 0, 514 trace 1. readMUXVSA picks the destination:
		// trace 0 goes to the TULP/TUBP devices for 0 or 2 and to the TULA/TUBA ones for 1. Trace
		// 1 goes to TULPV/TUBPV for 0, to TULAH/TUBAH for 2, and to TULAV/TUBAV for 1 or 3.
		String answer;
		String rData;
		
		double tune0=0;
		double dpop0=0;
		double chrom0=0;
		double emit0=0;
		double noise0=0;
		
		double[] rawData=null;
		double[] smData =null;
		double[] fitData=null;
		
		double[] mean_bunchTune = new double[37];
		double[] mean_bunchDPoP = new double[37];
		double[] mean_bunchChromaticity = new double[37];
		double[] mean_bunchEmittance = new double[37];
		double[] mean_bunchNoise = new double[37];

	    int hysto_length=0;
		int skip_length=0;
		int muxvsa=2;
		
		boolean fit = false;
		
		int gData =0;
		
		// gData is decided per call, so a change to T:TU7ST3 affects the next tick.
		if(getStatus(3)>0)
	    	 gData = 1;
		
		for (int i= 0;i<37;i++){
            mean_bunchNoise[i] = 0;
            mean_bunchEmittance[i] = 0;
            mean_bunchChromaticity[i] = 0;
            mean_bunchDPoP[i] = 0;
            mean_bunchTune[i] = 0;
		}

		// The value read here fixes the routing for the whole call.
		muxvsa = setMUXVSA.readMUXVSA();
		pt("----------begin of selected trace mode "+mainStatus+" muxvsa="+muxvsa);

		// Code 512 enters both trace blocks in turn: trace 0 here and trace 1 below.
		if (mainStatus == 512 || mainStatus== 513 ){
		
			// Routing values 0 and 2 both send trace 0 to the proton devices.
			if (muxvsa==0 || muxvsa==2){ //Proton
				pt("            do proton 513");
			    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
				// fit starts false and is not reset in the trace-0 branches, and only one of them
				// can run for a given muxvsa.
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}

		        if(fit)
				{
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
						rawData = parseArrayAnswer(answer);

						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
						fitData = parseArrayAnswer(answer);
					}
				}
				else
				{
					// Without a fit, zeros and 401-point zero arrays are published so that the
					// devices do not keep a stale fit.
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}
				
		        
		        setClient("T:TULPHT",tune0);		        	
		        setClient("T:TULPHP",dpop0);		        	
		        setClient("T:TULPHC",chrom0);		        			        
		        setClient("T:TULPHE",emit0);		        	
		        setClient("T:TULPHN",noise0);		        	

				// Only slot 0 carries the value; the other 36 slots stay 0.
				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				setClient("T:TUBPHT",0,mean_bunchTune);		        	
				setClient("T:TUBPHP",0,mean_bunchDPoP);		        	
				setClient("T:TUBPHC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBPHE",0,mean_bunchEmittance);		        	
				setClient("T:TUBPHN",0,mean_bunchNoise);		        					        

		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR1",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS1",0,smData);
					
					//fitted
			        setClient("T:TUSPF1",0,fitData);
				}
			} //end of proton

			// For muxvsa 3 neither trace-0 branch matches, so a 513 request publishes nothing.
			if (muxvsa==1){ //for MUXVSA==1 pbar
				pt("            do pbar 513");				
			    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}

		        if(fit)
				{
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
						rawData = parseArrayAnswer(answer);

						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
						fitData = parseArrayAnswer(answer);

					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}
				
		        
		        // pbar trace-0 results go to the TULAH and TUBAH devices and the TUSP*1 arrays.
		        setClient("T:TULAHT",tune0);		        	
		        setClient("T:TULAHP",dpop0);		        	
		        setClient("T:TULAHC",chrom0);		        			        
		        setClient("T:TULAHE",emit0);		        	
		        setClient("T:TULAHN",noise0);		        	

				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
						        
				setClient("T:TUBAHT",0,mean_bunchTune);		        	
				setClient("T:TUBAHP",0,mean_bunchDPoP);		        	
				setClient("T:TUBAHC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBAHE",0,mean_bunchEmittance);		        	
				setClient("T:TUBAHN",0,mean_bunchNoise);		        					        
				
		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR1",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS1",0,smData);
					
					//fitted
			        setClient("T:TUSPF1",0,fitData);
				}
			} //end of if for MUXVSA==1 pbar
		} //end trace for 513

		// Code 512 reaches this block after the trace-0 block, and 514 reaches only this one.
		if (mainStatus == 512 || mainStatus== 514 ){
		
			// Only routing value 0 sends trace 1 to the proton devices.
			if (muxvsa==0){ //Proton
				pt("            do proton 514");
			
			    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
				fit = false;
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}

		        if(fit)
				{        
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
						rawData = parseArrayAnswer(answer);
					
						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
						fitData = parseArrayAnswer(answer);
					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;	
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}

				setClient("T:TULPVT",tune0);		        	
		        setClient("T:TULPVP",dpop0);		        	
		        setClient("T:TULPVC",chrom0);		        			        
		        setClient("T:TULPVE",emit0);		        	
		        setClient("T:TULPVN",noise0);		        	

				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				setClient("T:TUBPVT",0,mean_bunchTune);		        	
				setClient("T:TUBPVP",0,mean_bunchDPoP);		        	
				setClient("T:TUBPVC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBPVE",0,mean_bunchEmittance);		        	
				setClient("T:TUBPVN",0,mean_bunchNoise);		        					        
				
		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR2",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS2",0,smData);
					
					//fitted
			        setClient("T:TUSPF2",0,fitData);
				}
			} //end of muxvsa==0 for proton

			// Trace 1 under routing value 2 goes to the same TULAH/TUBAH devices as pbar trace 0,
			// while its arrays go to the TUSP*2 devices.
			if (muxvsa==2){ //horizontal p-bar
				pt("            do p-bar horizontal");
			
			    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
				fit = false;
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}

		        if(fit)
				{        
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
						rawData = parseArrayAnswer(answer);
					
						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
						fitData = parseArrayAnswer(answer);
					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;	
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}

				setClient("T:TULAHT",tune0);		        	
		        setClient("T:TULAHP",dpop0);		        	
		        setClient("T:TULAHC",chrom0);		        			        
		        setClient("T:TULAHE",emit0);		        	
		        setClient("T:TULAHN",noise0);		        	

				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				setClient("T:TUBAHT",0,mean_bunchTune);		        	
				setClient("T:TUBAHP",0,mean_bunchDPoP);		        	
				setClient("T:TUBAHC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBAHE",0,mean_bunchEmittance);		        	
				setClient("T:TUBAHN",0,mean_bunchNoise);		        					        
				
		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR2",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS2",0,smData);
					
					//fitted
			        setClient("T:TUSPF2",0,fitData);
				}
			} //end of muxvsa==2 for horizontal p-bar

			// Routing values 1 and 3 send trace 1 to the TULAV/TUBAV devices.
			if (muxvsa==1 || muxvsa==3){ //for vertical p-bar
				pt("            do pbar 514");
			
			    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
				fit = false;
				if(rData.indexOf("1") > 0)
				{
				 	fit = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1").indexOf("1") >0;
				}
				if(getStatus(1)!=mainStatus){return;}

		        if(fit)
				{        
			        //Tune
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
					tune0 = parseAnswer(answer);
					
			        //DPoP
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
					dpop0 = parseAnswer(answer);

			        //Chrom
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
					chrom0 = parseAnswer(answer);

			        //Emittance
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
					emit0 = parseAnswer(answer);

			        //Noise
			        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
					noise0 = parseAnswer(answer);

			        //raw
					if(gData>0)
					{
						answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
						rawData = parseArrayAnswer(answer);
					
						//smoothed
						answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
						smData = parseArrayAnswer(answer);

						//fitted
						answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
						fitData = parseArrayAnswer(answer);
					}
				}
				else
				{
					tune0 = 0;
					dpop0 = 0;
					chrom0 = 0;
					emit0 = 0;
					noise0 = 0;	
					
					rawData = new double[401];
					smData = new double[401];
					fitData = new double[401];
				}

				setClient("T:TULAVT",tune0);		        	
		        setClient("T:TULAVP",dpop0);		        	
		        setClient("T:TULAVC",chrom0);		        			        
		        setClient("T:TULAVE",emit0);		        	
		        setClient("T:TULAVN",noise0);		        	

				mean_bunchTune[0] = tune0;
				mean_bunchDPoP[0] = dpop0;		        	
				mean_bunchChromaticity[0] = chrom0;
				mean_bunchEmittance[0] = emit0;		        	
				mean_bunchNoise[0] = noise0;		        	
				
				setClient("T:TUBAVT",0,mean_bunchTune);		        	
				setClient("T:TUBAVP",0,mean_bunchDPoP);		        	
				setClient("T:TUBAVC",0,mean_bunchChromaticity);		        			        
				setClient("T:TUBAVE",0,mean_bunchEmittance);		        	
				setClient("T:TUBAVN",0,mean_bunchNoise);		        					        
				
		        //raw
				if(gData>0)
				{
					setClient("T:TUSPR2",0,rawData);
					
					//smoothed
			        setClient("T:TUSPS2",0,smData);
					
					//fitted
			        setClient("T:TUSPF2",0,fitData);
				}
			} //end of muxvsa==1 or 3 for vertical p-bar

			
		} //end trace for 514

		pt("------------end of select trace mode"+mainStatus);
		
    }

/**
 * Measures only the bunches whose gates were already on. It snapshots the current gate arrays,
 * narrows one plane's gate at a time to a single gated bunch, fits for 60 seconds, and finally
 * writes the snapshot back. Code 283 runs protons, 284 pbar and 282 both. Trace 0 is fitted under
 * the horizontal gate and trace 1 under the vertical gate. Aborts caused by a mode change or a
 * null trace answer restore the original gates before returning.
 */
private void runSelectionMode(double mainStatus){

	pt("-------------begin select bunch Mode "+mainStatus);
	   
	String answer;
	String rData;
	
	int i=0;
	int hysto_length=0;
	int skip_length=0;
	
	// Reallocated on each call, so bunches that were not gated publish 0 in their slots.
	bunchTune = new double[2][2][37];
	bunchDPoP = new double[2][2][37];
	bunchChromaticity = new double[2][2][37];
	bunchEmittance = new double[2][2][37];
	bunchNoise = new double[2][2][37];

	boolean fit=false;
	int gData =0;	
	// Raw-data publication is fixed for the run, as in the other modes.
	if(getStatus(3)>0)
    	 gData = 1;

	long fTime=0;
	long cTime=0;
	
	boolean[] bunch = new boolean[37];
	for (i= 0;i<37;i++){
		bunch[i] = false;
	}

		// 283 and 282 run the proton part; 282 then continues into the pbar part below.
		if(mainStatus== 283 || mainStatus== 282 ){

			setMUXVSA.setProton();
		    // A restart and five second settle follow the switch to protons, before any
		    // single-bunch gating.
		    sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);	    		    		    
			try{


				Thread.sleep(5000);
			} 
			catch(Exception e) {e.printStackTrace();}
			
			// Pass-wide counts of good fits, used for the slot-0 averages.
			int v_number=0;
			int h_number=0;

			// These arrays are both the list of bunches to measure and the values restored at the
			// end, or before an abort returns.
			boolean[] proton_hbunch = bunchGating.getHorizontalProtonGates();
			boolean[] proton_vbunch = bunchGating.getVerticalProtonGates();
			
			pt("		1."+mainStatus+" proton");
			for (  i=1;i<37;i++){
				
				// The mode check before each bunch also puts the saved proton gates back when it
				// aborts.
				if(getStatus(1)!=mainStatus)	{setTubunc(999);restoreGates(true, proton_hbunch, proton_vbunch);return;}
					
				//indicate the currently analyzed bunch
				setTubunc(i);
				// The same one-gate pattern as runDefaultMode: set this bunch and clear the
				// previous one.
				bunch[i] = true;
				  if(i>1)bunch[i-1] = false;

				  pt("        hbunch["+i+"]="+proton_hbunch[i]+"   vbunch="+proton_vbunch[i] );
					// The dpop fix is sent for every bunch from 1 to 36, gated or not, and its
					// answer is not examined.
					if (isDPoPFixed){
						  double calculated_length = beamEnv.getCurrentProtonBunchLength(i);
						  double dPof=beamEnv.convertLengthToDpop(calculated_length);
						  sendVSACom(RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(dPof));
					}

                // Example: if the saved horizontal gates are on only for bunches 3 and 7, only
                // those two get a horizontal window, so this part takes about 2 x 65 s.
                if(proton_hbunch[i] == true){
						
			        double tune0h=0;
					double dpop0h=0;
					double chrom0h=0;
					double emit0h=0;
					double noise0h=0;
					
					// Preallocated zero arrays are published if gData is set but no fit has
					// succeeded yet in this window.
					double[] rawData=new double[401];
					double[] smData =new double[401];
					double[] fitData=new double[401];
					
					
					try
					{
				      // Only the horizontal gate is narrowed here. It is written only for gated
				      // bunches, so between them the last pattern written stays in effect until
				      // restoreGates.
				      bunchGating.setHorizontalProtonGates(bunch);										
				      sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);	    		    		    
					  Thread.sleep(5000); //sleep in milliseconds
					  
		        	}
			        catch(Exception e){
			        	e.printStackTrace(); 
	        		}
									        			
					// The window starts after the settle, and cTime is refreshed at the bottom of
					// each iteration.
					fTime=System.currentTimeMillis();
			        cTime=fTime;

			        int number=0; //# good measurements (strange things can happen)
			        
					// The last iteration may start just under 60 s and still run its full set of
					// requests.
					while ((cTime-fTime)<=60000)
					{
					    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
						// A null trace answer ends the whole mode: the marker goes to 999 and the
						// proton gates are restored.
						if(rData==null)	{setTubunc(999);restoreGates(true, proton_hbunch, proton_vbunch);return;}
						
						
						fit = false;
						if(rData.indexOf("1") > 0)
						{
						 	rData = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
						 	// The fit answer is null-checked too, so a lost fitter answer counts
						 	// as a failed fit.
						 	fit = rData != null && rData.indexOf("1") >0;
						}
				        if(fit)
						{
					        //Tune
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
							tune0h = parseAnswer(answer);
							
					        //DPoP
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
							dpop0h = parseAnswer(answer);
	
					        //Chrom
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
							chrom0h = parseAnswer(answer);
	
					        //Emittance
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
							emit0h = parseAnswer(answer);
	
					        //Noise
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
							noise0h = parseAnswer(answer);

					        //raw
							if(gData>0)
							{
								answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
								rawData = parseArrayAnswer(answer);
		
								//smoothed
								answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
								smData = parseArrayAnswer(answer);
		
								//fitted
								answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
								fitData = parseArrayAnswer(answer);
								
							}
							h_number+=1;
							number+=1;
						}
						else
						{
							// A failed fit adds zeros and is not counted, so it lowers neither the
							// bunch average nor the pass average.
							tune0h=0; dpop0h=0; chrom0h=0; emit0h=0; noise0h=0;
						}
						// The bunch slot accumulates within the window and is divided by number
						// afterwards; slot 0 accumulates across all bunches.
						bunchTune[0][0][i] += tune0h;
						bunchTune[0][0][0] += tune0h;					
						bunchDPoP[0][0][i] += dpop0h;
						bunchDPoP[0][0][0] += dpop0h;
						bunchChromaticity[0][0][i] += chrom0h;
						bunchChromaticity[0][0][0] += chrom0h;
						bunchEmittance[0][0][i] += emit0h;
						bunchEmittance[0][0][0] += emit0h;
						bunchNoise[0][0][i] += noise0h;
						bunchNoise[0][0][0] += noise0h;
						        
						// Each single fit is published right away as well as being accumulated.
						setClient("T:TULPHT",tune0h);		        	
				        setClient("T:TULPHP",dpop0h);		        	
				        setClient("T:TULPHC",chrom0h);		        			        
				        setClient("T:TULPHE",emit0h);		        	
				        setClient("T:TULPHN", noise0h);			        	
				        //raw
						if(gData>0)
						{
							setClient("T:TUSPR1",0,rawData);
							
							//smoothed
					        setClient("T:TUSPS1",0,smData);
							
							//fitted
					        setClient("T:TUSPF1",0,fitData);
							
						}
						cTime=System.currentTimeMillis();
						
						if(getStatus(1)!=mainStatus)	{setTubunc(999);restoreGates(true, proton_hbunch, proton_vbunch);return;}
					}
					
					// Example: three good fits of 0.59, 0.60 and 0.61 sum to 1.80 and give 0.60
					// for this bunch.
					if(number >0)
					{
						bunchTune[0][0][i] /= number;
						bunchDPoP[0][0][i] /= number;
						bunchChromaticity[0][0][i] /= number;
						bunchEmittance[0][0][i] /= number;
						bunchNoise[0][0][i] /= number;						
					}

				} //end of proton_hbunch[i]		
						
						
				//vertical measurement
                if(proton_vbunch[i] == true)//vertical trace
		        {
			        // The vertical block repeats the steps with the vertical proton gate, trace 1
			        // and [0][1].
			        double tune0v=0;
					double dpop0v=0;
					double chrom0v=0;
					double emit0v=0;
					double noise0v=0;
					
					double[] rawData=new double[401];
					double[] smData =new double[401];
					double[] fitData=new double[401];
  							  							  				
					try
					{
			          // Only the vertical gate is narrowed; the horizontal gate keeps whatever was
			          // last written to it.
			          bunchGating.setVerticalProtonGates(bunch);										
			          sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);	    		    		    
					  Thread.sleep(5000); //sleep in milliseconds
					  
		        	}
			        catch(Exception e){
			        	e.printStackTrace(); 
	        		}
					
					fTime=System.currentTimeMillis();
			        cTime=fTime;
					
			        
			        int number=0; //# good measurements (strange things can happen)
					
					while ((cTime-fTime)<=60000)
					{
					  	// A null trace-1 answer aborts the same way as on trace 0.
					  	rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
						if(rData==null)	{setTubunc(999);restoreGates(true, proton_hbunch, proton_vbunch);return;}

						
						fit = false;
						if(rData.indexOf("1") > 0)
						{
						 	rData = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1");
						 	fit = rData != null && rData.indexOf("1") >0;
						}

						
				        if(fit)
						{        
	
					        //Tune
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
							tune0v = parseAnswer(answer);
							
					        //DPoP
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
							dpop0v = parseAnswer(answer);
	
					        //Chrom
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
							chrom0v = parseAnswer(answer);
	
					        //Emittance
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
							emit0v = parseAnswer(answer);

							//Noise
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
							noise0v = parseAnswer(answer);

					        //raw
							if(gData>0)
							{
								answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
								rawData = parseArrayAnswer(answer);
		
								//smoothed
								answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
								smData = parseArrayAnswer(answer);
		
								//fitted
								answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
								fitData = parseArrayAnswer(answer);
								
							}
							v_number+=1;
							number+=1;
						}
						else
						{
							tune0v=0; dpop0v=0; chrom0v=0; emit0v=0; noise0v=0;
						}
						// Vertical sums are kept in [0][1], both per bunch and in slot 0.
						bunchTune[0][1][i] += tune0v;
						bunchTune[0][1][0] += tune0v;					
						bunchDPoP[0][1][i] += dpop0v;
						bunchDPoP[0][1][0] += dpop0v;
						bunchChromaticity[0][1][i] += chrom0v;
						bunchChromaticity[0][1][0] += chrom0v;
						bunchEmittance[0][1][i] += emit0v;
						bunchEmittance[0][1][0] += emit0v;
						
						bunchNoise[0][1][i] += noise0v;
						bunchNoise[0][1][0] += noise0v;						
						        
				        setClient("T:TULPVT",tune0v);		        	
				        setClient("T:TULPVP",dpop0v);		        	
				        setClient("T:TULPVC",chrom0v);		        			        
				        setClient("T:TULPVE",emit0v);		        	
				        setClient("T:TULPVN", noise0v);


				        //raw
						if(gData>0)
						{
							setClient("T:TUSPR2",0,rawData);
							
							//smoothed
					        setClient("T:TUSPS2",0,smData);
							
							//fitted
					        setClient("T:TUSPF2",0,fitData);
							
						}
						
						cTime=System.currentTimeMillis();
						if(getStatus(1)!=mainStatus)	{setTubunc(999);restoreGates(true, proton_hbunch, proton_vbunch);return;}
					}
					// With no good vertical fit the bunch slot keeps its zero sum.
					if(number>0)
					{
						bunchDPoP[0][1][i] /= number;
						bunchTune[0][1][i] /=  number;
						bunchChromaticity[0][1][i] /= number;
						bunchEmittance[0][1][i] /= number;
						bunchNoise[0][1][i] /= number;
					}
								
		        }
			} 
			// Slot 0 was added to once per good fit across all measured bunches, so it divides by
			// h_number and not by a multiple.
			if(h_number != 0)
			{
				bunchTune[0][0][0] /= h_number;
				bunchDPoP[0][0][0] /= h_number;

				bunchEmittance[0][0][0] /= h_number;

				bunchChromaticity[0][0][0] /= h_number;
				bunchNoise[0][0][0] /= h_number;
			}

			if(v_number != 0)
			{
				bunchTune[0][1][0] /= v_number;
				bunchDPoP[0][1][0] /= v_number;
				bunchEmittance[0][1][0] /= v_number;
				bunchChromaticity[0][1][0] /= v_number;
				bunchNoise[0][1][0] /= v_number;
			}
			// Proton results are published only after all 36 bunches are done.
			setClient("T:TUBPHT",0,bunchTune[0][0]);		        	
			setClient("T:TUBPHP",0,bunchDPoP[0][0]);		        	
			setClient("T:TUBPHC",0,bunchChromaticity[0][0]);		        			        
			setClient("T:TUBPHE",0,bunchEmittance[0][0]);		        	
			setClient("T:TUBPHN", 0,bunchNoise[0][0]);

			setClient("T:TUBPVT",0,bunchTune[0][1]);		        	
			setClient("T:TUBPVP",0,bunchDPoP[0][1]);		        	
			setClient("T:TUBPVC",0,bunchChromaticity[0][1]);		        			        
			setClient("T:TUBPVE",0,bunchEmittance[0][1]);		        	
			setClient("T:TUBPVN", 0,bunchNoise[0][1]);
			
			// On normal completion the snapshot is restored, just as on the abort paths.
			restoreGates(true, proton_hbunch, proton_vbunch);

		    } //end of proton 

		//pbar

		for (i= 0;i<37;i++){
			// Cleared again so that the proton part's last gate, bunch 36, is not carried into the
			// first pbar gate pattern.
			bunch[i] = false;
		}
		// 284 and 282 run this pbar part, which fills pass index 1.
		if(mainStatus == 282 || mainStatus== 284 ){  
			
			setMUXVSA.setPbar();
			sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);	    		    		    
			try{


				Thread.sleep(5000);
			} 
			catch(Exception e) {e.printStackTrace();}
			
			int v_number=0;
			int h_number=0;
			
			// The antiproton gates are snapshotted the same way and restored with proton set to
			// false.
			boolean[] pbar_hbunch = bunchGating.getHorizontalAntiprotonGates();
			boolean[] pbar_vbunch = bunchGating.getVerticalAntiprotonGates();
			pt("		2."+mainStatus+" anti proton");
			
			for (  i=1;i<37;i++){

				// The pbar abort restores the antiproton snapshot, not the proton one.
				if(getStatus(1)!=mainStatus)	{setTubunc(999);restoreGates(false, pbar_hbunch, pbar_vbunch);return;}
					
				//indicate the currently analyzed bunch
				setTubunc(i+100);
				bunch[i] = true;
				  if(i>1)bunch[i-1] = false;

				  pt("        hbunch["+i+"]="+pbar_hbunch[i]+"   vbunch="+pbar_vbunch[i] );
					// As in the proton part, the dpop fix is sent for every bunch without checking
					// the answer.
					if (isDPoPFixed){
						  double calculated_length = beamEnv.getCurrentAntiprotonBunchLength(i);
						  double dPof=beamEnv.convertLengthToDpop(calculated_length);
						  sendVSACom(RootFitsDirectCom.cmd_FixDPoPAt+formatDouble(dPof));
					}
				
				// Only bunches gated horizontally in the snapshot get a horizontal pbar window.
				if(pbar_hbunch[i] == true){
						
			        double tune0h=0;
					double dpop0h=0;
					double chrom0h=0;
					double emit0h=0;
					double noise0h=0;
					
					double[] rawData=new double[401];
					double[] smData =new double[401];
					double[] fitData=new double[401];
					
					
					try
					{
				      // Narrows the horizontal antiproton gate to this bunch before restarting.
				      bunchGating.setHorizontalAntiprotonGates(bunch);										
				      sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);	    		    		    
					  Thread.sleep(5000); //sleep in milliseconds
					  
		        	}
			        catch(Exception e){
			        	e.printStackTrace(); 
	        		}
									        			
					fTime=System.currentTimeMillis();
			        cTime=fTime;

			        int number=0; //# good measurements (strange things can happen)

					while ((cTime-fTime)<=60000)
					{
					    rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
						// A null trace answer aborts the pbar part and restores its gates.
						if(rData==null)	{setTubunc(999);restoreGates(false, pbar_hbunch, pbar_vbunch);return;}
						
						
						fit = false;
						if(rData.indexOf("1") > 0)
						{
						 	rData = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
						 	fit = rData != null && rData.indexOf("1") >0;
						}
				        if(fit)
						{
					        //Tune
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");		        
							tune0h = parseAnswer(answer);
							
					        //DPoP
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
							dpop0h = parseAnswer(answer);
	
					        //Chrom
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
							chrom0h = parseAnswer(answer);
	
					        //Emittance
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
							emit0h = parseAnswer(answer);
	
					        //Noise
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
							noise0h = parseAnswer(answer);

					        //raw
							if(gData>0)
							{
								answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
								rawData = parseArrayAnswer(answer);
		
								//smoothed
								answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
								smData = parseArrayAnswer(answer);
		
								//fitted
								answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
								fitData = parseArrayAnswer(answer);
								
							}
							h_number+=1;
							number+=1;
						}
						else
						{
							tune0h=0; dpop0h=0; chrom0h=0; emit0h=0; noise0h=0;
						}
						// pbar horizontal sums go into [1][0], per bunch and in slot 0.
						bunchTune[1][0][i] += tune0h;
						bunchTune[1][0][0] += tune0h;					
						bunchDPoP[1][0][i] += dpop0h;
						bunchDPoP[1][0][0] += dpop0h;
						bunchChromaticity[1][0][i] += chrom0h;
						bunchChromaticity[1][0][0] += chrom0h;
						bunchEmittance[1][0][i] += emit0h;
						bunchEmittance[1][0][0] += emit0h;
						bunchNoise[1][0][i] += noise0h;
						bunchNoise[1][0][0] += noise0h;
						        
				        // Live pbar horizontal values go to the TULAH devices.
				        setClient("T:TULAHT",tune0h);		        	
				        setClient("T:TULAHP",dpop0h);		        	
				        setClient("T:TULAHC",chrom0h);		        			        
				        setClient("T:TULAHE",emit0h);		        	
				        setClient("T:TULAHN", noise0h);			        	
				        //raw
						if(gData>0)
						{
							setClient("T:TUSPR1",0,rawData);
							
							//smoothed
					        setClient("T:TUSPS1",0,smData);
							
							//fitted
					        setClient("T:TUSPF1",0,fitData);
							
						}
						
						cTime=System.currentTimeMillis();
						
						if(getStatus(1)!=mainStatus)	{setTubunc(999);restoreGates(false, pbar_hbunch, pbar_vbunch);return;}
					}

					// Averages this bunch over its good fits; with none, the slot stays 0.
					if(number >0)
					{
						bunchTune[1][0][i] /= number;
						bunchDPoP[1][0][i] /= number;
						bunchChromaticity[1][0][i] /= number;
						bunchEmittance[1][0][i] /= number;
						bunchNoise[1][0][i] /= number;						
					}

				} //end of pbar_hbunch[i]		
						
						
				//vertical measurement
                if(pbar_vbunch[i] == true)//vertical trace
		        {
			        // The vertical pbar block uses the vertical antiproton gate and trace 1, and
			        // accumulates into [1][1].
			        double tune0v=0;
					double dpop0v=0;
					double chrom0v=0;
					double emit0v=0;
					double noise0v=0;
					
					double[] rawData=new double[401];
					double[] smData =new double[401];
					double[] fitData=new double[401];
  							  							  				
					pt("            find v bunch="+i);
					try
					{
			          // Only the vertical antiproton gate is narrowed here.
			          bunchGating.setVerticalAntiprotonGates(bunch);										
			          sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);	    		    		    
					  Thread.sleep(5000); //sleep in milliseconds
					  
		        	}
			        catch(Exception e){
			        	e.printStackTrace(); 
	        		}
					
					fTime=System.currentTimeMillis();
			        cTime=fTime;
					

			        int number=0; //# good measurements (strange things can happen)

					while ((cTime-fTime)<=60000)
					{
					  	rData = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
						if(rData==null)	{setTubunc(999);restoreGates(false, pbar_hbunch, pbar_vbunch);return;}

						
						fit = false;
						if(rData.indexOf("1") > 0)
						{
						 	rData = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1");
						 	fit = rData != null && rData.indexOf("1") >0;
						}

						
				        if(fit)
						{        
	
					        //Tune
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
							tune0v = parseAnswer(answer);
							
					        //DPoP
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
							dpop0v = parseAnswer(answer);
	
					        //Chrom
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
							chrom0v = parseAnswer(answer);
	
					        //Emittance
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
							emit0v = parseAnswer(answer);

							//Noise
					        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
							noise0v = parseAnswer(answer);

					        //raw
							if(gData>0)
							{
								answer=sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
								rawData = parseArrayAnswer(answer);
		
								//smoothed
								answer=sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
								smData = parseArrayAnswer(answer);
		
								//fitted
								answer=sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
								fitData = parseArrayAnswer(answer);
								
							}
							v_number+=1;
							number+=1;
						}
						else
						{
							tune0v=0; dpop0v=0; chrom0v=0; emit0v=0; noise0v=0;
						}
						// Vertical pbar sums go into [1][1], per bunch and in slot 0.
						bunchTune[1][1][i] += tune0v;
						bunchTune[1][1][0] += tune0v;					
						bunchDPoP[1][1][i] += dpop0v;
						bunchDPoP[1][1][0] += dpop0v;
						bunchChromaticity[1][1][i] += chrom0v;
						bunchChromaticity[1][1][0] += chrom0v;
						bunchEmittance[1][1][i] += emit0v;
						bunchEmittance[1][1][0] += emit0v;
						bunchNoise[1][1][i] += noise0v;
						bunchNoise[1][1][0] += noise0v;
						        
				        setClient("T:TULAVT",tune0v);		        	
				        setClient("T:TULAVP",dpop0v);		        	
				        setClient("T:TULAVC",chrom0v);		        			        
				        setClient("T:TULAVE",emit0v);		        	
				        setClient("T:TULAVN", noise0v);			        	

				        //raw
						if(gData>0)
						{
							setClient("T:TUSPR2",0,rawData);
							
							//smoothed
					        setClient("T:TUSPS2",0,smData);
							
							//fitted
					        setClient("T:TUSPF2",0,fitData);
							
						}
						cTime=System.currentTimeMillis();
						
						if(getStatus(1)!=mainStatus)	{setTubunc(999);restoreGates(false, pbar_hbunch, pbar_vbunch);return;}
					   
					}
					if(number>0)
					{
						bunchDPoP[1][1][i] /= number;
						bunchTune[1][1][i] /= number;
						bunchChromaticity[1][1][i] /= number;
						bunchEmittance[1][1][i] /= number;
						bunchNoise[1][1][i] /= number;
					}
								
		        }
			} 

			// pbar slot 0 is averaged over the good fits of the whole part.
			if(h_number != 0)
			{
				bunchTune[1][0][0] /= h_number;
				bunchDPoP[1][0][0] /= h_number;
				bunchChromaticity[1][0][0] /= h_number;
				bunchEmittance[1][0][0] /= h_number;
				bunchNoise[1][0][0] /= h_number;
			}

			if(v_number != 0)
			{
				bunchTune[1][1][0] /= v_number;
				bunchDPoP[1][1][0] /= v_number;
				bunchEmittance[1][1][0] /= v_number;
				bunchChromaticity[1][1][0] /= v_number;
				bunchNoise[1][1][0] /= v_number;
			}
			// pbar arrays are published only if no abort happened.
			setClient("T:TUBAHT",0,bunchTune[1][0]);		        	
			setClient("T:TUBAHP",0,bunchDPoP[1][0]);		        	
			setClient("T:TUBAHC",0,bunchChromaticity[1][0]);		        			        
			setClient("T:TUBAHE",0,bunchEmittance[1][0]);		        	
			setClient("T:TUBAHN",0,bunchNoise[1][0]);
				        
			setClient("T:TUBAVT",0,bunchTune[1][1]);		        	
			setClient("T:TUBAVP",0,bunchDPoP[1][1]);		        	
			setClient("T:TUBAVC",0,bunchChromaticity[1][1]);		        			        
			setClient("T:TUBAVE",0,bunchEmittance[1][1]);		        	
			setClient("T:TUBAVN",0,bunchNoise[1][1]);

			// Restores the saved antiproton gates after a complete pbar part.
			restoreGates(false, pbar_hbunch, pbar_vbunch);

		}  //end of anti_proton
	
	
	pt("----------------end select bunch mode"+mainStatus);
	
	}

	/**
	 * Writes the saved horizontal and vertical arrays back through the proton or antiproton
	 * setters. A failure is printed, and the gates stay as they were at that moment.
	 */
	private void restoreGates(boolean proton, boolean[] hbunch, boolean[] vbunch)
	{
		try
		{
		  if(proton) { bunchGating.setHorizontalProtonGates(hbunch); bunchGating.setVerticalProtonGates(vbunch); }
		  else { bunchGating.setHorizontalAntiprotonGates(hbunch); bunchGating.setVerticalAntiprotonGates(vbunch); }
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs one mode code. For codes above 255 it first checks the beam: if getCurrentBeam is below
	 * 0.1 it waits ten seconds and returns, so each such tick is one pause. The cast truncates
	 * fractions, so 257.9 runs as 257. Codes without a case only get the TUBUNC reset and, except
	 * for 2, the connection check.
	 */
	private void executeStatus(double toDo)
	{
		// beamEnv is set in init, and the null check skips the beam test for any call made before
		// that.
		if(toDo > 255 && beamEnv != null &&beamEnv.getCurrentBeam()<0.1)
		{
			try
			{
			    pt("Warning! Current beam = "+beamEnv.getCurrentBeam());
				Thread.sleep(10000);
			} catch(Exception e)
			  {
				e.printStackTrace();           
			  }		
		
			return;
		}

	    // TUBUNC goes to 999 before any dispatch, so it shows idle unless a mode overwrites it
	    // with a bunch index.
	    setTubunc(999);
		// Code 2 is excluded so that closing does not first open a new connection.
		if(rootFitsDirectCom==null && toDo != 2)
	    initSocket();        		
		
		switch((int)toDo)
		{
			case 0: stopAllJob();break;
			// Closing and clearing the field means the next code other than 2 reconnects through
			// initSocket.
			case 2: if(rootFitsDirectCom!=null){ rootFitsDirectCom.closeSocket(); rootFitsDirectCom=null; }break;
			// Codes 16 and 17 only switch whether the bunch modes fix dpop from bunch length; the
			// flag stays until switched again.
			case 16: isDPoPFixed = true;break;
			case 17: isDPoPFixed = false;break;

			// Codes 64 to 72 map to once-read index code minus 64. All nine ONCEREAD_INPUT_DEVICE
			// devices are read, and then the one selected value is sent to the fitter; for
			// example, 66 sends T:MWSRG1's reading as the volt range of channel 0.
			case 64: startOnceReadJob();setOnceReadValue(0); break;
			case 65: startOnceReadJob();setOnceReadValue(1); break;
			case 66: startOnceReadJob();setOnceReadValue(2); break;
			case 67: startOnceReadJob();setOnceReadValue(3); break;
			case 68: startOnceReadJob();setOnceReadValue(4); break;
			case 69: startOnceReadJob();setOnceReadValue(5); break;
			case 70: startOnceReadJob();setOnceReadValue(6); break;
			case 71: startOnceReadJob();setOnceReadValue(7); break;
			case 72: startOnceReadJob();setOnceReadValue(8); break;
			
			// Code 129 sends a single recalibration command and leaves the status devices alone,
			// so it is repeated on each tick until the code changes.
			case 129: {sendVSACom(RootFitsDirectCom.cmd_ReCalibrateVSA); break;}
						
			// Reset sends the reset command, copies the fitter's settings back to the devices,
			// then writes 3 to T:TU7ST1 and T:TU7ST2. Since 3 matches no case, later ticks do
			// nothing further.
			case 74: { sendVSACom(RootFitsDirectCom.cmd_ReSetVSA);setVSADevice();setStatus(1,3);setStatus(2,3);  break;} //RESET
			// Disconnect writes 4 to both status devices. 4 matches no case, so later ticks only
			// reset TUBUNC until a new code arrives.
			case 75: { sendVSACom(RootFitsDirectCom.cmd_DisconnectVSA); setStatus(1,4);setStatus(2,4);   break;} //DISCONNECT

			// The measurement modes run inside this call, and the code is passed on so that each
			// routine can detect when T:TU7ST1 changes.
			case 256: case 257: case 258: { runDefaultMode(toDo);break; } //default mode
			case 260: case 261: case 262: { runSymmetryMode(toDo);break; } //symmetry mode	
			case 282: case 283: case 284: { runSelectionMode(toDo);break; } //select bunch mode	
			case 512: case 513: case 514: { runOnSelectedTrace(toDo);break; }
			case 516: { runState516(toDo);break; } //trace
			
			//nothing to do for 1
			
		}
	}
	
	
	/**
	 * Prints only while classBugs is true, which is its initial value; the flag is static, so it
	 * covers every instance.
	 */
	public static void pt(String any)
	{
		if(classBugs)	
		System.out.println(any);
	}
	
	/**
	 * Returns the same name that getShotky uses to look up the host client.
	 */
	public String toString()
	{
		return("SHOTKY");	
	}

	public static boolean isClassBugs() {
		return classBugs;
	}


	public static void setClassBugs(boolean classBugs) {
		Shotky.classBugs = classBugs;
	}
	
	/**
	 * Builds a text report with a fixed header, the inherited statistics when isStat is set, and
	 * the repository listing of thisClient when isList is set and an instance exists; isDetail
	 * sets the listing's detail flags.
	 */
	public static String dumpPool(boolean isDataThenDetailThenLog, boolean isThumbnail, boolean isTemplate, boolean isFormated, boolean isList, boolean isStat, boolean isData, boolean isDetail)
	{
	   StringBuffer sb = new StringBuffer();
	   sb.append("OpenAccessClient SHOTKY[entries][details][stats]:");
	   if(isStat)
	   sb.append("\r\n"+reportStatistics());
	   if(isList && thisClient != null)
	   sb.append("\r\n"+thisClient.getClientRepository().listEntries(true, isDetail, isDetail, isDetail));
	   sb.append("\r\n");		  
	   return(sb.toString());
	}
	
	/**
	 * Sends one value from the last once-read to the fitter, chosen by caseNumber 0 to 8 in
	 * ONCEREAD_INPUT_DEVICE order. Indices 2 to 7 come in channel pairs, even for channel 0 and
	 * odd for channel 1, and the channel is placed before the value. A missing reading prints a
	 * message and returns before the status devices are touched.
	 */
	private void setOnceReadValue(int caseNumber)
	{
		// onceReadMap is never cleared, so if this device's read failed in the latest job, a value
		// from an earlier job is used.
		Double obj = onceReadMap.get(ONCEREAD_INPUT_DEVICE[caseNumber]);
	     if(obj == null)
	     {
	    	 System.out.println("No reading for "+ONCEREAD_INPUT_DEVICE[caseNumber]);
	      return;
	     }
	     double d = obj.doubleValue();
	     
		// Every case sends the value through formatDouble, so it follows that method's nine-digit,
		// no-grouping form.
		switch(caseNumber)
			{
			case 0: sendVSACom(RootFitsDirectCom.cmd_SetVSACenterFrequency+formatDouble(d)); break;
			case 1: sendVSACom(RootFitsDirectCom.cmd_SetVSAFrequencySpan+formatDouble(d)); break;
			case 2: sendVSACom(RootFitsDirectCom.cmd_SetVSAVoltRange+"0,"+formatDouble(d)); break;
			case 3: sendVSACom(RootFitsDirectCom.cmd_SetVSAVoltRange+"1,"+formatDouble(d)); break;
			case 4: { sendVSACom(RootFitsDirectCom.cmd_SetVSAVoltLowRange+"0,"+formatDouble(d));pt("case 68 d= "+d+" for "+ONCEREAD_INPUT_DEVICE[caseNumber]); break;}
			case 5: { sendVSACom(RootFitsDirectCom.cmd_SetVSAVoltLowRange+"1,"+formatDouble(d));pt("case 69 d= "+d+" for "+ONCEREAD_INPUT_DEVICE[caseNumber]); break;}
			case 6: sendVSACom(RootFitsDirectCom.cmd_SetVSAVoltSensitivity+"0,"+formatDouble(d)); break;
			case 7: sendVSACom(RootFitsDirectCom.cmd_SetVSAVoltSensitivity+"1,"+formatDouble(d)); break;
			case 8: {pt("case 72 input = '"+RootFitsDirectCom.cmd_SetVSANumAverage+formatDouble(d)+"'");sendVSACom(RootFitsDirectCom.cmd_SetVSANumAverage+formatDouble(d)); break;}
			}
			// Writing 3 to both status devices makes the following ticks idle instead of repeating
			// the read and send.
			setStatus(1,3);setStatus(2,3);
	}

	/**
	 * Runs one immediate DAQ job that reads all nine ONCEREAD_INPUT_DEVICE devices.
	 * DelegatingCallbackDisposition routes each reading to reading(), which fills onceReadMap.
	 * waitForCompletion blocks so the map is filled before setOnceReadValue looks it up; a failed
	 * job is printed, and the lookup then sees whatever the map already held.
	 */
	private void startOnceReadJob()
	{
		DelegatingCallbackDisposition disp = new DelegatingCallbackDisposition(this);
        AcceleratorSource src = new AcceleratorSource();        
        DaqJobControl djc = new DaqJobControl();
        OnceImmediateEvent ev = new OnceImmediateEvent();
        
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        for(int i = 0; i < ONCEREAD_INPUT_DEVICE.length; i++)
         adi.addDevice(new AcceleratorDevice(ONCEREAD_INPUT_DEVICE[i]));
        // The job is kept in onceReadJob and replaces the previous one.
        onceReadJob = new DaqJob(src,disp,adi,ev,clientDaqUser,djc);
        try
         {
          onceReadJob.start();
          onceReadJob.waitForCompletion();
         }
        catch(Exception e)
         {e.printStackTrace();}
	}
	/**
	 * Stores each good reading by device name. A non-zero error code is printed in upper-case
	 * hexadecimal (errorCode -1 prints FFFFFFFF), and any earlier entry for that device stays.
	 */
	public void reading(WhatDaq what, int cycleStamp, int errorCode, Date systemTime, CollectionContext cc, double readingValue) 
	{
	  if(errorCode!=0) 
	  {
	   System.out.println(what.getDeviceName()+" reading error "+Integer.toHexString(errorCode).toUpperCase());
	   return;
	  }
		// Keyed by device name, so each new reading replaces the previous value for that device.
		onceReadMap.put(what.getDeviceName(), new Double(readingValue));
	}

	/**
	 * Sends the ending command when the instance is finalized, as clientTermination does.
	 */
	@Override
	protected void finalize() throws Throwable
	{
    	pt("2.shotky finalize, close VSA connection : ");    
        sendVSACom(RootFitsDirectCom.cmd_EndingOAC);

	}
	
	/**
	 * Queries the nine analyzer settings in ONCEREAD_INPUT_DEVICE order, so data[k] belongs to
	 * device k, and writes them to those devices in one immediate setting job. A setting that
	 * fails to parse is written as NaN. The job blocks until done, and errors are printed.
	 */
	private void setVSADevice()
	{
		double data[] = new double[ONCEREAD_INPUT_DEVICE.length];
		
		// Each query goes through sendVSACom, so a missing connection is opened here and an Error
		// answer is retried.
		data[0]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_0_GetVSACenterFrequency));
		 
		data[1]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_1_GetVSAFrequencySpan));
 
		data[2]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_2_GetVSAVoltRange_0));
		 
		data[3]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_3_GetVSAVoltRange_1));
		 
		data[4]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_4_GetVSAVoltLowRange_0));
		 
		data[5]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_5_GetVSAVoltLowRange_1));
		 
		data[6]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_6_GetVSAVoltSensitivity_0));
		 
		data[7]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_7_GetVSAVoltSensitivity_1));
		 
		data[8]=parseAnswer(sendVSACom(RootFitsDirectCom.cmd_8_GetNumberAverage));
		

		//now store the value
		
		
        UserSettingSource src = new UserSettingSource();
        // The source and disposition here are the reverse pairing of startOnceReadJob's, and each
        // device carries its value in a SettingHolder.
        AcceleratorDisposition disp = new AcceleratorDisposition();
        OnceImmediateEvent ev = new OnceImmediateEvent();
        DaqJobControl djc = new DaqJobControl();
        
        AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        for(int i = 0; i < data.length; i++)
         adi.addDevice(new AcceleratorDevice(ONCEREAD_INPUT_DEVICE[i],13,0,0,new SettingHolder(new Double(data[i]))));
        onceSetJob = new DaqJob(src,disp,adi,ev,clientDaqUser,djc);
        try
         {
          onceSetJob.start();
          onceSetJob.waitForCompletion();
         }
        catch(Exception e)
         {e.printStackTrace();}
        pt("done onceSetJob");
	}
	
	public static String[] OAC_DEVICES = {"T:TULAHT","T:TULAHP","T:TULAHC","T:TULAHE","T:TULAVT","T:TULAVP","T:TULAVC","T:TULAVE",
	"T:TULPHT","T:TULPHP","T:TULPHC","T:TULPHE","T:TULPVT","T:TULPVP","T:TULPVC","T:TULPVE",
	"T:TUBAHT","T:TUBAHP","T:TUBAHC","T:TUBAHE","T:TUBAVT","T:TUBAVP","T:TUBAVC","T:TUBAVE",
	"T:TUBPHT","T:TUBPHP","T:TUBPHC","T:TUBAHE","T:TUBPVT","T:TUBPVP","T:TUBPVC","T:TUBAVE",
	"T:TU7ST1","T:TU7ST2","T:TU7ST3","T:TU7CHC",
	"T:TUSPR1","T:TUSPR2","T:TUSPS1","T:TUSPS2","T:TUSPF1","T:TUSPF2"
	};

	/**
	 * The order is significant: index k here is setOnceReadValue case k (code 64+k) and
	 * setVSADevice's data[k].
	 */
	public static String[] ONCEREAD_INPUT_DEVICE = {
			"T:MWSCEN","T:MWSSPN",
			"T:MWSRG1","T:MWSRG2",
			"T:MWSRL1","T:MWSRL2",
			"T:MWSSC1","T:MWSSC2",
			"T:MWSAVG"};

	/**
	 * The gate, beam and input-selection helpers are created in init and used by every mode.
	 */
	private BunchGating bunchGating;
	private BeamEnv beamEnv;
	private SetMUXVSA setMUXVSA;
    private static int UPDATE_COUNT=0;
    /**
     * Set by codes 16 and 17; when true, the bunch modes send a dpop fix derived from bunch length
     * before fitting.
     */
    private boolean isDPoPFixed = false;
    private DaqJob onceReadJob;
    private DaqJob onceSetJob;

    /**
     * Filled by reading() during startOnceReadJob and read by setOnceReadValue.
     */
    private HashMap<String,Double>onceReadMap= new HashMap<String,Double>();
    /**
     * [pass][trace][slot] accumulators rebuilt by runDefaultMode, runSymmetryMode and
     * runSelectionMode; runState516 and runOnSelectedTrace use local arrays instead.
     */
    private double[][][] bunchTune;
	private double[][][] bunchDPoP;
	private double[][][] bunchChromaticity;
	private double[][][] bunchEmittance;
	private double[][][] bunchNoise;

     /**
      * The period handed to DeltaTimeEvent in init.
      */
     private static int UPDATE_FREQUENC=500;
     /**
      * The most recently constructed instance, used by the static dumpPool.
      */
     static Shotky thisClient;
     /**
      * Static switch for pt's console output, on at start.
      */
     static boolean classBugs = true;
	 static int numDownloadComplete=0;
	 /**
	  * Taken from the superclass when the instance is built; every handle lookup in this class
	  * goes through it.
	  */
	 OpenAccessClientDataRepository repository = getClientRepository();
     /**
      * Holds the handle from the latest setClient call and is overwritten on each call.
      */
     OpenAccessClientReadingSettingData clientData;
     DeltaTimeEvent event;
       
     

     /**
      * The connection target for initSocket; it is static, so every instance uses the same server.
      */
     private static String hostName= "fitserver.example";
     private static int 	 hostPort = 4025;
	 
     /**
      * Null until initSocket succeeds and again after code 2; sendVSACom reconnects whenever it
      * finds it null.
      */
     private RootFitsDirectCom rootFitsDirectCom;
     
     /**
      * Handles for T:TU7ST1 to T:TU7ST3, fetched by resetClientData and refetched whenever one is
      * null.
      */
     private OpenAccessClientReadingSettingData st1Data;
     private OpenAccessClientReadingSettingData st2Data;
     private OpenAccessClientReadingSettingData st3Data;
     /**
      * Handle for T:TUBUNC, the progress marker written by setTubunc.
      */
     private OpenAccessClientReadingSettingData buncData;


}
