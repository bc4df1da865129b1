/*
 * Sends ACL messages as settings to reply devices on property 13 and waits for each one to be
 * acknowledged. Each message is an AclRequest with mode 1 to 4 and an aclID, and its compressed
 * bytes are sent as one double per byte. transmitSetting clears any old status for the target key,
 * runs a one-shot setting job, then polls settingError, which settingComplete fills, for up to
 * SETTING_ACKNOWLEDGE_TIMEOUT. The result is the recorded info value, or ERROR_SETTING_TIMEOUT if
 * none arrives in time.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.applications.synoptix.property.AclRequest;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.HashMap;

public class AcnetAclSettings implements SettingCompleteCallback {
  private final DaqUser user;

  public static final int ERROR_FATAL = -9;
  /**
   * Milliseconds, since it is added to System.currentTimeMillis to form the deadline.
   */
  public static final int SETTING_ACKNOWLEDGE_TIMEOUT = 3000;
  public static final int ERROR_SETTING_TIMEOUT = -3;

  /**
   * Written from settingComplete and read by transmitSetting; every access synchronizes on the
   * map.
   */
  protected HashMap<String, Integer> settingError = new HashMap<String, Integer>();

  private String replyDevice = System.getProperty("Synoptic.acl.reply-device", "G:ACLD0");

  public AcnetAclSettings(DaqUser user) {
    this.user = user;
  }

  public int sendRequest(String aclID, int devNo, int offset, String request) throws Exception {
    try {
      AclRequest aclRequest = new AclRequest();
      aclRequest.mode = 1;
      aclRequest.aclID = aclID;
      // Only mode 1 parses request text, while the other modes send just the mode and the ID.
      aclRequest.parse(request.trim());
      return transmitSetting(replyDevice(devNo), 13, offset, aclRequest.compress().length, doubles(aclRequest.compress()));
    } catch (Exception cx) {
      throw cx;
    }
  }

  public int completeRequest(String aclID, int devNo, int offset) throws Exception {
    try {
      AclRequest aclRequest = new AclRequest();
      aclRequest.mode = 2;
      aclRequest.aclID = aclID;
      return transmitSetting(replyDevice(devNo), 13, offset, aclRequest.compress().length, doubles(aclRequest.compress()));
    } catch (Exception cx) {
      throw cx;
    }
  }

  public int cancelRequest(String aclID, int devNo, int offset) throws Exception {
    try {
      AclRequest aclRequest = new AclRequest();
      aclRequest.mode = 3;
      aclRequest.aclID = aclID;
      return transmitSetting(replyDevice(devNo), 13, offset, aclRequest.compress().length, doubles(aclRequest.compress()));
    } catch (Exception cx) {
      throw cx;
    }
  }

  public int cancelAllRequests(String aclID) throws Exception {
    try {
      AclRequest aclRequest = new AclRequest();
      aclRequest.mode = 4;
      aclRequest.aclID = aclID;
      // Cancel-all always targets reply device number 1 at offset 0, which is "G:ACLD01" with the
      // default property value.
      return transmitSetting(replyDevice(1), 13, 0, aclRequest.compress().length, doubles(aclRequest.compress()));
    } catch (Exception cx) {
      throw cx;
    }
  }

  private String replyDevice(int devNo) {
    return replyDevice + devNo;
  }

  private double[] doubles(byte[] value) {
    double[] values = new double[value.length];
    for (int i = 0; i < value.length; ++i)
      values[i] = value[i];
    return values;
  }

  private int transmitSetting(String sDevice, int property, int offset, int length, double[] setting) throws Exception {
    try {
      int device = DeviceNameIndex.deviceNameToIndex(sDevice);

      String errorKey = generateUniqueKey(device, property, offset, length);
      synchronized (settingError) {
        // Removes a status left by an earlier setting to the same key, so it is not taken as this
        // one's acknowledgement.
        settingError.remove(errorKey);
      }

      // Blocks until the job completes. The status may already be recorded by then, which is why
      // it is checked before waiting.
      createSettingJob(device, property, offset, length, setting);

      boolean wait = true;
      synchronized (settingError) {
        wait = !settingError.containsKey(errorKey);
      }
      long deadline = System.currentTimeMillis() + SETTING_ACKNOWLEDGE_TIMEOUT;
      // Polls every 10 ms until a status appears, the thread is interrupted, or the deadline
      // passes; interrupted() also clears the flag.
      while (!Thread.interrupted() && wait && System.currentTimeMillis() < deadline) {
        try {
          Thread.sleep(10);
        } catch (Exception e) {
        }
        synchronized (settingError) {
          wait = !settingError.containsKey(errorKey);
        }
      }

      // A timeout is reported only when no status was seen and the deadline has passed.
      if (wait && System.currentTimeMillis() >= deadline) {
        return ERROR_SETTING_TIMEOUT;
      }

      // If the loop was interrupted with no status recorded, get returns null and intValue throws a
      // NullPointerException to the caller.
      return settingError.get(errorKey).intValue();
    } catch (Exception cx) {
      throw cx;
    }
  }

  private void createSettingJob(int device, int property, int offset, int length, double[] setting) throws Exception {
    try {
      DaqJobControl control = new DaqJobControl(null, null, null, true);
      UserSettingSource source = new UserSettingSource(this);
      AcceleratorDisposition disp = new AcceleratorDisposition();
      new ModelDisposition("CTL031");
      OnceImmediateEvent event = new OnceImmediateEvent();
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      SettingHolder holder = new SettingHolder(setting);
      AcceleratorDevice duty = new AcceleratorDevice(device, property, length, offset, holder);

      item.unscaleSettings(true);
      item.addDevice(duty);

      DaqJob job = new DaqJob(source, disp, item, event, user, control);
      job.start();
      job.waitForCompletion();
      return;
    } catch (Exception cx) {
      throw cx;
    }
  }

  private String generateUniqueKey(WhatDaq whatLah) {
    return generateUniqueKey(whatLah.getDeviceIndex(), whatLah.getPropertyIndex(), whatLah.getOffset(), whatLah.getLength());
  }

  private String generateUniqueKey(int deviceIndex, int propery, int offset, int length) {
    // The length is ignored and the key always ends in 0, so the key built here matches the one
    // settingComplete builds whatever length it reports. For example, device 512, property 13,
    // offset 0 gives "512:13:0:0".
    return "" + deviceIndex + ":" + propery + ":" + offset + ":" + 0;
  }

  public void settingComplete(WhatDaq whatDaq, int err, int info, Date timestamp, CollectionContext context) {
    try {
      synchronized (settingError) {
        // The info argument, not err, is recorded as the setting's status.
        settingError.put(generateUniqueKey(whatDaq), new Integer(info));
      }
    } catch (Exception e) {
    }
  }
}
