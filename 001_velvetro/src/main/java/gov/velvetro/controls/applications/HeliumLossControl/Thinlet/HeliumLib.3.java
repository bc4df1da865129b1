package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * An instance keeps the loaded fluid data in E and the unit tables in Kunits and ConvF between
 * calls.
 */
public class HeliumLib {

    /**
     * NIV is the number of statuses that carry a numeric input. NIP is the highest valid status.
     */
    private static int NIV = 10;
    private static int NIP = 15;

    private double[] E = new double[NIP + 1];
    private double[] Kunits = new double[41];
    private double[] ConvF = new double[HeliumLib.NCF];

    private static double Tcrit = 5.1953;
    private static double PLamL = 5041.6;
    private static double TLamL = 2.1768;
    private static double DLamLf = 146.15;
    private double TLam;



    /**
     * setValues is modified in place. Row 0 holds quality, row 1 pressure, row 2 temperature, and
     * row 3 density with liquid and vapor density in columns 1 and 2. The result comes from
     * calcBreak.
     */
    public Object[] Calc(int errCode, double[][] setValues, int mode, int setStat1, double setVal1,
                         int setStat2, double setVal2, int fluid, int units) {

        double[] temp2 = new double[NIV];
        int[] temp1 = new int[NIV];

        // b is scratch that solvers read and return. Its value is never stored in setValues.
        double a, b = 0.0;
        int c, d;
        int i;

        // Maps input status 1..NIV to the Kunits slot holding that input's unit, so status 5 uses
        // Kunits[8] and status 10 uses Kunits[33].
        temp1[0] = (int) 1;
        temp1[1] = (int) 2;
        temp1[2] = (int) 3;
        temp1[3] = (int) 4;
        temp1[4] = (int) 8;
        temp1[5] = (int) 9;
        temp1[6] = (int) 11;
        temp1[7] = (int) 12;
        temp1[8] = (int) 5;
        temp1[9] = (int) 33;

        // A status outside 1..NIP makes this product positive, so it yields -11. For example, 0
        // gives (-1)(-15) = 15 and 16 gives 15*1 = 15, while 1 and 15 give 0 and pass.
        if (((setStat1 - 1) * (setStat1 - NIP) > 0)
                || ((setStat2 - 1) * (setStat2 - NIP) > 0)) {
            errCode = -11;
            returnCalc(errCode, setValues, mode, setStat1, setVal1, setStat2,
                    setVal2, fluid, units);
        }

        /* Find what variables have been set via JM */
        d = JM(setStat1, setStat2);

        // A status pair that JM does not accept (d <= 0) gives -21.
        if (d <= 0) {
            errCode = -21;
            returnCalc(errCode, setValues, mode, setStat1, setVal1, setStat2,
                    setVal2, fluid, units);
        }

		/*Load Library*/
        if (fluid != (int) E[0]) {
            Prcis(fluid);
        }

        if (units != (int) Kunits[40]) {
            UniLib(units);
        }

        if (setStat1 <= NIV) {
            // Only statuses up to NIV carry a number. Status s lands in temp2[s-1]: 0 pressure, 1
            // temperature, 2 density, 4 S, 5 H, 6 U, 7 G, 8 quality, 9 temperature difference.
            temp2[setStat1 - 1] = setVal1 * ConvF[(int) Kunits[temp1[setStat1 - 1]]];
        }
        if (setStat2 <= NIV) {
            temp2[setStat2 - 1] = setVal2 * ConvF[(int) Kunits[temp1[setStat2 - 1]]];
        }

        // A value of -262144 here ends the call after unit conversion and before any solving.
        // setValues must therefore have at least 42 rows.
        if (setValues[41][2] == -262144) {
            return (calcBreak(errCode, setValues, mode, setStat1, setVal1, setStat2,
                    setVal2, fluid, units, d));
        }

        /* Input 4 is given as the reciprocal of the density */
        if (setStat1 == 4) {
            if (setVal1 <= 0) {
                returnCalc(-170, setValues, mode, setStat1, setVal1, setStat2,
                        setVal2, fluid, units);
            }
            // A status-4 value is the reciprocal of density, so 0.005 becomes a density of 200.
            // Values of zero or below give -170 instead of a division by zero.
            temp2[2] = 1 / setVal1;
        } else if (setStat2 == 4) {
            if (setVal2 <= 0) {
                returnCalc(-170, setValues, mode, setStat1, setVal1, setStat2,
                        setVal2, fluid, units);
            }
            temp2[2] = 1 / setVal2;
        }
		
		/*Solve for Properties*/
        int stage = 0;
        // Only rows 0..39 are cleared, so the flag in setValues[41][2] and rows 40 and up keep
        // their values across calls.
        for (i = 0; i <= 39; i++) {
            setValues[i][0] = 0;
            setValues[i][1] = 0;
            setValues[i][2] = 0;
        }

        switch (d) {

            case 1: {
			/*temp2[0]=Pressure;
			temp2[1]=Temperature;
			setValues[3][0]=delta;
			setValues[0][0]=quality;*/
                double[] ret = DfPT(stage, setValues[3][0], setValues[0][0], temp2[0], temp2[1]);
                // Each solver returns its updated arguments in a double array in the same order
                // they were passed, with the stage in ret[0]. The indices here must follow that
                // order.
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[0][0] = ret[2];
                temp2[0] = ret[3];
                temp2[1] = ret[4];
                setValues[1][0] = temp2[0];        //Need to update the inputs
                setValues[2][0] = temp2[1];        //Need to update the inputs
                break;
            }

            case 2: {
			/*Density, Temperature */
                double[] ret = FDT(stage, setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[3][1], setValues[3][2], temp2[2], temp2[1]);
                stage = (int) ret[0];
                setValues[0][0] = ret[1];
                setValues[1][0] = ret[2];
                setValues[6][1] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                temp2[2] = ret[6];
                temp2[1] = ret[7];
                setValues[2][0] = temp2[1];
                setValues[3][0] = temp2[2];
                break;
            }
            case 3: {
			/*Density, Pressure*/
                double[] ret = TfDP(stage, setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], temp2[2], temp2[1]);
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[3][1] = ret[3];
                setValues[3][2] = ret[4];
                temp2[2] = ret[5];
                temp2[1] = ret[6];
                // When the solver reports stage 3, pressure and setValues[6][1] are replaced by
                // the saturation values at the solved temperature.
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                setValues[3][0] = temp2[2];

                break;
            }
            case 4: {
                double[] ret = DTfPX(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], 0.0, temp2[0], temp2[5], "PH");
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                b = ret[6];
                temp2[0] = ret[7];
                temp2[5] = ret[8];
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                break;
            }
            case 5: {
                double[] ret = TfDY(stage, setValues[2][0], setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[3][1], setValues[3][2], temp2[2], temp2[5], "H");
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[1][0] = ret[3];
                setValues[6][1] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                temp2[5] = ret[8];
                setValues[3][0] = temp2[2];
                break;
            }

