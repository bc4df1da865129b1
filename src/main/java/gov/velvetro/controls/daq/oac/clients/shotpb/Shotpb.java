/*
 * Runs a periodic measurement client that talks to an external fitting process over a socket and
 * publishes the fitted results to devices in the client repository. Each timer tick calls update,
 * which reads the requested state from T:TU7ST4 and hands it to executeStatus. That method records
 * the previous state in T:TU7ST5, restarts the helper process and socket when moving up from state
 * 2 or 4, and then runs one scan mode or one control command. The scan modes set bunch gates
 * through BunchGating, ask the server for a trace and a fit on channels 0 and 1, and read five
 * fitted values per channel. They write these to latest-value, per-bunch and data-array devices,
 * while fillCacheFit keeps a ring buffer per channel whose mean goes to the T:TUVA devices. init
 * must run before the first tick, because it creates the gating, beam and state objects, the
 * status handles and the socket.
 */
package gov.velvetro.controls.daq.oac.clients.shotpb;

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
import gov.velvetro.controls.daq.oac.clients.shotpr.BeamEnv;
import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;
import gov.velvetro.controls.daq.oac.clients.shotpr.RootFitsDirectCom;
import gov.velvetro.controls.daq.oac.clients.shotpr.Shotpr;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The class acts as the observer of a periodic DeltaTimeEvent and as a ReadingCallback. Each
 * update runs a whole scan mode before it returns, and with the timed loops that can take one to
 * several minutes.
 */
