/*
 * Fallback lookup service that answers every channel at once, on the caller's thread, with a
 * TimedError carrying the lookup facility code, the error code and the current time. A null
 * collection throws NullPointerException. dispose only logs.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.tools.timed.TimedError;

import java.util.Collection;
import java.util.logging.Logger;

public class DeviceDummyLookup implements DeviceLookupService {

    private static final Logger log = Logger.getLogger(DeviceDummyLookup.class.getName());

    public DeviceDummyLookup() {
        log.info("Created " + this);
    }

    @Override
    public void lookup(final Collection<ReadingChannel> channels) {
        if (channels == null) {
            throw new NullPointerException();
        }

        for (ReadingChannel channel : channels) {
            channel.newData(new TimedError(LOOKUP_FACILITY_CODE, LOOKUP_ERROR_CODE, "Lookup Service Unavailable", System.currentTimeMillis()));
        }
    }

    @Override
    public void dispose() {
        log.info("Disposed " + this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
