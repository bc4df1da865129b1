/*
 * Sets up a group of 20 named channels and loads its calculation constants from the application
 * database. initGroup fills physicsList and then physicsTable the same way the other groups do.
 * readCalcDb runs two queries keyed by this group's file number and id. The first refills
 * chCalcList with crg_value rows in crg_parm_id order, and the second reads crg_ch_calc_saved into
 * chCalcSaved. A failed query is stored in collectionException and printed along with its SQL
 * instead of being thrown.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Iterator;

/**
 *  This class collects data for the B0 Low Beta
*/
public class B0LowBeta extends LowBetaGroup {
	 
	/**
	 * Twenty-five parameters are reported by getNumCalcParams, separate from the 20 channels.
	 * readCalcDb only prints this value, and the list size comes from however many rows the query
	 * returns.
	 */
	protected final int NUM_CH_CALC_PARAMS = 25;
	        
    /**
    *  Create the B0LowBeta object and store its collection info
    *
    * @param fileNumber - the file number
    * @param id         - group id
    * @param name       - group name
    *
    */
    public B0LowBeta(int fileNumber, int id, String name) {
        super(fileNumber, id, name);
        // Set after super(...) returns, so it replaces whatever the LowBetaGroup constructor left
        // in the flag.
        hasCopyFtoG = false;
    }

    @Override
    protected void initGroup() {
    	  
		Util.pln("In B0LowBeta.initGroup...");
		
		Physics p;
		physicsList.add(p = new Physics(id,  1,"B0Q2U"));
		physicsList.add(p = new Physics(id,  2,"B0Q2D"));
		physicsList.add(p = new Physics(id,  3,"B0Q3U"));
		physicsList.add(p = new Physics(id,  4,"B0Q3D"));
		physicsList.add(p = new Physics(id,  5,"B0Q4U"));
		physicsList.add(p = new Physics(id,  6,"B0Q4D"));
		physicsList.add(p = new Physics(id,  7,"B0Q5U"));
		physicsList.add(p = new Physics(id,  8,"B0Q5D"));
		physicsList.add(p = new Physics(id,  9,"B0Q6U"));
		physicsList.add(p = new Physics(id, 10,"B0Q6D"));
		physicsList.add(p = new Physics(id, 11,"B0QT6"));
		physicsList.add(p = new Physics(id, 12,"AQ7"  ));
		physicsList.add(p = new Physics(id, 13,"AQ9"  ));
		physicsList.add(p = new Physics(id, 14,"AQ0"  ));
		physicsList.add(p = new Physics(id, 15,"BQ7"  ));
		physicsList.add(p = new Physics(id, 16,"BQ9"  ));
		physicsList.add(p = new Physics(id, 17,"BQ0"  ));
		physicsList.add(p = new Physics(id, 18,"QA42" ));
		physicsList.add(p = new Physics(id, 19,"QA45" ));
		physicsList.add(p = new Physics(id, 20,"QB15" ));

		//put the channels in the map
		Iterator<Physics> j = physicsList.iterator();
		while (j.hasNext()) {
		p = j.next();
		physicsTable.put(new Integer(p.getId()), p);
		}
    }
    
    //read ch calc constants from db
    @Override
    protected void readCalcDb() {
    	if (debug) Util.pln("In B0LowBeta.readCalcDb()...NUM_CH_CALC_PARAMS = "+NUM_CH_CALC_PARAMS);

        // A null chCalcList makes both queries skip, so chCalcSaved also keeps its earlier value.
        if (chCalcList == null) return;     //not used
        
        //get the ch calc data
        if (debug) Util.pln("Fetching Ch Calc constants from db");

        // File number and group id are joined into the SQL as integers. ORDER BY crg_parm_id makes
        // list index follow parameter id, so the lowest parameter id lands at index 0.
        String query =
        "SELECT crg_value "+
        "FROM appdb.crg_owner.crg_ch_calc "+ 
        "WHERE "+
            "crg_file_number = "+ fileNumber+ " AND "+
            "crg_group_id = "+id+" "+
        "ORDER BY crg_parm_id";
        try { 
            CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
            // Cleared only after executeQuery returns, so a failing query leaves the previously
            // loaded constants in place rather than an empty list.
            chCalcList.clear();
            while(rset.next()) {
            	// Rows are appended to the list emptied above, so it holds exactly this group's rows.
            	chCalcList.add(new Double(rset.getDouble(1)));
            }
            rset.close();
        }
        catch(SQLException ex) { 
            // The exception is kept, not rethrown, and the second query still runs. If both
            // queries fail, collectionException ends up holding the second exception.
            collectionException = ex;
            Util.pln("In Group.readDb(), error reading ch_calc data from db for group = "+id+"\n"+ex);                  
            Util.pln("query = "+query);
        }

        //get ch_calc_save
        query =
        "SELECT crg_ch_calc_saved "+
        "FROM appdb.crg_owner.crg_group "+ 
        "WHERE "+
            "crg_file_number = "+ fileNumber+ " AND "+
            "crg_group_id = "+id;
        try { 
            CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
            // Every row overwrites chCalcSaved, so the last row wins, and zero rows leave the old
            // value.
            while(rset.next()) {
            	chCalcSaved = rset.getInt(1);
            }
            rset.close();
        }
        catch(SQLException ex) { 
            collectionException = ex;
            Util.pln("In B0LowBeta.readDb(), error reading ch_calc data from db for group = "+id+"\n"+ex);                  
            Util.pln("query = "+query);
        }

    }
    
    @Override
    public int getNumCalcParams() {
    	// Returns the field, 25, unlike the groups above, which return a literal 0.
    	return NUM_CH_CALC_PARAMS;
    }

}
