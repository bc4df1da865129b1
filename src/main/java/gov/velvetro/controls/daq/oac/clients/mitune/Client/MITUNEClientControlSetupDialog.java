/*
 * Builds a modeless dialog for adding or editing one control setup, spread over five tabs: scalar
 * attributes, four event tables, three device tables, nominals with gains, and the setup as raw
 * XML text. The form fields and the XML text are two views of one setup, kept in step by
 * stateChanged, which calls updateXML when the XML tab is entered and updateGUI when it is left.
 * The isXMLTabSelected flag is the shared state between those calls and the save path. Saving
 * always reads the XML text, builds a new setup object from it, and sends it to the database as an
 * edit or an add. Which one is used depends on whether an existing setup was given without the
 * copy-or-import flag. After a save, the owning client's navigation tree is refreshed and selects
 * the stored result.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientEventTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientInputDeviceTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientNominalsTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientOutputDeviceTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables.MITUNEClientValidationDeviceTable;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.DataBase.MITUNEDataBase;
import gov.velvetro.controls.daq.oac.clients.mitune.XML.MITUNEXML;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBException;

import org.apache.commons.codec.DecoderException;

/**
 * This class is responsible for the MITUNE control setup dialog.
 *
 */
public class MITUNEClientControlSetupDialog extends JDialog implements ActionListener, ChangeListener
{
  /**
   * The client control setup.
   */
  private MITUNEControlSetup setup = null;
  
  /**
   * The XML setup markup text area.
   */
  private JTextArea setupXMLTextArea = null;
  
  /**
   * Flag to indicate if it is a copy or import operation.
   */
  private boolean isCopyOrImport = false;

  /**
   * Flag to indicate if the XML tab is the selected tab.
   */
  private boolean isXMLTabSelected = false;
  
  /**
   * The save button.
   */
  private JButton saveButton = null;
  
  /**
   * The export button.
   */
  private JButton exportButton = null;

  /**
   * The name text field.
   */
  private JTextField nameTextField = null;
  
  /**
   * The machine name combo box.
   */
  private JComboBox machineNameComboBox = null;
  
  /**
   * The type name combo box.
   */
  private JComboBox typeNameComboBox = null;
  
  /**
   * The enabled check box.
   */
  private JCheckBox isEnabledCheckBox = null;

  /**
   * The settings enabled check box.
   */
  private JCheckBox isSettingsEnabledCheckBox = null;

  /**
   * The arm events table.
   */
  private MITUNEClientEventTable armEventsTable = null;

  /**
   * The disarm events table.
   */
  private MITUNEClientEventTable disarmEventsTable = null;

  /**
   * The sample events table.
   */
  private MITUNEClientEventTable sampleEventsTable = null;

  /**
   * The correction events table.
   */
  private MITUNEClientEventTable correctionEventsTable = null;
  
  /**
   * The input devices table.
   */
  private MITUNEClientInputDeviceTable inputDevicesTable = null;
  
  /**
   * The validation devices table.
   */
  private MITUNEClientValidationDeviceTable validationDevicesTable = null;
  
  /**
   * The output devices table.
   */
  private MITUNEClientOutputDeviceTable outputDevicesTable = null;
  
  /**
   * The nominals table.
   */
  private MITUNEClientNominalsTable nominalsTable = null;
  
  /**
   * The control gains table.
   */
  private MITUNEClientTable controlGainsTable = null;

  /**
   * The test check box.
   */
  private JCheckBox isTestCheckBox = null;

  /**
   * The poll data rate text field.
   */
  private JTextField pollDataRateTextField = null;

  /**
   * The maximum correction rate text field.
   */
  private JTextField maximumCorrectionRateTextField = null;

  /**
   * The maximum data age text field.
   */
  private JTextField maximumDataAgeTextField = null;

  /**
   * The minimum data count text field.
   */
  private JTextField minimumDataCountTextField = null;

  /**
   * The logger for this class.
   */
  private static final Logger logger = Logger.getLogger(MITUNEClientControlSetupDialog.class.getName());
  
  /**
   * Constructor: MITUNEClientControlSetupDialog
   * @param _frame The parent frame.
   * @throws ClassNotFoundException Thrown when a class cannot be found.
   * @throws SQLException Thrown when there is a problem accessing the database.
   * @throws IOException Thrown when there is a problem accessing the database.
   * @throws DecoderException Thrown when decoding fails.
   */
  public MITUNEClientControlSetupDialog(JFrame _frame) throws ClassNotFoundException, SQLException, IOException, DecoderException
  {
    // Delegates with no setup, so the dialog opens in add mode. Text fields and combo boxes start
    // empty, Enabled and Test are checked, Settings Enabled is clear, and every table is given
    // null.
    this(_frame, null);
  } /* end constructor */

