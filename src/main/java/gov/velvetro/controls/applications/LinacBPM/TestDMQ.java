/*
 * Subscribes to DAQ readings and prints each update to the console. The device names are turned
 * into DAQ strings by LinacBPMDevices with the fixed suffix "@e,0c,e,0", and those strings feed a
 * ReadDeviceList. Each update line starts with the instance's sequence number, taken from a static
 * counter. main creates four such subscribers, which are numbered 0 to 3.
 */
package gov.velvetro.controls.applications.LinacBPM;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Set;

public class TestDMQ {
    
    /**
     * Shared by all instances; each constructor takes the current value and then increments it.
     */
    private static int count = 0;
    private int myCount;
    
    public TestDMQ(String name) {
        myCount = count++;
        Set<String> daq = LinacBPMDevices.getDAQStrings(
                new String[] { name }, "@e,0c,e,0");

        // If the reader cannot be created, the stack trace is printed and the instance is still
        // constructed, without a subscription.
        try {
            ReadDeviceList reader = new ReadDeviceList(daq);
            reader.addListener(
                    new TimedNumberCallback() {
                        public void dataChanged(String id, TimedNumber result) {
                            System.out.println(
                                    TestDMQ.this.myCount + 
                                    ": " + id + " = " + result);
                        }
                    }                    
                );
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        
    }
    
    /**
     * Same as the single-name constructor, but subscribes to every name in the array through one
     * reader.
     */
    public TestDMQ(String[] names) {
        myCount = count++;

        Set<String> daq = LinacBPMDevices.getDAQStrings(
                names, "@e,0c,e,0");

        try {
            ReadDeviceList reader = new ReadDeviceList(daq);
            reader.addListener(
                    new TimedNumberCallback() {
                        public void dataChanged(String id, TimedNumber result) {
                            System.out.println(
                                    TestDMQ.this.myCount + 
                                    ": " + id + " = " + result);
                        }
                    }                    
                );
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        
    }

    public static final void main(String[] args) {
        new TestDMQ("L:D7TOR");
        new TestDMQ("L:D0TOR");
        new TestDMQ("L:C1GRAD");
        new TestDMQ("L:C2GRAD");
    }
    
}
