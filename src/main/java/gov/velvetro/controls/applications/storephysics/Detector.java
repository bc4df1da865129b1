/*
 * Wraps two integer codes, a detector code and a phase-space plane code, and answers questions
 * about them. The public constants define both code sets, and the is... predicates classify a
 * detector by testing its code against explicit lists or contiguous numeric ranges of those
 * constants. Readable names come from one static map shared by every instance, keyed by the
 * decimal string of a code, so the same lookup serves detector codes and plane codes. equals
 * accepts a Detector, a detector name String or an Integer code, each matched differently.
 */
package gov.velvetro.controls.applications.storephysics;

import java.util.HashMap;

/**
 * Detector is a class that represents an emittance detector which makes
 * a given kind of emittance measurement.  It may be thought of as the combination
 * of a device that physically makes the measurement modified by the type of
 * measurement which it makes.  Therefore, the Multiwire and a Flying Wire are
 * distinct Detectors when they measure the same phase space dimension.
 * This class makes a distinction between detectors and their phase space planes,
 * because they are distinct.  Detectors make emittances of certain plane, and
 * detectors have the property of being an "SBD", or a "FLYING_WIRE", or a "Synch+Light", etc.
 * Every detector must have a plane, although most have one property, either
 * Horizontal, Vertical, or Longitudinal.
 *
 */

public class Detector
{
    /**
     * Keys are Integer.toString of a code, e.g. "20009" maps to "SBD" and "1025" maps to
     * "HORIZONTAL"; detector and plane codes can share the map only because their numeric ranges
     * do not overlap.
     */
    private static HashMap<String,String> _nameHash = new HashMap<String,String>();
    /**
     * getDetectorName, getEmittanceType and getName call fillNameHash whenever this is false;
     * since put replaces existing keys, refilling leaves the same contents.
     */
    private static boolean _hashBuilt = false;

    /**
     * Code 0 counts as a Tevatron detector, an MI detector and a flying wire in the predicates
     * below, so a default detector passes all three tests.
     */
    public static final int DEFAULT_DETECTOR          = 0;
    /**
     * isMIDetector tests ranges rather than lists, so FLYING_WIRE through FLYING_WIRE_05 must stay
     * contiguous (20002 to 20008), as must IPMH1 through IPMV (20020 to 20022); a new code
     * inserted inside either range would be classified as MI automatically.
     */
    public static final int SYNC_LIGHT                = 20001;
    public static final int FLYING_WIRE               = 20002;
    public static final int FLYING_WIRE_E11           = 20003;
    public static final int FLYING_WIRE_E17           = 20004;
    public static final int FLYING_WIRE_02            = 20005;
    public static final int FLYING_WIRE_03            = 20006;
    public static final int FLYING_WIRE_04            = 20007;
    public static final int FLYING_WIRE_05            = 20008;
    public static final int SBD                       = 20009;
    public static final int SBD_01                    = 20010;
    public static final int SBD_02                    = 20011;
    public static final int SBD_03                    = 20012;
    public static final int SBD_04                    = 20013;
    public static final int SYNC_LIGHT_PROTON         = 20014;
    public static final int SYNC_LIGHT_PBAR           = 20015;
    /**
     * The ...X codes have no entry in the name map, so getDetectorName returns null for them, and
     * isSBD does not count them.
     */
    public static final int SBD_01X                   = 20016;
    public static final int SBD_02X                   = 20017;
    public static final int SBD_03X                   = 20018;
    public static final int SBD_04X                   = 20019;
    public static final int IPMH1                     = 20020;
    public static final int IPMH2                     = 20021;
    public static final int IPMV                      = 20022;
    /**
     * The two IP codes sit apart in the 30000 range and are matched only by isAnIP, isCDFIP and
     * isD0IP.
     */
    public static final int CDF_IP                    = 30001;
    public static final int D0_IP                     = 30002;

