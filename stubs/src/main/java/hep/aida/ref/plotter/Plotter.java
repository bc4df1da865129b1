/*
 * Stand-in for hep.aida.ref.plotter.Plotter of the AIDA reference implementation (not served by
 * any registry). A plain plotter: regions keep what is plotted in them and their limits;
 * writeToFile draws each region's data point sets as dots (with title) into a PNG image; show()
 * does nothing.
 */
package hep.aida.ref.plotter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import hep.aida.IDataPointSet;
import hep.aida.IPlotter;
import hep.aida.IPlotterRegion;
import hep.aida.IPlotterStyle;
import hep.aida.ref.Style;

public class Plotter implements IPlotter {
	private final List<Region> regions = new ArrayList<Region>();
	private int columns = 1;
	private String title;
	private IPlotterStyle style = new Style();
	private int current;

	public Plotter(String title) {
		this.title = title;
	}

	/** One region of the plotter. */
	public static final class Region implements IPlotterRegion {
		private final List<Object> plotted = new ArrayList<Object>();
		private IPlotterStyle style = new Style();
		private String title;
		private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;

		@Override
		public void plot(Object data) {
			plotted.add(data);
		}

		@Override
		public void plot(Object data, String options) {
			// Options and styles given to plot are ignored here; AIDA applies them to the plotted
			// object.
			plot(data);
		}

		@Override
		public void plot(Object data, IPlotterStyle s) {
			plot(data);
		}

		@Override
		public void plot(Object data, IPlotterStyle s, String options) {
			plot(data);
		}

		@Override
		public void remove(Object data) {
			plotted.remove(data);
		}

		@Override
		public void clear() {
			plotted.clear();
		}

		public List<Object> plotted() {
			return plotted;
		}

		@Override
		public IPlotterStyle style() {
			return style;
		}

		@Override
		public void setStyle(IPlotterStyle style) {
			this.style = style;
		}

		@Override
		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public String title() {
			return title;
		}

		@Override
		public void setXLimits(double min, double max) {
			xMin = min;
			xMax = max;
		}

		@Override
		public void setYLimits(double min, double max) {
			yMin = min;
			yMax = max;
		}

		@Override
		public boolean setParameter(String parameter, String value) {
			return style.setParameter(parameter, value);
		}

		void draw(Graphics2D g, int x, int y, int w, int h) {
			g.setColor(Color.BLACK);
			g.drawRect(x + 30, y + 20, w - 40, h - 40);
			if (title != null)
				g.drawString(title, x + 30, y + 15);
			double x0 = xMin, x1 = xMax, y0 = yMin, y1 = yMax;
			// Only data point sets of dimension two or more are drawn; histograms, clouds and
			// other plotted objects leave no mark in the image, unlike AIDA.
			for (Object o : plotted)
				if (o instanceof IDataPointSet && ((IDataPointSet) o).dimension() >= 2) {
					IDataPointSet d = (IDataPointSet) o;
					if (Double.isNaN(xMin)) {
						x0 = nanMin(x0, d.lowerExtent(0));
						x1 = nanMax(x1, d.upperExtent(0));
					}
					if (Double.isNaN(yMin)) {
						y0 = nanMin(y0, d.lowerExtent(1));
						y1 = nanMax(y1, d.upperExtent(1));
					}
				}
			if (!(x1 > x0) || !(y1 > y0))
				return;
			for (Object o : plotted)
				if (o instanceof IDataPointSet && ((IDataPointSet) o).dimension() >= 2) {
					IDataPointSet d = (IDataPointSet) o;
					for (int i = 0; i < d.size(); i++) {
						double px = d.point(i).coordinate(0).value(), py = d.point(i).coordinate(1).value();
						g.fillOval(x + 30 + (int) ((px - x0) / (x1 - x0) * (w - 40)) - 2,
								y + h - 20 - (int) ((py - y0) / (y1 - y0) * (h - 40)) - 2, 4, 4);
					}
				}
		}

		private static double nanMin(double a, double b) {
			return Double.isNaN(a) ? b : Math.min(a, b);
		}

		private static double nanMax(double a, double b) {
			return Double.isNaN(a) ? b : Math.max(a, b);
		}
	}

	@Override
	public IPlotterRegion createRegion() {
		Region r = new Region();
		regions.add(r);
		return r;
	}

	@Override
	public IPlotterRegion createRegion(double x, double y, double width, double height) {
		// Position and size are ignored: the region joins the grid like any other.
		return createRegion();
	}

	@Override
	public void createRegions(int columns, int rows) {
		createRegions(columns, rows, 0);
	}

	@Override
	public void createRegions(int columns, int rows, int index) {
		regions.clear();
		this.columns = Math.max(columns, 1);
		for (int i = 0; i < columns * rows; i++)
			createRegion();
		current = index;
	}

	/** The region at the index; a plotter with no region gets one. */
	@Override
	public IPlotterRegion region(int index) {
		if (regions.isEmpty() && index == 0)
			createRegion();
		current = index;
		return regions.get(index);
	}

	@Override
	public IPlotterRegion currentRegion() {
		return region(current);
	}

	@Override
	public int numberOfRegions() {
		return regions.size();
	}

	@Override
	public void destroyRegions() {
		regions.clear();
		columns = 1;
	}

	@Override
	public void clearRegions() {
		for (Region r : regions)
			r.clear();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public IPlotterStyle style() {
		return style;
	}

	@Override
	public void setStyle(IPlotterStyle style) {
		this.style = style;
	}

	@Override
	public boolean setParameter(String parameter, String value) {
		return style.setParameter(parameter, value);
	}

	@Override
	public String[] availableParameters() {
		return style.availableParameters();
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void writeToFile(String fileName) throws IOException {
		writeToFile(fileName, "png");
	}

	/** Writes the regions as an image of the given type (png by default). */
	@Override
	public void writeToFile(String fileName, String type) throws IOException {
		int rows = Math.max(1, (regions.size() + columns - 1) / columns), w = 600, h = 400 * rows / Math.max(rows, 1);
		BufferedImage img = new BufferedImage(w, Math.max(h, 400), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		if (title != null)
			g.drawString(title, 10, 12);
		int cw = w / columns, ch = (img.getHeight() - 15) / rows;
		for (int i = 0; i < regions.size(); i++)
			regions.get(i).draw(g, (i % columns) * cw, 15 + (i / columns) * ch, cw, ch);
		g.dispose();
		String t = type == null || type.isEmpty() ? "png" : type.toLowerCase();
		// A type with no ImageIO writer, such as ps or svg, gives a PNG file under the given name
		// instead of AIDA's export in that format.
		if (!ImageIO.write(img, t, new File(fileName)))
			ImageIO.write(img, "png", new File(fileName));
	}
}
