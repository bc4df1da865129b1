package gov.velvetro.controls.daq.oac.clients.shotky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

/** This class gets all beam information necessary for inputs to regulate Shottky signals
 *    Will take average beam intensity, current bunch structures, etc,...  for future use
 */
public class BeamEnv implements ReadingArrayCallback, ReadingCallback
{
    private static double STANDARD_BUNCH_ENERGY_GEV = 980;
    private static String[] inputDN = {"T:IBEAM", "T:ERING", "T:SBDPSS[]", "T:SBDASS[]", "T:SBDPIS[]", "T:SBDAIS[]"};
    public static boolean  classBugs = true;
    private DaqUser daqUser;
    private int cacheSpan = 2;  // in minutes
    private static String  DEFAULT_ENGINE =   "daq-engine.example";
    private DaqJob readingJob = null;
    private long   readingFrequency = 1000; // defaulted to one reading per second
    private Object[] cache;
    /**
     * Row i follows inputDN[i]. Element [0] holds the WhatDaq and element [1] holds a Double for
     * rows 0 and 1, or a double[] for rows 2 to 5.
     */
    private Object[][] current;
    private int cachePointer;
    private static int JOB_INIT_TIME = 1000; // allow for 1000 ms job turn-on
    public BeamEnv()
    { // average beam cache span = 2 minutes
        daqUser = DaqUser.get("BeamEnv", DEFAULT_ENGINE);

        init();

    }

    public BeamEnv(int span) {
        daqUser = DaqUser.get("BeamEnv", DEFAULT_ENGINE);
        init();
    }

    public BeamEnv(DaqUser user, int span)
    {
        daqUser = user;
        // cache span is used to determine the average history of beam info.  EG: 2 minutes
        cacheSpan = span;
       init();
    }

    public BeamEnv(DaqUser user,  int  span, boolean  wait)
    {
        daqUser = user;
        // cache span is used to determine the average history of beam info.  EG: 2 minutes
        cacheSpan = span;
        // When wait is true no job starts here; the first getter call starts it.
        if(!wait)
            init();
    }

    public void stopJob() {
    if(readingJob == null) return;
        try {
              readingJob.stop();
              // Clearing the field makes the next getter call init again.
              readingJob.clearReferences();
              readingJob = null;
              }
         catch (Exception ex) {
             ex.printStackTrace();
         }
      }

    public void init() {
        // cache is a cyclic buffer that will contain info on each beam readings from the past x number of minutes
        // this one element of cache cyclic buffer will contain:
        //     one Object[2]  for each bunch structure array and beam current
        //   Object[0] will be the associated WhatDaq
        //    Object[1] will contain data
        cache = new Object[cacheSpan * 60 * 6 ];
        // Six slots a second for cacheSpan minutes: the default 2 gives 2 * 60 * 6 = 720 slots. At
        // the default 1000 ms rate with six devices, that is the last two minutes. cachePointer
        // belongs to this instance, and each init resets it to 0.
        cachePointer = 0;
        current = new Object[6][2];

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        //set up items to get readings from
        for(int i = 0; i < inputDN.length; i++)
        {
           item.addDevice(new AcceleratorDevice(inputDN[i]));
        }

        DeltaTimeEvent event = new DeltaTimeEvent(readingFrequency); // default one sec
        AcceleratorSource source = new AcceleratorSource();
        DelegatingCallbackDisposition sink = new DelegatingCallbackDisposition(this);
        DaqJobControl control = new DaqJobControl();
        try {
            // Each instance keeps only one job, so the old job is stopped before it is replaced.
            // readingFrequency is read only here, so setReadingFrequency takes effect on the next
            // init.
            if(readingJob != null)
                readingJob.stop();
            readingJob = new DaqJob(source, sink, item, event, daqUser, control);
            readingJob.start();
            // This gives the new job time to deliver its first readings. Rows may still be null
            // afterwards, which is why the getters return -1.
            Thread.sleep(JOB_INIT_TIME);
        }
        catch(Exception ex) {ex.printStackTrace(); }
    }

    public double getCurrentBeam()
    {
        // This restarts acquisition after stopJob, or when the constructor deferred init, and
        // blocks for JOB_INIT_TIME. The method returns -1 until the first T:IBEAM reading arrives.
        if(current == null || readingJob == null) init();
        if(current[0][1] == null) return -1;
        return ((Double)current[0][1]).doubleValue();
    }

