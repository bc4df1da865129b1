package gov.velvetro.controls.applications.Linac.Probe750.utilities;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * 
 *  This class is used to demonstrate how to use the SpectrogramPlotter2 
 * to display an image  (pseudocolor). The 100
 * x values go from -1.0 to 1.0 and the 50 y values range from -0.5 to
 * 0.5  The final image drawn by this code is of 100 point by 50 point image
 * in that range.  Notice that there two "for" loops.
 * 
 */
public class ContourDemo2 extends JPanel {



	/** Creates new form ContourDemo2 */
	public ContourDemo2() {
		initComponents();
	}

	/**
	 * This nethod initializes this JPanel.
	 * 
	 */
	private void initComponents() {
		setPreferredSize(new java.awt.Dimension(800, 600));

		setLayout(new BorderLayout());

		SpectrogramPlotter2 sp = createChart();
		sp.setFileName("Test.png");
		// The file name is used only by makePngChart, which this panel never calls, so the chart
		// is only displayed.
		this.add(sp.createSpectrogramChart(), BorderLayout.CENTER);

	}

	/**
	 * This is a helper method for creating the demo image. 
	 * 
	 */
	private SpectrogramPlotter2 createChart() {
		double[] x = new double[100];
		double[] y = new double[50];
		// Rows are y and columns are x, the z[y][x] layout that SpectrogramPlotter2.createDataSet
		// expects.
		double[][] z = new double[50][100];
		double max = 0;
		for (int i = 0, r = 100; i < r; i++) {
			x[i] = -1 + 2.0 * i / (x.length - 1);
			for (int j = 0, s = 50; j < s; j++) {
				// 50 values from -0.5 at j = 0 to 0.5 at j = 49, a step of 1/49.
				y[j] = -0.5 + 1.0 * j / (y.length - 1);
				double d = Math.sqrt(x[i] * x[i] + y[j] * y[j]);
				z[j][i] = Math.exp(-d);
				if (max < z[j][i])
					max = z[j][i];
			}
		}
		// These four cells at the lowest y and lowest x are overwritten after max was taken. They
		// therefore sit above the zmax given to the palette, where the computed value would be
		// about 0.33.
		z[0][0] = 1.0;
		z[0][1] = 1.0;
		z[0][2] = 1.0;
		z[0][3] = 1.0;
		
		SpectrogramPlotter2 sp = new SpectrogramPlotter2();
		sp.setFileName("Test.png");
		sp.setChartTitle("Test");
		sp.setXAxisTitle("X axis");
		sp.setYAxisTitle("Y axis");
		sp.setZmin(0.0);
		// max is about 0.986, not 1, because no grid point falls on the origin.
		sp.setZmax(max);
		sp.createDataSet(x, y, z);
		sp.setDisplayLegend(false);
		return sp;
		
	}

        /**
         * @param args the command line arguments
         */
        public static void main(String[] args) {
		JFrame frame = new JFrame("ContourDemo ");
		ContourDemo2 gui = new ContourDemo2();
		frame.getContentPane().add(gui);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
