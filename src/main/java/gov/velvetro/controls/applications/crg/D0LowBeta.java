/*
 * Builds the D0 low beta group. initGroup registers twenty Physics entries with ids 1 to 20 and
 * indexes them by id. readCalcDb loads this group's Ch Calc constants and its saved flag from the
 * application database for the current file number and group id, using two separate queries whose
 * failures are each logged and recorded.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Iterator;

public class D0LowBeta extends LowBetaGroup {

	/**
	 * getNumCalcParams reports 25; readCalcDb stores however many rows its query returns.
	 */
	protected final int NUM_CH_CALC_PARAMS = 25;

	public D0LowBeta(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
                hasCopyFtoG = false;
	}

	protected void initGroup() {
		Util.pln("In B0LowBeta.initGroup...");
		Physics p;
		
		physicsList.add(p = new Physics(id, 1, "D0Q2U"));              // Low beta quad ID
		physicsList.add(p = new Physics(id, 2, "D0Q2D"));
		physicsList.add(p = new Physics(id, 3, "D0Q3U"));
		physicsList.add(p = new Physics(id, 4, "D0Q3D"));
		physicsList.add(p = new Physics(id, 5, "D0Q4U"));
		physicsList.add(p = new Physics(id, 6, "D0Q4D"));
		physicsList.add(p = new Physics(id, 7, "D0Q5U"));
		physicsList.add(p = new Physics(id, 8, "D0Q5D"));
		physicsList.add(p = new Physics(id, 9, "D0Q6U"));
		physicsList.add(p = new Physics(id, 10, "D0Q6D"));
		physicsList.add(p = new Physics(id, 11, "D0QT6"));
		physicsList.add(p = new Physics(id, 12, "CQ7"));
		physicsList.add(p = new Physics(id, 13, "CQ9"));
		physicsList.add(p = new Physics(id, 14, "CQ0"));
		physicsList.add(p = new Physics(id, 15, "DQ7"));
		physicsList.add(p = new Physics(id, 16, "DQ9"));
		physicsList.add(p = new Physics(id, 17, "DQ0"));
		physicsList.add(p = new Physics(id, 18, "QC42"));			// B0 Low Beta Correctors
		physicsList.add(p = new Physics(id, 19, "QC45"));
		physicsList.add(p = new Physics(id, 20, "QD15"));			// D0 Low Beta Corrector 
		
		// Ids 1 to 20 are distinct, so each put adds its own key.
		for (Iterator<Physics> j = physicsList.iterator(); j.hasNext(); ) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}
	}

	/*
	 * 	Reads the Ch Calc constants and the saved flag for this group from the db.
	 */
	protected void readCalcDb() {
		if (debug) Util.pln("In d0LowBeta.readCalcDb()...NUM_CH_CALC_PARAMS = " + NUM_CH_CALC_PARAMS);
		// A null list leaves nowhere to store values, so both queries are skipped and chCalcSaved
		// keeps its current value.
		if (chCalcList == null) return;
		if (debug) Util.pln("Fetching Ch Calc constants from db");
		
		// ORDER BY crg_parm_id makes list position follow ascending parameter id. Values are
		// appended to chCalcList, emptied once the query returns.
		String query = "SELECT crg_value FROM appdb.crgadmin.crg_ch_calc WHERE crg_file_number = " + fileNumber
				+ " AND crg_group_id = " + id + " ORDER BY crg_parm_id";
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
			// If executeQuery throws, this clear is never reached, so chCalcList keeps its earlier
			// contents.
			chCalcList.clear();
			while (rset.next()) {
				chCalcList.add(new Double(rset.getDouble(1)));
			}
			rset.close();
		} catch (SQLException ex) {
			// The failure is kept in collectionException and the saved-flag query below still
			// runs.
			collectionException = ex;
			Util.pln("In Group.readDb(), error reading ch_calc data from db for group = " + id + "\n" + ex);
			Util.pln("query = " + query);
		}
		
		query = "SELECT crg_ch_calc_saved FROM appdb.crgadmin.crg_group WHERE crg_file_number = " + fileNumber
				+ " AND crg_group_id = " + id;
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
			// If several rows match, the last one's value wins; if none match, chCalcSaved is left
			// unchanged.
			while (rset.next()) {
				chCalcSaved = rset.getInt(1);
			}
			rset.close();
		} catch (SQLException ex) {
			// A failure here replaces any exception stored by the first query.
			collectionException = ex;
			Util.pln("In d0LowBeta.readDb(), error reading ch_calc data from db for group = " + id + "\n" + ex);
			Util.pln("query = " + query);
		}
	}

	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}
}
