package gov.velvetro.controls.daq.oac.clients.reads;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.util.AcnetException;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OAC client "READS". When its download completes, it starts the Redis test publisher and consumer
 * threads. It also counts FTP accesses per device.
 */
public class Reads extends OpenAccessClientStub implements DaqPoolObserverInterface {
	
    private static Logger logger = Logger.getLogger(Reads.class.getName());
    
    public static final String OAC_NAME = "READS";

    /**
     * Every constructor overwrites this, so the latest instance wins. getDevice dereferences it,
     * so a Reads must exist before any lookup.
     */
    private static Reads thisClient = null;

    private ExecutorService threadService;
    
    protected boolean threadsStarted = false;
    
    // Testing Devices

    public final static String TEST_DEVICE_NAME = "Z:READS";
    
    public final static String TEST_REDIS_DEVICE_NAME = "Z:READS_REDIS";
    
    /**
     * Constructor
     */
    public Reads (OpenAccessClient client) {
        super (client);
        thisClient = this;
        setDaqPoolObserver (this);
    }

    @Override
    public int getClientFastTimePlotClassCode(OpenAccessClientData device) {
        // The same class code is returned for every device.
        return 11;
    }

    /**
     * Gets the OpenAccessClientData for the device.  This is the main place to hook in client specific
     * device lookup.
     * @param deviceName The device whose data is to be obtained.
     * @param daqUserId The DAQ user id of the request.
     * @return the OpenAccessClientData for the device.
     */
    public static OpenAccessClientData getDevice (String deviceName, int daqUserId) {
        OpenAccessClientData device;

        // Lookups lock the repository object, so they do not interleave with other code holding
        // that same lock.
        synchronized (thisClient.getClientRepository()) {
            device = thisClient.getClientRepository().getClientData (deviceName, daqUserId);
        }

        return device;
    }
    
    /**
     * Gets the OpenAccessClientData for each of the named devices.
     * @param deviceNames the devices whose data is to be obtained
     * @param daqUserId the DAQ user id of the request
     * @return The list of devices used by the client
     */
    public static OpenAccessClientData[] getDevices(String[] deviceNames, int daqUserId) {
    		
    		ArrayList<OpenAccessClientData> openAccessClientData = new ArrayList<>();
    		    		
    		for (String deviceName : deviceNames) {
    			openAccessClientData.add(getDevice(deviceName, daqUserId));
    		}
    			
    		// The result keeps the order of deviceNames. An empty input gives an empty array.
    		return openAccessClientData.toArray(new OpenAccessClientData[openAccessClientData.size()]);
    }

    /**
     * Creates a new instance of the client.
     * @return the client
     */
    public static Reads getReads() {
        // Each call builds a new instance, which also replaces thisClient.
        return new Reads (OpenAccessHost.getClient (Reads.OAC_NAME));
    }

    /**
     * Called when client repository download is complete; starts the client threads
     * if they have not been started yet.
     * @param clientAttached true if the client has just attached
     */
    @Override
    public void clientDownloadComplete (boolean clientAttached) {
        
    		try {
    			// threadsStarted is set only at the end of startThreads. A failure partway leaves
    			// it false, so the next download completion tries again.
    			if (!this.threadsStarted) {
    				startThreads();
    			}
    		} catch (Exception exception) {
    			logger.log(Level.SEVERE, "An exception occured while starting reads threads.", exception);
    		}
    }
    
