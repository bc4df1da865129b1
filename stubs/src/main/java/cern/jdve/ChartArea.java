/*
 * Stand-in for the plot area of a chart in the JDVE charting library (not served by any registry).
 * Paints grids, renderers, decorations and the scale labels, and hands mouse events to the
 * chart's active interactors.
 */
package cern.jdve;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import cern.jdve.utils.DoubleArray;

public class ChartArea extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Chart chart;
	private Insets margins = new Insets(10, 50, 30, 10);
	private Style style = new Style(Color.BLACK, Color.WHITE);

	ChartArea(Chart chart) {
		this.chart = chart;
		setBackground(Color.WHITE);
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public Insets getMargins() {
		return margins;
	}

	public void setMargins(Insets margins) {
		this.margins = margins;
		repaint();
	}

	public void setLeftMargin(int m) {
		margins = new Insets(margins.top, m, margins.bottom, margins.right);
	}

	public void setRightMargin(int m) {
		margins = new Insets(margins.top, margins.left, margins.bottom, m);
	}

	public void setTopMargin(int m) {
		margins = new Insets(m, margins.left, margins.bottom, margins.right);
	}

	public void setBottomMargin(int m) {
		margins = new Insets(margins.top, margins.left, m, margins.right);
	}

	/** Same as setMargins. */
	public void setInsets(Insets insets) {
		setMargins(insets);
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
		repaint();
	}

	/** The rectangle where data is drawn: the area less its margins. */
	public Rectangle getPlotRect() {
		int w = Math.max(getWidth(), chart.getWidth()), h = Math.max(getHeight(), chart.getHeight());
		return new Rectangle(margins.left, margins.top, Math.max(w - margins.left - margins.right, 1),
				Math.max(h - margins.top - margins.bottom, 1));
	}

	@Override
	protected void paintComponent(Graphics g0) {
		super.paintComponent(g0);
		Graphics2D g = (Graphics2D) g0.create();
		if (chart.isAntiAliasing())
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		chart.updateRanges();
		Rectangle r = getPlotRect();
		if (style != null && style.getFillColor() != null && style.isFillOn()) {
			g.setColor(style.getFillColor());
			g.fill(r);
		}
		for (Grid grid : chart.getGrids())
			if (grid.isVisible() && grid.getDrawOrder() != Grid.DRAW_ABOVE)
				grid.draw(g);
		java.awt.Shape clip = g.getClip();
		g.clipRect(r.x, r.y, r.width + 1, r.height + 1);
		for (ChartRenderer ren : chart.getRenderers())
			if (ren.isVisible())
				ren.draw(g);
		for (ChartDecoration d : chart.getDecorations())
			if (d.isVisible())
				d.draw(g);
		for (Grid grid : chart.getGrids())
			if (grid.isVisible() && grid.getDrawOrder() == Grid.DRAW_ABOVE)
				grid.draw(g);
		g.setClip(clip);
		g.setColor(style != null && style.getStrokeColor() != null ? style.getStrokeColor() : getForeground());
		g.draw(r);
		paintScales(g, r);
		g.dispose();
	}

	private void paintScales(Graphics2D g, Rectangle r) {
		Scale xs = chart.getXScale();
		if (xs.isVisible() && xs.isLabelVisible()) {
			DoubleArray steps = steps(xs);
			CoordinateSystem cs = chart.getCoordinateSystem();
			for (int i = 0; i < steps.getSize(); i++)
				xs.getLabelRenderer().paint(g, xs.formatValue(steps.get(i)), cs.xToDisplay(steps.get(i)), r.y + r.height + 14);
		}
		if (chart.getYAxisCount() > 0) {
			Scale ys = chart.getYScale(0);
			if (ys.isVisible() && ys.isLabelVisible()) {
				DoubleArray steps = steps(ys);
				CoordinateSystem cs = chart.getCoordinateSystem(0);
				for (int i = 0; i < steps.getSize(); i++)
					ys.getLabelRenderer().paint(g, ys.formatValue(steps.get(i)), 2, cs.yToDisplay(steps.get(i)));
			}
		}
	}

	private static DoubleArray steps(Scale s) {
		s.getStepsDefinition().update();
		return s.getStepsDefinition().getSteps();
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		for (ChartInteractor it : chart.getInteractors())
			if (it.isActive())
				it.processMouseEvent(e);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		for (ChartInteractor it : chart.getInteractors())
			if (it.isActive())
				it.processMouseMotionEvent(e);
	}
}
