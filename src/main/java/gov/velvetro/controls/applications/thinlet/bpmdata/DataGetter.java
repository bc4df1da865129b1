/*
 * Contract for filling a caller's list of cortege arrays with scaled data.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import java.util.List;

public interface DataGetter {

	public abstract void getScaledData(List corteges);

}
