/*
 * Defines the vertical separator group as a Group subclass. initGroup hands an id-and-name table
 * and sixteen card names to inherited helpers, and readCalcDb replaces the inherited version with
 * two direct queries. The first loads the group's crg_value rows in parameter order into
 * chCalcList, and the second reads crg_ch_calc_saved into chCalcSaved. SQLExceptions from either
 * query are printed through Util.pln and stored in collectionException, and the second query runs
 * even when the first fails.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;

/*
 * Vertical separator group
 */

public class VertSeps extends Group
   {
   /**
    * Each value equals the id paired with the matching name in PHYSICS_PARAMS; for example,
    * VER_B48 is 8, beside "B48VER".
    */
   public final static int VER_B11 = 1;
   public final static int VER_C17 = 2;
   public final static int VER_C49 = 3;
   public final static int VER_D11 = 4;
   public final static int VER_A17 = 5;
   public final static int VER_A49 = 6;
   public final static int VER_D17 = 7;
   public final static int VER_B48 = 8;

   /**
    * Each row pairs an Integer id with a name, and the rows are grouped by location letter (B, C,
    * D, A), not sorted by id.
    */
   private final static Object[][] PHYSICS_PARAMS =
      {
      { new Integer( 1 ), "B11VER"},
      { new Integer( 8 ), "B48VER"},
      { new Integer( 2 ), "C17VER"},
      { new Integer( 3 ), "C49VER"},
      { new Integer( 4 ), "D11VER"},
      { new Integer( 7 ), "D17VER"},
      { new Integer( 5 ), "A17VER"},
      { new Integer( 6 ), "A49VER"}
      };

   private final static String C_B1SVP = "C:B1SVP";
   private final static String C_B1SVM = "C:B1SVM";
   private final static String C_B4SVP = "C:B4SVP";
   private final static String C_B4SVM = "C:B4SVM";
   private final static String C_C7SVP = "C:C7SVP";
   private final static String C_C7SVM = "C:C7SVM";
   private final static String C_C4SVP = "C:C4SVP";
   private final static String C_C4SVM = "C:C4SVM";
   private final static String C_D1SVP = "C:D1SVP";
   private final static String C_D1SVM = "C:D1SVM";
   private final static String C_D7SVP = "C:D7SVP";
   private final static String C_D7SVM = "C:D7SVM";
   private final static String C_A7SVP = "C:A7SVP";
   private final static String C_A7SVM = "C:A7SVM";
   private final static String C_A4SVP = "C:A4SVP";
   private final static String C_A4SVM = "C:A4SVM";
   /**
    * Holds two names per location, the P name before the M name, in the same B, C, D, A order as
    * PHYSICS_PARAMS.
    */
   private final static String[] CARD_NAMES =
      { C_B1SVP, C_B1SVM, C_B4SVP, C_B4SVM, C_C7SVP, C_C7SVM, C_C4SVP, C_C4SVM,
        C_D1SVP, C_D1SVM, C_D7SVP, C_D7SVM, C_A7SVP, C_A7SVM, C_A4SVP, C_A4SVM };

   /**
    * getNumCalcParams reports this as the expected count of ch-calc values.
    */
   protected final int NUM_CH_CALC_PARAMS = 6;

   public VertSeps( int fileNumber, int id, String name )
      {
      super( fileNumber, id, name );
      hasCopyFtoG = true;
      }

   @Override
   protected void initGroup( )
      {
      Util.pln( "In VertSeps.initGroup..." );
      addToPhysics( PHYSICS_PARAMS );
      addToCards( CARD_NAMES );
      }

   @Override
   protected void readCalcDb( )
      {
      if ( debug ) Util.pln( "In VertSeps.readCalcDb()...NUM_CH_CALC_PARAMS = " + NUM_CH_CALC_PARAMS );
      if ( debug ) Util.pln( "Fetching Ch Calc constants from db");
      // Sorting by crg_parm_id makes the list position follow parameter order. Rows replace
      // chCalcList's contents, and their count is not checked against NUM_CH_CALC_PARAMS.
      String query = "SELECT crg_value" +
                     " FROM appdb.crgowner.crg_ch_calc" +
                     " WHERE crg_file_number = " + this.fileNumber +
                     " AND crg_group_id = " + this.id +
                     " ORDER BY crg_parm_id";
      try
         {
         CachedResultSet rset = DbServer.Constants.ADBS.executeQuery( query );
         // The list is cleared only after executeQuery returns, so if the query throws, the
         // previous values stay; an exception after this point leaves a partial list.
         chCalcList.clear( );
         while ( rset.next( ) )
            {
            chCalcList.add( new Double( rset.getDouble( 1 ) ) );
            }
         rset.close( );
         }
      catch (SQLException ex)  //end try
         {
         collectionException = ex;
         Util.pln( "In VertSeps.readDb(), error reading ch_calc data from db for group = " + id + "\n" + ex );
         Util.pln( "query = " + query );
         }
      // Each row found overwrites chCalcSaved, so the last row wins; with no row or a failed query
      // the field keeps its earlier value.
      query = "SELECT crg_ch_calc_saved" +
              " FROM appdb.crgowner.crg_group" +
              " WHERE crg_file_number = " + this.fileNumber +
              " AND crg_group_id = " + this.id;
      try
         {
         CachedResultSet rset = DbServer.Constants.ADBS.executeQuery( query );
         while ( rset.next( ) )
            {
            chCalcSaved = rset.getInt( 1 );
            }
         rset.close( );
         }
      catch (SQLException ex)  //end try
         {
         collectionException = ex;
         Util.pln( "In VertSeps.readDb(), error reading ch_calc data from db for group = " + id + "\n" + ex );
         Util.pln( "query = " + query );
         }
      }

   @Override
   public int getNumCalcParams( )  { return NUM_CH_CALC_PARAMS; }
   }
