/*
 * Contract for scalar data that adds a name, property, units, WhatDaq and collection context to
 * the DaqData flags.
 */
package gov.velvetro.controls.daq.items.fermidata;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

/**
 * Interface for data objects that represent a simple (scalar) value.
 * 
 *
 */
public interface SimpleData extends DaqData 
{
    public CollectionContext getCollectionContext();
    public String getName();
	public Property getProperty();
	public String getUnits();
	/**
	 * Units overload keyed by a String index, beside the no-argument form.
	 */
	public String getUnits(String index);
	/**
	 * Only getter here declared to throw AcnetException.
	 */
	public Object getData() throws AcnetException;
	public WhatDaq getWhatDaq();
}
