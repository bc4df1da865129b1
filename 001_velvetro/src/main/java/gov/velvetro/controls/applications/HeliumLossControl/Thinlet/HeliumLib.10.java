package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

/**
 * Class returns liquid and gas He properties at given temperature and pressure.
 */

public class HeliumLib {

    private static double HeGasConst = 2077.23476;
    private static double Tcrit = 5.1953;
    private static double Dcrit = 69.6412374;
    private static double DLamLf = 146.15;
    private static double CpHI = 5193.0;
    private static double CvHI = 3117.0;
    private static double Tmax = 1500.0;
    private static double Tmin = 0.8;
    private double[] E = new double[16];       // Precision values
    /**
     * Slots shared by the root-finder callbacks. TDP reads density from [0]. YJfDT reads density
     * from [2], and DTG reads temperature from [1] and overwrites [0]..[11]. YJfDT leaves the
     * phase code in [6] and the two-phase values in [0], [3], [4], [5] and [7]. Since these slots
     * and JR are instance fields, one instance should run one search at a time.
     */
    private double[] SubRT = new double[13];     // Shared state for the root-finder callbacks
    private int JR;

    /**
     * Iterates density and temperature until the property pair named by s
     * (PH, PS, PU, PG or HS) reaches the target values.
     *
     * @param t density guess
     * @param y temperature guess
     * @param mode not used
     * @param s name of the property pair
     * @param tar1 target value of the first property
     * @param tar2 target value of the second property
     * @return density, temperature and convergence flag
     */
    public double[] DTILXY(double t, double y, int mode, String s, double tar1, double tar2) {
        double[] dtil = new double[12];
        double[] propar = new double[14];
        double adet = 1.0;
        double dd = 0.0;
        double dt = 0.0;
        int iflag = 0;
        double xl = 0.3;
        int ll = 1;

        for (int loop = 1; loop <= 30; loop++) {
            double pp = Press(t, y);
            propar[1] = pp;
            propar[2] = y;
            propar[3] = t;
            double[] rdl = SHAUG(propar[1], propar[2], propar[3], propar[4], propar[5], propar[6], propar[7], propar[8], propar[9], propar[10], propar[11], propar[12]);
            propar[1] = rdl[0];
            propar[2] = rdl[1];
            propar[3] = rdl[2];
            propar[4] = rdl[3];
            propar[5] = rdl[4];
            propar[6] = rdl[5];
            propar[7] = rdl[6];
            propar[8] = rdl[7];
            propar[9] = rdl[8];
            propar[10] = rdl[9];
            propar[11] = rdl[10];
            propar[12] = rdl[11];
            // On the first pass dtil is all zeros, so Deriv always runs at least once before adet
            // is used.
            if (ll != 0) {
                double[] ddl1 = Deriv(dtil[1], dtil[2], dtil[3], dtil[4], dtil[5], dtil[6], dtil[7], dtil[8], dtil[9], dtil[10], dtil[11], t, y);
                dtil[1] = ddl1[0];
                dtil[2] = ddl1[1];
                dtil[3] = ddl1[2];
                dtil[4] = ddl1[3];
                dtil[5] = ddl1[4];
                dtil[6] = ddl1[5];
                dtil[7] = ddl1[6];
                dtil[8] = ddl1[7];
                dtil[9] = ddl1[8];
                dtil[10] = ddl1[9];
                dtil[11] = ddl1[10];
                adet = dtil[7] * dtil[7];
            }
            // Any other s leaves dt and dd unchanged from the previous pass.
            if (s.equals("PH")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[9];
                if (Math.abs(deltaHang) < E[9] * tar1 + E[1] && Math.abs(deltaTang) < E[9] * tar2 + E[1]) {
                    iflag = loop;
                }
                dt = ((1.0 + dtil[5]) * deltaHang - t * dtil[5] * deltaTang) / adet;
                dd = dtil[8] * deltaHang + deltaTang / dtil[1];
            } else if (s.equals("PS")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[8];
                // A tar1 of zero makes this relative test Infinity or NaN, so it never passes. The
                // same applies to the PG test.
                if (Math.abs(deltaHang / tar1) < E[9] && Math.abs(y * deltaTang) < E[8] * dtil[1]) {
                    iflag = loop;
                }
                dt = (deltaHang - dtil[5] * t * y * deltaTang) / adet;
                dd = (dtil[4] * deltaHang / t + y * deltaTang) / dtil[1];
            } else if (s.equals("PU")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[11];
                if (Math.abs(deltaHang) < E[9] * tar1 + E[1] && Math.abs(deltaTang) < E[9] * tar2 + E[2]) {
                    iflag = loop;
                }
                double rffv = pp * dtil[6];
                double alph = 1.0 - dtil[5] * rffv / dtil[3];
                dt = (deltaHang - dtil[5] * t * deltaTang) / (adet * alph);
                dd = ((dtil[4] - rffv) * deltaHang / t + deltaTang) / (dtil[1] * alph);
            } else if (s.equals("PG")) {
                double deltaHang = tar1 - pp;
                double deltaTang = tar2 - propar[12];
                if ((Math.abs(deltaHang / tar1) < E[10] || Math.abs(deltaHang) < E[1]) && Math.abs(deltaTang / propar[8]) < E[6]) {
                    iflag = loop;
                }
                dt = dtil[4] / (propar[8] * y) * (propar[8] / dtil[5] * dtil[2] - 1.0) * deltaHang + t * deltaTang;
                dd = (deltaHang / t - deltaTang) / propar[8];
            } else if (s.equals("HS")) {
                double deltaHang = tar1 - propar[9];
                double deltaTang = tar2 - propar[8];
                if (Math.abs(deltaHang) < E[10] * Math.abs(tar1) + E[2] && Math.abs(y * deltaTang) < E[10] * Math.abs(tar2) + E[2]) {
                    iflag = loop;
                }
                dt = (deltaHang - (1.0 + dtil[5]) * y * deltaTang) * t / adet;
                dd = (dtil[5] * deltaHang / adet - t * dtil[8] * deltaTang) * y;
            }
            // Once the combined relative step falls below 4e-4 (and only after loop 3), the
            // derivatives stop being recomputed. adet stays frozen and xl = 0 turns off step
            // limiting, so later passes take full steps.
            if (Math.abs(dt / t) + Math.abs(dd / y) < 4e-4 && loop > 3) {
                ll = 0;
                xl = 0.0;
            }
            if (xl > 0.0) {
                // Halve the step on every fourth iteration after the seventh
                if (loop > 7) {
                    if (loop % 4 == 0) {
                        dt *= 0.5;
                        dd *= 0.5;
                    }
                }
                // Each step is limited to xl times the current value, 30% at first, keeping its
                // sign.
                dt = Sign(Min(Math.abs(dt), Math.abs(xl * t)), dt);
                dd = Sign(Min(Math.abs(dd), Math.abs(xl * y)), dd);
            }
            t += dt;
            y += dd;
            if (Math.abs(dt) < E[12] * t && Math.abs(dd) < E[12] * y) {
                iflag = loop;
            }
            if (iflag > 0) {
                return return_3(t, y, iflag);
            }
        }

        // No convergence within 30 passes. Flag 61 means the unlimited phase was reached, and the
        // point returned backs off half of the last step. Flag -200 means it was never reached.
        if (xl < 0.01) {
            return return_3(t - 0.5 * dt, y - 0.5 * dd, 61);
        } else {
            return return_3(t, y, -200);
        }
    }

