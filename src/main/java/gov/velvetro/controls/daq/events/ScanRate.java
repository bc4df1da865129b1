package gov.velvetro.controls.daq.events;

import java.io.Serializable;

/**
* <p>Description: An ACNET scan rate.  This holds an
* indication of whether the user wishes to be informed when the scan rate elapses
* before the scan point has completed.</p>
*
*/
public class ScanRate implements Serializable {


private static final long serialVersionUID = 1L;


  protected boolean informOnTimeout;


    public ScanRate(boolean inf) {
        informOnTimeout=inf;
    }

    public String toString(){
        // Returns null, not an empty string, when no timeout report is wanted. Concatenation would
        // then show "null".
        if(informOnTimeout) return " or timeout";
        else return null;
    }


}
