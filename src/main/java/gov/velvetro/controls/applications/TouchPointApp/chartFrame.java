package gov.velvetro.controls.applications.TouchPointApp;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * A window that shows one chart, the result plot of a scraper scan. Each scan opens its own
 * window; closing it only disposes that window.
 */
public class chartFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public chartFrame(JFreeChart chart) {
		super(chart.getTitle() == null ? "Touch Point" : chart.getTitle().getText());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new ChartPanel(chart), BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
}
