/*
 * Reads a device property through a DAQ client and hands back the latest value as a two-slot
 * Object array. readDevice and readRawDevice build a request string, start a reading job, attach a
 * ReadingCallback, then poll every 50 ms until the callback holds a reply. The callback keeps only
 * the newest reply in a one-element list that it shares with the polling thread under that list's
 * lock, and getData empties it, so each read consumes one reply. A one-shot read (rate 0) drops
 * the callback afterwards; a periodic read keeps it, so later calls wait for that same job's next
 * reply.
 */
package gov.velvetro.controls.applications.pip2mps;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedIntegerArray;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DmqReading{

   
    /**
     * Fixed at construction and shared by every job this instance creates.
     */
    private final DaqClient client;
    /**
     * Job from the latest request; replaced each time a new request string is built.
     */
    private ReadingJob job;
    /**
     * Non-null while a periodic job is live; both read methods check it first, and while it is set
     * their arguments are not used.
     */
    private ReadingCallback callback;

    /**
     * Creates its own client with a DefaultCredentialHandler; the other constructor takes the
     * given client as is and sets no handler.
     */
    public DmqReading(){
        client = new DaqClient();
        client.setCredentialHandler(new DefaultCredentialHandler());
    }

    public DmqReading( DaqClient c){
        client = c;
    }

    /**
     * Returns {double[] values, int[] error number}; ReadingCallback.getData decides how each slot
     * is filled.
     */
    public Object[] readDevice(String prop, int first, int last, long rate) throws Exception{
        try {

            // a periodic reading job is already running: wait for its next value
            if ( callback != null){

                // Polls every 50 ms with no timeout. A TimedError reply also counts as read and is
                // returned in the error slot.
                while (true) {

                    if (callback.isAllRead()) {
                        return callback.getData();
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e1) {
                        }
                    }
                }
            }

            String cmd = prop + "{" + first + ":" + last + "}" + "@" + ((rate==0)?"I":"P,"+rate);
            // Starts empty; the callback fills it and getData empties it, and the polling loop
            // below watches that state.
            List<TimedNumber> work = new LinkedList<TimedNumber>();
            job = client.createReadingJob(new HashSet<String>(Arrays.asList(cmd)));
            callback = new ReadingCallback(work);
            job.addDataCallback(callback);
        } catch (Exception e) {
            throw e;
        }
        Object ret[] = null;

        // Polls every 50 ms with no timeout until a value or an error reply arrives.
        while (true) {

            if (callback.isAllRead()) {
                ret = callback.getData();
                break;
            } else {
                try {
                    Thread.sleep(50);
                } catch (Exception e1) {
                }
            }
        }

        // Clearing the callback makes the next call start a new job; for periodic reads it stays
        // set so later calls reuse the running job.
        if ( rate == 0 ){
            callback = null;
        }

        return ret;
    }

    /**
     * Same flow as readDevice, including the early return while a periodic job is live; only the
     * request string differs.
     */
    public Object[] readRawDevice(String prop, int first, int last, long rate) throws Exception{
        try {

            // a periodic reading job is already running: wait for its next value
            if ( callback != null){

                while (true) {

                    if (callback.isAllRead()) {
                        return callback.getData();
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e1) {
                        }
                    }
                }
            }

            // Example: M:OUT, 0, 3, rate 0 gives M:OUT{0:3}.RAW@I.
            String cmd = prop + "{" + first + ":" + last + "}" + ".RAW@" + ((rate==0)?"I":"P,"+rate);
            List<TimedNumber> work = new LinkedList<TimedNumber>();
            job = client.createReadingJob(new HashSet<String>(Arrays.asList(cmd)));
            callback = new ReadingCallback(work);
            job.addDataCallback(callback);
        } catch (Exception e) {
            throw e;
        }
        Object ret[] = null;

        while (true) {

            if (callback.isAllRead()) {
                ret = callback.getData();
                break;
            } else {
                try {
                    Thread.sleep(50);
                } catch (Exception e1) {
                }
            }
        }

        if ( rate == 0 ){
            callback = null;
        }

        return ret;
    }


    /**
     * Receives replies from the client and keeps only the newest one for the polling caller.
     */
    private class ReadingCallback implements DataCallback {

        private final TimedNumberFactory nfac = new TimedNumberFactory();
        private final List<TimedNumber> data;
        public ReadingCallback(List<TimedNumber> data) {
            this.data = data;
        }

        /**
         * Replaces element 0 instead of appending, so the list never holds more than one value and
         * only the newest reply survives until getData. A reply that toTimedNumber rejects is
         * dropped, leaving the list as it was.
         */
        @Override
        public void dataChanged(String name, DAQData.Reply data) {
            try {

                TimedNumber n = nfac.toTimedNumber(data);

                synchronized (this.data) {
                    if ( this.data.isEmpty() ){
                        this.data.add(n);
                    } else {
                        this.data.set(0,n);
                    }
                }
            } catch(Exception e){
            }
        }

        /**
         * True when a value is present, including a TimedError.
         */
        public boolean isAllRead() {
            boolean ret = false;
            synchronized (data) {
                if ( !data.isEmpty() ){
                    ret = true;
                }
            }
            return ret;
        }

        public Object[] getData() {
            // Defaults are {0.0} in slot 0 and {0} in slot 1; for a TimedError only slot 1 is set,
            // to its error number, and slot 0 stays {0.0}.
            Object ret[] = new Object[]{ new double[1], new int[1]};
            synchronized (data) {
                // Callers invoke this only after isAllRead returns true; on an empty list get(0)
                // throws IndexOutOfBoundsException.
                TimedNumber n = data.get(0);
                if ( n instanceof TimedDouble){
                    ret[0] = new double[]{ n.doubleValue() };			
                }
                else if ( n instanceof TimedInteger){
                    // Integers are widened to double, so both scalar kinds come back as a
                    // one-element double array.
                    ret[0] = new double[]{ n.doubleValue() };
                }
                else if ( n instanceof TimedDoubleArray){
                    TimedDoubleArray tda = (TimedDoubleArray) n;

                    Iterator i = tda.timedNumberIterator();
                    double darray[] = new double[tda.getArraySize()];
                    for( int loop = 0 ; loop < darray.length ; loop++ ){
                        TimedDouble td = (TimedDouble) i.next();
                        darray[loop] = td.doubleValue();			
                    }
                    ret[0] = darray;
                }
                else if ( n instanceof TimedIntegerArray ){
                    TimedIntegerArray tia = (TimedIntegerArray) n;

                    // Walks getArraySize elements from the iterator, so an integer array {1, 2, 3,
                    // 4} becomes {1.0, 2.0, 3.0, 4.0}.
                    Iterator i = tia.timedNumberIterator();
                    double darray[] = new double[tia.getArraySize()];
                    for( int loop = 0 ; loop < darray.length ; loop++ ){
                        TimedInteger td = (TimedInteger) i.next();
                        darray[loop] = td.doubleValue();			
                    }
                    ret[0] = darray;
                }
                else if ( n instanceof TimedError ){
                    ret[1] = new int[] { ((TimedError)n).getErrorNumber() };			
                }
                // Emptying the list makes isAllRead false until the next reply, which is what
                // makes each later read wait for a fresh value.
                data.clear();
            }
            return ret;
        }            
    }

}
