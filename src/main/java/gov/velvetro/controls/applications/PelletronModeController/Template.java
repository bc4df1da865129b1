/*
 * Holds one mode-controller template, a numbered list of command rows for a station, and keeps two
 * copies of it: the rows as loaded from Database and an edit list that a table reads and changes
 * through row and column accessors. Loading fills the metadata and rows, then builds a padded edit
 * list. Saving writes the descriptor, then the edit rows up to the first null command, back
 * through Database. Static tables indexed by command number give each command's keyword, label,
 * tips, parameter kinds, choice lists and ignorable columns. A 64-slot channel limit mapping from
 * Database is cached by updateLimits and read by the channel getters.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Template {
    /**
     * Number of table columns per row: raw row indices 2 through 10, which are the row index, the
     * command and seven parameters. Raw rows carry 13 more cells, 22 in all.
     */
    public static final int NUM_ELEMENTS = 9;
    /**
     * Keyword for each command, indexed by the command numbers declared below, so
     * COMMAND_PARSE[WAIT_FOR_COMMAND] is "WAIT_FOR". Index 0 is the null command that ends a
     * template.
     */
    public static final String[] COMMAND_PARSE = {
        "",
        "CHECK_DEVICE",
        "CTLIT_DEVICE",
        "SET_DEVICE",
        "WAIT_DEVICE",
        "WAIT_FOR",
        "//",
        "SET_IRM_LIMITS",
        "RESTORE_DIVIDER"
    };

    /**
     * Display labels in the same command order as COMMAND_PARSE.
     */
    public static final String[] COMMANDS = {
        "",
        "Check Device",
        "Control Device",
        "Set Device",
        "Wait Device",
        "Wait For",
        "Comment",
        "Set IRM Lmits",
        "Restore Divider"
    };
    /**
     * Tool tips indexed first by command number and then by table column, nine per command to
     * match NUM_ELEMENTS. Column 0 is the row index and column 1 the command itself.
     */
    public static final String[][] COMMAND_TIPS = {
        {
            "Row Index",
            "No Operation : Indicates end of Template",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "Check that device property meets target : Read device",
            "Enter Device Name",
            "Select Device Property",
            "Enter Nominal value for device target",
            "Enter Tolerance for device target",
            "Enter number of readings to fall w/in Nominal +- tolerance",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "Set device control to target and wait",
            "Enter Device Name",
            "Enter Target value",
            "Enter Time (sec) to wait until target is met",
            "Empty",
            "Empty",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "Set device setting to target",
            "Enter Device Name",
            "Enter Target Value",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "Wait for device reading to get w/in Target +- tolerance",
            "Enter Device Name",
            "Enter Nominal value for Target",
            "Enter Tolerance for Target",
            "Enter number of readings to fall w/in Nominal +- tolerance",
            "Empty",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "Wait for n msecs or for an event occurrence",
            "Select Wait Type : Secs or Event",
            "Enter Wait Value : Number of secs or Event number",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "Comment Text",
            "Enter Comment Text",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "Set channel's low and high limits : Scaled values",
            "Select Channel : Unselected limits are set wide open",
            "Enter Low Limit : Use scaled values ( common units )",
            "Enter High Limit : Use scaled values ( common units )",
            "Empty",
            "Empty",
            "Empty",
            "Empty"
        },
        {
            "Row Index",
            "All commands after divider are executed only on reading a channel error",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty",
            "Empty"
        }
    };

    /**
     * Parameter kinds used in DATUM_TYPES: none, a choice from a popup list, a device, an integer,
     * a double, free text and a limit channel.
     */
    public static final int NUL = 0;
    public static final int POP = 1;
    public static final int DEV = 2;
    public static final int INT = 3;
    public static final int DBL = 4;
    public static final int STR = 5;
    public static final int LIM = 6;

    /**
     * Kind of each of the seven parameter columns (table columns 2 to 8) per command. For example,
     * CHECK_DEVICE expects a device, a property choice, two doubles and an integer count, which
     * matches its tips.
     */
    public static final int[][] DATUM_TYPES = {
        {NUL,NUL,NUL,NUL,NUL,NUL,NUL},
        {DEV,POP,DBL,DBL,INT,NUL,NUL},
        {DEV,POP,INT,NUL,NUL,NUL,NUL},
        {DEV,DBL,NUL,NUL,NUL,NUL,NUL},
        {DEV,DBL,DBL,INT,NUL,NUL,NUL},
        {POP,INT,NUL,NUL,NUL,NUL,NUL},
        {STR,NUL,NUL,NUL,NUL,NUL,NUL},
        {LIM,DBL,DBL,NUL,NUL,NUL,NUL},
        {NUL,NUL,NUL,NUL,NUL,NUL,NUL}
    };

    /**
     * Property choices for CHECK_DEVICE's second parameter. PRP2 serves CTRL_DEVICE and WAIT
     * serves WAIT_FOR, as wired in DATUM_SELECT.
     */
    public static final String[] PRP1 = {
        "Reading",
        "Setting",
        "On", "Off",
        "Positive","Negative",
        "Remote"
    };
    public static final String[] PRP2 = {
        "On",
        "Off",
        "Reset",
        "Postive",
        "Negative"
    };
    public static final String[] WAIT = {
        "SECS",
        "EVENT"
    };

    /**
     * Choice list for each POP parameter, with the same [command][parameter] layout as
     * DATUM_TYPES. Only CHECK_DEVICE, CTRL_DEVICE and WAIT_FOR have one.
     */
    public static final String[][][] DATUM_SELECT = {
        {null,null,null,null,null,null,null},
        {null,PRP1,null,null,null,null,null},
        {null,PRP2,null,null,null,null,null},
        {null,null,null,null,null,null,null},
        {null,null,null,null,null,null,null},
        {WAIT,null,null,null,null,null,null},
        {null,null,null,null,null,null,null},
        {null,null,null,null,null,null,null},
        {null,null,null,null,null,null,null}
    };

    /**
     * Per [command][parameter], true marks a column that getData drops when its value is zero.
     * Columns marked false are kept even at zero.
     */
    public static final boolean[][] DATUM_IGNORE = {
        {true,true,true,true,true,true,true},
        {false,false,false,false,true,true,true},
        {false,false,true,true,true,true,true},
        {false,false,true,true,true,true,true},
        {false,false,false,true,true,true,true},
        {false,false,true,true,true,true,true},
        {true,true,true,true,true,true,true},
        {false,false,false,true,true,true,true},
        {true,true,true,true,true,true,true}
    };


    /**
     * Command numbers. They index every per-command table above and are stored as text at raw row
     * index 3.
     */
    public static final int NULL_COMMAND = 0;
    public static final int CHECK_DEVICE_COMMAND = 1;
    public static final int CTRL_DEVICE_COMMAND = 2;
    public static final int SET_DEVICE_COMMAND = 3;
    public static final int WAIT_DEVICE_COMMAND = 4;
    public static final int WAIT_FOR_COMMAND = 5;
    public static final int COMMENT_COMMAND = 6;
    public static final int SET_LIMITS_COMMAND = 7;
    public static final int RESTORE_COMMAND = 8;

    private String name = null;
    private int staID = 0;
    private int tmpID = 0;
    private String describe = "";
    /**
     * Timestamps are held in milliseconds. Database stores them as whole seconds, so get
     * multiplies by 1000 and the save methods divide.
     */
    private long created = 0;
    private long modified = 0;
    private long activated = 0;
    private long executed = 0;
    /**
     * Rows as loaded, each a String array holding station, template, row index, command and
     * parameters. edit is the working copy that the table reads and writes, and it is what gets
     * saved.
     */
    private Vector template = null;
    private Vector edit = null;

    /**
     * If loading throws, the stack trace is printed and the rows stay unset. The channel limit
     * cache is built either way.
     */
    public Template(String name,int staID,int tmpID) {
        this.name = name;
        this.staID = staID;
        try { get(tmpID); } catch (Exception ex) { ex.printStackTrace(); }
        updateLimits();
    }

    /**
     * Appends a clone of every loaded row to edit, so editing never touches template. When
     * isInsert is true it also pads with blank rows: max(64 - size, 16) of them. For example, 10
     * loaded rows get 54 blanks for 64 in all, while 60 rows get 16 more for 76. It does not clear
     * edit, which is why set(Vector) makes a fresh list first.
     */
    public void mapEdit(boolean isInsert) {
        int add = Math.max(64-template.size(),16);
        int len = isInsert ? template.size()+add : template.size();
        Iterator iter = template.iterator();
        int n = 0;
        while (iter.hasNext()) {
            String[] values = (String[])iter.next();
            edit.add(values.clone());
            n++;
        }
        for (int i = n; isInsert && (i < len); i++) {
           edit.add(getRow(staID,tmpID,i));
        }
    }

    /**
     * Reads the descriptor and rows for tmpID under the current staID. desc[2] is the description
     * and desc[3..6] are timestamps in seconds. The store keeps comment text at raw index 20, so
     * it is copied to index 4, the first parameter column, where the table shows it; saving
     * reverses this. tmpID is assigned before the reads, so it changes even when loading fails.
     */
    public void get(int tmpID) throws Exception {
        this.tmpID = tmpID;
        try {
          String[] desc = Database.getTemplate(staID,tmpID);
          Vector vector = Database.getTemplateData(staID,tmpID);
          describe = desc[2];
          created = 1000L*Integer.parseInt(desc[3]);
          modified = 1000L*Integer.parseInt(desc[4]);
          activated = 1000L*Integer.parseInt(desc[5]);
          executed = 1000L*Integer.parseInt(desc[6]);

          Iterator iter = vector.iterator();
          while (iter.hasNext()) {
            String[] values = (String[])iter.next();
            if (Integer.parseInt(values[3].trim()) == COMMENT_COMMAND) {
              values[4] = values[20];
            }
          }

          set(vector);
        }
        catch (Exception ex) { throw ex; }
    }

    /**
     * Replaces the loaded rows and rebuilds edit from scratch with padding, discarding unsaved
     * edits.
     */
    public void set(Vector template) {
      this.template = template;
      edit = new Vector();
      mapEdit(true);
    }

    /**
     * Returns the nine visible cells of each row, trimmed. The rows come from edit, with its blank
     * padding, when isInsert is true, and from the loaded rows otherwise. Column 0 of the result
     * is raw index 2.
     */
    public String[][] get(boolean isInsert) {
        int len = isInsert ? edit.size() : template.size();
        String[][] data = new String[len][NUM_ELEMENTS];
        Iterator iter = isInsert ? edit.iterator() : template.iterator();
        int n = 0;
        while (iter.hasNext()) {
            String[] values = (String[])iter.next();
            for (int i = 0; i < NUM_ELEMENTS; i++) {
                data[n][i] = values[i+2].trim();
            }
            n++;
        }
        return data;
    }

    public int getStaID() { return staID; }
    public int getTmpID() { return tmpID; }

    public String getName() { return name; }
    public String getDesc() { return describe; }
    public long getCreated() { return created; }
    public long getModified() { return modified; }
    public long getActivated() { return activated; }
    public long getExecuted() { return executed; }

    public void setName(String s) { this.name = s; }
    public void setStaID(int id) { this.staID = id; }
    public void setTmpID(int id) { this.tmpID = id; }

    /**
     * Builds a blank 22-cell raw row: the three ids, command "0" (the null command), sixteen "0.0"
     * values, and two empty text cells at indices 20 and 21.
     */
    public static String[] getRow(int staID,int tmpID,int rowID) {

         String[] row = {
              "" + staID,
              "" + tmpID,
              "" + rowID,
              "0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "0.0",
              "","",
         };

         return row;
    }
    /**
     * True for the four commands whose first parameter is a device.
     */
    public static boolean isDevice(int cmd) {
        boolean isDevice =
                cmd == WAIT_DEVICE_COMMAND ||
                cmd == SET_DEVICE_COMMAND ||
                cmd == CHECK_DEVICE_COMMAND ||
                cmd == CTRL_DEVICE_COMMAND;
        return isDevice;
    }
    /**
     * True for the two commands that write a device value. Unlike the instance isSetting,
     * SET_LIMITS is not counted.
     */
    public static boolean isSetting(int cmd) {
        boolean isSet =
                cmd == SET_DEVICE_COMMAND ||
                cmd == CTRL_DEVICE_COMMAND;
        return isSet;
    }
    /**
     * Takes a row in table layout (command at index 1, parameters from index 2) and returns its
     * numeric parameters in column order. Unparsable text counts as 0. A column is kept if
     * DATUM_IGNORE marks it needed or its value is nonzero. For SET_DEVICE with parameters
     * "12","5.5","0",... the result is {12.0, 5.5}. The row may have at most nine cells, because
     * DATUM_IGNORE rows have seven entries.
     */
    public static double[] getData(String[] data) {
        int cmd = Integer.parseInt(data[1]);
        double[] d  = new double[data.length];
        int n = 0;

        for (int i = 2; i < data.length; i++) {
            double val = 0;
            try { val = Double.parseDouble(data[i]); } catch (Exception ex) {}

            if (!DATUM_IGNORE[cmd][i-2] || val != 0) {
              d[n] = val;
              n++;
            }
        }
        double[] found = new double[n];
        for (int i = 0; i < n; i++) { found[i] = d[i]; }
        return found;
    }

    /**
     * Uses table coordinates, so col is offset by 2 into the raw edit row. modify changes that row
     * in place.
     */
    public String get(int row,int col) { return ((String[])edit.get(row))[col+2]; }

    public void modify(int row,int col,String data) {
        String[] values = (String[])edit.get(row);
        values[col+2] = data;
    }

    /**
     * Renumbers the index cell of every remaining row to its position, then appends a blank row so
     * the edit list keeps its length.
     */
    public void delete(int row) {
        edit.remove(row);
        for (int i = 0; i < edit.size(); i++) {
           String[] values = (String[])edit.get(i);
           values[2] = "" + i;
        }
        edit.add(getRow(staID,tmpID,31));
    }

    /**
     * Inserts a blank row before row, shifting later rows down, and renumbers every index cell.
     * The list grows by one.
     */
    public void insert(int row) {
        edit.insertElementAt(getRow(staID,tmpID,row),row);

        for (int i = 0; i < edit.size(); i++) {
           String[] values = (String[])edit.get(i);
           values[2] = "" + i;
        }
    }

    /**
     * Collects edit rows in store format, stopping before the first null-command row (so trailing
     * padding is not saved) or at 4096 rows. Saved rows are renumbered from 0 and their index 21
     * is cleared. Comment rows move their text from index 4 back to index 20 and set index 4 to
     * "0"; other rows get an empty index 20. If the first row is a null command, nothing is
     * written and an exception is thrown. Every edit row needs at least 22 cells.
     */
    private void set(int staID,int tmpID) throws Exception {
      try {
        String[][] data = new String[4096][NUM_ELEMENTS+13];
        boolean isEnd = false;
        Iterator iter = edit.iterator();
        int n = 0;

        while (iter.hasNext() && isEnd == false && n < data.length) {
            String[] values = (String[])iter.next();
            int cmd = Integer.parseInt(values[3].trim());
            boolean isCom = (cmd == COMMENT_COMMAND);

            for (int i = 0; i < NUM_ELEMENTS+13; i++) {
               data[n][i] = values[i];
            }

            data[n][2] = "" + n;
            data[n][4] = (isCom) ? "0" : data[n][4];
            data[n][20] = (isCom) ? values[4] : "";
            data[n][21] = "";

            isEnd = (cmd == NULL_COMMAND);
            if (!isEnd) { n++; }
        }

        String[][] found = new String[n][];
        for (int i = 0; i < n; i++) { found[i] = data[i].clone(); }

        if (n > 0) { Database.setTemplateData(staID,tmpID,found); }
        else { throw new Exception("Attempt to save Empty Template"); }
      }
      catch (Exception ex) { throw ex; }
    }

    /**
     * Writes the descriptor first and then the rows, so if the row write fails the descriptor is
     * already stored.
     */
    public void set(int staID,int tmpID,String[] data) throws Exception {
       try {
         Database.setTemplate(staID,tmpID,data);
         set(staID,tmpID);
       }
       catch (Exception ex) { throw ex; }
    }

    /**
     * Returns the first id missing from the sequence 1, 2, 3, ..., read at index 1 of each entry;
     * this assumes the entries are sorted ascending. Ids 1, 2, 4 give 3, ids 1, 2, 3 give 4, and
     * an empty vector gives 1.
     */
    public static int getNewId(Vector templates) {

        int newID = 1;
        int i = 1;
        boolean isDone = false;

        Iterator iter = templates.iterator();
        while (!isDone && iter.hasNext()) {
            String[] data = (String[])iter.next();
            int id = Integer.parseInt(data[1].trim());
            isDone = (id != i);
            newID = (isDone) ? i : newID;
            i++;
        }
        newID = (isDone) ? newID : i;
        return newID;
    }

    /**
     * Stores the current edit rows as a new template under tmpID. It stamps created and modified
     * with the current time and zeroes activated and executed. The descriptor holds the ids, the
     * description, four timestamps in seconds, four zeros and two empty strings.
     */
    public void saveNew(int tmpID,String desc) throws Exception {
      try {
        this.tmpID = tmpID;
        describe = desc;
        created = System.currentTimeMillis();
        modified = created;
        activated = 0;
        executed = 0;

        String[] data = {
           "" + staID,
           "" + tmpID,
           desc,
           "" + (int)(created/1000),
           "" + (int)(modified/1000),
           "" + (int)(activated/1000),
           "" + (int)(executed/1000),
           "0",
           "0",
           "0",
           "0",
           "",
           ""
        };
        set(staID,tmpID,data);
      }
      catch (Exception ex) { throw ex; }
    }

    /**
     * Performs the same write as saveNew for the current tmpID, but only the description and
     * modified time change. created, activated and executed keep their loaded values.
     */
    public void overwrite(String desc) throws Exception {
      try {
        describe = desc;
        modified = System.currentTimeMillis();

        String[] data = {
           "" + this.staID,
           "" + tmpID,
           desc,
           "" + (int)(created/1000),
           "" + (int)(modified/1000),
           "" + (int)(activated/1000),
           "" + (int)(executed/1000),
           "0",
           "0",
           "0",
           "0",
           "",
           ""
        };
        set(staID,tmpID,data);
      }
      catch (Exception ex) { throw ex; }
    }

    /**
     * After removing the template, clears the station's active template if it was this one.
     * isActive looks up the station's active id, so it can still answer after the delete.
     */
    public void delete() throws Exception {
       try {
          Database.deleteTemplate(staID,tmpID);
          if (isActive()) Database.deactivateTemplate(staID);
       }
       catch (Exception ex) { throw ex; }
    }
    /**
     * Marks this template as the station's active one, which is the id isActive compares against.
     */
    public void activate() throws Exception {
       try {  Database.activateTemplate(staID,tmpID); }
       catch (Exception ex) { throw ex; }
    }

    /**
     * The trailing brackets make channelNames a String[][]. Slot 0 holds names for all 64 channels
     * and slot 1 names for enabled channels only, and channelIndices uses the same two slots.
     * limitMapping holds one "index@enabled@name@device@property" text per channel.
     */
    private String[] limitMapping = null,channelNames[] = null;
    private String[] channelDevices = null;
    private int[] channelProperties = null;
    private int[][] channelIndices = null;

    /**
     * Returns the cached array for the chosen slot if there is one. Otherwise it builds the names
     * from field 2 of each selected channel's mapping.
     */
    public String[] getChannelNames(boolean all) {
      if (limitMapping == null) { updateLimits(); }
      if (channelNames[all ? 0 : 1] != null) return channelNames[all ? 0 : 1];
      else {
        String[] names = new String[getChannelLength(all)];
        int[] indices = getChannelIndices(all);
        for (int i = 0; i < names.length; i++) { names[i] = resolve(limitMapping[indices[i]])[2]; }
        return names;
      }
    }
    /**
     * Field 3 of every channel's mapping, cached once updateLimits has run.
     */
    public String[] getChannelDevices() {
      if (limitMapping == null) { updateLimits(); }
      if (channelDevices != null) return channelDevices;
      else {
        String[] devices = new String[limitMapping.length];
        for (int i = 0; i < limitMapping.length; i++) { devices[i] = resolve(limitMapping[i])[3]; }
        return devices;
      }
    }
    public int[] getChannelProperties() {
      if (limitMapping == null) { updateLimits(); }
      if (channelProperties != null) return channelProperties;
      else {
        int[] properties = new int[limitMapping.length];
        for (int i = 0; i < limitMapping.length; i++) {
           String property = resolve(limitMapping[i])[4];
           // "r" channels map to property 12, all others to 13
           properties[i] = (property.equals("r")) ? 12 : 13;
        }
        return properties;
      }
    }
    /**
     * With all set, the length is fixed at 64. Otherwise it counts channels whose enabled field is
     * not "0". limitMapping must already be loaded.
     */
    public int getChannelLength(boolean all) {
        int length = (all) ? 64 : 0;
        for (int i = 0; (!all && i < limitMapping.length); i++) {
             length += ("0".equals(resolve(limitMapping[i])[1])) ? 0 : 1;
        }
        return length;
    }
    /**
     * Lists channel numbers: all 64 in order, or only the enabled ones. If only channels 3 and 7
     * are enabled, slot 1 is {3, 7}.
     */
    public int[] getChannelIndices(boolean all) {
        if (limitMapping == null) { updateLimits(); }
        if (channelIndices[all ? 0 : 1] != null) return channelIndices[all ? 0 : 1];
        else {
            int[] indices = new int[getChannelLength(all)];
            int j = 0;
            for (int i = 0; i < limitMapping.length; i++) {
               if (all || !("0".equals(resolve(limitMapping[i])[1]))) { indices[j++] = i; }
            }
            return indices;
        }
    }
    /**
     * Maps a position among the enabled channels to its channel number. With enabled channels {3,
     * 7}, mapChannel(1) gives 7.
     */
    public int mapChannel(int index) { return channelIndices[1][index]; }
    /**
     * Splits a mapping text on "@" into index, enabled flag, name, device and property, each
     * trimmed. Fields missing from the text keep the defaults "0", "0", "Empty", "null", "r". A
     * sixth token overruns the array; that is caught and printed, and the five filled fields are
     * returned.
     */
    private String[] resolve(String text) {
        String[] result = { "0","0","Empty","null","r" };
        try {
            StringTokenizer tokenizer = new StringTokenizer(text,"@");
            int n = 0;
            while (tokenizer.hasMoreTokens()) { result[n++] = tokenizer.nextToken().trim(); }
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return result;
    }

    /**
     * Parsed mapping for each of the 64 channels, five fields per row.
     */
    public String[][] getChannelMapping() {
      String[][] mapping = new String[64][5];
      for (int i = 0; i < limitMapping.length; i++) { mapping[i] = resolve(limitMapping[i]); }
      return mapping;
    }

    /**
     * enabled[i] is true unless channel i's enabled field is "0".
     */
    public boolean[] getChannelEnabled() {
      boolean[] enabled = new boolean[64];
      for (int i = 0; i < limitMapping.length; i++) { enabled[i] = !("0".equals(resolve(limitMapping[i])[1])); }
      return enabled;
    }

    /**
     * Rebuilds the 64-slot mapping. Each channel number takes the first Database entry whose index
     * field equals it; otherwise it gets a disabled placeholder named "Channel i **EMPTY **". The
     * caches are reset before the getters run, because each getter returns its cached value
     * whenever one exists. Any failure is swallowed.
     */
    public void updateLimits() {
      try {
        limitMapping = Database.getLimitMapping();
        String[] mapping = new String[64];
        for (int i = 0; i < mapping.length; i++) {
          String text = i + " @ 0 @ Channel " + i + " **EMPTY ** @ null @ r";
          boolean found = false;
          for (int j = 0; (!found && j < limitMapping.length); j++) {
            String[] find = resolve(limitMapping[j]);
            found = (Integer.parseInt(find[0]) == i);
            text = (found) ? find[0] + "@" + find[1] + "@" + find[2] + "@" + find[3] + "@" + find[4] : text;
          }
          mapping[i] = text;
        }

        limitMapping = mapping;
        channelDevices = null;
        channelProperties = null;
        channelNames = new String[2][];
        channelIndices = new int[2][];
        channelNames[0] = getChannelNames(true);
        channelNames[1] = getChannelNames(false);
        channelDevices = getChannelDevices();
        channelProperties = getChannelProperties();
        channelIndices[0] = getChannelIndices(true);
        channelIndices[1] = getChannelIndices(false);
      }
      catch (Exception ex) {}
    }

    /**
     * Joins the four timestamps into one line. Each label after the first carries its own " : "
     * separator, and a zero time prints as not applicable instead of as the epoch.
     */
    public String toolTip() {
      String tip = "";
      String[] labels = { "Created"," : Modified"," : Operational"," : Executed" };
      long[] dates = { created,modified,activated,executed };
      for (int i = 0; i < labels.length; i++) {
          String date = (dates[i] == 0) ? "****Not  Applicable****"
            : "" + DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.MEDIUM).format(new Date(dates[i]));
            tip = tip.concat(labels[i]+" "+date);
        }
      return tip;
    }

    /**
     * Checks the edit rows in order and stops at the first problem, showing one dialog for it.
     * Every cell is parsed as a double, and text reads as 0, so a device row's cell at index 4
     * must hold a positive number. SET_LIMITS rows must follow each other directly: rows 5, 6 and
     * 9 fail at row 9. After a null command, every later row must also be null, which the padding
     * rows are.
     */
    public boolean isValidated(Component comp) {
      boolean isValid = true;
      boolean isDone = false;
      int last = -1;
      for (int i = 0; isValid && i < edit.size(); i++) {
        String[] data = (String[])edit.get(i);
        double[] ddata = new double[data.length];
        for (int j = 0; j < data.length; j++) {
            try { ddata[j] = Double.parseDouble(data[j].trim()); } catch (Exception ex) {}
        }
        int cmdID = (int)ddata[3];

             if (isDevice(cmdID) && ddata[4] <= 0) { isValid = false;JOptionPane.showMessageDialog(comp,"Row " + i + " : Invalid Device found"); }
        else if (cmdID == SET_LIMITS_COMMAND && i != last + 1 && last != -1) { isValid = false;JOptionPane.showMessageDialog(comp,"Row " + i + " : Channel Limits must be grouped together"); }
        else if (isDone && cmdID != NULL_COMMAND) { isValid = false;JOptionPane.showMessageDialog(comp,"Row " + i + " : No Operations allowed after Null Operation"); }
                 last = (cmdID == SET_LIMITS_COMMAND) ? i : last;
                 isDone = isDone || cmdID == NULL_COMMAND;
        }
      return isValid;
    }

    /**
     * True if any loaded row controls or sets a device or sets limits. Unsaved edits are not
     * considered.
     */
    public boolean isSetting() {
      boolean isSetting = false;
      for (int i = 0; (!isSetting && i < template.size()); i++) {
        String[] data = (String[])template.get(i);
        int cmdID = (int)Double.parseDouble(data[3]);
        isSetting = cmdID == CTRL_DEVICE_COMMAND || cmdID == SET_DEVICE_COMMAND || cmdID == SET_LIMITS_COMMAND;
      }
      return isSetting;
    }

    /**
     * True only when this template's id is positive and equals the station's active id in
     * Database. A failed lookup counts as inactive.
     */
    public boolean isActive() {
      boolean isActive = false;
      try {
        int actID = Database.getTemplateActivity(staID);
        isActive = (tmpID > 0 && actID > 0 && tmpID == actID);
      }
      catch (Exception ex) {}
      return isActive;
    }
}
