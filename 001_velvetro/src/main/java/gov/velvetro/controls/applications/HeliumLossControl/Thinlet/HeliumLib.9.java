package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

public class HeliumLib {

    private double[] E = new double[16];

    // Shared state for the root-finder callbacks (DST, DTHS)
    private double[] SubRT = new double[13];

    private static double HeGasConst = 2077.23476;   // Gas constant (J/K/kg)
    private static double Pcrit = 227462.3;          // Critical pressure (Pa)
    private static double Tcrit = 5.1953;            // Critical temperature (K)
    private static double Dcrit = 69.6412374;        // Critical density (kg/m**3)
    private static double Scrit = 5768.6;            // Critical entropy (J/kg/K)
    private static double THI = 300.0;               // High enthalpy Cp extrapolation temperature
    private static double DHI = 0.1604;              //    corresponding density
    private static double HHI = 1.5735E06;           //    enthalpy (J/kg)
    private static double UHI = 950100.0;            //    internal energy (J/kg)
    private static double SHI = 31612.0;             //    entropy (J/kg/K)
    private static double CpHI = 5193.0;             //    Cp (J/kg/K)
    private static double CvHI = 3117.0;             //    Cv (J/kg/K)
    private static double Hmax2P = 30744.0;          // Max two-phase enthalpy
    private static double Pmax = 2.028E09;           // Absolute pressure limit
    private static double Tmax = 1500.0;             // Max temperature limit
    private static double Tmin = 0.8;                // Min temperature limit
    private static double Zero = 0.0;

    public double[] DfST(int code, double Di, double Qual, double Dliq, double Dvap, double Pr, double Dlg, double S, double T) {
        double PsatAux = 0.0;
        double Psat = 0.0;
        int rootFlag = 0;

        // S*(S - 64000) >= 0 rejects S <= 0 and S >= 64000 with one test, so only entropies
        // strictly inside (0, 64000) go on. The H and U checks below follow the same pattern.
        if (S * (S - 64000.0) >= 0.0)
            return return_9(-108, Di, Qual, Dliq, Dvap, Pr, Dlg, S, T);
        if (T < Tmin)
            return return_9(-103, Di, Qual, Dliq, Dvap, Pr, Dlg, S, T);
        if (T > Tmax)
            return return_9(-104, Di, Qual, Dliq, Dvap, Pr, Dlg, S, T);

        double quality = 2.0;
        // DST reads the temperature from SubRT[0], so it must be stored before RootAZ runs the
        // density search.
        SubRT[0] = T;
        double Dtop = DenMax(T);
        double Dguess;
        double Dmid;
        double Dbot;

        if (T < Tcrit) {
            double[] sat = PsatfT(Psat, PsatAux, T);
            double Ps = sat[0];
            double PsAux = sat[1];
            T = sat[2];
            Dvap = D2VfPT(Ps, T);
            double Svap = Entrop(Dvap, T);
            if (S >= Svap) {
                Dtop = 1.01 * Dvap;
                // Ideal-gas isotherm: S falls by R*ln(D/Dvap), so D = Dvap*exp((Svap - S)/R). If S
                // - Svap = R, Dguess = Dvap/e, about 0.368*Dvap.
                Dguess = Dvap * Math.exp((Svap - S) / HeGasConst);
                Dmid = Math.sqrt(Dguess * Dtop);
                Dbot = 1e-08;
            }
            else {
                Dliq = D2LfPT(Ps, T);
                double Sliq = Entrop(Dliq, T);
                if (S > Sliq) {
                    // Two-phase mixture: density from the quality
                    double x = (S - Sliq) / (Svap - Sliq);
                    // Specific volume mixes linearly: 1/D = (1-x)/Dliq + x/Dvap. With Dliq=125,
                    // Dvap=25 and x=0.5, D = 125/(1+0.5*4) = 41.67.
                    return return_9(3, Dliq / (1.0 + x * (Dliq / Dvap - 1.0)), x, Dliq, Dvap, Ps, PsAux, S, T);
                }
                Dbot = 0.99 * Dliq;
                Dguess = 0.75 * Dbot + 0.25 * Dtop;
                Dmid = 0.25 * Dbot + 0.75 * Dtop;
            }
        }
        else {
            // Above Tcrit, start from the ideal-gas density relative to the THI reference state.
            // It is scaled by 1.2 and capped at DenMax(T).
            Dguess = Min(1.2 * DHI * Math.exp((SHI - S + CvHI * Math.log(T / THI)) / HeGasConst), Dtop);
            Dbot = 1e-08;
            Dmid = Max(0.67 * Dguess, Dbot);
        }

        double var01 = CvHI * E[10];

        double[] vt3 = RootAZ(Di, Dbot, Dguess, Dmid, Dtop, E[15], E[10], var01, E[10], 12, S, rootFlag);

        double s34 = vt3[0];
        int j;
        if ((int) vt3[1] <= 0) j = -108;
        else {
            // Quality -1 marks a liquid-like single-phase density above Dcrit. It stays 2.0
            // otherwise.
            if (s34 > Dcrit) quality = -1.0;
            j = 1;
        }
        return return_9(j, s34, quality, Dliq, Dvap, Pr, Dlg, S, T);
    }

