package gov.velvetro.controls.applications.synoptix.runtime.daq;

import java.util.Collection;

public interface DeviceLookupService {

    /**
     * Looks up ACNET devices and delivers their descriptions to the given
     * channels.
     * 
     * @param channels acquire from this device
     */
    public void lookup(final Collection<ReadingChannel> channels);

    public void dispose();

    /**
     * Facility code carried by lookup errors. NOT_FOUND marks an unknown device and ERROR marks
     * any other failure.
     */
    public static final int LOOKUP_FACILITY_CODE = 73;
    public static final int LOOKUP_NOT_FOUND_CODE = 0;
    public static final int LOOKUP_ERROR_CODE = -1;

}
