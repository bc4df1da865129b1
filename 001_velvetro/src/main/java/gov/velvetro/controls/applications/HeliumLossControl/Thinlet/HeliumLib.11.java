package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * Helium viscosity correlations plus a general root finder. Every method returns plain doubles,
 * and there is no error signalling except RootAZ's status value.
 */
public class HeliumLib {

    // Constants & parameters
    private static double DLamLf = 146.15;        // [kg/m^3] density scale of the lambda-region viscosity fit
    private static double Tmax = 1500.0;           // [K] temperature used for the fit above 300 K

    public double ViscHI (double Dens, double T) {

        double X, Y, S;
        double S1, S1H, S1L;
        double[] XX = new double[3];

        // Above 300 K the low-temperature fit is held at ln(1500) rather than extrapolated in T.
        if (T <= 300.0) {
         X = Math.log(T);
        } else {
         X = Math.log(Tmax);
        }

        Y = -0.135311743 / X + 1.00347841 + X * ( 1.20654649 + X * (-0.149564551 + X * (0.0125208416)));

        S1L = Math.exp(Y);

        S1 = S1L;

        // At or below 100 K only the low-temperature fit is used. Above 110 K only the
        // high-temperature formula is used.
        if (T > 100.0) {
            S1H = 196.0 * Math.pow(T,0.71938) * Math.exp((12.451 - 295.67 / T) / T - 4.1249);

            // blend the low- and high-temperature fits between 100 K and 110 K
            if (T < 110.0) {
                // The weight is linear in T. For example, T = 105 gives S1 = (S1L + S1H) / 2.
                S1  = S1L + (S1H - S1L) * (T - 100.0) / 10.0;
            }
            else {
                S1 = S1H;
            }
        }

        // Y is Dens / 1000, so Dens = 150 gives Y = 0.15.
        Y = 0.001 * Dens;
        XX[0] = -47.5295259 / X + 87.6799309 + X * (-42.0741589 + X * ( 8.33128289 - 0.589252385 * X));
        XX[1] = 547.309267 / X - 904.870586 + X * (431.404928 + X * (-81.4504854 + X * 5.37008433));
        XX[2] = -1684.39324 / X + 3331.0863 + X * (-1632.19172 + X * (308.804413 - 20.2936367 * X));

        // density series
        X = Y * (XX[0] + Y * (XX[1] + Y * XX[2]));

        // At Dens = 0 the exponent is 0 and exp(0) - 1 = 0, so the result is just 1.0e-7 * S1.
        S = 1.0e-7 * (S1 + S1L * (Math.exp(X) - 1.0));

        return S;
    }


    public double VisLam (double Dens, double T) {

        int i;
        double D1, T00, X, S, Tr, DLhalf;
        double[] DM = new double[4];
        double[] AL = new double[9];
        double[] BL = new double[9];
        double[] CI = new double[3];

        CI[1] = 1.8;
        CI[2] = -4.79;

        DM[1] = 2.505885162;
        DM[2] = 0.5230553382;
        DM[3] = 0.5607799718;

        AL[1] = -112.7424846;  // fA
        AL[2] = 209.5894826;
        AL[3] = -128.6503418;

        AL[4] = -79.51538104;
        AL[5] = 201.5521019;
        AL[6] = -123.1199069;

        AL[7] = -64.60724357;
        AL[8] = 54.24829902;

        BL[1] = 877.2148954;    // fB
        BL[2] = -2515.234338;
        BL[3] = 2679.676294;

        BL[4] = 346.9587682;
        BL[5] = -1509.946785;
        BL[6] = 2056.348276;

        BL[7] = 288.6724375;
        BL[8] = -383.1832082;

        D1 = Dens;
        T00 = TLfD(D1);

        // At or below about 1.2 K the lambda-region fit is not used and 0 is returned.
        if (T < 1.1999999) {
            return 0;
        }

        // relative distance from the lambda temperature
        Tr  = Math.abs( 1.0 - T / T00 );
        // DLhalf is 0 at Dens = DLamLf and 1.0 at 10 percent above it.
        DLhalf = 10.0 * ( D1 / DLamLf - 1.0 );

        // The index i selects CI: 2 at or below the lambda temperature T00, 1 above it.
        if (T <= T00) {
            i = 2;
            S  =  BL[4] + Tr * (BL[5] + Tr*BL[6]) + DLhalf * Tr * (BL[7] + Tr*BL[8]);
            X = Tr * Tr * (BL[0] + Tr * (BL[1] + Tr*BL[2]) + DLhalf * S);
        } else {
            i = 1;
            S = AL[4] + Tr * (AL[5] + Tr*AL[6]) + DLhalf * (AL[7] + Tr * AL[8]);
            X = Tr * Tr * (AL[1] + Tr * (AL[2] + Tr*AL[3]) + DLhalf * S);
        }

        return (X + 10.0 * (1.0 + CI[i] * Math.pow(Tr + 1.0e-8, .84))
                * (DM[1] + DLhalf * (DM[2] + DLhalf * DM[3]))) * 1.0e-7;
    }