    public double[] return_7(double a, double b, double c, double d, double e, double f, double g) {
        double[] returnflags = new double[7];

        returnflags[0] = a;
        returnflags[1] = b;
        returnflags[2] = c;
        returnflags[3] = d;
        returnflags[4] = e;
        returnflags[5] = f;
        returnflags[6] = g;

        return returnflags;
    }

    /**
     *
     * Computes temperature from density and pressure.
     *
     */
    public double[] TfDP(int il, double t, double dl, double rholf, double rhovf, double rho, double p) {
        // Returns status, temperature, quality, rholf, rhovf, rho and p. Status 1 means single
        // phase, 3 means two-phase, and a negative status returns the input t unchanged.
        double tl = 0.0;
        double tl1 = 0.0;
        double th1 = 0.0;
        double th = 0.0;
        double rholiq = 0.0;
        double rhovap = 0.0;
        double dtdp = 0.0;
        double delt0 = 0.0;
        int iphase = 0;
        double qual = -1.0;
        int il0 = 1;
        double tg = 0.0;

        if (rho <= 0.0) {
            return return_7(-105, t, qual, rholf, rhovf, rho, p);
        }
        if (p <= 0.0) {
            return return_7(-101, t, qual, rholf, rhovf, rho, p);
        }
        if (p > 1.0133e8)  // Pressure limit
        {
            return return_7(-102, t, qual, rholf, rhovf, rho, p);
        }
        if (p < 1.6e6 || rho < Dcrit) {
            // Ideal-gas starting temperature, capped at 1400. For p = 1e5 and rho = 10 it is about
            // 4.81, which sets no bracket and leads on to the saturation check.
            tl1 = Min(p / (HeGasConst * rho), 1400.0);
            tl = Tmin;
            if (tl1 > 30.0) {
                th1 = 1.05 * tl1;
                tg = Tmax;
            } else {
                if (tl1 > 6.0 || p < 1.48) {
                    th1 = tl1 + 3.0;
                    tg = Tmax;
                }
            }
        }
        double am;
        // tg is still zero when the ideal-gas estimate set no bracket. That happens for dense
        // states, and for gas whose estimate is 6 K or less with p at least 1.48.
        if (tg == 0.0) {
            //		Density is above Dcrit: below the lambda-line liquid density the state may be two-phase
            if (rho < DLamLf) {
                double[] SatfDarray = SatfD(iphase, rholiq, rhovap, dtdp, delt0, rholf, rhovf, rho);
                iphase = (int)SatfDarray[0];
                double psat = SatfDarray[2];
                am = SatfDarray[4];
                rholf = SatfDarray[5];
                rhovf = SatfDarray[6];
                rho = SatfDarray[7];
                if (iphase < 0) {
                    return return_7(-203, t, qual, rholf, rhovf, rho, p);
                }
                if (p < psat) // p is less than vapor pressure of input liquid density
                {
                    tl = TsatfP(p);
                    rholiq = D2LfPT(p, tl);
                    rhovap = D2VfPT(p, tl);
                    // Equal densities would make the lever rule divide by zero, so the quality is
                    // set to 0.5.
                    if (rholiq == rhovap) {
                        qual = 0.5;
                    } else {
                        // Lever rule on specific volumes. For rholiq 125, rhovap 17 and rho 50:
                        // (2.5 - 1) / (7.353 - 1) gives about 0.236.
                        qual = Roun01((rholiq / rho - 1.0) / (rholiq / rhovap - 1.0));
                    }
                    return return_7(3, tl, qual, rholiq, rhovap, rho, p);
                }
                // Quality marks single-phase states: 2.0 below Dcrit, -1.0 otherwise. TfDY uses
                // the same convention.
                if (rho < Dcrit) {
                    qual = 2.0;
                }
                tl = am - 0.001;
                tg = Tmax;
                tl1 = Min(am + .75 * (p - psat) / (rho * 2078.0), 1400.0); //defines initial guess
                th1 = Min(tl1 * 1.25, tg);
            } else {
                //			Density is at or above the lambda-line liquid density: liquid or solid phase
                if (rho < 179.84) {
                    tl = TLfD(rho) + 0.2;
                    iphase = -1;
                } else {
                    tl = TMfD(rho);
                    iphase = 0;
                }
                am = 0.75 * (p - Press(rho, tl)) / (rho * 2078.0);

                // A negative am means p is below the pressure at the lower bound tl, so no
                // temperature in the bracket can match.
                if (am < 0.0) {
                    if (iphase < 0) {
                        return return_7(-180, t, qual, rholf, rhovf, rho, p);
                    } else {
                        return return_7(-107, t, qual, rholf, rhovf, rho, p);
                    }
                }
                tl1 = am + tl;
                th1 = 1.25 * tl1;
                tg = 400.0;
            }
        }
        // TDP reads the density from SubRT[0], so it must be set before the search.
        SubRT[0] = rho;
        double[] Rootarray = RootAZ(th, tl, tl1, th1, tg, E[8], E[11], E[2], E[11], 14, p, iphase);
        tl1 = Rootarray[0]; //find temperature solution for given pressure
        int icnv = (int)Rootarray[1];

        if (icnv < 0) {
            return return_7(-106, t, qual, rholf, rhovf, rho, p);
        } else {
            t = tl1;
        }
        return return_7(il0, t, qual, rholf, rhovf, rho, p);
    }

