package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.DebugPrint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title: OSDAVariable36BunchData </p>
 * <p>Description:Puts together the individual OSDA var values (0 based) and
 * does some bunch based statistics.
 * Bunches start from 0-35, but translation routines are suppled for CDF and DO
 * (due to colliding bunch required)
 * </p>
 */

public class OSDAVariable36BunchData
{

   /**
    * ourName is static and every constructor reassigns it, so it holds the simple class name of
    * the most recently built instance, subclasses included. It is null until the first
    * construction.
    */
   protected static String ourName;
   protected static int debug = 0;

   public static final int TEVATRON   = 30011;

   public static final int DEFAULT_DETECTOR =        0;
   public static final int SYNC_LIGHT       =    20001;
   public static final int FLYING_WIRE      =    20002;
   public static final int FLYING_WIRE_E11  =    20003;
   public static final int FLYING_WIRE_E17  =    20004;
   public static final int FLYING_WIRE_02   =    20005;
   public static final int FLYING_WIRE_03   =    20006;
   public static final int FLYING_WIRE_04   =    20007;
   public static final int FLYING_WIRE_05   =    20008;
   public static final int SBD              =    20009;
   public static final int SBD_01           =    20010;
   public static final int SBD_02           =    20011;
   public static final int SBD_03           =    20012;
   public static final int SBD_04           =    20013;
   public static final int SYNC_LIGHT_PROTON    =    20014;
   public static final int SYNC_LIGHT_PBAR      =    20015;

   public final static double PROTON_MASS = 0.938272; //[GeV/c^2]

   public final static double ACCUMULATOR_BETAGAMMA = 9.323825;
   /**
    * Equals sqrt((E/m)^2 - 1) using TEVATRON_ENERGY and PROTON_MASS: 979.526333 / 0.938272 gives
    * gamma 1043.96842, and beta*gamma is then 1043.96794.
    */
   public final static double TEVATRON_BETAGAMMA    = 1043.9679386236132;

   public final static int NUMBER_OF_BUNCHES = 36;

   public final static int COLLIDING_BUNCH_SHIFT_CDF = 24;
   public final static int COLLIDING_BUNCH_SHIFT_D0  = 12;

   public final static double TEVATRON_F0 = 47713.0;

   public final static double TEVATRON_BETA_STAR_CDF = 31.4891;
   public final static double TEVATRON_BETA_STAR_D0 = 32.97168;
   public final static double TEVATRON_ENERGY =  979.526333; //Gev

   //Plane defs
   final static public int HORIZONTAL = 1025;
   final static public int VERTICAL = 1026;
   final static public int LONGITUDINAL = 1027;

   /**
    * computeStats skips NaN entries, so a bunch marked NO_DATA takes no part in the average or the
    * sigma.
    */
   public final static double NO_DATA = Double.NaN;
   /**
    * computeStats stores this value when there are too few usable entries for the average or the
    * sigma.
    */
   public final static double ERROR_DATA = Double.NEGATIVE_INFINITY;

   protected double[] bunchOSDAVariableValues;
   protected int[]    bunchOSDAVariableQuality;
   protected double   bunchOSDAVariableAverage;
   protected double   bunchOSDAVariableSigma;
   protected String OSDAVariableName;

   protected long theDate;
   protected int theSetNumber;

   /**
    * Supplies the colliding bunch shift for CDF or D0
    * @param isCDF true for CDF, false for D0
    * @return the bunch shift
    */
   public static int getBunchShift(boolean isCDF )
   {
      if(isCDF) return COLLIDING_BUNCH_SHIFT_CDF;
      else return  COLLIDING_BUNCH_SHIFT_D0;
   }

   /***
    * Supplies the pbar bunch number which collides with a given proton bunch
    * @return{int} returns the pbar bunch number
    */
   public static int getPBarBunchNumber(boolean isCDF, int protonBunchNumber)
   {
      // Example with a bunch count of 36: CDF proton bunch 20 gives 20 + 24 = 44, which wraps to
      // pbar bunch 8; D0 bunch 20 gives 32 with no wrap. Only sums above the count wrap, so proton
      // bunches 1..36 map into 1..36.
      int shift = getBunchShift( isCDF);
      int pbarBunch = shift + protonBunchNumber;
      if( pbarBunch > Constants.getDefaultNumBunches()) pbarBunch -= Constants.getDefaultNumBunches();
      return pbarBunch;
   }

