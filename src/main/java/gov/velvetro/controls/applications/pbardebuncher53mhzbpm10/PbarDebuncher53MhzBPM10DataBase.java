package gov.velvetro.controls.applications.pbardebuncher53mhzbpm10;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * This will be a general purpose class to write to and read from the Pbar debuncher, 53 MHz SECTION 10 BPM database
 * 
 */

public class PbarDebuncher53MhzBPM10DataBase implements DbServer.Constants {

	/** 
	 * Class constructor for the PbarDebuncher53MhzBPM10DataBase
	 */

	public PbarDebuncher53MhzBPM10DataBase() {
		// The titles table built here is discarded, so constructing this class only runs the
		// query.
		displayDataBaseRecordTitles();
	}

	/**
	 * Method to read the data base record titles
	 * @return table of the record numbers, times and titles
	 */
	public static JTable displayDataBaseRecordTitles( ) {
		String query = new String( "SELECT deb_10_record_num, deb_10_record_time, deb_10_record_title FROM appdb.appuser.deb_10_bpm_header " );
		JTable dataTable = new JTable();
		// On any failure the empty table created above is returned, so the caller sees the same
		// result as a query that found no records.
		try {  
			dataTable = new JTable (ADBS.executeQuery( query ));
		}
		catch (Exception e) {
			e.printStackTrace(); 
		}						
		return dataTable;
	}

	/**
	 * Method to write a data base record set
	 * @return Void
	 */
	public static void writeDataBaseRecord( PbarDebuncher53MhzBPM10Data bpmData ) {
		double[][] allBpmPositions = bpmData.getAllBpmPositions();
		double[][] allBpmIntensities = bpmData.getAllBpmIntensities();
		int recordCount = 0;
		StringBuffer recordTitle = new StringBuffer();
		String userInputString = new String("");

		//  get record title from user
		userInputString = JOptionPane.showInputDialog(null,"Enter a title for the BPM Record",
				" Record Title Name ",JOptionPane.QUESTION_MESSAGE  );

		// if user presses the [cancel or X] button or enters nothing, then abort save
		if (userInputString == null || userInputString.compareTo("") == 0) {
			JOptionPane.showMessageDialog(null," No title was entered...aborting save! ",
					" ERROR ",JOptionPane.ERROR_MESSAGE);
			return;
		}

		// strip user title to database length
		if (userInputString.length() > 31) {
			recordTitle.append( userInputString.toString());
			// Titles of 32 or more characters are cut to exactly 32; a 40-character title keeps
			// its first 32.
			recordTitle.setLength( 32 );
			System.out.println(recordTitle.toString());
		}

		// keep user title as is ( no padding )
		if (userInputString.length() <= 31) {
			recordTitle.append( userInputString.toString());
			recordTitle.setLength( userInputString.length() );
			System.out.println(recordTitle.toString());
		}

		// get the highest record number  
		StringBuffer command = new StringBuffer("select max ( deb_10_record_num ) from appdb.appuser.deb_10_bpm_header ");
		try {  
			// On an empty header table max() yields SQL NULL, which getInt reads as 0, so the
			// first saved record is number 1.
			ResultSet result  = ADBS.executeQuery( command.toString() );
			if (result.next()) {
				recordCount = result.getInt(1);	
			}
			PbarDebuncher53MhzBPM10.displaySomeStatus("Database record titles table read sucessfully");
			PbarDebuncher53MhzBPM10.publishMessage("Database record titles table read sucessfully");
		}
		catch (Exception e) {
			e.printStackTrace(); 
			// Returning here means nothing has been inserted yet.
			return;
		}
		String time = PbarDebuncher53MhzBPM10.timeStamper();

		// write bpm titles table record; quotes in the title are doubled so they stay inside the literal
		command = new StringBuffer("insert into appdb.appuser.deb_10_bpm_header ");					
		// The new record number is the highest existing number plus one, and the same number keys
		// the positions and intensities rows. The last column, protection, is always written as 0.
		command.append(" values ( "+(++recordCount)+", \""+ time.toString() + "\", "
				+ "\"" + recordTitle.toString().replace("\"", "\"\"") + "\"" + ", 0 )") ;
		try {  
			ADBS.executeUpdate( command.toString() );
			PbarDebuncher53MhzBPM10.displaySomeStatus("Database record titles table written to sucessfully");
			PbarDebuncher53MhzBPM10.publishMessage("Database record titles table written to sucessfully");
		}
		catch (Exception e) {
			e.printStackTrace(); 
			// A failure here stops before the data rows are written. A failure in a later insert
			// leaves the rows already inserted in place, because this code does not undo them.
			return;
		}						

		// write bpm positions table record	
		command = new StringBuffer("insert into appdb.appuser.deb_10_bpm_positions values ( "+recordCount+", ");
		// The row is the record number followed by all 40 values of row 0, in index order.
		for (int i=0; i < 40; i++) {
			command.append(allBpmPositions[0][i]);
			if (i < 39) command.append(", ");
		}
		command.append( " )" );
		try {  
			ADBS.executeUpdate( command.toString() );
			PbarDebuncher53MhzBPM10.displaySomeStatus("Database record bpm positions table written to sucessfully");
			PbarDebuncher53MhzBPM10.publishMessage("Database record bpm positions table written to sucessfully");
		}
		catch (Exception e) {
			e.printStackTrace(); 
			return;
		}						

		// write bpm intensities table record	
		command = new StringBuffer("insert into appdb.appuser.deb_10_bpm_intensities values ( "+recordCount+", ");
		for (int i=0; i < 40; i++) {
			command.append(allBpmIntensities[0][i]);
			if (i < 39) command.append(", ");
		}
		command.append( " )" );

		try {  
			ADBS.executeUpdate( command.toString() );
			PbarDebuncher53MhzBPM10.displaySomeStatus("Database record bpm intensities table written to sucessfully");
			PbarDebuncher53MhzBPM10.publishMessage("Database record bpm intensities table written to sucessfully");
		}
		catch (Exception e) {
			e.printStackTrace(); 
			return;
		}						
	}

