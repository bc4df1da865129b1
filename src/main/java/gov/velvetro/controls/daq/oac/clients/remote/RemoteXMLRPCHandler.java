package gov.velvetro.controls.daq.oac.clients.remote;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Proxy offering XML-RPC access to Remote OAC.
 */
public class RemoteXMLRPCHandler {

    public RemoteXMLRPCHandler() {
    }

    /**
     * Method compatible with ACNET-UDP.
     */
    public Hashtable<String,Integer> setting(int token, Vector in) {
        int packetStatus = 0;
        for (Object o : in) {
            Hashtable h = (Hashtable)o;
            String name = (String)h.get("name");
            Object val   = h.get("val");
            Object indexStr = h.get("index");
            int ret = AcnetErrors.DAE_GENERIC_SETTING_ERROR;
            int index = (indexStr == null) ? 0 : ((Number)indexStr).intValue();
            if (val instanceof Number)
                ret = setting(name,index,((Number)val).doubleValue());
            else if (val instanceof Vector)
                ret = setting(name,index,(Vector)val);
            if (packetStatus == 0)
                packetStatus = ret;
        }
        Hashtable<String,Integer> ans = new Hashtable<String,Integer>();
        ans.put("token", new Integer(token));
        ans.put("status", new Integer(packetStatus));
        return ans;
    }
    
    public int setting(Vector in) {
        return setting(0,in).get("status");
    }
    
    /**
     * Method for setting value by name.
     * 
     * @param name Name of setting to set.
     * @param val Value to set the setting to. This value is
     * in engineering units and will be automatically scaled
     * to ACNET raw units.
     * 
     * @return an ACNET error status.
     */
    public int setting(String name, double val) {
        return setting(name,0,val);
    }
    
    public int setting(String name, int val) {
        return setting(name,(double)val);
    }

    /**
     * Method for setting element of array by name.
     * 
     * @param name Name of setting to set.
     * @param index index of element to set.
     * @param val Value to set the element to. This value is
     * in engineering units and will be automatically scaled
     * to ACNET raw units.
     * 
     * @return an ACNET error status.
     */
    public int setting(String name, int index, double val) {
        return putScaled(getClientData(name),index,val);
    }
    
    public int setting(String name, int index, int val) {
        return putScaled(getClientData(name),index,(double)val);
    }

    /**
     * Method for setting a setting by name.
     * 
     * @param name Name of setting to set.
     * @param val Value to set the setting to, expressed as a raw, unscaled value.
     * 
     * @return an ACNET error status.
     */
    public int setRaw(String name, int val) {
        return setRaw(getClientData(name),0,val);
    }
    
    /**
     * Method for setting an element of an array setting by name.
     * 
     * @param name Name of setting to set.
     * @param index index of element to set.
     * @param val Value to set the element to, expressed as a raw, unscaled value.
     * 
     * @return an ACNET error status.
     */
    public int setRaw(String name, int index, int val) {
        return setRaw(getClientData(name),index,val);
    }

    
    int setRaw(OpenAccessClientReadingSettingData setting, int index, int val) {
        int ret = 0;
        if (setting != null) {
            try {
                ret = setting.putRaw(index,val);
                if (ret == 0)
                    Remote.remoteSettingCompletedCount++;
                else {
                    Remote.remoteSettingFailedCount++;
                    Remote.lastRemoteSettingError = ret;
                }
            }
            catch (Exception e) {
                ret = AcnetErrors.DAE_GENERIC_SETTING_ERROR;
                Remote.lastRemoteSettingException = e;
            }
        } else
            ret = AcnetErrors.DAE_OAC_NOT_OWNER;
        return ret;
    }
    
    /**
     * Method for setting elements of array by name.
     * 
     * @param name Name of setting to set.
     * @param index index of element to set
     * @param val Vector of Number objects to set element(s) to.
     * These values is in engineering units and will be automatically scaled
     * to ACNET raw units.
     * 
     * @return an ACNET error status.
     */
    public int setting(String name, int index, Vector val) {
        OpenAccessClientReadingSettingData setting = getClientData(name);
        int ret;
        for (Object o : val) {
            Number n = (Number)o;
            ret = putScaled(setting,index,n.doubleValue());
            if (ret != 0)
                return ret;
            ++index;
        }
        return 0;
    }
    
