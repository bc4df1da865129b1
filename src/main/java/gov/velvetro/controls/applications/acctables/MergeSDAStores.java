/*
 * Moves saved data records from one file_index to another in the srdb.sdaowner tables by issuing
 * SQL updates over a connection from BDBS. main collects the distinct collection indices of its
 * source file. It then moves each one to the target file with the index lowered by 1000, first in
 * sda_data and then in snap_data_blob and snap_header_blob. old_main prepares similar updates for
 * another pair of file indices, deletes that source file's header rows and edits the target's
 * header. Both print progress, print exceptions without rethrowing, and close every opened
 * statement and the connection in finally.
 */
package gov.velvetro.controls.applications.acctables;

import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class MergeSDAStores implements DbServer.Constants {
	public static void old_main(String argv[]) {
		Connection conn;
		
		PreparedStatement updateSdaDataHEP;
		PreparedStatement updateSnapDataHEP;
		PreparedStatement updateSnapHeaderHEP;
		
		PreparedStatement updateSdaData;
		PreparedStatement updateSnapData;
		PreparedStatement updateSnapHeader;
		
		Statement stmt = null;
		conn = null;
		updateSdaDataHEP = null;
		updateSnapDataHEP = null;
		updateSnapHeaderHEP = null;
		updateSdaData = null;
		updateSnapData = null;
		updateSnapHeader = null;
		stmt = null;
		
		try {
			conn = BDBS.getConnection("analyst", "PASSWORD");
			
			// Parameters are 1 the new collection index, 2 the set alias and 3 the old collection
			// index; only rows whose collection_alias is 14 match.
			updateSdaDataHEP = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.sda_data         "+
			     "SET collection_index=?, set_alias=?, file_index=35540 "+
			     "WHERE file_index=35573 AND collection_index=? AND collection_alias=14");

			updateSnapDataHEP = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.snap_data_blob   "+
			     "SET collection_index=?, set_alias=?, file_index=35540 "+
			     "WHERE file_index=35573 AND collection_index=? AND collection_alias=14");
			
			updateSnapHeaderHEP = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.snap_header_blob "+
			     "SET collection_index=?, set_alias=?, file_index=35540 "+
			     "WHERE file_index=35573 AND collection_index=? AND collection_alias=14");
			
			// These match rows with collection_alias above 14 and take only the new and old
			// collection index.
			updateSdaData = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.sda_data         "+
			     "SET collection_index=?, file_index=35540 "+
			     "WHERE file_index=35573 AND collection_index=? AND collection_alias>14");

			updateSnapData = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.snap_data_blob   "+
			     "SET collection_index=?, file_index=35540 "+
			     "WHERE file_index=35573 AND collection_index=? AND collection_alias>14");
			
			updateSnapHeader = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.snap_header_blob "+
			     "SET collection_index=?, file_index=35540 "+
			     "WHERE file_index=35573 AND collection_index=? AND collection_alias>14");
			
			pln ("Prepared Statements created");
			
			stmt = conn.createStatement();
			
			// Header rows of source file 35573 are removed from both header tables. After that,
			// the title, stop time and incomplete flag of target 35540's save_header row are
			// edited.
			stmt.executeUpdate
			    ("DELETE FROM srdb.sdaowner.save_header WHERE file_index in (35573)");
			pln ("Not used headers deleted");
			
			stmt.executeUpdate
			    ("DELETE FROM srdb.sdaowner.save_header_2 WHERE file_index in (35573)");
			pln ("Not used headers deleted from save_header_2");
			   
			stmt.executeUpdate
			    ("UPDATE srdb.sdaowner.save_header SET title='.123456.89012345..........678.0         ' WHERE file_index=35540");
			pln ("35540 title modified");
			stmt.executeUpdate
			    ("UPDATE srdb.sdaowner.save_header SET stop_time='2007-01-04 16:20:00.000' WHERE file_index=35540");
			pln ("35540 stop_time modified");
			stmt.executeUpdate
			    ("UPDATE srdb.sdaowner.save_header SET incomplete=0 WHERE file_index=35540"); 
			pln ("35540 incomplete modified");
		}
		catch (Exception exc) {
			exc.printStackTrace ();
		}
		finally {
			if (stmt != null)      try {stmt.close();} catch (Exception ignore) {}
			
			if (updateSnapData != null) try {updateSnapData.close();} catch (Exception ignore) {};
			if (updateSdaData != null)  try {updateSdaData.close();} catch (Exception ignore) {};
			if (updateSnapHeader != null)  try {updateSnapHeader.close();} catch (Exception ignore) {};

			if (updateSnapDataHEP != null) try {updateSnapDataHEP.close();} catch (Exception ignore) {};
			if (updateSdaDataHEP != null)  try {updateSdaDataHEP.close();} catch (Exception ignore) {};
			if (updateSnapHeaderHEP != null) try {updateSnapHeaderHEP.close();} catch (Exception ignore) {};
			
			if (conn != null)  try {conn.close();} catch (Exception ignore) {}
		}
	}

	static void pln (Object o) {
	    System.out.println (o);
	}
	
	public static void main(String argv[]) {
  		Connection conn;
		
		PreparedStatement updateSdaData;
		PreparedStatement updateSnapData;
		PreparedStatement updateSnapHeader;
		
		Statement stmt = null;
		conn = null;
		updateSdaData = null;
		updateSnapData = null;
		updateSnapHeader = null;
		stmt = null;
		ResultSet rs = null;
		
		try {
            // Rows of file 35196 are moved to file 35198.
            int theFi = 35196;
            int newFi = 35198;
            
			conn = BDBS.getConnection("analyst", "PASSWORD");
			
			updateSdaData = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.sda_data "+
			     "SET collection_index=?, file_index="+newFi+" "+
			     "WHERE file_index="+theFi+" AND collection_index=?");
			
			// The indices are read in full and the result set closed before any update, so the
			// updates cannot change the rows being scanned.
			rs = BDBS
			        .executeQuery ("SELECT DISTINCT collection_index FROM srdb.sdaowner.sda_data WHERE file_index="+theFi);
            Set <Integer> indices = new HashSet <Integer> ();
            while (rs.next ()) {
                indices.add (new Integer (rs.getInt(1)));
            }
            try {
                rs.close ();
            }
            catch (Exception ignore) {
            }
			
            for (int ci: indices) {
                // Each collection index drops by 1000, e.g. collection 1012 of file 35196 becomes
                // collection 12 of file 35198. HashSet iteration makes the update order
                // unspecified.
                updateSdaData.setInt (1,ci-1000);
                updateSdaData.setInt (2,ci);
                updateSdaData.executeUpdate();
                pln (ci+" trasferred to 5144");
            }
            
            // The set is emptied so the snapshot pass uses only the indices found in
            // snap_header_blob.
            indices.clear ();

			updateSnapData = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.snap_data_blob   "+
			     "SET collection_index=?, file_index="+newFi+" "+
			     "WHERE file_index="+theFi+" AND collection_index=?");
						
			updateSnapHeader = conn.prepareStatement
			    ("UPDATE srdb.sdaowner.snap_header_blob "+
			     "SET collection_index=?, file_index="+newFi+" "+
			     "WHERE file_index="+theFi+" AND collection_index=?");
			
            // Indices come from snap_header_blob only, and each one is applied to both snapshot
            // tables with the same shift.
            rs = BDBS
            .executeQuery ("SELECT DISTINCT collection_index FROM srdb.sdaowner.snap_header_blob WHERE file_index="+theFi);
            while (rs.next ()) {
                indices.add (new Integer (rs.getInt(1)));
            }
            
            for (int ci: indices) {
                updateSnapData.setInt (1, ci-1000);
                updateSnapData.setInt (2, ci);
                updateSnapData.executeUpdate (); 
                updateSnapHeader.setInt (1, ci-1000);
                updateSnapHeader.setInt (2, ci);
                updateSnapHeader.executeUpdate (); 
                pln (ci+" snap trasferred to 5144");
            }
            
		}
		catch (Exception exc) {
			// As in old_main, the error is only printed; transfers already made stay in place and
			// the rest are skipped.
			exc.printStackTrace ();
		}
		finally {
			if (rs != null)        try {rs.close();} catch (Exception ignore) {}
			if (stmt != null)      try {stmt.close();} catch (Exception ignore) {}
			
			if (updateSnapData != null) try {updateSnapData.close();} catch (Exception ignore) {};
			if (updateSdaData != null)  try {updateSdaData.close();} catch (Exception ignore) {};
			if (updateSnapHeader != null)  try {updateSnapHeader.close();} catch (Exception ignore) {}; 
			if (conn != null)  try {conn.close();} catch (Exception ignore) {}
		}
	}
}
