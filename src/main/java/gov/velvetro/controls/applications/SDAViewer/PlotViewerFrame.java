/*
 * Lets the user pick snapshots from an SDASnapTreePanel, optionally narrow them to a saved plot
 * view, and hand them to an SDASnapBinaryDataGetter that fills a SnapPlotGUI inside a
 * PlotPanelFrame. The getter is created by reflection. jbInit builds the tree panel and a hidden
 * PlotViewEditorFrame, and the constructor then registers named actions that forward to the tree
 * panel, the editor or this class. The wasStarted flag is set by plot and cleared by stop or by
 * the getter's completion callback. While it is set, no second job starts, and it drives which of
 * the Plot and Stop widgets is enabled.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

public class PlotViewerFrame extends JControlsFrame implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * When true, every plot request builds a new PlotPanelFrame instead of reusing plotFrame;
	 * PopupAction flips it.
	 */
	private boolean isOnSameFrame = false;
	
	/**
	 * Initialises the application framework with the command-line arguments before the frame is
	 * built; the frame makes itself visible in jbInit, and closing it ends the process.
	 */
	public static void main(String args[] ) {
		ApplicationManager.init(args) ;
		PlotViewerFrame frame = new PlotViewerFrame();
		frame.setDefaultCloseOperation( javax.swing.JFrame.EXIT_ON_CLOSE );
	}
	
	/**
	 * The body dereferences viewEditor, which is assigned only in jbInit, so jbInit must already
	 * have run when this body starts.
	 */
	public PlotViewerFrame() {
		getActionMap().put("AddTreeAction", new AbstractAction("add to tree") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				ng.addTree_actionPerformed(ae);
			}
		});
		
		getActionMap().put("ReloadAction", new AbstractAction("reload tree") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				ng.reloadTree_actionPerformed(ae);
			}
		});
		
		getActionMap().put("PlotAction", new AbstractAction("plot") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				plot_actionPerformed(ae);
			}
		});
		
		getActionMap().put("StopAction", new AbstractAction("stop") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				stop_actionPerformed(ae);
			}
		});
		
		getActionMap().put("ViewEditorAction", new AbstractAction("view editor") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				viewEditor.setVisible(true);
			}
		});
		
		getActionMap().put("OpenViewAction", new AbstractAction("load view") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				// Runs the editor's own load action, then keeps the loaded view so the next plot
				// is filtered by it.
				viewEditor.getEditorPanel().getLoadViewAction().actionPerformed(null);
				plotView = viewEditor.getEditorPanel().getView();
				// With no plot frame yet, the check widgets are set later, when
				// plot_actionPerformed creates the frame from plotView.
				if( plotFrame == null ) return;
				plotFrame.getWidget("Invert").setSelected("true".equals(plotView.getAttributeValue("invertY")));
				plotFrame.getWidget("ARCheck").setSelected("true".equals(plotView.getAttributeValue("absolute")));
			}
		});
		
		getActionMap().put("SaveViewAction", new AbstractAction("save view") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				viewEditor.getEditorPanel().getSaveViewAction().actionPerformed(null);
			}
		});
		
		getActionMap().put("ClearViewAction", new AbstractAction("clear view") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				// The same null goes to plotView and to the editor, so later plots are no longer
				// filtered.
				viewEditor.getEditorPanel().setView( plotView = null );
			}
		});
		
		getActionMap().put("PopupAction", new AbstractAction("pop up window") {
			private static final long serialVersionUID = 1010L;
			public void actionPerformed( ActionEvent ae ) {
				System.out.println("popup window old=" + isOnSameFrame);
				isOnSameFrame = !isOnSameFrame;
			}
		});
		
		AbstractAction aa = new AbstractAction("set view from editor") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed( ActionEvent ae ) {
				plotView = viewEditor.getEditorPanel().getView();
			}
		};
		
		// One action instance is registered on both frames, so the editor's SetView widget,
		// enabled next, updates this frame's plotView.
		getActionMap().put("SetViewFromEditorAction", aa);
		viewEditor.getActionMap().put("SetViewFromEditorAction", aa);
		viewEditor.getWidget("SetView").setEnabled(true);
	}
	
	protected void jbInit() {
		try {
			java.util.ResourceBundle rb =
				java.util.ResourceBundle.getBundle( 
						"gov.velvetro.controls.applications." +
						"SDAViewer.SnapViewerII");
			// If the bundle or key is missing, getterClass stays null and the Class.forName call
			// in plot or stop throws, which those methods catch and print.
			getterClass = rb.getString( "getter" );
		} catch (java.util.MissingResourceException E) {			
			E.printStackTrace();
		}
		
		ng = new SDASnapTreePanel();
		
		getContentPane().setLayout( new GridBagLayout() );
		setTitle( "Plot Viewer" );
		getContentPane().add(
					ng,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, 
					GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		
		setSize( 640, 480 );
		setVisible( true );
		
		viewEditor = new PlotViewEditorFrame();
		viewEditor.setVisible(false);
		viewEditor.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent we ) {
				// Closing the editor copies its view into plotView only on a Yes answer; any other
				// answer keeps the previous view.
				if( javax.swing.JOptionPane.showConfirmDialog( PlotViewerFrame.this, "Set the view from editor?", "set view", 
						javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE ) != javax.swing.JOptionPane.YES_OPTION ) return;
				plotView = viewEditor.getEditorPanel().getView();
			}
		});
	}
	
	private String getterClass;
	SDASnapTreePanel ng;
	private PlotPanelFrame plotFrame = null;
	private SDASnapBinaryDataGetter getter;
	private PlotViewEditorFrame viewEditor;
	private SnapPlotGUI plotWindow;
	
	/**
	 * Job-completed callback, registered on the getter through setJobCompletedListener. It pauses
	 * 200 ms and clears wasStarted so a new plot may start. It then autoscales both axes of the
	 * current plot window and swaps the Plot and Stop widgets back.
	 */
	public void actionPerformed( ActionEvent ae ) {
		try { Thread.sleep( 200 ); } catch (Exception e ) {}
		wasStarted = false;
		plotWindow.autoscaleX_actionPerformed(null);
		plotWindow.autoscaleYTraces_actionPerformed(null);
		getWidget("Plot").setEnabled( true );
		getWidget("Stop").setEnabled( false );
	}
	
	private void plot_actionPerformed( ActionEvent ae) {
		// filter detaches elements from this tree in place, so selectedSnaps itself is what gets
		// plotted.
		org.jdom.Element selectedSnaps = ng.getSelectedSnaps(); 
		
		if( plotView != null ) {
			filter(plotView,selectedSnaps);
		}
		
		// Checked after filtering, so a selection whose entries all fall outside the view ends at
		// the error dialog.
		if( !isEmpty( selectedSnaps ) ) {
			// A frame is built on first use, or on every request while isOnSameFrame is true; the
			// new frame's Invert and ARCheck widgets start from the view's invertY and absolute
			// attributes.
			if( plotFrame == null || isOnSameFrame ) {
				plotFrame = new PlotPanelFrame();
				plotFrame.setDefaultCloseOperation( PlotPanelFrame.HIDE_ON_CLOSE );
				plotFrame.setSize( 800, 600 );
				plotWindow = plotFrame.getPlotPanel();
				if( plotView != null ) {
					plotFrame.getWidget("Invert").setSelected("true".equals(plotView.getAttributeValue("invertY")));
					plotFrame.getWidget("ARCheck").setSelected("true".equals(plotView.getAttributeValue("absolute")));
				}
			}
			
			plotFrame.setVisible(true);
			// While a job runs, a repeated Plot only shows the frame; no second job starts.
			if( wasStarted ) return;
			
			plotWindow.removeAllTraces();
			
			try {
				// Created once by reflection from the bundle's class name, then kept for later
				// requests and for stop.
				if( getter == null ) {
					getter = (SDASnapBinaryDataGetter) Class.
					forName(getterClass).newInstance();
					getter.setJobCompletedListener(this);
				}
				
				getter.startJob( new org.jdom.Document(selectedSnaps),
						plotWindow );
			} catch( Exception e ) {
				e.printStackTrace();
			}
			
			wasStarted = true;
			getWidget("Plot").setEnabled( false );
			getWidget("Stop").setEnabled( true );
		} else {
			javax.swing.JOptionPane.showMessageDialog(this, 
					"No snapshots or ftp's found in selection\nor all of them does not qualify for this view",
					"plot request is empty", javax.swing.JOptionPane.ERROR_MESSAGE );
		}
	}
	
	private org.jdom.Element plotView = null;
	
	/**
	 * Removes from request every ftp or snap element with no counterpart in the view pv; nothing
	 * is removed when either tree has no ftp or snap at all. A match needs three things. Name must
	 * equal the view element's name ignoring case. Ca must exactly equal the ca of the view
	 * element's parent. Owner must equal the name of the view element's grandparent ignoring case.
	 * Example: request snap name=BPM1 ca=3 owner=S7 survives if the view holds snap name=bpm1
	 * under a case with ca=3 under a shot named s7.
	 */
	private void filter(org.jdom.Element pv,org.jdom.Element request) {
		if( !isEmpty(pv) && !isEmpty(request) ) {
			java.util.List<org.jdom.Element> l=PlotViewsEditor.getAllElements(request,"ftp");
			l.addAll(PlotViewsEditor.getAllElements(request,"snap"));
			java.util.List<org.jdom.Element> filter=PlotViewsEditor.getAllElements(pv,"ftp");
			filter.addAll(PlotViewsEditor.getAllElements(pv,"snap"));
			java.util.Iterator<org.jdom.Element> iter = l.iterator();
			while( iter.hasNext() ) {
				org.jdom.Element el = iter.next();
				boolean notNeeded = true;
				java.util.Iterator<org.jdom.Element> jter = filter.iterator();
				while( jter.hasNext() ) {
					org.jdom.Element f = jter.next();
					if( el.getAttributeValue("name").equalsIgnoreCase(f.getAttributeValue("name")) &&
						el.getAttributeValue("ca").equals(f.getParent().getAttributeValue("ca")) &&
						el.getAttributeValue("owner").equalsIgnoreCase(f.getParent().getParent().getAttributeValue("name"))) {
						notNeeded = false;
						break;
					}
				}
				if( notNeeded ) {
					// Dropped from both the working list and the document, so the caller's tree
					// shrinks.
					iter.remove();
					el.detach();
				}
			}
		}
	}
		
	
	/**
	 * True for null or when no ftp or snap element exists at any depth below el; el itself is not
	 * counted.
	 */
	private boolean isEmpty( org.jdom.Element el ) {
		if( el == null ) return true;
		java.util.List<org.jdom.Element> l = PlotViewsEditor.getAllElements(el,"ftp");
		if( l.size() == 0 ) {
			l = PlotViewsEditor.getAllElements(el,"snap");
			return l.size() == 0;
		} else {
			return false;
		}
	}
	
	private boolean wasStarted = false;
	
	/**
	 * Stops the getter's jobs only while one runs, creating the getter first if needed. It always
	 * resets wasStarted and the Plot and Stop widgets, so it also acts as a reset when nothing
	 * runs.
	 */
	protected void stop_actionPerformed( ActionEvent ae ) {
		if( wasStarted ) { 
			try {
				if( getter == null ) {
					getter = (SDASnapBinaryDataGetter) Class.
					forName(getterClass).newInstance();
					getter.setJobCompletedListener(this);
				}
				
				getter.stopJobs();
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
		wasStarted = false;
		getWidget("Plot").setEnabled( true );
		getWidget("Stop").setEnabled( false );
	}
}
