package gov.velvetro.controls.framework;

import gov.velvetro.controls.framework.helpers.ControlsDialogAction;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.helpers.GUIDescriptor;
import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;
import gov.velvetro.controls.framework.helpers.OperationCancelledException;
import gov.velvetro.controls.framework.helpers.PersistentWindow;
import gov.velvetro.controls.framework.helpers.WidgetFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Base class for application dialogs that does all routine work, such as
 * loading resources, creating all GUI and other components using GUI descriptor, etc.
 */
public abstract class AbstractControlsDialog extends JDialog implements ControlsWindowInterface, PersistentWindow {
	/**
	 * Storage for the GUI descriptors, one per concrete dialog class.
	 */
	private static final Map guiPool = new HashMap();
	/**
	 * Parent component reference
	 */
	private Component parent;
	/**
	 * Class hierarchy of this instance 
	 */
	private Class[] hierarchy;
	/**
	 * GUI descriptor
	 */
	private GUIDescriptor gui = null;
	/**
	 * Framework logger
	 */
	private final Logger logger = Logger.getLogger("gov.velvetro.controls.framework");
	/**
	 * Standard window actions 
	 */
	private ControlsDialogAction standardAction = null;
	/**
	 * Operation performed when the dialog is closed
	 */
	private int disposeOnClose = WindowConstants.DISPOSE_ON_CLOSE;
	/**
	 * Application action map
	 */
	private ActionMap actionMap = null;
	/**
	 * Widget factory
	 */
	private WidgetFactory widgetFactory;
    /**
     * Our content pane. Derived classes can manipulate it.
     */
    private Container contentPane = new JPanel();
    /**
     * Button bar component ID
     */
    private String buttonBarID = null;
    /**
     * [INTERNAL] Visible on startup flag
     */
    private boolean visibleOnStartup = true;
    /**
     * [INTERNAL] Restore size flag
     */
    private boolean restoreSize = true;    
    /**
     * [INTERNAL] Restore location flag
     */
    private boolean restoreLocation = true;
    /**
     * [INTERNAL] Default action
     */
    private String defaultAction = null;
    /**
     * [INTERNAL] Cancel action
     */
    private String cancelAction = null;
    /**
     * [INTERNAL] Close action
     */
    private String windowAction = null;
    /**
     * Button bar component
     */
    private JComponent buttonBar = null;
    /**
     * Window adapter
     */
    private WindowListener windowAdapter = new ControlsDialogWindowAdapter();


    /**
     * Constructor with the JFrame as a parameter
     * @param owner JFrame
     */
    public AbstractControlsDialog(JFrame owner) {
    	super(owner);
    	start(owner);
    }

    /**
     * Constructor with the JDialog as a parameter
     * @param owner JDialog
     */
    public AbstractControlsDialog(JDialog owner) {
    	super(owner);
    	start(owner);
    }

    /**
     * Constructor with any Component as a parameter. The frame will be searched 
     * automatically.
     * @param comp Component
     */
    public AbstractControlsDialog(Component comp) {
    	// Owner is the component's frame, but parent keeps the original component, which is used
    	// for location save and restore.
    	super(JOptionPane.getFrameForComponent(comp));
    	start(comp);
    }
    
