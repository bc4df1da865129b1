/*
 * Reads one device through a DaqClient reading job and turns the reply into plain arrays.
 * readDevice builds a request string, creates the job with a ReadingCallback, and polls every 50
 * ms until the callback holds a reply. The callback keeps only the newest reply in a list shared
 * with the caller and locked on both sides; getData converts and clears it. An immediate read
 * (period 0) drops the callback afterwards, while a periodic read keeps it so later calls wait for
 * the next reply of the same job.
 */
package gov.velvetro.controls.applications.fsmx.builder.components.source;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedInteger;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DmqReading {
    private final DaqClient client;
    /**
     * Set on the first read and kept afterwards; an immediate read clears only the callback.
     */
    private ReadingJob job;
    /**
     * Non-null only while a periodic job is active, which routes readDevice to the waiting branch.
     */
    private ReadingCallback callback;

    public DmqReading(DaqClient daqClient) {
        this.client = daqClient;
    }

    /**
     * Blocks, polling every 50 ms, until a reply, value or TimedError, arrives. Once a periodic
     * job exists, later calls return its readings whatever arguments they pass.
     */
    public Object[] readDevice(String device, int index, int length, long period) throws Exception {
        try {
            // a periodic job keeps its callback; just wait for the next reading
            if (this.callback != null) {
                while (!this.callback.isAllRead()) {
                    try {
                        Thread.sleep(50L);
                    }
                    catch (Exception exception) {
                    }
                }
                return this.callback.getData();
            }
            // Device "X", index 0, length 1 gives "X{0:1}@I" for period 0 and "X{0:1}@P,1000" for
            // period 1000.
            String request = device + "{" + index + ":" + length + "}@" + (period == 0L ? "I" : "P," + period);
            LinkedList<TimedNumber> linkedList = new LinkedList<TimedNumber>();
            this.job = this.client.createReadingJob(new HashSet(Arrays.asList(request)));
            this.callback = new ReadingCallback(linkedList);
            this.job.addDataCallback(this.callback);
            // There is no timeout: the loop ends only when a reply is stored.
            while (!this.callback.isAllRead()) {
                try {
                    Thread.sleep(50L);
                }
                catch (Exception exception) {
                }
            }
            Object[] result = this.callback.getData();
            // Clearing the callback makes the next call create a new job.
            if (period == 0L) {
                this.callback = null;
            }
            return result;
        }
        catch (Exception exception) {
            throw exception;
        }
    }

    /**
     * Holds at most one reply, the latest; the list is locked because replies arrive on another
     * thread than the polling caller.
     */
    private class ReadingCallback
    implements DataCallback {
        private final TimedNumberFactory nfac = new TimedNumberFactory();
        private final List<TimedNumber> data;

        public ReadingCallback(List<TimedNumber> list) {
            this.data = list;
        }

        @Override
        public void dataChanged(String string, DAQData.Reply reply) {
            try {
                // If conversion throws, the reply is dropped and the caller keeps waiting.
                TimedNumber timedNumber = this.nfac.toTimedNumber(reply);
                List<TimedNumber> list = this.data;
                synchronized (list) {
                    // The first reply adds, later ones overwrite element 0, so an unread periodic
                    // value is replaced by a newer one.
                    if (this.data.isEmpty()) {
                        this.data.add(timedNumber);
                    } else {
                        this.data.set(0, timedNumber);
                    }
                }
            }
            catch (Exception exception) {
            }
        }

        public boolean isAllRead() {
            List<TimedNumber> list = this.data;
            synchronized (list) {
                // An error reply counts as read, so readDevice returns its error number.
                return !this.data.isEmpty();
            }
        }

        public Object[] getData() {
            // element 0 holds the values, element 1 the error number
            Object[] result = new Object[]{new double[1], new int[1]};
            List<TimedNumber> list = this.data;
            synchronized (list) {
                // Needs isAllRead to be true, or get(0) throws IndexOutOfBoundsException.
                TimedNumber timedNumber = this.data.get(0);
                if (timedNumber instanceof TimedDouble || timedNumber instanceof TimedInteger) {
                    // Integer readings are returned as doubles.
                    result[0] = new double[]{timedNumber.doubleValue()};
                } else if (timedNumber instanceof TimedDoubleArray) {
                    TimedDoubleArray timedDoubleArray = (TimedDoubleArray)timedNumber;
                    Iterator iterator = timedDoubleArray.timedNumberIterator();
                    // The array length comes from getArraySize and each element is read as a
                    // TimedDouble.
                    double[] values = new double[timedDoubleArray.getArraySize()];
                    for (int i = 0; i < values.length; ++i) {
                        values[i] = ((TimedDouble)iterator.next()).doubleValue();
                    }
                    result[0] = values;
                } else if (timedNumber instanceof TimedError) {
                    // An error leaves the values at {0.0}.
                    result[1] = new int[]{((TimedError)timedNumber).getErrorNumber()};
                }
                // Clearing makes isAllRead false again, which is how a periodic call waits for a
                // fresh reply.
                this.data.clear();
            }
            return result;
        }
    }
}
