/*
 * Builds the anti-proton load display: a title strip, a nine-column table of bunch device values
 * and three further device rows, stacked vertically. Device lines are read from panel
 * configuration by key. Each becomes a DeviceItem, which is registered with the shared
 * AcceleratorDevicesItem and whose value label is placed in the layout. createBunchPanel fills the
 * rows vector, and the inner TheTableModel reads it directly for the row count and cells, so table
 * cells are the label objects themselves. Colors come from configuration, and one Utilities flag
 * combination switches every part to transparent.
 */
package gov.velvetro.controls.applications.notify.displays.antiprotonload;

import gov.velvetro.controls.applications.notify.DeviceItem;
import gov.velvetro.controls.applications.notify.DevicePanel;
import gov.velvetro.controls.applications.notify.MyFixedWidthLabel;
import gov.velvetro.controls.applications.notify.RunModePanel;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public class AntiProtonLoadDevicePanel extends JPanel implements DataEventObserver {
    private static final long serialVersionUID = 1L;

    /**
     * Number of table columns and of device labels per table row; it also sizes the column name
     * array.
     */
    private static final int  ROWSIZE = 9;

    /**
     * Table contents: each inner vector is one table row of up to ROWSIZE value labels, filled by
     * createBunchPanel in configuration order.
     */
    Vector<Vector<MyFixedWidthLabel>> 	rows = new Vector<Vector<MyFixedWidthLabel>>();
    JTable				bunchTable = null;
    TheTableModel		theModel = null;
    /**
     * Static, so the constructor's assignment from Utilities.appFont applies to every instance.
     */
    private static Font 	font = new Font ("Helvetica", Font.BOLD, 12);

    public TitledBorder titledBorder;

    Color bg = Color.white;
    Color fg = Color.black;

    JLabel titleLabel = new JLabel ("Anti-Proton load");

    /**
     * Optional devices shown in the title strip; they stay null when the configuration does not
     * supply a valid line.
     */
    DeviceItem titleDevice = null;
    DeviceItem titleDevice2 = null;

    JPanel dataPanel = null;
    JPanel data2Panel = null;
    JPanel data3Panel = null;

    AcceleratorDevicesItem devicesItem = null;
    EventDataItem edi = null;
    
    /**
     * Order matters: createBunchPanel fills rows before the table is built, setTableRowHeight
     * needs bunchTable, and getOtherDeviceData must create the three panels before they are added.
     */
    AntiProtonLoadDevicePanel(AcceleratorDevicesItem devices) {
	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	devicesItem = devices;

	if (Utilities.debug) System.out.println("\tRead color for AntiProtonLoadDevicePanel");

	font = Utilities.appFont;
	bg = Utilities.readPanelColor("AntiProtonLoadDevicePanelBGColor");
	fg = Utilities.readPanelColor("AntiProtonLoadDevicePanelFGColor");
	this.setBackground(bg);
	this.setForeground(fg);


	Color tablebg = Utilities.readPanelColor("AntiProtonLoadDevicePanelTableTitleBGColor");

	titleLabel.setBackground(tablebg);
	titleLabel.setForeground(fg);

	titleLabel.setFont(font);
	titleLabel.setHorizontalAlignment(JLabel.CENTER);

	DeviceItem item = null;
	DeviceItem item2 = null;

	Object d = null;

	if (Utilities.debug) System.out.println("\tRead panel info for AntiProtonLoadDevicePanel");
	ArrayList title = Utilities.readPanelInfo("AntiProtonLoadDevicePanelTitleDevice");

	// Only one or two title lines are accepted; any other count, including zero, leaves both title
	// devices null.
	if ( (title.size() != 1) && (title.size() != 2) ) {
	    System.out.println("Not adding title device");
	} else {
	    int i = 0;
	    String line = ((String)(title.get(i))).toString();
	    // Drops the first 37 characters and splits the rest on ';'; exactly six fields are
	    // required to build a device.
	    line = line.substring(37);
	    ArrayList info = Utilities.splitString(line, ";");

	    if (info.size() != 6) {
		System.out.println("Don't have right amount of information for the device '" + ((String)(title.get(i))).toString());
	    } else {

		item = new DeviceItem(info, font, this);
		item.setOkValueColor (fg);
		devicesItem.addDevice( item );
		titleDevice = item;
	    }

	    // The second line is tried even if the first was rejected, so titleDevice2 can be set
	    // while titleDevice is null.
	    if (title.size() == 2) {
		line = ((String)(title.get(i+1))).toString();
		line = line.substring(37);
		info = Utilities.splitString(line, ";");

		if (info.size() != 6) {
		    System.out.println("Don't have right amount of information for the device '" + ((String)(title.get(i+1))).toString());
		} else {

		    item2 = new DeviceItem(info, font, this);
		    item2.setOkValueColor (fg);
		    devicesItem.addDevice( item2 );

		    titleDevice2 = item2;
		}
	    }
	}

	if (Utilities.debug) System.out.println("\tCreate title panel");
	JPanel titlePanel = new JPanel (new FlowLayout (FlowLayout.CENTER, 25, 5));
	titlePanel.setBackground (tablebg);
	titlePanel.add (titleLabel);
	
	if (titleDevice != null) {
	    titlePanel.add (titleDevice.deviceValue);
	    titlePanel.add (titleDevice.deviceUnits);
	}

	// Unlike the first title device, the second also shows its title label.
	if (titleDevice2 != null) {
	    titlePanel.add (titleDevice2.deviceTitle);
	    titlePanel.add (titleDevice2.deviceValue);
	    titlePanel.add (titleDevice2.deviceUnits);
	}

	this.add (titlePanel);

	if (Utilities.debug) System.out.println("\tInitialize bunch data");

	createBunchPanel();

	// Nine headers, one per column, matching ROWSIZE.
	String columnNames[] = new String[ROWSIZE];

	int col = 0;

	columnNames[col++] = "01-04";
	columnNames[col++] = "05-08";
	columnNames[col++] = "09-12";
	columnNames[col++] = "13-16";
	columnNames[col++] = "17-20";
	columnNames[col++] = "21-24";
	columnNames[col++] = "25-28";
	columnNames[col++] = "29-32";
	columnNames[col++] = "33-36";

	theModel = new TheTableModel(columnNames);
	bunchTable = new JTable (theModel);
	bunchTable.setBackground (bg);
	bunchTable.setForeground (fg);
	bunchTable.setFont (font);
	bunchTable.setRowSelectionAllowed (false);
	setTableRowHeight();

	Color tableHeadbg = Utilities.readPanelColor("AntiProtonLoadDevicePanelTableHeaderBGColor");

	// The table is not inside a scroll pane, so Swing does not place its header automatically; it
	// is added here as its own component above the table.
	this.add ( bunchTable.getTableHeader() );

	bunchTable.getTableHeader().setBackground (tableHeadbg);
	bunchTable.getTableHeader().setForeground (fg);
	bunchTable.getTableHeader().setFont (font);
	bunchTable.getTableHeader().setReorderingAllowed(false);

	this.add (bunchTable);

	if (Utilities.debug) System.out.println("\tCreate other data panel");
	getOtherDeviceData();
	this.add (dataPanel);
	this.add (data2Panel);
	this.add (data3Panel);

	// In this mode every part is made non-opaque and the table backgrounds get alpha 0, so
	// whatever lies behind the panel shows through.
	if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
	    this.setOpaque (false);
	    titlePanel.setOpaque (false);

	    bunchTable.setOpaque (false);
	    bunchTable.setBackground (new Color (192,192,192, 0));
	    bunchTable.getTableHeader().setOpaque (false);
	    bunchTable.getTableHeader().setBackground (new Color (192,192,192, 0));

	    dataPanel.setOpaque (false);
	    data2Panel.setOpaque (false);
	    data3Panel.setOpaque (false);
	} else {
	    this.setOpaque (true);
	    titlePanel.setOpaque (true);

	    bunchTable.setOpaque (true);

	    dataPanel.setOpaque (true);
	    data2Panel.setOpaque (true);
	    data3Panel.setOpaque (true);
	}
    }

    /**
     * Builds a DeviceItem for each valid bunch line and packs their value labels into rows of
     * ROWSIZE; for example, 20 valid lines give rows of 9, 9 and 2.
     */
    private void createBunchPanel() {
	ArrayList panelInfo = null;
	Object d = null;

	panelInfo = Utilities.readPanelInfo("AntiProtonLoadDevicePanel");

	int rowCounter = 0;
	Vector <MyFixedWidthLabel> theRow = new Vector<MyFixedWidthLabel>();
	for (int i = 0; i < panelInfo.size(); i++) {
	    // Drops the first 26 characters before splitting on ';'. Lines with neither five nor six
	    // fields are reported and skipped, so they take no table cell.
	    String textLine = ((String)(panelInfo.get(i))).toString().substring(26);

	    ArrayList info = Utilities.splitString(textLine, ";");

	    if ( (info.size() != 6) && (info.size() != 5) ) {
		System.out.println("Don't have right amount of information for the device '" + ((String)(panelInfo.get(i))).toString());
	    } else {
		DeviceItem item = null;
		if (info.size() == 6) {
		    item = new DeviceItem(info, font, this);
		} else {
		    int repeatCount = 0;

		    Object obj = null;

		    String name = ((String)(info.get(0))).toString();

		    // A 5-field entry may carry a repeat count as "name>count"
		    ArrayList info2 = Utilities.splitString(name, ">");

		    // With no '>' the count is 1, and a count that is not an integer also falls back to 1;
		    // for example, 'X>4' gives 4 and 'X>a' gives 1.
		    if (info2.size() == 1) {
                        repeatCount = 1;
		    } else {
			try {
			    obj = Integer.parseInt(((String)(info2.get(1))).toString());
			    repeatCount = ((Integer)(obj)).intValue();
			} catch (NumberFormatException ex) {
			    repeatCount = 1;
			}
		    }
		    // Replaces the name field with the part before '>', so the DeviceItem receives the
		    // bare name.
		    info.set(0, ((String)(info2.get(0))).toString());


		    item = new DeviceItem(info, font, this, repeatCount, false);
		}

		item.setOkValueColor (fg);
		devicesItem.addDevice( item );

		theRow.add(item.deviceValue);
		rowCounter++;
		if (rowCounter >= ROWSIZE) {
		    rowCounter = 0;
		    rows.add(theRow);
		    theRow = new Vector<MyFixedWidthLabel>();
		}
	    }
	}
	// Keeps a final partial row; without this, trailing devices fewer than ROWSIZE would not
	// appear.
	if (theRow.size() > 0) rows.add(theRow);
    }

    private void getOtherDeviceData() {
	// Each panel reads its own configuration key. The size set here replaces the 300 by 50 from
	// the OtherDevicePanel constructor, making each panel the frame width and one font size tall.
	dataPanel = new OtherDevicePanel ("AntiProtonLoadOtherDevices", devicesItem, 1);
	dataPanel.setPreferredSize (new Dimension (RunModePanel.frameWidth, font.getSize()));

	data2Panel = new OtherDevicePanel ("AntiProtonLoadOther2Devices", devicesItem, 1);
	data2Panel.setPreferredSize (new Dimension (RunModePanel.frameWidth, font.getSize()));

	data3Panel = new OtherDevicePanel ("AntiProtonLoadOther3Devices", devicesItem, 1);
	data3Panel.setPreferredSize (new Dimension (RunModePanel.frameWidth, font.getSize()));
    }

    class TheTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        String[] columnNames;

	TheTableModel (String[] columns) {
	    columnNames = columns;
	}

	/**
	 * Uses the class of the row-0 cell, or Object when that cell is null, so the renderer lookup
	 * follows the label type.
	 */
	public Class<? extends Object> getColumnClass(int col) {
	    Object value = getValueAt (0, col);
	    return (value == null) ? Object.class : value.getClass();
	}

	public int getColumnCount() {
	    return columnNames.length;
	}

	public String getColumnName (int col) {
	    return columnNames [col];
	}

	public int getRowCount() {
	    return rows.size();
	}

	/**
	 * Returns the label itself; a column past the end of a short last row yields null, which shows
	 * as an empty cell.
	 */
	public Object getValueAt (int row, int col) {
	    Vector rowdata = (Vector)rows.elementAt(row);
	    if (col >= rowdata.size()) return null;
	    return (MyFixedWidthLabel)(rowdata.elementAt(col));
	}

	public boolean isCellEditable (int row, int col) {
	    return false;
	}
    }

    /**
     * A DevicePanel whose update does nothing, used here to lay out the extra device rows.
     */
    class OtherDevicePanel extends DevicePanel {
        private static final long serialVersionUID = 1L;

        OtherDevicePanel(String name, AcceleratorDevicesItem devices, int alignment) {
	    super (name, devices, alignment, false);
	    this.setPreferredSize(new Dimension (300, 50));
	}

	public void update(DataEvent e, DataEvent changes) {
	}
    }

    private void setTableRowHeight() {
	// Raises the row height to font size plus 4 only when the current height is not already
	// larger; with a 12-point font and a height of 16 nothing changes, and with 18 points it
	// becomes 22.
	int fontSize = bunchTable.getRowHeight();

	if (fontSize <= font.getSize()) {
	    fontSize = font.getSize() + 4;
	    bunchTable.setRowHeight (fontSize);
	}
    }

    /**
     * Does nothing while edi is null; otherwise it starts observing from a new AcceleratorSource
     * with argument 0.
     */
    public void startEDI() {
	if (edi != null) {
	    edi.startObserving(new AcceleratorSource(), 0);
	}
    }

    public void stopEDI() {
	if (edi != null) edi.stopObserving();
    }

    public void updateUnits(String unit) {
    }

    /**
     * Only logs the change event.
     */
    public void update (DataEvent e, DataEvent changes) {
	System.out.println("In update for event '" + changes + "'");
    }

}
