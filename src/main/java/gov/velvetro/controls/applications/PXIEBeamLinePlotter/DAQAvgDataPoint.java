/*
 * Holds one averaged acquisition result as public fields: an error code, a reading, a timestamp, a
 * sample count, and the sum and sum of squares of the readings. The package-private constructor
 * copies each argument into its field.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

public class DAQAvgDataPoint
{
    public int      error;
    public double   reading;
    public long     timeStamp;
    public long     count;
    public double   readingSum;
    public double   readingSum2;


    DAQAvgDataPoint
    (       int     error,
            double  reading,
            long    timeStamp,
            long    count,
            double  readingSum,
            double  readingSum2
    )
    {
        this.error = error;
        this.reading = reading;
        this.timeStamp = timeStamp;
        this.count = count;
        this.readingSum = readingSum;
        this.readingSum2 = readingSum2;

    }
}
