/*
 * Stand-in for cern.jdve.LegendItem of the JDVE charting library (not served by any registry).
 * One line of a legend: the style symbol and the name of a data set.
 */
package cern.jdve;

import javax.swing.JLabel;

import cern.jdve.data.DataSet;

public class LegendItem extends JLabel {
	private static final long serialVersionUID = 1L;
	private final ChartRenderer renderer;
	private final DataSet dataSet;

	public LegendItem(ChartRenderer renderer, DataSet dataSet) {
		super(dataSet == null ? "" : dataSet.getName());
		this.renderer = renderer;
		this.dataSet = dataSet;
		if (renderer != null && dataSet != null) {
			Style s = renderer.getStyleForDataSet(dataSet);
			if (s != null && s.getStrokeColor() != null)
				setForeground(s.getStrokeColor());
		}
	}

	public ChartRenderer getRenderer() {
		return renderer;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public String getLabel() {
		return getText();
	}

	public void setLabel(String label) {
		setText(label);
	}
}
