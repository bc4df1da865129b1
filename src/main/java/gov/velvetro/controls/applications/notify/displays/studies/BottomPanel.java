/*
 * Lays out a row of bordered columns on a GridBagLayout. The first column is a fixed label column
 * holding B0 and D0. Each remaining name in panelNames becomes a settings key, and the lines read
 * for it become DeviceItem value labels. Every device created is registered with the shared
 * AcceleratorDevicesItem and stored by name in devices, which destroy and updateFont later walk.
 * update is empty, so displayed values change only through the DeviceItem objects themselves. main
 * builds the panel, starts a DaqJob on its item and shows it in a frame for a standalone run.
 */
package gov.velvetro.controls.applications.notify.displays.studies;

import gov.velvetro.controls.applications.notify.DeviceItem;
import gov.velvetro.controls.applications.notify.MessageDisplayFrame;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

//
// A panel used at the bottom of the studies main display showing overall luminosity information.
//

class BottomPanel extends JPanel implements DataEventObserver, AcnetErrorCallback {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by deviceName; a repeated name replaces the earlier map entry, though both items stay
	 * registered with devicesItem and visible in their columns.
	 */
	Hashtable<String,DeviceItem> devices = new Hashtable<String,DeviceItem>();
	AcceleratorDevicesItem devicesItem = null;
	/**
	 * colNames, panelNames and panelObs are parallel by column index j. Index 0 is the label
	 * column and is not read from settings. readInfo appends units to colNames entries, so the
	 * array changes after construction.
	 */
	String[] colNames = {"","Luminosity","Store sum","Week sum","Run sum","Store initial"};
	String[] panelNames = {"labelPanel","BottomlumPanel","BottomstoreSumPanel","BottomweekSumPanel","BottomrunSumPanel","BottomstorePanel"};
	JPanel[] panelObs = {null,null,null,null,null,null};
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	/**
	 * Both fonts are static, so every instance and every updateFont call share them; the
	 * constructor replaces them with Utilities.appFont and Utilities.titleFont.
	 */
	private static Font font = new Font("Helvetica",Font.BOLD,12);
	private static Font tfont = new Font("Helvetica",Font.BOLD,12);
	/**
	 * Reassigned for each column border, so it ends up referring to the last border built, and
	 * updateFont changes only that border's title font.
	 */
	private TitledBorder titledBorder;
	MessageDisplayFrame messageDisplay = null;
	/**
	 * Static so the anonymous window listener in main can stop the job.
	 */
	static DaqJob job;
	Color bg = Color.lightGray;
	Color fg = Color.black;
	Color titleColor = Color.blue;
	

	/**
	 * Colors are read before readInfo because readInfo paints every label and border with bg, fg
	 * and titleColor.
	 */
	BottomPanel(AcceleratorDevicesItem deviceItem) {
		devicesItem = deviceItem;
		this.setLayout(gridbag);
		tfont = Utilities.titleFont;
		font = Utilities.appFont;
		this.setFont(font);
		if (Utilities.plotCh13 && (!Utilities.plotOwnWindow)) this.setOpaque(false);
		else this.setOpaque(true);
		bg = Utilities.readPanelColor("BottomPanelBGColor");
		fg = Utilities.readPanelColor("BottomPanelFGColor");
		titleColor = Utilities.readPanelColor("BottomPanelTitleColor");
		this.setBackground(bg);
		this.setForeground(fg);
		readInfo();
	
	
	}
	
