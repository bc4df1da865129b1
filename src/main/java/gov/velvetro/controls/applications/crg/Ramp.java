package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
* Cycling Ramp: ramp info, associated tables, clock events, slot data,
* group ids and (for low beta squeeze ramps) step numbers read from the database.
*/


public class Ramp implements CrgConstants {
	public static boolean debug = true;

	/*
	** Database fields - raw info. read from db
	*/

	// HOLT.CRG_RAMP

	protected RampInfo rampInfo;

	// HOLT.CRG_ASSOCIATED_RAMP;
	protected int assocGTable;
	protected int assocHTable;

	// HOLT.CRG_CLOCK_EVENTS;
	// there should be 8 of these
	protected short[] clockEvent = new short[8];

	// HOLT.CRG_RAMP_DATA;
	private RampData[] rampData;

	// HOLT.CRG_GROUP_RAMP;
	protected ArrayList<Integer> groupIdList = new ArrayList<Integer>();

	// HOLT.CRG_LOWBETA_SQUEEZE;
	protected int[] stepNumber = new int[64];

	/*
	* non-db fields
	*/
	private int capdepSlot;
	private int injSlot;

	private static Exception collectionException;

	public Ramp() {
	}

	/**
	 * Runs three independent queries. A failure in one is logged and kept in collectionException,
	 * and construction goes on with the next. The CRG_RAMP query must return a row, because
	 * rampData is sized from its slot count at the end.
	 */
	public Ramp(int fileNumber, int id) {
		boolean ok = true;

		String query = "SELECT * FROM HOLT.CRG_RAMP"
			+ " WHERE CRG_FILE_NUMBER = " + fileNumber + " AND CRG_RAMP_ID = " + id;
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery (query);
			while ( rset.next() ) {
				// If several rows match, the last one read wins.
				rampInfo = new RampInfo(rset);
			}
			rset.close();
			ok = true;
		}
		catch (SQLException ex) {
			collectionException = ex;
			Util.pln ("In Ramp constructor, error fetching ramp info from database\n" + ex);
			Util.pln ("query = " + query);
		}


