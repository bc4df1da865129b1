package gov.velvetro.controls.daq.oac.clients.miwirs;

import com.google.gson.Gson;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.miwirs.Threads.MIWIRSEmittanceDevicesThread;
import gov.velvetro.controls.daq.oac.clients.miwirs.Threads.MIWIRSLatticeDevicesThread;
import gov.velvetro.controls.daq.oac.clients.miwirs.Threads.MIWIRSLatticeWireBackgroundsDevicesThread;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This represents the client for the Main Injector Wire Scanner client.  It also starts and runs all of
 * the device updating threads.
 */
public class Miwirs extends OpenAccessClientStub {

	// Initialize our class logger.
    private static Logger logger = Logger.getLogger(Miwirs.class.getName());
    
    // OAC client name for retrieval from OAC host.
    public static final String OAC_NAME = "MIWIRS";
    
    // Save the instance of this OAC client.
    private static Miwirs thisClient = null;

    // Include a thread service for device update threads.
    private ExecutorService threadService;
    
    // Include an instance of a single thread scheduled worker pool executor.
    private ScheduledExecutorService scheduledThreadService;         
    
    // A flag to indicate the threads had been started.
    protected boolean threadsStarted = false;    
    
    // The wire configurations read from the wire configuration file.
    public static MIWIRSWireConfiguration[] wireConfigurations;
    
    /**
     * MI8 lattice devices.
     */
    // Horizontal wire 1
    public static final String MI8_HORIZONTAL_WIRE_1_DISPLAY_BUFFER_DEVICE_NAME = "I:M826DS";
    public static final String MI8_HORIZONTAL_WIRE_1_BETA_DEVICE_NAME = "I:8GBEX1";
    public static final String MI8_HORIZONTAL_WIRE_1_ETA_DEVICE_NAME = "I:8GETX1";
    // Horizontal wire 2
    public static final String MI8_HORIZONTAL_WIRE_2_DISPLAY_BUFFER_DEVICE_NAME = "I:M836DS";
    public static final String MI8_HORIZONTAL_WIRE_2_BETA_DEVICE_NAME = "I:8GBEX2";
    public static final String MI8_HORIZONTAL_WIRE_2_ETA_DEVICE_NAME = "I:8GETX2";
    // Vertical wire
    public static final String MI8_VERTICAL_WIRE_DISPLAY_BUFFER_DEVICE_NAME = "I:M829DS";
    public static final String MI8_VERTICAL_WIRE_BETA_DEVICE_NAME = "I:8GBEY";
    public static final String MI8_VERTICAL_WIRE_ETA_DEVICE_NAME = "I:8GETY";
    
    public static final String TEST_DEVICE_NAME = "Z:MIWIRS";
    
    // Horizontal wire 1 parameters
    public static Double HORIZONTAL_WIRE_1_BETA = 43.144001;  // meters
    /**
     * The horizontal beta and eta values feed MOMENTUM once, at class load. Reassigning them later
     * does not change MOMENTUM.
     */
    public static Double HORIZONTAL_WIRE_1_ETA = 0.04911;     // meters
    
    // Horizontal wire 2 parameters.
    public static final String HORIZONTAL_WIRE_2_DEVICE_NAME = "I:M836DS";
    public static Double HORIZONTAL_WIRE_2_BETA = 50.492001;   // meters
    /**
     * With the initial values, MOMENTUM = 0.04911² × 50.492 − 2.77432² × 43.144 ≈ 0.122 − 332.07 ≈
     * −331.95, which is negative.
     */
    public static Double HORIZONTAL_WIRE_2_ETA = 2.7743199;    // meters
    
    // Vertical wire parameters.
    public static final String VERTICAL_WIRE_DEVICE_NAME = "I:M829DS";
	public static Double VERTICAL_WIRE_BETA = 40.898998;        // meters
	public static Double VERTICAL_WIRE_ETA = -0.1168;           // meters
	
	// Minimum peak intensity for wire background correction.
	public static Double WIRE_MINIMUM_PEAK_INTENSITY = 0.25;
	
	// The wire spacing.
	public static Double WIRE_SPACING = 1.0;     // millimeter
	
	// Momentum computed from the beta and eta of the two horizontal wires.
	public static Double MOMENTUM = Math.pow(HORIZONTAL_WIRE_1_ETA, 2.0)*HORIZONTAL_WIRE_2_BETA - Math.pow(HORIZONTAL_WIRE_2_ETA,2.0)*HORIZONTAL_WIRE_1_BETA;
	
    /**
     * Main constructor for the OAC client.
     * 
     * @param client
     */
	public Miwirs(OpenAccessClient client) {
		super(client);

		// Static helpers always use the most recently constructed instance, including every one
		// made by getMiwirs.
		thisClient = this;
	}

