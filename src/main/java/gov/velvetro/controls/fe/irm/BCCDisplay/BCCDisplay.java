/*
 * Builds the beam cycle window and starts its data flow: the frame is laid out and shown first,
 * then repainting and the DAQ job begin. The Test box sets panel.test, which makes
 * JobControl.readings drop DAQ readings, and starts or stops a test feeder. Closing the window
 * stops the job before exiting.
 */
package gov.velvetro.controls.fe.irm.BCCDisplay;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Beam cycle display: a BeamPanel fed from G:BCYCLE by a JobControl, repainted by an
 * UpdateThread. The Test box feeds the panel from a TestThread instead.
 */
public class BCCDisplay extends JFrame {

	private static final long serialVersionUID = 1L;

	BeamPanel panel = new BeamPanel();
	JobControl jobControl;
	TestThread testThread;

	public BCCDisplay() {
		super("Beam Cycle");
		final JCheckBox testBox = new JCheckBox("Test");
		testBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTest(testBox.isSelected());
			}
		});
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(testBox, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				jobControl.stopJob();
				System.exit(0);
			}
		});
		pack();
		setVisible(true);

		new UpdateThread(panel).start();
		jobControl = new JobControl(panel, (DaqUser) ApplicationManager.getDaqUser());
		jobControl.startJob();
	}

	void setTest(boolean on) {
		// The flag is set before the test thread starts, so DAQ readings stop being queued before
		// test data arrives.
		panel.test = on;
		if (on) {
			testThread = new TestThread(panel);
			testThread.start();
		} else if (testThread != null) {
			testThread.test = false;
			testThread = null;
		}
	}
}
