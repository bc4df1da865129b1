/*
 * Performs in-place, multi-level, periodic discrete wavelet transforms on the first n entries of
 * an array. n is a power of two, and a nonnegative isign runs forward while a negative isign runs
 * inverse. wt1D always uses the fixed 4-coefficient filter through daub4. wavetrans1D uses pwt,
 * whose filter is chosen by pwtset and kept in static fields. pwtset must therefore run before
 * wavetrans1D, and one setting is shared by every caller. Both drivers copy into a 1-based buffer,
 * then apply single-level passes over shrinking or growing prefix lengths.
 */
package gov.velvetro.controls.applications.Booster.BucketCalcs.wavelets;

public class WaveletTransform1D {
    // Daubechies 4-coefficient filter
    private static final double c0 = 0.48296291314453416;
    private static final double c1 = 0.8365163037378079;
    private static final double c2 = 0.2241438680420134;
    private static final double c3 = -0.12940952255126037;

    /**
     * These fields are written only by pwtset and read by pwt. Their values persist across calls
     * and are shared by all threads.
     */
    private static int ncof;
    private static int ioff, joff;
    private static double[] cc, cr;

    public static void wt1D(double[] a, int n, int isign) {
       if (n < 4) return;
       // Slot 0 is a dummy because the single-level routines index from 1 to n.
       double[] wksp = new double[a.length+1];
       wksp[0] = 0.0;
       for (int j=1; j<=a.length; j++) {
           wksp[j] = a[j-1];
       }
       if (isign >=0) {
           // The forward pass re-transforms only the smooth half each level. For example, n = 16
           // runs passes of length 16, 8 and 4, which leaves the coarsest coefficients at the
           // front.
           for (int nn = n; nn >= 4; nn >>= 1) {
               daub4(wksp, nn, isign);
           }
       } else {
           // The inverse pass runs the same lengths in the reverse order (4, 8, 16), so each pass
           // rebuilds the smooth half that the next, larger pass reads.
           for (int nn = 4; nn <= n; nn <<= 1) {
               daub4(wksp, nn, isign);
           }
       }
       for (int j=1; j<=a.length; j++) {
           a[j-1] = wksp[j];
       }
    }

    /**
     * Runs one level on a[1..n]. The forward branch writes smooth outputs to slots 1..nh and
     * detail outputs to nh+1..n. The inverse branch reads those halves and interleaves them back
     * into n samples.
     */
    static void daub4(double[] a, int n, int isign) {
        int i;
        if (n < 4) return;
        double[] wksp = new double[n+1];
        // nh is the half length and nh1 is nh+1. For example, n = 8 gives nh = 4 and nh1 = 5.
        int nh, nh1 = ((nh=n>>1) + 1);
        if (isign >= 0) {
            int ii = 1;
            // Each step of k by 2 consumes one input pair and produces one smooth and one detail
            // value, in slots ii and ii+nh.
            for (int k=1; k<=(n-3); k+=2,ii++) {
                wksp[ii] = c0*a[k] + c1*a[k+1] + c2*a[k+2] + c3*a[k+3];
                wksp[ii+nh] = c3*a[k] - c2*a[k+1] + c1*a[k+2] - c0*a[k+3];
            }
            // last pair wraps around to the start of the array
            wksp[ii] = c0*a[n-1] + c1*a[n] + c2*a[1] + c3*a[2];
            wksp[ii+nh] = c3*a[n-1] - c2*a[n] + c1*a[1] - c0*a[2];
        } else {
            // The first output pair needs the last smooth and detail values (a[nh] and a[n]),
            // which matches the forward wraparound.
            wksp[1] = c2*a[nh] + c1*a[n] + c0*a[1] + c3*a[nh1];
            wksp[2] = c3*a[nh] - c0*a[n] + c1*a[1] - c2*a[nh1];
            for (int ii=3, k=1; k < nh; k++) {
                wksp[ii++] = c2*a[k] + c1*a[k+nh] + c0*a[k+1] + c3*a[k+nh1];
                wksp[ii++] = c3*a[k] - c0*a[k+nh] + c1*a[k+1] - c2*a[k+nh1];
            }
        }
        // Results go through wksp so the inputs are not overwritten while they are still being
        // read. Only a[1..n] changes.
        for (i=1; i<=n; i++) {
            a[i] = wksp[i];
        }
    }

