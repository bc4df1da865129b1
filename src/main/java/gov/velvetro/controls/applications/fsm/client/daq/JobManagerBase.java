/*
 * Holds the client that gets FSM events and turns messages from the server into calls on that
 * client. Subclasses set client in startJob and then route server output to the two receive
 * methods.
 */
package gov.velvetro.controls.applications.fsm.client.daq;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;

public abstract class JobManagerBase
{
    /**
     * Set by the subclass in startJob; both receive methods fail if it is still null.
     */
    public FsmClientInterface client;
    
    public abstract void startJob(FsmRuntimeContext runtimeContext, FsmClientInterface fsmClient, FsmEmulator emulator) throws Exception;
    
    public abstract void stopJob() throws Exception;
    
    public abstract void pause() throws Exception;
    
    public abstract void resume() throws Exception;
    
    public abstract void simulate(String simMessage) throws Exception;

    public abstract void sendMessage(MessageData message) throws Exception;

    public void receive(MessageData message) throws Exception
	{
    	try
    	{
			// The message's ID and data are passed to fsmOutput unchanged.
			client.fsmOutput(message.getID(), message.getData());
		}
    	catch(Exception e)
    	{
			throw e;
		}
	}
    
    public void receive(FsmStatistics statistics) throws Exception
    {
    	try
    	{
    		if(statistics.isRunning())
    		{
	    		// While running, empty transitions and outputs mean the FSM has just started. With
	    		// at least one transition, the first one's nextState is the target. With outputs
	    		// but no transition, no state callback is made.
	    		if(statistics.getTransition().isEmpty() && statistics.getOutputs().isEmpty())
	    		{
	    			client.fsmStarted(statistics.currentState());
	    		}
	    		else if(!statistics.getTransition().isEmpty())
	    		{
		    		client.fsmTransition(statistics.currentState(), statistics.getTransition().get(0).nextState);
	    		}
    		}
    		else
    		{
    			// A stopped FSM reports its current state as the end state.
    			client.fsmEnded(statistics.currentState());
    		}
    		// Statistics are forwarded after any state callback, for each report that reached this
    		// point without an exception.
    		client.fsmStatistics(statistics);
		}
    	catch(Exception e)
    	{
			throw e;
		}
    }
}