    private void startThreads() throws AcnetException, UnknownHostException {
    	
    		// Test devices
        
    		READSFTPTestDevicesThread readsTestDeviceThread = new READSFTPTestDevicesThread("Test FTP Device", TEST_DEVICE_NAME);
    		
        // Redis stuff
        
        RedisURI uri = RedisURI.Builder.redis("redis-host.example", 6379).withAuthentication("", System.getenv().getOrDefault("REDIS_PASSWORD", "REDIS_PASSWORD")).withDatabase(0).build();
        
    		System.out.println("Connected to Redis:");
    								
        RedisClient client = RedisClient.create(uri);
        
        // Redis thread to simulate the reads ftp
    		
    		String ftpTestRedisPublishKey = String.format("MI:READS:%1s:%2s", InetAddress.getLocalHost().getHostAddress(), "TEST");
    		  		
    		READSFTPTestRedisPublishThread readsFTPRedisPublishThread = new READSFTPTestRedisPublishThread("Test FTP Redis Publish", client, ftpTestRedisPublishKey);
    		
    		// Device thread subscribed to the reads ftp key
    		
    		READSFTPTestRedisSubscribeDevicesThread readsFTPRedisSubscribeDeviceThread = new READSFTPTestRedisSubscribeDevicesThread("Test FTP Redis Subscribe Device", client, ftpTestRedisPublishKey, TEST_REDIS_DEVICE_NAME);
    		
    		// Redis thread to simulate the reads message publishes       
    		
        String messageTestRedisPublishKey = String.format("MI:READS:%1s:%2s", InetAddress.getLocalHost().getHostAddress(), "TEST_PUBLISH");
        
        READSMessageTestRedisPublishThread messageTestRedisPublishThread = new READSMessageTestRedisPublishThread("Test Message Redis Publish", client, messageTestRedisPublishKey);
        
        READSMessageTestRedisSubscribeDevicesThread messageTestRedisSubscribeThread = new READSMessageTestRedisSubscribeDevicesThread("Test Message Redis Subscribe Devices", client, messageTestRedisPublishKey, new String[] {"301"});
        
     // Redis thread to simulate the reads message stream

        String messageTestRedisStreamKey = String.format("MI:READS:%1s:%2s", InetAddress.getLocalHost().getHostAddress(), "TEST_STREAM");
        
        READSMessageTestRedisStreamThread messageTestRedisStreamThread = new READSMessageTestRedisStreamThread("Test Message Redis Stream", client, messageTestRedisStreamKey);
        
        READSMessageTestRedisConsumeDevicesThread messageTestRedisConsumeThread = new READSMessageTestRedisConsumeDevicesThread("Test Message Redis Consume Devices", client, messageTestRedisStreamKey, new String[] {"302"});
        
        // Thread service 
        
        this.threadService = Executors.newFixedThreadPool(10);
        
        threadService.submit(readsTestDeviceThread);
        
        threadService.submit(readsFTPRedisPublishThread);
    		        
        threadService.submit(readsFTPRedisSubscribeDeviceThread);
        
        threadService.submit(messageTestRedisPublishThread);
        
        threadService.submit(messageTestRedisSubscribeThread);
        
        threadService.submit(messageTestRedisStreamThread);
        
        threadService.submit(messageTestRedisConsumeThread);
                        
        // Stops new submissions but lets the submitted tasks keep running. cancelThreads
        // interrupts them.
        threadService.shutdown();
        
        this.threadsStarted = true;
    }

    /**
     * Called when the client is being shutdown.
     */
    @Override
    public void clientTermination() {
    		cancelThreads();
    }
    
    /**
     * Cancels threads started for the client.
     */
    private void cancelThreads() {
    	// threadService is assigned only in startThreads, so the threads must have been started
    	// before termination.
    	threadService.shutdownNow();
    }

    /**
     * Gets the DataSource used to acquire data from this client.
     * @return always null for this client
     */
    @Override
    public DataSource getClientDownloadSource() {
        // This client has no download source.
        return null;
    }

    // IN DaqPoolObserverInterface

    @Override
    public void daqPoolCreate(DaqPool daqPool) {
    }

    @Override
    public void daqPoolInitiate(DaqPool daqPool, List<Serializable> spsList) {
    }

    @Override
    public void daqPoolCancel(DaqPool daqPool) {
    }

    @Override
    public void ftpInitiate(FtpCollector.FtpPlotCollectionSpecification ftp, OpenAccessClientData device, int daqUserId, ClassCode classCode, int lunFlag)
    {
        logger.log(Level.FINE, "STARTED FTP COLLECTION: " + device);
        // Each ftpCancel decrements the count, so it must pair with exactly one ftpInitiate.
        device.incrFTPAccessCount ( );
    }

    @Override
    public void ftpCancel(FtpCollector.FtpPlotCollectionSpecification ftp)
    {
        logger.log(Level.FINE, "CANCELLED FTP COLLECTION: " + ftp.getClientData ( ));
        ftp.getClientData ( ).decrFTPAccessCount ( );
    }

    @Override
    public void snapInitiate(SnapCollector.SnapPlotCollectionSpecification snap, OpenAccessClientData device, int daqUserId, ClassCode classCode)
    {
    }

    @Override
    public void snapCancel(SnapCollector.SnapPlotCollectionSpecification snap)
    {
    }
}
