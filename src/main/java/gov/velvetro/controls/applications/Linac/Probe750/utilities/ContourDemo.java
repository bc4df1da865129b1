package gov.velvetro.controls.applications.Linac.Probe750.utilities;

import cern.jdve.Chart;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.renderer.ContourChartRenderer;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 *  Contour Demo extends a JPanel and displays an image representation.
 * (Psuedocolor). 100 x values go from -1.0 to 1.0 and 100 y values also
 * range from -1.0 to 1.0  The final image drawn by this code is of
 *  image in that range.
 * 
 */
public class ContourDemo extends JPanel {

	Chart chart;

	/**
	 * This nethod initializes this JPanel.
	 * 
	 */
	private void initComponents() {
		setPreferredSize(new java.awt.Dimension(800, 600));
		setLayout(new BorderLayout());
		chart = createChart();
		add(chart, BorderLayout.CENTER);
	}

	/**
	 * This is a helper method for creating the demo contour.
	 * 
	 */
	private Chart createChart() {
		// create a new chart with an image renderer
		Chart chart = new Chart();

		ContourChartRenderer renderer = new ContourChartRenderer();
		// The palette is pinned to 0..1 with auto range off. The data runs from about 0.243 at the
		// corners, exp(-sqrt(2)), up to just under 1 near the centre.
		renderer.getColorPalette().setValueRange(0, 1);
		renderer.setColorPaletteAutoRange(false);

		renderer.setDataSet(createDataSet());
		chart.addRenderer(renderer);

		// set the step unit of the scales
		chart.getXScale().setStepUnit(null, new Double(1.0));
		chart.getYScale().setStepUnit(null, new Double(1.0));

		// set axis titles
		chart.setXScaleTitle("X position");
		chart.setYScaleTitle("Y position");

		return chart;
	}

	/**
	 * Helper method to create the image.  This is where the heart of the demo
	 * is.
	 * @return
	 */
	public static DataSet createDataSet() {
		// create data
		double[] x = new double[100];
		double[] y = new double[100];
		double[][] z = new double[100][100];
		double max = 0;
		// do some funky math.  Put in square root and exponential.
		for (int i = 0, r = z.length; i < r; i++) {
			// Evenly spaced from -1 at i = 0 to 1 at i = 99, a step of 2/99, about 0.0202.
			x[i] = -1 + 2.0 * i / (x.length - 1);
			for (int j = 0, s = z[i].length; j < s; j++) {
				// y is refilled with the same values on every pass of the outer loop.
				y[j] = -1 + 2.0 * j / (y.length - 1);

				double d = Math.sqrt(x[i] * x[i] + y[j] * y[j]);
				// Here z is indexed [x][y], unlike SpectrogramPlotter2, which takes z[y][x].
				z[i][j] = Math.exp(-d);
				if (max < z[i][j])
					max = z[i][j];
			}
		}

		// create a DataSet3D object representing the contour surface
		DefaultDataSet3D image = new DefaultDataSet3D("Image");
		image.set(x, y, z, false, false);
		return image;
	}

	/**
	 *  Pring a png image of the demo.
	 * 
	 */
	public static void main(String[] args) {
		Chart c = null;
		try {
			 // The chart is drawn straight into an 800 x 600 image without being placed in a
			 // panel.
			 c = (new ContourDemo()).createChart();
			 BufferedImage bufferedImage = new BufferedImage(800, 600,
			 BufferedImage.TYPE_INT_ARGB_PRE);
			 Graphics g = bufferedImage.getGraphics();
			 c.rescale();
			 c.print(g, new Rectangle(800, 600));
			 // Written as test1.png relative to the working directory.
			 ImageIO.write(bufferedImage, "png", new File("test1" + ".png"));
		} catch (Exception ex) {
			System.out.println("Hi");
		}
	}
}