		query = "SELECT CRG_GTABLE FROM HOLT.CRG_ASSOCIATED_RAMP"
			+ " WHERE CRG_FILE_NUMBER = " + fileNumber + " AND CRG_RAMP_ID = " + id;
	
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery (query);
			while ( rset.next() ) {
				// The last matching row wins. When there is no row the value is set to 0, meaning
				// no associated G table.
				assocGTable = rset.getInt(1);
			}
			// if no match this Ramp does not have an associated G Table
			if ( rset.size() == 0 ) assocGTable = 0;
			rset.close();
			ok = true;
		}
		catch (SQLException ex) {
			collectionException = ex;
			Util.pln ("In Ramp constructor, error fetching g table from database\n" + ex);
			Util.pln ("query = " + query);
		}

		query = "SELECT CRG_HTABLE FROM HOLT.CRG_ASSOCIATED_RAMP"
			+ " WHERE CRG_FILE_NUMBER = " + fileNumber + " AND CRG_RAMP_ID = " + id;
	
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery (query);
			while ( rset.next() ) {
				assocHTable = rset.getInt(1);
			}
			// if no match this Ramp does not have an associated H Table
			if ( rset.size() == 0 ) assocHTable = 0;
			rset.close();
			ok = true;
		}
		catch (SQLException ex) {
			collectionException = ex;
			Util.pln ("In Ramp constructor, error fetching h table from database\n" + ex);
			Util.pln ("query = " + query);
		}

		// initialize the clock events as none
		for (int j=0; j < 8; j++) clockEvent[j] = 0xFE;
		// Only allocated here. readDb() must run before any slot getter or calculate() is used.
		rampData = new RampData[rampInfo.numSlots];
	}

	/**
	 * Steps run in order: clock events, slot data, generate, group ids, step numbers, then the
	 * capdep and injection slot indexes. The last step needs the slot names loaded first. Group
	 * ids are appended, so a second call lists them twice.
	 */
	protected void readDb() {

		/* get clock events */
		/* should get exactly 8 of these */
		String query = "SELECT CRG_CLOCK_EVENT FROM HOLT.CRG_CLOCK_EVENTS"
			+ " WHERE CRG_FILE_NUMBER = " + rampInfo.fileNumber + " AND CRG_RAMP_ID = " + rampInfo.id;
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery (query);
			// At most 8 rows fit in clockEvent. Events with no row keep the 0xFE set in the
			// constructor.
			int row=0;
			while ( rset.next() ) {
				clockEvent[row++] =  rset.getShort(1);
			}
			rset.close();
		}
		catch (SQLException ex) {
			collectionException = ex;
			Util.pln ("In Ramp.readDb(), error fetching clock events from db for ramp = " + rampInfo.id + "\n" + ex);
			Util.pln ("query = " + query);
		}
		
		/* get ramp data */

		// first determine which ramp to fetch from db

		// normally, this is just the id of the ramp we constructed with
		int tempID = rampInfo.id;

		// type 4 ramps get their energy data from ramp 6
		if ( (rampInfo.type & 4) != 0 ) tempID = 6;

		// store the capdep and inj ramp data in the base ramp id 1 records
		if ( rampInfo.id == 23 ) tempID = 1;

		// bend cal data (18) is fetched from ramp 17
		if ( rampInfo.id == 18 ) tempID = 17;

		// Ordering by slot number keeps rampData[i] in slot order. Only numSlots rows fit. The
		// data may come from another ramp id (tempID), but type and slot count still come from
		// this ramp.
		query = "SELECT "
			+ "CRG_SLOT_NUMBER, CRG_SLOT_NAME, CRG_ENERGY,  CRG_DT, CRG_TIME, CRG_OUTPUT_VALUE"
			+ " FROM HOLT.CRG_RAMP_DATA"
			+ " WHERE CRG_FILE_NUMBER = " + rampInfo.fileNumber + " AND CRG_RAMP_ID = " + tempID
			+ " ORDER BY CRG_SLOT_NUMBER" ;

		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery (query);
			int row=0;
			while ( rset.next() ) {
				rampData[row++] = new RampData(rset);
			}
			rset.close();
		}
		catch (SQLException ex) {
			collectionException = ex;
			Util.pln ("In Ramp.readDb(), error ramp data from db for ramp = " + rampInfo.id + "\n" + ex);
			Util.pln ("query = " + query);
		}

		// to generate injection, capdep, or bend cal data:
		if ( rampInfo.id == 23 ||
			rampInfo.id == 18 ||
			rampInfo.id == 8 ) {
			// generate() only logs a message.
			generate();
		}

		/* get group ids associated with this ramp */
		query = "SELECT CRG_GROUP_ID FROM HOLT.CRG_GROUP_RAMP"
			+ " WHERE CRG_FILE_NUMBER = " + rampInfo.fileNumber + " AND CRG_RAMP_ID = " + rampInfo.id;
		try {
			CachedResultSet rset = DbServer.Constants.ADBS.executeQuery (query);
			while ( rset.next() ) {
				groupIdList.add( new Integer(rset.getInt(1)) );
			}
			rset.close();
		}
		catch (SQLException ex) {
			collectionException = ex;
			Util.pln ("In Ramp.readDb(), error reading group id list from db for ramp = " + rampInfo.id + "\n" + ex);
			Util.pln ("query = " + query);
		}

		/* if low beta squeeze, get step numbers */
		if ( (rampInfo.type & 4) != 0 ) {
			// Keyed on file number and location 1 only, not ramp id, so every squeeze ramp in a
			// file reads the same steps. At most 64 rows fit.
			query = "SELECT crg_step_number FROM HOLT.CRG_LOWBETA_SQUEEZE"
				+ " WHERE crg_file_number = " + rampInfo.fileNumber + " AND crg_location = 1"
				+ " ORDER BY crg_slot_number";
			try {
				CachedResultSet rset = DbServer.Constants.ADBS.executeQuery (query);
				int row=0;
				while ( rset.next() ) {
					stepNumber[row++] = rset.getInt(1);
				}
				rset.close();
			}
			catch (SQLException ex) {
				collectionException = ex;
				Util.pln ("In Ramp.readDb(), error reading low beta step numbers from db for ramp = " + rampInfo.id + "\n" + ex);
				Util.pln ("query = " + query);
			}
		}

		// This is an exact comparison with 1, while isEnergyRamp() tests bit 1. A slot found later
		// overwrites an earlier one, and when no name matches the index stays 0.
		if ( rampInfo.type == 1 )  {
			// determine which slots are injection and capdep
			for (int j = 0; j < rampInfo.numSlots; j++) {
				if ( rampData[j].name.startsWith("CAPDEP") ) capdepSlot = j;
				if ( rampData[j].name.startsWith("INITI") ) injSlot = j;
			}			
		}


	}

	private void generate() {
		Util.pln ("Ramp.generate() not yet implemented.");
	}

	/**
	 * The step number loop assumes numSlots is no more than 64, the size of stepNumber.
	 */
	public String toString() {
		String reply;
		
		reply = "Ramp " + rampInfo.id + " = " + rampInfo.name;
		reply = reply + "\n  base energy = " + rampInfo.baseEnergy;
		reply = reply + "\n  type = " + rampInfo.type;
		reply = reply + "\n  # slots = " + rampInfo.numSlots;
		reply = reply + "\n  assoc g table = " + assocGTable;
		reply = reply + "\n  assoc h table = " + assocHTable;
		reply = reply + "\n  capdep slot = " + capdepSlot;
		reply = reply + "\n  inj slot = " + injSlot;
		String tmpString = "";
		for (int j = 0; j < 8; j++) {
			tmpString = tmpString + Util.eventString( clockEvent[j]) + " ";
		}
		reply = reply + "\n  clock events = " + tmpString;
		tmpString = "\n  group id list = ";
		Iterator<Integer> j = groupIdList.iterator();
		while ( j.hasNext() )  tmpString += " " + j.next().toString();
		reply += tmpString;
		if ( (rampInfo.type & 4) != 0 ) {
			tmpString = "\n  step numbers = ";
			for (int j1 = 0; j1 < rampInfo.numSlots; j1++) {
				tmpString = tmpString + " " + stepNumber[j1];
			}
			reply += tmpString;
		}
		reply = reply + "\n";
		
		return reply;
	}

	public String getName() {return rampInfo.name;}
	public int getId() {return rampInfo.id;}
	public int getType() {return rampInfo.type;}
	public int getNumSlots() {return rampInfo.numSlots;}
	public int getStepNumber(int slot) {return stepNumber[slot];}
	public int getSlotNumber(int slot) {return rampData[slot].slotNum;}
	public String getSlotName(int slot) {return rampData[slot].name;}
	public double getSlotDt(int slot) {return rampData[slot].dt;}
	public double getSlotTime(int slot) {return rampData[slot].time;}
	public double getSlotEnergy(int slot) {return rampData[slot].energy;}
	public int getInjSlot() {return injSlot;}
	public int getCapdepSlot() {return capdepSlot;}

	/**
	 * Bit test. For example, type 5 matches both 1 and 4.
	 */
	public boolean isRampType(int TYPE) {
		return ( (rampInfo.type & TYPE) != 0 );
	}

	public boolean isEnergyRamp() {
		return ( isRampType(1) );
	}

	public boolean isInjSlot(int slot) {
		if ( isRampType(1) & rampData[slot].name.startsWith("INITI") ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isCapDepSlot(int slot) {
		if ( isRampType(1) & rampData[slot].name.startsWith("CAPDEP") ) {
			return true;
		} else {
			return false;
		}
	}

	// calculate output values given energy values
	// should be called whenever the energy slots are changed or
	// whenever the energy conversion parameters are changed
	// this doesn't do scaling for secondary units 
	public boolean calculate() {
		// Always returns true.
		boolean status = true;

		Util.pln ("\ncalculate() not fully implemented for Ramp " + getName() );
		Util.pln ("ENERGY_SCALING = 29.097096000000004");
		Util.pln ("ENERGY_SCALING2 = 29.097096000000004");
		Util.pln ("ANODE_SCALING = 6553.4");
		// The branches are tested in order. A type with bits 1 and 4 both set gets only the energy
		// conversion.
		if ( isRampType( 1 ) ) {
			for (int j = 0; j < rampInfo.numSlots; j++) {
				// The energy is scaled and rounded, for example 100.0 * 29.097096 = 2909.71,
				// giving 2910.
				rampData[j].output = (float) Math.round( ( rampData[j].energy * 29.097096000000004) );

				if ( isInjSlot(j) ) {
					// really short
					rampData[j].output += 2.0f;
				}
				if ( isCapDepSlot(j) ) {
					// really long
					rampData[j].output += -1.0f;
				}

			}
			// last slot on cycling ramp is always at quench level
			rampData[rampInfo.numSlots - 1].output = (float) 0x7FFF; // 32767
		} else if ( isRampType(4) ) {
			for (int j = 0; j < rampInfo.numSlots; j++) {
				// The slot number goes into the high bits, for example slot 3 << 10 = 3072.
				rampData[j].output = rampData[j].slotNum << 10;
			}
		} else if ( isRampType(2) ) {
			for (int j = 0; j < rampInfo.numSlots; j++) {
				// For example, a dt of 0.25 gives 250.
				rampData[j].output = rampData[j].dt * 1000;
			}
		} else if ( isRampType(64) ) {
			for (int j = 0; j < rampInfo.numSlots; j++) {
				// Not rounded. For example, 2.5 * 6553.4 = 16383.5.
				rampData[j].output = (float) (rampData[j].energy * 6553.4);
			}
		}

		return status;
	}


	class RampInfo {
		// in CRG_RAMP table


		int fileNumber;
		int id;
		String name;
		float baseEnergy;
		int type;
		int numSlots;

		/**
		 * Columns are read by position from SELECT *. The first six CRG_RAMP columns must be in
		 * this order.
		 */
		RampInfo(CachedResultSet rset) {
			int c = 1;
			fileNumber = rset.getInt(c++);
			id = rset.getInt(c++);
			name = rset.getString(c++);
			baseEnergy = rset.getFloat(c++);
			type = rset.getInt(c++);
			numSlots = rset.getInt(c++);
		}

		public String toString() {

			String reply = "Ramp Info";
			reply = reply + "\n  file number = " + fileNumber;
			reply = reply + "\n  id = " + id;
			reply = reply + "\n  name = " + name;
			reply = reply + "\n  base energy = " + baseEnergy;
			reply = reply + "\n  type = " + type;
			reply = reply + "\n  # slots = " + numSlots;
			reply = reply + "\n";
			return reply;
		}
	}

	/*
	 *
	 * the fields
	 *  int slotNum;
	 *  String name;
	 *
	 *  - the following are in EU
	 *  float energy;
	 *  float dt;
	 *  float time;
	 *
	 *  - the following is in DAC counts
	 *  float output;
	 *
	 */

	class RampData {
		int slotNum;
		String name;

		// energy and output are used to define ramp shape
		float energy;
		// remaining EU, calculated from energy
		float dt;
		float time; 
		// calculated from energy
		float output;

		/**
		 * Column positions follow the SELECT list in readDb().
		 */
		RampData(CachedResultSet rset) {
			int c = 1;
			slotNum = rset.getInt(c++);
			name = rset.getString(c++);
			energy = rset.getFloat(c++);
			dt = rset.getFloat(c++);
			time = rset.getFloat(c++);
			output = rset.getFloat(c++);
		}

		public String toString() {

			String reply = "Ramp Data";
			reply = reply + "\n  slot # = " + slotNum;
			reply = reply + "\n  name = " + name;
			reply = reply + "\n  energy = " + energy;
			reply = reply + "\n  dt = " + dt;
			reply = reply + "\n  time = " + time;
			reply = reply + "\n  output = " + output;
			return reply;
		}
	}

}
