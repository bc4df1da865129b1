/*
 * Edits a multi-trace report as a Thinlet table whose header always starts with an N column and a
 * Name column, followed by one column per trace. Next to it, the columnName choice list holds Name
 * at index 0 and one entry per trace after it. So choice index k addresses header item k + 1 and
 * row cell k + 1, the offset every column method relies on. Data is loaded from line, trace and
 * cell elements and edited through the expression field, the move and delete methods or three
 * lazily parsed dialogs. doSave writes it back as nested reportspec XML.
 */
package gov.velvetro.controls.applications.thinlet.ReportsEditor;

import java.applet.AppletContext;
import java.awt.Component;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

import thinlet.AppletLauncher;
import thinlet.FrameLauncher;

public class ReportsEditorMT extends AbstractReportsEditor {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Same setup as ReportsEditor but with the MT layout, about dialog and URLs; a parse failure
	 * is only printed.
	 */
	public ReportsEditorMT() {
		try {
			add(parse("ReportsEditorMT.xml")); //$NON-NLS-1$
		} catch(Exception exc) {
			exc.printStackTrace();
		}
		super.controls= new String[] { "save", "saveAs" };

		super.aboutDialogName = "aboutDialogMT.xml"; //$NON-NLS-1$
		super.openUrl = "http://reports-host.example/SDA_Viewer/reportsMT"; //$NON-NLS-1$
		super.saveUrl = "http://reports-host.example/SDA_Viewer/save_reportsMT_servlet"; //$NON-NLS-1$
	}

	public static void main(String[] args) {
		new FrameLauncher("Reports Editor MT", new ReportsEditorMT(), 800, 600); //$NON-NLS-1$
	}

