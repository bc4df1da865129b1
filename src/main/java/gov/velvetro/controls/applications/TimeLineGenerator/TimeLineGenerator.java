/*
 * Builds the application window and runs its start-up sequence. The constructor calls `setup`,
 * which starts a `StartUp` thread and polls it every 100 ms until that thread sets `isDone`.
 * `StartUp` creates the tabbed pane, the tab control, the shared `global` action, the periodic
 * readback and the compute thread. It then runs operations 1 and 2 on a new `TimelineDisplay` and
 * adds the "Timeline" tab. After that, the window is driven by string messages arriving through
 * `global`: readings refresh the tab, "SwitchFE" rebuilds everything for another source, and other
 * messages update the progress bar or status text.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class TimeLineGenerator extends JControlsFrame {

	/**
	 * Data source index. It is set from a "SwitchFE" message, handed to each new `ComputeThread`,
	 * and its remainder modulo 2 picks the row of readback names.
	 */
	private static int SOURCE;

	/**
	 * True only while a "SwitchFE" rebuild runs; incoming "Readings:Setup" messages are dropped
	 * during that time.
	 */
	private boolean				inProgress;
	
	private JTabbedPane			pane;
	private TabControl			control;
	
	/**
	 * Three-element array of timeline, view and compute, handed as one object to the "Timeline"
	 * tab.
	 */
	private Object []			editStructure;
	
	private TimelineDisplay		timeline;
	
	private ComputeThread		compute;
	
	private AbstractAction		global;
	
	private Periodic			periodic;
	
	/**
	 * Twenty initial view settings. Element 0 is the second parameter of operation 2 at start-up,
	 * and the same array object goes into `editStructure`.
	 */
	private int []				view;

	static {
		SOURCE = 0;
	} 
	
	public static void main(String [] args) {
		// `ApplicationManager.init` runs before the frame is constructed.
		ApplicationManager.init(args);
		new TimeLineGenerator().setVisible(true);
	}
	
	public TimeLineGenerator() {
		
		inProgress = false;

		pane	 = null;
		control  = null;
		
		editStructure = null;
		
		timeline = null;
		
		compute = null;
		
		global	 = null;
		
		periodic = null;

		/* initial view settings */

		view = new int [] {2,
				   		   2,
				   		   2,
				   		   1, 
				   		   1,
				   		   1,
				   		   2,
				   		   0,
				   		   0,
				   		   0,
				   		   0,
				   		   0,
				   		   0,
				   		   0,
				   		   0,
				   		   0,
				   		   4,
				   		   12,
				   		   16,
				   		   16};
		// Registers the exit and archive actions; an exception here is caught and construction
		// continues.
		try {
			jbInit();
		} catch (Exception e) {
		}	
		// Runs the whole start-up sequence on the calling thread before the resize listener is
		// attached.
		setup(
			false);
		
		addComponentListener(new ComponentAdapter() { 
			public void componentResized(ComponentEvent event) {
				resize(event);
			}
		});
	}

	/**
	 * Empties the content pane, and when `reload` is false, rebuilds all state through `StartUp`.
	 * It then adds `pane` back; with `reload` true, the pane already built is reused.
	 */
	private void setup(boolean reload) {
		
		getContentPane().removeAll();

		if (!reload) {

			// The progress bar spins indeterminately for as long as the start-up thread runs.
			progress(true);
			
			StartUp startup = new StartUp();
			startup.start();
			while (!startup.isDone) {
				try {
					Thread.sleep(100);
				} catch (Exception e) { 
				}
			}
			
			progress(false);
			
			// The window's close button does nothing, so shutdown goes through "ExitAllAction",
			// which unregisters the readback first.
			setDefaultCloseOperation(
				JFrame.DO_NOTHING_ON_CLOSE);
		}

		getContentPane().add(
			pane);
		
 		// Sizes the frame to the newly added pane.
 		pack();
 		validate();
 		repaint();
	}

	/**
	 * Last frame size acted on. The -1 start makes the first resize event always count.
	 */
	private int last_width  = -1;
	private int last_height = -1;

	/**
	 * Acts only when the frame size really changed, then passes the whole frame width and height
	 * to every `TimelinePage` among the pane's components.
	 */
	private void resize(ComponentEvent event) {
		Dimension  size = getSize();
		boolean resize = size.width != last_width || size.height != last_height;
		if (resize) {
			last_width  = size.width;
			last_height = size.height;
			
			System.out.println(size.width + " : " + size.height);

			for (int n = 0 ; n < pane.getTabCount() ; n++) {
				Component tc = pane.getComponent(n);
				if (tc instanceof TimelinePage) {
					((TimelinePage)tc).updateSize(size.width, size.height);
				}
				else if (tc instanceof ModulePage) {
				}
				else if (tc instanceof TemplatePage) {
				}
			}
		}
	}
	
	

	/**
	 * Builds the UI and compute state off the calling thread; `setup` polls `isDone` to know when
	 * it has finished.
	 */
	public class StartUp extends Thread {
		protected boolean isDone;
		public StartUp() {
			isDone = false;
		}
		public void run() {
			try {
				
				String [][] rb = null;
				
				// Two rows of six readback names. The row is `source % 2`, so source 3 selects the
				// second row.
				rb = new String [][] {{"X:SCTIME",
								   	   "Z:TLGBDF",
								   	   "Z:TLGBDF",
								   	   "Z:TLGNTF",
								   	   "Z:TLGNTF",
								   	   "Z:TLGSTP"},
								   	  {"G:SCTIME",
								   	   "G:TLGBDF",
								   	   "G:TLGBDF",
								   	   "G:TLGNTF",
								   	   "G:TLGNTF",
								   	   "G:TLGSTP"}};

				pane = new JTabbedPane();
				control = new TabControl(
					pane);
			    
			    // Single action that routes every event from the periodic readback, compute
			    // threads and tab into `action()`.
			    global = new AbstractAction() {
					public void actionPerformed(ActionEvent event) { 
			    		action(
			    			event);
			    	}
			    };
			    
			    /* setup periodic readback */
				
			    if (periodic != null) {
			    	periodic.unregister();
			    }
			    periodic = new Periodic(
			    	global);

			    // The source is set here because `startThread` copies it from the current compute
			    // thread.
			    compute = new ComputeThread(
		    		global);
			    compute.setSource(
			    	SOURCE);

			    /* perform initial computation */

				timeline = new TimelineDisplay(
					new Vector<Object>(),
					new Vector<Object>(),
					new Vector<Object>(),
					new Vector<Object>(),
					new Vector<Object>(),
					new Vector<Object>());
				
				Object [] object = new Object [] {
					new Integer(
						compute.getSource()),
					timeline};

				// Operation 1 fills the timeline for the current source. `waitThread` blocks until
				// it finishes, so operation 2 starts on the filled timeline.
				startThread(					
					1,
					object,
					true);
    			
    			waitThread();
    			
    			startThread(
    				2,
    				new Object [] {timeline, new Integer(view[0])},
    				true);
    			
    			waitThread(); 

				/* pack UI */

    			editStructure = new Object [3];
    			
    			editStructure[0] = timeline;
    			editStructure[1] = view;
    			editStructure[2] = compute;
    			
    			control.setSrcKey("Timeline");						
    			control.setDstKey("Timeline");

    			control.addTab(
    				"Timeline",
    			    editStructure,
    				global);

    			// Registers the six readback names under "Setup", the key that `action()` reads on
    			// each "Readings:Setup" message.
    			periodic.register(
    		   		"Setup",
					1000,
					rb[compute.getSource() % 2],
					new int [] {0,0,1,0,1,0},
					new int [] {0,0,0,0,0,0},
					new int [] {2,2,2,2,2,64},
					new int [] {1,1,1,1,1,32});

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set after the try/catch, so `setup` stops waiting even if start-up threw.
			isDone = true;
		}
	}

	/**
	 * Re-reads the `compute` field on every poll, so it waits on whichever thread `startThread`
	 * created last.
	 */
	private void waitThread() {
		try {
			while (compute.inProgress()) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call replaces `compute` with a fresh `ComputeThread`, since a Java thread can be
	 * started only once. The previous `Compute` object and source are carried over; with no
	 * previous thread, the source is 0.
	 */
	private void startThread(int operation, Object [] parameters, boolean waiting) {
		try {
			Compute compute_process = compute == null ? null : compute.getCompute();
			int source = compute == null ? 0 : compute.getSource();
			compute = new ComputeThread(
				global);
			if (compute_process != null) {
				compute.setCompute(
					compute_process);
			}
			compute.setSource(
				source);
			compute.setOperation(
				operation);
			compute.setParameters(
				parameters);
			compute.setProgress();
			compute.setWaiting(
				waiting);
			compute.start();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	private void progress(boolean yesno) {
		// Does nothing when the frame has no "Progress" widget; otherwise its first child is used
		// as the bar.
		ControlsWidget progress = getWidget(
			"Progress");
		if (progress != null) {
			JControlsProgressBar bar =
				(JControlsProgressBar)progress.getComponents()[0];
			bar.setIndeterminate(
				yesno);
			bar.repaint();
		}
	}

	private void status(String status) {
		ControlsWidget progress = getWidget(
			"Status");
		if (progress != null) {
			progress.setText(
				status);
		}
	}
	
	/**
	 * Events carry a `String` message as their source; the prefix picks the handler and other
	 * sources are ignored.
	 */
	private void action(ActionEvent event) {
		Object object = event.getSource();
		if (object instanceof String) {
			String message = (String)object;
			if (message.startsWith("Readings:Setup")) {
				if (inProgress) {
					return;
				}
				try {
					// The first element stored under "Setup" is the array of readings forwarded to
					// the tab control.
					double [] values = (double [])
						periodic.get("Setup")[0];
					control.update(
						values);
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
			else if (message.startsWith("SwitchFE")) {
				// For "SwitchFE: 3", splitting on ':' gives " 3", which trims to source 3;
				// start-up then reruns with `inProgress` set.
				inProgress = true;
				SOURCE = Integer.parseInt(
						message.split(
							":")[1].trim());
				setup(
					false);
				inProgress = false;
			}
			else if (message.startsWith("StartProgress")) {
				progress(
					true);
			}
			else if (message.startsWith("EndProgress")) {
				progress(
					false);
			}
			else if (message.startsWith("Status:")) {
				// Only the text up to the next colon is shown: "Status:Ready:ok" shows "Ready".
				status(
					message.split(
						":")[1]);
			}
		}
	}

	protected void jbInit() throws Exception {
		
		/* action mappings */
		
	    getActionMap().put(
	    	"ExitAllAction",
	    	new AbstractAction() {
				public void actionPerformed(ActionEvent event) { 
			    	// Unregisters the readback before the JVM exits.
			    	periodic.unregister();
		    		System.exit(0);
				}
	        }
	    );
	    
	    getActionMap().put(
	    	"ArchiveAction",
	    	new AbstractAction() {
				public void actionPerformed(ActionEvent event) { 
			    	archive();
				}
	        }
	    );
	}

	/**
	 * Starts operation 4 for the current source and returns without calling `waitThread`.
	 */
	private void archive() {
		startThread(					
			4,
			new Object [] {new Integer(
				compute.getSource())},
			true);		
	}
}
