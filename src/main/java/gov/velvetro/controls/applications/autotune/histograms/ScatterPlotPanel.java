package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

public class ScatterPlotPanel extends BeamPositionPanel
{
	static final long serialVersionUID = 8045878568056657514L;

	//
	// Working variables retrieved from properties
	//
	private int markerSize;

	//
	// Plot points
	//
	private Point2D[] plotPoints = new Point2D[0];

	//
	// Constructor
	//
	public ScatterPlotPanel(HistogramData data, HistogramProperties p)
	{
		super(data, p);
		extractProperties(p);
	}

	//
	// Method to extract properties
	//
	private void extractProperties(HistogramProperties p)
	{
		this.markerSize = p.getInt("markerSize");
	}

	//
	// Method that suppresses the creation of the color bar.
	//
	@Override
	protected boolean doColorBar()
	{
		return false;
	}

	//
	// Method to paint the scatter plot
	//
	@Override
	protected void paintData()
	{
		//
		// Prepare to paint the scatter plot
		//
		BufferedImage image = getImage();
		Graphics2D g = image.createGraphics();
		g.setPaint(getImageBackground());
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		//
		// Draw the histogram in the foreground
		//
		Point2D[] points = new Point2D[plotPoints.length];
		// Points stay in reading units and go through the current transform on each paint.
		getTransform().transform(plotPoints, 0, points, 0, points.length);
		g.setPaint(getImageForeground());
		for (Point2D point : points)
		{
			// Draws a plus marker centred on the rounded pixel, with arms markerSize/2 long. Size
			// 5 gives arms of 2 and a 5-pixel cross; size 1 gives a single pixel.
			g.drawLine((int)(point.getX() + 0.5) - markerSize / 2, (int)(point.getY() + 0.5),
					   (int)(point.getX() + 0.5) + markerSize / 2, (int)(point.getY() + 0.5));
			g.drawLine((int)(point.getX() + 0.5), (int)(point.getY() + 0.5) - markerSize / 2,
					   (int)(point.getX() + 0.5), (int)(point.getY() + 0.5) + markerSize / 2);
		}
		//
		// Dispose of the graphics environment and return.
		//
		g.dispose();
	}

	//
	// Method to handle a new control file
	//
	protected void newControlFile()
	{
		// Cleared first so points from the previous file are not drawn again.
		plotPoints = new Point2D[0];
		super.newControlFile();
	}

	//
	// Callback routine that informs client of new data points.
	//
	@Override
	protected void newPoints(HistogramPoint[] points)
	{
		//
		// Create array of scatter points from points
		//
		int xi = getXDevice();
		int yi = getYDevice();
		List<Point2D> list = new LinkedList<Point2D>();
		// Walks back from the last point and stops after the first gap over 70 ms, so only the
		// latest unbroken run is plotted. For example, times 0, 50, 100, 300, 350 plot only 350
		// and 300.
		for (int i = points.length - 1; i >= 0 ; i--)
		{
			float x = points[i].getReading(xi);
			float y = points[i].getReading(yi);
			// NaN readings are skipped but do not end the walk.
			if (!Double.isNaN(x) && !Double.isNaN(y))
				list.add(new Point2D.Double(x, y));
			if (i > 0 && points[i - 1].getTime() < points[i].getTime() - 70)
				break;
		}
		plotPoints = list.toArray(new Point2D[0]);
		//
		// Let superclass have access to points
		//
		super.newPoints(points);
	}

	//
	// Callback routine that informs client of a break in points.
	//
	protected void stalePoints(HistogramPoint[] points)
	{
	}

	//
	// Method to get descriptive name of this panel
	//
	@Override
	public String toString()
	{
		return displayName();
	}

	//
	// Static method to get descriptive name of this panel
	//
	public static String displayName()
	{
		return "Scatter Plot";
	}

	//
	// Static method to get the customization panel for this class
	//
	public static JComponent getEditor(HistogramData data, HistogramProperties p)
	{
		return new ScatterPlotEditPanel(data, p);
	}
}
