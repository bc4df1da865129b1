/*
 * Builds a Swing frame that loads saved plot setups, queries measurement tables, and shows the
 * rows as JFreeChart plots and in a sortable table, with PDF and tab-separated export. Queries run
 * either directly through a PostgreSQL server object or by posting the SQL to an HTTP servlet. A
 * setup arrives as Properties from the tree or the setup pane; doPlot turns its device list into
 * devPara rows (name, di code, series) and an SQL filter, sqlDev, then picks a query path from the
 * grouprange and groupdata codes. Most paths fill the devPara series and tableData, then either
 * draw an XY chart themselves or leave TimeSeries for doPlot to draw as a time chart. Fields such
 * as theProperties, devPara, sqlDev, tableData, offset and rsql carry state between these methods,
 * so the helpers depend on doPlot having set them first. Results are fetched LimitRow rows at a
 * time, with offset picking the page and a slider in the setup pane sized from a count query.
 */
package gov.velvetro.controls.applications.BsscPlotEditor;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.RefineryUtilities;
import org.jfree.util.ShapeUtilities;

/**
 * The frame listens to its own plot tree. Several fields are static (theProperties, owner, sdf,
 * now, useServlet, url), so every instance in the JVM shares them, and the static helpers
 * createChart, writeChartAsPDF and httpPostQuery read them directly.
 */
public class BsscPlotEditor extends JControlsFrame implements DbServer.Constants, TreeSelectionListener {

	/**
	 * Only leaf nodes carry a setup: createTreeModel puts a NodeObject on the last node of each
	 * saved plot path, while owner and folder nodes keep their plain string labels. Selecting such
	 * a leaf replaces theProperties with the parsed stored text, pushes it into the setup pane and
	 * switches to tab 2, the Plot Setup tab.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		pt("valueChaned() ");
		// The last path component is the node the user just selected; folder and owner nodes are
		// skipped by the isLeaf test below.
		Object o = e.getPath().getLastPathComponent();
		DefaultMutableTreeNode n;
		if (o != null) {
			n = (DefaultMutableTreeNode) o;
			if (n.isLeaf()) {
				NodeObject no = (NodeObject) n.getUserObject();
				theProperties = parseProperties(no.getOwner(), no
						.getProperties());
				configurePane.loadProperties(theProperties);
				tabs.setSelectedIndex(2);
			}
		}

	}

	/**
	 * Wires the frame together in a fixed order. It first grabs the status bar's progress bar,
	 * then builds the tabs, tree and table, then registers the menu actions on the action map, and
	 * only last probes whether direct database access works.
	 */
	protected void jbInit() {
		ControlsWidget a = getWidget( "StatusBar" );
		if ( a != null ) {
		    // The StatusBar widget's second child component is taken as the progress bar; this
		    // relies on the widget's own layout of components.
		    progressBar = (JControlsProgressBar) a.getComponents()[ 1 ];
		}
		pt("jbinit started ... ");
		// createContent already runs database queries, for the plot tree and for the owner's
		// latest setup. testDbaccess has not run yet, so those queries use the initial value of
		// useServlet, which is true.
		setContentPane(createContent());
		loadMenuItems();

		// From here on, executeQuery picks the direct or the servlet path from the result of this
		// probe.
		testDbaccess();
	}

	/**
	 * Debug output goes to standard out only while the static classBugs switch is true. It is
	 * static so static helpers like createChart can log too.
	 */
	public static void pt(String msg) {
		if (classBugs)
			System.out.println(msg);
	}

	/**
	 * One BsscMainAction instance serves all four keys. It tells them apart by the event's action
	 * command, so the command sent by each menu item must equal its key string here.
	 */
	private void loadMenuItems() {
		ActionMap am = this.getActionMap();
		BsscMainAction ba = new BsscMainAction();
		am.put("SaveAction", ba);

		am.put("SaveAsPDFAction", ba);
		am.put("PlotAction", ba);
		am.put("SaveAsExcelAction",ba);
	}

	/**
	 * Tab order matters: other methods select tabs by index, with 0 for Plots (tree plus chart), 1
	 * for Data (table) and 2 for Plot Setup. The setup pane is created before loadProperties runs,
	 * and it receives this frame so it can call back into doPlot, setOffset and the save action.
	 */
	private JComponent createContent() {
		pt("create content pane .....");
		content = new JPanel(new BorderLayout());
		tabs = new JTabbedPane();
		content1 = new JPanel(new BorderLayout());
		content1.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// The tree reflects the bsscplots rows as they stand when the frame is built; nothing in
		// this class rebuilds the model afterwards.
		currentTreeModel = createTreeModel();
		tree = new JTree(currentTreeModel);
		tree.addTreeSelectionListener(this);
		treePane = new JScrollPane(tree);
		treePane.setPreferredSize(new Dimension(200, 300));
		splitter.setLeftComponent(treePane);
		// The right side starts as an empty placeholder plot; each plot method later swaps in its
		// own ChartPanel through setRightComponent.
		splitter.setRightComponent(createChartPane());
		splitter.setOneTouchExpandable(true);
		splitter.setToolTipText("History Plots");
		splitter.setDividerLocation(0.2);
		content1.add(splitter);
		tabs.add("Plots", content1);
		// table pane
		tableDataPane = new JPanel(new java.awt.BorderLayout());
		// A 10 by 7 grid of zeros fills the Data tab until the first query runs; its seven columns
		// match the static cols header.
		tableData = new Object[10][7];
		for (int i = 0; i < 10; i++)
			// row
			for (int j = 0; j < 7; j++)
				tableData[i][j] = 0;
		// The table model is rebuilt rather than updated whenever tableData is replaced, see
		// resetTable.
		plotTableModel = new BsscPlotTableModel(cols, tableData);
		dataTable = new JTable(plotTableModel);
		// Sorting happens on the view only, so exportToEXL, which reads tableData, still writes
		// rows in query order.
		dataTable.setAutoCreateRowSorter(true);
		dataTable.setCellSelectionEnabled(true);
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableScroll = new JScrollPane(dataTable);
		tableScroll.setPreferredSize(new Dimension(100, 300));
		tableScroll
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		tableScroll
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tableDataPane.add(tableScroll);

		tabs.add("Data", tableDataPane);
		tabs.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// configure pane
		configurePane = new BsscConfigPane(this);
		tabs.add("Plot Setup", configurePane);
		content.add(tabs);
		// load plot configure

		loadProperties();
		return content;
	}

