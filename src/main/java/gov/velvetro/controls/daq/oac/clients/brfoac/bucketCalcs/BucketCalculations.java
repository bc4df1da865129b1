package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;

/**
 * Declaration of class BucketCalculations
 */
public class BucketCalculations
{
    /**
     * Class constants, this list of buckets is used in conjuntion with the
     * bucket_devices array to control the array index of each to bucket device
     * value
     */
    public static final int TIME_INDEX = 0;
    public static final int RF_SUM_INDEX = 1;
    public static final int CHARGE_INDEX = 2;
    public static final int SYN_PHASE_INDEX = 3;
    public static final int SYN_FREQ_INDEX = 4;
    public static final int BUCK_AREA_INDEX = 5;
    public static final int BUNCH_LEN_INDEX = 6;
    public static final int BEAM_EMIT_INDEX = 7;
    public static final int BEAM_MOM_INDEX = 8;
    public static final int RF_FREQ_INDEX = 9;
    public static final int RF_APG_INDEX = 10;
    /**
     * Row count of bucket_devices; must exceed every *_INDEX constant.
     */
    private static final int NUMBER_BUCK_DEVICES = 11;

    /**
     * My own small positive number for avoiding divide by zero errors.  If
     * you want to vary the "smallness of this number" do not use this small
     * number in relative calibrations or else you will get crap when trying
     * to calibrate other devices
     */
    private static final double SMALL_POSITIVE_VALUE = 1.0e-10;

    /**
     * non-conventional Economy of Columm Space named values
     */
    private static final double TWO_PI = 2.0 * Math.PI;
    private static final double C_LIGHT = 2.997925e8;
    private static final double MPROTON_REST = 938.2592;
    private static final double KENERGY_INJ = 400.0;
    private static final double KENERGY_EXT = 8000.0;
    private static final double RFHARM_BOOSTER = 84.0;
    private static final double CIRCUM_BOOSTER = 474.1919951328434;

    /**
     * Some other constants needed by the RF and Bucket Calculations
     */
    private static final double GAMMA_INJ = (MPROTON_REST + KENERGY_INJ)/MPROTON_REST;
    private static final double GAMMA_EXT = (MPROTON_REST + KENERGY_EXT)/MPROTON_REST;
    private static final double BETA_INJ = Math.sqrt((GAMMA_INJ*GAMMA_INJ - 1.0)/(GAMMA_INJ*GAMMA_INJ));
    private static final double BETA_EXT = Math.sqrt((GAMMA_EXT*GAMMA_EXT - 1.0)/(GAMMA_EXT*GAMMA_EXT));
    private static final double P_INJ = GAMMA_INJ*BETA_INJ*MPROTON_REST;      //inital beam momentum (MeV)
    private static final double P_EXT = GAMMA_EXT*BETA_EXT*MPROTON_REST;      //final beam momentum (MeV)

    /**
     * A two dimensional array which maps out the device values of all bucket
     * devices.  The indexes of the buckect_device array are defined as class
     * constant values (see above)
     */
    private static double [][] bucket_devices = new double[NUMBER_BUCK_DEVICES][DataUtilities.getMaxDataSamples()];

    /**
     * Summary values computed by calcBucketDevices
     */
    private static double bunch8gv;
    private static double lgemt8gv;
    private static double boochrge;
    private static double bunchrot;
    private static double lgemtrot;
    private static double bunchvar;
    private static double lgemtvar;

    /**
     * The core calculation routines for the RF and bucket device values, the
     * first three methods compute basic RF quantities (momementum, frequency
     * and accelerating voltages for a given booster cycle time)
     */
    public static double momentum ( double time )
    {
        double dtime0;   //db time offset from bdot device
        double arg;      //argument to sin and cos functions
        double t_ms;     //time in ms
        double dbfreq;   //db internal frequency (Hz)

        dbfreq = 15.0;
        t_ms   = time;
        dtime0 = BucketCalcsVariables.getBDotTime();
        arg  = TWO_PI*(t_ms - dtime0)*1.0e-3*dbfreq;

        // Cosine ramp at 15 Hz. It equals P_INJ at the BDot time and P_EXT half a period (33.3 ms)
        // later. Time is in ms, hence the 1.0e-3.
        return 0.5*(P_EXT + P_INJ) - 0.5*(P_EXT - P_INJ)*Math.cos(arg);
    }

