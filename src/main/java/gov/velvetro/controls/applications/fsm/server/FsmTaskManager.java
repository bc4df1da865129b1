/*
 * Runs a state machine against a reading queue filled by a separate producer thread. setup records
 * which reading inputs each state needs, and start wires inputs, outputs and statistics holders to
 * shared maps before scheduling FsmTask. FsmTask repeatedly asks the source for the current
 * state's readings, executes the machine and sends new statistics. fillQueue stores incoming
 * readings in serverDataMap and marks them in stateDevices. waitUntilReadingsReady blocks the
 * runner until the marking is complete, and retrieveReadings copies the data into fsmDataMap,
 * which the reading inputs use; setup must precede start and fillQueue.
 */
package gov.velvetro.controls.applications.fsm.server;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.action.FsmAction;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmClientSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInternalSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmReadingSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmStatusSource;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmInternalDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.emulator.transition.FsmTransition;
import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FsmTaskManager{
    

    /**
     * Named values that internal destinations write and internal sources read.
     */
    private HashMap<String,MatrixData>       internalMap;
    /**
     * Shared by every output and by status inputs.
     */
    private HashMap<String,MatrixData>       statusMap;
    private FsmRuntimeContext                context;
    private FsmEmulator                      fsm;
    private FsmRepository                    repository;
    private FsmSourceInterface               source;
    private FsmDestinationInterface          destination;
    private FsmStatistics                    statistics;
    /**
     * Identifies this run in the repository; created on first use by getLaunchID.
     */
    protected String                         launchID;
    private final ScheduledExecutorService   exec = 
              Executors.newSingleThreadScheduledExecutor();

    // Variables of the class that
    // maps readings to values at user's request
    protected HashMap<String,MatrixData>     fsmDataMap;
    /**
     * Latest readings written by fillQueue, keyed by the IDs that readingMap lists for each
     * reading; retrieveReadings copies them into fsmDataMap.
     */
    protected HashMap<String,MatrixData>     serverDataMap;
    /**
     * Written by the server's message handler and read by client inputs.
     */
    protected HashMap<String,MatrixData>     clientMap;

    // Variables of the class that
    // queue the readings
    protected       HashMap<String,List<String>> stateDevices;
    protected       HashMap<String,List<String>> readingMap;
    /**
     * Set by the runner to ask for fresh readings; the next fillQueue empties the queue and clears
     * both flags.
     */
    protected volatile boolean                isDataRequested = false;
    /**
     * Set by fillQueue once every reading of the current state is marked, which releases
     * waitUntilReadingsReady.
     */
    protected volatile boolean                isDataRetrieved = false;
    /**
     * Turned on by the first simulate call and never turned off.
     */
    private         boolean                   isSimulation    = false;
    protected volatile int                    currentState    = -1;
    protected final HashMap<String,String>    deviceSimulation= 
                    new HashMap<String,String>();
    /**
     * Upper-cased reading names whose input name contained ".RAW".
     */
    protected final List<String> isRawReading = new LinkedList<String>();

	public FsmTaskManager( FsmRuntimeContext    context,
                           FsmEmulator          fsm,
                           FsmRepository        repository,
                           FsmSourceInterface   source,
                           FsmDestinationInterface destination){
        this.context     = context;
        this.fsm         = fsm;
        this.repository  = repository;
        this.source      = source;
        this.destination = destination;
    }

	public void setup(){

        FsmUtilities.initializeIDs(fsm);

        internalMap = new HashMap<String,MatrixData>();
        statusMap   = new HashMap<String,MatrixData>();
        readingMap    = FsmUtilities.getReadingMap(fsm);
        fsmDataMap     = new HashMap<String,MatrixData>();
        serverDataMap  = new HashMap<String,MatrixData>();
        clientMap      = new HashMap<String,MatrixData>();

        setupStateDevices();
    }

	private void setupStateDevices(){
        stateDevices = new HashMap<String,List<String>>();
        for(FsmBase base : FsmUtilities.query(fsm,256)){
            FsmInput input = (FsmInput)base;
            input.getSource().setInterface(source);
            if( input.getSource() instanceof FsmReadingSource){
                String        name = ((FsmReadingSource)input.getSource()).getName();
                // Names are upper-cased with ".RAW" removed, so "temp.raw" and "TEMP" both give
                // "TEMP"; reading names passed to fillQueue must match this form.
                String     reading = name.toUpperCase().replace(".RAW","");
                // The state number is the third part of the resolved input ID; every entry starts
                // unmarked.
                String          key = "" + FsmUtilities.resolve(input.getID())[2];
                List        devices = stateDevices.containsKey(key)
                                      ? stateDevices.get(key):new LinkedList();
                devices.add(reading+","+0);
                if( name.toUpperCase().indexOf(".RAW")>=0) isRawReading.add(reading);
                stateDevices.put(key,devices);
            }                 
        }
    }

	public void start() throws Exception{
		pln("FSM< " + fsm.getName() +" > Started");
        try{
            statistics = new FsmStatistics();
            // Every source and destination must be attached to its map before the first execute.
            mapSource();
            mapDestination();
            setStatistics(statistics);
            statistics.setRunning(true);
            statistics.setNewState(true);
            statistics.setCurrentState( fsm.getEntrance());
            FsmRepository.LaunchedStatistics stats = new FsmRepository.LaunchedStatistics();
            stats.path    = fsm.getPath();
            stats.started = System.currentTimeMillis();
            stats.updated = System.currentTimeMillis();
            stats.where   = "Client";
            repository.update(getLaunchID(),stats);
            // The runner begins half a second after start returns.
            exec.schedule(new FsmTask(statistics),500,TimeUnit.MILLISECONDS);
        }catch(Exception e){ throw e; }
	}

	public void stop(boolean force) throws Exception{
        // Prints only when forced or still running, so a stop after the runner ended prints
        // nothing.
        if(force || statistics.isRunning()) pln("FSM< " + fsm.getName() +" > Stopped");
        try{
            // A null record clears this run from the repository; the running flag then ends
            // FsmTask's loop, and shutdownNow interrupts it if it is blocked.
            repository.update(getLaunchID(),null);
            statistics.setRunning(false);
            exec.shutdownNow();
        }catch(Exception e){ throw e; }
	}

    public void pause() throws Exception{
        pln("FSM< " + fsm.getName() +" > Paused");
        try{ statistics.pause(); }catch(Exception e){ throw e; }
    }

    public void resume() throws Exception{
        pln("FSM< " + fsm.getName() +" > Resumed");
        try{ statistics.resume(); }catch(Exception e){ throw e; }
    }

    public void simulate(String data) throws Exception{
        try{
            String[] parts = data.split(",");
            synchronized(deviceSimulation){ 
                deviceSimulation.clear();
                // Fields come in groups of five: kind, active, name, min, max; integer division
                // drops an incomplete trailing group. Example:
                // "Reading,Yes,T1,0,5,Status,No,X,1,2" keeps only T1 mapped to "0,5".
                for(int i=0; i < parts.length/5; i++){
                    final int idx = 5*i;
                    boolean isReading = parts[idx+0].startsWith("Reading");
                    boolean active    = parts[idx+1].startsWith("Yes");
                    if(isReading && active)
                        deviceSimulation.put(parts[idx+2],parts[idx+3]+","+parts[idx+4]);
                }
            }
            isSimulation = true;
        }catch(Exception e){ throw e; }
    }

    public HashMap<String,List<String>>  getReadingMap(){ return readingMap; }
    public HashMap<String,MatrixData> getDataMap(){ return serverDataMap; }
    public HashMap<String,MatrixData> getClientMap(){ return clientMap; }

    /**
     * Each source kind is attached to its own map, and an entry is created only once per key, so
     * inputs with the same key share one matrix. Reading inputs are keyed by input ID, not name,
     * and begin with error code -1 until real data is copied in.
     */
    private void mapSource(){
        for(FsmBase base : FsmUtilities.query(fsm,256)){
            FsmInput input = (FsmInput)base;
            input.getSource().setInterface(source);
            if( input.getSource() instanceof FsmInternalSource){
                FsmInternalSource input_src = (FsmInternalSource) input.getSource();
                input_src.setMap(internalMap);
                if( !internalMap.containsKey(input_src.getName()))
                    internalMap.put( input_src.getName(),
                         new MatrixData(  input_src.getNrows(),
                                          input_src.getNcols(),
                                     new double[input_src.getNrows()*input_src.getNcols()],
                                     0,
                                     null));
            } else if( input.getSource() instanceof FsmStatusSource){
                FsmStatusSource input_src = (FsmStatusSource) input.getSource();
                input_src.setMap(statusMap);
                if( !statusMap.containsKey(input_src.getName()))
                    statusMap.put( input_src.getName(),MatrixData.buildError(0,""));
            } else if( input.getSource() instanceof FsmReadingSource){
                FsmReadingSource input_src = (FsmReadingSource) input.getSource();
                input_src.setMap(input.getID(),fsmDataMap);
                if( !fsmDataMap.containsKey(input.getID()))
                    fsmDataMap.put( input.getID(),
                         new MatrixData(  input_src.getNrows(),
                                          input_src.getNcols(),
                                     new double[input_src.getNrows()*input_src.getNcols()],
                                     -1,
                                     null));
            } else if( input.getSource() instanceof FsmClientSource){
                FsmClientSource input_src = (FsmClientSource) input.getSource();
                input_src.setMap(clientMap);
                if( !clientMap.containsKey(input_src.getName()))
                    clientMap.put( input_src.getName(),
                         new MatrixData(  input_src.getNrows(),
                                          input_src.getNcols(),
                                     new double[input_src.getNrows()*input_src.getNcols()],
                                     0,
                                     null));
            }
        }
    }

    private void mapDestination(){
        // Every output is attached to the status map; internal destinations are also attached to
        // internalMap.
        for(FsmBase base : FsmUtilities.query(fsm,64)){
            FsmOutput output       =  (FsmOutput) base;
            output.getDestination().setInterface(destination);
            output.setMap(statusMap);
            if( output.getDestination() instanceof FsmInternalDestination){
                FsmInternalDestination output_dst =  (FsmInternalDestination) output.getDestination();
                output_dst.setMap(internalMap);
            }
        }
    }

    private void setStatistics( FsmStatistics statistics){
        for(FsmBase base : FsmUtilities.query(fsm,14)){
            if( base instanceof FsmState) ((FsmState)base).setStatistics(statistics);
            else if( base instanceof FsmTransition) ((FsmTransition)base).setStatistics(statistics);
            else if( base instanceof FsmAction) ((FsmAction)base).setStatistics(statistics);
        }
    }
    
//////////////////////////////////////////////////////////////////////////////////
    private class FsmTask implements Runnable{
        private FsmStatistics statistics;
        public FsmTask(FsmStatistics statistics){ this.statistics=statistics; }
        public void run(){
            try{
                // The repository record is refreshed at most once per minute.
                long interval = 60000L;
                long saved    = System.currentTimeMillis();
                // The statistics at the entrance state are sent once before the first execute.
                destination.send(statistics);
                statistics.reset();
                while( statistics.isRunning() && !Thread.interrupted()){
                    long now = System.currentTimeMillis();
                    if(now > saved + interval){
                        repository.update(getLaunchID());
                        saved = now;
                    }
                    // Blocks until the current state's readings are in place; an exception from
                    // the source, the machine or a send ends the task with a log line.
                    source.receiveReadings( statistics.currentState());
                    statistics = fsm.execute(statistics);
                    // While paused, statistics are neither sent nor reset, so they carry over into
                    // the next execute.
                    if( !statistics.isPaused() && statistics.isNewStatistics())
                        destination.send(statistics);
                    if( !statistics.isPaused()) statistics.reset();
                }
            } catch (Exception e){
                pln("FsmTaskManager : Task Ended : " +  e.getMessage());
            }
        }
    }
////////////////////////////////////////////////////////////////////////////////
    public void waitUntilReadingsReady(int currentState){
        boolean      empty;
        // The state and the request flag are set under the lock that fillQueue holds, so the
        // producer never sees a request for a stale state.
        synchronized(this){
            this.currentState   = currentState;
            empty               = isStateEmpty();
            isDataRequested     = true;
        }
        // Waits for the producer to take up the request: while the previous round's retrieved flag
        // is still set, fillQueue has not yet emptied the queue.
        while( !empty && isDataRequested && isDataRetrieved){
            try{ Thread.sleep(10); }catch(InterruptedException e){ Thread.currentThread().interrupt(); return; }
        }
        // Then waits until fillQueue marks every reading of this state.
        while( !empty && !isDataRetrieved){
            try{ Thread.sleep(10); }catch(InterruptedException e){ Thread.currentThread().interrupt(); return; }
        }
        // A state with no reading inputs skips the data wait and only sleeps one state period; an
        // interrupt returns early with the flag restored.
        if( empty) try{
            Thread.sleep(context.getStatePeriod());
        }catch(InterruptedException e){ Thread.currentThread().interrupt(); }
    }
 
    /**
     * Copies, under the data map lock, each server matrix whose key resolves to the given state
     * into fsmDataMap as a new matrix with the same shape, values and error code.
     */
    public void retrieveReadings(int state){
        HashMap<String,MatrixData>  dataMap   = serverDataMap;
        MatrixData   matrix;
        for(String key: fsmDataMap.keySet()){
            if( FsmUtilities.resolve(key)[2]== state)
                synchronized(dataMap){
                    matrix  = dataMap.get(key);
                    fsmDataMap.put(key,
                        MatrixData.buildMatrix( matrix.nRows(),
                                                matrix.nCols(),
                                                matrix.data(),
                                                matrix.errorCode(),null));
                }
        }
    }

    public boolean isRawReading(String reading){ return isRawReading.contains(reading); }

	public void fillQueue(String reading, int error, byte[] data, int size, int dim){
        // The error argument is a byte offset and size is the bytes per value. Example: 20 bytes,
        // offset 4, size 8 gives two values from bytes 4-11 and 12-19. The dim argument becomes
        // the error code.
        double[]      values        = new double[(data.length - error)/size];
        for( int idx = 0; idx < values.length; idx++){
            byte[] group = new byte[size];
            System.arraycopy( data,error + idx*size,group,0,size);
            values[idx] = FsmUtilities.byteToDouble(group,size);
        }
        fillQueue(reading,values,dim);
    }

	public synchronized void fillQueue(String reading, double[] data, int error){
		double[]    temp;
		// With no readings defined, incoming data is dropped.
		if( readingMap.isEmpty()) return;
        HashMap<String,MatrixData>  dataMap   = serverDataMap;
        // Simulate data from devices when simulator is activated
        temp                = simulate(reading,data);
        // Before we put new data in the queue, we 
        // check if the queue was emptied
        if( isDataRequested){ emptyQueue(); isDataRequested = false; isDataRetrieved = false;}
        // We only put data in the queue when the queue isn't full
        if( !isQueueFull()){
            // Stores the values as a one-column matrix under every ID of this reading. Example:
            // state 3 with ["A,0","B,0"]: filling A gives ["A,1","B,0"], not full. Filling B makes
            // it full and sets isDataRetrieved, and later data is dropped until the runner
            // requests again.
            for(String key: readingMap.get(reading)){
                synchronized(dataMap){
                    dataMap.put( key,
                        MatrixData.buildMatrix( temp.length,
                                                1,
                                                temp,
                                                error,null));
                }
            }
            updateQueue(reading);
            isDataRetrieved = isQueueFull();
        }
	}

    private double[] simulate(String reading, double values[]){
        // Works on a copy, so the caller's array is never altered.
        double[] temp = values.clone().clone();
        if(!isSimulation) return temp;
        synchronized(deviceSimulation){
            // Each value is replaced with a uniform draw in [min, max), e.g. "0,5" gives values
            // from 0 up to 5; a range that fails to parse leaves the copy as received.
            if( deviceSimulation.containsKey(reading)){
                String     range = deviceSimulation.get(reading);
                String[] mnmx = range.split(",");
                try{
                    final double  min = Double.parseDouble(mnmx[0].trim());
                    final double  max = Double.parseDouble(mnmx[1].trim());
                    for(int i=0; i < temp.length; i++) 
                    temp[i] = min + (max-min)*Math.random();
                }catch(Exception e){}
            }
        }
        return temp;
    }
    
    private boolean isStateEmpty(){
        // True when the current state has no reading inputs.
        return !stateDevices.containsKey(""+currentState);
    }
 
    private void emptyQueue(){
        // Replaces the state's list with one whose flags are all 0, keeping the names.
        String state = "" + currentState;
        if( stateDevices.containsKey(state)){
            List readings      = stateDevices.get(state);
            List rebuiltList   = new LinkedList<String>();
            for(Object obj : readings){
                String reading = (String)obj;
                rebuiltList.add( reading.split(",")[0]+","+0);
            }
            stateDevices.put( state, rebuiltList);
        }
    }

    private void updateQueue(String reading){
        // Marks the entry whose name matches the reading; a name not in the state's list changes
        // nothing.
        String state = "" + currentState;
        if( stateDevices.containsKey(state)){
            List readings      = stateDevices.get(state);
            List rebuiltList   = new LinkedList<String>();
            for(Object obj : readings){
                String check   = (String)obj;
                if( reading.equals(check.split(",")[0].trim()))
                    rebuiltList.add( check.split(",")[0]+","+1);
                else rebuiltList.add( check);
            }
            stateDevices.put( state, rebuiltList);
        }
    }

    private boolean isQueueFull(){
        // Starts true, so a state without a list counts as full. Example: ["A,1","B,0"] gives
        // false.
        boolean full  = true;
        String state = "" + currentState;
        if( stateDevices.containsKey(state)){
            List readings      = stateDevices.get(state);
            for(Object obj : readings){
                String reading = (String)obj;
                full = full && reading.split(",")[1].trim().equals("1");
            }
        }
        return full;
    }

    private String getLaunchID(){
        // Example: at 1000 ms with Math.random() at 0.5, the ID is "1000:5000".
        if( launchID == null) launchID = System.currentTimeMillis() + ":" + (int)(10000*Math.random());
        return launchID;
    }

	private void pln(String text){
        // Prefixes each line with the current date and time in short format.
        System.out.println(DateFormat.getDateTimeInstance(
                  DateFormat.SHORT,DateFormat.SHORT).format(new Date())+" ) " + text);
	}

}
