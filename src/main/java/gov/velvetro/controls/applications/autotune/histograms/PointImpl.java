package gov.velvetro.controls.applications.autotune.histograms;

import java.util.Date;

class PointImpl implements HistogramPoint
{
	//
	// Time of this reading
	//
	private final Date timestamp;

	//
	// The readings from this point in I/O order
	//
	private final float[] hReading;
	private final float[] vReading;

	//
	// Constructor needs both horizontal and vertical values
	//
	public PointImpl(Date timestamp, float[] hReading, float[] vReading)
	{
		this.timestamp = timestamp;
		this.hReading = hReading;
		this.vReading = vReading;
	}

	//
	// Method to get time of this point
	//
	public long getTime()
	{
		return timestamp.getTime();
	}
	public Date getDate()
	{
		return timestamp;
	}
	public boolean before(Date nTime)
	{
		return timestamp.before(nTime);
	}

	//
	// Method to get readings based on i/o order of monitored devices
	//
	public float getReading(int index)
	{
		int hSize = hReading.length;
		int vSize = vReading.length;
		int iSize = hSize + vSize;
		// Indexes past both arrays give NaN instead of an exception.
		if (index >= iSize)
			return Float.NaN;
		// Readings alternate h, v, each taken from the end of its array, then the rest of the
		// longer array, also from its end. With 3 h and 2 v: 0→h[2], 1→v[1], 2→h[1], 3→v[0],
		// 4→h[0].
		if (index < 2 * Math.min(hSize, vSize))	// The interleaved part
			return (index % 2 == 0 ?
				hReading[hSize - index / 2 - 1] :
				vReading[vSize - index / 2 - 1]);
		else
			return (index < 2 * hSize ?
				hReading[iSize - index - 1] :
				vReading[iSize - index - 1]);
	}
}
