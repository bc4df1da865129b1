/*
 * Builds a Swing window where the user picks source or class files, turns them into class names,
 * and asks the DaqUser for userNode to dump pools for the selected class, using eight include
 * flags. The returned text is shown as plain text or HTML. When the engine field holds text, the
 * dump is instead handed to FileDumpPools for those engines and only a notice is shown. Static
 * counters record attempts, failures and report calls; reportStatistics reads them and
 * clearStatistics resets them. startedFromMain decides whether closing the window exits the JVM or
 * only hides the frame, and doPoolDump makes the same remote call without any GUI.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.EngineStartup;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassChooser;
import gov.velvetro.controls.servers.dae.DAE;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//--------------------------------------------------------------------
/**
* This javaclass creates a GUI that allows users to create remote / local
* dump pools reports.
* DumpPools performs the following:<br>
*<ul>
*<li>Generates remote / local dump pools reports - raw text or HTML encoded</li>
*</ul>
*/
public class DumpPools extends JFrame
	{
	private static final long serialVersionUID = 1L;
	// statistics
	private static int numDumpPools = 0;
	/**
	 * Counts GUI dump calls that threw. numDumpPools is raised before the call is made, so each
	 * failure is counted in both fields.
	 */
	private static int numDumpPoolsException = 0;
	/**
	 * Raised by reportStatistics itself; clearStatistics does not reset it.
	 */
	private static int numReportStatistics = 0;
	/**
	 * Stays null until clearStatistics first runs, and reportStatistics leaves out its line while
	 * it is null.
	 */
	private static Date lastClearedStatistics = null;

	private JScrollPane jScrollPane1 = new JScrollPane();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JScrollPane jScrollPane2 = new JScrollPane();
	/**
	 * jbInit replaces this instance with a list bound to listModel, before any listener is
	 * attached.
	 */
	private JList<String> jList = new JList<>();
	private JButton scanButton = new JButton();
	private JButton removeButton = new JButton();
	private JButton dumpButton = new JButton();
	private JButton exitButton = new JButton();
	/**
	 * Created in jbInit with dumpPath as the starting directory, so it is null only during
	 * construction.
	 */
	private JFileChooser fc = null;
	/**
	 * Holds the class names produced by ClassChooser. After a successful dump, the selected entry
	 * is replaced by its first whitespace-separated token.
	 */
	private DefaultListModel<String> listModel = new DefaultListModel<>();
	/**
	 * The content type is switched per result between text/plain and text/html before the text is
	 * set.
	 */
	private JEditorPane jTextArea1 = new JEditorPane ("text/plain", "");
	private JPanel jPanel1 = new JPanel();
	private TitledBorder titledBorder1;
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JCheckBox clockJCB = new JCheckBox();
	private JCheckBox pingJCB = new JCheckBox();
	private JCheckBox detailsJCB = new JCheckBox();
	private JCheckBox periodicJCB = new JCheckBox();
	private JCheckBox emptyJCB = new JCheckBox();
	private JCheckBox entriesJCB = new JCheckBox();
	private JCheckBox statsJCB = new JCheckBox();
	private JCheckBox troublesJCB = new JCheckBox();
	/**
	 * A blank field sends the dump to the DaqUser for userNode; any text sends it to
	 * FileDumpPools. Each keystroke also refreshes the frame title.
	 */
	private DxeTextField dxeList;
	
	/**
	 * Passed to DAE.getDaqUser, and shown in the title when clientName is "DaeBug".
	 */
	private String userNode = null;
	/**
	 * Passed to getDumpPools as the requesting client. The value "DaeBug" switches the title to
	 * the engine form.
	 */
	private String clientName = null;
	/**
	 * Used only as the file chooser's starting directory.
	 */
	private String dumpPath = null;

	/*
	 * These are used to set the GUI close operation
	 * correctly whether exceuting in a singe JVM or in 
	 * a single app JVM... system closes in singe JVM. 
	 * Just hide in a app JVM
	 */
	private static boolean startedFromMain = false;

	//--------------------------------------------------------------------
	/**
	 * This constructor creates a Dump Pools GUI window.
	 * @param userNode being requested
	 * @param clientName requesting
	 * @param dumpPath initial directory of the file chooser
	 */
	public DumpPools(String userNode, String clientName, String dumpPath)
		{
		this.userNode = userNode;
		this.clientName = clientName;
		this.dumpPath = dumpPath;
		// Runs before jbInit, while dxeList is still null, so the first title depends only on
		// userNode and clientName.
		setStatFrameTitle();

		try
		{
			// A layout failure is only printed, and the window can still be shown in a partly
			// built state.
			jbInit();
		}
		catch (Exception e)
		{
		e.printStackTrace();
		}
		jTextArea1.setText ("");
		jTextArea1.setEditable (false);
		// The light grey background marks the output area as read-only.
		jTextArea1.setBackground (new Color(.9f, .9f, .9f));
		}
	//--------------------------------------------------------------------
	/**
	* This method executes the DumpPools javaclass.<br>
	* This is a normal java main.
	* @param args user  passes in String[]
	*/
	public static void main (String[] args)
	{
		// Runs with a fixed node and the client "DaeBug", so the title takes the "Dump Pools for
		// engine:" form.
		DumpPools aDumpPools = 
			new DumpPools ("devnode", "DaeBug", EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/");
		// Set before the window is shown, so the Close button and the window close below both end
		// the JVM.
		startedFromMain = true;
		aDumpPools.addWindowListener (new WindowAdapter(){
			public void windowClosing(WindowEvent e)
			{
			// Closing the window exits with status 1, while the Close button exits with status 0.
			System.exit(1);
			}
			}
		);
		aDumpPools.setVisible (true);
	}
	//--------------------------------------------------------------------
   private void jbInit () throws Exception
	{
	titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white,new Color(142, 142, 142)),"Include");
	// The compound border built here is discarded; the panel uses titledBorder1 alone.
	BorderFactory.createCompoundBorder(titledBorder1,
										BorderFactory.createEmptyBorder(5,5,5,5));
	jScrollPane1.setMinimumSize(new Dimension(100, 60));
	jScrollPane1.setPreferredSize(new Dimension(100, 60));

	getContentPane().setLayout(gridBagLayout1);
	jScrollPane2.setPreferredSize(new Dimension(100, 300));
	jList = new JList<>(listModel);
	jList.setSelectionMode (ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	// JList ignores an index at or beyond the model size, so on the empty model this and the later
	// call select nothing.
	jList.setSelectedIndex(0);
	jList.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			jList_valueChanged(e);
			}
		}
	);
	jList.setSelectedIndex(0);

	scanButton.setText ("Select");
	scanButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			scanButton_actionPerformed(evt);
			}
		}
	);
	removeButton.setText ("Remove");
	removeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			removeButton_actionPerformed(evt);
			}
		}
	);
	dumpButton.setText ("Dump Pool");
	dumpButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			dumpButton_actionPerformed(evt);
			}
		}
	);
	exitButton.setText ("Close");
	exitButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			exitButton_actionPerformed(evt);
			}
		}
	);
	jPanel1.setBorder(titledBorder1);
	jPanel1.setMinimumSize(new Dimension(100, 20));
	jPanel1.setPreferredSize(new Dimension(150, 20));
	jPanel1.setLayout(gridBagLayout2);

	clockJCB.setText("Clock");
	pingJCB.setText("Ping");
	detailsJCB.setText("Details");
	periodicJCB.setText("Periodic");
	emptyJCB.setText("Empty");
	entriesJCB.setText("Entries");
	statsJCB.setText("Stats");
	troublesJCB.setText("Troubles");

	clockJCB.setSelected (true);
	pingJCB.setSelected (true);
	detailsJCB.setSelected (true);
	periodicJCB.setSelected (true);
	emptyJCB.setSelected (true);
	entriesJCB.setSelected (true);
	statsJCB.setSelected (true);
	troublesJCB.setSelected (true);

	dxeList = new DxeTextField();

	// Row 0 is the engine field, row 1 the class list and row 2 the output area. Rows 3 and 4 hold
	// the buttons, with the checkbox panel in column 3.
	getContentPane().add(dxeList, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

	getContentPane().add(jScrollPane1, new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
	jScrollPane1.getViewport().add(jList, null);
	// This is the only row with a vertical weight of 1.0, so the output area takes all extra
	// height when the frame is resized.
	getContentPane().add(jScrollPane2, new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
	jScrollPane2.getViewport().add(jTextArea1, null);


	getContentPane().add(scanButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 30, 0));
	getContentPane().add(removeButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 15, 0));
	getContentPane().add(dumpButton, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 5, 5, 5), 0, 0));
	getContentPane().add(exitButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 5, 5, 5), 37, 0));
	getContentPane().add(jPanel1, new GridBagConstraints(3, 3, 1, 2, 0.0, 0.0
            ,GridBagConstraints.SOUTHEAST, GridBagConstraints.VERTICAL, new Insets(5, 10, 5, 5), 230, 60));


	// The checkboxes form a four-by-two grid: Ping, Clock, Periodic and Empty on the first row,
	// then Entries, Stats, Troubles and Details.
	jPanel1.add(clockJCB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 3, 1, 3), 0, 0));
	jPanel1.add(pingJCB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 3, 1, 3), 0, 0));
	jPanel1.add(detailsJCB, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 8, 3), 0, 0));
	jPanel1.add(periodicJCB, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 3, 1, 3), 0, 0));
	jPanel1.add(emptyJCB, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 3, 1, 3), 0, 0));
	jPanel1.add(entriesJCB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 8, 3), 0, 0));
	jPanel1.add(statsJCB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 8, 3), 0, 0));
	jPanel1.add(troublesJCB, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 8, 3), 0, 0));

	// This UIManager default applies to every file chooser created afterwards in the JVM, not only
	// this one.
	UIManager.put("FileChooser.readOnly", Boolean.TRUE);

   	// The eight boolean parameter types match the eight include flags passed on each dump. Both
   	// filters, for "java" and "class", get the name dumpPools and this list.
   	Class[] cs = {boolean.class,boolean.class,boolean.class,
   			boolean.class,boolean.class,boolean.class,
   			boolean.class,boolean.class};
   	JavaMethodFilter jf1 = new JavaMethodFilter("java", "dumpPools", cs);
   	JavaMethodFilter jf2 = new JavaMethodFilter("class", "dumpPools", cs);
	fc = new JFileChooser(dumpPath);
	fc.addChoosableFileFilter(jf1);
	fc.addChoosableFileFilter(jf2);
	fc.setFileFilter(jf1);
	// With the accept-all filter removed, only these two filters are offered, and the java filter
	// starts selected.
	fc.setAcceptAllFileFilterUsed(false);


	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	setLocation(8, 75);
	// The frame fills the screen width minus the 8-pixel left offset, at a fixed height of 680.
	setSize((int)screenSize.getWidth() - 8, 680);
	// Both buttons start disabled; the selection listener enables them once a list entry is
	// selected.
	removeButton.setEnabled (false);
	dumpButton.setEnabled (false);
	}
	//--------------------------------------------------------------------
	/**
	* exitButton ActionListener<br>
	* @param e ActionEvent for event tracking
	*/
	private void exitButton_actionPerformed(ActionEvent e)
	{
		// Ends the JVM only when started through main; a window opened by showPoolDump is just
		// hidden.
		if (startedFromMain)
			System.exit(0);
		else
			setVisible(false);
		
	}
	//--------------------------------------------------------------------
	/**
	* scanButton ActionListener<br>
	* @param evt ActionEvent for event tracking
	*/
	private void scanButton_actionPerformed(ActionEvent evt)
	{
	// Multi-selection is set again on each click, so several files can be added at once.
	fc.setMultiSelectionEnabled(true);
int returnVal = fc.showDialog(this, "Select Class");
	if( returnVal == JFileChooser.APPROVE_OPTION )
		{
		File[] jFiles = new File[fc.getSelectedFiles().length];
		File[] selectedFiles = fc.getSelectedFiles();
		String fileName;
		// Each file is converted on its own. A file that fails shows an error dialog, and the loop
		// goes on with the next file.
		if (selectedFiles.length > 0)	// if file was selected perform function
			{
				for (int i=0; i< selectedFiles.length; i++)
					{
					fileName = selectedFiles[i].getAbsoluteFile().toString();
					try	{
							listModel.addElement(ClassChooser.convertFileToClassName(fileName));
						}
					catch (Exception e)
						{
						JOptionPane.showMessageDialog(this, "File '" +
									fileName + "'" + " is not a valid class in your classpath", "Select", JOptionPane.ERROR_MESSAGE);
						}
					// Selects the last list entry after each file, which fires jList_valueChanged
					// and enables the buttons when the list is not empty.
					jList.setSelectedIndex(listModel.getSize()-1);
					}
			}
		}
	removeButton.setEnabled (true);
	dumpButton.setEnabled (true);
	}
	//--------------------------------------------------------------------
	/**
 	* removeButton ActionListener<br>
	* @param evt ActionEvent for event tracking
 	*/
	private void removeButton_actionPerformed(ActionEvent evt)
	{
	// Relies on the selection listener keeping this button disabled while nothing is selected.
	int index = jList.getSelectedIndex();
	listModel.remove(index);
	int size = listModel.getSize();
	if (size == 0)		// Nobody's left, disable removeButton
		{
		removeButton.setEnabled(false);
		dumpButton.setEnabled(false);
		}
	else	// Accommodate removal select new item in list...
		{
		// Example: with three entries, removing index 2 leaves a size of 2, so index drops to 1.
		// Removing index 1 keeps index 1, which now selects the entry that followed.
		if (index == listModel.getSize())
			index--;
		jList.setSelectedIndex(index);
		}
	}
	//--------------------------------------------------------------------
	/**
 	* jList ListSelectionListener<br>
	* @param evt ListSelectionEvent for event tracking
	*/
	private void jList_valueChanged(ListSelectionEvent evt)
	{
        // Intermediate events from a drag are skipped, so the buttons are updated once the
        // selection settles.
        if (!evt.getValueIsAdjusting())
		{
			if (jList.getSelectedIndex() == -1)
				{
				removeButton.setEnabled(false);
				dumpButton.setEnabled(false);
				}
			else
				{
				removeButton.setEnabled(true);
				dumpButton.setEnabled(true);
				}
		}
	}
	//--------------------------------------------------------------------
	/**
 	* dumpButton ActionListener<br>
	* @param evt ActionEvent for event tracking
	*/
	private void dumpButton_actionPerformed(ActionEvent evt)
	{
	// The text of this field picks the branch below: blank means one remote dump is shown, text
	// means a file dump for each listed engine.
	String engineList = dxeList.getText();
	Object selectedMethod = jList.getSelectedValue();
	boolean wantPing = pingJCB.isSelected();
	boolean wantClock = clockJCB.isSelected();
	boolean wantPeriodic = periodicJCB.isSelected();
	boolean wantEmpty = emptyJCB.isSelected();
	boolean wantEntries = entriesJCB.isSelected();
	boolean wantStats = statsJCB.isSelected();
	boolean wantTroubles = troublesJCB.isSelected();
	boolean wantDetails = detailsJCB.isSelected();

	String dumpMethod;
	if ( selectedMethod != null )
		{
		dumpMethod = selectedMethod.toString();
		if ( engineList == null || engineList.equals(""))
			{
			try
				{
				// Counted before the remote call, so attempts that throw are still included.
				numDumpPools++;
				String methdReturn = DAE.getDaqUser(userNode).getDumpPools(clientName,
									"dumpPools", dumpMethod, wantPing, wantClock, wantPeriodic,
									 wantEmpty, wantEntries, wantStats, wantTroubles, wantDetails);

				// The selected entry is rewritten with its first token. A name without spaces
				// stays unchanged.
				String clsNm = jList.getSelectedValue().toString();
				int index = jList.getSelectedIndex();
				StringTokenizer parser = new StringTokenizer(clsNm);
				String fileName = parser.nextToken();
				listModel.setElementAt(fileName, index);
	
				// A result starting with "<html>" is rendered as HTML. A null result is shown as
				// the plain text "null" followed by a newline.
				if (methdReturn != null && methdReturn.startsWith("<html>"))
					jTextArea1.setContentType ("text/html");
				else
					jTextArea1.setContentType ("text/plain");
				jTextArea1.setText (methdReturn + "\n");
				}
			catch (Exception e)
				{
				// On failure the exception is only counted and printed, and the output area keeps
				// its previous text.
				numDumpPoolsException++;
				e.printStackTrace();
				}
			}
		else
			{
			/*
			 *  Run/Dump pools for all engines into a standard log 
			 */
			new FileDumpPools(engineList, dumpMethod, wantPing, wantClock, 
					wantPeriodic, wantEmpty, wantEntries, wantStats, 
					wantTroubles, wantDetails);
			// The notice appears at once; the FileDumpPools results are not shown in this window.
			jTextArea1.setText ("Dumped pools for engines: " + engineList + "\n\n");
			}
		}
	}
	//--------------------------------------------------------------------
	/**
	 *  Shows this gui for a local client.<br>
	 *    
	 *  @param userNode
	 *  @param clientName
	 *  @param dumpPath
	 */
	static public void showPoolDump (String userNode, String clientName, String dumpPath)
		{
		// Each call builds a new frame, and startedFromMain stays false unless main ran, so Close
		// only hides it.
		DumpPools gd = new DumpPools (userNode, clientName, dumpPath);
		gd.setVisible (true);
		}
	//----------------------------------------------------------------------------
	/**
	 * Performs dump pools for a client.<br>
	 * @param dumpPools file of the class to dump
	 * @param userNode
	 * @param clientName
	 * @param wantPing
	 * @param wantClock
	 * @param wantPeriodic
	 * @param wantEmpty
	 * @param wantEntries
	 * @param wantStats
	 * @param wantTroubles 
	 * @param wantDetails 
	 * @return String with dump pools 
	 */
	public static String doPoolDump(String dumpPools, String userNode, 
			String clientName, 
			boolean wantPing, boolean wantClock, boolean wantPeriodic,
		                      		boolean wantEmpty, boolean wantEntries, boolean wantStats, boolean wantTroubles, boolean wantDetails)
	{
		try
		{
			// If the file path cannot be converted or the DaqUser cannot be obtained, the outer
			// handler prints the error and returns the exception message, which may be null.
			String className = ClassChooser.convertFileToClassName(dumpPools);
			DaqUser aDaqUser = DAE.getDaqUser(userNode);
			
			String returnStr = null;
			try
			{
				returnStr =  aDaqUser.getDumpPools(clientName, "dumpPools", 
						className, wantPing,
		   			 	wantClock, wantPeriodic, 
		   			 	wantEmpty,  wantEntries, 
		   			 	wantStats, wantTroubles, 
		   			 	wantDetails);
			}
			catch (Exception e)
			{
				// A failure in the remote call itself is returned as text prefixed with
				// "dumpPools: " rather than thrown.
				returnStr = "dumpPools: " + e;
			}			
			return returnStr;
		}
		catch (Exception e)
		{
		System.out.println("DumpPools: " + e);
		return e.getMessage();
		}
	}
	//----------------------------------------------------------------
	/*
	 *  Update the title 
	 */
	private void setStatFrameTitle()
	{
	 	// dxeList is null when the constructor calls this method, because jbInit has not yet built
	 	// it.
	 	String engineList = (dxeList != null) ? dxeList.getText() : null;
	 			 	
	 	String uNode = userNode;
	 	String title = "";
	 	String dumpStr = "Dump Pools for engine: ";
	 	String clientStr = "Client Dump Pools for: ";
	 	
		// Example: engine text "DAE01" gives "Dump Pools for engine: DAE01". An empty field with
		// client "DaeBug" shows userNode instead, and any other client gives "Client Dump Pools
		// for: " followed by the client name.
		if (engineList != null && !engineList.equals(""))
			title = dumpStr + engineList;
		else if ("DaeBug".equals(clientName))		// engine
			title = dumpStr + uNode; 
		else
			title = clientStr + clientName;
		setTitle(title);		
	}
	//----------------------------------------------------------------
	/**
	 * JTextField that updates the frame title on key events
	 */
	class DxeTextField extends JTextField
	{
	  private static final long serialVersionUID = 532336029330495249L;

	  protected void processKeyEvent(KeyEvent ev) 
		{ 		  
		  // The key is processed before the title update, so the title sees the field text after
		  // the keystroke is applied.
		  super.processKeyEvent(ev); 
		  setStatFrameTitle();
		}
	}
	//----------------------------------------------------------------
	/**
	 * This method is called to report transient analysis of
	 *  DumpPools
	 * @return String
	 */
	public static String reportStatistics()
	{
		// Counted before formatting, so the first report already lists numReportStatistics as 1.
		numReportStatistics++;
		StringBuffer buf = new StringBuffer();

		buf.append("\r\nDumpPools:");

		// Counters that are zero are left out, so after clearStatistics the report may list only
		// the clear time and report count.
		if (numDumpPools != 0)
			buf.append("\r\n\tnumDumpPools: " + numDumpPools);

		if (numDumpPoolsException != 0)
			buf.append("\r\n\tnumDumpPoolsException: " + numDumpPoolsException);

		if (lastClearedStatistics != null)
			buf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		
		if (numReportStatistics != 0)
			buf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		
		buf.append("\r\n");
		
		return buf.toString();
	}
	//----------------------------------------------------------------
	/**
	 * This method is called to clear transient analysis of
	 *  DumpPools
	 */
	public static void clearStatistics()
	{
		// Only the dump counters are reset; numReportStatistics keeps counting across clears.
		lastClearedStatistics = new Date();
		numDumpPools = 0;
		numDumpPoolsException = 0;
	}
	}