    /**
     * Plane codes; they are kept distinct from every detector code so both kinds can be named
     * through the same map.
     */
    public static final int HORIZONTAL         = 1025;
    public static final int VERTICAL           = 1026;
    public static final int LONGITUDINAL       = 1027;


    /**
     * NO_DATA is NaN, and NaN is not equal to itself, so a value must be tested with Double.isNaN
     * rather than compared with ==.
     */
    public static final double NO_DATA = Double.NaN;
    public static final double ERROR_DATA = Double.NEGATIVE_INFINITY;

    private int    _detector;
    /**
     * A detector built without a plane is treated as horizontal.
     */
    private int    _plane = HORIZONTAL;

    public Detector()
    {
        _detector = DEFAULT_DETECTOR;
    }

    public Detector(int d)
    {
        setIntDetector(d);
    }

    /**
     * Neither code is validated; any int is stored, and an unknown plane later shows as "Undefined
     * Plane" or a null name.
     */
    public Detector(int d, int p)
    {
        setIntDetector(d);
        setPlane(p);
    }

    public void setIntDetector(int d)
    {
        _detector = d;
    }

    public void setPlane(int p)
    {
        _plane = p;
    }

    public int getIntDetector()
    {
        return _detector;
    }

    public int getPlane()
    {
        return _plane;
    }

    /**
     * Gives a mixed-case label, unlike getEmittanceType, which returns the upper-case constant
     * name from the map.
     */
    public String getPlaneAsString()
    {
        switch (_plane)
        {
            case Detector.HORIZONTAL:
                return "Horizontal";
            case Detector.VERTICAL:
                return "Vertical";
            case Detector.LONGITUDINAL:
                return "Longitudinal";
            default:
                return new String("Undefined Plane");
        }
    }


    /**
     * A Detector must match both code and plane, a String matches the detector name only, so "SBD"
     * equals an SBD detector in any plane, and an Integer matches the detector code only, ignoring
     * the plane.
     */
    public boolean equals(Object o)
    {
        if ( o instanceof Detector )
        {
            Detector d = (Detector)o;
            return ( (_detector == d.getIntDetector()) &&
                     (_plane    == d.getPlane()) );
        }
        if (o instanceof String)
        {
            String s = (String)o;
            return getDetectorName().equals(s);
        }
        if (o instanceof Integer)
        {
            Integer i = (Integer) o;
            return (_detector == i.intValue());
        }

        return false;
    }


    public boolean isTevatronDetector()
    {
        return (_detector == Detector.DEFAULT_DETECTOR    ||
                _detector == Detector.SYNC_LIGHT          ||
                _detector == Detector.FLYING_WIRE         ||
                _detector == Detector.FLYING_WIRE_E11   ||
                _detector == Detector.FLYING_WIRE_E17   ||
                _detector == Detector.SBD
               );
    }
    /**
     * The range test also takes in FLYING_WIRE_E11 and FLYING_WIRE_E17 (20003 and 20004), so those
     * two count both as Tevatron and as MI detectors.
     */
    public boolean isMIDetector()
    {
        return (_detector == Detector.DEFAULT_DETECTOR    ||
                (_detector >= Detector.FLYING_WIRE &&
                 _detector <= Detector.FLYING_WIRE_05
                 ) ||
                (_detector >= Detector.IPMH1 &&
                 _detector <= Detector.IPMV) );

    }
    /**
     * Lists the same seven wire codes that the MI range covers, plus DEFAULT_DETECTOR.
     */
    public boolean isAFlyingWire()
    {
        return (_detector == Detector.FLYING_WIRE          ||
                _detector == Detector.FLYING_WIRE_E11    ||
                _detector == Detector.FLYING_WIRE_E17    ||
                _detector == Detector.FLYING_WIRE_02     ||
                _detector == Detector.FLYING_WIRE_03     ||
                _detector == Detector.FLYING_WIRE_04     ||
                _detector == Detector.FLYING_WIRE_05     ||
                _detector == Detector.DEFAULT_DETECTOR
               );
    }

