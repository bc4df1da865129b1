package gov.velvetro.controls.daq.context;

import java.io.Serializable;

/**
 * Context for data correlated to other data.
*/
public class CorrelatedDataContext extends CollectionContext implements Serializable {
	/**
	 * Instances are serialized with the base class's ccid and these six fields.
	 */
	private static final long serialVersionUID = 1L;
	
	/** a synchronized time supplied to all in set. */
	private long synchTime=0;
	
	/** an event time, supplied for some in the set.*/
	private long eventTime=0;
	
	/** a sampling time, suppied for some in the set. */
	private long sampleTime=0;
	
	/** set true if each item has it's own synchTime. */
	private boolean multipleSynchTime = false;
	
	/** set true if each item has it's own eventTime. */
	private boolean multipleEventTime = false;
	
	/** set true if each item has it's own sampleTime. */
	private boolean multipleSampleTime = false;
	
	/** construct with only context id.*/
    public CorrelatedDataContext(  )
    {
       	// Only the context id is set here. The three times stay 0 and the per-item flags stay
       	// false.
       	super(CollectionContextDefinitions.CONTEXT_CORRELATED_DATA);
    }
}
