package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import gov.velvetro.controls.applications.display400mevlinebpm.MainPanel;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BLMOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BoosterEffData;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.dbaccess.DBSimpleFile;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Desired positions of the horizontal and vertical bpms, keyed by bpm name.
 * The values start from built-in defaults and can be read from and written to the DB.
 */
public class DesiredPositions extends Hashtable<String, Double> implements DbServer.Constants {
    private static final long serialVersionUID = 1L;
    /**
     * Paired by index with defaultDesiredPos, so both arrays must keep the same length and order.
     * A default is used only if its name also appears in the horizontal or vertical bpm array;
     * other names here are ignored.
     */
    private String[] defaultNames = { "HPQ1", "HPQ2"  , "HPLAM", "HPQ3" ,
            "HPQ4"  , "HPQ5"  , "HPQ6"  , "HPQ7", "HPQ8", "HPQ9"  , "HPQ10", "HPQ12" ,
            "HPDEB" , "HPQ13" , "HPQ15" , "HPQ16", "HPH23", "HPQ17" , "HPSEPU", "HPSEPD",
            "HPFOIL", "HPL1D" , "HPS01" , "HPL1U" , "HPS24",
            "VPQ1"  , "VPQ2"  , "VPLAM" , "VPQ3"  , "VPQ4"  , "VPQ5"  , "VPQ6"  , "VPQ7",
            "VPQ8"  , "VPQ9"  , "VPQ10" , "VPQ11" , "VPQ12"  , "VPDEB" , "VPQ13" , "VPQ15",
            "VPQ16" , "VPH23" , "VPQ17" , "VPSEPU", "VPFOIL", "VPL1D" , "VPS01" , "VPL1U" ,
            "VPS24" };
    private double[] defaultDesiredPos = { 0.454, 0.927,-2.215, 0.398,-0.900,-4.174, 3.7087, 0.537,
            1.970, 3.680, 1.439,-1.6438,
            1.69049,            -0.71350, 0.08335,-1.04770,-22.2538,-3.4681,
            -17.223, -25.0    ,  13.29,-3.25526,-5.20800,            -1.89532, -4.8332,-0.27834,
            22.5399, 12.36010, 14.54410, -13.6183, -7.12040, 4.25248,-0.899136,-3.57381, 2.000, -1.5,
            3.600, 2.670, 1.690,-0.862,-2.838,-0.769,-4.54682,-2.970,-0.30567,-1.065,-1.806,    3.3,
            1.53436, -3.73736
    };

    // Used to do ChangeEvent processing
    protected EventListenerList listenerList = new EventListenerList();

    int file = 0;
    Date date = new Date();
    String title = "default";
    boolean dbProtected = false;
    private static final String DBInfoLabel = "Desired Position";
    private static final String[] DBTables = {
        "appdb.bpmuser.java400mevdesiredposheader",
        "appdb.bpmuser.java400mevdesiredposnames",
        "appdb.bpmuser.java400mevdesiredposvalues"};
    /**
     * Header, names and values tables, in that order. readDB takes tables[0..2] and writeDB builds
     * values[0..2] in the same order.
     */
    private static final String[] P_DBTables = {
        "bpmuserw.java400mevdesiredposheader",
        "bpmuserw.java400mevdesiredposnames",
        "bpmuserw.java400mevdesiredposvalues"};
    private DBSimpleFile dbFile;

    /**
     * Number of name/value column pairs in each stored file row. readDB reads the same 50 pairs,
     * from columns 2 through 51.
     */
    private int numColData = 50;

    /**
     * Create the desired positions from the default values.
     */
    public DesiredPositions() {
        this(0);
    }

    /**
     * Create the desired positions from the default values, then read
     * the given DB file if its number is positive.
     */
    public DesiredPositions(int ifile) {
        super(50);
        // Create a hashtable of the default values to read into the main hashtable
        Hashtable hash = new Hashtable(defaultNames.length);
        for (int i=0; i<defaultNames.length; i++) {
            hash.put(defaultNames[i], new Double(defaultDesiredPos[i]));
        }

        // Initialize the desired positions to what is in this hashtable for all horz/vert bpms
        Object intRef;
        String name;
        LineElementArray bpmArray;
        bpmArray = LineElementArrays.horzBPMArray;
        // Every bpm in the arrays gets an entry, and names with no default start at 0. Each put
        // fires a change event, but no listener can be registered yet.
        for (int i=0; i<bpmArray.size(); i++) {
            name = bpmArray.get(i).getName();
            intRef = hash.get(name);
            if (intRef == null)
                put(name, new Double(0));
            else if (!(intRef instanceof Double))
                put(name, new Double(0));
            else
                put(name, (Double)intRef);
        }
        LineElementArray vertBPMArray = LineElementArrays.vertBPMArray;
        for (int i=0; i<vertBPMArray.size(); i++) {
            name = vertBPMArray.get(i).getName();
            intRef = hash.get(name);
            if (intRef == null)
                put(name, new Double(0));
            else if (!(intRef instanceof Double))
                put(name, new Double(0));
            else
                put(name, (Double)intRef);
        }

        // Must be created before readDB below, which reads through it.
        dbFile = new DBSimpleFile(DBInfoLabel, P_DBTables, MainPanel.mainPanelStatic);
        if (ifile > 0)
            readDB(ifile);
        return;
    }