    /**
     * Start work
     * @param comp Component
     */
    private void start(Component comp) {
    	parent = comp;
    	// Every dialog requires the ApplicationManager to be initialized first, otherwise the
    	// whole process exits with status -1.
    	if (!ApplicationManager.isInitialized()) {
			System.err.println("*** FATAL ERROR IN APPLICATION FRAMEWORK ***");
			System.err.println("*** APPLICATION MANAGER NOT INITIALIZED!");
			System.exit(-1);
    	}
    	// Swing must never close the window by itself. The adapter applies disposeOnClose after
    	// the window action has had a chance to veto.
    	super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		long t0 = System.currentTimeMillis();
		// collect the hierarchy
		List lst = new LinkedList();
		Class cls = getClass();
		// Builds the hierarchy from the concrete class up to AbstractControlsDialog, which always
		// ends up as the last element.
		while (!cls.equals(AbstractControlsDialog.class)) {
			lst.add(cls); cls = cls.getSuperclass();
		}
		lst.add(cls);
		hierarchy = (Class[])lst.toArray(new Class[0]);
		try {
			// Descriptors are shared per concrete class: only the first instance reads the XML,
			// and later instances reuse the same object.
			if (guiPool.containsKey(getClass())) {
				// GUI is pooled already
				gui = (GUIDescriptor)guiPool.get(getClass());
			}
			else {
				// load GUI
				gui = new GUIDescriptor();
				// Load from base to concrete, so the XML of a subclass is appended after that of
				// its ancestors. Each file is named ShortClassName.xml next to its class; absent
				// files are skipped.
				for (int i = hierarchy.length - 1; i >= 0; i--) {
					URL res = hierarchy[i].getResource(AbstractControlsFrame.getShortClassName(hierarchy[i])+"."+"xml");
					if (res == null) continue;
					long t = gui.appendData(res);
					logger.log(Level.FINE,"GUI descriptor "+res+" loaded",new Long(t));
				}
				// put it into the registry
				guiPool.put(getClass(),gui);
			}
			// create actions
			standardAction = new ControlsDialogAction(this);
			// Must follow creation of standardAction, since setActionMap fills the map through it.
			// Null gives a fresh map holding only the standard actions.
			setActionMap(null);
			// window listeners
			addWindowListener(windowAdapter);
			// widget factory
			widgetFactory = new WidgetFactory(this);
			widgetFactory.setComponentAttributes(this,"dialog",gui.getAttributes());
			// call initialization
			long t00 = System.currentTimeMillis();
			// jbInit runs before initInternal so the subclass can set the button bar ID, default
			// and cancel actions, content and startup visibility before they are consumed.
			jbInit();
			logger.log(Level.FINE,"User's initialization completed",new Long(System.currentTimeMillis() - t00));
			t00 = System.currentTimeMillis();
			initInternal();
		}
		catch (Exception exc) {
			// Any exception while loading or initializing ends the process.
			System.err.println("*** FATAL ERROR IN APPLICATION FRAMEWORK ***");
			System.err.println("*** BAD FRAME INITIALIZATION!");
			logger.log(Level.SEVERE,"Bad frame initialization",exc);
			System.exit(-1);
		}
		logger.log(Level.CONFIG,"Initialization completed",new Long(System.currentTimeMillis() - t0));
    }

    /**
     * Set desired dispose on close operation
     */
    public void setDefaultCloseOperation(int op) {
    	// Only records the choice. It is applied in ControlsDialogWindowAdapter.windowClosing, not
    	// by Swing.
    	disposeOnClose = op;
    }

    /**
     * @see setDefaultCloseOperation
     */
    public int getDefaultCloseOperation() {
    	return disposeOnClose;
    }
    
    /**
	 * Get the application action map
	 */
	public ActionMap getActionMap() {
		return actionMap;
	}

	/**
	 * Merge application actions with standard
	 * @param amap ActionMap
	 */
	public void setActionMap(ActionMap amap) {
		// A supplied map is filled with the standard actions and kept as the map.
		actionMap = amap == null ? new ActionMap() : amap;
		standardAction.fillActionMap(actionMap);
	}

	/**
     * Get GUI descriptor
     */
    public GUIDescriptor getGUIDescriptor() {
    	return gui;
    }

    /**
     * Get image icon that is referenced by the resource string
     * @param res String
     */
    public ImageIcon getImageIcon(String res) {
    	if (res == null) return null;
    	URL url = null;
    	// http and https strings are treated as absolute URLs, and a malformed one yields null.
    	// Anything else is looked up as a class resource.
    	if (res.toLowerCase().startsWith("http://") || res.toLowerCase().startsWith("https://")) {
    		try {
    			url = new URL(res);
    		}
    		catch (Exception exc) { }
    	}
    	else {
    		url = getResource(res);
    	}
    	if (url == null) return null;
    	return new ImageIcon(url);
    }
    
    /**
     * Get resource
     */
    public URL getResource(String res) {
		// Searches from AbstractControlsDialog down to the concrete class, so a resource beside an
		// ancestor wins over the same name beside a subclass.
		for (int i = hierarchy.length - 1; i >= 0; i--) {
			URL url = hierarchy[i].getResource(res);
			if (url != null) return url;
		}
		return null;
    }
    
