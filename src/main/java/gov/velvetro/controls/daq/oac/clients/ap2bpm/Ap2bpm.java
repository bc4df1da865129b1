/*
 * Serves a set of accelerator devices by passing reads and settings through to up to ten
 * network-attached target boards via BoardTalker. It also serves several synthetic monitor devices
 * and a DRF2 waveform and harmonic-number pair held in memory. Each device's 8-byte SSDN, decoded
 * by toLong, selects the client number, the target and the bus address. At construction a one-shot
 * job reads the target devices, and setting() feeds each result into updateTgt, which opens a
 * board connection for each enabled target; a timer reopens closed connections every ten seconds.
 * After a download, clientDownloadComplete attaches this object to property 12 and 13 entries, so
 * beforeReturningData answers reads and afterUserSettingData handles sets, both sharing the
 * targets array and the I/O counters with the timer task.
 */
package gov.velvetro.controls.daq.oac.clients.ap2bpm;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself in every observer and callback role it implements, so one instance carries all
 * connection state and counters; getAp2bpm creates it for the host.
 */
public class Ap2bpm extends OpenAccessClientStub
        implements BeforeReadObserver,AfterUserSettingObserver,DataEventObserver,DaqDataCallback,ReadingCallback,SettingCallback {

    /**
     * Compared with the top 16 bits of each decoded SSDN; only devices whose SSDN carries this
     * value are served by the read and set hooks.
     */
    static int myOacNum=124;

/* synthetic monitor/action device names */
    static String devNameUptime = "D:BPOUPT";
    static String devNameLatency = "D:BPORLT";
    static String devNameIORate = "D:BPOFIO"; // I/O operation rate
    static String devNameErrorTotal = "D:BPONER"; // I/O error total
    static String devNameNumDevices = "D:BPONDV"; // number of devices

    /**
     * tgtDevName appends the target index to this base, so target 3 is D:BPOTG3.
     */
    static String devNameTarget = "D:BPOTG"; // base name for target devices

/* DRF2 face man devices: AWG waveform and harmonic number */
    static String devNameLLR2WF = "D:LLR2WF";
    static String devNameLLR2HN = "D:LLR2HN";

/* target board connections */
    static int numTargets=10;
    /**
     * Per-target connection state, filled by updateTgt and used by the hooks and the timer task;
     * errorCount counts every failed or refused operation, while successiveErrorCount resets on
     * each successful bus operation.
     */
    class Tgt {
        boolean enabled;
        boolean debuginfo;
        int[] ipaddr = {0,0,0,0};
        int port;
        int errorCount;
        int successiveErrorCount;
        BoardTalker board;
    }
    Tgt[] targets = new Tgt[numTargets];

    /**
     * Returns null outside 0..numTargets-1, so a name comparison against it fails rather than
     * producing a name for a slot that does not exist.
     */
    public static String tgtDevName(int i){
        if(i>=0 && i<numTargets)
            return devNameTarget+i;
        else
            return null;
    }

    /**
     * Rebuilds the 8-byte SSDN as four 16-bit words, each stored low byte first, with the first
     * word most significant; for example bytes 7C and 00 at indices 0 and 1 put 0x007C, which is
     * 124, into bits 48..63. Needs at least eight bytes.
     */
    public static long toLong(byte[] ssdn_in){
        byte[] ssdn = ssdn_in;
        long longssdn;
        longssdn =                                        
            (long) (ssdn[1] & 0xff) << 56 |
            (long) (ssdn[0] & 0xff) << 48 |
            (long) (ssdn[3] & 0xff) << 40 |
            (long) (ssdn[2] & 0xff) << 32 |
            (long) (ssdn[5] & 0xff) << 24 |
            (long) (ssdn[4] & 0xff) << 16 |
            (long) (ssdn[7] & 0xff) << 8 |
            (long) (ssdn[6] & 0xff);
        return longssdn;
    }


    static boolean classBugs=false;

    /**
     * All diagnostics go to standard output through this helper.
     */
    public static void pln(String s){
        System.out.println(s);
    }

/* test stub - if running this directly, for debugging purposes. */
    public static void main(String[] args) throws Exception {
        // Reads bus words 0, 1 and 2 of one board a thousand times, prints them in hex, then
        // closes the connection.
        BoardTalker b = new BoardTalker("board.example",1024);
        pln("BoardTalker open!");
        for(int i=0;i<1000;i++){
            pln(Util.intToHex(b.busRdQ(0)));
            pln(Util.intToHex(b.busRdQ(1)));
            pln(Util.intToHex(b.busRdQ(2)));
        }
        b.close();
    }
 
    
    /** periodically attempt to re-establish board connections */
    static int timersActive = 0;
    /**
     * timersActive is static and is counted up on entry and down on exit; a run that finds it
     * above one only logs and skips the reconnection pass.
     */
    class Tmr extends TimerTask {
        public void run() {
            timersActive++;
            if(timersActive>1){
                long tstamp = System.currentTimeMillis();
                pln("ap2bpm(t="+tstamp+"): uhoh, timersActive="+timersActive);
            }
            else
            for(int i=0;i<numTargets;++i){
                // Only enabled targets that already have a board object are checked; a board that
                // reports not open is closed first and then reopened on the same object.
                if(targets[i].enabled & targets[i].board != null){
                    if(!targets[i].board.isOpen()){
                        long tstamp = System.currentTimeMillis();
                        pln("ap2bpm(t="+tstamp+"): reopening target "+i);
                        targets[i].board.close();
                        targets[i].board.open();
                    }
                }
            }
            timersActive--;
        }
    }


    /**
     * uptime() reports seconds since this object was created, as a double; the read hook truncates
     * it to whole seconds.
     */
    long initTime = System.currentTimeMillis();
    public double uptime(){
        return ((double)(System.currentTimeMillis()-initTime))/1000.0;
    }

    /* counters for I/O rate calculations */
    long sumdt = 0;
    /**
     * sumdt and nreads accumulate handling time in milliseconds for in-range target reads; reading
     * the latency device averages and resets them.
     */
    long nreads = 0;
    long nerrs = 0;
    long nio = 0; /* in between readings interval counter for I/O operations */
    /**
     * Start of the current I/O-rate window; nio counts bus operations since then and is cleared
     * when the rate device closes a window.
     */
    long t0_nio = System.currentTimeMillis();
    long fio = 0; /* I/O rate in ops/sec x 100 */

    static boolean terminating=false;

    public Ap2bpm(OpenAccessClient client){
        super(client);

        // Every slot gets a Tgt up front, so updateTgt and the hooks can index targets without
        // creating entries.
        for(int i=0;i<numTargets;i++){ 
            targets[i] = new Tgt(); 
        }

        pln("Ap2bpm::Ap2bpm()");

/* one-shot read of the uptime and target devices; target settings arrive via setting() */

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        // The uptime device is requested at property 12 and each target device at property 13.
        item.addDevice(new AcceleratorDevice(devNameUptime, 
        12, 0, 0));

        for(int i=0;i<numTargets;i++){
            item.addDevice(new AcceleratorDevice(tgtDevName(i), 
            13, 0, 0));
        }

        // Runs once immediately with this object as the delegate callback and is marked local; a
        // start failure is only logged, leaving every target disabled until a target setting is
        // written.
        DaqJob job = new DaqJob(new AcceleratorSource(),
                                new DelegatingCallbackDisposition(this),
                                item,
                                new OnceImmediateEvent(),
                                getDaqUser(),
                                new DaqJobControl(null,null,null,true));
        job.setLocalJob();
        try{
            job.start();
        }
        catch(Exception e){
            pln("Ap2bpm:job.start: "+e);
        }

/* periodic maintenence thread that will attempt to re-create board connections if necessary */
        Tmr tmr = new Tmr();
        Timer timer = new Timer();
        // First run after 10 s, then every 10 s at a fixed rate.
        timer.scheduleAtFixedRate(tmr,10000L,10000L);
    }


    public static Ap2bpm getAp2bpm(){
        return new Ap2bpm(OpenAccessHost.getClient("AP2BPM"));
    }

    public boolean doSettingReflection(){
        return false;
    }

    public void run(){
    }

    public void clientTermination(){
        pln("ap2bpm::clientTermination invoked");
        terminating = true;
    }

    /**
     * Closes every board that exists and sets every slot to null, so targets entries are null
     * after shutdown.
     */
    public void shutDown(){
        pln("ap2bpm::shutDown invoked");
        for(int i=0;i<numTargets;i++){
            pln("ap2bpm::shutDown: tgt "+i);
            if(targets[i] != null){
                if(targets[i].board != null){
                    targets[i].board.close();
                }
            }
            targets[i] = null;
        }
    }

    public void update(DataEvent request, DataEvent reply){
    }

    public ReadingCallback readingCallback() {
        return this;
    }

    public SettingCallback settingCallback() {
        return this;
    }

    /**
     * Readings need no handling here; target configuration is applied in setting().
     */
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext ctx, double setting){
    }

    public void setting(WhatDaq device,
            int element,
            int error,
            Date timestamp,
            CollectionContext ctx,
            double setting){
        // A failed read becomes -1, whose low two bits are set, so updateTgt treats it as enabled
        // with debug output.
        if(error!=0)
            setting=-1;
        for(int i=0;i<numTargets;i++){
            // Only the target whose generated name matches the device is updated; the SSDN
            // supplies its address and port fields.
            if(device.getDeviceName().equals(Ap2bpm.tgtDevName(i))){
                long ssdn = toLong(device.getSSDN());
                updateTgt(i, ssdn, (int)setting);
            }
        }
    }

    int numDevices=0;
    /**
     * Runs after each download: rescans the repository, attaches this observer to every property
     * 12 and 13 entry and recomputes numDevices from the property 12 entries only.
     */
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        pln("Ap2bpm::clientDownloadComplete()");

        Iterator<OpenAccessClientData> devs = getClientRepository().getClientDataEntries();
        int ndev=0;
        OpenAccessClientData dev = null;

        while (devs.hasNext()) {
            dev = devs.next();
            int pindex = dev.getDevice().getPropertyIndex();
            if(pindex==12 ||
                    pindex==13){
                pln("ap2bpm/clientdata: " + dev);
                // Removing before adding keeps a repeated download from registering this observer
                // twice on the same entry.
                dev.removeObserver(this);
                dev.addObserver(this);
                if(pindex==12){
                    ndev++;
                }
            }
        }
        numDevices = ndev;
    }

    /**
     * Always returns 0; its effect is writing fresh data into cd for property 12 entries, while
     * entries with other properties are left untouched.
     */
    public int beforeReturningData(DataEvent serviceRequest, OpenAccessClientData cd,
                WhatDaq what, int error, Date timeStamp) {
        long t0 = System.currentTimeMillis();

        int pindex = cd.getDevice().getPropertyIndex();
        if(pindex!=12){
            return 0;
        }
        String name = cd.getDevice().getNameString();

        long ssdn = toLong(cd.getDevice().getSSDN());
        // The low four bits of the SSDN pick the target, so values 10..15 fall through to the
        // named monitor and DRF2 devices below.
        int tgtNum = ((int)(ssdn&0xf));
 
        int length = what.getLength();
        int offset = what.getOffset();
        // The top 16 bits of the SSDN carry the client number compared with myOacNum.
        int oacNum = (int) ((ssdn>>48)&0xffff);

        if(oacNum==myOacNum){
            if(tgtNum>=0 && tgtNum<numTargets){
                if(targets[tgtNum] != null &&
                   targets[tgtNum].enabled &&
                   targets[tgtNum].board != null &&
                   targets[tgtNum].board.isOpen()){

                    // Bits 16..47 of the SSDN are the base bus word address; the byte offset is
                    // converted to words, so offset 8 reads base+2.
                    int addr = (int) ((ssdn>>16)&0xffffffff);
                    addr += offset/4;

                    Tgt t = targets[tgtNum];

                    // Counted once per request, block reads included, for the I/O-rate device.
                    nio++;

                    // Requests longer than one word use a block read of length/4 words; each word
                    // is stored low byte first at byte offset offset+4*j.
                    if(length>4){
                        pln("name="+name+", offset="+offset+", "+
                               "length="+length+", "+
                               "addr="+Integer.toHexString(addr));
                        int[] xx = t.board.busRdM(addr,length/4);
                        Date date = new Date();
                        for(int j=0;j<length/4;j++) {
                            byte[] dd = {0,0,0,0};
                            for(int i=0;i<4;i++){
                                dd[i] = (byte) ((xx[j] >>> 8*i) & 0xff);
                            }
                            cd.setData(false,0,offset+j*4,dd,date,true);
                        }
                    }
                    else{
                        int x = t.board.busRdQ(addr);
                        if(t.board.rwError()){
                            nerrs++;
                            t.errorCount++;
                            t.successiveErrorCount++;
                            // Ten failures in a row call askClose; the timer task reopens any
                            // enabled board that reports not open.
                            if(t.successiveErrorCount>=10){
                                t.board.askClose();
                            }
                        }
                        else{
                            t.successiveErrorCount = 0;
                        }

                        if(t.board.rwError() ||
                           (t.debuginfo)){
                            long tstamp = System.currentTimeMillis();
                            long dt = tstamp - t0;
                            pln("ap2bpm(t0="+t0+",dt="+dt+"): "+
                            name+" read("+tgtNum+","+Integer.toHexString(addr)+
                             ") => "+Integer.toHexString(x));
                        }
                        // The value is split low byte first into four bytes, so 0x12345678 becomes
                        // 78 56 34 12.
                        byte[] dd = {0,0,0,0};
                        for(int i=0;i<4;i++){
                            dd[i] = (byte) ((x >>> 8*i) & 0xff);
                        }
                        cd.setData(false,0,offset,dd,new Date(),true);
                    }
                }
                else
                if(targets[tgtNum].enabled){
                    targets[tgtNum].errorCount++;
                }
                // Handling time is accumulated for every in-range target request, whether served
                // or not, for the latency device.
                long tstamp = System.currentTimeMillis();
                long dt = tstamp - t0;
                sumdt += dt;
                nreads++;
            }
            else if(name.equals(devNameUptime)){
                byte[] bytes = OpenAccessClientData.getRawBytes((int) uptime(),
                                                                  4);
                cd.setData(false,0,0,bytes,new Date(),true);
            }
            else if(name.equals(devNameErrorTotal)){
                byte[] bytes = OpenAccessClientData.getRawBytes((int) nerrs,
                                                                  4);
                cd.setData(false,0,0,bytes,new Date(),true);
            }
            else if(name.equals(devNameNumDevices)){
                byte[] bytes = OpenAccessClientData.getRawBytes(numDevices,
                                                                  4);
                cd.setData(false,0,0,bytes,new Date(),true);
            }
            else if(name.equals(devNameIORate)){
                long t = System.currentTimeMillis();
                long dt = t-t0_nio;
                // The rate is recomputed only once at least one second has passed; otherwise the
                // previous value is returned. For example, 50 operations over 2000 ms give
                // 100000*50/2000 = 2500, that is 25.00 ops/s.
                if(dt>=1000L){
                    fio = 100000L * nio/dt;
                    nio = 0L;
                    t0_nio = t;
                }

                byte[] bytes = OpenAccessClientData.getRawBytes((int) fio,4);
                cd.setData(false,0,0,bytes,new Date(),true);
            }
            else if(name.equals(devNameLatency)){
                long avglat=0;
                // Average handling time in ms since the last latency read, after which the sums
                // are reset; sumdt 30 over 10 reads gives 3, and no reads give 0.
                if(nreads>0) avglat = sumdt / nreads;
                sumdt=0;
                nreads=0;
                int iavglat = (int) avglat;
                byte[] bytes = OpenAccessClientData.getRawBytes(iavglat,4);

                cd.setData(false,0,0,bytes,new Date(),true);
            }
        /* Begin DRF2 face man code */

            else if(name.equals(devNameLLR2WF)){
                pln("get LLR2WF: length="+length+", offset="+offset+", awgdata="+drf2AwgWF[offset/4]);
                
                // Words are served from element offset/4, and the loop stops at the array end even
                // if the request is longer.
                int w0 = offset/4;
                int nw = length/4;
                Date date = new Date();
                for(int i=0;i<nw && (w0+i)<numDrf2AwgPts;i++){
                    byte[] bytes = OpenAccessClientData.getRawBytes(drf2AwgWF[w0+i],4);
                    cd.setData(false,0,offset+i*4,bytes,date,true);
                }
            }
            else if(name.equals(devNameLLR2HN)){
                pln("get LLR2HN: awgHN="+drf2AwgHN);
                Date date = new Date();
                // The harmonic number is reported in steps of drf2AwgHNScale, so the default 4.0
                // reads as 400.
                int dtmp = (int) (drf2AwgHN/drf2AwgHNScale);
                byte[] bytes = OpenAccessClientData.getRawBytes(dtmp,4);
                cd.setData(false,0,offset,bytes,date,true);
            }

        /* End DRF2 face man code */

            else{
                // Target devices report 100*errorCount + successiveErrorCount, negated when the
                // target is enabled but its board is closed; 3 total and 2 successive errors give
                // 302, or -302 while disconnected.
                for(int i=0;i<Ap2bpm.numTargets;i++){
                    if(name.equals(Ap2bpm.tgtDevName(i))){
                        int cnt = 100 * targets[i].errorCount;
                        cnt += targets[i].successiveErrorCount;
                        if(cnt>0 && 
                           (targets[i].enabled &&
                            targets[i].board != null &&
                            !targets[i].board.isOpen())){
                            cnt = -cnt;
                        }
                        byte[] bytes = OpenAccessClientData.getRawBytes(cnt,4);
                        cd.setData(false,0,0,bytes,new Date(),true);
                    }
                }
            }
        }

        return 0;
    }
        

    /* start of write/set hooks */
    public int afterUserSettingData(OpenAccessClientData cd, WhatDaq what, int error, 
                                    int offset, byte[] data, Date timeStamp) {
        // Handles sets after the user's data is stored in cd: board writes for in-range targets;
        // otherwise the DRF2 devices or reconfiguration of a target connection.
        long t0 = System.currentTimeMillis();

        int pindex = cd.getDevice().getPropertyIndex();
        // Only property 13 entries are handled; the return value is always 0.
        if(pindex!=13){
            return 0;
        }
        String name = cd.getDevice().getNameString();

        long ssdn = toLong(cd.getDevice().getSSDN());
        int tgtNum = ((int)(ssdn&0xf));
 
        int length = what.getLength();
        int dataLength = data.length;
        // d is the entry's stored data, used for DRF2 logging and the target setting word, while
        // data holds the incoming bytes written to the board.
        byte[] d = cd.getData();

        int oacNum = (int) ((ssdn>>48)&0xffff);

        if(oacNum==myOacNum){ /* ok, for us */
            if(tgtNum>=0 && tgtNum<numTargets){
                if(targets[tgtNum] != null &&
                   targets[tgtNum].enabled &&
                   targets[tgtNum].board != null &&
                   targets[tgtNum].board.isOpen()){

                    int addr = (int) ((ssdn>>16)&0xffffffff);
                    addr += offset/4;

                    Tgt t = targets[tgtNum];

                    // Each 4-byte group of data is assembled low byte first and written to
                    // consecutive word addresses; the loop stops at the first write error, so
                    // later words are not written, and bytes beyond a multiple of four are not
                    // written.
                    int nw = dataLength/4;
                    for(int ii=0;ii<nw;ii++){
                        int intd = (data[ii*4+0]&0xff) | ((data[ii*4+1]&0xff)<<8) | ((data[ii*4+2]&0xff)<<16) | ((data[ii*4+3]&0xff)<<24);
                        nio++;
                        t.board.busWrQ(addr,intd);
                        if(t.board.rwError()){
                            nerrs++;
                            t.errorCount++;
                            t.successiveErrorCount++;
                        }
                        else{
                            t.successiveErrorCount = 0;
                        }

                        if(t.board.rwError() ||
                           (t.debuginfo)){

                            long tstamp = System.currentTimeMillis();
                            long dt = tstamp - t0;
                            pln("ap2bpm(t0="+t0+",dt="+dt+"): "+
                                name+" write("+tgtNum+","+Integer.toHexString(addr)+","+
                                Integer.toHexString(intd)+")");
                        }

                        if(t.board.rwError()) break;
                        addr++;
                    }
                }
                else
                if(targets[tgtNum].enabled){
                    targets[tgtNum].errorCount++;
                }
            }

        /* Begin DRF2 face man code */

            else if(name.equals(devNameLLR2WF)){
                pln("set LLR2WF: length="+length+", offset="+offset
                +", d[]="+d[0]
                +","+d[1]
                +","+d[2]
                +","+d[3]
                +","+d[4]
                +","+d[5]
                +","+d[6]
                +","+d[7]
                +","+d[8]
                +","+d[9]
                +","+d[10]
                +","+d[11]
                +","+d[12]
                +","+d[13]
                +","+d[14]
                +","+d[15]
                +","+d[16]
                +","+d[17]
                +","+d[18]
                +","+d[19]
                +"...");
                
                int w0 = offset/4;
                int nw = length/4;
                for(int i=0;i<nw && (w0+i)<numDrf2AwgPts;i++){
                    int dtmp = cd.getRawInt(w0+i);
                    // Stored values are clamped to 0..1023 and written from element offset/4,
                    // stopping at the end of drf2AwgWF.
                    if(dtmp<0) dtmp=0;
                    if(dtmp>1023) dtmp=1023;
                    drf2AwgWF[w0+i] = dtmp;
                }
            }
            else if(name.equals(devNameLLR2HN)){
                pln("set LLR2HN: rawint="+cd.getRawInt(0));
                // The raw integer is scaled by drf2AwgHNScale, so 400 becomes harmonic 4.0, and
                // the waveform is recomputed and sent out at once.
                drf2AwgHN = cd.getRawInt(0) * drf2AwgHNScale;
                drf2Recalculate();
            }

        /* End DRF2 face man code */

            else{
                // The first four stored bytes form the target setting word, low byte first;
                // updateTgt reads its bit 0 as enabled and its bit 1 as debuginfo.
                int intd = (d[0]&0xff) | ((d[1]&0xff)<<8) | ((d[2]&0xff)<<16) | ((d[3]&0xff)<<24);
                
                for(int i=0;i<Ap2bpm.numTargets;i++){
                    if(name.equals(Ap2bpm.tgtDevName(i))){
                        updateTgt(i, ssdn, intd);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Waveform of numDrf2AwgPts DAC values, filled by sets on D:LLR2WF and read back word by word
     * by the read hook.
     */
    int numDrf2AwgPts=360;
    int[] drf2AwgWF = new int[numDrf2AwgPts];
    double drf2AwgHN = 4.0; // default harmonic number
    double drf2AwgHNScale = 0.01; // default scalefactor (digi_units/harmonic) for WF

        /**
         * Builds one sine period centred on index 0 and wrapping to the array end. The first half
         * uses phase 2*pi*hn*i/np and the second half the negative phase 2*pi*(i-np)*hn/np. With
         * hn=4 and np=360, index 10 has a phase of about 0.70 rad and a value of 512+256*sin =
         * 676, while indices 46 to 314 exceed pi and stay at 512.
         */
        void drf2Recalculate(){
            double pi = 3.141592653589793;
            int ampl = 256; // amplitude in DAC units
            int offset = 512; // offset in DAC units (centerpoint)
            int np = numDrf2AwgPts; // number of pts in AWG
            double hn = drf2AwgHN; // harmonic number

            int[] wf = new int[np];

            for(int i=0;i<np;i++){
                double phs = 2.*pi*(i<np/2 ? (hn*(double)i)/np : (double)(i-np)*hn/np);

                int y = offset; // samples outside one sine period stay at the centerpoint
                
                if(Math.abs(phs)<pi)
                    y = (int) (offset+ampl*Math.sin(phs));

                wf[i] = y;
            }

            // Each point becomes a setting on D:LLR2WF at property 13 with arguments 4 and 4*i,
            // one 4-byte word per point, all submitted in one immediate user-setting job; a start
            // failure is only logged.
            AcceleratorDevicesItem what;
            what = new AcceleratorDevicesItem();
            for(int i=0;i<np;i++){
                SettingHolder setting = new SettingHolder(Integer.valueOf(wf[i]));
                pln("setting="+setting);
                AcceleratorDevice device = new AcceleratorDevice(Ap2bpm.devNameLLR2WF,
                   13,
                   4, 4*i,
                   setting);
                pln("device="+device);
                what.addDevice(device);
            }
            pln("what="+what);

            AcceleratorDisposition whence = new AcceleratorDisposition();
            whence.enableSettings(true);

            DaqJob job = new DaqJob(new UserSettingSource(), 
                    whence,
                    what,
                    new OnceImmediateEvent(),getDaqUser(),new DaqJobControl());

            try{
                pln("starting daqjob to set D:LLR2WF");
                job.start();
            }
            catch(Exception e){
                pln("Ap2bpm:job.start: "+e);
            }
        }

    /**
     * Decodes bits 32..47 of the SSDN as the last two address bytes and bits 16..31 as the port;
     * setting 1 enables without debug output, 3 enables with it, and 0 disables.
     */
    void updateTgt(int i, long ssdn, int setting){
            int iplow = (int) ((ssdn>>32) & 0x0000ffff);
            int port  = (int) ((ssdn>>16) & 0x0000ffff);
            boolean enabled   = ((setting>>0)&1)!=0;
            boolean debuginfo = ((setting>>1)&1)!=0;

            targets[i].ipaddr[0] = 131;
            targets[i].ipaddr[1] = 225;
            targets[i].ipaddr[2] = (iplow>>8)&0xff;
            targets[i].ipaddr[3] = (iplow>>0)&0xff;
            targets[i].port = port;
            targets[i].enabled = enabled;
            targets[i].debuginfo = debuginfo;

            pln("Ap2bpm:updateTgt: target #"+i+" ip="+
                        targets[i].ipaddr[0]+"."+targets[i].ipaddr[1]+"."+
                        ((iplow>>8)&0xff)+"."+((iplow>>0)&0xff)+
                        " port="+
                        port+
                        " enabled="+enabled+
                        " debuginfo="+debuginfo);

            // The old connection is closed before reconfiguring. A disabled target keeps its
            // closed board object, which the timer and hooks skip because enabled is false.
            if(targets[i].board != null){
                targets[i].board.close();
            }

            if(targets[i].enabled){
                String addr = ""+targets[i].ipaddr[0]+"."+
                                 targets[i].ipaddr[1]+"."+
                                 targets[i].ipaddr[2]+"."+
                                 targets[i].ipaddr[3];
                // Each enabled setting replaces the board with a new BoardTalker, and both error
                // counters restart at zero.
                targets[i].board = new BoardTalker(addr,port);

                if(targets[i].board !=null){
                    targets[i].errorCount = 0;
                    targets[i].successiveErrorCount = 0;
                }
                else{
                    targets[i].errorCount += 1000;
                }
            }
        }

    public int getClientFastTimePlotClassCode(OpenAccessClientData data) {
        return 22;
    }
    
    public int getClientSnapShotPlotClassCode(OpenAccessClientData data) {
        return 22;
    }
}