   protected static String datePattern= "yyyy MM dd HHmm ss";
   protected static  SimpleDateFormat sdFormat = new SimpleDateFormat(datePattern);

   public OSDAVariable36BunchData()
   {
      // Keeps the text after the last dot; for a class with no package, lastIndexOf gives -1 and
      // the full name is kept.
      String fullName = getClass().getName();
      ourName = fullName.substring(fullName.lastIndexOf(".")+1);
      // The arrays are sized once from Constants, and every loop in this class runs to that same
      // count, so the count must not change after construction.
      bunchOSDAVariableValues = new double[Constants.getDefaultNumBunches()];
      bunchOSDAVariableQuality = new int[Constants.getDefaultNumBunches()];
      bunchOSDAVariableAverage = Double.NaN;
      bunchOSDAVariableSigma = Double.NaN;
      OSDAVariableName = null;
      theDate = -1;
      theSetNumber = -1;
      DebugPrint.print(100, this);
   }


   /**
    * Copy Constructor
    * @param ed BunchOSDAVariableData
    */
   public OSDAVariable36BunchData(OSDAVariable36BunchData ed)
   {
      // Values are read through ed's getters, so a subclass that overrides them decides what is
      // copied. Average and sigma are copied as they are, not recomputed.
      this();
      for(int i =0; i < Constants.getDefaultNumBunches(); i++)
      {
         bunchOSDAVariableValues[i] = ed.getBunchDataValue(i);
         bunchOSDAVariableQuality[i] = ed.getBunchDataQuality(i);
      }
      bunchOSDAVariableAverage = ed.getBunchDataAverage();
      bunchOSDAVariableSigma = ed.getBunchDataSigma();
      OSDAVariableName = ed.getOSDAVariableName();
      theDate = ed.getDate();
      theSetNumber = ed.getSetNumber();
   }

   @Override
   public String toString()
   {
      StringBuffer text = new StringBuffer(1000);
      text.append("\n");
      text.append(ourName + ": OSDA variable name:");
      text.append(" "+ OSDAVariableName);
      text.append(" from original set " + theSetNumber + " dated " + sdFormat.format(new Date(theDate)));
      text.append("\n");
      // The per-bunch lines are added only when DebugPrint allows level 20.
      if (DebugPrint.shouldPrint(20))
      {
         for (int i = 0; i < Constants.getDefaultNumBunches(); i++)
         {
            text.append(ourName + ": Bunch " + i + " OSDAVariableData  " +
                        bunchOSDAVariableValues[i] + "\n");
         }
      }
      text.append("\n");
      text.append(ourName + ": BunchOSDAVariableAverage " +
                  getBunchDataAverage() + "\n");
      text.append(ourName + ": BunchOSDAVariableSigma   " +
                  getBunchDataSigma() + "\n");
      return text.toString();
   }

   /**
    * Copies the given values into the bunch data and recomputes the statistics
    * @param argBunchDataValues
    */
   public void setBunchDataValues(double[] argBunchDataValues)
   {
      // Loops over the argument's length. A longer array throws ArrayIndexOutOfBoundsException; a
      // shorter one leaves the remaining bunches unchanged, and those old values still count in
      // the statistics.
      for (int ib = 0; ib < argBunchDataValues.length; ib++)
      {
         bunchOSDAVariableValues[ib] =
               argBunchDataValues[ib];
      }
      computeStats();
   }

   /**
    * public void computeStats() - works out the average and sigma of the bunch
    * data.
    */
   public void computeStats()
   {
      double sum = 0.0;
      double sum2 = 0.0;
      double nb = 0.0;
      // NaN bunches are left out, but infinite values are not and carry into both results.
      for (int i = 0; i < Constants.getDefaultNumBunches(); i++)
      {
         double e = bunchOSDAVariableValues[i];
         if (!Double.isNaN(e))
         {
            sum += e;
            sum2 += e * e;
            nb += 1.0;
         }
      }
      if (nb > 0)
      {
         bunchOSDAVariableAverage = sum / nb;
      }
      else
      {
         bunchOSDAVariableAverage = Double.NEGATIVE_INFINITY;
      }

      if (nb > 1)
      {
         // Sample standard deviation with n - 1. For values 1, 2, 3: sum 6, sum of squares 14,
         // average 2, sigma sqrt((14 - 3*4) / 2) = 1.
         bunchOSDAVariableSigma = StrictMath.sqrt( (sum2 -
               nb * bunchOSDAVariableAverage *
               bunchOSDAVariableAverage) /
                                  (nb - 1));
      }
      else
      {
         bunchOSDAVariableSigma = Double.NEGATIVE_INFINITY;
      }
   }

