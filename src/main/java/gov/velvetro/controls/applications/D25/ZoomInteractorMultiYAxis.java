/*
 * Zooms a chart's Y axes one coordinate system at a time, driven by mouse presses, a toolbar
 * toggle button and its popup menu. Dragging with the zoom-in button draws a selection rectangle,
 * which is turned into a data window for each Y axis. A zoom-out click restores saved windows or
 * widens the view, and a combined click returns to the oldest saved window. Saved windows are kept
 * in one shared stack, pushed at index 0. Each zoom fires a ZoomInteractionEvent twice, once
 * adjusting before the animated steps and once after, so synchronized interactors can mirror it
 * through ZoomListener.
 */
package gov.velvetro.controls.applications.D25;

import cern.jdve.Chart;
import cern.jdve.ChartInteractor;
import cern.jdve.ChartRenderer;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;
import cern.jdve.interactor.SelectedAreaInteractor;
import cern.jdve.utils.AssertUtils;
import cern.jdve.utils.DataRange;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.IndexWindow;
import cern.jdve.utils.Log;
import cern.jdve.utils.ToolBarButton;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomInteractorMultiYAxis extends SelectedAreaInteractor {

	private static final String BOX_ZOOM = "Box";
	private static final String HORIZONTAL_ZOOM = "Horizontal";
	private static final String VERTICAL_ZOOM = "Vertical";

	/**
	 * Toggled together by the popup's Box, Horizontal and Vertical entries. When one is off, the
	 * selection rectangle spans the whole plot on that axis and the zoomed window keeps the
	 * current range there.
	 */
	private boolean xZoomAllowed = true;
	private boolean yZoomAllowed = true;

	private int zoomInMouseButton;
	private int zoomOutMouseButton;
	/**
	 * Extra modifier masks that must be held with the button. They stay 0 unless set, so by
	 * default the button's own mask must be the only one down.
	 */
	private int zoomInMouseMask;
	private int zoomOutMouseMask;
	private int zoomOriginMouseButton;
	private int zoomOriginMouseMask;

	private ImageIcon iconBox;
	private ImageIcon iconHorizontal;
	private ImageIcon iconVertical;
	private JToggleButton btnZoom;

	/**
	 * Zoom stack
	 */
	private final List<DataWindow> zoomList = new LinkedList<DataWindow>();
	/**
	 * Number of animation steps; 0 skips animation and jumps straight to the target window.
	 */
	private int animationStep = 10;
	private boolean outOfRangeZoomAllowed = false;

	private Component[] toolbarComponents;
	private final static double ZOOM_OUT_RATE = 0.2; // 20%
	private final Cursor zoomInCursor;
	private final Cursor zoomOutCursor;
	/**
	 * Passed back into getVisibleDataWindow on each read, and also overwritten with the computed
	 * target in zoomAroundDataSets.
	 */
	private DataWindow visibleWindow;

	private ZoomListener synchronisationListener;
	private List<ZoomInteractorMultiYAxis> synchronizedZooms;

	private final PropertyChangeListener dataSourceChangeListener;
	private JMenu mZoomAround;
	private List<DataSet> dataSets;

	public ZoomInteractorMultiYAxis() {
		this(true, true);
	}

	public ZoomInteractorMultiYAxis(final boolean xZoomAllowed,
			final boolean yZoomAllowed) {
		super.enableEvents(AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
		initDefaults();
		setXZoomAllowed(xZoomAllowed);
		setYZoomAllowed(yZoomAllowed);

		zoomInCursor = Toolkit.getDefaultToolkit().createCustomCursor(
				new ImageIcon(ZoomInteractorMultiYAxis.class
						.getResource("zoomIn.gif")).getImage(), new Point(14,
						14), "ZoomIn");
		zoomOutCursor = Toolkit.getDefaultToolkit().createCustomCursor(
				new ImageIcon(ZoomInteractorMultiYAxis.class
						.getResource("zoomOut.gif")).getImage(),
				new Point(14, 14), "ZoomOut");

		// Rebuilds the data set list, and the "Zoom around" menu with it, whenever the chart
		// reports a new value for its "dataSource" property.
		dataSourceChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("dataSource".equals(evt.getPropertyName())) {
					updateDataSetList();
				}
			}
		};
	}

	/**
	 * Defaults: button 1 zooms in, button 3 zooms out, and button 3 pressed while button 1 is held
	 * returns to the origin. The zoom-in and zoom-out masks keep their default 0.
	 */
	private void initDefaults() {
		setZoomInMouseButton(MouseEvent.BUTTON1);
		setZoomOutMouseButton(MouseEvent.BUTTON3);
		setZoomOriginMouseButton(MouseEvent.BUTTON3);
		setZoomOriginMouseMask(InputEvent.BUTTON1_DOWN_MASK);
	}

	public int getAnimationStep() {
		return animationStep;
	}

	public void setAnimationStep(int animationStep) {
		AssertUtils.gtEqThanZero("animation step", animationStep);
		this.animationStep = animationStep;
	}

	public boolean isOutOfRangeZoomAllowed() {
		return outOfRangeZoomAllowed;
	}

	public void setOutOfRangeZoomAllowed(boolean outOfRangeZoomAllowed) {
		this.outOfRangeZoomAllowed = outOfRangeZoomAllowed;
	}

	public boolean isXZoomAllowed() {
		return xZoomAllowed;
	}

	public void setXZoomAllowed(boolean xZoomAllowed) {
		this.xZoomAllowed = xZoomAllowed;
	}

	public boolean isYZoomAllowed() {
		return yZoomAllowed;
	}

	public void setYZoomAllowed(boolean yZoomAllowed) {
		this.yZoomAllowed = yZoomAllowed;
	}

	public int getZoomInMouseButton() {
		return zoomInMouseButton;
	}

	public void setZoomInMouseButton(int zoomInMouseButton) {
		AssertUtils.isMouseButton(zoomInMouseButton);
		this.zoomInMouseButton = zoomInMouseButton;
	}

	public int getZoomInMouseMask() {
		return zoomInMouseMask;
	}

	public void setZoomInMouseMask(int zoomInMouseMask) {
		this.zoomInMouseMask = zoomInMouseMask;
	}

	public int getZoomOutMouseButton() {
		return zoomOutMouseButton;
	}

	public void setZoomOutMouseButton(int zoomOutMouseButton) {
		AssertUtils.isMouseButton(zoomOutMouseButton);
		this.zoomOutMouseButton = zoomOutMouseButton;
	}

	public int getZoomOutMouseMask() {
		return zoomOutMouseMask;
	}

	public void setZoomOutMouseMask(int zoomOutMouseMask) {
		this.zoomOutMouseMask = zoomOutMouseMask;
	}

	public int getZoomOriginMouseButton() {
		return zoomOriginMouseButton;
	}

	public void setZoomOriginMouseButton(int zoomOriginMouseButton) {
		AssertUtils.isMouseButton(zoomOriginMouseButton);
		this.zoomOriginMouseButton = zoomOriginMouseButton;
	}

	public int getZoomOriginMouseMask() {
		return zoomOriginMouseMask;
	}

	public void setZoomOriginMouseMask(int zoomOriginMouseMask) {
		this.zoomOriginMouseMask = zoomOriginMouseMask;
	}

	/**
	 * Links this interactor and another in both directions. The contains check ends the recursion:
	 * A.synchronizeWith(B, true) adds B and calls B.synchronizeWith(A, true). That call adds A and
	 * calls back into A, which finds B already listed and stops. The listener and list are created
	 * lazily on the first call, whatever the status.
	 */
	@Override
	protected void synchronizeWith(final ChartInteractor interactor,
			final boolean status) {
		final ZoomInteractorMultiYAxis sync = (ZoomInteractorMultiYAxis) interactor;
		if (synchronisationListener == null) {
			synchronisationListener = new ZoomListener();
			synchronizedZooms = new LinkedList<ZoomInteractorMultiYAxis>();
		}
		if (status && !synchronizedZooms.contains(sync)) {
			sync.addChartInteractionListener(synchronisationListener);
			synchronizedZooms.add(sync);
			sync.synchronizeWith(this, status);
		} else if (!status && synchronizedZooms.contains(sync)) {
			sync.removeChartInteractionListener(synchronisationListener);
			synchronizedZooms.remove(sync);
			sync.synchronizeWith(this, status);
		}
	}

	@Override
	public int getType() {
		return 201;
	}

	public void clearZoomList() {
		zoomList.clear();
	}

	@Override
	public void processMouseEvent(final MouseEvent evt) {
		// Checked on its own, before the zoom-in and zoom-out chain. Its modifiers must include
		// the origin mask as well as button 3's, so with the defaults a single press does not also
		// pass the zoom-out test.
		if (isZoomOriginEvent(evt)) {
			setCursor(zoomOutCursor);
			// Axis 0 takes the last stack entry, axis 1 the next one back, and so on. This matches
			// the order zoomIn pushed them for the first zoom. The stack is cleared afterwards.
			for (int i = 0; i < getChart().getYAxisCount(); i++) {
				zoomOrigin(i);
			}
			zoomList.clear();
			setCursor(null);
		}
		if (isStartZoomInEvent(evt)) {
			setCursor(zoomInCursor);
			setInOperation(true);
			initRect(evt.getPoint());
			drawSelectionRect();
		} else if (isEndZoomInEvent(evt)) {
			drawSelectionRect();
			// Every axis but the last is zoomed with forceXAlign, so it keeps the current X range.
			// Only the last axis applies the selected X range, and X therefore changes once, at
			// the end of the pass.
			for (int i = 0; i < getChart().getYAxisCount(); i++) {
				if (i == getChart().getYAxisCount() - 1) {
					zoomIn(i, false);
				} else {
					zoomIn(i, true);
				}
			}
			setCursor(null);
			setInOperation(false);
		} else if (isZoomOutEvent(evt)) {
			setCursor(zoomOutCursor);
			// Runs from the last axis down to 0 because each zoomIn pass pushed axis 0 first. For
			// two axes the stack reads [axis1, axis0], so popping in reverse gives each axis its
			// own window.
			for (int i = getChart().getYAxisCount() - 1; i >= 0; i--) {
				zoomOut(i);
			}
			setCursor(null);
		}
	}

	/**
	 * drawSelectionRect is called before and after the rectangle changes, the same pairing used on
	 * press and release, so only the current rectangle is left drawn.
	 */
	public void processMouseMoutionEvent(final MouseEvent evt) {
		if (evt.getID() == MouseEvent.MOUSE_DRAGGED && isInOperation()) {
			drawSelectionRect();
			setSelectionRect(computeRect(evt.getPoint()));
			drawSelectionRect();
		}
	}

	@Override
	public Component[] getToolBarComponents() {
		// The button and its popup are built once and then reused. The button is created before
		// the popup because Java evaluates constructor arguments left to right, and createPopup
		// needs btnZoom.
		if (toolbarComponents == null) {
			toolbarComponents = new Component[1];
			final ToolBarButton btn = new ToolBarButton(createButton(),
					createPopup());
			toolbarComponents[0] = btn;
		}
		return toolbarComponents;
	}

	@Override
	protected Rectangle computeRect(Point p) {
		p = limitPoint(p);
		final Rectangle r = getSelectionRect();
		final Point p1 = super.getFirstPoint();
		if (isXZoomAllowed()) {
			r.width = Math.abs(p.x - p1.x);
			// r.x and r.y take the leftmost and topmost of the two points, so the rectangle keeps a
			// positive size.
			if (p.x < p1.x) {
				r.x = p.x;
			} else {
				r.x = p1.x;
			}
		} else {
			r.width = getPlotRect().width;
			r.x = getPlotRect().x;
		}

		if (isYZoomAllowed()) {
			r.height = Math.abs(p.y - p1.y);
			if (p.y < p1.y) {
				r.y = p.y;
			} else {
				r.y = p1.y;
			}
		} else {
			r.height = getPlotRect().height;
			r.y = getPlotRect().y;
		}
		return r;
	}

	@Override
	protected void chartConnected() {
		getChart().addPropertyChangeListener(dataSourceChangeListener);
		updateDataSetList();
	}

	@Override
	protected void chartDisconnected(Chart chart) {
		// Rebuilds the list after the listener is removed. When getChart() is null, no renderers
		// are read and the list ends up empty.
		chart.removePropertyChangeListener(dataSourceChangeListener);
		updateDataSetList();
	}

	private void loadIcons() {
		iconBox = new ImageIcon(ZoomInteractorMultiYAxis.class
				.getResource("zoomBox.gif"));
		iconHorizontal = new ImageIcon(ZoomInteractorMultiYAxis.class
				.getResource("zoomHorizontal.gif"));
		iconVertical = new ImageIcon(ZoomInteractorMultiYAxis.class
				.getResource("zoomVertical.gif"));

	}

	private AbstractButton createButton() {
		loadIcons();
		btnZoom = new JToggleButton(iconBox);
		btnZoom.setActionCommand("zoom");
		btnZoom.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Activates or deactivates the interactor whenever the toggle's selection changes.
				setActive(btnZoom.isSelected());
			}
		});
		btnZoom.setToolTipText("<html>"
				+ "<center><b>Zoom in/out</b></center>"
				+ "Usage:<br/>"
				+ "Zoom in - select area dragging left mouse button<br/>"
				+ "Zoom out - click right mouse button<br/>"
				+ "Zoom original - click both: left and right mouse button"
				+ "</html>");
		btnZoom.setPreferredSize(new Dimension(28, 28));
		return btnZoom;
	}

	private JPopupMenu createPopup() {
		final JPopupMenu pop = new JPopupMenu();
		final ZoomPopupListener listener = new ZoomPopupListener();
		final ButtonGroup bgroup = new ButtonGroup();

		final JRadioButtonMenuItem miBox = new JRadioButtonMenuItem(BOX_ZOOM);
		miBox.addActionListener(listener);
		pop.add(miBox);
		bgroup.add(miBox);

		final JRadioButtonMenuItem miHorizontal = new JRadioButtonMenuItem(
				HORIZONTAL_ZOOM);
		miHorizontal.addActionListener(listener);
		pop.add(miHorizontal);
		bgroup.add(miHorizontal);

		final JRadioButtonMenuItem miVertical = new JRadioButtonMenuItem(
				VERTICAL_ZOOM);
		miVertical.addActionListener(listener);
		pop.add(miVertical);
		bgroup.add(miVertical);

		// Picks the radio item and icon that match the current flags. If neither X nor Y zoom is
		// allowed, the Vertical item is selected.
		if (isXZoomAllowed() && isYZoomAllowed()) {
			btnZoom.setIcon(iconBox);
			miBox.setSelected(true);
		} else if (isXZoomAllowed()) {
			btnZoom.setIcon(iconHorizontal);
			miHorizontal.setSelected(true);
		} else {
			btnZoom.setIcon(iconVertical);
			miVertical.setSelected(true);
		}

		pop.addSeparator();

		mZoomAround = new JMenu("Zoom around..");
		pop.add(mZoomAround);
		// Fills the new submenu at once if the chart was already connected, since dataSets is only
		// created by updateDataSetList.
		if (dataSets != null) {
			updateDataSetList();
		}

		return pop;
	}

	/**
	 * Pushes onto the front of the stack. popZoom takes from the same end, while origin zooms read
	 * from the back.
	 */
	private void pushZoom(DataWindow w) {
		Log.log(this.getChart().hashCode() + " -> w=" + w);
		zoomList.add(0, w);
	}

	/**
	 * Returns null on an empty stack. zoomOut treats that as the case where no saved window is
	 * left.
	 */
	private DataWindow popZoom() {
		if (zoomList.size() > 0) {
			final DataWindow w = zoomList.get(0);
			zoomList.remove(0);
			return w;
		}
		return null;
	}

	private boolean isZoomOriginEvent(InputEvent evt) {
		final MouseEvent e = (MouseEvent) evt;
		// Requires an exact modifier match, so holding any extra key or button means the event is
		// not an origin press.
		return isActive()
				&& e.getID() == MouseEvent.MOUSE_PRESSED
				&& e.getButton() == getZoomOriginMouseButton()
				&& e.getModifiersEx() == (getZoomOriginMouseMask() | getMaskForButton(getZoomOriginMouseButton()));
	}

	private boolean isZoomOutEvent(MouseEvent e) {
		return isActive()
				&& e.getID() == MouseEvent.MOUSE_PRESSED
				&& e.getButton() == getZoomOutMouseButton()
				&& e.getModifiersEx() == (getZoomOutMouseMask() | getMaskForButton(getZoomOutMouseButton()));
	}

	private boolean isStartZoomInEvent(MouseEvent e) {
		return isActive()
				&& e.getID() == MouseEvent.MOUSE_PRESSED
				&& e.getButton() == getZoomInMouseButton()
				&& e.getModifiersEx() == (getZoomInMouseMask() | getMaskForButton(getZoomInMouseButton()));
	}

	/**
	 * Unlike the other tests, this one ignores isActive and the modifiers. Releasing the zoom-in
	 * button ends any drag that is in progress.
	 */
	private boolean isEndZoomInEvent(MouseEvent e) {
		return e.getID() == MouseEvent.MOUSE_RELEASED
				&& isInOperation()
				&& e.getButton() == getZoomInMouseButton();
	}

	private void zoomOrigin(int coordIndex) {
		if (zoomList.size() > 0) {
			DataWindow oldW = zoomList.get(zoomList.size() - 1);
			zoomList.remove(zoomList.size() - 1);
			performZoom(getChart().getCoordinateSystem(coordIndex)
					.getVisibleDataWindow(visibleWindow), oldW, false, true,
					coordIndex);
		}
	}

	private void zoomIn(int coordIndex, boolean forceXAlign) {
		final Rectangle r = getSelectionRect();
		// Selections of 10 pixels or less on either side are ignored. In horizontal mode the
		// height is the plot height, so only the width can trigger this.
		if (r.width <= 10 || r.height <= 10) {
			return;
		}
		final DataWindow w = getChart().getCoordinateSystem(coordIndex)
				.toData(r);
		if (canZoom(w)) {
			// Replaces the Y range, the X range or both of the selected window with the current
			// visible ranges. This keeps the disabled axis, or the X range of a non-final axis,
			// unchanged.
			if (!isYZoomAllowed() || !isXZoomAllowed() || forceXAlign) {
				visibleWindow = getChart().getCoordinateSystem(coordIndex)
						.getVisibleDataWindow(visibleWindow);

				if (!isYZoomAllowed()) {
					final DataRange yRange = visibleWindow.getYRange();
					w.getYRange().set(yRange.getMin(), yRange.getMax());
				}

				if (!isXZoomAllowed() || forceXAlign) {
					final DataRange xRange = visibleWindow.getXRange();
					w.getXRange().set(xRange.getMin(), xRange.getMax());
				}
			}
			// The window saved here is the one this zoom leaves, so a later zoom-out or origin can
			// return to it.
			final DataWindow oldW = getChart().getCoordinateSystem(coordIndex)
					.getVisibleDataWindow(null);
			pushZoom(oldW);

			performZoom(oldW, w, true, false, coordIndex);
		}

	}

	private void zoomOut(int coordIndex) {
		DataWindow w = popZoom();
		// When a saved window exists it is restored. Otherwise the view is widened by
		// ZOOM_OUT_RATE if out-of-range zoom is allowed, or reset to the full range from the
		// chart's data range policy.
		if (w != null) { // zoom out
			performZoom(getChart().getCoordinateSystem(coordIndex)
					.getVisibleDataWindow(visibleWindow), w, false, false,
					coordIndex);
		} else { // zoom out of data
			this.visibleWindow = getChart().getCoordinateSystem(coordIndex)
					.getVisibleDataWindow(visibleWindow);
			// The ranges are copied before they are extended, so visibleWindow still holds the
			// starting window passed to performZoom.
			if (isOutOfRangeZoomAllowed()) {
				DataRange xRange = new DataRange(visibleWindow.getXRange());
				DataRange yRange = new DataRange(visibleWindow.getYRange());
				if (isXZoomAllowed()) {
					extendRange(xRange);
					getChart().getXAxis().setRange(xRange);
				}
				if (isYZoomAllowed()) {
					extendRange(yRange);
					getChart().getYAxis(coordIndex).setRange(yRange);
				}
				// chart zoom action
				performZoom(visibleWindow, new DataWindow(xRange, yRange),
						false, false, coordIndex);
			} else {
				// just zoom to start window
				w = new DataWindow(getChart().getDataRangePolicy()
						.computeDataRange(getChart(), getChart().getXAxis(),
								null), getChart().getDataRangePolicy()
						.computeDataRange(getChart(),
								getChart().getYAxis(coordIndex), null));
				// Skipping this when the view already shows the full range avoids firing events
				// and repainting for nothing.
				if (!visibleWindow.equals(w)) {
					// only zoom if something happened
					performZoom(visibleWindow, w, false, false, coordIndex);
				}

			}
		}
	}

	/**
	 * Splits the gap evenly between both ends. Example: [0, 100] has a gap of 20, giving [-10,
	 * 110].
	 */
	private void extendRange(DataRange r) {
		final double gap = r.getLength() * ZOOM_OUT_RATE;
		r.setMin(r.getMin() - gap / 2.0);
		r.setMax(r.getMax() + gap / 2.0);
	}

	/**
	 * Listeners see the event twice: first with adjusting true before the chart moves, then with
	 * adjusting false once it reaches dst. Here the animation is always requested.
	 */
	private void performZoom(DataWindow src, DataWindow dst, boolean zoomIn,
			boolean zoomOrigin, int coordIndex) {
		final ZoomInteractionEvent evt = new ZoomInteractionEvent(this, src,
				dst, zoomIn, zoomOrigin);
		evt.setAdjusting(true);
		fireChartInteractionEvent(evt);

		performZoomImpl(src, dst, zoomIn, true, coordIndex);

		evt.setAdjusting(false);
		fireChartInteractionEvent(evt);
	}

	private void performZoomImpl(DataWindow src, DataWindow dst,
			boolean zoomIn, boolean interpolate, int coordIndex) {
		Log.log(this.getChart().hashCode() + " -> performZoomImpl");
		// Each bound moves by a fixed fraction of its distance to the target. Example: 10 steps
		// from X [0, 100] to [20, 60] give deltas of 2 and 4, so step 5 shows [10, 80]. The
		// zoom-in direction narrows the range and the other direction widens it. The loop stops
		// one step short and the final zoom uses dst exactly.
		if (getAnimationStep() > 0 && interpolate) {
			final DataRange xRange = src.getXRange();
			final DataRange yRange = src.getYRange();
			double xDeltaMin = Math.abs(dst.getXRange().getMin()
					- xRange.getMin())
					/ getAnimationStep();
			double xDeltaMax = Math.abs(xRange.getMax()
					- dst.getXRange().getMax())
					/ getAnimationStep();
			double yDeltaMax = Math.abs(yRange.getMax()
					- dst.getYRange().getMax())
					/ getAnimationStep();
			double yDeltaMin = Math.abs(dst.getYRange().getMin()
					- yRange.getMin())
					/ getAnimationStep();

			final DataRange xStepRange = new DataRange();
			final DataRange yStepRange = new DataRange();
			final DataWindow stepW = new DataWindow(xStepRange, yStepRange);
			final int dir = (zoomIn ? +1 : -1);

			for (int i = 1; i < getAnimationStep(); i++) {
				xStepRange.set(xRange.getMin() + dir * xDeltaMin * i, xRange
						.getMax()
						- dir * i * xDeltaMax);
				yStepRange.set(yRange.getMin() + dir * yDeltaMin * i, yRange
						.getMax()
						- dir * i * yDeltaMax);

				getChart().zoom(coordIndex, stepW);
				getChart().repaintChart(true);
			}
		}
		getChart().zoom(coordIndex, dst);
		getChart().repaintChart();
	}

	/**
	 * Any renderer refusing the window cancels the zoom, and nothing is pushed onto the stack.
	 */
	private boolean canZoom(DataWindow w) {
		final ChartRenderer[] rens = getChart().getRenderers();
		for (ChartRenderer r : rens) {
			if (!r.acceptsRange(w)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects data sets only from visible renderers that have a data source. Menu items are
	 * created in the same order as the list, and getSelectedDataSets relies on that order to match
	 * them by index.
	 */
	private synchronized void updateDataSetList() {
		if (dataSets == null) {
			dataSets = new LinkedList<DataSet>();
		}
		dataSets.clear();
		ChartRenderer[] rens = new ChartRenderer[0];
		if (getChart() != null) {
			rens = getChart().getRenderers();
		}
		for (ChartRenderer ren : rens) {
			if (ren.isVisible()) {
				final DataSource dataSource = ren.getDataSource();
				if (dataSource != null) {
					dataSets.addAll(Arrays.asList(dataSource.getDataSets()));
				}
			}
		}

		if (mZoomAround != null) {
			mZoomAround.removeAll();
			for (DataSet ds : dataSets) {
				final JMenuItem mi = new JCheckBoxMenuItem(ds.getName());
				mZoomAround.add(mi);
				// Every item runs the same action on each Y axis. Which data sets are used is
				// decided afterwards from the checkbox states, not from which item was clicked.
				mi.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						for (int i = 0; i < getChart().getYAxisCount(); i++) {
							zoomAroundDataSets(i);
						}
					}
				});
			}
		}
	}

	/**
	 * zoom around selected data set
	 */
	private void zoomAroundDataSets(int coordIndex) {
		Log.log("zoomAround: " + this.getChart().hashCode());

		this.visibleWindow = getChart().getCoordinateSystem(coordIndex)
				.getVisibleDataWindow(visibleWindow);
		final DataRange xFullRange = getChart().getDataRangePolicy()
				.computeDataRange(getChart(), getXAxis(), null);
		final DataWindow oldW = getChart().getCoordinateSystem(coordIndex)
				.getVisibleDataWindow(null);
		final DataRange oldXRange = oldW.getXRange();
		DataRange yRange;
		List<DataSet> selectedDataSets = getSelectedDataSets();
		// restrict to the visible window when zoomed in horizontally
		if (!xFullRange.equals(visibleWindow.getXRange())) {
			yRange = computeYRange(selectedDataSets, oldW);
		} else {
			yRange = computeYRange(selectedDataSets);
		}

		// Stops before pushing, so a failed zoom-around leaves the stack as it was.
		if (!yRange.isDefined()) {
			System.err.println("Cannot zoom around the specified data set "
					+ "in the specified range [" + oldXRange.getMin() + ", "
					+ oldXRange.getMax() + "]." + "Y range cannot not be computed!");
			return;
		}
		yRange.expand(yRange.getLength() * 0.1);
		this.visibleWindow = new DataWindow(visibleWindow.getXRange(), yRange);
		pushZoom(oldW);
		performZoom(oldW, visibleWindow, true, false, coordIndex);
	}

	/**
	 * Should adapt horizontal zoom if no y zoom is allowed.
	 */
	private boolean shouldAdaptHorizontalZoom(ZoomInteractionEvent evt) {
		ZoomInteractorMultiYAxis src = (ZoomInteractorMultiYAxis) evt
				.getSource();
		if (src.isYZoomAllowed()) {
			return false;
		}
		return true;
	}

	private void adaptHorozontalZoomIfNecessary(ZoomInteractionEvent evt) {
		if (!shouldAdaptHorizontalZoom(evt)) {
			return;
		}

		// The window keeps the new X range and spans a very wide Y range, so the data sets' Y
		// values are limited only by X. The result, widened by a tenth of its length, becomes the
		// visible Y range.
		final DataRange xRange = evt.getDestDataWindow().getXRange();
		final DataWindow w = new DataWindow(xRange, new DataRange(Double.MIN_VALUE,
				Double.MAX_VALUE));
		final DataRange yRange = computeYRange(getSelectedDataSets(), w);

		Log.log(this.getChart().hashCode()
				+ " -> adaptHorozontalZoomIfNecessary " + yRange);
		yRange.expand(yRange.getLength() * 0.1);
		getYAxis().setVisibleRange(yRange);
		Log.log(this.getChart().hashCode()
				+ "   -> adaptHorozontalZoomIfNecessary " + yRange);
	}

	/**
	 * Checked items are matched to data sets by position, and a name is compared for each checked
	 * one. A count or name mismatch throws IllegalStateException. When nothing is checked, every
	 * data set is returned.
	 */
	private List<DataSet> getSelectedDataSets() {
		final List<DataSet> sel = new LinkedList<DataSet>();
		if (dataSets != null && dataSets.size() > 0 && mZoomAround != null) {
			int count = mZoomAround.getMenuComponentCount();
			if (count != dataSets.size()) {
				throw new IllegalStateException(
						"Number of menu items doesn't "
								+ "correspond to the number of data sets!");
			}
			for (int i = 0; i < count; i++) {
				final JCheckBoxMenuItem mi = (JCheckBoxMenuItem) mZoomAround
						.getMenuComponent(i);
				if (mi.isSelected()) {
					if (!dataSets.get(i).getName().equals(mi.getText())) {
						throw new IllegalStateException("MenuItem dataset "
								+ "doesn't correspond to dataset from list!");
					}
					sel.add(dataSets.get(i));
				}
			}
		}
		if (sel.size() == 0) {
			sel.addAll(dataSets); // add all if none selected
		}
		return sel;
	}

	/**
	 * Compute y range without constraints from x range.
	 */
	private static DataRange computeYRange(List<DataSet> selectedDataSets) {
		final DataRange rng = new DataRange();
		if (selectedDataSets != null && selectedDataSets.size() > 0) {
			for (DataSet ds : selectedDataSets) {
				rng.add(ds.getYRange());
			}
		}
		return rng;
	}

	/**
	 * Compute y range of the selected datasets inside a specified data window.
	 */
	private static DataRange computeYRange(List<DataSet> selectedDataSets,
			DataWindow window) {
		final DataRange rng = new DataRange();
		if ((selectedDataSets == null) || (selectedDataSets.size() == 0)) {
			return rng;
		}
		final DataRange xRange = window.getXRange();
		IndexWindow idx = new IndexWindow();
		for (DataSet ds : selectedDataSets) {
			idx = ds.getIndexWindow(window, false, idx);
			final int min = idx.getXRange().getMin();
			final int max = idx.getXRange().getMax();
			for (int i = min; i <= max; i++) {
				rng.add(ds.getY(i));
			}

			final double y1 = ds.interpolate(xRange.getMin());
			final double y2 = ds.interpolate(xRange.getMax());
			if (!Double.isNaN(y1)) {
				rng.add(y1);
			}
			if (!Double.isNaN(y2)) {
				rng.add(y2);
			}
		}
		return rng;
	}

	private class ZoomPopupListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			final String s = ((JRadioButtonMenuItem) e.getSource()).getText();
			if (BOX_ZOOM.equals(s)) {
				setXZoomAllowed(true);
				setYZoomAllowed(true);
				btnZoom.setIcon(iconBox);
			} else if (HORIZONTAL_ZOOM.equals(s)) {
				setXZoomAllowed(true);
				setYZoomAllowed(false);
				btnZoom.setIcon(iconHorizontal);
			} else {
				setXZoomAllowed(false);
				setYZoomAllowed(true);
				btnZoom.setIcon(iconVertical);
			}
		}

	}

	/**
	 * Registered on each linked interactor, it mirrors that interactor's zooms on this chart. For
	 * a zoom-in it saves or pushes the window it leaves, and for a zoom-out or origin it restores
	 * from this interactor's stack. Restores always use coordinate index 0 and skip animation.
	 */
	private class ZoomListener implements ChartInteractionListener {
		private DataWindow initialWindow = null;

		@Override
		public void interactionPerformed(ChartInteractionEvent evt) {
			ZoomInteractionEvent ze = (ZoomInteractionEvent) evt;
			visibleWindow = getCoordinateSystem().getVisibleDataWindow(
					visibleWindow);
			if (ze.isAdjusting()) {
				// Saved only on the first zoom-in, when the stack is empty. The window is rebuilt
				// from its four bounds so it keeps today's values rather than sharing
				// visibleWindow's range objects.
				if (ze.isZoomIn() && zoomList.size() == 0) {
					// save initial window for applying zoom out
					initialWindow = new DataWindow(visibleWindow.getXRange()
							.getMin(), visibleWindow.getXRange().getMax(),
							visibleWindow.getYRange().getMin(), visibleWindow
									.getYRange().getMax());
				}
				return;
			} else if (ze.isZoomIn()) {
				DataWindow window;
				if (zoomList.size() == 0) {
					// A final zoom-in event on an empty stack needs the window saved by its
					// adjusting event first; if that never arrived, this throws.
					if (initialWindow == null) {
						throw new IllegalStateException(
								"Initial Window not saved!");
					}
					window = initialWindow;
				} else { // save previous loaded window.
					window = visibleWindow;
				}
				pushZoom(window);
				adaptHorozontalZoomIfNecessary(ze);
			} else {
				if (zoomList.size() > 0) {
					// An origin event returns to the oldest saved window and clears the whole
					// stack. A plain zoom-out pops only the newest window.
					if (ze.isZoomOrigin()) {
						DataWindow oldW = zoomList.get(zoomList.size() - 1);
						zoomList.clear();
						performZoomImpl(ze.getSourceDataWindow(), oldW, false,
								false, 0);
					} else { // zoom out
						final DataWindow w = popZoom();
						if (w != null) {
							Log
									.log(getChart().hashCode() + " -> window: "
											+ w);
							performZoomImpl(ze.getSourceDataWindow(), w, false,
									false, 0);
						}
					}
				}
			}
		}

	}

	/**
	 * Carries the window a zoom leaves (src) and the one it moves to (dst), plus flags for zoom-in
	 * and origin. performZoom sets the adjusting state before each firing.
	 */
	public static class ZoomInteractionEvent extends ChartInteractionEvent {

		private final DataWindow src;
		private final DataWindow dst;
		private final boolean zoomIn;
		private final boolean zoomOrigin;

		public ZoomInteractionEvent(final ZoomInteractorMultiYAxis source,
				final DataWindow src, final DataWindow dst, boolean zoomIn,
				boolean zoomOrigin) {
			super(source, null);
			this.src = src;
			this.dst = dst;
			this.zoomIn = zoomIn;
			this.zoomOrigin = zoomOrigin;
		}

		/**
		 * Builds the same event as the other constructor; coordName is not stored.
		 */
		public ZoomInteractionEvent(final ZoomInteractorMultiYAxis source,
				final DataWindow src, final DataWindow dst, boolean zoomIn,
				boolean zoomOrigin, final String coordName) {
			super(source, null);
			this.src = src;
			this.dst = dst;
			this.zoomIn = zoomIn;
			this.zoomOrigin = zoomOrigin;
		}

		public DataWindow getSourceDataWindow() {
			return src;
		}

		public DataWindow getDestDataWindow() {
			return dst;
		}

		public boolean isZoomIn() {
			return zoomIn;
		}

		public boolean isZoomOrigin() {
			return zoomOrigin;
		}
	}

}
