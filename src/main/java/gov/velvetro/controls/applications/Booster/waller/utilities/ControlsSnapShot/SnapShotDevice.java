/*
 * Each instance pairs a device name and description with a SnapScope built from a rate and
 * duration, and with a SnapShotData that receives its snapshots. All four constructors funnel into
 * snapShotDevice, supplying rate 10 and duration 67 when those are not given. The snapshot getters
 * forward to the SnapShotData, and the package-private setter lets DeviceSnapShot store data.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsSnapShot;

import gov.velvetro.controls.daq.snap.SnapScope;

import java.util.Date;

 //============================================================================
// A device to take snapshots of, with its scope settings and latest data.  
//============================================================================
    
   public class SnapShotDevice 	{
   
   	// Instance variables
      private static int DEFAULT_RATE = 10;
      /**
       * Used by constructors without rate or duration; these are static and not final, so a change
       * affects every later instance.
       */
      private static int DEFAULT_DURATION = 67;
      
      private SnapScope snapScope;  
      private String snapShotDeviceName;
      private String deviceAppSpecificDesc;
   	
      private SnapShotData snapShotData;
  	
   
   //============================================================================
   //Constructors
   //============================================================================
   
      public SnapShotDevice(String deviceName) {
         snapShotDevice(deviceName, "", DEFAULT_RATE, DEFAULT_DURATION);
      }
   	
      public SnapShotDevice(String deviceName, int rate, int duration) {
         snapShotDevice(deviceName, "", rate, duration);
      }
   
      public SnapShotDevice(String deviceName, String deviceDesc) {
         snapShotDevice(deviceName, deviceDesc, DEFAULT_RATE, DEFAULT_DURATION);
      }
   
      public SnapShotDevice(String deviceName, String deviceDesc, int rate, int duration) {
         snapShotDevice(deviceName, deviceDesc, rate, duration);
      }
   	
      /**
       * The scope gets rate*1000 and duration/1000.0 and is clipped to duration*rate+1 points. The
       * defaults give 10000, 0.067 and 671, while rate 32 and duration 50 give 32000, 0.05 and
       * 1601. Each device starts with a fresh, empty SnapShotData.
       */
      private void snapShotDevice(String deviceName, String deviceDesc, int rate, int duration) {
         snapShotDeviceName = deviceName;
         deviceAppSpecificDesc = deviceDesc;
         snapScope = new SnapScope(rate*1000, duration/1000.0, null,false, false, 0);
         snapScope.clipNumberPoints((duration * rate)+1);
      	
         snapShotData = new SnapShotData();
         
      }
   
   //============================================================================
   //Methods
   //============================================================================    	
   
      public SnapScope getSnapShotRate() {
         // Returns the whole SnapScope, which DeviceSnapShot passes into each SnapRequest.
         return snapScope;
      }
   
      /**
       * Same value as getDeviceName; the name doubles as the list key.
       */
      public String getDeviceKey() {
         return snapShotDeviceName;
      }
   
      public String getDeviceName() {
         return snapShotDeviceName;
      }
   
      public String getDeviceAppSpecificDesc() {
         return deviceAppSpecificDesc;
      }
   	
   
      public Date getSnapShotTimeStamp() {
         return snapShotData.getSnapShotTimeStamp();
      }
      
      public boolean hasNewSnapShotData() {
         return snapShotData.hasNewSnapShotData();
      }
   	
      public int getSnapShotError() {
         return snapShotData.getSnapShotError();
      }
   	
      public int getSnapShotSamples() {
         return snapShotData.getSnapShotSamples();
      }
   
      public long[] getSnapShotTimes() {
         // Reading times or values clears the unread flag in SnapShotData.
         return snapShotData.getSnapShotTimes();
      }
   
      public double[] getSnapShotValues() {
         return snapShotData.getSnapShotValues();
      }
   
      public SnapShotData getSnapShotData() {
         return snapShotData;
      }
   
      /**
       * Package-private so DeviceSnapShot's callback can store data; every write goes through
       * SnapShotData.setSnapShotData.
       */
      void setSnapShotData(Date timeStamp, long[] t, double[] snapShotValues, int sampleCount, int status) {
         snapShotData.setSnapShotData(timeStamp, t, snapShotValues, sampleCount, status);
      }   	
   }
