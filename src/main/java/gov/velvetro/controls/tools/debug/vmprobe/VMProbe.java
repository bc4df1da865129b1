/*
 * Provides a Swing window that attaches to a remote JVM over a socket debugger connection and
 * shows that JVM's classes and threads in a tree. From there the user can inspect fields, stack
 * frames and threads, or replace a class's bytecode. Connecting picks a socket attaching
 * connector, registers class-prepare and thread start/death requests, and starts an EventHandler
 * thread. That thread reads the debuggee's event queue and feeds new classes and threads into the
 * tree. Selecting a tree node rebuilds the right-hand content panel, and only a class selection
 * enables the reload menu item. Disconnecting stops the handler thread before disposing of the VM
 * mirror, whether it is triggered from the menu, by VM death or by the shutdown hook.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.ClassType;
import com.sun.jdi.InterfaceType;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PathSearchingVirtualMachine;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.VirtualMachineManager;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.ClassUnloadEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.EventQueue;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.ModificationWatchpointEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.ThreadStartEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.event.WatchpointEvent;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.ThreadDeathRequest;
import com.sun.jdi.request.ThreadStartRequest;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
* Builds and manages the user interface
*/
public class VMProbe extends JFrame implements TreeSelectionListener {
	
    private static final long serialVersionUID = 1L;

	/**
	 * Target port; the no-argument constructor sets it to 9000, and it is reused by the title, the
	 * connect dialog and error messages.
	 */
	int portNumber;
	String hostName;
	/**
	 * Mirror of the attached debuggee; null whenever there is no connection, which is what
	 * connected() tests.
	 */
	VirtualMachine vm;
	JSplitPane splitter;
	VMProbeTree vmProbeTree;
	JPanel contentPanel;
	Toolkit toolkit; 
	/**
	 * Frame size in pixels, used both for the size and to centre the window on screen.
	 */
	final int width = 850;
	final int height = 650;
	/**
	 * Background reader of the debuggee's event queue; it exists only while connected and is
	 * cleared before disconnect() in vmDeathEvent.
	 */
	EventHandler eventHandler = null;
	Action connectAction;
	Action disconnectAction;
	Action reloadClassAction;
	Action exitAction;
	/**
	 * Class that a reload replaces; it is set only when a ClassType is selected in the tree, and
	 * that is also when the reload item is enabled.
	 */
	ClassType selClass = null;
	JMenuItem reloadClassMenuItem;
	/**
	 * Last file chosen for a reload; passing a file to setCurrentDirectory makes the chooser open
	 * in that file's parent directory.
	 */
	File lastReloadFileSel = null;
    
    /**
    * Builds the user interface without connecting to a JVM.
    */
    public VMProbe() {
		super();
		vm = null;

		// The hook calls disconnect() when the JVM exits, so the debuggee is released even after
		// System.exit from the Exit menu or window close.
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());

		hostName = "localhost";
		portNumber = 9000;
	
		// Create the VMProbeTree
		vmProbeTree = new VMProbeTree();
		vmProbeTree.addTreeSelectionListener( this );
		
		// add vmProbeTree to the scrollpane
		JScrollPane scrollPane = new JScrollPane(vmProbeTree);

