/*
 * Maps raw counts 0 to 0x7FFF to value = raw / 3200 and back, rejecting anything outside that
 * range either way.
 */
package gov.velvetro.controls.acnet.scaling;

class Primary66Scaler extends AbstractScaler<Double> {
    Primary66Scaler() {
        super(Double.class);
    }

    @Override
    public Double scale(Number raw) throws ScalingException {
        int idata = raw.intValue();
        double ddata = raw.doubleValue();

        // Any bit above bit 14, including the sign of a negative int, fails; 3200 gives 1.0.
        if ((idata & 0xFFFF8000) != 0) {
            throw new ScalingException("Corrupt data");
        }

        double value;
        value = ddata / 3200.0;
        return value;
    }

    @Override
    public Number unscale(Double value) throws ScalingException {
        // Truncates, so a negative value or one of 10.24 or more (32768) falls outside the range
        // and throws.
        int chan = (int) (value * 3200.0);

        if ((chan & 0xFFFF8000) != 0) {
            throw new ScalingException("Corrupt data");
        }

        return chan;
    }

    @Override
    public int hashCode() {
        return Primary66Scaler.class.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Primary66Scaler;
    }

}
