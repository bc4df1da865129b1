/*
 * Stand-in for cern.jdve.renderer.ContourChartRenderer of the JDVE charting library (not served by any registry).
 * Paints each cell of a 3D data set in the palette's colour of its z value.
 */
package cern.jdve.renderer;

import java.awt.Graphics2D;

import cern.jdve.ChartRenderer;
import cern.jdve.CoordinateSystem;
import cern.jdve.data.AbstractDataSet3D;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.graphic.ColorPalette;
import cern.jdve.graphic.RainbowPalette;
import cern.jdve.utils.DataRange;

public class ContourChartRenderer extends ChartRenderer {
	private ColorPalette colorPalette;
	private boolean colorPaletteAutoRange = true;

	public ContourChartRenderer() {
		this(new RainbowPalette());
	}

	public ContourChartRenderer(ColorPalette palette) {
		colorPalette = palette;
	}

	public ColorPalette getColorPalette() {
		return colorPalette;
	}

	public void setColorPalette(ColorPalette palette) {
		colorPalette = palette;
	}

	public boolean isColorPaletteAutoRange() {
		return colorPaletteAutoRange;
	}

	/** With auto range, the palette's range follows the z range of the data. */
	public void setColorPaletteAutoRange(boolean auto) {
		colorPaletteAutoRange = auto;
	}

	@Override
	protected void draw(Graphics2D g, DataSource source, CoordinateSystem cs) {
		for (DataSet ds : source.getDataSets()) {
			if (!(ds instanceof AbstractDataSet3D) || !ds.isVisible())
				continue;
			AbstractDataSet3D d = (AbstractDataSet3D) ds;
			if (colorPaletteAutoRange) {
				DataRange z = d.getZRange();
				if (z.isDefined())
					colorPalette.setValueRange(z.getMin(), z.getMax());
			}
			int nx = d.getXDataCount(), ny = d.getYDataCount();
			for (int i = 0; i < nx; i++) {
				int x0 = cs.xToDisplay(d.getX(i)), x1 = cs.xToDisplay(i + 1 < nx ? d.getX(i + 1) : 2 * d.getX(i) - (i > 0 ? d.getX(i - 1) : d.getX(i) - 1));
				for (int j = 0; j < ny; j++) {
					int y0 = cs.yToDisplay(d.getY(j)), y1 = cs.yToDisplay(j + 1 < ny ? d.getY(j + 1) : 2 * d.getY(j) - (j > 0 ? d.getY(j - 1) : d.getY(j) - 1));
					g.setColor(colorPalette.getColor(d.getZ(i, j)));
					g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
				}
			}
		}
	}
}
