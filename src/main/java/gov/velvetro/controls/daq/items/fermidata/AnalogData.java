package gov.velvetro.controls.daq.items.fermidata;

import gov.velvetro.controls.daq.util.AcnetException;

/**
 * Interface for data objects that represent scalar analog values.
 * 
 *
 */
public interface AnalogData extends SimpleData 
{
    
    /**
     * The scalar value of this item; failure to produce it surfaces as AcnetException.
     */
    public double getAnalog() throws AcnetException;


}
