/*
 * Computes bd + ad*ln(cd*x + dd) + ed*x for a reading x. Without the linear term (ed is 0),
 * unscale inverts the log in closed form. With it, BinarySearchLoop searches a range that is first
 * narrowed so the log argument stays positive. The two constructors differ only in ed and c_index:
 * the shorter one sets ed to 0 and c_index to -1.
 */
package gov.velvetro.controls.acnet.scaling;

class LogarithmScaler extends AbstractScaler<Double>
{
    private final double ad;
    private final double bd;
    private final double cd;
    private final double dd;
    private final double ed;
    private final int p_index;
    private final int c_index;

    /**
     * Note the parameter order: bd comes before ad.
     */
    LogarithmScaler(
            final double bd,
            final double ad,
            final double cd,
            final double dd,
            final double ed,
            final int p_index,
            final int c_index)
    {
        super(Double.class);

        this.bd = bd;
        this.ad = ad;
        this.cd = cd;
        this.dd = dd;
        this.ed = ed;
        this.p_index = p_index;
        this.c_index = c_index;
    }

    LogarithmScaler(
            final double bd,
            final double ad,
            final double cd,
            final double dd,
            final int p_index)
    {
        super(Double.class);

        this.bd = bd;
        this.ad = ad;
        this.cd = cd;
        this.dd = dd;
        this.ed = 0.0;
        this.p_index = p_index;
        this.c_index = -1;
    }

    public double getA() {return this.ad;}

    public double getB() {return this.bd;}

    public double getC() {return this.cd;}

    public double getD() {return this.dd;}

    public double getE() {return this.ed;}

    public int getPrimaryIndex() {return this.p_index;}

    public int getCommonIndex() {return this.c_index;}

    @Override
    public Double scale(Number value) throws ScalingException
    {
        final double temp = value.doubleValue();
        double arg;

        // When c_index is 68, cd is nonzero and this argument is 0 or below, scale returns 0.0.
        // Otherwise Math.log gives -Infinity for 0 and NaN for a negative argument.
        arg = cd*temp + dd;

	    /* Logarithmic scaling will fail if the input values are <= zero */
        if((c_index == 68) && (cd != 0.0) && (arg <= 0.0))
            return 0.0;

        return bd + ad*Math.log(arg) + ed*temp;
    }

    @Override
    public Number unscale(Double value) throws ScalingException
    {
        final double temp = value.doubleValue();
        final double scaleC;
        final double cutoff = 0.001;
        double resolution;
        double	lim1, lim2;

        // Example: bd 0, ad 1, cd 1 and dd 0 mean y = ln x, so y = 0 unscales to (e^0 - 0)/1 = 1.
        if(this.ed == 0.0)
            return (Math.exp((temp - bd)/ad) - dd)/this.cd;

        lim1 = BinarySearchLoop.LOWLIM[this.p_index/2];
        lim2 = BinarySearchLoop.UPRLIM[this.p_index/2];
        resolution = lim2/131072.;

        // scaleC is where cd*x + dd crosses 0. With cd below 0 the argument is positive only below
        // scaleC, so the upper limit is pulled 0.1% inside it; otherwise the lower limit is pushed
        // 0.1% above it. Example: cd 2 and dd -4 give scaleC 2, so a lower limit under 2 becomes
        // 2.002.
        scaleC = -dd/cd;
        if(cd < 0.0)
        {
            if(scaleC < lim2)
            {
                if(scaleC > 0.0)
                    lim2 = scaleC*(1.0-cutoff);
                else
                    lim2 = scaleC*(1.0+cutoff);

                // Multiplying 0 by the cutoff factor still gives 0, so a crossing at zero gets a
                // fixed offset of 0.001 instead.
                if(scaleC == 0.0)
                    lim2 = -cutoff;
            }
        }
        else
        {
            if(scaleC > lim1)
            {
                if(scaleC > 0.0)
                    lim1 = scaleC*(1.0+cutoff);
                else
                    lim1 = scaleC*(1.0-cutoff);

                if(scaleC == 0.0)
                    lim1 = cutoff;
            }
        }

        return BinarySearchLoop.binary_search_loop(resolution, lim1, lim2, temp, this);
    }

    @Override
    public int hashCode()
    {
        return hashCode(this.ad) ^
                hashCode(this.bd) ^
                hashCode(this.cd) ^
                hashCode(this.dd) ^
                hashCode(this.ed) ^
                hashCode(this.p_index);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof LogarithmScaler &&
                equals(((LogarithmScaler) o).ad, this.ad) &&
                equals(((LogarithmScaler) o).bd, this.bd) &&
                equals(((LogarithmScaler) o).cd, this.cd) &&
                equals(((LogarithmScaler) o).dd, this.dd) &&
                equals(((LogarithmScaler) o).ed, this.ed) &&
                equals(((LogarithmScaler) o).p_index, this.p_index);
    }

    @Override
    public String toString()
    {
        return "LogarithmScaler[A=" + this.ad + " " +
                ";B =" + this.bd + " " +
                ";C =" + this.cd + " " +
                ";D =" + this.dd + " " +
                ";E =" + this.ed + "]";
    }
}