    public static double rfFreq ( double beta )
    {
        // Harmonic number times revolution frequency, in MHz: beta = 1 gives 84*2.997925e8/474.19,
        // about 53.1 MHz.
        return 1.0e-6*RFHARM_BOOSTER*beta*C_LIGHT/CIRCUM_BOOSTER;
    }

    public static double accelVolts ( double time )
    {
        double arg;
        double vacc;
        double dbfreq;
        double dtime0;

        dbfreq       = 15.0;
        dtime0       = BucketCalcsVariables.getBDotTime(); //db time offset
        arg          = TWO_PI*(time - dtime0)*1.0e-3*dbfreq;
        // Time derivative of the momentum ramp in MeV/c per second. Times circumference over c
        // gives the gain per turn, and 1.0e3 scales MeV to keV.
        vacc         = (P_EXT - P_INJ)*dbfreq*Math.PI*Math.sin(arg);
        vacc         = 1.0e3*vacc*CIRCUM_BOOSTER/C_LIGHT;

        return vacc;
    }

    /**
     * methods for the bucket calculations
     */

    public static double beta ( double p )
    {
        // The argument must be at least 1 in magnitude, otherwise the square root is NaN.
        return Math.sqrt( 1.0 - 1/(p*p) );
    }

    public static double gamma ( double p )
    {
        return (Math.sqrt(MPROTON_REST*MPROTON_REST + p*p))/MPROTON_REST;
    }

    public static double gamma_t ( double atime )
    {
        double p;
        double transitionGamma;

        // The gamma the ramp reaches at atime, used as transition gamma when atime is the
        // transition gate time.
        p = momentum(atime);
        transitionGamma = gamma(p);

        return transitionGamma;
    }

    public static double eta ( double gamma, double transitionGamma )
    {
        double rc;

        // Absolute slip factor, floored at SMALL_POSITIVE_VALUE so that at transition bucketArea
        // and bucketHeight, which divide by eta, stay finite.
        rc = 1.0/(transitionGamma*transitionGamma) - 1.0/(gamma*gamma);
        if (rc < 0.0) {
            rc = -1.0 * rc;
        }
        if (rc < SMALL_POSITIVE_VALUE) {
            rc = SMALL_POSITIVE_VALUE;
        }
        return rc;
    }

    public static double bucketAlpha (double vrf, double vacc)
    {
        double xx;
        double rc;
        double b2 = 0.0;
        double b1 = 0.0;
        double b0 = 1.0;
        double xlimit0 = 0.3;
        double xlimit1 = 0.6;
        double xlimit2 = 0.85;

        // The ratio is sin of the synchronous phase. The factor is a piecewise quadratic fit: 1 at
        // zero, about 0.542 at 0.3, fixed at 0.0627 above 0.85. A NaN ratio matches no range and
        // gives NaN.
        xx = vacc/vrf;
        if (xx < 0.0) {
            xx = -1.0 * xx;
        }
        if (xx > xlimit2) {
            rc = 0.0627;
        } else {
            //initialization of polynomial coeff to low energy ranges
            b2 = 0.0;
            b1 = 0.0;
            b0 = 1.0;
            //here check high energy domains
            if ( 0.0 <= xx && xx <= xlimit0 ) {
                b1 = -1.1695;
                b2 =  1.3865;
            }
            if ( xlimit0 < xx && xx <= xlimit1 ) {
                b1 = -0.8644;
                b2 =  0.3831;
            }
            if ( xlimit1 < xx && xx <= xlimit2 ) {
                b1 = -0.6328;
                b2 = -0.0010;
            }
            rc = (1.0 - xx)*(b0 + b1*xx +b2*xx*xx);
        }
        return rc;
    }

