/*
 * Counts time differences for each front-end node into magnitude buckets and keeps the largest
 * difference and the wall-clock time it was recorded. Callers feed samples through log, and the
 * totals grow until clear empties the map. The totals can be shown as a text table through
 * toString or appended as comma-separated rows to a stats writer. Every method that touches the
 * map is synchronized on the instance, so logging and reporting never interleave.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.io.PrintWriter;
import java.util.Date;
import java.util.TreeMap;

class TimeDiffLog {

    class Diff {
        long ts;
        long diff;
    }

    class Entry {
        FrontEndStatus fes;
        long[] counts;
        Diff max;
    }

    static final String hdr = "Node         <=16ms     <=67ms   <=1000ms    >1000ms     Insane        Max ";
    static String eol = System.getProperty("line.separator");

    TreeMap<String, Entry> nodes = new TreeMap<String, Entry>();
    String title;

    TimeDiffLog(String title) {
        this.title = title;
    }

    synchronized void log(FrontEndStatus fes, long diff) {
        Entry ent = nodes.get(fes.name());
        if (ent == null) {
            ent = new Entry();
            ent.fes = fes;
            // Slots 0 to 3 are exclusive ranges (up to 16, up to 67, up to 1000, above 1000). Slot
            // 4 counts values above 1,000,000 that were already counted in slot 3, so a diff of
            // 2,000,000 increments both slot 3 and slot 4.
            ent.counts = new long[5];
            ent.max = new Diff();
            nodes.put(fes.name(), ent);
        }
        // The sign is dropped, so -20 and 20 both fall in the up-to-67 bucket.
        diff = Math.abs(diff);
        if (diff <= 16L) {
            ent.counts[0] += 1L;
        } else if (diff <= 67L) {
            ent.counts[1] += 1L;
        } else if (diff <= 1000L) {
            ent.counts[2] += 1L;
        } else {
            ent.counts[3] += 1L;
        }
        if (diff > (1000L * 1000L)) {
            ent.counts[4] += 1L;
        }
        // A zero timestamp marks a node with no maximum yet, so its first sample sets the maximum
        // even when the diff is 0.
        if (diff > ent.max.diff || ent.max.ts == 0) {
            ent.max.diff = diff;
            ent.max.ts = System.currentTimeMillis();
        }
    }

    synchronized void clear() {
        nodes.clear();
    }

    @Override
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(eol).append("******** " + title + " ********").append(eol);
        sb.append(hdr).append(eol);
        // The dashes underline the header at exactly its length.
        for (int j = 0; j < hdr.length(); ++j) {
            sb.append("-");
        }
        sb.append(eol);
        // TreeMap iteration yields rows sorted by node name.
        for (Entry ent : nodes.values()) {
            sb.append(String.format("%-8s %10d %10d %10d %10d %10d %10d %s %n", ent.fes.name(), ent.counts[0],
                    ent.counts[1], ent.counts[2], ent.counts[3], ent.counts[4], ent.max.diff, new Date(ent.max.ts)));
        }
        return sb.toString();
    }
    
    synchronized void appendToFile() {
        // Each row starts with the trimmed local engine node name, which lets files from several
        // engines be merged.
        String topNode = DAEStatus.getLocalEngineNodeInfo().getName().trim();
        PrintWriter pw = Monitor.daePrintWriter("stats", title, true);
        for (Entry ent : nodes.values()) {
            pw.println(
                topNode + "," + 
                ent.fes.name() + "," + 
                ent.counts[0] + "," + 
                ent.counts[1] + "," + 
                ent.counts[2] + "," + 
                ent.counts[3] + "," + 
                ent.counts[4] + "," + 
                ent.max.diff + "," + 
                new Date(ent.max.ts));
        }
        // The writer is opened and closed on every call, so each append is flushed as a whole.
        pw.close();
    }
}
