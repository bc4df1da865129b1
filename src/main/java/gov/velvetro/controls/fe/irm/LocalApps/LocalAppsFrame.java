/*
 * Lists the applications found in a node's CODES table and tags a line OLD when its stamp differs
 * from the same application's stamp in a second node's table. That second node is chosen by the
 * local CPU type. The constructor runs fInit, which builds the menus and then calls getApps.
 * getApps first loads the other table into a name-to-stamp map, then walks the local table,
 * compares each entry against the map and fills appVector. fInit preselects every OLD line, and
 * the Print menu item copies appVector into a PrintableFrame for the printer.
 */
package gov.velvetro.controls.fe.irm.LocalApps;

import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LocalAppsFrame extends JFrame implements WindowListener,
		FItemAction {

	private static final long serialVersionUID = 1L;
	FlowLayout flowLayout1 = new FlowLayout();
	String node;
	/**
	 * Holds the last table read: the comparison table first, then the local one.
	 */
	byte[] codesTable;
	JList appList = new JList();
	/**
	 * One display line per local application in table order; it is also the text that gets
	 * printed.
	 */
	Vector<String> appVector = new Vector<String>();
	PageFormat pf;

	public LocalAppsFrame(String nodeName) {
		node = nodeName;
		try {
			fInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fInit() throws Exception {
		try {
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		this.setSize(new Dimension(380, 460));
		FMenuBar menuBar = new FMenuBar(this);
		menuBar.setAuthor("T. Example");
		menuBar.enableItem("Open", false);
		menuBar.enableItem("Close", false);
		menuBar.enableItem("Save", false);
		menuBar.enableItem("Save As", false);

		JMenu modifyMenu = new JMenu("Modify");
		JMenuItem delete = new JMenuItem("Delete");
		JMenuItem update = new JMenuItem("Update");

		JMenu selectMenu = new JMenu("Select");

		JMenuItem none = new JMenuItem("None");
		JMenuItem all = new JMenuItem("All");

		modifyMenu.add(delete);
		modifyMenu.add(update);

		selectMenu.add(none);
		selectMenu.add(all);
		menuBar.add(modifyMenu);
		menuBar.add(selectMenu);

		setJMenuBar(menuBar);

		Font f = new Font("Courier", Font.PLAIN, 12);
		appList.setFont(f);

		getApps();

		appList.setListData(appVector);
		appList.setSelectionBackground(Color.red);
		appList.setSelectionForeground(Color.white);
		appList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		Vector oldAppVector = new Vector();

		for (int i = 0; i < appVector.size(); i++) {
			if (appVector.elementAt(i).indexOf("OLD") != -1) {
				oldAppVector.addElement(new Integer(i));
			}
		}
		int[] selectArray = new int[oldAppVector.size()];
		Integer index = new Integer(0);
		for (int i = 0; i < oldAppVector.size(); i++) {
			selectArray[i] = ((Integer) oldAppVector.elementAt(i)).intValue();
		}

		appList.setSelectedIndices(selectArray);
		JScrollPane appScrollPane = new JScrollPane(appList);
		appScrollPane.getViewport().add(appList);
		this.getContentPane().add(appScrollPane, null);
	}

	/**
	 * Each table slot is entrySize bytes, with the name in bytes 0 to 7, and a slot whose byte 0
	 * or byte 25 is zero counts as empty. If either table cannot be read, the list shows the
	 * not-responding message and appVector stays empty.
	 */
	public void getApps() {
		int index = 0;
		String paddedIndex = "s";
		String time = "time";
		String date = "date";
		String dt = "this is dt";
		String app = "this is app";

		String[] sorry = new String[] { "Node NOT responding!!", null };
		LocalTable localTable = new LocalTable(node);
		LocalTable masterTable = new LocalTable("508");

		// getCPU returns 0 when the node cannot be reached, which keeps the default comparison
		// node.
		if (localTable.getCPU() == 0x18)
			masterTable = new LocalTable("619");
		codesTable = masterTable.getTable("CODES");
		if (codesTable == null) {
			appList.setListData(sorry);
			return;
		}

		int localIndex = 0;
		Hashtable hashTable = new Hashtable();
		int entry = 0;

		// size() and entrySize() are only set by getTable, so getTable must run on a table before
		// its loop.
		while (localIndex < masterTable.size()) {
			if ((codesTable[localIndex] != 0)
					&& (codesTable[localIndex + 25] != 0)) {
				String toSet = new String(codesTable, localIndex, 8);
				// Names that begin with a space are left out of the map.
				if (toSet.charAt(0) == ' ') {
					localIndex += masterTable.entrySize();
					continue;
				}

				// Stamp text is bytes 25, 26 and 24 joined by slashes, then bytes 27 and 28 joined
				// by a colon, each shown as two BCD digits; for example, 0x03, 0x15, 0x98, 0x14
				// and 0x05 give "03/15/98 14:05".
				date = getBCD(codesTable[localIndex + 25]) + "/"
						+ getBCD(codesTable[localIndex + 26]) + "/"
						+ getBCD(codesTable[localIndex + 24] & 0xff);
				time = getBCD(codesTable[localIndex + 27]) + ":"
						+ getBCD(codesTable[localIndex + 28]);

				// Keyed by the 8-byte name exactly as stored, so a local name must match byte for
				// byte, padding included.
				hashTable.put(toSet, new String(date + " " + time));
				entry++;
			}
			localIndex += masterTable.entrySize();
		}

		// localTable.getTable below also sets the size and entry size used by the next loop.
		localIndex = 0;

		codesTable = localTable.getTable("CODES");
		if (codesTable == null) {
			appList.setListData(sorry);
			return;
		}

		while (localIndex < localTable.size()) {
			try {
				if ((codesTable[localIndex] == 0)
						|| (codesTable[localIndex + 25] == 0)) {
					localIndex += localTable.entrySize();
					continue;
				}
				app = new String(codesTable, localIndex, 8);
				date = getBCD(codesTable[localIndex + 25]) + "/"
						+ getBCD(codesTable[localIndex + 26]) + "/"
						+ getBCD(codesTable[localIndex + 24] & 0xff);
				time = getBCD(codesTable[localIndex + 27]) + ":"
						+ getBCD(codesTable[localIndex + 28]);
				// Two-character number so the columns line up, for example 7 becomes " 7"; only
				// non-empty local slots consume a number.
				if (index < 10)
					paddedIndex = " " + index;
				else
					paddedIndex = "" + index;
				// Null when the name is absent from the map; the next block then shows an error
				// dialog and adds no line, though the number is still used.
				dt = (String) hashTable.get(app);
			} catch (Exception e) {
				;
			}
			try {
				// Identical stamp text means current; any difference gets the OLD tag that fInit
				// selects on.
				if (dt.compareTo(date + " " + time) == 0) {
					appVector.addElement(paddedIndex + " - " + app + "  " + date + " "
							+ time);
				} else {
					appVector.addElement(paddedIndex + " - " + app + "  " + date + " "
							+ time + " -- OLD");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, new String(
						"Application: " + app + " is not on Node0508"),
						"Table Error", JOptionPane.ERROR_MESSAGE);
			}
			localIndex += localTable.entrySize();
			index++;
		}
	}

	/**
	 * Splits a packed byte into its high and low nibbles as two decimal digits, for example 0x27
	 * (39) gives "27"; values under 10 get a leading zero.
	 */
	private String getBCD(int bcd) {
		// Convert one byte in BCD format to a String
		int tens = bcd / 16;
		int units = bcd - (tens * 16);
		if (bcd < 10)
			return new String("0" + units);
		return new String("" + tens + units);
	}

	/**
	 * Dispatches on the command text from FMenuBar: Exit disposes the frame, Print sends the list
	 * to the printer, and other commands are ignored.
	 */
	public void menuItemSelected(ActionEvent event) {
		String action = event.getActionCommand();
		if (action.compareTo("Exit") == 0) {
			dispose();
			windowClosing(null);
		}
		if (action.compareTo("Print") == 0)
			printFrame();
	}

	public void menuMouseEvent(MouseEvent event) {
	}

	public void fileOpenSelected(File file) {
	}

	public void fileSaveSelected(File file) {
	}

	public void fileSaveAsSelected(File file) {
	}

	/**
	 * menuItemSelected calls this with null on Exit, so it must not use the event.
	 */
	public void windowClosing(WindowEvent event) {
		dispose();
	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowFirst(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowLast(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	/**
	 * Starts from a full letter-size imageable area (8.5 by 11 inches at 72 points per inch) and
	 * shows the page dialog. It then shows the list in a PrintableFrame and prints only if the
	 * print dialog is accepted; any error is just logged.
	 */
	void printFrame() {
		try {
			PrinterJob pj = PrinterJob.getPrinterJob();

			pf = pj.defaultPage();

			Paper paper = new Paper();
			paper.setImageableArea(0, 0, 8.5 * 72, 11 * 72);
			pf.setPaper(paper);
			pf.setOrientation(PageFormat.PORTRAIT);

			pf = pj.pageDialog(pf);

			PrintableFrame pf = new PrintableFrame(appVector);
			// pack gives the frame a size, which print uses for its clip area.
			pf.pack();
			pf.setVisible(true);

			if (pj.printDialog()) {
				pj.setPageable(pf);
				pj.print();
			}
		} catch (Exception pe) {
			System.err.println("Print err: " + pe);
		}
	}
}