    public static double bucketBeta (double vrf, double vacc)
    {
        double xx;
        double rc;
        double b2 = 0.0;
        double b1 = 0.0;
        double b0 = 1.0;
        double xlimit0 = 0.65;
        double xlimit1 = 0.85;

        // Same scheme as bucketAlpha: 1 at zero ratio, fixed at 0.223 above 0.85.
        xx = vacc/vrf;
        if (xx < 0.0) {
            xx = -1.0 * xx;
        }
        if (xx > xlimit1) {
            rc = 0.223;
        } else {
            //initialization of polynomial coeff to low energy ranges
            b2 = 0.0;
            b1 = 0.0;
            b0 = 1.0;
            //here check high energy domains
            if ( 0.0 <= xx && xx <= xlimit0 ) {
                b1 = -0.7703;
                b2 = -0.1227;
            }
            if ( xlimit0 < xx && xx <= xlimit1 ) {
                b1 = -0.6940;
                b2 = -0.2406;
            }
            rc = b0 + b1*xx + b2*xx*xx;
        }
        return rc;
    }

    public static double bucketLength ( double vrf, double vacc, double freqrf )
    {
        double tbucket;
        double x;
        double y;
        double x0;
        double x1;
        double b0;
        double b1;
        double b2;
        // limit domains
        double xlimit0 = 0.45;
        double xlimit1 = 0.9;
        double xlimit2 = 1.0;

        //bucket length
        //set domains
        x  = vacc/(vrf + SMALL_POSITIVE_VALUE);  //(vrf + SMALL_POSITIVE_VALUE avoids div by zero
        if (x < 0.0) {
            x = -1.0 * x;
        }
        if (x > xlimit1) {
            x = xlimit1;
        }
        // y is the synchronous phase in degrees and x1 = 180 - y the far edge of the bucket. x0,
        // the near edge, comes from the fit for the domain x falls in. Example x = 0: y = 0, x0 =
        // -180, x1 = 180, a full 360 degree bucket.
        y  = Math.asin(x)*180.0/Math.PI;
        x0 = 180.0 - y;
        x1 = 180.0 - y;
        //check low domain
        b0 = 0.0;
        b1 = 0.0;
        b2 = 0.0;
        if ( 0.0 <= x && x <= xlimit0 ) {
            b0 = 25.809;
            b1 = -3.351;
            b2 = 7.05;
            x0 = (b0 + b1*x + b2*x*x)*Math.sqrt(y) - 180.0;
        }
        //check middle domain
        if ( xlimit0 < x && x <= xlimit1 ) {
            b0 = 25.761;
            b1 = -1.784;
            b2 = 3.717;
            x0 = (b0 + b1*x + b2*x*x)*Math.sqrt(y) - 180.0;
        }
        //check high domain
        if (xlimit1 < x && x <= xlimit2) {
            b0 = 1.0;
            b1 = -0.0657;
            b2 = 0.0677;
            x0 = 2.0*(b0 + b1*x +b2*x*x) * y - 90.0;
        }
        //set angular extent of bunch in degrees
        //deltat is bucket length in rf degrees; 360 degrees are in freqrf
        tbucket = ((x1 - x0)/360.0)*1.0e3/freqrf;

        return tbucket;
    }

    public static double bucketArea ( double vrf, double vacc, double p, double eta, double freqrf )
    {
        double  xx;
        double  area;

        // p in MeV/c and vrf in kV are scaled to eV and V here; freqrf in MHz becomes Hz below.
        xx = Math.sqrt(p*1.0e6*vrf*1.0e3/(TWO_PI*RFHARM_BOOSTER*eta));
        area = xx*8.0/(Math.PI*freqrf*1.0e6);
        area = area*bucketAlpha(vrf,vacc);

        return area;
    }

