/*
 * Holds the latest snapshot for one device, with its timestamp and error code. An unread flag is
 * raised by setSnapShotData and cleared by reading the times or values, so readers poll
 * hasNewSnapShotData and then fetch samples, times and values.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsSnapShot;

import java.util.Date;

   public class SnapShotData  { 	
   
   // Instance variables 
      private boolean unreadSnapShotData;
      private Date timeStamp;
      /**
       * Grown only when a snapshot has more samples than the last stored count, otherwise reused.
       * The getters return these arrays themselves, so later writes overwrite what callers hold.
       */
      private long[] snapShotTimes = null;
      private double[] snapShotValues = null;
      private int snapShotSamples = 0;
      private int snapShotError;
   	
   //============================================================================
   //Constructor
   //============================================================================
      public SnapShotData() {
         unreadSnapShotData = false;
      }
   
   //============================================================================
   //Methods
   //============================================================================
   
      public Date getSnapShotTimeStamp() {
         return timeStamp;
      }
      
      public boolean hasNewSnapShotData() {
         return unreadSnapShotData;
      }
   	
      public int getSnapShotError() {
         return snapShotError;
      }
   	
      public int getSnapShotSamples() {
         return snapShotSamples;
      }
   
      public long[] getSnapShotTimes() {
         unreadSnapShotData = false;
         return snapShotTimes;
      }
   
      public double[] getSnapShotValues() {
         unreadSnapShotData = false;
         return snapShotValues;
      }
   
      /**
       * The timestamp and error code are updated on every call, even when the data is rejected
       * below. With a nonzero error the previous samples stay in place and the flag is still
       * raised.
       */
      public void setSnapShotData(Date timeStamp, long[]t, double[] snapShotValues, int sampleCount, int err) {
         this.timeStamp = timeStamp;
         snapShotError = err;
         if (err == 0) {
            // without usable data nothing is stored and no new data is flagged
            if ((t == null)||(snapShotValues == null)||(sampleCount <= 0)) {
               return;
            }
            // Suppose the stored count is 100. A new count of 150 reallocates to 150. A new count
            // of 80 copies into the existing arrays, sets the count to 80, and leaves older values
            // past index 79.
            if (sampleCount > this.snapShotSamples) {
               this.snapShotTimes = new long[sampleCount];
               this.snapShotValues = new double[sampleCount];
            }
            System.arraycopy(t,0,this.snapShotTimes,0,sampleCount);
            System.arraycopy(snapShotValues,0, this.snapShotValues,0,sampleCount);
            this.snapShotSamples = sampleCount;
         }
         unreadSnapShotData = true;
      } 
   }
