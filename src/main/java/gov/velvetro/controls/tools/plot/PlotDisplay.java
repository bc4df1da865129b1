/*
 * Hosts a plot panel inside a Swing container and surrounds it with labels placed by a custom
 * layout, and lets callers attach traces and per-trace, per-side or display-wide labels. Labels
 * live in Decoration objects keyed by a Trace, a Side, or null for the key-less x and units
 * labels. Every public label method casts its key to Object and funnels through a private overload
 * into getDecoration, which creates the decoration on first use. Each label is wrapped in a
 * LabelPosition that places it with a shared layout constraint and, under a Trace key, listens to
 * the trace to refresh its text and colour. Settings pass through to the plot panel or the layout
 * and fire property changes, which the configure dialog's controls follow to enable themselves.
 */
package gov.velvetro.controls.tools.plot;

import gov.velvetro.controls.tools.plot.icon.PlotIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Implements LabelColorConstants and SideConstants so BACKGROUND, FOREGROUND and LEFT can be used
 * unqualified in the label classes below.
 */
public class PlotDisplay extends JPanel implements LabelColorConstants, SideConstants, Serializable {
	static final long serialVersionUID= -5290356512885097365L;

	/**
	 * The four label constraints are static and shared by every PlotDisplay; each
	 * LabelPosition.add fills in side, index and axis position on one of them immediately before
	 * passing it to safeAdd, so those values must be set right before each add and never assumed
	 * to persist.
	 */
	private static final PlotLayoutConstraintYLabel yLabelConstraint= new PlotLayoutConstraintYLabel();
	private static final PlotLayoutConstraintXLabel xLabelConstraint= new PlotLayoutConstraintXLabel();
	private static final PlotLayoutConstraintUnits unitsConstraint= new PlotLayoutConstraintUnits();
	private static final PlotLayoutConstraintName nameConstraint= new PlotLayoutConstraintName();
	/**
	 * Static counter handing out decoration indices across all PlotDisplay instances; each new
	 * Decoration takes the next value and passes it to the layout constraints through setIndex, so
	 * indices are unique within the JVM and are not reused after a decoration is disposed.
	 */
	private static int nextIndex= 0;

	/**
	 * Names of the bound properties fired by the setters below; the configure dialog's controls
	 * listen for the AllowSet ones to enable or disable themselves.
	 */
	public static final String AllowSetStackHeightProperty= "allowSetStackHeightProperty";
	public static final String AllowSetNameColumnsProperty= "allowSetNameColumnsProperty";
	public static final String AllowSetTimerIntervalProperty= "allowSetTimerIntervalProperty";
	public static final String AllowSetOverflowWidthProperty= "allowSetOverflowWidthProperty";
	public static final String AllowSetSweepProperty= "allowSetSweepProperty";
	public static final String AllowSetRedrawDeltaProperty= "allowSetRedrawDeltaProperty";
	public static final String AllowSetXGridProperty= "allowSetXGridProperty";
	public static final String AllowSetYGridProperty= "allowSetYGridProperty";
	public static final String AllowSetPlotBackgroundProperty= "allowSetPlotBackgroundProperty";
	public static final String StackHeightProperty= "stackHeightProperty";
	public static final String NameColumnsProperty= "nameColumnsProperty";
	public static final String TimerIntervalProperty= "timerIntervalProperty";
	public static final String OverflowWidthProperty= "overflowWidthProperty";
	public static final String SweepProperty= "sweepProperty";
	public static final String RedrawDeltaProperty= "redrawDeltaProperty";
	public static final String XGridProperty= "xGridProperty";
	public static final String YGridProperty= "yGridProperty";
	public static final String PlotBackgroundProperty= "plotBackgroundProperty";
	public static final String AutoRevalidateProperty= "autoRevalidateProperty";
 
	/**
	 * Passes the custom layout to the JPanel constructor, which installs it through the overridden
	 * setLayout while getLayout still returns null; the plot panel is then added as the first
	 * child through safeAdd with its own constraint.
	 */
	public PlotDisplay() {
		super(new PlotLayout());

		// Traces keep insertion order, which getTrace and the index-based getScaledLocation rely
		// on.
		traces= new ArrayList();
		decorations= new HashMap();

		// The etched border adds insets to the plot panel, which getScaledLocation subtracts when
		// converting points.
		plotPanel= new PlotPanel();
		plotPanel.setBorder(BorderFactory.createEtchedBorder());
		safeAdd(plotPanel, new PlotLayoutConstraintPanel());
	}

	// restrict clients from manipulating the container's contents
	public void setLayout(LayoutManager manager) {
		// Accepts a layout only while none is installed, which holds only inside the JPanel
		// constructor; every later call throws, so the PlotLayout casts in the layout getters and
		// setters stay valid.
		if (getLayout() == null) {
			super.setLayout(manager);
		} else {
			throw new UnsupportedOperationException("Cannot set layout on PlotDisplay; uses custom layout manager");
		}
	}
	/**
	 * Every public add and remove overload throws, so children change only through safeAdd and
	 * safeRemove, driven by the constructor and by LabelPosition.add and remove.
	 */
	public Component add(Component component) {
		throw new UnsupportedOperationException("Cannot directly add components to a PlotDisplay");
	}
	public Component add(String name, Component component) {
		throw new UnsupportedOperationException("Cannot directly add components to a PlotDisplay");
	}
	public Component add(Component component, int index) {
		throw new UnsupportedOperationException("Cannot directly add components to a PlotDisplay");
	}
	public void add(Component component, Object constraints) {
		throw new UnsupportedOperationException("Cannot directly add components to a PlotDisplay");
	}
	/**
	 * Calls the Container implementation directly, bypassing the throwing overrides; used for the
	 * plot panel and for every label.
	 */
	private void safeAdd(Component component, Object constraints) {
		super.add(component, constraints);
	}
	public void add(Component component, Object constraints, int index) {
		throw new UnsupportedOperationException("Cannot directly add components to a PlotDisplay");
	}
	public void remove(int index) {
		throw new UnsupportedOperationException("Cannot directly remove components from a PlotDisplay");
	}
	/**
	 * Removes by index through Container; LabelPosition.remove looks up the label's index itself
	 * because remove(Component) here throws.
	 */
	private void safeRemove(int index) {
		super.remove(index);
	}
	public void remove(Component component) {
		throw new UnsupportedOperationException("Cannot directly remove components from a PlotDisplay");
	}
	public void removeAll() {
		throw new UnsupportedOperationException("Cannot directly remove components from a PlotDisplay");
	}
	/**
	 * Called after most label changes; when auto-revalidate is off the caller must revalidate and
	 * repaint to see added or removed labels.
	 */
	private void autoRevalidate() {
		if (autoRevalidate) {
			revalidate();
			repaint();
		}
	}

	// custom layout-related methods
	public void setStackHeight(int height) {
		// Reads the old value before changing the layout so the property change carries both;
		// firePropertyChange with two equal ints sends nothing.
		int old= ((PlotLayout)getLayout()).getStackHeight();
		((PlotLayout)getLayout()).setStackHeight(height);
		revalidate();
		firePropertyChange(StackHeightProperty, old, height);
	}
	public void setNameColumns(int columns) {
		int old= ((PlotLayout)getLayout()).getNameColumns();
		((PlotLayout)getLayout()).setNameColumns(columns);
		revalidate();
		firePropertyChange(NameColumnsProperty, old, columns);
	}
	/**
	 * Both layout getters cast getLayout, which always holds because setLayout refuses any
	 * replacement after construction.
	 */
	public int getStackHeight() {
		return ((PlotLayout)getLayout()).getStackHeight();
	}
	public int getNameColumns() {
		return ((PlotLayout)getLayout()).getNameColumns();
	}

	// configure
	private final TraceActionMap traceActionMap= new TraceActionMap();

	/**
	 * Uses the default menu title.
	 */
	public JMenu getConfigureMenu() {
		return getConfigureMenu("Configure");
	}
	/**
	 * Builds a new menu whose first item configures the display itself, followed by one item per
	 * current trace. Each call also registers a listener that keeps the returned menu in step with
	 * later trace additions and removals, using the cached Action objects so removal finds the
	 * matching item.
	 */
	public JMenu getConfigureMenu(String name) {
		final TraceMenu menu= new TraceMenu(name, traceActionMap.getAction());
		Trace[] trace= getTrace();
		// Existing traces get items now; traces added later arrive through the listener registered
		// below.
		for (int i= 0; i < trace.length; i++) {
			menu.addAction(traceActionMap.getAction(trace[i]));
		}

		addPlotDisplayListener(new PlotDisplayListener() {
			public void traceAdded(PlotDisplayEvent event) {
				menu.addAction(traceActionMap.getAction(event.getTrace()));
			}

			public void traceRemoved(PlotDisplayEvent event) {
				menu.removeAction(traceActionMap.getAction(event.getTrace()));
			}
		});

		return menu;
	}
	/**
	 * Menu whose item 0 is the display-wide action; a separator sits between it and the trace
	 * items only while at least one trace item exists.
	 */
	private static class TraceMenu extends JMenu {
		static final long serialVersionUID= -4318078573146343250L;

		/**
		 * Maps each trace Action to the menu item made for it, so removeAction can find the item
		 * to take out.
		 */
		final Map map= new HashMap();
		final Component separator= new JSeparator();

		public TraceMenu(String name, Action action) {
			super(name);
			add(new JMenuItem(action));
		}
		public void addAction(Action action) {
			// A count of 1 means only the display item is present, so the separator goes in before
			// the first trace item.
			if (getItemCount() == 1) add(separator);
			map.put(action, add(new JMenuItem(action)));
		}
		public void removeAction(Action action) {
			// After removing the item, a count of 2 means only the display item and separator
			// remain, so the separator is dropped; with one trace the count goes from 3 to 2.
			remove((JMenuItem)map.remove(action));
			if (getItemCount() == 2) remove(separator);
		}
	}
	/**
	 * Caches configure actions so every menu built by getConfigureMenu shares the same Action per
	 * trace; the map holds its trace keys weakly, so an entry can go once its trace is otherwise
	 * unreachable.
	 */
	private class TraceActionMap {
		private Action action= null;
		private final Map map= new WeakHashMap();

		public TraceActionMap() {};

		/**
		 * Returns the cached action, or asks the trace for a new one bound to this display and
		 * stores it; repeat calls with the same trace give the same object, which TraceMenu relies
		 * on as its map key.
		 */
		public Action getAction(Trace trace) {
			Action action= (Action)map.get(trace);
			if (action == null) {
				action= trace.getConfigureAction(PlotDisplay.this);
				map.put(trace, action);
			}
			return action;
		}

		/**
		 * Lazily creates the display-wide action through getConfigureAction, which opens the
		 * background dialog.
		 */
		public Action getAction() {
			if (action == null) action= getConfigureAction(PlotDisplay.this);
			return action;
		}

		/**
		 * Called from dispose, so menus built afterwards get freshly created actions.
		 */
		public void clear() {
			action= null;
			map.clear();
		}
	}

	/**
	 * Each call builds a new configure menu, with its own trace listener, and returns that menu's
	 * popup.
	 */
	public JPopupMenu getPopupMenu() {
		return getConfigureMenu().getPopupMenu();
	}
	/**
	 * Checks isPopupTrigger on press, release and click because platforms differ in which mouse
	 * event carries the popup trigger.
	 */
	public void installPopupMenu(final JPopupMenu menu) {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ebent) {
				if (ebent.isPopupTrigger()) menu.show(ebent.getComponent(), ebent.getX(), ebent.getY());
			}

			public void  mouseReleased(MouseEvent ebent) {
				if (ebent.isPopupTrigger()) menu.show(ebent.getComponent(), ebent.getX(), ebent.getY());
			}

