/*
 * Keeps a time-limited history of BPM readings for the current control file and returns it in
 * column form for clients. queueLogData appends usable readings and clears the history when the
 * file id changes. It then purges entries older than the save time. getHistory serializes a base
 * time, millisecond offsets and one array per BPM. Both public methods are synchronized, so
 * purging and reading never overlap.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.applications.autotune.Util;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SCLHistory extends AbstractServletContextListener {
    private int saveTime;
    private DataList data;
    
    @Override
    protected void initialize() {
        this.data = new DataList(getParameters().getHistSaveTime());
    }

    /**
     * Starts at -1, so the first reading with any other file id resets the list.
     */
    private int fileId = -1;
    public synchronized void queueLogData(ReadingData readingData) {
        queueLogDataImpl(readingData);
        data.purge();
    }
    
    private void queueLogDataImpl(ReadingData readingData) {
        // A new control file clears the history so samples from different files are not mixed.
        if (readingData.getFileId() != fileId) {
            fileId = readingData.getFileId();
            data.clear();
        }
        
        TuneState tuneState = readingData.getTuneState();
        if (tuneState.isDAQ_ERROR() || tuneState.isINT_LOW()) return;

        // One float per BPM; each reading is cast to float.
        float[] readings = new float[readingData.getBpmCt()];
        for (int ix = 0, iz = readingData.getBpmCt(); ix < iz; ++ix)
            readings[ix] = (float)readingData.getBpmReadings(ix);
        
        data.add(readingData.getTimestamp().getTime(), readings);
    }
    
    public synchronized Map<String, Object> getHistory() {
        Map<String, Object> message = new Hashtable<String, Object>();
        message.put("baseTime", Util.serialize(this.data.getBaseTime()));
        message.put("times", Util.serialize(data.getTimes()));
        message.put("readings", Util.serialize(data.getReadings()));
        
        return message;
    }
    
    private static class Item {
        private long timestamp;
        private float[] readings;
    }
    
    private class DataList {
        private final int saveTime;
        private final List<Item> list = new LinkedList<Item>();
        
        public DataList(int saveTime) {
            this.saveTime = saveTime;
        }
        
        public void clear() {
            list.clear();
        }

        public void add(long time, float[] readings) {
            Item item = new Item();
            item.timestamp = time;
            item.readings = readings;
            
            list.add(item);
        }

        /**
         * Stops at the first entry newer than the cutoff, so it relies on entries arriving in time
         * order. With saveTime 60000 and entries at now-90 s and now-30 s, only the first is
         * removed.
         */
        public void purge() {
            long cutOff = System.currentTimeMillis() - saveTime;
            for (Iterator<Item> it = list.iterator(); it.hasNext(); ) {
                Item next = it.next();
                if (next.timestamp > cutOff)
                    return;
                
                it.remove();
            }
        }

        public Date getBaseTime() {
            // An empty history reports the epoch as its base time.
            return list.size() == 0 ? new Date(0) : new Date(list.get(0).timestamp);
        }

        public int[] getTimes() {
            long baseTime = list.size() == 0 ? 0 : list.get(0).timestamp;
            int[] times = new int[list.size()];
            int index = 0;
            for (Item item : list) {
                // Offsets in ms from the first entry, cast to int: timestamps 1000 and 2500 give 0
                // and 1500.
                times[index++] = (int)(item.timestamp - baseTime);
            }
            return times;
        }

        /**
         * Transposes the items into readings[bpm][sample]. The row count comes from the first
         * item, so every later item must hold at least that many readings.
         */
        public float[][] getReadings() {
            if (list.isEmpty()) return new float[0][];
            
            float[][] readings = new float[list.get(0).readings.length][];
            
            for (int ix = 0; ix < readings.length; ++ix) {
                readings[ix] = new float[list.size()];
            }
            
            int index = 0;
            for (Item item : list) {
                for (int ix = 0; ix < readings.length; ++ix) {
                    readings[ix][index] = item.readings[ix]; 
                }
                
                ++index;
            }
            
            return readings;
        }
    }
}
