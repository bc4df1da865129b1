package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.text.SimpleDateFormat;
import java.util.Date;

// **************************************************************************************************
public class DDSFreqParams {

    /**
     * Gson maps these field names directly to and from the JSON keys of the parameter file.
     */
    public String ts;   // Timestamp of when the parameters were created
    public double inj;  // Booster injection energy
    public double ext;  // Booster extraction energy
    public double phs;  // Phase [usec]

    /**
     * Defaults are used when no parameter file is read. ts is stamped with the construction time.
     */
    public DDSFreqParams() {
        ts = new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());
        inj = 401.5407384329900;
        ext = 7985.188577072700;
        phs = -200.0;
    }

    public DDSFreqParams(String ts, double i, double e, double p) {
        this.ts = ts;
        inj = i;
        ext = e;
        phs = p;
    }
}
