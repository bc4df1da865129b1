/*
 * Draws a device's scaling function as a red curve in its own window. The constructor stores the x
 * range and sample count, and init then computes the samples before showing the frame. prepareData
 * evaluates the scaling at num_points+1 evenly spaced x values and maps each result into a 600 by
 * 600 pixel box. Chart2D paints the box, grid, axis labels and the connected points. It reads the
 * points, x_min/x_max and y_min/y_max fields that prepareData fills in.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class PlotScalingChart extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Pixel coordinates of the samples: row 0 holds x and row 1 holds y, with one column per
     * sample, so there are num_points+1 columns.
     */
    int[][] points;

    /**
     * Sampled values in device terms: row 0 holds each x and row 1 holds the scaling result for
     * that x.
     */
    double[][] value;

    public PlotScalingChart() {
        this(null, 0, 0, 0);
    }

    public PlotScalingChart(UnitDevice theDevice, double x_min, double x_max, int num_points) {
        super("Plot Scaling " + (theDevice == null ? "" : theDevice.getDeviceName()));
        this.x_min = x_min;
        this.x_max = x_max;
        this.num_points = num_points;
        this.theDevice = theDevice;
        init();

    }

    /**
     * prepareData runs before setVisible so that the first paint already finds the point arrays
     * filled.
     */
    void init() {
        setSize(860, 700);
        getContentPane().setBackground(Color.black);
        getContentPane().add(chart);
        prepareData();
        toFront();
        setVisible(true);
    }

    /**
     * The vertical range is taken from the scaling results at the two ends of the x range, not
     * from the largest and smallest samples.
     */
    double y_min = 0, y_max = 0;

    UnitDevice theDevice;

    double x_min, x_max;

    int num_points;

    private void prepareData() {

        ReadSetScaling pdb = (ReadSetScaling) theDevice.getTheProperty(12).getPdb();

        value = new double[2][num_points + 1];
        points = new int[2][num_points + 1];

        try {
            y_min = pdb.pdpucu(Math.min(x_min, x_max));
            y_max = pdb.pdpucu(Math.max(x_min, x_max));
            // For example, x 0..10 with 5 points gives step 2 and xScale 60, so the x pixels are
            // 0, 120, 240, 360, 480 and 600, which match the grid lines.
            double step = (x_max - x_min) / num_points;
            double xScale = 600.0 / (x_max - x_min);
            double yScale = 600.0 / (y_max - y_min);

            for (int i = 0; i < num_points + 1; i++) {
                value[0][i] = x_min + step * i;
                value[1][i] = pdb.pdpucu(value[0][i]);
                points[0][i] = (int) ((value[0][i] - x_min) * xScale);
                // Subtracting from 600 flips the axis so that larger values are drawn higher in
                // the box.
                points[1][i] = 600 - (int) ((value[1][i] - y_min) * yScale);
            }
        } catch (Exception e) {
            // If the scaling throws, the error is only printed, and samples not yet computed stay
            // at pixel 0.
            e.printStackTrace();
        }

    }

    class Chart2D extends JComponent {

        private static final long serialVersionUID = 1L;

        public Chart2D() {
            super();
        }

        // Override paint component;
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setStroke(new BasicStroke((float) 2.0));

            drawCoodinate(g2);

        }

        private void drawCoodinate(Graphics2D g2) {

            // Draw frame
            g2.setColor(Color.white);
            // Shifting the origin leaves room left of the box for y labels drawn at x -80 and
            // below it for x labels drawn at y 620.
            g2.translate(140, 20);
            g2.draw(new Rectangle(0, 0, 600, 600));

            // Draw gridlines;
            BasicStroke strokex = new BasicStroke((float) 0.5);
            g2.setColor(Color.white.darker());
            g2.setStroke(strokex);

            for (int i = 1; i < 6; i++) {
                g2.drawLine(coodinate[i], 0, coodinate[i], 600);
                g2.drawLine(0, coodinate[i], 600, coodinate[i]);
            }

            double xStep = (x_max - x_min) / 5;
            double yStep = (y_max - y_min) / 5;

            // Draw Coordinates;
            g2.setColor(Color.white);
            for (int i = 0; i < 6; i++) {
                g2.drawString(String.valueOf(DeviceToolManager.roundTo((x_min + xStep * i), 4)), coodinate[i] - 10, 620);
                // Using 5 - i labels the top grid line with y_max and the bottom one with y_min,
                // which matches the flipped pixel axis.
                g2.drawString(String.valueOf(DeviceToolManager.roundTo((y_min + yStep * (5 - i)), 4)), -80, coodinate[i]);

            }

            // Draw points of scaling;
            g2.setColor(Color.red);
            for (int i = 1; i < num_points + 1; i++) {
                g2.drawLine(points[0][i - 1], points[1][i - 1], points[0][i], points[1][i]);
            }

        }
    }

    /**
     * Field initializers run before the constructor body, so this component already exists when
     * init adds it.
     */
    Chart2D chart = new Chart2D();

    /**
     * Six pixel positions spaced 120 apart, dividing the 600-pixel box into five bands for grid
     * lines and labels.
     */
    int[] coodinate = { 0, 120, 240, 360, 480, 600 };

}
