package gov.velvetro.controls.daq.oac.clients.rrorbl;

/**
 * A VDQ snapshot scan analysed with model 1: a parabola is fitted around the lowest and around the
 * highest point of the scan, over the points within a quarter period (in the scan's time unit,
 * milliseconds) of it. The fits give the phase (value), time and curvature of each extremum in
 * low and high.
 */
public class oneModel1Scan extends oneScan
{
    /** Result of the fit around one extremum. */
    public class extremum
    {
        public boolean isValid = false;
        public double tExtr;
        public double vExtr;
        public double quadCoef;
        public int numPts;

        public String toString()
        {
            if (!isValid)
                return " no valid fit";
            return " t = " + tExtr + " v = " + vExtr + " q = " + quadCoef + " (" + numPts + " points)";
        }
    }

    public extremum low = new extremum();
    public extremum high = new extremum();
    /** The clock event the scan was triggered on, 0 if unknown. */
    public short trigger = 0;
    /** Half width of the fit window; SNAPVDQCollector sets it before every fit. */
    private double quarterPeriod = 375.0;

    public oneModel1Scan(int bufSize, int rate, boolean fromFTP)
    {
        super(bufSize, rate, fromFTP);
    }

    public void setTrigger(short trig)
    {
        trigger = trig;
    }

    public void setQuarterPeriod(double qp)
    {
        quarterPeriod = qp;
    }

    public double getQuarterPeriod()
    {
        return quarterPeriod;
    }

    public void scrapIt()
    {
        super.scrapIt();
        trigger = 0;
        if (low != null)
            low.isValid = false;
        if (high != null)
            high.isValid = false;
    }

    /** Fits around the lowest and the highest point of the scan. */
    public void doFits(onePolynomeFit fitter)
    {
        low.isValid = false;
        high.isValid = false;
        if (iEndBuff == 0)
            return;
        int iLow = 0, iHigh = 0;
        for (int i = 1; i != iEndBuff; i++)
        {
            if (values[i] < values[iLow]) iLow = i;
            if (values[i] > values[iHigh]) iHigh = i;
        }
        fitAround(fitter, times[iLow], low, true);
        fitAround(fitter, times[iHigh], high, false);
    }

    /** Fits again around the given times of the low and the high extremum. */
    public void doImprovedFits(onePolynomeFit fitter, double tLow, double tHigh)
    {
        low.isValid = false;
        high.isValid = false;
        if (iEndBuff == 0)
            return;
        fitAround(fitter, tLow, low, true);
        fitAround(fitter, tHigh, high, false);
    }

    /**
     * Fits the points within a quarter period of tCentre; a minimum needs a positive curvature,
     * a maximum a negative one, and the extremum must lie within the fitted points.
     */
    private void fitAround(onePolynomeFit fitter, double tCentre, extremum res, boolean isMinimum)
    {
        res.isValid = false;
        int n = 0;
        for (int i = 0; i != iEndBuff; i++)
            if (Math.abs(times[i] - tCentre) <= quarterPeriod) n++;
        res.numPts = n;
        if (n < onePolynomeFit.minPoints)
            return;
        double[] t = new double[n];
        double[] v = new double[n];
        n = 0;
        for (int i = 0; i != iEndBuff; i++)
        {
            if (Math.abs(times[i] - tCentre) <= quarterPeriod)
            {
                t[n] = times[i];
                v[n] = values[i];
                n++;
            }
        }
        fitter.loadFromArray(t, v);
        if (!fitter.goodFit(true))
            return;
        double q = fitter.getQuadCoeff();
        if (isMinimum ? (q <= 0.) : (q >= 0.))
            return;
        res.tExtr = fitter.getTimeAtExtremum();
        res.vExtr = fitter.getValueAtExtremum();
        res.quadCoef = q;
        res.isValid = true;
    }

    protected String header()
    {
        return super.header() + " trigger " + trigger;
    }

    protected void readHeader(String line)
    {
        super.readHeader(line);
        String[] w = line.substring(1).trim().split("\\s+");
        for (int k = 0; k + 1 < w.length; k += 2)
            if (w[k].equals("trigger"))
                trigger = Short.parseShort(w[k + 1]);
    }

    public String toString()
    {
        return super.toString() + ", trigger " + Integer.toHexString(trigger).toUpperCase()
                + "\n   low:" + low.toString() + "\n   high:" + high.toString();
    }
}
