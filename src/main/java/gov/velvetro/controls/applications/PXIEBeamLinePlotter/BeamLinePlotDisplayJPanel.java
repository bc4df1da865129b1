package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The primary purpose of this class is to lay out the display in a single cell of the plot grid.

// It does the high level arrangement of the data information display associated with the plot panel.

public class BeamLinePlotDisplayJPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	PlotDefinition plotDefinition;
	PlotOptions plotOptions;

	BeamLinePlotJPanel beamLinePlotJPanel = null;
	DataDisplayJPanel dataDisplayJPanel = null;

	double[] lastX = null;
	double[] lastY = null;
	double[] lastSumY = null;
	double[] lastSumY2 = null;
	
	public BeamLinePlotDisplayJPanel(PlotDefinition plotDefinition)
	{
		super();
		this.plotDefinition = plotDefinition;
		this.plotOptions = this.plotDefinition.plotOptions;
		// Right now we can only handle one of these at this level.
		this.plotDefinition.setBeamLinePlotDisplayJPanel(this);

		setLayout(new BorderLayout());

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		this.add(p, BorderLayout.CENTER);

		beamLinePlotJPanel = new BeamLinePlotJPanel(plotDefinition);
		p.add(beamLinePlotJPanel, BorderLayout.CENTER);

		if (plotOptions.displayData) 
		{
			dataDisplayJPanel = new DataDisplayJPanel(plotDefinition);				
			p.add(dataDisplayJPanel, BorderLayout.SOUTH);
		}
	}
	
	/**
	 * The arrays are kept as given, not copied. The getters return these raw values even when the
	 * plot shows reference-subtracted data.
	 */
	public void addDataSet(double[] x, double[] y, double[] sumy, double[] sumy2)
	{
		lastX = x;
		lastY = y;
		lastSumY = sumy;
		lastSumY2 = sumy2;
		double[] subtracted = lastY;
		
		// A new array keeps lastY unsubtracted. The reference must be at least as long as y; for
		// example, y {5, 7} minus reference {1, 2} plots {4, 5}.
		if (plotOptions.subtractReference) {
			subtracted = new double[lastY.length];
			for (int i = 0; i < subtracted.length; i++) {
				subtracted[i] = lastY[i] - plotDefinition.plotDeviceDefinition.plotReference[i];
			}
		}		
		beamLinePlotJPanel.addDataSet(x, subtracted);
		// The data panel exists only if displayData was set when this panel was built.
		if (dataDisplayJPanel  != null) {
			// Must pass the subtracted data set to data display.
			dataDisplayJPanel.updateData(subtracted);
		}		
	}

	
	public double[] getLastX() {
		return lastX;
	}

	public double[] getLastY() {
		return lastY;
	}

	public double[] getSumY() {
		return lastSumY;
	}

	public double[] getSumY2() {
		return lastSumY2;
	}
}
