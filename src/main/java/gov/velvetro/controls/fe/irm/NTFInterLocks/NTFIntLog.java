/*
 * Shows a recorded log of interlock status words one sample at a time, as a five-column table of
 * green and red cells, with a timestamp, a sample counter and controls to step through or
 * auto-scan the log. The constructor transposes the incoming array so that the first index is the
 * sample, then init builds the window and draws sample 0. The Prev button, nextCycle and the scan
 * thread all move the shared index and cycleCount, then call displayData. displayData tests bits
 * of the sample's first two words against the mask tables from the implemented constants interface
 * and writes an NTFIntStatus into each cell. The scan thread repeats nextCycle at the delay typed
 * into the delay field until it is stopped or reaches the end of the log.
 */
package gov.velvetro.controls.fe.irm.NTFInterLocks;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.ScrollPaneConstants;

public class NTFIntLog implements NTFIntConstants {

	NTFIntTable table;
	NTFIntTableModel model = new NTFIntTableModel();
	JFrame frame;

	JPanel infoPanel = new JPanel(new java.awt.GridBagLayout());

	public JButton nextButton;

	public JButton prevButton;

	public JButton scanButton;

	ScanThread scanThread;

	SimpleDateFormat formatter = new java.text.SimpleDateFormat(
			"hh:mm:ss");

	JLabel timestampLabel = new JLabel();

	JLabel cycleCountLabel = new JLabel();

	JLabel cycleTotalLabel = new JLabel();

	String legendString = "";

	JTextField scanTimeField = new JTextField(4);

	/**
	 * Indexed [sample][word] after the constructor transposes it; displayData reads only words 0
	 * and 1 of a sample.
	 */
	double[][] data;

	/**
	 * Number of samples that can be stepped through; nextCycle holds index at totalData - 1 at
	 * most.
	 */
	int totalData;

	long[] timestamps;

	/**
	 * Sub-second counter from 0 to 14, shown in hex after the timestamp; it steps with index and
	 * wraps at both ends.
	 */
	int cycleCount = 0;

	long timeDiff;

	int index = 0;

	/**
	 * Delay in milliseconds between scan steps; the scan loop reads it on every pass, so a new
	 * value applies from the next sleep.
	 */
	int scanTime = 500;

	public NTFIntLog(double data[][], long timestamps[]) {

		this.timestamps = timestamps;

		// Input is [word][sample] and swapping the indices gives [sample][word], so a 2 x 1000
		// input becomes 1000 x 2. Input needs at least one row, and every row must be as long as
		// row 0.
		this.data = new double[data[0].length][data.length];
		for (int t = 0; t < data.length; t++) {
			for (int u = 0; u < data[0].length; u++) {
				this.data[u][t] = data[t][u];
			}
		}

		init();
	}

