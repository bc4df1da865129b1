/*
 * Swing frame that starts and stops a SwicSocketReceiver from two buttons, with a text field
 * labelled as a receive ID beside them. Start builds a receiver handed this frame and keeps it in
 * a field; Stop calls stop on that receiver and clears the field. The button handlers toggle which
 * button is enabled, but both begin enabled, so stopAction can be reached with no receiver held.
 */
package gov.velvetro.controls.applications.MiswicClients;

import gov.velvetro.controls.daq.oac.clients.miswic.SwicSocketReceiver;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MiswicCalculator extends JControlsFrame {
	private static final long serialVersionUID = 900089000L;
	/**
	 * Public static switch read by pt on every call, so turning it off silences the console
	 * tracing of every instance at once.
	 */
	public static boolean classBugs = true;
	private JButton startButton;
	private JPanel contentPane;
	private JLabel textLabel;
	public JTextField textfield;
	public JButton stopButton;
	private SwicSocketReceiver receiver = null;

	public static void pt(String str) {
		if (classBugs)
			System.out.println(str);
	}

	/**
	 * Lays out a two-by-two grid with the label and text field in row 0 and Start and Stop in row
	 * 1; equal weights of 1.0 share spare space evenly across the cells.
	 */
	protected void jbInit() throws Exception {
		pt("jbinit ... start");
		this.setTitle("MISWIC Calculator");
		contentPane = new JPanel();
		this.getContentPane().add(contentPane);
		contentPane.setLayout(new GridBagLayout());
		contentPane.setPreferredSize(new Dimension(500, 400));
		contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(Color.RED), "Calculator"));
		textLabel = new JLabel("Recive ID: ");
		textfield = new JTextField("");
		startButton = new JButton("Start");
		stopButton = new JButton("Stop");
		textLabel.setPreferredSize(new Dimension(100, 20));
		textfield.setPreferredSize(new Dimension(100, 20));
		startButton.setPreferredSize(new Dimension(100, 20));
		stopButton.setPreferredSize(new Dimension(100, 20));
		contentPane.add(textLabel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(textfield, new GridBagConstraints(1, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(startButton, new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(stopButton, new GridBagConstraints(1, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pt("startAction");
				startAction();
				// Buttons are switched only after startAction returns, so an exception thrown
				// while building the receiver leaves both enabled states unchanged.
				startButton.setEnabled(false);
				stopButton.setEnabled(true);
			}
		});
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopAction();
				startButton.setEnabled(true);
				stopButton.setEnabled(false);
			}
		});
	}

	public void startAction() {
		receiver = new SwicSocketReceiver(this);
	}

	public void stopAction() {
		// Stop may be pressed before any receiver was started
		if (receiver != null) {
			receiver.stop();
		}
		// Clearing the reference makes a repeated Stop a no-op.
		receiver = null;
	}

	public static void main(String args[]) {
		try {
			// Framework init runs before the frame is built; an exception from either is printed
			// and the frame is never shown.
			ApplicationManager.init(args);
			new MiswicCalculator().setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
