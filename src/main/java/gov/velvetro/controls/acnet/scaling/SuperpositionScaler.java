package gov.velvetro.controls.acnet.scaling;

/**
 * The Class SuperpositionScaler. The superposition of two one-parameter scaling functions f(x) and g(x) is this scaling
 * function: h(x) = f[g(x)]
 */
@Deprecated
class SuperpositionScaler<T> extends AbstractScaler<T> {

    private final AbstractScaler<T> fs;

    private final AbstractScaler<Number> gs;

    SuperpositionScaler(final AbstractScaler<T> fs, final AbstractScaler<Number> gs) {
	super(fs.getType());
	// fs is already dereferenced by the super call, so only gs needs an explicit check here.
	if (gs == null)
	    throw new NullPointerException();

	this.fs = fs;
	this.gs = gs;
    }

    /**
     * Gets the first superposition function F(G(x)) where F is getFs()
     *
     * @return the function f
     */
    public Scaler getFs() {
	return fs;
    }

    /**
     * Gets the g.
     *
     * @return the function g
     */
    public Scaler getGs() {
	return gs;
    }

    @Override
    public T scale(final Number val) throws ScalingException {
	// g runs first on the raw value, then f runs on its result.
	return fs.scale(gs.scale(val));
    }

    @Override
    public Number unscale(final T val) throws ScalingException {
	// The inverse runs in the opposite order: f is undone first, then g.
	return gs.unscale(fs.unscale(val));
    }

    @Override
    public int hashCode() {
	// XOR is symmetric, so swapping f and g gives the same hash. equals still tells the two apart.
	return fs.hashCode() ^ gs.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
	return other instanceof SuperpositionScaler && ((SuperpositionScaler) other).fs.equals(fs)
		&& ((SuperpositionScaler) other).gs.equals(gs);
    }

    @Override
    public String toString() {
	return "SuperpositionScaler " + fs.toString() + "( " + gs.toString() + ")";
    }
}
