/*
 * Builds a Swing window for plot settings: start and end turn, Y scale, smoothing, and extra turns
 * below and above. Each change goes to the panel returned by
 * ControlsApplication.getControlsPlotPanel. The constructor lays out the controls and loads their
 * starting values from that panel, and only then enables the listeners by setting fieldsInited.
 * Each edited field updates a local copy and calls the matching setter on the panel at once. The
 * Plot button runs updateControlsPlot on a new thread while a wait cursor is shown, and closing
 * the window disposes it.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class WSPlotOptions extends JFrame {

	/**
	 * Captured for the inner FileUpdater, which sets the cursor on this window from its own
	 * thread.
	 */
	private JFrame thisFrame;
	private ApplicationPlotFrame parentFrame;
	private ControlsPlot plot;

	private NumberFormatter smallDecimal;

	private int turnStart;
	private int turnEnd;
	private int turnsAboveCeiling;
	private int turnsBelowFloor;
	private double scaleY;
	private boolean smoothingSelected;
	/**
	 * Gates every change handler. It stays false while the constructor fills the fields, so the
	 * property events fired by those setValue calls are not sent back to the plot.
	 */
	private boolean fieldsInited = false;
	private boolean debug = false;

	private JFormattedTextField aboveCeilingTurns;
	private JCheckBox applySmooth;
	private JFormattedTextField belowFloorTurns;
	private JFormattedTextField endTurn;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JPanel jPanel1;
	private JButton plotButton;
	private JFormattedTextField startTurn;
	private JFormattedTextField yScale;

	public WSPlotOptions() {

		initComponents();

		// Both subpatterns are the same, so a negative value shows with no minus sign. With the
		// limits below, 7 shows as 7.0, and 1234.5 shows as 234.5 because only the three lowest
		// integer digits are kept.
		DecimalFormat df = new DecimalFormat("#0.0#;#0.0#");
		df.setMaximumIntegerDigits(3);
		df.setMaximumFractionDigits(2);
		smallDecimal = new NumberFormatter(df);
		// Only the Y scale gets an explicit formatter; the turn fields get a default factory from
		// the Integer values set into them later.
		yScale.setFormatterFactory(new DefaultFormatterFactory(smallDecimal));

		// May be null; then the icon and placement steps are skipped.
		parentFrame = ControlsPlot.frame;
		thisFrame = this;

		if (parentFrame != null) {
			setIconImage(parentFrame.getIconImage());
			setLocationRelativeTo(getParent());
		}

		// Every later read and write goes through this panel, so it must be non-null before the
		// fields below are loaded.
		plot = ControlsApplication.getControlsPlotPanel();

		// The flag starts false and is set only after the six setValue calls below.
		if (!fieldsInited) {

			turnStart = plot.getControlsPlotStartTurn();
			turnEnd = plot.getControlsPlotEndTurn();
			scaleY = plot.getControlsPlotYScale();
			smoothingSelected = plot.getControlsPlotSmoothing();
			turnsBelowFloor = plot.getControlsPlotFloor();
			turnsAboveCeiling = plot.getControlsPlotCeiling();

			startTurn.setValue(turnStart);
			endTurn.setValue(turnEnd);
			yScale.setValue(scaleY);
			applySmooth.setSelected(smoothingSelected);
			belowFloorTurns.setValue(turnsBelowFloor);
			aboveCeilingTurns.setValue(turnsAboveCeiling);

			fieldsInited = true;

		}
	}

	private void initComponents() {

		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		startTurn = new JFormattedTextField();
		jLabel2 = new JLabel();
		endTurn = new JFormattedTextField();
		jLabel3 = new JLabel();
		yScale = new JFormattedTextField();
		plotButton = new JButton();
		applySmooth = new JCheckBox();
		belowFloorTurns = new JFormattedTextField();
		aboveCeilingTurns = new JFormattedTextField();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();

		// Close requests go through dialogExit instead of a default action, so closing always ends
		// in closeDialog.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Plot Setup");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				dialogExit(evt);
			}
		});

		jPanel1.setBorder(BorderFactory.createBevelBorder(0));

		jLabel1.setText("Plot from turn");

		startTurn.setColumns(3);
		startTurn.setHorizontalAlignment(JTextField.TRAILING);
		// JFormattedTextField fires a value property change when an edit is committed, for example
		// on Enter or loss of focus; the listener also sees other property changes and filters
		// them by name.
		startTurn.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				startTurnPropertyChange(evt);
			}
		});

		jLabel2.setText("to turn");
		endTurn.setColumns(3);
		endTurn.setHorizontalAlignment(JTextField.TRAILING);
		endTurn.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				endTurnPropertyChange(evt);
			}
		});

		jLabel3.setText("Y Scale");
		yScale.setColumns(6);
		yScale.setHorizontalAlignment(JTextField.TRAILING);
		yScale.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				yScalePropertyChange(evt);
			}
		});

		plotButton.setText("Plot");
		// A mouse listener rather than an action listener, so only a mouse click starts a replot;
		// activating the button from the keyboard does not.
		plotButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				plotButtonMouseClicked(evt);
			}
		});

		applySmooth.setText("Apply smoothing to raw data");
		applySmooth.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		applySmooth.setMargin(new Insets(0, 0, 0, 0));
		applySmooth.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				applySmoothItemStateChanged(evt);
			}
		});

		belowFloorTurns.setColumns(2);
		belowFloorTurns.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				belowFloorTurnsPropertyChange(evt);
			}
		});

		aboveCeilingTurns.setColumns(2);
		aboveCeilingTurns.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				aboveCeilingTurnsPropertyChange(evt);
			}
		});

		jLabel4.setText("Add");

		jLabel5.setText("Add");

		jLabel6.setText("turns below first turn");

		jLabel7.setText("turns above last turn");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		//add components to panel group controlling horz sizing 
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally, the start label and field sit above the Y scale label and field, followed
		// by the to-turn label, then the end field above the smoothing box. Below them come the
		// two add-turns rows, with the Plot button 172 pixels to their right.
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
		.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)

						.add(jPanel1Layout.createSequentialGroup() 
								.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
										.add(jPanel1Layout.createSequentialGroup()
												.add(jLabel1)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(startTurn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.add(jPanel1Layout.createSequentialGroup()
														.add(jLabel3)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(yScale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
														
													.addPreferredGap(LayoutStyle.RELATED)
														.add(jLabel2)
														.addPreferredGap(LayoutStyle.RELATED)
														
												.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
														.add(endTurn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.add(applySmooth))

				)
				.add(jPanel1Layout.createSequentialGroup()
						.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
								.add(jLabel5)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(aboveCeilingTurns, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jLabel7))
								.add(jPanel1Layout.createSequentialGroup()
										.add(jLabel4)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(belowFloorTurns, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jLabel6)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)))
										.add(172, 172, 172)
										.add(plotButton)))
										.addContainerGap())
		);
		
		// Vertically: the turn row, a 16 pixel gap, the Y scale row, a 42 pixel gap, then the two
		// add-turns rows, with the Plot button bottom-aligned beside them.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
		.add(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
						.add(jLabel1)
						.add(startTurn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(jLabel2)
						.add(endTurn, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.add(16, 16, 16)
						.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
								.add(jLabel3)
								.add(yScale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(applySmooth))
								.add(42, 42, 42)
								.add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
										.add(jPanel1Layout.createSequentialGroup()
										.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
												.add(jLabel4)
												.add(belowFloorTurns, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
												.add(jLabel6))
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
												.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(jLabel5)
														.add(aboveCeilingTurns, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
														.add(jLabel7))
														.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED))
														.add(plotButton))
														.addContainerGap())
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
		.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
		.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);
		// Sizes the window to the preferred sizes computed from these groups.
		pack();
	}

	private void aboveCeilingTurnsPropertyChange(java.beans.PropertyChangeEvent evt) {
		if (fieldsInited) {
			// Only committed values arrive as value events. An invalid edit raises editValid
			// instead, which changes nothing here beyond an optional debug print.
			if ("value".equals(evt.getPropertyName())) {
				turnsAboveCeiling = new Integer(evt.getNewValue().toString()).intValue();
				plot.setControlsPlotCeiling(turnsAboveCeiling);
				if (debug)
					System.out.println("aboveCeilingTurns Property Changed! " + evt.getNewValue());
			} else if ("editValid".equals(evt.getPropertyName())) {
				if (debug)
					System.out.println("Invalid!");
			}
		}
	}

	/**
	 * Same pattern as the ceiling handler, for the turns added below the first turn.
	 */
	private void belowFloorTurnsPropertyChange(java.beans.PropertyChangeEvent evt) {
		if (fieldsInited) {
			if ("value".equals(evt.getPropertyName())) {
				turnsBelowFloor = new Integer(evt.getNewValue().toString()).intValue();
				plot.setControlsPlotFloor(turnsBelowFloor);
				if (debug)
					System.out.println("belowFloorTurns Property Changed! " + evt.getNewValue());
			} else if ("editValid".equals(evt.getPropertyName())) {
				if (debug)
					System.out.println("Invalid!");
			}
		}
	}

	private void applySmoothItemStateChanged(java.awt.event.ItemEvent evt) {
		if (fieldsInited) {
			// The checkbox reports through an ItemEvent, which maps to true only for SELECTED.
			smoothingSelected = evt.getStateChange() == ItemEvent.SELECTED;
			plot.setControlsPlotSmoothing(smoothingSelected);
		}
	}

	private void plotButtonMouseClicked(MouseEvent evt) {
		// Each click starts its own thread, so clicks made before an update finishes run
		// overlapping updateControlsPlot calls.
		FileUpdater u = new FileUpdater();
		new Thread(u).start();
	}


	private void yScalePropertyChange(java.beans.PropertyChangeEvent evt) {
		if (fieldsInited) {
			if ("value".equals(evt.getPropertyName())) {
				// Whatever Number the formatter commits is converted through its text to a double.
				scaleY= new Double(evt.getNewValue().toString()).doubleValue();
				plot.setControlsPlotYScale(scaleY);
				if (debug)
					System.out.println("yScale Property Changed! " + evt.getNewValue());
			} else if ("editValid".equals(evt.getPropertyName())) {
				if (debug)
					System.out.println("Invalid!");
			}
		}
	}

	private void endTurnPropertyChange(java.beans.PropertyChangeEvent evt) {
		if (fieldsInited) {
			if ("value".equals(evt.getPropertyName())) {
				turnEnd = new Integer(evt.getNewValue().toString()).intValue();
				plot.setControlsPlotEndTurn(turnEnd);
				if (debug)
					System.out.println("endTurn Property Changed! " + evt.getNewValue());
			} else if ("editValid".equals(evt.getPropertyName())) {
				if (debug)
					System.out.println("Invalid!");
			}
		}
	}

	private void startTurnPropertyChange(java.beans.PropertyChangeEvent evt) {
		if (fieldsInited) {
			if ("value".equals(evt.getPropertyName())) {
				turnStart = new Integer(evt.getNewValue().toString()).intValue();
				plot.setControlsPlotStartTurn(turnStart);
				if (debug)
					System.out.println("startTurn Property Changed! " + evt.getNewValue());
			} else if ("editValid".equals(evt.getPropertyName())) {
				if (debug)
					System.out.println("Invalid!");
			}
		}
	}

	private void dialogExit(WindowEvent evt) {
		closeDialog();
	}

	/**
	 * Public so other code can close the window the same way a close request does.
	 */
	public void closeDialog() {

		if (debug)
			System.out.println("closeDialog method called!");

		dispose();

	}
	
	/**
	 * run in separate thread from event dispatch
	 * so the wait cursor can show in the dialog
	 */
	private class FileUpdater implements Runnable {
		
		/**
		 * The wait cursor is restored only if updateControlsPlot returns normally; an exception
		 * leaves it set.
		 */
		public void run() {
			thisFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			plot.updateControlsPlot();
			thisFrame.setCursor(Cursor.getDefaultCursor());	
		}
	}
	

	// Main entry point for testing.
	public static void main(String args[]) {

		// Test entry point. The constructor still needs getControlsPlotPanel to return a panel, or
		// loading the fields fails.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new WSPlotOptions().setVisible(true);
			}
		});

	}

}
