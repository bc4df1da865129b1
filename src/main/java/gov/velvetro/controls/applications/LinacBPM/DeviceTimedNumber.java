/*
 * Holds one datum together with the device string it was requested with, and splits a string of
 * the form name@type,value into a bare device name, a one-letter acquisition type and the event or
 * period text. The constructor does all the parsing once. The getters and toString only read the
 * stored fields, and the value itself comes from the wrapped TimedNumber.
 */
package gov.velvetro.controls.applications.LinacBPM;

import gov.velvetro.controls.tools.timed.TimedArray;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.Iterator;

/**
 * A device name with its acquisition type, event or period, and the datum.
 */
public class DeviceTimedNumber {
    private static final long serialVersionUID = 4669536764211099409L;
    private String deviceName;
    private String daqType;        // 'e' or 'p'
    private String event;       // valid if daqType='e'
    private String period;      // valid if daqType='p'
    private TimedNumber number;  // datum

    /**
     * Example: "L:ABC123@p,1000" has '@' at 8, giving name "L:ABC123", type "p" and period "1000",
     * with the comma at idx+2 skipped. With no '@' the type, event and period stay null, and a
     * type other than p or e leaves both event and period null.
     */
    protected DeviceTimedNumber(String deviceName, TimedNumber number) {
        try {
            // Stored before any parsing, so the datum is kept even when the string cannot be
            // split.
            this.number = number;
            int idx = deviceName.indexOf("@");
            // An '@' at position 0 keeps the whole string as the name, yet the type and its value
            // are still parsed.
            if (idx > 0)
                this.deviceName = deviceName.substring(0, idx);
            else
                this.deviceName = deviceName; // Allow no '@'
            if (idx < 0)
                return;
    
            daqType = deviceName.substring(idx + 1, idx + 2);
            if (daqType.equalsIgnoreCase("p"))
                period = deviceName.substring(idx + 3, deviceName.length());
            else if (daqType.equalsIgnoreCase("e"))
                event = deviceName.substring(idx + 3, deviceName.length());
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("dataDescr: " + deviceName + ", number=" + number);
        }
    }

    public TimedNumber getNumber() {
        return number;
    }

    public double doubleValue() {
        return number.doubleValue();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDaqType() {
        return daqType;
    }

    public String getEvent() {
        return event;
    }

    public String getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        if(number instanceof TimedArray){
            TimedArray tt = (TimedArray)number;
            String array = getDeviceName() + " " + getDaqType() + " " + getEvent() + " " +  getPeriod() + " = [";
            Iterator iterator = tt.iterator();
            while (iterator.hasNext()) {
                array+=iterator.next() + ", ";
            }
            // Cuts off the ", " that follows the last element.
            return array.substring(0,array.length()-2) + "]";
        }
        return getDeviceName() + " " + getDaqType() + " " + getEvent() + " " + getPeriod() + " = " + doubleValue();
    }

    public static void main(String[] args) {
        TimedDouble id1 = new TimedDouble(Math.PI);
        DeviceTimedNumber holder1 = new DeviceTimedNumber("L:ABC123@p,1000", id1);
        System.out.println(holder1);

        TimedDouble id2 = new TimedDouble(Math.PI*Math.PI);
        DeviceTimedNumber holder2 = new DeviceTimedNumber("L:ABC456@e,59", id2);
        System.out.println(holder2);
    }
}
