/*
 * Stand-in for ptolemy.plot.Plot of the PtPlot plotting package (not served by any registry).
 * A Swing panel that holds the points added to each numbered data set, with title, axis labels,
 * x and y ranges, marks style and legends, and draws them plainly: a frame, the points and the
 * lines between joined points. fillPlot sets the ranges to the extent of the points held.
 */
package ptolemy.plot;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;

public class Plot extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Color[] COLORS = { Color.RED, Color.BLUE, Color.CYAN.darker(), Color.BLACK,
			Color.ORANGE, Color.MAGENTA, Color.GREEN.darker(), Color.PINK.darker() };

	/** Per data set, the points as {x, y, 1 if joined to the point before else 0}. */
	private final List<List<double[]>> datasets = new ArrayList<>();
	private final Map<Integer, String> legends = new TreeMap<>();
	private String title = "";
	private String xLabel = "";
	private String yLabel = "";
	private String marksStyle = "none";
	private boolean reuseDatasets;
	private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;

	public Plot() {
		setBackground(Color.WHITE);
	}

	public synchronized void addPoint(int dataset, double x, double y, boolean connected) {
		while (datasets.size() <= dataset)
			datasets.add(new ArrayList<>());
		datasets.get(dataset).add(new double[] { x, y, connected ? 1 : 0 });
		repaint();
	}

	public synchronized void addLegend(int dataset, String legend) {
		legends.put(dataset, legend);
		repaint();
	}

	/** Removes all points; with format true also the title, labels, legends and ranges. */
	public synchronized void clear(boolean format) {
		datasets.clear();
		if (format) {
			legends.clear();
			title = xLabel = yLabel = "";
			marksStyle = "none";
			xMin = yMin = 0;
			xMax = yMax = 1;
		}
		repaint();
	}

	/** Removes the points of one data set. */
	public synchronized void clear(int dataset) {
		if (dataset >= 0 && dataset < datasets.size())
			datasets.get(dataset).clear();
		repaint();
	}

	/** Sets the ranges to the extent of the points held (unchanged when there are none). */
	public synchronized void fillPlot() {
		double x0 = Double.POSITIVE_INFINITY, x1 = Double.NEGATIVE_INFINITY;
		double y0 = Double.POSITIVE_INFINITY, y1 = Double.NEGATIVE_INFINITY;
		for (List<double[]> set : datasets)
			for (double[] p : set) {
				x0 = Math.min(x0, p[0]);
				x1 = Math.max(x1, p[0]);
				y0 = Math.min(y0, p[1]);
				y1 = Math.max(y1, p[1]);
			}
		if (x0 <= x1) {
			setXRange(x0, x1);
			setYRange(y0, y1);
		}
		repaint();
	}

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	public void setXLabel(String label) {
		xLabel = label;
		repaint();
	}

	public void setYLabel(String label) {
		yLabel = label;
		repaint();
	}

	/** "none", "points", "dots", "various" or "pixels". */
	public void setMarksStyle(String style) {
		marksStyle = style;
		repaint();
	}

	public synchronized void setXRange(double min, double max) {
		xMin = min;
		xMax = max;
		repaint();
	}

	public synchronized void setYRange(double min, double max) {
		yMin = min;
		yMax = max;
		repaint();
	}

	public void setReuseDatasets(boolean on) {
		reuseDatasets = on;
	}

	@Override
	protected synchronized void paintComponent(Graphics g) {
		super.paintComponent(g);
		int left = 50, top = 25, w = getWidth() - left - 15, h = getHeight() - top - 35;
		g.setColor(Color.BLACK);
		g.drawString(title, left, 15);
		g.drawString(xLabel, left + w / 2, top + h + 30);
		g.drawString(yLabel, 2, top + h / 2);
		g.drawString(String.valueOf(yMax), 2, top + 10);
		g.drawString(String.valueOf(yMin), 2, top + h);
		g.drawString(String.valueOf(xMin), left, top + h + 15);
		g.drawString(String.valueOf(xMax), left + w - 40, top + h + 15);
		if (w <= 0 || h <= 0)
			return;
		g.drawRect(left, top, w, h);
		double xs = xMax != xMin ? w / (xMax - xMin) : 1, ys = yMax != yMin ? h / (yMax - yMin) : 1;
		int legendY = top + 12;
		for (int s = 0; s < datasets.size(); s++) {
			g.setColor(COLORS[s % COLORS.length]);
			int px = 0, py = 0;
			List<double[]> set = datasets.get(s);
			for (int i = 0; i < set.size(); i++) {
				double[] p = set.get(i);
				int x = left + (int) Math.round((p[0] - xMin) * xs);
				int y = top + h - (int) Math.round((p[1] - yMin) * ys);
				if (i > 0 && p[2] != 0)
					g.drawLine(px, py, x, y);
				if (!"none".equals(marksStyle))
					g.fillRect(x - 1, y - 1, "pixels".equals(marksStyle) ? 1 : 3, "pixels".equals(marksStyle) ? 1 : 3);
				px = x;
				py = y;
			}
			if (legends.containsKey(s)) {
				g.drawString(legends.get(s), left + w - 80, legendY);
				legendY += 14;
			}
		}
	}
}