    public boolean isIPM()
    {
        return (_detector == Detector.IPMH1          ||
                _detector == Detector.IPMH2          ||
                _detector == Detector.IPMV);
    }

    /**
     * Only the five plain SBD codes; SBD_01X to SBD_04X return false.
     */
    public boolean isSBD()
    {
        return (_detector == Detector.SBD          ||
                _detector == Detector.SBD_01       ||
                _detector == Detector.SBD_02       ||
                _detector == Detector.SBD_03       ||
                _detector == Detector.SBD_04);
    }

    public boolean isAnIP()
    {
        return (_detector == Detector.CDF_IP ||
                _detector == Detector.D0_IP);
    }
    public boolean isCDFIP()
    {
        return (_detector == Detector.CDF_IP);
    }
    public boolean isD0IP()
    {
        return (_detector == Detector.D0_IP);
    }
    public boolean isHorizontal()
    {
        return (_plane == Detector.HORIZONTAL);
    }
    public boolean isVertical()
    {
        return (_plane == Detector.VERTICAL);
    }
    public boolean isLongitudinal()
    {
        return (_plane == Detector.LONGITUDINAL);
    }

    /**
     * Returns null for any code without a map entry, e.g. SBD_02X or an arbitrary int passed to
     * the constructor.
     */
    public String getDetectorName()
    {
        if (!_hashBuilt)
            fillNameHash();
        return _nameHash.get( Integer.toString( _detector ) );
    }

    /**
     * getDetectorName is evaluated first in the concatenation, which fills the map before the
     * plane lookup; e.g. Detector(SBD, LONGITUDINAL) gives "SBD (LONGITUDINAL)".
     */
    public String getDetectorFullName()
    {
        return getDetectorName() + " (" + _nameHash.get(Integer.toString(_plane)) + ")";
    }

    public String getEmittanceType()
    {
        if (!_hashBuilt)
            fillNameHash();
        return _nameHash.get(Integer.toString(_plane));
    }

    /**
     * Adds every named detector code plus the three plane codes; the ...X codes are left out.
     */
    private static void fillNameHash()
    {
        _nameHash.put( Integer.toString(DEFAULT_DETECTOR),      new String("DEFAULT_DETECTOR")        );
        _nameHash.put( Integer.toString(SYNC_LIGHT),            new String("SYNC_LIGHT")              );
        _nameHash.put( Integer.toString(FLYING_WIRE),           new String("FLYING_WIRE")             );
        _nameHash.put( Integer.toString(FLYING_WIRE_E11),      new String("FLYING_WIRE_E11")         );
        _nameHash.put( Integer.toString(FLYING_WIRE_E17),      new String("FLYING_WIRE_E17")         );
        _nameHash.put( Integer.toString(FLYING_WIRE_02),        new String("FLYING_WIRE_02")          );
        _nameHash.put( Integer.toString(FLYING_WIRE_03),        new String("FLYING_WIRE_03")          );
        _nameHash.put( Integer.toString(FLYING_WIRE_04),        new String("FLYING_WIRE_04")          );
        _nameHash.put( Integer.toString(FLYING_WIRE_05),        new String("FLYING_WIRE_05")          );
        _nameHash.put( Integer.toString(SBD),                   new String("SBD")                     );
        _nameHash.put( Integer.toString(SBD_01),                new String("SBD_01")                  );
        _nameHash.put( Integer.toString(SBD_02),                new String("SBD_02")                  );
        _nameHash.put( Integer.toString(SBD_03),                new String("SBD_03")                  );
        _nameHash.put( Integer.toString(SBD_04),                new String("SBD_04")                  );
        _nameHash.put( Integer.toString(SYNC_LIGHT_PROTON),     new String("SYNC_LIGHT_PROTON")       );
        _nameHash.put( Integer.toString(SYNC_LIGHT_PBAR),       new String("SYNC_LIGHT_PBAR")         );

        _nameHash.put( Integer.toString(IPMH1),                 new String("IPMH1")         );
        _nameHash.put( Integer.toString(IPMH2),                 new String("IPMH2")         );
        _nameHash.put( Integer.toString(IPMV),                 new String("IPMV")         );

        _nameHash.put( Integer.toString(CDF_IP),                new String("CDF_IP")                  );
        _nameHash.put( Integer.toString(D0_IP),                 new String("D0_IP")                   );

        _nameHash.put( Integer.toString(HORIZONTAL),            new String("HORIZONTAL")              );
        _nameHash.put( Integer.toString(VERTICAL),              new String("VERTICAL")                );
        _nameHash.put( Integer.toString(LONGITUDINAL),          new String("LONGITUDINAL")            );
    }