    public double getCurrentEnergy()
    {
        if(current == null || readingJob == null) init();
        if(current[1][1] == null) return -1;
        return ((Double)current[1][1]).doubleValue();
    }

    public double getCurrentProtonBunchIntensity(int bunchNumber)
    {
        if(current == null || readingJob == null) init();
        if(current[4][1] == null) return -1;
        // bunchNumber must index into the delivered array, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return ((double[])current[4][1])[bunchNumber];
    }

    public double getCurrentAntiprotonBunchIntensity(int bunchNumber)
    {
        if(current == null || readingJob == null)  init();
        if(current[5][1] == null) return -1;
        return ((double[])current[5][1])[bunchNumber];
    }

// !!!!! MUST CONVERT BUNCH LENGTH READING INTO DPOP
    public double getCurrentProtonBunchLength(int bunchNumber)
    {
        if(current == null || readingJob == null)  init();
        if(current[2][1] == null) return -1;
        return ((double[])current[2][1])[bunchNumber];
    }


// !!!!! MUST CONVERT BUNCH LENGTH READING INTO DPOP
    public double getCurrentAntiprotonBunchLength(int bunchNumber)
    {
        if(current == null || readingJob == null)  init();
        if(current[3][1] == null) return -1;
        return ((double[])current[3][1])[bunchNumber];
    }


    // used for average beam readings
    public double getAverageBeam()
    {
        if(cache == null || readingJob == null) init();

        double avg = 0;
        int ount=0;
        for(int i=0; i < cache.length; i++)
        {
            if(cache[i] != null)
            {
                if (((WhatDaq) ((Object[]) cache[i])[0]).getDeviceName().trim().equalsIgnoreCase(inputDN[0]) && ((Object[]) cache[i])[1] != null)
                {
                    avg += ((Double) ((Object[]) cache[i])[1]).doubleValue();
                    ount++;
                }
            }
        }
        if(ount == 0) return -1;
        avg = avg/(double)ount;
        return avg;
    }

    public double getAverageProtonBunchIntensity(int bunchNumber)
    {
        if(cache == null || readingJob == null) init();

        double avg = 0;
        int ount=0;
        for(int i=0; i < cache.length; i++)
        {
            if(cache[i] != null)
            {
                if (((WhatDaq) ((Object[]) cache[i])[0]).getDeviceName().trim().equalsIgnoreCase(inputDN[4].substring(0, 8)) && ((Object[]) cache[i])[1] != null) // device name without the "[]" suffix
                {
                    avg += ((double[]) ((Object[]) cache[i])[1])[bunchNumber];
                    ount++;
                }
            }
        }
        // Returns -1 when the cache holds no reading of this device.
        if(ount == 0 ) return -1;
        avg = avg/(double)ount;
        return avg;
    }

    public double getAverageAntiprotonBunchIntensity(int bunchNumber)
    {
        if(cache == null || readingJob == null) init();

        double avg = 0;
        int ount=0;
        for(int i=0; i < cache.length; i++)
        {
            if(cache[i] != null)
            {
                if ((((WhatDaq) ((Object[]) cache[i])[0]).getDeviceName().trim().equalsIgnoreCase(inputDN[5].substring(0,8))) && ((Object[]) cache[i])[1] != null) // device name without the "[]" suffix
                {
                    avg += ((double[]) ((Object[]) cache[i])[1])[bunchNumber];
                    ount++;
                }
            }
        }
        if(ount == 0) return -1;
        avg = avg/(double)ount;
        return avg;
    }

    // !!!!! MUST CONVERT BUNCH LENGTH READING INTO DPOP
    public double getAverageProtonBunchLength(int bunchNumber)
    {
        if(cache == null || readingJob == null) init();

        double avg = 0;
        int ount=0;
        for(int i=0; i < cache.length; i++)
        {
            if(cache[i] != null)
            {
                if (((WhatDaq) ((Object[]) cache[i])[0]).getDeviceName().trim().equalsIgnoreCase(inputDN[2].substring(0,8)) && ((Object[]) cache[i])[1] != null) // device name without the "[]" suffix
                {
                    avg += ((double[]) ((Object[]) cache[i])[1])[bunchNumber];
                    ount++;
                }
            }
        }
        if(ount == 0) return -1;
        avg = avg/(double)ount;
        return avg;
    }