    /**
     * Unknown names read as 0 rather than null, and nothing is stored for them. This overloads
     * Hashtable.get(Object) rather than overriding it, so it applies only where the argument's
     * static type is String.
     */
    public Double get(String name) {
        Double val = super.get(name);
        if (val == null)
            return new Double(0);
        return val;
    }

    /**
     * Every put notifies the listeners, even when the value is unchanged, so loading a file or an
     * orbit sends one event per entry. Hashtable rejects a null name or value with
     * NullPointerException.
     */
    public Double put(String name, Double val) {
        Double temp = super.put(name, val);
        fireStateChanged();
        return temp;
    }

    /**
     * Add a listener to the list that is notified each time a change
     * to the data model occurs.
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * Remove a listener from the list that is notified each time a
     * change to the data model occurs.
     */
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * The only event raised by this model is StateChanged. If there are
     * any listeners, this method will be called to notify them.
     */
    protected void fireStateChanged() {
        // The list holds class/listener pairs, hence the step of 2. Walking from the end notifies
        // the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) {
                ChangeEvent e = new ChangeEvent(this);
                ((ChangeListener)listeners[i+1]).stateChanged(e);
            }
        }
    }

    /**
     * When the stateChanged() message is received on this 'listener' class
     * simply pass it along to the listeners of this class.
     */
    public void stateChanged(ChangeEvent e) {
        fireStateChanged();
    }

    /**
     * Only the horizontal and vertical data come from the desired positions. The intensity, BLM
     * and booster efficiency data are all zeros, so the result has the same shape as a measured
     * orbit. Values are narrowed to float.
     */
    public TotalOrbit getOrbit() {
        LineElementArray horzBPMArray = LineElementArrays.horzBPMArray;
        LineElementArray vertBPMArray = LineElementArrays.vertBPMArray;
        LineElementArray intensityBPMArray = LineElementArrays.intensityBPMArray;
        LineElementArray blmArray = LineElementArrays.getBLMArray();
        LineElementArray boosterEffArray = LineElementArrays.boosterEffArray;
        float[] horzData = new float[horzBPMArray.size()];
        float[] vertData = new float[vertBPMArray.size()];
        float[] intensityData = new float[intensityBPMArray.size()];
        float[] blmData = new float[blmArray.size()];
        float[] boosterEffData = new float[boosterEffArray.size()];

        Arrays.fill(horzData, 0f);
        Arrays.fill(vertData, 0f);
        Arrays.fill(intensityData, 0f);
        Arrays.fill(blmData, 0f);
        Arrays.fill(boosterEffData, 0f);

        // First, fill arrays, then create orbits
        for (int i=0; i<horzBPMArray.size(); i++)
            horzData[i] = get(horzBPMArray.get(i).getName()).floatValue();
        for (int i=0; i<vertBPMArray.size(); i++)
            vertData[i] = get(vertBPMArray.get(i).getName()).floatValue();

        BPMOrbit horzOrbit = new BPMOrbit(horzData, horzBPMArray);
        BPMOrbit vertOrbit = new BPMOrbit(vertData, vertBPMArray);
        BPMOrbit intensityOrbit = new BPMOrbit(intensityData, intensityBPMArray);
        BLMOrbit blmOrbit = new BLMOrbit(blmData, blmArray);
        BoosterEffData boosterEffOrbit = new BoosterEffData(boosterEffData, boosterEffArray);

        TotalOrbit dp = new TotalOrbit(horzOrbit, vertOrbit, intensityOrbit, blmOrbit, boosterEffOrbit);
        dp.setTitle("Desired Positions");

        return dp;
    }

    /**
     * For each named bpm in the passed total orbit, use its position
     * as the desired position of that bpm.
     */
    public void useOrbit(TotalOrbit orbit) {
        String name;

        // A null orbit, or a null horizontal or vertical part, leaves those positions unchanged.
        if (orbit == null)
            return;

        // For each named horizontal bpm, assign the orbit value
        // as the horz desired position.
        BPMOrbit orbitData = orbit.getHorzBPMOrbit();
        if (orbitData != null)
            for (int i=0; i<orbitData.numBPM(); i++) {
                name = orbitData.getName(i);
                // Unnamed entries are skipped because they cannot be used as keys.
                if (name == null || name.equals(""))
                    continue;
                put(name, new Double(orbitData.getPosition(i)));
            }

        // For each named vertical bpm, assign the orbit value
        // as the vertical desired position.
        orbitData = orbit.getVertBPMOrbit();
        if (orbitData != null)
            for (int i=0; i<orbitData.numBPM(); i++) {
                name = orbitData.getName(i);
                if (name == null || name.equals(""))
                    continue;
                put(name, new Double(orbitData.getPosition(i)));
            }

        return;
    }

    public int getDBFileNumber() {
        return file;
    }

    public Date getDBDate() {
        return date;
    }

    public String getDBTitle() {
        return title;
    }

    public boolean getDBProtected() {
        return dbProtected;
    }

    /**
     * Read the values from the appropriate instance of the db
     * Return false if nothing could be read
     */
    public boolean readDB(int ifile) {
        // A null result leaves every field and position unchanged.
        CachedResultSet[] tables = dbFile.readDB(ifile);
        if (tables == null) {
            return false;
        }

        CachedResultSet header = tables[0];
        CachedResultSet names = tables[1];
        CachedResultSet values = tables[2];

        // Header columns: 1 file number, 2 date, 3 title, 4 protection flag (nonzero means
        // protected).
        file = header.getInt(1);
        date = header.getTimestamp(2);
        title = header.getString(3);
        dbProtected = (header.getInt(4) != 0);

        // For the horiz/vert data, process by the names and values
        // columns, skipping blank names.
        for (int i=0; i<50; i++) {
            String magnetname = names.getString(i+2);
            double magnetval = values.getDouble(i+2);
            if (magnetname.equals(""))
                continue;
            put(magnetname, new Double(magnetval));
        }
        return true;
    }

    public boolean isDBProtected(int ifile) {
        return dbFile.isDBProtected(ifile);
    }

    public String getDBTitle(int ifile) {
        return dbFile.getDBTitle(ifile);
    }

    public boolean deleteDB(int ifile, boolean disregardprotection) {
        return dbFile.deleteDB(ifile, disregardprotection);
    }

    public boolean changeDBProtection(int ifile, boolean status) {
        return dbFile.changeDBProtection(ifile, status);
    }

    /**
     * Write the values to the appropriate instance of the db
     * Return false if the file number is not positive, the user cancels
     * specifying a title, or the write fails
     */
    public boolean writeDB(int ifile) {
        // Matches the constructor, which reads only positive file numbers.
        if (ifile <= 0)
            return false;

        // This local title shadows the field, which is updated only after the write succeeds. Null
        // means the user cancelled.
        String title = dbFile.askTitle(this.title);
        if (title == null)
            return false;

        // A newly written file is always stored unprotected.
        int protection = 0;
        int maxcolumns = numColData;

        StringBuffer headerBuffer = new StringBuffer();
        StringBuffer namesBuffer = new StringBuffer();
        StringBuffer valuesBuffer = new StringBuffer();

        // Each names and values row starts with the file number, followed by numColData
        // comma-separated pairs.
        namesBuffer.append(ifile + " , ");
        valuesBuffer.append(ifile + " , ");

        LineElementArray horzBPMArray = LineElementArrays.horzBPMArray;
        LineElementArray vertBPMArray = LineElementArrays.vertBPMArray;
        String element;
        double value;
        String binstr = " , ";
        // Assign the horizontal bpm data
        for (int i=0; i<horzBPMArray.size(); i++) {
            element = horzBPMArray.get(i).getName();
            value = get(element).doubleValue();
            namesBuffer.append(DbServer.PQLQuote(element));
            namesBuffer.append(binstr);
            valuesBuffer.append(Double.toString(value));
            valuesBuffer.append(binstr);
            maxcolumns--;
        }
        // Assign the vertical bpm data
        for (int i=0; i<vertBPMArray.size(); i++) {
            element = vertBPMArray.get(i).getName();
            value = get(element).doubleValue();
            // maxcolumns counts the pairs still to write. When it reaches 0 the separator drops
            // the comma, so the final column has none. The row holds exactly numColData pairs only
            // while horizontal plus vertical bpms total at most 50.
            if (--maxcolumns <= 0) binstr = " ";
            namesBuffer.append(DbServer.PQLQuote(element));
            namesBuffer.append(binstr);
            valuesBuffer.append(Double.toString(value));
            valuesBuffer.append(binstr);
        }
        // Pad the rest of the data
        for (int i=maxcolumns; i>0; i--) {
            if (i == 1) binstr = " ";
            element = "";
            value = 0;
            namesBuffer.append(DbServer.PQLQuote(element));
            namesBuffer.append(binstr);
            valuesBuffer.append(Double.toString(value));
            valuesBuffer.append(binstr);
        }

        // One timestamp is both stored in the header and kept in this.date.
        Date date = new Date();
        headerBuffer.append(ifile + " , ");
        headerBuffer.append(DbServer.PQLQuote(dbFile.formatDate(date)));
        headerBuffer.append(" , ");
        headerBuffer.append(DbServer.PQLQuote(title));
        headerBuffer.append(" , ");
        headerBuffer.append(Integer.toString(protection));

        String stmt = null;
        String values[] = new String[P_DBTables.length];
        values[0] = headerBuffer.toString();
        values[1] = namesBuffer.toString();
        values[2] = valuesBuffer.toString();
        if (!dbFile.writeDB(ifile, values))
            return false;

        // The write succeeded, so update the data stored by this class
        file = ifile;
        this.date = date;
        dbProtected = (protection != 0);
        this.title = title;
        return true;
    }

    /**
     * Select the specified file in the GUI
     */
    public int selectFile(int ifile, boolean beep) {
        return dbFile.selectFile(ifile, beep);
    }
}
