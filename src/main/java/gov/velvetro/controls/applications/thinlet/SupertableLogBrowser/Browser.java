/*
 * Builds a Thinlet window that queries a log service and shows the results in a table. The
 * constructor loads Browser.xml, fetches column names from a remote XML file, labels the
 * column-select dialog with them and sets T1/T2 to the last 24 hours. Each time value is held in
 * six widgets per prefix (year, month, mday, h, min, sec), read and written through one shared
 * static Calendar, so getTime, setTime, roll and setRelative all change the same instance. proceed
 * builds an st_log.jsp request and passes the response to parseXML; the startElement, characters
 * and endElement callbacks then fill the "results" table or show an error. The results can be
 * copied as tab-separated text to the clipboard or a file, and selecting a row opens a details
 * dialog.
 */
package gov.velvetro.controls.applications.thinlet.SupertableLogBrowser;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import thinlet.FrameLauncher;

public class Browser extends CommonThinlet {

	private static final long serialVersionUID = 1L;
	/**
	 * Column count used when no names can be read, the minimum length of headers, and the range
	 * the select-all and deselect-all loops cover (col0 to col142).
	 */
	private static int nColumns = 143;

    /**
     * Launch it as a frame
     */
    public static void main(String[] args)  {
        new FrameLauncher("Supertable Log Browser", new Browser(), 1000, 900);
    }