	/**
	 * This defines the time plot fidelity.
	 */
	@Override
	public int getClientFastTimePlotClassCode(OpenAccessClientData data) {
		// The same value is returned for every data item; data is not used.
		return 0x12;
	}
	
	/**
	 * This is a wrapper method for returning a single device from the OAC client repository.
	 * 
	 * @param deviceName
	 * @param updateLevel
	 * @return OpenAccessClientData
	 */
    public static OpenAccessClientData getDevice(String deviceName, int updateLevel) {
    	
    	OpenAccessClientData device = null;
    	
    	// Locks the repository object so lookups from the update threads do not interleave with
    	// other code locking the same object.
    	synchronized (thisClient.getClientRepository()) {    		
    		// Precondition: a Miwirs must have been constructed, or thisClient is null and this
    		// throws.
    		device = thisClient.getClientRepository().getClientData(deviceName, updateLevel);
    	}
    	
    	return device;
    }

    /**
	 * This is a wrapper method for returning a list of devices from the OAC client repository.
	 * 
	 * @param deviceNames
	 * @param updateLevel
	 * @return OpenAccessClientData[]
	 */
	public static OpenAccessClientData[] getDevices(String deviceNames[], int updateLevel) {
    	
    	ArrayList<OpenAccessClientData> list = new ArrayList<OpenAccessClientData>();
    	
    	for(String deviceName : deviceNames) {
    		// One entry per name, in the same order, so the result has the same length as
    		// deviceNames.
    		list.add(getDevice(deviceName, updateLevel));
    	}
    	
    	return list.toArray(new OpenAccessClientData[list.size()]);    	
    }
    
	/**
	 * This creates a Miwirs wrapping the OAC client registered with the OAC host.
	 * 
	 * @return Miwirs
	 */
	public static Miwirs getMiwirs() {
		
		// Builds a new instance on each call, which also replaces thisClient.
		return new Miwirs(OpenAccessHost.getClient(OAC_NAME));
	}	
	