    public static double bucketHeight ( double vrf, double vacc, double p, double eta, double freqrf )
    {
        double  xx;
        double height;

        xx = Math.sqrt(p*1.0e6*vrf*1.0e3/(TWO_PI*RFHARM_BOOSTER*eta));
        height = xx*8.0/(Math.PI*freqrf*1.0e6);
        height = height*bucketBeta(vrf, vacc)/8.0;
        // 1.0e-6*2*pi*84*c/circumference is 2*pi times the beta = 1 rf frequency in MHz, about
        // 333.7.
        height = height*1.0e-6*TWO_PI*RFHARM_BOOSTER*C_LIGHT/CIRCUM_BOOSTER;

        return height;
    }

    public static double bucketLengthToArea ( double x, double tbucket, double ag )
    {
        double area;  // bucket area
        double x1;
        double b[];
        int i;
        int order;

        b = new double[]{ 0.1229, 0.6196, 1.8259, -1.5668 };
        order = 3;

        x1 = x/tbucket;
        area = 0;
        // Polynomial without a constant term in r = x/tbucket. At r = 1 the coefficients sum to
        // 1.0016, so a bunch filling the bucket gets about the full area ag. Negative results
        // clamp to zero.
        for (i=0; i<=order; i++) {
            area = area + b[i]*x1;
            x1 = x1*x/tbucket;
        }
        area = area*ag;
        if (area < 0.0) {
            area = 0.0;
        }
        return area;
    }

    public static double bucketLengthToHeight ( double x, double tbucket, double dg )
    {
        double height;   // bucket height
        double x1;
        double b[];
        int i;
        int order;

        b = new double[]{1.3296, -0.2524, 0.4164, -0.4934};
        order = 3;

        x1 = x/tbucket;
        height = 0;
        // Same form; at r = 1 the coefficients sum to 1.0002, giving about the full height dg.
        for (i=0; i<=order; i++) {
            height = height + b[i]*x1;
            x1 = x1*x/tbucket;
        }
        height = height*dg;
        if (height < 0.0) {
            height = 0.0;
        }
        return height;
    }

    public static void calcBucketDevices ( SnapShotData rfSum, SnapShotData charge, SnapShotData bunchL ) {
        // Without rf frequency and APG inputs, their rows stay zero after the clearing.
        calcBucketDevices(rfSum, charge, bunchL, null, null);
    }

