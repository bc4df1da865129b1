/*
 * Holds the fixed layout of 20 driver stations and turns the flat readback arrays into per-view
 * arrays. getDeviceList builds the device names: 11 readings per station in station-then-POST
 * order, followed by one more name per station. getDataView assumes the first 220 values are those
 * readings, followed by 8 status words per station, and picks single bits out of the status words
 * with testBit. DrawingSetup objects are stored and looked up by key.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import java.util.HashMap;
import java.util.Vector;

public class Setup
{
 
  // Drive information
  public static String[] STATIONS = { "01","02","03","04","05","06","07","08","09","10",
                                      "11","12","13","14","15","16","17","18","19","20" };
  public static String[] POST = { "I","W","V","F1","R1","F2","R2","F3","R3","F4","R4" };

  // Status bit (1-based) and status word offset for each SS_NAMES entry
  public static String[] SS_NAMES = { "SS Driver Power Supply","SS Driver Gate Bias","Local/Remote",
     "Forward Power Fault","LCW Flow Falut","Reverse PowerFault","50V PS Interlock Fault",
     "Amp 1 Vdd Fault","Amp 1 Over-Temp","Amp 2 Vdd Fault","Amp 2 Over-Temp",
     "Amp 3 Vdd Fault","Amp 3 Over-Temp","Amp 4 Vdd Fault","Amp 4 Over-Temp" };
  /**
   * Bits are 1-based and offsets are 1-based within a station's 8 status words. For example, "Amp
   * 1 Vdd Fault" is bit 13 of the 8th word.
   */
  public static int[] SS_BITS  = {  3,  2,  1,  5, 14,  4,  4, 13,  9, 12,  8, 11,  7, 10,  6 };
  public static int[] SS_OFFS  = {  6,  6,  6,  8,  8,  8,  6,  8,  8,  8,  8,  8,  8,  8,  8 };

  // Analog channel names and units
  public static String[] AN_NAMES = { "PS_CUR","LCWFLW","PS_VLT","FWDPA1","REVPA1","FWDPA2","REVPA2",
           "FWDPA3","REVPA3","FWDPA4","REVPA4" };
  public static String[] AN_UNITS = { " Amps"," GPM"," Volts", " Watt", " Watt", " Watt", " Watt", " Watt",
                " Watt", " Watt", " Watt" };

  // Driver Setup
  public static String[] _N_NAMES = { "SS Driver Power Supply","SS Driver Gate Bias","Power Supply Current",
    "LCW Water Flow","Power Supply Voltage","Forward Power Amp 1","Reverse Power Amp 1",
    "Forward Power Amp 2","Reverse Power Amp 2","Forward Power Amp 3","Reverse Power Amp 3",
    "Forward Power Amp 4","Reverse Power Amp 4","Local/Remote","Fwd Power Fault","LCW Flow Fault",
    "Rev Power Fault","50V PS Interlock","Amp 1 Vdd Fault","Amp 1 Over-Temp Fault",
    "Amp 2 Vdd Fault", "Amp 2 Over-Temp Fault","Amp 3 Vdd Fault","Amp 3 Over-Temp Fault",
    "Amp 4 Vdd Fault","Amp 4 Over-Temp Fault" };

  /**
   * One entry per _N_NAMES item, in the same order, so both arrays must stay the same length.
   */
  public static int[] _N_TYPES = { 2,2,0,0,0,0,0,0,0,0,0,0,0,-1,1,1,1,1,1,1,1,1,1,1,1,1 };

  private HashMap drawings = new HashMap();

  public Setup() { }

  /**
   * Produces 20×11 = 220 entries such as "B:SD01I", then 20 entries such as "B:RF01MW", for 240 in
   * all.
   */
  public Vector getDeviceList()
  {
    Vector list = new Vector();
    try
    {
      for (int ii=0; ii<STATIONS.length; ii++)
      {
        for (int jj=0; jj<POST.length; jj++)
        {
          list.add(new String[] { "B:SD"+STATIONS[ii]+POST[jj],"0","0","2","1","2" });
        }
      }
      for (int ii=0; ii<STATIONS.length; ii++)
      {
        list.add(new String[] { "B:RF"+STATIONS[ii]+"MW","0","0","16","8","2" });
      }
    }
    catch (Exception ex){ ex.printStackTrace(); }
    return list;
  }

  public void addSetup(String key, DrawingSetup setup) { drawings.put(key,setup); }
  public DrawingSetup getSetup(String key) { return (DrawingSetup) drawings.get(key); }

  /**
   * Keys other than the three prefixes return the input arrays unchanged. Status lookups reach
   * index 220 + 8×19 + 7 = 379, so data and errors need at least 380 values.
   */
  public Object[] getDataView(String key, double[] data, int[] errors)
  {
    Object[] result = { data,errors };
 
    if (key.startsWith("DRIVER_SUMMARY"))
    {
      // The output is grouped by status name, then by station: 15×20 = 300 values.
      int size = SS_NAMES.length*STATIONS.length;
      int nn = STATIONS.length*POST.length;
      double[] vData = new double[size];
      int[] vErrors = new int[size];
      for (int ii=0; ii<SS_NAMES.length; ii++)
      {
        for (int jj=0; jj<STATIONS.length; jj++)
        {
          int k1 = STATIONS.length*ii + jj;
          // For example, ii=0 and jj=1 give k2 = 220 + 8 + 6 - 1 = 233, which is read at bit 3.
          int k2 = nn + 8*jj + SS_OFFS[ii] - 1;
          vData[k1] = testBit((int)data[k2],SS_BITS[ii]);
          vErrors[k1] = errors[k2];
        }
      }
      result = new Object[] { vData,vErrors };
    }
    else if (key.startsWith("ANALOG_SUMMARY"))
    {
      // analog summary uses the raw data unchanged
    }
    else if (key.startsWith("DRIVER:"))
    { 
      // The number after "DRIVER:" is a 0-based station index, so "DRIVER:0" is station "01".
      int jj = Integer.parseInt(key.split(":")[1]);
      int nn = STATIONS.length*POST.length;
      int size = _N_NAMES.length;
      double[] vData = new double[size];
      int[] vErrors = new int[size];
      // Slots 0 and 1 take the first two status bits, matching the first two _N_NAMES entries.
      for (int ii=0; ii<2; ii++) 
      {
        int k1 = ii;
        int k2 = nn + 8*jj + SS_OFFS[ii] - 1;
        vData[k1] = testBit((int)data[k2],SS_BITS[ii]);
        vErrors[k1] = errors[k2];
      }

      for (int ii=0; ii<POST.length; ii++)
      {
        // Slots 2 to 12 take the station's 11 analog readings.
        vData[2 + ii] = data[POST.length*jj + ii];
        vErrors[2 + ii] = errors[POST.length*jj + ii];
      }

      for (int ii=2; ii<SS_NAMES.length; ii++)
      {
        // The remaining status bits fill slots 13 to 25. For example, ii=2 maps to slot 13,
        // "Local/Remote".
        int k1 = POST.length + 2 + ii - 2;
        int k2 = nn + 8*jj + SS_OFFS[ii] - 1;
        vData[k1] = testBit((int)data[k2],SS_BITS[ii]);
        vErrors[k1] = errors[k2];
      }
      result = new Object[] { vData,vErrors };
    }

    return result;
  }

  public static double testBit(int mask, int bit)
  {
    // Both operands are cast to short, which holds bits 1 to 15; all SS_BITS values are 14 or
    // less. For example, testBit(4,3) gives 4 & 4, so the result is 1.
    return ( (((short) Math.pow(2,(bit-1))) & ((short) mask)) != 0 ) ? 1 : 0;
  }

  /**
   * Station is a 0-based index, so psOnDevice(0) gives "B:BC01F8".
   */
  public static String psOnDevice(int station)   { return "B:BC"+STATIONS[station]+"F8"; }
  public static String psResetDevice(int station)   { return "B:BC"+STATIONS[station]+"F9"; }
  public static String biasOnDevice(int station) { return "B:BC"+STATIONS[station]+"FB"; } 
  public static String biasResetDevice(int station) { return "B:BC"+STATIONS[station]+"FC"; }
  public static String driverResetDevice(int station){ return "B:BC"+STATIONS[station]+"FA"; }
}