   /**
    * public double[] getBunchDataValues() - supplies the double[] with the bunch data
    * @return double[] with the bunch data
    */
   public double[] getBunchDataValues()
   {

      // Returns the internal array, so writes through it change this object without updating
      // average and sigma.
      return bunchOSDAVariableValues;
   }

   /**
    * Get the data value in NUM bucket position (0 bucket)
    * @param nn int
    * @return double
    */
   public double getBunchDataValue(int nn)
   {
      return bunchOSDAVariableValues[nn];
   }

   /**
    * public double getBunchDataAverage() - gets the average
    * @return double
    */
   public double getBunchDataAverage()
   {
      return bunchOSDAVariableAverage;
   }

   /**
    * public double getBunchDataSigma() - gets the standard deviation
    * @return double
    */
   public double getBunchDataSigma()
   {
      return bunchOSDAVariableSigma;
   }

   /**
    * public int[] getBunchDataQuality() - Array of status
    * @return int[]
    */
   public int[] getBunchDataQuality()
   {

      // Returns the internal array, so writes through it go straight into this object.
      return bunchOSDAVariableQuality;
   }

   /**
    * Get the data Quality in NUM bucket position (0 bucket)
    * @param nn int
    * @return int
    */
   public int getBunchDataQuality(int nn)
   {
      return bunchOSDAVariableQuality[nn];
   }

   /**
    * public void setBunchDataQuality(int[] argBunchDataQuality) - set the bunch
    * data quality
    * @param argBunchDataQuality int[]
    */
   public void setBunchDataQuality(int[] argBunchDataQuality)
   {
      // Follows the same length rule as setBunchDataValues; the statistics are not touched.
      for (int ib = 0; ib < argBunchDataQuality.length; ib++)
      {
         bunchOSDAVariableQuality[ib] =
               argBunchDataQuality[ib];
      }
   }

   /**
    * Get the simple class name of this object
    * @return String
    */
   public static String getOurName()
   {
      return ourName;
   }

    /**
    * Get the Acnet variable name for this object
    * @return String
    */
   public String getAcnetVariableName()
   {
      // Shares OSDAVariableName with the OSDA getter and setter, so the Acnet name and the OSDA
      // name are always the same value.
      return OSDAVariableName;
   }

    /**
    * Set the Acnet variable name for this object
    * @param argAcnetVariableName String
    */
   public void setAcnetVariableName(String argAcnetVariableName)
   {
      this.OSDAVariableName = argAcnetVariableName;
   }

   /**
    * Get the OSDA variable name for this object
    * @return String
    */
   public String getOSDAVariableName()
   {
      return OSDAVariableName;
   }

   /**
    * Set the OSDA variable name for this object
    * @param argOSDAVariableName String
    */
   public void setOSDAVariableName(String argOSDAVariableName)
   {
      this.OSDAVariableName = argOSDAVariableName;
   }

   public long getDate() {return theDate;}
   public void setDate(long v) { theDate = v;}

   public int getSetNumber() {return theSetNumber;}
   public void setSetNumber(int v) { theSetNumber = v;}

   /**
    * Test versus nominal pattern
    */
   public static void main(String[] args)
   {
      for( int i =1; i <= 36; i++)
         System.out.println("Proton bunch (DEFAULT) "+i+": CDF: "+
            getPBarBunchNumber(true, i  ) + ", DO: "+
            getPBarBunchNumber(false, i ) );

      // Adds one to the proton bunch before the lookup and subtracts one from the result, printing
      // the table with that offset on both sides.
      for( int i =1; i <= 36; i++)
         System.out.println("Proton bunch (MODIFIED) "+i+": CDF: "+
            (getPBarBunchNumber(true, i  + 1)-1) + ", DO: "+
               (getPBarBunchNumber(false, i + 1)-1) );
   }
}