    public double DST(double D) {
        return Entrop(D, SubRT[0]);
    }

    /**
     * The status code goes first. Negative values are errors, 1 is single phase and 3 is
     * two-phase.
     */
    public double[] return_10(double v0, double v1, double v2, double v3, double v4, double v5, double v6, double v7, double v8, double v9) {
        double[] ds = new double[10];
        ds[0] = v0;
        ds[1] = v1;
        ds[2] = v2;
        ds[3] = v3;
        ds[4] = v4;
        ds[5] = v5;
        ds[6] = v6;
        ds[7] = v7;
        ds[8] = v8;
        ds[9] = v9;
        return ds;
    }

    public double[] DTfHS(int code, double Di, double T, double Qual, double Dliq, double Dvap, double Pr, double Dlg, double H, double S) {
        double Tguess = 0.0;
        int rootFlag = 0;
        int iterFlag = 0;

        // DTHS reads S from SubRT[3] and H from SubRT[4], so both must be set before RootAZ
        // searches for the saturation temperature.
        SubRT[3] = S;
        SubRT[4] = H;
        double quality = 2.0;

        if ((S*(S - 64000.)) >= 0.0) return return_10(-108, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);

        if ((H*(H - 8.1E06)) >= 0.0) return return_10(-109, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);

        double s01;
        double s56;
        if ( H  < Hmax2P ) {
            double[] vt3 = RootAZ(Tguess, Tmin, 1.2, 3.6, Tcrit, E[8], 0.0, E[9], E[10], 13, Zero, rootFlag);
            double s34 = vt3[0];
            if ((int) vt3[1] > 0) {
                // Two-phase solution at the found temperature
                T = s34;
                double[] sat = PsatfT(Pr, Dlg, s34);
                Pr = sat[0];
                Dlg = sat[1];
                s01 = sat[2];
                Dliq = D2LfPT(Pr, s01);
                Dvap = D2VfPT(Pr, s01);
                double Sliq = Entrop(Dliq, s01);
                double Svap = Entrop(Dvap, s01);
                // At the critical point Svap equals Sliq. Quality 0.5 and Dcrit then avoid a
                // division by zero.
                if (Svap != Sliq) {
                    quality = (S - Sliq)/(Svap - Sliq);
                    Di = 1.0/(1.0/Dliq*(1.0 - quality) + 1.0/Dvap*quality);
                } else {
                    quality = 0.5;
                    Di = Dcrit;
                }
                // Outside [0,1] the state is not two-phase. The search starts from the liquid
                // density when the quality is below 0 and from the vapor density when it is above
                // 1.
                if (quality < Zero) s56 = Dliq;
                else {
                    if (!(quality > 1.0))
                        return return_10(3, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
                    s56 = Dvap;
                }
            } else {
                if (S <= Zero) return return_10(-108, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
                if (S < Scrit) {
                    // Temperature is interpolated linearly from Tmin to Tcrit by S/Scrit. For S =
                    // Scrit/2, s01 = 0.8 + 0.5*4.3953 = 2.998 K.
                    s01 = Tmin + S/Scrit*(Tcrit - Tmin);
                    s56  = 1.005*DFsat(s01);
                } else if (S < 8545.) {
                    double frac = (S - Scrit)/(8545. - Scrit);
                    s01 = Tcrit*(1.0 - frac) + 4.17*frac;
                    s56  = 0.95*DGsat(s01);
                } else {
                    if (H <= Zero) return return_10(-109, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
                    s01 = Max(Tmin, (H - 21000.0)*4.17/Hmax2P);
                    // Keeps s01 strictly below Tcrit before DGsat is evaluated.
                    if (s01 >= Tcrit) s01 = Tcrit - 0.04;
                    s56 = DGsat(s01);
                }
            }
        } else {
            // Constant-Cp extrapolation from THI, clamped to [Tcrit+2, Tmax]. For H = HHI -
            // 100*CpHI this gives 200 K.
            s01 = Min(Max(THI + (H - HHI)/CpHI, Tcrit + 2.), Tmax);
            // Density guess is floored at 1e-5 and capped at DenMax for the guessed temperature.
            s56 = Max(Min(DHI*Math.exp((SHI - S - CvHI*Math.log(THI/s01))/HeGasConst), DenMax(s01)), 1.e-5);
        }
        double[] resBuf = new double[3];
        double[] var0f = DTILXY(s56, s01, iterFlag, "HS", H, S);
        double Dnew = var0f[0];
        double Tnew = var0f[1];
        int j;
        if ((int) var0f[2] <= 0) j = -202;
        else {
            Di = Dnew;
            T = Tnew;
            // A single-phase result carries no saturation densities.
            Dliq = Zero;
            Dvap = Zero;
            if (Di > Dcrit) quality = -1.;
            j = 1;
        }
        return return_10(j, Di, T, quality, Dliq, Dvap, Pr, Dlg, H, S);
    }

    public double DTHS(double T) {
        SubRT[1] = T;
        // G = H - T*S at the trial T. The return value is zero when SHAUG's SubRT[11] at the
        // saturated liquid point matches it.
        double G = SubRT[4] - SubRT[1]*SubRT[3];
        double[] sat = PsatfT(SubRT[0], SubRT[5], SubRT[1]);
        SubRT[0] = sat[0];
        SubRT[5] = sat[1];
        SubRT[1] = sat[2];
        SubRT[2] = D2LfPT(SubRT[0], SubRT[1]);
        double[] ctsBuf = new double[12];
        double[] cts = SHAUG(SubRT[0], SubRT[1], SubRT[2], SubRT[3], SubRT[4], SubRT[5], SubRT[6], SubRT[7], SubRT[8], SubRT[9], SubRT[10], SubRT[11]);
        SubRT[0] = cts[0];
        SubRT[1] = cts[1];
        SubRT[2] = cts[2];
        SubRT[3] = cts[3];
        SubRT[4] = cts[4];
        SubRT[5] = cts[5];
        SubRT[6] = cts[6];
        SubRT[7] = cts[7];
        SubRT[8] = cts[8];
        SubRT[9] = cts[9];
        SubRT[10] = cts[10];
        SubRT[11] = cts[11];
        return G - SubRT[11];
    }

    public double[] DTfPX(int code, double Di, double T, double quality, double Dliq, double Dvap, double Dlg, double P, double Y, String s) {
        double[] NewVars = new double[14];
        double[] OldVars = new double[14];
        double[] Derivs = new double[12];
        double[] GradVari = new double[12];
        double[] OriVari = new double[12];
        double X = 0.0;
        double Tguess = 0.0;
        double Dguess = 0.0;
        double Psat = 0.0;
        int i8 = 0;
        int iterFlag = 0;

        // Bounds on Y for P > 1e8, indexed by i8 (8 entropy, 9 enthalpy, 11 internal energy). Y
        // must lie between GradVari[i8] and OriVari[i8].
        GradVari[8] = 2900.;
        GradVari[9] = 712000.;
        GradVari[10] = 0.;
        GradVari[11] = 270000.;
        OriVari[8] = 17400.;
        OriVari[9] = 5.45E06;
        OriVari[10] = 0.;
        OriVari[11] = 1.51E06;

        if (P <= 0.0) return return_9(-101, Di, T, quality, Dliq, Dvap, Dlg, P, Y);

        if (P > Pmax) return return_9(-102, Di, T, quality, Dliq, Dvap, Dlg, P, Y);

        if (s.equals("PS")) {
            code = -108;
            if (Y*(Y - 64000.) >= 0.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
            X = CpHI;
            i8 = 8;
            // Ideal gas with constant Cp from the reference point THI at 1e5 Pa: T = THI*exp((S -
            // SHI + R*ln(P/1e5))/Cp).
            Tguess = THI*Math.exp((Y - SHI + HeGasConst*Math.log(1.E-5*P))/CpHI);
        } else if (s.equals("PH")) {
            code = -109;
            if (Y*(Y - 8.1E06) >= 0.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
            X = CpHI;
            i8 = 9;
            Tguess = THI + (Y - HHI)/CpHI;
        } else if (s.equals("PU")) {
            code = -110;
            if (Y*(Y - 4.73E06) >= 0.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
            X = CvHI;
            i8 = 11;
            Tguess = THI + (Y - UHI)/CvHI;
        }
        if (Y < 1.0) return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
        // A negative aR means no starting temperature has been chosen yet.
        double aR = -1.;
        if (Tguess > 15.0 && P < 1.02E8) {
            Dguess = RhoBB(P, Tguess);
            // The RhoBB guess is kept only at low pressure or when it gives a density below Dcrit.
            if ((P < 2E6) || Dguess < Dcrit) aR = Tguess;
        }
        if (aR < 0.0) {
            if (P < Pcrit) {
                if (P < 1.47) {
                    aR = Max(Tmin, Tguess);
                    // Ideal-gas density. For P = 1 Pa and T = 1 K, D = 1/2077 = 4.8e-4 kg/m**3.
                    Dguess = P/(HeGasConst*aR);
                } else {
                    double Tsat = TsatfP(P);
                    Dvap = D2VfPT(P, Tsat);

                    // OldVars holds saturated-vapor values and NewVars saturated-liquid values.
                    // Slot i8 holds the quantity that Y specifies.
                    if (i8 == 8) {
                        OldVars[8] = Entrop(Dvap, Tsat);
                        if (Y > OldVars[8]) aR = Tsat*Math.exp((Y - OldVars[8])/X);
                    } else {
                        OldVars[1] = P;
                        OldVars[2] = Tsat;
                        OldVars[3] = Dvap;
                        double[] ctsBuf = new double[12];
                        double[] cts = SHAUG(OldVars[1], OldVars[2], OldVars[3], OldVars[4], OldVars[5],
                                OldVars[6], OldVars[7], OldVars[8], OldVars[9], OldVars[10], OldVars[11], OldVars[12]);
                        OldVars[1] = cts[0];
                        OldVars[2] = cts[1];
                        OldVars[3] = cts[2];
                        OldVars[4] = cts[3];
                        OldVars[5] = cts[4];
                        OldVars[6] = cts[5];
                        OldVars[7] = cts[6];
                        OldVars[8] = cts[7];
                        OldVars[9] = cts[8];
                        OldVars[10] = cts[9];
                        OldVars[11] = cts[10];
                        OldVars[12] = cts[11];
                        if (Y > OldVars[i8])
                            aR = Tsat + (Y - OldVars[i8])/X;
                    }

                    // Superheated start: at constant P an ideal gas has D*T fixed, so the vapor
                    // density is scaled by Tsat/aR.
                    if (aR > 0.0) Dguess = Dvap*Tsat/aR;
                    else {
                        Dliq = D2LfPT(P, Tsat);
                        if (i8 == 8) {
                            NewVars[8] = Entrop(Dliq, Tsat);
                        } else {
                            NewVars[1] = P;
                            NewVars[2] = Tsat;
                            NewVars[3] = Dliq;
                            double[] ctsBuf = new double[12];
                            double[] cts = SHAUG(NewVars[1], NewVars[2], NewVars[3], NewVars[4], NewVars[5],
                                    NewVars[6], NewVars[7], NewVars[8], NewVars[9], NewVars[10], NewVars[11], NewVars[12]);
                            NewVars[1] = cts[0];
                            NewVars[2] = cts[1];
                            NewVars[3] = cts[2];
                            NewVars[4] = cts[3];
                            NewVars[5] = cts[4];
                            NewVars[6] = cts[5];
                            NewVars[7] = cts[6];
                            NewVars[8] = cts[7];
                            NewVars[9] = cts[8];
                            NewVars[10] = cts[9];
                            NewVars[11] = cts[10];
                            NewVars[12] = cts[11];
                        }

                        // Y lies between the liquid and vapor values, so the state is two-phase at
                        // Tsat and returns with code 3.
                        if (Y > NewVars[i8]) {
                            // Two-phase mixture between liquid and vapor values
                            double x;
                            if (NewVars[i8] == OldVars[i8])
                                x = .5;
                            else
                                x = Roun01((Y - NewVars[i8])/(OldVars[i8] - NewVars[i8]));
                            double[] satBuf = new double[3];
                            double[] sat = PsatfT(Psat, Dlg, Tsat);
                            double Ps = sat[0];
                            double PsAux = sat[1];
                            return return_9(3, Dliq/(1.0 + x*(Dliq/Dvap - 1.)), sat[2], x, Dliq, Dvap, PsAux, P, Y);
                        }
                        double[] derivBuf = new double[13];
                        double[] der = Deriv(Derivs[1], Derivs[2], Derivs[3], Derivs[4], Derivs[5], Derivs[6], Derivs[7],
                                Derivs[8], Derivs[9], Derivs[10], Derivs[11], Dliq, Tsat);
                        Derivs[1] = der[0];
                        Derivs[2] = der[1];
                        Derivs[3] = der[2];
                        Derivs[4] = der[3];
                        Derivs[5] = der[4];
                        Derivs[6] = der[5];
                        Derivs[7] = der[6];
                        Derivs[8] = der[7];
                        Derivs[9] = der[8];
                        Derivs[10] = der[9];
                        Derivs[11] = der[10];
                        double dT = (Y - NewVars[i8])/Derivs[1];
                        if (i8 == 8) dT *= aR;
                        aR = Tsat + dT;
                        if (aR < Tmin) aR = Tmin;
                        Dguess = Max(D3K(P), Dliq);
                    }
                }
            } else if (P < 2.54E6) {
                // From Pcrit up to 2.54e6 Pa, the start is the 3 K reference state, shifted by Y's
                // distance from its 3 K value.
                Dguess = D3K(P);
                if (i8 == 8) {
                    double S3 = S3K(P);
                    if (Y > S3) {
                        aR = 3.*Math.exp((Y - S3)/X);
                        Dguess = Dguess*3./aR;
                    }
                    else aR = Max(Tmin, 3. + (Y - S3)/X);
                } else {
                    double Y3;
                    if (i8 == 9) Y3 = H3K(P);
                    else
                        Y3 = U3K(P);

                    aR = Max(Tmin, 3. + (Y - Y3)/X);
                    if (Y > Y3) Dguess = Dguess*3./aR;
                }
            } else if (P > 1.E8) {
                if ((Y - GradVari[i8])*(Y - OriVari[i8]) > 0.)
                    return return_9(code, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
                // Fixed start above 1e8 Pa. At P = 1e9 this gives D = 150 + 180 = 330 kg/m**3.
                Dguess = 1.5E2 + 1.8E-7*P;
                aR = 180.;
            } else {
                double Tm = TMfP(P);
                double Dm = DMfP(P);

                NewVars[1] = P;
                NewVars[2] = Tm;
                NewVars[3] = Dm;
                double[] ctsBuf = new double[12];
                double[] cts = SHAUG(NewVars[1], NewVars[2], NewVars[3], NewVars[4], NewVars[5], NewVars[6], NewVars[7],
                        NewVars[8], NewVars[9], NewVars[10], NewVars[11], NewVars[12]);
                NewVars[1] = cts[0];
                NewVars[2] = cts[1];
                NewVars[3] = cts[2];
                NewVars[4] = cts[3];
                NewVars[5] = cts[4];
                NewVars[6] = cts[5];
                NewVars[7] = cts[6];
                NewVars[8] = cts[7];
                NewVars[9] = cts[8];
                NewVars[10] = cts[9];
                NewVars[11] = cts[10];
                NewVars[12] = cts[11];

                // Values more than 0.1% below the melting-line value are rejected with -107.
                if (Y < NewVars[i8]*0.999)
                    return return_9(-107, Di, T, quality, Dliq, Dvap, Dlg, P, Y);

                // Entropy uses an exponential temperature step, the others a linear one. Density
                // is then scaled by sqrt(Tm/aR).
                aR = Tm + (Y - NewVars[i8])/X;
                if (i8 == 8) aR = Tm*Math.exp((Y - NewVars[i8])/X);

                Dguess = Dm*Math.sqrt(Tm/aR);
            }
        }

        double[] varf1 = DTILXY(Dguess, aR, iterFlag, s, P, Y);
        double Dnew = varf1[0];
        double Tnew = varf1[1];
        int j;
        // Only a negative DTILXY flag counts as failure here (-206).
        if ((int) varf1[2] < 0) j = -206;
        else {
            j = 1;
            Dliq = 0.0;
            Dvap = 0.0;
            if (Dnew > Dcrit) quality = -1.;
            else quality = 2.0;
            Di = Dnew;
            T = Tnew;
        }
        return return_9(j, Di, T, quality, Dliq, Dvap, Dlg, P, Y);
    }


    public double[] DTfPG(int code, double Di, double T, double P, double G) {
        double[] OldVars = new double[14];
        int i7 = 0;

        // Only pressures from 1.46 to 3.02e6 Pa are accepted.
        if ((P < 1.46) || (P > 3.02E6))
            return return_5(-113, Di, T, P, G);
        double Pc = P;
        double a9 = H3K(Pc) - 3.*S3K(Pc);
        double a8 = D175K(Pc);
        double a7 = 0.8;
        OldVars[1] = Pc;
        OldVars[2] = a7;
        OldVars[3] = a8;
        double aL = SHAUG(OldVars[1], OldVars[2], OldVars[3], OldVars[4], OldVars[5], OldVars[6], OldVars[7],
                OldVars[8], OldVars[9], OldVars[10], OldVars[11], OldVars[12])[11];
        // G must lie between aL, taken at 0.8 K with the D175K density, and a9 = H - 3*S at 3 K.
        if ((G - aL)*(G - a9) > 0.)
            return return_5(-111, Di, T, P, G);

        // The start temperature is interpolated linearly from 0.8 to 3.0 K by G's position between
        // aL and a9. A G halfway between gives 1.9 K.
        double[] varf2 = DTILXY(a8, 0.8 + (G - aL)/(a9 - aL)*2.2, i7, "PG", P, G);
        double Dnew = varf2[0];
        double Tnew = varf2[1];
        int j;
        if ((int) varf2[2] <= 0) j = -203;
        else {
            j = 1;
            Di = Dnew;
            T = Tnew;
        }
        return return_5(j, Di, T, P, G);
    }


    public double[] return_3(double v0, double v1, double v2) {
        double[] ds = new double[3];
        ds[0] = v0;
        ds[1] = v1;
        ds[2] = v2;
        return ds;
    }

}
