/*
 * Shows the device lists of a data logger node in a Swing frame and lets the user edit, look up
 * and save them. The constructor builds eighteen tabbed lists of 65 text fields. The first five
 * fields of each tab show the collection event or rate, and the other sixty show device names. The
 * node picker, tab clicks and the rate and display-mode buttons all reload through dls,
 * dsp_ListNames and get_a_ListDeviceNames. get_a_ListDeviceNames remembers what it last drew and
 * skips a redraw when nothing has changed. Typing a changed device name sets modifyDevFlag, so
 * later node, list or mode changes ask for confirmation first, and saving writes the current list
 * to a local file. Most state is static, so every instance shares it.
 */
package gov.velvetro.controls.daq.logger;

import gov.velvetro.controls.applications.appskel.AcceleratorControlFrame;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DataLoggerDevice;
import gov.velvetro.controls.daq.items.DataLoggerListItem;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorPanel;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectBuilderInstanceException;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ObjectSpec;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;
import gov.velvetro.controls.tools.errors.ExceptionFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Main frame whose listeners and helpers all work on the shared static fields below.
 */
public class MyLjTest extends AcceleratorControlFrame {
	
	private static final long serialVersionUID = 1L;

	/**
	 * One tab per logger list, so list indices run from 0 to 17.
	 */
	static final int NUM_LISTS = 18;
    /**
     * NUM_ROWS times NUM_COLS gives 65, which is the NUM_DEV_PERLIST fields laid out in each tab.
     */
    static final int NUM_ROWS = 13;
    static final int NUM_COLS = 5;
    /**
     * Device slot k of a list shows in field k + NUM_EVENT_FIELD, so slots run from 0 to 59.
     */
    static final int NUM_EVENT_FIELD = 5;
    /**
     * 65 minus 5 leaves 60 device slots, which matches the sizes of devIsActive and
     * currLstDevName.
     */
    static final int NUM_DEV_PERLIST = 65; // the first 5 space are used for collection rate
    static final int MAX_NUM_NODE = 100;
    static final int NUM_VISIBLE_NODE = 15;
    /**
     * Number of rows the find-results picker shows at once.
     */
    static final int NUM_VISIBLE_ITEM = 30;
    /**
     * Values returned by askingWindow and stored in devIsActive.
     */
    static final int YES_FLAG = 1;
    static final int NO_FLAG = 0;
    /**
     * Operation codes passed to askingWindow; each one picks the wording of the confirmation
     * dialog.
     */
    static final int NODE_CHANGE = 1;
    static final int DSP_MODE_CHANGE = 2;
    static final int LIST_CHANGE = 3;
    static final int MODIFY_DEVNAME = 4;
    static final int DELETE_DEVNAME = 5;
	/**
	 * Indexed by currentRate (0 to 2); the same index picks which collection name becomes the tab
	 * title.
	 */
	static final String rate_Text[] = { "Fast", "Normal", "Slow" };
    /**
     * Blank-field text; MyMouseAdapter treats a field as empty only when its text equals this
     * exact string.
     */
    static final String empty_str = "            ";
    static final int PERIODIC_EVENT_TYPE	= 0;
    static final int CLOCK_EVENT_TYPE		= 1;
    static final int STATE_EVENT_TYPE		= 2;
    
    /**
     * main clears this flag, so closing the standalone window exits the JVM instead of only
     * disposing the frame.
     */
    boolean inAnApplet = true;
    /**
     * Static, so the find dialog's components are wired only on the first open, across all
     * instances.
     */
    static boolean is_first_time = true;
    static boolean is_debug = true;
    
    /**
     * Shared by the find dialog, which displays it, and clickFindDev, which reads the search text
     * from it.
     */
    static JTextField askDevNameField = new JTextField (empty_str, 12);
    static JTextField dspNodeNameField = new JTextField ( "             ", 13);
    /**
     * Replaced by a fresh picker when the find dialog first opens; clickFindDev uses its selection
     * in the result title.
     */
    static ComboBoxSearchPicker nodeComboMenu = new ComboBoxSearchPicker();
    static ComboBoxSearchPicker selectNodeMenu = new ComboBoxSearchPicker();
    /**
     * Null means the find search covers every logger id from 1 to 46; otherwise only this source
     * is searched.
     */
    static DataLoggerSource selectedSource; 
    /**
     * Defaults used until a node is picked; the constructor builds dls from selectedHisId.
     */
    static int	selectedNodeNumber = 2049;
    static int	selectedHisId = 17;
    
    JTabbedPane tabbedPane = new JTabbedPane();

    static final Color bckkolor = Color.cyan;
    static final Color forekolor = Color.black;
    TextArea msgWindow = new TextArea (5, 50);
    ExceptionFrame ef = new ExceptionFrame();
    /**
     * Read-only banner that shows the wrap-time summary from dsp_event_circularDays.
     */
    JTextArea cirDaysWindow = new JTextArea(2, 50);
    JButton change_dspMode = new JButton ("Display Mode(Normal)");

    /**
     * Indexed by device slot (field index minus NUM_EVENT_FIELD); holds YES_FLAG for a device that
     * is on and NO_FLAG otherwise.
     */
    int devIsActive[] = new int[60];
    /**
     * Device names as last drawn or typed, used to detect edits in MyActionListener.
     */
    String currLstDevName[] = new String[60];
    /**
     * list_Names[list] holds that list's collection names; column currentRate titles the tab, and
     * column 1 labels the list in search results.
     */
    String list_Names[][] = new String[NUM_LISTS][3];
    
