/*
 * Maps a primary scaling code and a RawDataLength to a Scaler chain for a raw SET reading, using
 * one switch in createScaler that lists every even code from 0 to 80. Most cases start with a
 * stage that reads the raw value: ByteScaler, UnsignedScaler, a byte or word swap, a bit shift, or
 * BitsToFloatScaler. Many then append a LinearScaler factor or an OutOfRangeCutter. Many cases
 * accept only certain lengths and throw ScalingNotSupportedException for the others, and code 68
 * and every unlisted code always throw. The class keeps no state.
 */
package gov.velvetro.controls.acnet.scaling;

/**
 * This class creates the appropriate primary property based on the provided
 * information. This method assumes that the data reading is from a read set.
 * The task of properly setting up the RawDataLength is placed on the caller
 * of this method.
 *
 */

public class ReadSetPrimaryScalingFactory {
	/**
	 * This method constructs the appropriate SET read scaling object
	 * for the given prescaler code.
	 *
	 * @param prescaler - the prescaler code.
	 * @param dataLength - the length of the raw reading. The passed
	 * length of the reading is used when constructing the Scaler chain.
	 *
	 * @return Scaler object
	 *
	 * @throws ScalingException - scaling could not be created
	 * @throws ScalingNotSupportedException - unsupported primary scaling
	 */
	public Scaler<? extends Number> createScaler (int prescaler, RawDataLength dataLength) throws ScalingException {
		// build the chain of scalers for appending
		Scaler<? extends Number> curScaler;
		// Lengths are compared with == and != on the enum, so a null dataLength fails every "must
		// equal" check. It passes every "must not equal" check, though, and cases without a check
		// forward it unchanged.
		switch (prescaler) {
            case 0:
                // The factor is 20/64000 = 0.0003125.
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(20/64000.));
                break;
            case 2:
                // The factor is 10/32768, about 0.00030518.
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(10/32768.));
                break;
            case 4:
                // The factor is 10/65536, about 0.00015259, half of code 2's factor.
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(10/65536.));
                break;
            case 6:
                // Only LEN_16 is accepted here; LEN_8, LEN_32 and null all throw.
                if (dataLength != RawDataLength.LEN_16) {
                      throw new ScalingNotSupportedException(
                        "Invalid primary scaling raw data length : " + prescaler);
                }
                // The factor is 5/65536, about 0.0000763.
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(5/65536.));
                break;
            case 8:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                        "Invalid primary scaling raw data length : " + prescaler);
                }
                // Unlike the single-factor cases, this LinearScaler receives two arguments, 1 and
                // 32768.
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(1, 32768.));
                break;
            case 10:
                // Code 10 applies no factor, so the ByteScaler output is the whole result.
                curScaler = new ByteScaler(dataLength);
                break;
            case 12:
                // The factor is 1/320 = 0.003125.
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(1/320.));
                break;
            case 14:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException("Invalid primary scaling raw data length : " + prescaler);
                }
                // Primary14Scaler is built without a length, so the check above is the only use of
                // dataLength for this code.
                curScaler = new Primary14Scaler();
                break;
            case 16:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                    "Invalid primary scaling raw data length : " + prescaler);
                }
                // BitsToFloatScaler takes no length, so the length is enforced here to be LEN_32.
                curScaler = new BitsToFloatScaler();
                break;
            case 18:
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(0.0010406));
                break;
            case 20:
                // Only LEN_32 is rejected, so LEN_8, LEN_16 and even null are passed to
                // PointScaler.
                if (dataLength == RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                    "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new PointScaler(dataLength);
                break;
            case 22:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                    "Invalid primary scaling raw data length : " + prescaler);
                }
                // The swap runs first so that BitsToFloatScaler sees the reordered value; the
                // result is then multiplied by 0.25 through the appended LinearScaler.
                curScaler = new SwapABCDtoCDAB().append(new BitsToFloatScaler()).append(new LinearScaler(0.25));
                break;
            case 24:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new SwapABCDtoCDAB().append(new BitsToFloatScaler());
                break;
            case 26:
                // Code 26 has no length check, and it uses the same LinearScaler arguments as code
                // 38.
                curScaler = new ShiftRight8AndFF().append(new LinearScaler(0.012167448425227989, -0.310269935));
                break;
            case 28:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new SwapABCDtoCDAB();
                break;
            case 30:
                // Codes 30 and 34 ignore dataLength and always pass LEN_8.
                curScaler = new ByteScaler(RawDataLength.LEN_8);
                break;
            case 32:
                curScaler = new ShiftRight8Scaler();
                break;
            case 34:
                curScaler = new UnsignedScaler(RawDataLength.LEN_8);
                break;
            case 36:
                curScaler = new ShiftRight8AndFF();
                break;
            case 38:
                curScaler = new UnsignedScaler(RawDataLength.LEN_8).append(new LinearScaler(0.012167448425227989, -0.310269935));
                break;
            case 40:
                // Code 40 has no raw-reading stage: the value goes straight into a LinearScaler
                // with 1/256 = 0.00390625, and dataLength is not used.
                curScaler = new LinearScaler(1/256.);
                break;
            case 42:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                // After the check, the fixed LEN_16 passed here equals dataLength.
                curScaler = new UnsignedScaler(RawDataLength.LEN_16).append( new LinearScaler(10/65536.));
                break;
            case 44:
                // Only LEN_8 is rejected; LEN_16, LEN_32 and null reach Primary44Scaler.
                if (dataLength == RawDataLength.LEN_8) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new Primary44Scaler(dataLength);
                break;
            case 46:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new UnsignedScaler(dataLength);
                break;
		    case 48:
                if (dataLength != RawDataLength.LEN_32) {
		            throw new ScalingNotSupportedException(
    		          "Invalid primary scaling raw data length : " + prescaler);
    		    }
                curScaler = new BitsToFloatScaler().append(new LinearScaler(27.77777777777778));
                break;
            case 50:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                // After the float conversion, the cutter is built with the limits -10.24 and
                // 10.24.
                curScaler = new BitsToFloatScaler().append(new OutOfRangeCutter(-10.24, 10.24));
                break;
            case 52:
                // The swap depends on the length: two bytes for LEN_16, four for LEN_32. Any other
                // value, LEN_8 or null, falls back to a plain ByteScaler.
                if (dataLength==RawDataLength.LEN_16) {
                    curScaler = new SwapABtoBA();
                }
                else if (dataLength==RawDataLength.LEN_32) {
                    curScaler = new SwapABCDtoDCBA();
                }
                else {
                    curScaler = new ByteScaler(dataLength);
                }
                break;
            case 54:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new Primary54Scaler(dataLength);
                break;
            case 56:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                // The LinearScaler gets 10/32768, about 0.00030518, and -10.
                curScaler = new UnsignedScaler(dataLength).append(new LinearScaler(10./32768,-10.));
                break;
            case 58:
                // Code 58 has no length check and passes dataLength straight to UnsignedScaler.
                curScaler = new UnsignedScaler(dataLength).append(new LinearScaler(1/256.));
                break;
            case 60:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new BitsToFloatScaler().append(new LinearScaler(500.0));
                break;
            case 62:
                if(dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                      "Invalid primary scaling raw data length : " + prescaler);
                }
                // The factor is 5/32000 = 0.00015625.
                curScaler = new UnsignedScaler(dataLength).append(new LinearScaler(5/32000.));
                break;
            case 64:
                double mul;
                // The factor depends on the length: LEN_8 gives 1/128 = 0.0078125, LEN_16 gives
                // 1/32768 (about 0.0000305), and anything else, LEN_32 or null, gives 1/2147483648
                // (about 4.66e-10).
                if (dataLength==RawDataLength.LEN_8) {
                    mul=1/128.;
                }
                else if (dataLength==RawDataLength.LEN_16) {
                    mul = 1/32768.;
                }
                else {
                    mul = 1/2147483648.;
                }
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(mul));
                break;
            case 66:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                    "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new Primary66Scaler();
                break;
            case 68:
                // Code 68 is listed but rejected for every length, with the same message as the
                // default case.
                throw new ScalingNotSupportedException(
                    "Invalid primary scaling: " + prescaler);
            case 70:
                // Only LEN_8 is rejected; the factor is 1/1000 = 0.001.
                if (dataLength == RawDataLength.LEN_8) {
                    throw new ScalingNotSupportedException(
                        "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new ByteScaler(dataLength).append(new LinearScaler(1/1000.));
                break;
            case 72:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                    "Invalid primary scaling raw data length : " + prescaler);
                }
                // The LinearScaler gets 10/32000 = 0.0003125 and -10.24.
                curScaler = new UnsignedScaler(dataLength).append( new LinearScaler(10/32000., -10.24));
                break;
            case 74:
                if (dataLength != RawDataLength.LEN_16) {
                    throw new ScalingNotSupportedException(
                        "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new ByteScaler(dataLength).append( new LinearScaler(0.00064088));
                break;
            case 76:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                        "Invalid primary scaling raw data length : " + prescaler);
                }
                // The word swap runs before the unsigned conversion.
                curScaler = new SwapABCDtoCDAB().append(new UnsignedScaler(dataLength));
                break;
            case 78:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                        "Invalid primary scaling raw data length : " + prescaler);
                }
                // Codes 78 and 80 differ only in the cutter's upper limit, 5.0 here and 10.0
                // below.
                curScaler = new BitsToFloatScaler().append(new OutOfRangeCutter(0.0, 5.0));
                break;
            case 80:
                if (dataLength != RawDataLength.LEN_32) {
                    throw new ScalingNotSupportedException(
                        "Invalid primary scaling raw data length : " + prescaler);
                }
                curScaler = new BitsToFloatScaler().append(new OutOfRangeCutter(0.0, 10.0));
                break;
            default:
                throw new ScalingNotSupportedException("Invalid primary scaling: " + prescaler);
		}
		// Every case either assigns curScaler or throws, so the compiler's definite-assignment
		// check holds.
		return curScaler;
	}
}
