/*
 * Prints each device reading delivered through dataChanged to standard output, skipping readings
 * that DIODMQ reports as pending. Errors print with their own text, arrays print the device name
 * and then one indented time-and-value line per element, and any other reading prints on a single
 * line.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.dio.DIODMQ;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

class Example2DmqCallback extends TimedNumberCallback {
  /**
   * Pattern #0.00 keeps at least one integer digit and exactly two decimals, so 0.5 prints as 0.50
   * and 3.14159 as 3.14.
   */
  private static NumberFormat nf = new DecimalFormat("#0.00");

  public void dataChanged(String deviceName, TimedNumber data) {
    // The pending status 72 1 is dropped without printing.
    if ( DIODMQ.isPendingStatus(data) ) {
      return;
    }

    if ( data instanceof TimedError )
      System.out.println(deviceName + " error: " + data.toString());
    else if ( data instanceof TimedDoubleArray ) {
      System.out.println(deviceName);
      Iterator itor = ((TimedDoubleArray) data).timedNumberIterator();
      while (itor.hasNext()) {
        TimedDouble d = (TimedDouble) itor.next();
        System.out.println( "    " + d.getTimeAsString() + " " + nf.format(d.doubleValue()) );
      }
    } else {
      TimedDouble d = (TimedDouble) data;
      System.out.println(deviceName + ": " + d.getTimeAsString() + " " + nf.format(d.doubleValue()));
    }
  }
}