    /**
     * Static lookup that works for plane codes as well as detector codes, e.g. getName(1026) gives
     * "VERTICAL".
     */
    public static String getName(int dt)
    {
        if (!_hashBuilt)
            fillNameHash();
        return _nameHash.get( Integer.toString(dt) );
    }

    /**
     * E.g. Detector(SBD, LONGITUDINAL) gives <detector>20009 "SBD (LONGITUDINAL)"</detector>, with
     * the raw code first and the full name quoted.
     */
    public String toStringXML()
    {
        return "<detector>" + _detector +
               " \"" + getDetectorFullName() + "\"</detector>";
    }

    public String toString()
    {
        return getDetectorFullName();
    }

    /**
     * Prints code and name for DEFAULT_DETECTOR through SYNC_LIGHT_PBAR only; the IPM, ...X and IP
     * codes are not printed.
     */
    public static void main(String[] args)
    {
        System.out.println("DEFAULT_DETECTOR " + DEFAULT_DETECTOR + " = " +
                           getName(DEFAULT_DETECTOR));
        System.out.println("SYNC_LIGHT "       + SYNC_LIGHT       + " = " +
                           getName(SYNC_LIGHT));
        System.out.println("FLYING_WIRE "      + FLYING_WIRE      + " = " +
                           getName(FLYING_WIRE));
        System.out.println("FLYING_WIRE_E11 "   + FLYING_WIRE_E11   + " = " +
                           getName(FLYING_WIRE_E11));
        System.out.println("FLYING_WIRE_E17 "   + FLYING_WIRE_E17   + " = " +
                           getName(FLYING_WIRE_E17));
        System.out.println("FLYING_WIRE_02 "   + FLYING_WIRE_02   + " = " +
                           getName(FLYING_WIRE_02));
        System.out.println("FLYING_WIRE_03 "   + FLYING_WIRE_03   + " = " +
                           getName(FLYING_WIRE_03));
        System.out.println("FLYING_WIRE_04 "   + FLYING_WIRE_04   + " = " +
                           getName(FLYING_WIRE_04));
        System.out.println("FLYING_WIRE_05 "   + FLYING_WIRE_05   + " = " +
                           getName(FLYING_WIRE_05));
        System.out.println("SBD "              + SBD              + " = " +
                           getName(SBD));
        System.out.println("SBD_01 "           + SBD_01           + " = " +
                           getName(SBD_01));
        System.out.println("SBD_02 "           + SBD_02           + " = " +
                           getName(SBD_02));
        System.out.println("SBD_03 "           + SBD_03           + " = " +
                           getName(SBD_03));
        System.out.println("SBD_04 "           + SBD_04           + " = " +
                           getName(SBD_04));
        System.out.println("SYNC_LIGHT_PROTON "+SYNC_LIGHT_PROTON + " = " +
                           getName(SYNC_LIGHT_PROTON));
        System.out.println("SYNC_LIGHT_PBAR "  + SYNC_LIGHT_PBAR  + " = " +
                           getName(SYNC_LIGHT_PBAR));
    }
}
