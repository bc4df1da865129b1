package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.service.proto.DAQData;

/**
 *   Interface for set data request
 */

public interface DataSetter
{
    /** set value request 
     * 
     * @param data data value to set for device
     * @exception Exception when request fails 
     */
    void setData(DAQData.Reply data) throws Exception;
    
    /** setting data ready flag 
     * 
     * @return true when data is available to be set
     */
    boolean settingReady();
    
    /** set ready flag 
     * 
     * @param ready new value of the ready flag
     * @return true when data is available to be set
     */
    boolean settingReady(boolean ready);
}