    /**
     *
     * Function that returns pressure at the density held in SubRT[0].
     *
     * @param x temperature
     */
    public double TDP(double x) {
        return Press(SubRT[0], x);
    }

    /**
     *
     * Computes temperature from density and entropy, enthalpy or internal energy.
     *
     *
     */
    public double[] TfDY(int il, double t1, double dl, double p, double u, double rholf, double rhovf, double rho, double y, String sh) {
        int il0 = 0;
        int il00;
        double tg;
        double Y1 = y;
        // Product form of a range test: it accepts only 0 < rho < 599. The Y1 checks below use the
        // same form with their own upper limits.
        if (rho * (rho - 599.0) >= 0.0) {
            return return_9(-105, t1, dl, p, u, rholf, rhovf, rho, y);
        }
        if (rho > 171.7) {
            tg = TMfD(rho);
        } else {
            tg = Tmin;
        }

        double tl1, th1;
        if (sh.equals("S")) {
            il00 = -108;
            if (Y1 * (Y1 - 6.4e4) >= 0.0) {
                return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
            }
            tl1 = Math.exp(((0.001 * Y1 - 10.037) / 2.07723 + Math.log(rho)) / 1.5);
            tl1 = Max(tg, tl1);
            // JR picks the SHAUG slot that YJfDT returns. Slots 8, 9 and 11 are the same ones
            // DTILXY compares for PS, PH and PU.
            JR = 8;
        } else if (sh.equals("H")) {
            il00 = -109;
            if (Y1 * (Y1 - 8.1e6) >= 0.0) {
                return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
            }
            tl1 = Y1 / CpHI;
            tl1 = Max(tl1, tg);
            JR = 9;
        } else if (sh.equals("U")) {
            il00 = -110;
            if (Y1 * (Y1 - 4.73e6) >= 0.0) {
                return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
            }
            tl1 = Y1 / CvHI;
            tl1 = Max(tl1, tg);
            JR = 11;
        } else {
            return return_9(-299, t1, dl, p, u, rholf, rhovf, rho, y);
        }

        tl1 = Max(tl1, 1.0);
        if (tl1 > 1200.0) {
            tl1 = 1200.0;
            th1 = 1.4e3;
        } else {
            // Upper guess is the smaller of double the guess and the guess plus 50. For example,
            // 10 gives 20 and 80 gives 130.
            th1 = Min(2.0 * tl1, tl1 + 50.0);
        }

        // YJfDT reads the density from SubRT[2].
        SubRT[2] = rho;
        double[] Rootarray = RootAZ(t1, tg, tl1, th1, Tmax, E[9], E[11], E[3], E[10], 15, Y1, il0);
        t1 = Rootarray[0];
        int ll0 = (int)Rootarray[1];

        if (ll0 < 0) {
            return return_9(il00, t1, dl, p, u, rholf, rhovf, rho, y);
        }

        // SubRT[6] is the phase code from the last YJfDT call, stored before negative codes were
        // mapped to 1. A negative FDT code therefore comes back as the status, and code 3 means
        // the two-phase values in SubRT are valid.
        il00 = (int)SubRT[6];
        double qtls1;
        if (il00 == 3) {
            qtls1 = SubRT[7];
            p = SubRT[0];
            rholf = SubRT[3];
            rhovf = SubRT[4];
            u = SubRT[5];
        } else {
            if (rho < Dcrit) {
                qtls1 = 2.0;
            } else {
                qtls1 = -1.0;
            }
        }
        return return_9(il00, t1, qtls1, p, u, rholf, rhovf, rho, y);
    }