	@Override
	public void help() {
		initializeContextFromApplet();
		Component parent= this.getParent();
		if(parent instanceof AppletLauncher) {
			AppletContext ac= ((AppletLauncher) parent).getAppletContext();
			StringBuffer parameters= new StringBuffer(context);
			parameters.append("ExpressionHelp.html"); //$NON-NLS-1$
			try {
				ac.showDocument(new URL(parameters.toString()), "ExpressionHelp"); //$NON-NLS-1$
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Names of the controls that act on a single trace column; switchColumnControlsState enables
	 * or disables all of them together.
	 */
	protected String[]	columnControls= { 
		"moveLeft", 
		"moveRight", 
		"editColName", 
		"delColumn", 
		"editColumn", 
		"delete column", 
		"edit column", 
		"moveLeftM", 
		"moveRightM" 
	};

	/**
	 * Choice 0 is the Name entry, which has no trace column to move, edit or delete, so the column
	 * controls are disabled for it and enabled for any other index.
	 */
	protected void switchColumnControlsState() {
		int idx= super.getInteger(super.find("columnName"), "selected"); //$NON-NLS-1$ //$NON-NLS-2$
		if(idx == 0)
			super.disableControls(columnControls);
		else
			super.enableControls(columnControls);
	}

	@Override
	public void startElementReportIntoTable(String name, Hashtable attributelist) {
		if(!"line".equals(name) && !"trace".equals(name) && !"cell".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return;
		if("trace".equals(name)) { //$NON-NLS-1$
			Object col= super.create("column"); //$NON-NLS-1$
			super.setString(col, "text", (String) attributelist.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
			super.setString(col, "name", (String) attributelist.get("n")); //$NON-NLS-1$ //$NON-NLS-2$
			super.putProperty(col, "color", attributelist.get("color")); //$NON-NLS-1$ //$NON-NLS-2$
			super.setInteger(col, "width", 200); //$NON-NLS-1$
			super.add(super.getWidget(super.find("theTable"), "header"), col); //$NON-NLS-1$ //$NON-NLS-2$
			Object choice= super.create("choice"); //$NON-NLS-1$
			super.setString(choice, "text", (String) attributelist.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
			super.setString(choice, "name", (String) attributelist.get("n")); //$NON-NLS-1$ //$NON-NLS-2$
			super.putProperty(choice, "color", attributelist.get("color")); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(super.find("columnName"), choice); //$NON-NLS-1$
		} else if("line".equals(name)) { //$NON-NLS-1$
			Object row= super.create("row"); //$NON-NLS-1$
			Object cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", (String) attributelist.get("n")); //$NON-NLS-1$ //$NON-NLS-2$
			super.setString(cell, "name", "cell_n"); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(row, cell);
			cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", (String) attributelist.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
			super.setString(cell, "name", "cell_name"); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(row, cell);
			super.add(super.find("theTable"), row); //$NON-NLS-1$
			super.theRow= row;
		} else if("cell".equals(name)) { //$NON-NLS-1$
			Object cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", (String) attributelist.get("expr")); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(super.theRow, cell);
		}
	}

	@Override
	public void newReport() {
		projectURL= null;
		Object table= super.find("theTable"); //$NON-NLS-1$
		super.removeAll(table);
		super.removeAll(super.getWidget(table, "header")); //$NON-NLS-1$
		Object col= super.create("column"); //$NON-NLS-1$
		super.setString(col, "text", "N"); //$NON-NLS-1$ //$NON-NLS-2$
		super.setInteger(col, "width", 30); //$NON-NLS-1$
		super.add(super.getWidget(table, "header"), col); //$NON-NLS-1$
		col= super.create("column"); //$NON-NLS-1$
		super.setString(col, "text", "Name"); //$NON-NLS-1$ //$NON-NLS-2$
		super.setInteger(col, "width", 150); //$NON-NLS-1$
		super.add(super.getWidget(table, "header"), col); //$NON-NLS-1$
		super.removeAll(super.find("columnName")); //$NON-NLS-1$
		col= super.create("choice"); //$NON-NLS-1$
		super.setString(col, "text", "Name"); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(super.find("columnName"), col); //$NON-NLS-1$

		super.setString(super.find("expression"), "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
		super.theRow= null;
	}

	@Override
	public void doSave() {
		super.showTitle();
		try {
			URL url= new URL(super.saveUrl + "?url=" + URLEncoder.encode(projectURL, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			HttpURLConnection conn= (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("PUT"); //$NON-NLS-1$
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();
			OutputStream os= conn.getOutputStream();
			Object[] rows= super.getItems(super.find("theTable")); //$NON-NLS-1$
			Object[] columns= super.getItems(super.getWidget(super.find("theTable"), "header")); //$NON-NLS-1$ //$NON-NLS-2$
			os.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes()); //$NON-NLS-1$
			os.write(("<reportspec lines=\"" + rows.length + "\" traces=\"" + (columns.length - 2) + "\">\n").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for(int i= 2; i < columns.length; i++)
				os.write(("<trace name=\"" + escapeXml(super.getString(columns[i], "text")) + "\" color=\"" + super.getProperty(columns[i], "color") + "\" n=\"" + (i - 2) + "\"/>\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for(int i= 0; i < rows.length; i++) {
				os.write(("<line name=\"" + escapeXml(super.getString(super.getItem(rows[i], 1), "text")) + "\" n=\"" + i + "\">\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				for(int j= 2; j < columns.length; j++)
					os.write(("<cell expr=\"" + escapeXml(super.getString(super.getItem(rows[i], j), "text")) + "\" col=\"" + (j - 2) + "\" row=\"" + i + "\"/>\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				os.write("</line>\n".getBytes()); //$NON-NLS-1$
			}
			os.write("</reportspec>\n".getBytes()); //$NON-NLS-1$
			os.close();
			if(conn.getResponseCode() != 200) super.messageBox("cannot save report"); //$NON-NLS-1$
		} catch(Exception exc) {
			exc.printStackTrace();
			super.messageBox("cannot save report"); //$NON-NLS-1$
		}
	}

	/**
	 * Two modes, chosen by columnNameEdited. After fillColName the expression field holds a trace
	 * header's text; update writes it into header item idx, then feedTextfields reloads the row's
	 * cell and clears the flag. Otherwise the text goes into cell idx of theRow. Idx 1, the Name
	 * cell, is written without a check, while trace cells are written only if checkExpression
	 * accepts the text.
	 */
	public void update() {
		this.initializeContextFromApplet();
		if(columnNameEdited) {
			// Adding 1 turns a choice index into a header index: choice 0 (Name) maps to header 1
			// and choice 1 (the first trace) to header 2.
			int idx= super.getInteger(super.find("columnName"), "selected") + 1; //$NON-NLS-1$ //$NON-NLS-2$
			if(idx > 1)
				super.setString(super.getItem(super.getWidget(super.find("theTable"), "header"), idx), "text", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						super.getString(super.find("expression"), "text")); //$NON-NLS-1$ //$NON-NLS-2$
			this.feedTextfields();
		} else {
			if(super.theRow == null)
				return;
			int idx= super.getInteger(super.find("columnName"), "selected") + 1; //$NON-NLS-1$ //$NON-NLS-2$
			String expr= super.getString(super.find("expression"), "text"); //$NON-NLS-1$ //$NON-NLS-2$
			if(idx == 1 || (idx > 1 && super.checkExpression(expr)))
				super.setString(super.getItem(super.theRow, idx), "text", expr); //$NON-NLS-1$
		}
		super.repaint();
	}

	/**
	 * Builds a row that matches the current header: an N cell reading "new", an empty Name cell
	 * and one empty cell per trace column, so later getItem(row, idx) calls line up. The row is
	 * appended, becomes theRow and replaces the current selection.
	 */
	public void add() {
		this.initializeContextFromApplet();
		super.theRow= super.create("row"); //$NON-NLS-1$
		Object cell= super.create("cell"); //$NON-NLS-1$
		super.setString(cell, "text", "new"); //$NON-NLS-1$ //$NON-NLS-2$
		super.setString(cell, "name", "cell_n"); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(super.theRow, cell);
		cell= super.create("cell"); //$NON-NLS-1$
		super.setString(cell, "name", "cell_name"); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(super.theRow, cell);
		Object[] columns= super.getItems(super.getWidget(super.find("theTable"), "header")); //$NON-NLS-1$ //$NON-NLS-2$
		for(int i= 2; i < columns.length; i++) {
			cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(super.theRow, cell);
		}
		super.add(super.find("theTable"), super.theRow); //$NON-NLS-1$
		Object selrow= super.getSelectedItem(super.find("theTable")); //$NON-NLS-1$
		if(selrow != null)
			super.setBoolean(selrow, "selected", false); //$NON-NLS-1$
		super.setBoolean(super.theRow, "selected", true); //$NON-NLS-1$
	}

	/**
	 * After updating the column and row control states, it makes the selected row theRow. It then
	 * shows that row's cell for the chosen column in the expression field, choice k showing cell k
	 * + 1. Clearing columnNameEdited makes the next update write into a cell again rather than a
	 * header.
	 */
	public void feedTextfields() {
		switchColumnControlsState();
		super.switchRowsControlsState();
		this.initializeContextFromApplet();
		super.theRow= super.getSelectedItem(super.find("theTable")); //$NON-NLS-1$
		if(super.theRow == null)
			return;
		int idx= super.getInteger(super.find("columnName"), "selected") + 1; //$NON-NLS-1$ //$NON-NLS-2$
		super.setString(super.find("expression"), "text", super.getString(super.getItem(super.theRow, idx), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		columnNameEdited= false;
	}

	/**
	 * Set by fillColName and cleared by feedTextfields; tells update whether the expression field
	 * holds a header text or a cell expression.
	 */
	protected boolean	columnNameEdited= false;

	/**
	 * Acts only for trace choices (idx above 1). It loads that column's header text into the
	 * expression field and switches update into header-editing mode; for the Name choice nothing
	 * changes.
	 */
	public void fillColName() {
		this.initializeContextFromApplet();
		int idx= super.getInteger(super.find("columnName"), "selected") + 1; //$NON-NLS-1$ //$NON-NLS-2$
		if(idx > 1) {
			super.setString(super.find("expression"), "text", super.getString(super.getItem(super.getWidget(super.find("theTable"), "header"), idx), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			columnNameEdited= true;
		}
	}

	/**
	 * Removes the selected choice, the header column one place to the right and the matching cell
	 * of every row, which keeps the three lists aligned. For example, choice 2 removes header item
	 * 3 and cell 3 of each row.
	 */
	public void deleteColumn() {
		this.initializeContextFromApplet();
		int idx= super.getInteger(super.find("columnName"), "selected"); //$NON-NLS-1$ //$NON-NLS-2$
		super.remove(super.getItem(super.find("columnName"), idx)); //$NON-NLS-1$
		super.remove(super.getItem(super.getWidget(super.find("theTable"), "header"), idx + 1)); //$NON-NLS-1$ //$NON-NLS-2$
		Object[] rows= super.getItems(super.find("theTable")); //$NON-NLS-1$
		for(int i= 0; i < rows.length; i++)
			super.remove(super.getItem(rows[i], idx + 1));
	}

	/**
	 * Swaps the selected trace with the one before it in the choice list, the header and every
	 * row. Choice indices below 2 return early, since choice 1 is the first trace and cannot pass
	 * the Name column. For idx 3, the choice moves from 3 to 2, and the header item and row cells
	 * move from 4 to 3; the selection follows the moved choice.
	 */
	public void moveLeft() {
		this.initializeContextFromApplet();
		int idx= super.getInteger(super.find("columnName"), "selected"); //$NON-NLS-1$ //$NON-NLS-2$
		if(idx < 2)
			return;
		Object table= super.find("theTable"); //$NON-NLS-1$
		Object cmb= super.find("columnName"); //$NON-NLS-1$
		Object tmp;
		super.remove(tmp= super.getItem(cmb, idx));
		super.add(cmb, tmp, idx - 1);
		super.setInteger(cmb, "selected", idx - 1); //$NON-NLS-1$
		super.remove(tmp= super.getItem(super.getWidget(super.find("theTable"), "header"), idx + 1)); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(super.getWidget(table, "header"), tmp, idx); //$NON-NLS-1$
		Object[] rows= super.getItems(table);
		for(int i= 0; i < rows.length; i++) {
			super.remove(tmp= super.getItem(rows[i], idx + 1));
			super.add(rows[i], tmp, idx);
		}
	}

	/**
	 * Returns when the last choice is selected. Inserting at idx + 2 after removing from idx + 1
	 * moves an item past its right neighbour, because the removal shortened the list. With choice
	 * 1 (A) selected, header N, Name, A, B becomes N, Name, B, A, and choices Name, A, B become
	 * Name, B, A.
	 */
	public void moveRight() {
		this.initializeContextFromApplet();
		int idx= super.getInteger(super.find("columnName"), "selected"); //$NON-NLS-1$ //$NON-NLS-2$
		Object table= super.find("theTable"); //$NON-NLS-1$
		Object cmb= super.find("columnName"); //$NON-NLS-1$
		Object[] rows= super.getItems(table);
		if(idx == super.getItems(cmb).length - 1)
			return;
		Object tmp;
		super.remove(tmp= super.getItem(cmb, idx));
		super.add(cmb, tmp, idx + 1);
		super.setInteger(cmb, "selected", idx + 1); //$NON-NLS-1$
		super.remove(tmp= super.getItem(super.getWidget(super.find("theTable"), "header"), idx + 1)); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(super.getWidget(table, "header"), tmp, idx + 2); //$NON-NLS-1$
		for(int i= 0; i < rows.length; i++) {
			super.remove(tmp= super.getItem(rows[i], idx + 1));
			super.add(rows[i], tmp, idx + 2);
		}
	}

	/**
	 * Each dialog is parsed on first use and then kept, so it reappears with its earlier field
	 * contents unless the opening method overwrites them.
	 */
	protected Object	editColumnDialog= null;
	protected Object	editRowDialog	= null;
	protected Object	newColumnDialog	= null;

	/**
	 * A parse failure is printed and no dialog is shown. The dialog is only added here;
	 * okNewColumn or closeNewColumn removes it again.
	 */
	public void addColumn() {
		this.initializeContextFromApplet();
		if(newColumnDialog == null)
			try {
				newColumnDialog= super.parse("newColumnDialogMT.xml"); //$NON-NLS-1$
			} catch(Exception exc) {
				exc.printStackTrace();
				return;
			}
		super.add(newColumnDialog);
	}

	/**
	 * The column name is computed before the column is added, so it equals the number of existing
	 * traces, which is the new trace's n. With a header of N, Name, A (3 items) it is "1". The
	 * choice name is computed after the add, with -3, and gives the same value. Each row gets an
	 * empty cell so row lengths keep matching the header.
	 */
	public void okNewColumn() {
		Object col= super.create("column"); //$NON-NLS-1$
		super.setString(col, "text", super.getString(super.find(newColumnDialog, "cname"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.setString(col, "name", Integer.toString(super.getItems(super.getWidget(super.find("theTable"), "header")).length - 2)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.putProperty(col, "color", super.getString(super.find(newColumnDialog, "color"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.setInteger(col, "width", 200); //$NON-NLS-1$
		super.add(super.getWidget(super.find("theTable"), "header"), col); //$NON-NLS-1$ //$NON-NLS-2$
		Object choice= super.create("choice"); //$NON-NLS-1$
		super.setString(choice, "text", super.getString(super.find(newColumnDialog, "cname"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.setString(choice, "name", Integer.toString(super.getItems(super.getWidget(super.find("theTable"), "header")).length - 3)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.putProperty(choice, "color", super.getString(super.find(newColumnDialog, "color"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.add(super.find("columnName"), choice); //$NON-NLS-1$
		Object[] rows= super.getItems(super.find("theTable")); //$NON-NLS-1$
		for(int i= 0; i < rows.length; i++) {
			Object cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(rows[i], cell);
		}
		super.remove(newColumnDialog);
	}

	public void closeNewColumn() {
		super.remove(newColumnDialog);
	}

	/**
	 * Returns for the Name choice. Otherwise it fills three multi-line fields with one line per
	 * row in table order: row names, row numbers 0, 1, 2 and the selected trace's cell
	 * expressions. Line i of each field therefore describes row i. The color comes from the header
	 * column's client property.
	 */
	public void openEditColumnDialog() {
		this.initializeContextFromApplet();
		int idx= super.getInteger(super.find("columnName"), "selected"); //$NON-NLS-1$ //$NON-NLS-2$
		if(idx == 0)
			return;
		if(editColumnDialog == null)
			try {
				editColumnDialog= super.parse("editColumnMT.xml"); //$NON-NLS-1$
			} catch(Exception exc) {
				exc.printStackTrace();
				return;
			}
		super.setString(super.find(editColumnDialog, "hName"), "text", super.getString(super.getItem(super.getWidget(super.find("theTable"), "header"), idx + 1), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		super.setString(super.find(editColumnDialog, "color"), "text", super.getProperty(super.getItem(super.getWidget(super.find("theTable"), "header"), idx + 1), "color").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		Object[] rows= super.getItems(super.find("theTable")); //$NON-NLS-1$
		StringBuffer sb= new StringBuffer();
		for(int i= 0; i < rows.length; i++) {
			if(i != 0)
				sb.append('\n');
			sb.append(super.getString(super.getItem(rows[i], 1), "text")); //$NON-NLS-1$
		}
		super.setString(super.find(editColumnDialog, "names"), "text", sb.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		sb= new StringBuffer();
		for(int i= 0; i < rows.length; i++) {
			if(i != 0)
				sb.append('\n');
			sb.append(i);
		}
		super.setString(super.find(editColumnDialog, "number"), "text", sb.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		sb= new StringBuffer();
		for(int i= 0; i < rows.length; i++) {
			if(i != 0)
				sb.append('\n');
			sb.append(super.getString(super.getItem(rows[i], idx + 1), "text")); //$NON-NLS-1$
		}
		super.setString(super.find(editColumnDialog, "expr"), "text", sb.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(editColumnDialog);
	}

	/**
	 * Shows the selected row in transposed form, with one line per trace: its header text, its
	 * number counted from 0 and this row's cell for it. The local theRow hides the field, so
	 * opening the dialog does not change which row update edits.
	 */
	public void openEditRowDialog() {
		this.initializeContextFromApplet();
		Object theRow= super.getSelectedItem(super.find("theTable")); //$NON-NLS-1$
		if(theRow == null)
			return;
		Object[] cols= super.getItems(super.getWidget(super.find("theTable"), "header")); //$NON-NLS-1$ //$NON-NLS-2$
		if(editRowDialog == null)
			try {
				editRowDialog= super.parse("editRowMT.xml"); //$NON-NLS-1$
			} catch(Exception exc) {
				exc.printStackTrace();
				return;
			}
		super.setString(super.find(editRowDialog, "hName"), "text", super.getString(super.getItem(theRow, 1), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringBuffer sb= new StringBuffer();
		for(int i= 2; i < cols.length; i++) {
			if(i != 2)
				sb.append('\n');
			sb.append(super.getString(cols[i], "text")); //$NON-NLS-1$
		}
		super.setString(super.find(editRowDialog, "names"), "text", sb.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		sb= new StringBuffer();
		for(int i= 2; i < cols.length; i++) {
			if(i != 2)
				sb.append('\n');
			sb.append(i - 2);
		}
		super.setString(super.find(editRowDialog, "number"), "text", sb.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		sb= new StringBuffer();
		for(int i= 2; i < cols.length; i++) {
			if(i != 2)
				sb.append('\n');
			sb.append(super.getString(super.getItem(theRow, i), "text")); //$NON-NLS-1$
		}
		super.setString(super.find(editRowDialog, "expr"), "text", sb.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(editRowDialog);
	}

	/**
	 * Removing the dialog first only takes it off screen; its fields are still read afterwards.
	 * The header and the choice get the new name and color together. StringTokenizer skips empty
	 * lines, so after a blank line the later values move up one row, and rows past the last line
	 * get empty text. An expression that checkExpression rejects leaves its cell unchanged.
	 */
	public void updateColumn() {
		int idx= super.getInteger(super.find("columnName"), "selected"); //$NON-NLS-1$ //$NON-NLS-2$
		if(idx == 0)
			return;
		super.remove(editColumnDialog);
		super.setString(super.getItem(super.getWidget(super.find("theTable"), "header"), idx + 1), "text", super.getString(super.find(editColumnDialog, "hName"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		super.putProperty(super.getItem(super.getWidget(super.find("theTable"), "header"), idx + 1), "color", super.getString(super.find(editColumnDialog, "color"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		super.setString(super.getItem(super.find("columnName"), idx), "text", super.getString(super.find(editColumnDialog, "hName"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.putProperty(super.getItem(super.find("columnName"), idx), "color", super.getString(super.find(editColumnDialog, "color"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Object[] rows= super.getItems(super.find("theTable")); //$NON-NLS-1$
		StringTokenizer st= new StringTokenizer(super.getString(super.find(editColumnDialog, "names"), "text"), "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for(int i= 0; i < rows.length; i++) {
			if(st.hasMoreTokens())
				super.setString(super.getItem(rows[i], 1), "text", st.nextToken().trim()); //$NON-NLS-1$
			else
				super.setString(super.getItem(rows[i], 1), "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		st= new StringTokenizer(super.getString(super.find(editColumnDialog, "expr"), "text"), "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for(int i= 0; i < rows.length; i++) {
			if(st.hasMoreTokens()) {
				String expr= st.nextToken().trim();
				if(super.checkExpression(expr))
					super.setString(super.getItem(rows[i], idx + 1), "text", expr); //$NON-NLS-1$
			} else
				super.setString(super.getItem(rows[i], idx + 1), "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void closeColumnDialog() {
		super.remove(editColumnDialog);
	}

	/**
	 * Line i of the names field renames header column i + 2, and line i of the expressions field
	 * replaces cell i + 2 if checkExpression accepts it. As in updateColumn, blank lines are
	 * skipped and missing lines clear the value.
	 */
	public void updateRow() {
		Object theRow= super.getSelectedItem(super.find("theTable")); //$NON-NLS-1$
		if(theRow == null)
			return;
		Object[] cols= super.getItems(super.getWidget(super.find("theTable"), "header")); //$NON-NLS-1$ //$NON-NLS-2$
		super.setString(super.getItem(theRow, 1), "text", super.getString(super.find(editRowDialog, "hName"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringTokenizer st= new StringTokenizer(super.getString(super.find(editRowDialog, "names"), "text"), "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for(int i= 2; i < cols.length; i++) {
			if(st.hasMoreTokens())
				super.setString(cols[i], "text", st.nextToken().trim()); //$NON-NLS-1$
			else
				super.setString(cols[i], "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Header item i pairs with choice i - 1, so each renamed header is copied to its
			// choice to keep the two lists in step.
			super.setString(super.getItem(super.find("columnName"), i - 1), "text", super.getString(cols[i], "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		st= new StringTokenizer(super.getString(super.find(editRowDialog, "expr"), "text"), "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for(int i= 2; i < cols.length; i++) {
			if(st.hasMoreTokens()) {
				String expr= st.nextToken().trim();
				if(super.checkExpression(expr))
					super.setString(super.getItem(theRow, i), "text", expr); //$NON-NLS-1$
			} else
				super.setString(super.getItem(theRow, i), "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		super.remove(editRowDialog);
	}

	public void closeRowDialog() {
		super.remove(editRowDialog);
	}

}
