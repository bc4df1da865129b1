/*
 * Holds one acquisition result as public fields (error code, reading, timestamp and count), set by
 * a package-private constructor.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

public class DAQDataPoint
{
    public int      error;
    public double   reading;
    public long     timeStamp;
    public long     count;


    DAQDataPoint
    (	int	error,
		double	reading,
		long	timeStamp,
		long	count
    )
    {
	this.error = error;
	this.reading = reading;
	this.timeStamp = timeStamp;
	this.count = count;
    }
}
