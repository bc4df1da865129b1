/*
 * Common contract for acquired data: error and change flags, payload object, timestamp.
 */
package gov.velvetro.controls.daq.items.fermidata;

import java.util.Date;

public interface DaqData extends FermiData {

	public boolean isError();

	public boolean isChanged();

	public Object getDataItem();

	public Date getTimeStamp();

}
