/*
 * Converts 16-bit raw data linearly to value = 0.0004882961516·raw + 4.0 and back.
 */
package gov.velvetro.controls.acnet.scaling;

class Primary54Scaler extends AbstractScaler<Double> {
    private final RawDataLength len;

    Primary54Scaler(RawDataLength len) {
        super(Double.class);
        this.len = len;
    }

    @Override
    public Double scale(Number raw) throws ScalingNotSupportedException {
        int idata = raw.intValue();
        double ddata = raw.doubleValue();

        // Only LEN_16 data with bit 15 clear is scaled, so raw 0 to 0x7FFF maps upward from 4.0;
        // anything else throws ScalingNotSupportedException.
        if ((len != RawDataLength.LEN_16) || ((idata & 0x8000) != 0))
            throw new ScalingNotSupportedException("Corrupt data");

        double value;
        value = 0.0004882961516 * ddata + 4.0;

        return value;
    }

    @Override
    public Number unscale(Double value) {
        // The int cast truncates toward zero, so unscale(4.0) gives 0 and a value between steps
        // drops to the lower raw count above 4.0.
        return (int) ((value - 4.0) / 0.0004882961516);
    }

    @Override
    public int hashCode() {
        return len.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Primary54Scaler && len.equals(((Primary54Scaler) other).len);
    }

    @Override
    public String toString() {
        return "Primary54Scaler[len" + len + "]";
    }
}