		// content panel - shows field details, etc
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		
		// splitter - separates scroll pane and content panel
		splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, contentPanel);

		// splitter behaviour
		splitter.setOneTouchExpandable(true);
		splitter.setContinuousLayout(false);
		splitter.setResizeWeight(0.30);

		//add splitter to frame
		getContentPane().add(splitter, "Center");

		// set frame size and position it
		toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Centres the frame; for example, a 1920x1080 screen gives x = (1920-850)/2 = 535 and y =
		// (1080-650)/2 = 215.
		setBounds((int) ((screenSize.getWidth() - width)/2), (int) ((screenSize.getHeight() - height)/2), width, height);

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		// Build the menu
		setupMenu();
		
		// The frame is shown before any connection attempt, so the two-argument constructor's
		// error dialog has a visible parent.
		setVisible(true);
		
		// update the frame title
		updateTitle();
    }

    /**
    * Connects to the specified host and port, displaying
    * the completed Tree.  Shows an error message if the connection
    * attempt was unsuccessful.
    */	
    public VMProbe(String hostName, int portNumber) {
		// Builds and shows the UI first; a failed connect leaves the window open in the "No
		// connection" state with an error dialog on top.
		this();		// build UI
	
		try {
			connect(hostName, portNumber);		// establish debugger connection
			updateTitle();
		} catch (Exception e ) {
			updateTitle();
			// show message
			showConnectErrorMessage(e.getMessage());
		}
    }

    /**
    * Setup the menu.
    */
    private void setupMenu() {
		JMenuBar mb = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenuItem item;
		fileMenu.add(item = new JMenuItem());
		// Each Action supplies its item's label and mnemonic; the action is kept in a field as
		// well as on the item.
		item.setAction(connectAction = new ConnectAction());
		fileMenu.add(item = new JMenuItem());
		item.setAction(disconnectAction = new DisconnectAction());
		fileMenu.addSeparator();
		fileMenu.add(reloadClassMenuItem = new JMenuItem());
		reloadClassMenuItem.setAction(reloadClassAction = new ReloadClassAction());
		// Reloading needs a selected class, so the item starts disabled and valueChanged toggles
		// it.
		reloadClassMenuItem.setEnabled(false);
		fileMenu.addSeparator();
		fileMenu.add(item = new JMenuItem());
		item.setAction(exitAction = new ExitAction());
		
		mb.add(fileMenu);
		
		setJMenuBar(mb);
	}
    /**
    * Display a connect error dialog, passing on the error message as well
    * @param msg Failure message passed on to client
    */
    private void showConnectErrorMessage(String msg) {
		// show message
		JOptionPane.showMessageDialog(this, "Unable to connect to " + hostName + ":" + portNumber + " - " + msg, "VMProbe", JOptionPane.ERROR_MESSAGE);
    }

    /**
    * Connects to the specified host and port.
    */
    public void connect(String hostName, int portNumber) throws IOException, IllegalConnectorArgumentsException {
		// Stored before attach() because attach reads these fields, and error messages report them
		// if the attempt fails.
		this.hostName = hostName;
		this.portNumber = portNumber;
		// This temporary title is replaced by updateTitle(), which each caller runs after connect
		// returns or throws.
		setTitle("Connecting to " + hostName + ":" + portNumber + " ...");
		attach();
					
		// Set up ClassPrepare event request
		ClassPrepareRequest cpr = vm.eventRequestManager().createClassPrepareRequest();
		// SUSPEND_NONE keeps debuggee threads running while class and thread events are reported.
		cpr.setSuspendPolicy(EventRequest.SUSPEND_NONE);
		cpr.enable();
			
		// add a ThreadStart request
		ThreadStartRequest tsr = vm.eventRequestManager().createThreadStartRequest();
		tsr.setSuspendPolicy(EventRequest.SUSPEND_NONE);
		tsr.enable();
		
		ThreadDeathRequest tdr = vm.eventRequestManager().createThreadDeathRequest();
		tdr.setSuspendPolicy(EventRequest.SUSPEND_NONE);
		tdr.enable();
				
		// The handler thread starts only after the requests are enabled, so it reads their events
		// from its first queue read.
		eventHandler = new EventHandler(vm);
			
		// set the vm in the VMProbeTree and connect it
		vmProbeTree.connect(vm);

    }

    /**
    * Disconnect from the current connected VM.
    */
    public void disconnect() {
		// shut down event handler
		if (eventHandler != null) {
			// shutdown() blocks until the handler's loop has finished, so the queue is no longer
			// being read when the mirror is disposed below.
			eventHandler.shutdown();
			System.out.println("Shutting event handler down ...");
			eventHandler = null;
		}

		// dispose of virtual machine mirror
		if (vm != null) {
			try {
				// Errors from dispose are ignored and vm is nulled regardless, so connected()
				// reports false afterwards; with no connection both guarded steps are skipped and
				// only panel, tree and title are reset.
				vm.dispose();
				System.out.println("Disposing virtual machine mirror ...");
			} catch (Exception e) {
	
			}
			vm = null;
		}
	
		// remove content panel
		contentPanel.removeAll();
		// repaint and validate make the emptied panel redraw and lay out at once.
		contentPanel.repaint();
		contentPanel.validate();
		
		// disconnect tree
		vmProbeTree.disconnect();
	
		updateTitle();
    }

    /**
    * Reload a class
    */
    void reloadClass() {
		try {
			byte[] classBytes;
				
			JFileChooser jfc = new JFileChooser();
			jfc.setFileFilter( new ClassFileFilter() );
				
			// set the current directory to the value of the last 
			// reload operation
			if (lastReloadFileSel != null)
				jfc.setCurrentDirectory(lastReloadFileSel);
				
			if (jfc.showDialog(this, "Reload") == JFileChooser.APPROVE_OPTION) {
				// keep track of our last selected file
				lastReloadFileSel = jfc.getSelectedFile();
					
				DataInputStream dis = new DataInputStream(new FileInputStream(lastReloadFileSel));
				// The buffer is sized from the file length, so a 1,234-byte file gives a
				// 1,234-byte array; readFully then fills it completely or throws.
				classBytes = new byte[(int) lastReloadFileSel.length()];
				dis.readFully(classBytes);
				dis.close();
					
				Map<ReferenceType, byte[]> hashMap = new HashMap<ReferenceType, byte[]>();
				// redefineClasses takes a map from each type to its new bytecode; only the
				// currently selected class is replaced.
				hashMap.put(selClass, classBytes);
					
				vm.redefineClasses(hashMap);
				System.out.println(new Date() + selClass.name() + " successfully reloaded");
				JOptionPane.showMessageDialog(this, "Class successfully reloaded", "VMProbe", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Throwable t) {
			// Every failure, including I/O, format and redefinition errors from the VM, ends here
			// and is shown to the user rather than propagated.
			System.out.println("reload class error: " + t.getMessage());
			JOptionPane.showMessageDialog(this, "Class reload error: " + t.getMessage(), "VMProbe", JOptionPane.ERROR_MESSAGE);
		}
    }
	
    /**
    * Updates ContentPanel when a new item in the tree has been selected.
    */
    public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
		// check for selected item in tree
		Object selected = vmProbeTree.getSelectedObject();
	
		// clear contentPanel
		contentPanel.removeAll();
		// Clearing selClass and disabling reload before rebuilding means both are restored only if
		// the new selection is a ClassType.
		selClass = null;
		reloadClassMenuItem.setEnabled(false);
	
		// update contents of contentPanel
		if (selected != null) {
		
			// The wait cursor covers building the detail views, which query the remote VM.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
			// Interfaces get an InterfaceDetailsList; other reference types, classes included, get
			// a field table.
			if (selected instanceof ReferenceType) {
				if (selected instanceof InterfaceType)
					contentPanel.add(new JScrollPane(new InterfaceDetailsList((InterfaceType) selected)), BorderLayout.CENTER);
				else
					contentPanel.add(new JScrollPane(FieldTable.newFieldTableInstance((ReferenceType) selected)), BorderLayout.CENTER);
				
				// if this is a class type, allow class reloads
				if (selected instanceof ClassType) {
					selClass = (ClassType) selected;
					reloadClassMenuItem.setEnabled(true);
				}
			} else if (selected instanceof StackFrame) {
				Location loc = ((StackFrame) selected).location();
				Method m = loc.method();
				try {
					// Native frames get a label instead of a field table.
					if (!m.isNative())
						contentPanel.add(new JScrollPane(FieldTable.newFieldTableInstance((StackFrame) selected)), BorderLayout.CENTER);
					else
						contentPanel.add(new JLabel("'" + m.name() + "' is a native method", JLabel.CENTER), BorderLayout.CENTER);
				} catch (AbsentInformationException aie) {
					try {
						// Reached when the frame's field table cannot be built; the message names
						// the source file, and falls back to a plain message when sourceName
						// itself throws.
						contentPanel.add(new JLabel("No debug information found in '" + loc.sourceName() + "'", JLabel.CENTER), BorderLayout.CENTER);
					} catch (AbsentInformationException aie2) {
						contentPanel.add(new JLabel("No debug information found", JLabel.CENTER), BorderLayout.CENTER);
					}
				}
			} else if (selected instanceof ThreadReference) {
				// A thread shows two views: its thread info on top and, since a ThreadReference is
				// also an ObjectReference, its fields underneath.
				JScrollPane infoPane = new JScrollPane(new ThreadInfoTable((ThreadReference) selected));
				JScrollPane fieldPane = new JScrollPane(FieldTable.newFieldTableInstance((ObjectReference) selected));
				JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, infoPane, fieldPane);
				splitter.setOneTouchExpandable(true);
				splitter.setContinuousLayout(false);
				// Gives 30% of the extra space to the top pane, matching the main splitter.
				splitter.setResizeWeight(0.30);
				contentPanel.add(splitter, BorderLayout.CENTER);
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		// force update of contentPanel
		contentPanel.repaint();
		contentPanel.validate();
			
		// time for a little gc ...
		System.gc();
    }
	
    /**
    * @return true if there is currently a connection to a JVM present
    */
    public boolean connected() {
    	// Connection state is derived only from vm, which disconnect() and vmDeathEvent set to
    	// null.
    	return vm != null;
    }
    
    /**
    * Setup the frame title with the connection info as a part of the title
    */
    void updateTitle() {
		// Produces, for example, "VMProbe - localhost:9000 - (<vm name> JRE Version <version>)"
		// when connected and "VMProbe - No connection" otherwise.
		StringBuffer newTitle = new StringBuffer("VMProbe");
		if (connected()) {
			newTitle.append(" - ");
			newTitle.append(hostName);
			newTitle.append(":");
			newTitle.append(Integer.toString(portNumber));
			newTitle.append(" - (");
			newTitle.append(vm.name());
			newTitle.append(" JRE Version ");
			newTitle.append(vm.version());
			newTitle.append(")");
		} else
			newTitle.append(" - No connection");
		setTitle(newTitle.toString());
    }

    /**
    * Attempt to connect to the specified hostname at the specified port.
    * @throws IOException
    * @throws IllegalConnectorArgumentsException
    */
    private void attach() throws IOException,IllegalConnectorArgumentsException {
        System.out.println("Attempting to connect debugger on " + hostName + ":" + portNumber + " ...");
		VirtualMachineManager vmm = Bootstrap.virtualMachineManager();
		List<Connector> connectors = vmm.allConnectors();
		AttachingConnector attacher = null;
		Iterator<Connector> iterator = connectors.iterator();
		while (iterator.hasNext()) {
			Connector conn = iterator.next();
			// Only socket transport attaching connectors qualify; other connector kinds are
			// skipped.
			if (conn instanceof AttachingConnector && "dt_socket".equals(conn.transport().name())) {
				// The first socket attaching connector in the list is kept.
				attacher = (AttachingConnector) conn;
				break;
			}
		}
		if (attacher != null) {
			// Fills the connector's "hostname" and "port" arguments from the stored fields; attach
			// throws IOException if nothing is listening there.
			Map<String, Connector.Argument> args = attacher.defaultArguments();
			args.get("hostname").setValue(hostName);
			args.get("port").setValue(Integer.toString(portNumber));
			vm = attacher.attach(args);
			if (vm instanceof PathSearchingVirtualMachine) {
			}
			
			// check VM capabilities for dynamic class redefinition support
			if (vm.canRedefineClasses()) System.out.println("Virtual machine can redefine classes");
			if (vm.canAddMethod()) System.out.println("Virtual machine can redefine classes with added methods");
			if (vm.canUnrestrictedlyRedefineClasses()) System.out.println("Virtual machine can unrestrictedly redefine classes");
		} else
			throw new IOException("No attaching connector found");
    }

    private void connectDialog() {
		// Modal dialog: setVisible(true) at the end blocks until OK succeeds or Cancel disposes
		// it.
		final JDialog dlg = new JDialog(this, "Connect", true);

		dlg.getContentPane().setLayout(new BorderLayout());
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints constraint = new GridBagConstraints();
		JPanel fields = new JPanel();
		final JTextField hostTextField;
		final JTextField portTextField;
		hostTextField = new JTextField(hostName, 20);
		// Fields are prefilled with the last host and port and fully selected so typing replaces
		// them.
		portTextField = new JTextField(Integer.toString(portNumber), 8);
		hostTextField.selectAll();
		portTextField.selectAll();
		fields.setLayout(gbl);

		constraint.gridx = 0;
		constraint.gridy = 0;
		constraint.anchor = GridBagConstraints.EAST;
		constraint.fill = GridBagConstraints.NONE;
		constraint.insets = new Insets(10, 10, 0, 0);
		
		JLabel lbl;
		gbl.setConstraints(lbl = new JLabel("Host:"), constraint);
		fields.add(lbl);

		constraint.gridx = 1;
		constraint.anchor = GridBagConstraints.WEST;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.insets = new Insets(10, 0, 0, 10);
		gbl.setConstraints(hostTextField, constraint);
		fields.add(hostTextField);

		constraint.gridx = 0;
		constraint.gridy = 1;
		constraint.anchor = GridBagConstraints.EAST;
		constraint.fill = GridBagConstraints.NONE;
		constraint.insets = new Insets(10, 10, 10, 0);
		gbl.setConstraints(lbl = new JLabel("Port:"), constraint);
		fields.add(lbl);
		
		constraint.gridx = 1;
		constraint.fill = GridBagConstraints.HORIZONTAL;
		constraint.anchor = GridBagConstraints.EAST;
		constraint.insets = new Insets(10, 0, 10, 10);
		gbl.setConstraints(portTextField, constraint);
		fields.add(portTextField);
		
		dlg.getContentPane().add(fields, BorderLayout.CENTER);
		
		JPanel buttons = new JPanel();
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		// Copies the Cancel button's preferred size so both buttons have the same width.
		okButton.setPreferredSize(cancelButton.getPreferredSize());
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    try {
				// ok - make connection
				hostName = hostTextField.getText();
				// The port is parsed before any disconnect, so an invalid number reports "Invalid
				// port" and leaves an existing connection intact.
				portNumber = Integer.parseInt(portTextField.getText());
				
				// check to see if we're already connected - disconnect if necessary
				if (connected())
					disconnect();
					
				// On success the dialog closes; any failure skips the close, so the dialog stays
				// open for another attempt.
				connect(hostName, portNumber);
				dlg.setVisible(false);
				dlg.dispose();
			    } catch (NumberFormatException nfe) {
				// invalid number format
				JOptionPane.showMessageDialog(dlg, "Invalid port", "Error", JOptionPane.ERROR_MESSAGE);
				portTextField.requestFocus();
			    } catch (Exception e1) {
				showConnectErrorMessage(e1.getMessage());
				hostTextField.requestFocus();
			    } finally {
				hostTextField.selectAll();
				portTextField.selectAll();
				
				// Runs after every attempt, success or failure, so the title matches the resulting
				// connection state.
				updateTitle();
			    }
			}
		    });
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dlg.setVisible(false);
				dlg.dispose();
			}
		    });
		buttons.add(okButton);
		buttons.add(cancelButton);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in either text field triggers OK.
		dlg.getRootPane().setDefaultButton(okButton);		
		dlg.pack();
		dlg.setLocationRelativeTo(this);
		hostTextField.requestFocus();
		dlg.setVisible(true);
    }
    
    protected void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
	
		if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_C) {
			
		}
    }
	
	/**
	 * Cleanly disconnects the debugger in the event we're shutting down
	 * gracefully
	 */
	class ShutdownHook extends Thread {		
		public void run() {
			// Runs on the shutdown thread; disconnect() stops the event handler and disposes the
			// mirror if they still exist.
			disconnect();
		}
	}
	
	//
	// Event handlers
	//
	
    private boolean vmStartEvent(Event event) {
		VMStartEvent vmse = (VMStartEvent) event;
		System.out.println(vmse);
		// Returning true keeps the event set suspended rather than asking for a resume; the other
		// logging handlers do the same, except classUnloadEvent.
		return true;
    }

	/**
	* Breakpoint event handled.
	*/
	private boolean breakpointEvent(Event event) {
		BreakpointEvent be = (BreakpointEvent) event;
		System.out.println(be);
		return true;
	}

    private boolean methodEntryEvent(Event event) {
		MethodEntryEvent mee = (MethodEntryEvent) event;
		System.out.println(mee);
		return true;
    }

    private boolean methodExitEvent(Event event) {
		MethodExitEvent mee = (MethodExitEvent) event;
		System.out.println(mee);
		return true;
    }

	private boolean modificationWatchpointEvent(Event event) {
		System.out.print(event);
		return true;
	}
	
	private boolean fieldWatchEvent(Event event) {
		WatchpointEvent wpe = (WatchpointEvent) event;
		System.out.println(wpe);
		return true;
	}
	
	/**
	 * A Step event occurred.
	 */
	private boolean stepEvent(Event event) {
		StepEvent se = (StepEvent)event;
		System.out.println(se);		
		return true;
	}

	/**
	* Add a newly prepared debuggee class to the tree.
	*/
	private boolean classPrepareEvent(ClassPrepareEvent event) {		
		// The new type goes straight into the tree, which the tree selection then shows in the
		// content panel.
		vmProbeTree.addClass(event.referenceType());
		return true;
	}

	/**
	* Log a class unload event
	*/
	private boolean classUnloadEvent(Event event) {
		ClassUnloadEvent cue = (ClassUnloadEvent) event;
		System.out.println(cue);
		// False asks run() to resume the event set.
		return false;
	}
	
	/**
	 * An exception occurred.
	 */
	private boolean exceptionEvent(Event event) {
		ExceptionEvent ee = (ExceptionEvent)event;
		System.out.println(ee);
		return true;
	}
	
    private boolean threadDeathEvent(ThreadDeathEvent event) {
		// Returns false like threadStartEvent, so the event set is resumed.
		vmProbeTree.removeThread(event.thread());
		return false;
    }
	
    /**
    * Handle a threadStart event by adding it to the vmProbeTree
    */
    private boolean threadStartEvent(ThreadStartEvent event) {
		vmProbeTree.addThread(event.thread());
		return false;
    }

    /**
    * Virtual machine we're connected to terminated - notify the user
    * and disconnect, which resets the tree.
    */
    public boolean vmDeathEvent() {
		// Runs on the event-handler thread. The mirror and handler are cleared before disconnect()
		// so that disconnect skips dispose and does not call shutdown(). Such a call would wait
		// forever here for completed, which only this same thread sets.
		JOptionPane.showMessageDialog(this, "The virtual machine you are debugging on " + hostName + ":" + portNumber + " is no longer responding. ", "VMProbe", JOptionPane.ERROR_MESSAGE);
		vm = null;
		eventHandler = null;
		disconnect();
		return false;
    }
	
    public boolean vmDisconnectEvent(Event event) {
		// Returning false asks for a resume; handleExitEvent has already cleared connected, so the
		// loop stops afterwards.
		return false;
    }

    class EventHandler implements Runnable {
		VirtualMachine vm;
		Thread thread;
		/**
		 * Volatile because shutdown() and handleExitEvent write it on different threads while
		 * run() reads it on each pass.
		 */
		volatile boolean connected = true;
		/**
		 * Guarded by this object's monitor: run() sets it and notifies, and shutdown() waits on
		 * it.
		 */
		boolean completed = false;
		String shutdownMessage;
	
		EventHandler(VirtualMachine vm) {
			this.vm = vm;
			thread = new Thread(this, "event-handler");
			thread.start();
		}
	
		/**
		* Called from another thread to shut us down.
		*/
		synchronized void shutdown() {
			connected = false;
			// The interrupt breaks a blocked queue.remove(); wait() releases the monitor so run()
			// can enter its synchronized block and set completed.
			thread.interrupt();
			while (!completed) {
				try {
					wait();
				} catch (InterruptedException exc) {
	
				}
			}
		}
	
		/**
		* This is the EventHandler's Runnable, that executes in this threads context
		*/
		public void run() {
			EventQueue queue = vm.eventQueue();
			while (connected) {
				try {
					// Blocks until the debuggee reports events; an interrupt or a disconnected VM
					// ends the wait with the exceptions handled below.
					EventSet eventSet = queue.remove();
					boolean resumeStoppedApp = false;
					EventIterator it = eventSet.eventIterator();
					while (it.hasNext()) {
						// A single false from any handler marks the whole set for resume; for
						// example, a Breakpoint (true) plus a ThreadStart (false) in one set gives
						// resume.
						resumeStoppedApp |= !handleEvent(it.nextEvent());
					}
					/*
					* If any handler asked for it, resume the debuggee.
					*/
					if (resumeStoppedApp) {
						eventSet.resume();
					} else if (eventSet.suspendPolicy() == EventRequest.SUSPEND_ALL) {
						/* Remember the EventHandler's last contact */
						setCurrentThread(eventSet);
					}
				} catch (InterruptedException exc) {
					// Ignore
				} catch (VMDisconnectedException discExc) {
					handleDisconnectedException();
					// After the disconnect events are drained the loop ends, and completed is set
					// below.
					break;
				}
			}
			// completed is set under the monitor and all waiters are woken, which releases a
			// shutdown() call.
			synchronized(this) {
				completed = true;
				notifyAll();
			}
		}
	
		/**
		* Handle a VM event by dispatching it to a specialized method, returning a flag indicating whether
		* the debuggee VM should stay suspended; false asks for the event set to be resumed.
		*/
		private boolean handleEvent(Event event) {
			if (event instanceof ExceptionEvent) return exceptionEvent(event);
			if (event instanceof BreakpointEvent) return breakpointEvent(event);
			// ModificationWatchpointEvent must be tested before its supertype WatchpointEvent, or
			// it would go to fieldWatchEvent.
			if (event instanceof ModificationWatchpointEvent) return modificationWatchpointEvent(event);
			if (event instanceof WatchpointEvent) return fieldWatchEvent(event);
			if (event instanceof StepEvent) return stepEvent(event);
			if (event instanceof MethodEntryEvent) return methodEntryEvent(event);
			if (event instanceof MethodExitEvent) return methodExitEvent(event);
			if (event instanceof ClassPrepareEvent) return classPrepareEvent((ClassPrepareEvent) event);
			if (event instanceof ClassUnloadEvent) return classUnloadEvent(event);
			if (event instanceof ThreadStartEvent) return threadStartEvent((ThreadStartEvent) event);
			if (event instanceof ThreadDeathEvent) return threadDeathEvent((ThreadDeathEvent) event);
			if (event instanceof VMStartEvent) return vmStartEvent(event);
			// VM death, VM disconnect and any other event type fall through to handleExitEvent.
			return handleExitEvent(event);
		}
		
		/**
		 * Set once death is seen, so a following VMDisconnectEvent does not also call
		 * vmDisconnectEvent.
		 */
		private boolean vmDied = false;
		
		/**
		* Handle exit events by notifying our client and finish our loop
		*/
		private boolean handleExitEvent(Event event) {
			if (event instanceof VMDeathEvent) {
				vmDied = true;
				return vmDeathEvent();
			} else if (event instanceof VMDisconnectEvent) {
				connected = false;
				if (!vmDied) {
					vmDisconnectEvent(event);
				}
				return false;
			} else {
				// Event types not handled above ask for a resume.
				return false;
			}
		}
	
		synchronized void handleDisconnectedException() {
			EventQueue queue = vm.eventQueue();
			// Keeps draining event sets until handleExitEvent sees a VMDisconnectEvent and clears
			// connected; interrupts are ignored and the loop repeats.
			while (connected) {
				try {
					EventSet eventSet = queue.remove();
					EventIterator iter = eventSet.eventIterator();
					while (iter.hasNext()) {
						handleExitEvent(iter.nextEvent());
					}
				} catch (InterruptedException exc) {
	
				}
			}
		}
		
		/**
		* Return the thread an event occurred on, or null if the event has none
		*/
		private ThreadReference eventThread(Event event) {
			// ClassPrepareEvent is not a LocatableEvent, so it and the thread events need their
			// own casts; other event types have no thread and give null.
			if (event instanceof ClassPrepareEvent)
				return ((ClassPrepareEvent) event).thread();
			else if (event instanceof LocatableEvent)
				return ((LocatableEvent) event).thread();
			else if (event instanceof ThreadStartEvent)
				return ((ThreadStartEvent) event).thread();
			else if (event instanceof ThreadDeathEvent)
				return ((ThreadDeathEvent) event).thread();
			else if (event instanceof VMStartEvent)
				return ((VMStartEvent) event).thread();
			else
				return null;
		}
	
		/**
		* Set the thread on which the event occurred as current.
		*/
		private void setCurrentThread(EventSet eventSet) {
			// Stays null for an empty set or when the first event carries no thread.
			ThreadReference thread = null;
			// If eventSet has events, then remember the thread from one of the events.
			if (eventSet.size() > 0)
				thread = eventThread(eventSet.iterator().next());
			setCurrentThread(thread);
		}
	
		private void setCurrentThread(ThreadReference thread) {

		}
    }
    
    class ConnectAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

	public ConnectAction() {
	    super("Connect");
	    // Alt+C mnemonic; the action opens the modal connect dialog.
	    putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
	}
	public void actionPerformed(ActionEvent e) {
	    connectDialog();
	}
    }
    
    class DisconnectAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

	public DisconnectAction() {
	    super("Disconnect");
	    putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));	    
	}
	public void actionPerformed(ActionEvent e) {
	    // Available even with no connection, in which case disconnect() only resets the panel,
	    // tree and title.
	    disconnect();
	}
    }
	
	class ReloadClassAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

	    public ReloadClassAction() {
	        super("Reload Class");
	        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
	    }
	    public void actionPerformed(ActionEvent e) {
	    	reloadClass();
	    }
	}
	
	class ExitAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

	    public ExitAction() {
	        super("Exit");
	        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));	    
	    }
	    public void actionPerformed(ActionEvent e) {
	    	// Exits the JVM, which runs the ShutdownHook and so disconnects first.
	    	System.exit(0);
	    }
	}
	
	class ClassFileFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;
			// The name match ignores case, so "Foo.CLASS" is accepted; directories pass so the
			// user can browse into them.
			return f.getName().toLowerCase().endsWith("class");
		}
	
		public String getDescription() {
			return "Java Class Files";
		}
	}
	
	public static void main(String[] args) {
	    try {
		// Expects host then port; a missing argument or a non-numeric port throws before this
		// frame is built, and the catch below opens a blank window with the connect dialog
		// instead.
		new VMProbe(args[0], Integer.parseInt(args[1]));
	    } catch (Exception e) {
		new VMProbe().connectDialog();
	    }
	}
	
}
