package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PXIEQuadEmittanceScan extends JControlsFrame implements DbServer.Constants {

	ApplicationMessageWindow	messageWindow;
	
	class SetupDMQJobs {
		
		void setupPeriodic() {
			// Guards against re-entry while the jobs are being replaced; the flag is cleared only
			// on normal completion.
			if(doNotDoSetupPeriodic) return;
			doNotDoSetupPeriodic = true;
			
			if(scanDeviceReadingJob != null) {
				scanDeviceReadingJob.dispose();
			}
			String devNameAttr = "@p," + readPeriod + ",f";
            Set<String> periodicDN = new HashSet<String>();
            periodicDN.add(quadDevice + devNameAttr);
            periodicDN.add(quadDeviceSet + devNameAttr);
            periodicDN.add(scraperDevice + devNameAttr);
            // The step count-down device is optional and is read only when configured.
            if(scraperDeviceStepCountDown != null) {
            	periodicDN.add(scraperDeviceStepCountDown + devNameAttr);
            }
		    scanDeviceReadingJob = daqClient.createReadingJob(periodicDN);
			scanDeviceReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
			
			if(scanDeviceBasicStatusJob != null) {
				scanDeviceBasicStatusJob.dispose();
			}
			String basicStatusDeviceName = ".PRBSTS.RAW";
			String basicStatusDeviceNameAttr = "@p," + readPeriod + ",f";
			Set<String> basicStatusDN = new HashSet<String>();
			basicStatusDN.add(scraperDevice + basicStatusDeviceName + basicStatusDeviceNameAttr);
			scanDeviceBasicStatusJob = daqClient.createReadingJob(basicStatusDN);
            scanDeviceBasicStatusJob.addDataCallback(dmqDeviceBasicStatusCallbackPeriodic);

 			doNotDoSetupPeriodic = false;
		}
		
		void setupSetting() {
			if(scanDeviceSettingJob != null) {
				scanDeviceSettingJob.dispose();
			}
			Set<String> settingDeviceName = new HashSet<String>();
			// For Z:CACHE the setting name is used as is; for other scraper devices the setting
			// goes to the .RAW property.
			if(scraperDevice.trim().equals("Z:CACHE")) {
				settingDeviceName.add(new String(scraperDeviceSet));
			} else {
				settingDeviceName.add(new String(scraperDeviceSet + ".RAW"));
			}
			settingDeviceName.add(new String(quadDeviceSet));
		    scanDeviceSettingJob = daqClient.createSettingJob(settingDeviceName);
		}
		
		void setupEvent() {
			if(doNotDoSetupEvent) return;
			doNotDoSetupEvent = true;

			boolean monitorIncludedInMeasurement = false;
			
			if(measurementReadingJob != null) {
				measurementReadingJob.dispose();
			}
            Set<String> eventDeviceName = new HashSet<String>();

            // Event numbers 0 to 255 select clock-event reads; any other value, such as the combo
            // box's Periodic item 256, means periodic sampling.
            measurementPeriodic = measurementClockEvent < 0 || measurementClockEvent > 255;
			
			for(int i = 0; i < maxMeasurementDevices; i++) {
				if(measurementDevice[i].length() <= 0) {
					fakeData[i] = false;
                	measurementDeviceFlag[i] = false;
					continue;
				}
				measurementDeviceFlag[i] = true;
				// Names "FAKE1", "FAKE2" and so on (slot index plus one) read the matching
				// fakeDataEventDevice entry, with the same timing, in place of a real device.
				if(!measurementDevice[i].equals("FAKE" + (i + 1))) {
					String devNameAttr;
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255) {
						// The event number is in hex without padding, so event 15 gives
						// "@e,f,<type>,<delay>".
						devNameAttr = "@e," + Integer.toHexString(measurementClockEvent) + "," +
							measurementDelayType + "," + measurementDelayOrPeriod;
					} else {
						// Periodic sampling has a floor of 50. The clamped value is written back
						// to the field so the display matches what is requested.
						if(measurementDelayOrPeriod < 50) {
							measurementDelayOrPeriod = 50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						devNameAttr = "@P," + measurementDelayOrPeriod + ",f";
					}
					eventDeviceName.add(measurementDevice[i] + devNameAttr);
					fakeData[i] = false;
					// monitorFlag is still the value from the previous call here; it is recomputed
					// further down.
					if(monitorFlag) {
					    if(measurementDevice[i].equals(monitorDevice)) {
						    monitorIncludedInMeasurement = true;
					    }
					}
				} else {
					fakeData[i] = true;
					String devNameAttr;
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255) {
						devNameAttr = "@e," + Integer.toHexString(measurementClockEvent) + "," +
							measurementDelayType + "," + measurementDelayOrPeriod;
					} else {
						if(measurementDelayOrPeriod < 50) {
							measurementDelayOrPeriod = 50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						devNameAttr = "@P," + measurementDelayOrPeriod + ",f";
					}
					eventDeviceName.add(fakeDataEventDevice[i] + devNameAttr);
				}
			}
			
			// The previous measurement job has already been disposed by this point, so no event
			// data arrives until a later call succeeds.
			if(eventDeviceName.size() <= 0) {
                if(messageWindow != null) {
                    messageWindow.info("No Measurement Devices", Color.RED);
                }
				doNotDoSetupEvent = false;
				return;
			}
			
			if(monitorDevice.length() <= 0) {
				monitorFlag = false;
			} else {
				monitorFlag = true;
				if(!monitorIncludedInMeasurement) {
					String devNameAttr;
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255) {
						devNameAttr = "@e," + Integer.toHexString(measurementClockEvent) + "," +
							measurementDelayType + "," + measurementDelayOrPeriod;
					} else {
						if(measurementDelayOrPeriod < 50) {
							measurementDelayOrPeriod = 50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						devNameAttr = "@P," + measurementDelayOrPeriod + ",f";
					}
					eventDeviceName.add(monitorDevice + devNameAttr);
				}
			}

			if(eventDeviceName.size() <= 0) {
                if(messageWindow != null) {
                    messageWindow.info("No Measurement Devices", Color.RED);
                }
				doNotDoSetupEvent = false;
				return;
			}
			
			measurementReadingJob = daqClient.createReadingJob(eventDeviceName);
			measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
			doNotDoSetupEvent = false;
		}
		
	}
	
	public class ClockEventJComboBox extends JComboBox	{

		private static final long	serialVersionUID	= 1L;
		
		/**
		 * Index 256 follows the event items 00 to ff. It exists only when displayPeriodic is true.
		 */
		public int PERIODIC_ITEM_NUMBER = 0x100;
		private Hashtable<String, Integer> items;
		
		private boolean displayPeriodic = false;
		private boolean includeEventName = false;
		private boolean includeEventDescription = false;
		
		public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription)	{
			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;
			int maxItems = 0x100;
			if(displayPeriodic) {
				maxItems = 0x100 + 1;
			}
		    items = new Hashtable<String, Integer>(maxItems);
		    String itemValue;
			for(int i = 0; i < maxItems; i++) {
				itemValue = itemString(i);
				addItem(itemValue);
				items.put(itemValue, new Integer(i));
			}
			if(displayPeriodic) {
				setSelectedIndex(PERIODIC_ITEM_NUMBER);
			} else {
				setSelectedIndex(0);
			}
		}
		
		public String itemString(int evn) {
			String s;
			if(evn < 0 || evn > 255) {
				s = "Periodic";
			} else {
				s = Integer.toHexString(evn);
				// Pads to two digits, so event 10 shows as "0a".
				if(evn < 16) {
					s = "0" + s;
				}
				if(includeEventName) {
					s = s + "   " + ClockEvent.clockEventNumberToName(evn);
				}
				if(includeEventDescription) {
					s = s + "   " + ClockEvent.clockEventNumberToDescription(evn);
				}
			}
            return s;
		}
		
		/**
		 * Returns -1 for text that is not an item. "Periodic" maps to 256, which the name and
		 * description lookups treat as out of range and return "".
		 */
		public int eventFromItem(String s) {
			Integer in = (Integer)items.get(s);
			if(in == null) {
				return -1;
			} else {
			    return in.intValue();
			}
		}

		public String eventStringFromItem(String s) {
			int n = eventFromItem(s);
			if(n >= 0 && n <= 255) {
			    return ClockEvent.clockEventNumberToName(n);
			} else {
				return "";
			}
		}

		public String eventDescriptionFromItem(String s) {
			int n = eventFromItem(s);
			if(n >= 0 && n <= 255) {
			    return ClockEvent.clockEventNumberToDescription(n);
			} else {
				return "";
			}
		}
	}
	
	class JLabelFixedSize extends JLabel {
		
		private static final long	serialVersionUID	= 1L;
		int size;
		StringBuffer sb;
		
		JLabelFixedSize(int size) {
			super();
			sb = new StringBuffer(size);
			this.size = size;
		}
		
		@Override
		public void setText(String s) {
			// JLabel's constructor calls setText before sb is assigned, so this path must work
			// without the buffer.
			if(sb == null) {
				super.setText(s);
				return;
			}
			// Text longer than size is shown as given, with no padding.
			if(s.length() > size) {
				super.setText(s);
				return;
			}
			// Shorter text overwrites the start of the buffer and the loop pads the rest with
			// figure spaces, which are digit-wide, so the label keeps the same width for any text
			// up to size characters.
			sb.replace(0, s.length(), s);
			for(int i = s.length(); i < size; i++) {
				sb.replace(i, i + 1, "\u2007"); // figure space
			}
			super.setText(sb.toString());
		}
		
	}
	
	int measurementClockEvent;
	String measurementDelayType;
	int measurementDelayOrPeriod;
	boolean measurementPeriodic;
	
	int readPeriod;
	
	String quadDevice;
	String quadDeviceSet;
	String scraperDevice;
	String scraperDeviceSet;
	String scraperDeviceStepCountDown;
	
	int maxMeasurementDevices;
	String[] measurementDevice;
	boolean[] measurementDeviceFlag;
	String monitorDevice;
	boolean monitorFlag;
	boolean[] fakeData;
	String[] fakeDataEventDevice;
	
	JFormattedTextField measurementDelayOrPeriodTF;
	
	final DaqClient daqClient;
	ReadingJob scanDeviceReadingJob;
	ReadingJob scanDeviceBasicStatusJob;
	ReadingJob measurementReadingJob;
	SettingJob scanDeviceSettingJob;
	DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
	DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallbackPeriodic;
	DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
	
	boolean doNotDoSetupPeriodic = false;
	boolean doNotDoSetupEvent = false;
	
}