    /**
     * Overridden by derived class. Creates application GUI.
     * @throws Exception
     */
    protected abstract void jbInit() throws Exception;
    
    /**
     * Construct internal portion of the GUI
     * @throws Exception
     */
    private void initInternal() throws Exception {
    	// create GUI
    	super.getContentPane().setLayout(new BorderLayout());
    	// create button bar if it's necessary
    	if (buttonBarID != null) {
    		buttonBar = (JComponent)createComponent(buttonBarID);
    		super.getContentPane().add(buttonBar,BorderLayout.SOUTH);
    		// Only direct children of the button bar are checked. The button whose action command
    		// equals defaultAction becomes the root pane default button.
    		for (int i = 0; i < buttonBar.getComponentCount(); i++) {
    			Component comp = buttonBar.getComponent(i);
    			if (comp instanceof JButton) {
    				String a = ((JButton)comp).getActionCommand();
    				if (a != null && a.equals(defaultAction)) {
    					((JButton)comp).setDefaultCapable(true);
    					getRootPane().setDefaultButton((JButton)comp);
    				}
    			}
    		}
    	}
    	// set cancel for the window
    	if (getCancelAction() != null) {
    		// The listener is registered toolkit-wide and sees key events of every window, so it
    		// filters to this dialog below.
    		getToolkit().addAWTEventListener(new AWTEventListener() {
    				public void eventDispatched(AWTEvent ev) {
    					// Reacts only to the key-pressed event for Escape.
    					if (((KeyEvent)ev).getKeyChar() != KeyEvent.VK_ESCAPE || ev.getID() != KeyEvent.KEY_PRESSED) return;
    					Object obj = ev.getSource();
    					if (!(obj instanceof Component)) return;
    					Container cont = ((Component)obj).getParent();
    					// Walk up the parent chain; events whose source is not inside this dialog
    					// are ignored.
    					while (cont != null && !cont.equals(AbstractControlsDialog.this)) {
    						cont = cont.getParent();
    					}
    					if (cont == null) return;
    					try {
    						// Exceptions from the cancel action, including a name missing from the
    						// map, are swallowed.
    						getActionMap().get(getCancelAction()).actionPerformed(new ActionEvent(AbstractControlsDialog.this,0,getCancelAction()));
    					}
    					catch (Exception exc) { }
    				}
    			},
    			AWTEvent.KEY_EVENT_MASK
    		);
    	}
    	// create user's containers
    	super.getContentPane().add(contentPane,BorderLayout.CENTER);
    	// restore
    	GUIPersistencyManager.restore(this);
    	// show
    	if (isVisibleOnStartup()) setVisible(true);
    }

    /**
     * Get the widget with the given ID from the widget factory
     * @param id String
     */
    public ControlsWidget getWidget(String id)
	{
    	return widgetFactory.getWidget(id);
    }
    
    /**
     * Get our content pane from there
     */
    public Container getContentPane() {
    	// Subclasses add to this inner panel, placed in CENTER. Internal code uses
    	// super.getContentPane() for the real pane.
    	return contentPane;
    }

    /**
     * Get visible on startup flag.
     * @see setVisibleOnStartup
     * @return boolean
     */
    public boolean isVisibleOnStartup() {
    	return visibleOnStartup;
    }

    /**
     * Desides whether the dialog is immediately visible or kept hidden. By default
     * dialogs are visible.
     * @param on boolean
     */
    public void setVisibleOnStartup(boolean on) {
    	visibleOnStartup = on;
    }

    /**
     * Get button bar component ID if defined.
     * @see setButtonBarID
     */
    public String getButtonBarID() {
    	return buttonBarID;
    }

    /**
     * Set button bar to the dialog. By default, there is no button bar.
     * If the button bar component ID is specified, the button bar will be
     * constructed as the bottom container of the dialog.
     * @param id String
     */
    public void setButtonBarID(String id) {
    	buttonBarID = id;
    }

    /**
     * @see setRestoreSize
     */
    public boolean isRestoreSize() {
    	return restoreSize;
    }

