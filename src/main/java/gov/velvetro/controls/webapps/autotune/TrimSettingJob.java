/*
 * Writes setting values to a fixed list of devices and returns one outcome per device. doSet loads
 * each value, builds the job on first use, triggers the settings and waits on this object's
 * monitor. Meanwhile settingComplete, called back by the job, feeds each status into an
 * AcnetExceptions collector. The collector maps statuses to an exception or null and pads missing
 * ones with timeout exceptions. When isEnabled is false the job is built but never started, and
 * doSet returns all nulls without processing settings.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetErrorException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrimSettingJob {

	private final ContextAttributes attributes;
	private final boolean isEnabled;
	private final AcceleratorDevicesItem item;
	private DaqJob daqJob = null;
	private AcnetExceptions acnetExceptions;
	
	public TrimSettingJob(
			ContextAttributes contextAttributes,
			boolean isEnabled,
			DeviceName[] deviceNames
	) {
		attributes = contextAttributes;
		this.isEnabled = isEnabled;
        item = new AcceleratorDevicesItem();
		for ( int i = 0; i < deviceNames.length; ++i ) {
			item.addDevice(new AcceleratorDevice(deviceNames[i].toString(), Property.Constants.PRSET.asInt(), 0, 0, null));
		}
	}
	
	/**
	 * Setting i goes to device i, so settings may not be longer than the device list. The result
	 * has one slot per setting, with null meaning success.
	 */
	public synchronized Exception[] doSet(double[] settings) throws IOException {
		for ( int i = 0; i < settings.length; ++i ) {
			((AcceleratorDevice) item.getDevices().get(i)).setting(new SettingHolder(Double.valueOf(settings[i])));
		}
		// daqJob is assigned only at the end of initializeJob, so a failed start is retried on the
		// next call.
		if ( daqJob == null ) {
			initializeJob();
		}
		if ( isEnabled == false ) {
			return new Exception[settings.length];
		}
		// A new collector for each call, sized to this call's settings.
		acnetExceptions = new AcnetExceptions(attributes.getLogger(), settings.length);
		item.processSettings();
		long t = System.currentTimeMillis();
		// Waits about 5 seconds in total, measured from t. wait releases the monitor so
		// settingComplete can record statuses, and an interrupt is swallowed while the loop
		// continues.
		while ( acnetExceptions.isFull() == false && (System.currentTimeMillis() - t) < 5000L ) {
			try {
				wait(5000L);
			} catch (InterruptedException x) {}
		}
		return acnetExceptions.toArray();
	}

	private void initializeJob() throws IOException {
		attributes.getLogger().info("Starting trim settings");
		DaqJob newDaqJob = new DaqJob(
    			new UserSettingSource(
    				new SettingCompleteCallback() {
    					@Override
    					public void settingComplete(WhatDaq whatDaq, int index, int acnetStatus, Date dataTimestamp, CollectionContext collectionContext) {
                            TrimSettingJob.this.settingComplete(whatDaq, index, acnetStatus, dataTimestamp, collectionContext);
                        }
    				}
    			),
    			new AcceleratorDisposition(),
    			item,
    			new KnobSettingEvent(),
    			DaqUser.get(),
    			new DaqJobControl(null, new JobTroubles(attributes, "TrimSetting", DaqUser.get().toString()), null, true)
        );
		((UserSettingSource)newDaqJob.getSource()).setApplicationName(attributes.getParameters().getApplicationName()); 
		if (isEnabled) {
			attributes.getLogger().warning("******** LIVE TUNING ENABLED ********");
			try {
				newDaqJob.start();
			} catch ( AcnetException e ) {
				// Same tolerance as the reading job: only the unreachable failure is logged, and
				// the method goes on to wait for setup.
				if ( e.getMessage() == null || !e.getMessage().startsWith("DAE unreachable") ) {
					throw(e);
				} else {
					attributes.getLogger().warning("Trims: (set, waiting) " + e.getMessage());
				}
			}
			newDaqJob.waitForSetup();
		} else {
			attributes.getLogger().warning("******** RUNNING IN TEST MODE *******");
		}
		attributes.getLogger().info("Trim settings started" + ( isEnabled ? "" : " (suppressed)" ) );
		daqJob = newDaqJob;
	}
	
    public void stopDaq() {
		if ( daqJob == null ) {
			return;
		}
		attributes.getLogger().info("Stopping Trim settings");
		try {
			// A test-mode job was never started, so only a live job is stopped. daqJob stays set,
			// so a later doSet does not rebuild it.
			if ( isEnabled ) {
				daqJob.stop();
			}
			attributes.getLogger().info("Trim settings stopped");
		} catch (IOException x) {
			attributes.getLogger().log(Level.SEVERE, "Error stopping trim setting job", x);
		}
	}
	
  /**
   * Holds the same monitor doSet waits on, and wakes it once the collector has every expected
   * status.
   */
  private synchronized void settingComplete(WhatDaq wdaq, int index, int status, Date timeStamp, CollectionContext context) {
    acnetExceptions.add(status);
    if (acnetExceptions.isFull() ) {
      notifyAll();
    }
  }

  private static class ExceptionList {
    private final List<Exception> list;

    public ExceptionList(int cap) {
      this.list = new ArrayList<>(cap);
    }
    public void add(Exception exc) {
      this.list.add(exc);
    }
    public int size() {
      return this.list.size();
    }
    public Exception[] toArray(Exception[] a) {
      return this.list.toArray(a);
    }
  }
	
  private static class AcnetExceptions {
    private final Logger logger;
    private final int expectedLength;
    private final ExceptionList exceptionList;

    public AcnetExceptions(Logger mylogger, int inLength) {
      this.logger = mylogger;
      this.expectedLength = inLength;
      this.exceptionList = new ExceptionList(inLength);
    }

    /**
     * Once expectedLength entries are held, extra statuses are only logged. Status 0 and 0x242 are
     * stored as null; any other status becomes an AcnetErrorException.
     */
    public void add(int status) {
      if (this.isFull())
        this.logger.warning("Excess setting status returns received");
      else
        this.exceptionList.add((status != 0) && (status != 0x242) ? new AcnetErrorException(status) : null);
    }
    public boolean isFull() {
      return this.exceptionList.size() >= this.expectedLength;
    }
    public Exception[] toArray() {
      // The list fills the given array from the front. For example, expecting 4 with 2 received,
      // slots 2 and 3 are filled with one shared timeout exception.
      Exception[] ea = this.exceptionList.toArray(new Exception[this.expectedLength]);
      if (this.exceptionList.size() < ea.length) {
        logger.warning("Setting status returns timed out. Expected: " + ea.length + "  Got: " + this.exceptionList.size());
        Arrays.fill(ea, this.exceptionList.size(), ea.length, new Exception("Timeout waiting for setting status"));
      }
      return ea;
    }
  }
}
