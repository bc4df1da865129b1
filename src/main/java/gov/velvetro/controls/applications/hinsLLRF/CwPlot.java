/*
 * Builds a Swing panel that holds a single jdve Chart, with a "cwPlot" label as its header and an
 * x-axis titled in microseconds, and places the chart in the centre of a BorderLayout.
 */
package gov.velvetro.controls.applications.hinsLLRF;

import cern.jdve.Chart;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CwPlot extends JPanel {

	private static final long serialVersionUID = 1L;

	private Chart cwChart = new Chart();

	private JPanel headerPanel;

	/**
	 * The constructor is package-private, so only classes in this package create the panel; no
	 * data sets are attached here.
	 */
	CwPlot() {

		cwChart.setMaximumSize(new Dimension(300, 300));

		headerPanel = new JPanel();
		headerPanel.add(new JLabel("cwPlot"));
		cwChart.setHeader(headerPanel);
		cwChart.getHeader().setVisible(true);

		cwChart.getXScale().setTitle(" uSec");
		cwChart.getXScale().setLabelVisible(true);

		cwChart.setVisible(true);

		this.setLayout(new BorderLayout());
		this.add(cwChart, BorderLayout.CENTER);
		this.setVisible(true);
		this.validate();
	}
}
