package gov.velvetro.controls.daq.oac.clients.pbarsa;

/*
 * Constants used with the waveform transfer over IP
 */

public class HPVSAConstantsIP
{

	// First and Last points of the range requested
	
    public final static int MINIMUM_STARTING_POINT              = 1;                        
    public final static int MAXIMUM_LAST_POINT                  = 1001;                        // Last valid data point
    /**
     * Same values as HPVSAConstants. HPSAControlIP takes its record length from HPVSAConstants,
     * not from this class.
     */
    public final static int HORIZONTAL_RECORDLENGTH_1001        = MAXIMUM_LAST_POINT;    
    public final static int DATA_HEADER                         = 10;
	public final static char WAVEFORM_PREAMBLE_CHAR  			= '#';
 
    public final static int Channel_1                    		= 0;
    public final static int Channel_2                    		= 1;

}
