/*
 * Shows live traces for several accelerator devices behind a frame's content. The panel sits in
 * the root pane's layered pane below the content layer. The content pane is made non-opaque so the
 * plot shows through, and a resize listener keeps the panel and its PlotPanel matched to the
 * content pane bounds. Each device gets a SequentialTrace. When the panel joins a displayable
 * hierarchy, addNotify wires each trace to the PlotPanel and to a nested Ch13Data, which acquires
 * the device and fans points out through an EventListenerList. main builds a four-device demo
 * window with a configuration popup.
 */
package gov.velvetro.controls.tools.plot;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.EventListenerList;

public class Channel13 extends JPanel {
	static final long serialVersionUID = -4435832780999273158L;
	
	/**
	 * Two hundred below the frame content layer, so the panel paints beneath the content pane and
	 * its children.
	 */
	private static final Integer BACKGROUND_LAYER =
		new Integer(JLayeredPane.FRAME_CONTENT_LAYER.intValue() - 200);
	
	private final PlotPanel plotPanel;
	private final String[] device;
	private final Trace[] trace;
	private final JRootPane rootPane;
	
	public Channel13(final RootPaneContainer rpc, final String[] data) {
		// With a null layout, plotPanel gets its bounds only from adjustSize.
		super(null);
		plotPanel = new PlotPanel();
		// The names are copied, so later changes to the caller's array do not alter which devices
		// are acquired; device[i] feeds trace[i].
		device = data.clone();
		trace = new Trace[data.length];
		for (int i = 0; i < trace.length; ++i) {
			trace[i] = new SequentialTrace();
		}
		rootPane = rpc.getRootPane();
		rootPane.getLayeredPane().add(this, BACKGROUND_LAYER);
		final Container contentPane = rootPane.getContentPane();
		// Without this the opaque content pane would cover the panel entirely.
		if (contentPane instanceof JComponent) {
			((JComponent) contentPane).setOpaque(false);
		}
		// Sizing follows the root pane here, because the layered pane lays out only its standard
		// children and not this panel.
		rootPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(final ComponentEvent event) {
				adjustSize();
			}
		});
		add(plotPanel);
	}
	
	public PlotPanel getPlotPanel() {
		return plotPanel;
	}
	
	/**
	 * Returns a copy of the array, so callers cannot replace entries, though they share the Trace
	 * objects.
	 */
	public Trace[] getTrace() {
		return trace.clone();
	}
	
	public Trace getTrace(final int i) {
		// An index outside 0 to device count minus one throws ArrayIndexOutOfBoundsException.
		return trace[i];
	}
	
	private void adjustSize() {
		Component contentPane = rootPane.getContentPane();
		// Falls back to the layered pane when there is no content pane.
		if (contentPane == null) {
			contentPane = rootPane.getLayeredPane();
		}
		setBounds(contentPane.getBounds());
		plotPanel.setBounds(contentPane.getBounds());
	}
	
	public void dispose() {
		plotPanel.dispose();
	}
	
	public void addNotify() {
		super.addNotify();
		// This runs on every addNotify, so removing and re-adding the panel starts another set of
		// acquisition jobs and registers each trace again.
		for (int i = 0; i < trace.length; ++i) {
			plotPanel.addPlotListener(trace[i]);
			final Ch13Data d = new Ch13Data(device[i]);
			d.addDataListener(trace[i]);
		}
	}
	
	/**
	 * Uses the same acquisition and timing logic as the package-level Ch13Data. It delivers to any
	 * number of DataListeners registered through addDataListener and logs each clock update to
	 * standard output.
	 */
	private static class Ch13Data {
		private static boolean initialized = false;
		private static long lastSCReset = 0L;
		private final EventListenerList listenerList = new EventListenerList();
		
		public Ch13Data(final String name) {
			try {
				Ch13Data.initialize();
				final DaqJob job = new DaqJob(new AcceleratorSource(),
						new MonitorChangeDisposition(), new FTPRequest(name,
								getClassCode(name), new FTPScope(100.0),
								new MyPlotCallback(this)), new DefaultDataEvent(),
						DaqUser.get(), new DaqJobControl());
				job.start();
			} catch (final AcnetException e) {
				e.printStackTrace();
			} catch (final java.rmi.RemoteException e) {
				e.printStackTrace();
			}
		}
		
		private static int clock_ct = 0;

		private static void initialize() throws AcnetException, RemoteException {
			if (initialized) {
				return;
			}
			synchronized (Ch13Data.class) {
				if (initialized) {
					return;
				}
				// The flag is set before the observer exists, so a failed setup is not retried.
				initialized = true;
			}
			// set up scaling trigger
			final EventDataItem clock_ed = new EventDataItem();
			final DataEventObserver clock_obs = new DataEventObserver() {
				public void update(final DataEvent whatever,
						final DataEvent whichEvent) {
					final long now = java.lang.System.currentTimeMillis();
					if (now > lastSCReset) {
						// Prints the event, a running count and the event's own time in
						// milliseconds before updating the stamp.
						System.out.println("*********************** " + whichEvent
								+ " (" + ++clock_ct + ") " + whichEvent.getDate().getTime() + "*********");
						synchronized (Ch13Data.class) {
							lastSCReset = now;
						}
					}
				}
			};
			clock_ed.add(new ClockEvent(0), clock_obs);
			clock_ed.startObserving(new AcceleratorSource(), 0L);
		}

		public void addDataListener(final DataListener l) {
			listenerList.add(DataListener.class, l);
		}
		
		public void removeDataListener(final DataListener l) {
			listenerList.remove(DataListener.class, l);
		}
		
		private void fireDataListener(final double px, final double py) {
			final Object[] listeners = listenerList.getListenerList();
			// EventListenerList stores alternating class and listener entries, so the loop steps
			// by two from the end and notifies the most recently added listener first.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DataListener.class) {
					((DataListener) listeners[i + 1]).queuePoints(this, px, py);
				}
			}
		}
		
		private void fireDataListener(final double[] points) {
			final Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DataListener.class) {
					((DataListener) listeners[i + 1]).queuePoints(this, points);
				}
			}
		}
		
		private void fireDataListener() {
			final Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == DataListener.class) {
					((DataListener) listeners[i + 1]).queueReset(this);
				}
			}
		}
		
		private static DataEvent getDataEvent(final String name) {
			try {
				return DataEventFactory.stringToEvent(name);
			} catch (final ParseException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		private static ClassCode getClassCode(final String name)
				throws AcnetException, RemoteException {
			return DaqUser.get().getPlotClassCode(FTPRequest.ftpNameToWhatDaq(name));
		}
		
		private long savedReset = 0L;
		private double corr;

		public void plotData(final Object plotId, final Date timestamp,
				final CollectionContext context, final int status,
				final int numExtracted, final long[] timeData,
				final short[] statusFlags, final double[] yData) {
			if (status != 0) {
				return;
			}
			synchronized (Ch13Data.class) {
				// No data is forwarded until the first clock update; after that, a changed stamp
				// fires a reset to every listener before the new cycle's points.
				if (lastSCReset == 0L) {
					return;
				}
				if (lastSCReset != savedReset) {
					fireDataListener();
					// The first sample after a reset lands at x = 0; for example, a reset at 2000
					// ms and timeData[0] = 2050000 µs give corr = -0.05.
					corr = (numExtracted > 0)
							? -(timeData[0] - lastSCReset * 1000L) / 1e6
							: 0;
				}
				savedReset = lastSCReset;
			}
			if (numExtracted > 0) {
				final double[] data = new double[2 * numExtracted];
				for (int i = 0; i < numExtracted; i++) {
					// x is in seconds: the microsecond sample time minus the reset converted to
					// microseconds, divided by a million.
					data[2 * i] = (timeData[i] - savedReset * 1000L) / 1e6 + corr;
					data[2 * i + 1] = yData[i];
				}
				fireDataListener(data);
			}
		}
	}
	
	private static class MyPlotCallback implements PlotCallback, Serializable {
		static final long serialVersionUID = -2850618222171313463L;
		
		private final transient Ch13Data callback;
		
		public MyPlotCallback(final Ch13Data cb) {
			callback = cb;
		}
		
		/**
		 * Forwards the collected data to the owning Ch13Data.
		 */
		public void plotData(final Object id, final Date time,
				final CollectionContext context, final int status,
				final int extracted, final long[] offset, final short[] flags,
				final double[] data) {
			callback.plotData(id, time, context, status, extracted, offset,
					flags, data);
		}
	}
	
	public static void main(final String[] args) throws Exception {
		// Arguments are username then password, and each is null when absent; DaqUser takes the
		// password first.
		final String username = (args.length > 0) ? args[0] : null;
        final String password = (args.length > 1) ? args[1] : null;
        new DaqUser(password, username);
        
        if (args.length > 2) {
        	System.out.println("Ignoring extra args");
        }
        
        // name, range and color are indexed by trace number, so each needs at least as many
        // entries as there are device names below.
        final String[] name = new String[] { "Tev Current", "MI Current",
                "Tev Intensity", "MI Intensity" };
        final double[] range = new double[] { 5000.0, 20000.0, 20.0, 4.0 };
        final Color[] color = new Color[] { Color.green, Color.red,
                Color.yellow, Color.cyan };
        
        final JPopupMenu popupMenu = new JPopupMenu("Configure");
        popupMenu.add("Configure");
        popupMenu.addSeparator();
        
        final JFrame frame = new JFrame();
        final Channel13 channel = new Channel13(frame, new String[] { "T:IRING",
                "I:IB", "T:IBEAM", "I:IBEAMM" });
        final PlotPanel plotPanel = channel.getPlotPanel();
        final Trace[] trace = channel.getTrace();
        for (int i = 0; i < trace.length; ++i) {
            trace[i].setLineWidth(1.0f);
            trace[i].setPlotIcon(null);
            trace[i].setConnect(true);
            // The x range 0 to 55 is in the seconds-since-reset units that Ch13Data produces, and
            // the y range is each device's full scale from range.
            trace[i].setXExtrema(0.0, 55.0);
            trace[i].setMinY(0.0);
            trace[i].setMaxY(range[i]);
            trace[i].setColor(color[i]);
            trace[i].setShortName(name[i]);
            // Each trace's configure action goes into the popup between the header separator and
            // the Exit item.
            popupMenu.add(trace[i].getConfigureAction(plotPanel));
        }
        plotPanel.setOverflowWidth(2 + plotPanel.getOverflowWidth());
        plotPanel.setSweep(true);
        
        final Action exit = new AbstractAction() {
			static final long serialVersionUID = -7815501258712144382L;

			public void actionPerformed(final ActionEvent event) {
                java.lang.System.exit(0);
            }
        };
        exit.putValue(Action.NAME, "Exit");
        popupMenu.addSeparator();
        popupMenu.add(exit);
        
        plotPanel.addMouseListener(new MouseAdapter() {
            // The popup is checked on press, release and click because platforms differ in which
            // mouse event reports the popup trigger.
            public void mousePressed(final MouseEvent event) {
                if (event.isPopupTrigger()) {
                    popupMenu.show(event.getComponent(), event.getX(), event
                            .getY());
                }
            }
            
			public void mouseReleased(final MouseEvent event) {
                if (event.isPopupTrigger()) {
                    popupMenu.show(event.getComponent(), event.getX(), event
                            .getY());
                }
            }
            
			public void mouseClicked(final MouseEvent event) {
                if (event.isPopupTrigger()) {
                    popupMenu.show(event.getComponent(), event.getX(), event
                            .getY());
                }
            }
        });
        
        // pack makes the frame displayable, which triggers Channel13.addNotify and so starts
        // acquisition before the window is shown.
        frame.pack();
        
        // The fixed size replaces the packed one; on a 1920 x 1080 screen the frame is then placed
        // at (735, 390) to center it.
        frame.setSize(450, 300);
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setLocation((screenSize.width - frame.getSize().width) / 2,
                (screenSize.height - frame.getSize().height) / 2);
        
        // Closing the window ends the process, as does the Exit popup item.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle("Channel 13");
        frame.setVisible(true);
        frame.repaint();
	}
}
