package gov.velvetro.controls.daq.oac.clients.eminos;

/**
 * Histogram with ascending limits. A value goes in the first slot whose limit is greater than the
 * value, and the extra last slot counts values at or above the highest limit. With limits {10,100}: 5
 * goes to counts[0], 50 to counts[1], 500 to counts[2].
 */
class StatBuckets
	{
	String name, units;
	final long[] buckets;
	long[] counts;
	static final String lf = System.getProperty("line.separator");

	public StatBuckets( String name, String units, long[] buckets)
		{
		this.name = name;
		this.units = units;
		this.buckets = buckets;
		// One slot per limit, plus one for values at or above the highest limit.
		counts = new long[buckets.length+1];
		}

	public void newData( long value )
		{
		for ( int ii=0; ii<buckets.length; ii++)
			{
			if ( value < buckets[ii])
				{
				counts[ii] += 1;
				break;
				}
			}

		if ( value >= buckets[buckets.length-1])
			counts[buckets.length] += 1;
		}

	void append( StringBuffer buf )
		{
		for ( int ii=0; ii<counts.length; ii++)
			{
			boolean last = ii == buckets.length;
			buf.append( name );
			buf.append(last ? " > " : " < ");
			// the overflow count is labelled with the highest bucket limit
			buf.append( buckets[last ? ii-1 : ii] );
			buf.append( units );
			buf.append( ':' );
			buf.append( counts[ii] );
			buf.append( lf );
			}
		}
	};
