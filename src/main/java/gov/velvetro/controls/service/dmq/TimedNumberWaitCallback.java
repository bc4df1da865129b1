/*
 * Collects one non-pending reply per requested string and lets another thread wait for the
 * complete set. The constructor checks the requests and records how many are expected. dataChanged
 * is called with each reply and fills returnData. Once returnData holds that many distinct names,
 * it hands the map across returnQueue to a thread blocked in getData or getDataTimeout.
 */
package gov.velvetro.controls.service.dmq;

import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.ImmediateEvent;
import gov.velvetro.controls.tools.drf2.Property;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.dio.DIODMQ;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class TimedNumberWaitCallback extends TimedNumberCallback
{
    HashMap<String, TimedNumber> returnData;

    public TimedNumberWaitCallback(String DRF)
    {
        this(new HashSet<>(Arrays.asList(DRF)));
    }

    public TimedNumberWaitCallback(Set<String> DRF)
    {
        DRF.forEach((entry) -> {
            // A string that does not parse to a DiscreteRequest fails this cast with
            // ClassCastException.
            DiscreteRequest request = (DiscreteRequest) DataRequest.parse(entry);
            if (request.getProperty() == Property.READING) {
                if (request.getEvent() instanceof ImmediateEvent == false) {
                    throw new IllegalArgumentException(entry + " Event is not Immediate");
                }
            }
        });

        returnQueue = new SynchronousQueue<>();
        returnData  = new HashMap<>(DRF.size());
        
        // Counts distinct strings, since the input is a set.
        requestSize = DRF.size();
    }

    @Override
    public void dataChanged(String name, TimedNumber data)
    {
        if (DIODMQ.isPendingStatus(data)) {
            return;
        }
        
        try {
            returnData.put(name, data);
            
            if (returnData.size() == requestSize) {
                // SynchronousQueue.put blocks this callback thread until a reader takes the map;
                // with two requests, the second distinct reply triggers it.
                returnQueue.put(returnData);
            }
        } catch (InterruptedException e) {
            
            Thread.currentThread().interrupt(); // Sets interrupted flag to true
        }
    }

    public HashMap<String, TimedNumber> getData()
    {
        try {
            return returnQueue.take();
        } catch (InterruptedException e) {
            return null;
        }
    }
    
    public HashMap<String, TimedNumber> getDataTimeout(long seconds)
    {
        try {
            // poll returns null when the timeout passes first, so null means either a timeout or
            // an interrupt.
            return returnQueue.poll(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }
    
    SynchronousQueue<HashMap<String, TimedNumber>> returnQueue;
    private int requestSize;
}
