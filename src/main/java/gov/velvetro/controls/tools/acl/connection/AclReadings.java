/*
 * Reads the slot and reply devices through DaqClient reading jobs and turns the readings into slot
 * numbers, a configuration value or reply text. readDevice builds a request string, starts a job,
 * and polls a ReadingCallback in 50 ms steps until one reading or error has arrived. The job and
 * callback fields carry state between calls: while a callback exists, readDevice ignores its
 * device arguments and returns the next data from that callback. getConfiguration and getNextSlot
 * fold a device error number into their int result.
 */
package gov.velvetro.controls.tools.acl.connection;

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

/**
 * Reads the ACL slot and reply devices.
 */
public class AclReadings {

    /**
     * Returned when a read throws, as opposed to an error number reported by the device.
     */
    public static final int ERROR_FATAL = -9;

    private ReadingJob job;

    /**
     * Kept after a periodic read, so later readDevice calls wait on this callback instead of
     * starting a new job.
     */
    private ReadingCallback callback;

    /**
     * Both device names can be overridden by system properties; the reply device name gets the
     * slot number appended.
     */
    private String slotDevice =
        System.getProperty("Acl.slot-device", "G:ACLSLT");

    private String replyDevice =
        System.getProperty("Acl.reply-device", "G:ACLD0");

    private final DaqClient client;

    public AclReadings (DaqClient client) {
        this.client = client;
    }

    public int getConfiguration () {
        int result = ERROR_FATAL;

        try {

            Object[] data =
                readDevice(slotDevice(), 0, 4, 0);
            double[] values = (double[])data[0];
            int[] errors = (int[])data[1];

            // One int carries either the value or, if the first error code is nonzero, that error
            // code.
            result = (errors[0]==0) ? (int)values[0] : errors[0];

        } catch (Exception ex) {
        }

        return result;
    }

    public int getNextSlot (int currentSlot) {
        int result = ERROR_FATAL;

        try {

            // Reads 4 elements starting at 4*currentSlot, e.g. slot 3 starts at index 12.
            Object[] data =
                readDevice(slotDevice(), 4*currentSlot, 4, 0);
            double[] values = (double[])data[0];
            int[] errors = (int[])data[1];

            result = (errors[0]==0) ? (int)values[0] : errors[0];

        } catch (Exception ex) {
        }

        return result;
    }

    public String getReply (int slot, int reply, int length) {
        String result = null;

        try {

            // For length 100, treset = 2048/101 = 20, so reply 2 starts at index 2*2*20 = 80.
            final int treset = 2048 / ((length%4096) + 1);

            // A nonzero period leaves the job running, so the next getReply call reuses its
            // callback.
            Object[] data = readDevice(replyDevice(slot), 2*reply*treset, 4096, 1000);
            double[] values = (double[])data[0];

            byte[] bytes = new byte[2*values.length];

            // Each reading holds two characters, low byte first.
            for (int ii=0;ii<values.length;ii++) {
                final short sx = (short)values[ii];
                // A reading of 513 gives low byte 1 and high byte 2.
                bytes[2*ii+0] = (byte)(sx%256);
                bytes[2*ii+1] = (byte)(sx/256);
            }

            // Uses the platform default charset; trim drops padding and whitespace at both ends.
            result = new String(bytes).trim();

        } catch (Exception ex) {
            // On failure the exception text is returned in place of the reply.
            result = ex.toString();
        }

        return result;
    }

    public void stop () {
        try {

            // If there is no job, the exception is swallowed and callback stays as it was.
            job.dispose();
            job = null;
            callback = null;

        } catch (Exception ex) {
        }
    }

    private String slotDevice () {
        return slotDevice;
    }

    private String replyDevice (int slot) {
        return replyDevice+slot;
    }

    private Object[] readDevice
        (String dev,
         int index,
         int size,
          long period) throws Exception {
        Object[] data = null;

        try {

            if ( callback != null ) {

                while (!callback.isAllRead())
                    try {Thread.sleep(50);} catch (Exception ignored) {}
                data = callback.getData();

            } else {
                // Index 12, size 4 and period 0 give "{12:4}@I" after the device name; period 1000
                // gives "@P,1000".
                final String daq =
                    dev+"{"+index+":"+size+"}@"+
                    ((period==0) ? "I" : ("P,"+period));

                final List<TimedNumber> readings =
                    new LinkedList<TimedNumber>();

                job =
                    client.createReadingJob
                        (new HashSet<String>(Arrays.asList(daq)));
                callback = new ReadingCallback(readings);
                job.addDataCallback(callback);

                // Waits in 50 ms steps with no timeout until a reading or an error reply arrives.
                while (!callback.isAllRead())
                    try {Thread.sleep(50);} catch (Exception ignored) {}
                data = callback.getData();

                // One-shot reads release the job and clear callback, so the next read builds a
                // fresh request.
                if ( period == 0 ) stop();
            }

        } catch (Exception ex) {
            throw ex;
        }

        return data;
    }


    /**
     * Shares the readings list with readDevice; it holds at most one entry, the latest reply.
     */
    private class ReadingCallback implements DataCallback {

        private final TimedNumberFactory numberFactory;

        private final List<TimedNumber> readings;

        public ReadingCallback
            (List<TimedNumber> readings) {
            this.numberFactory = new TimedNumberFactory();
            this.readings = readings;
        }

        public void dataChanged (String daq, DAQData.Reply reply) {
            try {

                // If conversion throws, the list is left unchanged and the wait continues.
                final TimedNumber number =
                    numberFactory.toTimedNumber(reply);

                synchronized (readings) {
                    if ( readings.isEmpty() ) {
                        readings.add(number);
                    } else {
                        readings.set(0, number);
                    }
                }

            } catch (Exception ignored) {
            }
        }

        /**
         * An error reading also counts as read; getData returns its error number.
         */
        public boolean isAllRead () {
             boolean result = false;

             synchronized (readings) {
                 result = !readings.isEmpty();
             }

             return result;
        }

        public Object[] getData () {
            // Slot 0 holds values and slot 1 error numbers; each defaults to a single zero, so an
            // error result has value 0.
            Object[] result = new Object[] {new double[1], new int[1]};

            synchronized (readings) {

                // Must only be called after isAllRead returns true, since get(0) throws on an
                // empty list.
                final TimedNumber number =
                            readings.get(0);

                if (number instanceof TimedDouble || number instanceof TimedInteger) {
                    result[0] =
                        new double[]{number.doubleValue()};
                } else if (number instanceof TimedDoubleArray) {
                    final TimedDoubleArray array =
                            (TimedDoubleArray)number;
                    final Iterator iterator =
                            array.timedNumberIterator();
                    final double[] values =
                            new double[array.getArraySize()];
                    for (int ii=0;ii<values.length;ii++) {
                        // Each array element is cast to TimedDouble.
                        values[ii] =
                            ((TimedDouble)iterator.next()).doubleValue();
                    }
                    result[0] = values;

                } else if (number instanceof TimedError) {
                    result[1] =
                        new int[]{((TimedError)number).getErrorNumber()};
                }

                // Clearing makes the next isAllRead wait for a new reply.
                readings.clear();
            }

            return result;
        }
    }
}
