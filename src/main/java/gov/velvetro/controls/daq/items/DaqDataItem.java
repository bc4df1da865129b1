package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListenerSupport;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * The DaqDataItem class is the abstract class that you will use to implement
 * your specific requirements.
 */
@SuppressWarnings("unchecked")
public abstract class DaqDataItem extends DataItem implements Serializable {
    private static final long serialVersionUID = 1L;
  /**
   * Every need starts true; callers turn off what they do not want.
   */
  boolean needReading = true;
  boolean needSetting = true;
  boolean needBasicStatus = true;
  boolean needAnalogAlarm = true;
  boolean needDigitalAlarm = true;
  boolean useDefaultLength = true;
  boolean needReadingScaling = true;
  boolean needSettingScaling = true;
  boolean needBasicStatusScaling = true;
  boolean needAnalogAlarmScaling = true;
  boolean needDigitalAlarmScaling = true;
  /**
   * Index into the callback vector, set by pushGenericCallbackIndex. It is -1 if the vector was
   * empty and this is not a GenericCallback.
   */
  int genericIndex;
  WhatDbTune whatDbTune = null;

  /** 
   * Creates an item with the given DataItem id; all the needs default to true.
   */ 
  public DaqDataItem(int id) {
      super(id);
  }
  
  protected DaqDataItem() {
      super();
  }
  
  public void setWhatDbTune(WhatDbTune pWDTune) {
    whatDbTune = pWDTune;
  }
  
  public WhatDbTune getWhatDbTune() {
    return whatDbTune;
  }
  
  /**
   * All is needed. User should then tune by setting members to false that are NOT needed.
   */ 
  public void tuneDaqDataItem(boolean pNeedReading, 
                            boolean pNeedSetting,
                            boolean pNeedBasicStatus,
                            boolean pNeedAnalogAlarm, 
                            boolean pNeedDigitalAlarm,
                            boolean pUseDefaultLength) {
    // The scaling needs are left as they are; use setScalingNeed for those.
    needReading = pNeedReading;
    needSetting = pNeedSetting;
    needBasicStatus = pNeedBasicStatus;
    needAnalogAlarm = pNeedAnalogAlarm;
    needDigitalAlarm = pNeedDigitalAlarm;
    useDefaultLength = pUseDefaultLength;
  }

  public void setScalingNeed(boolean pTrue) {
      // One switch sets all five scaling needs together.
      needReadingScaling = pTrue;
      needSettingScaling = pTrue;
      needBasicStatusScaling = pTrue;
      needAnalogAlarmScaling = pTrue;
      needDigitalAlarmScaling = pTrue;
  }

  public boolean getUseDefaultLength() {
      return useDefaultLength;
  }

  public void setUseDefaultLength(boolean pUseDefaultLength) {
      useDefaultLength = pUseDefaultLength;
  }

  public boolean getNeedReading() {
      return needReading;
  }

  public void setNeedReading(boolean pNeedReading) {
      needReading = pNeedReading;
      return;
  }

  public boolean getNeedSetting() {
      return needSetting;
  }

  public void setNeedSetting(boolean pNeedSetting) {
      needSetting = pNeedSetting;
  }

  public boolean getNeedBasicStatus() {
      return needBasicStatus;
  }

  public void setNeedBasicStatus(boolean pNeedBasicStatus) {
      needBasicStatus = pNeedBasicStatus;
  }

  public boolean getNeedAnalogAlarm() {
      return needAnalogAlarm;
  }

  public void setNeedAnalogAlarm(boolean pNeedAnalogAlarm) {
      needAnalogAlarm = pNeedAnalogAlarm;
  }

  public boolean getNeedDigitalAlarm() {
      return needDigitalAlarm;
  }

  public void setNeedDigitalAlarm(boolean pNeedDigitalAlarm) {
      needDigitalAlarm = pNeedDigitalAlarm;
  }

  /**
   * Return a Vector of WhatDaq objects.
   * @param pDaqIndex The DAQ index
   * @param pReceiveData The ReceiveData object
   * @param pDataScheduler The scheduler
   * @return A Vector of WhatDaq objects
   */ 
  public abstract Vector<Serializable> whatDaqs(int pDaqIndex, ReceiveData pReceiveData, DataSchedulerInterface pDataScheduler);

  public void pushGenericCallbackIndex(Vector<Object> callbackVector) {
      if (this instanceof GenericCallback) {
          callbackVector.addElement(this);
        }
        // Set even when this item was not added, so it points at the last callback already in the
        // vector.
        genericIndex = callbackVector.size() - 1;
  }

  /**
   * Excluded from serialization.
   */
  private transient FermiDataListenerSupport  listenerSupport = new FermiDataListenerSupport(this);

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      listenerSupport = new FermiDataListenerSupport(this);
  }

  /**
   * Adds a listener for received FermiData
   * @param listener
   */
  public void addFermiDataListener(FermiDataListener listener)
    {
       listenerSupport.addFermiDataListener(listener);
    }
  
  /**
   * Removes a listener for received FermiData
   * @param listener
   */
  public void removeFermiDataListener(FermiDataListener listener)
    {
       listenerSupport.removeFermiDataListener(listener);
    }

  /**
   * May use for firing listener
   * @param fermiData
   */
  protected void fireReceiveFermiData(FermiData fermiData)
    {
       listenerSupport.fireReceiveFermiData(fermiData);
    }
  
  /**
   * May use for firing listener
   * @param fermiData
   */
  protected void fireReceiveFermiData(List<FermiData> fermiData)
    {
       listenerSupport.fireReceiveFermiData(fermiData);
    }
  /**
   * May use for firing listener
   * @param fermiData
   */
   protected void fireReceiveFermiData(FermiData[] fermiData)
    {
       listenerSupport.fireReceiveFermiData(fermiData);
    }
}
