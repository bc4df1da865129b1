/*
 * Configures a chromaticity-calculation group of seven physics parameters and fourteen card names,
 * then loads its coefficients from the database. The constructor sets the copy flag, and initGroup
 * hands the parameter table and the card table to the inherited addToPhysics and addToCards.
 * readCalcDb runs two queries, both keyed by this group's fileNumber and id. The first replaces
 * chCalcList with the stored coefficients, and the second sets chCalcSaved. A failure in either
 * query is logged and kept in collectionException, and the method carries on.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;

public class HorzSeps extends Group {
	/**
	 * Ids run 1 to 7. HOR_A49 is 6 and HOR_A17 is 7, so the last two rows of PHYSICS_PARAMS list
	 * them in reverse numeric order.
	 */
	public static final int HOR_B11 = 1;
	public static final int HOR_B17 = 2;
	public static final int HOR_C49 = 3;
	public static final int HOR_D11 = 4;
	public static final int HOR_D48 = 5;
	public static final int HOR_A49 = 6;
	public static final int HOR_A17 = 7;

	/**
	 * Each row pairs a boxed parameter id with its name string. The rows are handed to
	 * addToPhysics in the order written here.
	 */
	private static final Object[][] PHYSICS_PARAMS = {
	  { new Integer(HOR_B11), "B11HOR" },
	  { new Integer(HOR_B17), "B17HOR" },
	  { new Integer(HOR_C49), "C49HOR" },
	  { new Integer(HOR_D11), "D11HOR" },
	  { new Integer(HOR_D48), "D48HOR" },
	  { new Integer(HOR_A17), "A17HOR" },
	  { new Integer(HOR_A49), "A49HOR" } };

	private static final String C_B1SHP = "C:B1SHP";
	private static final String C_B1SHM = "C:B1SHM";
	private static final String C_B7SHP = "C:B7SHP";
	private static final String C_B7SHM = "C:B7SHM";
	private static final String C_C4SHP = "C:C4SHP";
	private static final String C_C4SHM = "C:C4SHM";
	private static final String C_D1SHP = "C:D1SHP";
	private static final String C_D1SHM = "C:D1SHM";
	private static final String C_D4SHP = "C:D4SHP";
	private static final String C_D4SHM = "C:D4SHM";
	private static final String C_A7SHP = "C:A7SHP";
	private static final String C_A7SHM = "C:A7SHM";
	private static final String C_A4SHP = "C:A4SHP";
	private static final String C_A4SHM = "C:A4SHM";

	/**
	 * Fourteen names in seven pairs, each pair listing the SHP name first and the SHM name second.
	 */
	private static final String[] CARD_NAMES = {
	  C_B1SHP, C_B1SHM,
	  C_B7SHP, C_B7SHM,
	  C_C4SHP, C_C4SHM,
	  C_D1SHP, C_D1SHM,
	  C_D4SHP, C_D4SHM,
	  C_A7SHP, C_A7SHM,
	  C_A4SHP, C_A4SHM };

	/**
	 * Only reported through getNumCalcParams. readCalcDb stores however many rows the query
	 * returns, without checking the count against this value.
	 */
	protected final int NUM_CH_CALC_PARAMS = 6;

	// ***************************************************************
	// *                    Constructor                              *
	// ***************************************************************
	public HorzSeps(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		// Set true here, while Inject and Polarity set the same inherited flag to false.
		hasCopyFtoG = true;
	}
	// ***************************************************************
	// *                    Initialize Group                         *
	// ***************************************************************
	protected void initGroup() {
		Util.pln("In HorzSeps.initGroup...");
		//  Put Group's parameters and power supplies into lookup table
		addToPhysics(PHYSICS_PARAMS);
		addToCards(CARD_NAMES);
	}
	// ***************************************************************
	// *     Read Chromaticity Calculation Coefficients from db      *
	// ***************************************************************
	protected void readCalcDb() {
		if (debug) Util.pln("In HorzSeps.readCalcDb()...NUM_CH_CALC_PARAMS = " + NUM_CH_CALC_PARAMS);
		if (debug) Util.pln("Fetching Ch Calc constants from db");
		// Built by concatenating the int fields. Ordering by crg_parm_id puts the coefficient for
		// the lowest parameter id at index 0 of chCalcList.
		String query =
		  "SELECT crg_value " +
		  "FROM appdb.holt.crg_ch_calc " +
		  "WHERE crg_file_number = " + fileNumber + " AND " +
		  "crg_group_id = " + id + " " +
		  "ORDER BY crg_parm_id";
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
			// Runs only after the query succeeds, so if executeQuery throws, the previously loaded
			// coefficients stay in the list.
			chCalcList.clear();
			while(rset.next()) {
				// Rows are appended to the list emptied above, so each call holds only this read.
				chCalcList.add(new Double(rset.getDouble(1)));
			}
			rset.close();
		}
		catch(SQLException ex) {
			// The error is recorded and logged along with the failing query text. Execution then
			// falls through to the second query instead of returning.
			collectionException = ex;
			Util.pln("In HorzSeps.readDb(), error reading ch_calc data from db for group = " +
			            id + "\n" + ex);
			Util.pln("query = " + query);
		}
		// Reads a single column from the group row that matches the same file number and group id.
		query =
		  "SELECT crg_ch_calc_saved " +
		  "FROM appdb.holt.crg_group " +
		  "WHERE crg_file_number = " + fileNumber + " AND " +
		  "crg_group_id = " + id;
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery(query);
			// If several rows match, the last one read wins. If none match, chCalcSaved keeps
			// whatever value it had before.
			while(rset.next()) {
				chCalcSaved = rset.getInt(1);
			}
			rset.close();
		}
		catch(SQLException ex) {
			collectionException = ex;
			Util.pln("In HorzSeps.readDb(), error reading ch_calc data from db for group = " +
			            id + "\n" + ex);
			Util.pln("query = " + query);
		}
	}
	// ***************************************************************
	// *                  Get Number Of Parameters In Calc Equations *
	// ***************************************************************
	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}
}
