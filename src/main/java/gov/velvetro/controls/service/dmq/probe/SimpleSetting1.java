package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Probe program to show a simple approach to enable setting and explicitly perform simple setting operation.
 */
public class SimpleSetting1
{
    /**
     * Guards connected, which the callback thread sets and the main thread reads.
     */
    private final Object sync = new Object();
    private boolean connected = false;

    private SimpleSetting1()
    {
    }

    private void doSetting() throws Exception
    {
        DaqClient client = new DaqClient();
        client.setCredentialHandler(new DefaultCredentialHandler());
        
        // Turn setting on for 10 minutes.
        client.enableSetting(10, TimeUnit.MINUTES);
        
        // Create a setting job. Since we want to multi-task in the single job - setting of multiple devices, say - 
        // we need to pass a set to create the job.
        Set<String> set = new HashSet<>();
        set.add("Z:CACHE.SETTING");
        SettingJob job = client.createSettingJob(set);
        
        // Add a callback instrumented to display data.
        job.addDataCallback(new TimedNumberCallback()
        {
            @Override
            public void dataChanged(String name, TimedNumber data)
            {
                System.out.println(name + "->" + data);
                synchronized (sync)
                {
                    // Mark the connection as established.
                    connected = true;
                    // The flag is set under the same lock before notify. A reply that comes before
                    // the main thread waits is still seen by the loop check.
                    sync.notify();
                }
            }
        });
        
        // Wait for the first reply. It may come right away or with some delay.
        synchronized (sync)
        {
            while (!connected) {
                // The one-second timeout only re-checks the flag. There is no overall limit, so
                // without any reply the program stays here.
                sync.wait(1000);
            }
        }
        
        // The client is live. It hasn't performed any setting operation so far (just the subscribing part).
        
        // Now set the device value.
        System.out.println("Ready to set!");
        // The value is wrapped as a TimedDouble and converted to the protocol form the job
        // accepts.
        job.setData("Z:CACHE.SETTING", TimedNumberFactory.toProto(new TimedDouble(3.567)));
        
        // The fixed one-second pause lets replies to the setting print before the client is
        // disposed.
        Thread.sleep(1000);
        client.dispose();
    }
    
    public static void main(String[] args) throws Exception
    {
        new SimpleSetting1().doSetting();
    }
}
