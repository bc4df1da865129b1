/*
 * Pulls historical samples for a set of logged reading channels off the calling thread and hands
 * each channel its share of the data. deliverLoggedData stamps the current time as the window end
 * and submits one task to the supplied executor. The task groups channels by logger name and
 * history length, issues one batched client read per group over the window ending at that stamp,
 * and calls deliver on each channel whose device key appears in the result. Every object of this
 * class shares a single static data logger client. A completion flag is set once the task has
 * walked every group.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dmq;

import gov.velvetro.controls.applications.D44.DataLoggerClient;
import gov.velvetro.controls.applications.synoptix.runtime.daq.LoggedReadingChannel;
import gov.velvetro.controls.tools.drf2.DataLoggerRequest;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DefaultEvent;
import gov.velvetro.controls.tools.drf2.DeviceParser;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.timed.TimedLoggedData;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Retrieves the data of <code>LoggedReadingChannel</code> objects from the Data Logger. Retrieving the data is an
 * asynchronous step which runs on a different thread. This class is responsible for starting that task and delivering
 * the data back to the <code>LoggedReadingChannel</code>, when the request for the logged data has been completed,
 * on the separate thread.
 */
public class DmqLoggedData
{
    private static final Logger log=Logger.getLogger(DmqLoggedData.class.getName());
    private static final DataLoggerClient client=new DataLoggerClient();
    
    private final ScheduledExecutorService exec;
    protected boolean isCompleted=false;
    
    public DmqLoggedData(ScheduledExecutorService exec)
    {
        assert (exec!=null);
        
        this.exec=exec;
        log.info("Created "+this);
    }
    
    public void deliverLoggedData(Set<LoggedReadingChannel> loggedChannels)
    {
        // The end time is captured before the empty check and before submission, so every group's
        // window is measured back from the moment of this call rather than from when the executor
        // runs the task.
        long endTime=System.currentTimeMillis();
        
        if (loggedChannels.isEmpty()) return; /* Nothing to do. */
        
        try
        {
            log.info("Starting a Logger job with "+loggedChannels.size()+" item(s)");
            // A rejected submission is logged and swallowed, so the caller gets no signal and the
            // channels receive nothing.
            exec.submit(new DataDelivererTask(endTime, loggedChannels));
        }
        catch(Exception e)
        {
            log.log(Level.WARNING, "unable to start task to deliver logged data", e);
        }
    }
    
    public synchronized boolean isCompleted()
    {
        return isCompleted;
    }
    
    private class DataDelivererTask implements Runnable
    {
        private final long endTime;
        private final Set<LoggedReadingChannel> loggedChannels;
        
        DataDelivererTask(long endTime, Set<LoggedReadingChannel> loggedChannels)
        {
            this.endTime=endTime;
            this.loggedChannels=loggedChannels;
        }
        
        @Override public void run()
        {
            Set<LoggedReadingChannel> loggedReadings;
            
            // The key is the logger name and the history duration joined by a tab, so channels
            // sharing both are read in one request batch.
            Map<String, HashSet<LoggedReadingChannel>> dataLoggerMap=new HashMap<String, HashSet<LoggedReadingChannel>>(); // Map<DataLogger + "\t" + DataHistory, Set<LoggedReadings>>
            for(LoggedReadingChannel channel: loggedChannels)
            {
                String dataHistoryId=channel.getDataLogger()+"\t"+channel.getDataHistory(); //e.g. FEED0003 all locks <tab> 600
                if (dataLoggerMap.containsKey(dataHistoryId))
                    loggedReadings=dataLoggerMap.get(dataHistoryId);
                else loggedReadings=new HashSet<LoggedReadingChannel>();
                loggedReadings.add(channel);
                // Both branches above yield a HashSet, so this cast always holds, and putting an
                // existing set back under its key changes nothing.
                dataLoggerMap.put(dataHistoryId, (HashSet<LoggedReadingChannel>) loggedReadings);
            }
            
            for(String dataHistoryId: dataLoggerMap.keySet())
            {
                HashSet<LoggedReadingChannel> loggedChannels=dataLoggerMap.get(dataHistoryId);
                
                deliverData(dataHistoryId, loggedChannels); //deliver data from all data under the Recorder Name( e.g. FEED0003)
            }
            
            isCompleted=true; /* Signal completion. */
        }
        
        private void deliverData(String dataHistoryId, HashSet<LoggedReadingChannel> loggedChannels)
        {
            String dataLoggerName=dataHistoryId.split("\t")[0].trim();
            // The second tab-separated field is read as whole seconds. With a history of 600 and
            // an endTime of T, startTime is T minus 600000 ms. A non-numeric field throws here,
            // outside the try below, which ends run for any groups not yet handled.
            long durationInSecs=Integer.parseInt(dataHistoryId.split("\t")[1].trim());
            long startTime=endTime-durationInSecs*1000;
            
            /* Collect requests for the reading channels. */
            Set<DataLoggerRequest> dataLoggerRequests=new HashSet<DataLoggerRequest>();
            for(final LoggedReadingChannel channel: loggedChannels)
            {
                DiscreteRequest dPart=(DiscreteRequest)DataRequest.parse(channel.getDataRequest());
                // The request is rebuilt with the same device, property, range and field but a
                // default event, so the logger request carries that event instead of whatever
                // event the channel's request text named.
                DiscreteRequest eventSyntax=new DiscreteRequest( dPart.getDevice(), dPart.getProperty(), dPart.getRange(), dPart.getField() , new DefaultEvent());
                dataLoggerRequests.add(new DataLoggerRequest(channel.getDataLogger(), eventSyntax, new Date(startTime), new Date(endTime)));
            }
            
            /* Execute the requests. */
            Map<String, List<TimedNumber>> loggedData;
            try
            {
                // If one read fails, delivery is skipped for that whole group, but later groups
                // still proceed because the exception is caught per group.
                loggedData=client.read(dataLoggerRequests);
                for(LoggedReadingChannel channel: loggedChannels)
                {
                    String qualifiedDevice=DeviceParser.getQualifiedDevice(channel.getDrf2Request().getDevice(), channel.getDrf2Request().getProperty());
                    // Channels whose qualified device and property key is absent from the result
                    // are skipped and get no delivery.
                    if (loggedData.containsKey(qualifiedDevice))
                        deliverData(channel, loggedData.get(qualifiedDevice), startTime);
                }
            }
            catch(Exception e)
            {
                log.log(Level.WARNING, "can't retrieve data from data logger " + dataLoggerName, e);
            }
        }
        
        private void deliverData(LoggedReadingChannel channel, List<TimedNumber> samples, long startTime)
        {
            assert (channel!=null);
            
            try
            {
                // Every channel in a group receives the same start and end times, matching the
                // window of the request just sent. An exception thrown by deliver is logged
                // without stopping delivery to the remaining channels.
                channel.deliver(new TimedLoggedData( startTime, endTime, samples));
            }
            catch(Exception e)
            {
                log.log(Level.WARNING, "can't deliver data to components", e);
            }
        }
    }
}
