/*
 * Reads a group of accelerator devices once and gathers all their values into one flat double
 * array. setup stores each device's name, property, offset, length and value count, and gives each
 * device its own slice of the array under a key made by getUniqueString. It then builds the device
 * item and a DeviceCallback that shares the same map and array. get runs a one-shot job, waits for
 * it to finish and returns that array, which the callback has filled. setup must run first because
 * it builds the item and callback that the job uses.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.HashMap;

public class OneShotMultipleDevices
{
		/**
		 * Shared with DeviceCallback, which writes readings into it; setup replaces it with a new
		 * array each time.
		 */
		private double data[] = null;
		private String[] deviceNames = { "M:OUTTMP" };
		private int[] properties = { 12 };
		private int[] offsets = { 0 };
		private int lengths[] = { 4 };
		private int[] nValues = { 0 };
		/**
		 * Maps each device key to {first index in data, number of values}.
		 */
		private HashMap<String,Integer[]> hashMap = null;
		private DaqUser user = null;
		private DataSource from = new AcceleratorSource();
		private DelegatingCallbackDisposition to = null;
		private AcceleratorDevicesItem item = null;
		private DataEvent event = new OnceImmediateEvent();
		private DaqJobControl control = new DaqJobControl(null,null,null,true);
		private DaqJob job = null;
		
		
		public OneShotMultipleDevices()
		{
		}
		
		public OneShotMultipleDevices(DaqUser duser)
		{
				user = duser;
		}
		
		public void setup(String deviceNames[], int[] offsets, int[] lengths, int[] nValues, int properties[]) throws Exception
		{
				this.deviceNames = deviceNames;
				this.offsets = offsets;
				this.lengths = lengths;
				this.nValues = nValues;
				this.properties = properties;
				int sz = 0;
				hashMap = new HashMap<String, Integer[]>();
				// The loop length comes from nValues, so the other arrays must be at least that
				// long. Example: nValues {1, 4} gives slices starting at 0 and 1, and data has
				// length 5.
				for (int i=0;i < nValues.length;i++)
				{
						// The name is trimmed for the key, so the callback finds a slice only if
						// the name it reports matches the trimmed form.
						String uniqueString = getUniqueString(deviceNames[i].trim(),properties[i],offsets[i],lengths[i]);
						Integer[] arr = { new Integer(sz), new Integer(nValues[i]) };
						hashMap.put(uniqueString,arr);
						sz += nValues[i];
				}
				data = new double[sz];
				try
				{
						setupDevices();
				}
				catch (Exception ex)
				{
						throw ex;
				}
		}
		
		/**
		 * Builds a key such as "M:OUTTMP:12:0:4". setup and the callback both build keys this way,
		 * so both must use the same fields in the same order.
		 */
		public static String getUniqueString(String deviceName, int property, int offset, int length)
		{
				return new String (deviceName+":"+property+":"+offset+":"+length);
		}
	
		private void setupDevices()throws Exception
		{
				// The callback gets the same map and array, so its writes land in the array that
				// get returns.
				DeviceCallback cb = new DeviceCallback(hashMap,data);
				to = new DelegatingCallbackDisposition(cb);
				item = new AcceleratorDevicesItem();
				for (int i = 0; i < deviceNames.length;i++)
				{
						AcceleratorDevice device = new AcceleratorDevice(deviceNames[i], properties[i],
																					lengths[i], offsets[i]);
						item.addDevice(device);
				}
				item.setUseDefaultLength(false);
		}
		
		private void startDevices()throws Exception
		{
				//-- stop prior job
				try
				{
						// Stops any earlier job before starting a new one.
						if (job!= null)
								job.stop();
						job = new DaqJob(from, to, item, event,user,control);
						job.start();
						// Blocks until the job reports completion, so get returns only after the
						// callbacks for this run have had their chance to write.
						job.waitForCompletion();
				}
				catch (Exception ex)
				{
						throw ex;
				}
		}
		
		public double[] get()throws Exception
		{				
				try
				{
						startDevices();
				}
				catch (Exception ex)
				{
						throw ex;
				}
				// The same array is returned on every call and is not cleared, so a slice with no
				// new reading keeps its earlier values.
				return data;
		}
		
		public double[] retry()throws Exception
		{
				try
				{
						return get();
				}
				catch (Exception ex)
				{
						throw ex;
				}
		}
		
		public class DeviceCallback implements ReadingArrayCallback, ReadingCallback
		{
				private transient HashMap<String,Integer[]> map=null;
				private transient double[] data = null;
				
				public DeviceCallback(HashMap<String,Integer[]> map, double[] data)
				{
						this.map = map;
						this.data = data;
				}
				
				public void readings(WhatDaq device, int deviceCount, int eventCount, java.util.Date timeStamp, CollectionContext ctx, double[] readings)
				{
						try
						{
								String uniqueString = getUniqueString(device.getDeviceName(),device.getPropertyIndex(),device.getOffset(),device.getLength());
								// If the key is not in the map, arr is null and the exception this
								// causes is caught and printed below.
								Integer[] arr =	 map.get(uniqueString);
								int offset = arr[0].intValue();
								int nVal = arr[1].intValue();
								// Copies no more values than were delivered. Example: a slice of 4
								// with 2 readings copies only 2.
								nVal = Math.min(nVal, readings.length);
								for (int i=0;i < nVal;i++)
								{
										data[i+offset] = readings[i];
								}
						}
						catch (Exception ex)
						{
								System.out.println("Readings "+device+" : "+ex);
						}
				}
				
				public void reading(WhatDaq device, int deviceCount, int eventCount, java.util.Date timeStamp, CollectionContext ctx, double readings)
				{
						try
						{
								String uniqueString = getUniqueString(device.getDeviceName(),device.getPropertyIndex(),device.getOffset(),device.getLength());
								Integer[] arr =	 map.get(uniqueString);
								int offset = arr[0].intValue();
								int nVal = arr[1].intValue();
								// A single scalar reading is copied into every slot of the
								// device's slice.
								for (int i=0;i < nVal;i++)
								{
										data[i+offset] = readings;
								}
						}
						catch (Exception ex)
						{
								System.out.println("Reading "+device+" : "+ex);
						}
				}        
		}
}
