/*
 * Shows detector results in a table, one row per device type and pair of cortege keys, built from
 * lists of corteges (Object arrays) whose element 8 maps column names to values. The first
 * construction loads detector index and position maps from a server into static fields, which are
 * then shared by all instances; append orders the data columns by one of these maps. append takes
 * in the caller's lists and empties them, storing per-row "values" and "counts" arrays that
 * switchCountsAndValues swaps into the cells. Other methods copy or export the table as delimited
 * text and hide or show data columns through a dialog, where width 0 means hidden.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SdaBpmResults extends CommonThinlet{
	/**
	 * Values for append's order argument: T39 sorts columns by detector index, RELATIVE by
	 * position with the 'V' offset, RELATIVE_MIXED by raw position, and any other value (such as
	 * NOTHING) by plain string order.
	 */
	private final static int T39 = 0;
	private final static int RELATIVE = 1;
	private final static int RELATIVE_MIXED = 2;
	private final static int NOTHING = 3;
	private static SimpleDateFormat sdf;
	private static DecimalFormat df;

	/**
	 * Index-aligned with devPatterns; every pattern is anchored at the end of the name and ignores
	 * case.
	 */
	static String[] devTypes =
		new String[] {"snapshot", "disp. frame", "flash", "profile"};
	static Pattern[] devPatterns =
		new Pattern[] {
			Pattern.compile("BPSN$", Pattern.CASE_INSENSITIVE),
			Pattern.compile("BPDF$", Pattern.CASE_INSENSITIVE),
			Pattern.compile(
				"FLS(?:H|(\\d))$",
				Pattern.CASE_INSENSITIVE),
			Pattern.compile(
				"(?:BP(\\d\\d)|PR(\\d\\d)|BPPR|PR(\\d\\d)|BPP(\\d)|PROF|PRO(\\d))$",
				Pattern.CASE_INSENSITIVE)};

	/**
	 * The first pattern that matches wins, so pattern order matters. Flash and profile names get
	 * their first non-null capture group, or "0", as a prefix: "ABCFLS2" gives "2 flash",
	 * "ABCFLSH" gives "0 flash" and "ABCPR07" gives "07 profile".
	 */
	public String getDeviceType(String deviceName) {
		for (int i = 0; i < devPatterns.length; i++) {
			Matcher m = devPatterns[i].matcher(deviceName);
			if (m.find()) {
				if (i == 2 || i == 3) {
					String n = "0";
					for (int j = 1; j <= m.groupCount(); j++) {
						if (m.group(j) != null) {
							n = m.group(j);
							break;
						}
					}
					return n + " " + devTypes[i];
				} else
					return devTypes[i];
			}
		}
		return "unknown";
	}
	/**
	 * Maps are loaded only while orderMap is still null. Any failure to load them or to parse the
	 * layout ends the JVM.
	 */
	public SdaBpmResults(List corteges, int order, boolean position) {
		if (orderMap == null) {
			try {
				String WebServer;
				try {
					ResourceBundle rb =
						ResourceBundle.getBundle("gov/velvetro/controls/applications/thinlet/bpmdata/SdaBpmExtractor");
					// The base address is taken from the bundle's application.WebServer key; if
					// the bundle or the key is missing, the built-in address below is used.
					WebServer = rb.getString("application.WebServer");
				} catch (Exception exc) {
					WebServer = "http://bpm-server.example:8000/SDAViewersServlets/";
				}
				orderMap = new HashMap();
				relative = new HashMap();
				relativeSeparated = new HashMap();
				// Reads base + "bpmOrder"; each detector element supplies a name, an integer index
				// and a double position.
				Object dom =
					parseDOM(
						(new URL(WebServer + "bpmOrder")).openStream());
				for (int i = 0;
					i < getDOMCount(dom, "detector");
					i++) {
					Object detector = getDOMNode(dom, "detector", i);
					String name = getDOMAttribute(detector, "name");
					orderMap.put(
						name,
						new Integer(getDOMAttribute(detector, "index")));
					double p =
						Double.parseDouble(
							getDOMAttribute(detector, "position"));
					relative.put(name, new Double(p));
					// Names with 'V' as their third character get 1e6 added, so in RELATIVE order
					// they sort after the other names as long as real positions stay below 1e6;
					// for example, 12.5 becomes 1000012.5. A name shorter than three characters
					// throws here, which leads to the exit below.
					if (name.charAt(2) == 'V')
						p += 1e6;
					relativeSeparated.put(name, new Double(p));
				}
				dom = null;
			} catch (Exception halt) {
				halt.printStackTrace();
				System.exit(1);
			}
		}
		try {
			add(parse("BPMResults.xml"));
		} catch (Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		}
		// These formatters are static and are reassigned by each new instance.
		sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		df = new DecimalFormat("#####0.000");
		init(corteges, order, position);
	}
	/**
	 * Removes every existing row, including any position row, before appending.
	 */
	public void init(List corteges, int order, boolean position) {
		removeAll(find("table"));
		append(corteges, order, position);
	}
	
	/**
	 * Shared by all instances: name to Integer index, name to Double position, and name to
	 * position with the 'V' offset.
	 */
	static private Map orderMap = null;
	static private Map relative = null;
	static private Map relativeSeparated = null;

	/**
	 * Compares by the map value of each string's first space-separated token, upper-cased; equal
	 * keys fall back to full string order. Names missing from the map sort before mapped ones and
	 * among themselves by string; for example, with ABC→3 and DEF→1, "DEF x" comes before "ABC y".
	 */
	private static class OrderedComparator implements Comparator {
		private Map m;
		OrderedComparator(Map m) {
			this.m = m;
		}
		public int compare(Object o1, Object o2) {
			StringTokenizer st =
				new StringTokenizer(o1.toString(), " ");
			Comparable key1 =
				(Comparable)m.get(
					st.nextToken().toUpperCase().trim());
			st = new StringTokenizer(o2.toString(), " ");
			Comparable key2 =
				(Comparable)m.get(
					st.nextToken().toUpperCase().trim());
			if (key1 != null && key2 != null) {
				int res = key1.compareTo(key2);
				return res != 0 ? res : o1.toString().compareTo(o2.toString());
			}
			if (key1 == null && key2 == null)
				return o1.toString().compareTo(o2.toString());
			if (key1 == null)
				return -1;
			if (key2 == null)
				return 1;
			return 0;
		}
		/**
		 * Two comparators are equal only when they share the same map instance.
		 */
		public boolean equals(Object obj) {
			return
				obj instanceof OrderedComparator
					&& m == ((OrderedComparator)obj).m;
		}

	}

	/**
	 * Clears the counts toggle and refreshes the cells first, so even an empty list leaves the
	 * table showing values.
	 */
	public void append(List corteges, int order, boolean position) {
		setBoolean(find("val_counts"), "selected", false);
		switchCountsAndValues();
		Object table = find("table");
		if (corteges.size() == 0)
			return;
		// Columns 0-5 are fixed (type, elements 1, 4, 11 and 5, then the timestamp); data columns
		// left from an earlier call are dropped.
		while (getCount(getWidget(table, "header")) > 6) {
			remove(getItem(getWidget(table, "header"), 6));
		}
		// Gathers the keys of every data map; duplicate names collapse into one column.
		Set name2column = null;
		switch (order) {
			case T39 :
				name2column =
					new TreeSet(new OrderedComparator(orderMap));
				break;
			case RELATIVE :
				name2column =
					new TreeSet(
						new OrderedComparator(relativeSeparated));
				break;
			case RELATIVE_MIXED :
				name2column =
					new TreeSet(new OrderedComparator(relative));
				break;
			default :
				name2column = new TreeSet();
		}
		for (Iterator iter = corteges.iterator();
			iter.hasNext();
			) {
			Object[] cortege = (Object[]) iter.next();
			Map dataRow = (Map) cortege[8];
			name2column.addAll(dataRow.keySet());
		}
		for (Iterator iter = name2column.iterator();
			iter.hasNext();
			) {
			String n = (String) iter.next();
			if (n.startsWith("*")) { // keys prefixed with '*' hold counts, not columns
				iter.remove();
				continue;
			}
			// 120 is the same width that hideShowColumnsOK restores for shown columns.
			Object col = create("column");
			setString(col, "text", n);
			setInteger(col, "width", 120);
			add(getWidget(table, "header"), col);
		}
		// The position row is added only to an empty table. Its five blank cells line its values
		// up with the data columns from index 6, and its positions come from the unshifted map
		// using the token as is, not upper-cased.
		if (getCount(table) == 0 && position) {
			Object row = create("row");
			Object cell = create("cell");
			setString(cell, "text", "position");
			add(row, cell);
			for (int i = 0; i < 5; i++) {
				add(row, create("cell"));
			}
			for (Iterator iter = name2column.iterator();
				iter.hasNext();
				) {
				String colName = (String) iter.next();
				StringTokenizer st =
					new StringTokenizer(colName, " ");
				Double d = (Double) relative.get(st.nextToken());
				cell = create("cell");
				if (d != null)
					setString(cell, "text", d.toString());
				setString(cell, "color", "blue");
				add(row, cell);
			}
			add(table, row);
		}
		// Sorts by element 1 descending, then by elements 4 and 5 ascending, so these elements
		// must be mutually Comparable.
		Collections.sort(corteges, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object[] cortege1 = (Object[]) o1;
				Object[] cortege2 = (Object[]) o2;
				int res =
					-1
						* ((Comparable) cortege1[1])
							.compareTo(cortege2[1]);
				if (res != 0)
					return res;
				res =
					((Comparable) cortege1[4]).compareTo(cortege2[4]);
				if (res != 0)
					return res;
				res =
					((Comparable) cortege1[5]).compareTo(cortege2[5]);
				return res;
			}
		});
		// Corteges with the same device type and elements 2 and 3 share a row. The first one fills
		// cells 1-5, and later ones overwrite data cells for the same columns.
		Map fici2row = new HashMap();
		for (Iterator iter = corteges.iterator(); iter.hasNext();) {
			Object[] cortege = (Object[]) iter.next();
			// Entries are removed as they are read, which empties the caller's list.
			iter.remove();
			String type = getDeviceType((String) cortege[0]);
			Object row =
				fici2row.get(type + "|" + cortege[2] + "|" + cortege[3]);
			if (row == null) {
				row = create("row");
				Object cell = create("cell");
				setString(cell, "text", type);
				add(row, cell);
				cell = create("cell");
				setString(cell, "text", cortege[1].toString());
				add(row, cell);
				cell = create("cell");
				setString(cell, "text", cortege[4].toString());
				add(row, cell);
				cell = create("cell");
				setString(cell, "text", cortege[11].toString());
				add(row, cell);
				cell = create("cell");
				setString(cell, "text", cortege[5].toString());
				add(row, cell);
				cell = create("cell");
				if (cortege[9] != null)
					setString(
						cell,
						"text",
						sdf.format((Date) cortege[9]));
				else {
					setString(cell, "text", "no data");
					setString(cell, "color", "red");
				}
				add(row, cell);
				// Pads the row to the header width so that getItem(row, j) exists for each data
				// column.
				while (getCount(row)
					< getCount(getWidget(table, "header"))) {
					cell = create("cell");
					add(row, cell);
				}
				add(table, row);
				fici2row.put(
					type + "|" + cortege[2] + "|" + cortege[3],
					row);
				// Indexed by column; slots 0-5 stay null.
				putProperty(
					row,
					"counts",
					new String[getCount(getWidget(table, "header"))]);
				putProperty(
					row,
					"values",
					new String[getCount(getWidget(table, "header"))]);
			}
			Map dataRow = (Map) cortege[8];
			// Data cells are matched to the map by the header text of columns 6 onward.
			for (int j = 6;
				j < getCount(getWidget(table, "header"));
				j++) {
				Object val =
					dataRow.get(
						getString(
							getItem(
								getWidget(table, "header"),
								j),
							"text"));
				Object cell = getItem(row, j);
				if (val != null) {
					String value = null;
					// Numbers are shown in green with three decimals (1.23456 becomes "1.235");
					// other values are shown in red as plain text.
					if (val instanceof Number) {
						setString(
							cell,
							"text",
							value =
								df.format(((Number) val).doubleValue()));
						setString(cell, "color", "green");
					} else {
						setString(cell, "text", value = val.toString());
						setString(cell, "color", "red");
					}
					((String[]) getProperty(row, "values"))[j] = value;
				}
				val =
					dataRow.get(
						"*" // counts are stored under the column name prefixed with '*'
							+ getString(
								getItem(
									getWidget(table, "header"),
									j),
								"text"));
				if (val != null) {
					((String[]) getProperty(row, "counts"))[j] =
						val.toString();
				}
			}
			// Empties the caller's map once its data has been copied into the row.
			dataRow.clear();
		}
		fici2row.clear();
		corteges.clear();
	}
	public boolean destroy() {
		super.destroy();
		return false;
	}
	/**
	 * Rows without the arrays, such as the position row, are skipped. A null slot is written as
	 * the text "null" because of the string concatenation.
	 */
	public void switchCountsAndValues() {
		for (int i = 0; i < getCount(find("table")); i++) {
			Object row = getItem(find("table"), i);
			String[] arr =
				getBoolean(find("val_counts"), "selected")
					? (String[]) getProperty(row, "counts")
					: (String[]) getProperty(row, "values");
			if (arr != null)
				for (int j = 6; j < getCount(row); j++) {
					setString(getItem(row, j), "text", arr[j] + "");
				}
		}
		repaint();
	}
	public void copy2CB() {
		Clipboard cb =
		Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(getCVSAll(false));
		cb.setContents(ss, ss);
	}
	public void sel2cb() {
		Clipboard cb =
		Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(getCVSAll(true));
		cb.setContents(ss, ss);
	}
	/**
	 * Chosen by the "divider" widget's selected index: 0 for tab, 1 for comma.
	 */
	private char[] dividers = { '\t', ',' };
	/**
	 * Data columns of width 0 are hidden and left out, both in the header and in the rows.
	 */
	private String getCVSAll(boolean selected) {
		Set toHide = new HashSet();
		Object table = find("table");
		for (int i = 6;
			i < getCount(getWidget(table, "header"));
			i++) {
			Object col = getItem(getWidget(table, "header"), i);
			if (getInteger(col, "width") == 0)
				toHide.add(new Integer(i));
		}
		boolean shotFormat = getBoolean(find("shot format"), "selected");
		Object[] cols = getItems(getWidget(table, "header"));
		char divider =
			dividers[getInteger(find("divider"), "selected")];
		StringBuffer sb = new StringBuffer();
		// Plain format: a header line, then one line per row, with missing cell text written as a
		// single space.
		if (!shotFormat) {
			for (int i = 0; i < cols.length; i++) {
				if (i == 0)
					sb.append(getString(cols[i], "text"));
				else if (!toHide.contains(new Integer(i)))
					sb.append(divider).append(
						getString(cols[i], "text"));
			}
			for (int i = 0; i < getCount(table); i++) {
				if (!selected
					|| getBoolean(getItem(table, i), "selected")) {
					Object[] cells = getItems(getItem(table, i));
					String text = getString(cells[0], "text");
					if (text == null)
						text = " ";
					sb.append('\n').append(text);
					for (int j = 1; j < cells.length; j++) {
						text = getString(cells[j], "text");
						if (text == null)
							text = " ";
						if (!toHide.contains(new Integer(j))) {
							sb.append(divider).append(text);
						}
					}
				}
			}
		} else {
			// The shot format header starts with "shot_case_set" joined directly to column 5's
			// text, then lists the visible columns from 6 onward.
			sb.append("shot_case_set");
			for (int i = 5; i < cols.length; i++) {
				if (i == 5)
					sb.append(getString(cols[i], "text"));
				else if (!toHide.contains(new Integer(i)))
					sb.append(divider).append(
						getString(cols[i], "text"));
			}
			for (int i = 0; i < getCount(table); i++) {
				if (!selected
					|| getBoolean(getItem(table, i), "selected")) {
					Object[] cells = getItems(getItem(table, i));
					// Skips rows without "values", such as the position row.
					if (getProperty(getItem(table, i), "values") == null)
						continue;
					// The first field combines cells 1, 2 and 4 as cell1*1000 + cell2 +
					// cell4*0.001: 12, 3 and 45 give about 12003.045. Text in these cells that is
					// not an integer throws NumberFormatException.
					sb
						.append('\n')
						.append(
							Integer.parseInt(
								getString(cells[1], "text"))
								* 1000.0
								+ Integer.parseInt(
									getString(cells[2], "text"))
								+ Integer.parseInt(
									getString(cells[4], "text"))
									* 0.001);
					for (int j = 5; j < cells.length; j++) {
						String text = getString(cells[j], "text");
						if (text == null)
							text = " ";
						// Data cells that do not parse as a double, including blanks, are written
						// as "-99"; cell 5 is kept as is.
						if (j > 5) {
							try {
								Double.parseDouble(text);
							} catch (Exception exc) {
								text = "-99";
							}
						}
						if (!toHide.contains(new Integer(j))) {
							sb.append(divider).append(text);
						}
					}
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Created on first use and reused afterwards, so the chooser keeps its last directory.
	 */
	private JFileChooser chooser = null;
	/**
	 * Accepts directories and any name ending in "txt"; no extension is added to a saved name.
	 */
	private FileFilter txtFilter = new FileFilter() {
		public final boolean accept(File f) {
			if (f.isDirectory())
				return true;
			if (f.getName().endsWith("txt"))
				return true;
			else
				return false;
		}
		public final String getDescription() {
			return "text files";
		}
	};

	private void export2file(boolean selected) {
		try {
			if (chooser == null)
				chooser = new JFileChooser();
			chooser.setFileFilter(txtFilter);
			int returnVal =
				chooser.showSaveDialog((Frame) getParent());
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return;
			FileOutputStream fout =
				new FileOutputStream(chooser.getSelectedFile());
			// Writes the text in the platform's default charset.
			fout.write(getCVSAll(selected).getBytes());
			fout.close();
			messageBox(
				"Saved successfully to "
					+ chooser.getSelectedFile().getName());
		} catch (Exception ee) {
			ee.printStackTrace();
			messageBox("Not saved! reason unknown!");
		}
	}

	public void export2file() {
		export2file(false);
	}
	public void export2fileSelected() {
		export2file(true);
	}
	
	/**
	 * Parsed once and re-added on each request, so the checkbox states carry over between
	 * openings.
	 */
	private Object hsColumnsDialog = null;
	public void hideShowColumn() {
		if (hsColumnsDialog == null) {
			try {
				hsColumnsDialog = parse("columnsDialog.xml");

			} catch (Exception exc) {
				messageBox("cannot find/parse columns dialog");
				return;
			}
		}
		add(hsColumnsDialog);		
	}

	public void selectAllColumns() {
		setAllCol(true);
	}

	public void deselectAllColumns() {
		setAllCol(false);
	}
	
	/**
	 * Sets every child of each "panel" item under the dialog's tab.
	 */
	private void setAllCol(boolean flag) {
		for (int i = 0; i < getCount(find(hsColumnsDialog, "tab")); i++) {
			Object panel = getItem(find(hsColumnsDialog, "tab"), i);
			if ("panel".equalsIgnoreCase(getClass(panel))) {
				for (int j = 0; j < getCount(panel); j++) {
					setBoolean(getItem(panel, j), "selected", flag);
				}
			}
		}	
	}

    /**
     * Changes only the tab item that is currently selected.
     */
    private void setCurCol(boolean flag) {
        Object panel = getItem(find(hsColumnsDialog, "tab"), getInteger(find(hsColumnsDialog, "tab"), "selected"));
        for (int j = 0; j < getCount(panel); j++) {
            setBoolean(getItem(panel, j), "selected", flag);
        }
    }

	public void selectCurColumns() {
        setCurCol(true);
	}

	public void deselectCurColumns() {
	    setCurCol(false);
	}

	/**
	 * Hides data columns whose header text matches an unchecked box and shows those that match a
	 * checked box; columns that match neither keep their width.
	 */
	public void hideShowColumnsOK() {
		remove(hsColumnsDialog);
		Set toHide = new HashSet();
		Set toShow = new HashSet();
		for (int i = 0; i < getCount(find(hsColumnsDialog, "tab")); i++) {
			Object panel = getItem(find(hsColumnsDialog, "tab"), i);
			if ("panel".equalsIgnoreCase(getClass(panel))) {
				for (int j = 0; j < getCount(panel); j++) {
					if (getBoolean(getItem(panel, j), "selected"))
						toShow.add(getString(getItem(panel, j), "text"));
					else
						toHide.add(getString(getItem(panel, j), "text"));
				}
			}
		}
		getTheFrame().setVisible(false);
		Object table = find("table");
		for (int i = 6;
			i < getCount(getWidget(table, "header"));
			i++) {
			Object col = getItem(getWidget(table, "header"), i);
			if (toHide.contains(getString(col, "text"))) {
				setInteger(col, "width", 0);
			} else if (toShow.contains(getString(col, "text"))) {
				setInteger(col, "width", 120);
			}
		}
		toHide.clear();
		toShow.clear();
		getTheFrame().setVisible(true);
	}
}