	/**
	 * Method to delete a data base record set
	 * @return Void
	 */

	public void deleteDataBaseRecord() {

	}

	/**
	 * Method to retrieve a data base record set
	 * @return the recalled record, or null if a table could not be read
	 */

	public static PbarDebuncher53MhzBPM10DataBaseRecord retrieveDataBaseRecord( int recordSelected ) {
		// If no row matches, the loops below never run and the defaults are returned: record
		// number 0, empty title and zeroed arrays.
		PbarDebuncher53MhzBPM10DataBaseRecord recalledRecordData = new  PbarDebuncher53MhzBPM10DataBaseRecord();
		// Values stored from doubles come back as floats here, so they keep only float precision.
		float[] bpmPositions = new float[40];
		float[] bpmIntensities = new float[40];
		CachedResultSet result;

		// get the the title data of selected record number
		StringBuffer command = new StringBuffer("select * from appdb.appuser.deb_10_bpm_header where deb_10_record_num = "+recordSelected);
		try {  
			result  = ADBS.executeQuery( command.toString() );
			PbarDebuncher53MhzBPM10.displaySomeStatus("Database record titles table read sucessfully");
			PbarDebuncher53MhzBPM10.publishMessage("Database record titles table read sucessfully");

			result.getMetaData();
			// If several header rows match, the fields of the last one win.
			for( int i=0; i < result.size(); i++ ) {  
				result.next();							
				recalledRecordData.setRecordNumber(result.getInt(1));
				recalledRecordData.setRecordDateTime(result.getString(2));
				recalledRecordData.setRecordTitle(result.getString(3));
				recalledRecordData.setRecordProtection(result.getInt(4));
			}  
		}
		catch( Exception e ) {
			JOptionPane.showMessageDialog(null," Error reading database record titles table...aborting database record recall! ",
					" ERROR ",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace(); 
			// Null tells the caller the recall failed; the error dialog has already been shown.
			return null;
		}												

		// get the positions data of selected record number
		command = new StringBuffer("select * from appdb.appuser.deb_10_bpm_positions where deb_10_record_num = "+recordSelected);
		try {  
			result  = ADBS.executeQuery( command.toString() );
			PbarDebuncher53MhzBPM10.displaySomeStatus("Database record bpm positions table read sucessfully");
			PbarDebuncher53MhzBPM10.publishMessage("Database record bpm positions table read sucessfully");
			result.getMetaData();
			for( int i=0; i < result.size(); i++ ) {  
				result.next();
				// column 1 is the record number, the 40 positions follow
				for (int j=0; j < 41; j++) {
					if ( j == 0) result.getInt(j+1);
					else bpmPositions[j-1] = result.getFloat(j+1);
				}
				// The record keeps a reference to this method's array, not a copy.
				recalledRecordData.setBpmPositions(bpmPositions);
			} 
		}
		catch( Exception e ) {
			JOptionPane.showMessageDialog(null," Error reading database record positions table...aborting database record recall! ",
					" ERROR ",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace(); 
			return null;
		}												

		// get the intensities data of selected record number
		command = new StringBuffer("select * from appdb.appuser.deb_10_bpm_intensities where deb_10_record_num = "+recordSelected);
		try {  
			result  = ADBS.executeQuery( command.toString() );
			PbarDebuncher53MhzBPM10.displaySomeStatus("Database record bpm intensities table read sucessfully");
			PbarDebuncher53MhzBPM10.publishMessage("Database record bpm intensities table read sucessfully");
			result.getMetaData();
			for( int i=0; i < result.size(); i++ ) {  
				result.next();
				// column 1 is the record number, the 40 intensities follow
				for (int j=0; j < 41; j++) {
					if ( j == 0) result.getInt(j+1);
					else bpmIntensities[j-1] = result.getFloat(j+1);
				}
				recalledRecordData.setBpmIntensities(bpmIntensities);
			}  
		}
		catch( Exception e ) {
			JOptionPane.showMessageDialog(null," Error reading database record intensities table...aborting database record recall! ",
					" ERROR ",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace(); 
			return null;
		}												
		return recalledRecordData;
	}
}
