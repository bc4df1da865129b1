/*
 * Builds a Swing editor for a booster monitor configuration: it reads an XML configuration through
 * BoosterMonitorReader, shows the top-level attributes in required and optional text fields, and
 * lists snapshots and accelerator devices in two combo boxes with add, modify, clone and delete
 * buttons. Every node read is kept in objs, while snaps and accs hold the snapshot and device
 * objects in the same order as their combo boxes, so a combo's selected index picks the matching
 * node. A Save command runs checkSettings, which fills values, and then genDocument, which merges
 * the lists into a new document. That document is written to a local file or sent by HTTP PUT.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.applications.SDAViewer.SaveLoadView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;

public class BoosterEntry implements ActionListener {

    protected String name;

    protected String packageName = "gov.velvetro.controls.applications.boosterMonitor";

    private JFrame theFrame;

    /**
     * Top-level attribute names. Index i lines up with required[i] and with values[i] from
     * checkSettings, and the labels built by attrMap follow this same order.
     */
    protected String attributes[] = { "Name", "MaxPerJob", "MaxSnapPerJob", "ThresholdInSigma" };

    /**
     * Parallel to attributes: true places the attribute in the required panel and false in the
     * optional panel. Here only Name is required.
     */
    protected boolean required[] = { true, false, false, false };

    protected boolean preset[] = null;

    /**
     * Every node read from the configuration: devices, snapshots and actions. It is handed to each
     * DeviceEntry window, but genDocument takes only the nodes that are neither AccDevice nor
     * Snapshot from it.
     */
    protected Vector<GNode> objs;

    protected GNode parent;

    protected Vector vpresets;

    private JPanel theMainPanel;

    protected TitledBorder subBorder;

    private JComboBox snapCombo;

    private JComboBox accCombo;

    /**
     * Field k belongs to optionalTextLabels[k]. setTopAttributes and checkSettings both depend on
     * this pairing by position.
     */
    protected Vector<JTextField> optEntryList;

    protected Vector<JTextField> reqEntryList;

    protected JPanel requiredPanel;

    protected JPanel optionalPanel;

    protected JLabel optionalComboLabels[];

    protected JLabel requiredComboLabels[];

    protected JLabel optionalTextLabels[];

    protected JLabel requiredTextLabels[];

    /**
     * Item i is the node shown as item i of snapCombo. Delete removes the same index from both so
     * they stay aligned.
     */
    protected Vector<GNode> snaps;

    protected Vector<GNode> accs;

    private String inFileName = null;

    private String outFileName = "newBoosterMonitorApp.xml";

    /**
     * Parallel arrays of top-level names and values from the reader. They stay null until a
     * configuration has been read.
     */
    private String[] anames;

    private String[] avalues;

    private BoosterMonitorReader gr;

    public void setOutFileName(String name) {
        this.outFileName = name;
    }

    /**
     * Appends the nodes in array order without checking for duplicates, so the same node added
     * twice is stored twice. An empty array leaves objs unchanged.
     */
    public void add(GNode[] p) {

        if (p.length == 0)
            return;

        for (int i = 0; i < p.length; i++) {

            objs.add(p[i]);
        }
    }

    /**
     * Root name passed to XMLDocumentManager and used to build the DTD file name, giving
     * BoosterMonitor.dtd.
     */
    String qname = "BoosterMonitor";

    /**
     * The order of steps matters here. The combos must exist before readConfigFile clears and
     * fills them, and the entry lists must exist before buildPanel, whose attrMap call fills them
     * and copies in any values that were read. With no arguments nothing is read, so the fields
     * stay blank and snaps and accs stay null.
     */
    public BoosterEntry(String[] argv, JFrame frm) {

        objs = new Vector<GNode>();
        accCombo = new JComboBox();
        snapCombo = new JComboBox();

        // The first argument is the configuration path or URL, and the optional second one
        // replaces the output file name.
        if (argv.length > 0) {
            this.readConfigFile(argv[0]);

            if (argv.length > 1)
                this.outFileName = argv[1];
        }

        // Listeners are registered only after the first read, so filling the combos during
        // construction does not reach actionPerformed.
        snapCombo.addActionListener(this);
        accCombo.addActionListener(this);

        theFrame = frm;

        optEntryList = new Vector<JTextField>();
        reqEntryList = new Vector<JTextField>();
        buildPanel();
    }

    /**
     * Clears objs and both combos, parses the file with a new reader, and on success refills objs,
     * accs, snaps and the combos. It returns the reader's execute result unchanged.
     */
    public boolean readConfigFile(String fname) {
        boolean ok;
        boolean rvalue = true;
        this.inFileName = fname;
        System.out.println(this.inFileName);

        objs.clear();

        accCombo.removeAllItems();
        snapCombo.removeAllItems();

        // A new reader is made on each call and kept in gr, which reconfig and getReader use
        // later.
        gr = new BoosterMonitorReader(this.inFileName, packageName);

        ok = gr.execute();

        if (ok) {

            anames = gr.getTopLevelNames();
            avalues = gr.getTopLevelValues();
            // The loop uses the length of anames to index avalues, so the two arrays are expected
            // to be the same length.
            for (int i = 0; i < anames.length; i++) {
                System.out.println(anames[i] + ":" + avalues[i]);
            }

            AccDevice[] a;

            accs = new Vector<GNode>();
            a = gr.getAccDevices();
            // The same device objects go into objs and into accs.
            add(a);
            for (int i = 0; i < a.length; i++) {
                accs.add(a[i]);
                accCombo.addItem(a[i].getName());
                System.out.println("A->" + a[i].getName());
            }
            // Selecting the first item gives Modify, Clone and Delete a target right after
            // loading.
            if (a.length > 0)
                accCombo.setSelectedIndex(0);

            Snapshot[] s;

            snaps = new Vector<GNode>();
            s = gr.getSnapshots();
            add(s);
            for (int i = 0; i < s.length; i++) {
                snaps.add(s[i]);
                snapCombo.addItem(s[i].getName());
                System.out.println("S->" + s[i].getName());
            }

            if (s.length > 0)
                snapCombo.setSelectedIndex(0);

            Action[] actions;
            actions = gr.getActions();

            // Actions go only into objs and get no combo. genDocument picks them up from there.
            this.add(actions);
        }

        // rvalue starts true, so the result is simply ok.
        rvalue &= ok;
        return rvalue;
    }

    /**
     * Lays out three rows: the attribute fields, the snapshot and device buttons, and the command
     * row. attrMap runs only after requiredPanel, optionalPanel and subBorder exist, because it
     * adds to the panels and retitles the border.
     */
    public void buildPanel() {

        JPanel subPanel = null;
        JPanel attPanel = null;
        JPanel attSubPanel = null;

        JPanel cmdPanel = null;

        theMainPanel = new JPanel(new GridLayout(3, 1));

        // attrMap replaces this title text.
        subBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 255, 0)),
                "BosterMonitor Entry");
        subBorder.setTitleColor(new Color(0, 255, 0));

        Border rline = BorderFactory.createLineBorder(new Color(255, 0, 0));
        TitledBorder rborder = BorderFactory.createTitledBorder(rline, "Required");
        rborder.setTitleColor(new Color(255, 0, 0));

        Border bline = BorderFactory.createLineBorder(new Color(0, 0, 255));
        TitledBorder oborder = BorderFactory.createTitledBorder(bline, "Optional");
        oborder.setTitleColor(new Color(0, 0, 255));

        subPanel = new JPanel(new BorderLayout());
        subPanel.setBackground(new Color(200, 255, 200));
        subPanel.setBorder(subBorder);

        attSubPanel = new JPanel(new GridLayout(1, 2));
        attSubPanel.setBackground(new Color(220, 255, 220));
        TitledBorder mborder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 110, 0)),
                "Main");
        mborder.setTitleColor(new Color(0, 110, 0));
        attSubPanel.setBorder(mborder);

        cmdPanel = new JPanel(new FlowLayout());
        cmdPanel.setBackground(new Color(220, 255, 220));

        attPanel = new JPanel(new BorderLayout());
        attPanel.setBackground(new Color(220, 255, 220));

        // Three rows by two columns, holding label and field pairs.
        requiredPanel = new JPanel(new GridLayout(3, 2));
        requiredPanel.setBackground(new Color(255, 220, 220));
        requiredPanel.setBorder(rborder);

        optionalPanel = new JPanel(new GridLayout(3, 2));
        optionalPanel.setBackground(new Color(220, 220, 255));
        optionalPanel.setBorder(oborder);

        this.attrMap();

        JButton buttonReadNew = new JButton("ReadNewConf");
        buttonReadNew.addActionListener(this);

        JLabel blank1 = new JLabel("      ");
        JLabel blank2 = new JLabel("      ");

        attSubPanel.add(requiredPanel);
        attSubPanel.add(optionalPanel);

        attPanel.add(attSubPanel, "North");

        cmdPanel.add(blank1);
        cmdPanel.add(buttonReadNew);
        cmdPanel.add(blank2);

        JPanel devicePanel = new JPanel(new BorderLayout());
        JPanel deviceSubPanel = new JPanel(new GridLayout(1, 2));

        // Five rows: four buttons with the combo below them.
        JPanel snapPanel = new JPanel(new GridLayout(5, 1));
        snapPanel.setBackground(new Color(220, 255, 220));

        JPanel accPanel = new JPanel(new GridLayout(5, 1));
        accPanel.setBackground(new Color(220, 255, 220));

        TitledBorder sborder = BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0, 110, 0)), "Snapshots");
        TitledBorder aborder = BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0, 110, 0)), "AccDevices");

        snapPanel.setBorder(sborder);
        accPanel.setBorder(aborder);

        // The button labels are also the action commands that actionPerformed compares, so
        // renaming a button changes which branch handles it.
        JButton buttonAddSnap = new JButton("Add Snapshot");
        JButton buttonModifySnap = new JButton("Modify Snapshot");
        JButton buttonCloneSnap = new JButton("Clone Snapshot");
        JButton buttonDeleteSnap = new JButton("Delete Snapshot");

        buttonAddSnap.addActionListener(this);
        buttonModifySnap.addActionListener(this);
        buttonCloneSnap.addActionListener(this);
        buttonDeleteSnap.addActionListener(this);

        JButton buttonAddAcc = new JButton("Add AccDevice");
        JButton buttonModifyAcc = new JButton("Modify AccDevice");
        JButton buttonCloneAcc = new JButton("Clone AccDevice");
        JButton buttonDeleteAcc = new JButton("Delete AccDevice");

        buttonAddAcc.addActionListener(this);
        buttonModifyAcc.addActionListener(this);
        buttonCloneAcc.addActionListener(this);
        buttonDeleteAcc.addActionListener(this);

        deviceSubPanel.add(snapPanel);
        deviceSubPanel.add(accPanel);
        devicePanel.add(deviceSubPanel);

        snapPanel.add(buttonAddSnap);
        snapPanel.add(buttonModifySnap);
        snapPanel.add(buttonCloneSnap);
        snapPanel.add(buttonDeleteSnap);
        snapPanel.add(snapCombo);

        accPanel.add(buttonAddAcc);
        accPanel.add(buttonModifyAcc);
        accPanel.add(buttonCloneAcc);
        accPanel.add(buttonDeleteAcc);
        accPanel.add(accCombo);

        theMainPanel.add(attPanel);
        theMainPanel.add(devicePanel);
        theMainPanel.add(cmdPanel);
    }

    /**
     * Creates the labels and fields and adds them to the panels in attribute order. It appends to
     * reqEntryList and optEntryList, so it relies on running once per instance, as buildPanel
     * does.
     */
    private void attrMap() {

        requiredTextLabels = new JLabel[3];
        optionalTextLabels = new JLabel[3];

        Color red = new Color(255, 0, 0);
        Color blue = new Color(0, 0, 255);

        name = "BoosterMonitor";
        subBorder.setTitle(name + " Entry");

        requiredTextLabels[0] = new JLabel(attributes[0]); // Name
        requiredTextLabels[1] = new JLabel("");

        requiredTextLabels[0].setForeground(red);
        requiredTextLabels[1].setForeground(red);

        reqEntryList.add(new JTextField(""));
        reqEntryList.add(new JTextField(""));

        requiredPanel.add(requiredTextLabels[0]);
        requiredPanel.add(reqEntryList.get(0));

        requiredPanel.add(requiredTextLabels[1]);
        requiredPanel.add(requiredTextLabels[1]);

        // Optional labels follow attributes 1 to 3 in order. checkSettings relies on this when it
        // counts nopt.
        optionalTextLabels[0] = new JLabel(attributes[1]); // MaxPerJob
        optionalTextLabels[1] = new JLabel(attributes[2]); // MaxSnapPerJob
        optionalTextLabels[2] = new JLabel(attributes[3]); // ThresholdInSigma

        optionalTextLabels[0].setForeground(blue);
        optionalTextLabels[1].setForeground(blue);
        optionalTextLabels[2].setForeground(blue);

        optEntryList.add(new JTextField(""));
        optEntryList.add(new JTextField(""));
        optEntryList.add(new JTextField(""));

        optionalPanel.add(optionalTextLabels[0]);
        optionalPanel.add(optEntryList.get(0));
        optionalPanel.add(optionalTextLabels[1]);
        optionalPanel.add(optEntryList.get(1));
        optionalPanel.add(optionalTextLabels[2]);
        optionalPanel.add(optEntryList.get(2));

        // This does nothing when no configuration has been read yet.
        setTopAttributes();
    }

    /**
     * For each known attribute, it finds the first entry in anames with the same name, then the
     * label with that text, and writes the value into the field at that label's index. For
     * example, anames {"MaxPerJob","Name"} with avalues {"5","B1"} sets the required field 0 to
     * "B1" and the optional field 0 to "5". Names not in attributes are ignored, and attributes
     * missing from the file keep their current text.
     */
    private void setTopAttributes() {
        String an[] = anames;
        String av[] = avalues;

        if ((an == null) || (av == null))
            return;

        for (int i = 0; i < attributes.length; i++) {
            for (int j = 0; j < an.length; j++) {
                if (attributes[i].equals(an[j])) {
                    if (required[i]) {
                        for (int k = 0; k < requiredTextLabels.length; k++) {
                            if (requiredTextLabels[k].getText().equals(an[j])) {
                                reqEntryList.get(k).setText(av[j]);
                                System.out.println("Required " + an[j] + ":" + av[j]);
                                break;
                            }
                        }
                    }
                    else {
                        for (int k = 0; k < optionalTextLabels.length; k++) {
                            if (optionalTextLabels[k].getText().equals(an[j])) {
                                optEntryList.get(k).setText(av[j]);
                                System.out.println("Optional " + an[j] + ":" + av[j]);
                                break;
                            }
                        }
                    }
                    // Only the first occurrence of a repeated name in anames is used.
                    break;
                }
            }
        }
    }

    /**
     * Runs only when a frame reference is already set. It then replaces that reference with a new
     * window holding the main panel. Closing that window ends the whole program through
     * System.exit.
     */
    public void createFrame() {

        if (theFrame != null) {

            theFrame = new JFrame();

            theFrame.setTitle("Device Entry Window");
            theFrame.getContentPane().add(theMainPanel);
            theFrame.setVisible(true);
            theFrame.setSize(500, 400);

            theFrame.addWindowListener(new WindowAdapter() {

                public void windowClosing(WindowEvent e) {
                    System.out.println("Bye");
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Returns an empty visible 500 by 400 window, and the caller adds the content afterwards, as
     * main does. Closing it calls System.exit.
     */
    public JFrame createExtFrame() {

        JFrame frame = new JFrame();

        frame.setTitle("External Device Entry Window");
        frame.setVisible(true);
        frame.setSize(500, 400);

        frame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                System.out.println("Bye");
                System.exit(0);
            }
        });

        return frame;
    }

    public JPanel getMainPanel() {

        return theMainPanel;
    }

    public void setTheFrame(JFrame frame) {
        theFrame = frame;
    }

    /**
     * Keeps the part of inFileName up to and including its last '/', appends outFileName, prefixes
     * out_base and sends xmlString there by HTTP PUT. For example, "dir/sub/conf.xml" gives
     * out_base + "dir/sub/newBoosterMonitorApp.xml", and a name with no '/' gives out_base +
     * outFileName. It returns true only for status 200, and any exception is printed and gives
     * false.
     */
    public boolean servletWrite(String xmlString) {
        boolean rvalue = true;

        try {
            int idx = this.inFileName.lastIndexOf("/");
            String out_path = this.inFileName.substring(0, idx + 1);
            String out_loc = out_base + out_path + this.outFileName;
            System.out.println("Will write file to url: " + out_loc);

            URL url_out = new URL(out_loc);
            HttpURLConnection conn_out = (HttpURLConnection) url_out.openConnection();

            conn_out.setRequestMethod("PUT");
            conn_out.setDoOutput(true);
            conn_out.setDoInput(true);
            // Initiate connection
            conn_out.connect();

            // OutputStreamWriter without a charset encodes with the platform default.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(conn_out.getOutputStream()));

            out.println(xmlString);
            out.flush();

            // The body is closed before getResponseCode, which reads the server's reply.
            out.close();

            int response = conn_out.getResponseCode();
            System.out.println("Put response is " + response);

            conn_out.disconnect();

            if (response != HttpURLConnection.HTTP_OK) {
                rvalue = false;
            }
        }
        catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
            e.printStackTrace();
            rvalue = false;
        }
        return rvalue;
    }

    /**
     * Dispatches on the action command string. Buttons send their label text and the combos send
     * "comboBoxChanged". The Modify, Clone and Delete branches act on the selected index and do
     * nothing when it is -1, which is the case for an empty combo.
     */
    public void actionPerformed(ActionEvent evt) {

        System.out.println(evt.getActionCommand());

        if (evt.getActionCommand().equals("comboBoxChanged")) {
            System.out.println("New selection");
        }
        else if (evt.getActionCommand().equals("Add Snapshot")) {

            String typ = "Snapshot";
            DeviceEntry pt = new DeviceEntry(objs, typ, snaps, snapCombo);
            pt.createFrame();

            pt.newDevice(new Snapshot());
        }
        else if (evt.getActionCommand().equals("Modify Snapshot")) {

            int idx = snapCombo.getSelectedIndex();

            if (idx != -1) {
                // The combo index is used directly on snaps, which relies on both holding items in
                // the same order.
                Snapshot oldsnap = (Snapshot) snaps.get(idx);

                String typ = "Snapshot";
                DeviceEntry pt = new DeviceEntry(objs, typ, snaps, snapCombo);
                pt.createFrame();

                pt.modifyDevice(new Snapshot(), oldsnap);
            }
        }
        else if (evt.getActionCommand().equals("Clone Snapshot")) {

            int idx = snapCombo.getSelectedIndex();

            if (idx != -1) {
                Snapshot oldsnap = (Snapshot) snaps.get(idx);

                String typ = "Snapshot";
                DeviceEntry pt = new DeviceEntry(objs, typ, snaps, snapCombo);
                pt.createFrame();
                pt.cloneDevice(new Snapshot(), oldsnap);
            }
        }
        else if (evt.getActionCommand().equals("Delete Snapshot")) {

            int idx = snapCombo.getSelectedIndex();

            if (idx != -1) {

                // objs is left unchanged here, but genDocument takes snapshots only from snaps, so
                // the removed snapshot is not written.
                snaps.remove(idx);
                snapCombo.removeItemAt(idx);

                snapCombo.repaint();
            }
        }
        else if (evt.getActionCommand().equals("Add AccDevice")) {
            String typ = "AccDevice";
            DeviceEntry pt = new DeviceEntry(objs, typ, accs, accCombo);
            pt.createFrame();

            pt.newDevice(new AccDevice());
        }
        else if (evt.getActionCommand().equals("Modify AccDevice")) {
            int idx = accCombo.getSelectedIndex();

            if (idx != -1) {

                AccDevice oldacc = (AccDevice) accs.get(idx);

                String typ = "AccDevice";
                DeviceEntry pt = new DeviceEntry(objs, typ, accs, accCombo);
                pt.createFrame();

                pt.modifyDevice(new AccDevice(), oldacc);
            }
        }
        else if (evt.getActionCommand().equals("Clone AccDevice")) {
            int idx = accCombo.getSelectedIndex();

            if (idx != -1) {

                AccDevice oldacc = (AccDevice) accs.get(idx);

                String typ = "AccDevice";
                DeviceEntry pt = new DeviceEntry(objs, typ, accs, accCombo);
                pt.createFrame();
                pt.cloneDevice(new AccDevice(), oldacc);
            }
        }
        else if (evt.getActionCommand().equals("Delete AccDevice")) {
            int idx = accCombo.getSelectedIndex();

            if (idx != -1) {
                accs.remove(idx);
                accCombo.removeItemAt(idx);
                accCombo.repaint();
            }
        }
        else if (evt.getActionCommand().equals("Save")) {

            // checkSettings must run before genDocument, because it fills the values array that
            // genDocument reads.
            String emsg = this.checkSettings();

            if (!emsg.equals("")) {
                System.err.println("Not all required attributes set:");
                System.err.println(emsg);
            }
            else {
                Document doc = this.genDocument();

                if (doc != null) {

                    String dtdRef = null;
                    // Joins the base and the file name with exactly one '/', whether or not
                    // dtdBase already ends with one.
                    if (!dtdBase.endsWith("/")) {
                        dtdRef = dtdBase + "/" + qname + ".dtd";
                    }
                    else {
                        dtdRef = dtdBase + qname + ".dtd";
                    }

                    System.out.println("ref: " + dtdRef);

                    QXMLWriter writer = new QXMLWriter(doc, this.outFileName, dtdRef);
                    writer.buildXMLString();
                    // Only XML that passes validation is saved. Otherwise the generated text is
                    // printed to the console.
                    if (writer.validateXMLString()) {

                        // test for http
                        if (this.inFileName.startsWith("http:")) {

                            String xmlString;
                            xmlString = writer.getXMLString();

                            servletWrite(xmlString);
                        }
                        else {
                            writer.write();
                        }
                    }
                    else {
                        System.out.println("Testing...");

                        System.out.println(writer.getXMLString());
                    }
                }
            }
        }
        else if (evt.getActionCommand().equals("ReadNewConf")) {
            newConfDialog();
        }
        else if (evt.getActionCommand().equals("Quit")) {
            if (theFrame != null) {
                theFrame.dispose();
            }
        }
    }

    /**
     * Shows a SaveLoadView and takes its result. A null or empty result leaves everything
     * unchanged. After a successful read, setTopAttributes refreshes the fields, and the panel is
     * redrawn even when the read fails, since the combos were already cleared.
     */
    public void newConfDialog() {

        SaveLoadView slv = new SaveLoadView();
        slv.setMode(0);
        slv.setVisible(true);

        String newFile = slv.getResult();

        if ((newFile != null) && (!newFile.equals(""))) {
            if (this.readConfigFile(newFile)) {
                this.setTopAttributes();
            }
            theMainPanel.updateUI();
        }
    }

    String values[] = null;

    /**
     * Walks attributes in order, reading required values from reqEntryList and optional values
     * from optEntryList with separate counters, and stores them in values. It returns an empty
     * string when all is well, and otherwise one "<Name>" per empty required attribute, so a blank
     * Name field gives "<Name>".
     */
    public String checkSettings() {

        String emsg = "";

        values = new String[attributes.length];

        int nopt = 0;
        int nreq = 0;

        for (int i = 0; i < attributes.length; i++) {

            if (required[i]) {
                if (reqEntryList.get(nreq) instanceof JTextField) {
                    values[i] = reqEntryList.get(nreq).getText();
                }

                nreq++;
            }
            else {
                if (optEntryList.get(nopt) instanceof JTextField) {
                    values[i] = optEntryList.get(nopt).getText();
                }

                nopt++;
            }

            System.out.println(attributes[i] + "=" + values[i]);

            // Only required attributes are checked. A blank optional field stays "" in values.
            if (required[i] && values[i].equals(""))
                emsg += "<" + attributes[i] + ">";
        }

        return emsg;
    }

    /**
     * Builds a new document from the current settings and hands it to the existing reader for
     * reprocessing, so a configuration must have been read first to set gr. It returns true only
     * when a document was built.
     */
    public boolean reconfig() {

        boolean rvalue = false;

        String emsg = this.checkSettings();

        if (!emsg.equals("")) {
            System.err.println("Not all required attributes set:");
            System.err.println(emsg);
        }
        else {
            Document doc = this.genDocument();

            if (doc != null) {

                gr.setDocument(doc);

                gr.processDoc();
                rvalue = true;
            }
        }

        return rvalue;
    }

    /**
     * Builds the output in the order devices, snapshots, then the remaining nodes from objs, and
     * returns null if anything throws. values must already be set by checkSettings; if it is still
     * null, the loop over it throws inside the try and the method returns null.
     */
    public Document genDocument() {

        Document doc = null;

        try {
            System.out.println("Size: " + objs.size());

            for (int i = 0; i < objs.size(); i++) {
                System.out.println(objs.get(i).getNodeName());
            }

            for (int i = 0; i < values.length; i++) {
                System.out.println(attributes[i] + ":" + values[i]);
            }

            XMLDocumentManager dman = new XMLDocumentManager(qname, dtdBase);
            Vector<GNode> newObjs = new Vector<GNode>();

            for (int i = 0; i < accs.size(); i++) {
                newObjs.add(accs.get(i));
            }

            for (int i = 0; i < snaps.size(); i++) {
                newObjs.add(snaps.get(i));
            }

            // Devices and snapshots come only from accs and snaps, so deletions made through the
            // combos apply and no node is added twice.
            for (int i = 0; i < objs.size(); i++) {
                if (!(objs.get(i) instanceof AccDevice) && !(objs.get(i) instanceof Snapshot)) {
                    newObjs.add(objs.get(i));
                }
            }

            dman.setExternalObjects(newObjs);
            dman.setTopLevel(attributes, values);
            dman.buildTree();
            doc = dman.getDocument();
        }
        catch (Exception e) {
            System.err.println("Unable to generate document in BoosterEntry :" + e);
        }

        return doc;
    }

    public BoosterMonitorReader getReader() {

        return gr;
    }

    /**
     * Builds the editor with no frame, places its panel in a new external window, and stores that
     * window so the Quit command can dispose it.
     */
    public static void main(String argv[]) {
        BoosterEntry pt = new BoosterEntry(argv, null);
        JFrame frame = pt.createExtFrame();
        JPanel mp = pt.getMainPanel();
        frame.getContentPane().add(mp);
        pt.setTheFrame(frame);
    }

    /**
     * Base location for the DTD reference and for XMLDocumentManager. A trailing '/' is optional,
     * because the Save branch adds one when it is missing.
     */
    static final String dtdBase = "http://controls.example/controls/dtd/";

    /**
     * Prefix for the PUT target in servletWrite. The relative path taken from inFileName is
     * appended to it.
     */
    public static String out_base = "http://viewer.example/SDA_Viewer/save_views?url=";
}