    /**
        Calculates the bucket device values (call on a periodic basis).

            calcBucketDevices ( rfSum, charge, bunchLen, rfFreq, rfAPG )

        where rfSum is the snapshot data for the rf sum input, charge is the
        snapshot data for the charge input, bunchLen is the snapshot data for
        the bunch length input, and rfFreq and rfAPG are the optional snapshot
        data for the rf frequency and rf APG inputs (pass null when they are
        not available).

        inputs: rfSum, charge, bunchLen SnapShotData objects, optional rfFreq
                and rfAPG SnapShotData objects

        outputs: none directly (check out get_bucketDevice method and the
                 get_ accessors for the summary values)
     */
    public static void calcBucketDevices( SnapShotData rfSum, SnapShotData charge, SnapShotData bunch_len, SnapShotData rfFreq, SnapShotData rfAPG )
    {
        double[] rfFrqDat = null;
        int rfFrqSamples = 0;

        double[] rfApgDat = null;
        int rfApgSamples = 0;
        final int nMax;

        /**
         * bucket device variables which are loaded into the bucket_device
         * two-dimensional array to record their programmed bucket time and
         * value. (Note, the bucket_device array is envisioned to look like
         * NUMBER_BUCK_DEVICES rows of device value data, and max data samples
         * columns of data for each device.  And what this means is that the
         * first dimensional size corresponds to the number of bucket devices, and
         * the second dimensional size is the max number of data elements)
         */
        int i, j, k, p1, p2;
        double  wn;
        double  ct;                //change in time between samples
        double  t_sample;          //time at sample, i = 1,2,3,...
        double  rf_sum;            //rf unser summed output (arb. units)
        double  vacc;              //accelerating voltage
        double  eta;               //eta parameter
        double  gamma;             //gamma parameter E/mc^2
        double  transition_gamma;  //gamma at transition gate time
        double  beta;              //ratio of v/c
        double  p;                 //unit of momentum MeV/c
        double  freqrf;            //rf frequency in MHz
        double  phis;              //synchrronous phase (radians)
        double  tbucket;           //bucket length
        double height;          //separtartix height at Rsep
        double area;            //bucket area
        double  fs;                //synchrotron frequency
        double  ch;

        double inj_start_time;
        double ext_end_time;
        double bunch_rot_time;
        double variable_sample_time;
        double rf_sum_offset;
        double rf_sum_correction;
        double [] diode_fit_tbl;
        double y_fit;
        double xx;

        boolean buckData;

        nMax = DataUtilities.getMaxDataSamples();

        //clear out the bucket_devices array (first loop thru array, then set bucket array to zero)
        for (i=0; i<NUMBER_BUCK_DEVICES; i++)
            for (j=0; j<nMax; j++)
                bucket_devices[i][j] = 0.0;

        //change in sample time
        ct            = (1000.0/DataUtilities.getDeltaTime());
        // Times are snapped onto the sample grid by truncating t*ct, then widened by two samples
        // on each side. E.g. ct = 10 and injection at 1.23 gives (12 - 2)/10 = 1.0.
        inj_start_time = ((int)(BucketCalcsVariables.getInjTime()*ct) - 2.0)/ct;
        ext_end_time   = ((int)(BucketCalcsVariables.getExtTime()*ct) + 2.0)/ct;

        bunch_rot_time = ((int)(BucketCalcsVariables.getBunchRotTime()*ct))/ct;
        variable_sample_time = ((int)(BucketCalcsVariables.getVariableSampleTime()*ct))/ct;

        rf_sum_offset          = BucketCalcsVariables.getRFOffSetVolts();
        rf_sum_correction      = BucketCalcsVariables.getRFCorrectionFactor();
        diode_fit_tbl          = BucketCalcsVariables.getDiodeArray();

        //read the snapshot data
        int rf_sum_numSamples = rfSum.getSnapShotSamples();
        long [] rf_sum_times  = rfSum.getSnapShotTimes();
        double[] rf_sum_vals  = rfSum.getSnapShotValues();

        int charge_numSamples = charge.getSnapShotSamples();
        double [] charge_vals = charge.getSnapShotValues();

        int bunch_len_numSamples = bunch_len.getSnapShotSamples();
        double [] bunch_len_vals = bunch_len.getSnapShotValues();

        if (rfFreq != null) {
            rfFrqSamples = rfFreq.getSnapShotSamples();
            rfFrqDat     = rfFreq.getSnapShotValues();
        }

        if (rfAPG != null) {
            rfApgSamples = rfAPG.getSnapShotSamples();
            rfApgDat     = rfAPG.getSnapShotValues();
        }

        // Calculations run only over the shortest of the three inputs. The time row comes from the
        // rf sum timestamps, so all inputs are taken as sampled at the same times.
        int buck_arr_size = Math.min(rf_sum_numSamples, Math.min(charge_numSamples, bunch_len_numSamples));

        //store sample times and corrected rf sum values
        for (i=0; i<rf_sum_numSamples; i++) {

            // Each input count must not exceed getMaxDataSamples(), the row length.
            t_sample = rf_sum_times[i]/1000.0;
            bucket_devices[TIME_INDEX][i] = t_sample;
            rf_sum = (rf_sum_vals[i] - rf_sum_offset)*rf_sum_correction;
            // Only negative sums are replaced; an exact zero passes through.
            if (rf_sum < 0.0) rf_sum = SMALL_POSITIVE_VALUE;  //introduced to prevent divide by zero error in bucket calc routines
            bucket_devices[RF_SUM_INDEX][i] = rf_sum;
        }

        if (rfFreq != null) for (i=0; i<rfFrqSamples; i++) bucket_devices[RF_FREQ_INDEX][i] = rfFrqDat[i];
        if (rfAPG != null) for (i=0; i<rfApgSamples; i++) bucket_devices[RF_APG_INDEX][i] = rfApgDat[i];

        buckData = false;
        for (i=0; i<charge_numSamples-1; i++) { if (charge_vals[i] > BucketCalcsVariables.CHARGE_THRESHOLD && buckData == false) buckData = true; }   //look for charge above the threshold

        if (buckData == true) for (i=0; i<charge_numSamples; i++) bucket_devices[CHARGE_INDEX][i] = Math.abs(charge_vals[i]);
        if (buckData == true) for (i=0; i<bunch_len_numSamples; i++) bucket_devices[BUNCH_LEN_INDEX][i] = Math.abs(bunch_len_vals[i]);

        /**
         * bucket calculations
         */

        transition_gamma = gamma_t(BucketCalcsVariables.getTransitionGateTime());        // transition gamma

        for (i=0; i<buck_arr_size; i++) {

            // sample data
            t_sample = bucket_devices[TIME_INDEX][i];
            rf_sum   = bucket_devices[RF_SUM_INDEX][i];

            if (inj_start_time <= t_sample && t_sample <= ext_end_time) {

                vacc      = accelVolts( t_sample );                            // acceleration
                p         = momentum( t_sample );                              // momentum MeV/c
                gamma     = gamma( p );                                        // gamma
                eta       = eta( gamma, transition_gamma );                    // eta
                beta      = beta( gamma );                                     // beta
                freqrf    = rfFreq( beta );                                    // rf frequency MHz
                tbucket   = bucketLength( rf_sum, vacc, freqrf );              // bucket length
                height    = bucketHeight(rf_sum, vacc, p, eta, freqrf);        // bucket height
                area      = bucketArea(rf_sum, vacc, p, eta, freqrf);          // bucket area
                // If |vacc| exceeds rf_sum the argument leaves [-1, 1] and phis is NaN, which
                // carries into the phase and synchrotron frequency rows.
                phis      = Math.asin( vacc/rf_sum );                          // synch phase (rad)
                bucket_devices[BUCK_AREA_INDEX][i] = area;
                bucket_devices[SYN_PHASE_INDEX][i] = ((180.0/Math.PI)*phis);   // convert to deg.
                // fs^2 = freqrf^2*eta*V*cos(phis)/(2*pi*h*beta*p) with freqrf in MHz, so fs is in
                // MHz and is stored in kHz.
                fs        = freqrf*freqrf*eta*rf_sum*1.0e-3;                   // calculate sync freq.
                fs        = fs/(TWO_PI*RFHARM_BOOSTER*beta*p);
                fs        = fs * Math.cos( phis );
                fs        = Math.sqrt(fs);
                bucket_devices[SYN_FREQ_INDEX][i] = fs*1000.0;

                if (buckData == true) {

                    // calculate bunch length from diode fit
                    ch = 1.0; y_fit = 0.0;
                    // Evaluates diode_fit_tbl[0] + diode_fit_tbl[1]*L + ... + diode_fit_tbl[5]*L^5
                    // in the raw bunch length L, and the sum is then scaled by diode_fit_tbl[6],
                    // so the table must hold at least seven entries.
                    for (j=0; j<6; j++) {
                        y_fit = y_fit + diode_fit_tbl[j]*ch;
                        ch    = ch*bucket_devices[BUNCH_LEN_INDEX][i];
                    }
                    y_fit = y_fit*diode_fit_tbl[6];
                    // The raw bunch length row is overwritten here with charge divided by the
                    // diode fit. From this point the row holds the derived length, and the
                    // emittance and momentum spread below take that derived value, not the
                    // detector reading. The 1.0e-10 keeps a zero fit from dividing by zero.
                    xx = bucket_devices[CHARGE_INDEX][i]/(y_fit + 1.0e-10);
                    bucket_devices[BUNCH_LEN_INDEX][i] = xx;

                    //calculate longitudinal emmitance table == emitl
                    bucket_devices[BEAM_EMIT_INDEX][i] = bucketLengthToArea(xx, tbucket, area);

                    //calculate momentum spread table == emitd
                    xx = bucketLengthToHeight(xx, tbucket, height);
                    xx = 2.0*xx;
                    bucket_devices[BEAM_MOM_INDEX][i] = xx;

                }

            }  // t_sample > inj and t_sample < ext
        }  // for i loop

        //calculate averages between 34 and 35 ms
        if (buckData == true && bucket_devices[TIME_INDEX][buck_arr_size-1] >= Math.max(bunch_rot_time, variable_sample_time) ) {

            boochrge  = 0.0;
            lgemt8gv  = 0.0;
            bunch8gv  = 0.0;
            wn = 0.0;

            // Both scans assume sample times ascend. p1 stops at the first sample at or after 34
            // ms and p2 at the first at or after 35 ms, so p1 <= p2 and wn is at least 1. The
            // inclusive loop also takes the p2 sample, e.g. 0.1 ms sampling averages 34.0 through
            // 35.0, eleven samples.
            p1 = 0; while (p1 < bucket_devices[0].length && bucket_devices[0][p1]<34.0) p1++;
            p2 = 0; while (p2 < bucket_devices[0].length && bucket_devices[0][p2]<35.0) p2++;

            for (k=p1; k<=p2; k++) {
                bunch8gv  = bunch8gv + bucket_devices[BUNCH_LEN_INDEX][k];
                lgemt8gv  = lgemt8gv + bucket_devices[BEAM_EMIT_INDEX][k];
                boochrge  = boochrge + bucket_devices[CHARGE_INDEX][k];
                wn        = wn + 1;
            }
            bunch8gv = bunch8gv/wn;
            lgemt8gv = lgemt8gv/wn;
            boochrge = boochrge/wn;

            //calculate values at bunch rotation time and variable sample time
            p1 =0; while (p1 < bucket_devices[0].length && bucket_devices[0][p1]<bunch_rot_time) p1++;
            bunchrot  = bucket_devices[BUNCH_LEN_INDEX][p1];
            lgemtrot  = bucket_devices[BEAM_EMIT_INDEX][p1];

            p1 =0; while (p1 < bucket_devices[0].length && bucket_devices[0][p1]<variable_sample_time) p1++;
            bunchvar  = bucket_devices[BUNCH_LEN_INDEX][p1];
            lgemtvar  = bucket_devices[BEAM_EMIT_INDEX][p1];
        } else { // set these values to -1 when no valid bucket data is available
            bunchvar  = -1;
            lgemtvar  = -1;
            bunchrot  = -1;
            lgemtrot  = -1;
            boochrge  = -1;
            lgemt8gv  = -1;
            bunch8gv  = -1;
        }

    }

    public static double get_bunch8gv() { return bunch8gv; }

    public static double get_lgemt8gv() { return lgemt8gv; }

    public static double get_boochrge() { return boochrge; }

    public static double get_bunchrot() { return bunchrot; }

    public static double get_lgemtrot() { return lgemtrot; }

    public static double get_bunchvar() { return bunchvar; }

    public static double get_lgemtvar() { return lgemtvar; }

    /**
     * Returns the internal row itself, so its contents change on the next calcBucketDevices.
     * device_index must be one of the *_INDEX constants.
     */
    public static double [] get_bucketDevice( int device_index ) { return bucket_devices[device_index]; }

}
