/*
 * Servlet event that carries the map returned by a servlet call and hands it back as a plain
 * Object.
 */
package gov.velvetro.controls.applications.autotune;

import java.util.Map;

public class ValueServletEvent extends ServletEvent
{
	static final long serialVersionUID = 5265799150203369569L;
	
	private final Map<Object, Object> retValue;
	
	public ValueServletEvent(Servlet s, Map<Object, Object> retValue)
	{
		super(s);
		this.retValue = retValue;
	}
	
	public Object getReturnValue()
	{
		return retValue;
	}
}
