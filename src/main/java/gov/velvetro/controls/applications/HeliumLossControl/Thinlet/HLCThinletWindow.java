/*
 * Runs a Thinlet window for helium loss bookkeeping: after a login dialog it keeps trailer history
 * rows, per-trailer wv values and stored monthly reports in database tables reached through
 * DbServer "adbs". A monthly report is built in one pass in generateReportAction: trailer readings
 * become volumes via helium density, calculateDailyLoss spreads trailer usage over days, two HTTP
 * data-logger requests fill the tank and recovery columns, getDerivedData totals them, and the
 * result becomes an XML document that checkAdjustment edits, saveDocument stores as the month's
 * new active version and showReport renders. Row-selection handlers find database ids by table row
 * position in the cached result sets wvtableRS and trailerRS, so each table must be filled from
 * the result set it is later read back from. The fields doc and print_report hold the report on
 * screen, which actionUpdate edits and the print action prints.
 */
package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import thinlet.AppletLauncher;
import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * Subclass of Thinlet, whose widgets are plain Object handles: they are looked up by name with
 * find, built with create, and changed through string-keyed properties such as "text", "selected"
 * and "enabled".
 */
public class HLCThinletWindow extends Thinlet implements DbServer.Constants {

	private static final long serialVersionUID = 1L;
	private static boolean islocalapp = true;

	/**
	 * Clearing isApplet before the window is built makes init disable the spreadsheet buttons and
	 * lets repeated failed logins end the program; the frame is 700 by 600.
	 */
	public static void main(String args[]) {
		isApplet = false;
		new FrameLauncher("Helium Loss Control Window",
				new HLCThinletWindow(), 700, 600);
	}