	public void acnetError(Object obs, int status) {
		System.out.println("IN acneterror on BottomPanel");
	}
	/**
	 * Destroys each stored item once; items replaced in the map by a duplicate name are not
	 * reached.
	 */
	public void destroy() {
		Collection<DeviceItem> items = this.devices.values();
		for (DeviceItem item:items) {
			item.destroy();
		}
	}
	
	
	/**
	 * Builds the columns left to right in row 0, with gridx equal to the column index. It is only
	 * called from the constructor; a second call would append units to colNames again.
	 */
	private void readInfo(){
		int i = 0;
		int j =0;
		
		gbc.gridx = j;
		gbc.gridy = i;
		// The label column gets no horizontal weight. The fill and weight of 0.2 are set only
		// after it is added, so extra width goes to the data columns.
		gbc.weightx = 0.;
		
		panelObs[j] = new JPanel();
		(panelObs[j]).setLayout(new GridLayout(0,1));
		panelObs[j].setOpaque(false);
		panelObs[j].setBackground(bg);
		panelObs[j].setForeground(fg);
		panelObs[j].setFont(font);
		// Gives the label column a lowered bevel border like the data columns, but its title is
		// drawn in the background color and does not show.
		titledBorder=new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,bg,bg),"Label");
		titledBorder.setTitleColor(bg);
		panelObs[j].setBorder(titledBorder);
		JLabel label = new JLabel("B0",JLabel.RIGHT);
		label.setFont(font);
		label.setBackground(bg);
		label.setForeground(fg);
		(panelObs[j]).add(label);
		JLabel label2 = new JLabel("D0",JLabel.RIGHT);
		label2.setFont(font);
		label2.setBackground(bg);
		label2.setForeground(fg);
		(panelObs[j]).add(label2);
		
		this.add(panelObs[j],gbc);
		gbc.weightx = 0.2;
		gbc.fill = gbc.HORIZONTAL;

		
		j++;
		//read the other panels
		int nP = panelNames.length;
		while (j<nP) {
			// Each line returned for the key starts with the panel name plus one separator
			// character, which substring strips. For BottomlumPanel, 14 characters long,
			// substring(15) keeps the rest, which is then split on semicolons.
			ArrayList<String> lumInfo = Utilities.readPanelInfo(panelNames[j]);
			panelObs[j] = new JPanel();
			panelObs[j].setOpaque(false);
			panelObs[j].setBackground(bg);
			panelObs[j].setForeground(fg);
			panelObs[j].setFont(font);
			panelObs[j].setLayout(new GridLayout(0,1));
			i =0;
			while (i<lumInfo.size()) {
				String theRest = lumInfo.get(i).toString();
				String dataString = theRest.substring((panelNames[j].length())+1);
				ArrayList<String> fields = Utilities.splitString(dataString,";");
				// Lines without exactly six fields are logged and skipped, so no row is added for
				// them.
				if ((fields.size()) != 6) {
					System.out.println("Don't have right amount of information for the device '" +lumInfo.get(i).toString());
				}
				else {
					DeviceItem item = null;
					// An entry whose first field is empty, ignoring case, adds a blank label so
					// the later rows keep their positions relative to other columns.
					if(fields.get(0).toString().equalsIgnoreCase("empty")) {
						JLabel itemLabel = new JLabel();
						panelObs[j].add(itemLabel);
					}
					else {
						item = new DeviceItem(fields,font);
						item.setOkValueColor(fg);
						devicesItem.addDevice(item);
						// Only the column's first line sets the title and border. If that line is
						// skipped or empty, the column gets no titled border. Units are appended
						// to the title, so Luminosity with units U becomes Luminosity(U).
						if (i==0) {
							String currentUnits = Utilities.lookupUnits(item.deviceName);
				  	    	colNames[j] = colNames[j] + "(" +currentUnits + ")";
				  	    
				  	    	titledBorder=new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,titleColor,titleColor.brighter()),colNames[j]);
				  	    	titledBorder.setTitleColor(titleColor);
				  	    	titledBorder.setTitleFont(tfont);
				  	    	panelObs[j].setBorder(titledBorder);
				  		}
						this.devices.put(item.deviceName,item);
						panelObs[j].add(item.deviceValue);
					}
				
				
				}
				i++;
			}
			// j is advanced before the column is added, so gridx = j-1 is the index of the column
			// just filled.
			j++;
			gbc.gridx = j-1;
			this.add(panelObs[j-1],gbc);
			
		}//end of while j
	}
	
	
	public void update(DataEvent obs, DataEvent event) {
		
	}
	
	/**
	 * Assigning this.font writes the static field shared by all instances. Only the stored device
	 * items get the new font; the B0/D0 labels keep theirs, and only the last titled border
	 * changes.
	 */
	public void updateFont(java.awt.Font f) {
		//set the font in the devices
		this.font = f;
		titledBorder.setTitleFont(f);
		Collection<DeviceItem> items = this.devices.values();
		for (DeviceItem item:items) {
			item.updateFont(f);
		}
	}
	
