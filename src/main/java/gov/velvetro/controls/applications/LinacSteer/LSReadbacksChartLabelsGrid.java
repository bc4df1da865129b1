package gov.velvetro.controls.applications.LinacSteer;

import cern.jdve.Grid;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Draws labels over the Readbacks chart.
 */
public class LSReadbacksChartLabelsGrid extends Grid
{
    private LSReadbacksChart readbacksChart;

	public LSReadbacksChartLabelsGrid(LSReadbacksChart readbacksChart)
	{
		setReadbacksChart(readbacksChart);
	}

    /**
     * Nothing is drawn without a chart, or when neither major nor minor grid lines are visible, so
     * hiding the grid also hides these labels.
     */
    public void draw(Graphics2D g)
	{
		if (getReadbacksChart() == null)
		{
			return;
		}

		if (!isMajorLineVisible() && !isMinorLineVisible())
		{
			return;
		}

		// The stroke and colour are restored afterwards so the labels leave the graphics state as
		// the chart set it.
		Stroke strk = g.getStroke();
		Color clr = g.getColor();

		drawLabels(g);

		g.setStroke(strk);
		g.setColor(clr);
	}

	private void drawLabels(Graphics2D g)
	{
		Rectangle plotRect = getReadbacksChart().getArea().getPlotRect();

        // Draw the title.
		g.setColor(getReadbacksChart().getForeground());
		g.setFont(new Font("Arial", Font.BOLD, 12));
		g.drawString(getReadbacksChart().getHeaderText(), plotRect.x, plotRect.y + 10);

        // Draw the x-axis label.
        g.setColor(Color.GRAY);
        g.setFont(new Font("Arial", Font.PLAIN, 12));
        g.drawString("Time: ", plotRect.x, plotRect.y + 25);
        g.setColor(getReadbacksChart().getForeground());
        // The visible x range is in milliseconds. For example, 1,800,000 / 1000 / 60 = 30 Minutes.
        g.drawString(
                LSConstants.DOUBLE_FORMAT_NORMAL.format(getReadbacksChart().getXAxis().getVisibleRange().getLength() / 1000.0 / 60.0) + " Minutes",
                plotRect.x + 35, plotRect.y + 25);
	}

    public void repaintGrid()
    {
        // Draws straight onto the chart's current graphics, outside the normal paint cycle.
        draw((Graphics2D) getReadbacksChart().getGraphics());
    }

    /**
     * Set the chart where the labels are to be drawn.
     * @param readbacksChart The chart.
     */
    public void setReadbacksChart(LSReadbacksChart readbacksChart)
	{
		this.readbacksChart = readbacksChart;
	}

    /**
     * Return the chart where the labels are to be drawn.
     * @return The chart.
     */
    public LSReadbacksChart getReadbacksChart()
    {
        return readbacksChart;
    }
}
