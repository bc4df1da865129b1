/*
 * Opens a window of eight cavity charts, labelled Cav 0 to Cav 7, in a grid of four rows and two
 * columns. Each is an LlrfAmpPlot of type 0 with its history footer hidden. Closing the window
 * disposes only this frame.
 */
package gov.velvetro.controls.applications.hinsLLRF;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class Overview extends JSimpleControlsFrame {

	private static final long serialVersionUID = 1L;
	private LlrfAmpPlot[] plot = new LlrfAmpPlot[8];
	private JPanel mainPanel;

	public Overview() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(600, 1000));
		mainPanel = new JPanel(new GridLayout(4, 2));
		setTitle("Cavity Plot Overview");
		for (int i = 0; i < 8; i++) {
			plot[i] = new LlrfAmpPlot("Cav " + i, 0);
			plot[i].noFooter(true);
			mainPanel.add(plot[i]);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		validate();
	}
}