    /**
     * Selects one of the built-in filters by coefficient count and fills the shared fields cc, cr,
     * ncof, ioff and joff used by pwt.
     */
    public static void pwtset(int ncofin) {
        int i;
        double sig = -1.0;

        // filter coefficients, 1-based (index 0 unused)
        double[] daub4_cc = {0.0, 0.48296291314453416, 0.8365163037378079, 0.2241438680420134,
                -0.12940952255126037};
        double[] daub6_cc = {0.0, 0.33267055295008263, 0.8068915093110925, 0.45987750211849154,
                -0.13501102001025458, -0.08544127388202666, 0.03522629188570953};
        double[] daub8_cc = {0.0, 0.2303778133088965, 0.7148465705529157, 0.6308807679298589,
                -0.027983769416859854, -0.18703481171909309, 0.030841381835560764, 0.0328830116668852,
                -0.010597401785069032};
        double[] daub10_cc = {0.0, 0.16010239797419293, 0.6038292697971896, 0.7243085284377729,
                0.13842814590132074, -0.24229488706638203, -0.032244869584638375, 0.07757149384004572,
                -0.006241490212798274, -0.012580751999081999, 0.0033357252854737712};
        double[] daub12_cc = {0.0, 0.11154074335010947, 0.49462389039845306, 0.7511339080210954,
                0.31525035170919763, -0.22626469396543983, -0.12976686756726194, 0.09750160558732304,
                0.027522865530305727, -0.03158203931748603, 0.0005538422011614961, 0.004777257510945511,
                -0.0010773010853084796};
        double[] daub14_cc = {0.0, 0.07785205408500918, 0.3965393194819173, 0.7291320908462351,
                0.4697822874051931, -0.14390600392856498, -0.22403618499387498, 0.07130921926683026,
                0.08061260915108308, -0.03802993693501441, -0.01657454163066688, 0.01255099855609984,
                0.0004295779729213665, -0.0018016407040474908, 0.00035371379997452024};
        double[] daub16_cc = {0.0, 0.05441584224310401, 0.31287159091429995, 0.6756307362972898,
                0.5853546836542067, -0.015829105256349306, -0.2840155429615469, 0.0004724845739132828,
                0.12874742662047847, -0.017369301001807547, -0.044088253930794755, 0.013981027917398282,
                0.008746094047405777, -0.004870352993451574, -0.00039174037337694705, 0.0006754494064505693,
                -0.00011747678412476953};
        double[] daub20_cc = {0.0, 0.026670057900555554, 0.1881768000776915, 0.5272011889317256,
                0.6884590394536035, 0.2811723436605775, -0.24984642432731538, -0.19594627437737705,
                0.12736934033579325, 0.09305736460357235, -0.07139414716639708, -0.029457536821875813,
                0.033212674059341, 0.0036065535669561697, -0.010733175483330575, 0.001395351747052901,
                0.001992405295185056, -0.0006858566949597116, -0.00011646685512928545, 9.358867032006959e-05,
                -1.3264202894521244e-05};
        double[] daub24_cc = {0.0, 0.013112257957229518, 0.10956627282118515, 0.37735513521421266,
                0.6571987225793071, 0.5158864784278157, -0.04476388565377463, -0.3161784537527855,
                -0.023779257256069726, 0.18247860592757967, 0.00535956967435215, -0.09643212009650708,
                0.010849130255822185, 0.04154627749508444, -0.01221864906974828, -0.012840825198300683,
                0.00671149900879551, 0.0022486072409952378, -0.0021795036186277603, 6.545128212509596e-06,
                0.00038865306282093143, -8.850410920820432e-05, -2.4241545757030785e-05, 1.2776952219379767e-05,
                -1.529071758068511e-06};

        double[] daub4_cr = new double[5], daub6_cr = new double[7], daub8_cr = new double[9];
        double[] daub10_cr = new double[11], daub12_cr = new double[13], daub14_cr = new double[15];
        double[] daub16_cr = new double[17], daub20_cr = new double[21], daub24_cr = new double[25];

        ncof = ncofin;
        switch (ncofin) {
        case 4:
            cc = daub4_cc; cr = daub4_cr;
            break;
        case 6:
            cc = daub6_cc; cr = daub6_cr;
            break;
        case 8:
            cc = daub8_cc; cr = daub8_cr;
            break;
        case 10:
            cc = daub10_cc; cr = daub10_cr;
            break;
        case 12:
            cc = daub12_cc; cr = daub12_cr;
            break;
        case 14:
            cc = daub14_cc; cr = daub14_cr;
            break;
        case 16:
            cc = daub16_cc; cr = daub16_cr;
            break;
        case 20:
            cc = daub20_cc; cr = daub20_cr;
            break;
        case 24:
            cc = daub24_cc; cr = daub24_cr;
            break;
        default:
            System.out.println("unimplemented value n in pwtset");
        }

        // cr is the reversed, alternating-sign mirror of cc
        for (i=1; i<=ncof; i++) {
            // For ncof = 4 this gives cr[4] = -cc[1], cr[3] = cc[2], cr[2] = -cc[3] and cr[1] =
            // cc[4].
            cr[ncof+1-i] = sig*cc[i];
            sig = -sig;
        }

        // This offset centers the filter on each output pair. For ncof = 4 it is -2, so pass j
        // starts reading about two samples earlier.
        ioff = joff = -(ncof >> 1);
    }