	/**
	 * This reads in the wire configuration file and starts the device updating threads
	 * if they have not been started yet.
	 */
	@Override
	public void clientDownloadComplete(boolean success) {
		// The file is looked up in this class's package and read as a resource stream. A missing
		// resource or bad JSON ends up in the catch below, and no threads start.
		// The success flag is not consulted.
		try (BufferedReader configFile = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream("wire_configurations.json")))) {
			wireConfigurations = new Gson().fromJson(configFile, MIWIRSWireConfiguration[].class);
			// Wire configurations are reread on every download completion, but threads start only
			// once. The setups keep the objects found on the first read; a later read replaces
			// only the static array seen by getWireConfiguration.
			if (!threadsStarted) startThreads();
		}
		catch (Exception e) {
			// This also catches failures from startThreads, so a thread start error is only
			// logged.
			logger.log(Level.WARNING, "An Exception occured while trying initial update of devices from lattice wire backgrounds settings record.", e);
		}
	}
	
	/**
	 * This looks up the WireConfiguration associate with the passed in wire name.
	 * 
	 * @param wireName
	 * @return WireConfiguration
	 */
	public static MIWIRSWireConfiguration getWireConfiguration(String wireName) {
		
		// Precondition: wireConfigurations must have been read, or this throws
		// NullPointerException. Matching ignores case, and on duplicate names the first entry
		// wins.
		for(int index = 0;  index < wireConfigurations.length; index++) {
			if (wireConfigurations[index].getWireName().equalsIgnoreCase(wireName)) {
				return wireConfigurations[index];
			}
		}
		
		// With no match the caller gets null, and the emittance setups then hold a null
		// configuration.
		return null;
	}
	
	/** 
	 * This starts all of the threads.
	 * 
	 * @throws AcnetException
	 */
	private void startThreads() throws AcnetException {
		
		/**
		 * Create a thread for the MI8 lattice devices.
		 */
		MIWIRSLatticeDevicesThread miwirsLatticeThread = new MIWIRSLatticeDevicesThread(String.format("%1$s Thread","MI8 Lattice Devices"), null);
				
		/**
		 * Create a thread for the MI8 lattice wire background devices.
		 */
		MIWIRSLatticeWireBackgroundsDevicesThread miwirsLatticeWireBackgroundsThread = new MIWIRSLatticeWireBackgroundsDevicesThread(String.format("%1$s Thread","MI8 Lattice Wire Backgrounds Devices"));		

		// Get the corresponding wire configurations to use for these Miwirs threads.
		MIWIRSWireConfiguration horizontalWire1Configuration = getWireConfiguration("MW826");
		MIWIRSWireConfiguration horizontalWire2Configuration = getWireConfiguration("MW836");
		MIWIRSWireConfiguration verticalWireConfiguration = getWireConfiguration("MW829");
	
		/**
		 * Create a thread for the computed $13 emittance energy related devices.  Note this is for testing environment.
		 */
		MIWIRSEmittanceDevicesThreadSetup miwirsEmittanceDevicesThread13Setup = new MIWIRSEmittanceDevicesThreadSetup("Test $13 Emittance Devices Thread");
		// All five setups share the same three wire configurations. They differ only in the event
		// and in the device names, whose suffix repeats the event's hex code.
		miwirsEmittanceDevicesThread13Setup.setHorizontal1WireConfiguration(horizontalWire1Configuration);
		miwirsEmittanceDevicesThread13Setup.setHorizontal2WireConfiguration(horizontalWire2Configuration);
		miwirsEmittanceDevicesThread13Setup.setVerticalWireConfiguration(verticalWireConfiguration);
		miwirsEmittanceDevicesThread13Setup.setHorizontalEmittanceDeviceName("Z:8GHE13");
		miwirsEmittanceDevicesThread13Setup.setVerticalEmittanceDeviceName("Z:8GVE13");
		miwirsEmittanceDevicesThread13Setup.setDispersionDeviceName("Z:8GDP13");
		miwirsEmittanceDevicesThread13Setup.setSampleEvent(new MIWIRSEvent(0x13,120L));
		MIWIRSEmittanceDevicesThread miwirsEmittanceDevicesThread13 = new MIWIRSEmittanceDevicesThread(String.format("%1$s Thread",miwirsEmittanceDevicesThread13Setup.getName()), miwirsEmittanceDevicesThread13Setup);
		
		/**
		 * Create a thread for the computed $15 emittance energy related devices.  Note this is for testing environment.
		 */
		MIWIRSEmittanceDevicesThreadSetup miwirsEmittanceDevicesThread15Setup = new MIWIRSEmittanceDevicesThreadSetup("Test $15 Emittance Devices Thread");
		miwirsEmittanceDevicesThread15Setup.setHorizontal1WireConfiguration(horizontalWire1Configuration);
		miwirsEmittanceDevicesThread15Setup.setHorizontal2WireConfiguration(horizontalWire2Configuration);
		miwirsEmittanceDevicesThread15Setup.setVerticalWireConfiguration(verticalWireConfiguration);
		miwirsEmittanceDevicesThread15Setup.setHorizontalEmittanceDeviceName("Z:8GHE15");
		miwirsEmittanceDevicesThread15Setup.setVerticalEmittanceDeviceName("Z:8GVE15");
		miwirsEmittanceDevicesThread15Setup.setDispersionDeviceName("Z:8GDP15");
		miwirsEmittanceDevicesThread15Setup.setSampleEvent(new MIWIRSEvent(0x15,120L));
		MIWIRSEmittanceDevicesThread miwirsEmittanceDevicesThread15 = new MIWIRSEmittanceDevicesThread(String.format("%1$s Thread",miwirsEmittanceDevicesThread15Setup.getName()), miwirsEmittanceDevicesThread15Setup);
		
		/**
		 * Create a thread for the computed $19 emittance energy related devices.  Note this is for testing environment.
		 */
		MIWIRSEmittanceDevicesThreadSetup miwirsEmittanceDevicesThread19Setup = new MIWIRSEmittanceDevicesThreadSetup("Test $19 Emittance Devices Thread");
		miwirsEmittanceDevicesThread19Setup.setHorizontal1WireConfiguration(horizontalWire1Configuration);
		miwirsEmittanceDevicesThread19Setup.setHorizontal2WireConfiguration(horizontalWire2Configuration);
		miwirsEmittanceDevicesThread19Setup.setVerticalWireConfiguration(verticalWireConfiguration);
		miwirsEmittanceDevicesThread19Setup.setHorizontalEmittanceDeviceName("Z:8GHE19");
		miwirsEmittanceDevicesThread19Setup.setVerticalEmittanceDeviceName("Z:8GVE19");
		miwirsEmittanceDevicesThread19Setup.setDispersionDeviceName("Z:8GDP19");
		miwirsEmittanceDevicesThread19Setup.setSampleEvent(new MIWIRSEvent(0x19,120L));
		MIWIRSEmittanceDevicesThread miwirsEmittanceDevicesThread19 = new MIWIRSEmittanceDevicesThread(String.format("%1$s Thread",miwirsEmittanceDevicesThread19Setup.getName()), miwirsEmittanceDevicesThread19Setup);	
		
		/**
		 * Create a thread for the computed $1C emittance energy related devices.  Note this is for testing environment.
		 */
		MIWIRSEmittanceDevicesThreadSetup miwirsEmittanceDevicesThread1CSetup = new MIWIRSEmittanceDevicesThreadSetup("Test $1C Emittance Devices Thread");
		miwirsEmittanceDevicesThread1CSetup.setHorizontal1WireConfiguration(horizontalWire1Configuration);
		miwirsEmittanceDevicesThread1CSetup.setHorizontal2WireConfiguration(horizontalWire2Configuration);
		miwirsEmittanceDevicesThread1CSetup.setVerticalWireConfiguration(verticalWireConfiguration);
		miwirsEmittanceDevicesThread1CSetup.setHorizontalEmittanceDeviceName("Z:8GHE1C");
		miwirsEmittanceDevicesThread1CSetup.setVerticalEmittanceDeviceName("Z:8GVE1C");
		miwirsEmittanceDevicesThread1CSetup.setDispersionDeviceName("Z:8GDP1C");
		miwirsEmittanceDevicesThread1CSetup.setSampleEvent(new MIWIRSEvent(0x1C,120L));
		MIWIRSEmittanceDevicesThread miwirsEmittanceDevicesThread1C = new MIWIRSEmittanceDevicesThread(String.format("%1$s Thread",miwirsEmittanceDevicesThread1CSetup.getName()), miwirsEmittanceDevicesThread1CSetup);
		
		/**
		 * Create a thread for the computed $1D emittance energy related devices.  Note this is for testing environment.
		 */
		MIWIRSEmittanceDevicesThreadSetup miwirsEmittanceDevicesThread1DSetup = new MIWIRSEmittanceDevicesThreadSetup("Test $1D Emittance Devices Thread");
		miwirsEmittanceDevicesThread1DSetup.setHorizontal1WireConfiguration(horizontalWire1Configuration);
		miwirsEmittanceDevicesThread1DSetup.setHorizontal2WireConfiguration(horizontalWire2Configuration);
		miwirsEmittanceDevicesThread1DSetup.setVerticalWireConfiguration(verticalWireConfiguration);
		miwirsEmittanceDevicesThread1DSetup.setHorizontalEmittanceDeviceName("Z:8GHE1D");
		miwirsEmittanceDevicesThread1DSetup.setVerticalEmittanceDeviceName("Z:8GVE1D");
		miwirsEmittanceDevicesThread1DSetup.setDispersionDeviceName("Z:8GDP1D");
		miwirsEmittanceDevicesThread1DSetup.setSampleEvent(new MIWIRSEvent(0x1D,120L));
		MIWIRSEmittanceDevicesThread miwirsEmittanceDevicesThread1D = new MIWIRSEmittanceDevicesThread(String.format("%1$s Thread",miwirsEmittanceDevicesThread1DSetup.getName()), miwirsEmittanceDevicesThread1DSetup);			
				
		// Run the MI8 lattice wire background devices thread once a minute.
		scheduledThreadService = Executors.newScheduledThreadPool(1);
		// Runs first with no delay. Each later run starts one minute after the previous one ends,
		// so runs on the single thread never overlap. An exception escaping a run stops all later
		// runs.
		scheduledThreadService.scheduleWithFixedDelay(miwirsLatticeWireBackgroundsThread, 0, 1, TimeUnit.MINUTES);			

		// Ten threads for six long-running tasks, so every task gets its own thread and none waits
		// in the queue.
		threadService = Executors.newFixedThreadPool(10);
		threadService.submit((Runnable) miwirsLatticeThread);
		threadService.submit((Runnable) miwirsEmittanceDevicesThread13);
		threadService.submit((Runnable) miwirsEmittanceDevicesThread15);
		threadService.submit((Runnable) miwirsEmittanceDevicesThread19);
		threadService.submit((Runnable) miwirsEmittanceDevicesThread1C);
		threadService.submit((Runnable) miwirsEmittanceDevicesThread1D);
		// shutdown only stops new submissions; the six tasks already submitted keep running. Only
		// the shutdownNow in cancelThreads interrupts them.
		threadService.shutdown();
		
		// Set only after both executors are running, so a failure earlier in startThreads leaves
		// it false and the next download completion tries to start them again.
		threadsStarted = true;
	}

	/**
	 * This will terminate any running threads.
	 * 
	 * @see OpenAccessClientStub#clientTermination()
	 */
	@Override
	public void clientTermination() {
		
    	cancelThreads();    	
	}
	
	/**
	 * This method sends an interrupt signal to all running threads to stop.
	 */
	private void cancelThreads() {
				
		// The null checks cover termination before startThreads has run. shutdownNow only
		// interrupts, so each task must respond to interruption to stop.
		if (threadService != null) threadService.shutdownNow();
		// This also cancels the pending one-minute background run.
		if (scheduledThreadService != null) scheduledThreadService.shutdownNow();
	}	

	/**
	 * This client has no download source.
	 */
	@Override
	public DataSource getClientDownloadSource() {
		// With no download source, clientDownloadComplete is where the configuration is read and
		// the threads are started.
		return null;
	}
}
