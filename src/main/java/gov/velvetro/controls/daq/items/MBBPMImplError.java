package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.items.fermidata.MBBPMData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * The implementation for <tt>MBBPMData</tt> interface that is returned by
 * <tt>MBBPMItem</tt> objects when an error occurs.
 */
class MBBPMImplError extends MBIRMImplError implements MBBPMData {

    private static final long serialVersionUID = 1L;
	
    //
    // package methods
    //

    /**
     * Constructs an error object holding the supplied exception.
     *
     * @param e The AcnetException to be encapsulated.
     * @param changed Whether the data has changed since the last call
     * @param mbBPMItem The item for which this data object was created
     * @param now The (approximate) time that the data was returned
     */
    public MBBPMImplError(final AcnetException e, 
		   final boolean changed, 
		   final MBBPMItem mbBPMItem, 
		   final Date now) {
	// The parameter type means only an MBBPMItem can own a BPM error object.
	super(e, changed, mbBPMItem, now);
    }

}