	/**
	 * Draws a category chart of values per device against collection/tick labels for a range of
	 * collections. It depends on doPlot having already set devPara names and sqlDev; doPlot calls
	 * it for grouprange 9 and then returns.
	 */
	public void doDevGroupPlot() {
		try {
			pt("doDevGroupPlot() begin ... ");
			String collarray1 = theProperties.getProperty("seristart");
			String collarray2 = theProperties.getProperty("seriend");
			String cbtrail = theProperties.getProperty("cbtrail");
			String groupdata = theProperties.getProperty("groupdata");
			boolean israw = false, ishour = false, iscollavg = false;
			// groupdata 1 reads raw rows, 10 reads per-tick averages with tick ids, and 11 reads
			// averages grouped per collection. Any other code falls through to the per-tick
			// average query without tick ids.
			if (groupdata.equals("1")) {
				israw = true;
			} else if (groupdata.equals("10")) {
				ishour = true;
			} else if (groupdata.equals("11")) {
				iscollavg = true;
			}
			// Both collection bounds are needed; a bound of only spaces counts as empty, and the
			// method returns after the warning without touching the chart or table.
			if (collarray1 == null || collarray1.trim().equals("")
					|| collarray2 == null || collarray2.trim().equals("")) {
				JOptionPane.showMessageDialog(this,
						"Collection field can not be empty. ", "No Input",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			String sql = "";
			int rs = 0;
			String currentDi = "";
			int row = 0;
			int k = 0;
			int flag = 0;
			int tickid = 0, collection = 0;
			int lastV = 0;
			int lastTickid = 0;
			// lastDi starts as "00", which never equals a string built from an int, so the first
			// row always runs the device lookup.
			String lastDi = "00";
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			// Raw and per-tick queries are ordered by collection, tickid and di so that equal keys
			// arrive together for the flag counter below, and they are paged with LIMIT/OFFSET.
			// For example, offset 2 reads rows 40,000 to 59,999.
			if (israw) {
				sql = "select * from " + RAW_TABLE + " where (" + sqlDev
						+ ") and collection>=" + collarray1
						+ " and collection<=" + collarray2 + " and trail="
						+ cbtrail + " order by collection,tickid,di limit "
						+ LimitRow + " offset " + offset * LimitRow;
			} else if (iscollavg) {
				// The grouped query has no ORDER BY and no LIMIT, so it returns every matching
				// collection/di pair in one page.
				sql = "select collection,di,avg(value) as value from " + AVG_TABLE
						+ " where id='t' and ("
						+ sqlDev
						+ ") and collection<="
						+ collarray2
						+ " and collection>=" + collarray1 + " and trail=" + cbtrail
						+ " group by collection,di";
			} else {
				sql = "select * from " + AVG_TABLE + " where id='t' and (" + sqlDev
						+ ") and collection>=" + collarray1
						+ " and collection<=" + collarray2 + " and trail="
						+ cbtrail + " order by collection,tickid,di limit "
						+ LimitRow + " offset " + offset * LimitRow;
			}
			pt("devgroup sql = " + sql);
			ResultSet data = executeQuery(sql);
			// Jumping to the last row gives the row count, then beforeFirst rewinds for the loop.
			// This needs a scrollable result set. With no rows, last() is false and rs stays 0.
			if (data.last()) {
				rs = data.getRow();
				data.beforeFirst();
			}
			// A full page suggests more rows exist, so a count query is built from the same SQL:
			// substring(8) drops the leading "select *" and keeps " from ...". setSlider then
			// strips the ORDER BY and everything after it.
			if ((rs == LimitRow) && !isSlider) {
				rsql = "select count(*) as count " + sql.substring(8);
				setSlider();
			}
			// A short first page means everything fits, so paging is switched off and the slider
			// hidden.
			if ((rs < LimitRow) && (offset == 0)) {
				disableSlider();
			}
			// tableData gets exactly one row per fetched record; its seven columns follow the
			// static cols order.
			tableData = new Object[rs][7];
			while (data.next()) {
				double v = data.getDouble("value");

				currentDi = "" + data.getInt("di");
				collection = data.getInt("collection");
				if (ishour || israw)
					tickid = data.getInt("tickid");
				// flag counts consecutive rows with the same di, collection and tickid, and
				// restarts at 0 whenever any of the three changes.
				if (!currentDi.equals(lastDi) || (collection != lastV)
						|| (tickid != lastTickid))
					flag = 0;
				// k is searched only when di changes; otherwise the previous row's k is reused.
				// This works because sqlDev limits the rows to the selected devices, so the search
				// finds a match.
				if (currentDi.equals(lastDi) == false) {
					for (k = 0; k < devPara.length; k++) {
						if (devPara[k][1].equals(currentDi)) {
							break;
						}
					}
				}
				// The category label keeps repeated readings apart. In raw mode, collection 12
				// with tickid 3 gives "12-30" for the first reading and "12-31" for the second,
				// because flag is appended directly after tickid.
				if (israw) {
					dataset.addValue(v, (String) devPara[k][0], collection
							+ "-" + tickid + flag);
				} else if (iscollavg)
					dataset.addValue(v, (String) devPara[k][0], collection + "");
				else
					dataset.addValue(v, (String) devPara[k][0], collection
							+ "-" + tickid);

				lastV = collection;
				lastDi = currentDi;
				lastTickid = tickid;
				flag++;
				// Columns 0 to 4 are always filled. Column 5 gets the timestamp only in raw and
				// tick modes, and column 6 gets updated (raw) or rawdate (tick); other cells stay
				// null.
				tableData[row][0] = collection;
				tableData[row][1] = cbtrail;
				tableData[row][2] = tickid;
				tableData[row][3] = devPara[k][0];
				tableData[row][4] = v;
				if (israw || ishour) {
					tableData[row][5] = data.getLong("timestamp");
				}
				if (israw)
					tableData[row][6] = data.getString("updated");
				else if (ishour)
					tableData[row][6] = data.getString("rawdate");
				row++;
			}
			// A category line chart treats every distinct label string as one x position, so the x
			// axis follows label order rather than numeric spacing.
			JFreeChart chart = ChartFactory.createLineChart("BCC Chart",
					"Collection/set", "Value", dataset,
					PlotOrientation.VERTICAL, true, // legend?
					true, // tooltips?
					false); // URLs?

			chart.setBackgroundPaint(Color.white);

			// get a reference to the plot for further customisation...
			CategoryPlot plot = (CategoryPlot) chart.getPlot();
			pt("plot = " + plot.getCategories());
			plot.getDomainAxis().setVisible(true);

			// Lines are turned off and only shapes are drawn, so each reading shows as an
			// unconnected marker.
			LineAndShapeRenderer r = new LineAndShapeRenderer();
			r.setLinesVisible(false);
			r.setBaseShapesVisible(true);

			plot.setRenderer(r);
			CategoryAxis xaxis = plot.getDomainAxis();
			xaxis.setAxisLineVisible(true);
			xaxis.setTickLabelsVisible(true);
			// The labels are rotated 45 degrees down, since many long collection-tick labels would
			// otherwise overlap.
			xaxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
			xaxis.setLabelInsets(new RectangleInsets(1D, 1D, 1D, 1D));
			plot.setDomainAxis(xaxis);

			NumberAxis na = new NumberAxis("Value");
			// Without this, the y range would be stretched to include zero and squeeze values that
			// lie far from it.
			na.setAutoRangeIncludesZero(false); // override default
			plot.setRangeAxis(na);
			chartPanel = new ChartPanel(chart);
			chartPanel.setDomainZoomable(true);
			chartPanel.setRangeZoomable(true);
			chartPanel.setPreferredSize(new java.awt.Dimension(500,
					300));
			// The new panel replaces the whole right side of the splitter, and the Plots tab is
			// brought to the front.
			splitter.setRightComponent(chartPanel);
			tabs.setSelectedIndex(0);
		
			// This rebuilds the table with the standard seven-column header over the tableData
			// just filled.
			resetTable();
		} catch (Exception e) {
			// Any failure, such as a bad collection bound in the SQL or a missing column, is
			// printed and shown in an error box; the chart and table keep their previous contents
			// unless the failure happened after they were replaced.
			e.printStackTrace();
			JControlsMessageBox.showError(e);
		}

		pt("dodevgroupPlot() end");
	}

	// plots the values of a range of collections against collection/set numbers
	public void doXYCollectionPlot() {
		// It fills the devPara XYSeries with values placed along a numeric collection axis, then
		// hands off to doTickCollectionPlot. doPlot calls it for grouprange 8 after building
		// devPara and sqlDev, and uses the collectionstart and collectionend keys rather than the
		// seristart and seriend keys of the device-group plot.
		try {
			pt("doXYCollectionPlot() begin ... ");
			String collarray1 = theProperties.getProperty("collectionstart");
			String collarray2 = theProperties.getProperty("collectionend");
			String cbtrail = theProperties.getProperty("cbtrail");
			String groupdata = theProperties.getProperty("groupdata");
			boolean israw = false, ishour = false, iscolAvg = false, isdaily,
					issum;
			// groupdata 1 reads raw rows and 10 reads per-tick averages, both carrying tickid.
			// Every other code, including 2, 11 and 12, takes the grouped per-collection average
			// query.
			if (groupdata.equals("1")) {
				israw = true;
			} else if (groupdata.equals("2")) {
				isdaily = true;
			} else if (groupdata.equals("10")) {
				ishour = true;
			} else if (groupdata.equals("11")) {
				issum = true;
			} else if (groupdata.equals("12")) {
				iscolAvg = true;
			}
			if (collarray1 == null || collarray1.trim().equals("")
					|| collarray2 == null || collarray2.trim().equals("")) {
				JOptionPane.showMessageDialog(this,
						"Collection field can not be empty. ", "No Input",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			String sql = "";
			// The raw and tick queries are ordered and paged. The grouped query returns one
			// averaged row per collection/trail/di pair, without ordering or paging.
			if (israw) {
				sql = "select * from " + RAW_TABLE + " where (" + sqlDev
						+ ") and collection>=" + collarray1
						+ " and collection<=" + collarray2 + " and trail="
						+ cbtrail + " order by collection,tickid,di limit "
						+ LimitRow + " offset " + offset * LimitRow;
			} else if (ishour) {
				sql = "select * from " + AVG_TABLE + " where id='t' and (" + sqlDev
						+ ") and trail=" + cbtrail + " and collection>="
						+ collarray1 + " and collection<=" + collarray2
						+ " order by collection,tickid,di limit " + LimitRow
						+ " offset " + offset * LimitRow;
			} else {
				pt("present as collection");
				sql = "select trail,collection,avg(value) as value,di from " + AVG_TABLE
						+ " where id='t' and ("
						+ sqlDev
						+ ") and trail="
						+ cbtrail
						+ " and collection>="
						+ collarray1
						+ " and collection<=" + collarray2+" group by collection,trail,di";
				
			}
			int rs = 0;
			String currentDi = "";
			int row = 0;
			int k = 0;
			int tickid = 0;
			int collection = 0;
			int lastV = 0;
			int lastTickid = 0;
			String lastDi = "00";
			// load series
			int flag = 0;
			// Each device gets a fresh auto-sorted XYSeries that allows duplicate x values,
			// replacing whatever series doPlot created. Only the name and di columns of devPara
			// are reused.
			for (int i = 0; i < devPara.length; i++)
				devPara[i][2] = new XYSeries((String) devPara[i][0], true, true);
			ResultSet data = executeQuery(sql);
			if (data.last()) {
				rs = data.getRow();
				data.beforeFirst();
			}
			if ((rs == LimitRow) && !isSlider) {
				rsql = "select count(*) as count " + sql.substring(8);
				setSlider();
			}
			if ((rs < LimitRow) && (offset == 0)) {
				disableSlider();
			}
			tableData = new Object[rs][7];
			while (data.next()) {
				double v = data.getDouble("value");

				currentDi = "" + data.getInt("di");
				collection = data.getInt("collection");
				if (israw || ishour)
					tickid = data.getInt("tickid");
				if (!currentDi.equals(lastDi) || (collection != lastV)
						|| (tickid != lastTickid))
					flag = 0;
				if (currentDi.equals(lastDi) == false) {
					for (k = 0; k < devPara.length; k++) {
						if (devPara[k][1].equals(currentDi)) {
							break;
						}
					}
				}
				// The x position stays inside [collection, collection+1) and grows with tickid and
				// repeat count. For tickid 2 and flag 0, g is 2 and x is collection + 2/3. A
				// second reading (flag 1) gives g = 2.5 and x ≈ collection + 0.714. Grouped rows
				// keep tickid 0, and each differs from the previous one in collection or di, so
				// flag is 0 and x is the collection itself.
				double g = tickid + flag / (flag + 1.0);
				((XYSeries) devPara[k][2]).add(collection + g / (g + 1), v);
				lastV = collection;
				lastDi = currentDi;
				lastTickid = tickid;
				flag++;
				tableData[row][0] = collection;
				tableData[row][1] = cbtrail;
				// Grouped rows carry no tickid, timestamp or date columns, so those cells stay
				// null.
				if (israw || ishour)
					tableData[row][2] = tickid;
				tableData[row][3] = devPara[k][0];
				tableData[row][4] = v;
				if (israw || ishour)
					tableData[row][5] = data.getLong("timestamp");
				if (israw)
					tableData[row][6] = data.getString("updated");
				else if (ishour)
					tableData[row][6] = data.getString("rawdate");
				row++;
			}
			// The chart is built from the devPara series filled above, so this call must come
			// after the loop.
			doTickCollectionPlot();
			resetTable();

		} catch (Exception e) {
			e.printStackTrace();
			JControlsMessageBox.showError(e);
		}

		pt("doXYCollectionPlot() end");
	}

	/**
	 * Loads the intensity and up/down time of the selected devices into the
	 * data table.
	 */
	public void loadDownUptime() {
		pt("load down/uptime");
		// Fills the Data tab with uptime and downtime figures from BCC_TIME for the selected
		// devices and draws no chart. doPlot calls it for groupdata 11 and returns straight away.
		try {

			String lsdevsP = theProperties.getProperty("devList");
			String plotByrange = theProperties.getProperty("grouprange");

			String groupdata = theProperties.getProperty("groupdata");
			String cbtrail = theProperties.getProperty("cbtrail");
			groupdata = theProperties.getProperty("groupdata");

			String tfdsstart, tfdsend;
			tfdsstart = theProperties.getProperty("tfstart");
			tfdsend = theProperties.getProperty("tfend");
			// The device list is whitespace separated, and each token must match a name in column
			// 1 of BsscConfigPane.DEVICE_LIST.
			selectDevices = new Vector<String>();
			StringTokenizer st = new StringTokenizer(lsdevsP);
			String token = null;
			sqlDev = "";
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				selectDevices.add(token);
			}
			devPara = new Object[selectDevices.size()][3];
			int rs = 0;
			// An empty trail field leaves trail at -1 in the query.
			int to = -1;
			if ((cbtrail != null) && !cbtrail.trim().equals("")) {
				to = Integer.parseInt(cbtrail);
			}
			String a = "";
			ResultSet data = null;
			String di = "";
			double value = 0;
			GregorianCalendar cal = new GregorianCalendar();
			// For each selected name the matching DEVICE_LIST row supplies the numeric di code
			// from column 0. The code is appended to sqlDev as "di=N or ".
			for (int j = 0, i = 0; j < selectDevices.size(); j++) {
				a = selectDevices.get(j);
				// select a number
				for (i = 0; i < BsscConfigPane.DEVICE_LIST.length; i++) {
					devPara[j][0] = a;
					if (a.equals(BsscConfigPane.DEVICE_LIST[i][1])) {
						devPara[j][1] = BsscConfigPane.DEVICE_LIST[i][0];
						break;
					}
				}
				pt("devsP=" + devPara[j][0] + " di =" + devPara[j][1]);
				sqlDev += "di=" + devPara[j][1] + " or ";
			}
			// The trailing "or" is cut: "di=3 or di=5 or " becomes "di=3 or di=5 ", which the
			// queries wrap in parentheses.
			sqlDev = sqlDev.substring(0, sqlDev.lastIndexOf("or"));
			pt("sqlDev = " + sqlDev);
			SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
			TimeSeriesCollection dataset = new TimeSeriesCollection();

			String sql = null;
			// grouprange 4 uses the user's tfstart and tfend as given. Every other range reads
			// from the first day of the month three months back up to today's midnight, so on any
			// day of month M the window starts on the 1st of month M-3.
			if (plotByrange.equals("4")) {

				sql = "select * from " + BCC_TIME + " where (id='d' or id='w' or id='m') and updated >'"
						+ tfdsstart + "' and updated<'"+tfdsend+"' and (" + sqlDev
						+ ") and trail=" + to + " order by updated";
			} else {
				SimpleDateFormat sdfs2 = new SimpleDateFormat(
						"yyyy-MM-01 00:00:00");
				// This also updates the shared static sdf_today, which other paths read as today's
				// midnight.
				sdf_today = sdfs.format(now);
				cal.add(GregorianCalendar.MONTH, -3);
				String today = sdfs2.format(cal.getTime());
				sql = "select * from " + BCC_TIME + " where (id='d' or id='w' or id='m') and updated >'"
						+ today + "' and updated<'"+sdf_today+"' and (" + sqlDev
						+ ") and trail=" + to + " order by updated";
			}
			pt("down/uptime sql =" + sql);
			data = executeQuery(sql);
			if (data.last()) {
				rs = data.getRow();
				data.beforeFirst();
			}
			// This table has eight columns, its own layout rather than the static cols, so it is
			// installed directly instead of through resetTable.
			tableData = new Object[rs][8];
			int j;
			int rsc = 0;
			DecimalFormat df=new DecimalFormat("0.000");
			while (data.next()) {

				value = data.getDouble("value");
				a = data.getString("id").trim();
				di = data.getInt("di")+"";
				for (j = 0; j < devPara.length; j++) {

					// sqlDev limits rows to the selected devices, so this search stops on the
					// device the row belongs to.
					if (devPara[j][1].equals(di)) {
						break;
					}
				}
				// columns: trail, device, intensity, uptime, downtime, downtime ratio, timestamp, tag
				tableData[rsc][0] = data.getInt("trail");
				tableData[rsc][1] = devPara[j][0];
				tableData[rsc][2] = df.format(value);
				int downtime=data.getInt("downtime");
				int uptime=data.getInt("uptime");
			
				double downratio;
			
				// The ratio is downtime over total time. With downtime 30 and uptime 90 it is
				// 30/120, shown as "0.250". When both are 0 the ratio is set to 0 rather than
				// dividing by zero.
				if ((downtime+uptime)!=0)
					downratio = (double) downtime/ ((double)downtime+(double)uptime);
				else
					downratio = 0;
				tableData[rsc][3] = uptime;
				tableData[rsc][4] = downtime;
				tableData[rsc][5] = df.format(downratio);
				String updateds = data.getString("updated");
				tableData[rsc][6] = updateds;
				if (a.equals("d")) {
					tableData[rsc][7] = "day";
				} else if (a.equals("w")) {
					pt("w " + updateds);
					// Weekly rows are tagged with the calendar week of their updated value, parsed
					// with the shared yyyy-MM-dd HH:mm:ss format. The week number follows the
					// default locale's week rules.
					cal.setTime(sdf.parse(updateds));
					tableData[rsc][7] = "week " + cal.get(GregorianCalendar.WEEK_OF_YEAR);
				} else if (a.equals("m"))
					tableData[rsc][7] = "month";
				rsc++;
			}

			pt("set table: " + rs);
			// This local cols hides the static field of the same name for the model built below.
			String cols[] = { "trail", "device", "intensity", "uptime", "downtime",
					"downtime ratio", "timestamp", "tag" };

			plotTableModel = new BsscPlotTableModel(cols, tableData);
			dataTable.setModel(plotTableModel);
			dataTable.revalidate();
			tabs.setSelectedIndex(1);

		} catch (Exception e) {
			// Failures here are only printed, not shown in a message box, so the Data tab simply
			// keeps its old content.
			e.printStackTrace();
		}
	}
	/**
	 * Loads the intensity sums of the selected devices into the data table.
	 */
	public void loadIntensity() {
		pt("load intensity");
		// Same flow as loadDownUptime, but it reads BCC_SUM and puts the raw sum values into a
		// five-column table. doPlot calls it for groupdata 2 and returns.
		try {

			String lsdevsP = theProperties.getProperty("devList");
			String plotByrange = theProperties.getProperty("grouprange");

			String groupdata = theProperties.getProperty("groupdata");
			String cbtrail = theProperties.getProperty("cbtrail");
			groupdata = theProperties.getProperty("groupdata");

			String tfdsstart, tfdsend;
			tfdsstart = theProperties.getProperty("tfstart");
			tfdsend = theProperties.getProperty("tfend");
			selectDevices = new Vector<String>();
			StringTokenizer st = new StringTokenizer(lsdevsP);
			String token = null;
			sqlDev = "";
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				selectDevices.add(token);
			}
			devPara = new Object[selectDevices.size()][3];
			int rs = 0;
			int to = -1;
			if ((cbtrail != null) && !cbtrail.trim().equals("")) {
				to = Integer.parseInt(cbtrail);
			}
			String a = "";
			ResultSet data = null;
			String di = "";
			double value = 0;
			GregorianCalendar cal = new GregorianCalendar();
			for (int j = 0, i = 0; j < selectDevices.size(); j++) {
				a = selectDevices.get(j);
				// select a number
				for (i = 0; i < BsscConfigPane.DEVICE_LIST.length; i++) {
					devPara[j][0] = a;
					if (a.equals(BsscConfigPane.DEVICE_LIST[i][1])) {
						devPara[j][1] = BsscConfigPane.DEVICE_LIST[i][0];
						break;
					}
				}
				pt("devsP=" + devPara[j][0] + " di =" + devPara[j][1]);
				sqlDev += "di=" + devPara[j][1] + " or ";
			}
			sqlDev = sqlDev.substring(0, sqlDev.lastIndexOf("or"));
			pt("sqlDev = " + sqlDev);
			SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
			TimeSeriesCollection dataset = new TimeSeriesCollection();

			String sql = null;
			// The date window rules match loadDownUptime: tfstart to tfend for grouprange 4,
			// otherwise from the first of the month three months back up to today's midnight.
			if (plotByrange.equals("4")) {

				sql = "select * from " + BCC_SUM + " where (id='d' or id='w' or id='m') and updated >'"
						+ tfdsstart + "' and updated<'"+tfdsend+"' and (" + sqlDev
						+ ") and trail=" + to + " order by updated";
			} else {
				SimpleDateFormat sdfs2 = new SimpleDateFormat(
						"yyyy-MM-01 00:00:00");
				sdf_today = sdfs.format(now);
				cal.add(GregorianCalendar.MONTH, -3);
				String today = sdfs2.format(cal.getTime());
				sql = "select * from " + BCC_SUM + " where (id='d' or id='w' or id='m') and updated >'"
						+ today + "' and updated<'"+sdf_today+"' and (" + sqlDev
						+ ") and trail=" + to + " order by updated";
			}
			pt("intensitySum sql =" + sql);
			data = executeQuery(sql);
			if (data.last()) {
				rs = data.getRow();
				data.beforeFirst();
			}
			// The table has five columns: trail, device, intensity, timestamp and tag.
			tableData = new Object[rs][5];
			int j;
			int rsc = 0;
			while (data.next()) {

				value = data.getDouble("value");
				a = data.getString("id").trim();
				di = data.getInt("di")+"";
				for (j = 0; j < devPara.length; j++) {

					if (devPara[j][1].equals(di)) {
						break;
					}
				}
				// columns: trail, device, intensity, timestamp, tag
				tableData[rsc][0] = data.getInt("trail");
				tableData[rsc][1] = devPara[j][0];
				// The sum is stored as a double, unlike the fixed three-decimal string used for
				// intensity in loadDownUptime.
				tableData[rsc][2] = value;
				String updateds = data.getString("updated");
				tableData[rsc][3] = updateds;
				if (a.equals("d")) {
					tableData[rsc][4] = "day";
				} else if (a.equals("w")) {
					pt("w " + updateds);
					cal.setTime(sdf.parse(updateds));
					tableData[rsc][4] = "week " + cal.get(GregorianCalendar.WEEK_OF_YEAR);
				} else if (a.equals("m"))
					tableData[rsc][4] = "month";
				rsc++;
			}

			pt("set table: " + rs);
			String cols[] = { "trail", "device", "intensity", "timestamp", "tag" };

			// The model gets its own five-name header, so resetTable, which always uses the static
			// seven-name cols, must not be called for this table.
			plotTableModel = new BsscPlotTableModel(cols, tableData);
			dataTable.setModel(plotTableModel);
			dataTable.revalidate();
			tabs.setSelectedIndex(1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Draws every devPara series on a numeric Collection/Set x axis. It requires column 2 of each
	 * devPara row to hold an XYSeries; a TimeSeries there would fail the cast.
	 */
	public void doTickCollectionPlot() {
		pt("doTickCollectionPlot");
		XYSeriesCollection seriescollection = new XYSeriesCollection();
		for (int i = 0; i < devPara.length; i++) {
			seriescollection.addSeries((XYSeries) devPara[i][2]);

		}
		// Neither axis is forced to include zero, so a range of high collection numbers fills the
		// plot.
		NumberAxis y = new NumberAxis("Value");
		NumberAxis x = new NumberAxis("Collection/Set");
		y.setAutoRangeIncludesZero(false);
		x.setAutoRangeIncludesZero(false);
		XYPlot plot = new XYPlot(seriescollection, x, y, null);
		// The flags turn lines off and shapes on, so points are shown as markers and outlined with
		// the outline paint.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false,
				true);
		renderer.setUseOutlinePaint(true);
		plot.setRenderer(renderer);
		// The last argument turns the legend on, and the legend lists the device names used as
		// series keys.
		JFreeChart chart = new JFreeChart("BCC Chart",
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		chartPanel = new ChartPanel(chart);
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		chartPanel.setPreferredSize(new java.awt.Dimension(500,
				300));
		splitter.setRightComponent(chartPanel);
		tabs.setSelectedIndex(0);
	}

	/**
	 * Entry point for plotting a setup. It stores the Properties as the shared theProperties and
	 * refreshes now. groupdata 2 and 11 hand off to table-only loaders. Otherwise it parses the
	 * devices into devPara and sqlDev, then dispatches on grouprange to a query path. Tick-style
	 * paths draw their own XY chart and return, while time-based paths leave TimeSeries in devPara
	 * for the time chart built at the end.
	 */
	public void doPlot(Properties p) {
		pt("doPlot() create plot action ... ");
		theProperties = p;
		String sql = "";
		// All date windows computed below and in the helpers are measured from this instant.
		now = new Date();
		String lsdevsP = theProperties.getProperty("devList");
		String tfdsstart, tfdsend;
		tfdsstart = theProperties.getProperty("tfstart");
		tfdsend = theProperties.getProperty("tfend");
		String plotByRange = theProperties.getProperty("grouprange");

		String groupdata = theProperties.getProperty("groupdata");
		String cbtrail = theProperties.getProperty("cbtrail");

		boolean israw = false, istodayhour = false, ishour = false, iscollAvg = false, isdaily = false;
		String groupdata1 = theProperties.getProperty("groupdata");
		// groupdata codes here: 1 raw, 2 intensity sums, 10 per-tick averages, 11 down/uptime, 12
		// daily averages.
		if (groupdata1.equals("1")) {
			israw = true;
		} else if (groupdata1.equals("2")) {
			loadIntensity();
			return;
		} else if (groupdata1.equals("10"))
			ishour = true;
		else if (groupdata1.equals("11")) {
			loadDownUptime();
			return;
		} else if (groupdata1.equals("12"))
			isdaily = true;

		String remark = theProperties.getProperty("rbmonth");
		boolean isM = false;
		if (remark != null && remark.equals("true"))
			isM = true;

		// Device tokens are split on whitespace, the same way as in the loaders.
		selectDevices = new Vector<String>();
		StringTokenizer st = new StringTokenizer(lsdevsP);
		String token = null;
		sqlDev = "";
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			selectDevices.add(token);
		}
		devPara = new Object[selectDevices.size()][3];
		int rs = 0;
		int to = -1;
		if ((cbtrail != null) && !cbtrail.trim().equals("")) {
			to = Integer.parseInt(cbtrail);
		}
		String a = "";
		ResultSet data = null;
		String di = "";
		long timestamp = 0;
		double value = 0;
		// One day in milliseconds, 86,400,000, which still fits an int.
		long mill = 86400 * 1000;
		pt("theProperty = " + theProperties.toString());
		Enumeration e = theProperties.keys();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			pt(o + "   " + theProperties.get(o));
		}
		try {

			for (int j = 0, i = 0; j < selectDevices.size(); j++) {
				a = selectDevices.get(j);
				// select a number
				for (i = 0; i < BsscConfigPane.DEVICE_LIST.length; i++) {
					devPara[j][0] = a;
					if (a.equals(BsscConfigPane.DEVICE_LIST[i][1])) {
						devPara[j][1] = BsscConfigPane.DEVICE_LIST[i][0];
						// Tick mode needs numeric x positions, so it gets an auto-sorted XYSeries
						// that allows duplicates. All other modes get a TimeSeries keyed by exact
						// milliseconds.
						if (!ishour && !iscollAvg)
							devPara[j][2] = new TimeSeries((String) devPara[j][0],
									FixedMillisecond.class);
						else
							devPara[j][2] = new XYSeries((String) devPara[j][0],
									true, true);
						break;
					}
				}
				pt("devsP=" + devPara[j][0] + " di =" + devPara[j][1]);
				sqlDev += "di=" + devPara[j][1] + " or ";
			}
			// The same trailing-"or" trim as in the loaders; for example "di=3 or " becomes "di=3
			// ".
			sqlDev = sqlDev.substring(0, sqlDev.lastIndexOf("or"));
			pt("sqlDev = " + sqlDev);
			String grouprangeid = "";
			if (plotByRange != null && !plotByRange.equals(""))
				grouprangeid = plotByRange;
			int pt = 0;
			if (!grouprangeid.equals(""))
				pt = Integer.parseInt(grouprangeid);
			SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			
			// grouprange codes: 3 last N days, 4 date range, 5 current month, 6 another month, 7
			// today, 8 collection plot, 9 device group plot. An empty or missing grouprange parses
			// as 0.
			if (pt == 8) {
				pt("go to collection plot");
				doXYCollectionPlot();
				return;
			} else if (pt == 7) {

				// historical plots
				sdf_today = sdfs.format(now);

				// Today's midnight is formatted and parsed back to get a Date for the start of the
				// day.
				Date start_day = sdf.parse(sdf_today);
				// The code treats the timestamp column as epoch milliseconds modulo 1,000,000,000
				// (about 11.6 days). tmbegin and tm are today's start and tomorrow's start in that
				// form. With tmbegin 999,000,000, tm becomes (999,000,000 + 86,400,000) mod 1e9 =
				// 85,400,000.
				long tmbegin = start_day.getTime() % 1000000000;
				long tm = start_day.getTime() % 1000000000;
				tm = (tm + mill) % 1000000000;// Convert to next day's time

				// tmstart is the epoch time where the current 1e9-millisecond cycle began. Adding
				// a stored remainder to it rebuilds a full epoch time.
				long tmstart = start_day.getTime() - start_day.getTime()
						% 1000000000;// start time millisecond
				Date end_day = new Date(start_day.getTime() + mill);
				String sdfs_start = sdfs.format(start_day);
				String sdfs_end = sdfs.format(end_day);
				if (israw) {
					pt("israw");
					// When tm is not above tmbegin, the day crosses a cycle boundary, so rows are
					// matched with OR: from tmbegin to the end of the cycle, or from 0 to tm.
					if (tmbegin < tm)
						sql = "select * from " + RAW_TABLE + " where updated>='" + sdf_today
								+ "' and timestamp>=" + tmbegin + " and timestamp<"
								+ tm
								+ " and (" + sqlDev + ") and trail=" + to
								+ "  order by updated limit " + LimitRow
								+ " offset " + offset * LimitRow;
					else
						sql = "select * from " + RAW_TABLE + " where updated>='" + sdf_today
								+ "' and (timestamp>" + tmbegin
								+ " or timestamp<"
								+ tm + ") and ("
								+ sqlDev + ") and trail=" + to
								+ " order by updated limit " + LimitRow
								+ " offset " + offset * LimitRow;
					pt("1.sql = " + sql);
					data = executeQuery(sql);
					if (data.last()) {
						rs = data.getRow();
						data.beforeFirst();
					}
					pt("fetchsize = " + rs);
					// Paging works as in the other paths: a full page triggers the count query and
					// slider, and a short first page turns paging off.
					if ((rs == LimitRow) && !isSlider) {// set Limit

						// get total row count
						rsql = "select count(*) as count " + sql.substring(8);
						setSlider();
					}
					if ((rs < LimitRow) && (offset == 0)) {
						disableSlider();
					}
					tableData = new Object[rs][7];
					int row = 0;
					while (data.next()) {
						value = data.getDouble("value");

						timestamp = data.getLong("timestamp");
						// A remainder below tmbegin belongs to the next cycle, so 1e9 is added
						// before it is placed on the time axis; 85,000,000 becomes 1,085,000,000
						// after tmstart.
						if( timestamp<tmbegin)
							timestamp+=1000000000;
						di = data.getInt("di")+"";
						int i;
						for (i = 0; i < devPara.length; i++) {

							if (devPara[i][1].equals(di)) {
								break;
							}
						}
						((TimeSeries) devPara[i][2]).addOrUpdate(
								new FixedMillisecond(tmstart + timestamp),
								value);

						// The table keeps the stored timestamp remainder, not the rebuilt epoch
						// time that was plotted.
						tableData[row][0] = data.getInt("collection");
						tableData[row][1] = to;
						tableData[row][2] = data.getInt("tickid");
						tableData[row][3] = devPara[i][0];
						tableData[row][4] = value;
						tableData[row][5] = data.getLong("timestamp");
						tableData[row][6] = data.getString("updated");
						row++;
						

					}
				} else if (istodayhour) {
					pt("\r\n\r\n1.is today hour");
					sql = "select * from " + AVG_TABLE + " where id='h' and (" + sqlDev
							+ ") and trail=" + to + " and rawdate>='"
							+ sdfs_start + "' and rawdate<'" + sdfs_end
							+ "' order by di, timestamp limit "
							+ LimitRow +" offset "+offset*LimitRow;
					pt("hourly sql = " + sql);
					data = executeQuery(sql);
					if (data.last()) {
						rs = data.getRow();
						data.beforeFirst();
					}
					if ((rs == LimitRow) && !isSlider) {// set Limit

						// get total row count
						rsql = "select count(*) as count " + sql.substring(8);
						setSlider();
					}
					if ((rs < LimitRow) && (offset == 0)) {
						disableSlider();
					}
					tableData = new Object[rs][7];
					int row = 0;
					Date rawdate = null;
					di = "";
					while (data.next()) {
						value = data.getDouble("value");

						di = data.getInt("di")+"";
						int i;
						for (i = 0; i < devPara.length; i++) {

							if (devPara[i][1].equals(di)) {
								break;
							}
						}
						((TimeSeries) devPara[i][2]).addOrUpdate(
								new FixedMillisecond(data.getTimestamp(
										"rawdate").getTime()), value);

						
						tableData[row][1] = to;
						tableData[row][3] = devPara[i][0];
						tableData[row][4] = value;

						tableData[row][5] = data.getInt("timestamp");
						tableData[row][6] = data.getString("rawdate");
						row++;
						
					}
				} else if (isdaily) {
					pt("\r\n\r\n1.is today daily");
					sql = "select di,avg(value) as value, date_trunc('day',rawdate) as rawdate from bcc_avg where id='h' and ("
							+ sqlDev
							+ ") and trail="
							+ to
							+ " and rawdate>='"
							+ sdfs_start
							+ "' and rawdate<='"
							+ sdfs_end
							 + "' group by date_trunc('day',rawdate),di";
					pt("daily sql = " + sql);
					data = executeQuery(sql);
					if (data.last()) {
						rs = data.getRow();
						data.beforeFirst();
					}
					
					tableData = new Object[rs][7];
					int row = 0;
					di = "";
					while (data.next()) {
						value = data.getDouble("value");

						di = data.getInt("di")+"";
						int i;
						for (i = 0; i < devPara.length; i++) {

							if (devPara[i][1].equals(di)) {
								break;
							}
						}
						((TimeSeries) devPara[i][2]).addOrUpdate(
								new FixedMillisecond(data.getTimestamp(
										"rawdate").getTime()), value);

						
						tableData[row][1] = to;
						tableData[row][3] = devPara[i][0];
						tableData[row][4] = value;

						
						tableData[row][6] = data.getString("rawdate");
						row++;
						
						
					}
				} else if (iscollAvg) {
					pt("\r\n\r\n iscolavg");
					if (tmbegin < tm)
						sql = "select trail,collection,avg(value) as value,di from " + AVG_TABLE
								+ " where id='t' and(" + sqlDev
								+ ") and trail=" + to + " and rawdate>='"
								+ sdf_today + "' and timestamp>" + tmbegin
								+ " and timestamp<="
								+ tm
								+ " group by trail,collection,di limit "
								+ LimitRow + " offset " + (offset * LimitRow);
					else
						sql = "select trail,collection,avg(value) as value,di from " + AVG_TABLE
								+ " where id='t' and(" + sqlDev
								+ ") and trail=" + to + " and rawdate>='"
								+ sdf_today + "' and (timestamp>=" + tmbegin
								+ " or timestamp<="
								+ tm
								+ ") group by trail,collection,di limit "
								+ LimitRow + " offset " + (offset * LimitRow);
					pt("collection sql = " + sql);
					data = executeQuery(sql);
					if (data.last()) {
						rs = data.getRow();
						data.beforeFirst();
					}
					if ((rs == LimitRow) && !isSlider) {// set Limit
						rsql = "select count(*) as count " + sql.substring(8);
						setSlider();
					}
					if ((rs < LimitRow) && (offset == 0)) {
						disableSlider();
					}
					tableData = new Object[rs][7];
					int row = 0;
					di = "";
					while (data.next()) {
						value = data.getDouble("value");
						di = data.getInt("di")+"";
						int i;
						for (i = 0; i < devPara.length; i++) {
							if (devPara[i][1].equals(di)) {
								break;
							}
						}
						((XYSeries) devPara[i][2]).add(
								data.getInt("collection"), value);
						
						
						tableData[row][0] = data.getInt("collection");
						tableData[row][1] = to;
						tableData[row][3] = devPara[i][0];
						tableData[row][4] = value;
						row++;

					}
					doTickCollectionPlot();
					resetTable();
					return;
				} else if (ishour) {
					pt("\r\n\r\n isTick plot beginMill=" + tmbegin + " endMill="
							+ tm + " sdf_today="
							+ sdf_today);
					// Same wrap test as above: a normal window uses AND, and a window crossing a
					// cycle boundary uses OR.
					if (tmbegin < tm)
						sql = "select * from " + AVG_TABLE + " where id='t' and(" + sqlDev
								+ ") and trail=" + to + " and rawdate>='"
								+ sdf_today + "' and timestamp>" + tmbegin
								+ " and timestamp<="
								+ tm
								+ " order by collection,tickid,di limit "
								+ LimitRow + " offset " + offset * LimitRow;
					else
						sql = "select * from " + AVG_TABLE + " where id='t' and(" + sqlDev
								+ ") and trail=" + to + " and rawdate>='"
								+ sdf_today + "' and (timestamp>=" + tmbegin
								+ " or timestamp<="
								+ tm
								+ ") order by collection,tickid,di limit "
								+ LimitRow + " offset " + offset * LimitRow;
					pt("tick sql = " + sql);
					data = executeQuery(sql);
					if (data.last()) {
						rs = data.getRow();
						data.beforeFirst();
					}
					if ((rs == LimitRow) && !isSlider) {// set Limit

						// get total row count
						rsql = "select count(*) as count " + sql.substring(8);
						setSlider();
					}
					if ((rs < LimitRow) && (offset == 0)) {
						disableSlider();
					}
					tableData = new Object[rs][7];

					int row = 0;
					Date rawdate = null;
					di = "";
					while (data.next()) {
						value = data.getDouble("value");
						di = data.getInt("di")+"";
						int i;
						for (i = 0; i < devPara.length; i++) {
							if (devPara[i][1].equals(di)) {
								break;
							}
						}
						((XYSeries) devPara[i][2]).add(data.getInt("collection")
								+ data.getInt("tickid")
										/ (data.getInt("tickid") + 1.0), value);
						// The x value just added is collection + tickid/(tickid+1): tickid 0 gives
						// collection, 1 gives collection + 0.5, and 3 gives collection + 0.75, so
						// ticks stay ordered and below the next collection.
						tableData[row][0] = data.getInt("collection");
						tableData[row][1] = to;
						tableData[row][2] = data.getInt("tickid");
						tableData[row][3] = devPara[i][0];
						tableData[row][4] = value;
						tableData[row][5] = data.getInt("timestamp");
						tableData[row][6] = data.getString("rawdate");
						row++;
					}
					// Tick mode draws its own XY chart and returns here, skipping the time-series
					// chart at the end of doPlot.
					doTickCollectionPlot();
					resetTable();
					return;
				}
			} else if (plotByRange.equals("5")) {

				pt("2. for current month");
				// The helper fills the TimeSeries in devPara for this calendar month; doPlot then
				// draws them below.
				getCurrentMonthSeries(to);
				configurePane.rbsub.setSelected(true);

			} else if (plotByRange.equals("3")) {
				pt("3. seral days");
				// tfdays must be an integer string; a parse failure is caught below and shown as
				// an error.
				int serialDays = Integer.parseInt(theProperties.getProperty("tfdays"));
				pt("log for last days " + serialDays);
				getLastDaysSeries(sqlDev, to, israw, serialDays);
				// The tick and collection-average paths of the helper have already drawn an XY
				// chart, so the time chart below is skipped.
				if (ishour || iscollAvg)
					return;
			} else if (plotByRange.equals("4")) {// date range
				getDateRangeSeries(sqlDev, to, israw, tfdsstart, tfdsend);

				if (ishour || iscollAvg)
					return;
			} else if (plotByRange.equals("6")) {
				// tfmonth is passed on as a Calendar month index, which starts at 0 for January.
				int month = Integer.parseInt(theProperties.getProperty("tfmonth"));
				getOtherMonthSeries(to, month);
			} else if (plotByRange.equals("9")) {
				doDevGroupPlot();
				return;
			}

			// Only time-based paths reach this point, and for them every devPara series is a
			// TimeSeries.
			for (int i = 0; i < devPara.length; i++) {
				dataset.addSeries((TimeSeries) devPara[i][2]);
			}

			JFreeChart chart = createChart(dataset);
			chartPanel = new ChartPanel(chart);
			chartPanel.setDomainZoomable(true);
			chartPanel.setRangeZoomable(true);
			chartPanel.setPreferredSize(new java.awt.Dimension(500,
					300));
			splitter.setRightComponent(chartPanel);
			tabs.setSelectedIndex(0);
			
			// The table is rebuilt from whatever tableData the chosen path left.
			resetTable();

		} catch (Exception ex) {
			ex.printStackTrace();
			JControlsMessageBox.showError(ex);
		}

	}

	/**
	 * Reads the total row count with rsql and sizes the slider in the setup pane. rsql is expected
	 * to start with "select count(*) as count from ...".
	 */
	public void setSlider() {
		try {
			// get total row count

			pt("setSlider() rsql=" + rsql);
			// Everything from "order by" on is dropped, which also removes the LIMIT and OFFSET
			// that follow it in the ordered queries, so the count covers all rows.
			if (rsql.indexOf("order by") > 0)
				rsql = rsql.substring(0, rsql.indexOf("order by"));
			ResultSet as = executeQuery(rsql);
			as.next();
			int maxOffset = as.getInt("count");
			pt("total row aa = " + maxOffset);
			// Integer division gives the last page index: 45,000 rows with LimitRow 20,000 gives
			// 2, meaning pages 0 to 2.
			configurePane.setSlider(maxOffset / LimitRow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always uses the static seven-column cols header, so it suits only paths that filled
	 * tableData in that layout.
	 */
	public void resetTable() {
		pt("resetTable");
		plotTableModel = new BsscPlotTableModel(cols, tableData);
		dataTable.setModel(plotTableModel);
		dataTable.revalidate();
	}

	/**
	 * Reads one calendar month of data for the selected devices into the devPara TimeSeries and
	 * tableData. The month is found by setting the month field on today's date and stepping back a
	 * year if that lands in the future.
	 */
	public void getOtherMonthSeries(int to, int month) {
		try {
			pt("get " + month + " series");
			int rs = 0;
			int j = 0;
			SimpleDateFormat sdfCurrentMonth = new SimpleDateFormat(
					"yyyy-MM-01 00:00:00");
			GregorianCalendar cal = new GregorianCalendar();
			// month is a 0-based Calendar index. Other fields keep today's values until the format
			// below resets the day to 01.
			cal.set(GregorianCalendar.MONTH, month);
			// If the current month index is 3 and month is 5, that date lies after now, so the
			// same month of the previous year is used.
			if (cal.getTime().after(now))
				cal.add(GregorianCalendar.YEAR, -1);// last year
			pt("cet calendar = " + cal.getTime());
			String monthstart = sdfCurrentMonth.format(cal.getTime());
			// The window runs from the first of the month to the first of the next month, with the
			// end excluded by the query.
			cal.add(GregorianCalendar.MONTH, 1);
			String monthend = sdfCurrentMonth.format(cal.getTime());
			String sql = null;
			String groupdata = theProperties.getProperty("groupdata");
			boolean isdaily = false, ismonthly = false, isyearly = false;
			// groupdata 2 reads stored rows ordered by device and time with paging. 12 reads one
			// average per day and device using date_trunc. Any other code leaves sql null.
			if (groupdata.equals("2")) {
				isdaily = true;
			} else if (groupdata.equals("11")) {
				isyearly = true;
			} else if (groupdata.equals("12")) {
				ismonthly = true;
			}
			if (isdaily) {
				sql = "select * from "
						+ AVG_TABLE
						+ " where (" + sqlDev + ") and trail="
						+ to + " and rawdate>='" + monthstart
						+ "' and rawdate<'" + monthend
						+ "' order by di,rawdate limit " + LimitRow
						+ " offset " + offset * LimitRow;
			} else if (ismonthly)
				sql = "select di,avg(value) as value, date_trunc('day',rawdate) as rawdate from bcc_avg where id='h' and ("
						+ sqlDev
						+ ") and trail="
						+ to
						+ " and rawdate>='"
						+ monthstart
						+ "' and rawdate<'"
						+ monthend
						+ "' group by date_trunc('day',rawdate),di";
			ResultSet data = executeQuery(sql);
			if (data.last()) {
				rs = data.getRow();
				data.beforeFirst();
			}
			if ((rs == LimitRow) && !isSlider) {// set
				rsql = "select count(*) as count " + sql.substring(8);
				setSlider();
			}
			if ((rs < LimitRow) && (offset == 0)) {
				disableSlider();
			}
			tableData = new Object[rs][7];
			int i;
			double v = 0;
			String di = "00";
			while (data.next()) {
				di = data.getInt("di")+"";
				for (i = 0; i < devPara.length; i++) {
					if (devPara[i][1].equals(di)) {
						break;
					}
				}
				v = data.getDouble("value");
				((TimeSeries) devPara[i][2]).addOrUpdate(new FixedMillisecond(
						data.getTimestamp("rawdate").getTime()), v);
				tableData[j][1] = to;
				tableData[j][3] = devPara[i][0];
				tableData[j][4] = v;
				// Only the stored rows have a timestamp column; the daily averages select di,
				// value and rawdate alone.
				if (isdaily) {
					tableData[j][5] = data.getString("timestamp");
				}
				tableData[j][6] = data.getString("rawdate");
				j++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			JControlsMessageBox.showError(e);
		}
	}

	/**
	 * Reads the s to e date range for the selected devices. Raw, hourly, daily and daily-sum data
	 * go into devPara TimeSeries for doPlot to draw. Tick and collection-average data go into
	 * XYSeries and are drawn here. s and e must match the shared yyyy-MM-dd HH:mm:ss format or
	 * parsing throws.
	 */
	public void getDateRangeSeries(String sqlDev2, int to, boolean israw,
			String s, String e) {
		pt("getDateRangeSeries() start=" + s + "\t end=" + e);
		try {

			int rs = 0;
			int j = 0;
			int i = 0;
			Date startdate = sdf.parse(s);
			Date enddate = sdf.parse(e);
			// Start and end are reduced modulo 1e9 in the same way as the stored timestamp column,
			// so they can be compared with it.
			long tmstart = startdate.getTime() % 1000000000;
			long startDateMill = startdate.getTime() - tmstart;
			long tmend = enddate.getTime() % 1000000000;
			boolean ishourly = false, istick = false, iscollavg = false, isdaily = false, isdaysum = false;
			String groupdata = theProperties.getProperty("groupdata");
			// groupdata codes here: 2 hourly, 10 tick, 11 collection average, 12 daily average, 13
			// daily sum. Raw is chosen by the israw argument, which is tested first.
			if (groupdata.equals("2")) {
				ishourly = true;
			} else if (groupdata.equals("10")) {
				istick = true;
			} else if (groupdata.equals("11")) {
				iscollavg = true;
			} else if (groupdata.equals("12")) {
				isdaily = true;
			} else if (groupdata.equals("13")) {
				isdaysum = true;
			}
			String sql = "";
			if (israw) {

				sql = "select * from " + RAW_TABLE + " where updated>='" + s
						+ "' and updated<'" + e + "' and (" + sqlDev2
						+ ") and trail=" + to + " limit " + LimitRow
						+ " offset " + offset * LimitRow;
				pt("1.daterange raw sql = " + sql);
				ResultSet data = executeQuery(sql);
				// All handling sits inside the last() check. An empty result leaves tableData and
				// the slider as they were before this call.
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
					if ((rs == LimitRow) && !isSlider) {// set Limit
						rsql = "select count(*) as count " + sql.substring(8);
						setSlider();
					}
					if ((rs < LimitRow) && (offset == 0)) {
						disableSlider();
					}
					tableData = new Object[rs][7];
					double value = 0;
					Timestamp updated = null;
					String di = "00";
					long timestamp;
					while (data.next()) {

						value = data.getDouble("value");
						timestamp = data.getLong("timestamp");
						if(timestamp<tmstart)
							timestamp+=1000000000;
						di = data.getInt("di")+"";
						for (i = 0; i < devPara.length; i++) {
							if (devPara[i][1].equals(di))
								break;
						}

						// Raw readings are placed at their updated time; the adjusted timestamp is
						// not what positions them on the chart.
						updated = data.getTimestamp("updated");

						((TimeSeries) devPara[i][2]).addOrUpdate(
								new FixedMillisecond(updated.getTime()), value);

						tableData[j][0] = data
								.getInt("collection");
						tableData[j][1] = to;
						tableData[j][2] = data.getInt("tickid");
						tableData[j][3] = devPara[i][0];
						tableData[j][4] = value;
						tableData[j][5] = data.getLong("timestamp");
						tableData[j][6] = data
								.getString("updated");
						j++;
					}
				}
				// Returns without drawing; doPlot builds the time chart from the series filled
				// here.
				return;
			} else if (istick) {
				pt("date range tick");
				// As in doPlot, an end remainder below the start remainder means the range crosses
				// a 1e9 cycle, so the query uses OR.
				if (tmstart < tmend)
					sql = "select * from " + AVG_TABLE + " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + s
							+ "' and timestamp>=" + tmstart + " and timestamp<="
							+ tmend + " order by collection,tickid,di limit "
							+ LimitRow + " offset " + offset * LimitRow;
				else
					sql = "select * from " + AVG_TABLE + " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + s
							+ "' and (timestamp>=" + tmstart + " or timestamp<="
							+ tmend + ") order by collection,tickid,di limit "
							+ LimitRow + " offset " + offset * LimitRow;
				pt("2.daterange tick sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				if ((rs == LimitRow) && !isSlider) {// set Limit
					rsql = "select count(*) as count " + sql.substring(8);
					setSlider();
				}
				if ((rs < LimitRow) && (offset == 0)) {
					disableSlider();
				}
				tableData = new Object[rs][7];
				double value = 0;
				String di = "00";
				while (data.next()) {
					value = data.getDouble("value");

					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di))
							break;
					}

					((XYSeries) devPara[i][2]).add(data.getInt("collection")
							+ data.getInt("tickid") / (data.getInt("tickid") + 1.0), value);

					tableData[j][0] = data.getInt("collection");
					tableData[j][1] = to;
					tableData[j][2] = data.getInt("tickid");
					tableData[j][3] = devPara[i][0];
					tableData[j][4] = value;
					tableData[j][5] = data.getString("timestamp");
					tableData[j][6] = data.getString("rawdate");
					j++;
				}
				// Tick data is drawn on the collection axis here, and doPlot returns because
				// ishour is set.
				doTickCollectionPlot();
				resetTable();
				return;
			} else if (ishourly) {
				pt("\r\n\r\n date range hourly");
				// Hourly averages are id 'h' rows, plotted at their rawdate time.
				sql = "select * from " + AVG_TABLE + " where id='h' and (" + sqlDev2
						+ ") and trail=" + to + " and rawdate>='" + s
						+ "' and rawdate<='" + e + "' limit " + LimitRow
						+ " offset " + offset * LimitRow;
				pt("4.daterange hour sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				if ((rs == LimitRow) && !isSlider) {// set Limit
					rsql = "select count(*) as count " + sql.substring(8);
					setSlider();
				}
				if ((rs < LimitRow) && (offset == 0)) {
					disableSlider();
				}
				tableData = new Object[rs][7];
				double value = 0;
				Timestamp updated = null;
				String di = "00";
				while (data.next()) {
					value = data.getDouble("value");

					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di))
							break;
					}

					updated = data.getTimestamp("rawdate");

					((TimeSeries) devPara[i][2]).addOrUpdate(
							new FixedMillisecond(updated.getTime()), value);

					tableData[j][1] = to;
					tableData[j][3] = devPara[i][0];
					tableData[j][4] = value;
					tableData[j][5] = data.getString("timestamp");
					tableData[j][6] = data
							.getString("rawdate");
					j++;
				}
				return;
			} else if (isdaily) {
				pt("date rage daily");
				// One average per day and device: date_trunc cuts rawdate to midnight, and the
				// group by merges each day's hourly rows.
				sql = "select di,avg(value) as value, date_trunc('day',rawdate) as rawdate from bcc_avg where id='h' and ("
						+ sqlDev
						+ ") and trail="
						+ to
						+ " and rawdate>='"
						+ s
						+ "' and rawdate<='"
						+ e + "' group by date_trunc('day',rawdate),di";
				pt("5.daterange daily sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				tableData = new Object[rs][7];
				double value = 0;
				Timestamp updated = null;
				String di = "00";
				while (data.next()) {
					value = data.getDouble("value");

					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di))
							break;
					}

					updated = data.getTimestamp("rawdate");

					((TimeSeries) devPara[i][2]).addOrUpdate(
							new FixedMillisecond(updated.getTime()), value);

					tableData[j][1] = to;
					tableData[j][3] = devPara[i][0];
					tableData[j][4] = value;

					tableData[j][6] = data
							.getString("rawdate");
					j++;
				}
				return;
			} else if (isdaysum) {
				pt("date range daily sum");
				// Daily sums come from bcc_sum id 'd' rows, without paging, ordered so each day's
				// devices are adjacent.
				sql = "select * from bcc_sum where id='d' and (" + sqlDev2
						+ ") and trail=" + to + " and updated>='" + s
						+ "' and updated<'" + e + "' order by updated,di";
				pt("6.date range sum sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				tableData = new Object[rs][7];
				double value = 0;
				Timestamp updated = null;
				String di = "00";
				while (data.next()) {
					value = data.getDouble("value");

					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di))
							break;
					}

