/*
 * Shows a stored log of beam enable snapshots in its own window, one snapshot at a time, with
 * Prev/Next stepping and an automatic Scan that advances on a background thread. index selects
 * both the snapshot row in data and its entry in timestamps, and cycleCount is a sub-second cycle
 * number that the Prev and Next paths move along with index. displayData paints each table cell
 * from one bit of the selected snapshot, and the labels under the table show its time, its
 * position and the total taken from BeamEnableFrame.logIndex.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class  BeamEnableLog {
	BeamEnableTable table;
	BeamEnableTableModel model;
	JPanel infoPanel = new JPanel(new GridBagLayout());
	public JButton nextButton,prevButton,scanButton;
	SimpleDateFormat formatter = new SimpleDateFormat("hh:mm:ss");
	ScanThread scanThread;
	JLabel legendLabel = new JLabel();
	JLabel timestampLabel = new JLabel();
	JTextField cycleCountField = new JTextField(7);
	JLabel cycleTotalLabel = new JLabel();
	String legendString = "Red=0 Green=1 Yellow=don't care";
	JTextField scanTimeField = new JTextField(5);

	/**
	 * Private copy of the logged snapshots, one byte array per logged cycle.
	 */
	byte[][] data;
	long[] timestamps;
	long timeDiff;
	int index=0;
	int cycleCount=0;
	int dataRate=15;
	int scanTime=500;
	
	/**
	 * Maps table column j to the snapshot byte it shows, e.g. column 0 shows byte 2 and column 6
	 * shows byte 7.
	 */
	static final int columnIndex[] = {2,1,0,3,4,5,7,8,6,9,10};

	public BeamEnableLog(byte[][] d, long[] t) {
		
		model = new BeamEnableTableModel(gov.velvetro.controls.fe.irm.BeamEnable.BeamEnableFrame.layoutType);
		
		timestamps = t;
		// d is copied element by element while t is kept as given; d needs at least one row, and
		// every row needs at least d[0].length bytes.
		data = new byte[d.length][d[0].length];
		for (int i = 0; i < d.length; i++) 
			for (int j = 0; j < d[0].length; j++) data[i][j] = d[i][j];
		
		init();

	}

	void init() {
		
		final JFrame frame = new JFrame("Log Data");
		frame.setResizable(false);
		
		dataRate = gov.velvetro.controls.fe.irm.BeamEnable.BeamEnableFrame.getDataRate();
		// The starting cycle comes from the millisecond part of the first timestamp: at 15 Hz one
		// cycle is 66.67 ms, so a timestamp ending in 500 ms gives cycleCount 7.
		double totalMs = (timestamps[index]%1000L);
		double rate = (1./(double)dataRate)*1000.;
		cycleCount = (int)(totalMs/rate);
		// At 10 Hz the count is lowered by one and dataRate becomes 11, so later wrapping runs
		// cycleCount over 0 to 10.
		if( dataRate == 10) {
			if( cycleCount > 0) cycleCount--;
			dataRate = 11;
		}
		System.out.println("totalMs = "+totalMs+" rate = "+rate+" cycleCount = "+Integer.toHexString(cycleCount));
			
	
		nextButton = new JButton("Next");
		nextButton.setBackground(Color.lightGray);
		nextButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				nextCycle();
			}
		});
		prevButton = new JButton("Prev.");
		prevButton.setBackground(Color.lightGray);
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// cycleCount is decremented only while index stays above 0, so stepping onto the
				// first snapshot leaves it unchanged; below 0 it wraps to dataRate - 1.
				if( --index <= 0) index = 0;
				else if( index > 0) {
					if( --cycleCount < 0) cycleCount = dataRate - 1;
				}
					
				timestampLabel.setText(formatter.format(new Date(timestamps[index]))+"."+Integer.toHexString(cycleCount));
				cycleCountField.setText("Cycle Count = " + (index + 1));
				displayData(index);
			}
		});
		scanButton = new JButton("Scan");
		scanButton.setBackground(Color.lightGray);
		scanButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				startScan();
			}
		});

		legendLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		timestampLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		cycleCountField.setHorizontalAlignment(SwingConstants.LEFT);
		cycleCountField.setOpaque(false);
		cycleCountField.setBorder(null);
		cycleCountField.setFont(legendLabel.getFont());
		cycleTotalLabel.setHorizontalTextPosition(SwingConstants.LEFT);

		timestampLabel.setText(formatter.format(new Date(timestamps[index]))+"."+cycleCount);
		cycleCountField.setText("Cycle Count = " + (index+1));

		cycleTotalLabel.setText("Out of " + gov.velvetro.controls.fe.irm.BeamEnable.BeamEnableFrame.logIndex);

		scanTimeField.setText( new String (scanTime+""));
		// Pressing Enter sets the scan pause in ms; non-numeric text throws, is printed, and
		// leaves scanTime unchanged.
		scanTimeField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try{
					setScanTime(new Integer(scanTimeField.getText()).intValue());
				}
				catch( Exception e) {
					e.printStackTrace();
				}
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(new JLabel("Cycle "));
		buttonPanel.add(prevButton);
		buttonPanel.add(nextButton);
		buttonPanel.add(scanButton);
		buttonPanel.add(new JLabel("Delay(ms)"));
		buttonPanel.add(scanTimeField);
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		infoPanel.add(legendLabel,c);
		infoPanel.add(timestampLabel,c);
		infoPanel.add(cycleCountField,c);
		infoPanel.add(cycleTotalLabel,c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		infoPanel.add(buttonPanel,c);
		c.gridwidth = GridBagConstraints.RELATIVE;

		JPanel panel = new JPanel(new GridBagLayout());
		table = new BeamEnableTable(this,model);
		JScrollPane scrollPane = new JScrollPane(table,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		table.setFillsViewportHeight(true);
		table.setGridColor( Color.black);
		// Viewport width follows the model's column widths; height is fixed at 130 pixels.
		table.setPreferredScrollableViewportSize(new Dimension(model.getTotalWidth(), 130));
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 2;
		panel.add(scrollPane,c);
		c.gridheight = 1;
		panel.add(infoPanel,c);

		frame.getContentPane().add(panel);
		legendLabel.setText(legendString);
		displayData(index);
		frame.pack();
		frame.setVisible(true);
	}
	
	int setScanTime( int time) {
		scanTime = time;
		return scanTime;
	}
	
	void startScan() {

		// The button text holds the toggle state: "Scan" in any case starts a new ScanThread, and
		// any other text asks the running thread to stop, which it does after its current sleep.
		if( scanButton.getText().toUpperCase().compareTo("SCAN") == 0) {
			scanThread = new ScanThread();
			scanThread.start();
			scanButton.setText("Stop");
			scanButton.setBackground(new Color(250,100,100));
		}
		else {
			scanThread.scan = false;
			scanButton.setText("Scan");
			scanButton.setBackground(Color.lightGray);			
		}
	}

	void nextCycle() {
		
		// Past the last logged entry the index is pulled back and a running scan is stopped, so an
		// automatic scan ends on the final snapshot. Otherwise cycleCount advances and wraps to 0
		// after dataRate - 1, e.g. 14 -> 0 at 15 Hz.
		if( ++index >= gov.velvetro.controls.fe.irm.BeamEnable.BeamEnableFrame.logIndex) {
			index--;
			if( scanThread != null) {
				scanThread.scan = false;
				scanButton.setText("Scan");
				scanButton.setBackground(Color.lightGray);			
			}
		}
		else if( index != 0) if( ++cycleCount > dataRate - 1) cycleCount = 0;
		
		legendLabel.setText(legendString);
		timestampLabel.setText(formatter.format( new Date(timestamps[index]))+"."+Integer.toHexString(cycleCount));
		cycleCountField.setText("Cycle Count = " + (index + 1));
		cycleTotalLabel.setText("Out of " + gov.velvetro.controls.fe.irm.BeamEnable.BeamEnableFrame.logIndex);
		displayData(index);
		
	}
	
	/**
	 * Calls nextCycle and then sleeps scanTime ms until the Stop button or the end of the log
	 * clears scan; scanTime is reread on every pass, so Delay edits apply to the next wait.
	 */
	public class ScanThread extends Thread {
		public boolean scan = true;
		public void run() {
			while( scan) {
				nextCycle();
				try {
					Thread.sleep(scanTime);
				}
				catch(Exception e) {}
			}
		}
	}

	/**
	 * Cell (row i, column j) shows bit i of byte columnIndex[j] of snapshot c: red for 0 and green
	 * for 1, so byte 0x05 gives green, red, green in rows 0 to 2. Yellow wins where the model
	 * gives the bit colorStatus 1 or the label "-".
	 */
	public void displayData(int c) {

		for (int j=0; j<table.getColumnCount(); j++) {
			
			for (int i=0; i<table.getRowCount(); i++) {

				int status = data[c][columnIndex[j]] >> i;
				Color color = Color.red;
				if((status & 1) == 1) color =  Color.green;
				
				if( BeamEnableTableModel.colorStatus[columnIndex[j]][i] == 1 || BeamEnableTableModel.regText[columnIndex[j]][i].compareTo("-") == 0) 
					color = Color.yellow;
	
				BeamEnableStatus enable = new BeamEnableStatus(BeamEnableTableModel.regText[columnIndex[j]][i],color);
				table.setValueAt(enable, i, j);
				
			}
		}	
	}
}
