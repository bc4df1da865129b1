package gov.velvetro.controls.applications.PXIECavityPhase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

/**
 * Needs the PostgreSQL server of this machine (127.0.0.1:5432, database adbs); the test makes and drops the schema
 * dbsimplefiletest with a header and a values table.
 */
public class DBSimpleFileTest {

	/** Overwriting a file where one insert fails keeps the file as it was. */
	@Test
	public void failedOverwriteKeepsOldFile() throws Exception {
		System.setProperty("PostgreSQLServer.host.adbs", "127.0.0.1");
		System.setProperty("PostgreSQLServer.database.adbs", "adbs");
		DbServer db = DbServer.getDbServer("adbs");
		db.executeUpdate("create schema dbsimplefiletest");
		try {
			db.executeUpdate("create table dbsimplefiletest.header (file int unique, sqldate timestamp, title varchar(60), protected int)");
			db.executeUpdate("create table dbsimplefiletest.vals (file int unique, scanstart float8)");
			DBSimpleFile dbFile = new DBSimpleFile("Scan Setup Parameters", new String[] { "dbsimplefiletest.header", "dbsimplefiletest.vals" }, null);
			assertTrue(dbFile.writeDB(1, new String[] { "1, now(), 'old', 0", "1, 10.0" }, false));
			assertFalse(dbFile.writeDB(1, new String[] { "1, now(), 'new', 0", "1, 'ten'" }, false));
			CachedResultSet rs = db.executeQuery("select title from dbsimplefiletest.header join dbsimplefiletest.vals using (file)");
			assertEquals(1, rs.size());
			rs.first();
			assertEquals("old", rs.getString(1));
		} finally {
			db.executeUpdate("drop schema dbsimplefiletest cascade");
		}
	}
}
