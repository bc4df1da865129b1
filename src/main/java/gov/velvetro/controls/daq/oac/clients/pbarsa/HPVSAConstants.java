package gov.velvetro.controls.daq.oac.clients.pbarsa;

/*
 * Constants used with the waveform transfer
 */

public class HPVSAConstants
{

	// First and Last points of the range requested

    public final static int MINIMUM_STARTING_POINT              = 1;                        
    public final static int MAXIMUM_LAST_POINT                  = 1001;                        // Last valid data point
    /**
     * Record length follows MAXIMUM_LAST_POINT. HPSAControlIP sizes its arrays and its
     * 13-bytes-per-point read from this value.
     */
    public final static int HORIZONTAL_RECORDLENGTH_1001        = MAXIMUM_LAST_POINT;    
    public final static int DATA_HEADER                         = 10;
	public final static char WAVEFORM_PREAMBLE_CHAR  			= '#';
 
    public final static int Channel_1                    		= 0;
    public final static int Channel_2                    		= 1;

}