public class Shotpb extends OpenAccessClientStub
                    implements DataEventObserver,
                    ReadingCallback{
    /**
     * Entries 19 to 29 are the eleven VSA parameter devices, in the same order as vsaParameters.
     * synVSAParameters reads them and configClient sets them up. The rest of the class addresses
     * its devices by literal name rather than through this array.
     */
    public static String[] OAC_DEVICES =   {"T:TULAHT","T:TULAHP",      // 0,1
                                            "T:TULAHC","T:TULAHE",      // 2,3
                                            "T:TULAVT","T:TULAVP",      // 4,5
                                            "T:TULAVC","T:TULAVE",      // 6,7
                                            "T:TUBAHT","T:TUBAHP",      // 8,9
                                            "T:TUBAHC","T:TUBAHE",      // 10,11
                                            "T:TUBAVT","T:TUBAVP",      // 12,13
                                            "T:TUBAVC","T:TUBAVE",      // 14,15
                                            "T:TU7ST4","T:TU7ST5",      // 16,17
                                            "T:TU7CNP",                 // 18
                                            "T:TUACEN","T:TUASPN",      // 19,20
                                            "T:TUARG1","T:TUARG2",      // 21,22
                                            "T:TUARL1","T:TUARL2",      // 23,24
                                            "T:TUASC1","T:TUASC2",      // 25,26
                                            "T:TUAAVG","T:TU7AUA",      // 27,28
                                            "T:TUABUG",                 // 29
                                            "T:TUCLAH","T:TUCLAV",      // 30,31
                                            "T:TUVAHT","T:TUVAHP",      // 32,33
                                            "T:TUVAHC", "T:TUVAHE",     // 34,35
                                            "T:TUVAHN",
                                            "T:TUVAVT", "T:TUVAVP",
                                            "T:TUVAVC", "T:TUVAVE",
                                            "T:TUVAVN"
    };

    /**
     * Created in init and null before it. executeStatus checks for null before reading the beam
     * current.
     */
    private BunchGating bunchGating;
    private BeamEnv beamEnv;
    /**
     * Static, so it counts update calls across every instance; it is used only in the log line.
     */
    private static int UPDATE_COUNT = 0;
 
    /**
     * Laid out as [1][channel][bunch], where channel 0 is horizontal and channel 1 is vertical.
     * Slot 0 of the last dimension holds the mean over fitted bunches after a scan, and bunches 1
     * to 36 use their own slots. The scan modes reallocate these arrays and write only first index
     * 1.
     */
    private double[][][] bunchTune ;
    private double[][][] bunchDPoP;
    private double[][][] bunchChromaticity;
    private double[][][] bunchEmittance;
    private double[][][] bunchNoise ;
    /**
     * The period handed to the DeltaTimeEvent created in init; it sets how often update fires.
     */
    private static int UPDATE_FREQUENC = 500;
    /**
     * Points at the most recently constructed instance. dumpPool reads the repository through it.
     */
    static Shotpb thisClient;
    /**
     * When false, pt prints nothing, which silences every log line in the class.
     */
    static boolean classBugs = true;
    static int numDownloadComplete = 0;
    /**
     * Taken from the stub when the field is initialised. Every device lookup in the class goes
     * through it.
     */
    OpenAccessClientDataRepository repository = getClientRepository();
    /**
     * Scratch handle shared by both setClient overloads and configClient; each use fetches it
     * again before writing.
     */
    OpenAccessClientReadingSettingData clientData;
    DeltaTimeEvent event ;

    /**
     * Host and port used by initSocket to build the RootFitsDirectCom connection.
     */
    private static String hostName = "vsa-host.example";
    private static int hostPort = 4026;
    /**
     * Null until initSocket succeeds. executeStatus sets it back to null when leaving state 4, and
     * sendVSACom reconnects whenever it finds it null.
     */
    private RootFitsDirectCom rootFitsDirectCom;
    /**
     * Cached handles for the status, cache-size, bunch-progress and emittance-factor devices.
     * resetClientData fills them, and getStatus and setStatus refetch them when any is null.
     */
    private OpenAccessClientReadingSettingData st4Data;
    private OpenAccessClientReadingSettingData st5Data;
    private OpenAccessClientReadingSettingData stcnData;
    private OpenAccessClientReadingSettingData buncData;
    private OpenAccessClientReadingSettingData clahData;
    private OpenAccessClientReadingSettingData clavData;

    private OACStateManager oacStateManager;

    /**
     * Set once startVSA has launched the helper script. It decides whether clientDownloadComplete
     * runs first-time setup and whether clientTermination sends the ending command.
     */
    private boolean is_UP_t2fit = false;

    /**
     * Ring buffers of recent fits, one row per fit, with columns tune, DPoP, chromaticity,
     * emittance and noise. hcacheFits holds channel 0 and vcacheFits channel 1, and each pointer
     * indexes the row written last.
     */
    private double [][] hcacheFits;
    private double [][] vcacheFits;
    private int hcPointer = 0;
    private int vcPointer = 0;
    /**
     * Mirror of the last value pushed for each of the eleven parameter devices. synVSAParameters
     * sends only entries whose device setting differs from this mirror.
     */
    private double[] vsaParameters = {0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Counts consecutive ticks spent in state 5. executeStatus restarts the helper process when
     * the count reaches Shotpr.WAIT_RESTART_ROUND.
     */
    private int wait_restart_count = 0;
    /**
     * Set the first time state 512 opens every antiproton gate, so later 512 ticks skip that step.
     * Nothing shown here clears it.
     */
    private boolean openGates512 = false;
    /**
     * When true, initSocket asks the server for simulated data before initiating it.
     */
    public static boolean runTestMode = false;

    /**
     * Registers the new instance as thisClient, so constructing a second one redirects dumpPool to
     * it.
     */
    public Shotpb(OpenAccessClient client) {
        super(client);
        thisClient = this;
    }

    /**
     * Every call builds a new instance around the host's SHOTPB client and replaces thisClient.
     */
    public static Shotpb getShotpb(){
       return new Shotpb(OpenAccessHost.getClient("SHOTPB"));
    }

     /**
      * May be called more than once. Setup runs only while is_UP_t2fit is still false, so a later
      * download repeats it only if launching the script failed.
      */
     public void clientDownloadComplete(boolean isDatabaseDownload){
         numDownloadComplete++;
         pt("\t\tclientDownloadComplete "+numDownloadComplete);
         try{
             if(!is_UP_t2fit){
                 // The helper must be started before init, because init opens the socket to it.
                 startVSA();
                 configClient();
                 init();
             }
         }catch(Exception e){
             e.printStackTrace();
         }
     }

     /**
      * Launches the helper script under the dae.root system property. If the property is unset,
      * the path starts with the text null. Failures are printed and swallowed, leaving is_UP_t2fit
      * false.
      */
     private void startVSA() throws Exception{
       try{
            String root = System.getProperty("dae.root");
            Runtime.getRuntime().exec(root+"/gov/velvetro/controls/daq/oac/clients/shotpb/startT2fit.sh");
            // The flag is set before the sleep, so a concurrent check already sees the helper as
            // started.
            is_UP_t2fit = true;
            // Waits START_SLEEP after the launch so that the socket connection made next reaches a
            // running server.
            Thread.sleep(Shotpr.START_SLEEP);
            pt("t2FitPbar started !!!!");
       }catch(Exception e){
           e.printStackTrace();
       }
     }

     /**
      * Sends the ending command only when this instance started the helper. executeStatus also
      * calls this when entering state 2.
      */
     public void clientTermination(){
        pt("1.shotpb termination, close VSA connection : ");
        if(is_UP_t2fit)
            sendVSACom(RootFitsDirectCom.cmd_EndingOAC);
     }

     /**
      * Builds a new connection, optionally switches to simulated data, and initiates the server.
      * It then zeroes the parameter mirror and resends settings. Any exception moves the requested
      * state to 5, which starts the restart countdown.
      */
     private void initSocket(){
        try{
            rootFitsDirectCom= new RootFitsDirectCom(hostName,hostPort);
            if(runTestMode){
                String s = sendVSACom("SetForSimulatedData; 1");
                pt("\t\t-------run test mode , answer = "+s);
            }
            String ss = sendVSACom(RootFitsDirectCom.cmd_InitiateRootFits);
            pt("init vsa = "+ss);
            // Zeroing the mirror makes synVSAParameters treat every nonzero setting as changed, so
            // the new server session receives them all. Settings that are exactly 0 are not
            // resent.
            if(vsaParameters != null){
                for(int i=0;i<vsaParameters.length;i++){
                    vsaParameters[i] = 0;
                }
            }
            synVSAParameters();
            pt("-------- assume connection created!");
        }catch(Exception e){
            e.printStackTrace();
            noticeNoSocketConnection();
        }
     }

     /**
      * Maps an id to a status device: 3 goes to the GUI state manager, 4 to T:TU7ST4, 5 to
      * T:TU7ST5 and 10 to T:TU7CNA. Any other id is ignored. Write errors are printed, not thrown.
      */
     private void setStatus(int id,double newStatus){
        if(st4Data == null || st5Data == null || stcnData == null)
            resetClientData();
        
        try{
            switch(id){
                case 3:
                    oacStateManager.setGUIStatus3(newStatus);
                    return;
                case 4:
                    st4Data.putScaled(newStatus);
                    return;
                case 5:
                    st5Data.putScaled(newStatus);
                    return;
                case 10:
                    stcnData.putScaled(newStatus);
                    return;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
     }

     
     /**
      * Maps an id to a status device and returns its scaled value: 3 is the GUI connection state,
      * 4 and 5 are T:TU7ST4 and T:TU7ST5, 10 is the cache size, and 11 and 12 are the emittance
      * factors. Unknown ids and read failures give NaN.
      */
     private double getStatus(int id){
        if(st4Data == null || st5Data == null || 
           stcnData == null || clahData == null
           || clavData == null )
            resetClientData();
            
        try{
            switch(id){
                case 3:
                    return oacStateManager.isAGUIConnected();
                case 4:
                    return st4Data.getScaled();
                case 5:
                    return st5Data.getScaled();
                case 10:
                    return stcnData.getScaled();
                case 11:
                    return clahData.getScaled();
                case 12:
                    return clavData.getScaled();
                default:
                    return Double.NaN;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return Double.NaN;            
     }

     /**
      * Fetches all six status and scratch handles again from the repository. It is called from
      * init and whenever a cached handle is null.
      */
     private void resetClientData(){
        st4Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST4",13);
        st5Data = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7ST5",13);
        stcnData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TU7CNA",13);
        buncData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TUBUNA",13);
        clahData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TUCLAH",13);
        clavData = (OpenAccessClientReadingSettingData)repository.getClientData("T:TUCLAV",13);
     }

     /**
      * The order matters: the gating, beam and state objects must exist before the scan modes run.
      * resetClientData must run before setStatus, and the timer is started only after the socket
      * attempt. The caches start at Shotpr.CACHE_MIN rows, and checkCache resizes them later.
      */
     private void init(){
            pt("-----shotpb init 0");
            beamEnv = new BeamEnv(clientDaqUser, 2, false);
            bunchGating = new BunchGating(clientDaqUser);
            oacStateManager = new OACStateManager(clientDaqUser,true);
            resetClientData();
            // Requests state 512 so the first tick runs runOnSelectedTrace. If initSocket then
            // fails, noticeNoSocketConnection overwrites this with 5.
            setStatus(4,512);
            initSocket();
            // The timer is held only in a local variable. The observer registration is what
            // connects it to update.
            DeltaTimeEvent event = new DeltaTimeEvent(UPDATE_FREQUENC);
            event.addObserver(this);
            hcacheFits = new double[Shotpr.CACHE_MIN][5];
            vcacheFits = new double[Shotpr.CACHE_MIN][5];
            pt("--------end oac SHOTPB init and reset 9 device-----0");
     }

     /**
      * Requests state 5 with a fresh counter, so executeStatus waits Shotpr.WAIT_RESTART_ROUND
      * ticks before restarting the helper.
      */
     private void noticeNoSocketConnection(){
        wait_restart_count = 0;
        setStatus(4,5);
     }
     
     /**
      * Timer callback. The requested state comes from T:TU7ST4 on every tick, so an operator
      * change to that device takes effect at the next tick or at the next in-scan check.
      */
     public void update(DataEvent request, DataEvent reply) {
        UPDATE_COUNT++;
        double status = getStatus(4);
	pt("*********"+UPDATE_COUNT+".shotpb update "+status);
        executeStatus(status);
    }

   private void stopAllJob(){
   }

    /**
     * Formats with up to nine fraction digits, no exponent and no grouping, using the default
     * locale's number symbols. For example, 0.5 gives 0.5 and 3.0 gives 3.
     */
    private String formatDouble(double dd){
        String ss = "";
        DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance();
        df.applyPattern("#############.#########");
        ss = df.format(dd);
        return ss;
    }

    /**
     * Splits on both ; and ,. The first token is skipped, the second is the element count and the
     * third is skipped. Then count values are read. For example, X;3;Y,1.5,2,abc gives [1.5, 2.0,
     * NaN]. A blank answer gives null, which setClient's array form skips. Too few tokens throw
     * NoSuchElementException.
     */
    private double[] parseArrayAnswer(String aa){
        double [] rt = null;
        if(aa==null || aa.trim().length() == 0){
            return rt;
        }
       StringTokenizer st = new StringTokenizer(aa,";,");
       st.nextToken();
       String numS = st.nextToken();
       st.nextToken();
       int size = Integer.parseInt(numS.trim());
       rt = new double[size];
       for(int i=0;i<size;i++){
            String dd = st.nextToken().trim();
            // Accepts an optional minus sign, digits and an optional decimal point, so 1e-3
            // becomes NaN instead of being parsed.
            if(dd.matches("[-]?\\d*[.]?\\d*")){
                rt[i] = Double.parseDouble(dd);
            }else{
                rt[i] = Double.NaN;
            }
       }
       return rt;
    }
    
    /**
     * Reads only the token after the first ;. For example, OK;0.312 gives 0.312. A blank answer
     * gives NaN, as does a non-numeric token such as 1e-3, which is also logged. An answer with a
     * single token throws NoSuchElementException.
     */
    private double parseAnswer(String a){
        double rr = Double.NaN;
        if(a==null || a.trim().equals("")) {
            return rr;
        }
        
        StringTokenizer st = new StringTokenizer(a,";");
        st.nextToken();
        String ss = st.nextToken().trim();
        if(!ss.matches("[-]?\\d*[.]?\\d*") || ss.equals("")){
            pt("invalid double format = "+ss);
        }else
            return Double.parseDouble(ss);
        return rr;
    }

    /**
     * Sends one command and returns the reply. A reply that is nonblank and contains Error is
     * re-sent unless getStatus(1) returns 0, for up to 50 attempts in total. The last reply,
     * possibly still an Error text, is returned. Exceptions count as attempts, and each one
     * requests state 5.
     */
    private String sendVSACom(String input){
        String rs = null;
        for(int i=0;i<50;i++){
            try{
                // A missing connection is rebuilt before the send. initSocket assigns the field
                // before sending its own commands, so it can use this method itself.
                if(rootFitsDirectCom == null)
                    initSocket();

                rs = rootFitsDirectCom.sendCmdReceiveAnswer(input);
                // A null reply is treated as a lost server. It requests state 5 with a fresh
                // counter and returns null at once, which the scan modes test to abort.
                if(rs==null){
                    wait_restart_count = 0;
                    setStatus(4,5);
                    return null;
                }

                if(rs.trim().equals("") || rs.indexOf("Error")<0
                   || getStatus(1)==0)
                    return rs;
            }catch(Exception e){
                pt("------input="+input);
                pt("------answer = "+rs);
                e.printStackTrace();
                noticeNoSocketConnection();
            }
        }
        return rs;
    }

    /**
     * Writes T:TUBUNA. The scans set it to 100 plus the bunch number, and executeStatus and the
     * abort paths set it to 999. For example, bunch 5 gives 105.
     */
    private void setTubunc(int value){
        if(buncData == null)
            resetClientData();

        try{
            buncData.putScaled(value);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a single scalar through putScaledCopyDataBase at element 0. Failures, including a
     * device missing from the repository, are printed and swallowed.
     */
    private void setClient(String dn, double value){
        try{
            clientData = (OpenAccessClientReadingSettingData)
                repository.getClientData(dn,13);
            clientData.putScaledCopyDataBase(0,value);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes an array starting at the given element. A null array, such as parseArrayAnswer's
     * result for a blank answer, leaves the device unchanged.
     */
    private void setClient(String dn, int element,double[] values){
        if(values==null)
            return;
        try{
            clientData = (OpenAccessClientReadingSettingData)
                repository.getClientData(dn,13);
            clientData.putScaled(element,values);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scans bunches 1 to 36 one at a time, gating the same single bunch in both planes. Per bunch
     * it fits channel 0 and then channel 1, storing each value in that bunch's slot and adding it
     * to slot 0. It then divides slot 0 by the number of fits and publishes the per-bunch arrays.
     * Any failed fit returns before averaging and publishing.
     */
    private void runDefaultMode(double status){
        pt("begin default Mode "+status);
        double t=0, p=0, c=0, e=0, n=0;
        double[] r= null,s = null, f = null;
        boolean trace0 = false,
        trace1 = false;
        // Fresh arrays on each run, so results from an earlier mode or scan never mix into this
        // one.
        bunchTune = new double[2][2][37];
        bunchDPoP = new double[2][2][37];
        bunchChromaticity = new double[2][2][37];
        bunchEmittance = new double[2][2][37];
        bunchNoise = new double[2][2][37];
        String answer ="";
        boolean isFit = false;
        boolean[] gates = new boolean[37];
        pt("\t\tdo "+status+" pbar 2");

        int count2 = 0, count1 = 0;
        double newStatus = 0;
        for(int i = 0;i<37;i++)
            gates[i] = false;

        for(int i = 1;i<37;i++){
            newStatus = getStatus(4);
            // The state is rechecked before every bunch, so an operator change stops the scan
            // within one bunch. T:TUBUNA is then set to 999.
            if(newStatus != status){
                setTubunc(999);
                return;
            }
            setTubunc(i+100);
            // Opening bunch i and closing i-1 slides a single open gate along the bunches. Gate 0
            // is never opened.
            gates[i] = true;
            if(i>1)
                gates[i-1] = false;
            try{
                bunchGating.setHorizontalAntiprotonGates(gates);
                bunchGating.setVerticalAntiprotonGates(gates);
                // The measurement is restarted after the gates change, and COMMON_SLEEP passes
                // before the trace is read.
                answer = sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
                Thread.sleep(Shotpr.COMMON_SLEEP);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
            if(answer == null){
                setTubunc(999);
                return;
            }
            isFit = false;
            // A trace counts as present only when a 1 appears after the first character of the
            // reply. A 1 at position 0 does not count.
            trace0 = answer.indexOf("1") > 0;
            if(trace0){
                answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
                isFit = answer != null && answer.indexOf("1") > 0;
            }

            // A failed fit ends the whole scan. The bunches fitted so far keep their slots, but
            // nothing is averaged or published to the T:TUBA devices.
            if(!isFit)
                return;
        
            answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");
            t = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
            p = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
            c = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
            e = parseAnswer(answer);
            // The raw emittance is divided by the T:TUCLAH factor times the gated bunch intensity;
            // see calculateEmittance.
            e = calculateEmittance(e,0);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
            n = parseAnswer(answer);
            count1++;

            answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
            r = parseArrayAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
            s = parseArrayAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
            f = parseArrayAnswer(answer);

            // Slot i keeps this bunch's value. Slot 0 collects the sum that becomes the mean after
            // the loop.
            bunchTune[1][0][i] = t;
            bunchTune[1][0][0] += t;
            bunchDPoP[1][0][i] = p;
            bunchDPoP[1][0][0] += p;
            bunchChromaticity[1][0][i] = c;
            bunchChromaticity[1][0][0] += c;
            bunchEmittance[1][0][i] = e;
            bunchEmittance[1][0][0] += e;
            bunchNoise[1][0][i] = n;
            bunchNoise[1][0][0] += n;
            // The latest fit is published right away, so the T:TULAH devices follow the scan bunch
            // by bunch.
            setClient("T:TULAHT",t);
            setClient("T:TULAHP",p);
            setClient("T:TULAHC",c);
            setClient("T:TULAHE",e);
            setClient("T:TULAHN",n);
            setClient("T:TUSPR3",0,r);
            setClient("T:TUSPS3",0,s);
            setClient("T:TUSPF3",0,f);

            double [] fff = {t,p,c,e,n};
            // Also updates the channel 0 ring buffer and its averaged T:TUVAH devices.
            fillCacheFit(fff,0);

            // Channel 1 repeats the same trace, fit and readout steps, feeding the T:TULAV,
            // T:TUSP*4 and vertical cache devices.
            answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
            if(answer == null){
                setTubunc(999);
                return;
            }
            isFit = false;
            trace1 = answer.indexOf("1") > 0;
            if(trace1){
                answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1");
                isFit = answer != null && answer.indexOf("1") > 0;
            }

            if(!isFit)
                return;

            answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
            t = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
            p = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
            c = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
            e = parseAnswer(answer);
            e = calculateEmittance(e,1);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
            n = parseAnswer(answer);
            count2++;

            answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
            r = parseArrayAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
            s = parseArrayAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
            f = parseArrayAnswer(answer);

            bunchTune[1][1][i] = t;
            bunchTune[1][1][0] += t;
            bunchDPoP[1][1][i] = p;
            bunchDPoP[1][1][0] += p;
            bunchChromaticity[1][1][i] = c;
            bunchChromaticity[1][1][0] += c;
            bunchEmittance[1][1][i] = e;
            bunchEmittance[1][1][0] += e;
            bunchNoise[1][1][i] = n;
            bunchNoise[1][1][0] += n;

            setClient("T:TULAVT",t);
            setClient("T:TULAVP",p);
            setClient("T:TULAVC",c);
            setClient("T:TULAVE",e);
            setClient("T:TULAVN",n);
            setClient("T:TUSPR4",0,r);
            setClient("T:TUSPS4",0,s);
            setClient("T:TUSPF4",0,f);

            double[] tc = {t,p,c,e,n};
            fillCacheFit(tc,1);

        }
        // Converts slot 0 from a sum to a mean over the fitted bunches. For example, tunes 0.58,
        // 0.59 and 0.60 from three fits sum to 1.77, and 1.77/3 gives 0.59. The zero-count guard
        // leaves slot 0 at 0 when nothing was fitted.
        if(count1 != 0){
            bunchTune[1][0][0] = bunchTune[1][0][0]/count1;
            bunchDPoP[1][0][0] = bunchDPoP[1][0][0]/count1;
            bunchChromaticity[1][0][0] = bunchChromaticity[1][0][0]/count1;
            bunchEmittance[1][0][0] = bunchEmittance[1][0][0]/count1;
            bunchNoise[1][0][0] = bunchNoise[1][0][0]/count1;
        }

        if(count2 != 0){
            bunchTune[1][1][0] = bunchTune[1][1][0]/count2;
            bunchDPoP[1][1][0] = bunchDPoP[1][1][0]/count2;
            bunchChromaticity[1][1][0] = bunchChromaticity[1][1][0]/count2;
            bunchEmittance[1][1][0] = bunchEmittance[1][1][0]/count2;
            bunchNoise[1][1][0] = bunchNoise[1][1][0]/count2;
        }

        // The full 37-element rows go to the per-bunch devices, with the mean in element 0 and
        // bunch values in elements 1 to 36.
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

        pt("end default mode "+ status);
    }

    /**
     * Closes every proton gate, opens every antiproton gate, and repeatedly fits both channels for
     * up to 300000 ms, five minutes by currentTimeMillis. Each pass publishes its latest values
     * and updates the caches. The loop returns early on a state change or a failed fit.
     */
    private void runState516(double status){
        double t=0, p=0, c=0, e=0, n=0;
        double[] r= null,s = null, f = null;
        boolean trace0 = false,
                        trace1 = false;
        String answer ="";
        boolean isFit = false;

        boolean[] trueGate = new boolean[37];
        boolean[] falseGate = new boolean[37];

        // Only element 0 of these arrays is ever set. The per-bunch devices therefore receive the
        // latest value in element 0 and zeros elsewhere.
        double[] tt = new double[37];
        double[] pp = new double[37];
        double[] cc = new double[37];
        double[] ee = new double[37];
        double[] nn = new double[37];
                    
        for(int i = 0;i<37;i++) {
            trueGate[i] = true;
            falseGate[i] = false;
            nn[i] = 0;
            ee[i] = 0;
            cc[i] = 0;
            pp[i] = 0;
            tt[i] = 0;
        }
        
        double newStatus = 0;

        pt("----------begin of selected trace mode "+status);
        
        try{
            bunchGating.setHorizontalProtonGates(falseGate);
            bunchGating.setVerticalProtonGates(falseGate);
            
            bunchGating.setHorizontalAntiprotonGates(trueGate);
            bunchGating.setVerticalAntiprotonGates(trueGate);
            answer = sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
            Thread.sleep(Shotpr.COMMON_SLEEP);
            pt("            do fit pbar time = "+new Date());
            long begin = System.currentTimeMillis();
            long end = System.currentTimeMillis();

            // end is refreshed only at the bottom of each pass, so the final pass may start just
            // before the limit and finish after it.
            while(end-begin<= 300000){
                answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
                isFit = false;
                trace0 = answer.indexOf("1") > 0;
                if(trace0){
                    answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
                    isFit = answer.indexOf("1") > 0;
                }
                
                // Checked after the fit and before publishing, so values from a fit that straddles
                // a state change are not written.
                newStatus = getStatus(4);
                if(newStatus != status)
                    return;

                if(!isFit)
                    return;
                
                answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");
                t = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
                p = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
                c = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
                e = parseAnswer(answer);
                e = calculateEmittance(e,0);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
                n = parseAnswer(answer);
                
                answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
                r = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
                s = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
                f = parseArrayAnswer(answer);
                
                setClient("T:TULAHT",t);
                setClient("T:TULAHP",p);
                setClient("T:TULAHC",c);
                setClient("T:TULAHE",e);
                setClient("T:TULAHN",n);
                
                tt[0] = t;
                pp[0] = p;
                cc[0] = c;
                ee[0] = e;
                nn[0] = n;
                setClient("T:TUBAHT",0,tt);
                setClient("T:TUBAHP",0,pp);
                setClient("T:TUBAHC",0,cc);
                setClient("T:TUBAHE",0,ee);
                setClient("T:TUBAHN",0,nn);
                setClient("T:TUSPR3",0,r);
                setClient("T:TUSPS3",0,s);
                setClient("T:TUSPF3",0,f);
                
                double [] fff = {t,p,c,e,n};
                fillCacheFit(fff,0);

                answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
                isFit = false;
                trace1 = answer.indexOf("1") > 0;
                if(trace1){
                    answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1");
                    isFit = answer.indexOf("1") > 0;
                }
                
                newStatus = getStatus(4);
                if(newStatus != status)
                    return;

                if(!isFit)
                    return;
                
                answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
                t = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
                p = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
                c = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
                e = parseAnswer(answer);
                e = calculateEmittance(e,1);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
                n = parseAnswer(answer);
                
                answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
                r = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
                s = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
                f = parseArrayAnswer(answer);
                                
                setClient("T:TULAVT",t);
                setClient("T:TULAVP",p);
                setClient("T:TULAVC",c);
                setClient("T:TULAVE",e);
                setClient("T:TULAVN",n);
                                
                tt[0] = t;
                pp[0] = p;
                cc[0] = c;
                ee[0] = e;
                nn[0] = n;
                setClient("T:TUBAVT",0,tt);
                setClient("T:TUBAVP",0,pp);
                setClient("T:TUBAVC",0,cc);
                setClient("T:TUBAVE",0,ee);
                setClient("T:TUBAVN",0,nn);
                setClient("T:TUSPR4",0,r);
                setClient("T:TUSPS4",0,s);
                setClient("T:TUSPF4",0,f);
                        
                double[] tc = {t,p,c,e,n};
                fillCacheFit(tc,1);
                // Pauses COMMON_SLEEP between passes before refreshing the time.
                Thread.sleep(Shotpr.COMMON_SLEEP);
                end = System.currentTimeMillis();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * A single pass per tick. State 512 fits channel 0 and then channel 1, while state 514 fits
     * only channel 1. Results go to the latest-value devices, element 0 of the per-bunch devices,
     * the data arrays and the caches.
     */
    private void runOnSelectedTrace(double status){
        double[] r= null,s = null,f = null;
        
        double[] tt = new double[37];
        double[] pp = new double[37];
        double[] cc = new double[37];
        double[] ee = new double[37];
        double[] nn = new double[37];
        double newStatus = 0;
        boolean trace0 = false,
                        trace1 = false;
        String answer ="";
        boolean isFit = false;

        for(int i = 0;i<37;i++) {
            nn[i] = 0;
            ee[i] = 0;
            cc[i] = 0;
            pp[i] = 0;
            tt[i] = 0;
        }
        
        // The first 512 tick opens every antiproton gate in both planes. After that openGates512
        // stays true, so later ticks leave the gates as they are.
        if(status==512 && !openGates512){
            boolean [] trueGates = new boolean[37];
            for(int i=0;i<37;i++)
                trueGates[i] = true;
            try{
                bunchGating.setHorizontalAntiprotonGates(trueGates);
                bunchGating.setVerticalAntiprotonGates(trueGates);
                openGates512 = true;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        pt("----------begin of selected trace mode "+status);
                    
        // Only state 512 measures channel 0. State 514 goes straight to channel 1.
        if(status==512){
            pt("            do pbar "+status);
            answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
            if(answer == null)
                return;
            trace0 = answer.indexOf("1") > 0;
            if(trace0){
                answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
                if(answer == null)
                    pt("get null answer from "+RootFitsDirectCom.cmd_DoFitModelOne+"0");
                isFit = answer != null && answer.indexOf("1") > 0;
            }
            // The state is rechecked after the fit, so a change made during the fit discards its
            // result.
            newStatus = getStatus(4);
            if(newStatus != status)
                return;

            if(!isFit )
                return;

            answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");
            double t = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
            double p = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
            double c = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
            double e = parseAnswer(answer);
            e = calculateEmittance(e,0);
            
            answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
            double  n = parseAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
            r = parseArrayAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
            s = parseArrayAnswer(answer);
            answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
            f = parseArrayAnswer(answer);
            
            pt("isFit = "+isFit);
            pt("t = "+t);
            pt("p = "+p);
            pt("c = "+c);
            pt("e = "+e);
            pt("n = "+n);
            setClient("T:TULAHT",t);
            setClient("T:TULAHP",p);
            setClient("T:TULAHC",c);
            setClient("T:TULAHE",e);
            setClient("T:TULAHN",n);
            
            tt[0] = t;
            pp[0] = p;
            cc[0] = c;
            ee[0] = e;
            nn[0] = n;
            setClient("T:TUBAHT",0,tt);
            setClient("T:TUBAHP",0,pp);
            setClient("T:TUBAHC",0,cc);
            setClient("T:TUBAHE",0,ee);
            setClient("T:TUBAHN",0,nn);
            setClient("T:TUSPR3",0,r);
            setClient("T:TUSPS3",0,s);
            setClient("T:TUSPF3",0,f);
            double [] fff = {t,p,c,e,n};
            fillCacheFit(fff,0);
        }
        
        // Reached by both 512 and 514. A 512 tick that aborted on channel 0 has already returned
        // and never gets here.
        pt("            do p-bar horizontal");
        answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
        if(answer == null)
            return;
        isFit = false;
        trace1 = answer.indexOf("1") > 0;
        if(trace1){
            answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1");
            isFit = answer != null && answer.indexOf("1") > 0;
        }

        newStatus = getStatus(4);
        if(newStatus != status)
            return;

        if(!isFit)
            return;
        
        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
        double t = parseAnswer(answer);
        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
        double p = parseAnswer(answer);
        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
        double c = parseAnswer(answer);
        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
        double e = parseAnswer(answer);
        e = calculateEmittance(e,1);
        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
        double n = parseAnswer(answer);
        
        answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
        r = parseArrayAnswer(answer);
        answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
        s = parseArrayAnswer(answer);
        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
        f = parseArrayAnswer(answer);

        setClient("T:TULAVT",t);
        setClient("T:TULAVP",p);
        setClient("T:TULAVC",c);
        setClient("T:TULAVE",e);
        setClient("T:TULAVN",n);
                    
        tt[0] = t;
        pp[0] = p;
        cc[0] = c;
        ee[0] = e;
        nn[0] = n;
        setClient("T:TUBAVT",0,tt);
        setClient("T:TUBAVP",0,pp);
        setClient("T:TUBAVC",0,cc);
        setClient("T:TUBAVE",0,ee);
        setClient("T:TUBAVN",0,nn);
        setClient("T:TUSPR4",0,r);
        setClient("T:TUSPS4",0,s);
        setClient("T:TUSPF4",0,f);
        double[] tc = {t,p,c,e,n};
        fillCacheFit(tc,1);
        pt("------------end of select trace mode "+status );
    }


    /**
     * For each bunch whose gate was open when the mode started, opens only that bunch in the plane
     * concerned and fits repeatedly for up to 60000 ms. The sums become a per-bunch mean and an
     * overall mean in slot 0. Bunches with closed gates keep 0. Every exit path restores the saved
     * gate patterns.
     */
    private void runSelectionMode(double status){
        pt("-------------begin select bunch Mode "+status);

        boolean trace0 = false,
                        trace1 = false;
        String answer ="";
        boolean isFit = false;
        bunchTune = new double[2][2][37];
        bunchDPoP = new double[2][2][37];
        bunchChromaticity = new double[2][2][37];
        bunchEmittance = new double[2][2][37];
        bunchNoise = new double[2][2][37];
        double newStatus = 0;
        long begin = 0,end = 0;
        boolean[] gates = new boolean[37];

        for(int i = 0;i<37;i++)
            gates[i] = false;

        answer = sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
        try{
            Thread.sleep(Shotpr.COMMON_SLEEP);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        int count2 = 0, count1 = 0;

        trace1 = false;
        trace0 = false;

        // These saved patterns choose which bunches are measured and are what
        // restoreAntiprotonGates writes back at the end.
        boolean[] hBunches = bunchGating.getHorizontalAntiprotonGates();
        boolean[] vBunches = bunchGating.getVerticalAntiprotonGates();
        pt("\t\t2."+status+" anti proton");

        // T:TUBUNA tracks the bunch being processed. It is 999 after any abort.
        for(int i = 1;i<37;i++){
            newStatus = getStatus(4);
            if(newStatus != status){
                setTubunc(999);
                restoreAntiprotonGates(hBunches, vBunches);
                return; 
            }
            setTubunc(i+100);
            gates[i] = true;
            if(i>1)
                gates[i-1] = false;

                pt("        hbunch["+i+"]="+hBunches[i]+"   vbunch="+vBunches[i]);
                double n = 0,e = 0,c = 0,p = 0,t = 0;
                // Placeholders only; each fit replaces them with the parsed arrays, and an
                // unfitted bunch never publishes them.
                double[] r1 = new double[401];
                double[] s1 = new double[401];
                double[] f1 = new double[401];
                
                // Only the horizontal gates are narrowed here. The vertical gates keep their
                // current pattern until the vertical pass for this bunch.
                if(hBunches[i]){
                    try{

                        bunchGating.setHorizontalAntiprotonGates(gates);
                        answer = sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
                        Thread.sleep(Shotpr.COMMON_SLEEP);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                    int  count11 = 0;
                    begin = end = System.currentTimeMillis();
                    // The 60000 ms window is measured with currentTimeMillis. Every successful
                    // pass adds to the sums, so a bunch gets as many fits as fit into the window.
                    while(end-begin <= 60000){
                        answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
                        if(answer == null){
                            setTubunc(999);
                            restoreAntiprotonGates(hBunches, vBunches);
                            return;
                        }
                        isFit = false;
                        trace0 = answer.indexOf("1") > 0;
                        if(trace0){
                            answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
                            isFit = answer != null && answer.indexOf("1") > 0;
                        }
                        
                        // A failed fit ends the whole mode. Gates are restored, but the averages
                        // and T:TUBA publishing are skipped.
                        if(!isFit){
                            restoreAntiprotonGates(hBunches, vBunches);
                            return;
                        }

                        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");
                        t = parseAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
                        p = parseAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
                        c = parseAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
                        e = parseAnswer(answer);
                        e = calculateEmittance(e,0);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
                        n = parseAnswer(answer);
                        count1++;
                        count11++;
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
                        r1 = parseArrayAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
                        s1 = parseArrayAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
                        f1 = parseArrayAnswer(answer);
                        
                        bunchTune[1][0][i] += t;
                        bunchTune[1][0][0] += t;
                        bunchDPoP[1][0][i] += p;
                        bunchDPoP[1][0][0] += p;
                        bunchChromaticity[1][0][i] += c;
                        bunchChromaticity[1][0][0] += c;
                        bunchEmittance[1][0][i] += e;
                        bunchEmittance[1][0][0] += e;
                        bunchNoise[1][0][i] += n;
                        bunchNoise[1][0][0] += n;
                        setClient("T:TULAHT",t);
                        setClient("T:TULAHP",p);
                        setClient("T:TULAHC",c);
                        setClient("T:TULAHE",e);
                        setClient("T:TULAHN",n);
                        setClient("T:TUSPR3",0,r1);
                        setClient("T:TUSPS3",0,s1);
                        setClient("T:TUSPF3",0,f1);
                        
                        double [] fff = {t,p,c,e,n};
                        fillCacheFit(fff,0);
                        end = System.currentTimeMillis();
                        newStatus = getStatus(4);
                        if(newStatus != status){
                            setTubunc(999);
                            restoreAntiprotonGates(hBunches, vBunches);
                            return;
                        }
                    }

                    // Divides this bunch's sum by its own fit count. For example, three fits with
                    // tunes 0.58, 0.59 and 0.60 leave 1.77 in the slot, and 1.77/3 gives 0.59.
                    // Slot 0 keeps the running total across all bunches.
                    if(count11 > 0){
                        bunchTune[1][0][i] /= count11;
                        bunchDPoP[1][0][i] /= count11;
                        bunchChromaticity[1][0][i] /= count11;
                        bunchEmittance[1][0][i] /= count11;
                        bunchNoise[1][0][i] /= count11;
                    }
                }

                // Cleared so the vertical pass starts from fresh locals rather than the horizontal
                // results.
                n = 0;e = 0;c = 0;p = 0;t = 0;
                r1 = new double[401];
                s1 = new double[401];
                f1 = new double[401];

                // The vertical pass mirrors the horizontal one on channel 1, feeding the T:TULAV
                // and T:TUSP*4 devices and the vertical cache.
                if(vBunches[i]){
                    pt("            find v bunch="+i);
                    try{
                        bunchGating.setVerticalAntiprotonGates(gates);
                        answer = sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
                        Thread.sleep(Shotpr.COMMON_SLEEP);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                    int count22 = 0;
                    
                    begin = end = System.currentTimeMillis();
                    while(end-begin<=60000){
                      answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
                        if(answer == null){
                            setTubunc(999);
                            restoreAntiprotonGates(hBunches, vBunches);
                            return;
                        }
                        isFit = false;
                        trace1 = answer.indexOf("1") > 0;
                        if(trace1){
                            answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1");
                            isFit = answer != null && answer.indexOf("1") > 0;
                        }

                        if(!isFit){
                            restoreAntiprotonGates(hBunches, vBunches);
                            return;
                        }
                        
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
                        t = parseAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
                        p = parseAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
                        c = parseAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
                        e = parseAnswer(answer);
                        e = calculateEmittance(e,1);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
                        n = parseAnswer(answer);
                        count2++;
                        count22++;
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
                        r1 = parseArrayAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
                        s1 = parseArrayAnswer(answer);
                        answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
                        f1 = parseArrayAnswer(answer);
                        
                        bunchTune[1][1][i] += t;
                        bunchTune[1][1][0] += t;
                        bunchDPoP[1][1][i] += p;
                        bunchDPoP[1][1][0] += p;
                        bunchChromaticity[1][1][i] += c;
                        bunchChromaticity[1][1][0] += c;
                        bunchEmittance[1][1][i] += e;
                        bunchEmittance[1][1][0] += e;
                        bunchNoise[1][1][i] += n;
                        bunchNoise[1][1][0] += n;
                        setClient("T:TULAVT",t);
                        setClient("T:TULAVP",p);
                        setClient("T:TULAVC",c);
                        setClient("T:TULAVE",e);
                        setClient("T:TULAVN",n);
                        setClient("T:TUSPR4",0,r1);
                        setClient("T:TUSPS4",0,s1);
                        setClient("T:TUSPF4",0,f1);
                        
                        double [] fff = {t,p,c,e,n};
                        fillCacheFit(fff,1);
                        end = System.currentTimeMillis();

                        newStatus = getStatus(4);
                        if(newStatus != status){
                            setTubunc(999);
                            restoreAntiprotonGates(hBunches, vBunches);
                            return;
                        }
                    }

                    if(count22> 0){
                        bunchDPoP[1][1][i] /= count22;
                        bunchTune[1][1][i] /= count22;
                        bunchChromaticity[1][1][i] /= count22;
                        bunchEmittance[1][1][i] /= count22;
                        bunchNoise[1][1][i] /= count22;
                    }
                }
        }

        // Slot 0 holds the sum of every fit in this plane, so dividing by count1 or count2 gives
        // the mean per fit, not per bunch. A bunch fitted four times weighs four times as much as
        // a bunch fitted once.
        if(count1 != 0){
            bunchTune[1][0][0] /= count1;
            bunchDPoP[1][0][0] /= count1;
            bunchChromaticity[1][0][0] /= count1;
            bunchEmittance[1][0][0] /= count1;
            bunchNoise[1][0][0] /= count1;
        }

        if(count2 != 0){
            bunchTune[1][1][0] /= count2;
            bunchDPoP[1][1][0] /= count2;
            bunchEmittance[1][1][0] /= count2;
            bunchChromaticity[1][1][0] /= count2;
            bunchNoise[1][1][0] /= count2;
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

        // The original gates are restored when the scan completes, and before an early return.
        restoreAntiprotonGates(hBunches, vBunches);
        
        pt("----------------end select bunch mode"+status);
        }

    /**
     * Writes both saved patterns back. A failure is printed, and the gates are left as the scan
     * last set them.
     */
    private void restoreAntiprotonGates(boolean[] hBunches, boolean[] vBunches){
        try{
            bunchGating.setHorizontalAntiprotonGates(hBunches);
            bunchGating.setVerticalAntiprotonGates(vBunches);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches one tick. The previous state comes from T:TU7ST5 and is replaced there by the
     * current one before any guard, so the next tick compares against this state even if this one
     * returns early.
     */
    private void executeStatus(double status){
        
        int lastStatus = (int)getStatus(5);
        setStatus(5,status);
        
        // States above 255 measure beam. With a beam current below 0.1, the tick only logs and
        // sleeps START_SLEEP. Before init, beamEnv is null and the guard is skipped.
        if(status>255 && beamEnv != null
           && (beamEnv.getCurrentBeam()<0.1)){
            try{
                pt("Warning! Current beam = "+beamEnv.getCurrentBeam());
                Thread.sleep(Shotpr.START_SLEEP);
            }catch(Exception ee){
                  ee.printStackTrace();
            }
            return;
        }

        // Clears the bunch-progress device on every tick that passes the beam guard; the scans set
        // it again.
        setTubunc(999);

        // Any state other than 2 reconnects a missing socket. State 2 leaves the connection down.
        if(rootFitsDirectCom == null && status != 2){
            initSocket();
        }

        // Moving up from state 2 or 4 relaunches the helper and reconnects, and state 4 first
        // closes and drops the old socket. For example, going from 4 to 512 closes the socket,
        // runs the script, reconnects, and then runOnSelectedTrace runs on this same tick.
        if(status > lastStatus){
            switch(lastStatus){
                case 2:
                    try{
                        startVSA();
                        initSocket();
                    }catch(Exception ex){
                        ex.printStackTrace();
                        return;
                    }
                    break;
                case 4:
                    if(rootFitsDirectCom != null){
                        rootFitsDirectCom.closeSocket();
                        rootFitsDirectCom = null;
                    }
                    try{
                        startVSA();
                        initSocket();
                    }catch(Exception ex){
                        ex.printStackTrace();
                        return;
                    }
                    break;
            }
        
        }
            
        switch((int)status){
            case 0:
                stopAllJob();
                break;

            case 1:
                // State 1 writes the previous scan state back to T:TU7ST4. For example, previous
                // state 256 makes the next tick run runDefaultMode again without a restart,
                // because moving up from 1 does not trigger one.
                if(lastStatus>10)
                    setStatus(4,lastStatus);
                break;

            case 2:
                // Entering state 2 sends the ending command and closes the socket once. Later
                // ticks in state 2 return here.
                if(lastStatus==2)
                    return;
                clientTermination();
                if(rootFitsDirectCom != null)
                rootFitsDirectCom.closeSocket();
                break;

            case 4:
                // State 4 does no work except clearing the restart counter.
                wait_restart_count = 0;
                return;

            case 5:
                // The first tick in state 5 closes the open socket. Each tick then counts, and
                // once the count reaches Shotpr.WAIT_RESTART_ROUND the helper is relaunched and
                // state 512 is requested. A failure sets state -5.
                if(wait_restart_count == 0 && rootFitsDirectCom != null)
                    rootFitsDirectCom.closeSocket();
                
                wait_restart_count++;
                pt("wait for restart vsa, count="+wait_restart_count);

                if(wait_restart_count >= Shotpr.WAIT_RESTART_ROUND){
                    try{
                        pt("begin restart vsa ...");
                        startVSA();
                        initSocket();
                        setStatus(4,512);
                        wait_restart_count = 0;
                    }catch(Exception ex){
                        ex.printStackTrace();
                        setStatus(4,-5);
                    }
                }
                break;

            // Each scan mode first pushes any changed parameter settings, so a setting changed
            // while idle takes effect before the next measurement.
            case 0x100: //256
            case 0x102: //258
                synVSAParameters();
                runDefaultMode(status);
                break;
            case 0x104: //260
            case 0x106: //262
                synVSAParameters();
                runSymmetryMode(status);
                break;
            case 0x11a: //282
            case 0x11c: //284
                synVSAParameters();
                runSelectionMode(status);
                break;
            case 0x200: //512
            case 0x202: //514
                synVSAParameters();
                runOnSelectedTrace(status);
                break;
            case 0x204: //516
                synVSAParameters();
                runState516(status);
                break;
            // The reset and disconnect commands also write both T:TU7ST4 and T:TU7ST5. Because the
            // stored previous state then equals the next requested state, no relaunch happens on
            // the following tick.
            case 0x4a: //74
                sendVSACom(RootFitsDirectCom.cmd_ReSetVSA);
                setStatus(4,5);
                setStatus(5,5);
                break;

            case 0x4b: //75
                sendVSACom(RootFitsDirectCom.cmd_DisconnectVSA);
                setStatus(4,4);
                setStatus(5,4);
                break;

            case 0x81: //129
                sendVSACom(RootFitsDirectCom.cmd_ReCalibrateVSA);
                break;

            default:
                break;
        }

    }

    /**
     * Writes to standard output with a PB: prefix, but only while classBugs is true.
     */
    public static void pt(String msg){
        if(classBugs)
        	System.out.println("\tPB:" + msg);
    }

    public String toString(){
        return "SHOTPB";
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean isBugs) {
        classBugs = isBugs;
    }

    /**
     * Reports statistics when stats is set, and the repository entries of thisClient when entries
     * is set and an instance exists. details controls how much of each entry is listed. The other
     * flags do not change the text.
     */
    public static String dumpPool(boolean ping, boolean clock, boolean periodic,
                                  boolean isEmpty, boolean entries, boolean stats,
                                  boolean troubles, boolean details) {
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient SHOTPB[entries][details][stats]:");
        if (stats)
            sb.append("\r\n" + reportStatistics());
        if (entries && thisClient != null)
            sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Reading callback. A nonzero error is printed in hexadecimal and the value dropped. Otherwise
     * the value is stored under the device name, replacing any earlier value.
     */
    public void reading(WhatDaq device,
                        int element,
                        int error,
                        java.util.Date timestamp,
                        CollectionContext context,
                        double reading){
        if ( error != 0){
            System.out.println(device.getDeviceName()+" reading error "+Integer.toHexString(error).toUpperCase());
            return;
        }
        onceReadMap.put(device.getDeviceName(), new Double(reading));
    }

    /**
     * Holds the latest value from reading for each device name.
     */
    private HashMap<String,Double> onceReadMap = new HashMap<String,Double>();
    
    /**
     * Runs when the instance is garbage collected and sends the ending command. If the socket is
     * missing, this goes through sendVSACom's reconnect path.
     */
    protected void finalize() throws Throwable {
        pt("2.shotpb finalize, close VSA connection : ");
        sendVSACom(RootFitsDirectCom.cmd_EndingOAC);
    }

    /**
     * Rejects a fit only when all five values are exactly zero; NaN from a failed parse is kept.
     * The pointer moves before the write, so with 3 rows starting at 0, writes land in rows 1, 2,
     * 0, 1 and so on. The row keeps a reference to the caller's array.
     */
    private void fillCacheFit(double[] fit,int id){
        if(fit[0] ==0 && fit[1]==0 && fit[2] ==0 && fit[3] == 0 && fit[4] == 0){
            pt("discard bad fits from cache");
            return;
        }
        // The cache is resized to the current T:TU7CNA setting before the write, so the modulo
        // uses the new length.
        checkCache(id);
        if(id == 0){
            hcPointer++;
            hcPointer %= hcacheFits.length;
            hcacheFits[hcPointer] = fit;
        }else{
            vcPointer++;
            vcPointer %= vcacheFits.length;
            vcacheFits[vcPointer] = fit;
        }

        // Each accepted fit immediately republishes that channel's averaged devices.
        setCacheClients(id);
    }

    /**
     * Clamps the requested cache size to the range Shotpr.CACHE_MIN to Shotpr.CACHE_MAX and writes
     * any clamped value back to T:TU7CNA. When the size differs from the buffer, a new buffer is
     * built. Rows not copied stay zero, and setCacheClients skips such rows.
     */
    private void checkCache(int id){
        int cacheSize = (int)getStatus(10);
        if(cacheSize > Shotpr.CACHE_MAX){
            cacheSize = Shotpr.CACHE_MAX;
            setStatus(10,cacheSize);
        }else
            if(cacheSize < Shotpr.CACHE_MIN){
                cacheSize = Shotpr.CACHE_MIN;
                setStatus(10,cacheSize);
            }

            double [][] temp = null;
        if(id == 0 ){
            if(cacheSize == hcacheFits.length)
                return;

            temp = hcacheFits;
            hcacheFits = new double[cacheSize][5];
            // If the pointer fits in the new size, rows 0 up to the pointer are copied and the
            // pointer is kept. For example, old length 5, pointer 3 and new size 8 copy rows 0 to
            // 2 and leave rows 3 to 7 zero.
            if(hcPointer <= cacheSize)
                System.arraycopy(temp,0,hcacheFits,0,hcPointer);
            else{
                // Otherwise the cacheSize rows that end just before the pointer are copied and the
                // pointer resets to 0. For example, old length 10, pointer 7 and new size 5 copy
                // rows 2 to 6 into rows 0 to 4.
                System.arraycopy(temp,hcPointer-cacheSize,hcacheFits,0,cacheSize);
                hcPointer = 0;
            }
        }else{
            if(cacheSize == vcacheFits.length)
                return;

            temp = vcacheFits;
            vcacheFits = new double[cacheSize][5];
            if(vcPointer <= cacheSize)
                System.arraycopy(temp,0,vcacheFits,0,vcPointer);
            else{
                System.arraycopy(temp,vcPointer-cacheSize,vcacheFits,0,cacheSize);
                vcPointer = 0;
            }
        }
        temp = null;
    }

    /**
     * Averages the rows of one channel's cache and writes the five means to the T:TUVAH or T:TUVAV
     * devices.
     */
    private void setCacheClients(int id){
        double t = 0,p=t,c=t,e=t,n=t;
        double[][] cf;
        int count = 0;
        if(id==0)
            cf = hcacheFits;
        else cf = vcacheFits;

        for(int i=0;i<cf.length;i++){
            // A row counts only when all five values are nonzero, so unfilled zero rows drop out.
            // For example, rows with tunes 0.58 and 0.62 plus three empty rows average to 0.60. A
            // NaN value is not zero, so it passes this test.
            if(cf[i]!=null && cf[i][0] != 0 &&
                            cf[i][1] != 0 && cf[i][2] != 0 &&
                            cf[i][3] != 0 && cf[i][4] != 0){
                count++;
                t += cf[i][0];
                p += cf[i][1];
                c += cf[i][2];
                e += cf[i][3];
                n += cf[i][4];
            }
        }

        // With no usable rows, all five devices receive 0.
        if(count > 0){
            t /= count;
            p /= count;
            c /= count;
            e /= count;
            n /= count;
        }

        pt("\t\taverage t="+t+" id="+id+" count="+count);
        pt("\t\taverage p="+p);
        pt("\t\taverage c="+c);
        pt("\t\taverage e="+e);
        pt("\t\taverage n="+n);

        if(id==0){
            setClient("T:TUVAHT",t);
            setClient("T:TUVAHP",p);
            setClient("T:TUVAHC",c);
            setClient("T:TUVAHE",e);
            setClient("T:TUVAHN",n);
        }else{
            setClient("T:TUVAVT",t);
            setClient("T:TUVAVP",p);
            setClient("T:TUVAVC",c);
            setClient("T:TUVAVE",e);
            setClient("T:TUVAVN",n);
        }
    }

    /**
     * Divides the raw emittance by the channel's factor from T:TUCLAH or T:TUCLAV times the
     * intensity of the currently gated bunches. For example, a raw value of 2.0, factor 0.5 and
     * intensity 8 give 2.0/4 = 0.5. A zero intensity or null gates return the raw value.
     */
    private double calculateEmittance(double ee,int id){
        boolean[] bunch = null;
        double factor = 0;
        if(id==0){
            factor = getStatus(11);
            bunch = bunchGating.getHorizontalAntiprotonGates();
        }else{
            factor = getStatus(12);
            bunch = bunchGating.getVerticalAntiprotonGates();
        }
        
        if(bunch==null)
            return ee;
        
        double intensity = beamEnv.getCurrentPBarBunchIntensity(bunch,1,36);

        if(intensity!=0)
            ee = ee/(factor * intensity);

        return ee;
    }

    /**
     * Walks the eleven parameter devices. Each setting that differs from the mirror is sent to the
     * server, and the mirror is updated. Any exception stops the walk at that parameter, and the
     * remaining parameters wait for the next call.
     */
    private void synVSAParameters(){
        try{
            for(int i=0;i<vsaParameters.length;i++){
                OpenAccessClientReadingSettingData vsaSet = (OpenAccessClientReadingSettingData)
                    repository.getClientData(OAC_DEVICES[i+19],13);

                double setValue = vsaSet.getScaled();
                if(setValue != vsaParameters[i]){
                    // Parameter 9 selects one of seven commands from Shotpr.CMD_PARAMETER entries
                    // 9 to 11, each with argument 0 or 1. Value 0 sends entry 10 with both
                    // arguments. Values outside 0 to 6 become 0 and are written back to the
                    // device.
                    if(i == 9){
                        if(setValue>6 || setValue < 0)
                            setValue = 0;
                        String answer = null;
                        switch((int)setValue){
                            case 0:
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[10]+"0");
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[10]+"1");
                                pt("set autorange "+vsaParameters[i]+" get answer = "+answer);
                                break;
                            case 1:
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[10]+"0");
                                break;
                            case 2:
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[10]+"1");
                                break;
                            case 3:
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[9]+"0");
                                break;
                            case 4:
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[9]+"1");
                                break;
                            case 5:
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[11]+"0");
                                break;
                            case 6:
                                answer = sendVSACom(Shotpr.CMD_PARAMETER[11]+"1");
                                break;
                        }
                        vsaParameters[i] = setValue;
                        setClient(OAC_DEVICES[i+19],vsaParameters[i]);
                            pt("\t\t"+i+" set autorange "+OAC_DEVICES[i+19]+" = "+vsaParameters[i]+" get answer = "+answer);
                    }else if(i==10){
                        if(setValue != 0 && setValue != 1)
                            setValue = 0;
                        String answer = null;
                        if(setValue == 0)
                            answer = sendVSACom(Shotpr.CMD_PARAMETER[0xd]);
                        else answer = sendVSACom(Shotpr.CMD_PARAMETER[0xc]);
                        vsaParameters[i] = setValue;
                        setClient(OAC_DEVICES[i+19],vsaParameters[i]);
                        pt("\t\t"+i+" turn bugs "+OAC_DEVICES[i+19]+" = "+vsaParameters[i]+" get answer = "+answer);
                    } else{
                        // Plain parameters send their command followed by the formatted value. For
                        // example, a setting of 0.25 at index 0 appends 0.25 to CMD_PARAMETER[0].
                        pt("\t\t"+i+" send vsa parameter "+Shotpr.CMD_PARAMETER[i]+formatDouble(setValue));
                        String answer = sendVSACom(Shotpr.CMD_PARAMETER[i]+formatDouble(setValue));
                        pt("\t\t"+i+" get answer = "+answer);
                        
                        if(answer==null){
                            vsaParameters[i] = setValue;
                        }else{
                            double aa = parseAnswer(answer);

                            // When the server answers with a different number, that number is
                            // written to the device's reading with settings reflection off. The
                            // mirror still keeps the requested value, so the parameter is not
                            // resent until its setting changes.
                            if(!Double.isNaN(aa) && aa != setValue){
                                vsaParameters[i] = setValue;
                                OpenAccessClientReadingSettingData vsaRead = (OpenAccessClientReadingSettingData)
                                    repository.getClientData(OAC_DEVICES[i+19],12);
                                vsaRead.setReflectSettings(false);
                                vsaRead.putScaled(aa);
                            }else
                                vsaParameters[i] = setValue;
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Turns off settings reflection on the eleven parameter devices. It must run before
     * synVSAParameters writes back coerced values.
     */
    private void configClient(){
        for(int i = 19;i<=29;i++){
            clientData = (OpenAccessClientReadingSettingData)                repository.getClientData(OAC_DEVICES[i],13);
            clientData.setReflectSettings(false);
        }
    }


    /**
     * Measures bunches three at a time, using the trio i, i+12 and i+24 for i from 1 to 12, with
     * both planes gated alike. Fits within a 60000 ms window per trio, adds each fit to all three
     * slots, and averages. Unlike the other scans it does not feed the ring buffers.
     */
    private void runSymmetryMode(double status){
        pt("begin Symmetry Mode"+status);
        double[] r= null,s = null, f = null;
        boolean trace0 = false,
                        trace1 = false;
        bunchTune = new double[2][2][37];
        bunchDPoP = new double[2][2][37];
        bunchChromaticity = new double[2][2][37];
        bunchEmittance = new double[2][2][37];
        bunchNoise = new double[2][2][37];
        String answer ="";
        boolean isFit = false;
        long begin = 0,end = 0;
        boolean[] gates = new boolean[37];
        pt("\t\tdo "+status+" pbar 2");

        int count2 = 0, count1 = 0;
        double newStatus = 0;
        for(int i = 0;i<37;i++)
            gates[i] = false;

         for(int i = 1;i<13;i++){
            newStatus = getStatus(4);
            if(newStatus != status){
                setTubunc(999);
                return ;
            }
            setTubunc(i+100);
                double bunchLen = 0;
                for(int k=0;k<3;k++){
                    // Opens the current trio and closes the previous one. For example, i = 2 opens
                    // 2, 14 and 26 and closes 1, 13 and 25.
                    gates[i+k*12] = true;
                    if(i>1)
                        gates[i+k*12-1] = false;
                    bunchLen += beamEnv.getCurrentAntiprotonBunchLength(i+k*12);
                }
                
                bunchLen = bunchLen/3;
            try{
                bunchGating.setHorizontalAntiprotonGates(gates);
                bunchGating.setVerticalAntiprotonGates(gates);
                answer = sendVSACom(RootFitsDirectCom.cmd_RestartMeasurement);
                Thread.sleep(Shotpr.COMMON_SLEEP);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            
            newStatus = getStatus(4);
            if(newStatus != status){
                setTubunc(999);
                return ;
            }

            int count22 = 0,count11=0;
            begin = end = System.currentTimeMillis();
            // The window is measured with currentTimeMillis. A missing reply, failed fit or state
            // change ends the whole mode and skips every average and the T:TUBA publishing.
            while(end-begin<=60000){
                answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"0");
                if(answer == null){
                    setTubunc(999);
                    return;
                }
                isFit = false;
                trace0 = answer.indexOf("1") > 0;
                if(trace0){
                    answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"0");
                    isFit = answer != null && answer.indexOf("1") > 0;
                }

                if(!isFit)
                    return;

                answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"0");
                double t1 = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"0");
                double p1 = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"0");
                double c1 = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"0");
                double e1 = parseAnswer(answer);
                e1 = calculateEmittance(e1,0);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"0");
                double n1 = parseAnswer(answer);

                count1++;
                count11++;
                answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"0");
                r = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"0");
                s = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"0");
                f = parseArrayAnswer(answer);
                
                // Each fit is added to all three slots of the trio and three times to slot 0,
                // which is why the overall mean below divides by 3 times the count.
                for(int k=0;k<3;k++){
                    bunchTune[1][0][i+k*12] += t1;
                    bunchTune[1][0][0] += t1;
                    bunchDPoP[1][0][i+k*12] += p1;
                    bunchDPoP[1][0][0] += p1;
                    bunchChromaticity[1][0][i+k*12] += c1;
                    bunchChromaticity[1][0][0] += c1;
                    bunchEmittance[1][0][i+k*12] += e1;
                    bunchEmittance[1][0][0] += e1;
                    bunchNoise[1][0][i+k*12] += n1;
                    bunchNoise[1][0][0] += n1;
                    pt("\t\t"+i+" bunchtune["+(i+k*12)+"] = "+bunchTune[1][0][i+k*12]);
                }

                setClient("T:TULAHT",t1);
                setClient("T:TULAHP",p1);
                setClient("T:TULAHC",c1);
                setClient("T:TULAHE",e1);
                setClient("T:TULAHN",n1);
                setClient("T:TUSPR3",0,r);
                setClient("T:TUSPS3",0,s);
                setClient("T:TUSPF3",0,f);
            
                answer = sendVSACom(RootFitsDirectCom.cmd_ReadVSATraceData+"1");
                if(answer == null){
                    setTubunc(999);
                    return;
                }
                isFit = false;
                trace1 = answer.indexOf("1") > 0;
                if(trace1){
                    answer = sendVSACom(RootFitsDirectCom.cmd_DoFitModelOne+"1");
                    isFit = answer != null && answer.indexOf("1") > 0;
                }

                if(!isFit)
                    return;

                answer = sendVSACom(RootFitsDirectCom.cmd_GetTune+"1");
                t1 = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetDPoP+"1");
                p1 = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetChrom+"1");
                c1 = parseAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetEmittance+"1");
                e1 = parseAnswer(answer);
                e1 = calculateEmittance(e1,1);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedNoiseLevel+"1");
                n1 = parseAnswer(answer);
                count2++;
                count22++;
                answer = sendVSACom(RootFitsDirectCom.cmd_GetRawData+"1");
                r = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetSmoothedData+"1");
                s = parseArrayAnswer(answer);
                answer = sendVSACom(RootFitsDirectCom.cmd_GetFittedData+"1");
                f = parseArrayAnswer(answer);
                
                for(int k=0;k<3;k++){
                    bunchTune[1][1][i+k*12] += t1;
                    bunchTune[1][1][0] += t1;
                    bunchDPoP[1][1][i+k*12] += p1;
                    bunchDPoP[1][1][0] += p1;
                    bunchChromaticity[1][1][i+k*12] += c1;
                    bunchChromaticity[1][1][0] += c1;
                    bunchEmittance[1][1][i+k*12] += e1;
                    bunchEmittance[1][1][0] += e1;
                    bunchNoise[1][1][i+k*12] += n1;
                    bunchNoise[1][1][0] += n1;
                }

                setClient("T:TULAVT",t1);
                setClient("T:TULAVP",p1);
                setClient("T:TULAVC",c1);
                setClient("T:TULAVE",e1);
                setClient("T:TULAVN",n1);
                setClient("T:TUSPR4",0,r);
                setClient("T:TUSPS4",0,s);
                setClient("T:TUSPF4",0,f);
                                
                end = System.currentTimeMillis();
                newStatus = getStatus(4);
                if(newStatus != status){
                    setTubunc(999);
                    return;
                }
            }
            // Turns each trio slot's sum into a mean of that trio's fits. The horizontal and
            // vertical fit counts are kept separately.
            for(int j=0;j<3;j++){
                if(count11 > 0){
                    bunchTune[1][0][i+j*12] /= count11;
                    bunchDPoP[1][0][i+j*12] /= count11;
                    bunchChromaticity[1][0][i+j*12] /= count11;
                    bunchEmittance[1][0][i+j*12] /= count11;
                    bunchNoise[1][0][i+j*12] /= count11;
                }

                if(count22 > 0){
                    bunchDPoP[1][1][i+j*12] /= count22;
                    bunchTune[1][1][i+j*12] /= count22;
                    bunchChromaticity[1][1][i+j*12] /= count22;
                    bunchEmittance[1][1][i+j*12] /= count22;
                    bunchNoise[1][1][i+j*12] /= count22;
                }
            }
        }

        // Slot 0 holds three copies of every fit. For example, two trios with one fit each of 0.60
        // and 0.62 leave 3.66, and 3.66/(3*2) gives 0.61.
        if(count1 != 0){
            bunchTune[1][0][0] = bunchTune[1][0][0]/(3*count1);
            bunchDPoP[1][0][0] = bunchDPoP[1][0][0]/(3*count1);
            bunchChromaticity[1][0][0] = bunchChromaticity[1][0][0]/(3*count1);
            bunchEmittance[1][0][0] = bunchEmittance[1][0][0]/(3*count1);
            bunchNoise[1][0][0] = bunchNoise[1][0][0]/(3*count1);
        }

        if(count2 != 0){
            bunchTune[1][1][0] = bunchTune[1][1][0]/(3*count2);
            bunchDPoP[1][1][0] = bunchDPoP[1][1][0]/(3*count2);
            bunchChromaticity[1][1][0] = bunchChromaticity[1][1][0]/(3*count2);
            bunchEmittance[1][1][0] = bunchEmittance[1][1][0]/(3*count2);
            bunchNoise[1][1][0] = bunchNoise[1][1][0]/(3*count2);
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

        pt("end symmetry mode "+ status);
    }

}
