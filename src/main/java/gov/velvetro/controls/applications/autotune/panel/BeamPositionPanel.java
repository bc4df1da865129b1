/*
 * Builds a Swing panel that shows beam position readings for one orientation: a central display
 * panel with editable upper and lower limit spinners on the left, grid value labels on the right
 * and one label per BPM. Reading-data and control-file events from the servlet both go through
 * update, which rebuilds the BPM labels and auto-scales the limits when the control file changes,
 * and refreshes tooltips and colours on every reading. Limits flow both ways: spinner edits are
 * pushed into the display panel, and display panel changes re-sync the spinners through
 * updateLeftLabels. The updatingLabels flag stops those two paths from feeding each other.
 */
package gov.velvetro.controls.applications.autotune.panel;

import gov.velvetro.controls.applications.autotune.ControlFileServletListener;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.MessageServletEvent;
import gov.velvetro.controls.applications.autotune.ReadingData;
import gov.velvetro.controls.applications.autotune.ReadingDataServletListener;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToolTip;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class BeamPositionPanel extends JPanel {

	private final Orientation orient;

	/**
	 * One label per BPM of the current control file, replaced wholesale by newControlFile.
	 */
	private JComponent[] bpmLabels = new JComponent[0];

	private final AdjustableDisplayPanel displayPanel;

	/**
	 * Limit spinners use LeftSpinnerModel so stepping up and stepping down can use different
	 * sizes; their starting values are overwritten by the updateLeftLabels call in the
	 * constructor.
	 */
	private final JSpinner upperLabel = new JSpinner(new LeftSpinnerModel(100.0, -99.0, 100.0, 1.0));
	private final JComponent middleLabel = new JLabel("0", SwingConstants.TRAILING);
	private JComponent[] rightLabels = new JComponent[0];
	private final JSpinner lowerLabel = new JSpinner(new LeftSpinnerModel(-100.0, -100.0, 99.0, 1.0));
	
	public BeamPositionPanel(Servlet servlet, Orientation orient) {
		this.orient = orient;
		
		setLayout(new BeamPositionLayout());

		displayPanel = new AdjustableDisplayPanel(servlet, orient);
		add(displayPanel, new BeamPositionConstraintPanel());
		
		// Upper, zero and lower labels sit at fractions 1, 0.5 and 0 of the axis; updateLeftLabels
		// later moves the zero label to where zero really falls.
		add(upperLabel, new BeamPositionConstraintLeftLabel(1D));
		add(middleLabel, new BeamPositionConstraintLeftLabel(0.5D));
		add(lowerLabel, new BeamPositionConstraintLeftLabel(0D));
	
		JComponent label;
		final Font font;
		
		label = new JLabel(getUpperRightLabel());
		font = label.getFont();
		label.setFont(font.deriveFont(font.getSize2D() - 3F));
		add(label, new BeamPositionConstraintTopRight());
		
		label = new JLabel(getLowerRightLabel());
		label.setFont(font.deriveFont(font.getSize2D() - 3F));
		add(label, new BeamPositionConstraintBottomRight());

		// Runs after all labels are added so that the spinners, zero label and grid labels match
		// the display panel's initial limits.
		updateLeftLabels();
		
		// Any change the display panel reports under this property name re-syncs the spinners and
		// axis labels.
		displayPanel.addPropertyChangeListener("upperLimitProperty ", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				updateLeftLabels();
			}
		});
		
		displayPanel.addPropertyChangeListener("lowerLimitProperty ", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				updateLeftLabels();
			}
		});
		
		// These listeners also fire when updateLeftLabels sets spinner values, which newUpperLimit
		// and newLowerLimit ignore while updatingLabels is set.
		upperLabel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				newUpperLimit();
			}
		});

		lowerLabel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				newLowerLimit();
			}
		});

		servlet.addServletListener(new ReadingDataServletListener() {
			public void servletReceiveUpdate(MessageServletEvent event) {
				update(event);
			}
		});
		
		servlet.addServletListener(new ControlFileServletListener() {
			public void servletReceiveUpdate(MessageServletEvent event) {
				update(event);
			}
		});
	}

	/**
	 * Shared by every instance; addRightAxisLabels replaces this pattern with the display panel's
	 * grid format on each call.
	 */
	private static final NumberFormat labelFormat = NumberFormat.getNumberInstance();

	static {
		((DecimalFormat)labelFormat).applyPattern("0.###");
	}
	
	private void addRightAxisLabels() {
		Font font = null;
		((DecimalFormat)labelFormat).applyPattern(displayPanel.getGridFormat());
		double[] gridLocations = displayPanel.getGridLocations();
		rightLabels = new JComponent[gridLocations.length];
		for (int i = 0; i < gridLocations.length; ++i) {
			rightLabels[i] = new JLabel(labelFormat.format(gridLocations[i]));
			add(rightLabels[i], new BeamPositionConstraintRightLabel(gridLocations[i]));
			// The smaller font is derived once from the first label and reused for the rest.
			if (i == 0) {
				Font preFont = rightLabels[0].getFont();
				font = preFont.deriveFont(preFont.getSize2D() - 3f);
			}
			rightLabels[i].setFont(font);
		}
	}
	
	/**
	 * Rounds to the nearest multiple of 1/p; with p = 1E12 it strips floating-point noise, e.g.
	 * 0.30000000000000004 becomes 0.3.
	 */
	private static double round(double d, double p) {
		return Math.floor(d * p + 0.5) / p;
	}

	/**
	 * Largest power of ten not above |d|, e.g. 12 gives 10 and 0.05 gives 0.01.
	 */
	private static double scale(double d) {
		return Math.pow(10D, Math.floor(Math.log(Math.abs(d)) / Math.log(10D)));
	}
	
	private boolean updatingLabels = false;
	
	private void updateLeftLabels() {
		try {
			updatingLabels = true;

			{
				// fix labels
				double upper = displayPanel.getUpperLimit();
				double lower = displayPanel.getLowerLimit();

				double diff = round(upper - lower, 1E12);
				
				double s;
				// Picks s as the largest power of ten, at most 1, with span >= 2s: a span of 0.15
				// gives s = 0.01, and any span of 2 or more gives 1.
				for (s = 1.0; diff < 2 * s; s /= 10.0) { }
				double ds = s;
				// When the span is exactly 2s, a step toward the other limit uses a tenth of s,
				// e.g. a span of 0.2 gives s = 0.1 and ds = 0.01.
				if (diff == 2 * s) {
					ds /= 10.0;
				}
				
				LeftSpinnerModel model1 = (LeftSpinnerModel)upperLabel.getModel();
				LeftSpinnerModel model2 = (LeftSpinnerModel)lowerLabel.getModel();

				// The upper spinner steps up by s and down by ds, and the lower spinner mirrors
				// this, so a step that narrows the range uses ds.
				model1.setUpInc(s);
				model1.setValue(upper);
				model1.setDownInc(ds);
				
				model2.setUpInc(ds);
				model2.setValue(lower);
				model2.setDownInc(s);

				remove(middleLabel);
				// The zero label appears only when zero lies strictly inside the range, at its
				// fraction of the span: lower -50 and upper 150 give 0.25.
				if (0 > lower && 0 < upper) {
					add(middleLabel, new BeamPositionConstraintLeftLabel(-lower / (upper - lower)));
				}
				for (int i = 0; i < rightLabels.length; ++i) {
					remove(rightLabels[i]);
				}
				addRightAxisLabels();
				revalidate();
				repaint();
			}
		}
		finally {
			updatingLabels = false;
		}
	}

	/**
	 * Arrows add upInc to, or subtract downInc from, the current value; these overrides don't
	 * check the model's minimum or maximum.
	 */
	private static class LeftSpinnerModel extends SpinnerNumberModel {
		
		static final long serialVersionUID = -3010696392060138492L;
		
		private double upInc, downInc;

		public LeftSpinnerModel(double val, double min, double max, double step) {
			super(val, min, max, step);
			upInc = step;
			downInc = step;
		}
		
		@Override
		public Object getPreviousValue() {
			return (Double) getValue() - downInc;
		}

		@Override
		public Object getNextValue() {
			return (Double) getValue() + upInc;
		}
		
		public void setUpInc(double upInc) {
			this.upInc = upInc;
		}
		
		public void setDownInc(double downInc) {
			this.downInc = downInc;
		}
	}

	/**
	 * If the display panel rejects the value by throwing, the method beeps and puts the spinner
	 * back to the limit the display panel still holds.
	 */
	private void newUpperLimit() {
		if (updatingLabels) {
			return;
		}
		try {
			displayPanel.setUpperLimit((Double)upperLabel.getValue());
		}
		catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
			upperLabel.getModel().setValue(displayPanel.getUpperLimit());
		}
	}

	private void newLowerLimit() {
		if (updatingLabels) {
			return;
		}
		try {
			displayPanel.setLowerLimit((Double)lowerLabel.getValue());
		}
		catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
			lowerLabel.getModel().setValue(displayPanel.getLowerLimit());
		}
	}

	public abstract String getUpperRightLabel();
	
	public abstract String getLowerRightLabel();
	
	private static final NumberFormat eformat, iformat;

	static {
		eformat = NumberFormat.getNumberInstance();
		iformat = NumberFormat.getNumberInstance();
		((DecimalFormat)eformat).applyPattern("0.000E00");
		((DecimalFormat)iformat).applyPattern("###0.0000");
	}

	/**
	 * Uses the plain four-decimal format for zero or magnitudes from 1E-3 up to 9999.5, and
	 * scientific otherwise: 0.5 gives 0.5000, 20000 gives 2.000E04.
	 */
	private static NumberFormat getDoubleFormat(double d) {
		d = Math.abs(d);
		return (d == 0 || (d < 9999.5 && d >= 1E-3)) ? iformat : eformat;
	}

	public static String formatDouble(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		return getDoubleFormat(d).format(d);
	}

	/**
	 * Id of the control file the BPM labels were built for; it is 0 when the last event carried no
	 * reading data.
	 */
	private int fileId = 0;

	private void update(MessageServletEvent event) {
		ReadingData readingData =  event.getReadingData();
		// With no readings and an unchanged file there is nothing to do. If the file changed with
		// no readings, newControlFile builds zero labels, so the loop never reads a null
		// readingData.
		if (readingData == null && event.getControlFile().getFileId() == fileId) {
			return;
		}
		if (fileId != event.getControlFile().getFileId()) {
			newControlFile(readingData);
		}
		// Resetting to 0 when readings are absent forces a rebuild once readings for that file
		// arrive.
		fileId = readingData == null ? 0: event.getControlFile().getFileId();
		for (int i = 0; i < bpmLabels.length; ++i) {
			DeviceName bpmName = readingData.getBpmNames(orient, i);
			double bpm = readingData.getBpmReadings(orient, i);
			String bpmError = readingData.getBpmErrors(orient, i);
			DeviceName iName = readingData.getIntensityNames(orient, i);
			double intensity = readingData.getIntensityReadings(orient, i);
			String iError = readingData.getIntensityErrors(orient, i);
			boolean outOfService = readingData.getBpmOoSs(orient, i);
			// The tooltip has a name: value line for the BPM and, if present, one for intensity;
			// an error string replaces the number.
			StringBuilder sbuf = new StringBuilder(bpmName + ": ");
			sbuf.append((bpmError == null) ? formatDouble(bpm) : bpmError);
			if (iName != null) {
				sbuf.append("\n" + iName + ": ");
				sbuf.append((iError == null) ? formatDouble(intensity) : iError);
			}
			bpmLabels[i].setToolTipText(sbuf.toString());
			bpmLabels[i].setForeground((bpmError == null) ? Color.BLACK : Color.RED);
			// Cleared on every update so that the yellow out-of-service marking disappears once
			// the device is back in service.
			bpmLabels[i].setBackground(null);
			bpmLabels[i].setBorder(null);
			if (outOfService) {
				bpmLabels[i].setBackground(Color.YELLOW);
				bpmLabels[i].setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY), new EmptyBorder(1, 1, 1, 1)));
			}
		}
	}

	private void newControlFile(ReadingData readingData) {
		for (Component label : bpmLabels) {
			remove(label);
		}
		bpmLabels = new JComponent[readingData == null ? 0 : readingData.getBpmCt(orient)];
		double high = Integer.MIN_VALUE;
		double low = Integer.MAX_VALUE;
		double upper, lower;
		if (bpmLabels.length > 0) {
			for (int i = 0; i < bpmLabels.length; ++i) {
				// JLabel is non-opaque by default, so paintComponent fills the background itself
				// to make the out-of-service yellow visible.
				bpmLabels[i] = new JLabel(readingData.getBpmNames(orient, i).getShortName()) {
					static final long serialVersionUID = 6483989691666150558L;
					public JToolTip createToolTip() {
						return new MultiLineToolTip();
					}
					protected void paintComponent(Graphics g) {
		                final int w = getWidth();
		                final int h = getHeight();
		                
						g.setColor(getBackground());
						g.fillRect(0, 0, w, h);

						super.paintComponent(g);
					}
				};
			
				add(bpmLabels[i], new BeamPositionConstraintBpm());
				double nominal = readingData.getBpmNominals(orient, i);
				double tolerance = readingData.getBpmTolerances(orient, i);
				high = Math.max(high, nominal + tolerance);
				low = Math.min(low, nominal - tolerance);
			}
			// Widens the span by a quarter on each side, since (5h - l)/4 = h + (h - l)/4.
			upper = (5 * high - low) / 4.0;
			lower = (5 * low - high) / 4.0;
			double s;
			// For a range on one side of zero, s comes from the span; otherwise it is the larger
			// power of ten of the two limits. The limits are then rounded outward to multiples of
			// s: high 10 and low 2 give 12 and 0, so s = 10 and the range becomes 0 to 20.
			if (lower >= 0 || upper <= 0) {
				s = scale(upper - lower);
			}
			else {
				s = Math.max(scale(upper), scale(lower));
			}
			upper = round(s * Math.ceil(upper / s), 1E12);
			lower = round(s * Math.floor(lower / s), 1E12);
		}
		else {
			upper = 100.0;
			lower = -100.0;
		}
		// The order keeps the intermediate pair ordered: if the new upper is above the old lower,
		// the upper limit is set first; otherwise the lower limit goes first.
		if (upper > displayPanel.getLowerLimit()) {
			displayPanel.setUpperLimit(upper);
			displayPanel.setLowerLimit(lower);
		}
		else {
			displayPanel.setLowerLimit(lower);
			displayPanel.setUpperLimit(upper);
		}
	}

	public void setEditing(boolean editing) {
		displayPanel.setEditing(editing);
	}
	
	public Map<String, Map<String, Object>> commitAuto() {
		return displayPanel.commitAuto();
	}
}