    /**
     *
     * Function that returns entropy, enthalpy or internal energy (selected by JR)
     * at the density held in SubRT[2].
     *
     * @param temp input temperature
     * @return calculated quantity
     */
    public double YJfDT(double temp) {
        double YJH;
        double[] propair = new double[14];

        double[] FDTarray = FDT(0, 0.0, 0.0, 0.0, 0.0, 0.0, SubRT[2], temp);
        int il = (int)FDTarray[0];
        double qual = FDTarray[1];
        double h2p = FDTarray[2];
        double h3p = FDTarray[3];
        double rholiq = FDTarray[4];
        double rhovap = FDTarray[5];
        double tls1 = FDTarray[6];
        double t = FDTarray[7];

        SubRT[6] = il;
        // Negative FDT codes are evaluated as single phase here. Only code 3 mixes liquid and
        // vapor.
        if (il < 0) {
            il = 1;
        }
        if (il == 1) {
            rholiq = tls1;
            h2p = Press(tls1, t);
        }
        if (JR == 8) {
            YJH = Entrop(rholiq, t);
        } else {
            propair[1] = h2p;
            propair[2] = t;
            propair[3] = rholiq;

            double[] rdl = SHAUG(propair[1], propair[2], propair[3], propair[4], propair[5], propair[6], propair[7], propair[8], propair[9], propair[10], propair[11], propair[12]);
            propair[1] = rdl[0];
            propair[2] = rdl[1];
            propair[3] = rdl[2];
            propair[4] = rdl[3];
            propair[5] = rdl[4];
            propair[6] = rdl[5];
            propair[7] = rdl[6];
            propair[8] = rdl[7];
            propair[9] = rdl[8];
            propair[10] = rdl[9];
            propair[11] = rdl[10];
            propair[12] = rdl[11];

            YJH = propair[JR];
        }

        if (il == 3) {
            if (JR == 8) {
                // Quality weights the vapor value. With qual 0.25, a liquid value of 10 and a
                // vapor value of 30 give 15.
                YJH = qual * Entrop(rhovap, t) + (1.0 - qual) * YJH;
            } else {
                propair[3] = rhovap;

                double[] rdl = SHAUG(propair[1], propair[2], propair[3], propair[4], propair[5], propair[6], propair[7], propair[8], propair[9], propair[10], propair[11], propair[12]);
                propair[1] = rdl[0];
                propair[2] = rdl[1];
                propair[3] = rdl[2];
                propair[4] = rdl[3];
                propair[5] = rdl[4];
                propair[6] = rdl[5];
                propair[7] = rdl[6];
                propair[8] = rdl[7];
                propair[9] = rdl[8];
                propair[10] = rdl[9];
                propair[11] = rdl[10];
                propair[12] = rdl[11];
                YJH = qual * propair[JR] + (1.0 - qual) * YJH;
            }
            SubRT[7] = qual;
            SubRT[0] = h2p;
            SubRT[3] = rholiq;
            SubRT[4] = rhovap;
            SubRT[5] = h3p;
        }
        return YJH;
    }

