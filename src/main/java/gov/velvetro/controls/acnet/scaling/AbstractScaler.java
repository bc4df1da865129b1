/*
 * Base for scalers that turn raw numbers into values of type T and back. It stores T's class,
 * gives subclasses bit-exact double hashing and equality helpers, and lets numeric scalers be
 * chained. append returns a wrapper whose scale runs this scaler and then the next one. Its
 * unscale runs the next scaler's unscale, casts the result to this scaler's numeric type, and
 * unscales that here.
 */
package gov.velvetro.controls.acnet.scaling;

abstract class AbstractScaler<T> implements Scaler<T> {
    private final Class<T> type;

    AbstractScaler(Class<T> type) {
        this.type = type;
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public <Q> Scaler<Q> append(Scaler<Q> next) throws UnsupportedOperationException {
        if (next == null)
            throw new NullPointerException();

        // The chained scaler receives this scaler's output as a Number, so only numeric T can be
        // appended to.
        if (!Number.class.isAssignableFrom(type))
            throw new UnsupportedOperationException("Can not append to a non-numeric scaler");

        return new SuperpositionWrapper<>(next);
    }

    /**
     * Folds the 64 bits the same way Double.hashCode does.
     */
    protected static int hashCode(double d) {
        final long j = Double.doubleToLongBits(d);
        return (int) (j ^ (j >>> 32));
    }

    /**
     * Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    protected static boolean equals(double a, double b) {
        return (Double.doubleToLongBits(a) == Double.doubleToLongBits(b));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Narrows to T's boxed type; for Integer, 3.7 becomes 3. Any type outside the six listed
     * throws ClassCastException.
     */
    private T castNumber(Number d) throws ClassCastException {
        if (type == Byte.class) {
            return type.cast(d.byteValue());
        } else if (type == Short.class) {
            return type.cast(d.shortValue());
        } else if (type == Integer.class) {
            return type.cast(d.intValue());
        } else if (type == Long.class) {
            return type.cast(d.longValue());
        } else if (type == Float.class) {
            return type.cast(d.floatValue());
        } else if (type == Double.class) {
            return type.cast(d.doubleValue());
        } else
            throw new ClassCastException();
    }

    /**
     * The wrapper reports the appended scaler's type, since its output comes from that scaler.
     */
    private class SuperpositionWrapper<M> extends AbstractScaler<M> {
        private final Scaler<M> scaler;

        SuperpositionWrapper(Scaler<M> scaler) {
            super(scaler.getType());
            this.scaler = scaler;
        }

        @Override
        public M scale(Number raw) throws ScalingException {
            final T x = AbstractScaler.this.scale(raw);
            return scaler.scale((Number) x);
        }

        @Override
        public Number unscale(M obj) throws ScalingException {
            final Number x = scaler.unscale(obj);
            return AbstractScaler.this.unscale(AbstractScaler.this.castNumber(x));
        }

        @Override
        public int hashCode() {
            // Hashing and equality look only at the appended scaler, so wrappers built on
            // different outer scalers but with equal next scalers compare equal.
            return this.scaler.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof SuperpositionWrapper) && (((SuperpositionWrapper<?>) obj).scaler.equals(scaler));
        }

        @Override
        public String toString() {
            return "SuperpositionWrapper[scaler=" + scaler + "]";
        }
    }
}