    /**
     * If restore size flag is on, the dialog will restore its previously used
     * size when created.
     * @param on boolean
     */
    public void setRestoreSize(boolean on) {
    	restoreSize = on;
    }

 	/**
     * @see setRestoreLocation
     */
	public boolean isRestoreLocation() {
		return restoreLocation;
	}

   /**
    * If restore location flag is on, the dialog will restore its previously used
    * location when created.
    * @param on boolean
    */
    public void setRestoreLocation(boolean on) {
    	restoreLocation = on;
    }

   /**
    * Helper method to create components from the resource descriptor. The
    * component should be added to the content pane afterwards.
    * @param id String
    * @throws Exception
    */
    protected Component createComponent(String id) throws Exception {
    	return widgetFactory.createComponent(id);
    }

    /**
     * Helper method to create components from the resource descriptor. The
     * component is added to the content pane, too.
     * @param id String
     * @param constraints Object
     * @throws Exception
     */
    public void addComponent(String id,Object constraints) throws Exception {
    	getContentPane().add(createComponent(id),constraints);
    }

    /**
     * Save dialog information
     */
    public void saveWindow() {
		// Only the parts enabled by the restore flags are saved; location is stored relative to
		// parent.
		if (isRestoreSize()) GUIPersistencyManager.saveSize(this);
		if (isRestoreLocation()) GUIPersistencyManager.saveLocation(this,parent);
    }

    /**
    * Restore the dialog with previosly saved information
    */
    public void restoreWindow() {
		if (isRestoreSize()) GUIPersistencyManager.restoreSize(this,getDefaultSize());
		if (isRestoreLocation()) GUIPersistencyManager.restoreLocation(this,parent);
    }

    /**
     * Save dialog GUI picture
     */
    private void saveDialog() {
    	// Persistence errors are ignored so closing always proceeds.
    	try {
    		GUIPersistencyManager.save(this);
    	}
    	catch (Exception exc) { }
    }
    
    /**
     * Generate the window closing event
     */
    public void close() {
    	// The null event skips the window action and its veto, so the dialog is saved and then
    	// hidden or disposed directly.
    	windowAdapter.windowClosing(null);
    }
    
   	/**
	 * Set default action for the button bar.
	 */
	public void setDefaultAction(String action) {
		defaultAction = action;
	}

	/**
	 * Get default action for the button bar.
	 */
	public String getDefaultAction() {
		return defaultAction;
	}

	/**
	 * Set the action performed when Escape is pressed in the dialog.
	 */
	public void setCancelAction(String action) {
		cancelAction = action;
	}


	/**
	 * Get the action performed when Escape is pressed in the dialog.
	 */
	public String getCancelAction() {
		return cancelAction;
	}

	/**
	 * Set the action performed when the user closes the window.
	 */
	public void setWindowAction(String action) {
		windowAction = action;
	}

	/**
	 * @see setWindowAction
	 */
	public String getWindowAction() {
		return windowAction;
	}

	/**
     * Get default size of the dialog. 
     * @return Dimension
     */
    public abstract Dimension getDefaultSize();


	class ControlsDialogWindowAdapter extends WindowAdapter {
		/**
		 * Close the opened dialog.
		 */
		public void windowClosing(WindowEvent e) {
			// For a real close, the window action runs first. OperationCancelledException vetoes
			// the close, and nothing is saved or disposed.
			if (e != null) {
				try {
					standardAction.doAction(getWindowAction(),new ActionEvent(AbstractControlsDialog.this,0,getWindowAction()));
				}
				catch (OperationCancelledException exc) {
					// operation is vetoed, just return
					return;
				}
			}
			saveDialog();
			// dispose it
			switch (disposeOnClose) {
			case WindowConstants.DO_NOTHING_ON_CLOSE:
				break;
			case WindowConstants.HIDE_ON_CLOSE:
				setVisible(false);
				break;
			case WindowConstants.DISPOSE_ON_CLOSE:
			// Value 3 (EXIT_ON_CLOSE) is treated like dispose; the process is not exited here.
			case 3:
				dispose();
				break;
			}
		}
	}
}
