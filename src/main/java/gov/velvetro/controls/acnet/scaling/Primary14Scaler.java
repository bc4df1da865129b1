/*
 * Decodes a raw word as a 10-bit mantissa times ten to the power held in bits 10–12, and encodes a
 * value back into that layout.
 */
package gov.velvetro.controls.acnet.scaling;

class Primary14Scaler extends AbstractScaler<Double> {
    Primary14Scaler() {
        super(Double.class);
    }

    @Override
    public Double scale(Number raw) {
        int idata = raw.intValue();
        double value;

        // Exponent 0–7; raw 0x0C05 gives exponent 3 and mantissa 5, so 5000.
        int I_FACTR = (idata & 0x1C00) >> 10;
        value = (idata & 0x03FF);

        for (int I = 0; I < I_FACTR; I++)
            value *= 10.0;

        return value;
    }

    @Override
    public Number unscale(Double value) {
        double fchan = value;
        int I_FACTOR = 0;
        // Dividing by ten until the value fits 10 bits, 5000 becomes 500 with exponent 1; scale
        // masks off the 0xC000 bits set below.
        while (fchan > 1023) {
            fchan = fchan / 10.0;
            I_FACTOR++;
        }
        int chan = (int) (fchan);

        chan = chan | (I_FACTOR << 10) | 0xC000;
        return chan;
    }

    @Override
    public int hashCode() {
        return Primary14Scaler.class.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Primary14Scaler;
    }
}
