/*
 * Looks up the text for a state number of a given vmdi in states_description through the "adbs"
 * DbServer. It returns an empty string when no row matches, and passes SQLException on to the
 * caller.
 */
package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Used to prettify state printouts by reading the
 * states_description table
 *
 */
final class StatesDescription implements DbServer.Constants {

    private StatesDescription() {}

    static String description(int vmdi, int stateNum) throws SQLException  {
    
	ResultSet rs     = null;
	DbServer  dbs = null;

	String query = "SELECT state_text FROM sampleuser.states_description WHERE vmdi = " + vmdi + " AND state_num = " + stateNum;

	dbs   = DbServer.getDbServer("adbs");
	rs    = dbs.executeQuery(query);
	String response = "";

	if (rs.next()) {
	    response = rs.getString(1);
	}

	rs.close();

	return response;
    }
}
