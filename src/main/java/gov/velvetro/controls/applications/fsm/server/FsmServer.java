/*
 * Runs one state machine on the server side and feeds it randomly generated device readings. start
 * builds an FsmTaskManager that uses this object as both its reading source and its destination.
 * It then submits a ServerTask that keeps pushing random values into the manager's queue while the
 * manager's own task executes the machine. Statistics and other output go to the client set
 * through setClient. Client messages pause or resume the run, configure simulated ranges, or
 * overwrite client-supplied values.
 */
package gov.velvetro.controls.applications.fsm.server;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.applications.fsm.examples.FsmFactory;
import gov.velvetro.controls.applications.fsm.interfaces.FsmDestinationInterface;
import gov.velvetro.controls.applications.fsm.interfaces.FsmSourceInterface;
import gov.velvetro.controls.applications.fsm.interfaces.MessageInterface;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class FsmServer implements MessageInterface,
                                  FsmSourceInterface,
                                  FsmDestinationInterface{

    private FsmRuntimeContext            context;
    private FsmEmulator                  fsm;
    private FsmRepository                repository;
    private FsmTaskManager               taskManager;
    private ServerTask                   task;
    private MessageInterface             client;
    private final ScheduledExecutorService exec = 
              Executors.newSingleThreadScheduledExecutor();

    public FsmServer( FsmRuntimeContext context,
                      FsmEmulator       fsm,
                      FsmRepository     repository){
        this.context = context;
        this.fsm = fsm;
        this.repository = repository;
    }

    public void start(){
        try{
            // setup must run before getReadingMap, because the reading map is created there. The
            // producer is submitted before the runner starts, so readings can already be queued
            // when the runner first waits. Any exception ends start without being reported.
            taskManager = new FsmTaskManager(context,fsm,repository,this,this);
            taskManager.setup();
            task = new ServerTask(taskManager.getReadingMap());
            exec.submit(task);
            taskManager.start();
        }catch(Exception e){}
    }

    public void stop(){
        // Each step has its own try, so a failure in one still lets the other run; shutdownNow
        // interrupts ServerTask, ending its loop.
        try{ exec.shutdownNow(); }catch(Exception e){}
        try{taskManager.stop(false);}catch(Exception e){}
    }

    public void setClient(MessageInterface client){ this.client = client; }
    
    public static void main(String args[]){
        // Demo entry that runs the factory's counter machine for ten seconds with no context and
        // no repository, then stops it.
        FsmServer server = new FsmServer(null,FsmFactory.counter(),null);
        server.start();
        try{ Thread.sleep(10000L); }catch(Exception e){}
        server.stop();
    }


/// FsmSourceInterface
	public void receiveReadings(int state) throws Exception{
        try{
            // Called on the runner's thread: blocks until every reading of this state has been
            // queued, then copies those readings into the machine's inputs.
            taskManager.waitUntilReadingsReady(state);
            taskManager.retrieveReadings(state);
        }catch(Exception e){ throw e; }
    }

/// FsmDestinationInterface (Client)
	public void sendToClient(MessageData data) throws Exception{
        try{ client.message(data);}catch(Exception e){}
    }
    
/// FsmDestinationInterface (Runner)
	public void send(FsmStatistics statistics) throws Exception{
        try{
            client.message(statistics);
            // A report that the machine is no longer running shuts the server down, so the
            // runner's last report also ends the producer.
            if(!statistics.isRunning()) stop();
        }catch(Exception e){ throw e; }
    }

/// MessageInterface
    public void message(Object obj){
        try{
            MessageData data = (MessageData)obj;
            if( data.getID().equals("MESSAGE_PAUSE<#1245#>")){
                // Pause message: a nonzero first value pauses the machine, zero resumes it.
                boolean pause = (data.getData().data()[0]!=0);
                if(pause) taskManager.pause();
                else taskManager.resume();
            } else if( data.getID().equals("MESSAGE_SIMULATE<#1245#>")){   
                taskManager.simulate(((StringData)data.getData()).toString());
            } else{
                // Any other ID is taken as a client value and stored under that ID, with the map
                // locked while it is written.
                HashMap map = (HashMap)taskManager.getClientMap();
                synchronized(map){ map.put( data.getID(), data.getData()); }
            }
        }catch(Exception e){}
    }

    //////////////////////////////////////////////////////////////////////////
    //  SERVER TASK FOR SIMULATION                                          //
    //////////////////////////////////////////////////////////////////////////

    public class ServerTask implements Runnable{
        /**
         * Indices into readingMap's key set still unused this round; each pass draws and removes
         * one, so every reading is produced once per round.
         */
        private List<Integer>                list = new LinkedList<Integer>();
        private final HashMap<String,List<String>>  readingMap;
        protected final HashMap<String,String> deviceSimulation = 
                  new HashMap<String,String>();
        public ServerTask( final HashMap<String,List<String>> readingMap){
            this.readingMap = readingMap;
        }
        public void run(){
            try{
                while(!Thread.interrupted()){
                    if( list.isEmpty()) initList();
                    if( Thread.currentThread().isInterrupted()) break;
                    // Example: with three indices left and Math.random() at 0.7, id is 2, the
                    // third remaining entry; the stored index selects a key by the key set's
                    // iteration order.
                    int        id = (int)(list.size()*Math.random());
                    int    device = ((Integer)list.toArray()[id]).intValue();
                    int     error = (int)(-2.*Math.random());
                    String  reading = (String)readingMap.keySet().toArray()[device];
                    // One random value per column parsed from the key; the error code passed below
                    // evaluates to zero.
                    double  data[]  = new double[dim(reading)[1]];
                    for(int i=0;i<data.length;i++) data[i] = Math.random();
                    taskManager.fillQueue( reading, data, 0*error);
                    list.remove(id);
                }
            } catch(Exception e){}
        }
        // Parses "{rows:cols}" out of a reading key; defaults to {0,1}
        private int[] dim(String key){
            // Example: "TEMP{2:3}" gives {2,3}; "{4}" sets rows to 4, then fails on the missing
            // column and keeps {4,1}; a key without braces keeps {0,1}.
            int[] dim = {0,1};
            try{

                int[] idx = {key.indexOf("{"),key.indexOf("}")};
                String[] parts = key.substring(idx[0]+1,idx[1]).trim().split(":");
                dim[0] = Integer.parseInt(parts[0].trim());
                dim[1] = Integer.parseInt(parts[1].trim());

            } catch(Exception e){}
            return dim;
        }
        private void initList(){
            // Each round starts with a wait of one data period; an interrupt during the wait is
            // re-flagged so the run loop stops at its next check.
            try{ Thread.sleep( context.getDataPeriod()); }
            catch(InterruptedException e){ Thread.currentThread().interrupt(); }
            catch(Exception e){}
            for(int i = 0;i< readingMap.keySet().size();i++)
                list.add(new Integer(i));
        }
    }

}
