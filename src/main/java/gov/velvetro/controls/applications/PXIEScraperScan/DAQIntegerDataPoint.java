/*
 * Holds an int status instead of a double reading, with the same error code, timestamp and count
 * fields as DAQDataPoint.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

public class DAQIntegerDataPoint
{
    public int     error;
    public int     status;
    public long    timeStamp;
    public long    count;

    DAQIntegerDataPoint(int errorIn, int statusIn, long timeStampIn, long countIn)
    {
        error = errorIn;
        status = statusIn;
        timeStamp = timeStampIn;
        count = countIn;
    }
}
