/*
 * Starts and cancels remote ACL requests for numbered display channels, with at most one
 * registered task per channel. Each channel receives its index and this manager as listener;
 * parameters arrive under keys of the form channel:number and are handed to the task as a map
 * keyed by number. Tasks run on a cached thread pool and are tracked in tasks, keyed by the
 * channel index as text, and both maps are guarded by locking on themselves. Starts and cancels
 * are ignored until settings are enabled and after cancelAllRequests, which also asks the remote
 * side to cancel every request under this manager's ID.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import gov.velvetro.controls.applications.syndi.runtime.Viewer;
import gov.velvetro.controls.applications.synoptix.runtime.daq.AclChannel;
import gov.velvetro.controls.applications.synoptix.runtime.daq.AclListener;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.SettingStateListener;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class DmqAclManager implements AclListener, SettingStateListener
{

    private static final Logger log = Logger.getLogger(DmqAclManager.class.getName());
	private final ExecutorService exec = Executors.newCachedThreadPool();
	
	protected final HashMap<String, DmqAclTask> tasks       = new HashMap<String,DmqAclTask>();
	protected final HashMap<String, TimedNumber> parameters = new HashMap<String,TimedNumber>();
	private final DaqClient client;
	
	private final Set<AclChannel> channels;
	
	private boolean areSettingsEnabled = false;
    private String aclID;
    protected boolean areAllCancelled = false;

	public DmqAclManager(DaqClient client, Set<AclChannel> channels)
	{
		this.client         = client;
		this.channels       = channels;
		this.areSettingsEnabled = false;
		// Four colon-separated parts: a prefix, a name, the creation time in milliseconds and a
		// random number from 0 to 999; startRequest replaces the name part.
		aclID               = "AclID:Synoptic:" + System.currentTimeMillis() + ":" + (int) (1000 * Math.random());
		setupChannels();
	}
	
	private void setupChannels()
	{
		int ch = 0;
		// Indexes follow the set's iteration order, so three channels get 0, 1 and 2.
		for(AclChannel c : channels) {
			c.setAclListener(ch++, this);
		}
		log.info("Created " + this + " With " + ch + " Channels");
	}


	public void startRequest(int ch, AclChannel channel, TimedNumber data)
	{
		if(!areSettingsEnabled || areAllCancelled) return;
                    // Replace the second part of the ID with the display name
                    String[] aclIDParts = aclID.split(":");
                    // For example AclID:Synoptic:12345:42 becomes the same ID with the display
                    // name in the second part; the rewrite repeats on every start that passes the
                    // guard.
                    aclID = aclIDParts[0]+":"+Viewer.DISPLAY_NAME+":"+aclIDParts[2]+":"+aclIDParts[3];
                    boolean hasKey;
                    String channelStr = ch + "";
                    synchronized(tasks)
                    {
                        hasKey = tasks.containsKey(channelStr);
                    }
                    
                    // A start for a channel whose task is still registered is ignored.
                    if(!hasKey)
                    {
                        
                        HashMap<String,TimedNumber> ps = new HashMap<String,TimedNumber>();
                        synchronized(parameters)
                        {
                            for(String k : parameters.keySet())
                            {
                                    // A key such as 2:3 belongs to channel 2 and is passed to the
                                    // task under the key 3.
                                    int i = Integer.parseInt(k.split(":")[0].trim());
                                    if(i == ch)
                                    {
                                            ps.put(k.split(":")[1], parameters.get(k));
                                    }
                            }
                        }
                        
                        try
                        {
                            // The task receives the tasks map itself and is registered before it
                            // is submitted.
                            DmqAclTask task = new DmqAclTask(aclID, client, channel, data,tasks, ps);
                            synchronized(tasks)
                            {
                                tasks.put(channelStr, task);
                            }
                            exec.submit(task);
                        }
                        catch(Exception e)
                        {
                            log.severe(e.toString()); 
                        }
                    }
	}

	
	public void cancelRequest(int ch, AclChannel channel, TimedNumber data)
	{
		if(!areSettingsEnabled || areAllCancelled) return;
		//cancel task corresponding to ch "ch"
		String channelStr = ch + "";
		synchronized(tasks)
		{
			if(tasks.containsKey(channelStr))
			{
				tasks.get(channelStr).cancel(false);
			}
			// The entry is removed whether or not a task existed, then the channel's pending
			// parameters are discarded too.
			tasks.remove(channelStr);
		}
		removeParameters(ch);
	}
	
	private void removeParameters(int channel)
	{
		// Matching keys are collected first and removed after the scan, since removing from the
		// map while iterating its key set would throw.
		Set<String> removeCollector = new HashSet<String>();
		synchronized(parameters)
		{	
			for(String k : parameters.keySet())
			{
				int i = Integer.parseInt(k.split(":")[0].trim());
				if(i == channel)
				{
					removeCollector.add(k);
				}
			}
			for(String r : removeCollector)
			{
				parameters.remove(r);
			}
		}
	}
	

	public void setRequestParameters(int ch, int n, TimedNumber data)
	{
	
		try
		{
		
		// A later value for the same channel and number overwrites the earlier one.
		String channelStr = ch + ":" + n;
		synchronized(parameters)
		{
			parameters.put(channelStr, data);
		}
		
		}
		catch(Exception e)
		{
		}
	}
			
			
	public void cancelAllRequests()
	{
		// Nothing in this class clears the flag again, so every later start or cancel is ignored.
		areAllCancelled = true;
		//cancel all request.
		final List<String> toRemove = new LinkedList<String>();
		// Keys are copied under the lock and each task is cancelled outside it.
		synchronized(tasks)
		{
			for(String t : tasks.keySet())
			{
				toRemove.add(t);
			}
		}
		for(String r : toRemove)
		{
			DmqAclTask task;

			synchronized(tasks)
			{
				task = tasks.get(r);
			}

			try
			{
				task.cancel(true);
			}
			catch(Exception e)
			{
			}
		}
		
			boolean wereTasks;

		synchronized(tasks)
		{
				wereTasks = !tasks.isEmpty();
			tasks.clear();
		}
		
		synchronized(parameters)
		{
			parameters.clear();
		}
		
		// The remote cancel-all is sent only if some task was still registered after the
		// cancellations, and its failure is ignored.
		if(wereTasks) {
			try
			{
				final DmqAclSettings settings =new DmqAclSettings(client);
				settings.cancelAllRequests(aclID);
			}
			catch(Exception e)
			{
			}
		}
	}
	
    @Override
    public void settingStateChanged(boolean state)
    {
        enableSettings(state);
    }
    
	public void enableSettings(boolean b)
	{
            log.info(this+" Setings Enabled = "+b);
                this.areSettingsEnabled = b;
	}
}
