package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Demo program using the JControls framework.
 * 
 */
@SuppressWarnings("deprecation")
public class FrameworkExample
	extends JControlsFrame
	implements DaeConnectionListener
{
	private static final long serialVersionUID = 6866907118698018647L;
	private static final Logger log = Logger.getLogger("gov.velvetro.controls.framework.examples");
	/**
	 * The key for the device for reading name recall. This is the name of the property 
	 * that we save values in.
	 */
	private static final String DEVICE_KEY_NAME = "framework.example.device";
	/**
	 * The key for the lock name recall. This is the name of the property that we
	 * save values in.
	 */
	private static final String LOCK_KEY_NAME = "framework.example.lock"; 
	/** Default GUI window size of the example window */
	private static final Dimension DEFAULT_SIZE = new Dimension(680, 450);

	/**
	 * It all starts here.
	 * @param args Command line arguments - not used here.
	 */
	public static void main (final String[] args)
	{
		// First call the init() of the application manager with
		// all the command line arguments
		ApplicationManager.init(args);
		
		// Next, create an instance of ourselves to show the starting
		// GUI.
		new FrameworkExample();
	}

    /**
     * A text field where the device from which we get the readings is defined.
     * Any value in this field take effect after the Enter key is pressed.
     */
    private JTextField device;
    /**
     * Text field where the GUI displays the reading.
     */
    private JTextField reading;
    /**
     * Text field with the value to set on the device.
     * Pressing the Enter key in this field makes the setting.
     */
    private JTextField setting;
    /**
     * Text field with the name of the lock.
     */
    private JTextField lockName;
    
    /**
     * Data acquisition job used to read a device.
     */
    private DaqJob readingJob = null;
    
    /**
     * The listener we supply for data acquisition job: updates value in the GUI invoking
     * <code>reading.setText()</code> method.
     */
    private FermiDataListener dataListener = new MyDataListener();
    
    /**
     * startJob and stopJob both lock on this object, so checking and replacing readingJob happen
     * as one step. Without it, two callers could both see null and start two jobs, leaving one
     * that can never be stopped.
     */
    private Object synchronizer = new Object();

    /**
     * Class constructor.
     */
    public FrameworkExample()
    {
        // In order to know when DAE goes from/to online/offline state, we may
        // register ourselves to DaeConnectionListener; in this example, we want to 
        // get data when DAE is online, and vice versa. See interface DaeConnectionListener for 
        // the list of methods we implement below
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
        // Start reading from the device selected; the user may change it using GUI
        startJob();
    }

	/**
	 * The object implementing this interface usually does a few things: create all the GUI
	 * elements, and register all the listeners. For instance, we shall
	 * 
	 * <ul>
	 * <li>Create all of the GUI widgets our JControlsFrame will hold
	 * <li>Associate all actions with their names by putting names and actions into the {@link ActionMap}
	 * <li>Associate method calls with frequently used keys with {@link KeyStroke}s
	 * </ul>
	 * 
	 * @see gov.velvetro.controls.framework.JControlsFrame#jbInit()
	 */
    @Override
	public void jbInit ()
	{
        // Since two pieces of this interface are done below, let's store both keys and lock
        // names here as local variables. We may want to store properties in any way, but for
        // this example, we just use string variables.
        // First, get all properties
        final Properties props = ApplicationManager.getProperties();
        // Now, get keys from the properties; the keys in the properties session look like
        // Java package_name, and are required to be unique
        String deviceName = props.getProperty(DEVICE_KEY_NAME);
        // Either property is null on a first run or when it was never saved; the defaults are
        // applied when the text fields are created below.
        String lockNameString = props.getProperty(LOCK_KEY_NAME);

        // Next, we create standard GUI widgets and place them into the content pane
        // After creating the widgets, put them into the frame as follows
        device = new JTextField((deviceName == null) ? "Z:CACHE" : deviceName);
        // The reading field is read-only and is filled only by MyDataListener when data arrives.
        reading = new JTextField(null);
        setting = new JTextField(null);
        lockName = new JTextField((lockNameString == null) ? "test.lock" : lockNameString);
        reading.setEditable(false);
        
        // Labels
        final JLabel warningLabel = new JLabel("WARNING! This program makes actual settings.");
        final JLabel deviceLabel = new JLabel("Device:");
        final JLabel readingLabel = new JLabel("Reading:");
        final JLabel settingLabel = new JLabel("Setting:");
        final JLabel lockNameLabel = new JLabel("Lock Name:");
        warningLabel.setForeground(Color.RED);
        final JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        final JScrollPane scrollPane = new JScrollPane(textArea);
        
        // The actions to use: reading a device, reacting to operation locks, setting a value
        // First, a simple action; it simply grabs the new device from the text field, and
        // stops/restarts the data acquisition job
        final AbstractAction newDeviceAction = new AbstractAction() {
			private static final long serialVersionUID = -916150905594634500L;

			@Override
        	public void actionPerformed(final ActionEvent e) {
        		// The device name is saved under DEVICE_KEY_NAME so the next jbInit starts with
        		// it.
        		props.setProperty(DEVICE_KEY_NAME, FrameworkExample.this.device.getText());
        		// stopJob must come first: startJob does nothing while readingJob is non-null, so
        		// without it the new device name would be ignored.
        		FrameworkExample.this.stopJob();
        		FrameworkExample.this.startJob();
        	}
        };
        
        // The action to set a value; we put the logic into a dedicated method to make it easier
        // to follow the code
        final AbstractAction setAction = new AbstractAction() {
			private static final long serialVersionUID = -4136186140476350870L;

			@Override
        	public void actionPerformed(final ActionEvent e) {
        		FrameworkExample.this.doSetting();
        	}
        };

        // And two actions to set and release a lock. Note that we do not
        // define menu items and toolbar buttons here.
        final AbstractAction lockAction = new AbstractAction() {
			private static final long serialVersionUID = 2649824896776903751L;

			@Override
        	public void actionPerformed(final ActionEvent e) {
	            FrameworkExample.this.doLock();
        	}
        };
        final AbstractAction unlockAction = new AbstractAction() {
			private static final long serialVersionUID = -223786896794047373L;

			@Override
        	public void actionPerformed(final ActionEvent e) {
	            FrameworkExample.this.doUnlock();
        	}
        };
        // Here's the trick - we need to connect the actions with their names
        // This allows our toolbar and menu items to pick them up automatically.
        final ActionMap actionMap = getActionMap();
        // Only these three actions go into the frame's action map; newDeviceAction is reachable
        // only through the Enter key binding on the device field.
        actionMap.put("SetAction", setAction);
        actionMap.put("LockAction", lockAction);
        actionMap.put("UnlockAction", unlockAction);
        
        // To add some flavor and the sense of standards compliance, let's assign
        // keystrokes to our actions. We assign typically used <Enter> to set
        // values on the widget where the value to set is typed in.
        
        // Device name
        device.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "NewDevice");
        // "NewDevice" must match the key bound in the input map above, or Enter in the device
        // field does nothing.
        device.getActionMap().put("NewDevice", newDeviceAction);
        // First way to set a value: type it in the setting field and press Enter
        setting.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "NewSetting");
        // The same setAction instance serves both Enter here and the Set! button, so both paths
        // run doSetting.
        setting.getActionMap().put("NewSetting", setAction);
        // Second way would be to use a setting button
        final JButton setButton = new JButton("Set!");
        setButton.addActionListener(setAction);
        // Do operation locks via buttons
        final JButton setLockButton = new JButton("Set lock");
        setLockButton.addActionListener(lockAction);
        final JButton releaseLockButton = new JButton("Release lock");
        releaseLockButton.addActionListener(unlockAction);
        // Now, place everything where we need it.
        final JPanel dataPanel = new JPanel(new GridBagLayout());
        dataPanel.setBorder(new TitledBorder(new EtchedBorder(), "Data Acquisition"));
        // Column 0 holds labels and column 1 the fields; only column 1 has weightx 1, so the
        // fields take all extra width while labels keep their natural size.
        dataPanel.add(warningLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 6), 0, 0));
        dataPanel.add(deviceLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        dataPanel.add(device, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
        dataPanel.add(readingLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        dataPanel.add(reading, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
        dataPanel.add(settingLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        dataPanel.add(setting, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
        dataPanel.add(setButton, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        final JPanel lockPanel = new JPanel(new GridBagLayout());
        lockPanel.setBorder(new TitledBorder(new EtchedBorder(), "Operation Locks"));
        lockPanel.add(lockNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        lockPanel.add(lockName, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
        // Place the buttons into the lock panel in similar manner
        lockPanel.add(setLockButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
        lockPanel.add(releaseLockButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Finally, place the panels on the content pane, and the text area into the scroll pane
        getContentPane().setLayout(new GridBagLayout());
        // Both panels have weightx 0.5 and split the width evenly. Only the scroll pane has
        // weighty 1.0 and spans both columns, so it takes all extra height and the panels stay at
        // the top.
        getContentPane().add(dataPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 0), 0, 0));
        getContentPane().add(lockPanel, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));
        getContentPane().add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
        		new Insets(6, 6, 6, 6), 0, 0));
        
        // Read the file and show it.
        BufferedReader in;
        try {
        	// If this resource cannot be opened, the exception lands in the catch below and the
        	// text area simply stays empty.
        	final URL url = getResource("/gov/velvetro/controls/examples/FrameworkExample.txt");
        	in = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream(), "8859_1"));
        	try {
        		String line;
	        	while ((line = in.readLine()) != null) {
	        		textArea.append(line);
	        		textArea.append("\n");
	        	}
        	}
        	finally {
        		// A failed close is ignored so it cannot replace the outcome of the read.
        		try { in.close(); } catch (final Exception e) {}
        	}
        }
        catch (final Exception e) {
        	// Logged only at CONFIG level because the window works without the help text.
        	log.log(Level.CONFIG, "Error reading the text file", e);
        }
	}
	
	// Implementation of DaeConnectionListener interface. No need to implement all the methods, although
	// any program is welcome to... More info, including the detailed way to use this interface, can be
	// found in Javadoc for the interface and all its methods
	
    /**
     * This method is called when Settings Lock state changes. Program is welcome
     * to react to it as needed. 
     */
    @Override
	public void settingsLockChange(final boolean onOff)
    {
    }
    
    /**
     * Each time an Exception caught from DAE, this method is called.
     * 
     * @param e An Exception
     */
    @Override
	public void daeException(final Exception e)
    {
    }
    
    /**
     * Each time DAE server state changes, we start the data acquisition job if DAE
     * went online, and stop it otherwise.
     */
    @Override
	public void daeStatusChange(final short oldStatus, final short newStatus)
    {
    	// DAE_CONNECTED is the online status
    	if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
    		// startJob returns at once when a job already exists, so repeated online notifications
    		// do not create a second job.
    		startJob();
    	}
    	else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
    		// Any status other than DAE_CONNECTED stops the job; it restarts on the next change to
    		// DAE_CONNECTED.
    		stopJob();
    	}
    }
    
    /**
     * Utility method to start a data acquisition job. We create it from the parameters of the GUI at any 
     * particular time
     */
    private void startJob()
    {
    	synchronized (synchronizer) {
	    	// Re-read the device only if we're not doing it; there is a risk that we never unset readingJob to null
	    	// if an exception thrown after is created, but it will be small, and anyway, we trade it for not having too
	    	// long synchronized{} block
	    	if (readingJob == null) {
		        try {
		        	// Main steps: create a disposition, event, item, and users
		    		// The disposition will be the listener of the data that we've created above.
		            final FermiDataDisposition dataDisposition = new FermiDataDisposition(true);
		    		// The same dataListener instance is reused by every job this method creates.
		    		dataDisposition.addFermiDataListener(dataListener);
		    		
		    		// The item is where we put the data from the current GUI (12 requests a reading)
		    		final AcceleratorDevicesItem acceleratorDevicesItem = new AcceleratorDevicesItem();
		    		// The device name is read from the field when the job starts; later edits take
		    		// effect only after Enter restarts the job.
		    		final AcceleratorDevice acceleratorDevice = new AcceleratorDevice(device.getText(), 12, 0, 0);
		    		acceleratorDevicesItem.addDevice(acceleratorDevice);
		
		    		// Create the job reading from the accelerator source; it connects to DAE when started
		        	readingJob = new DaqJob(new AcceleratorSource(), 
		        			dataDisposition, 
		        			acceleratorDevicesItem, 
		        			new DefaultDataEvent(), 
		        			(DaqUser) ApplicationManager.getDaqUser(),
		        			null);
		        	readingJob.start();
		        	getWidget("Status").setText("Reading job started");
		        }
		        catch (final Exception e) {
		            log.log(java.util.logging.Level.SEVERE, "Error starting job", e);
		        }
	    	}
    	}
    }

    /**
     * The counterpart of {@link #startJob()} which stops everything
     */
    private void stopJob()
    {
    	synchronized (synchronizer) {
	    	if (readingJob != null) {
	    		try {
		            // DaqUser.disconnectAll is a static call on the class, not on this job.
		            readingJob.stop();
		            DaqUser.disconnectAll();
	    		}
	            catch (final Exception e) {
	            	log.log(Level.WARNING, "Error stopping job", e);
	            }
	            // readingJob is cleared even if stopping threw, so a later startJob can always
	            // create a fresh job.
	            readingJob = null;
	            getWidget("Status").setText(" ");
	        }
    	}
    }

    /**
     * Method called to initiate a setting of the device to the value in the setting field.
     */
    private void doSetting () 
    {
    	try {
    		final AcceleratorDevicesItem acceleratorDevicesItem = new AcceleratorDevicesItem();
    		// 13 requests a setting
    		final AcceleratorDevice acceleratorDevice = new AcceleratorDevice(device.getText(), 13, 0, 0, new SettingHolder(Double.valueOf(setting.getText())));
    		acceleratorDevicesItem.addDevice(acceleratorDevice);
    		
    		// A new job is built for every setting and is not kept in any field.
    		final DaqJob settingJob = new DaqJob(new UserSettingSource(),
    			    								 new AcceleratorDisposition(),
    			    								 acceleratorDevicesItem,
    			    								 new OnceImmediateEvent(),
    			    								 (DaqUser) ApplicationManager.getDaqUser(),
    			    								 null);
			settingJob.start();
    	}
    	catch (NumberFormatException e) {
    		JControlsMessageBox.showError("Wrong number format", null);
    	}
    	catch (final Exception e) {
    		JControlsMessageBox.showError(e);
    	}
    }

    /**
     * Method called to set a lock. Saves the lock name in the properties first.
     */
    private void doLock ()
    {
        // The lock name is saved before the attempt, so it is remembered even when taking the lock
        // fails.
        ApplicationManager.getProperties().setProperty(LOCK_KEY_NAME, lockName.getText());
    	try {
    		ApplicationManager.setOperationLock(lockName.getText());
    	}
    	catch (final Exception e) {
    		JControlsMessageBox.showError(e);
    	}
    }

    /**
     * Method called to release a lock. Saves the lock name in the properties first.
     */
    private void doUnlock ()
    {
        // The lock name is saved before the attempt, so it is remembered even when releasing the
        // lock fails.
        ApplicationManager.getProperties().setProperty(LOCK_KEY_NAME, lockName.getText());
    	try {
    		ApplicationManager.releaseOperationLock(lockName.getText());
    	}
    	catch (final Exception e) {
    		JControlsMessageBox.showError(e);
    	}
    }
	
	/**
	 * Simple method we do not worry about. Return {@code FrameworkExample.DEFAULT_SIZE} preferred size.
	 */
    @Override
	public Dimension getDefaultSize ()
	{
		return DEFAULT_SIZE;
	}
	
	/**
	 * Class to receive and process data we asked for in our reading job. All we do here is displaying
	 * the data.
	 */
	class MyDataListener implements FermiDataListener
	{
		/**
		 * Synchronized on the listener, so two deliveries cannot interleave their updates of the
		 * reading field.
		 */
		@Override
		public synchronized void receiveFermiData(final Object daqJob, final FermiData data) 
		{
			reading.setText(data.toString());
		}
	}

}
