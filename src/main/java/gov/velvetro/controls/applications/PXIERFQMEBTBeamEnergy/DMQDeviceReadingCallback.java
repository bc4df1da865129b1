/*
 * Turns device reading callbacks into DAQDataPoint entries in a shared table keyed by trimmed
 * device name. Requests starting with "FAKE" are stored under the whole trimmed request. Other
 * requests are cut at the '@' separator to get the base name. Error readings are reported to the
 * message window and stored with a converted error code and value 0. Good readings are stored with
 * status 0 and their value and time.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

public class DMQDeviceReadingCallback extends TimedNumberCallback {

     /**
      * Cleared by the first error callback of any kind, so the facility 72 / error 1 report is
      * held back only when it is the very first error seen.
      */
     boolean first =  true;

     /**
      * Each update locks this table so that the get, remove and put for one device happen as one
      * step; readers that also lock it never see a half-finished update.
      */
     Hashtable<String, DAQDataPoint> scanReadings;
     ApplicationMessageWindow messageWindow;
      /**
       * Held as an int so it can be passed straight to String.indexOf(int).
       */
      int nameParseSeparator = '@';     // character to separate base name from property

/**
 *
 *    Constructor
 *
 *
 */

     DMQDeviceReadingCallback(Hashtable<String, DAQDataPoint> scanReadings){

        this.scanReadings = scanReadings;
        messageWindow =  ApplicationMessageWindow.getApplicationMessageWindow();

     }


     @Override
     public void dataChanged(String request, TimedNumber tnumber) {

         if(request == null)return;
         int errorCode = 0;
         double value = 0;
         long ltime=0;

         long icount;
      
        long time = (new Date()).getTime();


     // FAKE requests skip the TimedError check and the '@' parsing, and are always stored as good
     // readings with status 0.
     if (request.trim().startsWith("FAKE")) {
            
             String basicDevice = request.trim();
          

 // non error condition
                
            double  dvalue =   tnumber.doubleValue();
            ltime =  tnumber.getTime();
            int status = 0;

             synchronized(scanReadings){
                  DAQDataPoint datum = scanReadings.get(basicDevice);
                  if(datum == null){
                       icount = 0;
                   }else {
                       icount = datum.count;
                       // The count wraps before the increment, so after Long.MAX_VALUE the next
                       // count is 1 rather than overflowing to a negative number.
                       if(icount == Long.MAX_VALUE)icount = 0;
                   }
                   // A device's first reading gets count 1, its second gets count 2, and so on,
                   // whatever the outcome of each reading.
                   icount++;
                   scanReadings.remove(basicDevice);
                   scanReadings.put(basicDevice,
                                   new DAQDataPoint(status,
                                                     dvalue,
                                                     ltime,
                                                     icount));

            }



        return;


     }

  

  /* parse request into the different parts of base name and property*/

      int propStringIndex =  request.indexOf(nameParseSeparator);     // look for "@"
      // A request with no '@' is reported and dropped, so the table keeps its previous entry for
      // that device.
      if(propStringIndex  < 0){                                       // no property error
            messageWindow.severe("Bad Data Request on data read callback", Color.red);
            messageWindow.severe("    "+request, Color.red);
            return;
        }
        String baseName = request.substring(0,propStringIndex);       // parse off the  base device

         String basicDevice = baseName.trim();

      // A null tnumber fails this instanceof test and so reaches the null check in the else
      // branch.
      if(tnumber instanceof TimedError) {

              TimedError error = (TimedError) tnumber;
              int msg = error.getErrorNumber();
              int fac = error.getFacilityCode() ;

               // the first "not available" error (facility 72, error 1) is not reported
               if( !(  first
                   &&  (fac == 72)
                      && (msg  == 1) )) {
                   messageWindow.severe("Error on Reading "+baseName+"  "
                                                             +fac+ " "+msg, Color.red);
                   messageWindow.severe("       "+error.getMessage(), Color.red);
               }

               first = false;
               
               // The facility and error numbers are combined into one code, which is stored as the
               // data point's status.
               errorCode = AcnetError.facilityErrorToErrorCode(fac, msg);
               value = 0;
               ltime  = tnumber.getTime();
             

               synchronized(scanReadings){
                    DAQDataPoint datum = scanReadings.get(basicDevice);
                    if(datum == null){
                        icount = 0;
                    }else {

                          icount = datum.count;
                          if(icount == Long.MAX_VALUE)icount = 0;
                    }
                    icount++;
                  scanReadings.remove(basicDevice);
                  scanReadings.put(basicDevice,
                             new DAQDataPoint(errorCode,
                                        value, 
                                        ltime,
                                        icount));

               }

                     
      } else {
            
            // A null reading is reported and not recorded, so the device's earlier entry and count
            // stay as they were.
            if(tnumber == null) {
               messageWindow.severe("bad data returned for device "+
                                         basicDevice ,Color.red);
                System.out.println("bad data for request "+request);
               return;
            }
 // non error condition
                
            double  dvalue =   tnumber.doubleValue();
           
            ltime  = tnumber.getTime();
            errorCode  = 0;

            synchronized(scanReadings){
                     DAQDataPoint datum = scanReadings.get(basicDevice);
                     if(datum == null){
                           icount = 0;
                     }else {
                           icount = datum.count;
                          if(icount == Long.MAX_VALUE)icount = 0;
                    }
                    icount++;
                    scanReadings.remove(basicDevice);
                    scanReadings.put(basicDevice,
                               new DAQDataPoint(errorCode,
                                         dvalue,
                                         ltime,
                                          icount));
            }

     }

  }


}
