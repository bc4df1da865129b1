/*
 * Fetches one device value by running a local DaqJob and blocking until it completes. The data
 * source reports results through the callbacks here (scaled readings and settings, alarm and
 * status blocks, plot points, raw data), and each builds deviceValue, mostly only while it is
 * still null or when the cycle is an SDAContext, so a later SDA result can replace it. Status
 * codes become error values through AclServer.instance. After completion the constructor copies
 * the device name and lengths from whatDaq, which only plotData and receiveData set.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

//	Local Daq job object for fetching data.

class Job extends MonitorChangeDisposition implements Serializable,
    ReadingArrayCallback, PlotCallback
{
  private static final long serialVersionUID = 1L;

  /**
   * The transient fields are not serialized and come back null after deserialization.
   */
  transient DaqUser daqUser = null;
  transient DaqJob job = null;

  /**
   * Result of the fetch; null means no callback has produced one yet, and most callbacks test for
   * that.
   */
  transient DeviceValue deviceValue = null;
  /**
   * Set only by plotData and receiveData; the constructor copies device details from it once the
   * job has finished.
   */
  transient WhatDaq whatDaq = null;
  transient DeviceValueParams params = null;

  public Job(DaqUser user, DeviceValueParams v_params, DataSource scn,
      DataItem item, DataEvent event)
  {
    super(false);
    daqUser = user;
    params = v_params;
    DaqJobControl control = new DaqJobControl(null, null, null, true);

    job = new DaqJob(scn, this, item, event, daqUser, control);
    job.setLocalJob();

    try
    {
      job.start();
      // Blocks, so any callback result must be in place before the copy below runs.
      job.waitForCompletion();
      if (whatDaq != null)
      {
        deviceValue.deviceName = whatDaq.getDeviceName();
        deviceValue.length = whatDaq.getLength();
        deviceValue.defaultDataLength = whatDaq.getDefaultLength();
      }
    }
    catch (Exception ex)
    {
      // A failure is only printed; the constructor still returns, and deviceValue may still be
      // null.
      ex.printStackTrace();
    }
  }

  public void readings(WhatDaq detail, int index, int status, Date stamp,
      CollectionContext cycle, double[] values)
  {
    ReadSetScaling scaling;

    // First result wins unless the cycle is an SDAContext, which always overwrites.
    if (deviceValue == null || cycle instanceof SDAContext)
    {
      scaling = (ReadSetScaling) detail.getScaling();
      // Type 9 selects a reading value in setReadingSettingValues.
      setReadingSettingValues(scaling, status, values, 9);
    }
  }

  public void reading(WhatDaq detail, int index, int status, Date stamp,
      CollectionContext cycle, double value)
  {
    ReadSetScaling scaling;

    if (deviceValue == null || cycle instanceof SDAContext)
    {
      scaling = (ReadSetScaling) detail.getScaling();
      setReadingSettingValues(scaling, status, value, 9);
    }
  }

  public void setting(WhatDaq detail, int index, int status, Date stamp,
      CollectionContext cycle, double value)
  {
    ReadSetScaling scaling;

    if (deviceValue == null || cycle instanceof SDAContext)
    {
      scaling = (ReadSetScaling) detail.getScaling();
      // Type 10 selects a setting value.
      setReadingSettingValues(scaling, status, value, 10);
    }
  }

  public void settings(WhatDaq detail, int index, int status, Date stamp,
      CollectionContext cycle, double values[])
  {
    ReadSetScaling scaling;

    if (deviceValue == null || cycle instanceof SDAContext)
    {
      scaling = (ReadSetScaling) detail.getScaling();
      setReadingSettingValues(scaling, status, values, 10);
    }
  }

  public void digitalAlarm(WhatDaq detail, int index, int status, Date stamp,
      CollectionContext cycle, Object oscaling)
  {
    DigitalAlarmScaling scaling;
    if (deviceValue == null || cycle instanceof SDAContext)
    {
      scaling = (DigitalAlarmScaling) oscaling;
      // Alarm and status values keep the scaling object the data source passed in, unconverted.
      deviceValue = new DigitalAlarmValue(null, scaling,
          AclServer.instance.getErrorValue(status));
    }
  }

  public void analogAlarm(WhatDaq detail, int index, int status, Date stamp,
      CollectionContext cycle, Object oscaling)
  {
    AnalogAlarmScaling scaling;
    if (deviceValue == null || cycle instanceof SDAContext)
    {
      scaling = (AnalogAlarmScaling) oscaling;
      deviceValue = new AnalogAlarmValue(null, scaling,
          AclServer.instance.getErrorValue(status));
    }
  }

  public void digitalStatus(WhatDaq detail, int index, int status, Date stamp,
      CollectionContext cycle, Object oscaling)
  {
    BasicStatus scaling;
    if (deviceValue == null || cycle instanceof SDAContext)
    {
      scaling = (BasicStatus) oscaling;
      deviceValue = new DigitalStatusValue(null, scaling,
          AclServer.instance.getErrorValue(status));
    }
  }

  public void plotData(Object user, Date timeStamp, CollectionContext cycle,
      int stat, int nPoints, long times[], short timesOffsets[],
      double samples[])
  {
    Scalable scaling;
    // Plot callbacks ignore SDAContext and only act on the first update.
    if (deviceValue == null)
    {
      if (nPoints > 0)
      {
        // The device is looked up again from the request string; only the first sample of the
        // update is used.
        whatDaq = FTPRequest.ftpNameToWhatDaq(params.deviceRequest);
        scaling = whatDaq.getScaling();
        if (scaling instanceof ReadSetScaling)
        {
          if (params.raw)
          {
            byte rawData[];
            try
            {
              // Raw mode turns the first sample back into bytes of the device's default length; if
              // that fails, the result is an empty array with status -5106.
              rawData = scaling.unscaleRaw(new Double(samples[0]), whatDaq
                  .getDefaultLength());
            }
            catch (Exception ex)
            {
              rawData = new byte[0];
              stat = -5106;
            }
            deviceValue = new RawData(null, rawData, AclServer.instance
                .getErrorValue(stat));
          }
          else
          {
            // property 12 is treated as a reading, anything else as a setting
            int type = (whatDaq.getPropertyIndex() == 12) ? 9 : 10;
            setReadingSettingValues((ReadSetScaling) scaling, stat, samples[0],
                type);
          }
        }
      }
      else
      // plot update timed out
      {
        deviceValue = new ReadingValue(null, 0.0, AclServer.instance
            .getErrorValue("LJ_TIME"));
      }

      // only the first plot update is needed
      try
      {
        // Stops after the first update whether data arrived or the update timed out; if the
        // scaling isn't a ReadSetScaling, deviceValue is left null.
        job.stop();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

  }

  public void receiveData(WhatDaq detail, int index, int status, int totalSize,
      byte[] block, Date stamp, CollectionContext cycle, boolean lastFrame)
  {
    if (params.raw)
    {
      if (deviceValue == null)
      {
        int len = 0;
        if (block != null)
        {
          // Bytes from offset totalSize to the end of the block are kept; a 20-byte block with
          // totalSize 4 gives 16 bytes. totalSize must not exceed the block length, or the array
          // size is negative.
          len = block.length - totalSize;
        }
        byte data[] = new byte[len];
        if (block != null)
        {
          System.arraycopy(block, totalSize, data, 0, len);
        }
        deviceValue = new RawData(null, data, AclServer.instance
            .getErrorValue(status));
      }
    }
    else
    {
      // Non-raw data is handed back to the WhatDaq with this object as the callback.
      detail.genericQueueRMI(this, index, status, totalSize, block, stamp,
          cycle);
    }
    // Recorded in every case, so the constructor can fill in the device name and lengths.
    whatDaq = detail;
    detail.setGenericId(0);

    // completionCheck is inherited and is given the index of the item that just arrived.
    completionCheck(index);
  }

  public void receiveDataRepetitiveComplete()
  {
    System.out.println("receiveDataRepetitveComplete");
    try
    {
      job.stop();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  // type 10 builds a setting value, any other type a reading value
  void setReadingSettingValues(ReadSetScaling scaling, int status, double value,
      int type)
  {
    if (params.primary)
    {
      try
      {
        // Primary mode converts the value with pdcupu; if that fails, the unconverted value is
        // kept and the status becomes -5106.
        value = scaling.pdcupu(value);
      }
      catch (AcnetException ex)
      {
        status = -5106;
      }
    }
    deviceValue = (type == 10) ? new SettingValue(null,
        value, AclServer.instance.getErrorValue(status)) : new ReadingValue(
        null, value, AclServer.instance.getErrorValue(status));
    // Applies formatting and units from the scaling to the value just built.
    setReadingSettingValues(scaling);
  }

  void setReadingSettingValues(ReadSetScaling scaling, int status,
      double value[], int type)
  {
    // The array is converted in place, so the caller's array changes; if a later element fails,
    // the elements before it stay converted.
    if (value != null && params.primary)
    {
      try
      {
        for (int i = 0; i < value.length; i++)
        {
          value[i] = scaling.pdcupu(value[i]);
        }
      }
      catch (AcnetException ex)
      {
        status = -5106;
      }
    }
    // A null array still produces a value carrying the status.
    deviceValue = (type == 10) ? new SettingValue(null,
        value, AclServer.instance.getErrorValue(status)) : new ReadingValue(
        null, value, AclServer.instance.getErrorValue(status));
    setReadingSettingValues(scaling);
  }

  void setReadingSettingValues(ReadSetScaling scaling)
  {
    // With no scaling, the value keeps its default format and units.
    if (scaling != null)
    {
      deviceValue.decimalFormat = scaling.decimalFormat();
      deviceValue.shortFormat = scaling.shortFormat();
      // The value's own formatting is set from the short and decimal format flags just copied.
      deviceValue.value.setFormatting(deviceValue.shortFormat,
          deviceValue.decimalFormat);
      deviceValue.units = params.primary ? scaling.getPrimaryUnits() : scaling
          .getCommonUnits();
      // Missing units become an empty string, and surrounding spaces are trimmed.
      deviceValue.units = deviceValue.units == null ? "" : deviceValue.units
          .trim();
    }
  }

}
