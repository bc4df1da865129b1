package gov.velvetro.controls.applications.HazeAlarmsViewer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/*
 * This class provides a scrollable area in which all the alarms available 
 * are displayed.  The alarm log is fetched using a SwingWorker object so that it will run 
 * without freezing up the program.
 */

public class AlarmsScrollPane extends JScrollPane implements ActionListener {
	public JScrollPane AlarmsTableScrollPane, AlarmsTableHistoryScrollPane;
	public DefaultTableModel AlarmsTableModel, AlarmsTableHistoryModel;
	public JTable AlarmsTable;
	public String [] DeviceName, DeviceStatus;
	private SimpleDateFormat DateOutFormat = new SimpleDateFormat("dd-MMM-yyyy-HH:mm");
	private DateFormat DateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
	private String Type;
	public Timer UpdateAlarmsTimer;           
	public String Device = "";
	private String StartTime;
    private String EndTime;
	
    /* If this is called with anything except "Custom," it will spawn a timer which updates the table every 15s.
     * If it's called with "Custom," no timer is created and the table gets an extra "Date" column.
     * The Device parameter restricts a "Custom" query to a specific device.
     */
	public AlarmsScrollPane(String type, String starttime, String endtime, String device) {
		Type = type;
		StartTime = starttime;
		EndTime = endtime;
		Device = device;
		if (type != "Custom"){
			System.out.println("Created Timer");
			UpdateAlarmsTimer = new Timer(15000, this);
			// The first refresh comes 15 s after construction, then every 15 s.
			UpdateAlarmsTimer.setInitialDelay(15000);
			UpdateAlarmsTimer.setRepeats(true);
			UpdateAlarmsTimer.start();
		}
		
		this.AlarmsTableModel = new DefaultTableModel();
		
		//Create the Table and disallow editing the table elements
		this.AlarmsTable = new JTable(this.AlarmsTableModel) {
            @Override
            public boolean isCellEditable(int row, int column) {
                //all cells false
                return false;
            }
        };
		this.AlarmsTable.setAutoCreateRowSorter(true);		//Will allow for quick sorting of rows
		if (type.compareTo("Custom")==0) this.AlarmsTableModel.addColumn("Date");
		this.AlarmsTableModel.addColumn("Time");
		this.AlarmsTableModel.addColumn("Device");
		this.AlarmsTableModel.addColumn("Type");
		this.AlarmsTableModel.addColumn("Status");
		this.AlarmsTableModel.addColumn("Value");
		this.AlarmsTableModel.addColumn("Text");
		this.AlarmsTable.getColumnModel().getColumn(0).setPreferredWidth(5);
		this.AlarmsTable.getColumnModel().getColumn(1).setPreferredWidth(5);
		this.AlarmsTable.getColumnModel().getColumn(2).setPreferredWidth(5);
		this.AlarmsTable.getColumnModel().getColumn(3).setPreferredWidth(5);
		this.AlarmsTable.getColumnModel().getColumn(4).setPreferredWidth(5);
		this.AlarmsTable.setFillsViewportHeight(true);
		this.AlarmsTable.setBackground(Color.WHITE);
		this.AlarmsTable.setForeground(Color.BLACK);

		this.AlarmsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		this.AlarmsTable.setToolTipText(
				"Left-Click to LJ, hold down CTRL+Left-Click to LJ multiple devices. Right-Click to choose function.");
		this.getViewport().add(this.AlarmsTable);
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	}
    
	
	
