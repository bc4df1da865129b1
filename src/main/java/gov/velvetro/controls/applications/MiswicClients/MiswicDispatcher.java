/*
 * Swing frame with one button that starts a SwicSocketDispatcher bound to this frame, plus a
 * public text field labelled for sending. Clicking Start disables the button and calls startDaq,
 * which calls stopDispacher on any dispatcher it already holds and drops it before creating a new
 * one, so at most one is referenced at a time.
 */
package gov.velvetro.controls.applications.MiswicClients;

import gov.velvetro.controls.daq.oac.clients.miswic.SwicSocketDispatcher;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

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

public class MiswicDispatcher extends JControlsFrame {
	
    private static final long serialVersionUID = 12245564L;
	public static boolean classBugs = true;
	private JButton startButton;
	private JPanel contentPane;
	private JLabel textLabel;
	public JTextField textfield;
	private SwicSocketDispatcher swicdispatcher = null;

	public static void pt(String str) {
		if (classBugs)
			System.out.println(str);
	}

	protected void jbInit() throws Exception {
		pt("jbinit .... ");
		this.setTitle("MISWIC Dispatcher");
		contentPane = new JPanel();
		this.getContentPane().add(contentPane);
		contentPane.setLayout(new GridBagLayout());
		contentPane.setPreferredSize(new Dimension(500, 400));
		contentPane.setBorder(BorderFactory
				.createTitledBorder("Miswic Dispatcher"));
		textLabel = new JLabel("send: ");
		textfield = new JTextField("");
		startButton = new JButton("Start Daq Job");
		textLabel.setPreferredSize(new Dimension(100, 20));
		textfield.setPreferredSize(new Dimension(100, 20));
		startButton.setPreferredSize(new Dimension(100, 20));
		contentPane.add(textLabel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(textfield, new GridBagConstraints(1, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// The button goes in column 1 of row 1, under the text field; cell (0,1) is left empty.
		contentPane.add(startButton, new GridBagConstraints(1, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pt("start action");
				startDaq();
				// No code in this class re-enables the button, so each window starts a job only
				// once.
				startButton.setEnabled(false);
			}
		});
	}

	/**
	 * Reached only from the Start handler; the existing dispatcher is stopped and its reference
	 * cleared before the replacement is assigned.
	 */
	private void startDaq() {
		pt("start daq");
		if (swicdispatcher != null) {
			swicdispatcher.stopDispacher();
			swicdispatcher = null;
		}
		swicdispatcher = new SwicSocketDispatcher(this);
	}

	public static void main(String args[]) {
		try {
			// Framework init runs before the frame is built; an exception from either is printed
			// and nothing is shown.
			ApplicationManager.init(args);
			new MiswicDispatcher().setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
