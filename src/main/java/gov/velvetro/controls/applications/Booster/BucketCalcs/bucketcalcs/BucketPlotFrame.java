/*
 * Builds a window with an RF plot panel stacked above a bucket plot panel in a two-row grid.
 * Callers push arrays through the two update methods, which pass them unchanged to the matching
 * panel. Closing the window ends the whole JVM.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.bucketcalcs;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BucketPlotFrame extends JFrame {

	private JPanel rfPlotPanel;
	private JPanel bucketPlotPanel;

	public BucketPlotFrame(String user) {
		initComponents();
		// initComponents runs first and sets the base title, so the user string is appended to
		// "Booster Bucket Calculation Devices".
		setTitle(getTitle() + " " + user);
	}


	private void initComponents() {
		rfPlotPanel      = new RFPlotPanel();
		bucketPlotPanel  = new BucketPlotPanel();
		getContentPane().setLayout(new GridLayout(2, 1, 5, 5));
		setTitle("Booster Bucket Calculation Devices");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});
		getContentPane().add(rfPlotPanel);
		getContentPane().add(bucketPlotPanel);
		pack();
	}


	/** Exit the Application */
	private void exitForm(WindowEvent evt) {
		System.exit(0);
	}


	/**
	 * Test entry point that shows the frame.
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		new BucketPlotFrame("Test").setVisible(true);
	}


	/**
	 * These casts work because initComponents stores an RFPlotPanel and a BucketPlotPanel in these
	 * fields.
	 */
	public void updateRFPanel(double[] t, double[] s, double[] v, double[] p, double[] f, double[] ba) {
		(((RFPlotPanel)rfPlotPanel)).updateRFPlot(t, s, v, p, f, ba);
	}


	public void updateBucketPanel(double[] t, double[] ba, double[] bl, double[] be, double[] b_m) {
		(((BucketPlotPanel)bucketPlotPanel)).updateBucketPlot(t, ba, bl, be, b_m);
	}
}
