/*
 * Static lookups that turn ACNET device names, device indexes and property indexes into database
 * facts: device index, name, description, ssdn bytes, maximum size, trunk and node, plus a scaling
 * object and a node name. Each query method sends one SQL statement through ADBS and reads the
 * first column of the first row. On a SQL error or an unusable row count, it prints the stack
 * trace, posts red severe messages through HINSTimerPlotMessage and returns a sentinel (0, "",
 * null or -1) instead of throwing. Callers must therefore check for these sentinels.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.sql.SQLException;

/**
 * ADBS is not declared here, so it comes from the implemented DbServer.Constants interface, which
 * every query method depends on.
 */
public class AcnetDeviceDBUtil
  implements DbServer.Constants
{
  /**
   * Slot positions in the two-element array returned by getTrunkNode, so callers can index it
   * without hard-coded 0 and 1.
   */
  public final static int ACNETTRUNKINDEX   = 0;   // Array Index in trunk/node arrays for trunk
  public final static int ACNETNODEINDEX    = 1;   // Array Index in trunk/node arrays for node
  /*
   *  Method to convert ACNet device name to device index
   */
  public static int nameToDi(String name)
  {
    String nameT = new String(name);
    // Trimming lets a padded name such as "  X " match the stored "X".
    nameT = nameT.trim();
    CachedResultSet result;
    try {
     // The name goes through SQLQuote because it is text; the integer di and pi values in the
     // other queries are concatenated directly.
     result = ADBS.executeQuery("SELECT di FROM accdb.dbo.device WHERE name = "
                               + DbServer.SQLQuote(nameT));
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      String s1 = "SQL error on name to di conversion ";
      HINSTimerPlotMessage.severe(s1,Color.red,false);
      s1 = "   " + ex.getMessage();
      HINSTimerPlotMessage.severe(s1,Color.red,false);
      // Callers get 0 both for a SQL failure and for an unknown name, so 0 must be treated as "no
      // device".
      return 0;
    }
    // An empty result means the name is unknown. If several rows come back, only the first is
    // used.
    if (result.size() < 1)
    {
      String s1 =  nameT + " is a Bad device";
      HINSTimerPlotMessage.severe(s1,Color.red,false);
      return 0;
    }
    result.first();
    int di = result.getInt(1);
    return di;
  }
  /*
   *  Method to convert ACNet device index to device name
   */
  public static String diToName(int di)
  {
    CachedResultSet result;
    try {
     result = ADBS.executeQuery("SELECT name FROM accdb.dbo.device WHERE di = " + di);
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      String s = "SQL error on di to name conversion ";
      HINSTimerPlotMessage.severe(s,Color.red,false);
      s = "   " + ex.getMessage();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      // An empty string is the failure value for every String lookup in this class.
      return "";
    }
    if (result.size() < 1)
    {
      String s =  "di = " + di + " is a Bad device";
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return "";
    }
    result.first();
    String name = result.getString(1);
    return name;
  }
  /*
   *  Method to get a devices ssdn array
   */
  public static byte[] getSSDN(int di, int pi, String devName)
  {
    CachedResultSet result;
    try {
     result = ADBS.executeQuery("SELECT ssdn FROM accdb.dbo.property WHERE di = " + di + " AND pi = " + pi);
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      String s = "SQL error on reading ssdn for " + devName;
      HINSTimerPlotMessage.severe(s,Color.red,false);
      s = "   " + ex.getMessage();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return null;
    }
    // A (di, pi) pair must map to exactly one property row. Zero or duplicate rows both yield
    // null, and the message reports the row count seen.
    if (result.size() != 1)
    {
      String s = "Bad ssdn for Device " + devName + "   Read Size was " + result.size();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return null;
    }
    result.first();
    // The raw ssdn bytes are returned as stored, with no length check.
    return result.getBytes(1);    
  }
  /*
   *  Method to get the devices maximum size
   */
  public static int getDeviceMaxSize(int di, int pi, String devName)
  {
    CachedResultSet result;
    try {
     result = ADBS.executeQuery("SELECT size FROM accdb.dbo.property WHERE di = " + di + " AND pi = " + pi);
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      String s ="SQL error on reading maximum size for device " + devName;
      HINSTimerPlotMessage.severe(s,Color.red,false);
      s = "   " + ex.getMessage();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      // -1 separates failure from any real size, including 0.
      return -1;
     }
    if (result.size() != 1)
    {
      String s =  "Bad Maximum Size for Device " + devName + "    Read Size was " + result.size();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return -1;
    }
    result.first();
    int maxSize = result.getInt(1);
    return maxSize; 
  }
  /*
   *  Method to get a devices Scaling object
   */
  static public Scalable getScaling(int di, int pi, String devName)
  {
    Scalable scale;
    try
    {
      // Only AcnetException is caught and turned into a null return; any other exception
      // propagates to the caller.
      scale  = ScalingFactory.getScaling(di,pi);
    }
    catch (AcnetException e)
    {
      e.printStackTrace();
      String s = "Error in getting scaling for device " + devName;
      HINSTimerPlotMessage.severe(s,Color.RED,false);
      s = "   " + e.getMessage();
      HINSTimerPlotMessage.severe(s,Color.RED,false);
     return null;
    }
    return scale;
  }
  /*
   *  Method to get a Device ot Property description from the master database
   */
  public static String getDeviceDescription(String name)
  {
    String nameT = new String(name);
    nameT = nameT.trim();
    // A blank name returns "" immediately, with no query and no error message, unlike nameToDi.
    if (nameT.length() <= 0) return "";
    CachedResultSet result;
    try {
     result = ADBS.executeQuery("SELECT description FROM accdb.dbo.device WHERE name = "
                               + DbServer.SQLQuote(nameT));
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      String s1 = "SQL error on getting Acnet Device Description ";
      HINSTimerPlotMessage.severe(s1,Color.red,false);
      s1 = "   " + ex.getMessage();
      HINSTimerPlotMessage.severe(s1,Color.red,false);
      return "";
    }
    if (result.size() < 1)
    {
      String s1 =  nameT + " is a Bad device";
      HINSTimerPlotMessage.severe(s1,Color.red,false);
      return "";
    }
    result.first();
    return result.getString(1);
  }
  /*
   *  Method to get a Device ot Property description from the master database
   */
  public static String getDeviceDescription(int di)
  {
    CachedResultSet result;
    try {
     // This overload looks up the description by index, so it needs no trimming or quoting, but it
     // shares the same failure path as the name version.
     result = ADBS.executeQuery("SELECT description FROM accdb.dbo.device WHERE di = "
                               + di);
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      String s = "SQL error on getting Acnet Device Description ";
      HINSTimerPlotMessage.severe(s,Color.red,false);
      s = "   " + ex.getMessage();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return "";
    }
    if (result.size() < 1)
    {
      String s =  "di = " + di + " is a Bad device";
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return "";
    }
    result.first();
    return result.getString(1);
  }
  /*
   * Method to get a devices Trunk and Node numbers
   */
  static public short[] getTrunkNode(int di, int pi, String devName)
  {
    CachedResultSet result;
    try {
      result = ADBS.executeQuery("SELECT trunk , node FROM accdb.dbo.property WHERE di = "
                                     + di + " AND pi = " + pi);
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
      String s = "SQL error on reading trunk and node for device " + devName;
      HINSTimerPlotMessage.severe(s,Color.red,false);
      s = "   " + ex.getMessage();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return null;
    }
    if (result.size() != 1)
    {
      String s = "Bad trunk ,node for device " + devName+ "    Read Size was " + result.size();
      HINSTimerPlotMessage.severe(s,Color.red,false);
      return null;
    }
    result.first();
    // Trunk goes to ret[0] and node to ret[1], following the index constants above.
    short[] ret = new short[2];
    // The int-to-short cast keeps only the low 16 bits. For example, a stored 70000 would come
    // back as 4464.
    ret[ACNETTRUNKINDEX] = (short)result.getInt(1);
    ret[ACNETNODEINDEX]  = (short)result.getInt(2);
    return ret;
  }
  /*
   *  Method to convert a trunk and node to an acnet name.
   */
  static public String getAcnetNodeName(short trunk, short node)
  {
     // The pair from getTrunkNode can be passed here as ret[ACNETTRUNKINDEX] and
     // ret[ACNETNODEINDEX]. No database query is made; AcnetNodeTables does the lookup.
     return AcnetNodeTables.getAcnetName(trunk,node);
  }
}
