/*
 * Reads one aperture scan from the "adbs" database server, with all the work done in the
 * constructor. It first reads a header row for the period, section, date, description, horizontal
 * and vertical position ranges and point counts. It then reads data rows into two fixed 20 by 20
 * charge grids. Positions along each axis are spaced evenly across the header range. Each grid has
 * negative readings set to zero and is then scaled to percent of its own largest value, and the
 * accessors only hand back these finished results.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Arrays;

// Connect to database, read raw data

public class APScanReadDB
{
   // number of data points along X and Y
   private int maxXSlots;
   /**
    * Both counts come from the header's Hpoints and Vpoints columns, and the arrays below hold 20
    * entries per axis, so a count above 20 makes the constructor throw an
    * ArrayIndexOutOfBoundsException.
    */
   private int maxYSlots;
   
   // starting and ending locations
   private double xMin;
   private double xMax;
   private double yMin;
   private double yMax;
   
   // maximum measurement values
   private double aMax;
   private double bMax;
   
   // raw data
   private double chargeA[][];
   /**
    * Grids are indexed [x][y], and after construction each cell holds a percent of its grid's
    * maximum rather than a raw charge.
    */
   private double chargeB[][];
   
   // locations
   private double valueX[];
   private double valueY[];
   
   // temporary measurement variables
   private double aVal;
   private double bVal;
   
   // miscellaneous
   private String date;
   private String description;
   private int period;
   private int section;
   
   // table names may be modified for postgreSql
   private final String query1;
   private final String query2;
   private final String query1_P;
   private final String query2_P;
   
   /**
    * The condition is a SQL fragment appended after "where " in both queries, for example "
    * dataset=7 and period=3 and section=1" as built by ApScanDirView, and SQLException from either
    * query propagates to the caller.
    */
   public APScanReadDB(final String condition)
         throws SQLException
   {
      query1 = "select * from appdb.scanowner.PA4206ApScanDataSet where ";
      query2 = "select * from appdb.scanowner.PA4206ApScanData where ";
      query1_P = "select * from scanowner.PA4206ApScanDataSet where ";
      query2_P = "select * from scanowner.PA4206ApScanData where ";
      
      // Sizes are fixed at 20 whatever the header says, so cells beyond the header counts stay
      // 0.0.
      valueX = new double[20];
      valueY = new double[20];
      
      chargeA = new double[20][];
      chargeB = new double[20][];
      
      for (int i = 0; i < 20; i++)
      {
         chargeA[i] = new double[20];
         chargeB[i] = new double[20];
      }
      
      // Read the basic header information
      String qStr = query1_P + condition; 
      CachedResultSet results = DbServer.getDbServer("adbs").executeQuery(qStr);
      results.next();
      period = results.getInt("period");
      section = results.getInt("section");
      date = results.getString("date");
      description = results.getString("description");
      
      // Get the starting and ending locations
      xMin = results.getDouble("HMinPos");
      xMax = results.getDouble("HMaxPos");
      yMin = results.getDouble("VMinPos");
      yMax = results.getDouble("VMaxPos");
      
      maxXSlots = results.getInt("Hpoints");
      maxYSlots = results.getInt("Vpoints");

      // For example xMin -10, xMax 10 and Hpoints 5 give an increment of 5.0 and positions -10,
      // -5, 0, 5, 10; with a single point the divisor is zero, but the loop below then never adds
      // the increment.
      final double xIncrement = (xMax-xMin)/(maxXSlots - 1);
      final double yIncrement = (yMax-yMin)/(maxYSlots - 1);

      // build the evenly spaced locations from the header range
      valueX[0] = xMin;
      valueY[0] = yMin;
      
      for (int i = 1; i < maxXSlots; i++)
      {
         valueX[i] = valueX[i-1] + xIncrement;
      }
      for (int i = 1; i < maxYSlots; i++)
      {
         valueY[i] = valueY[i-1] + yIncrement;
      }
      
      // Now, get the actual data
      String q2Str = query2_P + condition;
      CachedResultSet resultsdata = DbServer.getDbServer("adbs").executeQuery(q2Str);
      // Row n lands at [n / maxYSlots % maxXSlots][n % maxYSlots], so y varies fastest, and rows
      // beyond maxXSlots*maxYSlots wrap around and overwrite from [0][0]; with maxYSlots 4, row 6
      // goes to [1][2].
      int i = 0, j = 0;
      while (resultsdata.next())
      {
         aVal = resultsdata.getDouble("ChargeA");
         resultsdata.getString("ChargeA");
         bVal = resultsdata.getDouble("ChargeB");
         resultsdata.getString("ChargeB");
         
         // Negative readings are set to 0.0
         if (aVal < 0.0)
         {
            aVal = 0.0;
         }
         
         if (bVal < 0.0)
         {
            bVal = 0.0;
         }
         
         chargeA[i][j] = aVal;
         chargeB[i][j] = bVal;
         
         j++;
         j %= maxYSlots;
         if (j == 0)
         {
            i++;
            i %= maxXSlots;
         }
      }
      // The corner cell is forced to zero before the maximum search, so it never sets the maximum
      // and scales to 0.
      chargeA[0][0] = 0.0;
      chargeB[0][0] = 0.0;

      // Double.MIN_VALUE is the smallest positive double; since every cell is already
      // non-negative, an all-zero grid leaves it as the maximum and scaling then yields 0 rather
      // than a division by zero.
      bMax = Double.MIN_VALUE;
      aMax = Double.MIN_VALUE;

      // Find the maximum values before scaling
      for (i = 0; i < maxXSlots; i++)
      {
         for (j = 0; j < maxYSlots; j++)
         {
            if (chargeA[i][j] > aMax)
            {
               aMax = chargeA[i][j];
            }
            if (chargeB[i][j] > bMax)
            {
               bMax = chargeB[i][j];
            }
         }
      }

      // Scale to absolute maximum for direct comparison
      for (i = 0; i < maxXSlots; i++)
      {
         for (j = 0; j < maxYSlots; j++)
         {
            if (chargeA[i][j] < 0.0)
            {
               chargeA[i][j] = 0.0;
            }
            else
            {
               // For example a reading of 3.0 with aMax 12.0 becomes 25.0, and the largest cell
               // becomes 100.0.
               chargeA[i][j] = (chargeA[i][j]/aMax)*100.0;
            }

            if (chargeB[i][j] < 0.0)
            {
               chargeB[i][j] = 0.0;
            }
            else
            {
               chargeB[i][j] = (chargeB[i][j]/bMax)*100.0;
            }
         } // for j
      } // for i
   }
   
   public int xBins()
   {
      return maxXSlots;
   }
   
   public int yBins()
   {
      return maxYSlots;
   }
   
   public float xMin()
   {
      return (float)xMin;
   }
   
   public float xMax()
   {
      return (float)xMax;
   }
   
   public float yMin()
   {
      return (float)yMin;
   }
   
   public float yMax()
   {
      return (float)yMax;
   }
   
   public float chargeAMax()
   {
      // Returns the raw maximum found before scaling, which is the charge that 100 percent in the
      // grid stands for.
      return (float)aMax;
   }
   
   public float chargeBMax()
   {
      return (float)bMax;
   }
   
   /**
    * i is the x index and j the y index; indexes up to 19 do not throw, but only those below xBins
    * and yBins hold scan data.
    */
   public double scanDataA(final int i, final int j)
   {
      return chargeA[i][j];
   }
   
   public double scanDataB(final int i, final int j)
   {
      return chargeB[i][j];
   }
   
   public double getXat(final int i)
   {
      return valueX[i];
   }
   
   public double getYat(final int j)
   {
      return valueY[j];
   }
   
   /**
    * Copies only the filled positions, so the result has xBins entries and changes to it do not
    * reach this object.
    */
   public double[] getXvals()
   {
      return Arrays.copyOf(valueX, maxXSlots);
   }
   
   public double[] getYvals()
   {
      return Arrays.copyOf(valueY, maxYSlots);
   }
   
   public String getScanDate()
   {
      return date;
   }
   
   public String getScanDesc()
   {
      return description;
   }
   
   public int getScanPeriod()
   {
      return period;
   }
   
   /**
    * A section of -1 means short; any other value counts as long, matching the 1 or -1 that
    * ApScanDirView puts in the condition.
    */
   public boolean isLongSection()
   {
      if (section == -1)
      {
         return false;
      }
      else
      {
         return true;
      }
   }
}
