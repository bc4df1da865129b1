package gov.velvetro.controls.daq.items.fermidata;

import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.util.AcnetException;

/**
 * Interface for data objects that represent basic status data.
 * 
 *
 */
public interface BasicStatusData extends SimpleData 
{

	/**
	 * @return BasicStatus object
	 * @throws AcnetException
	 */
	public BasicStatus getStatus() throws AcnetException;

}
