/*
 * Builds a Swing panel with a projection display in the centre and a control column on the right.
 * The column has a baseline-fit section and a peak-fit section. Choosing a baseline fit type in
 * the combo box shows that type's formula in a label beside it. Three spinners hold fit
 * parameters. The peak-fit section is a one-row Amp/Mean/Sigma table with Add Fit and Clear Fits
 * buttons.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class AnalysisPanel extends JPanel {
	/**
	 * These names must match the combo box items exactly, because _setFitLabel compares the
	 * selected text with them.
	 */
	private static final String BASELINE_FIT_FLAT = "Flat";
	private static final String BASELINE_FIT_LINEAR = "Linear";
	private static final String BASELINE_FIT_NONE = "None";
	private static final String BASELINE_FIT_QUADRATIC = "Quadratic";
	private static final String BASELINE_FIT_FLAT_TXT = "f(x) = A";
	private static final String BASELINE_FIT_LINEAR_TXT = "f(x) = Ax + B";
	private static final String BASELINE_FIT_NONE_TXT = "f(x) = 0";
	private static final String BASELINE_FIT_QUADRATIC_TXT = "f(x) = Ax^2 + Bx + C";
	private static final String[] PEAK_FIT_COL_HEADERS = { "Amp", "Mean", "Sigma" };
	private JPanel _controlPanel;
	private ProjectionAnalysisPanel _projPanel;
	private JComboBox _blFitCB; //baseline fit combo box
	private JLabel _blFitLbl;
	private JSpinner[] _blFitParams;
	private JTable _peakFitCtrlTbl; //peak fitting controls				

	public AnalysisPanel() {
		_init();
	}
	private void _init() {
		_projPanel = new ProjectionAnalysisPanel();
		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BoxLayout(_controlPanel,BoxLayout.PAGE_AXIS));
		//baseline fit panel
		_blFitCB = new JComboBox( new String[] { "None", "Flat", "Linear", "Quadratic" } );
		_blFitLbl = new JLabel();
		// Set once here because the item listener only fires when the selection changes.
		_setFitLabel("None");
		// Fires on both deselect and select events; each sets the label from the current
		// selection, so the result is the same.
		_blFitCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				_setFitLabel(_blFitCB.getSelectedItem().toString());
			}
		});
		// Three spinners, one for each coefficient of the longest formula, Ax^2 + Bx + C.
		_blFitParams = new JSpinner[] { new JSpinner(), new JSpinner(), new JSpinner() };
		_blFitParams[0].setPreferredSize(new Dimension(50,20));
		_blFitParams[1].setPreferredSize(new Dimension(50,20));
		_blFitParams[2].setPreferredSize(new Dimension(50,20));
		JPanel blFitPanel = new JPanel();
		JLabel blFitLbl = new JLabel("Baseline Fit: ");
		JLabel blFitTxt = new JLabel(""); //empty caption beside the fit formula
		JLabel blFitTxt2 = new JLabel("Fit Parameters: ");
		JPanel blFitTxtPnl = new JPanel();
		blFitTxtPnl.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		blFitTxtPnl.add(_blFitParams[0]);
		blFitTxtPnl.add(_blFitParams[1]);
		blFitTxtPnl.add(_blFitParams[2]);
		blFitPanel.setBorder(new EmptyBorder(5,5,5,5));
		blFitPanel.setLayout(new BoxLayout(blFitPanel,BoxLayout.LINE_AXIS));
		GroupLayout gl = new GroupLayout(blFitPanel);
		blFitPanel.setLayout(gl);
		gl.setAutoCreateGaps(true);
		gl.setAutoCreateContainerGaps(true);
		// Two columns: captions on the left, the matching controls on the right, both
		// left-aligned.
		gl.setHorizontalGroup(
				gl
				.createSequentialGroup() //Horizontal Order is sequential
				.addGroup(
					gl
					.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(blFitLbl)
					.addComponent(blFitTxt)
					.addComponent(blFitTxt2)
				)
				.addGroup(
					gl
					.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(_blFitCB)
					.addComponent(_blFitLbl)
					.addComponent(blFitTxtPnl)
				)
		);
		// Three rows from top to bottom: fit type, formula, parameters. Each caption is
		// baseline-aligned with its control.
		gl.setVerticalGroup(
				gl
				.createSequentialGroup() //Vertical order is sequential, represents top down order
				.addGroup(
						gl
						.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(blFitLbl)
						.addComponent(_blFitCB)
				)
				.addGroup(
						gl
						.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(blFitTxt)
						.addComponent(_blFitLbl)
				)
				.addGroup(
						gl
						.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(blFitTxt2)
						.addComponent(blFitTxtPnl)
				)
		);
		// A component holds only one border, so this titled border replaces the empty border set
		// above.
		blFitPanel.setBorder(BorderFactory.createTitledBorder("Baseline"));
		//peak fit panel
		JPanel pkFitPanel = new JPanel();
		pkFitPanel.setLayout(new BorderLayout());
		pkFitPanel.setBorder(BorderFactory.createTitledBorder("Peak Fitting Parameters"));
		// The model is built from a 1x3 array, so the table starts with one row of zeros under the
		// three headers.
		_peakFitCtrlTbl = new JTable(new Object[][]{{Double.valueOf(0),Double.valueOf(0),Double.valueOf(0)}},PEAK_FIT_COL_HEADERS);
		pkFitPanel.add(new JScrollPane(_peakFitCtrlTbl),BorderLayout.CENTER);
		JPanel pkFitButtonPanel = new JPanel();
		JButton b1 = new JButton("Add Fit");
		JButton b2 = new JButton("Clear Fits");
		pkFitButtonPanel.add(b1);
		pkFitButtonPanel.add(b2);
		pkFitPanel.add(pkFitButtonPanel,BorderLayout.SOUTH);
		_controlPanel.add(blFitPanel);
		_controlPanel.add(pkFitPanel);
		
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(5,5,5,5));
		// The projection display takes the free space, and the controls keep their preferred width
		// on the right.
		add(_projPanel,BorderLayout.CENTER);
		add(_controlPanel,BorderLayout.EAST);
	}
	/**
	 * Text that matches none of the four names leaves the label unchanged.
	 */
	private void _setFitLabel(String txt) {
		if(txt.equals(BASELINE_FIT_FLAT)) _blFitLbl.setText(BASELINE_FIT_FLAT_TXT);
		else if(txt.equals(BASELINE_FIT_LINEAR)) _blFitLbl.setText(BASELINE_FIT_LINEAR_TXT);
		else if(txt.equals(BASELINE_FIT_NONE)) _blFitLbl.setText(BASELINE_FIT_NONE_TXT);
		else if(txt.equals(BASELINE_FIT_QUADRATIC)) _blFitLbl.setText(BASELINE_FIT_QUADRATIC_TXT);
	}
}
