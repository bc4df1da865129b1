/*
 * Converts raw readings of 8, 16 or 32 bits to unsigned values as doubles in scale, and turns such
 * doubles back into raw integers in unscale. The length given to the constructor picks the branch
 * in both methods, and the no-argument constructor uses 8 bits. A length matching no branch makes
 * scale return 0.0 and unscale return the Double 0.0.
 */
package gov.velvetro.controls.acnet.scaling;

class UnsignedScaler extends AbstractScaler<Double> {
    private final RawDataLength n_bytes;

    
    UnsignedScaler(RawDataLength n_bytes) {
        super(Double.class);
        this.n_bytes = n_bytes;
    }
    
    UnsignedScaler() {
        this(RawDataLength.LEN_8);
    }
    
    @Override
    public Double scale(Number data) {
        double tmp = 0.0;
        
        if (n_bytes == RawDataLength.LEN_8) {
            // byteValue keeps only the low 8 bits as a signed byte, so adding 256 restores the
            // unsigned value: 200 becomes -56, then -56 + 256 = 200.
            byte value = data.byteValue();
            tmp = (value < 0) ? value + 256 : value;
        }
        else if (n_bytes == RawDataLength.LEN_16) {
            short value = data.shortValue();
            tmp = (value < 0) ? value + 65536 : value;
        }
        else if (n_bytes == RawDataLength.LEN_32) {
            int value = data.intValue();
            tmp = (value < 0) ? value + 4294967296.0 : value;
        }
        
        return tmp;
    }
    
    @Override
    public Number unscale(Double data) throws ScalingException {
        double tmp = data.doubleValue();
        int dataInt = data.intValue();
        
        if (n_bytes == RawDataLength.LEN_8) {
            if (tmp > 255 || tmp < 0) {
                throw new ScalingException("Wrong input data for unscale");
            }
            // The range check has already passed, so the mask does not change the value. A
            // fraction is dropped by intValue, so 12.7 gives 12.
            return dataInt & 0xff;
        }
        else if (n_bytes == RawDataLength.LEN_16) {
            if (tmp > 65535 || tmp < 0) {
                throw new ScalingException("Wrong input data for unscale");
            }
            return dataInt & 0xffff;
        }
        else if (n_bytes == RawDataLength.LEN_32) {
            if (tmp >= 4294967296.0 || tmp < 0) {
                throw new ScalingException("Wrong input data for unscale");
            }
            // intValue clamps anything at or above 2^31 to Integer.MAX_VALUE, so the top bit is
            // set by hand: 3000000000 - 2147483648 = 852516352, and OR 0x80000000 gives the int
            // -1294967296, which has the same bits.
            if (tmp >= 2147483648.0) {
                int tmpInt = (int)(tmp - 2147483648.0);
    
                return 0x80000000 | tmpInt;
            }
            return dataInt;
        }
        
        return 0.0;
    }

    @Override
    public int hashCode() {
        return UnsignedScaler.class.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any two UnsignedScaler instances compare equal whatever their length.
        return o instanceof UnsignedScaler;
    }
}
