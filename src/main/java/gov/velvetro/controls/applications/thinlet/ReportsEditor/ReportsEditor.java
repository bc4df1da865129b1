/*
 * Edits a report specification as a Thinlet table in which every row holds three cells named
 * cell_n, cell_name and cell_expression. Rows come either from line elements passed to
 * startElementReportIntoTable or from add. feedTextfields copies the selected row into the name
 * and expression fields. update writes those fields back into the row held in the shared field
 * theRow. doSave sends the rows as reportspec XML to saveUrl, and print posts the same XML to a
 * PDF service.
 */
package gov.velvetro.controls.applications.thinlet.ReportsEditor;

import java.applet.AppletContext;
import java.awt.Component;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import thinlet.AppletLauncher;
import thinlet.FrameLauncher;

public class ReportsEditor extends AbstractReportsEditor {

	private static final long	serialVersionUID	= 1L;

	/**
	 * If parse fails, the exception is only printed and the editor still comes up without its
	 * layout. The lines that follow store the control names, about dialog and URLs in superclass
	 * fields.
	 */
	public ReportsEditor() {
		try {
			add(parse("ReportsEditor.xml")); //$NON-NLS-1$
		} catch(Exception exc) {
			exc.printStackTrace();
		}
		super.controls= new String[] { "save", "saveAs" };

		super.aboutDialogName = "aboutDialog.xml"; //$NON-NLS-1$
		super.openUrl = "http://reports-host.example/SDA_Viewer/reports"; //$NON-NLS-1$
		super.saveUrl = "http://reports-host.example/SDA_Viewer/save_reports_servlet"; //$NON-NLS-1$
	}

