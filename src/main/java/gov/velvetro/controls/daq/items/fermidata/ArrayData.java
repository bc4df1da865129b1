package gov.velvetro.controls.daq.items.fermidata;

import gov.velvetro.controls.daq.util.AcnetException;

/**
 * Interface for data objects that represent an array of analog values.
 * 
 */
public interface ArrayData extends AnalogData {


    /**
     * Reads one element by index. The no-argument form returns the whole array, and getNumElement
     * returns its length.
     */
    public double getElement(int index) throws AcnetException;
	
	public double[] getElement() throws AcnetException;
	public int getNumElement() throws AcnetException;
	
}
