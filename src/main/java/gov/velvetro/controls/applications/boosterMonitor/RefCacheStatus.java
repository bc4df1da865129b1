/*
 * Shows the progress of a counted job in a small Swing window: a one-row table of cached count,
 * total, elapsed seconds and estimated remaining seconds, above a progress bar. Callers set the
 * total with reset, start the clock and show the frame with showStatus, then report progress
 * through update or increment; clear zeroes the display. Each table write is bracketed by
 * unlocking and then relocking that cell in PTableModel, so between updates the cells report
 * non-editable. main and test drive the widget with a Beep thread that advances the count every
 * two seconds.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class RefCacheStatus {

	// control object for Reference Caching progress
	private JFrame rframe = new JFrame("Reference Caching Status");
	/**
	 * BorderLayout places the table header north, the table in the center and the bar south.
	 */
	private JPanel rpanel = new JPanel(new BorderLayout());
	/**
	 * Denominator for the remaining-time estimate and the progress bar's maximum.
	 */
	private int total;
	private int current;
	/**
	 * Millisecond timestamp that elapsed time is measured from; showStatus restarts it.
	 */
	long tstart;
	JProgressBar jbar;
	JTable ptable;
	PTableModel pmodel;

	/**
	 * Redraws with the stored count, refreshing elapsed and remaining time.
	 */
	public void update() {
		update(current);
	}


	// public method to update the progress bar component and corresponding stats

	public void update(int ncur) {

		// update the timing info
		double dt = (new Date().getTime() - tstart) / 1000.;
		pmodel.setCellEditable(0, 0, true);
		pmodel.setCellEditable(0, 2, true);

		ptable.setValueAt(new Integer(ncur), 0, 0);
		ptable.setValueAt(new Double(dt), 0, 2);

		pmodel.setCellEditable(0, 0, false);
		pmodel.setCellEditable(0, 2, false);
		pmodel.setCellEditable(0, 3, true);

		if (ncur > 0) {
			// Assumes a constant rate. For example, total 10, ncur 4 and dt 8 s give (2.5-1)*8 =
			// 12 s; ncur 0 shows -1 instead of dividing by zero.
			double et = (((double) total / ncur - 1.0) * dt);
			ptable.setValueAt(new Double(et), 0, 3);
		} else {
			ptable.setValueAt(new Double(-1.0), 0, 3);
		}

		pmodel.setCellEditable(0, 3, false);

		// update the progress bar
		jbar.setValue(ncur);

		// refresh the panel
		rpanel.updateUI();

	}

	/**
	 * Advances the stored count by one, so successive calls step through 1, 2, 3 and redraw each
	 * time.
	 */
	public void increment() {
		current++;
		update(current);
	}

	/**
	 * Sets the bar's range and hides the frame through noShow, but leaves the table cells as they
	 * were; clear writes them.
	 */
	public void reset(int ndevices) {
		current = 0;
		total = ndevices;
		jbar.setMaximum(total);
		noShow();
	}

	/**
	 * reset the table and bar to zero
	 */
	public void clear() {

		pmodel.setCellEditable(0, 0, true);
		pmodel.setCellEditable(0, 1, true);
		pmodel.setCellEditable(0, 2, true);
		pmodel.setCellEditable(0, 3, true);

		// Shows current, not a literal 0, so the cached column reads zero only if reset or noShow
		// ran first.
		ptable.setValueAt(new Integer(current), 0, 0);
		ptable.setValueAt(new Integer(total), 0, 1);
		ptable.setValueAt(new Integer(0), 0, 2);
		ptable.setValueAt(new Double(-1.0), 0, 3);

		pmodel.setCellEditable(0, 0, false);
		pmodel.setCellEditable(0, 1, false);
		pmodel.setCellEditable(0, 2, false);
		pmodel.setCellEditable(0, 3, false);

		jbar.setValue(0);

	}

	/**
	 * show status frame
	 */
	public void showStatus() {
		// Elapsed and remaining times count from this moment.
		tstart = new Date().getTime();
		rframe.setVisible(true);
		System.out.println("showing");
	}

	public RefCacheStatus(int ndevices) {
		rframe.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		pmodel = new PTableModel();
		ptable = new JTable(pmodel);
		ptable.setRowSelectionAllowed(false);
		jbar = new JProgressBar(0, ndevices);
		jbar.setValue(0);
		jbar.setStringPainted(true);
		// Needs jbar to exist already, because reset calls setMaximum on it.
		reset(ndevices);

			
		Container contentPane = rframe.getContentPane();
		contentPane.add(rpanel, BorderLayout.CENTER);
		rpanel.add(ptable, BorderLayout.CENTER);
		rpanel.add(ptable.getTableHeader(), BorderLayout.NORTH);
		rpanel.add(jbar, BorderLayout.SOUTH);

	
		rpanel.setBackground(new Color(247, 235, 255));
		contentPane.setBackground(new Color(247, 235, 255));
		rframe.setBackground(new Color(247, 235, 255));
	
		
		ptable.getTableHeader().setBackground(new Color(247, 235, 255));
		ptable.getTableHeader().setForeground(new Color(00, 15, 85));
		jbar.setBackground(new Color(255, 255, 255));
		rframe.pack();
		// Fixed size replaces the size that pack computed.
		rframe.setSize(290, 75);
		rframe.setLocationRelativeTo(null);
		rframe.setVisible(false);
		reset(ndevices);

		// initialize the time
		tstart = new Date().getTime();
	}

	// don't show
	public void noShow() {
		current = 0;
		rframe.setVisible(false);
	}

	/**
	 * test frame
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame("BM Ref Set Selection");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		final JButton gob = new JButton("Launch test");
		final RefCacheStatus rc = new RefCacheStatus(10);
		gob.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rc.test(gob);
			}
		});

		JPanel contentPane = new JPanel(new GridLayout(1, 1));
		f.setContentPane(contentPane);
		contentPane.add(gob);

		contentPane.setBackground(new Color(247, 235, 255));
		gob.setBackground(new Color(247, 235, 255));
		f.setBackground(new Color(247, 235, 255));
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
		f.setSize(110, 50);
	}

	// test the widget
	public void test(JButton gob) {

		clear();
		showStatus();
		// The button stays disabled until the Beep thread finishes and re-enables it.
		gob.setEnabled(false);
		Beep x = new Beep(total, gob);
		x.start();

	}

	/**
	 * THe progress bars table model
	 * 
	 */
	class PTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		final String[] columnNames = { "Cached(N)", "Total(N)", "Elpased(s)",
				"Remains(s)" };

		final Object[][] data = { { new Integer(0), // cached
				new Integer(0), // total
				new Double(0.0), // elasped
				new Double(-1) // remaining
				}

		};

		// per-cell editable flags
		private boolean[][] eflag = { { true, true, true, true }
		};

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

		public Class<?> getColumnClass(int c) {
			// Column type is the class of the value currently stored in row 0.
			return getValueAt(0, c).getClass();
		}

		public void setCellEditable(int i, int j, boolean flag) {
			eflag[i][j] = flag;
		}

		public boolean isCellEditable(int row, int col) {

			return eflag[row][col];

		}

		public void setValueAt(Object value, int row, int col) {

			data[row][col] = value;

			fireTableCellUpdated(row, col);

		}

	}

	class Beep extends Thread {
		private int num;
		private JButton outerButton;

		public Beep(int n, JButton gob) {
			num = n;
			outerButton = gob;
		}

		public void run() {
			try {
				// Counts 1..num inclusive, sleeping 2 s before each step, so num 10 takes about 20
				// s.
				for (int i = 1; i < num + 1; i++) {
					System.out.println("looping");
					Thread.sleep(2000);
					update(i);
				}
			} catch (InterruptedException ex) {
				// An interrupt ends the loop early, and the cleanup below still runs.
				System.err.println(ex);
			}

			// Resets the display, hides the frame, re-enables the button and restores the total
			// for the next run.
			clear();
			noShow();
			outerButton.setEnabled(true);
			reset(num);
		}
	}

}
