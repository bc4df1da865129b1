package gov.velvetro.controls.applications.storephysics;

/**
 * EmittanceData is a class representing a bunch-by-bunch emittance dataset.
 * It also sets the MAXIMUM_ and MINIMUM_ emittance reasonable extremes for
 * which it considers data values valid.
 *
 *
 */

public class EmittanceData extends BunchData36
{
    /**
     * These bounds are read by init at construction, so setExtrema affects only objects created
     * afterwards.
     */
    static protected double MINIMUM_EMITTANCE=0.0;
    static protected double MAXIMUM_EMITTANCE=1e7;

    protected int _set;

    protected static Debug dp = new Debug(0);

    public EmittanceData()
    {
        _set = 0;
        init();
    }

    public EmittanceData(BunchData ed)
    {
        super(ed);
        _set = 0;
        init();
    }

    public EmittanceData(double initialValue)
    {
        super(initialValue);
        _set = 0;
        init();
    }

    public EmittanceData(AcceleratorState s)
    {
        super(s);
        _set = 0;
        init();
    }

    private void init()
    {
        // init runs after every super call, so these settings replace whatever the base
        // constructor set.
        setDoAverage(); // Emittance data averages
        setMinimumMeaningful(MINIMUM_EMITTANCE);
        setMaximumMeaningful(MAXIMUM_EMITTANCE);
    }

    public static void setExtrema(double min, double max)
    {
        MINIMUM_EMITTANCE = min;
        MAXIMUM_EMITTANCE = max;
    }
}