					updated = data.getTimestamp("updated");

					((TimeSeries) devPara[i][2]).addOrUpdate(
							new FixedMillisecond(updated.getTime()), value);

					tableData[j][1] = to;
					tableData[j][3] = devPara[i][0];
					tableData[j][4] = value;

					tableData[j][6] = data
							.getString("updated");
					j++;
				}
			} else if (iscollavg) {
				pt("date range iscollavg");
				// One averaged value per collection and device, drawn on the numeric collection
				// axis.
				if (tmstart < tmend)
					sql = "select trail,collection,avg(value) as value,di from " + AVG_TABLE
							+ " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + s
							+ "' and timestamp>=" + tmstart + " and timestamp<="
							+ tmend + " group by trail,collection,di limit "
							+ LimitRow + " offset " + (offset * LimitRow);
				else
					sql = "select trail,collection,avg(value) as value,di from " + AVG_TABLE
							+ " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + s
							+ "' and (timestamp>=" + tmstart + " or timestamp<="
							+ tmend + ") group by trail,collection,di limit "
							+ LimitRow + " offset " + (offset * LimitRow);
				pt("3.daterange col sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				if ((rs == LimitRow) && !isSlider) {// set Limit
					rsql = "select count(*) as count " + sql.substring(8);
					setSlider();
				}
				if ((rs < LimitRow) && (offset == 0)) {
					disableSlider();
				}
				tableData = new Object[rs][7];
				int row = 0;

				String di = "";
				double v=0;
				while (data.next()) {
					
					v = data.getDouble("value");
					
					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di)) {
							break;
						}
					}
					((XYSeries) devPara[i][2]).add(data.getInt("collection"), v);

					tableData[row][0] = data.getInt("collection");
					tableData[row][1] = to;
					tableData[row][3] = devPara[i][0];
					tableData[row][4] = v;
					row++;
				}
				doTickCollectionPlot();
				resetTable();
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			JControlsMessageBox.showError(e1);
		}

	}

	/**
	 * Like getDateRangeSeries, but the window runs from midnight serialNumberDays days ago to
	 * today's midnight. Today's partial day is therefore excluded in the raw query and included up
	 * to midnight in the inclusive ones.
	 */
	public void getLastDaysSeries(String sqlDev2, int to, boolean israw,
			int serialNumberDays) {
		try {

			SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
			GregorianCalendar cal = new GregorianCalendar();
			// For serialNumberDays 7, the start is midnight seven days before today.
			cal.add(GregorianCalendar.DATE, -serialNumberDays);
			String starts = sdfs.format(cal.getTime());
			String ends = sdfs.format(now);
			Date start_day = sdfs.parse(starts);
			Date end_day = sdfs.parse(ends);
			int rs = 0;
			int j = 0;
			int i = 0;
			// These are the start and end remainders modulo 1e9, compared with the stored
			// timestamp column in the window tests below.
			long tmstart = start_day.getTime() % 1000000000;
			long tmend = end_day.getTime() % 1000000000;
			String sql = "";
			boolean ishourly = false, istick = false, iscollavg = false, isdaily = false;
			long startdayMill = start_day.getTime() - tmstart;
			String groupdata = theProperties.getProperty("groupdata");
			if (groupdata.equals("2")) {
				ishourly = true;
			} else if (groupdata.equals("10")) {
				istick = true;
			} else if (groupdata.equals("11")) {
				iscollavg = true;
			} else if (groupdata.equals("12")) {
				isdaily = true;
			}
			if (israw) {

				// A normal window uses AND on the timestamp bounds; a window crossing a 1e9 cycle
				// uses OR.
				if (tmstart < tmend)
					sql = "select * from " + RAW_TABLE + " where updated>='" + starts
							+ "' and updated<'" + ends + "' and (" + sqlDev2
							+ ") and trail=" + to + " and timestamp>="
							+ tmstart + " and timestamp<" + tmend + " limit "
							+ LimitRow + " offset " + offset * LimitRow;
				else
					sql = "select * from " + RAW_TABLE + " where updated>='" + starts
							+ "' and updated<'" + ends + "' and (" + sqlDev2
							+ ") and trail=" + to + " and (timestamp>="
							+ tmstart + " or timestamp<" + tmend + ") limit "
							+ LimitRow + " offset " + offset * LimitRow;
				pt("1.lastdays raw sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
					if ((rs == LimitRow) && !isSlider) {// set Limit

						setSlider();
					}
					if ((rs < LimitRow) && (offset == 0)) {
						disableSlider();
					}
					tableData = new Object[rs][7];
					double value = 0;
					String di = "00";
					long timestamp = 0;
					while (data.next()) {
						value = data.getDouble("value");

						timestamp = data.getLong("timestamp");
						// A remainder below the start belongs to the next cycle and gets 1e9
						// added, as in doPlot's today path.
						if(timestamp<tmstart)
							timestamp+=1000000000;
						di = data.getInt("di")+"";
						for (i = 0; i < devPara.length; i++) {
							if (devPara[i][1].equals(di))
								break;
						}

						((TimeSeries) devPara[i][2]).addOrUpdate(
								new FixedMillisecond(startdayMill + timestamp),
								value);
						// The point just added was placed at startdayMill plus the adjusted
						// remainder, rebuilding a full epoch time from the stored remainder.
						tableData[j][0] = data
								.getInt("collection");
						tableData[j][1] = to;
						tableData[j][2] = data.getInt("tickid");
						tableData[j][3] = devPara[i][0];
						tableData[j][4] = value;
						tableData[j][5] = data.getLong("timestamp");
						tableData[j][6] = data
								.getString("updated");
						j++;
					}
				}
				return;
			} else if (istick) {
				pt("last days tick average");
				// Tick rows are read from id 't' averages starting at the window's first day,
				// paged and ordered for the collection axis.
				if (tmstart < tmend)
					sql = "select * from " + AVG_TABLE + " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + starts
							+ "' and timestamp>" + tmstart
							+ " and timestamp<=" + tmend
							+ " order by collection,tickid,di limit "
							+ LimitRow + " offset " + offset * LimitRow;
				else
					sql = "select * from " + AVG_TABLE + " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + starts
							+ "' and (timestamp>=" + tmstart + " or timestamp<="
							+ tmend + ") order by collection,tickid,di limit "
							+ LimitRow + " offset " + offset * LimitRow;
				pt("2.lastdays tick sql=" + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				if ((rs == LimitRow) && !isSlider) {
					setSlider();
				}
				if ((rs < LimitRow) && (offset == 0)) {
					disableSlider();
				}
				tableData = new Object[rs][7];

				double value = 0;
				String di = "";
				while (data.next()) {
					value = data.getDouble("value");
					di = data.getInt("di")+"";

					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di)) {

							break;
						}
					}
					((XYSeries) devPara[i][2]).add(data.getInt("collection")
							+ data.getInt("tickid") / (data.getInt("tickid") + 1.0), value);

					tableData[j][0] = data
							.getInt("collection");
					tableData[j][1] = to;
					tableData[j][2] = data.getInt("tickid");
					tableData[j][3] = devPara[i][0];
					tableData[j][4] = value;
					tableData[j][5] = data.getString("timestamp");
					tableData[j][6] = data
							.getString("rawdate");
					j++;
				}
				// Drawn here on the collection axis; doPlot returns afterwards because ishour is
				// set.
				doTickCollectionPlot();
				resetTable();
				return;
			} else if (isdaily) {
				pt("lastdays daily ");
				// Daily averages use date_trunc over the hourly rows, one value per day and
				// device.
				sql = "select di,avg(value) as value, date_trunc('day',rawdate) as rawdate from bcc_avg where id='h' and ("
						+ sqlDev
						+ ") and trail="
						+ to
						+ " and rawdate>='"
						+ starts
						+ "' and rawdate<='"
						+ ends + "' group by date_trunc('day',rawdate),di";
				pt("4.lastdays daily sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				tableData = new Object[rs][7];
				double value = 0;
				Timestamp updated = null;
				String di = "00";
				while (data.next()) {
					value = data.getDouble("value");

					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di))
							break;
					}

					updated = data.getTimestamp("rawdate");

					((TimeSeries) devPara[i][2]).addOrUpdate(
							new FixedMillisecond(updated.getTime()), value);

					tableData[j][1] = to;
					tableData[j][3] = devPara[i][0];
					tableData[j][4] = value;
					tableData[j][6] = data
							.getString("rawdate");
					j++;
				}
				return;
			} else if (ishourly) {
				pt("last das hourly average");
				// Hourly id 'h' rows over the window, plotted at their rawdate time.
				sql = "select * from " + AVG_TABLE + " where id='h' and (" + sqlDev2
						+ ") and trail=" + to + " and rawdate>='" + starts
						+ "' and rawdate<='" + ends + "' limit " + LimitRow
						+ " offset " + offset * LimitRow;
				pt("5.lastdays hour sql=" + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				if ((rs == LimitRow) && !isSlider) {// set Limit

					// get total row count
					setSlider();
				}
				if ((rs < LimitRow) && (offset == 0)) {
					disableSlider();
				}
				tableData = new Object[rs][7];
				
				double value = 0;
				String di = "";
				while (data.next()) {
					value = data.getDouble("value");
					
					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di)) {
							break;
						}
					}
					((TimeSeries) devPara[i][2]).addOrUpdate(
							new FixedMillisecond(data.getTimestamp("rawdate")
									.getTime()), value);
					
					tableData[j][1] = to;
					tableData[j][3] = devPara[i][0];
					tableData[j][4] = value;
					tableData[j][5] = data.getString("timestamp");
					tableData[j][6] = data
							.getString("rawdate");
					j++;
				}
			} else if (iscollavg) {
				pt("last days colavg");
				// Collection averages are grouped per trail, collection and device, then drawn on
				// the collection axis.
				if (tmstart < tmend)
					sql = "select trail,collection,avg(value) as value,di from " + AVG_TABLE
							+ " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + starts
							+ "' and timestamp>" + tmstart + " and timestamp<="
							+ tmend + " group by trail,collection,di limit "
							+ LimitRow + " offset " + offset * LimitRow;
				else
					sql = "select trail,collection,avg(value) as value,di from " + AVG_TABLE
							+ " where id='t' and(" + sqlDev
							+ ") and trail=" + to + " and rawdate>='" + starts
							+ "' and (timestamp>=" + tmstart + " or timestamp<="
							+ tmend + ") group by trail,collection,di limit "
							+ LimitRow + " offset " + offset * LimitRow;
				pt("3.lastdays collection sql = " + sql);
				ResultSet data = executeQuery(sql);
				if (data.last()) {
					rs = data.getRow();
					data.beforeFirst();
				}
				if ((rs == LimitRow) && !isSlider) {// set Limit

					// get total row count
					setSlider();
				}
				if ((rs < LimitRow) && (offset == 0)) {
					disableSlider();
				}
				tableData = new Object[rs][7];
				int row = 0;

				String di = "";
				double v=0;
				while (data.next()) {
										
					v = data.getDouble("value");
					di = data.getInt("di")+"";
					for (i = 0; i < devPara.length; i++) {
						if (devPara[i][1].equals(di)) {
							break;
						}
					}
					((XYSeries) devPara[i][2]).add(data.getInt("collection"), v);

					tableData[row][0] = data.getInt("collection");
					tableData[row][1] = to;
					tableData[row][3] = devPara[i][0];
					tableData[row][4] = v;
					row++;
				}
				doTickCollectionPlot();
				resetTable();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			JControlsMessageBox.showError(e);
		}

	}

	/**
	 * Reads the current calendar month for the selected devices into the devPara TimeSeries and
	 * tableData; doPlot draws them afterwards.
	 */
	public void getCurrentMonthSeries(int to) {
		try {
			int rs = 0;
			int j = 0;
			SimpleDateFormat sdfcurrentMonth = new SimpleDateFormat(
					"yyyy-MM-01 00:00:00");

			// today is the first day of the current month and nextmonth the first of the following
			// month, which is excluded in the query.
			String today = sdfcurrentMonth.format(now);
			GregorianCalendar cal = new GregorianCalendar();
			cal.add(GregorianCalendar.MONTH, 1);
			String nextmonth = sdfcurrentMonth.format(cal.getTime());

			int i = 0;
			String sql = "";
			String groupdata = theProperties.getProperty("groupdata");
			boolean isdaily = false, ismonthly = false, isyearly = false;
			if (groupdata.equals("2")) {
				isdaily = true;
			} else if (groupdata.equals("11")) {
				isyearly = true;
			} else if (groupdata.equals("12")) {
				ismonthly = true;
			}
			// groupdata 2 reads paged hourly rows ordered by device and time; 12 reads one average
			// per day and device.
			if (isdaily) {
				sql = "select * from " + AVG_TABLE + " where id='h' and ("
						+ sqlDev + ") and trail=" + to + " and rawdate>='"
						+ today + "' and rawdate<'" + nextmonth
						+ "' order by di,rawdate limit " + LimitRow
						+ " offset " + offset * LimitRow;
			} else if (ismonthly) {
				sql = "select di,avg(value) as value, date_trunc('day',rawdate) as rawdate from bcc_avg where id='h' and ("
						+ sqlDev
						+ ") and trail="
						+ to
						+ " and rawdate>='"
						+ today
						+ "' and rawdate<'"
						+ nextmonth
						+ "' group by date_trunc('day',rawdate),di";
			} else if (isyearly) {
				pt("not finish yet!!!");
			}
			pt("current month sql " + sql);
			ResultSet data = executeQuery(sql);
			if (data.last()) {
				rs = data.getRow();
				data.beforeFirst();
			}
			if (rs == LimitRow && !isSlider) {// set Limit

				// get total row count
				setSlider();
			}
			if ((rs < LimitRow) && (offset == 0)) {
				disableSlider();
			}
			tableData = new Object[rs][7];
			String di = "";
			double value = 0;
			while (data.next()) {
				di = data.getInt("di")+"";
				for (i = 0; i < devPara.length; i++) {
					if (devPara[i][1].equals(di)) {
						break;
					}
				}
				value = data.getDouble("value");
				((TimeSeries) devPara[i][2]).addOrUpdate(new FixedMillisecond(
						data.getTimestamp("rawdate").getTime()), value);

				tableData[j][1] = to;
				tableData[j][3] = devPara[i][0];
				tableData[j][4] = value;
				// Only the hourly rows have a timestamp column; the daily averages select di,
				// value and rawdate alone.
				if (isdaily)
					tableData[j][5] = data	.getString("timestamp");
				tableData[j][6] = data.getString("rawdate");
				j++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			JControlsMessageBox.showError(e);
		}
	}

	/**
	 * Builds the time chart drawn by doPlot, titled with the setup's tfname taken from the static
	 * theProperties. Points are shown as 3 by 3 dots with no connecting lines. The domain axis of
	 * a time-series chart is a DateAxis, which is why the cast below holds, and its labels show
	 * only the date.
	 */
	public static JFreeChart createChart(XYDataset dataset) {
		pt("createchart()");
		JFreeChart chart = ChartFactory.createTimeSeriesChart(theProperties.getProperty("tfname"), "Date",
				"intensity", dataset, true, true, false);
		chart.setBackgroundPaint(Color.white);
		chart.setBorderVisible(true);
		XYPlot plot = (XYPlot) chart.getPlot();
		// Each series gets its own shape, paint, outline and stroke from the plot's defaults, so
		// devices stay apart.
		XYDotRenderer renderer = new XYDotRenderer();
		renderer.setDotHeight(3);
		renderer.setDotWidth(3);
		renderer.setAutoPopulateSeriesShape(true);
		renderer.setAutoPopulateSeriesOutlinePaint(true);
		renderer.setAutoPopulateSeriesPaint(true);
		renderer.setAutoPopulateSeriesStroke(true);
		plot.setRenderer(renderer);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.white);
		plot.setRangeGridlinePaint(Color.white);
		// A 5-pixel gap separates the axes from the data area.
		plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
		plot.setDomainCrosshairVisible(true);
		plot.setRangeCrosshairVisible(true);
		plot.setDomainCrosshairVisible(true);

		plot.setRangeCrosshairVisible(true);

		((DateAxis) plot.getDomainAxis())
				.setDateFormatOverride(new SimpleDateFormat("yyyy-MM-dd"));

		// The y axis follows the data range.
		plot.getRangeAxis().setAutoRange(true);

		return chart;
	}

	/**
	 * Chooses the owner, from the shared field, then the login name, then "unknow", and loads that
	 * owner's most recently saved setup into theProperties.
	 */
	public void loadProperties() {
		try {
			if (owner == null || owner.equals("")) {
				owner = System.getProperty("user.name");
				if (owner == null || owner.equals("")) {
					owner = "unknow";
				}
			}
			pt("\r\n main loadProperties() owner = " + owner);
			// Single quotes in the owner are doubled for the SQL string literal, so a'b becomes
			// a''b.
			String sql = "select * from bsscplots where owner='" + owner.replace("'", "''")
					+ "' order by time desc";
			ResultSet data = executeQuery(sql);
			// No stored setup, or a failed query that returned null, leaves theProperties
			// unchanged.
			if ((data == null) || !data.next()) {
				pt("no exist properties...");
				return;
			}
			String p1 = data.getString("properties");
			theProperties = parseProperties(owner, p1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses stored properties text into a Properties instance and records
	 * the owner under the key "OWNER".
	 */
	public Properties parseProperties(String owner2, String string2) {
		// Properties.load reads key=value lines with its usual escape rules. On a load failure the
		// partly filled object is returned instead of an exception.
		StringReader sr = new StringReader(string2);
		Properties p1 = new Properties();
		try {
			p1.load(sr);
			// OWNER is set after loading, so it overrides any OWNER key in the stored text.
			p1.setProperty("OWNER", owner2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p1;
	}
	

	/**
	 * The returned container wraps the placeholder plot in a 4-pixel margin and a black line
	 * border.
	 */
	public JPanel createChartPane() {
		chartContainer = new JPanel(new BorderLayout());
		chartContainer.setBorder(BorderFactory.createCompoundBorder(BorderFactory
						.createEmptyBorder(4, 4, 4, 4), BorderFactory.createLineBorder(Color.BLACK)));
		chartContainer.add(createEmptyPlotPanel());
		return chartContainer;
	}

	private JPanel createEmptyPlotPanel() {

		XYSeries series = null;

		// A single point at (10,10) gives the empty plot something to scale its axes around.
		series = new XYSeries("BLANK", true, true);
		series.add(10.0, 10.0);

		XYSeriesCollection xyseriescollection = new XYSeriesCollection(series);
		NumberAxis y = new NumberAxis("Y axis");
		NumberAxis x = new NumberAxis("X axis");
		y.setAutoRangeIncludesZero(true);
		x.setAutoRangeIncludesZero(true);

		chartPanel = new ChartPanel(new JFreeChart("Empty Plot", new XYPlot(
				xyseriescollection, x, y, null)));
		// Registering the panel with the shared ToolTipManager lets its tooltips show.
		ToolTipManager.sharedInstance().registerComponent(chartPanel);
		chartPanel.setPreferredSize(new java.awt.Dimension(600, 400));
		return chartPanel;
	}

	/**
	 * Builds a tree of owners, and under them the saved plot names split into folder levels, with
	 * each plot's leaf holding a NodeObject for valueChanged. On a query failure, the root is
	 * returned with whatever nodes were added before the failure.
	 */
	private TreeModel createTreeModel() {
		treeRoot = new DefaultMutableTreeNode("BCC Plot");
		pt("create tree model...");
		try {
			// Ordering by owner is what lets a new owner node be started each time the owner
			// changes; rows of one owner must be adjacent.
			ResultSet data = executeQuery("select * from bsscplots order by owner, plotname");
			String preOwner = "";
			String owner1 = "";
			String plotname = "";
			String properties = "";
			DefaultMutableTreeNode node = null;
			DefaultMutableTreeNode ownerNode = null;
			Object item = null;
			String token = null;
			while (data.next()) {
				owner1 = data.getString("owner");
				plotname = data.getString("plotname");
				properties = data.getString("properties");
				if (!owner1.equals(preOwner)) {
					ownerNode = new DefaultMutableTreeNode(owner1);
					treeRoot.add(ownerNode);
				}
				preOwner = owner1;
				// plot names are paths; each path element becomes a tree level
				StringTokenizer st = new StringTokenizer(plotname.trim(), "\\//", false);
				node = ownerNode;
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					boolean flag = false;
					// An existing child with the same label is reused, so plots sharing a prefix
					// share folder nodes.
					for (Enumeration e1 = node.children(); e1
							.hasMoreElements();) {
						item = e1.nextElement();
						item = (DefaultMutableTreeNode) item;
						String n = item.toString();
						if (n.equals(token)) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						item = new DefaultMutableTreeNode(token);
						node.add((DefaultMutableTreeNode) item);
						node = (DefaultMutableTreeNode) item;
					} else
						node = (DefaultMutableTreeNode) item;
				}
				
				// The node reached by the last path element gets the NodeObject, replacing its
				// plain label.
				node.setUserObject(new NodeObject(owner1, plotname, properties,
						token));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new DefaultTreeModel(treeRoot);
	}

	/**
	 * One action object serves every menu key registered in loadMenuItems and branches on the
	 * event's action command.
	 */
	public class BsscMainAction extends AbstractAction {

		private static final long serialVersionUID = 33343476L;

		/**
		 * Save is delegated to the setup pane, and the two export commands open file choosers on
		 * this frame.
		 */
		public void actionPerformed(ActionEvent arg0) {
			String action = arg0.getActionCommand();
			if (action.equals("SaveAction")) {
				pt("saveAction");
				configurePane.saveAction();
			} else if (action.equals("SaveAsPDFAction")) {
				exportToPDF();
			} else if (action.equals("PlotAction")) {
				
			} else if (action.equals("SaveAsExcelAction")){
				exportToEXL();
			}

		}

	}

	/**
	 * Asks for a target file in a save dialog limited to .pdf files and folders.
	 */
	private void exportToPDF() {
		pt("export to pdf");
		JFileChooser chooser = new JFileChooser();
		chooser.setName("untitle.pdf");

		FileFilter pdfFilter = new FileFilter() {
			public boolean accept(File f) {
				// Folders stay visible so the user can navigate; the suffix test is case
				// sensitive.
				return f.isDirectory() || f.getName().endsWith(".pdf");
			}

			public String getDescription() {
				return "Portable Document Format (PDF)";
			}
		};
		chooser.setFileFilter(pdfFilter);

		int option = chooser.showSaveDialog(this);
		// Cancel or an error in the dialog ends the export without writing anything.
		if (option != JFileChooser.APPROVE_OPTION) {
			return; // canceled
		}

		try {
			JFreeChart abc = (JFreeChart) chartPanel.getChart().clone();
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}

	/**
	 * Writes a chart to a PDF file of the given size when run.
	 */
	static class PDFExportTask implements Runnable {

		JFreeChart chart;
		int width;
		int height;
		File file;

		public PDFExportTask(JFreeChart chart, int width, int height, File file) {
			this.chart = chart;
			this.width = width;
			this.height = height;
			this.file = file;
			// The constructor changes the chart it receives, turning on its border and setting a
			// 2-point padding; passing a copy keeps the on-screen chart unchanged.
			this.chart.setBorderVisible(true);
			this.chart.setPadding(new RectangleInsets(2, 2, 2, 2));
		}

		/**
		 * The buffered stream is closed after writing so the buffered bytes reach the file;
		 * failures are only printed.
		 */
		public void run() {
			try {
				OutputStream out = new BufferedOutputStream(
						new FileOutputStream(this.file));
				BsscPlotEditor.writeChartAsPDF(out, this.chart, this.width,
						this.height, new DefaultFontMapper());
				out.close();
			} catch (Exception exc) {
				exc.printStackTrace();
			}

		}
	}
	
	/**
	 * Writes a chart as PDF to an output stream.
	 * 
	 * @param out
	 *            the output stream.
	 * @param chart
	 *            the chart to write.
	 * @param width
	 *            the chart width.
	 * @param height
	 *            the chart height.
	 * @param fontMapper
	 *            the font mapper.
	 */
	public static void writeChartAsPDF(OutputStream out, JFreeChart chart,
			int width, int height, FontMapper fontMapper) {
		
		// The page is exactly width by height points. The 50-point margins affect only flowing
		// document content, not the template drawn at the page origin below.
		Rectangle pagesize = new Rectangle(width, height);
		Document document = new Document(
				pagesize, 50, 50, 50, 50);
		try {
			PdfWriter writer = PdfWriter.getInstance(document, out);
			// Author and subject are added before open(), since iText accepts header metadata only
			// before the document is opened. Both come from the static owner and theProperties
			// fields.
			document.addAuthor(owner);
			document.addSubject(theProperties.getProperty("tfname"));
			
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			PdfTemplate tp = cb.createTemplate(width, height);
			// The template's Graphics2D turns the chart's Java2D drawing into PDF operations, and
			// the font mapper maps AWT fonts to PDF fonts.
			Graphics2D g2 = tp.createGraphics(width, height, fontMapper);
			Rectangle2D r2D = new Rectangle2D.Double(0, 0, width, height);
			chart.draw(g2, r2D);
			// Disposing finishes the drawing into the template before it is placed on the page.
			g2.dispose();
			cb.addTemplate(tp, 0, 0);
			pt("end write pdf");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The document is closed even after a drawing failure, which ends the PDF and flushes it
		// to the stream.
		document.close();
	}

	/**
	 * Exports the table data as tab separated text.
	 */
	private void exportToEXL() {
		// Asks for a target file limited to .xls files and folders, then writes a header row of
		// the current model's column names followed by the tableData rows.
		pt("export to exl");
		JFileChooser chooser = new JFileChooser();
		chooser.setName("untitle.xls");

		FileFilter excelFilter = new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().endsWith(".xls");
			}

			public String getDescription() {
				return "new Microsoft xls format file";
			}
		};
		chooser.setFileFilter(excelFilter);

		int option = chooser.showSaveDialog(this);
		if (option != JFileChooser.APPROVE_OPTION) {
			return; // canceled
		}
		int i = 0, j = 0;

		try {
			File file = chooser.getSelectedFile();
			FileOutputStream fos = new FileOutputStream(file);
			StringBuffer sb = new StringBuffer();
			// The header comes from the installed model, so it matches whichever column layout the
			// last query used.
			for (i = 0; i < plotTableModel.getColumnCount(); i++) {
				sb.append(plotTableModel.getColumnName(i) + "\t");
			}
			sb.append("\n");
			if (tableData != null) {
				for (i = 0; i < tableData.length; i++) {
					// The row width comes from the first row. Null cells are written as the text
					// "null", and every cell, including the last, ends with a tab.
					for (j = 0; j < tableData[0].length; j++) {
						sb.append(tableData[i][j] + "\t");
					}
					sb.append("\n");
				}
			}

			// The text is encoded with the platform default charset.
			fos.write(sb.toString().getBytes());
			fos.close();
			fos = null;
			pt("done export to excel " + file.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The frame is created and packed to its preferred size, then centered on screen.
	 */
	public static void main(String args[]) {
		try {

			ApplicationManager.init(args); // always call this first
			BsscPlotEditor p3 = new BsscPlotEditor();
			p3.pack();

			RefineryUtilities.centerFrameOnScreen(p3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Selects the page of results for the next query. Queries skip offset * LimitRow rows, so
	 * offset 2 starts at row 40,000.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Returns to the first page and hides the setup pane's slider, so the next full page will
	 * build a count query again.
	 */
	public void disableSlider()
	{
		offset = 0;
		isSlider = false;
		configurePane.disableSlider();
	}
	/**
	 * Switches the progress bar, the first component of the Progress widget, between indeterminate
	 * and idle; nothing happens if the widget is absent.
	 */
	public void progress(boolean flag) {
	    ControlsWidget cw = getWidget( "Progress" );
	    pt( "\r\n progress widget = " + cw );
	    if ( cw != null ) {
	        JControlsProgressBar p = ( JControlsProgressBar ) cw.getComponents()[ 0 ];
	        pt( "\r\n progress bar = " + p );
	        p.setIndeterminate( flag );
	        p.repaint();
	    }
	}
	/**
	 * The text goes to the Status widget when one exists; executeQuery clears it after each query.
	 */
	public void setStatusText( String text ) {
	    ControlsWidget cw = getWidget( "Status" );
	    pt( "status widget = " + cw );
	    if ( cw != null ) {
	        cw.setText( text );
	    }
	}
	/**
	 * Sends the SQL through the servlet or straight to the BCC server as user bccusr, depending on
	 * useServlet. On both paths it then clears the status text and stops the progress bar. Both
	 * paths yield null after a failure: the direct path catches the error here and the servlet
	 * path inside httpPostQuery.
	 */
	public ResultSet executeQuery(String sql) {
	    pt("start " + new Date());
	    if (useServlet) {
	        ResultSet data = httpPostQuery(sql);
	        pt("servlet end " + new Date());
	        setStatusText( "" );
	        progress(false);
	        return data;
	    }
	    try {
	        CachedResultSet data = BCC.executeQuery("bccusr", sql);
	        pt("direct end " + new Date());
	        progress(false);
	        setStatusText( "" );
	        return data;
	    } catch (Exception e) {
	        e.printStackTrace();
	        JControlsMessageBox.showError(e);
	        return null;
	    }
	}
	/**
	 * Posts the SQL as a form field named query, with result set to 10, and reads one serialized
	 * ResultSet from the response.
	 */
	public static ResultSet httpPostQuery(String sql) {
	     ResultSet resultset = null;
	     try {
	         // The URL is created once and kept in the static field for later calls.
	         if ( url == null )
	             url = new URL( DBURL );
	         // Both names and values are URL-encoded in ISO-8859-1, so characters outside that set
	         // cannot be sent faithfully.
	         String content = URLEncoder.encode( "query", "ISO-8859-1" ) + "=" +
	             URLEncoder.encode( sql, "ISO-8859-1" ) + "&" +
	             URLEncoder.encode( "result", "ISO-8859-1" ) + "=" +
	             URLEncoder.encode( "10", "ISO-8859-1" );
	         URLConnection conn = url.openConnection();
	         conn.setDoInput(true);
	         conn.setDoOutput(true);
	         conn.setUseCaches(false);
	         conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

	         pt( "editor servlet url=" + url.toString() );
	         DataOutputStream fromOS = new DataOutputStream(conn.getOutputStream());
	         fromOS.writeBytes( content );
	         fromOS.flush();
	         fromOS.close();

	         // The filter is installed before readObject so that every class in the stream is
	         // checked. The "**" patterns match whole package trees and "!*" rejects any other
	         // class.
	         ObjectInputStream fromClient =  new ObjectInputStream(conn.getInputStream() );
	         // The servlet's answer holds only the project's and the JDK's classes.
	         fromClient.setObjectInputFilter(ObjectInputFilter.Config.createFilter("gov.velvetro.**;java.**;!*"));
	         resultset = (ResultSet) fromClient.readObject();
	         fromClient.close();
	 
	     } catch (Exception e) {
	         e.printStackTrace();
	         JControlsMessageBox.showError(e);
	     }
	     return resultset;
	}
	/**
	 * Runs a one-row query against the average table directly. If it succeeds, queries go straight
	 * to the server; if it throws, the servlet route is used from then on.
	 */
	public static void testDbaccess() {
	    try {
	        String sql = "select * from " + AVG_TABLE + " limit 1";
	        BCC.executeQuery("bccusr",sql);
	        useServlet = false;
	    }
	    catch (Exception e) {
	        pt(e.getMessage());
	        useServlet = true;
	    }
	    pt("\r\n\r\n testDbaccess useServlet=" + useServlet);
	}
	
	/**
	 * Turns the pt debug output on or off.
	 */
	public static boolean classBugs = true;

	JPanel content;

	JTabbedPane tabs;

	JPanel content1;

	JSplitPane splitter;

	JTree tree;

	JScrollPane treePane;

	private TreeModel currentTreeModel;

	DefaultMutableTreeNode treeRoot;

	public static String EXIT_COMMAND="EXIT";

	JPanel displayPanel;

	JPanel chartContainer;

	JPanel tableDataPane;

	BsscConfigPane configurePane;

	JScrollPane tableScroll;

	JTable dataTable;

	BsscPlotTableModel plotTableModel;

	/**
	 * The setup currently in use. It is static so the static createChart and writeChartAsPDF can
	 * read tfname from it, and it is replaced by tree selection, loadProperties and doPlot.
	 */
	private static Properties theProperties;

	private ChartPanel chartPanel;

	public static Shape LastShape = ShapeUtilities.createRegularCross(
			(float) 3.2, (float) 5.6);

	public static String owner;

	/**
	 * Today's midnight as a "yyyy-MM-dd 00:00:00" string, set by the plot paths and then used in
	 * their SQL.
	 */
	public static String sdf_today = null;

	/**
	 * Shared date parser for setup dates and stored update times. Strings given to it must carry
	 * hours, minutes and seconds.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static long oneDayMill = 86400 * 1000;
	
	/**
	 * Reference time for all date windows; doPlot sets it again before each plot.
	 */
	public static Date now = new Date();
	public static final DbServer BCC = DbServer.getPostgreSQLServer("BCC");

	/**
	 * Rows shown in the Data tab and written by exportToEXL. Each plot or load path replaces it
	 * wholesale with an array sized to its result.
	 */
	public Object[][] tableData;
	/**
	 * The column order here defines the seven-column layout of tableData used by the plot paths.
	 */
	public static String cols[] = { "collection", "trail", "tickid", "device",
			"value", "timestamp", "updated" };
	
	/**
	 * Page size for the paged queries. A fetch of exactly this many rows is taken to mean more
	 * pages may follow.
	 */
	public static int LimitRow = 20000;
	public static String RAW_TABLE = "bcc_raw_main";
	public static String AVG_TABLE = "bcc_avg";
	public static String BCC_SUM = "bcc_sum";
	public static String BCC_TIME="bcc_time";
	public Vector<String> selectDevices = null;
	public String sqlDev = "";
	// index 0: device name, index 1: di, index 2: TimeSeries/XYSeries
	public Object[][] devPara = null;

	/**
	 * Paging only builds a new count query and slider while this is false; disableSlider resets
	 * it.
	 */
	public boolean isSlider = false;
	/**
	 * Index of the current page, multiplied by LimitRow in every OFFSET clause.
	 */
	public int offset = 0;
	/**
	 * Starts true and is set by testDbaccess; executeQuery reads it before every query.
	 */
	public static boolean useServlet = true;
    /**
     * Created lazily from DBURL by httpPostQuery and then reused.
     */
    static URL url;
    static String DBURL = "http://dbaccess.example/db/dbaccess";
    static JControlsProgressBar progressBar = null;
	/**
	 * Count query derived from the last full page, used by setSlider.
	 */
	public String rsql="";
	
}