    /**
     * Has the same level ordering and 1-based copy as wt1D, but each pass uses pwt with the filter
     * most recently chosen by pwtset.
     */
    public static void wavetrans1D(double[] a, int n, int isign) {
        if (n < 4) return;
        double[] wksp = new double[a.length+1];
        wksp[0] = 0.0;
        for (int j=1; j<=a.length; j++) {
            wksp[j] = a[j-1];
        }
        if (isign >= 0) {
            for (int nn = n; nn >= 4; nn >>= 1) {
                pwt(wksp, nn, isign);
            }
        } else {
            for (int nn = 4; nn <= n; nn <<= 1) {
                pwt(wksp, nn, isign);
            }
        }
        for (int j=1; j<=a.length; j++) {
            a[j-1] = wksp[j];
        }
    }

    /**
     * Runs one periodic level on a[1..n] with the shared filter of length ncof. Forward outputs
     * gather into the smooth half and the detail half, and the inverse branch scatters them back.
     */
    static void pwt(double[] a, int n, int isign) {
        if (n < 4) return;
        double[] wksp = new double[n+1];

        // Adding ncof*n keeps jf+k and jr+k positive before masking, despite a negative ioff.
        int nmod = ncof*n;
        // Masking with n-1 equals taking the index mod n only when n is a power of two.
        int m = n - 1;
        int nn = n >> 1;

        // Both branches accumulate with +=, so every slot must start from zero.
        for (int i=1; i<=n; i++) {
            wksp[i] = 0.0;
        }
        // indices wrap around via the mask m
        if (isign >= 0) {
            for (int ii=1, j=1; j<=n; j+=2,ii++) {
                int jf = j + nmod + ioff;
                int jr = j + nmod + joff;
                for (int k=1; k<=ncof; k++) {
                    // For n = 8, ncof = 4 and j = 1, jf is 31. k = 1 then reads a[(32&7)+1] =
                    // a[1], and k = 4 reads a[4].
                    int jj = ((jf+k) & m) +1;
                    int jjj = ((jr+k) & m) +1;
                    wksp[ii] += cc[k] * a[jj];
                    wksp[ii+nn] += cr[k] * a[jjj];
                }
            }
        } else {
            // Each smooth and detail pair (ai, ai1) is spread back over ncof periodic positions,
            // so overlapping contributions add up in wksp.
            for (int ii = 1, j=1; j<=n; j+=2,ii++) {
                double ai = a[ii];
                double ai1 = a[ii+nn];
                int jf = j + nmod + ioff;
                int jr = j + nmod + joff;
                for (int k=1; k<=ncof; k++) {
                    int jj = ((jf+k) & m) +1;
                    int jjj = ((jr+k) & m) +1;
                    wksp[jj] += cc[k]*ai;
                    wksp[jjj] += cr[k]*ai1;
                }
            }
        }

        // The copy back happens after the accumulation, because the inverse branch writes to
        // scattered positions while still reading a.
        for (int j=1; j<=n; j++) {
            a[j] = wksp[j];
        }
    }

}