    public double[] return_4(double a, double b, double c, double d) {
        double[] returnflags = new double[4];

        returnflags[0] = a;
        returnflags[1] = b;
        returnflags[2] = c;
        returnflags[3] = d;

        return returnflags;
    }

    /**
     *
     * Function that calculates density.
     *
     * @param t1 density guess, replaced by the solution
     * @param dl input temperature
     * @param u target value
     * @return array of properties
     */
    public double[] DfTG(int il, double t1, double dl, double u) {
        int il0 = 0;

        if (dl < 0.8) {
            return return_4(-103, t1, dl, u);
        }
        if (dl > 3.0) {
            return return_4(-112, t1, dl, u);
        }
        // DTG reads the temperature from SubRT[1] on every evaluation.
        SubRT[1] = dl;
        // The density search runs from just under DFsat(dl) up to DMfT(dl). The two inner guesses
        // are a 90/10 mix and the midpoint.
        double rmx = 0.995 * DFsat(dl); // lower bound of the density search
        double rMAX = DMfT(dl);

        double[] Rootarray = RootAZ(t1, rmx, 0.9 * rmx + 0.1 * rMAX, 0.5 * (rmx + rMAX), rMAX, E[7], E[11], E[6], E[11], 16, u, il0);
        il0 = (int)Rootarray[1];

        int ll0;
        if (il0 < 0) {
            ll0 = -111;
        } else {
            ll0 = 1;
            t1 = Rootarray[0];
        }
        return return_4(ll0, t1, dl, u);
    }