//=========================================================================================================	

	class TheTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		String[] columnNames = null;
		Object[][] data = null;
		
		TheTableModel(Object[][] theData, String[] theColumnNames) {
			data = theData;
			columnNames = theColumnNames;
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}
		
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}
		
		/**
		 * Uses the class of the row-0 value, so the data needs at least one row and non-null row-0
		 * cells, or this throws.
		 */
		public Class<? extends Object> getColumnClass(int column) {
			return getValueAt(0,column).getClass();	
		}
		
		/**
		 * Logs, then always overwrites the cell; a DeviceItem being replaced is only reported.
		 */
		public void setValueAt(Object value, int row, int col) {
			System.out.println("In set value At to '" + value + "'");
			if (data[row][col] instanceof DeviceItem) {
				System.out.println("In instance of deviceItem");
			}
			data[row][col] = value;
		}
	}

	// Class to set the color of the numerical values for errors and normal values
	class DeviceItemRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		
		public DeviceItemRenderer() {
			super();
		}
		/**
		 * A null cell returns the label with whatever text and color it last had. Other values are
		 * cast to DeviceItem, so any other type throws ClassCastException. A nonzero deviceStatus
		 * selects the error color, and the text is copied from the item's deviceValue label.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if (value == null) {
				return this;
			}
			DeviceItem item = (DeviceItem) value;
			if (item.deviceStatus != 0) {
				this.setForeground(item.errorValueColor);
			}
			else {
				this.setForeground(item.okValueColor);
			}
			this.setText(item.deviceValue.getText());
			return this;
		}
		
		/**
		 * Logs clicks and consumes enter, exit, press and release events.
		 */
		class CellMouseListener implements MouseListener {
			
			public CellMouseListener() {
			}
			
			public void mouseClicked(MouseEvent e) {
				System.out.println("IN cell mouse clicked");
			}

			public void mouseEntered(MouseEvent e) {
				e.consume();
			}

			public void mouseExited(MouseEvent e) {
				e.consume();
			}

			public void mousePressed(MouseEvent e) {
				e.consume();
			}

			public void mouseReleased(MouseEvent e) {
				e.consume();
			}
		}
	}	
	
	/**
	 * The panel is built before the DaqJob, so its devices are already added to item when the job
	 * is constructed and started. A failed start is only logged, and the frame still opens.
	 */
	public static void main(String[] args) {
		DaqUser daqUser = new DaqUser("Notify","nova");
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		DeltaTimeEvent update = new DeltaTimeEvent(1000L);
		AcceleratorSource source = new AcceleratorSource();
		MonitorChangeDisposition disposition = new MonitorChangeDisposition();
		DaqJobControl control = new DaqJobControl(null,null,null,true);  
		JFrame frame = new JFrame();
		frame.setBounds(100,100,600,200);
		BottomPanel panel = new BottomPanel(item);
		job = new DaqJob(source,disposition,item,update,daqUser,control);
		try {
			job.start();
		}catch (Exception e) {
			System.out.println("job.start failed " + e.getMessage());
		}
		frame.getContentPane().setLayout(new FlowLayout());
		frame.getContentPane().add(panel);
		frame.setVisible(true);
		
		// On close, the job is stopped and the process exits even if stop throws.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					BottomPanel.job.stop();
				}catch (Exception ee) {
					System.out.println("caught stopping");
				}
				System.exit(0);
			}
		});
		
		// The Fire button's listener has an empty body.
		JButton button = new JButton("Fire");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			}
		});
		
		frame.getContentPane().add(button);
		
	}

}