    /**
     * Returns one label per column index, each as "index.name". A failure anywhere in fetching or
     * reading the file returns plain "col i" labels for nColumns columns.
     */
    static String[] readHeaders() {
        // Captures the name and n attributes of a <line> tag, which must sit on one input line
        // with name before n. A repeated n overwrites the earlier name in the TreeMap, so the last
        // one wins.
        Pattern headersPattern = Pattern.compile("<line[^>]+name=\"([^\"]+)\"[^>]+n=\"(\\d+)\"");
        TreeMap<Integer, String> names = new TreeMap<Integer, String>();
        try {
            URL u=new URL("http://www.controls.example/javaapplications/xml_write/sda_reports/supertable.xml");
            BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()));
            String line = null;
            while (true) {
                line = br.readLine();
                if (null != line) {
                    for (Matcher m = headersPattern.matcher(line); m.find();) {
                        names.put(new Integer(m.group(2)), m.group(1));
                    }
                }
                // The null check comes after matching, so the last line read is still scanned
                // before the loop ends.
                if (null == line) break;
            }
            try {
                br.close();
            } catch (Exception exc) {
                // do nothing
            }
        } catch (Exception exc) {
            String[] n = new String[nColumns];
            for (int i = 0; i < nColumns; i++) {
                n[i] = "col " + Integer.toString(i);
            }
            return n;
        }
        // The array is never shorter than nColumns. With 3 names found, indices 0 to 2 get names
        // and indices 3 to 142 get "col 3" to "col 142".
        String[] n = new String[Math.max(nColumns, names.size())];
        for (int i = 0; i < n.length; i++) {
            if (names.size() > 0) {
                // Names are placed by sort rank, not by the value of n: with n = 0, 1, 3 the third
                // name lands at index 2. Escaped "&gt;" is turned back into ">".
                n[i] = Integer.toString(i) + '.' + names.remove(names.firstKey()).replaceAll("&gt;", ">");
            } else {
                n[i] = "col " + Integer.toString(i);
            }
        }
        return n;
    }

    /**
     * Order matters: Browser.xml must be added before setT1T2Enabled and setTime look up its
     * widgets, and headers must be read before the dialog checkboxes are labelled. A failed parse
     * is only printed, and construction goes on.
     */
    public Browser() {
        try {
            add(parse("Browser.xml"));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        headers = readHeaders();
        try {
            rebuildColumnsDialog = parse("ColumnSelectDialog.xml");
            for (int i = 0; i < headers.length; i++) {
                setString(find(rebuildColumnsDialog, "col" + i), "text", headers[i]);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        setT1T2Enabled(false);
        setTime("t2", new Date());
        // T1 starts 86400000 ms (24 hours) before now.
        setTime("t1", new Date(System.currentTimeMillis() - 86400000L));
        // Base URL that proceed appends st_log.jsp to.
        context = "http://www.controls.example/SDAMisc/";
    }

    private Object rebuildColumnsDialog = null;
    private String[] headers = null;
    /**
     * Static, so every Browser instance and every time method share one calendar. setRelative
     * leaves its result here before writing it to the widgets.
     */
    protected static Calendar cal = GregorianCalendar.getInstance();

    /**
     * The month comes from the selected index of the month widget, which matches Calendar's
     * 0-based MONTH. The other fields are parsed from text, so a non-numeric entry throws
     * NumberFormatException. cal.set does not touch MILLISECOND, so the result keeps whatever
     * milliseconds cal held before.
     */
    public Date getTime(String prefix) {
        initializeContextFromApplet();
        cal.set(
            Integer.parseInt(getString(find(prefix + "_year"), "text")),
            getInteger(find(prefix + "_month"), "selected"),
            Integer.parseInt(getString(find(prefix + "_mday"), "text")),
            Integer.parseInt(getString(find(prefix + "_h"), "text")),
            Integer.parseInt(getString(find(prefix + "_min"), "text")),
            Integer.parseInt(getString(find(prefix + "_sec"), "text"))
        );
        return cal.getTime();
    }

    /**
     * Writes the inverse of getTime: the month goes back as a selected index, and every other
     * field goes back as text in 24-hour form.
     */
    public void setTime(String prefix, Date d) {
        initializeContextFromApplet();
        cal.setTime(d);
        setString(find(prefix + "_year"), "text", Integer.toString(cal.get(Calendar.YEAR)));
        setInteger(find(prefix + "_month"), "selected", cal.get(Calendar.MONTH));
        setString(find(prefix + "_mday"), "text", Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
        setString(find(prefix + "_h"), "text", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
        setString(find(prefix + "_min"), "text", Integer.toString(cal.get(Calendar.MINUTE)));
        setString(find(prefix + "_sec"), "text", Integer.toString(cal.get(Calendar.SECOND)));
    }

    public void setT2Now() {
        setTime("t2", new Date());
    }

    /**
     * Moves one calendar field by n. Carries into the year by hand, because Calendar.roll would
     * wrap the field without changing the year. For example, MONTH in February (1) with n = -3
     * gives cur = -2, which becomes 10 after adding 12, with the year rolled back once: November
     * of the year before. From February with n = 14, cur = 15, which becomes 3 with the year
     * rolled forward: April of the next year.
     */
    protected void roll(int what, int n) {
        initializeContextFromApplet();
        int cur = cal.get(what) + n;
        switch (what) {
            case Calendar.YEAR:
                // YEAR has nothing above it to carry into, so Calendar.roll is enough.
                cal.roll(what, n);
                break;
            default:
            for (; cur < 0; cur += 1 + cal.getMaximum(what)) {
                cal.roll(Calendar.YEAR, -1);
            }
            for (; cur > cal.getMaximum(what);) {
                cur -= cal.getMaximum(what) + 1;
                cal.roll(Calendar.YEAR, 1);
            }
            cal.set(what, cur);
            break;
        }
    }

    /**
     * Only the first two characters of the clicked widget's name are kept, so it must start with
     * the target prefix, such as t1 or t2. Year and month offsets go through roll and follow
     * calendar lengths. Weeks, days, hours and minutes are subtracted or added as fixed
     * milliseconds.
     */
    public void setRelative(Object o) {
        initializeContextFromApplet();
        String prefix = getString(o, "name").substring(0, 2);
        String what = getString(find(prefix + "_what"), "text");
        String num = getString(find(prefix + "_rel"), "text");
        int n;
        try {
            n = Integer.parseInt(num);
        } catch (Exception exc) {
            // An empty or non-numeric count is taken as 1.
            n = 1;
        }
        if (what.equals("year ago")) {
            cal.setTime(new Date());
            roll(Calendar.YEAR, -n);
        } else if (what.equals("month ago")) {
            cal.setTime(new Date());
            roll(Calendar.MONTH, -n);
        } else if (what.equals("weeks ago")) {
            // The long literals keep the product in long arithmetic. For example, n = 2 weeks
            // gives 1,209,600,000 ms.
            cal.setTimeInMillis(System.currentTimeMillis() - n * 7L * 24L * 60L * 60L * 1000L);
        } else if (what.equals("days ago")) {
            cal.setTimeInMillis(System.currentTimeMillis() - n * 24L * 60L * 60L * 1000L);
        } else if (what.equals("hours ago")) {
            cal.setTimeInMillis(System.currentTimeMillis() - n * 60L * 60L * 1000L);
        } else if (what.equals("min ago")) {
            cal.setTimeInMillis(System.currentTimeMillis() - n * 60L * 1000L);
        } else if (what.equals("now")) {
            cal.setTimeInMillis(System.currentTimeMillis());
        } else if (what.equals("yesterday")) {
            // Ignores the count: always exactly 24 hours back.
            cal.setTimeInMillis(System.currentTimeMillis() - 86400000L);
        } else if (what.equals("year before T2")) {
            // getTime itself overwrites cal, so it must run before cal.setTime takes its result.
            cal.setTime(getTime("t2"));
            roll(Calendar.YEAR, -n);
        } else if (what.equals("month before T2")) {
            cal.setTime(getTime("t2"));
            roll(Calendar.MONTH, -n);
        } else if (what.equals("weeks before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime() - n * 7L * 24L * 60L * 60L * 1000L);
        } else if (what.equals("days before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime() - n * 24L * 60L * 60L * 1000L);
        } else if (what.equals("hours before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime() - n * 60L * 60L * 1000L);
        } else if (what.equals("min before T2")) {
            cal.setTimeInMillis(getTime("t2").getTime() - n * 60L * 1000L);
        } else if (what.equals("year after T1")) {
            cal.setTime(getTime("t1"));
            roll(Calendar.YEAR, n);
        } else if (what.equals("month after T1")) {
            cal.setTime(getTime("t1"));
            roll(Calendar.MONTH, n);
        } else if (what.equals("weeks after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime() + n * 7L * 24L * 60L * 60L * 1000L);
        } else if (what.equals("days after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime() + n * 24L * 60L * 60L * 1000L);
        } else if (what.equals("hours after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime() + n * 60L * 60L * 1000L);
        } else if (what.equals("min after T1")) {
            cal.setTimeInMillis(getTime("t1").getTime() + n * 60L * 1000L);
        }
        setTime(prefix, cal.getTime());
    }

    public void exit() {
        System.exit(0);
    }

    public void selectAllDialog() {
        for (int i = 0; i < nColumns; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + i), "selected", true);
        }
    }

    public void deselectAllDialog() {
        for (int i = 0; i < nColumns; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + i), "selected", false);
        }
    }

    /**
     * Fixed groups of checkbox indices, which are also indices into headers, toggled together by
     * the matching select and deselect methods.
     */
    private int[] osdaIdx = { 29,32,34,35,36,37,39,40,41,42,44,45,46,47,48,50,51,52,53,54,55,57,58,59,60,61,63,64,65,66,67,68,70,71,72,73,74 };
    private int[] reportIdx = { 10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,30,31,33,38,43,49,56,62,75,76,77,78,79,80,81,82,83,84,85,86,87,88,89,90,91,92,93 };
    private int[] dbIdx = {1,2,3,4,5,6,7,8,69};

    public void selectOSDADialog() {
        for (int i = 0; i < osdaIdx.length; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + osdaIdx[i]), "selected", true);
        }
    }

    public void deselectOSDADialog() {
        for (int i = 0; i < osdaIdx.length; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + osdaIdx[i]), "selected", false);
        }
    }

    public void selectReportDialog() {
        for (int i = 0; i < reportIdx.length; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + reportIdx[i]), "selected", true);
        }
    }

    public void deselectReportDialog() {
        for (int i = 0; i < reportIdx.length; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + reportIdx[i]), "selected", false);
        }
    }

    public void selectDBDialog() {
        for (int i = 0; i < dbIdx.length; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + dbIdx[i]), "selected", true);
        }
    }

    public void deselectDBDialog() {
        for (int i = 0; i < dbIdx.length; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + dbIdx[i]), "selected", false);
        }
    }

    /**
     * Closes the dialog first; its checkboxes can still be read afterwards. Writes a comma list of
     * the checked indices into "columns", or "all" when every box is checked. For example, boxes
     * 1, 2 and 5 give "1,2,5" once the trailing comma is dropped. No box checked gives an empty
     * string.
     */
    public void doSetColumns() {
        initializeContextFromApplet();
        remove(rebuildColumnsDialog);
        StringBuffer sb = new StringBuffer();
        boolean all = true;
        for (int i = 0; i < headers.length; i++) {
            boolean flag = getBoolean(find(rebuildColumnsDialog, "col" + i), "selected");
            if (flag) {
                sb.append(i).append(',');
            }
            all &= flag;
        }
        if (all) {
            setString(find("columns"), "text", "all");
        } else {
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            setString(find("columns"), "text", sb.toString());
        }
    }

    /**
     * Does the reverse of doSetColumns: splits the "columns" text on commas and spaces and checks
     * the matching boxes before showing the dialog. For example, "3, x, 7" checks boxes 3 and 7,
     * and x is skipped. "all" checks every box.
     */
    public void showSelectColumnDialog() {
        initializeContextFromApplet();
        StringTokenizer st = new StringTokenizer(getString(find("columns"), "text").trim(), ", ");
        Set<Integer> cols = new HashSet<Integer>();
        boolean all = false;
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equalsIgnoreCase("all")) {
                all = true;
                break;
            }
            try {
                Integer col = new Integer(tok);
                if (-1 != col.intValue()) {
                    cols.add(col);
                } else {
                    // A -1 token drops any indices read before it and checks no box.
                    all = false;
                    cols.clear();
                    break;
                }
            } catch (Exception exc) {
                // ignore incorrect tokens
            }
        }
        for (int i = 0; i < headers.length; i++) {
            setBoolean(find(rebuildColumnsDialog, "col" + i), "selected", all || cols.contains(new Integer(i)) );
        }
        add(rebuildColumnsDialog);
    }

    /**
     * Enables or disables every child of the t1t2panel container.
     */
    public void setT1T2Enabled(boolean enabled) {
        for (int i = 0; i < getCount(find("t1t2panel")); i++) {
            setBoolean(getItem(find("t1t2panel"), i), "enabled", enabled);
        }
    }

    /**
     * Sends shots and columns as entered, plus t1 and t2 as epoch milliseconds only when the "use
     * t1-t2" checkbox is selected. Any failure in building the URL, connecting or parsing ends in
     * a message box.
     */
    public void proceed() {
        initializeContextFromApplet();
        try {
            StringBuffer reqSB = new StringBuffer(context);
            reqSB.append("st_log.jsp?shots=")
            .append(getString(find("shots"), "text"))
            .append("&columns=")
            .append(getString(find("columns"), "text"));
            if (getBoolean(find("use t1-t2"), "selected")) {
                reqSB.append("&t1=").append(getTime("t1").getTime())
                .append("&t2=").append(getTime("t2").getTime());
            }
            // Only whitespace is encoded, as %20; every other character goes into the URL as
            // typed.
            String req = reqSB.toString().replaceAll("\\s", "%20");
            URL url = new URL(req);
            InputStream is = url.openStream();
            parseXML(is);
            try {
                is.close();
            } catch (Exception exxc) {
                // do nothing
            }
        } catch (Exception exc) {
        	messageBox("Unsuccessful:\n" + exc.getCause()+"\n"+exc.getMessage()+"\n" + exc.getStackTrace().toString());
        }
    }

    /**
     * Parser state shared by the three callbacks. A non-null content means text is being
     * collected; a non-null curRow means that text belongs to a table row.
     */
    private Object curRow = null;
    private StringBuffer content = null;

    /**
     * results clears the table. row adds a row with four cells from the shot, col, time and
     * message attributes and starts collecting its text. error starts collecting text with no row.
     * Any other element leaves the state unchanged.
     */
    public void startElement(String name, Hashtable attr) {
        if ("results".equalsIgnoreCase(name)) {
            removeAll(find("results"));
        } else if ("row".equalsIgnoreCase(name)) {
            curRow = create("row");
            add(find("results"), curRow);
            Object cell = create("cell");
            setString(cell, "text", (String)attr.get("shot"));
            add(curRow, cell);
            cell = create("cell");
            setString(cell, "text", (String)attr.get("col"));
            add(curRow, cell);
            cell = create("cell");
            setString(cell, "text", (String)attr.get("time"));
            add(curRow, cell);
            cell = create("cell");
            setString(cell, "text", (String)attr.get("message"));
            add(curRow, cell);
            content = new StringBuffer();
        } else if ("error".equalsIgnoreCase(name)) {
            content = new StringBuffer();
            curRow = null;
        }
    }

    public void characters(String s) {
        if (content != null) {
            content.append(s);
        }
    }

    /**
     * Any closing tag ends collection. A row gets its collected text as a fifth cell, and an error
     * shows its text in a message box. The closing tag of results finds no state and does nothing.
     */
    public void endElement() {
        if (content != null && curRow != null) {
            Object cell = create("cell");
            setString(cell, "text", content.toString());
            add(curRow, cell);
        } else if (content != null) {
            // error element: show its text
            messageBox(content.toString());
        }
        content = null;
        curRow = null;
    }

    /**
     * Copies the whole table, header line included, as tab-separated text.
     */
    public void allToClipboard() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection ss = new StringSelection(getCVSAll(false));
        cb.setContents(ss, ss);
    }

    private JFileChooser chooser = null;

    /**
     * Accepts directories so the user can browse, and any name ending in "txt", case-sensitive and
     * with or without a dot.
     */
    private FileFilter txtFilter = new FileFilter() {

        public final boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            if (f.getName().endsWith("txt")) {
                return true;
            }
            return false;
        }

        public final String getDescription() {
            return "text files";
        }

    };

    /**
     * The chooser is created on first use and then reused, so it opens in the directory used last
     * time. Cancelling returns without a message. The text is written in the platform default
     * charset.
     */
    private void saveToText(boolean selected) {
        try {
            if (chooser == null) {
                chooser = new JFileChooser();
            }
            chooser.setFileFilter(txtFilter);
            int returnVal = chooser.showSaveDialog((Frame) getParent());
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            FileOutputStream fout = new FileOutputStream(
                    chooser.getSelectedFile());
            fout.write(getCVSAll(selected).getBytes());
            fout.close();
            messageBox("Saved successfully to "
                    + chooser.getSelectedFile().getName());

        } catch (Exception ee) {
            ee.printStackTrace();
            messageBox("Not saved! reason unknown!");
        }
    }

    public void saveToText() {
        saveToText(false);
    }

    public void saveToTextSelected() {
        saveToText(true);
    }

    /**
     * Builds a header line followed by one line per row, or per selected row only when selected is
     * true. Fields are separated by tabs, lines by '\n', with no final newline. A null cell text
     * becomes a single space so the fields stay aligned. At least one header column is needed.
     */
    private String getCVSAll(boolean selected) {
        Object table = find("results");
        Object[] cols = getItems(getWidget(table, "header"));
        char divider = '\t';
        StringBuffer sb = new StringBuffer(getString(cols[0], "text"));
        for (int i = 1; i < cols.length; i++) {
            sb.append(divider).append(getString(cols[i], "text"));
        }
        for (int i = 0; i < getCount(table); i++) {
            if (!selected || getBoolean(getItem(table, i), "selected")) {
                Object[] cells = getItems(getItem(table, i));
                String text = getString(cells[0], "text");
                if (text == null)
                    text = " ";
                sb.append('\n').append(text);
                for (int j = 1; j < cells.length; j++) {
                    text = getString(cells[j], "text");
                    if (text == null)
                        text = " ";
                    sb.append(divider).append(text);
                }
            }
        }
        return sb.toString();
    }

    private Object detailsDialog = null;

    /**
     * The dialog is parsed once and reused. Cells 0 to 4 are shot, column, time, message and the
     * text cell added by endElement.
     */
    public void tableSelect() {
        Object row = getSelectedItem(find("results"));
        if (row == null)
            return;
        if (detailsDialog == null) {
            try {
                detailsDialog = parse("detailsDialog.xml");
            } catch (Exception exc) {
            	messageBox("detailsDialog.xml not found or has problem with parsing.");
                return;
            }
        }
        setString(find(detailsDialog, "shot"), "text", getString(getItem(row, 0), "text"));
        setString(find(detailsDialog, "column"), "text", getString(getItem(row, 1), "text"));
        // A column of "-1" shows "undefined"; any other value indexes headers, so a column of "12"
        // shows headers[12].
        if ("-1".equals(getString(getItem(row, 1), "text"))) {
            setString(find(detailsDialog, "col_name"), "text", "undefined");
        } else {
            setString(find(detailsDialog, "col_name"), "text", headers[Integer.parseInt(getString(getItem(row, 1), "text"))]);
        }
        setString(find(detailsDialog, "time"), "text", getString(getItem(row, 2), "text"));
        setString(find(detailsDialog, "message"), "text", getString(getItem(row, 3), "text"));
        setString(find(detailsDialog, "details"), "text", getString(getItem(row, 4), "text"));
        this.add(detailsDialog);
    }

}
