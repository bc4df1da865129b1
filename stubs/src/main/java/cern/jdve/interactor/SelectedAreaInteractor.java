/*
 * Stand-in for cern.jdve.interactor.SelectedAreaInteractor of the JDVE charting library (not served by any registry).
 * Base of interactors that let the user drag a rectangle over the plot area.
 */
package cern.jdve.interactor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import cern.jdve.ChartInteractor;

public abstract class SelectedAreaInteractor extends ChartInteractor {
	private static final long serialVersionUID = 1L;
	private Rectangle selectionRect = new Rectangle();
	private Point firstPoint = new Point();
	private boolean inOperation;
	private Stroke ghostStroke;

	public Stroke getGhostStroke() {
		return ghostStroke;
	}

	public void setGhostStroke(Stroke ghostStroke) {
		this.ghostStroke = ghostStroke;
	}

	protected Rectangle getSelectionRect() {
		return selectionRect;
	}

	protected void setSelectionRect(Rectangle r) {
		selectionRect = r;
	}

	protected Point getFirstPoint() {
		return firstPoint;
	}

	protected boolean isInOperation() {
		return inOperation;
	}

	protected void setInOperation(boolean inOperation) {
		this.inOperation = inOperation;
	}

	protected Rectangle getPlotRect() {
		return getChart().getArea().getPlotRect();
	}

	/** The point moved inside the plot rectangle. */
	protected Point limitPoint(Point p) {
		Rectangle r = getPlotRect();
		return new Point(Math.max(r.x, Math.min(p.x, r.x + r.width)), Math.max(r.y, Math.min(p.y, r.y + r.height)));
	}

	/** Starts a selection at the point. */
	protected void initRect(Point p) {
		firstPoint = limitPoint(p);
		selectionRect = new Rectangle(firstPoint.x, firstPoint.y, 0, 0);
	}

	/** The rectangle from the first point to the given one. */
	protected Rectangle computeRect(Point p) {
		p = limitPoint(p);
		return new Rectangle(Math.min(p.x, firstPoint.x), Math.min(p.y, firstPoint.y), Math.abs(p.x - firstPoint.x),
				Math.abs(p.y - firstPoint.y));
	}

	/** Draws the selection rectangle in XOR mode: a second call erases it. */
	protected void drawSelectionRect() {
		if (getChart() == null)
			return;
		Graphics2D g = (Graphics2D) getChart().getArea().getGraphics();
		if (g == null)
			return;
		g.setXORMode(Color.WHITE);
		if (ghostStroke != null)
			g.setStroke(ghostStroke);
		g.draw(selectionRect);
		g.dispose();
	}
}
