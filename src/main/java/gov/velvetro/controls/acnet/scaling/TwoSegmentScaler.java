package gov.velvetro.controls.acnet.scaling;

/**
 * The Class TwoSegmentScaler. It implements the following scaling function: h(x) = f(x) if x < c1, g(x) if x >= c1.
 */
class TwoSegmentScaler extends AbstractScaler<Double> {
    /**
     * Relative tolerance for the round-trip check in unscale, as a fraction of |val|.
     */
    private static double accuracy = 0.001;
    private final double c1;
    private final Scaler<Double> sc1;
    private final Scaler<Double> sc2;

    TwoSegmentScaler(final Scaler<Double> sc1, final double c1, final Scaler<Double> sc2) {
	super(Double.class);
	this.c1 = c1;
	this.sc1 = sc1;
	this.sc2 = sc2;
    }

    /**
     * Gets the interval limit c1.
     *
     * @return the C1 value
     */
    public double getC1() {
	return c1;
    }

    /**
     * Gets scaler 1.
     *
     * @return the scaler 1
     */
    public Scaler<Double> getScaler1() {
	return sc1;
    }

    /**
     * Gets scaler2.
     *
     * @return the scaler 2
     */
    public Scaler<Double> getScaler2() {
	return sc2;
    }

    @Override
    public Double scale(final Number val) throws ScalingException {
	// The boundary value c1 itself belongs to sc2.
	return val.doubleValue() < c1 ? (double) sc1.scale(val) : (double) sc2.scale(val);
    }

    @Override
    public Number unscale(final Double val) throws ScalingException {
	double x;
	// For val 0 the tolerance is 0, so the second segment must round-trip exactly.
	double x0 = Math.abs((double) val);
	// The second segment is tried first. An exception from sc2.unscale propagates without trying
	// sc1.
	double vt2 = sc2.unscale(val).doubleValue();
	// scale dispatches on vt2, so a vt2 below c1 is checked through sc1.
	double err = Math.abs(val - scale(vt2));

	// Fall back to the first segment if the second one does not round-trip
	if (vt2 < c1 || err > x0 * accuracy) {
	    x = sc1.unscale(val).doubleValue();
	    // A result above c1 lies outside the first segment, so neither segment produces val. A
	    // result of exactly c1 is still accepted.
	    if (x > c1) {
		throw new ScalingException("Two Segment Scaling failed");
	    }
	} else {
	    x = vt2;
	}
	return x;
    }

    @Override
    public int hashCode() {
	return hashCode(c1) ^ sc1.hashCode() ^ sc2.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
	return other instanceof TwoSegmentScaler && equals(((TwoSegmentScaler) other).c1, c1)
		&& ((TwoSegmentScaler) other).sc1.equals(sc1) && ((TwoSegmentScaler) other).sc2.equals(sc2);
    }

    @Override
    public String toString() {
	return "TwoSegmentScaler[C1=" + c1 + ";Scaler1=" + sc1 + ";Scaler2=" + sc2 + "]";
    }
}
