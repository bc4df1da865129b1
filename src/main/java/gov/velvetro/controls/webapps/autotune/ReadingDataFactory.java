/*
 * Builds a ReadingData from raw magnet and cab deck arrays and, when the tune state allows, passes
 * it through a rolling queue that merges recent readings into one. getReadingData rejects input
 * tied to a control file other than the one this factory was built with. It returns error and
 * low-intensity readings as they are and otherwise delegates to the Averager. The Averager may
 * return null while its queue is still filling. flushQueue swaps in a fresh Averager, which drops
 * the queued readings and restarts its startup clock.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.daq.items.fermidata.AnalogData;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Logger;

public class ReadingDataFactory {
    private final ControlFile controlFile;
    private final Logger logger;
    private final Parameters parameters;
    /**
     * Not final because flushQueue replaces it.
     */
    private Averager averager;
    private final int vernier;
    public ReadingDataFactory(ControlFile controlFile, ContextAttributes attributes) throws SQLException {
        this.controlFile = controlFile;
        logger = attributes.getLogger();
        parameters = attributes.getParameters();
        vernier = parameters.getVernier();
        logger.info("started");
        averager = new Averager(controlFile, logger, parameters.getAllowBadPos(), 
                parameters.getAveragerStaleTime(), parameters.getAveragerMaxQueue());
    }

    public ReadingData getReadingData(ControlFile controlFile, OutOfService outOfService, Date now, 
            boolean saveReadings, Object[] magnetRbs, Object[] magnetVolts, Object[] magnetSets, AnalogData[] cabDecks) {
        // Compared by identity, so even an equal ControlFile object of another instance gets null
        // rather than a reading.
        if (this.controlFile != controlFile) {
            logger.warning("Data from old control file discarded");
            return null;
        }
        ReadingData readingData = new ReadingData(controlFile, outOfService, vernier, now, saveReadings, 
                parameters.getAllowBadPos(), magnetRbs, magnetVolts, magnetSets, cabDecks);
        
        TuneState tuneState = readingData.getTuneState();
        
        // DAQ error and low-intensity readings skip the averager, so they are never queued or
        // mixed into a combined reading.
        if (tuneState.isDAQ_ERROR() || tuneState.isINT_LOW())
            return readingData;
        
        return averager.getAverage(readingData, outOfService, saveReadings);
    }
    
    /**
     * The new Averager has an empty queue and a new createTime, so the short-queue grace period in
     * getAverage starts over.
     */
    public void flushQueue() {
        averager = new Averager(controlFile, logger, parameters.getAllowBadPos(), 
                parameters.getAveragerStaleTime(), parameters.getAveragerMaxQueue());
    }
    
    /**
     * FIFO of readings: add appends at the tail, and get peeks at the oldest without removing it,
     * returning null when empty.
     */
    private static class AveragerList {
        private final LinkedList<ReadingData> list = new LinkedList<ReadingData>();
        AveragerList() {
        }
        public void add(ReadingData readingData) {
            list.addLast(readingData);
        }
        public ReadingData get() {
            return list.peekFirst();
        }
        public void remove(ReadingData staleReadingData) {
            list.remove(staleReadingData);
        }
        public int size() {
            return list.size();
        }
        public ReadingData[] toArray() {
            return list.toArray(new ReadingData[0]);
        }
    }
    private static class Averager {
        /**
         * Start of the grace period during which a short queue yields null instead of a combined
         * reading.
         */
        private final long createTime = System.currentTimeMillis();

        private final ControlFile controlFile;
        private final Logger logger;
        private final int allowBadPos;
        private final int staleTime;
        private final int maxQueue;
        private AveragerList list = new AveragerList();
        
        public Averager(ControlFile controlFile, Logger logger, int allowBadPos, int staleTime, int maxQueue) {
            this.controlFile = controlFile;
            this.logger = logger;
            this.allowBadPos = allowBadPos;
            this.staleTime = staleTime;
            this.maxQueue = maxQueue;
        }
        
        public ReadingData getAverage(ReadingData readingData, OutOfService outOfService, boolean saveReadings) {
            // A maxQueue of 0 or 1 turns averaging off: the reading comes back unchanged and
            // nothing is queued.
            if (maxQueue <= 1)
                return readingData;
            
            list.add(readingData);
            // Caps the queue by dropping the oldest entry; with maxQueue 4, the fifth add evicts
            // the first.
            if (list.size() > maxQueue)
                list.remove(list.get());
            
            long now = System.currentTimeMillis();

            // Removes entries from the oldest end while they are older than staleTime ms. It stops
            // at the first fresh entry, or when get returns null on an empty list. The newest
            // entry can itself be stale, so the list may empty here.
            for (ReadingData staleReadingData = list.get() ; isStale(staleReadingData, now); staleReadingData = list.get()) {
                logger.warning("Stale data: " + staleReadingData.getTimestamp());
                list.remove(staleReadingData);
            }

            if (list.size() == 0) {
                logger.severe("Unexpected empty list");
            }
            
            // Example: staleTime 5000 and maxQueue 4, with 2 readings left. At 3 s after creation
            // this returns null. At 6 s it builds a reading from those 2.
            if (list.size() < maxQueue) {
                if (elapsedTime() < staleTime)
                    return null;
                logger.info("Analyzing short queue: " + list.size());
            }
            
            // The result takes its vernier and timestamp from the newest reading and is built from
            // every reading still queued.
            return new ReadingData(controlFile, outOfService, readingData.getVernier(), 
                    readingData.getTimestamp(), saveReadings, allowBadPos, list.toArray());
        }
        private long elapsedTime() {
            return System.currentTimeMillis() - createTime;
        }
        /**
         * A null entry means the list is empty, which ends the stale loop in getAverage.
         */
        private boolean isStale(ReadingData staleReadingData, long now) {
            if (staleReadingData == null) 
                return false;

            return now - staleReadingData.getTimestamp().getTime() > staleTime;
        }
    }
}
