/*
 * Reads decimal digits packed one per four-bit nibble from a raw word and packs a value back the
 * same way; the length chosen at construction sets how many digits scale reads.
 */
package gov.velvetro.controls.acnet.scaling;

class Primary44Scaler extends AbstractScaler<Double> {
    /**
     * Index 1 for LEN_32 reads seven digits from nibbles 6 down to 0; index 0 for other lengths
     * reads three from nibbles 2 down to 0.
     */
    private static int[] n_digits = {3, 7};
    private static int[] n_shift = {12, 28};

    private final RawDataLength len;

    Primary44Scaler(RawDataLength len) {
        super(Double.class);

        this.len = len;
    }

    @Override
    public Double scale(Number raw) throws ScalingException {
        int idata = raw.intValue();
        double value = 0.0;

        int ix = 0;
        if (len == RawDataLength.LEN_32)
            ix = 1;
        for (int I = 0; I < n_digits[ix]; I++) {
            // Shifting left first brings the next nibble under n_shift, so raw 0x0123 yields 1, 2,
            // 3, giving 123; a nibble above 9 throws.
            idata = (idata << 4);
            int ibit = (idata >> n_shift[ix]) & 0x0F;
            if (ibit > 9) {
                throw new ScalingException("Wrong data for primary scaling 44 ");
            } else {
                value = value * 10.0 + ibit;
            }
        }

        return value;
    }

    @Override
    public Number unscale(Double value) {
        //  Convert the floating point value to a digital value.

        int chan = value.intValue();
        short idata;
        int IX = 0;
        int digit;
        // Puts the thousands, hundreds and tens digits into nibbles 3, 2 and 1 and the units into
        // nibble 0: 123 becomes 0x100 + 0x20 + 3 = 0x123.
        for (digit = 3; digit >= 1; digit--) {
            idata = (short) (chan / Math.pow(10.0, digit));
            if (idata != 0) {
                chan %= (int) Math.pow(10.0, digit);
                IX = (int) (IX + idata * Math.pow(16.0, digit));
            }
        }

        IX += chan;

        return IX;
    }

    @Override
    public int hashCode() {
        return Primary44Scaler.class.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Primary44Scaler;
    }
}