    /**
     *
     * Function that sets the density and returns the root-finder target property.
     *
     * @param p input density
     * @return calculated property
     */
    public double DTG(double p) {
        SubRT[2] = p;
        SubRT[0] = PressA(SubRT[2], SubRT[1]);
        // SHAUG's results overwrite SubRT[0]..[11], including [1], which the next DTG call reads
        // as the temperature. The slot returned, [11], is the one TfDY uses for sh "U".
        double[] rdl = SHAUG(SubRT[0], SubRT[1], SubRT[2], SubRT[3], SubRT[4], SubRT[5], SubRT[6], SubRT[7], SubRT[8], SubRT[9], SubRT[10], SubRT[11]);
        SubRT[0] = rdl[0];
        SubRT[1] = rdl[1];
        SubRT[2] = rdl[2];
        SubRT[3] = rdl[3];
        SubRT[4] = rdl[4];
        SubRT[5] = rdl[5];
        SubRT[6] = rdl[6];
        SubRT[7] = rdl[7];
        SubRT[8] = rdl[8];
        SubRT[9] = rdl[9];
        SubRT[10] = rdl[10];
        SubRT[11] = rdl[11];

        return SubRT[11];
    }

    // Dielectric constant minus one as a function of density
    public double DielHe(double rho) {

        double xee = .123493;
        double sl = -5.86e-06;
        double xecor = 1.046516792;

        double xeer = (xee + sl * rho) * xecor;

        // Clausius–Mossotti form. For rho = 145, xeer is about 0.12835 and eps - 1 is about
        // 0.0569.
        double eps = (2. * xeer * rho + 1000.0) / (1000.0 - xeer * rho);

        return eps -= 1.0;
    }

    public double Refr(double rho, double wl) {
        double xx;
        double x;

        if (wl <= 0.0) {
            xx = 1.0;
        } else {
            xx = 1.0 / (wl * wl);
        }
        double eps = DielHe(rho);
        double refra = Math.sqrt(1.0 + eps);

        // Both branches give 2.936e-6 at xx = 0.25, so the correction is continuous. A wl of zero
        // or less is treated as xx = 1.
        if (xx < .25) {
            x = xx * 2.9360000000000003e-06 / .25;
        } else {
            x = 7.3123e-6 + .0092797 / (339.82 - xx) - 3.1704e-5;
        }
        refra += x;
        return refra -= 1.0;
    }

    // Surface tension below the critical temperature
    public double STen(double t) {
        double esten = 0.0;
        if (t >= Tcrit) {
            return 0.0;
        }

        // Zero at and above Tcrit, continuous at Tcrit. At t = 2 it gives about 3.02e-4.
        double tere = (Tcrit - t) / Tcrit;
        esten = tere * (3.89057e-4 + tere * (5.2141e-4 + tere * (-5.79737e-4)));
        return esten;
    }

