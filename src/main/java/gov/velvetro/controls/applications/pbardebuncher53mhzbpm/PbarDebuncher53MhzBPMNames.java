/*
 * Holds fixed tables of device name strings for the 53 MHz BPM application, with static getters by
 * index or for a whole array, alongside the lists it inherits. The acquisition-job table starts
 * with the same twelve BPM names, in the same order, as the device table. It ends with the same
 * ten names as the saved-device table, though in a different order.
 */
package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.applications.pbarDebuncherBPM.PbarDebuncherBPMNames;

public class PbarDebuncher53MhzBPMNames extends PbarDebuncherBPMNames{

    /**
     * Twelve BPM device names, so getDebuncher53MhzBPMAcnetDeviceName accepts indices 0 to 11.
     */
    public final static String[] debuncher53MhzBPMAcnetDeviceNames = {"D:BPMP10[]","D:BPMP20[]",
        "D:BPMP30[]","D:BPMP40[]","D:BPMP50[]","D:BPMP60[]",
        "D:BPMI10[]","D:BPMI20[]","D:BPMI30[]",
        "D:BPMI40[]","D:BPMI50[]","D:BPMI60[]"};

    /**
     * The quadrupole and parameter groups follow the twelve BPM names, so the BPMs occupy indices
     * 0 to 11 of this table.
     */
    public static final String[] debuncher53MhzBPMDAQJobAcnetNames = 
        {"D:BPMP10[]","D:BPMP20[]","D:BPMP30[]","D:BPMP40[]","D:BPMP50[]","D:BPMP60[]",
        "D:BPMI10[]","D:BPMI20[]","D:BPMI30[]","D:BPMI40[]","D:BPMI50[]","D:BPMI60[]",
        "D:MH1Q3","D:MH1Q5","D:MV1Q8","D:MH1Q11","D:MH1Q17","D:MV2Q0",
        "D:MH2Q17","D:MV2Q14","D:MV2Q10","D:MVD2Q4","D:MV2Q2","D:MVD3Q4","D:MV3Q6",
        "D:MH3Q9","D:MV3Q12","D:MH3Q17","D:MV4Q0","D:MH4Q17",
        "D:MV4Q14","D:MV4Q10","D:MH4Q9","D:MVD4Q8",
        "D:MH5Q3","D:MV5Q4","D:MV5Q6","D:MH5Q9","D:MV5Q12","D:MH5Q17","D:MV6Q0",
        "D:MH6Q17","D:MV6Q14","D:MS6Q12","D:MH6Q7","D:MHD6Q5",
        "D:MVD6Q4","D:MV6Q2", //Quadrupoles
        "D:R3LLAM","D:R3HLFB","D:R3LLFR","D:IBEAM","D:IB","D:BFIELD", //ACNET parameters
        "D_BEAM3","D_BEAM4","D_BEAM5","D:724TOR"
        };

    /**
     * Ten names; getDebuncher53MhzBPMSavedAcnetDeviceName accepts indices 0 to 9.
     */
    private final static String[] saved53MhzAcnetDevices = new String[] {"D:R3LLAM","D:R3HLFB","D:R3LLFR","D:IBEAM","D:IB","D:BFIELD","D:724TOR"
        ,"D_BEAM3","D_BEAM4","D_BEAM5"
        };


/** Creates a new instance of PbarDebuncher53MhzBPMNames */
		PbarDebuncher53MhzBPMNames() {
		}

    /**
     * An index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    static public String getDebuncher53MhzBPMAcnetDeviceName(int index){
        return debuncher53MhzBPMAcnetDeviceNames[index];
    }
          
    static public String[] getDebuncher53MhzBPMAcnetDeviceNames(){
        return debuncher53MhzBPMAcnetDeviceNames;
    }

    static public String[] getdebuncher53MhzBPMDAQJobAcnetNames(){
        return debuncher53MhzBPMDAQJobAcnetNames;
    }

    /**
     * An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    static public String getDebuncher53MhzBPMSavedAcnetDeviceName(int index){
        return saved53MhzAcnetDevices[index];
    }

    static public String[] getDebuncher53MhzBPMSavedAcnetDeviceNames(){
        return saved53MhzAcnetDevices;
    }
  
  /**
   * Gives the same text Object.toString would: the class name, '@', then the hash code in hex.
   */
  @Override
  public String toString() {
    return getClass().getName() + '@' + Integer.toHexString(hashCode());
  }
}
