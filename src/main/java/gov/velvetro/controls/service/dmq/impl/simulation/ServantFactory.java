/*
 * Turns one request string into a Servant. Only a discrete request is accepted, and its device
 * picks the kind: a Cornucopia needs a periodic event, a Cache needs the default event. Each call
 * makes a new Cornucopia, while caches are shared through the CacheHolder, so every job naming the
 * same request reads and sets one Cache. Each rejection is a JobException carrying the request
 * text.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DataRequestParser;
import gov.velvetro.controls.tools.drf2.DefaultEvent;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Event;
import gov.velvetro.controls.tools.drf2.PeriodicEvent;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

public class ServantFactory {
    
    public ServantFactory(CacheHolder cacheHolder) {
        if(cacheHolder == null)
            throw new NullPointerException();
        this.cacheHolder = cacheHolder;
    }
    
    public Servant createServant(String sReq) throws JobException {
        try {
            final DataRequest dr = DataRequestParser.parse(sReq);
            if(dr instanceof DiscreteRequest)
                return createServant(sReq, (DiscreteRequest)dr);
            throw new JobException(72, -98, "Unsupported request: " + sReq);
        }
        catch(RequestFormatException e) {
            // The parse error's own message and cause are dropped; only the request text is
            // reported.
            throw new JobException(72, -98, "Invalid request: " + sReq);
        }
    }
    
    private Servant createServant(String sReq, DiscreteRequest dr) throws JobException {
        final String device = dr.getDevice();
        // The cornucopia name is matched ignoring case, the cache name only exactly, so a device
        // returned as "Z:CACHE" falls through to the error.
        if("z:cornucopia".equalsIgnoreCase(device))
            return createCornucopia(sReq, dr);
        if("z:cache".equals(device))
            return createCache(sReq, dr);
        throw new JobException(72, -98, "Invalid device name: " + sReq);
    }
    
    private Servant createCornucopia(String sReq, DiscreteRequest dr) throws JobException {
        final Event evt = dr.getEvent();
        if(evt instanceof PeriodicEvent) {
            final int period = (int)((PeriodicEvent)evt).getPeriod();
            return new Cornucopia(sReq, period);
        }
        throw new JobException(72, -98, "Invalid event: " + sReq);
    }
    
    private Servant createCache(String sReq, DiscreteRequest dr) throws JobException {
        final Event evt = dr.getEvent();
        if(!(evt instanceof DefaultEvent))
            throw new JobException(72, -98, "Invalid event: " + sReq);
        Cache result;
        // Get-or-create under the holder's lock, so two jobs built at once for the same request
        // still get one Cache; that Cache keeps the request string of whichever job created it.
        synchronized(cacheHolder) {
            result = cacheHolder.get(dr);
            if(result == null) {
                result = new Cache(sReq);
                cacheHolder.put(dr, result);
            }
        }
        return result;
    }
    
    private final CacheHolder cacheHolder;
}