    // !!!!! MUST CONVERT BUNCH LENGTH READING INTO DPOP
    public double getAverageAntiprotonBunchLength(int bunchNumber)
    {
        if(cache == null || readingJob == null)   init();

        double avg = 0;
        int ount=0;
        for(int i=0; i < cache.length; i++)
        {
            if(cache[i] != null)
            {
                if (((WhatDaq) ((Object[]) cache[i])[0]).getDeviceName().trim().equalsIgnoreCase(inputDN[3].substring(0,8)) && ((Object[]) cache[i])[1] != null) // device name without the "[]" suffix
                {
                    avg += ((double[]) ((Object[]) cache[i])[1])[bunchNumber];
                    ount++;
                }
            }
        }
        if(ount == 0) return -1;
        avg = avg/(double)ount;
        return avg;
    }

    public static void pt(String s) {
        if(classBugs)
           System.out.println(s);
    }

    /**
     *  Converts a bunch length reading into DPoP.
     *  NOTE:  This conversion is scaled by the standard bunch energy (GeV).
     *  NOTE:  The formula is the third degree polynomial  y = 83.293x - 10.562x**2 + 0.8023x**3 (coeff[0] thru coeff[2])
     */

    public double convertLengthToDpop(double bl)
    {
        double coeff[] = {83.293, -10.562, 0.8023, 0};
        // Horner form of the cubic divided by energy in MeV. For bl = 1 at 980 GeV: (83.293 -
        // 10.562 + 0.8023) / 980000 = 73.5333 / 980000 ≈ 7.50e-5. coeff[3] is not used.
        double calc = bl * (coeff[0] +  bl * (coeff[1] + bl * coeff[2])) / (STANDARD_BUNCH_ENERGY_GEV * 1000);
        return calc;
    }

    private void addCache(Object obj)
    {
        cache[cachePointer] = obj;
        // Wraps to 0, so the oldest entry is overwritten once the buffer is full.
        if(++cachePointer >= cache.length)
           cachePointer = 0;
    }

    public void reading(WhatDaq daq, int count, int source,  java.util.Date time, CollectionContext context, double reading)
    {
        String dn = daq.getDeviceName().trim();
        // A nonzero status on a scalar reading is only logged; the value is still stored and
        // cached.
        if(source != 0) pt("1.reading error = "+source+" dn="+dn);
        if(dn.equalsIgnoreCase(inputDN[0])) // beam current
        {
            current[0][0] = daq;
            current[0][1] = new Double(reading);
            addCache(new Object[] {current[0][0], current[0][1]});
        }

        else if(dn.equalsIgnoreCase(inputDN[1]))
        {
            current[1][0] = daq;
            current[1][1] = new Double(reading);
            addCache(new Object[] {current[1][0], current[1][1]});
        }

    }

    public void readings(WhatDaq daq, int count, int source, java.util.Date time, CollectionContext context, double[] readings)
    {
        String dn = daq.getDeviceName().trim();
        // An array reading with a nonzero status is dropped, and current keeps the previous array.
        if(source != 0) {System.out.println("reading error 2."+"dn = ("+dn+") error="+source); return; }
        int i;
        // Array device names arrive without the "[]" suffix, so only the first eight characters of
        // each requested name are compared, for example "T:SBDPSS[]" becomes "T:SBDPSS". The match
        // is exact and case sensitive, unlike the scalar path.
        for(i=2; i < 6; i++)
        {
         if(dn.equals(inputDN[i].substring(0, 8)))
         {
           current[i][0] = daq;
           current[i][1] = readings;
           addCache(new Object[] {current[i][0], current[i][1]});
           break;
         }

        }

    }

    public void setStandardBunchEnergy(double energy)
    {
        // The field is static, so the new energy applies to every instance.
        STANDARD_BUNCH_ENERGY_GEV = energy;
    }

    public double getStandardBunchEnergy()
    {
        return STANDARD_BUNCH_ENERGY_GEV;
    }

    public void setReadingFrequency(long millis)
    {
        readingFrequency = millis;
    }

    public long getReadingFrequency()
    {
        return readingFrequency;
    }

    public void finalize() throws Throwable {
        pt("BeamEn finalize.....");
        stopJob();
     }
}