			public void  mouseClicked(MouseEvent ebent) {
				if (ebent.isPopupTrigger()) menu.show(ebent.getComponent(), ebent.getX(), ebent.getY());
			}
		});
	}

	//  listeners
	private final EventListenerList listenerList= new EventListenerList();

	/**
	 * Listeners are stored under PlotDisplayListener.class, which is the class the fire methods
	 * match on.
	 */
	public void addPlotDisplayListener(PlotDisplayListener to) {
		listenerList.add(PlotDisplayListener.class, to);
	}
	public void removePlotDisplayListener(PlotDisplayListener from) {
		listenerList.remove(PlotDisplayListener.class, from);
	}
	/**
	 * EventListenerList keeps class and listener pairs in one flat array, so the loop steps by two
	 * from the last pair; listeners are notified newest first and share one event, created only
	 * when a matching listener exists.
	 */
	private void fireTraceAdded(Trace trace) {
		PlotDisplayEvent event= null;
		Object[] listenerList= this.listenerList.getListenerList();
		for (int i= listenerList.length - 2; i >= 0; i-=2) {
			if (listenerList[i] == PlotDisplayListener.class) {
				if (event == null) event= new PlotDisplayEvent(this, PlotDisplayEvent.TRACE_ADDED, trace);
				((PlotDisplayListener)listenerList[i+1]).traceAdded(event);
			}
		}
	}
	/**
	 * Same pair walk as fireTraceAdded, with a TRACE_REMOVED event.
	 */
	private void fireTraceRemoved(Trace trace) {
		PlotDisplayEvent event= null;
		Object[] listenerList= this.listenerList.getListenerList();
		for (int i= listenerList.length - 2; i >= 0; i-=2) {
			if (listenerList[i] == PlotDisplayListener.class) {
				if (event == null) event= new PlotDisplayEvent(this, PlotDisplayEvent.TRACE_REMOVED, trace);
				((PlotDisplayListener)listenerList[i+1]).traceRemoved(event);
			}
		}
	}

	//  listener inner interface/classes
	public static interface PlotDisplayListener extends EventListener {
		public void traceAdded(PlotDisplayEvent event);
		public void traceRemoved(PlotDisplayEvent event);
	}
	/**
	 * Empty implementation for listeners interested in only one of the two events.
	 */
	public static class PlotDisplayAdapter implements PlotDisplayListener {
		public void traceAdded(PlotDisplayEvent event) {};
		public void traceRemoved(PlotDisplayEvent event) {};
	}
	public static class PlotDisplayEvent extends EventObject {
		static final long serialVersionUID= 3304304711067662231L;

		/**
		 * Valid IDs run from PLOTDISPLAY_FIRST to PLOTDISPLAY_LAST inclusive, so 0 is TRACE_ADDED
		 * and 1 is TRACE_REMOVED.
		 */
		public static final int PLOTDISPLAY_FIRST= 0;
		public static final int PLOTDISPLAY_LAST= 1;
		public static final int TRACE_ADDED= PLOTDISPLAY_FIRST+0;
		public static final int TRACE_REMOVED= PLOTDISPLAY_FIRST+1;

		private final Trace trace;
		private final int id;

		public PlotDisplayEvent(PlotDisplay source, int ID, Trace trace) {
			super(source);
			this.id= ID;
			this.trace= trace;
			// The range is checked after the fields are set; any ID outside 0 to 1 throws
			// IllegalArgumentException.
			if (this.id < PLOTDISPLAY_FIRST || this.id > PLOTDISPLAY_LAST) {
				throw new IllegalArgumentException("Invalid PlotDisplayEvent ID");
			}
		}
		public PlotDisplay getPlotDisplay() {
			return (PlotDisplay)getSource();
		}
		public Trace getTrace() {
			return trace;
		}
		public int getID() {
			return id;
		}
	}

	// add/remove traces
	private final List traces;
	/**
	 * Decorations keyed by a Trace, a Side, or null for the display-wide x and units labels.
	 */
	private final Map decorations;
	private final PlotPanel plotPanel;

	/**
	 * Returns the decoration for the key, creating and storing one with a fresh index when absent;
	 * every public label getter and setter goes through here, so even a lookup for an unknown key
	 * creates a decoration. A Side key gets its y axis set to that side so its labels sit there.
	 */
	private Decoration getDecoration(Object key) {
		Decoration decoration= (Decoration)decorations.get(key);
		if (decoration == null) {
			decoration= new Decoration(key, nextIndex++);
			if (key instanceof Side) decoration.setYAxis((Side)key);
			decorations.put(key, decoration);
		}
		return decoration;
	}
	/**
	 * Ignores a trace already present. The decoration check keeps one created earlier by a label
	 * call, so labels set before addTrace survive. A null trace is stored in the list but gets no
	 * plot listener and no event.
	 */
	public void addTrace(Trace trace) {
		if (traces.contains(trace)) return;
		traces.add(trace);
		if (!decorations.containsKey(trace)) {
			decorations.put(trace, new Decoration(trace, nextIndex++));
		}
		if (trace != null) {
			plotPanel.addPlotListener(trace);
			fireTraceAdded(trace);
		}
	}
	/**
	 * Detaches the trace from the plot panel and notifies listeners before disposing its
	 * decoration, which takes all its labels off the container; a later label call for the same
	 * trace creates a new decoration with a new index.
	 */
	public void removeTrace(Trace trace) {
		if (trace != null) {
			plotPanel.removePlotListener(trace);
			fireTraceRemoved(trace);
		}
		Decoration decoration= (Decoration)decorations.remove(trace);
		if (decoration != null) decoration.dispose();
		traces.remove(trace);
		autoRevalidate();
	}
	/**
	 * Disposes the labels attached to a Side without touching any trace.
	 */
	public void removeTrace(Side side) {
		Decoration decoration= (Decoration)decorations.remove(side);
		if (decoration != null) decoration.dispose();
		autoRevalidate();
	}
	/**
	 * Disposes the display-wide decoration kept under the null key, taking the key-less x and
	 * units labels off the display.
	 */
	public void removeTrace() {
		Decoration decoration= (Decoration)decorations.remove(null);
		if (decoration != null) decoration.dispose();
		autoRevalidate();
	}

	// y label position methods
	private void setYLabel(Object key, JLabel label, double position) {
		// Each public overload casts its key to Object to pick this private overload, so Trace and
		// Side share one path; the String, Number, double and int variants below all end here with
		// a new JLabel whose text is the value's string form, so 0.5 becomes "0.5".
		getDecoration(key).setYLabel(label, position);
	}
	public void setYLabel(Trace key, JLabel label, double position) {
		setYLabel((Object)key, label, position);
	}
	public void setYLabel(Side key, JLabel label, double position) {
		setYLabel((Object)key, label, position);
	}
	private void setYLabel(Object key, String text, double position) {
		setYLabel(key, new JLabel(text), position);
	}
	public void setYLabel(Trace key, String text, double position) {
		setYLabel((Object)key, text, position);
	}
	public void setYLabel(Side key, String text, double position) {
		setYLabel((Object)key, text, position);
	}
	private void setYLabel(Object key, Number value, double position) {
		setYLabel(key, value.toString(), position);
	}
	public void setYLabel(Trace key, Number value, double position) {
		setYLabel((Object)key, value, position);
	}
	public void setYLabel(Side key, Number value, double position) {
		setYLabel((Object)key, value, position);
	}
	private void setYLabel(Object key, double value, double position) {
		setYLabel(key, Double.toString(value), position);
	}
	public void setYLabel(Trace key, double value, double position) {
		setYLabel((Object)key, value, position);
	}
	public void setYLabel(Side key, double value, double position) {
		setYLabel((Object)key, value, position);
	}
	private void setYLabel(Object key, int value, double position) {
		setYLabel(key, Integer.toString(value), position);
	}
	public void setYLabel(Trace key, int value, double position) {
		setYLabel((Object)key, value, position);
	}
	public void setYLabel(Side key, int value, double position) {
		setYLabel((Object)key, value, position);
	}
	/**
	 * Adds an automatic label at the position whose text the decoration computes from the trace's
	 * y range; only Trace keys are accepted.
	 */
	public void setYLabel(Trace key, double position) {
		getDecoration(key).setYLabel(position);
	}
	/**
	 * Adds one automatic label per entry; {0, 0.5, 1} gives three labels showing the minimum,
	 * midpoint and maximum of the trace's y range.
	 */
	public void setYLabel(Trace key, double[] position) {
		for (int i= 0; i < position.length; i++) {
			setYLabel(key, position[i]);
		}
	}

	// remove y label methods
	private boolean removeYLabel(Object key, JLabel label) {
		return getDecoration(key).removeYLabel(label);
	}
	public boolean removeYLabel(Trace key, JLabel label) {
		return removeYLabel((Object)key, label);
	}
	public boolean removeYLabel(Side key, JLabel label) {
		return removeYLabel((Object)key, label);
	}
	/**
	 * Takes the label array first and then removes each entry, so the decoration's list is not
	 * changed while it is being walked.
	 */
	private void removeYLabel(Object key) {
		JLabel[] yLabel= getYLabel(key);
		for (int i= 0; i < yLabel.length; i++) {
			removeYLabel(key, yLabel[i]);
		}
	}
	public void removeYLabel(Trace key) {
		removeYLabel((Object)key);
	}
	public void removeYLabel(Side key) {
		removeYLabel((Object)key);
	}
	/**
	 * Looks the label up by text and removes the first match; returns false when no label has that
	 * text.
	 */
	private boolean removeYLabel(Object key, String text) {
		JLabel yLabel= getYLabel(key, text);
		return yLabel == null ? false : removeYLabel(key, yLabel);
	}
	public boolean removeYLabel(Trace key, String text) {
		return removeYLabel((Object)key, text);
	}
	public boolean removeYLabel(Side key, String text) {
		return removeYLabel((Object)key, text);
	}
	/**
	 * Matches on the number's toString text, so a Double 0.50 matches a label showing "0.5".
	 */
	private boolean removeYLabel(Object key, Number value) {
		JLabel yLabel= getYLabel(key, value.toString());
		return yLabel == null ? false : removeYLabel(key, yLabel);
	}
	public boolean removeYLabel(Trace key, Number value) {
		return removeYLabel((Object)key, value);
	}
	public boolean removeYLabel(Side key, Number value) {
		return removeYLabel((Object)key, value);
	}
	/**
	 * Unlike the Number overload, this double is used as a position: the label within 0.001 of it
	 * is removed, so the value must lie in [0,1]. An int argument to the public overloads lands
	 * here by widening.
	 */
	private boolean removeYLabel(Object key, double value) {
		JLabel yLabel= getYLabel(key, value);
		return yLabel == null ? false : removeYLabel(key, yLabel);
	}
	public boolean removeYLabel(Trace key, double value) {
		return removeYLabel((Object)key, value);
	}
	public boolean removeYLabel(Side key, double value) {
		return removeYLabel((Object)key, value);
	}

	// get y label methods
	private JLabel getYLabel(Object key, double position) {
		return getDecoration(key).getYLabel(position);
	}
	public JLabel getYLabel(Trace key, double position) {
		return getYLabel((Object)key, position);
	}
	public JLabel getYLabel(Side key, double position) {
		return getYLabel((Object)key, position);
	}
	/**
	 * Returns the first label whose text equals the given text, or null; the text must not be null
	 * because equals is called on it.
	 */
	private JLabel getYLabel(Object key, String text) {
		JLabel[] yLabel= getYLabel(key);
		for (int i= 0; i < yLabel.length; i++) {
			if (text.equals(yLabel[i].getText())) return yLabel[i];
		}
		return null;
	}
	public JLabel getYLabel(Trace key, String text) {
		return getYLabel((Object)key, text);
	}
	public JLabel getYLabel(Side key, String text) {
		return getYLabel((Object)key, text);
	}
	private JLabel[] getYLabel(Object key) {
		return getDecoration(key).getYLabel();
	}
	public JLabel[] getYLabel(Trace key) {
		return getYLabel((Object)key);
	}
	public JLabel[] getYLabel(Side key) {
		return getYLabel((Object)key);
	}
	/**
	 * Positions come back in the order the labels were added, matching the order of getYLabel.
	 */
	private double[] getYLabelPosition(Object key) {
		return getDecoration(key).getYLabelPosition();
	}
	public double[] getYLabelPosition(Trace key) {
		return getYLabelPosition((Object)key);
	}
	public double[] getYLabelPosition(Side key) {
		return getYLabelPosition((Object)key);
	}

	// update y label methods
	private void updateYLabel(Object key, String text, double position) {
		// Changes only the text of the label already at that position; nothing happens when no
		// label is there.
		JLabel yLabel= getYLabel(key, position);
		if (yLabel == null) return;
		yLabel.setText(text);
	}
	public void updateYLabel(Trace key, String text, double position) {
		updateYLabel((Object)key, text, position);
	}
	public void updateYLabel(Side key, String text, double position) {
		updateYLabel((Object)key, text, position);
	}
	private void updateYLabel(Object key, Number value, double position) {
		updateYLabel(key, value.toString(), position);
	}
	public void updateYLabel(Trace key, Number value, double position) {
		updateYLabel((Object)key, value, position);
	}
	public void updateYLabel(Side key, Number value, double position) {
		updateYLabel((Object)key, value, position);
	}
	private void updateYLabel(Object key, double value, double position) {
		updateYLabel(key, Double.toString(value), position);
	}
	public void updateYLabel(Trace key, double value, double position) {
		updateYLabel((Object)key, value, position);
	}
	public void updateYLabel(Side key, double value, double position) {
		updateYLabel((Object)key, value, position);
	}
	private void updateYLabel(Object key, int value, double position) {
		updateYLabel(key, Integer.toString(value), position);
	}
	public void updateYLabel(Trace key, int value, double position) {
		updateYLabel((Object)key, value, position);
	}
	public void updateYLabel(Side key, int value, double position) {
		updateYLabel((Object)key, value, position);
	}

	// y label display methods
	private boolean getYLabelDisplay(Object key) {
		return getDecoration(key).getYLabelDisplay();
	}
	public boolean getYLabelDisplay(Trace key) {
		return getYLabelDisplay((Object)key);
	}
	public boolean getYLabelDisplay(Side key) {
		return getYLabelDisplay((Object)key);
	}
	private void setYLabelDisplay(Object key, boolean display) {
		getDecoration(key).setYLabelDisplay(display);
	}
	public void setYLabelDisplay(Trace key, boolean display) {
		setYLabelDisplay((Object)key, display);
	}
	public void setYLabelDisplay(Side key, boolean display) {
		setYLabelDisplay((Object)key, display);
	}

	// y axis methods
	public Side getYAxis(Trace trace) {
		return getDecoration(trace).getYAxis();
	}
	/**
	 * Moving the axis re-adds every label of the trace so each picks up the new side.
	 */
	public void setYAxis(Trace trace, Side axis) {
		getDecoration(trace).setYAxis(axis);
	}

	// x label position methods
	private void setXLabel(Object key, JLabel label, double position) {
		getDecoration(key).setXLabel(label, position);
	}
	public void setXLabel(Trace key, JLabel label, double position) {
		setXLabel((Object)key, label, position);
	}
	/**
	 * Key-less x labels are stored under the null key, separate from any trace's own x labels.
	 */
	public void setXLabel(JLabel label, double position) {
		setXLabel((Object)null, label, position);
	}
	private void setXLabel(Object key, String text, double position) {
		setXLabel(key, new JLabel(text), position);
	}
	public void setXLabel(Trace key, String text, double position) {
		setXLabel((Object)key, text, position);
	}
	public void setXLabel(String text, double position) {
		setXLabel((Object)null, text, position);
	}
	private void setXLabel(Object key, Number value, double position) {
		setXLabel(key, value.toString(), position);
	}
	public void setXLabel(Trace key, Number value, double position) {
		setXLabel((Object)key, value, position);
	}
	public void setXLabel(Number value, double position) {
		setXLabel((Object)null, value, position);
	}
	private void setXLabel(Object key, double value, double position) {
		setXLabel(key, Double.toString(value), position);
	}
	public void setXLabel(Trace key, double value, double position) {
		setXLabel((Object)key, value, position);
	}
	public void setXLabel(double value, double position) {
		setXLabel((Object)null, value, position);
	}
	private void setXLabel(Object key, int value, double position) {
		setXLabel(key, Integer.toString(value), position);
	}
	public void setXLabel(Trace key, int value, double position) {
		setXLabel((Object)key, value, position);
	}
	public void setXLabel(int value, double position) {
		setXLabel((Object)null, value, position);
	}
	/**
	 * Automatic x label whose text the decoration computes from the trace's x range.
	 */
	public void setXLabel(Trace key, double position) {
		getDecoration(key).setXLabel(position);
	}
	public void setXLabel(Trace key, double[] position) {
		for (int i= 0; i < position.length; i++) {
			setXLabel(key, position[i]);
		}
	}

	// remove x label methods
	private boolean removeXLabel(Object key, JLabel label) {
		return getDecoration(key).removeXLabel(label);
	}
	public boolean removeXLabel(Trace key, JLabel label) {
		return removeXLabel((Object)key, label);
	}
	public boolean removeXLabel(JLabel label) {
		return removeXLabel((Object)null, label);
	}
	private void removeXLabel(Object key) {
		JLabel[] xLabel= getXLabel(key);
		for (int i= 0; i < xLabel.length; i++) {
			removeXLabel(key, xLabel[i]);
		}
	}
	public void removeXLabel(Trace key) {
		removeXLabel((Object)key);
	}
	public void removeXLabel() {
		removeXLabel((Object)null);
	}
	private boolean removeXLabel(Object key, String text) {
		JLabel xLabel= getXLabel(key, text);
		return xLabel == null ? false : removeXLabel(key, xLabel);
	}
	public boolean removeXLabel(Trace key, String text) {
		return removeXLabel((Object)key, text);
	}
	public boolean removeXLabel(String text) {
		return removeXLabel((Object)null, text);
	}
	private boolean removeXLabel(Object key, Number value) {
		JLabel xLabel= getXLabel(key, value.toString());
		return xLabel == null ? false : removeXLabel(key, xLabel);
	}
	public boolean removeXLabel(Trace key, Number value) {
		return removeXLabel((Object)key, value);
	}
	public boolean removeXLabel(Number value) {
		return removeXLabel((Object)null, value);
	}
	/**
	 * As with y labels, the double here is a position, not label text.
	 */
	private boolean removeXLabel(Object key, double value) {
		JLabel xLabel= getXLabel(key, value);
		return xLabel == null ? false : removeXLabel(key, xLabel);
	}
	public boolean removeXLabel(Trace key, double value) {
		return removeXLabel((Object)key, value);
	}
	public boolean removeXLabel(double value) {
		return removeXLabel((Object)null, value);
	}

	// get x label methods
	private JLabel getXLabel(Object key, double position) {
		return getDecoration(key).getXLabel(position);
	}
	public JLabel getXLabel(Trace key, double position) {
		return getXLabel((Object)key, position);
	}
	public JLabel getXLabel(double position) {
		return getXLabel((Object)null, position);
	}
	private JLabel getXLabel(Object key, String text) {
		JLabel[] xLabel= getXLabel(key);
		for (int i= 0; i < xLabel.length; i++) {
			if (text.equals(xLabel[i].getText())) return xLabel[i];
		}
		return null;
	}
	public JLabel getXLabel(Trace key, String text) {
		return getXLabel((Object)key, text);
	}
	public JLabel getXLabel(String text) {
		return getXLabel((Object)null, text);
	}
	private JLabel[] getXLabel(Object key) {
		return getDecoration(key).getXLabel();
	}
	public JLabel[] getXLabel(Trace key) {
		return getXLabel((Object)key);
	}
	public JLabel[] getXLabel() {
		return getXLabel((Object)null);
	}
	private double[] getXLabelPosition(Object key) {
		return getDecoration(key).getXLabelPosition();
	}
	public double[] getXLabelPosition(Trace key) {
		return getXLabelPosition((Object)key);
	}
	public double[] getXLabelPosition() {
		return getXLabelPosition((Object)null);
	}

	// update x label methods
	private void updateXLabel(Object key, String text, double position) {
		JLabel xLabel= getXLabel(key, position);
		if (xLabel == null) return;
		xLabel.setText(text);
	}
	public void updateXLabel(Trace key, String text, double position) {
		updateXLabel((Object)key, text, position);
	}
	public void updateXLabel(String text, double position) {
		updateXLabel((Object)null, text, position);
	}
	private void updateXLabel(Object key, Number value, double position) {
		updateXLabel(key, value.toString(), position);
	}
	public void updateXLabel(Trace key, Number value, double position) {
		updateXLabel((Object)key, value, position);
	}
	public void updateXLabel(Number value, double position) {
		updateXLabel((Object)null, value, position);
	}
	private void updateXLabel(Object key, double value, double position) {
		updateXLabel(key, Double.toString(value), position);
	}
	public void updateXLabel(Trace key, double value, double position) {
		updateXLabel((Object)key, value, position);
	}
	public void updateXLabel(double value, double position) {
		updateXLabel((Object)null, value, position);
	}
	private void updateXLabel(Object key, int value, double position) {
		updateXLabel(key, Integer.toString(value), position);
	}
	public void updateXLabel(Trace key, int value, double position) {
		updateXLabel((Object)key, value, position);
	}
	public void updateXLabel(int value, double position) {
		updateXLabel((Object)null, value, position);
	}

	// x label display methods
	private boolean getXLabelDisplay(Object key) {
		return getDecoration(key).getXLabelDisplay();
	}
	public boolean getXLabelDisplay(Trace key) {
		return getXLabelDisplay((Object)key);
	}
	public boolean getXLabelDisplay() {
		return getXLabelDisplay((Object)null);
	}
	private void setXLabelDisplay(Object key, boolean display) {
		getDecoration(key).setXLabelDisplay(display);
	}
	public void setXLabelDisplay(Trace key, boolean display) {
		setXLabelDisplay((Object)key, display);
	}
	public void setXLabelDisplay(boolean display) {
		setXLabelDisplay((Object)null, display);
	}

	// units label methods
	private void setUnitsLabel(Object key, JLabel label) {
		getDecoration(key).setUnitsLabel(label);
	}
	public void setUnitsLabel(Trace key, JLabel label) {
		setUnitsLabel((Object)key, label);
	}
	public void setUnitsLabel(JLabel label) {
		setUnitsLabel((Object)null, label);
	}
	private void setUnitsLabel(Object key, String text) {
		setUnitsLabel(key, new JLabel(text));
	}
	public void setUnitsLabel(Trace key, String text) {
		setUnitsLabel((Object)key, text);
	}
	public void setUnitsLabel(String text) {
		setUnitsLabel((Object)null, text);
	}
	/**
	 * The decoration reports whether a label was removed, but this wrapper discards that result.
	 */
	private void removeUnitsLabel(Object key) {
		getDecoration(key).removeUnitsLabel();
	}
	public void removeUnitsLabel(Trace key) {
		removeUnitsLabel((Object)key);
	}
	public void removeUnitsLabel() {
		removeUnitsLabel((Object)null);
	}
	private JLabel getUnitsLabel(Object key) {
		return getDecoration(key).getUnitsLabel();
	}
	public JLabel getUnitsLabel(Trace key) {
		return getUnitsLabel((Object)key);
	}
	public JLabel getUnitsLabel() {
		return getUnitsLabel((Object)null);
	}
	/**
	 * Changes the existing units label's text; does nothing when none is set.
	 */
	private void updateUnitsLabel(Object key, String text) {
		JLabel unitsLabel= getUnitsLabel(key);
		if (unitsLabel == null) return;
		unitsLabel.setText(text);
	}
	public void updateUnitsLabel(Trace key, String text) {
		updateUnitsLabel((Object)key, text);
	}
	public void updateUnitsLabel(String text) {
		updateUnitsLabel((Object)null, text);
	}

	// units label display methods
	private boolean getUnitsLabelDisplay(Object key) {
		return getDecoration(key).getUnitsLabelDisplay();
	}
	public boolean getUnitsLabelDisplay(Trace key) {
		return getUnitsLabelDisplay((Object)key);
	}
	public boolean getUnitsLabelDisplay() {
		return getUnitsLabelDisplay((Object)null);
	}
	private void setUnitsLabelDisplay(Object key, boolean display) {
		getDecoration(key).setUnitsLabelDisplay(display);
	}
	public void setUnitsLabelDisplay(Trace key, boolean display) {
		setUnitsLabelDisplay((Object)key, display);
	}
	public void setUnitsLabelDisplay(boolean display) {
		setUnitsLabelDisplay((Object)null, display);
	}

	// name label methods
	private void setNameLabel(Object key, JLabel label) {
		getDecoration(key).setNameLabel(label);
	}
	public void setNameLabel(Trace key, JLabel label) {
		setNameLabel((Object)key, label);
	}
	public void setNameLabel(Side key, JLabel label) {
		setNameLabel((Object)key, label);
	}
	private void setNameLabel(Object key, String text) {
		setNameLabel(key, new JLabel(text));
	}
	public void setNameLabel(Trace key, String text) {
		setNameLabel((Object)key, text);
	}
	public void setNameLabel(Side key, String text) {
		setNameLabel((Object)key, text);
	}
	private void removeNameLabel(Object key) {
		getDecoration(key).removeNameLabel();
	}
	public void removeNameLabel(Trace key) {
		removeNameLabel((Object)key);
	}
	public void removeNameLabel(Side key) {
		removeNameLabel((Object)key);
	}
	private JLabel getNameLabel(Object key) {
		return getDecoration(key).getNameLabel();
	}
	public JLabel getNameLabel(Trace key) {
		return getNameLabel((Object)key);
	}
	public JLabel getNameLabel(Side key) {
		return getNameLabel((Object)key);
	}
	private void updateNameLabel(Object key, String text) {
		JLabel nameLabel= getNameLabel(key);
		if (nameLabel == null) return;
		nameLabel.setText(text);
	}
	public void updateNameLabel(Trace key, String text) {
		updateNameLabel((Object)key, text);
	}
	public void updateNameLabel(Side key, String text) {
		updateNameLabel((Object)key, text);
	}

	// name label display methods
	private boolean getNameLabelDisplay(Object key) {
		return getDecoration(key).getNameLabelDisplay();
	}
	public boolean getNameLabelDisplay(Trace key) {
		return getNameLabelDisplay((Object)key);
	}
	public boolean getNameLabelDisplay(Side key) {
		return getNameLabelDisplay((Object)key);
	}
	private void setNameLabelDisplay(Object key, boolean display) {
		getDecoration(key).setNameLabelDisplay(display);
	}
	public void setNameLabelDisplay(Trace key, boolean display) {
		setNameLabelDisplay((Object)key, display);
	}
	public void setNameLabelDisplay(Side key, boolean display) {
		setNameLabelDisplay((Object)key, display);
	}

	// setters
	public void setTimerInterval(int interval) {
		// Old value read from the plot panel before the change so listeners get both.
		int old= getTimerInterval();
		plotPanel.setTimerInterval(interval);
		firePropertyChange(TimerIntervalProperty, old, interval);
	}
	public void setOverflowWidth(int width) {
		int old= getOverflowWidth();
		plotPanel.setOverflowWidth(width);
		firePropertyChange(OverflowWidthProperty, old, width);
	}
	public void setSweep(boolean sweep) {
		boolean old= getSweep();
		plotPanel.setSweep(sweep);
		firePropertyChange(SweepProperty, old, sweep);
	}
	public void setRedrawDelta(double delta) {
		double old= getRedrawDelta();
		plotPanel.setRedrawDelta(delta);
		firePropertyChange(RedrawDeltaProperty, old, delta);
	}
	/**
	 * Listeners get the old and new arrays; the event is skipped only when both are the same array
	 * object, since arrays compare by identity.
	 */
	public void setXGrid(double[] grid) {
		double[] old= getXGrid();
		plotPanel.setXGrid(grid);
		firePropertyChange(XGridProperty, old, grid);
	}
	/**
	 * Builds count interior lines plus both edges, evenly spaced: count 3 gives {0, 0.25, 0.5,
	 * 0.75, 1} and count 0 gives {0, 1}. Negative counts throw.
	 */
	public void setXGrid(int count) {
		if (count < 0) throw new IllegalArgumentException("x grid count must not be negative");
		double[] grid= new double[count+2];
		for (int j= 0; j < grid.length; j++) grid[j]= j/(count+1.0);
		setXGrid(grid);
	}
	/**
	 * The plot panel computes the grid itself; the old value is sent as null, so the event is
	 * always fired.
	 */
	public void setXGrid(int count, double spacing) {
		plotPanel.setXGrid(count, spacing);
		firePropertyChange(XGridProperty, null, getXGrid());
	}
	public void setYGrid(double[] grid) {
		double[] old= getYGrid();
		plotPanel.setYGrid(grid);
		firePropertyChange(YGridProperty, old, grid);
	}
	public void setYGrid(int count) {
		if (count < 0) throw new IllegalArgumentException("y grid count must not be negative");
		double[] grid= new double[count+2];
		for (int j= 0; j < grid.length; j++) grid[j]= j/(count+1.0);
		setYGrid(grid);
	}
	public void setYGrid(int count, double spacing) {
		plotPanel.setYGrid(count, spacing);
		firePropertyChange(YGridProperty, null, getYGrid());
	}
	/**
	 * The plot background is the plot panel's own background, not this container's.
	 */
	public void setPlotBackground(Color color) {
		Color old= getPlotBackground();
		plotPanel.setBackground(color);
		firePropertyChange(PlotBackgroundProperty, old, color);
	}
	/**
	 * Turning this off stops label changes from revalidating and repainting the display.
	 */
	public void setAutoRevalidate(boolean autoRevalidate) {
		boolean old= this.autoRevalidate;
		this.autoRevalidate=  autoRevalidate;
		firePropertyChange(AutoRevalidateProperty, old, autoRevalidate);
	}
	/**
	 * Takes effect only for labels created afterwards, since LabelPosition reads it in its
	 * constructor; it fires no property change.
	 */
	public void setUseCommonFont(boolean useCommonFont) {
		this.useCommonFont= useCommonFont;
	}

	// setters allowSet...()
	public void setAllowSetStackHeight(boolean allowSetStackHeight) {
		// Each AllowSet flag only gates the matching dialog control, which listens for this
		// property; the plain setters remain callable regardless.
		boolean old= this.allowSetStackHeight;
		this.allowSetStackHeight= allowSetStackHeight;
		firePropertyChange(AllowSetStackHeightProperty, old, allowSetStackHeight);
	}
	public void setAllowSetNameColumns(boolean allowSetNameColumns) {
		boolean old= this.allowSetNameColumns;
		this.allowSetNameColumns= allowSetNameColumns;
		firePropertyChange(AllowSetNameColumnsProperty, old, allowSetNameColumns);
	}
	public void setAllowSetTimerInterval(boolean allowSetTimerInterval) {
		boolean old= this.allowSetTimerInterval;
		this.allowSetTimerInterval= allowSetTimerInterval;
		firePropertyChange(AllowSetTimerIntervalProperty, old, allowSetTimerInterval);
	}
	public void setAllowSetOverflowWidth(boolean allowSetOverflowWidth) {
		boolean old= this.allowSetOverflowWidth;
		this.allowSetOverflowWidth= allowSetOverflowWidth;
		firePropertyChange(AllowSetOverflowWidthProperty, old, allowSetOverflowWidth);
	}
	public void setAllowSetSweep(boolean allowSetSweep) {
		boolean old= this.allowSetSweep;
		this.allowSetSweep= allowSetSweep;
		firePropertyChange(AllowSetSweepProperty, old, allowSetSweep);
	}
	public void setAllowSetRedrawDelta(boolean allowSetRedrawDelta) {
		boolean old= this.allowSetRedrawDelta;
		this.allowSetRedrawDelta= allowSetRedrawDelta;
		firePropertyChange(AllowSetRedrawDeltaProperty, old, allowSetRedrawDelta);
	}
	public void setAllowSetXGrid(boolean allowSetXGrid) {
		boolean old= this.allowSetXGrid;
		this.allowSetXGrid= allowSetXGrid;
		firePropertyChange(AllowSetXGridProperty, old, allowSetXGrid);
	}
	public void setAllowSetYGrid(boolean allowSetYGrid) {
		boolean old= this.allowSetYGrid;
		this.allowSetYGrid= allowSetYGrid;
		firePropertyChange(AllowSetYGridProperty, old, allowSetYGrid);
	}
	public void setAllowSetPlotBackground(boolean allowSetPlotBackground) {
		boolean old= this.allowSetPlotBackground;
		this.allowSetPlotBackground= allowSetPlotBackground;
		firePropertyChange(AllowSetPlotBackgroundProperty, old, allowSetPlotBackground);
	}

	// getters
	public int getTimerInterval() {
		return plotPanel.getTimerInterval();
	}
	public int getOverflowWidth() {
		return plotPanel.getOverflowWidth();
	}
	public boolean getSweep() {
		return plotPanel.getSweep();
	}
	public boolean isSweep() {
		return plotPanel.isSweep();
	}
	public double getRedrawDelta() {
		return plotPanel.getRedrawDelta();
	}
	public double[] getXGrid() {
		return plotPanel.getXGrid();
	}
	public double getXGrid(int index) {
		return plotPanel.getXGrid(index);
	}
	public double[] getYGrid() {
		return plotPanel.getYGrid();
	}
	public double getYGrid(int index) {
		return plotPanel.getYGrid(index);
	}
	public Color getPlotBackground() {
		return plotPanel.getBackground();
	}
	public boolean getAutoRevalidate() {
		return autoRevalidate;
	}
	public boolean getUseCommonFont() {
		return useCommonFont;
	}

	// getters allowSet...()
	public boolean getAllowSetStackHeight() {
		return allowSetStackHeight;
	}
	public boolean isAllowSetStackHeight() {
		return getAllowSetStackHeight();
	}
	public boolean getAllowSetNameColumns() {
		return allowSetNameColumns;
	}
	public boolean isAllowSetNameColumns() {
		return getAllowSetNameColumns();
	}
	public boolean getAllowSetTimerInterval() {
		return allowSetTimerInterval;
	}
	public boolean isAllowSetTimerInterval() {
		return getAllowSetTimerInterval();
	}
	public boolean getAllowSetOverflowWidth() {
		return allowSetOverflowWidth;
	}
	public boolean isAllowSetOverflowWidth() {
		return getAllowSetOverflowWidth();
	}
	public boolean getAllowSetSweep() {
		return allowSetSweep;
	}
	public boolean isAllowSetSweep() {
		return getAllowSetSweep();
	}
	public boolean getAllowSetRedrawDelta() {
		return allowSetRedrawDelta;
	}
	public boolean isAllowSetRedrawDelta() {
		return getAllowSetRedrawDelta();
	}
	public boolean getAllowSetXGrid() {
		return allowSetXGrid;
	}
	public boolean isAllowSetXGrid() {
		return getAllowSetXGrid();
	}
	public boolean getAllowSetYGrid() {
		return allowSetYGrid;
	}
	public boolean isAllowSetYGrid() {
		return getAllowSetYGrid();
	}
	public boolean getAllowSetPlotBackground() {
		return allowSetPlotBackground;
	}
	public boolean isAllowSetPlotBackground() {
		return getAllowSetPlotBackground();
	}

	// property data members
	private boolean allowSetStackHeight= true;
	/**
	 * All AllowSet flags start true, so every dialog control starts enabled.
	 */
	private boolean allowSetNameColumns= true;
	private boolean allowSetTimerInterval= true;
	private boolean allowSetOverflowWidth= true;
	private boolean allowSetSweep= true;
	private boolean allowSetRedrawDelta= true;
	private boolean allowSetXGrid= true;
	private boolean allowSetYGrid= true;
	private boolean allowSetPlotBackground= true;
	/**
	 * Defaults: revalidate after each label change, and leave each label's own font in place.
	 */
	private boolean autoRevalidate= true;
	private boolean useCommonFont= false;

	// custom links
	public Trace[] getTrace() {
		// Returns a fresh array in the order traces were added.
		return (Trace[])traces.toArray(new Trace[0]);
	}
	public Point2D getRelativeLocation(double x, double y) {
		return plotPanel.getRelativeLocation(x, y);
	}
	public Point2D getRelativeLocation(Point2D point) {
		return getRelativeLocation(point.getX(), point.getY());
	}
	/**
	 * Moves a point from display coordinates into the plot panel's inner area before the trace
	 * scales it: with the panel at (40, 10), insets left 2 and top 2, the point (100, 50) becomes
	 * (58, 38).
	 */
	protected Point2D getScaledLocation(Trace trace, double x, double y) {
		Insets insets= plotPanel.getInsets();
		Point2D panelLocation= plotPanel.getLocation();
		return trace.getScaledLocation(x-panelLocation.getX()-insets.left, y-panelLocation.getY()-insets.top);
	}
	/**
	 * The index follows the order of addTrace; an out-of-range index throws from the list.
	 */
	public Point2D getScaledLocation(int index, double x, double y) {
		return getScaledLocation((Trace)traces.get(index), x, y);
	}
	public Point2D getScaledLocation(int index, Point2D point) {
		return getScaledLocation(index, point.getX(), point.getY());
	}
	/**
	 * One scaled point per trace, in add order.
	 */
	public Point2D[] getScaledLocation(double x, double y) {
		Trace[] trace= (Trace[])traces.toArray(new Trace[0]);
		Point2D[] result= new Point2D[trace.length];
		for (int i= 0; i < result.length; i++) {
			result[i]= getScaledLocation(trace[i], x, y);
		}
		return result;
	}
	public Point2D[] getScaledLocation(Point2D point) {
		return getScaledLocation(point.getX(), point.getY());
	}

	// housekeeping
	public void dispose() {
		// Releases the plot panel, drops the cached configure actions, then removes each listener
		// the list reports under EventListener.class.
		plotPanel.dispose();
		traceActionMap.clear();
		EventListener[] listener= listenerList.getListeners(EventListener.class);
		if (listener != null) {
			for (int i= 0; i < listener.length; i++) {
				listenerList.remove(EventListener.class, listener[i]);
			}
		}
	}
	/**
	 * Both serialization hooks use the default field handling.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	/**
	 * Labels and settings for one key. Every public method first checks that the decoration has
	 * not been disposed and throws AlreadyDisposedException if it has. Labels are kept as
	 * LabelPosition lists so they can be taken off and re-added whenever the axis side or a
	 * display flag changes.
	 */
	private class Decoration implements Serializable {
		static final long serialVersionUID= 4441407360054326000L;

		/**
		 * The key this decoration belongs to: a Trace, a Side, or null; only a Trace key lets its
		 * labels listen to trace changes.
		 */
		private Object trace;
		private boolean disposed;
		/**
		 * Index passed to each layout constraint so the layout can tell decorations apart.
		 */
		private int index;

		private Side yAxis;
		/**
		 * When false, add skips y labels while they stay in the list.
		 */
		private boolean yDisplay;
		private final List yLabels= new ArrayList();

		private boolean xDisplay;
		private final List xLabels= new ArrayList();

		private boolean unitsDisplay;
		/**
		 * Null until a units label is set.
		 */
		private LabelPosition unitsLabel= null;

		private boolean nameDisplay;
		private LabelPosition nameLabel= null;

		public Decoration(Object trace, int index) {
			this.trace= trace;
			this.index= index;
			disposed= false;

			// Defaults: y axis on the left and all four label kinds shown.
			this.yAxis= LEFT;
			this.yDisplay= true;

			this.xDisplay= true;

			this.unitsDisplay= true;

			this.nameDisplay= true;
		}

		private void checkDispose() {
			if (isDisposed()) throw new AlreadyDisposedException("Decoration already disposed");
		}
		/**
		 * Throws for positions below 0 or above 1; NaN passes because both comparisons are false.
		 */
		private void checkPosition(double position) {
			if (!(position < 0 || position > 1)) return;
			throw new IllegalArgumentException("Position must in range [0,1]");
		}
		/**
		 * Returns the label of the first entry equal to the key, which for x and y labels means a
		 * Double within 0.001 or the very same JLabel.
		 */
		private JLabel getLabel(List list, Object position) {
			Iterator iter= list.iterator();
			while (iter.hasNext()) {
				LabelPosition old= (LabelPosition)iter.next();
				if (old.equals(position)) return old.getLabel();
			}
			return null;
		}
		private JLabel[] getLabel(List list) {
			JLabel[] result= new JLabel[list.size()];
			int index= 0;
			Iterator iter= list.iterator();
			while (iter.hasNext()) {
				result[index++]= ((LabelPosition)iter.next()).getLabel();
			}
			return result;
		}
		private double[] getLabelPosition(List list) {
			double[] result= new double[list.size()];
			int index= 0;
			Iterator iter= list.iterator();
			while (iter.hasNext()) {
				result[index++]= ((LabelPosition)iter.next()).getPosition();
			}
			return result;
		}
		/**
		 * Takes each label off and puts it back so add reapplies the current side, index and
		 * display flag; a hidden kind stays off because add returns early.
		 */
		private void addRemoveLabels(List list) {
			Iterator iter= list.iterator();
			while (iter.hasNext()) {
				LabelPosition old= (LabelPosition)iter.next();
				old.remove();
				old.add();
			}
		}
		/**
		 * Removes the first entry matching the key from both the container and the list, and
		 * reports whether one was found; later matches stay.
		 */
		private boolean removeOld(List list, Object position) {
			Iterator iter= list.iterator();
			while (iter.hasNext()) {
				LabelPosition old= (LabelPosition)iter.next();
				if (old.equals(position)) {
					old.remove();
					iter.remove();
					return true;
				}
			}
			return false;
		}

		/**
		 * Takes every label off the container before clearing the lists, so each label's trace
		 * listener and frame are released; a second dispose throws.
		 */
		public void dispose() {
			checkDispose();

			Iterator iter= yLabels.iterator();
			while (iter.hasNext()) ((LabelPosition)iter.next()).remove();

			iter= xLabels.iterator();
			while (iter.hasNext()) ((LabelPosition)iter.next()).remove();

			if (unitsLabel != null) unitsLabel.remove();

			if (nameLabel != null) nameLabel.remove();

			yLabels.clear();
			xLabels.clear();
			unitsLabel= null;
			nameLabel= null;
			disposed= true;
		}
		public boolean isDisposed() {
			return disposed;
		}

		// y label position methods
		public void setYLabel(JLabel label, double position) {
			checkDispose();
			checkPosition(position);
			// Any label within 0.001 of the position is replaced, so each position holds at most
			// one label: setting 0.5 after 0.5004 drops the older one.
			removeOld(yLabels, new Double(position));
			LabelPosition newLabel= new YLabelPosition(label, position);
			yLabels.add(newLabel);
			newLabel.add();
			autoRevalidate();
		}
		/**
		 * The automatic label needs a Trace key; YLabelPosition throws otherwise.
		 */
		public void setYLabel(double position) {
			checkDispose();
			checkPosition(position);
			removeOld(yLabels, new Double(position));
			LabelPosition newLabel= new YLabelPosition(position);
			yLabels.add(newLabel);
			newLabel.add();
			autoRevalidate();
		}

		// remove y label methods
		public boolean removeYLabel(JLabel label) {
			checkDispose();
			// Matches by label identity through LabelPosition.equals.
			boolean result= removeOld(yLabels, label);
			autoRevalidate();
			return result;
		}

		// get y label methods
		public JLabel getYLabel(double position) {
			checkDispose();
			checkPosition(position);
			// Looks up by position within 0.001.
			return getLabel(yLabels, new Double(position));
		}
		public JLabel[] getYLabel() {
			checkDispose();
			return getLabel(yLabels);
		}
		public double[] getYLabelPosition() {
			checkDispose();
			return getLabelPosition(yLabels);
		}

		// y label display methods
		public boolean getYLabelDisplay() {
			checkDispose();
			return yDisplay;
		}
		/**
		 * Stores the flag first, then re-adds: labels now hidden are taken off and not put back,
		 * labels now shown are added.
		 */
		public void setYLabelDisplay(boolean display) {
			checkDispose();
			yDisplay= display;
			addRemoveLabels(yLabels);
			autoRevalidate();
		}

		// y axis methods
		public Side getYAxis() {
			checkDispose();
			return yAxis;
		}
		/**
		 * Changing the side re-adds every kind of label, x labels included, because every
		 * constraint here is given this side.
		 */
		public void setYAxis(Side axis) {
			checkDispose();
			yAxis= axis;
			addRemoveLabels(yLabels);
			addRemoveLabels(xLabels);
			if (unitsLabel != null) {
				unitsLabel.remove();
				unitsLabel.add();
			}
			if (nameLabel != null) {
				nameLabel.remove();
				nameLabel.add();
			}
			autoRevalidate();
		}

		// x label position methods
		public void setXLabel(JLabel label, double position) {
			checkDispose();
			checkPosition(position);
			removeOld(xLabels, new Double(position));
			LabelPosition newLabel= new XLabelPosition(label, position);
			xLabels.add(newLabel);
			newLabel.add();
			autoRevalidate();
		}
		public void setXLabel(double position) {
			checkDispose();
			checkPosition(position);
			removeOld(xLabels, new Double(position));
			LabelPosition newLabel= new XLabelPosition(position);
			xLabels.add(newLabel);
			newLabel.add();
			autoRevalidate();
		}

		// remove x label methods
		public boolean removeXLabel(JLabel label) {
			checkDispose();
			boolean result= removeOld(xLabels, label);
			autoRevalidate();
			return result;
		}

		// get x label methods
		public JLabel getXLabel(double position) {
			checkDispose();
			checkPosition(position);
			return getLabel(xLabels, new Double(position));
		}
		public JLabel[] getXLabel() {
			checkDispose();
			return getLabel(xLabels);
		}
		public double[] getXLabelPosition() {
			checkDispose();
			return getLabelPosition(xLabels);
		}

		// x label display methods
		public boolean getXLabelDisplay() {
			checkDispose();
			return xDisplay;
		}
		public void setXLabelDisplay(boolean display) {
			checkDispose();
			xDisplay= display;
			addRemoveLabels(xLabels);
			autoRevalidate();
		}

		// units label methods
		public void setUnitsLabel(JLabel label) {
			checkDispose();
			if (unitsLabel != null) unitsLabel.remove();
			// A units label has no position; its constraint carries only side and index.
			unitsLabel= new UnitsLabelPosition(label);
			unitsLabel.add();
			autoRevalidate();
		}
		/**
		 * Returns false without revalidating when no units label was set.
		 */
		public boolean removeUnitsLabel() {
			checkDispose();
			if (unitsLabel == null) return false;
			unitsLabel.remove();
			unitsLabel= null;
			autoRevalidate();
			return true;
		}
		public JLabel getUnitsLabel() {
			checkDispose();
			return unitsLabel == null ? null : unitsLabel.getLabel();
		}

		// units label display methods
		public boolean getUnitsLabelDisplay() {
			checkDispose();
			return unitsDisplay;
		}
		/**
		 * The flag is applied by re-adding; when no label is set it is only stored and used by a
		 * later add.
		 */
		public void setUnitsLabelDisplay(boolean display) {
			checkDispose();
			unitsDisplay= display;
			if (unitsLabel == null) {}
			else {
				unitsLabel.remove();
				unitsLabel.add();
			}
			autoRevalidate();
		}

		// name label methods
		public void setNameLabel(JLabel label) {
			// Replaces any name label already set, taking the old one off first.
			checkDispose();
			if (nameLabel != null) nameLabel.remove();
			nameLabel= new NameLabelPosition(label);
			nameLabel.add();
			autoRevalidate();
		}
		public boolean removeNameLabel() {
			checkDispose();
			if (nameLabel == null) return false;
			nameLabel.remove();
			nameLabel= null;
			autoRevalidate();
			return true;
		}
		public JLabel getNameLabel() {
			checkDispose();
			return nameLabel == null ? null : nameLabel.getLabel();
		}

		// name label display methods
		public boolean getNameLabelDisplay() {
			checkDispose();
			return nameDisplay;
		}
		public void setNameLabelDisplay(boolean display) {
			checkDispose();
			nameDisplay= display;
			if (nameLabel == null) {}
			else {
				nameLabel.remove();
				nameLabel.add();
			}
			autoRevalidate();
		}

		// general inner interface/classes
		private abstract class LabelPosition implements PropertyChangeListener, Serializable {
			/**
			 * Units and name labels use NaN as their position, and the base getPosition throws, so
			 * only the x and y subclasses expose one.
			 */
			public LabelPosition(JLabel label) {
				this(label, Double.NaN);
			}
			public LabelPosition(JLabel label, double position) {
				// Made opaque so a background colour set by setColor is painted.
				label.setOpaque(true);
				this.label= label;
				this.position= position;

				// A null font makes the label inherit the font of its container.
				if (useCommonFont) label.setFont(null);
			}
			public double getPosition() {
				throw new UnsupportedOperationException("No position defined");
			}
			public JLabel getLabel() {
				return label;
			}
			public double safeGetPosition() {
				return position;
			}
			/**
			 * Base equality matches only the very same JLabel; the x and y subclasses also match a
			 * Double position.
			 */
			public boolean equals(Object o) {
				return o instanceof JLabel ? label == o : false;
			}
			public int hashCode() {
				return label.hashCode();
			}

			public abstract void add();
			/**
			 * Registers as a trace listener on each add and remove unregisters, so add and remove
			 * must stay paired.
			 */
			protected void add(PlotLayoutConstraint constraint) {
				if (listener) ((Trace)trace).addPropertyChangeListener(this);
				safeAdd(label, constraint);
			}

			/**
			 * Finds the label by scanning children from last to first and removes it by index,
			 * since remove(Component) throws here.
			 */
			public void remove() {
				if (PlotDisplay.this == label.getParent()) {
					Component[] components= getComponents();
					for (int i= components.length-1; i >= 0; --i) {
						if (components[i] == label) safeRemove(i);
					}
				}
				if (listener) ((Trace)trace).removePropertyChangeListener(this);
				clearBorder();
			}

			/**
			 * Default ignores events; subclasses react to their trace's properties.
			 */
			public void propertyChange(PropertyChangeEvent evt) {};

			/**
			 * BACKGROUND gives the trace colour as background with a black frame, FOREGROUND
			 * colours the text, and any other value clears both colours and the frame.
			 */
			protected void setColor(LabelColor color) {
				label.setBackground(color == BACKGROUND ? ((Trace)trace).getColor() : null);
				label.setForeground(color == FOREGROUND ? ((Trace)trace).getColor() : null);
				if (color == BACKGROUND) setBorder(); else clearBorder();
			}

			/**
			 * The frame counts as set only while it is still the label's current border, so a
			 * border replaced elsewhere is left alone.
			 */
			private boolean borderSet() {
				return border != null && border == label.getBorder();
			}
			private void clearBorder() {
				if (!borderSet()) return;
				// Unwraps the two added layers to restore the border the label had before
				// setBorder.
				label.setBorder(((CompoundBorder)border.getInsideBorder()).getInsideBorder());
				border= null;
			}
			/**
			 * Wraps the label's existing border: a black line outside, then a one-pixel
			 * SideBorder, then the original.
			 */
			private void setBorder() {
				if (borderSet()) return;
				border= new CompoundBorder(
					new LineBorder(Color.BLACK), new CompoundBorder(
					new SideBorder.AllFour(1), label.getBorder()));
					label.setBorder(border);
			}
			private final JLabel label;
			private final double position;
			/**
			 * True only for subclasses created under a Trace key; it gates every trace call.
			 */
			protected boolean listener= false;

			private CompoundBorder border= null;
		}

		private class YLabelPosition extends LabelPosition {
			static final long serialVersionUID= -8998317041452408440L;

			private YLabelPosition(JLabel label, double position, boolean autoLabel) {
				super(label, position);
				this.autoLabel= autoLabel;
				// Only a Trace key turns on listening, so Side and null keys get labels without
				// trace colours or automatic text.
				if (trace instanceof Trace) listener= true;
			}
			public YLabelPosition(JLabel label, double position) {
				this(label, position, false);
			}
			/**
			 * Automatic label with empty text that setText fills in; it needs a Trace key.
			 */
			public YLabelPosition(double position) {
				this(new JLabel(), position, true);
				if (!(trace instanceof Trace)) {
					throw new UnsupportedOperationException("No Trace specified");
				}
			}
			public double getPosition() {
				return safeGetPosition();
			}
			/**
			 * A Double matches when within 0.001 of this label's position, so 0.2505 matches 0.25;
			 * anything else falls back to label identity.
			 */
			public boolean equals(Object o) {
				if (o instanceof Double) {
					return Math.abs(getPosition()-((Double)o).doubleValue()) < 0.001;
				} else {
					return super.equals(o);
				}
			}

			/**
			 * Skips adding when y labels are hidden. Text and colour are refreshed before the
			 * shared constraint is filled in and passed to safeAdd.
			 */
			public void add() {
				if (!yDisplay) return;
				if (listener && autoLabel) setText();
				if (listener) setColor();
				yLabelConstraint.setPosition(yAxis);
				yLabelConstraint.setIndex(index);
				yLabelConstraint.setAxisPosition(getPosition());
				super.add(yLabelConstraint);
			}

			/**
			 * Property names are compared with ==, so a match needs the same String instance, as
			 * the interned literals here are.
			 */
			public void propertyChange(PropertyChangeEvent evt) {
				String property= evt.getPropertyName();
				if (autoLabel && (property == "minYProperty" || property == "maxYProperty")) setText();
				// Colour refresh follows both the trace's main colour and its y label colour
				// setting.
				if (property == "colorProperty" || property == "yLabelColorProperty") setColor();
			}

			/**
			 * Interpolates the trace's y range: with minY -1, maxY 1 and position 0.25 the text is
			 * 1*0.25 + -1*0.75 = -0.5.
			 */
			private void setText() {
				getLabel().setText(Double.toString(
					((Trace)trace).getMaxY()*getPosition()+((Trace)trace).getMinY()*(1-getPosition())
				));
			}
			private void setColor() {
				setColor(((Trace)trace).getYLabelColor());
			}
			private final boolean autoLabel;
		}

		private class XLabelPosition extends LabelPosition {
			static final long serialVersionUID= -1431465273161780789L;

			private XLabelPosition(JLabel label, double position, boolean autoLabel) {
				super(label, position);
				this.autoLabel= autoLabel;
				if (trace instanceof Trace) listener= true;
			}
			public XLabelPosition(JLabel label, double position) {
				this(label, position, false);
			}
			public XLabelPosition(double position) {
				this(new JLabel(), position, true);
				if (!(trace instanceof Trace)) {
					throw new UnsupportedOperationException("No Trace specified");
				}
			}
			public double getPosition() {
				return safeGetPosition();
			}
			public boolean equals(Object o) {
				if (o instanceof Double) {
					return Math.abs(getPosition()-((Double)o).doubleValue()) < 0.001;
				} else {
					return super.equals(o);
				}
			}

			/**
			 * Same steps as the y label, gated by the x display flag; the constraint also receives
			 * the decoration's y-axis side.
			 */
			public void add() {
				if (!xDisplay) return;
				if (listener && autoLabel) setText();
				if (listener) setColor();
				xLabelConstraint.setPosition(yAxis);
				xLabelConstraint.setIndex(index);
				xLabelConstraint.setAxisPosition(getPosition());
				super.add(xLabelConstraint);
			}

			public void propertyChange(PropertyChangeEvent evt) {
				String property= evt.getPropertyName();
				if (autoLabel && (property == "minXProperty" || property == "maxXProperty")) setText();
				if (property == "colorProperty" || property == "xLabelColorProperty") setColor();
			}

			/**
			 * With minX 0, maxX 2 and position 0.5 the text is 1.0.
			 */
			private void setText() {
				getLabel().setText(Double.toString(
					((Trace)trace).getMaxX()*getPosition()+((Trace)trace).getMinX()*(1-getPosition())
				));
			}
			private void setColor() {
				setColor(((Trace)trace).getXLabelColor());
			}
			private final boolean autoLabel;
		}

		private class UnitsLabelPosition extends LabelPosition {
			static final long serialVersionUID= -8407798271131749240L;

			public UnitsLabelPosition(JLabel label) {
				super(label);
				if (trace instanceof Trace) listener= true;
			}

			/**
			 * Colour comes from the trace's units label colour when the key is a Trace.
			 */
			public void add() {
				if (!unitsDisplay) return;
				if (listener) setColor();
				unitsConstraint.setPosition(yAxis);
				unitsConstraint.setIndex(index);
				super.add(unitsConstraint);
			}

			public void propertyChange(PropertyChangeEvent evt) {
				String property= evt.getPropertyName();
				if (property == "colorProperty" || property == "unitsLabelColorProperty") setColor();
			}

			private void setColor() {
				setColor(((Trace)trace).getUnitsLabelColor());
			}
		}

		/**
		 * Name label that shows the trace's plot icon and opens the configure menu on a popup
		 * trigger over it.
		 */
		private class NameLabelPosition extends LabelPosition implements MouseListener {
			static final long serialVersionUID= -1884502616069651433L;

			public NameLabelPosition(JLabel label) {
				super(label);
				if (trace instanceof Trace) listener= true;
			}

			/**
			 * Each add wraps the label's border with a three-pixel left SideBorder. Under a Trace
			 * key it also sets icon and colour and adds this as mouse listener. After placing the
			 * label it copies the label text to the trace's short name when the trace has none.
			 */
			public void add() {
				if (!nameDisplay) return;
				JLabel label= getLabel();
				border= new CompoundBorder(label.getBorder(), new SideBorder.Left(3));
				label.setBorder(border);
				if (listener) {
					setIcon();
					setColor();
					label.addMouseListener(this);
				}
				nameConstraint.setPosition(yAxis);
				nameConstraint.setIndex(index);
				super.add(nameConstraint);
				if (trace instanceof Trace && ((Trace)trace).getShortName() == null) {
					((Trace)trace).setShortName(label.getText());
				}
			}

			/**
			 * The base remove runs first, unwrapping the colour frame that setColor built around
			 * this wrapper; the left-side wrapper is then unwrapped if it is still current.
			 */
			public void remove() {
				super.remove();
				JComponent label= getLabel();
				if (listener) label.removeMouseListener(this);
				if (border != null && border == label.getBorder()) label.setBorder(border.getOutsideBorder());
			}

			/**
			 * A main colour change refreshes both icon and colour; the icon and name colour
			 * properties refresh one each.
			 */
			public void propertyChange(PropertyChangeEvent evt) {
				String property= evt.getPropertyName();
				if (property == "colorProperty" || property == "plotIconProperty") setIcon();
				if (property == "colorProperty" || property == "nameLabelColorProperty") setColor();
			}

			private void setColor() {
				setColor(((Trace)trace).getNameLabelColor());
			}

			/**
			 * Works on a clone so recolouring to black leaves the trace's own icon unchanged; a
			 * null icon clears the label's icon.
			 */
			private void setIcon() {				
				PlotIcon plotIcon= ((Trace)trace).getPlotIcon();
				if (plotIcon != null) {
					plotIcon= (PlotIcon)plotIcon.clone();
					plotIcon.setColor(Color.BLACK);
				}
				getLabel().setIcon(plotIcon == null ? null : new ImageIcon(plotIcon.getImage()));
			}

			/**
			 * All five mouse callbacks forward here, since which one carries the popup trigger
			 * varies by platform.
			 */
			public void mouseClicked(MouseEvent ebent) {
				showPopupMenu(ebent);
			}
			public void mousePressed(MouseEvent ebent) {
				showPopupMenu(ebent);
			}
			public void  mouseReleased(MouseEvent ebent) {
				showPopupMenu(ebent);
			}
			public void mouseEntered(MouseEvent ebent) {
				showPopupMenu(ebent);
			}
			public void mouseExited(MouseEvent ebent) {
				showPopupMenu(ebent);
			}
			/**
			 * Builds the configure menu on the first trigger and reuses it afterwards.
			 */
			private void showPopupMenu(MouseEvent ebent) {
				if (!ebent.isPopupTrigger()) return;
				if (popupMenu == null) popupMenu= getConfigureMenu().getPopupMenu();
				popupMenu.show(ebent.getComponent(), ebent.getX(), ebent.getY());
			}

			private void writeObject(ObjectOutputStream out) throws IOException {
				out.defaultWriteObject();
			}
			/**
			 * The menu is transient, so it is reset after reading and rebuilt on the next trigger.
			 */
			private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
				in.defaultReadObject();
				popupMenu= null;
			}

			private transient JPopupMenu popupMenu= null;
			private CompoundBorder border= null;
		}
	}

	/**
	 * Dialog with Basic, Labels and Advanced tabs. Showing it snapshots the current values into
	 * each control; OK and Apply write the controls back, Reset restores the snapshot and writes
	 * it, and Cancel hides.
	 */
	private class ConfigureDialog extends JDialog {
		static final long serialVersionUID= 3460636146827798742L;

		public ConfigureDialog(final Component component) {
			// Owner is the frame containing the component.
			super(JOptionPane.getFrameForComponent(component));

			addComponentListener(new ComponentAdapter() {
				// initialize must come before reset: initialize records the current values and
				// reset loads them into the controls.
				public void componentShown(ComponentEvent ebent) {
					doInitialize(component);
					doReset(component);
				}
				public void componentHidden(ComponentEvent ebent) {
					// Repaints the component once the dialog closes.
					component.repaint();
				}
			});

			JButton ok= new JButton("OK");
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ebent) {
					doApply(component, true);
				}
			});
			JButton apply= new JButton("Apply");
			apply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ebent) {
					doApply(component, false);
				}
			});

			Action cancelAction= new AbstractAction() {
				static final long serialVersionUID= -1028315479138121860L;

				public void actionPerformed(ActionEvent ebent) {
					setVisible(false);
				}
			};
			cancelAction.putValue(AbstractAction.NAME, "Cancel");
			JButton cancel= new JButton(cancelAction);
			// Escape anywhere in the dialog triggers Cancel through the input and action maps,
			// keyed by the action's name.
			cancel.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"), cancelAction.getValue(AbstractAction.NAME));
			cancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);

			JButton reset= new JButton("Reset");
			reset.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ebent) {
					// Reloads the values recorded when the dialog was shown and applies them,
					// undoing earlier Apply presses.
					doReset(component);
					doApply(component, false);
				}
			});

			// A JOptionPane serves as content pane to lay out the four buttons; its placeholder
			// JPanel message is later filled with the tabbed pane, and Cancel is the initial
			// value.
			JOptionPane pane= new JOptionPane(
				new JPanel(),
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				null,
				new Object[]{ok, apply, cancel, reset},
				cancel
			);
			setContentPane(pane);

			basicPanel= new BasicPanel();
			labelPanel= new LabelPanel();
			advancedPanel= new AdvancedPanel();

			tabbedPane= new JTabbedPane();
			tabbedPane.add(basicPanel, "Basic");
			tabbedPane.add(labelPanel, "Labels");
			tabbedPane.add(advancedPanel, "Advanced");

			JComponent panel= (JComponent)pane.getMessage();
			panel.setLayout(new BorderLayout());
			panel.add(tabbedPane);

			pack();
			// Keeps the packed height but fixes the width to 400.
			setSize(400, getHeight());
			setLocationRelativeTo(component);
		}

		private void doInitialize(Component component) {
			basicPanel.initialize();
			labelPanel.initialize();
			advancedPanel.initialize();
		}
		private void doReset(Component component) {
			basicPanel.reset();
			labelPanel.reset();
			advancedPanel.reset();
		}
		/**
		 * Applies the tabs in order. A SetAbortException selects its source component as the
		 * current tab and shows its title and message; any other exception shows its message. When
		 * a panel throws, later panels are not applied and the dialog stays open, and the
		 * component is revalidated in every case.
		 */
		private void doApply(Component component, boolean close) {
			try {
				basicPanel.apply();
				labelPanel.apply();
				advancedPanel.apply();
				if (close) setVisible(false);
			} catch (SetAbortException ebent) {
				tabbedPane.setSelectedComponent(ebent.getSource());
				JOptionPane.showMessageDialog(this, ebent.getMessage(), ebent.getTitle(), JOptionPane.ERROR_MESSAGE);
			} catch (Exception ebent) {
				JOptionPane.showMessageDialog(this, ebent.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			} finally {
				if (component instanceof JComponent) {
					((JComponent)component).revalidate();
				} else {
					component.validate();
				}
			}
		}

		private final JTabbedPane tabbedPane;
		private final BasicPanel basicPanel;
		private final LabelPanel labelPanel;
		private final AdvancedPanel advancedPanel;
	}

	private JDialog getConfigureDialog() {
		return getConfigureDialog(null);
	}
	private JDialog getConfigureDialog(Component component) {
		return new ConfigureDialog(component);
	}

	/**
	 * Action that opens one background dialog, created on the first press and shown again on later
	 * ones.
	 */
	public Action getConfigureAction(final Component component) {
		Action action= new AbstractAction() {
			static final long serialVersionUID= -7037139217960747953L;

			private JDialog configureDialog= null;

			public void actionPerformed(ActionEvent ebent) {
				if (configureDialog == null) {
					configureDialog= getConfigureDialog(component);
					configureDialog.setTitle("Configure Background");
				}
				configureDialog.setVisible(true);
			}
		};
		action.putValue(AbstractAction.NAME, "Background");

		return action;
	}

	/**
	 * Basic tab: colour button and sweep check box on the first row, the overflow slider spanning
	 * both columns below.
	 */
	private class BasicPanel extends JPanel {
		static final long serialVersionUID= -5349763302444984735L;

		public BasicPanel() {
			setLayout(new GridBagLayout());

			colorButton= new ColorButton();
			sweepButton= new SweepButton();
			overflowPanel= new OverflowPanel();

			GridBagConstraints constraints= new GridBagConstraints();

			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 0;
			constraints.weighty= 0;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.BOTH;
			constraints.insets= new Insets(5, 5, 5, 5);

			add(colorButton, constraints);

			constraints.gridx= 1;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 0;
			constraints.weighty= 0;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.VERTICAL;
			constraints.insets= new Insets(5, 5, 5, 5);

			add(sweepButton, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 2;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 0;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(5, 5, 5, 5);

			add(overflowPanel, constraints);
		}

		/**
		 * Each tab forwards initialize, reset and apply to its controls in the same order.
		 */
		public void initialize() {
			colorButton.initialize();
			sweepButton.initialize();
			overflowPanel.initialize();
		}
		public void reset() {
			colorButton.reset();
			sweepButton.reset();
			overflowPanel.reset();
		}
		public void apply() {
			colorButton.apply();
			sweepButton.apply();
			overflowPanel.apply();
		}

		private final ColorButton colorButton;
		private final SweepButton sweepButton;
		private final OverflowPanel overflowPanel;
	}

	private class LabelPanel extends JPanel {
		static final long serialVersionUID= -1605947144520091898L;

		public LabelPanel() {
			setLayout(new GridBagLayout());

			columnsPanel= new ColumnsPanel();
			heightPanel= new HeightPanel();

			GridBagConstraints constraints= new GridBagConstraints();

			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 0;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(5, 5, 5, 5);

			add(columnsPanel, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 0;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(5, 5, 5, 5);

			add(heightPanel, constraints);
		}

		public void initialize() {
			columnsPanel.initialize();
			heightPanel.initialize();
		}
		public void reset() {
			columnsPanel.reset();
			heightPanel.reset();
		}
		public void apply() {
			columnsPanel.apply();
			heightPanel.apply();
		}

		private final ColumnsPanel columnsPanel;
		private final HeightPanel heightPanel;
	}

	private class AdvancedPanel extends JPanel {
		static final long serialVersionUID= 4149503649023855987L;

		public AdvancedPanel() {
			setLayout(new GridBagLayout());

			redrawDeltaPanel= new RedrawDeltaPanel();
			timerIntervalPanel= new TimerIntervalPanel();

			GridBagConstraints constraints= new GridBagConstraints();

			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 0;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(5, 5, 5, 5);

			add(redrawDeltaPanel, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 0;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(5, 5, 5, 5);

			add(timerIntervalPanel, constraints);
		}

		public void initialize() {
			redrawDeltaPanel.initialize();
			timerIntervalPanel.initialize();
		}
		public void reset() {
			redrawDeltaPanel.reset();
			timerIntervalPanel.reset();
		}
		public void apply() {
			redrawDeltaPanel.apply();
			timerIntervalPanel.apply();
		}

		private final RedrawDeltaPanel redrawDeltaPanel;
		private final TimerIntervalPanel timerIntervalPanel;
	}

	private class ColorButton extends JButton {
		static final long serialVersionUID= -4768834856237978569L;

		public ColorButton() {
			super("Color ...");

			// Enabled state follows the AllowSetPlotBackground property through a listener on the
			// display.
			setEnabled(isAllowSetPlotBackground());
			PlotDisplay.this.addPropertyChangeListener(AllowSetPlotBackgroundProperty, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					setEnabled(isAllowSetPlotBackground());
				}
			});

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ebent) {
					showDialog();
				}
			});
		}

		/**
		 * Opens a modal colour chooser preset to the pending colour; OK stores the choice in
		 * selected and Cancel leaves it; nothing reaches the plot until the dialog's Apply or OK.
		 */
		private void showDialog() {
			if (chooser == null) chooser= new JColorChooser();
			chooser.setColor(selected);
			JDialog dialog= JColorChooser.createDialog(
				this, "Background Color", true, chooser,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						selected= chooser.getColor();
					}
				}, null
			);
			dialog.setVisible(true);
			dialog.dispose();
		}

		/**
		 * saved is the background when the dialog opened; selected is the colour apply will set.
		 */
		private Color saved;
		private Color selected= null;

		public void initialize() {
			saved= getPlotBackground();
		}
		public void reset() {
			selected= saved;
		}
		/**
		 * Sets the pending colour, which equals the saved one unless the chooser changed it.
		 */
		public void apply() {
			setPlotBackground(selected);
		}

		private JColorChooser chooser= null;
	}

	private class SweepButton extends JCheckBox {
		static final long serialVersionUID= 8098084550190215312L;

		public SweepButton() {
			super("Sweep");

			// Enabled state follows AllowSetSweep.
			setEnabled(isAllowSetSweep());
			PlotDisplay.this.addPropertyChangeListener(AllowSetSweepProperty, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					setEnabled(isAllowSetSweep());
				}
			});
		}
		private boolean saved;

		/**
		 * initialize records sweep, reset ticks the box to match, and apply writes the box state.
		 */
		public void initialize() {
			saved= getSweep();
		}
		public void reset() {
			setSelected(saved);
		}
		public void apply() {
			setSweep(isSelected());
		}
	}

	private class OverflowPanel extends JPanel implements SwingConstants {
		static final long serialVersionUID= -7811937812375307702L;

		public OverflowPanel() {
			setLayout(new GridBagLayout());

			GridBagConstraints constraints= new GridBagConstraints();
			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			// Placeholder text, replaced by reset or the change listener.
			sliderLabel= new JLabel("XXX");
			sliderLabel.setHorizontalAlignment(LEADING);
			add(sliderLabel, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			// Range 0 to 100; a saved width outside it is clamped by the slider when reset loads
			// it.
			slider= new JSlider(HORIZONTAL, 0, 100, 0);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.setMajorTickSpacing(10);
			slider.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						sliderLabel.setText("Overflow Width: " + slider.getValue());
					}
				}
			);
			add(slider, constraints);

			// Slider and its label both follow AllowSetOverflowWidth.
			sliderLabel.setEnabled(isAllowSetOverflowWidth());
			slider.setEnabled(isAllowSetOverflowWidth());
			PlotDisplay.this.addPropertyChangeListener(AllowSetOverflowWidthProperty, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					sliderLabel.setEnabled(isAllowSetOverflowWidth());
					slider.setEnabled(isAllowSetOverflowWidth());
				}
			});
		}
		private int saved;
		private final JLabel sliderLabel;
		private final JSlider slider;

		public void initialize() {
			saved= getOverflowWidth();
		}
		public void reset() {
			slider.setValue(saved);
			// Set explicitly because setValue fires no change event when the value is unchanged,
			// which would leave the placeholder text.
			sliderLabel.setText("Overflow Width: " + slider.getValue());
		}
		public void apply() {
			setOverflowWidth(slider.getValue());
		}
	}

	private class ColumnsPanel extends JPanel implements SwingConstants {
		static final long serialVersionUID= -8119556493311468927L;

		public ColumnsPanel() {
			setLayout(new GridBagLayout());

			GridBagConstraints constraints= new GridBagConstraints();
			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			sliderLabel= new JLabel("XXX");
			sliderLabel.setHorizontalAlignment(LEADING);
			add(sliderLabel, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			// 0 to 10 with snapping to whole steps.
			slider= new JSlider(HORIZONTAL, 0, 10, 0);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.setMajorTickSpacing(1);
			slider.setSnapToTicks(true);
			slider.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						sliderLabel.setText("# Label Columns: " + slider.getValue());
					}
				}
			);
			add(slider, constraints);

			sliderLabel.setEnabled(isAllowSetNameColumns());
			slider.setEnabled(isAllowSetNameColumns());
			PlotDisplay.this.addPropertyChangeListener(AllowSetNameColumnsProperty, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					sliderLabel.setEnabled(isAllowSetNameColumns());
					slider.setEnabled(isAllowSetNameColumns());
				}
			});
		}
		private int saved;
		private final JLabel sliderLabel;
		private final JSlider slider;

		public void initialize() {
			// Columns are read from the layout through getNameColumns.
			saved= getNameColumns();
		}
		public void reset() {
			slider.setValue(saved);
			sliderLabel.setText("# Label Columns: " + slider.getValue());
		}
		public void apply() {
			setNameColumns(slider.getValue());
		}
	}

	private class HeightPanel extends JPanel implements SwingConstants {
		static final long serialVersionUID= -5282389018856582587L;

		public HeightPanel() {
			setLayout(new GridBagLayout());

			GridBagConstraints constraints= new GridBagConstraints();
			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			sliderLabel= new JLabel("XXX");
			sliderLabel.setHorizontalAlignment(LEADING);
			add(sliderLabel, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			// Same 0 to 10 snapping range as the columns slider.
			slider= new JSlider(HORIZONTAL, 0, 10, 0);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.setMajorTickSpacing(1);
			slider.setSnapToTicks(true);
			slider.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						sliderLabel.setText("Label Column Height: " + slider.getValue());
					}
				}
			);
			add(slider, constraints);

			sliderLabel.setEnabled(isAllowSetStackHeight());
			slider.setEnabled(isAllowSetStackHeight());
			PlotDisplay.this.addPropertyChangeListener(AllowSetStackHeightProperty, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					sliderLabel.setEnabled(isAllowSetStackHeight());
					slider.setEnabled(isAllowSetStackHeight());
				}
			});
		}
		private int saved;
		private final JLabel sliderLabel;
		private final JSlider slider;

		public void initialize() {
			// Stack height is read from the layout.
			saved= getStackHeight();
		}
		public void reset() {
			slider.setValue(saved);
			sliderLabel.setText("Label Column Height: " + slider.getValue());
		}
		public void apply() {
			setStackHeight(slider.getValue());
		}
	}

	private class RedrawDeltaPanel extends JPanel implements SwingConstants {
		static final long serialVersionUID= 7764745614125518495L;

		public RedrawDeltaPanel() {
			setLayout(new GridBagLayout());

			GridBagConstraints constraints= new GridBagConstraints();
			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			sliderLabel= new JLabel("XXX");
			sliderLabel.setHorizontalAlignment(LEADING);
			add(sliderLabel, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			// 0 to 100 pixels, major ticks every 20 and minor every 10.
			slider= new JSlider(HORIZONTAL, 0, 100, 0);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.setMajorTickSpacing(20);
			slider.setMinorTickSpacing(10);
			slider.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						sliderLabel.setText("Redraw Delta: " + slider.getValue() + " Pixels");
					}
				});
			add(slider, constraints);

			sliderLabel.setEnabled(isAllowSetRedrawDelta());
			slider.setEnabled(isAllowSetRedrawDelta());
			PlotDisplay.this.addPropertyChangeListener(AllowSetRedrawDeltaProperty, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					sliderLabel.setEnabled(isAllowSetRedrawDelta());
					slider.setEnabled(isAllowSetRedrawDelta());
				}
			});
		}
		private int saved;
		private final JLabel sliderLabel;
		private final JSlider slider;

		public void initialize() {
			// The cast truncates, so a delta of 2.7 shows as 2 and apply would write back 2.0.
			saved= (int)getRedrawDelta();
		}
		public void reset() {
			slider.setValue(saved);
			sliderLabel.setText("Redraw Delta: " + slider.getValue() + " Pixels");
		}
		public void apply() {
			setRedrawDelta(slider.getValue());
		}
	}

	private class TimerIntervalPanel extends JPanel implements SwingConstants {
		static final long serialVersionUID= 1591886952027259499L;

		public TimerIntervalPanel() {
			setLayout(new GridBagLayout());

			GridBagConstraints constraints= new GridBagConstraints();
			constraints.gridx= 0;
			constraints.gridy= 0;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			sliderLabel= new JLabel("XXX");
			sliderLabel.setHorizontalAlignment(LEADING);
			add(sliderLabel, constraints);

			constraints.gridx= 0;
			constraints.gridy= 1;
			constraints.gridwidth= 1;
			constraints.gridheight= 1;
			constraints.weightx= 1;
			constraints.weighty= 1;
			constraints.anchor= GridBagConstraints.WEST;
			constraints.fill= GridBagConstraints.HORIZONTAL;
			constraints.insets= new Insets(0, 0, 0, 0);

			// 1 to 1001 ms; the custom table labels 1 and multiples of 200 instead of the ticks'
			// own values.
			slider= new JSlider(HORIZONTAL, 1, 1001, 1);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			slider.setMajorTickSpacing(200);
			slider.setMinorTickSpacing(100);
			Hashtable labelTable= new Hashtable();
			labelTable.put(new Integer(1), new JLabel("1"));
			labelTable.put(new Integer(200), new JLabel("200"));
			labelTable.put(new Integer(400), new JLabel("400"));
			labelTable.put(new Integer(600), new JLabel("600"));
			labelTable.put(new Integer(800), new JLabel("800"));
			labelTable.put(new Integer(1000), new JLabel("1000"));
			slider.setLabelTable(labelTable);
			slider.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						sliderLabel.setText("Polling Interval: " + slider.getValue() + " ms");
					}
				}
			);
			add(slider, constraints);

			sliderLabel.setEnabled(isAllowSetTimerInterval());
			slider.setEnabled(isAllowSetTimerInterval());
			PlotDisplay.this.addPropertyChangeListener(AllowSetTimerIntervalProperty, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					sliderLabel.setEnabled(isAllowSetTimerInterval());
					slider.setEnabled(isAllowSetTimerInterval());
				}
			});
		}

		private int saved;
		private final JLabel sliderLabel;
		private final JSlider slider;

		public void initialize() {
			// An interval below 1 or above 1001 is clamped by the slider on reset.
			saved= getTimerInterval();
		}
		public void reset() {
			slider.setValue(saved);
			sliderLabel.setText("Polling Interval: " + slider.getValue() + " ms");
		}
		public void apply() {
			setTimerInterval(slider.getValue());
		}
	}

	/**
	 * Lets an apply step stop the dialog's apply with a message, a title, and the component whose
	 * tab should be selected.
	 */
	private static class SetAbortException extends RuntimeException {
		static final long serialVersionUID= 2882834849600350764L;

		public SetAbortException(String message, String title, Component source) {
			super(message);
			this.title= title;
			this.source= source;
		}
		public String getTitle() {
			return title;
		}
		public String getMessage() {
			return super.getMessage();
		}
		public Component getSource() {
			return source;
		}

		private final String title;
		private final Component source;
	}

	/**
	 * Thrown when a disposed Decoration is used; the constructors are package-private.
	 */
	public static class AlreadyDisposedException extends IllegalStateException {
		static final long serialVersionUID= 7255289721646792829L;

		AlreadyDisposedException() {
			super();
		}
		AlreadyDisposedException(String message) {
			super(message);
		}
	}

	// examples
	private static void defaultExample() {
		// Five evenly spaced positions used for y labels, x labels and both grids.
		double[] position= new double[]{0, 0.25, 0.5, 0.75, 1};

		final PlotDisplay plotDisplay= new PlotDisplay();

		// A final array so the listener below can reach both traces.
		final Trace traceArray[]= new Trace[2];
		PropertyChangeListener listener= new PropertyChangeListener() {
			// Guards against reentry: setMaxX on each trace fires maxXProperty again, which would
			// call back here.
			private boolean updating= false;

			public void propertyChange(PropertyChangeEvent event) {
				if (updating) return;
				updating= true;

				try {
					// Copies the source trace's max x to all traces and rewrites each key-less x
					// label as minX + (maxX - minX) * position; with minX 0, maxX 2 and position
					// 0.75 the label becomes 1.5.
					double minX= ((Trace)event.getSource()).getMinX();
					double maxX= ((Trace)event.getSource()).getMaxX();
					for (int i= 0; i < traceArray.length; i++) {
						traceArray[i].setMaxX(maxX);
					}
					double[] position= plotDisplay.getXLabelPosition();
					for (int i= 0; i < position.length; i++) {
						plotDisplay.updateXLabel(minX+(maxX-minX)*position[i], position[i]);
					}
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				} finally {
					updating= false;
				}
			}
		};
		for (int i= 0; i < traceArray.length; i++) {
			try {
				traceArray[i]= new SequentialTrace();
				traceArray[i].setXExtrema(0, 1);
				traceArray[i].setYExtrema(-1, 1);

				// Min x is locked for both traces.
				traceArray[i].setAllowSetMinX(false);

				traceArray[i].setConnect(true);
				traceArray[i].addPropertyChangeListener("maxXProperty", listener);
				plotDisplay.addTrace(traceArray[i]);
				plotDisplay.setYAxis(traceArray[i], Side.LEFT);
				// Automatic y labels at the five positions, reading -1.0, -0.5, 0.0, 0.5 and 1.0
				// for the y range -1 to 1.
				plotDisplay.setYLabel(traceArray[i], position);
				// The name label text also becomes the trace's short name when the trace has none.
				plotDisplay.setNameLabel(traceArray[i], "Trace " + (i+1));
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
		for (int i= 0; i < position.length; i++) {
			// Key-less x labels whose text is the position itself for an x range of 0 to 1, such
			// as "0.25".
			plotDisplay.setXLabel(0+1*position[i], position[i]);
		}
		plotDisplay.setUnitsLabel("Units");
		plotDisplay.setXGrid(position);
		plotDisplay.setYGrid(position);

		// The popup lists the display item and both traces, and its trace items keep tracking
		// later additions.
		plotDisplay.installPopupMenu(plotDisplay.getPopupMenu());

		traceArray[0].setColor(Color.red);
		traceArray[0].queuePoints(plotDisplay, new double[] {0, -0.5, 0.25, -0.25, 0.5, 0, 0.75, 0.25, 1, 0.5});
		traceArray[1].setColor(Color.green);
		traceArray[1].queuePoints(plotDisplay, new double[] {0, 0.5, 0.25, 0.25, 0.5, 0, 0.75, -0.25, 1, -0.5});

		JFrame frame= new JFrame("Example PlotDisplay");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(plotDisplay);
		frame.pack();
		frame.setSize(500, 400);
		Dimension screenSize= Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame: for a 1920 by 1080 screen and a 500 by 400 frame the location is
		// (710, 340).
		frame.setLocation((screenSize.width-frame.getSize().width)/2, (screenSize.height-frame.getSize().height)/2);
		frame.setVisible(true);
	}
	public static void main(String[] argv) throws Exception {
		// No argument or "default" runs the example; any other first argument throws.
		if (argv.length != 0 && !"default".equalsIgnoreCase(argv[0])) {
			throw new IllegalArgumentException("Unknown example program: " + argv[0]);
		}
		if (argv.length > 1) System.out.println("Ignoring extra args");
		defaultExample();
	}
}