            case 6: {
                double[] ret = DTfPX(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], 0.0, temp2[0], temp2[4], "PS");
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                b = ret[6];
                temp2[0] = ret[7];
                temp2[4] = ret[8];
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                break;
            }
            case 7: {
                double[] ret = DfST(stage, setValues[3][0], setValues[0][0], setValues[3][1],
                        setValues[3][2], setValues[1][0], setValues[6][1], temp2[4], temp2[1]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[3][1] = ret[3];
                setValues[3][2] = ret[4];
                setValues[1][0] = ret[5];
                setValues[6][1] = ret[6];
                temp2[4] = ret[7];
                temp2[1] = ret[8];
                setValues[2][0] = temp2[1];
                break;
            }
            case 8: {
                double[] ret = TfDY(stage, setValues[2][0], setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[3][1], setValues[3][2], temp2[2], temp2[4], "S");
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[1][0] = ret[3];
                setValues[6][1] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                temp2[4] = ret[8];
                setValues[3][0] = temp2[2];
                break;
            }

            case 9: {
                double[] ret = DTfHS(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], setValues[1][0], setValues[6][1],
                        temp2[5], temp2[4]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                setValues[1][0] = ret[6];
                setValues[6][1] = ret[7];
                temp2[5] = ret[8];
                temp2[4] = ret[9];
                break;
            }
            case 10: {
                double[] ret = DTfPX(stage, setValues[3][0], setValues[2][0], setValues[0][0],
                        setValues[3][1], setValues[3][2], 0.0, temp2[0], temp2[6], "PU");
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                setValues[0][0] = ret[3];
                setValues[3][1] = ret[4];
                setValues[3][2] = ret[5];
                b = ret[6];
                temp2[0] = ret[7];
                temp2[6] = ret[8];
                if (stage == 3) {
                    double[] ret2 = PsatfT(setValues[1][0], setValues[6][1], setValues[2][0]);
                    setValues[1][0] = ret2[0];
                    setValues[6][1] = ret2[1];
                    setValues[2][0] = ret2[2];
                }
                break;
            }
            case 11: {
                double[] ret = TfDY(stage, setValues[2][0], setValues[0][0], setValues[1][0],
                        setValues[12][0], setValues[3][1], setValues[3][2], temp2[2], temp2[6], "U");
                stage = (int) ret[0];
                setValues[2][0] = ret[1];
                setValues[0][0] = ret[2];
                setValues[1][0] = ret[3];
                setValues[12][0] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                temp2[6] = ret[8];
                setValues[3][0] = temp2[2];
                break;
            }
            case 12: {
			/* Pressure, Quality */
                temp2[1] = TsatfP(temp2[0]);
                if (temp2[1] < 0) {
                    return (calcBreak(-121, setValues, mode, setStat1, setVal1, setStat2,
                            setVal2, fluid, units, d));
                }
                {
                    Object[] o = calc1135(stage, setValues, temp2, setStat1, setStat2);
                    stage = (Integer) o[0];
                    setValues = (double[][]) o[1];
                    temp2 = (double[]) o[2];
                    if (stage == -129) {
                        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2,
                                setVal2, fluid, units, d));
                    }
                }
                break;
            }
            case 13: {
			/* Temperature, Quality */
                if (((temp2[1] - 0.7999) * (temp2[1] - Tcrit)) > 0.0) {
                    return (calcBreak(-122, setValues, mode, setStat1, setVal1, setStat2,
                            setVal2, fluid, units, d));
                }
                {
                    Object[] o = calc1135(stage, setValues, temp2, setStat1, setStat2);
                    stage = (Integer) o[0];
                    setValues = (double[][]) o[1];
                    temp2 = (double[]) o[2];
                    if (stage == -129) {
                        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2,
                                setVal2, fluid, units, d));
                    }
                }
                break;
            }
            case 14: {
                String Xt = "X";
                b = 0.0;
                // When several of these inputs are set, S wins over H, H over U, and G is used
                // only when none of them is. Xt names the property that b holds.
                if ((setStat1 == 5) || (setStat2 == 5)) {
                    Xt = "S";
                    b = temp2[4];
                } else {
                    if ((setStat1 == 6) || (setStat2 == 6)) {
                        Xt = "H";
                        b = temp2[5];
                    } else {
                        if ((setStat1 == 7) || (setStat2 == 7)) {
                            Xt = "U";
                            b = temp2[6];
                        } else {
                            Xt = "G";
                            b = temp2[7];
                        }
                    }
                }

                double[] ret = SatfY(stage, setValues[0][0], setValues[1][0],
                        setValues[6][1], setValues[2][0], setValues[3][1], setValues[3][2], b, Xt);
                stage = (int) ret[0];
                setValues[0][0] = ret[1];
                setValues[1][0] = ret[2];
                setValues[6][1] = ret[3];
                setValues[2][0] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                b = ret[7];
                break;
            }

            case 15: {
			/* Density, Quality */
                double[] ret = SatfD(stage, setValues[0][0], setValues[1][0], setValues[6][1],
                        setValues[2][0], setValues[3][1], setValues[3][2], temp2[2]);
                stage = (int) ret[0];
                setValues[0][0] = ret[1];
                setValues[1][0] = ret[2];
                setValues[6][1] = ret[3];
                setValues[2][0] = ret[4];
                setValues[3][1] = ret[5];
                setValues[3][2] = ret[6];
                temp2[2] = ret[7];
                setValues[3][0] = temp2[2];
                // Any successful result from SatfD is reported as stage 2.
                if (stage > 0) {
                    stage = 2;
                }
                break;
            }

            case 16: {
			/*Pressure*/
                setValues[2][0] = TMfP(temp2[0]);

                // A result of zero or below from TMfP gives -131.
                if (setValues[2][0] <= 0) {
                    stage = -131;
                    break;
                }
			/*Pressure, Temperature*/
			/*Set quality to -1 after the call*/

                double[] ret = DfPT(stage, setValues[3][0], b, temp2[0], setValues[2][0]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                b = ret[2];
                temp2[0] = ret[3];
                setValues[2][0] = ret[4];
                // -1 here, and -2 in cases 23, 24 and 26, fill the quality slot with values
                // outside 0..1, which a real quality never has.
                setValues[0][0] = -1;
                break;
            }

            case 17: {
                // Temperatures outside 0.8..14.05 give -132 before PMfT is called.
                if (((temp2[1] - 0.8) * (temp2[1] - 14.05)) > 0.0) {
                    stage = -132;
                    break;
                }
                temp2[0] = PMfT(temp2[1]);

			/*Pressure, Temperature*/
			/*Set quality to -1 after the call*/
                double[] ret = DfPT(stage, setValues[3][0], b, temp2[0], temp2[1]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                b = ret[2];
                temp2[0] = ret[3];
                temp2[1] = ret[4];
                setValues[1][0] = temp2[0];        //Need to update the inputs
                setValues[2][0] = temp2[1];        //Need to update the inputs
                setValues[0][0] = -1;
                break;
            }

            case 18: {

			/*Pressure, G*/
			/*Set quality to -1 after the call*/

                double[] ret = DTfPG(stage, setValues[3][0], setValues[2][0], temp2[0], temp2[7]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                setValues[2][0] = ret[2];
                temp2[0] = ret[3];
                temp2[7] = ret[4];
                setValues[0][0] = -1;
                break;
            }

            case 19: {
			/*Temperature, G*/
			/*Set quality to -1 after the call*/

                double[] ret = DfTG(stage, setValues[3][0], temp2[1], temp2[7]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                temp2[1] = ret[2];
                temp2[7] = ret[3];
                setValues[2][0] = temp2[1];
                setValues[0][0] = -1;
                break;
            }

            case 20: {
			/*Delta, Temperature*/

                if (Math.abs(temp2[9]) >= 0.5) {
                    stage = -144;
                    break;
                }

                // Density must lie in 145.56..179.83, otherwise -143.
                if ((temp2[2] > 179.83) || (temp2[2] < 145.56)) {
                    stage = -143;
                    break;
                }

                setValues[1][0] = PressA(temp2[2], temp2[9]);
                setValues[2][0] = TLam + temp2[9];
                setValues[3][0] = temp2[2];
                setValues[0][0] = -1;
                stage = 1;

                /* Check for two-phase */
                a = 0;
                b = 0;
                double[] ret = PsatfT(a, b, setValues[2][0]);
                a = ret[0];
                b = ret[1];
                setValues[2][0] = ret[2];
                // A pressure below the saturation pressure a at this temperature gives -145.
                if (setValues[1][0] < a) {
                    stage = -145;
                }
                break;

            }

            case 21: {
			/*Pressure, Temperature Difference*/
                if (temp2[9] >= 1.0 / 2) {
                    stage = -144;
                    break;
                }

                // Pressure must lie in 0..3013400, otherwise -141.
                if ((temp2[0] < 0) || (temp2[0] > 3013400)) {
                    stage = -141;
                    break;
                }
                c = 1;

			/*Note, a reference temperature is used*/
                setValues[2][0] = TLfP(temp2[1]) + temp2[9];

                double[] ret = Df2PT(c, setValues[3][0], temp2[0], setValues[2][0]);
                stage = (int) ret[0];
                setValues[3][0] = ret[1];
                temp2[0] = ret[2];
                setValues[2][0] = ret[3];
                setValues[1][0] = temp2[0];        //Need to update the inputs
                setValues[0][0] = -1;
                break;
            }

            case 22: {
			/* Pressure */
                if ((temp2[0] < PLamL - 2.0) || (temp2[0] > 3.01370134e6)) {
                    stage = -141;
                    break;
                }

                setValues[1][0] = temp2[0];
                setValues[2][0] = TLfP(temp2[0]);
                setValues[3][0] = -2.0;
                stage = 1;
                break;

            }

            case 23: {
			/*Temperature*/
                if (temp2[1] > TLamL + 1.0e-4) {
                    stage = -142;
                    break;
                }

                if (temp2[1] < 1.7663000000000002) {
                    stage = -142;
                    break;
                }

                setValues[1][0] = PLfT(temp2[1]);
                setValues[2][0] = temp2[1];
                setValues[3][0] = DLfT(temp2[1]);
                setValues[0][0] = -2.0;
                stage = 1;
                break;
            }

            case 24: {
			/*Density*/
                if ((temp2[2] < DLamLf - .1) || temp2[2] > 179.93) {
                    stage = -143;
                    break;
                }

                setValues[2][0] = TLfD(temp2[2]);
                setValues[1][0] = PLfT(setValues[2][0]);
                setValues[3][0] = temp2[2];
                setValues[0][0] = -2.0;
                stage = 1;
                break;
            }

            case 25: {
			/* clear saturation */

                setValues[1][0] = PLamL;
                setValues[2][0] = TLamL;
			/*Set quality to zero*/
                setValues[0][0] = 0.0;
                stage = 2;
			/* fill in known values */
                setValues[3][1] = DLamLf;
                setValues[3][2] = 1.192378;
                setValues[12][0] = 12407.9;
                break;
            }

            case 26: {
			/* clear saturation */
                setValues[1][0] = 3.0134e6;
                setValues[2][0] = 1.7673;
			/* fill in known density */
                setValues[3][0] = 179.83;
                setValues[0][0] = -2.0;
                stage = 1;
                break;
            }

            case 27: {
			/*Radial Temperature Difference*/

                temp2[1] = temp2[9] + TLamL;

                if (((temp2[1] - 0.7999) * (temp2[1] - Tcrit)) > 0.0) {
                    return (calcBreak(-122, setValues, mode, setStat1, setVal1, setStat2,
                            setVal2, fluid, units, d));
                }
                {
                    Object[] o = calc1135(stage, setValues, temp2, setStat1, setStat2);
                    stage = (Integer) o[0];
                    setValues = (double[][]) o[1];
                    temp2 = (double[]) o[2];
                    if (stage == -129) {
                        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2,
                                setVal2, fluid, units, d));
                    }
                }
                break;
            }
        }

        return (calcBreak(stage, setValues, mode, setStat1, setVal1, setStat2, setVal2,
                fluid, units, d));
    }

    /**
     * Takes the temperature in temp2[1] and an optional quality in temp2[8], and fills pressure,
     * liquid and vapor density, mixture density and quality in place. o[0] is 2 when no quality
     * was given, 3 when status 9 supplied one, and -129 when that quality is outside 0..1.
     */
    public Object[] calc1135(int stage, double[][] setValues, double[] temp2,
                             int setStat1, int setStat2) {
        double[] ret = null;
        int c;
		
		/*Set the temperature first to fix problems with saturation*/
        setValues[2][0] = temp2[1];
        /*Now get actual pressure, liquid and vapor density*/
        ret = PsatfT(setValues[1][0], setValues[6][1], temp2[1]);
        setValues[1][0] = ret[0];
        setValues[6][1] = ret[1];
        temp2[1] = ret[2];

        Object[] o = new Object[3];
        o[1] = setValues;
        o[2] = temp2;

        /*       Fill in vapor and liquid density*/
        setValues[3][1] = D2LfPT(setValues[1][0], temp2[2]);
        setValues[3][2] = D2VfPT(setValues[1][0], temp2[2]);

        c = 2;

        if ((setStat1 == 9) || (setStat2 == 9)) {

            // On -129 the pressure, temperature and phase densities above have already been
            // written into the caller's arrays.
            if ((temp2[8] < 0) || (temp2[8] > 1)) {
                o[0] = new Integer(-129);
                return (o);
            }
            c = 3;
        } else {    //Insure that delta and quality are consistent...
            // Without a given quality the point is taken as x = 0, so the density below equals the
            // liquid density.
            temp2[8] = 0.0;
        }

        // Mixture density is 1 / ((1-x)/liquid + x/vapor). For example, x = 0.5 with liquid 125
        // and vapor 25 gives 1/(0.004 + 0.02) = 41.67, and x = 0 gives the liquid density.
        setValues[3][0] = 1.0 / ((1.0 - temp2[8]) / setValues[3][1] + temp2[8] / setValues[3][2]);
        setValues[0][0] = temp2[8];

        o[0] = new Integer(c);
        return (o);
    }
}
