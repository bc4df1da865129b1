/*
 * Turns 48-channel profile records from three database tables, plus six device readings, into
 * profile widths and then into the four values held in emits. init starts a repeating read job
 * whose callback stores the readings in the beta and eta fields, waits for a beta value, and then
 * runs calculateData on a background thread. calculateData uses synchronizeData to line the three
 * result sets up on matching record counters. It then walks them row by row, passing each row's
 * samples through calculateSigma and the three widths to calculateEmit. The callback thread writes
 * the parameter fields that the calculation thread reads, and emits is overwritten on each row.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SwicEmittance implements DbServer.Constants {
    /**
     * Controls all console output from pt; it is true by default.
     */
    public static boolean classBugs = true;

    private static String DATATABLE_0 = "apvdb.swicowner.swic_test";
    private static String DATATABLE_1 = "apvdb.swicowner.swic_test_1";
    private static String DATATABLE_2 = "apvdb.swicowner.swic_test";

    /**
     * Upper bound on fitting passes in calculateSigma; reaching it makes the call report failure.
     */
    private final static int MAXPASS = 30;

    private int diBetaX1 = 210553;
    private int diBetaX2 = 210554;
    private int diBetaY = 210555;

    /**
     * The order matters: the callback maps indices 0 to 2 onto beta1, beta2 and betay, and indices
     * 3 to 5 onto eta_x1, eta_x2 and eta_y.
     */
    private String parameterDevices[] = {"I:8GBEX1", "I:8GBEX2", "I:8GBEY", "I:8GETX1", "I:8GETX2", "I:8GETY"};

    private double beta1 = 0.0; 
    private double beta2 = 0.0;
    private double betay = 0.0;
    /**
     * Multiplies both emittance results in calculateEmit; no reading ever updates it.
     */
    private double beta_gamma = 56.8417;
    private double den = 0.0;
    private double eta_x1 = 0.0;
    private double eta_x2 = 0.0;
    private double eta_y = 0.0;

    /**
     * Formats the current time to match the string compared against the timestamp column in
     * synchronizeData.
     */
    public static SimpleDateFormat dbf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Combined with the sample sum sr and width sigm, it gives the height of a Gaussian whose area
     * equals sr.
     */
    public final static double COEFF = 0.398942;

    /**
     * Fraction of the profile maximum used as the cut mxx in calculateSigma; with 0.05 and a peak
     * of 1000, the cut is 50.
     */
    private double pcut = 0.05;

    /**
     * Index 0 holds (dp/p)^2, indices 1 and 2 the two emittances, and index 3 the square root of
     * index 0; all four are -1.0 when any width fails.
     */
    private double[] emits = new double[4];
    private DaqJob readJob = null;
    private DaqUser user = null;

    /**
     * Last row id handled for each result set, so a reload can fetch only newer rows.
     */
    private int sync1_id = 0;
    private int sync2_id = 0;
    private int sync3_id = 0;

    /**
     * Optional; when set, calculateSigma publishes each successful width through it.
     */
    OpenAccessClientReadingSettingData sigmaClient = null;


    public void setSigmaClient(OpenAccessClientReadingSettingData client) {
        sigmaClient = client;
    }
    
    /**
     * Call setSigmaClient before this if widths are to be published, since the calculation thread
     * starts here.
     */
    public void init() {
        pt("init");

        startReadJob();

        // The wait ends as soon as either beta1 or beta2 is nonzero, so betay and the eta values
        // may still be 0.0 when calculation starts.
        try {
            //wait until the beta readings have arrived
            while ((beta1==0.0) && (beta2==0.0)) {
                pt("sleep wait beta");
                Thread.sleep(1000);            
            }

            pt("wakeup");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // calculateData loops forever on its own and only returns after an exception. This loop
        // restarts it, with a fresh synchronizeData, one second after each such return.
        Thread calThread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    calculateData();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        return;
                    }
                }
            }
        });
        calThread.start();
    }

    /**
     * Returns the three result sets, each positioned on a row where the counters at short 13 and
     * short 12 have been brought level. If an exception occurs, the stack trace is printed and the
     * sets are returned as they stand.
     */
    public CachedResultSet[] synchronizeData() {
        pt("begin to synchonizeData()");

        CachedResultSet[] rss = new CachedResultSet[3];

        try {
            Date now = new Date();
            String dateNow = dbf.format(now);
            // Only rows stamped after the moment of this call qualify, so the method waits for new
            // data rather than reading older rows.
            String sq1 = "select * from " + DATATABLE_0 + " where timestamp>'" + dateNow + "'";
            String sq2 = "select * from " + DATATABLE_1 + " where timestamp>'" + dateNow + "'";
            String sq3 = "select * from " + DATATABLE_2 + " where timestamp>'" + dateNow + "'";

            // The loop below re-runs all three queries every 5 seconds until each set holds at
            // least 100 rows, which leaves room to skip ahead during alignment.
            rss[0] = ADBS.executeQuery(sq1);
            rss[1] = ADBS.executeQuery(sq2);
            rss[2] = ADBS.executeQuery(sq3);

            //wait for param0 and param1 and param2 ready
            while ((rss[0].size() < 100) || (rss[1].size() < 100) || (rss[2].size()<100) ) {
                pt("sleep.. sync data");
                pt("size1 = " + rss[0].size());
                pt("size2 = " + rss[1].size());
                pt("size3 = " + rss[2].size());
                Thread.currentThread().sleep(5000);
                rss[0] = ADBS.executeQuery(sq1);
                rss[1] = ADBS.executeQuery(sq2);
                rss[2] = ADBS.executeQuery(sq3);
            }

            rss[0].next();
            rss[1].next();
            rss[2].next();

            // move each of them to the same $02 event count
            byte[] raw1 = rss[0].getBytes("pushdata");
            byte[] raw2 = rss[1].getBytes("pushdata");
            byte[] raw3 = rss[2].getBytes("pushdata");

            // ByteBuffer wraps big-endian by default, so each pair of bytes forms one short with
            // its high byte first.
            ShortBuffer sbuffer1 = ByteBuffer.wrap(raw1).asShortBuffer();
            ShortBuffer sbuffer2 = ByteBuffer.wrap(raw2).asShortBuffer();
            ShortBuffer sbuffer3 = ByteBuffer.wrap(raw3).asShortBuffer();

            // The mask reads short 13 as unsigned, so a raw -1 becomes 65535 rather than a
            // negative count.
            int event02_1 = sbuffer1.get(13) & 0xffff;
            int event02_2 = sbuffer2.get(13) & 0xffff;
            int event02_3 = sbuffer3.get(13) & 0xffff;

            int max02 = 0;
            pt("check $02, 1=" + event02_1 + " 2=" + event02_2 + " 3=" + event02_3);
            // Example: counters 5, 7 and 7 give max02 of 7; only the first set is advanced, row by
            // row, until its counter reaches at least 7.
            if ( (event02_1!=event02_2) || (event02_1!=event02_3) || (event02_2!=event02_3) ) {
                max02 = Math.max(event02_1, Math.max(event02_2, event02_3));
                while (event02_1 < max02) {
                    rss[0].next();
                    raw1 = rss[0].getBytes("pushdata");
                    sbuffer1 = ByteBuffer.wrap(raw1).asShortBuffer();
                    event02_1 = sbuffer1.get(13) & 0xffff;
                }
                while (event02_2 < max02) {
                    rss[1].next();
                    raw2 = rss[1].getBytes("pushdata");
                    sbuffer2 = ByteBuffer.wrap(raw2).asShortBuffer();
                    event02_2 = sbuffer2.get(13) & 0xffff;
                }
                while (event02_3 < max02) {
                    rss[2].next();
                    raw3 = rss[2].getBytes("pushdata");
                    sbuffer3 = ByteBuffer.wrap(raw3).asShortBuffer();
                    event02_3 = sbuffer3.get(13) & 0xffff;
                }
                pt("now same $02, 1=" + event02_1 + " 2=" + event02_2 + " 3=" + event02_3);
            }

            // Short 12 is read signed here, without the mask, and each set is advanced until its
            // value reaches the largest of the three.
            int ts1 = sbuffer1.get(12);
            int ts2 = sbuffer2.get(12);
            int ts3 = sbuffer3.get(12);

            int maxts = Math.max(ts1, Math.max(ts2, ts3));
            while (ts1 < maxts) {
                rss[0].next();
                raw1 = rss[0].getBytes("pushdata");
                sbuffer1 = ByteBuffer.wrap(raw1).asShortBuffer();
                ts1 = sbuffer1.get(12);
            }

            while (ts2 < maxts) {
                rss[1].next();
                raw2 = rss[1].getBytes("pushdata");
                sbuffer2 = ByteBuffer.wrap(raw2).asShortBuffer();
                ts2 = sbuffer2.get(12);
            }

            while (ts3 < maxts) {
                rss[2].next();
                raw3 = rss[2].getBytes("pushdata");
                sbuffer3 = ByteBuffer.wrap(raw3).asShortBuffer();
                ts3 = sbuffer3.get(12);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rss;
    }

    public void calculateData() {
        pt("begin calculateData()");

        CachedResultSet[] rss = new CachedResultSet[3];
        rss[0] = rss[1] = rss[2] = null;

        try {
            //by first syncronizeData()
            rss = synchronizeData();
            // Each iteration handles the current aligned row of all three sets and then moves them
            // forward together.
            while (true) {
                // The ids are saved before processing so that a reload resumes after this row.
                sync1_id = rss[0].getInt("id");
                sync2_id = rss[1].getInt("id");
                sync3_id = rss[2].getInt("id");

                byte[] b1data = rss[0].getBytes("pushdata");
                byte[] b2data = rss[1].getBytes("pushdata");
                byte[] b3data = rss[2].getBytes("pushdata");

                ShortBuffer s1buffer = ByteBuffer.wrap(b1data).asShortBuffer();
                ShortBuffer s2buffer = ByteBuffer.wrap(b2data).asShortBuffer();
                ShortBuffer s3buffer = ByteBuffer.wrap(b3data).asShortBuffer();

                short[] s1data = new short[96];
                short[] s2data = new short[96];
                short[] s3data = new short[96];

                // Shorts 14 to 109 give 96 samples. The horizontal calls use the first 48 and the
                // vertical call the last 48, so buffer short 62 becomes sample 0 of the vertical
                // profile.
                for (int i=14; i<=109; i++) {
                    s1data[i-14] = s1buffer.get(i);
                    s2data[i-14] = s2buffer.get(i);
                    s3data[i-14] = s3buffer.get(i);
                }
                //calculate the sigmas from the swic data, then the emittances
                double returnX1[] = calculateSigma(s1data, true);
                double returnX2[] = calculateSigma(s2data, true);
                double returnY[] = calculateSigma(s3data, false);

                // Status 0.0 from calculateSigma marks success; emittances are computed only when
                // all three widths succeeded.
                if ((returnX1[0]==0.0) && (returnX2[0]==0.0) && (returnY[0]==0.0)) {
                    calculateEmit(returnX1[1], returnX2[1], returnY[1]);
                } else {
                    emits[3] = emits[2] = emits[1] = emits[0] = -1.0;
                }
                pt("dp2=" + emits[0] + "  emitX=" + emits[1] + "  emitY=" + emits[2] + "  dp=" + emits[3]);

                // get next records;
                if (!(rss[0].next() && rss[1].next() && rss[2].next())) {
                    // Reached when any set runs out of rows; because && short-circuits, later sets
                    // are not advanced once one fails. Each query then asks for rows after that
                    // set's own last id, and the counters are not realigned.
                    String sql1 = "set rowcount 1000 select * from " + DATATABLE_0 + " where id>" + sync1_id;
                    String sql2 = "select * from " + DATATABLE_1 + " where id>" + sync2_id;
                    String sql3 = "select * from " + DATATABLE_2 + " where id>" + sync3_id;
                    rss[0] = ADBS.executeQuery(sql1);
                    rss[1] = ADBS.executeQuery(sql2);
                    rss[2] = ADBS.executeQuery(sql3);
                    pt("reload db 1.size="+rss[0].size() + " 2.="+rss[1].size() + " 3.="+rss[2].size());
                    // Each next() here both tests for data and positions the set on its first new
                    // row; the loop polls every second until all three have one.
                    while ( !rss[0].next() || !rss[1].next() || !rss[2].next() ) {
                        try {
                            pt("sleep.. wait swic data...");
                            Thread.currentThread().sleep(1000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        rss[0] = ADBS.executeQuery(sql1);
                        rss[1] = ADBS.executeQuery(sql2);
                        rss[2] = ADBS.executeQuery(sql3);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Solves two width equations of the form sigma^2 = beta * emittance + eta^2 * (dp/p)^2 for the
     * momentum term, then removes that term from each width.
     */
    public void calculateEmit(double sigmaX1, double sigmaX2, double sigmaY) {
        //calculate (dp/p)^2
        den = (eta_x1 * eta_x1 * beta2) - (eta_x2 * eta_x2 * beta1);
        // Example: beta1 20, beta2 10, eta_x1 2, eta_x2 1, sigmaX1^2 21 and sigmaX2^2 10.25 give
        // den 20 and numerator 210 - 205 = 5, so emits[0] is 0.25. When den is 0, for instance
        // while both eta values are still 0.0, the double division yields infinity or NaN instead
        // of throwing.
        emits[0] = ((beta2 * sigmaX1 * sigmaX1) - (beta1 * sigmaX2 * sigmaX2)) / den;

        //calculate Ex, Ey
        emits[1] = beta_gamma * ((sigmaX1 * sigmaX1) - (emits[0] * eta_x1 * eta_x1)) / beta1;
        // Continuing the example, emits[1] is beta_gamma * (21 - 0.25*4) / 20, which is beta_gamma
        // * 1.
        emits[2] = beta_gamma * ((sigmaY * sigmaY) - (emits[0] * eta_y * eta_y)) / betay;
        // A negative emits[0] gives NaN here.
        emits[3] = Math.sqrt(emits[0]);
    }


    /**
     * Builds a repeating read of all six parameterDevices; the user is created once and reused on
     * later calls.
     */
    private void startReadJob() {
        //create a job that reads all parameterDevices
        pt("create readJob...");
        if (user==null) {
            user = new DaqUser("swicemittanceUser", "daqnode.example");
        }
        DataEvent event = new DeltaTimeEvent(6000);
        DataSource dataSource = new AcceleratorSource();
        DelegatingCallbackDisposition disposition =
                new DelegatingCallbackDisposition (
                        new ReadingCallback() {
                            public void reading(WhatDaq device, int element, int error, Date timeStamp, 
                                    CollectionContext context, double readingValue) {
                                String dn = device.getDeviceName();
                                // On a failed reading, the matching field keeps its previous
                                // value.
                                if (error != 0) {
                                    pt("error reading for "+ dn);
                                } else {
                                    // Names are compared case-insensitively, and a device outside
                                    // the list is ignored.
                                    if (dn.equalsIgnoreCase(parameterDevices[0])) {
                                        beta1 = readingValue;
                                    } else if (dn.equalsIgnoreCase(parameterDevices[1])) {
                                        beta2 = readingValue;
                                    } else if (dn.equalsIgnoreCase(parameterDevices[2])) {
                                        betay = readingValue;
                                    } else if (dn.equalsIgnoreCase(parameterDevices[3])) {
                                        eta_x1 = readingValue;
                                    } else if (dn.equalsIgnoreCase(parameterDevices[4])) {
                                        eta_x2 = readingValue;
                                    } else if (dn.equalsIgnoreCase(parameterDevices[5])) {
                                        eta_y = readingValue;
                                    }
                                }
                            }
                        }, 
                        true);
        DeviceNameArrayItem items = new DeviceNameArrayItem(parameterDevices, true, false, false, false, false, true);
        readJob = new DaqJob(dataSource, disposition,items, event, user, new DaqJobControl());
        try {
            readJob.start();
            // Blocks until the job is set up. Any exception is only printed, so init then waits
            // until a beta reading arrives.
            readJob.waitForSetup();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("end readJob.");
    }

    public static void pt(String msg) {
        if (classBugs) {
            System.out.println(msg);
        }
    }

    /**
     * Estimates a profile width in wire units from 48 samples. It finds the peak, repairs dropped
     * wires and trims to the contiguous band above a cut. It then repeats moment calculations
     * while excluding wires that fall below a fitted Gaussian.
     */
    public double[] calculateSigma(short[] data96, boolean isHorizontal) {
        //input short data[96]
        //returns {status, sigma}; status is 0.0 on success, -1.0 on failure
        pt("\r\n\r\nbegin calculateSigma() isHori: " + isHorizontal);

        int start = 0;
        int stop = 47;
        int nw = 48;
        short data48[] = new short[48];

        if (isHorizontal) {
            System.arraycopy(data96, 0, data48, 0, 48);
        } else {
            System.arraycopy(data96, 48, data48, 0, 48);
        }

        double returnSigma[] = new double[2];
        returnSigma[0] = returnSigma[1] = 0.0;
        returnSigma[0] = -1.0;
        double dt[] = new double[48];
        double gfir[] = new double[48];
        byte bits[] = new byte[48];
        double sprd = 0.0;
        double sigm = 0.0;
        double dev[] = new double[48];
        int peak;

        double maxm = 0.0;
        peak = -1;
        int i;

        // get max

        for (i = start; i <= stop; i++) {
            // Samples are negated so that signals become positive. A raw value of -32766 or lower
            // turns into 32766 or more and is marked dropped as -32768, while raw -1200 gives 1200
            // and can become the peak.
            dt[i] = -data48[i];	// fill real array with data
            // Only unsaturated positive samples can become maxm, and the strict comparison keeps
            // the first of equal maxima.
            if (dt[i] >= 32766) {	// check if dropped
                dt[i] = -32768;
            } else if (dt[i] > maxm) // get maximum value in unsaturated wire if any
            {
                maxm = dt[i];
                peak = i;
            }
        }

        if (peak < 0) {
            pt("no positive reading in profile");
            return returnSigma;
        }

        // interpolate dropped wires lying between two wires above the cut
        double mxx = pcut * maxm;
        // Only interior wires are checked, left to right, so a value filled in here can serve as
        // the left neighbour of the next. A wire at -32767 or below, with neighbours 800 and 1000
        // above the cut, becomes 900.
        for (i = start + 1; i < stop; i++) {
            if (dt[i] <= -32767	&& dt[i - 1] > mxx && dt[i + 1] > mxx) {
                dt[i] = 0.5 * (dt[i - 1] + dt[i + 1]);
            }
        }


        // check contiguous range -- should expand to fill band
        for (i = peak; i > start && !(dt[i] < mxx); i--) {
        }  // search
        // start ends on the first wire left of the peak that is below mxx, or on 0. Example: cut
        // 50, peak 12, dt[9] 20, wires 10 to 14 above 50 and dt[15] 10 give start 9 and stop 15.
        start = i;

        for (i = peak; i < stop && !(dt[i] < mxx); i++) {
        }  // search
        // The sums below run from start up to but not including stop, so wire 47 is left out when
        // it never drops below the cut.
        stop = i;

        // make several passes to allow deleting single noise spikes
        int pass;
        int ignored;
        double cent;

        sprd = 0.0;
        // Pass 0 uses every wire in the band and builds gfir; later passes drop wires that the
        // Gaussian predicts to be small. At least two passes always run.
        for (pass = 0; pass < MAXPASS; pass++) {
            double syyr = 0.0;
            double syr = 0.0;
            double sr = 0.0;
            double drused = 0.0;
            double drndof = 0.0;
            ignored = 0;
            for (i = start; i < stop; i++) {
                double rt = dt[i];
                // The i != stop test always holds inside this loop. A positive wire below a
                // quarter of its smaller neighbour is treated as a spike: neighbours 400 and 600
                // with a value of 90 give rt 500, while dt itself stays unchanged.
                if (i != start && i != stop && dt[i] > 0 && dt[i - 1] > mxx && dt[i + 1] > mxx) {
                    double mnn = dt[i - 1];
                    if (dt[i + 1] < mnn) {
                        mnn = dt[i + 1];
                    }
                    // remove isolated points
                    if (dt[i] < 0.25 * mnn) {// gotcha! isolated bad point
                        rt = 0.5 * (dt[i - 1] + dt[i + 1]);
                    }
                }
                // remove small values except on first pass
                if (pass != 0) {
                    // A wire is excluded when gfir is below the smaller of a third of its value
                    // and the cut. bits keeps exclusions across passes, so ignored counts only
                    // wires newly excluded in this pass.
                    double mnn = .33 * rt;
                    if (mxx < mnn) {
                        mnn = mxx;
                    }
                    if (gfir[i] < mnn) { // small value
                        if (bits[i] != 1) {
                            bits[i] = 1;
                            ignored++;
                        }
                        continue;
                    }
                }
                // The moments use the 1-based wire number j. Example: values 1, 2 and 1 at j 3, 4
                // and 5 give sr 4, syr 16 and syyr 66, so cent is 4 and the variance is 66/4 - 16
                // = 0.5.
                int j = i + 1;
                sr += rt;
                rt *= j;
                syr += rt;
                rt *= j;
                syyr += rt;

                // accumulate chi-squared of the deviations from the fitted gaussian
                if (gfir[i] > 2) {
                    drndof++;
                    drused += dev[i] * dev[i] / gfir[i];
                }
            }

            if (drndof > 1e-5) {
                drused /= drndof;}

            // compute first moment,std
            pt("2."+"pass=" + pass + " sr=" + sr);

            // A near-zero sum or variance yields width 0.0 for this pass rather than an error.
            if (sr < 1e-5) {
                pt("1.Oops, no data, sr<0.00001");
                cent = 0.0;
                sprd = 0.0;
            } else {
                cent = syr / sr;
                double varis = syyr / sr - cent * cent;
                // check reasonableness
                if (varis < .0001) {
                    pt("2. varis < 0.0001");
                    sprd = 0.0;
                } else {
                    sprd = Math.sqrt(varis);
                    pt("3."+"sprd  = " + sprd);
                }
            }

            // The loop ends once a later pass excludes no new wire, and the width of that pass is
            // what gets returned.
            if (pass > 0 && ignored == 0) {
                break;
            }

            // sigm is set only for passes that continue, so after the break it holds the previous
            // pass's width, and that is the value sent to sigmaClient.
            sigm = sprd;
            if (sprd > 1e-5) { // make a new gaussian for boundary checks --
                                    // have to do this even for first pass
                double ycal = COEFF * sr / sigm;
                // gfir and dev are evaluated from start through stop inclusive, using the same
                // 1-based position as the moments.
                for (i = start; i <= stop; i++) {
                    double xcal = (i + 1 - cent) / sigm;
                    gfir[i] = ycal * Math.exp(-0.5 * xcal * xcal);
                    dev[i] = Math.abs(dt[i] - gfir[i]);
                }
            } else {
                for (i = start; i <= stop; i++) {
                    gfir[i] = 0.0;
                }
            }
        } // end of pass

        // Reaching MAXPASS means every later pass kept excluding new wires.
        if (pass >= MAXPASS) { // too many iterations
            pt("cancel, too many passes " + pass);
            returnSigma[0] = -1.0;
            return returnSigma;
        }

        // A publishing failure is printed and does not change the returned status.
        if (sigmaClient!=null) {
            try {
                sigmaClient.putScaled(sigm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        pt("end calculateSigma() sprd=" + sprd + " sigma=" + sigm);

        returnSigma[0] = 0.0;
        returnSigma[1] = sprd;

        return returnSigma;
    }
}
