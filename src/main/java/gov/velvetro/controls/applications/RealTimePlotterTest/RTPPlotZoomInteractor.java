/*
 * Extends the chart library's zoom interactor in three ways. A zoom on the interactor's Y axis is
 * carried over proportionally to every other Y axis, the drag rectangle is drawn dashed in XOR
 * mode, and the X and Y label panels are refreshed afterwards. The interactor listens to its own
 * interaction events, and each event stores the plot's chart and calls zoom(true). zoom(false)
 * instead clears the zoom history and restores full ranges. zoom reads the chart field, which is
 * set only in interactionPerformed.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.interactor.ZoomInteractor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class RTPPlotZoomInteractor extends ZoomInteractor implements ChartInteractionListener {

	private RTPPlot plot;
	private RTPPlotChart chart;

	public RTPPlotZoomInteractor(RTPPlot plot) {

		this.plot = plot;
		setXZoomAllowed(true);
		setYZoomAllowed(true);
		setZoomOutMouseMask(2);
		setAnimationStep(0);
		addChartInteractionListener(this);
	}

	/**
	 * Drawing in XOR mode lets the same rectangle be drawn a second time to erase it.
	 */
	protected void drawSelectionRect() {

		Graphics2D g = (Graphics2D) getChart().getArea().getGraphics();
		// The secondary colour always differs from the background, filled area or not.
		Color selectionRectColor = plot.getSecondaryColor();

		// In XOR mode, pixels in the background colour turn into the secondary colour and the
		// reverse, so the dashed rectangle shows against either colour.
		g.setColor(plot.getBackground());
		g.setXORMode(selectionRectColor);

		float dash[] = { 10.0f };

		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1.0f, dash, 0.0f));
		g.drawRect(getSelectionRect().x, getSelectionRect().y, getSelectionRect().width, getSelectionRect().height);

		g.setPaintMode();

	}

	@Override
	public void interactionPerformed(ChartInteractionEvent event) {

		chart = plot.getChart();

		if (event.getInteractor() instanceof ZoomInteractor)
			zoom(true);
	}

	public void zoom(Boolean bool) {

		if (bool) {

			// Axis 0 is the one the interactor zoomed, and each other axis gets the same visible
			// fraction at the same relative offset. With a main range of 0–100 zoomed to 20–70 and
			// axis i ranging 0–1000, proportion is 0.5 and totalLength is 500, and either branch
			// gives 200–700.
			for (int i = 1; i < chart.getRenderersCount(); i++) {

				double proportion = (getYAxis().getVisibleRange().getLength() / getYAxis().getRange().getLength());

				double totalLength = proportion * chart.getYAxis(i).getRange().getLength();

				// When any of these maxima is 0, the offset is measured up from the minimum.
				// Otherwise it is measured down from the maximum.
				if ((chart.getYAxis(i).getVisibleRange().getMax() == 0) || getYAxis().getVisibleRange().getMax() == 0
						|| (getYAxis().getMax() == 0)) {

					chart.getYAxis(i).setVisibleMin((chart.getYAxis(i).getMin())
							+ ((((getYAxis().getVisibleRange().getMin()) - (getYAxis().getMin()))
									/ (getYAxis().getRange().getLength())) * (chart.getYAxis(i).getRange().getLength())));
					chart.getYAxis(i).setVisibleMax(chart.getYAxis(i).getVisibleRange().getMin() + totalLength);

				} else {

					chart.getYAxis(i).setVisibleMax((chart.getYAxis(i).getMax())
							- (((getYAxis().getMax()) - (getYAxis().getVisibleRange().getMax()))
									/ (getYAxis().getRange().getLength())) * (chart.getYAxis(i).getRange().getLength()));
					chart.getYAxis(i).setVisibleMin(chart.getYAxis(i).getVisibleRange().getMax() - totalLength);
				}
			}
		} else {

			this.clearZoomList();

			for (int i = 0; i < chart.getRenderersCount(); i++) {
				
				// Every Y axis returns to its full range, and auto-ranged axes also get auto
				// visible range switched back on.
				if (chart.getYScale(i).getAxis().isAutoRange() == false) {
					
					System.out.println("Zoom out");
					
					chart.getYAxis(i).setVisibleMax(chart.getYAxis(i).getMax());
					chart.getYAxis(i).setVisibleMin(chart.getYAxis(i).getMin());

					chart.getYScale(i).getAxis().setAutoRange(false);
				} else {
					chart.getYAxis(i).setVisibleMax(chart.getYAxis(i).getMax());
					chart.getYAxis(i).setVisibleMin(chart.getYAxis(i).getMin());

					chart.getYScale(i).getAxis().setAutoRange(true);
					chart.getYScale(i).getAxis().setAutoVisibleRange(true);

				}

			}

			chart.getXAxis().setVisibleMax(chart.getXAxis().getMax());
			chart.getXAxis().setVisibleMin(chart.getXAxis().getMin());

		}

		plot.getYScale().setYScaleLabelTexts();
		plot.getXScale().setXScaleLabelTexts();

		chart.setZoomedIn(bool);
		chart.repaintChart(false);
	}

}
