/*
 * Returns a DeviceNamingLookup, or a DeviceDummyLookup when its constructor throws, so callers
 * always get a usable service; the failure is logged only at fine level.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import java.util.logging.Logger;

public class DeviceLookupServiceFactory {

    private static final Logger log = Logger.getLogger(DeviceLookupServiceFactory.class.getName());

    public static DeviceLookupService createLookupService() {
        try {
            return new DeviceNamingLookup();
        }
        catch (Exception e) {
            log.fine("Cannot create the real device lookup service: " + e.getMessage());
            return new DeviceDummyLookup();
        }
    }

    private DeviceLookupServiceFactory() {
    }
}