	void init() {

		frame = new JSimpleControlsFrame();
		frame.setResizable(false);
		// Seeds the counter from the millisecond part of the first timestamp, cut into 15 slots of
		// about 66.7 ms: a timestamp ending in 500 ms gives 500 / 66.67 = 7.5, truncated to 7.
		cycleCount = (int) ((timestamps[index] % 1000) / 66.66666666666667);

		Font f = new Font("Courier New", Font.BOLD, 12);

		nextButton = new JButton("Next");
		nextButton.setBackground(Color.lightGray);
		nextButton.setFont(f);
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				nextCycle();
			}
		});

		prevButton = new JButton("Prev.");
		prevButton.setBackground(Color.lightGray);
		prevButton.setFont(f);
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// When the step lands on 0 or below, index is held at 0 and the timestamp label
				// keeps its previous text; otherwise the counter steps down and wraps from 0 to
				// 14.
				index--;
				if (index <= 0) {
					index = 0;
				} else if (index > 0) {

					cycleCount--;
					if (cycleCount < 0) {
						cycleCount = 14;
					}
					// The counter is appended in hex, so a cycleCount of 10 shows as hh:mm:ss.a.
					timestampLabel.setText(formatter.format(new Date(
							timestamps[index]))
							+ "." + Integer.toHexString(cycleCount));
				}

				cycleCountLabel.setText("Cycle Count = " + (index + 1));
				displayData(index);
			}
		});

		scanButton = new JButton("Scan");
		scanButton.setBackground(Color.lightGray);
		scanButton.setFont(f);
		scanButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				startScan();
			}
		});

		timestampLabel.setHorizontalTextPosition(JLabel.LEFT);
		cycleCountLabel.setHorizontalTextPosition(JLabel.LEFT);
		cycleTotalLabel.setHorizontalTextPosition(JLabel.LEFT);

		timestampLabel.setText(formatter.format(new Date(timestamps[index]))
				+ "." + Integer.toHexString(cycleCount));
		cycleCountLabel.setText("Cycle Count = " + (index + 1));

		// After rollover the whole buffer size is counted; otherwise only the entries up to
		// logIndex are.
		if (NTFIntFrame.rollover) {
			totalData = NTFIntFrame.bufsize;
		} else {
			totalData = NTFIntFrame.logIndex;
		}
		cycleTotalLabel.setText("Out of " + totalData);

		scanTimeField.setText(new String(scanTime + ""));

		// Enter in the delay field parses its text as an integer; text that does not parse prints
		// a stack trace and leaves the previous delay in place.
		scanTimeField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					setScanTime(new Integer(scanTimeField.getText()).intValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		JPanel controlPanel = new JPanel(new FlowLayout());
		controlPanel.add(new JLabel("Cycle "));
		controlPanel.add(prevButton);
		controlPanel.add(nextButton);
		controlPanel.add(scanButton);
		controlPanel.add(new JLabel("Delay(ms)"));
		controlPanel.add(scanTimeField);

		// The three labels share one row, and the control panel ends that row through REMAINDER.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		infoPanel.add(timestampLabel, gbc);
		infoPanel.add(cycleCountLabel, gbc);
		infoPanel.add(cycleTotalLabel, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		infoPanel.add(controlPanel, gbc);
		gbc.gridwidth = GridBagConstraints.RELATIVE;

		JPanel combinedPanel = new JPanel(new GridBagLayout());

		table = new NTFIntTable(model);

		// Scroll bars are never shown, so the table's preferred viewport size (the model's total
		// width by 130 pixels) sets the visible area.
		JScrollPane scrollPane = new JScrollPane(
				table,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		table.setFillsViewportHeight(true);
		table.setGridColor(Color.black);
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(model
				.getTotalWidth(), 130));

		// The table spans the full width and three grid rows, and the info panel goes on the row
		// below it.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 3;
		combinedPanel.add(scrollPane, gbc);

		gbc.gridheight = 1;
		combinedPanel.add(infoPanel, gbc);

		frame.getContentPane().add(combinedPanel);

		// Fills the table for the starting sample before the window is packed and shown.
		displayData(index);
		frame.pack();
		frame.setVisible(true);
	}

	int setScanTime(int scanTime) {
		this.scanTime = scanTime;
		return this.scanTime;
	}

	/**
	 * Chooses by button caption. Scan starts a new thread and turns the button into a red Stop;
	 * any other caption clears the running thread's flag, so its loop ends after its current
	 * sleep, and restores the Scan caption.
	 */
	void startScan() {
		if (scanButton.getText().toUpperCase().compareTo("SCAN") == 0) {
			scanThread = new ScanThread();
			scanThread.start();
			scanButton.setText("Stop");
			scanButton.setBackground(new Color(250, 100, 100));
		} else {
			scanThread.scan = false;
			scanButton.setText("Scan");
			scanButton.setBackground(Color.lightGray);
		}
	}

	void nextCycle() {
		// Stepping past the last sample steps back to totalData - 1 and, if a scan thread exists,
		// stops it and resets the Scan button, so a scan ends on its own at the end of the log.
		index++;
		if (index >= totalData) {
			index--;
			if (scanThread != null) {
				scanThread.scan = false;
				scanButton.setText("Scan");
				scanButton.setBackground(Color.lightGray);
			}
		} else if (index == 0 || index == 0) {
		} else {
			// The counter wraps from 14 back to 0, matching the 15 slots used to seed it.
			cycleCount++;
			if (cycleCount > 14) {
				cycleCount = 0;
			}
			timestampLabel.setText(formatter.format(new Date(timestamps[index]))
					+ "." + Integer.toHexString(cycleCount));
		}

		cycleCountLabel.setText("Cycle Count = " + (index + 1));
		displayData(index);
	}

	/**
	 * Colors every cell from the sample's two words, using panelLables entries 0 to 27 in order;
	 * each double is cast to int before masking, so any fraction is dropped.
	 */
	public void displayData(int index) {
		NTFIntStatus interlockStatus;
		int k = 0;

		// Row 7 of column 0 is green when the low 16 bits of word 0 exceed 1; a value of 0 or 1
		// gives red.
		interlockStatus = ((((int) data[index][0] & 0xFFFF) > 1) ? (new NTFIntStatus(
				panelLables[7], Color.green))
				: (new NTFIntStatus(panelLables[7], Color.red)));

		table.setValueAt(interlockStatus, 7, 0);

		// Rows 0 to 6 of column 0 are green when word 0 shares any bit with the matching masksCol1
		// entry.
		for (int m = 0; m < 7; m++) {
			interlockStatus = ((((int) data[index][0] & masksCol1[k]) > 0) ? (new NTFIntStatus(
					panelLables[m], Color.green))
					: (new NTFIntStatus(panelLables[m], Color.red)));
			table.setValueAt(interlockStatus, m, 0);
			k++;
		}

		int n = 8;
		// Both cells of column 1 share one test, and it needs every bit of masksCol2[0] set in
		// word 0, unlike the any-bit tests elsewhere.
		if (((int) data[index][0] & masksCol2[0]) == masksCol2[0]) {
			interlockStatus = new NTFIntStatus(panelLables[n++], Color.green);
			table.setValueAt(interlockStatus, 0, 1);
			interlockStatus = new NTFIntStatus(panelLables[n], Color.green);
			table.setValueAt(interlockStatus, 1, 1);
		} else {
			interlockStatus = new NTFIntStatus(panelLables[n++], Color.red);
			table.setValueAt(interlockStatus, 0, 1);
			interlockStatus = new NTFIntStatus(panelLables[n], Color.red);
			table.setValueAt(interlockStatus, 1, 1);
		}

		n = 10;
		// Column 2 rows 0 to 7 test word 0 against masksCol3, using labels 10 to 17; the loop
		// leaves n at 18 for column 3.
		for (int b = 0; b < 8; b++) {
			interlockStatus = ((((int) data[index][0] & masksCol3[b]) > 0) ? (new NTFIntStatus(
					panelLables[n], Color.green))
					: (new NTFIntStatus(panelLables[n], Color.red)));
			table.setValueAt(interlockStatus, b, 2);
			n++;
		}

		// Column 3 rows 0 and 1 share one any-bit test of word 1 against masksCol4[0], with labels
		// 18 and 19.
		if (((int) data[index][1] & masksCol4[0]) > 0) {
			interlockStatus = new NTFIntStatus(panelLables[n++], Color.green);
			table.setValueAt(interlockStatus, 0, 3);
			interlockStatus = new NTFIntStatus(panelLables[n], Color.green);
			table.setValueAt(interlockStatus, 1, 3);
		} else {
			interlockStatus = new NTFIntStatus(panelLables[n++], Color.red);
			table.setValueAt(interlockStatus, 0, 3);
			interlockStatus = new NTFIntStatus(panelLables[n], Color.red);
			table.setValueAt(interlockStatus, 1, 3);
		}

		n = 20;
		// Column 4 rows 0 to 7 test word 1 against masksCol5, with labels 20 to 27.
		for (int b = 0; b < 8; b++) {
			interlockStatus = ((((int) data[index][1] & masksCol5[b]) > 0) ? (new NTFIntStatus(
					panelLables[n], Color.green))
					: (new NTFIntStatus(panelLables[n], Color.red)));
			table.setValueAt(interlockStatus, b, 4);
			n++;
		}
	}

	/**
	 * Calls nextCycle repeatedly until scan is cleared by startScan or by nextCycle at the end of
	 * the log; an interrupted sleep is ignored and the loop carries on.
	 */
	public class ScanThread extends Thread {

		public boolean scan = true;

		public void run() {
			while (scan) {
				nextCycle();
				try {
					Thread.sleep(scanTime);
				} catch (Exception e) {
				}
			}
		}
	}
}
