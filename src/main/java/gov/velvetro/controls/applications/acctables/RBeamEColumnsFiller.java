/*
 * Computes derived per-shot cells for five columns (130, 131, 142, 194, 195) of a database table
 * and writes them back to the same table. The constructor builds a map from column number to a
 * functor formula containing the placeholders _shot_, _minus_shot_ and _rec_shot_. run() clears
 * the results, then compute() substitutes each shot into every formula, evaluates it and stores
 * the value as a string keyed by {shot, column}; save() then replaces those rows in the table and
 * the AIDA export follows. Most formulas divide by column 32, which UserColumn reads from the
 * table rather than computing here. Once a run is interrupted, write2db is cleared so that nothing
 * is saved or exported.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.comparators.IntArrayComparator;
import gov.velvetro.controls.tools.functors.AbstractFunctor;
import gov.velvetro.controls.tools.functors.FUtils;
import gov.velvetro.controls.tools.functors.Functor;
import gov.velvetro.controls.tools.functors.SDAFUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class RBeamEColumnsFiller extends TableBuilder {
  
  /**
   * Maps each target column number to its formula template; built once by the constructor, and
   * iterated in ascending key order because it is a TreeMap.
   */
  SortedMap<Integer, Functor> structure = null;
  
  RBeamEColumnsFiller() {
    // Field initializers run before the constructor body, so zero, nBunches and dZero are already
    // set when getStructure passes them into the formulas.
    structure = getStructure();
  }

  /**
   * Passed as positional Integer arguments to sdaData in the formulas below.
   */
  private final Integer zero = new Integer(0), 
              nBunches = new Integer(36);
  private final Double dZero = new Double(0.);
  private final Double dzero = new Double(0.);
  
  public SortedMap<Integer, Functor> getStructure () {
    SortedMap<Integer, Functor> columns = new TreeMap<Integer, Functor>();
    // Column 130 is the sum of I:BEAMS readings over the recycler transfer shots keyed by
    // _rec_shot_, divided by column 32 of this shot.
    columns.put(new Integer(130),
    		FUtils.div(
    				FUtils.add(SDAFUtils.sdaData("ColliderShot", 
    						"_rec_shot_", SDAFUtils.sdaCase(
    								"RecyclerShot", "Pbar Transfer Shot from RR to MI"),
    								minusOne, "I:BEAMS")),
					usrColumn("_shot_", new Integer(32)))
    );

    columns.put(new Integer(131),
    		FUtils.mult(0.1,
    				FUtils.div(FBIIntensitiesTableBuilder.pbarInt(1),
    						usrColumn("_shot_", new Integer(32))))
    );
        
    // Column 142 is 0.1 times the C:FBIANG value selected by the arguments (zero, zero), divided
    // by column 32; the debug wrappers tag both operands.
    columns.put(new Integer(142),
        FUtils.mult(0.1,
            FUtils.div(debug("fbiang[0]=", SDAFUtils.sdaData("ColliderShot", "_shot_",
    	 				  SDAFUtils.sdaCase("ColliderShot", "HEP"), one,
    						"C:FBIANG", 
    						zero, zero)),
    						debug("col32=", usrColumn("_shot_", new Integer(32))))
    	    )
    );
    
    // Column 194 multiplies nrecTransfers() by the NaN-ignoring average of the same I:BEAMS
    // readings used by column 130, divided by column 32.
    columns.put(new Integer(194),
    		FUtils.mult(nrecTransfers(),
    				FUtils.div(FUtils.averageWONaN(SDAFUtils.sdaData("ColliderShot", "_rec_shot_",
    						  SDAFUtils.sdaCase("RecyclerShot", "Pbar Transfer Shot from RR to MI"),
    						  minusOne, "I:BEAMS")),
    						  usrColumn("_shot_", new Integer(32)))
    				)
    );
            
    // Column 195 is 0.1 times the sum of C:FBIANG entries selected by (one, nBunches). The divisor
    // is passed through pass and sumIgnoreErrors, and is formed from the first A:IBEAMB reading
    // minus the last-set A:IBEAM2 reading of the transfer shots under _minus_shot_, together with
    // column 32.
    columns.put(new Integer(195),
    		FUtils.mult(0.1,
    				FUtils.div(
    						FUtils.add(SDAFUtils.sdaData("ColliderShot", "_shot_", SDAFUtils.sdaCase(
    		    					        "ColliderShot", "HEP"),
    								one, "C:FBIANG", one, nBunches
    						)),
    						FUtils.sumIgnoreErrors(
    								pass(FUtils.sub(first(SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
    								SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"), 
    								minusOne, "A:IBEAMB", 
    								zero)),
    								SDAFUtils.sdaData("ColliderShot", "_minus_shot_",
										SDAFUtils.sdaCase("PbarTransferShot", "Transfer pbars from Accum to MI"),
										lastSet, "A:IBEAM2", 
										zero)),
										usrColumn("_shot_", new Integer(32)))
										)
										)
								)
    );
        
    return columns;
  }
  
  public String tableName() {
      return "acct_user.usr_sda_supertable_IV";
  }
  
  /**
   * Rows are deleted before they are inserted, so rerunning a shot replaces its cells instead of
   * adding duplicates. Both batches run only after the loop, and exceptions are printed rather
   * than rethrown, so the caller never sees a failure.
   */
  public void save (Map<int[], String> results) {
      
      if (! write2db) return;

      Connection conn = null;
      PreparedStatement st = null, del = null;
      try {
          conn = DbServer.Constants.ADBS.getConnection();
          del = conn.prepareStatement("DELETE FROM " + tableName() + " WHERE shot=? AND column=?");
          st = conn.prepareStatement("INSERT INTO " + tableName() + " VALUES(?,?,?)");

          for (Map.Entry<int[], String> me : results.entrySet()) {
              // Index 0 of the key is the shot and index 1 is the column; entries whose column is
              // 0 are not written.
              if (me.getKey()[1] == 0) continue;
              del.setInt(1, me.getKey()[0]);
              del.setInt(2, me.getKey()[1]);
              del.addBatch();
              
              st.setInt(1, me.getKey()[0]);                                                                         // shot
              st.setInt(2, me.getKey()[1]);                                                                         // column
              st.setString(3, me.getValue());                                                                       // cell
              st.addBatch();
          }
          del.executeBatch();
          st.executeBatch();
        
      } catch (Exception exc) {
          exc.printStackTrace();
      } finally {
          if (st != null) { try { st.close(); st = null; } catch (Exception ignore) {} }
          if (conn != null) { try { conn.close(); conn = null; } catch (Exception ignore) {} }
      }
  }

  /**
   * int[] keys use identity equals and hashCode, so the comparator alone decides which {shot,
   * column} pairs count as the same entry.
   */
  SortedMap<int[], String> results = new TreeMap(new IntArrayComparator());
  
  /**
   * Reads a cell already stored in this table and returns it as a Double. A missing row, a null
   * result set, an unparsable cell or any exception yields 0.0.
   */
  private class UserColumn extends AbstractFunctor {
      
      UserColumn(Object shot, Object column) {
          super("UserColumn", new ArrayList());
          addArgument(shot);
          addArgument(column);
      }
      
      public Object evaluate() {
          
          // The casts below require both arguments to be Numbers once this call has evaluated
          // them, for instance after _shot_ has been substituted.
          FUtils.evaluateArguments(getArguments());
          int shot = ((Number)getArgument(0)).intValue(),
              col = ((Number)getArgument(1)).intValue();
          ResultSet rs = null;
          try {
              String sql = String.format("SELECT cell FROM %s WHERE shot=%d AND column=%d", tableName(), shot, col);
              System.out.println(sql);
              rs = DbServer.Constants.ADBS.executeQuery(sql);
              if (rs == null || ! rs.next()) return dZero;
              // A null or non-numeric cell makes the Double constructor throw, which the catch
              // turns into 0.0.
              return new Double(rs.getString(1));
          } catch (Exception exc) {
              exc.printStackTrace();
              return dZero;
          } finally {
              if (rs != null) { try { rs.close(); } catch (Exception e) {} }
          }
      }
  }
  
  public Functor usrColumn(Object shot, Object col) {
      // The temporary variable is named from the column, for example "Col32" for column 32.
      return tempVariable("Col" + col, new UserColumn(shot, col));
  }
  
  /**
   * Shots are visited in whatever order the set gives, which is ascending for shotsSet, and
   * variables and instances are cleared after every shot.
   */
  public void compute(Set<Integer> shots) {
      for (int shot : shots) {
          compute(shot);
          clearVariables();
          clearInstances();
          System.gc();
      }
  }
  
  public void compute(Integer shot) {
    
    if (interrupted()) {                                                                                           // Stop working if the run was interrupted.
        write2db = false;                                                                                          // Make it clear that no saving to db will follow.
        return;
    }
    
    for (Map.Entry<Integer, Functor> me: structure.entrySet()) {

        // Shot 5351 gives _shot_ = 5351, _minus_shot_ = -5351 and _rec_shot_ = -5351 - 1000000 =
        // -1005351.
        Functor f = FUtils.substituteVariable("_shot_", shot, me.getValue());
        f = FUtils.substituteVariable("_minus_shot_", new Integer(-shot), f);
        f = FUtils.substituteVariable("_rec_shot_", new Integer(-shot - 1000000), f);
        SDAFUtils.consolidate(f);
    	
        if (interrupted()) {                                                                                       // Stop working if the run was interrupted.
            write2db = false;                                                                                      // Make it clear that no saving to db will follow.
            return;
    	}
    	
      // The formula must evaluate to a Number, whose double value is stored as text; for example
      // 0.5 becomes "0.5".
      results.put(new int[]{shot, me.getKey()}, Double.toString(((Number) f.evaluate()).doubleValue()));
      
      if (interrupted()) {                                                                                         // Stop working if the run was interrupted.
          write2db = false;                                                                                        // Make it clear that no saving to db will follow.
          return;
      }

    }
  }  
  
  public void run() {
      // Clearing first keeps cells from an earlier run from being saved again; the export runs
      // only if writing is still enabled and something was computed.
      results.clear();
      compute(shotsSet);
      save(results);
      if (write2db && results.size() > 0) exportAsAida();
  }
  
  /**
   * Only ever set to false after an interruption, so an interrupted instance neither saves nor
   * exports again.
   */
  private boolean write2db = true;
  
  SortedSet<Integer> shotsSet = new TreeSet<Integer>();
  
  // Convenience methods:
  public static RBeamEColumnsFiller getBuilderForShot(int shot) {
      RBeamEColumnsFiller builder = new RBeamEColumnsFiller();
      builder.shotsSet.add(shot);
      return builder;
  }
  
  public static RBeamEColumnsFiller getBuilderForShots(int[] shots) {
      RBeamEColumnsFiller builder = new RBeamEColumnsFiller();
      for (int shot : shots) {
          builder.shotsSet.add(shot);
      }
      return builder;
  }
  
  // Shots that have column 32 but no column 142 yet.
  public static RBeamEColumnsFiller getBuilderForAllMissedCells() {
      RBeamEColumnsFiller builder = new RBeamEColumnsFiller();
      ResultSet rs = null;
      try {
          rs = DbServer.Constants.ADBS.executeQuery("SELECT shot, column FROM acct_user.usr_sda_supertable_IV " +
                  "WHERE column in (32, 142) " +
                  "AND shot>5000 " +
                  "ORDER BY shot, column");
          // With rows ordered by shot and then column, a shot's column 32 row comes before its 142
          // row. For example, rows (5400,32), (5400,142), (5401,32) leave {5401}.
          while (rs.next()) {
              int shot = rs.getInt(1), col = rs.getInt(2);
              if (col == 32) builder.shotsSet.add(shot);
              else builder.shotsSet.remove(shot);
          }
      } catch (Exception exc) {
          exc.printStackTrace();
          return null;
      } finally {
          if (rs != null) { try { rs.close(); rs = null; } catch (Exception ignore) {} }
      }
      // Returns null both after a query failure and when no shot qualifies.
      return builder.shotsSet.size() > 0? builder: null;
  }
  
  public static void main(String[] args) {

      // Fixed list of shots processed when the class is run directly; the JVM exits after the run.
      final int[] shots = new int[]{  5351, 5348, 5345, 5342, 5339, 5338, 5337, 5328, 5317, 5315, 5314, 5306, 5301, 5300, 5299, 5297, 
                                      5296, 5293, 5292, 5290, 5289, 5284, 5283, 5279, 5276, 5274, 5269, 5268, 5267, 5265, 5264, 5262,
                                      5261, 5259, 5256, 5246, 5245, 5244, 5242, 5240, 5238, 5236, 5234, 5231, 5229, 5228, 5226, 5224, 
                                      5221, 5220, 5219, 5218, 5216, 5215, 5208, 5201, 5199, 5198, 5197, 5194, 5193, 5190, 5188, 5187, 
                                      5186, 5183, 5182, 5179, 5177, 5176, 5175, 5174, 5172, 5171, 5166, 5165, 5164, 5162, 5161, 5160, 
                                      5158, 5157, 5155, 5153, 5152, 5151, 5150, 5148, 5146, 5144, 5143, 5137 
      };  
	  RBeamEColumnsFiller builder;
	  
      builder = RBeamEColumnsFiller.getBuilderForShots(shots);
      builder.run();
      System.exit(0);
  }  
  
  /**
   * "indows" sits at index 1 of "Windows", so the test is true only for such OS names.
   */
  private static final String dir = System.getProperty("os.name").indexOf("indows") > 0 ? 
                  "\\\\fileserver.example\\java_users\\xml_write\\supertable_II" :          // Windows
                  "/export/users/xml_write/supertable_II";
  
  public void exportAsAida() {
	  try {
	      File d = new File(dir);
	      // Export is skipped silently when the directory is missing, and an IOException from the
	      // export is ignored.
	      if (! d.exists()) return;
	      SdaAidaExport.main(new String[] { "new_st_IV", dir + "/supertableIV.aida"});
    } catch (IOException exc) {
    }
  }

}
