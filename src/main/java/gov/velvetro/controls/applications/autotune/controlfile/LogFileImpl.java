/*
 * Builds a read-only log record from a raw map that carries a create time, a tune reason code, a
 * flat "data" list and an "oos" flag list. The "data" entries are first normalised into Doubles or
 * strings. One iterator then hands them out in a fixed order: BPM readings, intensity readings,
 * trim readings, trim settings and aux readings. The counts for each group come from the wrapped
 * control file. Each group is stored as an unmodifiable list, and the array getters return
 * `toArray` results rather than the lists themselves.
 */
package gov.velvetro.controls.applications.autotune.controlfile;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.LogFile;
import gov.velvetro.controls.applications.autotune.TuneReason;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LogFileImpl extends ControlFileDelegate implements LogFile {
    private final Date createTime;
    private final TuneReason status;
    /**
     * Holds a mix of Doubles and strings, depending on whether each raw entry parsed as a number.
     */
    private final List<Object> bpmReading;
    private final List<Boolean> oos;
    private final List<Object> intensityReading;
    private final List<Object> trimReading;
    private final List<Object> trimSetting;
    private final List<Object> auxReading;

    /**
     * `data` must be a Map whose "createTime" is a decimal string of epoch milliseconds and whose
     * "reason" is an Integer. If "data" holds too few entries, `i.next()` throws
     * NoSuchElementException; extra trailing entries are ignored. For example, with 2 BPMs, 2
     * intensities (the second unnamed), 1 trim and 1 aux, exactly 2+1+1+1+1 = 6 entries are
     * consumed.
     */
    public LogFileImpl(ControlFile cf, Object data) {
        super(cf);
        @SuppressWarnings("unchecked") Collection<Object> c = new LinkedList<Object>();

        /* -- get log file create time -- */
        createTime = new Date(Long.parseLong((String)((java.util.Map<String,Object>)data).get("createTime")));

        /* -- get log file status -- */
        status = TuneReason.get((Integer)((java.util.Map<String,Object>)data).get("reason"));

        /* -- now process the data -- */
        // start by creating a collection of only doubles and Strings
        for (Object aDatum : (java.util.List<?>) ((java.util.Map<String, Object>) data).get("data")) {
            try {
                // A value such as "1.5" becomes the Double 1.5, while "n/a" fails to parse and is
                // kept as text below.
                c.add(Double.parseDouble(aDatum.toString()));
            } catch (NumberFormatException ex) {
                // Newlines are flattened to spaces so a text reading stays on one line.
                c.add(aDatum.toString().replace('\n',' '));
            }
        }

        // now iterate through all of the tunable event attributes
        java.util.Iterator<Object> i = c.iterator();
        {
            java.util.List<Object> l = new java.util.ArrayList<Object>(getBpmCt());
            for (int j = 0; j < getBpmCt() ; j += 1) {
                l.add(i.next());
            }
            this.bpmReading = java.util.Collections.unmodifiableList(l);
        }
        {
            java.util.List<Boolean> l = new java.util.ArrayList<Boolean>();
            // Flags come from their own "oos" list and are not taken from the shared iterator, so
            // they do not shift the data offsets.
            for (Boolean b : (java.util.List<Boolean>) ((java.util.Map<String, Object>) data).get("oos")) {
                l.add(b);
            }
            // Keeps one flag per BPM; `subList` throws if fewer than `getBpmCt()` flags were
            // supplied.
            this.oos = java.util.Collections.unmodifiableList(l.subList(0, getBpmCt()));
        }
        {
            java.util.List<Object> l = new java.util.ArrayList<Object>(getIntensityCt());
            for (int j = 0; j < getIntensityCt() ; j += 1) {
                // A slot with no intensity name takes NaN and does not advance the iterator, so
                // the data list has no entry for it.
                l.add(getIntensityNames(j) == null ? Double.valueOf(Double.NaN) : i.next());
            }
            this.intensityReading = java.util.Collections.unmodifiableList(l);
        }
        {
            java.util.List<Object> l = new java.util.ArrayList<Object>(getTrimCt());
            for (int j = 0; j < getTrimCt() ; j += 1) {
                l.add(i.next());
            }
            this.trimReading = java.util.Collections.unmodifiableList(l);
        }
        {
            // Trim settings directly follow the trim readings in the data, and both groups use
            // `getTrimCt()`.
            java.util.List<Object> l = new java.util.ArrayList<Object>(getTrimCt());
            for (int j = 0; j < getTrimCt() ; j += 1) {
                l.add(i.next());
            }
            this.trimSetting = java.util.Collections.unmodifiableList(l);
        }
        {
            java.util.List<Object> l = new java.util.ArrayList<Object>(getAuxCt());
            for (int j = 0; j < getAuxCt() ; j += 1) {
                l.add(i.next());
            }
            this.auxReading = java.util.Collections.unmodifiableList(l);
        }
    }

    @Override
    public java.util.Date getCreateTime() {
        return createTime;
    }

    @Override
    public Object[] getAuxReadings() {
        // The returned array is separate from the stored list, so changes to it do not affect this
        // record.
        return auxReading.toArray();
    }

    @Override
    public Object getAuxReadings(int idx) {
        return auxReading.get(idx);
    }

    @Override
    public Object[] getTrimReadings() { return trimReading.toArray(); }

    @Override
    public Object getTrimReadings(int i){
        return trimReading.get(i);
    }

    @Override
    public Object[] getTrimSettings() {
        return trimSetting.toArray();
    }

    @Override
    public Object getTrimSettings(int i) {
        return trimSetting.get(i);
    }

    @Override
    public Object[] getBpmReadings() {
        return bpmReading.toArray();
    }

    @Override
    public Object getBpmReadings(int idx) {
        return bpmReading.get(idx);
    }

    @Override
    public Boolean[] getOoS() {
        return oos.toArray(new Boolean[]{});
    }

    @Override
    public Boolean getOoS(int idx) {
        return oos.get(idx);
    }

    @Override
    public Object[] getIntensityReadings() {
        return intensityReading.toArray();
    }

    @Override
    public Object getIntensityReadings(int idx) {
        return intensityReading.get(idx);
    }

    @Override
    public TuneReason getStatus() { return status; }
}
