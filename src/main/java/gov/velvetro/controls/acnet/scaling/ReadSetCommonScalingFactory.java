/*
 * Builds a Scaler for a common scaling code from an array of point constants and a raw length,
 * using one switch in createScaler. The switch covers every even code from 0 to 78 except 60.
 * Every case except 0 first checks that the array holds enough constants and throws
 * ScalingException if it does not. Each case then places constants by position into LinearScaler,
 * RationalScaler, PolynomialScaler, ExponentialScaler, LogarithmScaler and similar scalers. These
 * are often nested inside one another, or joined with TwoSegmentScaler or append. Any other code
 * throws ScalingNotSupportedException, and the only shared state is two constant natural
 * logarithms.
 */
package gov.velvetro.controls.acnet.scaling;

/**
 * This class produces the basic scaling to be used for the provided SET
 * common code.
 */
public class ReadSetCommonScalingFactory {

    /**
     * Natural logarithms of 10 (about 2.302585) and of 2 (about 0.693147), computed once when the
     * class loads. Codes 22, 62, 72 and 78 use the first, and code 66 uses the second.
     */
    private static final double LOG_E_10 = Math.log(10.0);
    private static final double LOG_E_2 = Math.log(2.0);

    /**
     * This method constructs the appropriate SET read scaling object
     * based off of the given scaling constants.
     *
     * @param scaler the scaler common code
     * @param constants the point specific constants used when creating
     *        the Scaler object
     * @param rawLength the rawLength length
     *
     * @return Scaler object
     *
     * @throws ScalingException - insufficient constants
     * @throws ScalingNotSupportedException - unsupported common scaling
     */
    public Scaler<?> createScaler(int scaler, double[] constants, int rawLength) throws ScalingException {
        // The instance of Scaler that will be chained to the primary scaling
        Scaler<?> commonScaling = null;
        // Only code 0 and unlisted codes leave constants unread. For every other code a null array
        // fails at its length check with a NullPointerException rather than a ScalingException.
        switch (scaler) {
        case 0:
            // The identity scaler reads no constants, so code 0 accepts an empty array as well.
            commonScaling = new IdentityScaler();
            break;
        case 2:
            if (constants.length < 3) {
                throw new ScalingException("Insufficient number of constants");
            }
            // A zero c1 is rejected because the argument built next divides by it; double division
            // would otherwise give an infinite or NaN value instead of an exception.
            if (constants[1] == 0) {
                throw new ScalingException("Invalid constant c2");
            }
            // For constants {10, 4, 1} this passes 10/4 = 2.5 and 1. Only the first three
            // constants are read.
            commonScaling =new LinearScaler (
                constants[0]/constants[1], constants[2]);
            break;
        case 4:
            if (constants.length < 2) {
                throw new ScalingException("Insufficient number of constants");
            }
            if (constants[1] == 0) {
                throw new ScalingException("Invalid constant c2");
            }
            // Both arguments divide by c1: {6, 3} gives 1/3, about 0.3333, and -(6/3) = -2.
            commonScaling =new LinearScaler (
                    1/constants[1], -(constants[0]/constants[1]));
            break;
        case 6:
            if (constants.length < 2) {
                throw new ScalingException("Insufficient number of constants");
            }
            if (constants[1] == 0) {
                throw new ScalingException("Invalid constant c2");
            }
            // Same ratio as code 2, but with 0.0 as the second argument and only two constants
            // required; {10, 4} gives 2.5 and 0.0.
            commonScaling =new LinearScaler(constants[0]/constants[1], 0.0);
            break;
        case 8:
            if (constants.length < 4) {
                throw new ScalingException("Insufficient number of constants");
            }
            // All six RationalScaler arguments come from four constants. For {1, 2, 3, 4} they are
            // 4*3 = 12, 4*2 + 1 = 9, 0, 3, 2 and 0.
            commonScaling =new RationalScaler(
                constants[3]*constants[2], constants[3]*constants[1] +
                constants[0], 0, constants[2], constants[1], 0);
            break;
        case 10:
            if (constants.length < 3) {
                throw new ScalingException("Insufficient number of constants");
            }
            // For {2, 3, 5} the arguments are 3, 5*2 = 10, 0, 0, 2 and 0.
            commonScaling =new RationalScaler(
                    constants[1], constants[2]*constants[0], 0, 0, constants[0], 0);
            break;
        case 12:	/** polynomial */
            if (constants.length < 5) {
                throw new ScalingException("Insufficient number of constants");
            }
            // The whole array is passed, so any constants beyond the fifth reach PolynomialScaler
            // as well.
            commonScaling = new PolynomialScaler(constants, rawLength);
            break;
        case 14:
             if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // The first five constants form the polynomial and c5 is kept apart. Its negation
            // becomes the ExponentialScaler's first argument, with 1.0 second and the polynomial
            // nested inside.
            double[] polynomialCoeffs =
                {constants[0], constants[1], constants[2], constants[3],
                constants[4]};
            PolynomialScaler polScaler =
                new PolynomialScaler(polynomialCoeffs, rawLength);
            commonScaling = new ExponentialScaler(-constants[5], 1.0, polScaler, rawLength);
            break;
        case 16:
            if (constants.length < 4) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Each inner LinearScaler gets the negated reciprocal of a constant, so c0 = 2 gives
            // -0.5. c1 and c3 are passed next to linear1 and linear2 in the two-term
            // ExponentialScaler form.
            LinearScaler linear1 = new LinearScaler(-1/constants[0]);
            LinearScaler linear2 = new LinearScaler(-1/constants[2]);
            commonScaling = new ExponentialScaler(
                    0.0, constants[1], linear1, constants[3], linear2, rawLength);
            break;
        case 18:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Each second argument is the first one times the constant before it, so c0 = 3 and c1
            // = 2 give linear1 the values 2 and 6. The locals declared in code 16 are reused here
            // and in later cases.
            linear1 = new LinearScaler(constants[1], constants[1] * constants[0]);
            linear2 = new LinearScaler(constants[4], constants[4] * constants[3]);
            commonScaling = new ExponentialScaler(0.0, constants[2], linear1, constants[5], linear2, rawLength);
            break;
        case 20:
            if (constants.length < 3) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Common20Scaler gets the whole array and rawLength; this factory only checks that at
            // least three constants exist.
            commonScaling = new Common20Scaler(constants, rawLength);
            break;
        case 22:
            if (constants.length < 2) {
                throw new ScalingException("Insufficient number of constants");
            }
            // For c0 = 2 the single LinearScaler argument is 2.302585 / 2, about 1.1513.
            linear1 = new LinearScaler(LOG_E_10/constants[0]);
            commonScaling = new ExponentialScaler(0.0, constants[1], linear1, rawLength);
            break;
        case 24:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
           // Both arguments of linear2 are scaled by c1, so c1 = 2, c2 = 3, c3 = 4 give 6 and 8.
           // linear2 is the first segment given to TwoSegmentScaler, c0 sits between the segments,
           // and the exponential built on linear1 is the second segment.
           linear2 = new LinearScaler(constants[1]*constants[2], constants[1]*constants[3]);
           linear1 = new LinearScaler(constants[4], constants[5]);
           ExponentialScaler expSc1 = new ExponentialScaler(0.0, constants[1], linear1, rawLength);
            commonScaling = new TwoSegmentScaler(linear2, constants[0], expSc1);
            break;
        case 26:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Same construction as code 12, but six constants are required instead of five.
            commonScaling = new PolynomialScaler(constants, rawLength);
            break;
        case 28:
            if (constants.length < 4) {
                throw new ScalingException("Insufficient number of constants");
            }
            // For {1, 2, 3, 4} the arguments are 2*4 + 3 = 11, 4*1 = 4, 0, 2, 1 and 0.
            commonScaling =new RationalScaler(constants[1]*constants[3] +
                constants[2], constants[3]*constants[0], 0, constants[1],
                constants[0], 0);
            break;
        case 30:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // c5 becomes a constant first segment, and c1 to c4 form a four-coefficient polynomial
            // for the second segment. c0 goes between the two segments and is not part of the
            // polynomial.
            ConstantScaler constSc = new ConstantScaler(constants[5]);
            polynomialCoeffs =
                new double[]{constants[1], constants[2], constants[3],
                constants[4]};
            PolynomialScaler polSc1 = new PolynomialScaler(polynomialCoeffs, rawLength);
            commonScaling = new TwoSegmentScaler(constSc, constants[0], polSc1);
            break;
        case 32:
            /** Log Coeff */
            if (constants.length < 4) {
                throw new ScalingException("Insufficient number of constants");
            }
            // The first three constants go in reverse order (c2, c1, c0), followed by c3 and
            // rawLength.
            commonScaling =new LogarithmScaler(constants[2],
                constants[1], constants[0], constants[3], rawLength);
            break;
        case 34:
            /**	Ratio Coeff	*/
            if (constants.length < 4) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Each pair is swapped: c1 comes before c0 and c3 before c2, with zeros in the third
            // and sixth places.
            commonScaling =new RationalScaler(
                constants[1], constants[0], 0, constants[3], constants[2], 0);
            break;
        case 36:
            /** SQRT Coeff */
            if (constants.length < 3) {
                throw new ScalingException("Insufficient number of constants");
            }

            // pre scaler adds c0
            LinearScaler prescaler = new LinearScaler(1, constants[0]);

            // post scaler is a square root power scaler using c1 and c2
            PowerScaler postscaler = new PowerScaler(
                constants[1], .5, constants[2]);

            // link the pre and post scalers together
            commonScaling = prescaler.append(postscaler);
            break;
        case 38:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Codes 38 and 40 pass the whole array to their own scaler class after requiring six
            // constants.
            commonScaling = new Common38Scaler(constants, rawLength);
            break;
        case 40:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            commonScaling = new Common40Scaler(constants, rawLength);
            break;
        case 42:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // separate doubles for polynomial
            double[] coef = {constants[1], constants[2], constants[3]};
            // c1 is used twice: as the first polynomial coefficient here, and as the exponential's
            // second argument below.
            PolynomialScaler polSc = new PolynomialScaler(coef, rawLength);
            // separate doubles to build exponential scaler
            linear1 = new LinearScaler(constants[4], constants[5]);
            expSc1 = new ExponentialScaler(0.0, constants[1], linear1, rawLength);
            // The polynomial is the first segment, c0 sits between the segments, and the
            // exponential on c4 and c5 is the second segment.
            commonScaling = new TwoSegmentScaler(polSc, constants[0], expSc1);
            break;
        case 44:
             if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // separate doubles to build the first exponential scaler
            linear2 = new LinearScaler(constants[2], 0.0);
            // Both exponentials in this code wrap a LinearScaler whose second argument is 0.0, so
            // only c2 and c4 feed them. c1 and c3 are passed as the exponentials' second
            // arguments.
            expSc1 = new ExponentialScaler(0.0, constants[1], linear2, rawLength);
            // build the second exponential scaler
            linear1 = new LinearScaler(constants[4], 0.0);
            ExponentialScaler expSc2 = new ExponentialScaler(0.0, constants[3], linear1, rawLength);
            commonScaling = new TwoSegmentScaler(expSc1, constants[0], expSc2);
            break;
        case 46:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // separate doubles to build the first exponential scaler
            polynomialCoeffs =
                    new double[] {constants[2], constants[3], 0.0};
            // Only c2 and c3 come from the constants; the third polynomial entry is fixed at 0.0.
            polScaler = new PolynomialScaler(polynomialCoeffs, rawLength);
            // build the first exponential scaler
            expSc1 = new ExponentialScaler(0.0, constants[1], polScaler, rawLength);
            // build the second exponential scaler
            linear1 = new LinearScaler(constants[5], 0.0);
            expSc2 = new ExponentialScaler(0.0, constants[4], linear1, rawLength);
            commonScaling = new TwoSegmentScaler(expSc1, constants[0], expSc2);
            break;
        case 48:
            if (constants.length < 3) {
                throw new ScalingException("Insufficient number of constants");
            }
            commonScaling = new Common48Scaler(constants, rawLength);
            break;
        case 50:	/** ARCCOS  */
            if (constants.length < 2) {
                throw new ScalingException("Insufficient number of constants");
            }
            // The prescaler gets 1/c1, which is 0.25 for c1 = 4. append feeds its output to
            // AcosScaler, which is built from c0 and 0.0.
            prescaler = new LinearScaler((1.0/constants[1]));
            AcosScaler acosScaler = new AcosScaler(constants[0], 0.0);
            commonScaling = prescaler.append(acosScaler);
            break;
        case 52:
             if (constants.length < 5) {
                throw new ScalingException("Insufficient number of constants");
            }
            // build the first exponential scaler
            linear2 = new LinearScaler(constants[1], constants[2]);
            // Both exponentials here take 1.0 as their second argument instead of a constant,
            // which is why five constants are enough.
            expSc1 = new ExponentialScaler(0.0, 1.0, linear2, rawLength);
            // build the second exponential scaler
            linear1 = new LinearScaler(constants[3], constants[4]);
            expSc2 = new ExponentialScaler(0.0, 1.0, linear1, rawLength);
            commonScaling = new TwoSegmentScaler(expSc1, constants[0], expSc2);
            break;
        case 54:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // separate doubles to build the first exponential scaler
            polynomialCoeffs =
                    new double[] {constants[1], constants[2], constants[3]};
            // Like code 52, except the first exponential wraps a polynomial of c1 to c3, which
            // raises the requirement to six constants.
            polScaler = new PolynomialScaler(polynomialCoeffs, rawLength);
            // build the first exponential scaler
            expSc1 = new ExponentialScaler(0.0, 1.0, polScaler, rawLength);
            // build the second exponential scaler
            linear1 = new LinearScaler(constants[4], constants[5]);
            expSc2 = new ExponentialScaler(0.0, 1.0, linear1, rawLength);
            commonScaling = new TwoSegmentScaler(expSc1, constants[0], expSc2);
            break;
        case 56:
            /** Interpolate LINEAR_TABLE type	*/
            if (constants.length < 3) {
               throw new ScalingException("Insufficient number of constants provided in PDB.");
            }
                        // The cast truncates c0 toward zero, so 3.9 becomes 3, while c1 and c2
                        // pass as doubles. The interpolation kind is fixed by the code: linear
                        // here and exponential for 58.
                        commonScaling = new TableInterpolation((int)constants[0], constants[1], constants[2], InterpolationType.INTERPOLATE_LINEAR);
            break;
        case 58:
            /** Interpolate EXPO_TABLE type	*/
            if (constants.length < 3) {
               throw new ScalingException("Insufficient number of constants provided in PDB.");
            }
            commonScaling = new TableInterpolation((int)constants[0], constants[1], constants[2], InterpolationType.INTERPOLATE_EXP);
            break;
        case 62:
            /** Comm Module "EXPO_1_COEFF" scale code (62)    */
            if (constants.length < 3) {
                throw new ScalingException("Insufficient number of constants");
            }
            linear1 = new LinearScaler(LOG_E_10/constants[0]);
            // The first argument is c2*c1, so c1 = 2 and c2 = 5 give 10, and c1 is also passed on
            // its own. The inner factor is ln(10)/c0, as in code 22.
            commonScaling = new ExponentialScaler(constants[2]*constants[1], constants[1], linear1, rawLength);
            break;
        case 64:
            /** IODC Coeff */
            if (constants.length < 1) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Only c0 is read, and only to choose between two fixed coefficient sets. A value of
            // 0.0 or -0.0 selects the first set; any other value, NaN included, selects the
            // second.
            if (constants[0] == 0.0) {
                double[] poly1 =
                        new double[] { 0.0608, -0.7824, 3.6896, -8.2465, 13.463, 77.400 };
                double[] poly2 =
                        new double[] { 1834.8285, -26741.8467, 129913.0267,
                                -210274.8806, -428.2927, -0.5451 };
                PolynomialScaler s1 = new PolynomialScaler(poly1, rawLength);
                PolynomialScaler s2 = new PolynomialScaler(poly2, rawLength);
                // Each branch joins its two fixed polynomials with a fixed value between them:
                // 4.825 in this branch and 0.9148 in the other.
                commonScaling = new TwoSegmentScaler(s1, 4.825, s2);
            } else {
                double[] poly1 =
                        new double[] { 1.3716, -1.5166, 0.3005, -0.40755, 1.443,
                                4.2 };
                double[] poly2 =
                        new double[] { 0.202, -1.26, 3.27, -4.11, 2.89, 4.271 };
                PolynomialScaler s1 = new PolynomialScaler(poly1, rawLength);
                PolynomialScaler s2 = new PolynomialScaler(poly2, rawLength);
                commonScaling = new TwoSegmentScaler(s1, 0.9148, s2);
            }
            break;
        case 66:
            /** Comm Module "EXPO_2_COEFF" scale type (66)	*/
            if (constants.length < 3) {
                throw new ScalingException("Insufficient number of constants");
            }

            // scaler = ln(2) * x + c1 * ln(2)
            linear1 = new LinearScaler(LOG_E_2, constants[1]*LOG_E_2);

            // post scaler is a exp scaler using c0 and c2.
            expSc1 = new ExponentialScaler(constants[2], constants[0], linear1,rawLength);
            commonScaling = expSc1;
            break;
        case 68:
            /** Rational Coeff2	*/
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // This LogarithmScaler form also receives the scaling code itself (68) as its last
            // argument. The PowerScaler built from c5, c4 and 0.0 is appended after it.
            commonScaling = new LogarithmScaler(0.0, constants[1], constants[0], constants[3], constants[2], rawLength, scaler)
                    .append(new PowerScaler(constants[5], constants[4], 0.0));
            break;
        case 70:
            /** Expo_3_Coeff */
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // Each reciprocal is negated, so c1 = 2 gives -0.5. c0, c2 and c4 are passed next to
            // these in the three-term ExponentialScaler, whose first argument is 4.0.
            double r1c1 = -( 1 / constants[1]);
            double r2c2 = -( 1 / constants[3]);
            double r3c3 = -( 1 / constants[5]);
            linear1   = new LinearScaler( r1c1);
            linear2   = new LinearScaler( r2c2);
            LinearScaler linear4 = new LinearScaler( r3c3);
            commonScaling = new ExponentialScaler( 4.0, constants[0], linear1, constants[2], linear2, constants[4], linear4, rawLength);
       break;
        case 72:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // The coefficients run backwards from c4 to c1, each multiplied by ln(10), so c1 = 1
            // ends up last as about 2.302585. c0 and c5 are kept for the outer ExponentialScaler.
            polynomialCoeffs =
                    new double[] {constants[4]*LOG_E_10, constants[3]*LOG_E_10,
                    constants[2]*LOG_E_10, constants[1]*LOG_E_10};
            // log10 of the reading fed into the polynomial
            Scaler logPoly = new LogarithmScaler(0.0, 0.43429448190325176, 1.0, 0.0, rawLength)
                    .append(new PolynomialScaler(polynomialCoeffs, rawLength));
            // The logarithm-then-polynomial chain is nested inside the exponential, with c5 as the
            // first argument and c0 as the second.
            commonScaling = new ExponentialScaler(constants[5], constants[0], logPoly, rawLength);
            break;
        case 74:
            /** Transform_Coeff	*/
             if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }
            // All six constants pass straight through in their original order.
            commonScaling =new RationalScaler(
                constants[0], constants[1], constants[2], constants[3], constants[4], constants[5]);
            break;
        case 76:
            if (constants.length < 6) {
                throw new ScalingException("Insufficient number of constants");
            }

            // separate doubles to build the power scaler
            PowerScaler power = new PowerScaler(constants[1], constants[2], 0.0);
            // separate doubles to build the exponential scaler
            linear1 = new LinearScaler(constants[4], constants[5]);
            expSc1 = new ExponentialScaler(0.0, constants[3], linear1, rawLength);
            // The power segment gets c1, c2 and 0.0, and the exponential gets c3 plus the linear
            // built from c4 and c5. c0 sits between the two segments.
            commonScaling = new TwoSegmentScaler(power, constants[0], expSc1);
            break;
        case 78:
            /** Log Transform 1   */
            if (constants.length < 4) {
                throw new ScalingException("Insufficient number of constants");
            }
            // separated doubles to build linear scaler
            linear1 = new LinearScaler(LOG_E_10*constants[1], LOG_E_10*constants[2]);
            // Both linear arguments are scaled by ln(10), so c1 = 1 and c2 = 2 give about 2.3026
            // and 4.6052. c3 and then c0 go to the exponential.
            commonScaling = new ExponentialScaler (constants[3], constants[0], linear1, rawLength);
            break;
        default:
            // Any odd code, code 60, and any value outside 0 to 78 end up here.
            // ScalingNotSupportedException extends ScalingException, so the method's throws clause
            // covers it.
            throw new ScalingNotSupportedException("Invalid common scaling: " + scaler);
    }
    // Every listed case either assigns commonScaling or throws, so the initial null never reaches
    // this return directly.
    return commonScaling;
}
}
