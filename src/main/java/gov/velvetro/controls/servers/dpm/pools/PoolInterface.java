/*
 * Declares operations that take DPMWhatDaq requests, optionally with SettingData, then process or
 * cancel them and return the held requests as an ArrayList.
 */
package gov.velvetro.controls.servers.dpm.pools;

import gov.velvetro.controls.servers.dpm.DPMWhatDaq;
import gov.velvetro.controls.servers.dpm.SettingData;

import java.util.ArrayList;

public interface PoolInterface
{
    public void addRequest(DPMWhatDaq whatDaq);
    
    public void addSetting(DPMWhatDaq whatDaq, SettingData setting);
    
    public void processRequests();
    
    public void cancelRequests();
    
    public ArrayList<DPMWhatDaq> requests();
}
