/*
 * Swing window for looking up and switching per-class debug output on one DAQ engine node. Scan
 * picks class files and turns each path into a class name. It asks the node's DaqUser whether that
 * class's bugs are on and adds a row of the form "name    Bugs: state". BugsOn and BugsOff read
 * the class name back from the first token of each selected row and ask DaqUser to set it. Static
 * counters, shared by every frame, tally remote calls and their failures for reportStatistics.
 * main runs the window standalone, where Exit ends the JVM; setBugs opens it from other code,
 * where Exit only hides the frame.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.EngineStartup;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;
import gov.velvetro.controls.servers.dae.DAE;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SetBugs extends JFrame implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts every remote query and set attempt from any frame, failed ones included; being
	 * static, all windows add to one total.
	 */
	private static int numSetBugs = 0;
	private static int numSetBugsException = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private JList<String> list;
	private DefaultListModel<String> listModel;
	private JButton removeButton, bugsOnButton, bugsOffButton, scanButton,
			exitButton;
	/**
	 * Last state requested by BugsOn or BugsOff, used to build the rewritten row label.
	 */
	private boolean bugs = false;
	/**
	 * Only appears in the error dialog when a scanned class can't be queried; the remote query
	 * itself always uses "isClassBugs".
	 */
	private String bugQuery = null;
	private boolean bugsOn = false;

	private String userNode = null;
	private String clientName = null;
	private JFileChooser fc = null;
	/**
	 * Set only by main, so Exit quits the JVM when run standalone and merely hides the frame when
	 * opened through setBugs.
	 */
	private static boolean startedFromMain = false;

	private int[] index;

	public SetBugs(String node, String user, String initialFolder,
			final String setBugs, final String isBugs) {
		super("SetBugs");
		userNode = node;
		clientName = user;
		// Must follow the two assignments above, since the title is built from userNode and
		// clientName.
		setBugsFrameTitle();
		bugQuery = isBugs;
		// Set before the JFileChooser is created so the new chooser is built read-only.
		UIManager.put("FileChooser.readOnly", Boolean.TRUE);

		fc = new JFileChooser(initialFolder);

		listModel = new DefaultListModel<String>();

		list = new JList<String>(listModel);
		// Only one contiguous run of rows can be selected, so the indices BugsOn and BugsOff
		// receive are consecutive.
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		JScrollPane listScrollPane = new JScrollPane(list);

		removeButton = new JButton(" Remove ");
		removeButton.setActionCommand(" Remove ");
		removeButton.addActionListener(new removeListener());

		bugsOnButton = new JButton(" BugsOn ");
		bugsOnButton.setActionCommand(" BugsOn ");
		bugsOnButton.addActionListener(new BugsOnListener());

		bugsOffButton = new JButton(" BugsOff ");
		bugsOffButton.setActionCommand(" BugsOff ");
		bugsOffButton.addActionListener(new BugsOffListener());

		scanButton = new JButton(" Scan ");
		scanButton.setActionCommand(" Scan ");
		scanButton.addActionListener(new ScanListener());

		exitButton = new JButton("  Exit  ");
		exitButton.setActionCommand("  Exit  ");
		exitButton.addActionListener(new ExitListener());

		JPanel buttonPane = new JPanel();
		buttonPane.add(scanButton);
		buttonPane.add(removeButton);
		buttonPane.add(bugsOnButton);
		buttonPane.add(bugsOffButton);
		buttonPane.add(exitButton);

		Container contentPane = getContentPane();
		contentPane.add(listScrollPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		// Both filters get the method name setClassBugs and a single boolean parameter type, one
		// keyed "java" and one "class". The "java" one is the default, and the accept-all filter
		// is dropped, so only these two can be chosen.
		final JavaMethodFilter jf = new JavaMethodFilter("java", "setClassBugs",
				new Class[] { boolean.class });
		final JavaMethodFilter cf = new JavaMethodFilter("class", "setClassBugs",
				new Class[] { boolean.class });

		fc.addChoosableFileFilter(jf);
		fc.addChoosableFileFilter(cf);
		fc.setFileFilter(jf);
		fc.setAcceptAllFileFilterUsed(false);

		setSize(500, 400);
		setLocation(100, 75);
	}

	class ScanListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			fc.setMultiSelectionEnabled(true);
			int returnVal = fc.showDialog(SetBugs.this, "Select Class");

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File[] selectedFiles = new File[fc.getSelectedFiles().length];
				selectedFiles = fc.getSelectedFiles();
				// Files are queried one by one; the first failure shows a dialog and returns, so
				// files after it are not added.
				if (selectedFiles.length > 0) {
					for (int i = 0; i < selectedFiles.length; i++) {
						String pickedFile = selectedFiles[i].getAbsoluteFile()
								.toString();
						try {
							numSetBugs++;
							DaqUser daqUser = DAE.getDaqUser(userNode);
							// is this user's classBugs on/off?
							bugsOn = daqUser.isBugs(clientName, "isClassBugs",
									ClassChooser
											.convertFileToClassName(pickedFile));
							// BugsOn and BugsOff take the first whitespace-separated token of this
							// label as the class name, so the name must stay the first word.
							listModel
									.addElement(ClassChooser
											.convertFileToClassName(pickedFile)
											+ "    Bugs: " + bugsOn);
						} catch (Exception exception) {
							numSetBugsException++;
							JOptionPane.showMessageDialog(null, pickedFile
									+ "\nhas no method  " + bugQuery,
									"Meesage", JOptionPane.PLAIN_MESSAGE);
							exception.printStackTrace();
							return;
						}
						// Select the item that was last in the list
						list.setSelectedIndex(listModel.getSize() - 1);
					}
				}
			}
		}
	}

	class removeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Remove the current selection
			int index = list.getSelectedIndex();
			listModel.remove(index);
			int size = listModel.getSize();
			// if list is empty then disable remove button
			if (size == 0) {
				removeButton.setEnabled(false);
			}
			// Select an index if you removed the last element.
			else {
				// If the removed row was the last one, index now equals the new size and the
				// selection moves up one. For example, with 3 rows, removing row 2 leaves size 2,
				// so row 1 is selected.
				if (index == listModel.getSize()) {
					index--;
				}
				list.setSelectedIndex(index);
			}
		}
	}

	class ExitListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (startedFromMain)
				System.exit(0);
			else
				setVisible(false);
		}
	}

	class BugsOnListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			bugs = true;
			// Indices are re-read on each press, and each one is checked against the current model
			// size before use.
			index = list.getSelectedIndices();
			if (index.length > 0) {
				for (int i = 0; i < index.length; i++) {
					if (index[i] < list.getModel().getSize()) {
						String selectedItem = list.getModel()
								.getElementAt(index[i]);
						String aString = selectedItem;
						StringTokenizer strTok = new StringTokenizer(aString);
						String selectedClassName = strTok.nextToken();
						// The row is rewritten before the remote call; a failed call is only
						// counted and printed, and the loop moves on to the next row.
						listModel.setElementAt(selectedClassName
								+ "    Bugs: " + bugs, index[i]);
						try {
							numSetBugs++;
							DaqUser daqUser = DAE.getDaqUser(userNode);
							daqUser.setBugs(clientName, "setClassBugs",
									selectedClassName, true);
						} catch (Exception exception) {
							numSetBugsException++;
							exception.printStackTrace();
						}
					}
				}
			}
		}
	}

	class BugsOffListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			bugs = false;
			// Same steps as BugsOnListener, with false as the requested state.
			index = list.getSelectedIndices();
			if (index.length > 0) {
				for (int i = 0; i < index.length; i++) {
					if (index[i] < list.getModel().getSize()) {
						String selectedItem = list.getModel()
								.getElementAt(index[i]);
						String aString = selectedItem;
						StringTokenizer strTok = new StringTokenizer(aString);
						String selectedClassName = strTok.nextToken();
						listModel.setElementAt(selectedClassName
								+ "    Bugs: " + bugs, index[i]);
						try {
							numSetBugs++;
							DaqUser daqUser = DAE.getDaqUser(userNode);
							daqUser.setBugs(clientName, "setClassBugs",
									selectedClassName, false);
						} catch (Exception exception) {
							numSetBugsException++;
							exception.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Ignores intermediate events while a selection is still changing; Remove is enabled
		// exactly when a row is selected.
		if (e.getValueIsAdjusting() == false) {
			if (list.getSelectedIndex() == -1) {
				// No selection, disable remove button.
				removeButton.setEnabled(false);
			} else {
				// selection, enable the remove button.
				removeButton.setEnabled(true);
			}
		}
	}

	public static void main(String[] args) {
		// Builds the node list from the engines and takes its first entry as the node to control.
		List<String> nodeUser = AcnetNodeInfo.getNodeNames(AcnetNodeInfo
				.getEngines());
		JComboBox<String> users = new JComboBox<String>();
		ComboBoxSearchPicker cbsp = new ComboBoxSearchPicker();
		System.out.println("content of user are : " + nodeUser);
		cbsp.setItems(nodeUser);
		String node = cbsp.getItemAt(0).toString();
		System.out.println("userNode: " + node);

		// Client "DaeBug" makes the title name the engine; the chooser starts in the acquire
		// package under the DAE file-system root.
		SetBugs sb = new SetBugs(node, "DaeBug", EngineStartup.getDaeFSRoot()
				+ "gov/velvetro/controls/daq/acquire", "setClassBugs",
				"isClassBugs");
		// Set after construction but before the frame is shown, so any Exit press calls
		// System.exit.
		startedFromMain = true;
		sb.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				System.exit(0);
			}
		});

		// pack resizes the frame to its contents, replacing the 500x400 size set in the
		// constructor.
		sb.pack();
		sb.setVisible(true);
	}

	public static void setBugs(final String node, final String user,
			final String initialFolder, final String setBugs,
			final String isBugs) {
		// startedFromMain stays false on this path, so Exit hides the frame; with no pack, the
		// frame keeps the constructor's 500x400 size.
		SetBugs sb = new SetBugs(node, user, initialFolder, setBugs, isBugs);

		sb.setVisible(true);
	}

	void setBugsFrameTitle() {
		String title = "SetBugs for engine: ";
		// For example, client "DaeBug" on node N gives "SetBugs for engine: N"; any other client
		// gives "Client debugging for: <client>", and the node is left out.
		if ("DaeBug".equals(clientName))
			title += userNode;
		else
			title = "Client debugging for: " + clientName;
		setTitle(title);
	}

	public static String reportStatistics() {
		// Counted before the text is built, so the report always includes its own count line.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nSetBugs:");
		// Zero counters and a never-set clear time are left out of the text.
		if (numSetBugs != 0)
			sb.append("\r\n\tnumSetBugs: " + numSetBugs);
		if (numSetBugsException != 0)
			sb.append("\r\n\tnumSetBugsException: " + numSetBugsException);

		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	public static void clearStatistics() {
		// Resets only the two call counters and stamps the time; numReportStatistics keeps
		// running.
		lastClearedStatistics = new Date();
		numSetBugs = 0;
		numSetBugsException = 0;
	}

};
