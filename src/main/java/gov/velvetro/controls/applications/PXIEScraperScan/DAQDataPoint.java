/*
 * Holds one double reading with its error code, timestamp and count, each filled by the
 * package-private constructor.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

public class DAQDataPoint
{
    public int     error;
    public double  reading;
    public long    timeStamp;
    public long    count;

    DAQDataPoint(int errorIn, double readingIn, long timeStampIn, long countIn)
    {
        error = errorIn;
        reading = readingIn;
        timeStamp = timeStampIn;
        count = countIn;
    }
}
