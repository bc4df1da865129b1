/*
 * Stand-in for cern.jdve.interactor.ZoomInteractor of the JDVE charting library (not served by any registry).
 * Dragging with the zoom-in button shows the selected rectangle; the zoom-out button goes back to
 * the previous view; the zoom-origin button goes back to the first one.
 */
package cern.jdve.interactor;

import java.awt.event.MouseEvent;
import java.util.LinkedList;

import cern.jdve.utils.DataWindow;

public class ZoomInteractor extends SelectedAreaInteractor {
	private static final long serialVersionUID = 1L;
	private final LinkedList<DataWindow> zoomList = new LinkedList<DataWindow>();
	private boolean xZoomAllowed;
	private boolean yZoomAllowed;
	private boolean outOfRangeZoomAllowed;
	private int animationStep = 10;
	private int zoomInMouseButton = MouseEvent.BUTTON1;
	private int zoomInMouseMask;
	private int zoomOutMouseButton = MouseEvent.BUTTON3;
	private int zoomOutMouseMask;
	private int zoomOriginMouseButton = MouseEvent.BUTTON3;
	private int zoomOriginMouseMask = MouseEvent.SHIFT_DOWN_MASK;

	public ZoomInteractor() {
		this(true, true);
	}

	public ZoomInteractor(boolean xZoomAllowed, boolean yZoomAllowed) {
		this.xZoomAllowed = xZoomAllowed;
		this.yZoomAllowed = yZoomAllowed;
	}

	@Override
	public int getType() {
		return ZOOM;
	}

	public void setXZoomAllowed(boolean v) {
		xZoomAllowed = v;
	}

	public boolean isXZoomAllowed() {
		return xZoomAllowed;
	}

	public void setYZoomAllowed(boolean v) {
		yZoomAllowed = v;
	}

	public boolean isYZoomAllowed() {
		return yZoomAllowed;
	}

	public void setOutOfRangeZoomAllowed(boolean v) {
		outOfRangeZoomAllowed = v;
	}

	public boolean isOutOfRangeZoomAllowed() {
		return outOfRangeZoomAllowed;
	}

	public int getAnimationStep() {
		return animationStep;
	}

	/** Number of animation steps; the stand-in jumps to the new view at once. */
	public void setAnimationStep(int animationStep) {
		this.animationStep = animationStep;
	}

	public void setZoomInMouseButton(int b) {
		zoomInMouseButton = b;
	}

	public void setZoomInMouseMask(int m) {
		zoomInMouseMask = m;
	}

	public void setZoomOutMouseButton(int b) {
		zoomOutMouseButton = b;
	}

	public void setZoomOutMouseMask(int m) {
		zoomOutMouseMask = m;
	}

	public void setZoomOriginMouseButton(int b) {
		zoomOriginMouseButton = b;
	}

	public void setZoomOriginMouseMask(int m) {
		zoomOriginMouseMask = m;
	}

	public void clearZoomList() {
		zoomList.clear();
	}

	private boolean is(MouseEvent e, int button, int mask) {
		return e.getButton() == button && (e.getModifiersEx() & mask) == mask;
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		if (getChart() == null)
			return;
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			if (zoomOriginMouseMask != 0 && is(e, zoomOriginMouseButton, zoomOriginMouseMask)) {
				if (!zoomList.isEmpty())
					show(zoomList.getLast());
				zoomList.clear();
			} else if (is(e, zoomOutMouseButton, zoomOutMouseMask)) {
				if (!zoomList.isEmpty())
					show(zoomList.pop());
			} else if (is(e, zoomInMouseButton, zoomInMouseMask)) {
				initRect(e.getPoint());
				setInOperation(true);
			}
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && isInOperation()) {
			setInOperation(false);
			drawSelectionRect();
			java.awt.Rectangle r = computeRect(e.getPoint());
			java.awt.Rectangle p = getPlotRect();
			if (!xZoomAllowed) {
				r.x = p.x;
				r.width = p.width;
			}
			if (!yZoomAllowed) {
				r.y = p.y;
				r.height = p.height;
			}
			if (r.width > 3 && r.height > 3) {
				zoomList.push(getCoordinateSystem().getVisibleDataWindow(null));
				show(getCoordinateSystem().toData(r));
			}
		}
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_DRAGGED && isInOperation()) {
			drawSelectionRect();
			setSelectionRect(computeRect(e.getPoint()));
			drawSelectionRect();
		}
	}

	private void show(DataWindow w) {
		getChart().zoom(0, w);
		getChart().repaintChart();
	}
}
