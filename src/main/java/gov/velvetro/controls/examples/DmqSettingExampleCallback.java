/*
 * Prints each setting reply according to its kind, first skipping pending-status replies: errors
 * print their text, arrays print one timestamped element per line, and anything else prints as a
 * single timestamped value with two decimals.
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

class DmqSettingExampleCallback extends TimedNumberCallback {
    private static NumberFormat nf = new DecimalFormat("#0.00");
        
    @Override
    public void dataChanged(String name, TimedNumber data) {
        // The pending status 72 1 is ignored without printing.
        if (DIODMQ.isPendingStatus(data))
                return;
        
        if (data instanceof TimedError) {
                System.out.println(name + " error: " + data.toString());
        } else if (data instanceof TimedDoubleArray) {
                TimedDoubleArray vals = (TimedDoubleArray)data;
                System.out.println(name);
                // The timed iterator yields each element as a TimedDouble with its own timestamp,
                // unlike plain iteration, which yields bare doubles.
                Iterator it = vals.timedNumberIterator();
                while (it.hasNext()) {
                    TimedDouble val = (TimedDouble)it.next();
                    System.out.println("    " + val.getTimeAsString() +" " + nf.format(val.doubleValue()));
                }       
        } else {
            // Every remaining reply is treated as a single TimedDouble.
            TimedDouble val = (TimedDouble)data;
            System.out.println(name + ": " + val.getTimeAsString() +" " + nf.format(val.doubleValue()));
        }
    }
}