  /**
   * Constructor: MITUNEClientControlSetupDialog
   * @param _frame The parent frame.
   * @param _setup The control setup.
   * @throws ClassNotFoundException Thrown when a class cannot be found.
   * @throws SQLException Thrown when there is a problem accessing the database.
   * @throws IOException Thrown when there is a problem accessing the database.
   * @throws DecoderException Thrown when decoding fails.
   */
  public MITUNEClientControlSetupDialog(JFrame _frame, MITUNEControlSetup _setup) throws ClassNotFoundException, SQLException, IOException, DecoderException
  {
    // Delegates with the copy-or-import flag false, so a non-null setup is edited and later saved
    // through the database edit call rather than the add call.
    this(_frame, _setup, false);
  } /* end constructor */

  /**
   * Constructor: MITUNEClientControlSetupDialog
   * @param _frame The parent frame.
   * @param _setup The control setup.
   * @param _isCopyOrImport Flag to indicate that this setup is a copy or import operation.
   * @throws ClassNotFoundException Thrown when a class cannot be found.
   * @throws SQLException Thrown when there is a problem accessing the database.
   * @throws IOException Thrown when there is a problem accessing the database.
   * @throws DecoderException Thrown when decoding fails.
   */
  public MITUNEClientControlSetupDialog(JFrame _frame, MITUNEControlSetup _setup, boolean _isCopyOrImport) throws ClassNotFoundException, SQLException, IOException, DecoderException
  {
    // The frame becomes the dialog's owner, which getParent later casts to MITUNEClient, so the
    // frame passed here must be that type for saving to work.
    super(_frame);
    this.setup = _setup;
    this.isCopyOrImport = _isCopyOrImport;
    // A copy or import needs a non-null setup, because setId is called on it directly. The id is
    // cleared on the caller's own object, since this.setup holds the same reference.
    if (this.isCopyOrImport)
    {
      this.setup.setId(null);
    } /* end if */

    this.nameTextField = new JTextField();
    // Each field is seeded from the setup when one is given and left empty otherwise. The same
    // null test is repeated for every field and table below.
    this.nameTextField.setText((this.setup != null) ? this.setup.getName() : null);
    this.nameTextField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Name *", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    this.nameTextField.setOpaque(false);

    // The lists come from the database, and the box is editable so a name outside the list can be
    // typed. For an editable JComboBox, setSelectedItem shows the setup's value even when that
    // value is not among the listed items.
    this.machineNameComboBox = new JComboBox(MITUNEDataBase.getControlSetupMachineNames());
    this.machineNameComboBox.setEditable(true);
    this.machineNameComboBox.setSelectedItem((this.setup != null) ? this.setup.getMachineName() : null);
    this.machineNameComboBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Machine Name *", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)));

    this.typeNameComboBox = new JComboBox(MITUNEDataBase.getControlSetupTypeNames());
    this.typeNameComboBox.setEditable(true);
    this.typeNameComboBox.setSelectedItem((this.setup != null) ? this.setup.getTypeName() : null);
    this.typeNameComboBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Type Name *", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)));

    // Sixteen rows with only three filled give each field one sixteenth of the panel height. This
    // lines the left column up with the right column, which uses the same sixteen-row grid for its
    // seven components.
    JPanel leftAttributesPanel = new JPanel(new GridLayout(16, 1));
    leftAttributesPanel.add(this.nameTextField);
    leftAttributesPanel.add(this.machineNameComboBox);
    leftAttributesPanel.add(this.typeNameComboBox);

    this.pollDataRateTextField = new JTextField();
    // Numbers are shown as decimal text. updateXML parses them back with Long.parseLong, so any
    // non-digit text entered here makes the next switch to the XML tab fail.
    this.pollDataRateTextField.setText((this.setup != null) ? Long.toString(this.setup.getPollDataRate()) : null);
    this.pollDataRateTextField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Poll Data Rate (mS) *", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    this.pollDataRateTextField.setOpaque(false);

    this.maximumCorrectionRateTextField = new JTextField();
    this.maximumCorrectionRateTextField.setText((this.setup != null) ? Long.toString(this.setup.getMaximumCorrectionRate()) : null);
    this.maximumCorrectionRateTextField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Maximum Correction Rate (mS) *", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    this.maximumCorrectionRateTextField.setOpaque(false);

    this.maximumDataAgeTextField = new JTextField();
    this.maximumDataAgeTextField.setText((this.setup != null) ? Long.toString(this.setup.getMaximumDataAge()) : null);
    this.maximumDataAgeTextField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Maximum Data Age (mS) *", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    this.maximumDataAgeTextField.setOpaque(false);

    this.minimumDataCountTextField = new JTextField();
    // The count is written with Long.toString but read back in updateXML with Integer.parseInt.
    // Any value shown here must therefore fit in an int to survive the round trip.
    this.minimumDataCountTextField.setText((this.setup != null) ? Long.toString(this.setup.getMinimumDataCount()) : null);
    this.minimumDataCountTextField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Minimum Data Count *", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    this.minimumDataCountTextField.setOpaque(false);

    this.isEnabledCheckBox = new JCheckBox();
    // In add mode Enabled defaults to checked, Settings Enabled to clear and Test to checked.
    this.isEnabledCheckBox.setSelected((this.setup != null) ? this.setup.isEnabled() : true);
    this.isEnabledCheckBox.setText("Enabled");

    this.isSettingsEnabledCheckBox = new JCheckBox();
    this.isSettingsEnabledCheckBox.setSelected((this.setup != null) ? this.setup.isSettingsEnabled() : false);
    this.isSettingsEnabledCheckBox.setText("Settings Enabled");

    this.isTestCheckBox = new JCheckBox();
    this.isTestCheckBox.setSelected((this.setup != null) ? this.setup.isTest() : true);
    this.isTestCheckBox.setText("Test");

    JPanel rightAttributesPanel = new JPanel(new GridLayout(16, 1));
    rightAttributesPanel.add(this.pollDataRateTextField);
    rightAttributesPanel.add(this.maximumCorrectionRateTextField);
    rightAttributesPanel.add(this.maximumDataAgeTextField);
    rightAttributesPanel.add(this.minimumDataCountTextField);
    rightAttributesPanel.add(this.isEnabledCheckBox);
    rightAttributesPanel.add(this.isSettingsEnabledCheckBox);
    rightAttributesPanel.add(this.isTestCheckBox);

    JPanel setupAttributesPanel = new JPanel();
    setupAttributesPanel.setLayout(new GridLayout(1, 2));
    setupAttributesPanel.add(leftAttributesPanel);
    setupAttributesPanel.add(rightAttributesPanel);

    // Turning off horizontal scrolling squeezes the two-column grid to the viewport width.
    // Vertical scrolling still appears when the window is shorter than the sixteen rows need.
    JScrollPane attributesScrollPane = new JScrollPane(setupAttributesPanel);
    attributesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    attributesScrollPane.setBorder(null);

    // Each event table gets the same four headers, the setup class's limit for that event kind,
    // and 4 to match the header count. The Index column is pinned to 50 pixels by setting equal
    // minimum and maximum widths.
    this.armEventsTable = new MITUNEClientEventTable(new String [] {"Index", "Event Number", "Delay", "Virtual Delay"}, MITUNEControlSetup.ARM_EVENT_COUNT_MAXIMUM, 4);
    this.armEventsTable.setEvents((this.setup != null) ? this.setup.getArmEvents() : null);
    this.armEventsTable.getColumnModel().getColumn(0).setMinWidth(50);
    this.armEventsTable.getColumnModel().getColumn(0).setMaxWidth(50);
    JScrollPane armEventsScrollPane = new JScrollPane(this.armEventsTable);
    armEventsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Arm Events", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    armEventsScrollPane.setBackground(this.getBackground());  
    armEventsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // VERTICAL_SCROLLBAR_ALWAYS reserves room for the bar whether or not the rows overflow, so the
    // column widths do not jump when rows are added.
    armEventsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    this.disarmEventsTable = new MITUNEClientEventTable(new String [] {"Index", "Event Number", "Delay", "Virtual Delay"}, MITUNEControlSetup.DISARM_EVENT_COUNT_MAXIMUM, 4);
    this.disarmEventsTable.setEvents((this.setup != null) ? this.setup.getDisarmEvents() : null);
    this.disarmEventsTable.getColumnModel().getColumn(0).setMinWidth(50);
    this.disarmEventsTable.getColumnModel().getColumn(0).setMaxWidth(50);
    JScrollPane disarmEventsScrollPane = new JScrollPane(this.disarmEventsTable);
    disarmEventsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Disarm Events", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    disarmEventsScrollPane.setBackground(this.getBackground());
    disarmEventsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    disarmEventsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    this.sampleEventsTable = new MITUNEClientEventTable(new String [] {"Index", "Event Number", "Delay", "Virtual Delay"}, MITUNEControlSetup.SAMPLE_EVENT_COUNT_MAXIMUM, 4);
    this.sampleEventsTable.setEvents((this.setup != null) ? this.setup.getSampleEvents() : null);
    this.sampleEventsTable.getColumnModel().getColumn(0).setMinWidth(50);
    this.sampleEventsTable.getColumnModel().getColumn(0).setMaxWidth(50);
    JScrollPane sampleEventsScrollPane = new JScrollPane(this.sampleEventsTable);
    sampleEventsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Sample Events", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    sampleEventsScrollPane.setBackground(this.getBackground());
    sampleEventsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    sampleEventsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    // Here 1 is passed instead of a class constant because the setup holds a single correction
    // event. That event is wrapped in a one-element array going in, and updateXML reads back
    // element 0.
    this.correctionEventsTable = new MITUNEClientEventTable(new String [] {"Index", "Event Number", "Delay", "Virtual Delay"}, 1, 4);
    this.correctionEventsTable.setEvents((this.setup != null) ? new MITUNEEvent[] {this.setup.getCorrectionEvent()} : null);
    this.correctionEventsTable.getColumnModel().getColumn(0).setMinWidth(50);
    this.correctionEventsTable.getColumnModel().getColumn(0).setMaxWidth(50);
    JScrollPane correctionEventsScrollPane = new JScrollPane(this.correctionEventsTable);
    correctionEventsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Correction Events", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    correctionEventsScrollPane.setBackground(this.getBackground());
    correctionEventsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    correctionEventsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    // Four rows in one column give each event table an equal quarter of the tab height, in arm,
    // disarm, sample, correction order.
    GridLayout eventsTablesGridLayout = new GridLayout(4, 1);
    JPanel eventsTablesPanel = new JPanel();
    eventsTablesPanel.setLayout(eventsTablesGridLayout);
    eventsTablesPanel.add(armEventsScrollPane);
    eventsTablesPanel.add(disarmEventsScrollPane);
    eventsTablesPanel.add(sampleEventsScrollPane);
    eventsTablesPanel.add(correctionEventsScrollPane);

    // Each device table is sized by its own limit from the setup class and filled from the
    // matching device array of the setup.
    this.inputDevicesTable = new MITUNEClientInputDeviceTable(MITUNEControlSetup.INPUT_DEVICES_MAXIMUM);
    this.inputDevicesTable.setDevices((this.setup != null) ? this.setup.getInputDevices() : null);
    JScrollPane inputDevicesScrollPane = new JScrollPane(this.inputDevicesTable);
    inputDevicesScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Input Devices", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    inputDevicesScrollPane.setBackground(this.getBackground());
    inputDevicesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    inputDevicesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    this.validationDevicesTable = new MITUNEClientValidationDeviceTable(MITUNEControlSetup.VALIDATION_DEVICES_MAXIMUM);
    this.validationDevicesTable.setDevices((this.setup != null) ? this.setup.getValidationDevices() : null);
    JScrollPane validationDevicesScrollPane = new JScrollPane(this.validationDevicesTable);
    validationDevicesScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Validation Devices", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    validationDevicesScrollPane.setBackground(this.getBackground());
    validationDevicesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    validationDevicesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    this.outputDevicesTable = new MITUNEClientOutputDeviceTable(MITUNEControlSetup.OUTPUT_DEVICES_MAXIMUM);
    this.outputDevicesTable.setDevices((this.setup != null) ? this.setup.getOutputDevices() : null);
    JScrollPane outputDevicesScrollPane = new JScrollPane(this.outputDevicesTable);
    outputDevicesScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Output Devices", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    outputDevicesScrollPane.setBackground(this.getBackground());
    outputDevicesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    outputDevicesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    
    // Three equal rows hold the input, validation and output device tables.
    GridLayout devicesTablesGridLayout = new GridLayout(3, 1);
    JPanel devicesTablesPanel = new JPanel();
    devicesTablesPanel.setLayout(devicesTablesGridLayout);
    devicesTablesPanel.add(inputDevicesScrollPane);
    devicesTablesPanel.add(validationDevicesScrollPane);
    devicesTablesPanel.add(outputDevicesScrollPane);

    // The nominals table takes the input-device limit and the correction-delay limit plus two. It
    // is given the input devices as well as the nominal values, so its device list comes from the
    // same array shown on the Devices tab.
    this.nominalsTable = new MITUNEClientNominalsTable(MITUNEControlSetup.INPUT_DEVICES_MAXIMUM, MITUNEControlSetup.CORRECTION_DELAYS_COUNT_MAXIMUM + 2);
    this.nominalsTable.setDevices((this.setup != null) ? this.setup.getInputDevices() : null);
    this.nominalsTable.setNominals((this.setup != null) ? this.setup.getNominals() : (double[][])null);
    JScrollPane nominalsScrollPane = new JScrollPane(this.nominalsTable);
    nominalsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Nominals", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    nominalsScrollPane.setBackground(this.getBackground());
    nominalsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    nominalsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    // Five columns hold the index, the input device name and the three gains. Index is pinned to
    // 50 pixels and Device to 100 pixels.
    this.controlGainsTable = new MITUNEClientTable(new String [] {"Index", "Device", "Proportional Gain", "Integral Gain", "Derivative Gain"}, MITUNEControlSetup.INPUT_DEVICES_MAXIMUM, 5);
    this.controlGainsTable.getColumnModel().getColumn(0).setMinWidth(50);
    this.controlGainsTable.getColumnModel().getColumn(0).setMaxWidth(50);
    this.controlGainsTable.getColumnModel().getColumn(1).setMinWidth(100);
    this.controlGainsTable.getColumnModel().getColumn(1).setMaxWidth(100);
    // Every row gets its index, but a device name or gain is copied only for rows below the length
    // of the matching array, and only after a null check. For example, 3 input devices and 2
    // proportional gains leave Device empty from row 3 and Proportional Gain empty from row 2.
    for (int row = 0; row < this.controlGainsTable.getRowCount(); row++)
    {
      // setValueAt takes the value first, then row and column, so row 5 shows the boxed integer 5
      // in column 0.
      this.controlGainsTable.setValueAt(row, row, 0);
      if (this.setup != null)
      {
        if ((this.setup.getInputDevices() != null) && (row < this.setup.getInputDevices().length))
        {
          // The device name is taken from the input device at the same position, so row n of the
          // gains lines up with input device n.
          this.controlGainsTable.setValueAt(this.setup.getInputDevices()[row].getAcnetDeviceName(), row, 1);
        } /* end if */
        if ((this.setup.getProportionalGains() != null) && (row < this.setup.getProportionalGains().length))
        {
          this.controlGainsTable.setValueAt(this.setup.getProportionalGains()[row], row, 2);
        } /* end if */
        if ((this.setup.getIntegralGains() != null) && (row < this.setup.getIntegralGains().length))
        {
          this.controlGainsTable.setValueAt(this.setup.getIntegralGains()[row], row, 3);
        } /* end if */
        if ((this.setup.getDerivativeGains() != null) && (row < this.setup.getDerivativeGains().length))
        {
          this.controlGainsTable.setValueAt(this.setup.getDerivativeGains()[row], row, 4);
        } /* end if */
      } /* end if */
    } /* end for */
    JScrollPane controlGainsScrollPane = new JScrollPane(this.controlGainsTable);
    controlGainsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Gains", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    controlGainsScrollPane.setBackground(this.getBackground());
    controlGainsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    controlGainsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    GridLayout controlTablesGridLayout = new GridLayout(2, 1);
    JPanel controlTablesPanel = new JPanel();
    controlTablesPanel.setLayout(controlTablesGridLayout);
    controlTablesPanel.add(nominalsScrollPane);
    controlTablesPanel.add(controlGainsScrollPane);

    // The area is editable so a setup can be written or changed directly as XML. Leaving the XML
    // tab parses whatever was typed here.
    this.setupXMLTextArea = new JTextArea();
    this.setupXMLTextArea.setEditable(true);
    this.setupXMLTextArea.setTabSize(12);
    try
    {
      // Add mode starts with empty text. Moving the caret to 0 scrolls the view to the top of the
      // marshalled XML.
      this.setupXMLTextArea.setText((this.setup != null) ? MITUNEXML.marshal(this.setup) : "");
      this.setupXMLTextArea.setCaretPosition(0);
    } /* end try */
    catch (JAXBException | IOException e)
    {
      // A marshalling failure is only printed. The area keeps its default empty text and the
      // dialog still opens.
      e.printStackTrace();
    } /* end catch */
    JScrollPane xmlScrollPane = new JScrollPane(this.setupXMLTextArea);
    xmlScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "Output", TitledBorder.LEFT, TitledBorder.TOP, this.getFont().deriveFont(Font.BOLD)), BorderFactory.createLineBorder(Color.GRAY)));
    xmlScrollPane.setBackground(this.getBackground());

    GridLayout xmlGridLayout = new GridLayout(1, 1);
    JPanel xmlPanel = new JPanel();
    xmlPanel.setLayout(xmlGridLayout);
    xmlPanel.add(xmlScrollPane);

    // The action command strings set here are the ones actionPerformed compares, ignoring case.
    // Both buttons report to this dialog, and neither takes keyboard focus when clicked.
    this.saveButton = new JButton();
    this.saveButton.setToolTipText("Save Setup");
    this.saveButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/toolbarButtonGraphics/general/Save24.gif"))));
    this.saveButton.setActionCommand("SAVE_SETUP");
    this.saveButton.addActionListener(this);
    this.saveButton.setFocusable(false);
    this.saveButton.setPreferredSize(new Dimension(30, 30));

    this.exportButton = new JButton();
    this.exportButton.setToolTipText("Export Setup");
    this.exportButton.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/toolbarButtonGraphics/general/Export24.gif"))));
    this.exportButton.setActionCommand("EXPORT_SETUP");
    this.exportButton.addActionListener(this);
    this.exportButton.setFocusable(false);
    this.exportButton.setPreferredSize(new Dimension(30, 30));

    JToolBar buttonsToolBar = new JToolBar();
    buttonsToolBar.setFloatable(false);
    buttonsToolBar.add(this.saveButton);
    buttonsToolBar.add(this.exportButton);

    // The change listener is added only after all five tabs exist. Adding the first tab therefore
    // fires no stateChanged, and the initial Main selection matches isXMLTabSelected starting
    // false.
    JTabbedPane setupTabbedPane = new JTabbedPane();
    setupTabbedPane.setFocusable(false);
    setupTabbedPane.addTab("Main", attributesScrollPane);
    setupTabbedPane.addTab("Events", eventsTablesPanel);
    setupTabbedPane.addTab("Devices", devicesTablesPanel);
    setupTabbedPane.addTab("Control", controlTablesPanel);
    setupTabbedPane.addTab("XML", xmlPanel);
    setupTabbedPane.addChangeListener(this);
    // Index 4 is the XML tab, the fifth one added, and its title is drawn in light gray.
    setupTabbedPane.setForegroundAt(4, Color.LIGHT_GRAY);

    // The toolbar is pinned to the top edge, 32 pixels tall and full width. The tabbed pane starts
    // 5 pixels below it and fills the rest, so only the tabs grow when the dialog is resized.
    SpringLayout layout = new SpringLayout();
    layout.putConstraint(SpringLayout.NORTH, buttonsToolBar, 0, SpringLayout.NORTH, this.getContentPane());
    layout.putConstraint(SpringLayout.SOUTH, buttonsToolBar, 32, SpringLayout.NORTH, this.getContentPane());
    layout.putConstraint(SpringLayout.EAST, buttonsToolBar, 0, SpringLayout.EAST, this.getContentPane());
    layout.putConstraint(SpringLayout.WEST, buttonsToolBar, 0, SpringLayout.WEST, this.getContentPane());
    layout.putConstraint(SpringLayout.NORTH, setupTabbedPane, 5, SpringLayout.SOUTH, buttonsToolBar);
    layout.putConstraint(SpringLayout.SOUTH, setupTabbedPane, 0, SpringLayout.SOUTH, this.getContentPane());
    layout.putConstraint(SpringLayout.EAST, setupTabbedPane, 0, SpringLayout.EAST, this.getContentPane());
    layout.putConstraint(SpringLayout.WEST, setupTabbedPane, 0, SpringLayout.WEST, this.getContentPane());
    // JDialog.setLayout sets the content pane's layout, which matches the constraints above that
    // refer to the content pane.
    this.setLayout(layout);
    this.getContentPane().add(buttonsToolBar);
    this.getContentPane().add(setupTabbedPane);

    // The same test used here to choose the Edit title is repeated in actionPerformed to choose
    // the database edit call over the add call.
    if ((this.setup != null) && (!this.isCopyOrImport))
    {
      this.setTitle(String.format("MITUNE | %1$s | %2$s | %3$s : Edit Setup", setup.getMachineName(), setup.getTypeName(), setup.getName()));
    } /* end if */
    else
    {
      this.setTitle("MITUNE : Add Setup");
    } /* end else */
    // The dialog is sized to 900 by 600 and centered on the owner frame. Closing it disposes the
    // window without saving anything.
    this.setSize(900, 600);
    this.setLocationRelativeTo(_frame);
    this.setAlwaysOnTop(true);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setResizable(true);
    this.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/frameIconGraphics/fermi/Fnal64.png")));
    // Showing the dialog is the constructor's last step, so every field and table is filled before
    // it appears. JDialog(Frame) is modeless, so this call returns at once.
    this.setVisible(true);
  } /* end constructor */

  /**
   * This method gets the parent object.
   * @return The parent object.
   */
  @Override
  public MITUNEClient getParent()
  {
    // For a dialog, the AWT parent is the owner frame passed to the constructor. The cast gives
    // access to the progress bar, navigation tree and navigation panel used after saving, and it
    // throws ClassCastException if the owner is another kind of frame.
    return((MITUNEClient)super.getParent());
  } /* end getParent() */
  
  /**
   * This method handles all the actions for this object.
   * @param e The action event.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Dispatches on the button's action command, compared without regard to case. Any other
    // command does nothing.
    if ("SAVE_SETUP".equalsIgnoreCase(e.getActionCommand()))
    {
      try
      {
        // Nothing happens unless the user answers Yes. From here on the progress bar runs in
        // indeterminate mode until the database work ends or fails.
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to save this setup?", "Save Setup", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
        {
          this.getParent().getProgressBar().setIndeterminate(true);
          // The saved setup comes from the XML text. Unless the XML tab is showing, the form
          // fields are first copied into the XML.
          if (!this.isXMLTabSelected)
          {
            this.updateXML();
          } /* end if */
          // The XML is parsed into a fresh object s, so the database receives exactly what the
          // text holds. this.setup is never passed to the database directly.
          MITUNEControlSetup s = MITUNEXML.unmarshal(this.setupXMLTextArea.getText(), MITUNEControlSetup.class);

          MITUNEControlSetup setup;
          // An existing setup opened without copy or import is edited. A new setup, a copy or an
          // import is added, and the object returned by either call is what the tree then selects.
          if ((this.setup != null) && (!this.isCopyOrImport))
          {
            setup = MITUNEDataBase.editControlSetup(s);
          } /* end if */
          else
          {
            setup = MITUNEDataBase.addControlSetup(s);
          } /* end else */

          // The tree is rebuilt before it is asked to select the returned setup, so the selection
          // is made against the refreshed contents.
          this.getParent().getNavigationTree().update();
          this.getParent().getNavigationTree().setSelectedObject(setup);
          this.getParent().getProgressBar().setIndeterminate(false);

          // Only an edited setup is offered a restart of its thread. Restart runs before reload,
          // and both run with the progress bar busy.
          if ((this.setup != null) && (!this.isCopyOrImport))
          {
            if (JOptionPane.showConfirmDialog(this, "The setup has been saved, would you like to restart the thread?", "Restart Thread", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
            {
              this.getParent().getProgressBar().setIndeterminate(true);
              this.getParent().getNavigationPanel().restart();
              this.getParent().getNavigationPanel().reload();
              this.getParent().getProgressBar().setIndeterminate(false);
            } /* end if */
          } /* end if */
          else
          {
            // For an added setup the Yes or No answer is not read, so this only tells the user
            // that a full restart is needed to start the new thread.
            JOptionPane.showConfirmDialog(this, "The setup has been saved. Since this is a new setup a restart of the MITUNE OAC is required to start this thread.", "Start Thread", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
          } /* end else */
        } /* end if */
      } /* end try */
      catch (Exception ex)
      {
        // Any failure in the save path, including XML parse and database errors, is printed.
        // The dialog stays open and an error message is shown.
        ex.printStackTrace();
        // The progress bar is reset here as well, because the failure may come after it was set
        // indeterminate at the start of the save.
        this.getParent().getProgressBar().setIndeterminate(false);
        JOptionPane.showMessageDialog(this, "The setup could not be saved: " + ex.getMessage(), "Save Setup", JOptionPane.ERROR_MESSAGE);
      } /* end catch */
    } /* end if */
    else if ("EXPORT_SETUP".equalsIgnoreCase(e.getActionCommand()))
    {
      /** TODO: export **/
      throw new RuntimeException("Not implemented yet!");
    } /* end else */
  } /* end actionPerformed(ActionEvent) */

  /**
   * This method gets the save button.
   * @return The save button.
   */
  public JButton getSaveButton()
  {
    // Returns the toolbar save button, whose action command leads to the save path in
    // actionPerformed.
    return(this.saveButton);
  } /* end getSaveButton() */

  /**
   * This method updates the XML text area.
   */
  private void updateXML()
  {
    try
    {
      // This writes into the dialog's own setup object, or into a new one in add mode, so that
      // object changes each time the XML tab is selected. Only JAXB and IO errors are caught. A
      // non-numeric rate, age or count throws NumberFormatException out of this method, and the
      // XML text is left as it was.
      MITUNEControlSetup s = (this.setup != null) ? this.setup : new MITUNEControlSetup();
      s.setName(this.nameTextField.getText());
      // getSelectedItem returns the typed or chosen value and toString is called on it directly.
      // With no machine or type name, as when adding, a NullPointerException leaves this method
      // uncaught.
      s.setMachineName(this.machineNameComboBox.getSelectedItem().toString());
      s.setTypeName(this.typeNameComboBox.getSelectedItem().toString());
      s.setPollDataRate(Long.parseLong(this.pollDataRateTextField.getText()));
      s.setMaximumCorrectionRate(Long.parseLong(this.maximumCorrectionRateTextField.getText()));
      s.setMaximumDataAge(Long.parseLong(this.maximumDataAgeTextField.getText()));
      // The count is parsed as an int, so any value above 2147483647 throws NumberFormatException
      // even though it fits in the other fields' long type.
      s.setMinimumDataCount(Integer.parseInt(this.minimumDataCountTextField.getText()));
      s.setIsEnabled(this.isEnabledCheckBox.isSelected());
      s.setIsSettingsEnabled(this.isSettingsEnabledCheckBox.isSelected());
      s.setIsTest(this.isTestCheckBox.isSelected());
      s.setArmEvents(this.armEventsTable.getEvents());
      s.setDisarmEvents(this.disarmEventsTable.getEvents());
      s.setSampleEvents(this.sampleEventsTable.getEvents());
      // Only element 0 is read from the correction table, matching the single correction event the
      // setup stores.
      s.setCorrectionEvent(this.correctionEventsTable.getEvents()[0]);
      s.setInputDevices(this.inputDevicesTable.getDevices());
      s.setValidationDevices(this.validationDevicesTable.getDevices());
      s.setOutputDevices(this.outputDevicesTable.getDevices());
      s.setNominals(this.nominalsTable.getNominals());
      // The rebuilt setup replaces the whole text of the XML area. Any hand edits there are
      // overwritten by the form values, and the caret returns to the top.
      this.setupXMLTextArea.setText(MITUNEXML.marshal(s));
      this.setupXMLTextArea.setCaretPosition(0);
    } /* end try */
    catch (JAXBException | IOException e)
    {
      e.printStackTrace();
    } /* end catch */
  } /* end updateXML() */

  /**
   * This method updates the GUI components.
   */
  private void updateGUI()
  {
    try
    {
      // The text is parsed into a new object whose values are pushed into the fields, and
      // this.setup is not replaced. Only JAXBException is caught, so on a parse failure no field
      // changes and the typed XML stays in the area.
      MITUNEControlSetup s = MITUNEXML.unmarshal(this.setupXMLTextArea.getText(), MITUNEControlSetup.class);
      this.nameTextField.setText(s.getName());
      this.machineNameComboBox.setSelectedItem(s.getMachineName());
      this.typeNameComboBox.setSelectedItem(s.getTypeName());
      this.pollDataRateTextField.setText(Long.toString(s.getPollDataRate()));
      this.maximumCorrectionRateTextField.setText(Long.toString(s.getMaximumCorrectionRate()));
      this.maximumDataAgeTextField.setText(Long.toString(s.getMaximumDataAge()));
      this.minimumDataCountTextField.setText(Integer.toString(s.getMinimumDataCount()));
      this.isEnabledCheckBox.setSelected(s.isEnabled());
      this.isSettingsEnabledCheckBox.setSelected(s.isSettingsEnabled());
      this.isTestCheckBox.setSelected(s.isTest());
      this.armEventsTable.setEvents(s.getArmEvents());
      this.disarmEventsTable.setEvents(s.getDisarmEvents());
      this.sampleEventsTable.setEvents(s.getSampleEvents());
      this.correctionEventsTable.setEvents(new MITUNEEvent[] {s.getCorrectionEvent()});
      this.inputDevicesTable.setDevices(s.getInputDevices());
      this.validationDevicesTable.setDevices(s.getValidationDevices());
      this.outputDevicesTable.setDevices(s.getOutputDevices());
      // The nominals table is given the parsed input devices before the nominal values, the same
      // order used in the constructor. Its device list therefore follows device edits made in the
      // XML text.
      this.nominalsTable.setDevices(s.getInputDevices());
      this.nominalsTable.setNominals(s.getNominals());
    } /* end try */
    catch (JAXBException e)
    {
      e.printStackTrace();
    } /* end catch */
  } /* end updateGUI() */

  /**
   * This method handles the state changes for this object.
   * @param e The change event.
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    // The tabbed pane is the only component this dialog registers as a change listener on, so the
    // event source is always a JTabbedPane.
    JTabbedPane tabpane = (JTabbedPane)e.getSource();
    // The XML tab must stay the last tab added. Selecting it pushes every form field into the
    // setup and re-marshals the XML. Leaving the XML tab for another tab does the reverse: it
    // parses the XML text and reloads every field from it. Moving between two form tabs does not.
    if (tabpane.getSelectedIndex() == (tabpane.getTabCount() - 1))
    {
      this.updateXML();
      // The flag is set after updateXML so it records that the XML text was just rebuilt from the
      // fields.
      this.isXMLTabSelected = true;
    } /* end if */
    else
    {
      if (this.isXMLTabSelected)
      {
        this.updateGUI();
      } /* end if */
      // Clearing the flag also tells the save path that the XML text may now be out of date, so it
      // is rebuilt from the fields before saving.
      this.isXMLTabSelected = false;
    } /* end else */
  } /* end stateChanged(ChangeEvent) */
} /* end MITUNEClientControlSetupDialog */
