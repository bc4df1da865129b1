package gov.velvetro.controls.applications.syndi.runtime.pipes;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.AbstractRuntimeComponent;

/**
 * Base of the pipes: invisible components that take values on their inputs
 * and deliver derived values on their outputs. The optional "tag" property
 * names the data the pipe delivers; without it the tag of input 1 is passed on.
 */
public abstract class AbstractPipe extends AbstractRuntimeComponent {
	protected String dataTag;

	@Override
	protected void init(PropertyCollection properties) throws Exception {
		dataTag = properties.getValue(String.class, "tag");
	}

	@Override
	public String getDataTag(int index) {
		return (dataTag != null) ? dataTag : super.getDataTag(1);
	}
}