	/**
	 * Any exception stops the remaining steps, e.g. if hlc.xml cannot be parsed neither the login
	 * dialog nor the data load happens. init runs right after the login dialog is added, so the
	 * tables are filled while the dialog is still open.
	 */
	public HLCThinletWindow() {
		try {
			add(parse("hlc.xml"));
			login();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The wvtable form widgets are cached first because loadWVTable, wvtableAction and the insert
	 * and update handlers use these fields directly. loadWVTable must have run before
	 * generateReportAction, which rewinds wvtableRS to build the trailer value map.
	 */
	private void init() {
		tfId = find("tfId");
		tfValue = find("tfValue");
		tfComment = find("tfComment");
		cbDelete = find("cbDelete");
		btUpdate = find("btUpdate");
		loadTrailerTab();
		setReportSelection();
		loadWVTable();
		// check to disable Excel export for application running locally
		Object btExcel = find("btExcel");
		Object btWVExcel = find("btWVExcel");
		// showExcel and showWVExcel open the spreadsheet through an AppletLauncher parent, which
		// the stand-alone frame does not have, so outside an applet the buttons are disabled and
		// their text tells the user which address to open in a browser instead.
		if (!isApplet) {
			setBoolean(btExcel, "enabled", false);
			setString(btExcel, "text",
					"To get Excel report open your web browser with link:  "
							+ WEB_SERVER + "webhlc/hlcreport.xls");

			setBoolean(btWVExcel, "enabled", false);
			setString(btWVExcel, "text",
					"Open your web browser with link:  " + WEB_SERVER
							+ "webhlc/wvlist.xls");
		}
	}

	/**
	 * Fills the year and month choices from the distinct year/month pairs of active trailer rows
	 * and shows the table for the latest month. Because the query is ordered by year then month,
	 * equal years are adjacent and comparing with the last year seen lists each year once; e.g.
	 * pairs (Y,11), (Y,12), (Y+1,1) give years Y and Y+1, select Y+1, and the month list then
	 * holds only 1. An empty or failed query returns before anything is cleared.
	 */
	private void loadTrailerTab() {
		initTrailerComponents();
		isTrailerInit = true;
		// status=0 marks active rows; the delete paths in this class write status=1, which hides a
		// row from every query here that filters on status=0.
		trailerRS = httpExecuteQuery("select distinct date_part('year',time_stamp) as year,date_part('month',time_stamp) as month from hlcdata.trailer_history where status=0 order by year,month");
		int lastYear = 0;
		int lastMonth = 0;
		int index = 0;
		if (trailerRS == null || trailerRS.size() <= 0)
			return;

		removeAll(tfYear);
		removeAll(cbMonth);

		while (trailerRS.next()) {
			int year = trailerRS.getInt("year");
			if (lastYear != year) {
				lastYear = year;
				Object item = create("choice");
				setString(item, "text", "" + year);
				add(tfYear, item);
			}
		}
		setString(tfYear, "text", "" + lastYear);

		// Rewinds the cached cursor so the second pass can collect the months of the chosen year.
		trailerRS.beforeFirst();
		while (trailerRS.next()) {
			if (lastYear == trailerRS.getInt("year")) {
				lastMonth = trailerRS.getInt("month");
				Object item = create("choice");
				setString(item, "text", "" + lastMonth);
				add(cbMonth, item);
			}
		}
		setString(cbMonth, "text", "" + lastMonth);
		// Passing null makes reloadTrailerTable build its query from the combo texts just set.
		reloadTrailerTable(null);
	}

	/**
	 * Caches the trailer-tab widgets and sets isTrailerInit; the trailer handlers call this first
	 * while the flag is still false, so they work in whatever order the user triggers them.
	 */
	private void initTrailerComponents() {
		lbPress = find("lbPress");
		lbTemp = find("lbTemp");
		tfTrailer = find("tfTrailer");
		rdTrailer = find("rdTrailer");
		trailerTable = find("trailerTable");
		cbMonth = find("cbMonth");
		tfYear = find("tfYear");
		cbDay = find("cbDay");
		cbHour = find("cbHour");
		cbMinute = find("cbMinute");
		rdAdd = find("rdAdd");
		rdResearch = find("rdResearch");
		cbDes = find("cbDestination");
		tfTemp = find("tfTemp");
		tfPress = find("tfPress");
		cbTrdelete = find("cbTrdelete");
		btTrupdate = find("btTrupdate");
		rdOffsite = find("rdOffsite");
		rdTake = find("rdTake");
		rdBulk = find("rdBulkfill");
		isTrailerInit = true;
	}

	/**
	 * Same two-pass fill as loadTrailerTab, but over saved reports in hlc_report: the year box
	 * gets each distinct year, the month box the months of the latest year, and the latest month's
	 * stored report is then loaded and shown.
	 */
	private void setReportSelection() {
		Object dummy = null;
		reportSelectionRS = httpExecuteQuery("select year,month from hlcdata.hlc_report where status=0 order by year,month");
		Object box = find("r_cbYear");
		removeAll(box);
		int lastYear = 0;
		int index = 0;
		while (reportSelectionRS.next()) {
			int year = reportSelectionRS.getInt("year");
			if (year != lastYear) {
				lastYear = year;
				Object item = create("choice");
				setString(item, "text", "" + year);
				add(box, item);
			}
		}
		setString(box, "text", "" + lastYear);

		// The result set stays in reportSelectionRS so reportYearSelectionAction can rebuild the
		// month list later without another query.
		reportSelectionRS.beforeFirst();
		box = find("r_cbMonth");
		removeAll(box);
		int month = 0;
		while (reportSelectionRS.next()) {
			if (reportSelectionRS.getInt("year") == lastYear) {
				Object item = create("choice");
				month = reportSelectionRS.getInt("month");
				setString(item, "text", "" + month);
				add(box, item);
			}
		}
		setString(box, "text", "" + month);
		reportMonthSelectionAction();
	}

	/**
	 * Loads the stored report for the chosen year and month and displays it; nothing is recomputed
	 * here. Both texts must hold digits only, because they are passed to Integer.parseInt for the
	 * lookup.
	 */
	public void reportMonthSelectionAction() {
		pt("\r\nNEW!!! \r\n\r\n report month selection action");
		String sYear = getString(find("r_cbYear"), "text");
		String sMonth = getString(find("r_cbMonth"), "text");
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		if (!sYear.matches("\\d*")) {
			showDialog("Invalid year=" + sYear, "Select year again!", null,
					null);
		}
		if (!sMonth.matches("\\d*")) {
			showDialog("Invalid month=" + sMonth, "Select month again!", null,
					null);
		}
		doc = getDbDocument(Integer.parseInt(sYear), Integer.parseInt(sMonth));
		// report_title, used later as the print heading, carries the current time in the
		// yyyy-MM-dd HH:mm:ss form, so a printout shows when the stored report was viewed.
		report_title = sYear + " - " + sMonth
				+ " Helium Loss Report (scf) " + sdf.format(date);
		if (doc != null)
			showReport(doc);
	}

	/**
	 * Rebuilds the month choices for the chosen year from the cached reportSelectionRS rather than
	 * querying again, then clears the month text so no month of the previous year stays selected.
	 */
	public void reportYearSelectionAction() {
		String sYear = getString(find("r_cbYear"), "text").trim();
		if (sYear == null || !sYear.matches("\\d*")) {
			pt("invalid year selection " + sYear);
			return;
		}
		int iYear = Integer.parseInt(sYear);
		Object cbMonth = find("r_cbMonth");
		int i = 0;
		removeAll(cbMonth);
		reportSelectionRS.beforeFirst();
		while (reportSelectionRS.next()) {
			if (reportSelectionRS.getInt("year") == iYear) {
				int month = reportSelectionRS.getInt("month");
				Object monthItem = create("choice");
				setString(monthItem, "text", "" + month);
				add(cbMonth, monthItem);
			}
		}
		setString(cbMonth, "text", "");
	}

	/**
	 * Text shorter than four characters is ignored so partial typing does no query; the year is
	 * checked with isNumber before it goes into the SQL text, the month choices are rebuilt for
	 * that year, and the latest one, last in the ordered result, is selected before the table
	 * reloads.
	 */
	public void trailerYearAction() {
		String sYear = getString(tfYear, "text");
		if (sYear.trim().length() < 4) {
			pt("short year");
			return;
		}
		if (!isNumber(sYear)) {
			pt("invalid year " + sYear);
			return;
		}
		removeAll(cbMonth);
		int month = 0;
		Object dummy = null;
		trailerRS = httpExecuteQuery("select distinct date_part('month',time_stamp) as month from hlcdata.trailer_history where date_part('year',time_stamp)="
						+ sYear + " and status=0 order by month");
		while (trailerRS.next()) {
			month = trailerRS.getInt("month");
			Object item = create("choice");
			setString(item, "text", "" + month);
			add(cbMonth, item);
		}
		setString(cbMonth, "text", "" + month);
		reloadTrailerTable(null);
	}

	/**
	 * Lists every wvtable row, deleted ones included, in id order; the status column shows Active
	 * for 0 and Deleted otherwise. Table rows follow wvtableRS one to one, which wvtableAction
	 * relies on to map a selected row back to its entry_id. A null result leaves the previous
	 * table contents in place.
	 */
	public void loadWVTable() {
		if (table == null) {
			table = find("wvtable");
		}
		// Resetting the selection means an update made before a new row is picked targets entry_id
		// -1.
		currentEntryId = -1;
		wvtableRS = httpExecuteQuery("select * from hlcdata.wvtable order by id");
		if (wvtableRS == null) {
			pt("wvtable result is null!!!");
			return;
		}
		removeAll(table);
		while (wvtableRS.next()) {
			Object r = create("row");
			Object idCell = create("cell");
			Object valueCell = create("cell");
			Object comCell = create("cell");
			Object sCell = create("cell");

			setString(idCell, "text", String.valueOf(wvtableRS.getInt("id")));
			setString(valueCell, "text", String.valueOf(wvtableRS
					.getFloat("value")));
			setString(comCell, "text", wvtableRS.getString("comment"));
			setString(sCell, "text", wvtableRS.getInt("status")==0?"Active":"Deleted");
			add(r, idCell);
			add(r, valueCell);
			add(r, comCell);
			add(r,sCell);
			add(table, r);
		}
	}

	void clearWVTableInput(){
		setString(tfId, "text", "");
		setString(tfValue, "text", "");
		setString(tfComment, "text", "");
		setBoolean(cbDelete, "selected", false);
	}
	/**
	 * Adds a wvtable row from the form; id and value must pass isNumber because they are written
	 * into the SQL unquoted, while the comment goes through PQLQuote. The delete box becomes
	 * status 1 and user_id is written as 0. The form is cleared before the insert, so a failed
	 * insert loses the typed values; the table reloads only when at least one row was inserted.
	 */
	public void insertWVTableAction() {
		String id = getString(tfId, "text");
		String value = getString(tfValue, "text");
		String comment = getString(tfComment, "text");
		boolean isDelete = getBoolean(cbDelete, "selected");
		if (!isNumber(id) || !isNumber(value)) {
			showDialog("Invalid number input!", null, null, null);
			return;
		}
		clearWVTableInput();
		setBoolean(btUpdate, "enabled", false);
		Object dummy = null;
		if (httpExecuteUpdate("insert into hlcdata.wvtable (id,value,comment,status,user_id) values ("
				+ id.trim() + "," + value.trim() + ","
				+ DbServer.PQLQuote(comment.trim()) + "," + (isDelete ? 1 : 0)
				+ ",0" + ")") > 0) {
			loadWVTable();
		}
	}

	/**
	 * Rewrites the row chosen in wvtableAction, identified by currentEntryId, with the form
	 * values. Unlike the insert, the form is cleared only after a successful update, so failed
	 * input stays on screen for another try.
	 */
	public void updateWVTableAction() {
		String id = getString(tfId, "text");
		String value = getString(tfValue, "text");
		String comment = getString(tfComment, "text");
		boolean isDelete = getBoolean(cbDelete, "selected");
		if (!isNumber(id) || !isNumber(value)) {
			showDialog("Invalid number input!", null, null, null);
			return;
		}
		setBoolean(btUpdate, "enabled", false);

		Object dummy = null;
		if (httpExecuteUpdate("update hlcdata.wvtable set id=" + id.trim()
				+ ",value = " + value.trim() + ",comment="
				+ DbServer.PQLQuote(comment.trim()) + ",status="
				+ (isDelete ? 1 : 0) + " where entry_id=" + currentEntryId) > 0) {
			loadWVTable();
			clearWVTableInput();
		}
	}

	/**
	 * Opens the report spreadsheet in the browser frame named "result"; any failure, including a
	 * parent that is not an AppletLauncher, is only printed.
	 */
	public void showExcel() {
		try {
			((AppletLauncher) this.getParent()).getAppletContext()
					.showDocument(new URL(WEB_SERVER + "webhlc/hlcreport.xls"),
							"result");
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}

	public void showWVExcel() {
		try {
			((AppletLauncher) this.getParent()).getAppletContext()
					.showDocument(new URL(WEB_SERVER + "webhlc/wvlist.xls"),
							"result");
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}

	public void testAction() {
		pt("1.action testAction");
	}

	/**
	 * Runs a query on the "adbs" server; any exception is printed and null is returned, so callers
	 * that test for null treat a failed query like missing data.
	 */
	public static CachedResultSet httpExecuteQuery(String sql) {
		CachedResultSet rs = null;
		try {
			rs = DbServer.getDbServer("adbs").executeQuery(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Returns the affected row count, or 0 when the call throws; callers read a result above 0, or
	 * exactly 1, as success.
	 */
	public static int httpExecuteUpdate(String sql) {
		int ret = 0;
		try {
			ret = DbServer.getDbServer("adbs").executeUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// accepts plain numbers only, keeps free text out of SQL statements
	private static boolean isNumber(String str) {
		// E.g. "12", " -3.5 " and "0.25" pass; "", "1e3", ".5" and "1," fail; null gives false.
		return str != null && str.trim().matches("-?\\d+(\\.\\d+)?");
	}

	// parser that does not resolve external entities or DTDs
	private static DocumentBuilder newSafeDocumentBuilder() throws Exception {
		// setFeature throws when the underlying parser does not know one of these features, and
		// that exception reaches the callers' catch blocks so nothing is parsed. Used both for
		// stored report XML and for logger replies.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}

	/**
	 * Debug output gated by classBugs, which starts true; ptz is gated separately by zongBug.
	 */
	public static void pt(String str) {
		if (classBugs)
			System.out.println(str);
	}
	public static void ptz(String str) {
		if(zongBug)
			System.out.println("ptz "+str);
	}

	/**
	 * Copies the selected report row into the edit fields by column: 0 day, 1 trailer loss, 2 TEV
	 * rate, 6 area name, 7 adjustment, matching the cell order showReport builds. The five fields
	 * are looked up again whenever any of them is still null.
	 */
	public void reportTableAction() {
		Object row = getSelectedItem(reportTable);
		Object[] cells = getItems(row);
		if (tfDay == null || tfLoss == null || tfDestination == null
				|| tfRate == null || tfAdjustment == null) {
			tfDay = find("tfDay");
			tfDestination = find("tfDestination");
			tfRate = find("tfRate");
			tfAdjustment = find("tfAdjustment");
			tfLoss = find("tfLoss");
		}
		setString(tfDay, "text", getString(cells[0], "text"));
		setString(tfLoss, "text", getString(cells[1], "text"));
		setString(tfRate, "text", getString(cells[2], "text"));
		setString(tfDestination, "text", getString(cells[6], "text"));
		setString(tfAdjustment, "text", getString(cells[7], "text"));
	}

	/**
	 * Update destination and update xml in the database.
	 */

	public void actionUpdate() {
		// Applies an edited area name and adjustment for one report day to the table, the summary
		// rows, print_report and the XML document, then saves the document as a new version. The
		// day's rate is rebased: the old adjustment is taken out and the new one added, e.g. rate
		// 500 with old adjustment 100 and new 150 gives 400 + 150 = 550. Every amount is parsed
		// with Integer.parseInt, so the adjustment text must be a whole number.
		pt("action update destination");
		Object selectedCell = getSelectedItem(reportTable);
		int index = getSelectedIndex(reportTable);
		Object[] cells = getItems(selectedCell);

		// update report table in GUI
		if (tfDestination == null) {
			tfDestination = find("tfDestination");
		}
		String tempStr = getString(tfDestination, "text");
		String tempAdjustment = getString(tfAdjustment, "text");
		// Read before cells[7] is overwritten, since the rebase and the summary deltas below need
		// the old value.
		int oldAdjustment = Integer.parseInt(getString(cells[7], "text"));
		setString(cells[6], "text", tempStr);
		setString(cells[7], "text", tempAdjustment);
		int iRate = Integer.parseInt(getString(cells[2], "text")) - oldAdjustment;
		int iAdjustment = Integer.parseInt(getString(cells[7], "text"));
		setString(cells[2], "text", "" + (iRate + iAdjustment));

		// update summary tab (text table view)
		if (area == null) {
			area = find("reportText");
		}
		// print_report has days + 10 rows, so reportLen is the number of day elements (day 0
		// included) and reportLen + 4 to reportLen + 9 are the summary rows showReport wrote at
		// days.getLength() + 4 to + 9.
		int reportLen = print_report.length - 10;
		// Summary rows are addressed by the position showReport adds them in; row 3 is export,
		// which grows by the adjustment change, e.g. 5000 with a change of +50 becomes 5050, while
		// net loss below shrinks by the same 50.
		Object[] textRow = getItems(getItem(area, 3));
		int insideValue = Integer.parseInt(getString(textRow[1], "text"));
		insideValue += iAdjustment - oldAdjustment;
		setString(textRow[1], "text", "" + insideValue);
		print_report[reportLen + 4][5] = "" + insideValue;

		textRow = getItems(getItem(area, 4));
		int variance = Integer.parseInt(getString(textRow[1], "text"));
		variance -= iAdjustment - oldAdjustment;
		setString(textRow[1], "text", "" + variance);
		print_report[reportLen + 5][5] = "" + variance;

		// Divides by the day count without day 0 and truncates toward zero, e.g. a net loss of
		// 9300 over 32 day elements gives 9300 / 31 = 300.
		int averageVar = variance / (reportLen - 1);
		setString(getItems(getItem(area, 5))[1], "text", "" + averageVar);
		print_report[reportLen + 6][5] = "" + averageVar;

		textRow = getItems(getItem(area, 7));
		int varianceRecovery = Integer.parseInt(getString(textRow[1], "text"));
		varianceRecovery -= iAdjustment - oldAdjustment;
		setString(textRow[1], "text", "" + varianceRecovery);
		print_report[reportLen + 8][5] = "" + varianceRecovery;

		int aveVarRecovery = varianceRecovery / (reportLen - 1);
		setString(getItems(getItem(area, 8))[1], "text", "" + aveVarRecovery);
		print_report[reportLen + 9][5] = "" + aveVarRecovery;

		// update database xml
		if (doc == null) {
			pt("document is null");
			return;
		}
		// Day elements are found by position: the selected table row index equals the child index
		// because showReport builds one row per child of the root, in order.
		Element root = doc.getDocumentElement();
		NamedNodeMap attributes = root.getAttributes();
		Element dayElement = (Element) root.getChildNodes().item(index);
		NodeList nodes = dayElement.getChildNodes();

		// Child 2 is TEV_RATE and child 6 is AREA_NAME, in the order createReportDocument appends
		// them.
		nodes.item(2).setTextContent("" + (iRate + iAdjustment));
		nodes.item(6).setTextContent(tempStr);
		NodeList adjustmentList = dayElement.getElementsByTagName("ADJUSTMENT");
		// A day without an ADJUSTMENT element gets one appended after TR_INVENTORY, which is where
		// showReport looks for it.
		if (adjustmentList.getLength() > 0) {
			adjustmentList.item(0).setTextContent(String.valueOf(iAdjustment));
		} else {
			Element adjustmentElem =doc.createElement("ADJUSTMENT");
			dayElement.appendChild(adjustmentElem);
			adjustmentElem.appendChild(doc.createTextNode(String.valueOf(iAdjustment)));
		}

		// The root attributes mirror the recalculated summary values, so the saved version reloads
		// with the same figures as on screen.
		attributes.getNamedItem("EXPORT_AREAS_OR_TD_USAGE").setNodeValue(
				"" + insideValue);
		attributes.getNamedItem("TEV_NET_LOSS").setNodeValue("" + variance);
		attributes.getNamedItem("TEV_AVERAGE_DAILY_LOSS").setNodeValue(
				"" + averageVar);
		attributes.getNamedItem("TEV_NET_LOSS_INCLUDE_RECOVERY").setNodeValue(
				"" + varianceRecovery);
		attributes.getNamedItem("TEV_AVERAGE_DAILY_LOSS_INCLUDE_RECOVERY")
				.setNodeValue("" + aveVarRecovery);

		// update database
		String sMonth = attributes.getNamedItem("month").getNodeValue();
		String sYear = attributes.getNamedItem("year").getNodeValue();
		// saveDocument deactivates the month's current version and inserts this one, so reloading
		// the month shows the edit.
		saveDocument(doc, sYear, sMonth);
	}

	/**
	 * Maps the selected table row to the same position in wvtableRS to get its entry_id, which the
	 * cached set hands back as a BigDecimal; a failed cast is printed and the previous
	 * currentEntryId kept. The form is then filled from the row cells and the Update button
	 * enabled.
	 */
	public void wvtableAction() {
		int index = getSelectedIndex(table);
		if (index>=0&&wvtableRS != null && index<wvtableRS.size()) {
			try {
			currentEntryId = ((BigDecimal)wvtableRS.get(index,"entry_id")).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		Object chosenRow = getSelectedItem(table);
		Object[] cells = getItems(chosenRow);
		setString(tfId, "text", getString(cells[0], "text"));
		setString(tfValue, "text", getString(cells[1], "text"));
		setString(tfComment, "text", getString(cells[2], "text"));
		// The delete box is ticked for any status cell other than Active, i.e. for rows shown as
		// Deleted.
		setBoolean(cbDelete, "selected", !getString(cells[3], "text").equals("Active"));
		setBoolean(btUpdate, "enabled", true);
	}

	/**
	 * Switches the trailer input between trailer mode and bulk-fill mode. In bulk mode the
	 * temperature and pressure fields hold begin and end fill readings and the trailer id is fixed
	 * at 0; calculateVolume treats trailer id 0 as a bulk fill and turns begin minus end into
	 * volume, e.g. 500 and 300 give 200 × SCFPP ≈ 19336 scf.
	 */
	public void radioTrailerAction() {
		if (!isTrailerInit) {
			initTrailerComponents();
		}
		if (getBoolean(rdTrailer, "selected")) {
			setString(lbTemp, "text", "Temperature:");
			setString(lbPress, "text", "Pressure:");
			setBoolean(tfTrailer, "editable", true);
			setBoolean(rdTrailer, "selected", true);
		} else {
			setString(lbTemp, "text", "Begin Fill:");
			setString(lbPress, "text", "End Fill:");
			setBoolean(tfTrailer, "editable", false); // bulk
			setString(tfTrailer, "text", "0");
			setBoolean(rdResearch, "selected", true);
		}
	}

	public void selectMonthAction() {
		if (!isTrailerInit) {
			initTrailerComponents();
		}
		reloadTrailerTable(null);
	}

	/**
	 * Refills the trailer table from sql, or from the month and year combos when sql is null.
	 * trailerRS is replaced by the new result and the table rows follow it one to one, which
	 * trailerTableAction and actionPrintTrailer rely on. An empty year falls back to currentYear;
	 * a month still showing its placeholder stops with a dialog after the table has already been
	 * emptied.
	 */
	private void reloadTrailerTable(String sql) {
		removeAll(trailerTable);
		if (sql == null) {
			String month = getString(cbMonth, "text");
			if (month == null || month.trim().equals("") || month.equalsIgnoreCase("month")) {
				showDialog("Select a month first!", null, null, null);
				return;
			}
			String year = getString(tfYear, "text").trim();
			if (year.length() == 0) {
				year = String.valueOf(currentYear);
			}
			if (!isNumber(month) || !isNumber(year)) {
				showDialog("Invalid year or month!", null, null, null);
				return;
			}
			// Both parts passed isNumber above before being concatenated; rows come in time order,
			// then by trailer id.
			sql = "select * from hlcdata.trailer_history where status=0 and date_part('year',time_stamp)="
					+ year
					+ " and date_part('month',time_stamp)="
					+ month
					+ " order by time_stamp,trailer_id";
		}
		trailerRS = httpExecuteQuery(sql);
		if (trailerRS != null && trailerRS.size() > 0) {
			while (trailerRS.next()) {
				Object r = create("row");
				Object eTime = create("cell");
				Object eFrom = create("cell");
				Object eTrailer = create("cell");
				Object eTem = create("cell");
				Object ePres = create("cell");
				Object eDes = create("cell");
				Object eComment = create("cell");

				setString(eTime, "text", trailerRS.getTimestamp("time_stamp")
						.toString());
				// Rows whose from_to equals CON_FROM show an empty mark and all others a "-";
				// trailerTableAction reads this cell back to set the Add or Take radio.
				setString(eFrom, "text", trailerRS.getInt("from_to") == CON_FROM ? ""
						: "-");
				setString(eTrailer, "text", String.valueOf(trailerRS
						.getInt("trailer_id")));
				setString(eTem, "text", String.valueOf(trailerRS
						.getInt("temperature")));
				setString(ePres, "text", String.valueOf(trailerRS
						.getInt("pressure")));
				setString(eComment, "text", trailerRS.getString("comment"));
				// A destination without a case leaves the cell empty.
				switch (trailerRS.getInt("destination")) {
				case CON_RESEARCH:
					setString(eDes, "text", "Research");
					break;
				case CON_OFFSITE:
					setString(eDes, "text", "Offsite");
					break;
				// A case label needs a compile-time constant and Adjustment_id is not final, so
				// its value 10 is written out here; the two have to stay equal for adjustment rows
				// to get this label, which trailerTableAction uses to open the adjustment dialog.
				case 10: // adjustment
					setString(eDes, "text", "Adjustment");
					break;
				}

				add(r, eTime);
				add(r, eFrom);
				add(r, eTrailer);
				add(r, eTem);
				add(r, ePres);
				add(r, eDes);
				add(r, eComment);

				add(trailerTable, r);
			}
		} else {
			pt("trailer table rs is null !!!");
		}
	}

	// -------------------------------------trailer tab choices
	public void insertTrailerAction() {
		// Builds a timestamp string from the combos, replacing empty fields or their placeholder
		// words with defaults: year currentYear, month and day "01", hour and minute "00"; e.g. an
		// unset day and hour with minute 30 give day 01 at 00:30. Trailer id, temperature and
		// pressure must pass isNumber as they go in unquoted. The destination combo text is stored
		// in the comment column, while the destination code comes from the research/offsite radio.
		if (!isTrailerInit) {
			initTrailerComponents();
		}
		String year = getString(tfYear, "text").trim();
		String month = getString(cbMonth, "text").trim();
		String day = getString(cbDay, "text").trim();
		String hour = getString(cbHour, "text").trim();
		String minute = getString(cbMinute, "text").trim();
		String trailerid = getString(tfTrailer, "text");
		String destination = getString(cbDes, "text");
		String temperature = getString(tfTemp, "text");
		String pressure = getString(tfPress, "text");
		boolean ifAdd = getBoolean(rdAdd, "selected");
		boolean ifResearch = getBoolean(rdResearch, "selected");
		if (year.equalsIgnoreCase("")) {
			year = String.valueOf(currentYear);
		}
		if (month.equalsIgnoreCase("month") || month.equals("")) {
			month = "01";
		}
		if (day.equalsIgnoreCase("day") || day.equals("")) {
			day = "01";
		}
		if (hour.equalsIgnoreCase("hour") || hour.equals("")) {
			hour = "00";
		}
		if (minute.equalsIgnoreCase("minute") || minute.equals("")) {
			minute = "00";
		}
		String time_stamp = year + "-" + month + "-" + day + " " + hour + ":"
				+ minute;
		if (!isNumber(trailerid) || !isNumber(temperature) || !isNumber(pressure)) {
			showDialog("Invalid number input!", null, null, null);
			return;
		}
		Object dummy = null;
		httpExecuteUpdate("insert into hlcdata.trailer_history (time_stamp,from_to,trailer_id,temperature,pressure,destination,comment) values("
				+ DbServer.PQLQuote(time_stamp)
				+ ","
				+ (ifAdd ? CON_FROM : CON_TO)
				+ ","
				+ trailerid
				+ ","
				+ temperature
				+ ","
				+ pressure
				+ ","
				+ (ifResearch ? CON_RESEARCH : CON_OFFSITE)
				+ ","
				+ DbServer.PQLQuote(destination)
				+ ")");
		// The insert result is not checked; the reload shows whether the row arrived.
		// clearTrailerInput selects trailer mode and radioTrailerAction then restores the matching
		// labels.
		reloadTrailerTable(null);
		clearTrailerInput();
		radioTrailerAction();
	}

	/**
	 * Resets the form to trailer mode, Add and Research, and disables Update and the delete box
	 * until trailerTableAction selects a row again.
	 */
	public void clearTrailerInput() {
		if (!isTrailerInit) {
			initTrailerComponents();
		}
		setString(tfTrailer, "text", "");
		setString(tfTemp, "text", "");
		setString(tfPress, "text", "");
		setBoolean(rdAdd, "selected", true);
		setBoolean(rdTake, "selected", false);
		setBoolean(rdResearch, "selected", true);
		setBoolean(rdOffsite, "selected", false);
		setBoolean(rdTrailer, "selected", true);
		setBoolean(rdBulk, "selected", false);
		setBoolean(btTrupdate, "enabled", false);
		setBoolean(cbTrdelete, "selected", false);
		setBoolean(cbTrdelete, "enabled", false);
	}

	/**
	 * Loads the selected trailer row into the form. The entry_id comes from trailerRS at the same
	 * position, which holds as long as the table was last filled from trailerRS. Adjustment rows
	 * open the adjustment dialog instead, filled with the time, the pressure cell where the
	 * adjustment amount is stored, and the comment.
	 */
	public void trailerTableAction() {
		if (!isTrailerInit) {
			initTrailerComponents();
		}
		int index = getSelectedIndex(trailerTable);
		if (index>=0&&trailerRS != null && index<trailerRS.size()) {
			try {
				currentTrailerId = ((BigDecimal)trailerRS.get(index,"entry_id")).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Object chosenRow = getSelectedItem(trailerTable);
		Object[] cells = getItems(chosenRow);
		String destination = getString(cells[5], "text");
		pt("trailer action desti = " + destination + " currentTrailerId="
				+ currentTrailerId);
		if (destination.trim().equalsIgnoreCase("adjustment") == true) {
			showAdjustmentAction();
			setString(tfADdate, "text", getString(cells[0], "text"));
			setString(tfADadjustment, "text", getString(cells[4], "text"));
			setString(tfADdestination, "text", getString(cells[6], "text"));
			pt("end show dialog in trailer action");
			return;
		}
		// The time cell holds Timestamp.toString output, yyyy-mm-dd hh:mm:ss.f, so fixed positions
		// give year 0-4, month 5-7, day 8-10, hour 11-13 and minute 14-16, each with leading
		// zeros.
		setString(tfYear, "text", getString(cells[0], "text").substring(0, 4));
		setString(cbMonth, "text", getString(cells[0], "text").substring(5, 7));
		setString(cbDay, "text", getString(cells[0], "text").substring(8, 10));
		setString(cbHour, "text", getString(cells[0], "text")
				.substring(11, 13));
		setString(cbMinute, "text", getString(cells[0], "text").substring(14,
				16));
		setString(tfTrailer, "text", getString(cells[2], "text"));
		setString(tfTemp, "text", getString(cells[3], "text"));
		setString(tfPress, "text", getString(cells[4], "text"));
		setString(cbDes, "text", getString(cells[6], "text"));
		// An empty mark cell means CON_FROM (Add), a trailer id of "0" means a bulk fill, and only
		// the label Research selects the research radio.
		setBoolean(rdAdd, "selected", getString(cells[1], "text").trim().equals(
				""));
		setBoolean(rdTake, "selected", !getString(cells[1], "text").trim()
				.equals(""));
		setBoolean(rdResearch, "selected", getString(cells[5], "text").trim()
				.equalsIgnoreCase("research"));
		setBoolean(rdOffsite, "selected", !getString(cells[5], "text").trim()
				.equalsIgnoreCase("research"));
		setBoolean(rdTrailer, "selected", !getString(cells[2], "text").trim()
				.equals("0"));
		setBoolean(rdBulk, "selected", getString(cells[2], "text").trim()
				.equals("0"));
		// Re-applies the mode labels after the radios were set from the row.
		radioTrailerAction();
		setBoolean(btTrupdate, "enabled", true);
		setBoolean(cbTrdelete, "enabled", true);
	}

	/**
	 * Same input handling as insertTrailerAction, but rewrites the row whose entry_id is
	 * currentTrailerId; a ticked delete box writes status 1, which drops the row from the table
	 * after the reload and from later reports. currentTrailerId is not reset afterwards.
	 */
	public void updateTrailerAction() {
		if (!isTrailerInit) {
			initTrailerComponents();
		}
		String year = getString(tfYear, "text").trim();
		String month = getString(cbMonth, "text").trim();
		String day = getString(cbDay, "text").trim();
		String hour = getString(cbHour, "text").trim();
		String minute = getString(cbMinute, "text").trim();
		String trailerid = getString(tfTrailer, "text");
		String destination = getString(cbDes, "text");
		String temperature = getString(tfTemp, "text");
		String pressure = getString(tfPress, "text");
		boolean ifAdd = getBoolean(rdAdd, "selected");
		boolean ifResearch = getBoolean(rdResearch, "selected");
		boolean isDelete = getBoolean(cbTrdelete, "selected");
		if (year.equalsIgnoreCase("")) {
			year = String.valueOf(currentYear);
		}
		if (month.equalsIgnoreCase("month") || month.equals("")) {
			month = "01";
		}
		if (day.equalsIgnoreCase("day") || day.equals("")) {
			day = "01";
		}
		if (hour.equalsIgnoreCase("hour") || hour.equals("")) {
			hour = "00";
		}
		if (minute.equalsIgnoreCase("minute") || minute.equals("")) {
			minute = "00";
		}
		String time_stamp = year + "-" + month + "-" + day + " " + hour + ":"
				+ minute;
		if (!isNumber(trailerid) || !isNumber(temperature) || !isNumber(pressure)) {
			showDialog("Invalid number input!", null, null, null);
			return;
		}
		Object dummy = null;
		httpExecuteUpdate("update hlcdata.trailer_history set time_stamp = "
				+ DbServer.PQLQuote(time_stamp) + ",from_to="
				+ (ifAdd ? CON_FROM : CON_TO) + ",trailer_id=" + trailerid
				+ ",temperature=" + temperature + ",pressure=" + pressure
				+ ",destination=" + (ifResearch ? CON_RESEARCH : CON_OFFSITE)
				+ ",comment=" + DbServer.PQLQuote(destination) + ",status="
				+ (isDelete ? 1 : 0) + " where entry_id=" + currentTrailerId);
		reloadTrailerTable(null);
		clearTrailerInput();
		radioTrailerAction();
	}

	/**
	 * Shows the shared message dialog with up to four lines. It is parsed once and reused; a null
	 * argument leaves that label's earlier text, so two calls without closeMsgDialog in between
	 * can mix lines. closeMsgDialog drops the dialog, so the next call parses a fresh one.
	 */
	private void showDialog(String msg1, String msg2, String msg3, String msg4) {
		try {
			if (dialog == null) {
				dialog = parse("MessageDialog.xml");
				dialogMsg1 = find(dialog, "msg1");
				dialogMsg2 = find(dialog, "msg2");
				dialogMsg3 = find(dialog, "msg3");
				dialogMsg4 = find(dialog, "msg4");
			}
			if (msg1 != null)
				setString(dialogMsg1, "text", msg1);
			if (msg2 != null)
				setString(dialogMsg2, "text", msg2);
			if (msg3 != null)
				setString(dialogMsg3, "text", msg3);
			if (msg4 != null)
				setString(dialogMsg4, "text", msg4);
			add(dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the adjustment dialog, parsing it and caching its three fields on first use, with the
	 * date preset to the time of the first trailer table row. With an empty table the row lookup
	 * throws; the catch prints it and the already added dialog keeps its previous field text.
	 */
	public void showAdjustmentAction() {
		pt("show adjustment action");
		try {
			// adjustmentDialog
			if (adjustmentDialog == null) {
				adjustmentDialog = parse("AdjustmentDialog.xml");
				tfADdate = find(adjustmentDialog, "tfAddate");
				tfADadjustment = find(adjustmentDialog, "tfAdjustmentDialog");
				tfADdestination = find(adjustmentDialog,
						"tfDestinationAdjustment");
			}
			add(adjustmentDialog);
			Object[] cells = getItems(getItems(trailerTable)[0]);
			setString(tfADdate, "text", getString(cells[0], "text"));
			setString(tfADadjustment, "text", "");
			setString(tfADdestination, "text", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a monthly adjustment as a trailer_history row with trailer_id 0, destination
	 * Adjustment_id, the amount in the pressure column and the destination text as comment.
	 * generateReportAction leaves these rows out of the volume calculation and checkAdjustment
	 * adds them to the TEV rate of their day. Only the amount is checked; the date string is
	 * quoted as typed.
	 */
	public void insertAdjustmentAction() {
		pt("insert adjustment action year=");
		if (tfADdate == null)
			tfADdate = find(adjustmentDialog, "tfAddate");
		if (tfADadjustment == null)
			tfADadjustment = find(adjustmentDialog, "tfAdjustmentDialog");
		if (tfADdestination == null)
			tfADdestination = find(adjustmentDialog, "tfDestinationAdjustment");
		String date = getString(tfADdate, "text");
		String adjust = getString(tfADadjustment, "text");
		String destination = getString(tfADdestination, "text");
		pt("date = " + date + " adjustment = " + adjust + " destination = "
				+ destination);
		if (!isNumber(adjust)) {
			showDialog("Invalid number input!", null, null, null);
			return;
		}
		try {
			Object dummy = null;
			String sql = "insert into hlcdata.trailer_history (time_stamp,trailer_id,pressure,destination,comment) values ("
					+ DbServer.PQLQuote(date)
					+ ","
					+ 0
					+ ","
					+ adjust
					+ ","
					+ Adjustment_id
					+ ","
					+ DbServer.PQLQuote(destination) + ")";
			// The dialog is removed before the insert runs, so it closes even if the statement
			// fails.
			remove(adjustmentDialog);
			httpExecuteUpdate(sql);
			reloadTrailerTable(null);
			pt("done insert adjustment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft-deletes the adjustment selected in trailerTableAction by setting its status to 1; the
	 * dialog closes and the table reloads whether or not the update worked.
	 */
	public void deleteAdjustmentAction() {
		pt("delete adjustment action " + currentTrailerId);
		try {
			String sql = "update hlcdata.trailer_history set status=1 where entry_id="
					+ currentTrailerId;
			remove(adjustmentDialog);
			httpExecuteUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reloadTrailerTable(null);
	}

	/**
	 * Builds the month's report from trailer readings and logger data, saves it as the month's new
	 * active version and shows it. Order matters: wv values are mapped first, volumes come before
	 * daily usage, tank inventory is filled before getDerivedData scales it, and adjustments are
	 * applied to the finished document before it is saved. A trailer id missing from wvtable
	 * aborts the run with a dialog before anything is saved.
	 */
	public void generateReportAction() {
		pt("1. generateReportAction()");
		if (!isTrailerInit) {
			initTrailerComponents();
		}
		String month = getString(cbMonth, "text");
		String year = getString(tfYear, "text");

		if (month.trim().equalsIgnoreCase("month") || month.trim().equals("")) {
			showDialog("Select a month to", "generate report!", null, null);
			return;
		}
		// Every cached wvtable row goes in, deleted ones too; for a repeated id the row read last
		// wins.
		wvHash = new Hashtable<Integer, Double>();
		// map trailer id to its wvtable value
		wvtableRS.beforeFirst();
		while (wvtableRS.next()) {
			wvHash.put(new Integer(wvtableRS.getInt("id")), new Double(
					wvtableRS.getFloat("value")));
		}

		if (year.trim().equalsIgnoreCase("")) {
			year = String.valueOf(currentYear);
		}
		if (!isNumber(year) || !isNumber(month)) {
			showDialog("Invalid year or month!", null, null, null);
			return;
		}
		CachedResultSet rs;
		Object dummy = null;
		// Adjustment rows are excluded here; ordering by trailer and then time keeps each
		// trailer's readings consecutive, which calculateDailyLoss requires.
		rs = httpExecuteQuery("select * from hlcdata.trailer_history where destination!="
						+ Adjustment_id
						+ " and status=0 and date_part('year',time_stamp)="
						+ year
						+ " and date_part('month',time_stamp)="
						+ month
						+ " order by trailer_id,time_stamp");
		if (rs == null || rs.size() <= 0) {
			showDialog("No data exists for", "year " + year + ", month "
					+ month, null, null);
			return;
		}
		// One row per reading, with the eleven columns listed in calculateDailyLoss.
		report = new double[rs.size()][11];
		int index = 0;
		double densInTrailer = 0;
		while (rs.next()) {
			String time_stamp = rs.getTimestamp("time_stamp").toString();
			// Fixed positions in the Timestamp string give month 5-7, day 8-10, hour 11-13 and
			// minute 14-16.
			report[index][0] = Double.valueOf(time_stamp.substring(5, 7))
					.doubleValue();
			report[index][1] = Double.valueOf(time_stamp.substring(8, 10))
					.doubleValue();
			// Column 2 packs the time as hhmm, e.g. 13:45 becomes 1345.
			report[index][2] = Double.valueOf(time_stamp.substring(11, 13))
					.doubleValue()
					* 100
					+ Double.valueOf(time_stamp.substring(14, 16)).doubleValue();
			report[index][3] = rs.getInt("trailer_id");
			report[index][4] = rs.getInt("temperature");
			report[index][5] = rs.getInt("pressure");
			report[index][6] = rs.getInt("destination");
			// Column 7 is the fractional day used to spread usage over days: day 5 at 18:30 gives
			// 5 + 18.5 / 24 ≈ 5.77.
			double minu_now = (Double.valueOf(time_stamp.substring(11, 13))
					.doubleValue() + Double.valueOf(
					time_stamp.substring(14, 16)).doubleValue() / 60);
			report[index][7] = report[index][1] + minu_now / 24;
			report[index][10] = rs.getInt("from_to");
			// Bulk fills (trailer id 0) need no wv value; for a trailer id without one the map
			// returns null, the unboxing throws and the run ends.
			if (report[index][3] != 0) {
				try {
					report[index][9] = (wvHash
							.get(new Integer((int) report[index][3]))).doubleValue();
				} catch (Exception e) {
					e.printStackTrace();
					showDialog("No trailer # " + report[index][3],
							"Action aborted!!", "Fix it and try again.", null);
					return;
				}
			}
			index++;
		}
		// calculateVolume fills column 8 in place; calculateDailyLoss returns a new array with one
		// row per day, from day 0 to the last day that has a reading.
		report = calculateVolume(report);
		double[][] report_cur_month = calculateDailyLoss(report);

		// get tank helium inventory from data logger
		getLoggerData(report_cur_month, Integer.parseInt(year),
				Integer.parseInt(month), 3, INTANK_DEVICE);
		pt("\r\n\r\n after loggerdata is_last_0 = " + is_last_month_0
				+ " last_in_tank = " + in_tanks_last_month + " month=" + month
				+ " last0month=" + last_month_0);
		// Carries a filled-in tank value from the previous run into day 0 only when that run was
		// for the month directly before by number, e.g. month 5 then 6; a December run followed by
		// January does not match because 1 − 1 is 0.
		if (is_last_month_0 && last_month_0 == Integer.parseInt(month) - 1) {
			report_cur_month[0][3] = in_tanks_last_month;
		}
		// The carry-over is used or discarded here and may be set again by the loop below; it
		// lives only in this window instance.
		is_last_month_0 = false;
		in_tanks_last_month = 0;
		last_month_0 = 0;
		// when tanks are not fill in whole month, report values is 0
		for (int i = 1; i < report_cur_month.length; i++) {
			// A day without a logger reading still holds 0, so it takes the previous day's value;
			// e.g. days 30 and 31 at 0 both get day 29's value. A zero on the last day also
			// records that value and the month for the next run.
			if (report_cur_month[i][3] == 0) {
				report_cur_month[i][3] = 
					report_cur_month[i - 1][3];
				if (i == report_cur_month.length - 1) {
					in_tanks_last_month = report_cur_month[report_cur_month.length - 1][3];
					is_last_month_0 = true;
					last_month_0 = Integer.parseInt(month);
				}
			}
		}
		// get helium recovery from data logger
		getIntegrateData(report_cur_month, Integer.parseInt(year),
				Integer.parseInt(month), 4, RECOVERY_DEVICE);
		// getDerivedData also rewrites columns 1 to 3 of report_cur_month in place before they go
		// into the document.
		Object[][] derivedData = getDerivedData(report_cur_month);
		// Unlike the title set when a stored report is loaded, the title set below has no time
		// part.
		doc = createReportDocument(report_cur_month, derivedData, year, month);
		// check adjustment
		checkAdjustment(doc,year,month);
		
		// save data into database
		saveDocument(doc, year, month);
		report_title = year + " - " + month + " Helium Loss Report";
		if (doc != null)
			showReport(doc);
	}

	/**
	 * Check adjustment.
	 */
	private void checkAdjustment(Document doc, String year,String month) {
		// Adds the month's active adjustment rows to the finished report document. Each amount is
		// added to the TEV rate of its day, recorded as an ADJUSTMENT element, and its comment
		// appended to the day's area name; the summed amounts then move the export total up and
		// the net loss down. Day elements are taken by child index, which works because element i
		// carries date i and day 0 comes first.
		pt("check adjustment .....");
		String sql;
		CachedResultSet rs;		
		Object dummy = null;
		sql = "select *,date_part('day',time_stamp) as day from hlcdata.trailer_history where destination="+Adjustment_id+" and status=0 and date_part('year',time_stamp)="
			+ year + " and date_part('month',time_stamp)=" + month + " order by time_stamp";
		pt( "sql = "+sql);
		rs = httpExecuteQuery(sql);
		if (rs==null || rs.size()==0){
			pt("no adjustment, return");
			return;
		}

		double network_loss_adj=0;
		Element root = doc.getDocumentElement();
		NamedNodeMap attributes = root.getAttributes();
		Element dayElement;
		NodeList dayList = root.getChildNodes();
		// E.g. adjustments of 100 and −30 in a month give network_loss_adj 70: export 5000 becomes
		// 5070 and net loss 9000 becomes 8930.
		while (rs.next()){
			int day =rs.getInt("day");
			String des = rs.getString("comment");
			int pressure = rs.getInt("pressure");
			network_loss_adj +=pressure;
			
			// A day with several adjustments gets several ADJUSTMENT elements; showReport and
			// actionUpdate only read the first one.
			dayElement = (Element)dayList.item(day);
			NodeList nodes = dayElement.getChildNodes();
			Node targetNode = nodes.item(2);
			//parse tev rate and update it
			int ret = Integer.parseInt(targetNode.getTextContent());
			targetNode.setTextContent(String.valueOf(ret+pressure));
			//create adjustment tag and add it to XML
			Element adjustmentElem =doc.createElement("ADJUSTMENT");
			dayElement.appendChild(adjustmentElem);
			adjustmentElem.appendChild(doc.createTextNode(String.valueOf(pressure)));	
			// append destination comment
			targetNode = nodes.item(6);//destination
			String oldone = targetNode.getTextContent().trim();
			if (oldone.equals(""))
				targetNode.setTextContent(des);
			else 
				targetNode.setTextContent(oldone+", "+des);
		}
		//update export area
		String strNodeValue = attributes.getNamedItem("EXPORT_AREAS_OR_TD_USAGE").getNodeValue();
		pt("old export_area = "+strNodeValue);
		int export_area = Integer.parseInt(strNodeValue)+(int)network_loss_adj;
		attributes.getNamedItem("EXPORT_AREAS_OR_TD_USAGE").setNodeValue(String.valueOf(export_area));
		//update net loss
		strNodeValue = attributes.getNamedItem("TEV_NET_LOSS").getNodeValue();
		int net_loss = Integer.parseInt(strNodeValue) - (int)network_loss_adj;
		attributes.getNamedItem("TEV_NET_LOSS").setNodeValue(String.valueOf(net_loss));
		//update average daily loss
		int day_num = dayList.getLength() -1;
		// day_num leaves out day 0; with 31 days a net loss of 8930 gives a daily average of 288
		// after integer truncation.
		pt("days = "+day_num);
		int ave_loss = net_loss / day_num;
		attributes.getNamedItem("TEV_AVERAGE_DAILY_LOSS").setNodeValue(String.valueOf(ave_loss));
		//update include recovery of net loss
		strNodeValue = attributes.getNamedItem("A0_GHE_RECOVERY").getNodeValue();
		int in_recover = Integer.parseInt(strNodeValue);		
		pt("get A0_GHE_RECOVERY = "+in_recover);
		// Recovery is added to the adjusted net loss, and its average uses the same divisor.
		int include_recover = in_recover + net_loss;
		attributes.getNamedItem("TEV_NET_LOSS_INCLUDE_RECOVERY").setNodeValue(String.valueOf(include_recover));
		int ave_in_recover = include_recover / day_num;
		attributes.getNamedItem("TEV_AVERAGE_DAILY_LOSS_INCLUDE_RECOVERY").setNodeValue(String.valueOf(ave_in_recover));
		pt("end check adjustment");
	}
	
	/**
	 * Renders a report document into the summary table, the day table and print_report, and
	 * switches to tab index 2. Values are shown as stored, nothing is recomputed. Day children are
	 * read by sibling position, so the element order from createReportDocument must hold.
	 */
	private void showReport(Document doc) {
		Object ff = find("mainTabs");
		setInteger(ff, "selected", 2);
		Element root = doc.getDocumentElement();
		NamedNodeMap attributes = root.getAttributes();
		NodeList days = root.getChildNodes();
		// Row 0 holds the headers, rows 1 to days the day values, and rows days + 1 to days + 9
		// the nine summary lines with their value in column 5; the eight columns leave out trailer
		// inventory.
		print_report = new String[days.getLength() + 10][8];
		print_report[0][0] = "Day";
		print_report[0][1] = "Trailer Loss";
		print_report[0][2] = "Tev Rate";
		print_report[0][3] = "In Tank";
		print_report[0][4] = "Recovery";
		print_report[0][5] = "Export";
		print_report[0][6] = "Name";
		print_report[0][7] = "Adjustment";
		area = find("reportText");
		String gas_in_trailers = attributes.getNamedItem("GAS_IN_TRAILERS")
				.getNodeValue();
		String gas_in_tanks = attributes.getNamedItem("GAS_IN_TANKS")
				.getNodeValue();
		String total_gas_on_hand = attributes.getNamedItem("TOTAL_GAS_ON_HAND")
				.getNodeValue();
		String export_loss = attributes.getNamedItem(
				"EXPORT_AREAS_OR_TD_USAGE").getNodeValue();
		String net_loss = attributes.getNamedItem("TEV_NET_LOSS")
				.getNodeValue();
		String avg_daily_loss = attributes.getNamedItem(
				"TEV_AVERAGE_DAILY_LOSS").getNodeValue();
		String a0_ghe_recover = attributes.getNamedItem("A0_GHE_RECOVERY")
				.getNodeValue();
		String inc_rec_net_loss = attributes.getNamedItem(
				"TEV_NET_LOSS_INCLUDE_RECOVERY").getNodeValue();
		String inc_rec_avg_loss = attributes.getNamedItem(
				"TEV_AVERAGE_DAILY_LOSS_INCLUDE_RECOVERY").getNodeValue();
		// The nine summary rows are added in a fixed order; actionUpdate finds export, net loss,
		// the averages and the recovery totals by these positions (3, 4, 5, 7, 8).
		removeAll(area);
		Object r = create("row");
		Object c1_1 = create("cell");
		Object c1_2 = create("cell");
		setString(c1_1, "text", "GAS IN TRAILERS:");
		setString(c1_2, "text", gas_in_trailers);
		add(r, c1_1);
		add(r, c1_2);
		add(area, r);
		Object r2 = create("row");
		Object c2_1 = create("cell");
		Object c2_2 = create("cell");
		setString(c2_1, "text", "GAS IN TANKS:");
		setString(c2_2, "text", gas_in_tanks);
		add(r2, c2_1);
		add(r2, c2_2);
		add(area, r2);
		Object r3 = create("row");
		Object c3_1 = create("cell");
		Object c3_2 = create("cell");
		setString(c3_1, "text", "TOTAL GAS ON HAND:");
		setString(c3_2, "text", total_gas_on_hand);
		add(r3, c3_1);
		add(r3, c3_2);
		add(area, r3);
		Object r4 = create("row");
		Object c4_1 = create("cell");
		Object c4_2 = create("cell");
		setString(c4_1, "text", "EXPORT AREAS / TD USAGE:");
		setString(c4_2, "text", export_loss);
		add(r4, c4_1);
		add(r4, c4_2);
		add(area, r4);
		Object r5 = create("row");
		Object c5_1 = create("cell");
		Object c5_2 = create("cell");
		setString(c5_1, "text", "TEV NET LOSS:");
		setString(c5_2, "text", net_loss);
		add(r5, c5_1);
		add(r5, c5_2);
		add(area, r5);
		Object r6 = create("row");
		Object c6_1 = create("cell");
		Object c6_2 = create("cell");
		setString(c6_1, "text", "TEV AVERAGE DAILY LOSS:");
		setString(c6_2, "text", avg_daily_loss);
		add(r6, c6_1);
		add(r6, c6_2);
		add(area, r6);
		Object r7 = create("row");
		Object c7_1 = create("cell");
		Object c7_2 = create("cell");
		setString(c7_1, "text", "A0 GHE RECOVERY:");
		setString(c7_2, "text", a0_ghe_recover);
		add(r7, c7_1);
		add(r7, c7_2);
		add(area, r7);
		Object r8 = create("row");
		Object c8_1 = create("cell");
		Object c8_2 = create("cell");
		setString(c8_1, "text", "TEV NET LOSS INCLUDE RECOVERY:");
		setString(c8_2, "text", inc_rec_net_loss);
		add(r8, c8_1);
		add(r8, c8_2);
		add(area, r8);
		Object r9 = create("row");
		Object c9_1 = create("cell");
		Object c9_2 = create("cell");
		setString(c9_1, "text", "TEV AVERAGE DAILY LOSS INCLUDE RECOVERY:");
		setString(c9_2, "text", inc_rec_avg_loss);
		add(r9, c9_1);
		add(r9, c9_2);
		add(area, r9);
		print_report[days.getLength()+1][0] = "GAS IN TRAILERS:                         ";
		print_report[days.getLength()+2][0] = "GAS IN TANKS:                            ";
		print_report[days.getLength()+3][0] = "TOTAL GAS ON HAND:                       ";
		print_report[days.getLength()+4][0] = "EXPORT AREAS / TD USAGE:                 ";
		print_report[days.getLength()+5][0] = "TEV NET LOSS:                            ";
		print_report[days.getLength()+6][0] = "TEV AVERAGE DAILY LOSS:                  ";
		print_report[days.getLength()+7][0] = "A0 GHE RECOVERY:                         ";
		print_report[days.getLength()+8][0] = "TEV NET LOSS INCLUDE RECOVERY:           ";
		print_report[days.getLength()+9][0] = "TEV AVERAGE DAILY LOSS INCLUDE RECOVERY: ";
		print_report[days.getLength()+1][5] = gas_in_trailers;
		print_report[days.getLength()+2][5] = gas_in_tanks;
		print_report[days.getLength()+3][5] = total_gas_on_hand;
		print_report[days.getLength()+4][5] = export_loss;
		print_report[days.getLength()+5][5] = net_loss;
		print_report[days.getLength()+6][5] = avg_daily_loss;
		print_report[days.getLength()+7][5] = a0_ghe_recover;
		print_report[days.getLength()+8][5] = inc_rec_net_loss;
		print_report[days.getLength()+9][5] = inc_rec_avg_loss;

		String label = "Helium Loss Report: Year "
				+ attributes.getNamedItem("year").getNodeValue() + " Month "
				+ attributes.getNamedItem("month").getNodeValue();
		setString(find("reportHeader"), "text", label);
		if (reportTable == null) {
			reportTable = find("reportTable");
		}
		removeAll(reportTable);
		for (int i = 0; i < days.getLength(); i++) {
			Object row = create("row");
			Object cell0 = create("cell");
			Object cell1 = create("cell");
			Object cell2 = create("cell");
			Object cell3 = create("cell");
			Object cell4 = create("cell");
			Object cell5 = create("cell");
			Object cell6 = create("cell");
			Object cell7 = create("cell");
			Object cell8 = create("cell");
			Node day = days.item(i);
			setString(cell0, "text", day.getAttributes().getNamedItem("date").getNodeValue());
			print_report[i + 1][0] = day.getAttributes().getNamedItem("date").getNodeValue();
			// The first child is TR_LOSS; two siblings on is TEV_RATE, so NET_LOSS is skipped and
			// never shown.
			setString(cell1, "text", day.getFirstChild().getFirstChild().getNodeValue());
			print_report[i + 1][1] = day.getFirstChild().getFirstChild().getNodeValue();
			Node nxd = day.getFirstChild().getNextSibling().getNextSibling();
			setString(cell2, "text", nxd.getFirstChild().getNodeValue());
			print_report[i + 1][2] = nxd.getFirstChild().getNodeValue();
			Node nxd2 = nxd.getNextSibling();
			setString(cell3, "text", nxd2.getFirstChild().getNodeValue());
			print_report[i + 1][3] = nxd2.getFirstChild().getNodeValue();
			Node nxd3 = nxd2.getNextSibling();
			setString(cell4, "text", nxd3.getFirstChild().getNodeValue());
			print_report[i + 1][4] = nxd3.getFirstChild().getNodeValue();
			Node nxd4 = nxd3.getNextSibling();
			setString(cell5, "text", nxd4.getFirstChild().getNodeValue());
			print_report[i + 1][5] = nxd4.getFirstChild().getNodeValue();
			Node nxd5 = nxd4.getNextSibling();
			setString(cell6, "text", nxd5.getFirstChild().getNodeValue());
			print_report[i + 1][6] = nxd5.getFirstChild().getNodeValue();
			Node nxd6 = nxd5.getNextSibling();

			// TR_INVENTORY goes into cell8 and the ADJUSTMENT value, if any, into cell7; cells are
			// added in index order, so adjustment is column 7 as reportTableAction expects.
			setString(cell8, "text", nxd6.getFirstChild().getNodeValue());
			Node nxd7 = nxd6.getNextSibling();
			// Days without an ADJUSTMENT element show and print 0.
			if (nxd7 == null) {
				setString(cell7, "text", "0");
				print_report[i + 1][7] = "0";
			} else {
				setString(cell7, "text", nxd7.getFirstChild().getNodeValue());
				print_report[i + 1][7] = nxd7.getFirstChild().getNodeValue();
			}
			add(row, cell0);
			add(row, cell1);
			add(row, cell2);
			add(row, cell3);
			add(row, cell4);
			add(row, cell5);
			add(row, cell6);
			add(row, cell7);
			add(row, cell8);
			add(reportTable, row);
		}
	}

	/**
	 * Returns the active stored version for the month, or null when none exists or loading fails.
	 * It also sets the doc field, cleared first, so a failed load leaves doc null and actionUpdate
	 * then saves nothing.
	 */
	private Document getDbDocument(int year, int month) {
		doc = null;
		try {
			Object dummy = null;
			CachedResultSet xml_rs = httpExecuteQuery("select * from hlcdata.hlc_report where status=0 and year="
							+ year + " and month=" + month);
			if (xml_rs.next() == false) {
				pt("no document of year " + year + ",month of " + month
						+ " exists in database!!!");
				return null;
			}
			String xml = xml_rs.getString("xml");
			// The stored XML is parsed with the builder that has external entities and external
			// DTD loading switched off.
			doc = newSafeDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes()));
			if (classBugs && !isApplet) {
				ptdoc(doc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;

	}

	/**
	 * Writes the document as XML to standard output for debugging.
	 */
	public static void ptdoc(Document doc) {
		try {
			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(
					System.out));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Save document.
	 * 
	 * @param doc
	 */
	private void saveDocument(Document doc, String year, String month) {
		// Keeps one active version per month: the current active row is set to status 1, then the
		// new XML is inserted as another row. The two statements are separate calls, so a failed
		// insert leaves the month without an active version. Year and month go into the SQL
		// unquoted, hence the isNumber check.
		if (!isNumber(year) || !isNumber(month)) {
			pt("invalid year or month, document not saved");
			return;
		}
		try {
			pt("saveDocument() ");
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			// No indentation is written, so the reparsed document has no whitespace text nodes
			// between elements and the positional item() and getNextSibling lookups in showReport,
			// actionUpdate and checkAdjustment keep landing on elements.
			t.setOutputProperty(OutputKeys.INDENT, "no");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			DOMSource source = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			t.transform(source, result);
			String xml = sw.toString();
			Object dummy = null;
			httpExecuteUpdate("update hlcdata.hlc_report set status=1 where status=0 and year="
							+ year + " and month=" + month);
			dummy = null;
			httpExecuteUpdate("insert into hlcdata.hlc_report (year,month,xml) values("
							+ year
							+ ","
							+ month
							+ ","
							+ DbServer.PQLQuote(xml) + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Document createReportDocument(double[][] volumes,
			Object[][] generals, String year, String month) {
		Object dummy = null;
		// Offsite rows of the month (destination 1, the CON_OFFSITE value) supply area names for
		// export days.
		CachedResultSet rs = httpExecuteQuery("select * from hlcdata.trailer_history where status=0 and destination=1 and date_part('year',time_stamp)="
						+ year
						+ " and date_part('month',time_stamp)="
						+ month
						+ " order by time_stamp,trailer_id");
		GregorianCalendar calendar = new GregorianCalendar();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		doc = null;
		try {
			// A plain factory builder is used here since it only creates a new document and parses
			// nothing.
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			Element rootElement = doc.createElement("report");
			doc.appendChild(rootElement);
			rootElement.setAttribute("year", year);
			rootElement.setAttribute("month", month);
			// Each name/value pair from getDerivedData becomes a root attribute rounded to a whole
			// number.
			for (int s = 0; s < generals.length; s++) {
				rootElement.setAttribute((String) generals[s][0],  String.valueOf(
								roundData(((Double) generals[s][1]).doubleValue())));
			}

			// add days information
			for (int i = 0; i < volumes.length; i++) {
				// One day element per row of volumes, day 0 included, with children always in this
				// order: TR_LOSS, NET_LOSS, TEV_RATE, IN_TANK, A0_GHE_RECOVERY, EXPT_AREA,
				// AREA_NAME, TR_INVENTORY; other methods index these children by position.
				Element dayElement = doc.createElement("day");
				rootElement.appendChild(dayElement);
				dayElement.setAttribute("date", String.valueOf(i));
				Element tlElement = doc.createElement("TR_LOSS");
				dayElement.appendChild(tlElement);
				tlElement.appendChild(doc
						.createTextNode(String.valueOf(roundData(volumes[i][0]))));
				Element nlElement = doc.createElement("NET_LOSS");
				dayElement.appendChild(nlElement);
				nlElement.appendChild(doc
						.createTextNode(String.valueOf(roundData(volumes[i][1]))));
				Element trElement = doc.createElement("TEV_RATE");
				dayElement.appendChild(trElement);
				trElement.appendChild(doc
						.createTextNode(String.valueOf(roundData(volumes[i][2]))));
				Element itElement = doc.createElement("IN_TANK");
				dayElement.appendChild(itElement);
				itElement.appendChild(doc
						.createTextNode(String.valueOf(roundData(volumes[i][3]))));
				Element rsElement = doc.createElement("A0_GHE_RECOVERY");
				dayElement.appendChild(rsElement);
				rsElement.appendChild(doc
						.createTextNode(String.valueOf(roundData(volumes[i][4]))));
				Element exContent = doc.createElement("EXPT_AREA");
				dayElement.appendChild(exContent);// export
				exContent.appendChild(doc
						.createTextNode(String.valueOf(roundData(volumes[i][5]))));
				Element etNameElem = doc.createElement("AREA_NAME");
				dayElement.appendChild(etNameElem);
				String name = " ";
				// Only days with nonzero export get a name: the comment of the first offsite row,
				// in time order, whose day of month equals the row index; otherwise a single space
				// is stored.
				if (volumes[i][5] != 0) {
					// extract name from database
					rs.beforeFirst();
					while (rs.next()) {
						calendar.setTime(rs.getTimestamp("time_stamp"));
						if (calendar.get(Calendar.DAY_OF_MONTH) == i) {
							pt("find area name " + i);
							name = rs.getString("comment").trim();
							break;
						}

					}
				}
				etNameElem.appendChild(doc.createTextNode(name));
				Element tiElement = doc.createElement("TR_INVENTORY");
				dayElement.appendChild(tiElement);
				tiElement.appendChild(doc.createTextNode(String.valueOf(roundData(volumes[i][6]))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Math.round rounds half up, e.g. 2.5 becomes 3 and −2.5 becomes −2.
	 */
	public long roundData(double d) {
		return Math.round(d);
	}

	/**
	 * Generate daily derived data from basic data ( volume of helium )
	 */
	private Object[][] getDerivedData(double[][] volumes) {
		// convert tank total reading from MCF to SCF
		for (int i = 0; i < volumes.length; i++) {
			// Mutates the passed array: column 3 is scaled, column 2 becomes the daily TEV rate
			// and column 1 the running net loss; the nine named summary values are returned as
			// name/Double pairs in the order createReportDocument writes them.
			volumes[i][3] = volumes[i][3] * 1000;
		}

		double exports = 0; // total export amount
		double recoveries = 0;
		for (int i = 1; i < volumes.length; i++) {
			// The daily rate is the tank drop plus that day's trailer usage, taken from the
			// cumulative column 0; e.g. tank 2,000,000 to 1,990,000 and cumulative usage 3000 to
			// 5000 give 10,000 + 2000 = 12,000.
			volumes[i][2] = volumes[i - 1][3]
					- volumes[i][3]
					+ (volumes[i][0] - volumes[i - 1][0]);
			volumes[i][1] = volumes[i - 1][1]
					+ volumes[i][2];
			exports = exports + volumes[i][5];
			recoveries = recoveries + volumes[i][4];
		}
		Object[][] result = new Object[9][2];
		result[0][0] = "GAS_IN_TRAILERS";
		// Totals on hand are the last day's trailer inventory and tank inventory.
		result[0][1] = new Double(volumes[volumes.length - 1][6]);// last day of trailer
		result[1][0] = "GAS_IN_TANKS";
		result[1][1] = new Double(volumes[volumes.length - 1][3]);// last day of tank
		result[2][0] = "TOTAL_GAS_ON_HAND";
		result[2][1] = new Double(((Double) result[0][1]).doubleValue()
				+ ((Double) result[1][1]).doubleValue());

		result[3][0] = "EXPORT_AREAS_OR_TD_USAGE";
		result[3][1] = new Double(exports);

		result[4][0] = "TEV_NET_LOSS";
		result[4][1] = new Double(volumes[volumes.length - 1][1]);

		// Averages divide by the number of days excluding day 0, e.g. 31 rows for days 0 to 30
		// divide by 30.
		result[5][0] = "TEV_AVERAGE_DAILY_LOSS";
		result[5][1] = new Double(((Double) result[4][1]).doubleValue()
				/ (volumes.length - 1));

		result[6][0] = "A0_GHE_RECOVERY";
		result[6][1] = new Double(recoveries);

		result[7][0] = "TEV_NET_LOSS_INCLUDE_RECOVERY";
		result[7][1] = new Double(((Double) result[4][1]).doubleValue()
				+ ((Double) result[6][1]).doubleValue());

		result[8][0] = "TEV_AVERAGE_DAILY_LOSS_INCLUDE_RECOVERY";
		result[8][1] = new Double(((Double) result[7][1]).doubleValue()
				/ (volumes.length - 1));

		return result;
	}

	/*
	 * get data from logger: the sample nearest to the start of each day
	 */
	private void getLoggerData(double[][] report, int year, int month,
			int index, String device) {
		// Writes into report[i][index] the logger reading nearest to midnight at the start of day
		// i + 1 of the month, so row 0 gets the month's first midnight and row i the end of day i.
		// Rows that no sample reaches keep their old value, which generateReportAction then fills
		// forward.
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR, year);
		gc.set(Calendar.MONTH, month - 1);
		gc.set(Calendar.DATE, 1);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		Date startDate1 = gc.getTime();
		boolean isDayLight = gc.getTimeZone().inDaylightTime(gc.getTime());
		// Setting MONTH to month moves to the following month; for month 12 the lenient calendar
		// rolls over into January of the next year.
		gc.set(Calendar.MONTH, month);// add one month,get date
		gc.set(Calendar.DATE, 1);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 6);// a few minutes past the end of the month
		Date stopDate1 = gc.getTime();

		try {
			// request str
			String reqStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request type=\"D44\" zip=\"true\"><start_time>"
					+ startDate1.getTime()
					+ "</start_time><stop_time>"
					+ stopDate1.getTime()
					+ "</stop_time><device name=\""
					+ device + "\"/>" + "<node name=\"CHLB\" event=\"p,30000,true\"/></request>";
			// The request carries the window as epoch milliseconds and the device name; the reply
			// is read as gzip-compressed XML.
			Document document = null;
			String demo = "";
			String reply = "";

			pt("1.-------directlly get logger data");
			// The request XML is POSTed as the body; any status other than 200 becomes an
			// exception that the outer catch prints, leaving report unchanged.
			HttpURLConnection con = (HttpURLConnection) new URL(DATALOGGERURL)
					.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.connect();
			OutputStream out = con.getOutputStream();
			out.write(reqStr.getBytes());
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("Response Code from servletsInCollection is bad:"
								+ con.getResponseCode());
			StringBuffer data = new StringBuffer();
			// Lines are joined without line breaks before parsing.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(con.getInputStream())));
			String line;
			do {
				line = in.readLine();
				if (line != null)
					data.append(line);
			} while (line != null);
			in.close();
			reply = data.toString();
			document = newSafeDocumentBuilder()
					.parse(new ByteArrayInputStream(reply.getBytes()));
			Element root = document.getDocumentElement();
			// Samples are the children of the root's first child, each with a ts attribute,
			// compared below with times in seconds, and its value as text.
			NodeList nodes = root.getFirstChild().getChildNodes();
			int readingSize = nodes.getLength();// get data size from servers
			pt("1.data logger size=" + readingSize+" device = "+device);
			if (readingSize <= 0) {
				pt("No logger data for " + device);
				return;
			}
			double line1X = 0;
			double line1Y = 0;
			double time = 0;
			double value = 0;
			int startIndex = 0;
			// startIndex lets each day resume where the previous one stopped, so the sample list
			// is walked once in total.
			for (int i = 0; i < report.length; i++) {
				gc.set(Calendar.YEAR, year);
				gc.set(Calendar.MONTH, month - 1);
				gc.set(Calendar.DAY_OF_MONTH, 1 + i);
				gc.set(Calendar.HOUR_OF_DAY, 0);
				gc.set(Calendar.MINUTE, 0);
				gc.set(Calendar.SECOND, 0);
				// Milliseconds are divided by 1000 to match the ts values.
				double date = gc.getTimeInMillis() / 1000L;
				// If daylight saving two hours after this midnight differs from its state at the
				// start of the month, the target is moved back one hour.
				if (isDayLight != gc.getTimeZone().inDaylightTime(
						new Date(gc.getTimeInMillis() + 3600 * 2000L))) {
					date = date - 3600;
					pt("\r\n dst adjust ");
				}
				for (int j = startIndex; j < readingSize; j++) {
					Node node = nodes.item(j);
					String xv = node.getAttributes().getNamedItem("ts").getNodeValue();
					String yv = node.getFirstChild().getNodeValue();
					time = Double.parseDouble(xv);
					value = Double.parseDouble(yv);
					// Picks the nearer of the first sample at or after the target and the one
					// before it; e.g. target 86400 with 86100 (value 5) before and 86520 (value 6)
					// after gives 6, being 120 s away rather than 300.
					if (time >= date) {
						// take whichever sample is closer to the day start
						if (Math.abs(line1X - date) >= Math.abs(time - date))
							report[i][index] = value;
						else
							report[i][index] = line1Y;		
						startIndex = j;
						line1Y = value;
						break;
					}
					line1Y = value;
					line1X = time;
				}
			}
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}

	/**
	 * Integrate logged values over each day (trapezoid rule), result in hours.
	 * 
	 * @param report -
	 *            report array
	 * @param year
	 * @param month
	 * @param index -
	 *            column index in report array;
	 */
	private void getIntegrateData(double[][] report, int year, int month,
			int index, String device) {
		// Integrates the logged value over time between day boundaries and stores the sum divided
		// by 3600 in report[i][index]. Row i collects the samples up to the first one at or after
		// midnight starting day i + 1, so row 0 covers only samples before the first midnight and
		// rows no sample reaches keep their old value. Request, reply handling and the DST shift
		// are the same as in getLoggerData.
		pt("getIntegrateData()------"+device);
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR, year);
		gc.set(Calendar.MONTH, month - 1);
		gc.set(Calendar.DATE, 1);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		Date startDate1 = gc.getTime();
		boolean isDayLight = gc.getTimeZone().inDaylightTime(gc.getTime());
		gc.set(Calendar.MONTH, month);// add one month,get date
		gc.set(Calendar.DATE, 1);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 6);
		Date stopDate1 = gc.getTime();
		try {
			// request str
			String reqStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<request type=\"D44\" zip=\"true\"><start_time>"
					+ startDate1.getTime()
					+ "</start_time><stop_time>"
					+ stopDate1.getTime()
					+ "</stop_time><device name=\""+device+"\"/>"
					+ "<node name=\"CHLB\" event=\"p,30000,true\"/></request>";
			Document document = null;
			String demo = "";
			String reply = "";

			pt("1.-------directlly get logger data");
			HttpURLConnection con = (HttpURLConnection) new URL(DATALOGGERURL)
					.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.connect();
			OutputStream out = con.getOutputStream();
			out.write(reqStr.getBytes());
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("Response Code from servletsInCollection is bad:"
								+ con.getResponseCode());
			StringBuffer data = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(con.getInputStream())));
			String line;
			do {
				line = in.readLine();
				if (line != null)
					data.append(line);
			} while (line != null);
			in.close();
			reply = data.toString();
			document = newSafeDocumentBuilder()
					.parse(new ByteArrayInputStream(reply.getBytes()));
			Element root = document.getDocumentElement();
			NodeList nodes = root.getFirstChild().getChildNodes();
			int readingSize = nodes.getLength();// get data size from servers
			pt("2.data logger size=" + readingSize);
			if (readingSize <= 0) {
				pt("No logger data for " + device);
				return;
			}
			double line1X = 0;
			double line1Y = 0;
			int startIndex = 0;
			for (int i = 0; i < report.length; i++) {
				gc.set(Calendar.YEAR, year);
				gc.set(Calendar.MONTH, month - 1);
				gc.set(Calendar.DAY_OF_MONTH, 1 + i);
				gc.set(Calendar.HOUR_OF_DAY, 0);
				gc.set(Calendar.MINUTE, 0);
				gc.set(Calendar.SECOND, 0);
				double date = gc.getTimeInMillis() / 1000L;
				if (isDayLight != gc.getTimeZone().inDaylightTime(
						new Date(gc.getTimeInMillis() + 3600 * 2000L))) {
					pt("\r\n adjust DST");
					date = date - 3600;
				}
				double sum = 0;
				// Each step adds min·dt plus |Δ|·dt/2; e.g. values 10 and 14 over 600 s give 6000
				// + 1200 = 7200, the same as the mean 12 × 600.
				for (int j = startIndex; j < readingSize; j++) {
					Node node = nodes.item(j);
					String xv = node.getAttributes().getNamedItem("ts").getNodeValue();
					double value = Double.parseDouble(node.getFirstChild().getNodeValue());
					double time = Double.parseDouble(xv);
					// The first sample seeds the previous point, so the first interval has zero
					// width.
					if (j == 0) {
						line1X = time;
						line1Y = value;
					}
					// The boundary sample becomes the previous point and the next day's scan
					// starts from it, so the interval that reaches this sample is left out of the
					// sum.
					if (time >= date) {
						report[i][index] = sum / 3600;// set value
						startIndex = j;
						line1Y = value;
						line1X = time;
						break;
					}
					// trapezoid area between the previous and this sample
					sum += Math.min(line1Y, value) * (time - line1X)
							+ Math.abs(line1Y - value) * (time - line1X) / 2;
					line1Y = value;
					line1X = time;
				}
			}
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}

	// return cfs
	private double[][] calculateVolume(double report[][]) {
		// Column 8 gets each reading's gas volume. Bulk fills (trailer 0) use begin minus end,
		// columns 4 and 5, times SCFPP. Trailers scale their wv value by the density at the
		// reading divided by the density at 70 °F and 1, minus one; e.g. a density ratio of 150
		// gives wv × 149.
		for (int i = 0; i < report.length; i++) {
			if (report[i][3] == 0) {// bulk fill, no trailer
				report[i][8] = (report[i][4] - report[i][5])
						* SCFPP;
			} else {
				report[i][8] = report[i][9]
						* (FINDD(report[i][4],
								report[i][5]) / FINDD(70, 1) - 1);
			}
		}
		return report;
	}

	/**
	 * Returns the second element of HeliumLib.DfPT for a temperature in °F and a pressure divided
	 * by ATM and offset by one atmosphere; e.g. 70 °F is 294.26 K, and 2000 gives 1 + 2000 /
	 * 14.69595 ≈ 137.09 atm, passed on as 137.09 × 101325 Pa.
	 */
	public double FINDD(double fahrenheit, double pressure) {
		// converting temperature to Kelvin
		double kelvin = (fahrenheit + 459.67d) * (5d / 9d);
		// converting pressure to atmospheres
		double atma = 1.0 + pressure / ATM;
		// get helium density at this temperature/pressure (DfPT takes pascals)
		double density[] = heliumLib.DfPT(0, 0, 0, atma * 101325d, kelvin);
		
		return density[1];
	}

	// print dialog---------------------------
	public void actionPrintCurrentReport() {
		// Prints the report on screen as last filled by showReport or edited by actionUpdate, with
		// one width per print_report column and report_title as heading.
		pt("actionPrintCurrentReport() begin");
		if (print_report == null) {
			pt("Warning: report is null, print aborted....");
			return;
		}
		int[] cols_width = new int[8];
		cols_width[0] = 28;
		cols_width[1] = 64;
		cols_width[2] = 58;
		cols_width[3] = 64;
		cols_width[4] = 60;
		cols_width[5] = 62;
		cols_width[6] = 68;
		cols_width[7] = 68;
		printText(print_report, cols_width, report_title);
	}

	// internal use only
	private void saveArray(double report[][]) {
		// Writes the raw reading array as tab-separated text, one reading per line, under a header
		// naming the eleven columns in array order.
		try {
			File file = new File("f:\\loger\\2003-01\\HLCReport.txt");
			FileWriter fWritter = new FileWriter(file);
			PrintWriter pWritter = new PrintWriter(fWritter);
			pWritter
					.println("1.month\t2.day\t3.time\t4.trailer_id\t5.temp\t6.press\t7.dest\t8.days\t9.density\t10.wv\t11.sign");
			for (int i = 0; i < report.length; i++) {
				pWritter.print(report[i][0]);
				pWritter.print("\t");
				pWritter.print(report[i][1]);
				pWritter.print("\t");
				pWritter.print(report[i][2]);
				pWritter.print("\t");
				pWritter.print(report[i][3]);
				pWritter.print("\t");
				pWritter.print(report[i][4]);
				pWritter.print("\t");
				pWritter.print(report[i][5]);
				pWritter.print("\t");
				pWritter.print(report[i][6]);
				pWritter.print("\t");
				pWritter.print(report[i][7]);
				pWritter.print("\t");
				pWritter.print(report[i][8]);
				pWritter.print("\t");
				pWritter.print(report[i][9]);
				pWritter.print("\t");
				pWritter.println(report[i][10]);
			}
			pWritter.flush();
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}

	private double[][] calculateDailyLoss(double[][] report) {
		// Turns the sorted readings into per-day totals. Column 0 becomes cumulative trailer
		// usage: the drop between consecutive readings of one trailer is spread linearly over the
		// days it spans. Column 5 collects offsite exports per day and column 6 the trailer
		// inventory, starting from the first volume of every trailer. The result has one row per
		// day from 0 to the latest day with a reading, so a month whose readings end on day 28
		// yields 29 rows.
		ptz("---------calculateDailyLoss()");
		// report columns: 0.month,1.day,2.hhmm,3.trailer_id,4.temperature,
		// 5.pressure,6.destination,7.fractional day,8.cfs,9.wv value,10.from_to
		// find max day
		int maxDay = 0;
		for (int i = 0; i < report.length; i++) {
			if (report[i][1] > maxDay) {
				maxDay = (int) report[i][1];
			}
		}
		double[][] dayUsage = new double[maxDay + 1][7];
		// [0] trailer loss,[1] net loss,[2] tev rate,[3] in tank,[4] recovery,[5] export area,[6] trailer inventory
		double gas = report[0][8];
		double dayDiff = 0;
		double slope = 0;
		double volumeDiff = 0;
		double modusdiff = 0;
		for (int i = 1; i < report.length; i += 1) {
			// Segments that start at a reading whose from_to is 1 (CON_TO) are not spread over the
			// days.
			if (report[i - 1][10] != 1.0) {
				double dayBarrier;
				double endV;
				double startV;
				// A bulk fill counts whole from the day whose end lies after the fill time, e.g. a
				// fill at day 5.75 enters day 5 onward; startV equals endV, so no partial share
				// applies and slope keeps its last value.
				if (report[i - 1][3] == 0.0) {// bulk fill
					dayBarrier = report[i - 1][8];
					startV = endV = report[i - 1][7];
				} else {
					// A change of trailer id starts a new trailer: its first reading adds to the
					// starting inventory, and no usage is counted across the change.
					if (report[i][3] != report[i - 1][3]) {// next trailer starts
						gas += report[i][8];
						continue;
					}
					// trailer-trailer
					dayBarrier = report[i - 1][8] - report[i][8];
					startV = report[i - 1][7];
					endV = report[i][7];
					slope = dayBarrier / (endV - startV);
				}
				for (int j = 1; j < dayUsage.length; j++) { 
					// j + 1 is the end of day j in fractional-day terms, so every day ending at or
					// after the later reading holds the whole drop.
					if (j + 1 >= endV) {// total usage
						dayUsage[j][0] += dayBarrier;
					} else if (j + 1 < endV && j + 1 >= startV) {
						dayUsage[j][0] += slope * (j + 1 - startV);
					}
					// When the current reading is a bulk fill, column 6 of each day is overwritten
					// with the running usage, and the inventory pass below adds onto that value.
					if (report[i][3] == 0.0) {
						dayUsage[j][6] = dayUsage[j][0];
					}
				}
			}
		}
		// export -- begin
		// [5] extraction
		for (int i = 0; i < report.length; i++) {
			// Exports count only on the day of the reading: from_to 1 (CON_TO) adds the volume,
			// any other direction subtracts it.
			if (report[i][6] == 1.0) {// offsite destination
				if (report[i][10] == 1.0) {
					dayUsage[(int) report[i][1]][5] += report[i][8];
				} else {
					dayUsage[(int) report[i][1]][5] -= report[i][8];
				}
			} // export -- end
		}

		// summary
		ptz("--------gas = "+gas);
		// The last day's own column 6 value is discarded before the pass.
		dayUsage[dayUsage.length - 1][6] = 0;// trailer inventory
		dayUsage[0][6] = gas; // trailer initial value
		for (int i = 1; i < dayUsage.length; i++) {
			// Each day's inventory is the previous day's minus that day's export and that day's
			// usage, the difference of cumulative usage; e.g. 50000 with usage 1200 and export 300
			// gives 48500 when column 6 held 0.
			dayUsage[i][6] += dayUsage[i - 1][6] - dayUsage[i][5] - (dayUsage[i][0] - dayUsage[i - 1][0]);
		}// trailer inventory
		pt("------------end calculateDailyLoss()");
		return dayUsage;
	}

	/**
	 * Drops the message dialog so showDialog parses a new one next time.
	 */
	public void closeMsgDialog() {
		remove(dialog);
		dialog = null;
	}

	/**
	 * Keeps the dialog object, so showAdjustmentAction reuses it with its cached fields.
	 */
	public void closeAdjustmentAction() {
		pt("close adjustment dialog action");
		remove(adjustmentDialog);
	}

	/**
	 * Calls the database function insert_begin_trailer with the chosen year and month, then
	 * reloads the trailer table. Both values must be digit-only since they go into the call
	 * unquoted; the row count returned by executeUpdate is only printed.
	 */
	public void insertBeginningInventory() {
		// get month value
		if (cbMonth == null)
			cbMonth = find("r_cbMonth");
		if (tfYear == null)
			tfYear = find("tfYear");
		String month = getString(cbMonth, "text");
		String year = getString(tfYear, "text");
		if (!month.matches("\\d*")) {
			showDialog("Invalid month = " + month, "Select month again! ", null, null);
			return;
		}
		
		if (!year.matches("\\d*")) {
			showDialog("Invalid year = " + year, "type a year again!", null, null);
			return;
		}
		int ret=-13;
		
		ret = httpExecuteUpdate("select * from hlcdata.insert_begin_trailer ("+year+","+month+")");
		pt("procedure return "+ret);
		reloadTrailerTable(null);
	}
	/**
	 * Prints whatever trailerRS last held, normally the table on screen, as seven columns: time,
	 * "_" for rows not marked CON_FROM, trailer, temperature, pressure, "0" for research or "1"
	 * for any other destination, and comment.
	 */
	public void actionPrintTrailer() {
		if (trailerRS == null) {
			pt("Warning : trailer RS is null, Print action aborted.");
			return;
		}
		String[][] data = new String[trailerRS.size() + 1][7];
		data[0][0] = "Time";
		data[0][1] = "";
		data[0][2] = "Trailer";
		data[0][3] = "Temp";
		data[0][4] = "Pres";
		data[0][5] = "Site";
		data[0][6] = "Comment";

		int index = 1;
		trailerRS.beforeFirst();
		while (trailerRS.next()) {
			data[index][0] = trailerRS.getTimestamp("time_stamp").toString();
			data[index][1] = trailerRS.getInt("from_to") == CON_FROM ? "" : "_";
			data[index][2] = String.valueOf(trailerRS.getInt("trailer_id"));
			data[index][3] = String.valueOf(trailerRS.getInt("temperature"));
			data[index][4] = String.valueOf(trailerRS.getInt("pressure"));
			data[index][5] = trailerRS.getInt("destination") == CON_RESEARCH ? "0"
					: "1";
			data[index][6] = trailerRS.getString("comment");
			index++;
		}
		int[] cols_width = new int[7];
		cols_width[0] = 75;
		cols_width[1] = 25;
		cols_width[2] = 55;
		cols_width[3] = 50;
		cols_width[4] = 50;
		cols_width[5] = 40;
		cols_width[6] = 120;
		printText(data, cols_width);
	}

	/**
	 * Prints every cached wvtable row, deleted ones included, without the status.
	 */
	public void actionPrintWV() {
		if (wvtableRS == null) {
			pt("Warning: wvtableRS is null, print aborted....");
			return;
		}
		String[][] data = new String[wvtableRS.size() + 1][3];
		data[0][0] = "Id";
		data[0][1] = "Value";
		data[0][2] = "Comment";
		wvtableRS.beforeFirst();
		int index = 1;
		while (wvtableRS.next()) {
			data[index][0] = String.valueOf(wvtableRS.getInt("id"));
			data[index][1] = String.valueOf(wvtableRS.getFloat("value"));
			data[index][2] = wvtableRS.getString("comment");
			index++;
		}
		int[] cols_width = new int[3];
		cols_width[0] = 60;
		cols_width[1] = 120;
		cols_width[2] = 300;
		printText(data, cols_width);
	}

	/**
	 * Prints in portrait on the default page only when the user confirms the print dialog; a print
	 * error is printed and the job dropped.
	 */
	private void printText(String[][] data, int[] cols_width) {
		PrinterJob pj = PrinterJob.getPrinterJob();
		PageFormat pageFormat = pj.defaultPage();
		pageFormat.setOrientation(PageFormat.PORTRAIT);
		pj.setPrintable(new PrintHLCText(data, cols_width), pageFormat);
		if (pj.printDialog()) {
			try {
				pj.print();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the two-argument printText but passes a title to PrintHLCText.
	 */
	private void printText(String[][] data, int[] cols_width, String title) {
		PrinterJob pj = PrinterJob.getPrinterJob();
		PageFormat pageFormat = pj.defaultPage();
		pageFormat.setOrientation(PageFormat.PORTRAIT);
		pj.setPrintable(new PrintHLCText(data, cols_width, title), pageFormat);
		if (pj.printDialog()) {
			try {
				pj.print();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	//-------------------login
	private void login() {
		// Parses the login dialog once and puts it over the main window; doLogin removes it on
		// success.
		if (loginDialog == null) {
			try {
				loginDialog = parse("loginDialog.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		add(loginDialog);
	}
	/**
	 * Accepts the login when an active user row has this name and Jcrypt.passwordCheck accepts the
	 * typed password against the stored hash. Success stores the entry_id in userId for
	 * changePasswordAction and enables the add-user menu item. Each failure clears the password
	 * field; in the stand-alone frame the third failure exits, since loginCount is 2 by then.
	 */
	public void doLogin() {
		userName = getString(find("login_name"), "text").trim();
		String psw = getString(find("psw"), "text").trim();
		Object dummy = null;
		CachedResultSet rs = httpExecuteQuery("select * from hlcdata.hlc_user where status=0 and login_name="
						+ DbServer.PQLQuote(userName));
		// The returned login name must also equal the typed one exactly.
		if (rs != null && rs.next() && userName.equals(rs.getString("login_name")) &&
				Jcrypt.passwordCheck(userName, psw,rs.getString("password"))) {
			remove(loginDialog);
			pt("encrypt Login successful!! 1");
			userId = rs.getInt("entry_id");
			setBoolean(find("miAddNew"), "enabled", true);
		} else {
			pt("Login fail...");
			setString(find("logindialog"), "text", "Login fail,Try again.");
			setString(find("psw"), "text", "");
			if (loginCount >= 2 && !isApplet) {
				cancelLogin();
			}
			loginCount++;
		}
	}
	/**
	 * In an applet it retries doLogin with the current field text, leaving the dialog up if that
	 * fails; in the frame it ends the program.
	 */
	public void cancelLogin() {
		try {
			pt("1.cancel login 2 ");
			if (isApplet) {
				doLogin();
			} else {
				System.exit(0);
			}
		} catch (Exception ef) {
			ef.printStackTrace();
		}
	}
	
	private void disableWVUpdate() {
		setBoolean(btUpdate, "enabled", false);
		setBoolean(find("btInsert"),"enabled",false);
	}
	
	public void cancelChangePswAction() {
		remove(passwordDialog);
		passwordDialog = null;
	}
	/**
	 * Sets a new password for the logged-in userId once the two fields match and are non-empty.
	 * Only exactly one changed row counts as success, and the dialog closes either way.
	 */
	public void changePasswordAction() {
		pt("changePasswordAction");
		String newPsw = getString(find("newPsw"), "text").trim();
		if (!newPsw.equals(getString(find("comfirmPsw"), "text").trim())
				|| newPsw.equals("")) {
			setString(find("changepswDialog"), "text", "Comfirm password fail, try again.");
			repaint();
			pt("psw not valid");
			return;
		}
			Object dummy = null;
			int update = httpExecuteUpdate("update hlcdata.hlc_user set password="+DbServer.PQLQuote(Jcrypt.crypt(userName,newPsw))
							+ " where status=0 and entry_id=" + userId);
			pt("update i=" + update);
			if (update ==1) {
				showDialog("Your password is changed.", null, null, null);
			}else{
				showDialog("Update fail, password is not changed.", null, null, null);
			}
			cancelChangePswAction();
	}
	public void exitAction() {
		System.exit(0);
	}
	public void doChangePsw() {
		try {
			if (passwordDialog == null) {
				passwordDialog = parse("ChangePswDialog.xml");
			}
			add(passwordDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parses a new add-user dialog on every call, replacing the reference to the previous one.
	 */
	public void addNewUserMenuAction() {
		pt("addNewUserAction()");
		try {
			addNewDialog = parse("AddNewDialog.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		add(addNewDialog);
	}
	/**
	 * Creates a user unless an active user already has the login name: the name is checked by a
	 * query first, then the dialog closes and the password is stored as Jcrypt.crypt(login_name,
	 * psw). Any result other than exactly one inserted row shows the failure dialog.
	 */
	public void addNewAction() {
		pt("addNewAction");
		String login_name = getString(find("tfnLogin"), "text").trim();
		String full_name = getString(find("tfnFull"), "text").trim();
		String psw = getString(find("tfnPsw"), "text").trim();
		Object dummy = null;
		CachedResultSet rs = httpExecuteQuery("select * from hlcdata.hlc_user where status=0 and login_name="
						+ DbServer.PQLQuote(login_name));
		if (rs != null && rs.size() > 0) {
			pt("login name is taken");
			setString(find(addNewDialog, "NewuserDialog"), "text", "Enter another login name");
			repaint();
			return;
		} else {
			cancelAddNew(); 
			if (httpExecuteUpdate("insert into hlcdata.hlc_user (login_name,full_name,password) values ("
							+ DbServer.PQLQuote(login_name)+ "," + DbServer.PQLQuote(full_name) + ","
							+ DbServer.PQLQuote(Jcrypt.crypt(login_name,psw)) + ")") == 1) {
				showDialog("Add successfully!!", null, null, null);
			} else {
				showDialog("Adding fail.", "Contact Alex.", null, null);
			}
			 validate();
		}
	}
	public void cancelAddNew() {
		remove(addNewDialog);
	}
	// ------------global varibles
	public static double ATM = 14.69595d;
	/**
	 * Multiplier in calculateVolume for bulk fills, applied to begin minus end reading.
	 */
	public static double SCFPP = 96.67954;// scf per pound
	public static double PASCALS = 6894.75729;
	/**
	 * Both start true, so pt and ptz print to standard output.
	 */
	public static boolean classBugs = true;
	public static boolean zongBug = true;
	private static String DBURL = "http://hlc.example/db/dbaccess";
	/**
	 * Base address of the spreadsheet pages opened by showExcel and showWVExcel and shown in the
	 * button text by init.
	 */
	private static String WEB_SERVER = "http://hlc.example/";
	/**
	 * Address that getLoggerData and getIntegrateData POST their requests to.
	 */
	public static String DATALOGGERURL = "http://hlc.example/D44/api";

	/**
	 * Values stored in from_to: CON_FROM for Add, shown with an empty mark, CON_TO for Take;
	 * calculateDailyLoss compares with 1.0, the CON_TO value.
	 */
	public final static int CON_FROM = 0, CON_TO = 1;
	/**
	 * Values stored in destination; calculateDailyLoss and createReportDocument test for the
	 * literal 1, the CON_OFFSITE value.
	 */
	public final static int CON_RESEARCH = 0, CON_OFFSITE = 1;
	/**
	 * Device names sent in the logger request: this one feeds column 3 (tank inventory) through
	 * getLoggerData, RECOVERY_DEVICE column 4 through getIntegrateData.
	 */
	public static String  INTANK_DEVICE ="G:CHVHEL";// helium in tanks
	public static String  RECOVERY_DEVICE ="T:CHC46";// helium recovery 
	// ------------struct
	private Object table;
	/**
	 * Widget handles set by find; the trailer table must stay row-aligned with trailerRS, and the
	 * report table with the children of doc.
	 */
	private Object trailerTable;
	private Object reportTable;

	private Object area;
	/**
	 * Form widgets of the wvtable tab, looked up in init.
	 */
	private Object tfId, tfComment, tfValue, cbDelete, btUpdate; // wvtable
	private Object lbTemp, lbPress; // insert trailer radio button label
	private Object tfTrailer, tfYear, rdTrailer, cbMonth, cbDay, cbHour,
			cbMinute; // trailer input component
	private Object rdAdd, rdResearch, rdBulk, rdOffsite, rdTake; // trailer input component
	private Object cbDes, tfTemp, tfPress, cbTrdelete, btTrupdate; // trailer input component
	// msg dialog
	private Object dialogMsg1, dialogMsg2, dialogMsg3, dialogMsg4;
	// report text table, textreport
	private Object tfDay, tfLoss, tfDestination, tfRate, tfAdjustment;
	// --------varibles
	private CachedResultSet wvtableRS;
	/**
	 * Last trailer query result; replaced by loadTrailerTab, trailerYearAction and every
	 * reloadTrailerTable call, and read by trailerTableAction and actionPrintTrailer.
	 */
	private CachedResultSet trailerRS;
	/**
	 * entry_id of the selected wvtable and trailer rows; -1 until a row is selected.
	 */
	int currentEntryId = -1, currentTrailerId = -1;
	/**
	 * Fallback year for empty year fields.
	 */
	private int currentYear;
	HeliumLib heliumLib=new HeliumLib();

	/**
	 * Trailer id to wv value, rebuilt on each report run.
	 */
	Hashtable<Integer, Double> wvHash;
	// dialog
	Object dialog, adjustmentDialog;
	/**
	 * Static, so it holds for the whole process; main clears it.
	 */
	private static boolean isApplet = true;
	//------------report class
	private CachedResultSet reportSelectionRS;
	/**
	 * Static; set by initTrailerComponents and tested by the trailer handlers.
	 */
	private static boolean isTrailerInit = false;
	/**
	 * Raw reading array of the last report run.
	 */
	private double[][] report;
	private Object loginDialog = null;
	/**
	 * Failed login count; static, so it persists for the process.
	 */
	private static int loginCount = 0;
	private String userName = null;
	private Object passwordDialog = null;
	/**
	 * entry_id of the logged-in user; -1000 before a login succeeds.
	 */
	private int userId = -1000;
	private Object addNewDialog = null;	
	/**
	 * Printable copy of the report on screen, laid out by showReport and edited by actionUpdate.
	 */
	private String[][] print_report;
	private String report_title="";
	/**
	 * Report document on screen; set by getDbDocument and createReportDocument, edited by
	 * checkAdjustment and actionUpdate.
	 */
	private Document doc;
	private boolean isUpdateAdjustment=false;
	private long updateTime = 0;
	Object tfADdate=null, tfADadjustment=null,tfADdestination=null;
	/**
	 * Destination code for adjustment rows; the literal 10 in reloadTrailerTable must match it.
	 */
	private static int Adjustment_id = 10;
	/**
	 * Carry-over of a filled-in last-day tank value between report runs, used together with the
	 * two fields below in generateReportAction.
	 */
	private double in_tanks_last_month=0;
	boolean is_last_month_0=false;
	int last_month_0=0;
	

}
