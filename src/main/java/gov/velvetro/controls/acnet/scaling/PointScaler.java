/*
 * Reads a raw value as unsigned: negatives are shifted up by 0x10000, or by 0x100 for LEN_8.
 * Unscale rejects negatives and returns any other value unshifted.
 */
package gov.velvetro.controls.acnet.scaling;

class PointScaler
extends AbstractScaler<Double>
{
    private final RawDataLength len;

    PointScaler(RawDataLength len)
    {
        super(Double.class);

        this.len = len;
    }

    @Override
    public Double scale(Number value)
	{
    	double v = value.doubleValue();

		if (v < 0)
		{
			// Example: -1 becomes 65535, or 255 when len is LEN_8; every length other than LEN_8
			// uses the larger offset.
			if (this.len != RawDataLength.LEN_8)
				v += 0x10000;
            else
				v += 0x100;
		}

		return v;
	}

    @Override
    public Number unscale(Double value) throws ScalingNotSupportedException
	{
    	final double v = value;
		if(v < 0.0) throw new ScalingNotSupportedException("Data Out Of Range");
		return v;
	}

    @Override
    public int hashCode()
    {
        // len must be non-null, since hashCode and equals call its methods.
        return this.len.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof PointScaler &&
                this.len.equals(((PointScaler) obj).len);
    }

    @Override
    public String toString()
    {
        return "PointScaler[len" + this.len + "]";
    }
}
