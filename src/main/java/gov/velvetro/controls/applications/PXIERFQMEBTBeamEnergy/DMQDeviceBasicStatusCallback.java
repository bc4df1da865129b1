/*
 * Records the latest basic status reading of each device in a table shared with the scan. The
 * device key is the text before the first '.', trimmed. Each reading, good or bad, replaces that
 * key's DAQIntegerDataPoint, and its count is one more than the previous entry's, so readers can
 * tell a new reading arrived. Error readings store a converted error code with status 0; good
 * readings store the value as status with error 0.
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

public class DMQDeviceBasicStatusCallback extends TimedNumberCallback {

     /**
      * Stays true until the first error reading, so only that first error is left unreported, and
      * only if it is facility 72, error 1.
      */
     boolean first =  true;

     Hashtable<String, DAQIntegerDataPoint> scanBasicStatus;
     ApplicationMessageWindow messageWindow;
     /**
      * Held as an int so it can be passed to String.indexOf(int). For example, a request of
      * "ABC.STATUS" gives the key "ABC".
      */
     int nameParseSeparator = '.';     // character to separate base name from property

/**
 *
 *    Constructor
 *
 */

     DMQDeviceBasicStatusCallback(Hashtable<String, DAQIntegerDataPoint> scanBasicStatus){

        this.scanBasicStatus = scanBasicStatus;
        messageWindow =  ApplicationMessageWindow.getApplicationMessageWindow();

     }


     @Override
     public void dataChanged(String request, TimedNumber tnumber) {

         if(request == null) return;
         int errorCode = 0;
         int status = 0;
         long ltime =0;
      
        long time = (new Date()).getTime();

     /* parse request into the different parts of base name and property*/

      int propStringIndex =  request.indexOf(nameParseSeparator);     // look for "."
      if(propStringIndex  < 0){                                       // no property error
            messageWindow.severe("Bad Data Request on basic status callback", Color.red);
            messageWindow.severe("    "+request, Color.red);
            return;
        }
        String baseName = request.substring(0,propStringIndex);       // parse off the  base device
        String basicDevice = baseName.trim();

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

               // Combines facility and error number into one code that readers test against 0;
               // status is forced to 0 because no value came back.
               errorCode = AcnetError.facilityErrorToErrorCode(fac, msg);
               status = 0;
               ltime  = tnumber.getTime();
               long icount;

               // The read, the increment and the replace run under the table's lock, so readers
               // that also lock it never see a half-made update. A missing entry yields count 1,
               // and a count at Long.MAX_VALUE wraps back to 1.
               synchronized(scanBasicStatus){
                    DAQIntegerDataPoint datum = scanBasicStatus.get(basicDevice);
                    if(datum == null){
                        icount = 0;
                    }else {
                          icount = datum.count;
                          if(icount == Long.MAX_VALUE)icount = 0;
                    }
                    icount++;
                  // A new object replaces the old entry rather than changing it, so a reader
                  // already holding the old entry keeps consistent values.
                  scanBasicStatus.remove(basicDevice);
                  scanBasicStatus.put(basicDevice,
                             new DAQIntegerDataPoint(errorCode,
                                        status,
                                        ltime,
                                        icount));

               }

      } else {
            // A null value that is not an error is reported and stores nothing, so the count does
            // not advance.
            if(tnumber == null) {
               messageWindow.severe("bad basic stauts data returned for device "+
                                         basicDevice ,Color.red);
                System.out.println("bad data for request "+request);
               return;
            }

            // The reading's integer value becomes the status bits that the scan tests for limits.
            status   = tnumber.intValue();
            long icount;
            ltime  = tnumber.getTime();
            errorCode  = 0;

            synchronized(scanBasicStatus){
                     DAQIntegerDataPoint datum = scanBasicStatus.get(basicDevice);
                     if(datum == null){
                           icount = 0;
                     }else {
                           icount = datum.count;
                          if(icount == Long.MAX_VALUE)icount = 0;
                    }
                    icount++;
                    scanBasicStatus.remove(basicDevice);
                    scanBasicStatus.put(basicDevice,
                               new DAQIntegerDataPoint(errorCode,
                                         status,
                                         ltime,
                                         icount));
            }

     }

  }


}
