/*
 * Picks the Detector expected to supply an emittance measurement for a given accelerator state and
 * plane. Checks run in a fixed order: a longitudinal request is settled by accelerator name alone,
 * an MI accelerator then chooses a flying wire from the which index, and horizontal or vertical
 * requests choose among Tevatron detectors using the case alias and store number. Every returned
 * Detector carries anEmittanceType as its plane, and DEFAULT_DETECTOR is the fallback.
 */
package gov.velvetro.controls.applications.storephysics;

/**
 * DetectorFactory is a class with a rather large knowledge of how
 * emittances are collected in the Tevatron and MI.
 * Must be kept up-to-date.  It simply chooses, for every plane,
 * which detector you might expect the measurement to come from,
 * given the current state of the accelerator.
 *
 */

public class DetectorFactory
{
    /**
     * Level 0 means the level-2 trace in deriveDetector stays silent unless setLevel raises it.
     */
    protected static Debug dp = new Debug(0);

    /**
     * The methods are all static, and this constructor throws, so a subclass cannot be created
     * through it either.
     */
    protected DetectorFactory()
    {
        throw new IllegalArgumentException("This is a 'factory' class and should not be instantiated");
    }

    /**
     * which = 0 asks for the primary detector for the plane.
     */
    public static Detector deriveDetector(AcceleratorState state, int anEmittanceType)
    {
        Detector d = deriveDetector(state, anEmittanceType, 0);
        dp.pln(2, "DetectorFactory::deriveDetector(state, eType): State=" + state + "\n\t" +
                          "eType = " + anEmittanceType + "\n" +
                          "*** Returning a detector: " + d);
        return d;
    }

    public static Detector deriveDetector(AcceleratorState state, int anEmittanceType, int which)
    {
        Accelerator acc = state.getAccelerator();
        // The alias is compared only against 14, which switches Tevatron horizontal and vertical
        // requests to synchrotron light.
        int cs = state.getCase().getCaseAlias();

        // Longitudinal
        if (anEmittanceType == Detector.LONGITUDINAL)
        {
            // A longitudinal request for none of the four MI names falls through to the Tevatron
            // test, and anything else gets DEFAULT_DETECTOR.
            if (acc.equals("MAIN_INJECTOR_8GEV"))
                return new Detector(Detector.SBD_01, anEmittanceType);
            else if (acc.equals("MAIN_INJECTOR_150GEV_BC"))
                return new Detector(Detector.SBD_02, anEmittanceType);
            else if (acc.equals("MAIN_INJECTOR_150GEV_AC"))
                return new Detector(Detector.SBD_03, anEmittanceType);
            else if (acc.equals("MAIN_INJECTOR_150GEV_BT"))
                return new Detector(Detector.SBD_04, anEmittanceType);
            if (acc.equals("TEVATRON"))
                return new Detector(Detector.SBD,       anEmittanceType);
            else
                return new Detector(Detector.DEFAULT_DETECTOR, anEmittanceType);
        }

        // MI
        if (acc.isMI())
        {
            // Only which values 0, 2, 3, 4 and 5 return here; e.g. which = 1 on an MI accelerator
            // falls to the plane checks and, not being TEVATRON, gets DEFAULT_DETECTOR.
            if (which == 0)
                return new Detector(Detector.FLYING_WIRE, anEmittanceType);
            if (which == 2)
                return new Detector(Detector.FLYING_WIRE_02, anEmittanceType);
            if (which == 3)
                return new Detector(Detector.FLYING_WIRE_03, anEmittanceType);
            if (which == 4)
                return new Detector(Detector.FLYING_WIRE_04, anEmittanceType);
            if (which == 5)
                return new Detector(Detector.FLYING_WIRE_05, anEmittanceType);
        }

        // Horizontal
        if (anEmittanceType==Detector.HORIZONTAL)
        {
            if (acc.equals("TEVATRON")  &&  cs!=14)
            {
                if (which==0)
                {
                    int iStore = state.getIntStore();
                    // The store-range array is read as pairs of half-open bounds, start inclusive
                    // and end exclusive, so a store equal to an end value does not use E17.
                    for(int ind=0; ind<Constants.STORE_RANGES_WHERE_E17_IS_USED.length; ind+=2)
                    {
                        if(iStore>=Constants.STORE_RANGES_WHERE_E17_IS_USED[ind]  &&  iStore<Constants.STORE_RANGES_WHERE_E17_IS_USED[ind+1])
                            return new Detector(Detector.FLYING_WIRE_E17,    anEmittanceType);
                    }
                    // No range matched, so the horizontal primary is E11.
                    return new Detector(Detector.FLYING_WIRE_E11, anEmittanceType);
                }
                else
                    return new Detector(Detector.SYNC_LIGHT,         anEmittanceType);
            }
            else if (acc.equals("TEVATRON")  &&  cs==14)
                return new Detector(Detector.SYNC_LIGHT,             anEmittanceType);
            else
                return new Detector(Detector.DEFAULT_DETECTOR,       anEmittanceType);
        }

        // Vertical
        else if (anEmittanceType==Detector.VERTICAL)
        {
            // Unlike the horizontal plane, the vertical primary is always E11, with no store-range
            // check.
            if (acc.equals("TEVATRON")  &&  cs!=14)
            {
                if (which==0)
                    return new Detector(Detector.FLYING_WIRE_E11, anEmittanceType);
                else
                    return new Detector(Detector.SYNC_LIGHT,         anEmittanceType);
            }
            else if (acc.equals("TEVATRON")  &&  cs==14)
                return new Detector(Detector.SYNC_LIGHT,             anEmittanceType);
            else if (acc.equals("ACCUMULATOR")  || acc.equals("TRANSFER_LINE"))
                return new Detector(Detector.DEFAULT_DETECTOR,   anEmittanceType);
            else
                return new Detector(Detector.DEFAULT_DETECTOR,       anEmittanceType);
        }

        else
            return new Detector(Detector.DEFAULT_DETECTOR,           anEmittanceType);
    }
}
