/*
 * Swing panel for editing one scalar device entry: its case, data event, length and offset. It
 * writes changes to a database table through Utilities.commitToDB. The edit type picks both the
 * rows laid out and the apply path: type 0 builds an SQL insert or update for one device, type 1
 * fills currentNode and hands it to the bulk insert frame, and type 2 gathers possibly blank
 * values and passes them to the search results frame. The methods share currentNode, the adding
 * flag and caseMap, which fillCaseCombo fills from the shared SDAEdit usage selection, and
 * valuesOk, checkLength and checkOffset gate each apply path. showForAdd or updateData must run
 * before apply so that currentNode is set.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.applications.notify.tools.WholeNumberField;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.StateEvent;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

class ScalarInfoPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Holds this panel so the anonymous picker-button listener can pass it to EventPickerWindow,
     * which later calls pickedDataEvent on it.
     */
    JPanel instance = null;
    JPanel deviceNamePanel = new JPanel();
    JLabel fermiNameL = new JLabel();
    JLabel deviceDescL = new JLabel();
    JLabel addedLabel = new JLabel();
    JLabel modifiedLabel = new JLabel();
    JLabel caseLabel = new JLabel("Case:");
    /**
     * caseCB and caseL are placed in the same grid cell. Only one is visible at a time: the combo
     * while adding, the read-only label otherwise.
     */
    JComboBox caseCB = new JComboBox();
    JLabel caseL = new JLabel();
    JLabel dataEventLabel = new JLabel("Data Event:");
    JTextField dataEventField = new JTextField(20);
    JButton dataEventButton = new JButton("Pick One");
    JLabel lengthLabel = new JLabel("Length");
    /**
     * Apply paths read these fields with Integer.parseInt, so any non-blank text reaching them
     * must be a whole number.
     */
    JTextField lengthField = new WholeNumberField(0, 12);
    JLabel offsetLabel = new JLabel("Offset");
    JTextField offsetField = new WholeNumberField(0, 12);
    JLabel numberLabel = new JLabel("Number Of Elements");
    JLabel indexLabel = new JLabel("Index");
    /**
     * These two radio buttons only swap which labels sit beside the same two fields. In either
     * mode the values are stored and committed as length and offset.
     */
    JRadioButton lengthoffset = new JRadioButton("Enter length/offset");
    JRadioButton indexnum = new JRadioButton("Or number/index");
    ButtonGroup lengthnumGroup = new ButtonGroup();
    /**
     * One listener instance is attached to the data event, length and offset documents.
     */
    MyDocumentInputListener docListener = new MyDocumentInputListener();

    JLabel usageLabel = new JLabel("Usage:");
    JLabel usage = new JLabel();

    /**
     * True from showForAdd until addNewDevice succeeds. apply uses it to choose between an SQL
     * insert and an SQL update.
     */
    boolean adding = false;
    String currentDeviceNameSelection = null;

    DeviceScalarNodeInfo currentNode = null;
    /**
     * Keys are case names cut at the first "(", exactly as shown in caseCB, so a combo selection
     * looks up its CaseNodeInfo directly.
     */
    TreeMap<String, CaseNodeInfo> caseMap = new TreeMap<String, CaseNodeInfo>();

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    JButton applyButton = new JButton("Apply");

    /**
     * Starts empty so the first fillCaseCombo call with a usage selection always rebuilds the
     * combo. Later calls rebuild only when the usage name changes.
     */
    String lastUsageSelectionName = "";

    EventPickerWindow dataEventPickerWindow = null;

    /**
     * 0 edits or adds a single device, 1 feeds the bulk insert frame, 2 applies one set of values
     * to many devices through the search results frame.
     */
    int editType = 0;
    /**
     * multipleEditApply sends edits only when this equals Utilities.SEARCHRESULTS. With the
     * default of -99, nothing is sent.
     */
    int returnTo = -99;
    /**
     * Records the mode last applied by setUserMode. Loaders compare it with Utilities.userMode so
     * the data event field is converted only once per mode change. It starts as expert because the
     * field starts editable and shows raw text.
     */
    int localUserMode = Utilities.EXPERTUSER;

    ScalarInfoPanel() {
        this(0);
    }

    /**
     * Builds the grid top to bottom, and gridy advances once per row. Type 2 omits the device
     * panel and case row, type 1 omits only the case row, and only type 0 gets the usage row. The
     * constructor ends by clearing somethingChanged so that building the panel does not count as
     * an edit.
     */
    ScalarInfoPanel(int type) {

        instance = this;

        editType = type;

        // Runs before layout so the combo already has items and the usage label has text when the
        // panel is built.
        fillCaseCombo();
        if (SDAEdit.sharedInstance() != null) {
            if (SDAEdit.sharedInstance().currentUsageSelection != null) {
                usage.setText(SDAEdit.sharedInstance().currentUsageSelection.name);
            }
        }

        setLayout(gridbag);

        caseCB.setEditable(false);

        createDevicePanel();

        int gridy = 0;

        //device description
        if (editType != 2) {
            gbc.gridx = 0;
            gbc.gridy = gridy++;
            gbc.gridwidth = 3;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            add(deviceNamePanel, gbc);

            // Any change of the case selection marks the editor dirty through the shared
            // Utilities.somethingChanged flag.
            caseCB.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Utilities.somethingChanged = true;
                }
            });

            if (editType != 1) {
                gbc.weightx = .5;
                gbc.gridx = 0;
                gbc.gridy = gridy++;
                gbc.gridheight = 1;
                gbc.gridwidth = 1;
                gbc.anchor = GridBagConstraints.WEST;
                add(caseLabel, gbc);
                gbc.gridx = 1;
                gbc.gridwidth = 2;
                gbc.anchor = GridBagConstraints.EAST;
                add(caseCB, gbc);
                // Both are added with the same constraints into the same cell; their visibility
                // decides which one shows.
                add(caseL, gbc);
            }
        }

        // setDocument replaces the document, so the listener has to be added after it. A listener
        // added to the old document would stop receiving events.
        dataEventField.setDocument(new LowercaseDocument());
        dataEventField.getDocument().addDocumentListener(docListener);
        dataEventButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The picker starts from the raw event string. In expert mode that is the field
                // text; otherwise it is the accessible description, because the text then holds
                // only a readable form.
                dataEventPickerWindow = new EventPickerWindow(
                        (ScalarInfoPanel) ScalarInfoPanel.this.instance,
                        1);
                dataEventPickerWindow.setInitial(dataEventField.getText());
                if (Utilities.userMode == Utilities.EXPERTUSER) {
                    dataEventPickerWindow.setInitial(dataEventField.getText());
                } else {
                    dataEventPickerWindow.setInitial(dataEventField.getAccessibleContext().getAccessibleDescription());
                }
                if (editType == 1) {
                    System.out.println("need to set bulkinsertframe modal to false");
                }
                // In bulk insert mode, the bulk insert frame is made non-modal while the picker is
                // open. pickedDataEvent makes it modal again.
                if (editType == 1) {
                    SDAEdit.sharedInstance().bulkInsertFrame.setModal(false);
                }
                dataEventPickerWindow.setVisible(true);
            }
        });

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        add(dataEventLabel, gbc);
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(dataEventField, gbc);
        gbc.gridx = 2;
        add(dataEventButton, gbc);

        lengthoffset.setActionCommand("lengthoffset");
        lengthoffset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lengthLabel.setVisible(true);
                offsetLabel.setVisible(true);
                indexLabel.setVisible(false);
                numberLabel.setVisible(false);
            }
        });
        indexnum.setActionCommand("indexnum");
        indexnum.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                indexLabel.setVisible(true);
                numberLabel.setVisible(true);
                lengthLabel.setVisible(false);
                offsetLabel.setVisible(false);
            }
        });
        // Length/offset starts selected, which matches the initial visibility where numberLabel
        // and indexLabel are hidden.
        lengthoffset.setSelected(true);
        lengthnumGroup.add(lengthoffset);
        lengthnumGroup.add(indexnum);

        gbc.gridwidth = 1;
        lengthField.getDocument().addDocumentListener(docListener);
        // Pressing Enter validates the length at once and shows the allowed range. The panel is
        // still marked dirty even when the check fails.
        lengthField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CheckLengthClass checkit = checkLength();
                if (checkit.haveError) {
                    Utilities.errorMsg(checkit.message + "\nmin: " + checkit.min + " and max: " + checkit.max);
                }
                Utilities.somethingChanged = true;
            }
        });
        gbc.gridx = 0;
        gbc.gridy = gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        add(lengthLabel, gbc);
        // Shares the length label's cell and starts hidden; the indexnum listener makes it
        // visible.
        add(numberLabel, gbc);
        numberLabel.setVisible(false);
        gbc.gridwidth = 1;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(lengthField, gbc);
        gbc.gridx = 2;
        add(lengthoffset, gbc);

        offsetField.getDocument().addDocumentListener(docListener);
        // Pressing Enter checks the offset against the current length and the device maximum, and
        // marks the panel dirty either way.
        offsetField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CheckLengthClass checkit = checkOffset();
                if (checkit.haveError) {
                    Utilities.errorMsg(checkit.message + "\nmin: " + checkit.min + " and max: " + checkit.max);
                }
                Utilities.somethingChanged = true;
            }
        });
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        add(offsetLabel, gbc);
        // Shares the offset label's cell and starts hidden, like numberLabel above.
        add(indexLabel, gbc);
        indexLabel.setVisible(false);
        gbc.gridwidth = 1;
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(offsetField, gbc);
        gbc.gridx = 2;
        add(indexnum, gbc);


        // The usage row exists only for single-device editing, which is also the only type that
        // calls updateUsageSelected or updateUsageCaseSelected.
        if (editType == 0) {
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = gridy++;
            gbc.anchor = GridBagConstraints.WEST;
            add(usageLabel, gbc);
            gbc.gridwidth = 2;
            gbc.gridx = 2;
            gbc.anchor = GridBagConstraints.EAST;
            add(usage, gbc);
        }

        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        gbc.gridx = 0;
        gbc.gridy = gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 3;
        add(applyButton, gbc);


        // Clears the fields so a multiple edit starts blank. multipleEditApply turns a blank
        // length or offset into -99 and a blank event into an empty string.
        if (editType == 2) {
            multipleEditStuff();
        }

        setOpaque(true);
        Utilities.somethingChanged = false;

    }

    /**
     * Opens an existing device for editing. updateData loads its values and leaves adding false,
     * so apply will run an update.
     */
    ScalarInfoPanel(DeviceScalarNodeInfo node) {
        this();
        adding = false;
        updateData(node);
    }

    /**
     * Opens the panel for a new device. showForAdd sets adding, so apply will run an insert.
     */
    ScalarInfoPanel(int atom_ind, String name,
            String desc, String ext,
            int dataIndex, int pointIndex,
            int size, int atomic_size,
            int def_size) {
        this();
        showForAdd(atom_ind, name,
                desc, ext,
                dataIndex, pointIndex,
                size, atomic_size,
                def_size);
    }

    // doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shorthand used by apply: it always validates the values before inserting.
     */
    private boolean addNewDevice() {
        return addNewDevice(true); // add with value checking
    }

    /**
     * Builds the insert statement with columns in this order: atom index, case index, data event,
     * length, offset, usage number, added-by, added date, an empty modified-by and a fixed
     * modified-date literal. It returns true only when the commit reports one row and SDAEdit is
     * present. currentNode gets the new values before the commit, so after a failed insert it
     * already holds them.
     */
    public boolean addNewDevice(boolean checkValues) {

        if (currentNode == null) {
            System.out.println("Something went wrong in addNewDevice");
            return false;
        }

        String curCase = (String) caseCB.getSelectedItem();
        CaseNodeInfo ci = caseMap.get(curCase);

        if (checkValues) {
            if (!valuesOk(true, false)) { //check case name
                return false;
            }
        }
        // The selected case node supplies both the case number and the usage number, so moving a
        // new device to another case also moves its usage.
        currentNode.case_no = ci.index;
        currentNode.usage_no = ci.usage_num;

        StringBuffer sb = new StringBuffer();
        sb.append("insert apvdb.mccusker.scalar" + Utilities.whichDBtable + " values (");

        sb.append(currentNode.atom_index);
        sb.append(",");
        sb.append(ci.index);
        sb.append(",");
        // Copies the raw event string into currentNode first, so the node and the inserted row
        // hold the same text.
        setEventString();
        sb.append("'");
        sb.append(escapeSql(currentNode.dataEvent));
        sb.append("'");
        sb.append(",");
        // Integer.parseInt throws on blank text. When checkValues is true, valuesOk has already
        // rejected a blank length or offset.
        currentNode.length = Integer.parseInt(lengthField.getText());
        sb.append(lengthField.getText());
        sb.append(",");
        currentNode.offset = Integer.parseInt(offsetField.getText());
        sb.append(offsetField.getText());
        sb.append(",");
        sb.append(currentNode.usage_no);

        currentNode.added = Utilities.username;
        currentNode.addedDate = Utilities.currentDate();
        sb.append(",'");
        sb.append(escapeSql(Utilities.username));
        sb.append("','");
        sb.append(Utilities.currentDate());
        sb.append("'");
        sb.append(",'','01-Jan-1972 00:00'");

        sb.append(")");
        System.out.println("String to commit'" + sb.toString() + "'");

        // The return value is treated as a row count; anything other than exactly 1 counts as a
        // failed insert.
        int ret = Utilities.commitToDB(sb.toString());
        if (ret != 1) {
            Utilities.errorMsg("Failed to add the device to the database table\n with command:\n" + sb.toString());
            return false;
        }
        if (editType == 2) {
            Utilities.errorMsg("In add new and multipleEdits flag is set - can't add a new device.");
            System.out.println("In add new and multipleEdits flag is set - can't add a new device");
            return false;
        }
        if (SDAEdit.sharedInstance() == null) {
            Utilities.errorMsg("In add new can't update the GUI\nParent doesn't exist.");
            System.out.println("Can't update any GUI stuff");
            return false;
        }
        // After a successful insert, the node joins its case in the tree, the selection moves to
        // it, the dirty flag clears and an add entry goes to the audit trail.
        SDAEdit.sharedInstance().addDeviceToCase(currentNode);
        adding = false;
        Utilities.somethingChanged = false;
        SDAEdit.sharedInstance().updateSelectionPath(currentNode);
        Utilities.auditTrail(currentNode, Utilities.AUDITADD);
        return true;
    }

    /**
     * Needs a username, then dispatches on editType; only type 0 continues past the dispatch. For
     * type 0, a successful insert swaps the case combo for the fixed case label and shows the
     * added and modified labels. Timing uses integer division, so 2500 ms prints as 2 seconds.
     */
    public boolean apply() {

        if (!Utilities.checkForUsername()) {
            Utilities.errorMsg("This function needs a username.");
            return false;
        }

        long starttime = 0;
        long endtime = 0;
        if (Utilities.debug) {
            starttime = System.currentTimeMillis();
        }
        if (editType == 2) {
            return multipleEditApply();
        } else if (editType == 1) {
            return bulkInsertApply();
        }

        if (adding) {
            if (!addNewDevice()) {
                Utilities.errorMsg("Did not have success adding a new device");
                return false;
            }
            adding = false;
            caseL.setText((String) caseCB.getSelectedItem());
            caseL.setVisible(true);
            caseCB.setVisible(false);
            addedLabel.setText("added: " + currentNode.added + " " + currentNode.addedDate);
            modifiedLabel.setText("modified: " + currentNode.modified + " " + currentNode.modifiedDate);
            addedLabel.setVisible(true);
            modifiedLabel.setVisible(true);
        } else {
            if (!updateCurrentDevice()) {
                return false;
            }
        }
        if (Utilities.debug) {
            endtime = System.currentTimeMillis();
            System.out.println("scalar apply took " + (endtime - starttime) / 1000 + " seconds");
        }

        Utilities.informationMsg("Apply committed for scalar device.");

        Utilities.somethingChanged = false;
        return true;
    }

    /**
     * Validates with no case check and no blanks allowed. It then fills currentNode with length,
     * offset, event and added-by data and returns whatever applyInsert of the bulk insert frame
     * returns. It returns false when there is no SDAEdit or no bulk insert frame.
     */
    private boolean bulkInsertApply() {

        if (!valuesOk(false, false)) {
            return false;
        }

        if (currentNode == null) {
            Utilities.errorMsg("Something wrong - have a null node");
            return false;
        }
        //currentNode will be used by bulkinsert for this device.  Need to add length, offset, data event
        currentNode.length = Integer.parseInt(lengthField.getText());
        currentNode.offset = Integer.parseInt(offsetField.getText());
        setEventString();

        currentNode.added = Utilities.username;
        currentNode.addedDate = Utilities.currentDate();

        if (SDAEdit.sharedInstance() != null) {
            if (SDAEdit.sharedInstance().bulkInsertFrame != null) {
                return SDAEdit.sharedInstance().bulkInsertFrame.applyInsert(currentNode);
            }
        }
        return false;
    }

    /**
     * The default length is both the minimum and the step size. When it is 0, the atomic length
     * takes its place and defaultZero is set. For example, with a default of 4 and a maximum of
     * 16: 20 is too long, 2 is too small, 10 is not a multiple, and 12 passes. haveInfo is left
     * true when min and max are filled, and set false for the missing-node case.
     */
    private CheckLengthClass checkLength() {
        CheckLengthClass checking = new CheckLengthClass();
        if (lengthField.getText().trim().equals("")) {
            checking.message = "No length value found";
            checking.haveError = true;
            return checking;
        }
        int len = Integer.parseInt(lengthField.getText());
        if (currentNode == null) {
            checking.message = "Don't have a current node to get information with";
            checking.haveError = true;
            checking.haveInfo = false;
            return checking;
        }
        int maxlength = currentNode.getLengthMax();
        int deflength = currentNode.getLengthDefault();
        if (deflength == 0) {
            deflength = currentNode.getLengthAtomic();
            checking.defaultZero = true;
        }
        if (deflength == 0) {
            checking.message = "Entry for default length on this device is in error.";
            checking.haveError = true;
            return checking;
        }
        // The remainder is computed up front but is reported only when the range tests pass. The
        // order of checks is too long, then too small, then not a multiple.
        int modof = len % deflength;
        if (len > maxlength) {
            checking.message = "Length is too long";
            checking.min = deflength;
            checking.max = maxlength;
            checking.haveError = true;
            checking.haveInfo = true;

        } else if (len < deflength) {
            checking.message = "Length is too small";
            checking.min = deflength;
            checking.max = maxlength;
            checking.haveError = true;
            checking.haveInfo = true;
        } else if (modof != 0) {
            checking.message = "Length has to be a multiple of the default length - which is the minumum";
            checking.min = deflength;
            checking.max = maxlength;
            checking.haveError = true;
            checking.haveInfo = true;
        }

        return checking;

    }

    /**
     * Requires a length first, then checks that length plus offset stays within the maximum. After
     * that, the offset must be a multiple of the default length. When the default is 0, any offset
     * in range is accepted, since this check does not fall back to the atomic length. With a
     * maximum of 16 and a length of 8, offset 12 fails with a maximum offset of 8; with a default
     * of 4, offset 6 fails the multiple rule.
     */
    private CheckLengthClass checkOffset() {
        CheckLengthClass checking = new CheckLengthClass();

        if (lengthField.getText().trim().equals("")) {
            checking.haveError = true;
            checking.message = "Need to specify a length before the offset can be checked.";
            return checking;
        }
        int len = Integer.parseInt(lengthField.getText());
        // currentNode must already be set when this point is reached.
        int maxlength = currentNode.getLengthMax();

        if (offsetField.getText().trim().equals("")) {
            checking.message = "Don't have an offset specified";
            checking.haveError = true;
            return checking;
        }
        int off = Integer.parseInt(offsetField.getText());

        if (len + off > maxlength) {
            checking.message = "max offset for specified length is " + (maxlength - len);
            checking.min = 0;
            checking.max = maxlength - len;
            checking.haveError = true;
            return checking;
        }
        int deflength = currentNode.getLengthDefault();
	if(deflength == 0){
		return checking;
	}

        int modof = off % deflength;
        if (modof != 0) {
            checking.message = "Offset has to be a multiple of the default length";
            checking.min = 0;
            checking.max = maxlength - len;
            checking.haveError = true;
            checking.haveInfo = true;
        }

        return checking;
    }

    /**
     * The two-by-two grid fills row by row: name and added info on top, description and modified
     * info below.
     */
    private void createDevicePanel() {
        TitledBorder border =
                new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.blue, Color.blue.brighter()), "Device");
        border.setTitleColor(Color.blue);
        deviceNamePanel.setLayout(new GridLayout(2, 2));
        deviceNamePanel.setBorder(border);
        deviceNamePanel.add(fermiNameL);
        deviceNamePanel.add(addedLabel);
        deviceNamePanel.add(deviceDescL);
        deviceNamePanel.add(modifiedLabel);
    }


    //**********************************************************************
    // fill the case combo selection
    //**********************************************************************
    private void fillCaseCombo() {
        // Without SDAEdit or a usage selection, the combo gets a single "tmp" item. Otherwise the
        // combo is rebuilt only when the usage name has changed, and the current case is
        // reselected every time.
        if (SDAEdit.sharedInstance() != null) {
            if (SDAEdit.sharedInstance().currentUsageSelection == null) {
                caseCB.addItem("tmp");
                return;
            }

            if (!SDAEdit.sharedInstance().currentUsageSelection.name.equals(lastUsageSelectionName)) {
                lastUsageSelectionName = SDAEdit.sharedInstance().currentUsageSelection.name;
                if (caseCB.getItemCount() > 0) {
                    caseCB.removeAllItems();
                }
                usage.setText(SDAEdit.sharedInstance().currentUsageSelection.name);
                String nametouse = "";
                Enumeration children = SDAEdit.sharedInstance().currentUsageSelection.children();
                CaseNodeInfo node;
                while (children.hasMoreElements()) {
                    node = (CaseNodeInfo) children.nextElement();
                    // Text before the first "(" becomes both the combo item and the caseMap key.
                    // Two cases with the same prefix leave only the later one in the map.
                    nametouse = (Utilities.splitString(node.name, "(")).get(0).toString();
                    caseMap.put(nametouse, node);
                    caseCB.addItem(nametouse);
                }
            }
            updateCaseSelected();
        } else {
            caseCB.addItem("tmp");
        }
    }

    /**
     * Validates with no case check and blanks allowed. It builds a node carrying only the atom
     * index, event, length and offset; every other number is -99 and every other string is empty.
     * That node goes to SearchResultsFrame.applyEdits when returnTo is SEARCHRESULTS. val starts
     * true, so the method also returns true when nothing is sent.
     */
    private boolean multipleEditApply() {
        boolean val = true; // assume all true to start
        if (!valuesOk(false, true)) { //false: no check for case, true allow data event to be empty, length and offset NULL ok
            return false;
        }

        String sevent = "";
        if (Utilities.userMode == Utilities.EXPERTUSER) {
            sevent = dataEventField.getText();
        } else {
            sevent = dataEventField.getAccessibleContext().getAccessibleDescription();
        }
        // -99 marks a blank length or offset that the search results frame receives unchanged.
        int len = -99;
        if (!lengthField.getText().trim().equals("")) {
            len = Integer.parseInt(lengthField.getText());
        }
        int off = -99;
        if (!offsetField.getText().trim().equals("")) {
            off = Integer.parseInt(offsetField.getText());
        }

        // Only currentNode.atom_index is taken from the current node, so currentNode must be set
        // before a multiple-edit apply.
        DeviceScalarNodeInfo nodeinfo = new DeviceScalarNodeInfo(currentNode.atom_index, "",
                "", "",
                -99, -99,
                -99, -99,
                -99, -99,
                sevent, len, off, -99, "", "", "", "");
        if (returnTo == Utilities.SEARCHRESULTS) {
            if (SearchResultsFrame.sharedInstance() != null) {
                val = SearchResultsFrame.sharedInstance().applyEdits(nodeinfo);
            }
        } else {
            Utilities.informationMsg("Don't know who to return to so no changes will be made");
        }
        return val;
    }

    /**
     * Clears both the visible event text and its accessible description, so the raw and readable
     * forms stay blank together. It then reapplies the user mode if it changed.
     */
    public void multipleEditStuff() {
        Utilities.setCursorWait();
        lengthField.setText("");
        offsetField.setText("");
        adding = false;
        dataEventField.setText("");
        dataEventField.getAccessibleContext().setAccessibleDescription("");
        if (localUserMode != Utilities.userMode) {
            setUserMode(Utilities.userMode);
        }
        Utilities.setCursorDefault();
    }

    //**************************************************
    // getting back from the event picker
    //**************************************************
    public void pickedDataEvent(DataEvent e) {
        // In expert mode the raw string goes into both the text and the description. In the other
        // mode, the text shows the readable form and the description keeps the raw string. The
        // panel is marked dirty only when the raw string differs from the one already held.
        if (Utilities.userMode == Utilities.EXPERTUSER) {
            if (!e.toString().equals(dataEventField.getText())) {
                dataEventField.setText(e.toString());
                dataEventField.getAccessibleContext().setAccessibleDescription(e.toString());
                Utilities.somethingChanged = true;
            }
        } else {
            if (!e.toString().equals(dataEventField.getAccessibleContext().getAccessibleDescription())) {
                dataEventField.setText(DeviceNodeInfo.getReadableStartEventText(e.toString()));
                dataEventField.getAccessibleContext().setAccessibleDescription(e.toString());
                Utilities.somethingChanged = true;
            }
        }
        // Restores the bulk insert frame's modality, which the picker button turned off, and drops
        // the picker reference.
        if (editType == 1) {
            SDAEdit.sharedInstance().bulkInsertFrame.setModal(true);
        }
        dataEventPickerWindow = null;
    }

    /**
     * Takes the raw event from the text in expert mode and from the accessible description
     * otherwise, matching what setUserMode and pickedDataEvent store.
     */
    private void setEventString() {
        if (Utilities.userMode == Utilities.EXPERTUSER) {
            currentNode.dataEvent = dataEventField.getText();
        } else {
            currentNode.dataEvent = dataEventField.getAccessibleContext().getAccessibleDescription();
        }
    }

    /**
     * Expert mode makes the field editable and puts the raw string back from the description. The
     * other mode treats the current text as raw, saves it in the description, then shows read-only
     * readable text, which is empty when no readable form is returned. Callers compare
     * localUserMode first, so each conversion runs once per mode change.
     */
    public void setUserMode(int mode) {
        if (mode == Utilities.EXPERTUSER) {
            dataEventField.setEditable(true);
            dataEventField.setText(dataEventField.getAccessibleContext().getAccessibleDescription());
        } else {
            String eventReadableText = DeviceNodeInfo.getReadableStartEventText(dataEventField.getText());
            if (eventReadableText == null) {
                eventReadableText = "";
            }
            dataEventField.getAccessibleContext().setAccessibleDescription(dataEventField.getText());
            dataEventField.setEditable(false);
            dataEventField.setText(eventReadableText);
        }
        localUserMode = mode;
    }

    //*********************************************************************
    // prep for add to database
    //*********************************************************************
    public void showForAdd(int atomIndex, String name,
            String desc, String ext,
            int dataIndex, int pointIndex,
            int size, int atomic_size,
            int def_size) {
        // For type 0, the case index comes from the tree's current case when there is one.
        // Otherwise it comes from the combo, and only that branch also sets the usage number. The
        // new node starts with an empty event and with length and offset at 0.
        adding = true;
        Utilities.setCursorWait();
        fermiNameL.setText(name + "." + ext);
        deviceDescL.setText(desc);
        addedLabel.setVisible(false);
        modifiedLabel.setVisible(false);

        fillCaseCombo();
        caseCB.setVisible(true);
        caseL.setVisible(false);

        int curCaseIndex = -1;
        int usageNum = 0;
        if (editType == 0) {
            if (SDAEdit.sharedInstance().currentCaseSelection != null) {
                curCaseIndex = SDAEdit.sharedInstance().currentCaseSelection.index;
            } else {
                String curCase = (String) caseCB.getSelectedItem();
                CaseNodeInfo ci = caseMap.get(curCase);
                curCaseIndex = ci.index;
                usageNum = ci.usage_num;
            }
        }
        currentNode = new DeviceScalarNodeInfo(atomIndex, name,
                desc, ext,
                dataIndex, pointIndex,
                size, atomic_size,
                def_size, curCaseIndex,
                "", 0,
                0, usageNum,
                "", "", "", "01-Jan-1972 00:00");

        if (editType == 0) {
            updateUsageSelected(currentNode);
        }
        // Pre-fills the length from the check result. It uses the minimum when the atomic fallback
        // was used and the maximum otherwise, or "0" when no range is known. With a default of 4,
        // a maximum of 16 and text "0", the length becomes 16; with a default of 0 and an atomic
        // length of 2, it becomes 2.
        CheckLengthClass checkit = checkLength();
        if (checkit.haveError) {
            if (checkit.haveInfo) {
                if (checkit.defaultZero) {
                    lengthField.setText(String.valueOf(checkit.min));
                } else {
                    lengthField.setText(String.valueOf(checkit.max));
                }
            }else{
		lengthField.setText("0");	
	    }

        }

        if (localUserMode != Utilities.userMode) {
            setUserMode(Utilities.userMode);
        }

	// The number/index mode is disabled when the device has no default length, since that is the
	// unit index entry would count in.
	if(currentNode.getLengthDefault() == 0){		
		indexnum.setEnabled(false);
	}else{
		indexnum.setEnabled(true);
	}

        Utilities.somethingChanged = false;
        Utilities.setCursorDefault();

    }

    private void updateCaseSelected() {
        // Selects the combo item whose name matches the tree's current case cut at "(". Visibility
        // then follows the adding flag, just as in updateUsageCaseSelected.
        if (SDAEdit.sharedInstance().currentCaseSelection != null) {
            caseCB.setSelectedItem((Utilities.splitString(SDAEdit.sharedInstance().currentCaseSelection.name, "(")).get(0).toString());
        }
        if (adding) {
            caseL.setVisible(false);
            caseCB.setVisible(true);
        } else {
            caseL.setVisible(true);
            caseCB.setVisible(false);
        }
    }

    //********************************
    // update the current node
    //********************************
    private boolean updateCurrentDevice() {
        return updateCurrentDevice(true); // update with checking of values
    }

    /**
     * Validates without a case check, then updates event, length, offset and the modified fields
     * for the row matching atom_index and case_no. case_no comes from currentNode, not the combo,
     * so an update never moves the device to another case. currentNode gets the new values before
     * the commit, and afterwards the undo state and an update audit entry are recorded.
     */
    public boolean updateCurrentDevice(boolean checkvalues) {

        if (currentNode == null) {
            System.out.println("Something went wrong");
            return false;
        }
        //should save current node here so if can undo it
        if (SDAEdit.sharedInstance() != null) {
            // The clone is taken before any field changes, so it keeps the pre-edit values that
            // undo and the audit trail compare against.
            SDAEdit.undoRemoveNode = (DefaultMutableTreeNode) currentNode.clone();
        }
        if (checkvalues) {
            if (!valuesOk(false, false)) {
                return false;
            }
        }

        StringBuffer sb = new StringBuffer();

        sb.append("update apvdb.mccusker.scalar" + Utilities.whichDBtable + " set ");
        setEventString();
        sb.append("data_event='");
        sb.append(escapeSql(currentNode.dataEvent));
        sb.append("'");
        sb.append(", length=");
        sb.append(lengthField.getText());
        currentNode.length = Integer.parseInt(lengthField.getText());
        sb.append(", offset=");
        sb.append(offsetField.getText());
        currentNode.offset = Integer.parseInt(offsetField.getText());

        currentNode.modified = Utilities.username;
        currentNode.modifiedDate = Utilities.currentDate();
        sb.append(", modified_by='");
        sb.append(escapeSql(Utilities.username));
        sb.append("', modified_date='");
        sb.append(Utilities.currentDate());
        sb.append("'");
        sb.append(" where atom_index=");
        sb.append(currentNode.atom_index);
        sb.append(" and case_no=");
        sb.append(currentNode.case_no);
        System.out.println("command to update is '" + sb + "'");

        int ret = Utilities.commitToDB(sb.toString());
        // More than one matching row is reported but still treated as success. Zero rows or any
        // other result fails.
        if (ret > 1) {
            Utilities.errorMsg("Update performed on " + ret +
                    " rows in the table." +
                    "\nMay have duplicate entries in the DB table for this device" +
                    "\n" + currentNode.getName());
        } else if (ret != 1) {
            Utilities.errorMsg("The update was not successfull." +
                    "\nMay not have found the device " + currentNode.getName() + " in the table.");
            return false;
        }
        if (SDAEdit.sharedInstance() != null) {
            // Undo type 2 pairs undoRemoveNode, the old copy, with undoAddNode, the edited node.
            SDAEdit.undoType = 2;
            SDAEdit.undoButton.setEnabled(true);
            SDAEdit.undoAddNode = currentNode;
        }
        Utilities.auditTrail((DeviceNodeInfo) SDAEdit.undoRemoveNode, currentNode, Utilities.AUDITUPDATE);

        return true;
    }

    //*********************************************************************
    // load up the data
    //*********************************************************************
    public void updateData(DeviceScalarNodeInfo node) {
        // currentNode is replaced even when node is null, before the null check returns.
        adding = false;
        currentNode = node;
        Utilities.setCursorWait();
        if (node == null) {
            System.out.println("Something wrong in updateData");
            Utilities.setCursorDefault();
            return;
        }
        fillCaseCombo();
        currentDeviceNameSelection = String.valueOf(node.atom_index);
        updateUsageCaseSelected(node); //selects the case and shows the usage of this node
        fermiNameL.setText(node.getFullNameTrim());
        deviceDescL.setText(node.getDescription());
        addedLabel.setText("added: " + node.added + " " + node.addedDate);
        modifiedLabel.setText("modified: " + node.modified + " " + node.modifiedDate);
        addedLabel.setVisible(true);
        modifiedLabel.setVisible(true);
        // The raw event goes into both the text and the description. setUserMode below then turns
        // the text into its readable form when not in expert mode.
        dataEventField.setText(node.dataEvent);
        dataEventField.getAccessibleContext().setAccessibleDescription(node.dataEvent);
        lengthField.setText(String.valueOf(node.length));
        offsetField.setText(String.valueOf(node.offset));

        if (localUserMode != Utilities.userMode) {
            setUserMode(Utilities.userMode);
        }

       if(node.getLengthDefault() == 0){		
		indexnum.setEnabled(false);
	}else{
		indexnum.setEnabled(true);
	}

        //warn if the data event conflicts with the set 1 or set 2 event of this case
        if (node.notifiedUserEvent == false) {
            Integer key = new Integer(node.case_no);
            // The case is found by case_no in SDAEdit.caseNodes, so the node's case must be
            // present there.
            CaseNodeInfo caseInfo = (CaseNodeInfo) SDAEdit.sharedInstance().caseNodes.get(key);

            String msg = Utilities.eventEqualNoDelayReturn(node.dataEvent, caseInfo.set1);
            if (msg != null) {
                if (msg.equals("equal")) {
                    Utilities.errorMsg("Data event conflicts with case's set 1 event");
                    node.notifiedUserEvent = true;
                } else {
                    Utilities.errorMsg(msg);
                }
            }
            msg = Utilities.eventEqualNoDelayReturn(node.dataEvent, caseInfo.set2);
            if (msg != null) {
                if (msg.equals("equal")) {
                    Utilities.errorMsg("Data event conflicts with case's set 2 event");
                    node.notifiedUserEvent = true;
                } else {
                    Utilities.errorMsg(msg);
                }
            }
        }

        Utilities.somethingChanged = false;
        Utilities.setCursorDefault();

    }

    /**
     * Sets both the combo and the label to the case name cut at "(" and shows the one that fits
     * the adding flag. It then looks up the usage through the case's usage_num.
     */
    private void updateUsageCaseSelected(DeviceScalarNodeInfo node) {
        Integer key = new Integer(node.case_no);
        CaseNodeInfo caseInfo = (CaseNodeInfo) SDAEdit.sharedInstance().caseNodes.get(key);

        String caseName = (Utilities.splitString(caseInfo.name, "(")).get(0).toString();
        caseCB.setSelectedItem(caseName);
        caseL.setText(caseName);

        if (adding) {
            caseL.setVisible(false);
            caseCB.setVisible(true);
        } else {
            caseL.setVisible(true);
            caseCB.setVisible(false);
        }

        key = new Integer(caseInfo.usage_num);
        NodeInfo usageInfo = SDAEdit.sharedInstance().usageNodes.get(key);
        usage.setText(usageInfo.name);
    }

    /**
     * Resolves the usage through the node's case, so the node's case_no must be a key in
     * SDAEdit.caseNodes.
     */
    private void updateUsageSelected(DeviceScalarNodeInfo node) {
        Integer key = new Integer(node.case_no);
        CaseNodeInfo caseInfo = (CaseNodeInfo) SDAEdit.sharedInstance().caseNodes.get(key);

        key = new Integer(caseInfo.usage_num);
        NodeInfo usageInfo = SDAEdit.sharedInstance().usageNodes.get(key);
        usage.setText(usageInfo.name);
    }

    private void updateUsageSelected() {
        // Shows the tree's current usage name when one is selected and otherwise leaves the label
        // unchanged.
        if (SDAEdit.sharedInstance().currentUsageSelection != null) {
            usage.setText(SDAEdit.sharedInstance().currentUsageSelection.name);
        }
    }

    /**
     * An empty message means the values passed; anything else is shown to the user and the method
     * returns false.
     */
    private boolean valuesOk(boolean caseCheck, boolean allowEmpty) {
        String errormsg = valuesOk(caseCheck, allowEmpty, 1);
        if (errormsg.equals("")) {
            return true;
        }
        Utilities.errorMsg(errormsg);
        return false;
    }

    /**
     * Checks, in order, the data event, the duplicate case, the length and then the offset.
     * Messages build up in one buffer; an empty return means valid. allowEmpty accepts a blank
     * event and returns early on a blank length or offset, which skips the checks after it.
     */
    public String valuesOk(boolean caseCheck, boolean allowEmpty, int dumpFlag) {
        StringBuffer errormessage = new StringBuffer();
        boolean giveErrorMessage = false;

        //check if chosen case name already exists for this device.
        String curCase = (String) caseCB.getSelectedItem();
        CaseNodeInfo ci = caseMap.get(curCase);


        String tmp;
        if (Utilities.userMode == Utilities.EXPERTUSER) {
            tmp = dataEventField.getText();
        } else {
            tmp = dataEventField.getAccessibleContext().getAccessibleDescription();
        }

        //data event check
        if (tmp.equals("") && !allowEmpty) {
            errormessage.append("\nData Event can not be empty.\n");
            giveErrorMessage = true;
        } else {
            DataEvent test = null;

            if (!tmp.equals("")) {
                try {
                    test = DataEventFactory.stringToEvent(tmp);
                } catch (NumberFormatException ex) {
                    errormessage.append("\nMalformed data event String.  See the class DataEventFactory or use the event picker.");
                    System.out.println(ex);
                    giveErrorMessage = true;
                } catch (ParseException ex) {
                    errormessage.append("\nMalformed data event String.  See the class DataEventFactory or use the event picker.");
                    System.out.println(ex);
                    giveErrorMessage = true;
                } catch (Exception ex) {
                    errormessage.append("\nMalformed data event String.  See the class DataEventFactory or use the event picker.");
                    System.out.println(ex);
                    giveErrorMessage = true;
                }
                // Only clock and state events are compared with the case's set events. Set 2 is
                // checked only when set 1 is non-blank and does not conflict. These conflicts are
                // shown at once but are not added to the returned message, so they do not block an
                // apply.
                if (test instanceof ClockEvent || test instanceof StateEvent) {

                    try {
                        if (!ci.set1.trim().equals("")) {
                            DataEvent set1 = DataEventFactory.stringToEvent(ci.set1);
                            if (Utilities.eventEqualNoDelay(test, set1)) {
                                Utilities.errorMsg("Data event conflicts with case's set 1 event");
                            } else if (!ci.set2.trim().equals("")) {
                                DataEvent set2 = DataEventFactory.stringToEvent(ci.set2);
                                if (Utilities.eventEqualNoDelay(test, set2)) {
                                    Utilities.errorMsg("Data event conflicts with case's set 2 event");
                                }
                            }
                        }
                    } catch (NumberFormatException ex) {
                        Utilities.informationMsg("\nMalformed set event String.  See the class DataEventFactory or use the event picker.");
                        ex.printStackTrace();
                    } catch (ParseException ex) {
                        Utilities.informationMsg("\nMalformed set event String.  See the class DataEventFactory or use the event picker.");
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        Utilities.informationMsg("\nMalformed set event String.  See the class DataEventFactory or use the event picker.");
                        ex.printStackTrace();
                    }
                }
            }
        }

        // duplicate caseno check - single edit only
        if (editType == 0) {
            if(currentNode == null){
		System.out.println("current caseno is null");
	    }else{
         	System.out.println("caseno is '" + currentNode.case_no + "'");
	    }
	    if(ci == null){
		System.out.println("ci or index is null");
	    }else{
    	        System.out.println("ciindex is '" + ci.index + "'");
	    }

            // The check runs when caseCheck is set or when the selected case differs from the
            // node's case. For a device in case 5 with the combo still on 5, it is skipped;
            // picking case 7 checks isDuplicate against 7.
            if ((caseCheck || currentNode.case_no != ci.index)) {
                if (Utilities.isDuplicate(currentNode, ci.index)) {
                    errormessage.append("\nThis device is already part of the chosen case.\nIf this device is to be added, a different case will have\nto be choosen.");
                    giveErrorMessage = true;
                }
            }
        }
        //length check
        // an empty length is not checked when empty values are allowed
        if (lengthField.getText() != null) {
            if (lengthField.getText().trim().equals("") && allowEmpty) {
                return errormessage.toString();
            }
        }
        // The offset is checked only after the length passes, because its range depends on the
        // length.
        CheckLengthClass checkit = checkLength();
        if (checkit.haveError) {
            errormessage.append(checkit.message + "\nmin: " + checkit.min + " and max: " + checkit.max);
            giveErrorMessage = true;
        } else {
            //offset check
            if (offsetField.getText() != null) {
                if (offsetField.getText().trim().equals("") && allowEmpty) {
                    return errormessage.toString();
                }
            }
            checkit = checkOffset();
            if (checkit.haveError) {
                errormessage.append(checkit.message + "\nmin: " + checkit.min + " and max: " + checkit.max);
                giveErrorMessage = true;
            }
        }


        return errormessage.toString();
    }

    /**
     * Holds one length or offset check result. min and max are the allowed range reported with an
     * error, and defaultZero records that checkLength fell back to the atomic length.
     */
    class CheckLengthClass {

        int max = 0;
        int min = 0;
        /**
         * Starts true; checkLength sets it false when there is no node, and showForAdd then
         * pre-fills "0" instead of a range bound.
         */
        boolean haveInfo = true;
        boolean haveError = false;
        boolean defaultZero = false;
        String message = "";
    }
}