    public double VisLPT (double Dens, double T){

        double[] AL = new double[3];
        double S;

        // The result is linear in T and density. At or below about 1.2 K it returns 0.
        if (T > 1.1999999) {
            AL[1] = 0.2539133848;
            AL[2] = 0.01024277783 * Dens;

            S = 1e-6 * (AL[1] * T + AL[2]);

            return S;
        }

        return 0.0;
    }


    // Finds X in [Xa, Xb] with RootFunc(Ifunc, X) == Fval, starting from X1 and X2.
    // Returns {root, status}; a negative status means failure.
    public double[] RootAZ (double X, double Xa, double X1, double X2, double Xb, double EpsX, double RelX,
            double EpsF, double RelF, int Ifunc, double Fval, int Istat) {

        double[] XS = new double[5];   // abscissas, used from index 1
        double[] FS = new double[5];   // RootFunc - Fval at XS, used from index 1
        double Xlim = 0.0;
        double[] Res = new double[2];

        Res[0] = X;
        Res[1] = Istat;

        // invalid interval or starting points
        if (Xa == Xb || X1 == X2 || (X1 - Xa) * (X1 - Xb) > 0.0 || (X2 - Xa) * (X2 - Xb) > 0.0) {
            Res[1] = -1;
            return Res;
        }

        // invalid tolerances
        if (EpsX <= 0.0 || RelX < 0.0 || EpsF <= 0.0 || RelF < 0.0) {
            Res[1] = -2;
            return Res;
        }

        int AtLim = 0;
        // Ftol is the residual accepted as a root. For example, EpsF = 1e-6, RelF = 0 and Fval =
        // 100 give 1e-6 + 1e-8 * 100 = 2e-6.
        double Ftol = EpsF + (1e-08 + RelF) * Math.abs(Fval);

        FS[1] = RootFunc(Ifunc, X1) - Fval;
        if (Math.abs(FS[1]) < Ftol) {
            Res[1] = 1.0;
            Res[0] = X1;
            return Res;
        }

        FS[2] = RootFunc(Ifunc, X2) - Fval;
        if (Math.abs(FS[2]) < Ftol) {
            Res[1] = 2.0;
            Res[0] = X2;
            return Res;
        }

        double Ratio = FS[2] / FS[1];
        // Only the sign of Ratio is used after this, and swapping the points does not change its
        // sign. Equal residuals, and a NaN ratio, fall through to status -3.
        if (Math.abs(Ratio) > 1.00000001) {
            // order the points so that the second one has the smaller residual
            double Tmp = FS[2];
            FS[2] = FS[1];
            FS[1] = Tmp;
            XS[1] = X2;
            XS[2] = X1;
        } else {
            if (!(Ratio < 0.99999999)) {
                Res[1] = -3.0;
                return Res;
            }
            XS[1] = X1;
            XS[2] = X2;
        }

        double DX = XS[2] - XS[1];
        // For example, XS = 1 and 2 with FS = 4 and 2 give 2 * 1 / 2 + 2 = 3.
        XS[3] = FS[2] * DX / (FS[1] - FS[2]) + XS[2];   // secant step

        if (Ratio > 0.0) {
            // no sign change yet: the step heads for one end of the interval
            if ((Xa - XS[2]) / DX >= 0.0) {
                Xlim = Xa;
            } else {
                Xlim = Xb;
            }
            // Status -4 means the search is already at the limit with no sign change found.
            if (Math.abs(XS[2] - Xlim)
                    < 0.5 * (EpsX + (RelX + 1e-08) * Math.abs(XS[2]) + (RelX + 1e-08) * Math.abs(XS[2]))) {
                Res[1] = -4.0;
                return Res;
            }
            // A step past Xlim is clamped to it. AtLim then makes a second unbracketed step fail
            // with -4.
            if ((XS[3] - Xlim) * (XS[3] - XS[1]) >= 0.0) {
                XS[3] = Xlim;
                AtLim = 1;
            }
        } else if (Math.abs(DX) <= EpsX + (RelX + 1e-08) * Math.abs(XS[1]) + (RelX + 1e-08) * Math.abs(XS[2])) {
            Res[1] = 0.0;
            Res[0] = XS[3];
            return Res;
        }

        FS[3] = RootFunc(Ifunc, XS[3]) - Fval;
        if (Math.abs(FS[3]) < Ftol) {
            Res[0] = XS[3];
            Res[1] = 3.0;
            return Res;
        }

        int Nslow = 0;   // consecutive steps without a new sign change
        int Nneg = 0;    // consecutive steps with both ratios negative
        // This allows at most 51 iterations. Success statuses are It + 3 or It + 4, and running
        // out returns the last point with status 54.
        for (int It = 0; It <= 50; It++) {
            double R1 = FS[2] / FS[1];
            double R2 = FS[3] / FS[2];
            int Iold;

            if (R2 > 0.0 && R1 > 0.0) {
                // root not bracketed: extrapolate
                if (AtLim != 0) {
                    Res[1] = -4.0;
                    return Res;
                }
                if (R2 >= 0.99999999) {
                    Res[1] = -5.0;
                    return Res;
                }
                double Step = FS[3] * (XS[3] - XS[2]) / (FS[2] - FS[3]);
                if (R1 > R2) {
                    double Step1 = FS[3] * (XS[3] - XS[1]) / (FS[1] - FS[3]);
                    double W = FS[1] / (FS[1] - FS[2]);
                    Step = W * Step + (1.0 - W) * Step1;
                }
                XS[4] = Step + XS[3];
                // When the residual shrinks by less than a factor of 10, the step is lengthened so
                // the search reaches a sign change sooner.
                if (R2 > 0.1) {
                    if (It >= 2) {
                        XS[4] += (It - 1) * DX;
                    } else {
                        XS[4] += (It + 1) * (XS[3] - XS[2]);
                    }
                }
                if ((XS[4] - Xlim) * (XS[4] - XS[1]) > 0.0) {
                    XS[4] = Xlim;
                    AtLim = 1;
                }
                Nslow = 0;
                Iold = 2;
            } else {
                // root bracketed: interpolate
                int Ifar;
                int Inear;
                if (R2 < 0.0) {
                    Ifar = 1;
                    Nslow = 0;
                    if (R1 < 0.0) {
                        Iold = 2;
                        Inear = 3;
                        Nneg++;
                    } else {
                        Iold = 3;
                        Inear = 2;
                        Nneg = 0;
                    }
                } else {
                    Iold = 1;
                    Inear = 3;
                    Ifar = 2;
                    Nslow++;
                    Nneg = 0;
                }

                double Xn = XS[Inear];
                double Xo = XS[Iold];
                double Xf = XS[Ifar];
                double Fn = FS[Inear];

                if (Math.abs(Xo - Xn) <= EpsX + (RelX + 1e-08) * Math.abs(Xo) + (RelX + 1e-08) * Math.abs(Xn)) {
                    Res[1] = It + 3;
                    Res[0] = XS[3];
                    return Res;
                }

                // The method bisects when R2 is near magnitude 1, or when repeated sign flips
                // overshoot strongly (R2 < -0.7 after two or more).
                if (!(Math.abs(R2) >= 0.99999999) && (Nneg < 2 || !(R2 < -0.7))) {
                    double Xs1 = Fn * (Xn - Xo) / (FS[Iold] - Fn) + Xn;
                    double Xs2;
                    if (Math.abs(FS[Ifar] - Fn) < Ftol) {
                        Xs2 = Xo;
                    } else {
                        Xs2 = Fn * (Xn - Xf) / (FS[Ifar] - Fn) + Xn;
                        // Xs2 is kept only if it lies between Xo and Xn.
                        if ((Xs2 - Xo) * (Xs2 - Xn) > 0.0) {
                            Xs2 = Xo;
                        }
                    }
                    double W = (Xn - Xf) / (Xo - Xf);
                    if (Nslow >= 2 && W < 0.3 && R2 > 0.25) {
                        XS[4] = XS[3] + (XS[1] - XS[3]) * Math.sqrt(W);
                    } else {
                        XS[4] = W * Xs1 + (1.0 - W) * Xs2;
                    }
                } else {
                    // bisection
                    XS[4] = 0.5 * (Xo + Xn);
                    Nslow = 0;
                }
            }

            FS[4] = RootFunc(Ifunc, XS[4]) - Fval;
            if (Math.abs(FS[4]) < Ftol) {
                Res[1] = It + 4;
                Res[0] = XS[4];
                return Res;
            }

            // When Iold is 1, XS[1] still brackets the root and is kept, so XS[2] is dropped
            // instead.
            if (Iold >= 2) {
                XS[1] = XS[2];
                FS[1] = FS[2];
            }
            XS[2] = XS[3];
            XS[3] = XS[4];
            FS[2] = FS[3];
            FS[3] = FS[4];
        }

        Res[0] = XS[4];
        Res[1] = 54;
        return Res;
    }

    public static float he2vis() {
        return 0.0F;
    }

    public static float heliumErrorCode() {
        return 0.0F;
    }

    public static float heliumErrorText() {
        return 0.0F;
    }

    public static float prcalc() {
        return 0.0F;
    }

    public static float prdata() {
        return 0.0F;
    }

    public static float satlfx() {
        return 0.0F;
    }

    public static float tfdx() {
        return 0.0F;
    }

}