    /**
     * Method for setting data for a device's status by name.
     * 
     * @param name Name of status to set.
     * @param val status value to set.
     * 
     * @return an ACNET error status.
     */
    public int status(String name, int val) {
        int ret = 0;
        
        OpenAccessClientData status = Remote.thisClient.getClientRepository().getClientData(name, 4);
        if (status != null) {
            try {
                AcnetMessage as = new AcnetMessage(4);
                as.putNextInt(val);
                ret = status.setData(true,0,0,as.getMessage(),new Date(),true);
            }
            catch(Exception e) {
                ret = AcnetErrors.DAE_GENERIC_SETTING_ERROR;
            }
        }
        else {
            // Not our device
            ret = AcnetErrors.DBM_NOPROP;
        }

        return ret;
    }
    
    /**
     * Method for setting data for a device's status by name, given double.
     * 
     * @param name Name of status to set.
     * @param val status value to set as double.
     * 
     * @return an ACNET error status.
     */
    public int status(String name, double val) {
        long longval = (long)val;
        
        if (longval < 0 || longval > 0xFFFFFFFFL) {
            return AcnetErrors.DAE_SETTING_INVALID; // bad parameter
        }

        return status(name,(int)longval & 0xFFFFFFFF);
    }    

    /**
     * Method for setting a scaled value of a reading or setting device by name.
     * 
     * @param name Name of device to set.
     * @param val engineering unit value to set as double.
     * 
     * @return an ACNET error status.
     */
    public int drf(String name, double val) {
        int ret;
        
        OpenAccessClientData setting = Remote.thisClient.getClientRepository().getClientData(name);
        if (setting == null)
            return AcnetErrors.DBM_NOPROP; // Not our device
        switch(setting.getDevice().getPropertyIndex()) {
          case 13:
          case 12:
            ret = putScaled((OpenAccessClientReadingSettingData)setting, 0, val);
            break;
          default:
            ret = AcnetErrors.DAE_NOT_SUPPORTED; // Illegal ACNET device
        }
        return ret;
    }
    
    /**
     * Method for setting a scaled value of a reading or setting device by name.
     * 
     * @param name Name of device to set.
     * @param val engineering unit value to set as int.
     * 
     * @return an ACNET error status.
     */
    public int drf(String name, int val) {
        return drf(name,(double)val);
    }
    
    
    /**
     * Method for setting ACNET error for a device by name.
     * NOTE:  This method is specifically for drivers who need to set device errors back to the OAC framework.
     * WARNING:  Don't use this method if you don't know what you're doing.
     * 
     * @param name Name of device.
     * @param error ACNET error to set.
     * 
     * @return an ACNET error status.
     */
    public int putError(String name, int error) {
        int ret;
        
        try {
            if (AcnetError.validError(error)) {
                OpenAccessClientData setting = Remote.thisClient.getClientRepository().getClientData(name);
                if (setting == null)
                    return AcnetErrors.DBM_NOPROP; // Not our device
                switch(setting.getDevice().getPropertyIndex()) {
                  case 13:
                  case 12:
                    setting.setDeviceError(error);
                    ret = 0;
                    break;
                  default:
                    ret = AcnetErrors.DAE_NOT_SUPPORTED; // Illegal ACNET device
                }
                
            } else
                ret = AcnetErrors.DAE_SETTING_INVALID;
        } catch (SQLException e) {
            ret = AcnetErrors.DIO_INVDBDAT;
        }
        
        return ret;
    }

    
    
    /**
     * Called by other methods to set settings values.
     * 
     * @param setting The handle of the setting to set.
     * @param index The index of the array element, if setting is of array class,
     * otherwise ignored.
     * @param val the engineering unit value to set the setting to.
     * 
     * @return an ACNET error status.
     */
    int putScaled(OpenAccessClientReadingSettingData setting, int index, double val) {
        int ret = 0;
        if (setting != null) {
            try {
                ret = setting.putScaled(index, val);
                if (ret == 0) {
                    Remote.remoteSettingCompletedCount++;
                } else {
                    Remote.remoteSettingFailedCount++;
                    Remote.lastRemoteSettingError = ret;
                }
            }
            catch (Exception e) {
                ret = AcnetErrors.DAE_GENERIC_SETTING_ERROR;
                Remote.lastRemoteSettingException = e;
            }
        } else
            ret = AcnetErrors.DAE_OAC_NOT_OWNER;
        return ret;
    }
    
    OpenAccessClientReadingSettingData getClientData(String name) {
        OpenAccessClientData ret = Remote.thisClient.getClientRepository().getClientData(name, 13);
        if (ret == null) {
            ret = Remote.thisClient.getClientRepository().getClientData(name, 12);
        }
        if (ret == null) {
            // Not our device
            Remote.invalidDeviceIndexCount++;
            if (Remote.classBugs)
                Remote.debugOut("RemoteXMLRPCHandler: Remote OAC not owner: "+name);
        }
        
        return (OpenAccessClientReadingSettingData)ret;
    }

}
