package gov.velvetro.controls.applications.ControlShottky;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.renderer.ScatterChartRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Tune against chromaticity of the fitted Schottky spectra: one data set each for proton
 * horizontal, proton vertical, pbar horizontal and pbar vertical.
 */
public class ResonancePlot extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	private final DefaultDataSet[] dataSets = {
		new DefaultDataSet("Proton H"), new DefaultDataSet("Proton V"),
		new DefaultDataSet("Pbar H"), new DefaultDataSet("Pbar V") };

	public ResonancePlot() {
		super("Resonance Plot", true, true, true, true);
		Chart chart = new Chart();
		chart.setXScaleTitle("Tune");
		chart.setYScaleTitle("Chromaticity");
		ScatterChartRenderer renderer = new ScatterChartRenderer();
		renderer.setDataSource(new DefaultDataSource(dataSets));
		chart.addRenderer(renderer);
		chart.setLegendVisible(true);
		getContentPane().add(chart, BorderLayout.CENTER);
		setSize(new Dimension(500, 400));
	}

	/**
	 * Adds one fitted point.
	 * @param isP proton (else pbar)
	 * @param isH horizontal (else vertical)
	 */
	public void addData(boolean isP, boolean isH, final double tune, final double chrom) {
		final DefaultDataSet ds = dataSets[(isP ? 0 : 2) + (isH ? 0 : 1)];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ds.add(tune, chrom);
			}
		});
	}
}