	public static void main(String[] args) {
		new FrameLauncher("Reports Editor", new ReportsEditor(), 800, 600); //$NON-NLS-1$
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

	@Override
	public void startElementReportIntoTable(String name, Hashtable attributelist) {
		if(!"line".equals(name)) //$NON-NLS-1$
			return;
		Object row= super.create("row"); //$NON-NLS-1$
		Object cell= super.create("cell"); //$NON-NLS-1$
		super.setString(cell, "text", (String) attributelist.get("n")); //$NON-NLS-1$ //$NON-NLS-2$
		super.setString(cell, "name", "cell_n"); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(row, cell);
		cell= super.create("cell"); //$NON-NLS-1$
		super.setString(cell, "text", (String) attributelist.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
		super.setString(cell, "name", "cell_name"); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(row, cell);
		cell= super.create("cell"); //$NON-NLS-1$
		super.setString(cell, "text", (String) attributelist.get("expr")); //$NON-NLS-1$ //$NON-NLS-2$
		super.setString(cell, "name", "cell_expression"); //$NON-NLS-1$ //$NON-NLS-2$
		super.add(row, cell);

		super.add(super.find("theTable"), row); //$NON-NLS-1$
	}

	@Override
	public void newReport() {
		projectURL= null;
		super.removeAll(super.find("theTable")); //$NON-NLS-1$
		super.setString(super.find("name"), "text", ""); //$NON-NLS-1$ //$NON-NLS-2$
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
			os.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes()); //$NON-NLS-1$
			os.write(("<reportspec lines=\"" + rows.length + "\">\n").getBytes()); //$NON-NLS-1$//$NON-NLS-2$
			for(int i= 0; i < rows.length; i++) {
				Object cName= super.find(rows[i], "cell_name"); //$NON-NLS-1$
				Object cExpr= super.find(rows[i], "cell_expression"); //$NON-NLS-1$
				// Double quotes become &quot; so the expression cannot close the quoted expr
				// attribute early.
				cExpr= escapeXml(super.getString(cExpr, "text")); //$NON-NLS-1$
				os.write(("<line name=\"" + escapeXml(super.getString(cName, "text")) + "\" expr=\"" + cExpr + "\" n=\"" + i + "\"/>\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			os.write("</reportspec>\n".getBytes()); //$NON-NLS-1$
			os.close();
			// getResponseCode waits for the server's reply; any code but 200 is reported.
			if(conn.getResponseCode() != 200) super.messageBox("cannot save report"); //$NON-NLS-1$
		} catch(Exception exc) {
			exc.printStackTrace();
			super.messageBox("cannot save report"); //$NON-NLS-1$
		}
	}

	/**
	 * With no row being edited it behaves as add. Otherwise both cells of theRow change together,
	 * and only when checkExpression accepts the text, so a rejected expression also leaves the
	 * name unchanged.
	 */
	public void update() {
		this.initializeContextFromApplet();
		if(super.theRow == null) {
			add();
			return;
		}
		String expr= super.getString(super.find("expression"), "text"); //$NON-NLS-1$ //$NON-NLS-2$
		if(super.checkExpression(expr)) {
			super.setString(super.find(super.theRow, "cell_expression"), "text", expr); //$NON-NLS-1$ //$NON-NLS-2$
			super.setString(super.find(super.theRow, "cell_name"), "text", super.getString(super.find("name"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		super.repaint();
	}

	/**
	 * Nothing changes unless checkExpression accepts the expression. The new row's n cell reads
	 * "new" and the row is appended at the end. It becomes theRow and replaces the current
	 * selection, so the next update edits it in place.
	 */
	public void add() {
		this.initializeContextFromApplet();
		String expr= super.getString(super.find("expression"), "text"); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("add"); //$NON-NLS-1$
		if(super.checkExpression(expr)) {
			super.theRow= super.create("row"); //$NON-NLS-1$
			Object cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", "new"); //$NON-NLS-1$ //$NON-NLS-2$
			super.setString(cell, "name", "cell_n"); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(super.theRow, cell);
			cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", super.getString(super.find("name"), "text")); //$NON-NLS-1$ //$NON-NLS-2$
			super.setString(cell, "name", "cell_name"); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(super.theRow, cell);
			cell= super.create("cell"); //$NON-NLS-1$
			super.setString(cell, "text", expr); //$NON-NLS-1$
			super.setString(cell, "name", "cell_expression"); //$NON-NLS-1$ //$NON-NLS-2$
			super.add(super.theRow, cell);
			super.add(super.find("theTable"), super.theRow); //$NON-NLS-1$
			Object selrow= super.getSelectedItem(super.find("theTable")); //$NON-NLS-1$
			if(selrow != null)
				super.setBoolean(selrow, "selected", false); //$NON-NLS-1$
			super.setBoolean(super.theRow, "selected", true); //$NON-NLS-1$
			super.switchRowsControlsState();
		}
	}

	/**
	 * Updates the row controls before reading the selection. With no row selected, theRow becomes
	 * null and the next update adds a row instead of editing one.
	 */
	public void feedTextfields() {
		this.initializeContextFromApplet();
		super.switchRowsControlsState();
		super.theRow= super.getSelectedItem(super.find("theTable")); //$NON-NLS-1$
		if(super.theRow == null)
			return;
		super.setString(super.find("name"), "text", super.getString(super.find(super.theRow, "cell_name"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		super.setString(super.find("expression"), "text", super.getString(super.find(super.theRow, "cell_expression"), "text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Writes the same XML as doSave, but by POST to a fixed endpoint and without projectURL.
	 */
	public void print() {
		try {
			URL url= new URL("http://reports-host.example/SDA_Viewer/report2pdf.jsp"); //$NON-NLS-1$
			HttpURLConnection conn= (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST"); //$NON-NLS-1$
			OutputStream os= conn.getOutputStream();
			Object[] rows= super.getItems(super.find("theTable")); //$NON-NLS-1$
			os.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n".getBytes()); //$NON-NLS-1$
			os.write(("<reportspec lines=\"" + rows.length + "\">\n").getBytes()); //$NON-NLS-1$//$NON-NLS-2$
			for(int i= 0; i < rows.length; i++) {
				Object cName= super.find(rows[i], "cell_name"); //$NON-NLS-1$
				Object cExpr= super.find(rows[i], "cell_expression"); //$NON-NLS-1$
				cExpr= escapeXml(super.getString(cExpr, "text")); //$NON-NLS-1$
				os.write(("<line name=\"" + escapeXml(super.getString(cName, "text")) + "\" expr=\"" + cExpr + "\" n=\"" + i + "\"/>\n").getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			os.write("</reportspec>\n".getBytes()); //$NON-NLS-1$
			os.close();
			// getInputStream waits for the server's reply. Its first line is taken as a file name
			// and appended to a fixed folder URL, which opens in a window named PDF only when
			// hosted as an applet.
			LineNumberReader r= new LineNumberReader(new InputStreamReader(conn.getInputStream()));
			String l= r.readLine();
			r.close();
			Component parent= this.getParent();
			if(parent instanceof AppletLauncher) {
				AppletContext ac= ((AppletLauncher) parent).getAppletContext();
				try {
					ac.showDocument(new URL("http://reports-host.example/javaapplications/xml_write/pdfs/" + l), "PDF"); //$NON-NLS-1$ //$NON-NLS-2$
				} catch(Exception exc1) {
					exc1.printStackTrace();
				}
			}
		} catch(Exception exc) {
			exc.printStackTrace();
		}
	}

}