    // Thermal conductivity
    public double TCon(double rho, double temp) {
        double datcon[] = new double[13];
        double b[] = new double[6];

        datcon[1] = 3.726229668;
        datcon[2] = 0.000186297053;
        datcon[3] = -7.275964435e-07;
        datcon[4] = -0.0001427549651;
        datcon[5] = 3.290833592e-05;
        datcon[6] = -5.213335363e-08;
        datcon[7] = 4.492659933e-08;
        datcon[8] = -5.924416513e-09;
        datcon[9] = 7.087321137e-06;
        datcon[10] = -6.013335678e-06;
        datcon[11] = 8.067145814e-07;
        datcon[12] = 3.995125013e-07;
        b[1] = 0.7034007057;
        b[2] = 3.739232544;
        b[3] = -26.20316969;
        b[4] = 59.82252246;
        b[5] = -49.26397634;

        double rho2 = rho;

        // Below 3.5 K only densities under 69.58 get a value from ConLPT. Denser states return 0.
        if (temp < 3.5) {
            if (rho2 < 69.58) {
                return ConLPT(rho, temp);
            } else {
                return 0.0;
            }
        }

        double t1 = Math.pow(temp, 1.0 / 3.0);
        double t2 = t1 * t1;
        double x = rho * rho;
        double y = rho * x;
        double z;
        if (rho < 1.0e-8) {
            z = 0.0;
        } else {
            z = x * Math.log(rho / 69.64);
        }

        double c = 0.0;

        double lambda_term;
        if (temp > 12.0 || temp < 3.5) {
            c = 0.0;
        } else {
            lambda_term = 1.0 / dPdD(rho, temp) / rho;
            double chi1 = Math.abs((rho - 69.58) / 69.58);
            double chi2 = Math.abs((temp - 5.18992) / 5.18992);
            // r < 1 inside an ellipse around the critical point. At r = 1 the plain term gets full
            // weight, so the blend meets it at the edge.
            double r = Math.pow(chi2 / 0.20, 2.0) + Math.pow(chi1 / 0.25, 2.0);

            // Near the critical point blend in the scaled-equation term
            if (r < 1.0) {
                double y1 = chi2 / Math.pow(chi1, 2.8137310073157007);
                double y2 = (y1 + 0.392) / 0.392;
                double y3 = Math.pow(y2, 0.7108);
                double y4 = Math.pow(1.0 + 0.27156 * y3, 0.24521665728756317);
                lambda_term = r * lambda_term + (1.0 - r) * (4841.3764 / x / ((4.304 * (2.8461 * y2 * y4) - y1 * (2.8461 * y4 / 0.392
                        + 1.9716502959183673 * y3 * y4 / (1.0 + 0.27156 * y3) * 0.1742999999999999) / 0.3554)
                        * Math.pow(chi1, 3.3040000000000003)) / 227460.0);
            }
            double d = dPdT(rho, temp);
            double f = temp * temp * Math.sqrt(lambda_term) / rho / Viscos(rho, temp) * d * d * Math.exp(-18.66 * Math.pow(chi2, 2.0) - 4.25 * Math.pow(chi1, 4.0));
            c = .00000000000000003468523300000000 * f;
        }

        double tmx1 = temp;
        double ll = 0.0;
        double kk;
        // Sums b[2]/T + b[3]/T^2 + b[4]/T^3 + b[5]/T^4, with tmx1 holding T to the power k-1.
        for (kk = 2.0; kk <= 5.0; kk += 1.0) {
            ll += b[(int) kk] / tmx1;
            tmx1 *= temp;
        }
        lambda_term = Math.pow(temp, b[1]) * Math.exp(ll - 5.882788298);

        double q = x * Math.log(rho / 68.0);
        double a = lambda_term + datcon[1] * c + rho * (datcon[2] + datcon[3] * temp + datcon[4] * t1 + datcon[5] * t2) + y * (datcon[6] + datcon[7] * t1 + datcon[8] * t2)
                + q * (datcon[9] + datcon[10] * t1 + datcon[11] * t2 + datcon[12] / temp);
        return a;
    }

    public double ConLPT(double rho, double temp) {
        double ConHigh;
        // Zero at or below about 1.2 K, linear in temperature and density above.
        if (temp > 1.19999990) {
            ConHigh = 0.001916377113 * temp + 4.654575892e-05 * rho;
        } else {
            ConHigh = 0.0;
        }
        return ConHigh;
    }

    // Viscosity, blended between the low- and high-temperature routines from 3.5 K to 3.75 K
    public double Viscos(double rho, double temp) {
        double a = 0.0, b = 0.0, c;
        double rho2 = rho;
        double temp2 = temp;

        if (temp > 3.50) {
            a = ViscHI(rho2, temp2);
            if (temp >= 3.75) {
                return a;
            }
        }
        if (rho > Dcrit) {
            b = VisLam(rho2, temp2);
        } else {
            b = VisLPT(rho2, temp2);
        }

        if (temp <= 3.50) {
            return b;
        } else {
            // Linear weight over 3.5 to 3.75 K. At 3.6 K, c = 0.4, so the result is 0.4 of ViscHI
            // plus 0.6 of the low-temperature value.
            c = (temp2 - 3.50) / 0.25;
            a = c * a + (1.0 - c) * b;
            return a;
        }
    }
}
