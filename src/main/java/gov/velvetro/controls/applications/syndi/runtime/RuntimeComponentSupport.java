package gov.velvetro.controls.applications.syndi.runtime;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Runtime behavior for certain types of SYNDI display component types.
 *
 */
public class RuntimeComponentSupport extends AbstractRuntimeComponent {

    /**
     * Reads no properties and drops every offered value, so the component sits in a chain without
     * acting on data.
     */
    @Override
	protected void init(PropertyCollection properties) {
	}
    
    @Override
    public void offer(TimedNumber num, int index) {
    }
}
