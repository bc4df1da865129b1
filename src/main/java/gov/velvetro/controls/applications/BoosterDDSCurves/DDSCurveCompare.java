/*
 * Opens a window comparing two DDSCurves, the first labelled buffer and the second labelled
 * import. The constructor chooses the layout. When both curves have the same point count and the
 * same final time, it builds a difference curve on the first curve's time base and shows three
 * traces, plus a tab of tabulated values. Otherwise it shows only the two traces. The frame makes
 * itself visible at the end of construction.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

/**
 * A new JFrame for the curve compare method.  If the curves have the same length
 * and end time, then a difference trace is also presented in the chart.
 * 
 */
public class DDSCurveCompare extends JFrame {

	private static final long serialVersionUID = 2L;
	private static final Dimension minSize = new Dimension(640,500);

	/**
	 * Built in the constructor with either two or three curves, depending on which branch is
	 * taken.
	 */
	private DDSChart chart;
	
	private JTabbedPane tbpane = new JTabbedPane();
	private JPanel panel = new JPanel(new SpringLayout());

	/**
	 * constructor, make a JFrame for 2 (or 3) traces.
	 * @param cdde
	 * @param cddi
	 */
	public DDSCurveCompare(DDSCurve cdde, DDSCurve cddi) {
		super();
		setMinimumSize(minSize);
		// For an empty curve the index llen-1 or rlen-1 is negative, so getX throws
		// ArrayIndexOutOfBoundsException before any window is built.
		int llen = cdde.getLength();
		int rlen = cddi.getLength();
		int mlen = Math.max(llen, rlen);
		double lend = cdde.getX()[llen-1];
		double lenr = cddi.getX()[rlen-1];
		double[] dt = new double[mlen];
		double[] dv = new double[mlen];
		// End times are compared exactly, so curves of 128 points ending at 127.0 and 127.0000001
		// take the two-trace branch. Passing both checks lets the subtraction below use one index
		// into both curves.
		if (llen == rlen && lend == lenr) {
			double[] xa = cdde.getX();
			double[] ya = cdde.getY();
			double[] yb = cddi.getY();
			for (int i=0; i<mlen; ++i) {
				dt[i] = xa[i];
				dv[i] = ya[i] - yb[i];			// buffer minus import
			}
			// The difference curve is a CID curve of index 0, so its slope and offset come from
			// the undefined-entry constants.
			chart = new DDSChart(cdde, cddi, new DDSCurve(0, dt, dv, false));
			chart.getDiffChart().getMainPanel().setBackground(new Color(225, 225, 225));
			panel.add(new JLabel("Diff:"));				
			panel.add(chart.getDiffChart());			
			chart.getABChart().getMainPanel().setBackground(new Color(225, 225, 225));
			panel.add(new JLabel("Buffer and Import:"));
			panel.add(chart.getABChart());
			SpringUtilities.makeCompactGrid(panel, 4, 1, 3, 3, 3, 3);			
			tbpane.addTab("Charts", panel);
			JTextArea jta = new JTextArea();
			jta.append("             time                 buffer                 import                 diff\n");
			for (int i=0; i<mlen; ++i) {
				// Leaving the newline off the last row keeps the text area free of a trailing
				// empty line.
				if (i == mlen-1)
					jta.append(String.format("%16f %16f %16f %16f",xa[i], ya[i], yb[i], dv[i]));
				else
					jta.append(String.format("%16f %16f %16f %16f\n",xa[i], ya[i], yb[i], dv[i]));
			}
			jta.setEditable(false);
			jta.setCaretPosition(0);
			JScrollPane jsp = new JScrollPane(jta, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			tbpane.addTab("Values", jsp);
			add(tbpane);
			pack();
			setTitle("Curve Compare");
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setSize(new Dimension(640, 800));
			setLocationRelativeTo(null);
			setVisible(true);				
		} else {
			// Without a diff trace the panel goes straight into the frame, with no Values tab.
			chart = new DDSChart(cdde, cddi);			
			chart.getABChart().getMainPanel().setBackground(new Color(225, 225, 225));
			panel.add(new JLabel("Buffer and Import:"));
			panel.add(chart.getABChart());
			SpringUtilities.makeCompactGrid(panel, 2, 1, 3, 3, 3, 3);						
			add(panel);
			pack();
			setTitle("Curve Compare");
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			setSize(new Dimension(640, 496));
			setLocationRelativeTo(null);
			setVisible(true);								
		}
	}
	
	/**
	 * close the frame
	 */
	public void closeFrame() {
		super.dispose();
	}
	
}