    /**
     * Index of the selected tab, which is also the index passed to dls.getList.
     */
    static int currListIndex = 0;
    /**
     * What get_a_ListDeviceNames last drew. Starting at 0 while selectedHisId is 17 makes the
     * first call load both the names and the devices.
     */
    static int lastHisId = 0, lastListId = 0;
    /**
     * Starts at 1, which is "Normal" in rate_Text.
     */
    static int currentRate = 1;
    /**
     * get_a_ListDeviceNames compares these two flags to tell when a mode toggle needs a redraw.
     */
    static boolean dspSortedMode = false, lastDspSortedMode = false;
    /**
     * Set by edits in MyActionListener; cleared by saving or by confirming a node, list or mode
     * change.
     */
    static boolean modifyDevFlag = false;

    static JTextField devNameField[][] = new JTextField[NUM_LISTS][NUM_DEV_PERLIST];
    /**
     * Replaced only for GLOBAL lists by dsp_event_circularDays. Until then every entry is null, so
     * MyEventField returns at once.
     */
    static String data_event_data[] = new String[NUM_EVENT_FIELD + 1];
    static DataLoggerSource dls;
    DataLoggerListItem currItem;

    /**
     * The order of steps matters: dls and currItem must be loaded before dsp_ListNames and
     * get_a_ListDeviceNames run at the end.
     */
    public MyLjTest() {

        JPanel p1;
        final Container content = getContentPane ();
        JButton save_list = new JButton ("Save new List");
        JButton change_Rate = new JButton ("Rate  (Normal)");
        JButton find_dev_button = new JButton ("Find Device Dialog");

        save_list.setToolTipText("Save current list of devices to DB");
        change_Rate.setToolTipText("Click to toggle log rate mode from normal to slow to fast");
        change_dspMode.setToolTipText("Click to toggle display mode from original to sorted alphabatically");
        find_dev_button.setToolTipText("To find all devices matching in that specified logger");
        
        Font font = new Font("Ljtest", Font.ITALIC, 14);
        cirDaysWindow.setEditable(false);
        cirDaysWindow.setFont(font);
        cirDaysWindow.setBackground(Color.black);
        cirDaysWindow.setForeground(Color.cyan);
        content.add(cirDaysWindow, BorderLayout.NORTH);

        p1 = new JPanel();

        try {
        	// Device lists are read before the source for the default selectedHisId is built and
        	// list 0 fetched. An AcnetException is only printed, so later steps use whatever dls
        	// then holds.
        	DataLoggerSource.readListDevices(true, false);
        	dls = new DataLoggerSource(selectedHisId);
            currItem = dls.getList(currListIndex);
        } catch (AcnetException e) {
        	System.out.println("DataLoggerSource " + e);
        }
        // The picker offers a "Local" entry besides the nodes. Index 3 is selected before the
        // listener is attached, so this first selection does not trigger a reload.
        selectNodeMenu = DataLoggerSource.picker(true, "Local");
        selectNodeMenu.setSelectedIndex(3);
        selectNodeMenu.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
                 String selected = (String) selectNodeMenu.getSelectedItem();
                // Unsaved edits make the user confirm; answering No leaves the node state as it
                // was and returns.
                if (modifyDevFlag) {
                    if (askingWindow(NODE_CHANGE, "you select a new node") == NO_FLAG)
                        return;
                    else
                        modifyDevFlag = false;
                }
              try {
            		if (null == selected)
            			return;
            		// "Local" maps both the node number and the logger id to 0; any other name is
            		// looked up with DataLoggerSource.get.
            		if (!selected.equals("Local")) {
            			selectedNodeNumber = DataLoggerSource.get(selected).getNodeNumber();
            			selectedHisId = DataLoggerSource.get(selected).getId();
            		} else {
            			selectedNodeNumber = selectedHisId = 0;
            		}
            	} catch (AcnetException e) {
            		System.out.println("DataLoggerSource LoggerId" + e);
            	}
                try {
                	// A new source is built for the new id. dsp_ListNames reloads the names
                	// because selectedHisId now differs from lastHisId, then the current tab is
                	// redrawn.
                	dls = new DataLoggerSource(selectedHisId);
                    currListIndex = tabbedPane.getSelectedIndex();
                    dsp_ListNames();
                    get_a_ListDeviceNames();

                    if (is_debug == true)
                        dsp_event_circularDays();
                } catch (AcnetException e) {
                	System.out.println("DataLoggerSource LoggerId" + e);
                }
            }
        });

        save_list.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                save_current_list();
            }
        });

        change_Rate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cycles 1, 2, 0, 1, which in rate_Text is Normal, Slow, Fast, Normal.
                currentRate++;
                if (currentRate > 2)
                    currentRate = 0;
                change_Rate.setText("Rate  (" + rate_Text[currentRate] + ")");
                // The new rate is set on the current list, and every tab is retitled with its name
                // for that rate.
                currItem = dls.getList(currListIndex);
                currItem.setCollectionRate(currentRate);
                dsp_ListNames();
                if (is_debug == true)
                    dsp_event_circularDays();
            }
        });

        find_dev_button.addActionListener(new findDevDialog());
        change_dspMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                if (modifyDevFlag) {
                    if (askingWindow(DSP_MODE_CHANGE, "you select a new display mode") == NO_FLAG)
                        return;
                    else
                        modifyDevFlag = false;
                }
                // Turning sorting on is refused when any of the current list's three names starts
                // with GLOBAL; turning it off is always allowed.
                if (dspSortedMode == false) {
                    if (oneOfButtonsIsGlobal() == true) {
                        System.out.println("Do not sort devices for this GLOBAL button");
                        return;
                    }
                }
                if (dspSortedMode == true) {
                    dspSortedMode = false;
                    change_dspMode.setText("Display Mode(Normal)");
                } else {
                    dspSortedMode = true;
                    change_dspMode.setText("Display Mode(Sorted)");
                }
                // Toggling makes dspSortedMode differ from lastDspSortedMode, so
                // get_a_ListDeviceNames repaints the device fields.
                currListIndex = tabbedPane.getSelectedIndex();
                get_a_ListDeviceNames();
            }
        });

        p1.setLayout(new GridLayout(5, 1));
        p1.add(selectNodeMenu);
        p1.add(save_list);
        p1.add(change_Rate);
        p1.add(find_dev_button);
        p1.add(change_dspMode);

        content.add(p1, BorderLayout.WEST);

        // Creates 18 by 65 fields. Fields 5 to 64 get device listeners that carry their list and
        // field coordinates.
        for (int lst = 0; lst < NUM_LISTS; lst++)
            for (int dev = 0; dev < NUM_DEV_PERLIST; dev++) {

                devNameField[lst][dev] = new JTextField(empty_str, 12);
                if (dev >= NUM_EVENT_FIELD) {
                    devNameField[lst][dev].addMouseListener(new MyMouseAdapter(lst, dev));
                    devNameField[lst][dev].addActionListener(new MyActionListener(lst, dev));
                }
            }

        // Fields 0 to 4 of every tab get the event-field handler instead.
        for (int lst = 0; lst < NUM_LISTS; lst++)
            for (int dev = 0; dev < NUM_EVENT_FIELD; dev++) {
                devNameField[lst][dev].addMouseListener(new MyEventField(lst, dev));
            }

        // GridLayout fills row by row, so the five event fields form the first row of the 13 by 5
        // grid and the devices fill rows 2 to 13.
        for (int lst = 0; lst < NUM_LISTS; lst++) {
            p1 = new JPanel();
            p1.setSize(p1.getPreferredSize());
            p1.setLayout(new GridLayout(NUM_ROWS, NUM_COLS));
            for (int dev = 0; dev < NUM_DEV_PERLIST; dev++)
                p1.add(devNameField[lst][dev]);
            tabbedPane.addTab("List " + lst, p1);
            tabbedPane.setSelectedIndex(lst);
            tabbedPane.setBackgroundAt(lst, bckkolor);
            tabbedPane.setForegroundAt(lst, forekolor);
        }
        // Each tab was selected as it was added, so the first tab is selected again here.
        tabbedPane.setSelectedIndex(0);
        content.add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {

                currListIndex = tabbedPane.getSelectedIndex();           
                // With unsaved edits, answering No puts the tab and currListIndex back to the last
                // drawn list.
                if (modifyDevFlag) {
                    if (askingWindow(LIST_CHANGE, "you select a new list") == NO_FLAG) {
                        tabbedPane.setSelectedIndex(lastListId);
                        currListIndex = lastListId;
                        return;
                    } else
                        modifyDevFlag = false;
                }
                // Resets the colours of every tab before the chosen list is redrawn.
                for (int lst = 0; lst < NUM_LISTS; lst++) {
                    tabbedPane.setBackgroundAt(lst, bckkolor);
                    tabbedPane.setForegroundAt(lst, forekolor);
                }
                currListIndex = tabbedPane.getSelectedIndex();
                tabbedPane.setSelectedIndex(currListIndex);
                get_a_ListDeviceNames();
                lastListId = currListIndex;

                if (is_debug == true)
                    dsp_event_circularDays();
            }
        });

        msgWindow.setEditable(false);
        content.add(msgWindow, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {

                if (inAnApplet == true)
                    dispose();
                else
                    System.exit(0);
            }
        });

        // First draw: tab titles, then list 0, then the wrap-time banner.
        dsp_ListNames();
        currListIndex = 0;

        get_a_ListDeviceNames();
        if (is_debug == true)
            dsp_event_circularDays();
    }

    /**
     * Sends the message to the ExceptionFrame; any exception this raises is caught and printed.
     */
    private void error_display(String s) {

        try {
            ef.println(s, 1, 1);
        } catch (Exception ee) {
            System.out.println("Caught: " + ee);
        }
    }

    /**
     * Applies currentRate to the current list. For a GLOBAL list it fills the five event fields
     * with the list's event choices. Otherwise it writes two wrap-time lines to the banner and
     * fills the five fields with the logging interval.
     */
    private void dsp_event_circularDays() {

        String st2[] = new String[2];
        StringBuilder sb;
        Formatter formatter;
        String logFreq_str = new String("1234567890");

        currItem = dls.getList(currListIndex);
        currItem.setCollectionRate(currentRate);
        System.out.println("Rate: " + currItem.getCollectionRate());
        float wrapTime = currItem.getWrapTime();
        float wrapTimeIfFull = currItem.getWrapTimeIfFull();
        sb = new StringBuilder();
        formatter = new Formatter(sb);
        cirDaysWindow.setText("                   ");

        // Case-insensitive test of whether the current list's name for the current rate starts
        // with GLOBAL.
        if (list_Names[currListIndex][currentRate].toUpperCase().regionMatches(true, 0, "GLOBAL", 0, 6)) {
            data_event_data = currItem.getDisplayEventChoices();
            for (int i = 0; i < NUM_EVENT_FIELD; i++) {
                // Needs getDisplayEventChoices to return at least NUM_EVENT_FIELD entries.
                devNameField[currListIndex][i].setText(data_event_data[i].trim());
                devNameField[currListIndex][i].setForeground(Color.yellow);
                devNameField[currListIndex][i].setBackground(Color.blue);
            }

        } else {

            // %11.2f right-aligns the day count in eleven columns with two decimals; for example,
            // 3.456 prints as 3.46 with seven leading spaces.
            formatter.format("%4s %8s %23s %11.2f %4s\n", "List", list_Names[currListIndex][currentRate],
                             "will circularly wrap in", wrapTime, "days");
            st2[0] = sb.toString();

            StringBuilder sb1 = new StringBuilder();
            Formatter formatter1 = new Formatter(sb1);
            formatter1.format("%38s %11.2f %4s", "If list full, will circularly wrap in", wrapTimeIfFull, "days");
            st2[1] = sb1.toString();

            System.out.println(st2[0] + st2[1]);
            cirDaysWindow.setText(st2[0] + st2[1]);

            // For non-GLOBAL lists the collection event must be a DeltaTimeEvent, or this cast
            // throws ClassCastException.
            DeltaTimeEvent deltaTime = (DeltaTimeEvent) currItem.getCollectionEvent();
            System.out.println(deltaTime.toString());
            // The repeat rate is cut to an int, divided by 1000.0 and rounded to whole seconds;
            // for example, 1500 becomes 1.5 and rounds to 2.
            int rr = (int) Math.round((int) deltaTime.getRepeatRate() / 1000.0);
            System.out.println(" logFreq " + rr);

            // Integer division truncates within each unit: 90 shows as "1 Min", 7200 as "2 Hr" and
            // 86400 as "1 Day".
            if (rr < 60)
                logFreq_str = rr + " Sec";
            else if (rr >= 60 && rr < 60 * 60)
                logFreq_str = rr / 60 + " Min";
            else if (rr >= 60 * 60 && rr < 24 * 3600)
                logFreq_str = rr / 3600 + " Hr";
            else if (rr >= 24 * 3600)
                logFreq_str = rr / (3600 * 24) + " Day";

            for (int i = 0; i < NUM_EVENT_FIELD; i++) {
                devNameField[currListIndex][i].setText(logFreq_str);
                devNameField[currListIndex][i].setForeground(Color.yellow);
                devNameField[currListIndex][i].setBackground(Color.blue);
            }
        }
    }

    /**
     * The flag is cleared before writing, so it stays cleared even if writeToFile fails; the
     * IOException is shown in msgWindow.
     */
    private void save_current_list() {
        String node_name = new String();

        modifyDevFlag = false;
        msgWindow.append("Node " + selectedNodeNumber + " List " + currListIndex + " be saved \n");

        try {
            writeToFile();
        } catch (IOException e) {
            msgWindow.append(e + "\n");
            System.out.println(e);
        }
    }

    /**
     * For node 2049 and list 0 the file is "node2049_list0" in the working directory, and any
     * existing file is overwritten. Each device field from 5 to 64 becomes one trimmed line, so
     * blank slots become empty lines.
     */
    private void writeToFile() throws IOException {

        File file = new File("node" + selectedNodeNumber + "_list" + currListIndex);
        FileWriter fileWriter = new FileWriter (file);
        BufferedWriter output = new BufferedWriter (fileWriter);
        PrintWriter writer = new PrintWriter (output);

        for (int dev = NUM_EVENT_FIELD; dev < devNameField[currListIndex].length; dev++) {
            writer.println(devNameField[currListIndex][dev].getText().trim());
        }
        // The buffered text is flushed into the FileWriter before that writer is closed.
        output.flush();
        fileWriter.close();
    }

    /**
     * One instance serves the find button. Its panels are built on the first open only, and each
     * click lays them into the frame again and shows it.
     */
    private class findDevDialog implements ActionListener {
        final JPanel b1 = new JPanel();
        final JPanel b2 = new JPanel();
        final JLabel enterDevName = new JLabel ("Type device name");
        final JLabel blankField1 = new JLabel ("      ");
        final JLabel blankField2 = new JLabel ("      ");
        final JLabel selectANode = new JLabel ("Select a node");
        final JButton findIt = new JButton ("Find it");
        final clickFindDev doFind = new clickFindDev();
        JFrame ff = new JFrame ("Find device(s) in node(s)");

        public void actionPerformed(ActionEvent e) {
            ff.setSize(520, 100);
            if (is_first_time == true) {
                findIt.addActionListener(doFind);
                b1.setLayout(new GridLayout(1, 4));
                b1.add(enterDevName);
                b1.add(askDevNameField);
                b1.add(selectANode);
                // The picker's "All" entry, or no selection, leaves selectedSource null so that
                // every node is searched.
                nodeComboMenu = DataLoggerSource.picker(true, "All");
                nodeComboMenu.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        String selected = (String) nodeComboMenu.getSelectedItem();
                        System.out.println("findDevDialog: " + selected);
                        // Reset first, so a failed lookup also falls back to searching all nodes.
                        selectedSource = null;
                        if ("All".equals(selected))
                        	return;
                        try {
                    		if (null == selected)
                    			return;
                    		selectedSource = DataLoggerSource.get(selected);
                    	} catch (AcnetException e) {
                    		System.out.println("findDevDialog nodeNumber" + e);
                    	}
                    }
                });
                b1.add(nodeComboMenu);
                b2.setLayout(new GridLayout(1, 3));
                b2.add(blankField1);
                b2.add(findIt);
                b2.add(blankField2);
                askDevNameField.setEditable(true);
                dspNodeNameField.setEditable(false);
            }
            ff.getContentPane().setLayout(new GridLayout(2, 1));
            ff.getContentPane().add(b1);
            ff.getContentPane().add(b2);
            ff.setVisible(true);
            ff.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    ff.dispose();
                }
            });
            is_first_time = false;
        }
    }

    /**
     * Runs the search, marks rows that share a device name, and lists the results in a picker
     * inside a reused frame.
     */
    private class clickFindDev implements ActionListener {
        final ComboBoxSearchPicker devSum = new ComboBoxSearchPicker();
        private final JFrame devSumFrame = new JFrame ("xxxxxxx Devices found in xxxxxxxxxxxxx");
        private String title = new String();

        public void actionPerformed(ActionEvent e) {
            String myDevName = askDevNameField.getText();
            // Null means nothing was found or the lookup failed; foundDevInfor has already told
            // the user.
            Vector v = foundDevInfor(myDevName);
            if (v == null) {
                return;
            }

            String[] tmp_s = new String[v.size()];
            int len = tmp_s.length;
            String nodeName = (String) nodeComboMenu.getSelectedItem();

            System.out.println("total returns: " + len);
            if (myDevName.length() != 0) {
                askDevNameField.setText(myDevName.trim());
                title = len + " " + myDevName + " found in " + nodeName + " Node(s)";
            } else
                title = len + " " + "Devices found in " + nodeName + " Node(s)";

            // entries sharing the same device name are marked alike, alternating '+' and '-' per group
            int mark, mark_num = '+', index = 1;
            // index covers the text up to and including '(', so entries match when their "NAME ("
            // prefix is equal, case-sensitively. For the rows "A (n1 L)", "A (n2 L)", "B (n1 L)":
            // row 0 matches the next row and flips the mark to '-'; row 1 matches the previous row
            // and also gets '-'; row 2 matches neither and gets ' '.
            for (int i = 0; i < len; i++) {

                mark = ' ';
                index = v.get(i).toString().indexOf('(') + 1;

                if (i < (len - 1) && v.get(i).toString().regionMatches(false, 0, v.get(i + 1).toString(), 0, index) && i > 0 &&
                        v.get(i).toString().regionMatches(false, 0, v.get(i - 1).toString(), 0, index)) {
                    mark = mark_num;
                } else if (i > 0 && v.get(i).toString().regionMatches(false, 0, v.get(i - 1).toString(), 0, index)) {
                    mark = mark_num;
                } else if (i < (len - 1) && v.get(i).toString().regionMatches(false, 0, v.get(i + 1).toString(), 0, index)) {
                    mark_num = (mark_num == '-') ? '+' : '-';
                    mark = mark_num;
                }
                // Each entry gets its mark character followed by three spaces.
                tmp_s[i] = (char) mark + "   " + v.get(i).toString();
            }
            devSum.setItems(tmp_s);
            devSum.setMaximumRowCount(NUM_VISIBLE_ITEM);
            devSum.setSelectedIndex(0);
            devSumFrame.setSize(300, 75);
            devSumFrame.getContentPane().add(devSum, BorderLayout.CENTER);
            devSumFrame.setVisible(true);
            devSumFrame.setTitle(title);
            devSumFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    devSumFrame.dispose();
                }
            });
        }
    }

    /**
     * Checks all three of the current list's collection names, not only the one for currentRate.
     */
    private boolean oneOfButtonsIsGlobal() {

        for (int event = 0; event < 3; event++)
            if (list_Names[currListIndex][event].toUpperCase().regionMatches(true, 0, "GLOBAL", 0, 6))
                return true;

        return false;
    }

    /**
     * Redraws the current tab's device fields from dls, but only when the source, the list or the
     * sort mode has changed since the last draw.
     */
    private void get_a_ListDeviceNames() {

        int lst = 0, dev_num = 0, lst_indx = 0, dev_indx = 0;

        // With unsaved edits the fields keep their typed text. Callers clear the flag first once
        // the user confirms.
        if (modifyDevFlag)
            return;        

        // Sorted display is forced off for lists with a GLOBAL name, and the button label is
        // updated to match.
        if (dspSortedMode == true) {
            if (oneOfButtonsIsGlobal() == true) {
                dspSortedMode = false;
                change_dspMode.setText("Display Mode(Normal)");
            }
        } 

        currItem = dls.getList(currListIndex);
        
        if (lastHisId != selectedHisId || lastListId != currListIndex
                || dspSortedMode != lastDspSortedMode) {

            System.out.println("currItem: " + currItem.toString());

            // The event fields are blanked only when the source or list changes, not when only the
            // sort mode changes.
            if (lastHisId != selectedHisId || lastListId != currListIndex) {
                for (int i = 0; i < NUM_EVENT_FIELD; i++) {	// blank out events field
                    devNameField[currListIndex][i].setText(empty_str);
                }
            }

            int fld = 0, jj = 0, ii = 0;
            // Clears all 60 device fields and their stored names before the new fill.
            for (int k = 0; k < NUM_DEV_PERLIST - NUM_EVENT_FIELD; k++) {	// blank out devices field
                devNameField[currListIndex][k + NUM_EVENT_FIELD].setText(empty_str);
                currLstDevName[k] = "           ";
            }

            if (dspSortedMode) {
            	Iterator it = currItem.getSortedDevices();
            	// fill column by column, 12 rows each
            	while (it.hasNext()) {
            		DataLoggerDevice dev = (DataLoggerDevice)it.next();
            		// Row ii runs from 0 to 11 before moving to the next column jj, so devices 0
            		// to 11 land at fld 0, 5, …, 55 and device 12 lands at fld 1.
            		fld = ii * 5 + jj;
            		if (ii == 11) {
            			ii = 0;
            			jj++;
            		} else
            			ii++;
                    currLstDevName[lst_indx] = dev.toString();
                    devIsActive[lst_indx] = NO_FLAG;
                    devNameField[currListIndex][fld + NUM_EVENT_FIELD].setForeground(Color.magenta);

                    if (dev.isOn()) {
                        devIsActive[lst_indx] = YES_FLAG;
                        devNameField[currListIndex][fld + NUM_EVENT_FIELD].setForeground(Color.black);
                    }
                    devNameField[currListIndex][fld + NUM_EVENT_FIELD].setText(currLstDevName[lst_indx]);
                    lst_indx++;
            	}
            } else {
            	// In normal mode each device goes to its own display index, which must lie between
            	// 0 and 59.
            	Vector vec = currItem.getDevices();
            	int sz = vec.size();
                System.out.println("the number of devices is " + sz);
            	for (int k = 0; k < sz; k++) {
            		DataLoggerDevice dev = (DataLoggerDevice)vec.get(k);
            		lst_indx = dev.getDisplayIndex();
            		currLstDevName[lst_indx] = dev.toString();
            		devIsActive[lst_indx] = NO_FLAG;
                    devNameField[currListIndex][lst_indx + NUM_EVENT_FIELD].setForeground(Color.magenta);

                    // Devices that are on are drawn in black and marked active; all others stay
                    // magenta.
                    if ( dev.isOn() ) {
                        devIsActive[lst_indx] = YES_FLAG;
                        devNameField[currListIndex][lst_indx+NUM_EVENT_FIELD].setForeground(Color.black);
                    }
                    devNameField[currListIndex][lst_indx+NUM_EVENT_FIELD].setText(currLstDevName[lst_indx]);
            	}
            }
            // Records what was drawn so that a repeat call with the same state does nothing.
            lastDspSortedMode = dspSortedMode;
            lastHisId = selectedHisId;
            lastListId = currListIndex;
        }
    }

    /**
     * Reloads all collection names only when the source id differs from lastHisId. Only
     * get_a_ListDeviceNames updates lastHisId, so callers run it afterwards.
     */
    private void dsp_ListNames() {

        if (selectedHisId != lastHisId) {
        	DataLoggerListItem currItem = dls.getList(0);
    		list_Names[0] = currItem.getCollectionNames();
            for (int lst = 1; lst < NUM_LISTS; lst++) {
            	currItem = dls.getList(lst);
        		list_Names[lst] = currItem.getCollectionNames();
            }
        }
        for (int lst = 0; lst < NUM_LISTS; lst++) {
            tabbedPane.setTitleAt(lst, list_Names[lst][currentRate]);
            tabbedPane.setBackgroundAt(lst, bckkolor);
            tabbedPane.setForegroundAt(lst, forekolor);
        }
        tabbedPane.setSelectedIndex(currListIndex);
    }

    /**
     * Scans logger ids 1 to 46 and every list for a case-insensitive exact match. Each hit is
     * shown as "nodeName (list name)", with room for 200 hits.
     */
    private void dsp_dev_in_otherNode(MouseEvent evt, String d_name) {
        try {
            int num_list = 3;
            String list_num[] = new String[num_list];
            int num_of_selected = 0;
            String[] selected_nodeName = new String [200];

            for (int ii = 1; ii <= 46; ii++) {
            	DataLoggerSource dls = new DataLoggerSource(ii);
                for (int i = 0; i < NUM_LISTS; i++) {
                	DataLoggerListItem currItem = dls.getList(i);
                    Vector vec = currItem.getDevices();
                    for (int j = 0; j < vec.size(); j++) {
                    	DataLoggerDevice dev = (DataLoggerDevice)vec.get(j);
                        if (dev.toString().equalsIgnoreCase(d_name)) {
                            String nn[] = currItem.getCollectionNames();
                            selected_nodeName[num_of_selected] = dls.getNameNode() + " (" + nn[1] + ")";
                            num_of_selected++;
                        }
                    }
                }
            }
            popup_a_menu(evt, num_of_selected + 1, d_name, selected_nodeName);
        } catch (AcnetException e) {
        	System.out.println("DataLoggerSource " + e);
        }
    }

    /**
     * The popup holds the label, a separator and the first num_menu entries, shown at the mouse
     * position; the event is then consumed.
     */
    private void popup_a_menu(MouseEvent e, int num_menu,
                              String label, String[] menuItem) {
        JPopupMenu popup = new JPopupMenu();
        popup.add(label);
        popup.addSeparator();
        for (int i = 0; i < num_menu; i++) {
            popup.add(menuItem[i]);
        }
        popup.show(e.getComponent(), e.getX(), e.getY());
        e.consume();
    }

    /**
     * Handles Enter in a device field. It upper-cases the text, marks the list as modified if the
     * name differs from the stored one, checks the name, and asks whether to log the device.
     */
    private class MyActionListener implements ActionListener {
        int lst, dev;

        MyActionListener(int L, int D) {
            lst = L;
            dev = D;
        }

        public void actionPerformed(ActionEvent evt) {
            int indx = 0, ii = 0, jj = 0, tmp_i = 0, bits = 0, tmp_num = 0, tmp_int = 0;
            String time_str = new String();
            String d_name0, d_name1, d_name2;
            final String empty_event = "            ";
            StringBuffer devNullName = new StringBuffer ("1234567890");
            d_name1 = devNameField[lst][dev].getText().trim().toUpperCase();
            devNameField[lst][dev].setText(d_name1);
            // Converts the field index to the device slot used by currLstDevName and devIsActive.
            indx = dev - NUM_EVENT_FIELD;
            tmp_i = d_name1.length();

            // check this dev against original dev
            if (tmp_i != currLstDevName[indx].length()) {
                modifyDevFlag = true;
            } else if (!d_name1.regionMatches(false, 0, currLstDevName[indx], 0, tmp_i)) {
                modifyDevFlag = true;
            }

            // An empty entry clears the slot and marks it inactive without a lookup.
            if (d_name1.length() == 0 || d_name1.regionMatches(0, empty_event, 0, 8) == true) {
                currLstDevName[indx] = empty_event;
                devIsActive[indx] = NO_FLAG;
                return;
            } else {
                // A space as the second character gives index 0, which counts as invalid.
                // Otherwise the second character is replaced by ':' before the lookup, so "X_YZ"
                // is looked up as "X:YZ".
                if (Character.isWhitespace(d_name1.charAt(1)))
                    jj = 0;
                else {
                    devNullName = new StringBuffer(d_name1);
                    devNullName.setCharAt(1, ':');
                    jj = DeviceNameIndex.deviceNameToIndex(devNullName.substring(0));
                }

                System.out.println("device " + d_name1 + " index is " + jj);
                // A positive index from DeviceNameIndex counts as a valid name.
                if (jj > 0) {
                    msgWindow.append(d_name1 + " is a valid name \n");
                    d_name2 = d_name1.toUpperCase();
                    devNameField[lst][dev].setForeground(Color.black);
                    devNameField[lst][dev].setText(d_name2); // re write this device name

                    // Yes marks the device active, and No lower-cases it in magenta and marks it
                    // inactive. Either answer sets the modified flag only when the active state
                    // actually changes.
                    tmp_i = askingWindow(MODIFY_DEVNAME, d_name2);

                    if (tmp_i == YES_FLAG) {
                        if (devIsActive[indx] == NO_FLAG)
                            modifyDevFlag = true;
                        devIsActive[indx] = YES_FLAG;
                    } else if (tmp_i == NO_FLAG) { // toLowerCase and turn the Display color to Magenta
                        d_name0 = d_name2.toLowerCase();
                        if (devIsActive[indx] == YES_FLAG)
                            modifyDevFlag = true;
                        devIsActive[indx] = NO_FLAG;
                        devNameField[lst][dev].setForeground(Color.magenta);
                        devNameField[lst][dev].setText(d_name0); // re write this device name
                    }
                } else {
                    // An invalid name is lower-cased, drawn in magenta, marked inactive and stored
                    // as the slot's current name.
                    d_name2 = d_name1 + " is not a valid name \n";
                    msgWindow.append(d_name2);
                    d_name1 = d_name1.toLowerCase();
                    devNameField[lst][dev].setForeground(Color.magenta);
                    devNameField[lst][dev].setText(d_name1); // re write this device name

                    if (devIsActive[indx] == YES_FLAG)
                        modifyDevFlag = true;
                    devIsActive[indx] = NO_FLAG;
                    currLstDevName[indx] = d_name1;
                }

                return;
            }
        }
    }

    /**
     * Any operation code other than the four handled here leaves id at 1 (NO_OPTION), so the
     * result is NO_FLAG.
     */
    private int askingWindow(int which_operation, String d_name) {
        int id = 1;

        if (which_operation == MODIFY_DEVNAME) {
            id = JOptionPane.showConfirmDialog(tabbedPane, "Add the device into lumberjack", d_name, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        } else if (which_operation == NODE_CHANGE || which_operation == DSP_MODE_CHANGE) {
            id = JOptionPane.showConfirmDialog(tabbedPane, "Change not written to file! Continue anyway?", d_name, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        } else if (which_operation == LIST_CHANGE) {
            id = JOptionPane.showConfirmDialog(tabbedPane, "Change not written to file! Continue anyway?", d_name, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        }

        // OK_OPTION and YES_OPTION are both 0, so Yes gives YES_FLAG; No or closing the dialog
        // gives NO_FLAG.
        if (id == JOptionPane.OK_OPTION)
            return YES_FLAG;
        else
            return NO_FLAG;
    }

    /**
     * Right-click handler for device fields; it is checked on release because Swing reports the
     * popup trigger on release on some platforms.
     */
    private class MyMouseAdapter extends MouseAdapter {
        int lst, dev;

        MyMouseAdapter(int L, int D) {
            lst = L;
            dev = D;
        }

        public void mouseReleased(MouseEvent evt) {
            String tmp, msgStr = new String();

            if (evt.isPopupTrigger()) {
                tmp = devNameField[lst][dev].getText();
                // Any text other than empty_str, even an empty string, starts the search across
                // nodes.
                if (tmp.compareTo(empty_str) != 0) {
                    dsp_dev_in_otherNode(evt, tmp);
                } else
                    System.out.println("device name is blank ");

                msgStr = "selected device name is " + tmp + "\n";
                msgWindow.append(msgStr);
                System.out.println("devNameField[" + lst + "][" + dev + "] = " + tmp + "\n");
            }
            return;
        }
    }

    /**
     * Event-field handler. It opens the clock event editor only for lists whose current-rate name
     * starts with GLOBAL or CLIENT, and it uses currListIndex rather than its own lst to pick the
     * name.
     */
    private class MyEventField extends MouseAdapter {
        int lst, dev;

        MyEventField(int L, int D) {
            lst = L;
            dev = D;
        }

        public void mouseReleased(MouseEvent evt) {
            if (data_event_data[dev] == null)
                return;
            String event_str = data_event_data[dev].trim();

            if (list_Names[currListIndex][currentRate].toUpperCase().regionMatches(true, 0, "GLOBAL", 0, 6) || list_Names[currListIndex][currentRate].toUpperCase().regionMatches(true, 0, "CLIENT", 0, 6)) {
                if (evt.isPopupTrigger()) {
                	String tmp = clockEventEditor(event_str);
                	// Only the field text changes; data_event_data keeps the old value.
                	if (!tmp.equals(event_str)) {
                		System.out.println("EventMouseAdapter new GlobalEvent " + tmp);
                        devNameField[lst][dev].setText(tmp);
                	}
                }
            }
            return;
        }
    }

    /**
     * Matches the trimmed name as a case-insensitive prefix, and an empty name matches every
     * device. Each hit reads "DEV (node list)" and the results are sorted as strings. It returns
     * null after a message when nothing is found, or null after an AcnetException.
     */
    private Vector<String> foundDevInfor(String dev_name) {
        try {
            String tmp_TA[] = new String[3];
            int tmp_i = 0;
            Vector<String> tmp_Vdev = new Vector<String>();
            String name = dev_name.trim();
            int numNode = 1, list_num;

            list_num = NUM_LISTS;
            // With no chosen source, logger ids 1 to 46 are scanned; otherwise the loop runs once
            // over selectedSource.
            if (selectedSource == null)
            	numNode = 46;
            for (int ii = 1; ii <= numNode; ii++) {
            	DataLoggerSource dls;
            	if (numNode == 1)
            		dls = selectedSource;
            	else
            		dls = new DataLoggerSource(ii);
                String node_name = dls.getName();
                for (int i = 0; i < list_num; i++) {
                	DataLoggerListItem currItem = dls.getList(i);
                    tmp_TA = currItem.getCollectionNames();
                    Vector vec = currItem.getDevices();
                    for (int j = 0; j < vec.size(); j++) {
                    	DataLoggerDevice dev = (DataLoggerDevice)vec.get(j);
                        if (name.length() == 0 || dev.toString().regionMatches(true, 0, name, 0, name.length())) {
                            tmp_Vdev.addElement(dev.toString() + " (" + node_name + " " + tmp_TA[1] + ")");
                            tmp_i++;
                        }
                    }
                }
            } // end of Nodes
            if (tmp_i == 0) {
            	JOptionPane.showMessageDialog(null, "Could not find device " + name,
                                              name, JOptionPane.INFORMATION_MESSAGE);
            	msgWindow.append("Could not find device " + name);
                return null;
            }
            System.out.println("total returns: " + tmp_i);
            Collections.sort(tmp_Vdev);
            return tmp_Vdev;
        } catch (AcnetException e) {
        	System.out.println("clickFindDev: " + e);
        }
        return null;
    }

    /**
     * Reads a comma-separated event string: it skips the first field, then reads a hex rate, a
     * flag letter and a long. These become the Integer, Boolean, Long, Boolean arguments of a
     * ClockEvent. On any parse or build failure, or on Cancel, it returns oldEventValue unchanged.
     */
    private String clockEventEditor(String oldEventValue) {
    	String className = "gov.velvetro.controls.daq.events.ClockEvent";
    	StringTokenizer st = new StringTokenizer(oldEventValue.trim(), ",");
    	String strHex = "0";
    	try {
    		int rate = 0;
    		st.nextToken();		// skip the first field
    		ConstructorPanel panel = new ConstructorPanel(className);
    		ObjectSpec objSpec  = new ObjectSpec(className);
    		
    		try {
    			// The hex field is stored in decimal; for example, "1F" becomes 31 and is passed
    			// as "31".
    			rate = Integer.parseInt(st.nextToken(), 16);
    			strHex = Integer.toString(rate);
    		} catch(  NumberFormatException nfe) {
    			System.out.println(" getInteger : " + nfe);
    			return oldEventValue;
    		}
    		
    		objSpec.addObjectSpec(new ObjectSpec("java.lang.Integer", strHex));
    		String b = st.nextToken().trim();
    		// The letter "s" makes the first Boolean false and any other letter makes it true;
    		// only "e" makes the last Boolean true. So "x,1F,e,100" yields 31, true, 100L, true.
    		if (b.equalsIgnoreCase("s"))
    			objSpec.addObjectSpec(new ObjectSpec("java.lang.Boolean", "false"));
    		else
    			objSpec.addObjectSpec(new ObjectSpec("java.lang.Boolean", "true"));
    		objSpec.addObjectSpec(new ObjectSpec("java.lang.Long", st.nextToken() + "L"));
 
    		if (b.equalsIgnoreCase("e"))
    			objSpec.addObjectSpec(new ObjectSpec("java.lang.Boolean", "true"));
    		else
    			objSpec.addObjectSpec(new ObjectSpec("java.lang.Boolean", "false"));
    		panel.setComponentValue(objSpec);
    		
    		try {
    			// Builds one instance from the parsed values before the dialog opens, so bad input
    			// returns early.
    			System.out.println(panel.getComponentValue().newInstance().toString());
    		} catch(ObjectBuilderInstanceException e) {
    			System.out.println(" error : " + e);
    			return oldEventValue;
    		}
    		
    		int retVal;
    		// Closing the dialog returns -1, which matches neither test, so the editor is shown
    		// again until OK or Cancel.
    		while(true) {
    			retVal = JOptionPane.showConfirmDialog(null, panel, "Clock Event Editor  " + oldEventValue,JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
        		if (retVal == JOptionPane.CANCEL_OPTION)
        			return oldEventValue;
        		if (retVal == JOptionPane.YES_OPTION)
        			break;
    		} 	
    		
			// Reads the edited values back from the panel; the new event string is the built
			// instance's toString.
			objSpec = panel.getComponentValue();
    		String newEvent = new String();
    		try {
    			newEvent = objSpec.newInstance().toString();
    			System.out.println("readBack:  " + newEvent);
    			return newEvent;
    		} catch(ObjectBuilderInstanceException e) {
    			System.out.println(" error happens : " + e);
    			return oldEventValue;
    		}
    	} catch (ClassNotFoundException  cnfe) {
    		System.out.println( "gov.velvetro.controls.daq.events.ClockEvent " + cnfe);
    		return oldEventValue;
    	}	
    }

    /**
     * Standalone entry point; clearing inAnApplet makes window close exit the JVM.
     */
    public static void main(String[] args) {

        MyLjTest frame = new MyLjTest();
        frame.inAnApplet = false;
        frame.setTitle("MyLjTest");
        frame.setSize(900, 450);
        frame.setVisible(true);
    }
}
