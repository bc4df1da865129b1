/*
 * Runs one FSM job on an FsmServer and relays messages both ways. startJob builds and starts the
 * server and registers this object as its client, so server output comes back through message and
 * is passed on to the receive methods of JobManagerBase. sendMessage, pause and resume call the
 * server directly, so they need startJob to have run first and stopJob not yet. A simulation
 * requested before startJob is held and sent once the server starts.
 */
package gov.velvetro.controls.applications.fsm.client.daq;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;
import gov.velvetro.controls.applications.fsm.interfaces.MessageInterface;
import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.applications.fsm.server.FsmServer;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

public class JobManager extends JobManagerBase implements MessageInterface
{
	public static final String PAUSE_MESSAGE_ID ="MESSAGE_PAUSE<#1245#>";
    public static final String SIMULATE_MESSAGE_ID ="MESSAGE_SIMULATE<#1245#>";
    
    /**
     * Null before startJob and after stopJob.
     */
    private FsmServer server;
    
    /**
     * A simulation message waiting for the server; it stays set until stopJob clears it.
     */
    private MessageData deviceSimulation;
    
    private final FsmRepository repository;
    
    public JobManager(FsmRepository repository)
    {
    	this.repository = repository;
    }
    
    public void startJob(FsmRuntimeContext runtimeContext, FsmClientInterface fsmClient, FsmEmulator emulator) throws Exception
    {
    	this.client = fsmClient;
    	try
    	{
			this.server = new FsmServer(runtimeContext, emulator, repository);
			// Replies from the server reach this object's message method.
			server.setClient(this);
			server.start();
			// A simulation requested while no server existed is delivered here, right after start.
			if(deviceSimulation!=null)
			{
				server.message(deviceSimulation);
			}
		}
    	catch(Exception e)
    	{
			throw e;
		}
    }
    
    public void stopJob() throws Exception
    {
    	try
    	{
    		// Cleared first, so a simulation held for this run is not replayed when the next job
    		// starts.
    		deviceSimulation = null;
			server.stop();
			server = null;
		}
    	catch(Exception e)
    	{
			throw e;
		}
    }
    
    public void sendMessage(MessageData message) throws Exception
    {
    	try
    	{
			server.message(message);
		}
    	catch(Exception e)
    	{
			throw e;
		}
    }

	public void pause() throws Exception
	{
    	try
    	{
    		// Pause and resume use the same ID; the one-element vector value 1.0 means pause and
    		// 0.0 means resume.
    		MessageData pauseMessage = new MessageData(PAUSE_MESSAGE_ID, MatrixData.buildVector(new double[]{1.0}));
			server.message(pauseMessage);
		}
    	catch(Exception e)
    	{
			throw e;
		}
	}

	public void resume() throws Exception
	{
    	try
    	{
    		MessageData resumeMessage = new MessageData(PAUSE_MESSAGE_ID, MatrixData.buildVector(new double[]{0.0}));
			server.message(resumeMessage);
		}
    	catch(Exception e)
    	{
			throw e;
		}
	}
	
	public void simulate(String simMessage) throws Exception
	{
		try
		{
			MessageData messageData = new MessageData(SIMULATE_MESSAGE_ID, new StringData(simMessage,0,""));
			// With no running server the message is kept and sent by startJob.
			if(server==null)
			{
				deviceSimulation = messageData;
			}
			else
			{
				server.message(messageData);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	@Override
	public void message(Object message)
	{
		try
		{
			// Dispatches on the runtime type; objects of any other type are ignored.
			if(message instanceof MessageData)
			{
				receive((MessageData)message);
			}
			else if(message instanceof FsmStatistics)
			{
				receive((FsmStatistics)message);
			}
		}
		catch(Exception e)
		{
		}		
	}
}
