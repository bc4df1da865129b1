package gov.velvetro.controls.applications.TempHum;

import java.util.Date;

//*********************************************************************************************
//
//This class will realize the temp_hum history trend data structure
//
//************************************************************************************************

public class DataPoint {

    public Date timestamp;  //Time of the reading
    public double reading;  //Current readings of devices

    /**
     * Holds one timestamped reading; both fields are public and moveData overwrites them in place.
     */
    public DataPoint (Date timestamp, double reading) {
        this.timestamp = timestamp;
        this.reading = reading;
    }
}
