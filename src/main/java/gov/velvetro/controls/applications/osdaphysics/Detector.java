/*
 * Maps integer detector and plane codes to their symbolic names, and defines those codes plus two
 * special double values. The codes are 0 and 20001 to 20015 for detectors and 1025 to 1027 for
 * planes. getName looks a code up in a static map keyed by the code's decimal string.
 */
package gov.velvetro.controls.applications.osdaphysics;

import java.util.HashMap;

public class Detector
{

  /**
   * Keys are codes as decimal strings, e.g. "20009", and values are the matching constant names,
   * e.g. "SBD".
   */
  private static HashMap<String,String> _nameHash = new HashMap<String,String>();
  private static boolean _hashBuilt = false;

  /**
   * Each put pairs a code with the name of the constant below that holds the same value.
   */
  private static void fillNameHash()
  {
    _nameHash.put(Integer.toString(0),new String("DEFAULT_DETECTOR"));
    _nameHash.put(Integer.toString(20001),new String("SYNC_LIGHT"));
    _nameHash.put(Integer.toString(20002),new String("FLYING_WIRE"));
    _nameHash.put(Integer.toString(20003),new String("FLYING_WIRE_E11"));
    _nameHash.put(Integer.toString(20004),new String("FLYING_WIRE_E17"));
    _nameHash.put(Integer.toString(20005),new String("FLYING_WIRE_02"));
    _nameHash.put(Integer.toString(20006),new String("FLYING_WIRE_03"));
    _nameHash.put(Integer.toString(20007),new String("FLYING_WIRE_04"));
    _nameHash.put(Integer.toString(20008),new String("FLYING_WIRE_05"));
    _nameHash.put(Integer.toString(20009),new String("SBD"));
    _nameHash.put(Integer.toString(20010),new String("SBD_01"));
    _nameHash.put(Integer.toString(20011),new String("SBD_02"));
    _nameHash.put(Integer.toString(20012),new String("SBD_03"));
    _nameHash.put(Integer.toString(20013),new String("SBD_04"));
    _nameHash.put(Integer.toString(20014),new String("SYNC_LIGHT_PROTON"));
    _nameHash.put(Integer.toString(20015),new String("SYNC_LIGHT_PBAR"));
    _nameHash.put(Integer.toString(1025),new String("HORIZONTAL"));
    _nameHash.put(Integer.toString(1026),new String("VERTICAL"));
    _nameHash.put(Integer.toString(1027),new String("LONGITUDINAL"));
  }

  /**
   * The map is filled before lookup whenever _hashBuilt is false. A code not in the map, such as
   * 5, returns null from HashMap.get.
   */
  public static String getName(int dt) {
    if(!_hashBuilt) fillNameHash();
    return(_nameHash.get(Integer.toString(dt)));
  }

  /**
   * Prints each detector name beside its code as a check. The plane codes 1025 to 1027 are not
   * printed.
   */
  public static void main(String[] args) {
    System.out.println("DEFAULT_DETECTOR 0 = " + getName(0));
    System.out.println("SYNC_LIGHT 20001 = " + getName(20001));
    System.out.println("FLYING_WIRE 20002 = " + getName(20002));
    System.out.println("FLYING_WIRE_E11 20003 = " + getName(20003));
    System.out.println("FLYING_WIRE_E17 20004 = " + getName(20004));
    System.out.println("FLYING_WIRE_02 20005 = " + getName(20005));
    System.out.println("FLYING_WIRE_03 20006 = " + getName(20006));
    System.out.println("FLYING_WIRE_04 20007 = " + getName(20007));
    System.out.println("FLYING_WIRE_05 20008 = " + getName(20008));
    System.out.println("SBD 20009 = " + getName(20009));
    System.out.println("SBD_01 20010 = " + getName(20010));
    System.out.println("SBD_02 20011 = " + getName(20011));
    System.out.println("SBD_03 20012 = " + getName(20012));
    System.out.println("SBD_04 20013 = " + getName(20013));
    System.out.println("SYNC_LIGHT_PROTON 20014 = " + getName(20014));
    System.out.println("SYNC_LIGHT_PBAR 20015 = " + getName(20015));
  }

  public static final int DEFAULT_DETECTOR  =    0   ;
  public static final int SYNC_LIGHT        = 20001  ;
  public static final int FLYING_WIRE       = 20002  ;
  public static final int FLYING_WIRE_E11   = 20003  ;
  public static final int FLYING_WIRE_E17   = 20004  ;
  public static final int FLYING_WIRE_02    = 20005  ;
  public static final int FLYING_WIRE_03    = 20006  ;
  public static final int FLYING_WIRE_04    = 20007  ;
  public static final int FLYING_WIRE_05    = 20008  ;
  public static final int SBD               = 20009  ;
  public static final int SBD_01            = 20010  ;
  public static final int SBD_02            = 20011  ;
  public static final int SBD_03            = 20012  ;
  public static final int SBD_04            = 20013  ;
  public static final int SYNC_LIGHT_PROTON = 20014  ;
  public static final int SYNC_LIGHT_PBAR   = 20015  ;
  /**
   * Plane codes sit in a separate range from the detector codes, so no plane code equals a
   * detector code.
   */
  public static final int HORIZONTAL        =  1025 ;
  public static final int VERTICAL          =  1026 ;
  public static final int LONGITUDINAL      =  1027 ;
  /**
   * 0.0/0.0 evaluates to NaN, so a test with Double.isNaN is needed, because NaN never equals
   * itself. ColumnWiseOSDAVariableTable.appendTable writes NaN as its no-data marker.
   */
  public static final double NO_DATA = 0.D/0.D;
  /**
   * -1.0/0.0 evaluates to negative infinity, which appendTable writes as its error marker.
   */
  public static final double ERROR_DATA = -1.D/0.D;
}
