/*
 * Builds a two-tab Swing window for running scripts and viewing a request log. The Script tab
 * hands the script text and three substitution fields to one ScriptTask, and the Log tab fills the
 * shared table jt through one LogTask; both tasks run on a four-thread pool and get the DaqUser
 * obtained in the constructor. The file actions registered in jbInit work on the same fields as
 * the tabs: scriptArea, jt and logScript. logScript is written when a log read finishes or a log
 * file is loaded, and it is read when the log is saved. fillLogFromLoad turns tab-separated log
 * text into the table's five columns, converting the three time columns from epoch milliseconds to
 * UTC dates.
 */
package gov.velvetro.controls.applications.aclviewer;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.acldev.AclRequest;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.kerberos.protocol.Init;
import gov.velvetro.controls.tools.logging.LogInit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class AclViewer extends JControlsFrame
{
    /**
     * The value is fixed when the class loads, from the current time in milliseconds and a random
     * integer from 0 to 999, e.g. "AclID:AclViewer:1700000000000:42".
     */
    public static final String ACLID = "AclID:AclViewer:" + System.currentTimeMillis() + ":" + ((int)(1000.0*Math.random()));

    /**
     * Obtained from ApplicationManager in the constructor and passed to both the ScriptTask and
     * the LogTask, so both tabs read as the same user.
     */
    public DaqUser user;
    private JFrame frame = new JFrame("ACL DEV");

    private JTabbedPane ourTabbedPane;

    private JPanel masterContainer; //Contains the tabbed Pane
    private JPanel script;
    private JPanel log;

    JTextArea scriptArea; //Where the ACL Script is
    JTextArea readArea; // Where the ACL Script was sent

    /**
     * The Execute and Update buttons submit their tasks here, so device reads and script runs
     * happen off the Swing event thread.
     */
    ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Column 4 holds the raw request text; the Log tab's mouse-over handler reads it back from
     * that index.
     */
    String[] columnNames = {"Requester", "Date Start", "Date Complete", "Date Canceled", "Reqest"};

    /**
     * The model starts with 1000 blank rows; loading a log clears it and grows it when needed,
     * and rows are filled by index.
     */
    DefaultTableModel tableModel = new DefaultTableModel(columnNames, 1000);
    /**
     * Shared by the Log tab, LogTask and fillLogFromLoad; it is final so the anonymous listeners
     * can capture it.
     */
    final JTable jt = new JTable(tableModel);

    /**
     * Raw text of the last log read or loaded; it stays null until one of those happens.
     */
    String logScript;

    /**
     * ApplicationManager is initialised with the command-line arguments before the frame is built,
     * because the constructor asks it for the DaqUser.
     */
    public static void main(String[] args)
    {
        ApplicationManager.init(args);
        AclViewer AppGUI = new AclViewer(); //Starts GUI
        AppGUI.setVisible(true);
    }

    public AclViewer()
    {
        // Kerberos is enabled before the DaqUser is fetched, so later data acquisition requests
        // use it.
        Init.enableKerberosAuthentication();

        // Both properties are set process-wide before any data acquisition classes are used in
        // this constructor.
        System.setProperty("SybaseServer.allowDatalog", "false");
        System.setProperty("DbServer.useDirect", "false");

        // Each logger name is set to FINE; the kerberos entry sits under gov.velvetro.controls and
        // gets the same level explicitly.
        Map<String,Level> logs = new HashMap<String,Level>();
        logs.put("sun.net.www.protocol", Level.FINE);
        logs.put("gov.velvetro.controls", Level.FINE);
        logs.put("gov.velvetro.controls.kerberos", Level.FINE);
        LogInit.initializeLogs(logs);

        user = (DaqUser) ApplicationManager.getDaqUser();
        // The 900x500 size set next is later replaced by pack(), which sizes the frame to the
        // preferred sizes of the tabs.
        setVisible(true);
        setSize(900,500);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The content pane holds only the tabbed pane, which sits in the centre and takes all the
        // space.
        masterContainer = (JPanel) this.getContentPane();
        masterContainer.setLayout(new BorderLayout());
        ourTabbedPane = new JTabbedPane();
        masterContainer.add(ourTabbedPane, BorderLayout.CENTER);

        //Initialize tabs on GUI
        createScriptTab(ourTabbedPane, user);
        // The Script tab is built first and the Log tab second, so Script is at tab index 0 and
        // Log at index 1; both builders store the same pane in ourTabbedPane.
        createLogTab(ourTabbedPane, user);

        //Set GUI Settings
        masterContainer.validate();
        setVisible(true);
        // pack runs after both tabs exist so their preferred sizes decide the window size.
        pack();
        masterContainer.repaint();

    }

    /**
     * Registers five named actions in the frame's action map: load/save for the script and
     * load/save for the log, plus Exit, whose handler body is empty.
     */
    protected void jbInit() throws Exception
    {
        //File menu Actions
        getActionMap().put("LoadAction",  new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {//When triggered, opens file explorer window to use to load script

                JFileChooser chooser = new JFileChooser();
                chooser.showOpenDialog(null);
                String path = chooser.getSelectedFile().toString();

                try
                {//Reads from file and sets the text of the appropriate JTextAreas
                    FileInputStream fstream = new FileInputStream(path);
                    DataInputStream in = new DataInputStream(fstream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String strLine;

                    // Clearing first makes a load replace the text area contents instead of
                    // appending to them.
                    scriptArea.setText(null);

                    // readLine strips both "\n" and "\r\n", and "\n" is appended back, so the text
                    // area always holds "\n" line ends whatever the file used.
                    while ((strLine = br.readLine()) != null)
                    {
                        scriptArea.append(strLine + "\n");
                    }

                    // Closing the outer stream also closes the FileInputStream it wraps.
                    in.close();

                }
                catch (FileNotFoundException c)
                {
                }
                catch (IOException d)
                {
                }
            }

        });

        // Writes the script text area to the chosen path with ".txt" always appended, so choosing
        // "run.txt" writes "run.txt.txt".
        getActionMap().put("SaveAction",
                            new AbstractAction()
        {
                public void actionPerformed(ActionEvent e)
                {//Allows saving and storing of what is in the Script text area
                    //Works the same way as the load function

                    JFileChooser chooser = new JFileChooser();
                    chooser.showSaveDialog(null);

                    String path = chooser.getSelectedFile().getPath();

                    File f = new File(path + ".txt");
                    try
                    {
                        BufferedWriter out = new BufferedWriter(new FileWriter(f));

                        String newline = System.getProperty("line.separator");
                        // The text area uses "\n" internally; each one is replaced with the
                        // platform separator, e.g. "\r\n" on Windows.
                        out.write(scriptArea.getText().replaceAll("\n", newline));
                        out.flush();
                    }
                    catch (Exception b)
                    { }
                }
            }
        );

        // Reads a saved log file into one "\n"-joined string, shows it in the table, and keeps it
        // as logScript so Save Log writes the same text back.
        getActionMap().put("LoadLogAction",  new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {

                    JFileChooser chooser = new JFileChooser();
                    chooser.showOpenDialog(null);
                    String path = chooser.getSelectedFile().toString();

                try
                {
                    FileInputStream fstream = new FileInputStream(path);
                    DataInputStream in = new DataInputStream(fstream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));

                    String strLine;
                    StringBuilder builder = new StringBuilder();
                    while ((strLine = br.readLine()) != null)
                    {
                        builder.append(strLine + "\n");
                    }
                    String script = builder.toString();

                    // The table is filled before logScript is assigned, so if parsing throws (a
                    // bad number or a short row), logScript keeps its previous value.
                    fillLogFromLoad(script, jt);
                    logScript = script;

                    in.close();

                }
                catch (FileNotFoundException c)
                {
                }
                catch (IOException d)
                {
                }
            }

        });

        // Writes logScript to the chosen path with ".txt" appended and reports the result in a
        // dialog, either success or failure.
        getActionMap().put("SaveLogAction",
                            new AbstractAction()
        {
                public void actionPerformed(ActionEvent e)
                {

                    JFileChooser chooser = new JFileChooser();
                    chooser.showSaveDialog(null);

                    String path = chooser.getSelectedFile().getPath();

                    File f = new File(path + ".txt");
                    try
                    {
                        BufferedWriter out = new BufferedWriter(new FileWriter(f));
                        // logScript is set when a LogTask run finishes or a log is loaded; before
                        // that it is null, write throws, and the error dialog below is shown.
                        out.write(logScript);
                        out.flush();
                        // Reached only after write and flush return without throwing.
                        JOptionPane.showMessageDialog(ourTabbedPane, "Log Saved Successfully");
                    }
                    catch (Exception b)
                    {
                        JOptionPane.showMessageDialog(ourTabbedPane, "Log could not be saved successfully", "Saving Error",  JOptionPane.ERROR_MESSAGE);
                    }


                }
            }
        );

        getActionMap().put("Exit",
                            new AbstractAction()
        {
                public void actionPerformed(ActionEvent e)
                {

                }
            }
        );
    }
    /**
     * Each line is split on tabs; the fields are the requester, three epoch-millisecond times (-1
     * for none) and the request. For example, "node:op\t0\t-1\t-1\tab\tcd" becomes "op", "Jan,Thu
     * 1,1970 12:00 AM", " ", " ", "abcd". A row with fewer than five fields, or a time that is not
     * a long, throws out of this method.
     */
    public void fillLogFromLoad(String script, JTable jt)
    {
        //Same as LogTask.fillLog, but based on string parse instead

        String[] rows = script.split("\\r?\\n");
        // Accepts both "\n" and "\r\n" line ends, and String.split drops trailing empty lines.
        String[][] cols = new String[rows.length][];

        //Compounds the big column into the last column
        for(int i=0; i<rows.length; i++)
        {
            cols[i] = rows[i].split("\t");

            // Any tab inside the request field split it into extra parts; they are joined back
            // onto column 4 with no tab between them, e.g. "ab" and "cd" give "abcd".
            for(int f=5; f<cols[i].length; f++)
            {
                StringBuilder builder = new StringBuilder();
                builder.append(cols[i][4]);
                builder.append(cols[i][f]);
                cols[i][4] = builder.toString();
            }
        }
        DefaultTableModel model = (DefaultTableModel) jt.getModel();
        // Setting the count to zero first discards all old rows. The new count is at least 1000
        // rows, or one row per line when the file is longer, so rows from an earlier, longer log
        // do not remain.
        model.setRowCount(0);
        model.setRowCount(Math.max(1000, cols.length));

        //Filters the times and puts the appropriate data into the jTable
        for(int i=0; i<cols.length; i++)
        {
            for(int j=0; j<5; j++)
            {
                // Only columns 1 to 3 are treated as times, and -1 there means no time and is left
                // for the blanking step below.
                if(j>0 && j<4 && !cols[i][j].trim().equals("-1"))
                {
                    long l = Long.valueOf(cols[i][j]);
                    Date date = new Date(l);
                    // The pattern uses English month and day names and is fixed to UTC, so output
                    // does not depend on the machine's locale or zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM,EEE d,yyyy h:mm a", java.util.Locale.ENGLISH);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    cols[i][j] = dateFormat.format(date);
                }

                // Only the text after the first colon is kept: "a:b:c" becomes "b"; text without a
                // colon is left unchanged.
                if(j==0)
                {
                    String[] parts = cols[i][j].split(":");
                    if(parts.length>1)
                    {
                        cols[i][j] = parts[1];
                    }
                }

                // This runs after the date conversion, so only the raw "-1" markers in any column
                // are shown as a blank cell.
                if(cols[i][j].trim().equals("-1"))
                {
                    cols[i][j] = " ";
                }

                // Line i of the text goes to table row i, so the table order matches the file
                // order.
                jt.setValueAt(cols[i][j], i, j);
            }
        }

    }
    /**
     * Builds the Script tab: the script editor with three substitution fields below it, an output
     * area beside it, and Execute/Cancel buttons. One ScriptTask is created here and reused for
     * every Execute.
     */
    public void createScriptTab(JTabbedPane ourTabbedPane, DaqUser user)
    {
        this.ourTabbedPane = ourTabbedPane;

        // GridLayout ignores the BorderLayout constraints used when adding to this panel, so the
        // script panel and output pane take equal cells in the order they are added.
        JPanel scriptMain = new JPanel(new GridLayout(1, 2)); //Main panel for the script section

        JPanel scriptContainer = new JPanel(new GridLayout(1, 2)); //Panel that holds Execute and Cancel buttons

        JButton executeB = new JButton("Execute");
        JButton cancelB = new JButton("Cancel");

        //Three text fields represent what will be sent to the ACL
        JTextField subDevice = new JTextField();
        JTextField subString = new JTextField();
        JTextField subSymbol = new JTextField();

        // A preferred width of 10 is only a minimum hint; HORIZONTAL fill with weightx 0.5
        // stretches each field across its grid cell.
        subDevice.setPreferredSize(new Dimension(10,20));
        subString.setPreferredSize(new Dimension(10,20));
        subSymbol.setPreferredSize(new Dimension(10,20));

        // Prefills the symbol field with "$_value", which is passed to ScriptTask as its first
        // substitution field.
        subSymbol.setText("$_value");

        JLabel devices = new JLabel("Define Devices");
        JLabel symbols = new JLabel("Define Symbols");
        JLabel strings = new JLabel("Define Strings");

        // Three rows each have a label in column 0 with weight 0 and a field in column 1 with
        // weight 0.5. The same constraints object is reused because GridBagLayout copies the
        // constraints on each add, and ipadx 10 stays set for every cell.
        JPanel substituterPanel = new JPanel(new GridBagLayout());
        GridBagConstraints z = new GridBagConstraints();
        z.fill = GridBagConstraints.HORIZONTAL;
        z.gridx = 0;
        z.gridy = 0;
        z.ipadx = 10;
        z.weightx = 0.0;
        substituterPanel.add(devices, z);

        z.fill= GridBagConstraints.HORIZONTAL;
        z.gridy= 0;
        z.gridx= 1;
        z.weightx = 0.5;
        substituterPanel.add(subDevice, z);

        z.fill = GridBagConstraints.HORIZONTAL;
        z.gridx = 0;
        z.gridy = 1;
        z.ipadx = 10;
        z.weightx = 0.0;
        substituterPanel.add(symbols, z);

        z.fill= GridBagConstraints.HORIZONTAL;
        z.gridy= 1;
        z.gridx= 1;
        z.weightx = 0.5;
        substituterPanel.add(subSymbol, z);

        z.fill = GridBagConstraints.HORIZONTAL;
        z.gridx = 0;
        z.gridy = 2;
        z.ipadx = 10;
        z.weightx = 0.0;
        substituterPanel.add(strings, z);

        z.fill= GridBagConstraints.HORIZONTAL;
        z.gridy= 2;
        z.gridx= 1;
        z.weightx = 0.5;
        substituterPanel.add(subString, z);




        JScrollPane subPane = new JScrollPane(substituterPanel);

        // The text areas are created here, so the script load/save actions that use scriptArea
        // depend on this method having run.
        scriptArea = new JTextArea();
        readArea = new JTextArea();

        scriptArea.setText("Script Area");
        readArea.setText("Read Area");

        //TextAreas should not have lines overflow from the bounds
        scriptArea.setLineWrap(true);
        scriptArea.setWrapStyleWord(true);

        JScrollPane scriptScrollPane = new JScrollPane(scriptArea);
        JScrollPane readScrollPane = new JScrollPane(readArea);

        JPanel sPane = new JPanel(new BorderLayout());

        sPane.add(scriptScrollPane, BorderLayout.CENTER);
        // The substitution panel is added directly, not through its scroll pane, and sits below
        // the script editor.
        sPane.add(substituterPanel, BorderLayout.SOUTH);

        scriptMain.add(sPane, BorderLayout.WEST);
        scriptMain.add(readScrollPane, BorderLayout.EAST);

        // Like scriptMain, this panel uses GridLayout, so Execute takes the left cell and Cancel
        // the right cell by order of adding.
        scriptContainer.add(executeB, BorderLayout.WEST);
        scriptContainer.add(cancelB, BorderLayout.EAST);

        JPanel scriptMainContainer = new JPanel();
        // A component has only one parent, so adding scriptContainer to internalPanel below takes
        // it out of this panel again.
        scriptMainContainer.add(scriptContainer,BorderLayout.SOUTH);

        JPanel internalPanel = new JPanel(new BorderLayout());
        internalPanel.add(scriptMain, BorderLayout.CENTER);
        internalPanel.add(scriptContainer, BorderLayout.SOUTH);

        JScrollPane scrollPane = new JScrollPane(internalPanel);

        // internalPanel itself becomes the tab content, not a scroll pane around it.
        ourTabbedPane.add(internalPanel, "Script ");

        // The text fields are passed in the order symbol, device, string, matching ScriptTask's
        // parameters. The ScriptTask and its ACL are created once, so Execute and Cancel act on
        // the same ACL object.
        ScriptTask scriptTask = new ScriptTask(user, scriptArea, readArea, subSymbol, subDevice, subString);

        //Button events
        executeB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {//Starts executing script
                try
                {
                    // The cancel flag is cleared before each submit, so an earlier Cancel does not
                    // stop the new run.
                    scriptTask.acl.setCancel(false);
                    executor.submit(scriptTask);
                }
                catch(Exception f)
                {
                }
            }
        });

        cancelB.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {//Cancels ACL
                try
                {
                    // Cancel only sets the flag on the shared ACL; the run stops only where ACL
                    // checks that flag.
                    scriptTask.acl.setCancel(true);
                }
                catch(Exception f)
                { }
            }
        });

        internalPanel.setSize(500,400);
        internalPanel.validate();
        internalPanel.setVisible(true);
        internalPanel.repaint();
    }

    /**
     * Builds the Log tab: a strip with Update and Cancel buttons and a field that shows the ACL
     * code of the row under the mouse, above the shared table jt.
     */
    public void createLogTab(JTabbedPane ourTabbedPane, DaqUser user) {
        this.ourTabbedPane = ourTabbedPane;

        JTextField text = new JTextField("Mouse Over Table Cell", 15);

        JPanel scriptPanels = new JPanel();

        JPanel logPanel = new JPanel(new GridLayout(1, 1)); //Main panel for the log tab

        JPanel panel = new JPanel(); //Panel that goes over the JTable

        GridBagConstraints q = new GridBagConstraints();

        JButton updateB = new JButton("Update");
        JButton cancelB = new JButton("Cancel");

        String[] columnNames = {"Requester",
                "Date Start",
                "Date Complete",
                "Date Canceled",
                "Reqest"};

        JScrollPane jScrollPane = new JScrollPane(jt);
        panel.setLayout(new BorderLayout());
        // The strip is given a preferred height of 30 at the top of the tab, and the table takes
        // the rest.
        panel.setPreferredSize(new Dimension(80, 30));
        panel.add(updateB, BorderLayout.WEST);
        panel.add(cancelB, BorderLayout.EAST);
        panel.add(text, BorderLayout.CENTER);

        logPanel.setLayout(new BorderLayout());
        logPanel.add(jScrollPane, BorderLayout.CENTER);
        logPanel.add(panel, BorderLayout.PAGE_START);

        ourTabbedPane.add(logPanel, "Log");

        // The frame is passed in so the task can store the finished log text in logScript for Save
        // Log.
        LogTask logTask = new LogTask(user, jt, this);

        JFileChooser jj = new JFileChooser();

        updateB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                try {
                    // Clears the flag before each submit, so a previous Cancel does not end the
                    // new read at once; the same LogTask is submitted each time.
                    logTask.cancel = false;
                    executor.submit(logTask);
                } catch (Exception f) {
                }
            }
        });

        cancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                try {
                    logTask.setCancel(true);
                } catch (Exception f) {
                }
            }
        });

        // Only column 4 of the hovered row is read, so any cell of a row shows that row's request.
        // Its text is parsed with AclRequest, and the ACL code from the parsed script info goes
        // into the field.
        jt.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                Point p = e.getPoint();
                int row = jt.rowAtPoint(p);
                int col = jt.columnAtPoint(p);
                String val = (String)jt.getValueAt(row, 4);
                AclRequest aclRequest = new AclRequest();
                aclRequest.parse(val);
                String aclCode = aclRequest.scriptInfo.ACLCode;
                text.setText(aclCode);


            }

        });

    }
}