	/* This method is called whenever the timer goes off. 
	 * It uses a SwingWorker to fetch the alarm log in the background
	 */
	public void UpdateAlarmsTable() {

		SwingWorker<Vector<String>, Void> worker = new SwingWorker<Vector<String>, Void>() {
			@Override
			public Vector<String> doInBackground() throws Exception {
				Vector<String> results = new Vector<String>();

				try {
					String url_parameter = new String();
		            URL url = new URL("https://alarms.example/cgi-bin/acl.pl?acl=alarm_log/interval=15min/show_value");

		        	if (Type.compareTo("Custom") == 0){
		        		url = new URL("https://alarms.example/cgi-bin/acl.pl?acl=alarm_log/start='"+EndTime+"'/end='"+StartTime+"'/show_value+"+Device);
		        		System.out.println("AlarmsScrollPane.updateAlarmsTable");
		        		System.out.println(url.toString());
		        	}
		            URLConnection connection = url.openConnection();
		            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		            String line;

		            while((line = reader.readLine()) != null) {
		                // Each line is padded with 25 spaces so the fixed-column substring calls
		                // in done() reach offset 85 on lines at least 60 characters long; shorter
		                // lines still throw there.
		                results.add(line+"                         ");
		            }
				} catch (MalformedURLException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				}

				return results;
			}

			@Override
			public void done(){
				Vector<String> CheckboxString = new Vector<String>();
				Vector<String> AlarmsString;
				
				// The last two toggle buttons are never used as filters.
				for(int i = 0; i < AlarmsToolBarWidgets.ToggleButtonArray.length-2; i++){
					if(AlarmsToolBarWidgets.ToggleButtonArray[i].isSelected() == true){
						CheckboxString.add(AlarmsToolBarWidgets.ToggleButtonArray[i].getText());
					}
				}

				// If the fetch failed, the table keeps the alarms it already shows.
				try { get(); } catch (Exception e) { e.printStackTrace(); return; }

				// Rows are removed from the bottom so the remaining indices stay valid.
				if (AlarmsTableModel.getRowCount() > 0){                               //Clears any past table entries
					for(int i = AlarmsTableModel.getRowCount(); i>=1; i--){
						AlarmsTableModel.removeRow(i-1);
					}
				}
				
				try {
					AlarmsString = new Vector<String>(get());
				} catch (InterruptedException e){
					e.printStackTrace();
					AlarmsString = null;
				} catch (ExecutionException e) {
					e.printStackTrace();
					AlarmsString = null;
				}

				// Walks the fetched lines from last to second, so index 0 is never shown and rows
				// appear in reverse of the fetched order.
				for(int Records = AlarmsString.size(); Records > 1; Records--){   
					if (CheckboxString.size() > 0){
						for(int i = 0; i < CheckboxString.size(); i++){
							if(AlarmsString.get(Records-1).substring(21,22) == "-") {}
							// A line is kept only when its single character at offset 21, the
							// first of the device field, equals the text of a selected toggle
							// button; the break keeps a line from being added once per matching
							// button. With no button selected, the table stays empty.
							if(CheckboxString.get(i).compareTo(new String(AlarmsString.get(Records-1).substring(21,22))) == 0){
								Vector<String> tableRow = new Vector<String>();

								// Only "Custom" tables have the Date column, so every later cell
								// shifts right by one.
								if (Type.compareTo("Custom") == 0) tableRow.addElement(new String(AlarmsString.get(Records-1).substring(0,11)));
								
								// Fixed-width fields of a log line: 12-20 time, 21-31 device,
								// 62-69 type, 70-74 status, 75-85 value, 36-61 text. All but the
								// text have their whitespace removed.
								tableRow.addElement(new String(AlarmsString.get(Records-1).substring(12,20).replaceAll("\\s", "")));
								tableRow.addElement(new String(AlarmsString.get(Records-1).substring(21,31).replaceAll("\\s", "")));
								tableRow.addElement(new String(AlarmsString.get(Records-1).substring(62,69).replaceAll("\\s", "")));
								tableRow.addElement(new String(AlarmsString.get(Records-1).substring(70,74).replaceAll("\\s", "")));
								tableRow.addElement(new String(AlarmsString.get(Records-1).substring(75,85).replaceAll("\\s", "")));
								tableRow.addElement(new String(AlarmsString.get(Records-1).substring(36,61)).toUpperCase());
								
								AlarmsTableModel.addRow(tableRow);

								break;
							}
						}
					}

				}
				
				// Deduplication runs only for "Current", whose table has no Date column, so device
				// and status sit at columns 1 and 3 as FormatAlarmsTable expects.
				if (Type.compareTo("Current") == 0) FormatAlarmsTable();
			}

		};

		worker.execute();
		
	}

	
	/* This goes through the table and removes excessive alarms.  If a device is
	 * repeated, only its first entry is kept, and devices whose status is good are
	 * removed entirely.
	 */
    public void FormatAlarmsTable() {
    	DeviceName = new String[AlarmsTableModel.getRowCount()];
    	DeviceStatus = new String[AlarmsTableModel.getRowCount()];
    	
    	for(int row=AlarmsTableModel.getRowCount()-1; row>=0; row--){             //Col 1 is the device name col 3 is the status
    		DeviceName[row] = AlarmsTableModel.getValueAt(row, 1).toString();
    		DeviceStatus[row] = AlarmsTableModel.getValueAt(row, 3).toString();
    	}

    	for(int i=0; i<=AlarmsTableModel.getRowCount()-1; i++){
    		Boolean match = false;

    		for(int j=i+1; j<=AlarmsTableModel.getRowCount()-1; j++){
    			// Rows are only marked, by nulling column 0, so DeviceName and DeviceStatus stay
    			// aligned with row indices; removal happens in the final loop.
    			if(DeviceName[i].compareTo(DeviceName[j]) == 0 && DeviceStatus[i].compareTo("Good") == 0){  //If repeated and good					
    				AlarmsTableModel.setValueAt(null,i, 0);                             //Set the first entry to null
    				AlarmsTableModel.setValueAt(null,j, 0);                             //Set the second one to null
    			}
    			else if (DeviceName[i].compareTo(DeviceName[j]) == 0){
    				AlarmsTableModel.setValueAt(null,j,0);                              //Set the second to null but not the first
    			}    				
    		}
    		if (DeviceStatus[i].compareTo("Good") == 0){
    			AlarmsTableModel.setValueAt(null,i,0);                           //Remove them from table if there's no alarms present
    		}
    		else if(DeviceName[i].substring(0,1).compareTo("_") == 0){
    			AlarmsTableModel.setValueAt(null,i,0);                              //Remove record if the device name starts with an underscore
    		}
    	}
    	
    	// Removes marked rows from the bottom so earlier indices do not shift.
    	for(int k=AlarmsTableModel.getRowCount()-1; k >= 0; k--){
    		if(AlarmsTableModel.getValueAt(k, 0) == null || AlarmsTableModel.getValueAt(k, 3).toString().compareTo("     ") == 0){
    			AlarmsTableModel.removeRow(k);
    		}
    	}

    	System.gc();
    }

	@Override
	public void actionPerformed(ActionEvent event) {
		// Each tick starts a new worker; a fetch lasting longer than 15 s can overlap the next
		// one.
		UpdateAlarmsTable();		
	}
	
}
